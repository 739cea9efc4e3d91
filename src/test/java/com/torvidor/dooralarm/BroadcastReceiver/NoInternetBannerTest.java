/*
 * Checks that the no-internet banner on the main screen and on the device screen follows
 * connectivity changes, and that the device screen still gets live door events once the network is
 * back. Each test starts a Backend and saves a login before the app is launched, and tearDown
 * stops the host. assertBanner drives network(), which sets the shadow connectivity state, hands
 * CONNECTIVITY_ACTION to every receiver registered for it with the screen as context, and then
 * idles so the receivers' view changes have run before the visibility is read.
 */
package com.torvidor.dooralarm.BroadcastReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.torvidor.dooralarm.HomeTab.Device.DeviceDetail.DeviceDetailActivity;
import com.torvidor.dooralarm.Main.MainViewPager;
import com.torvidor.dooralarm.R;
import com.torvidor.dooralarm.Utils.ResourceUtils;
import com.torvidor.dooralarm.standin.Backend;
import com.torvidor.dooralarm.standin.Host;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NoInternetBannerTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // A fresh backend per test, so devices added in one test are not seen by the next.
        backend = Host.startBackend();
        // The login is saved before launch so the app starts straight into the main screen instead
        // of a login screen.
        Host.savedLogin("0911000001", "secret");
    }

    @After
    public void tearDown() throws Exception {
        Host.stop();
    }

    @Test
    public void bannerShowsWhileTheNetworkIsDownAndTheSocketIsLiveWhenItReturns() throws Exception {
        Backend.Device door = backend.addDevice(backend.customerByPhone("0911000001"), "18FE34000021");
        Host.launchApp();
        // The main screen is built from the intent the launched app starts within 5000 ms; setup()
        // takes it through create, start and resume, so its receiver is registered before the
        // banner is tested.
        ActivityController<MainViewPager> main = Robolectric.buildActivity(MainViewPager.class, Host.nextStarted(5000)).setup();
        assertBanner(main.get());

        // the device screen, opened with the intent the main screen builds for a device; the main screen pauses
        main.pause();
        // The device id extra is what the device screen loads its device by; the backend's id for
        // the added device is passed.
        Activity detail = Host.launch(new Intent(main.get(), DeviceDetailActivity.class).putExtra(ResourceUtils.KEY_ID_DEVICE, door.id()));
        TextView status = detail.findViewById(R.id.statusDoor);
        // Waiting for the closed status shows that the device screen has loaded its state before
        // the network is taken down and brought back.
        assertTrue(Host.idleUntil(() -> status.getText().toString().equals(detail.getString(R.string.device_status_closed)), 10000));
        assertBanner(detail);
        // assertBanner leaves the network up, so this event must arrive over the restored
        // connection and change the status to open.
        backend.injectEvent("18FE34000021", "door_open");
        assertTrue(Host.idleUntil(() -> status.getText().toString().equals(detail.getString(R.string.device_status_open)), 10000));
    }

    /**
     * Down first and then up, so every call ends with the network connected and later steps are
     * not left offline.
     */
    private static void assertBanner(Activity screen) {
        View banner = screen.findViewById(R.id.rlLoadingErrorInternet);
        network(false, screen);
        assertEquals(View.VISIBLE, banner.getVisibility());
        network(true, screen);
        assertEquals(View.GONE, banner.getVisibility());
    }

    /**
     * The system's part: the connectivity state changes, then CONNECTIVITY_ACTION goes to each registered receiver with the
     * context that registered it, the screen in front (Robolectric keeps only the application's context for it).
     */
    private static void network(boolean up, Context screen) {
        Application app = RuntimeEnvironment.getApplication();
        // A null active network is how "no connection" is shown to receivers; "up" gives a
        // connected Wi-Fi network.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver list is copied, so a receiver that registers or unregisters while handling
        // the broadcast does not change the list being iterated.
        for (ShadowApplication.Wrapper w : new ArrayList<>(shadowOf(app).getRegisteredReceivers())) {
            if (w.getIntentFilter().hasAction(change.getAction())) w.getBroadcastReceiver().onReceive(screen, change);
        }
        // Runs the work the receivers posted to the main looper, so the banner's visibility has
        // changed when the caller checks it.
        Host.idle();
    }
}
