/*
 * Drives the add-device flows end to end under Robolectric: Smart Link, where the app delivers the
 * home Wi-Fi to the sensor at the esptouch host and port, and AP mode, where the phone joins the
 * sensor's hotspot and sends the credentials to the device.ap address. Each test starts a backend
 * and two sensor servers whose ports reach the app through system properties, then clicks through
 * the screens and names the device. It then checks what each sensor received and what the backend
 * stored. The failure tests make a sensor silent or refusing, or give its MAC to another customer,
 * and expect a fail screen or a message with no new device.
 */
package com.torvidor.dooralarm.AddDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.torvidor.dooralarm.AddDevice.APOnline.APOnlineStep4Activity;
import com.torvidor.dooralarm.AddDevice.APOnline.APOnlineStepFailActivity;
import com.torvidor.dooralarm.AddDevice.SmartLink.IntroWifiSettingActivity;
import com.torvidor.dooralarm.AddDevice.SmartLink.SmartLinkStep3Activity;
import com.torvidor.dooralarm.AddDevice.SmartLink.SmartLinkStepFailActivity;
import com.torvidor.dooralarm.Fragments.DeviceFragment;
import com.torvidor.dooralarm.Main.MainViewPager;
import com.torvidor.dooralarm.R;
import com.torvidor.dooralarm.Utils.DialogChangeDeviceNameUtils;
import com.torvidor.dooralarm.Utils.ResourceUtils;
import com.torvidor.dooralarm.standin.ApSensor;
import com.torvidor.dooralarm.standin.Backend;
import com.torvidor.dooralarm.standin.Host;
import com.torvidor.dooralarm.standin.SmartLinkSensor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Robolectric runs the app's activities on the JVM with shadowed system services, which the test
 * sets through shadowOf to act as the phone's system.
 */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {
    private Backend backend;
    private Application app;
    /**
     * Both sensors are created again in setUp for every test, so silent or refuse set by one test
     * never carries over into the next.
     */
    private SmartLinkSensor smartLink;
    private ApSensor ap;

    @Before
    public void setUp() throws Exception {
        backend = Host.startBackend();
        // The saved login supplies the user id that the AP sensor later must receive as its
        // customer id.
        Host.savedLogin("0911222333", "secret");
        app = RuntimeEnvironment.getApplication();
        // Permissions are granted up front; smartLinkAsksForLocationWhenNotGranted denies fine
        // location again to reach the request path.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS);
        smartLink = new SmartLinkSensor("18FE34A1B2C3");
        // Each sensor is started with 0 and then asked for its port, which the app reads from the
        // esptouch and device.ap properties set just after.
        smartLink.start(0);
        System.setProperty("esptouch.host", "127.0.0.1");
        System.setProperty("esptouch.port", String.valueOf(smartLink.getPort()));
        ap = new ApSensor("18FE34A1B2C4");
        ap.start(0);
        System.setProperty("device.ap.host", "127.0.0.1");
        System.setProperty("device.ap.port", String.valueOf(ap.getPort()));
        // The phone starts on the home network, whose SSID and BSSID Smart Link step 2 must
        // prefill and pass on.
        onWifi("HomeNet", "aa:bb:cc:dd:ee:01");
    }

    @After
    public void tearDown() throws Exception {
        smartLink.stop();
        ap.stop();
        // Only the timeout is cleared; the host and port properties are written again by every
        // setUp.
        System.clearProperty("esptouch.timeout.ms");
        Host.stop();
    }

    /** The host's part: the phone is on this Wi-Fi, and the system says so. */
    private void onWifi(String ssid, String bssid) {
        // Both WifiManager's connection info and ConnectivityManager's active network are set, and
        // the sticky broadcast is sent, so app code that reads either service or listens for the
        // change sees the same network.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setNetworkId(1);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendStickyBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        Host.idle();
    }

    /** From the app's start: main screen, device tab "+", "add device" → the connection chooser. */
    private Activity chooser() throws Exception {
        Host.launchApp();
        FragmentActivity main = (FragmentActivity) Host.follow(5000);
        View devices = null;
        // If no DeviceFragment is attached, devices stays null and the next click throws
        // NullPointerException, failing the test early.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof DeviceFragment) devices = f.getView();
        devices.findViewById(R.id.btnAdd).performClick();
        // The "+" button opens a popup window rather than an activity, so the add_device entry is
        // clicked through the latest popup's content view.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.add_device).performClick();
        return Host.follow(2000);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Names the new device in the dialog; the main screen the app opens then lists it. */
    private void name(String name) throws Exception {
        assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof DialogChangeDeviceNameUtils, 10000));
        DialogChangeDeviceNameUtils dialog = (DialogChangeDeviceNameUtils) ShadowDialog.getLatestDialog();
        // Confirming with an empty field must first show the null_input toast; only then is the
        // name typed and confirmed, and that must start MainViewPager.
        dialog.txtOk.performClick();
        assertEquals(dialog.getContext().getString(R.string.null_input), ShadowToast.getTextOfLatestToast());
        dialog.edtInput.setText(name);
        dialog.txtOk.performClick();
        Intent next = Host.nextStarted(5000);
        assertEquals(MainViewPager.class.getName(), next.getComponent().getClassName());
        Activity main = Host.launch(next);
        // The main screen is launched by hand and polled for up to 10 s until some TextView shows
        // exactly the new name.
        assertTrue(Host.idleUntil(() -> shows(main.getWindow().getDecorView(), name), 10000));
    }

    private static boolean shows(View v, String text) {
        // Depth-first search of the view tree; contentEquals compares character content, so styled
        // text with the same characters still matches.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    private Backend.Device device(String mac) {
        // Reads under the backend's monitor, the same lock the tests hold while adding customers
        // and devices.
        synchronized (backend) { return backend.deviceByMac(mac); }
    }

    @Test
    public void smartLinkSendsWifiToSensorAndAddsNamedDevice() throws Exception {
        Host.click(chooser(), R.id.btnSmartLink);
        Host.click(Host.follow(2000), R.id.btnNextStep);
        Activity step2 = Host.follow(2000);
        // Step 2 must prefill the network name from onWifi; the help link must start
        // IntroWifiSettingActivity, and typing goes on in the same step2 instance.
        assertEquals("HomeNet", ((EditText) step2.findViewById(R.id.edtID)).getText().toString());
        Host.click(step2, R.id.txtIntroWifi);
        assertEquals(IntroWifiSettingActivity.class.getName(), Host.nextStarted(1000).getComponent().getClassName());
        type(step2, R.id.edtPass, "home-pass");
        Host.click(step2, R.id.rlConfirm);
        Host.follow(2000);

        // After step 3, name() waits up to 10 s for the naming dialog. Then the sensor must hold
        // SSID, BSSID and password, and the backend must store the name under this sensor's MAC.
        name("Front door");
        assertEquals("HomeNet", smartLink.ssid);
        assertEquals("aa:bb:cc:dd:ee:01", smartLink.bssid);
        assertEquals("home-pass", smartLink.password);
        assertEquals("Front door", device("18FE34A1B2C3").f.get("name"));
    }

    @Test
    public void smartLinkAsksForLocationWhenNotGranted() throws Exception {
        // Denying only fine location must make step 2 request exactly that permission first.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Host.click(chooser(), R.id.btnSmartLink);
        Host.click(Host.follow(2000), R.id.btnNextStep);
        Activity step2 = Host.follow(2000);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(step2).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void smartLinkWithoutSensorReplyOpensFailScreen() throws Exception {
        smartLink.silent = true;
        // With the sensor silent and the timeout cut to 1500 ms, step 3 must give up well inside
        // the 8000 ms wait and open the fail screen with no device added.
        System.setProperty("esptouch.timeout.ms", "1500");
        launchStep3();
        Intent next = Host.nextStarted(8000);
        assertEquals(SmartLinkStepFailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, backend.devices.size());
    }

    @Test
    public void apModeSendsWifiToSensorHotspotAndAddsNamedDevice() throws Exception {
        Host.click(chooser(), R.id.btnAPOnline);
        Intent step1 = Host.nextStarted(2000);
        assertEquals("1", step1.getStringExtra("SHUFFLE"));
        Host.click(Host.launch(step1), R.id.btnNextStep);
        Activity step2 = Host.follow(2000);
        // The phone moves onto the sensor's hotspot before step 2's Next; step 4 must then get
        // that hotspot SSID under KEY_MAC_DEVICE, not the bare MAC.
        onWifi("DOOR_18FE34A1B2C4", "aa:bb:cc:dd:ee:02");
        Host.click(step2, R.id.btnNextStep);
        Activity step3 = Host.follow(2000);
        type(step3, R.id.edtID, "HomeNet");
        type(step3, R.id.edtPass, "home-pass");
        Host.click(step3, R.id.btnNextStep);
        Intent step4 = Host.nextStarted(2000);
        assertEquals("DOOR_18FE34A1B2C4", step4.getStringExtra(ResourceUtils.KEY_MAC_DEVICE));
        Host.launch(step4);

        // Step 4 waits for the network to come back, so naming can only happen after this switch
        // back to the home Wi-Fi.
        backHome();

        name("Back door");
        assertEquals("HomeNet", ap.ssid);
        assertEquals("home-pass", ap.password);
        // The customer id is zero-padded to ten digits, so user id 7 becomes "0000000007";
        // parseInt throws if the saved id is empty or not numeric.
        assertEquals(String.format("%010d", Integer.parseInt(ResourceUtils.GetUserID(app))), ap.customerId);
        assertEquals("Back door", device("18FE34A1B2C4").f.get("name"));
    }

    @Test
    public void apSensorThatRefusesOrStaysSilentOpensFailScreen() throws Exception {
        ap.refuse = true;
        // Refusing and silence are tried in turn, relaunching step 4 each time; each run must
        // reach the AP fail screen, and neither may add a device.
        assertEquals(APOnlineStepFailActivity.class.getName(), apStep4().getComponent().getClassName());
        ap.refuse = false;
        ap.silent = true;
        assertEquals(APOnlineStepFailActivity.class.getName(), apStep4().getComponent().getClassName());
        assertEquals(0, backend.devices.size());
    }

    @Test
    public void deviceOfAnotherAccountIsNotAddedAndTheUserIsTold() throws Exception {
        Backend.Customer other = new Backend.Customer();
        other.id = backend.nextId();
        other.phone = "0900000000";
        // Both sensors' MACs are given to another customer under the backend lock before either
        // flow runs, so every add attempt meets an owned device.
        synchronized (backend) {
            backend.customers.add(other);
            backend.addDevice(other, "18FE34A1B2C3");
            backend.addDevice(other, "18FE34A1B2C4");
        }
        launchStep3();
        // The dialog message must name the refused MAC. The AP case also needs backHome, because
        // step 4 waits for the network before asking the backend.
        assertTrue(Host.idleUntil(() -> message().contains("18FE34A1B2C3"), 8000));
        launchStep4();
        backHome();
        assertTrue(Host.idleUntil(() -> message().contains("18FE34A1B2C4"), 8000));
        // Still exactly the two devices registered earlier, with the AP sensor still owned by the
        // other customer.
        assertEquals(2, backend.devices.size());
        assertEquals(other, device("18FE34A1B2C4").owner);
    }

    private static String message() {
        // Returns an empty string when there is no dialog or no txtMessage view, so polling with
        // contains() never throws before the dialog shows.
        Dialog d = ShadowDialog.getLatestDialog();
        TextView t = d == null ? null : d.findViewById(R.id.txtMessage);
        return t == null ? "" : t.getText().toString();
    }

    /** The host's part once APOnlineStep4 waits for the network: the sensor left its hotspot, the phone is back on the home Wi-Fi. */
    private void backHome() throws Exception {
        Intent connectivity = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // Waits until a receiver nested in APOnlineStep4Activity is registered for
        // CONNECTIVITY_ACTION, so the broadcast is not sent before step 4 listens.
        assertTrue(Host.idleUntil(() -> shadowOf(app).getReceiversForIntent(connectivity).stream()
                .anyMatch(r -> r.getClass().getEnclosingClass() == APOnlineStep4Activity.class), 10000));
        onWifi("HomeNet", "aa:bb:cc:dd:ee:01");
        app.sendBroadcast(connectivity);
    }

    /** The screens as SmartLinkStep2 and APOnlineStep3 start them. */
    private void launchStep3() throws Exception {
        Host.launch(new Intent(app, SmartLinkStep3Activity.class).putExtra("SSID", "HomeNet").putExtra("PASS", "home-pass")
                .putExtra("BSSID", "aa:bb:cc:dd:ee:01"));
    }

    private void launchStep4() throws Exception {
        // The KEY_MAC_DEVICE extra carries the hotspot SSID, the same value the full AP flow
        // checks on its step 4 intent.
        Host.launch(new Intent(app, APOnlineStep4Activity.class).putExtra("SSID", "HomeNet").putExtra("PASS", "home-pass")
                .putExtra(ResourceUtils.KEY_MAC_DEVICE, "DOOR_18FE34A1B2C4"));
    }

    private Intent apStep4() throws Exception {
        launchStep4();
        Intent next = Host.nextStarted(5000);
        // Fails the test when nothing was started within 5000 ms; callers then check which screen
        // opened.
        assertNotNull(next);
        return next;
    }
}
