/*
 * Drives the device screens against a Backend: the device tab's own, shared and group lists, the
 * device detail screen, renaming, password, location, sharing, deleting, device settings,
 * schedules, and push, call and SMS settings. Each test starts from a saved login with one device
 * owned by that customer, opens the app through launch() or main(), and walks between screens with
 * follow(), which checks which activity the app started before building it. Waits go through
 * until(), which idles the host for up to 8 seconds until a condition holds. Results are checked
 * on screen and in the backend's stored fields, so each change is shown to have reached the
 * server.
 */
package com.torvidor.dooralarm.HomeTab.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.lany192.picker.HourMinutePicker;
import com.suke.widget.SwitchButton;
import com.torvidor.dooralarm.HomeTab.Device.DeviceDetail.DeviceDetailActivity;
import com.torvidor.dooralarm.HomeTab.Device.DeviceDetailSetting.DeviceDetailLocationSettingActivity;
import com.torvidor.dooralarm.HomeTab.Device.DeviceDetailSetting.DeviceDetailNameSettingActivity;
import com.torvidor.dooralarm.HomeTab.Device.DeviceDetailSetting.DeviceDetailPasswordSettingActivity;
import com.torvidor.dooralarm.HomeTab.Device.DeviceDetailSetting.DeviceDetailSettingActivity;
import com.torvidor.dooralarm.HomeTab.Device.DeviceDetailSetting.DeviceDetailShareSettingActivity;
import com.torvidor.dooralarm.HomeTab.Device.DeviceSetting.CallSetting.DeviceCallSettingActivity;
import com.torvidor.dooralarm.HomeTab.Device.DeviceSetting.CallSetting.EditTimingCallSettingActivity;
import com.torvidor.dooralarm.HomeTab.Device.DeviceSetting.CallSetting.NewTimingCallSettingActivity;
import com.torvidor.dooralarm.HomeTab.Device.DeviceSetting.DeviceNofiticatonSettingActivity;
import com.torvidor.dooralarm.HomeTab.Device.DeviceSetting.DeviceSMSSettingActivity;
import com.torvidor.dooralarm.HomeTab.Device.DeviceSetting.DeviceSettingActivity;
import com.torvidor.dooralarm.HomeTab.Device.DeviceSetting.TimingSetting.EditTimingDeviceDetailAcvitivity;
import com.torvidor.dooralarm.HomeTab.Device.DeviceSetting.TimingSetting.NewTimingDeviceDetailActivity;
import com.torvidor.dooralarm.HomeTab.Device.DeviceSetting.TimingSetting.TimingDeviceSettingActivity;
import com.torvidor.dooralarm.Main.MainViewPager;
import com.torvidor.dooralarm.Models.CalendarModel;
import com.torvidor.dooralarm.Models.HistoryModel;
import com.torvidor.dooralarm.Models.ProfileSettingModel;
import com.torvidor.dooralarm.R;
import com.torvidor.dooralarm.Retrofit.APIService;
import com.torvidor.dooralarm.Retrofit.RetrofitClient;
import com.torvidor.dooralarm.Utils.ResourceUtils;
import com.torvidor.dooralarm.standin.Backend;
import com.torvidor.dooralarm.standin.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    /**
     * PHONE is the logged-in customer, OTHER a second customer for shares, and MAC the address of
     * the device added in setUp.
     */
    static final String PHONE = "0912345678", OTHER = "0987654321", PASS = "secret1", MAC = "18FE34A1B2C3";
    Backend backend;
    Backend.Customer me;
    /**
     * The customer's own device; its field map f is read to check what the app saved.
     */
    Backend.Device door;

    @Before
    public void setUp() throws Exception {
        backend = Host.startBackend();
        Host.savedLogin(PHONE, PASS);
        me = backend.customerByPhone(PHONE);
        door = backend.addDevice(me, MAC);
    }

    @After
    public void tearDown() throws Exception {
        Host.stop();
    }

    static boolean until(BooleanSupplier done) throws InterruptedException {
        // One shared timeout for every wait in this class.
        return Host.idleUntil(done, 8000);
    }

    static String t(String en, String vi) {
        // Chooses the expected text by the app's user language: the code "en" gives the English
        // text, any other code the Vietnamese one.
        return "en".equals(ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(RuntimeEnvironment.getApplication()))) ? en : vi;
    }

    static String text(int id) {
        // Resolves a string from the application's resources, so expected texts follow the same
        // locale the screens use.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** From the app's start (logged in): the main screen; the system's notification-permission prompt is passed over. */
    static MainViewPager launch() throws Exception {
        Host.launchApp();
        // Started intents with no component, such as the notification-permission request, are
        // skipped until one names an activity.
        Intent next = Host.nextStarted(5000);
        while (next.getComponent() == null) next = Host.nextStarted(5000);
        return (MainViewPager) Host.launch(next);
    }

    /** … its device tab filled from GetDeviceWithGroup. */
    static MainViewPager main() throws Exception {
        MainViewPager main = launch();
        RecyclerView list = main.findViewById(R.id.recycleDevice);
        // Both the adapter's items and laid-out children are waited for, because row() needs a
        // view holder that is bound on screen.
        assertTrue(until(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0));
        return main;
    }

    static View row(Activity a, int list, int pos) {
        // findViewHolderForAdapterPosition returns null for a position not laid out, so callers
        // wait for children before calling this.
        return ((RecyclerView) a.findViewById(list)).findViewHolderForAdapterPosition(pos).itemView;
    }

    /** Starts the activity the app has just started, after checking which one it is. */
    static <T extends Activity> ActivityController<T> follow(Class<T> cls) throws Exception {
        Intent next = Host.nextStarted(5000);
        // Comparing class names makes a wrong navigation fail here, not at a later cast or missing
        // view.
        assertEquals(cls.getName(), next.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(cls, next).setup();
        // Idling after setup lets the requests the new screen sent in onCreate be answered before
        // the caller looks at it.
        Host.idle();
        return c;
    }

    /** … device tab → tap the first device. */
    static DeviceDetailActivity detail(MainViewPager main) throws Exception {
        row(main, R.id.recycleDevice, 0).findViewById(R.id.layoutHeaderList).performClick();
        DeviceDetailActivity d = follow(DeviceDetailActivity.class).get();
        TextView arm = d.findViewById(R.id.txArm);
        // A non-empty arm label shows the device's details have arrived and been bound.
        assertTrue(until(() -> arm.getText().length() > 0));
        return d;
    }

    /** … → device detail → settings (⋮). */
    static DeviceSettingActivity settings(MainViewPager main) throws Exception {
        // The options menu item (⋮) opens the device's settings.
        shadowOf(detail(main)).clickMenuItem(R.id.action_option);
        DeviceSettingActivity s = follow(DeviceSettingActivity.class).get();
        ListView list = s.findViewById(R.id.listDeviceSetting);
        // Nine rows are expected; later tests open settings by row index (0 info, 1 timing, 2
        // push, 7 call, 8 SMS), so the count pins those positions.
        assertTrue(until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 9));
        return s;
    }

    static void clickRow(ListView list, int pos) {
        // The row view is built straight from the adapter rather than taken from the list's
        // children, so this works whether or not the ListView has laid the row out.
        list.getAdapter().getView(pos, null, list).findViewById(R.id.layoutHeaderList).performClick();
        Host.idle();
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    static void dialogOk() {
        // Confirms whichever dialog was shown last, then idles so the request the confirmation
        // sends is dispatched.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtOk).performClick();
        Host.idle();
    }

    static void tap(View v, float x) {
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at horizontal position x and half the view's height form a
        // tap; x chooses which part of the view is hit, for example a quarter of the delay
        // switch's width.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, v.getHeight() / 2f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, v.getHeight() / 2f, 0));
        Host.idle();
    }

    /**
     * Sets start and end hour and minute; times(add, 7, 5, 9, 0) gives a 07:05 to 09:00 range,
     * later read back as "07:05:00".
     */
    static void times(Activity a, int h1, int m1, int h2, int m2) {
        ((HourMinutePicker) a.findViewById(R.id.StartPicker)).setCurrentHour(h1);
        ((HourMinutePicker) a.findViewById(R.id.StartPicker)).setCurrentMinute(m1);
        ((HourMinutePicker) a.findViewById(R.id.EndPicker)).setCurrentHour(h2);
        ((HourMinutePicker) a.findViewById(R.id.EndPicker)).setCurrentMinute(m2);
    }

    static void toggle(View row) {
        ((SwitchButton) row.findViewById(R.id.switchMain)).toggle(false);
        Host.idle();
    }

    Map<String, Object> setting(String type) {
        // Per-user device notification settings are stored under "device id/customer id/type",
        // with type "push", "call" or "sms"; the result is null when nothing is stored for that
        // key.
        return backend.<Map<String, Map<String, Object>>>ext("deviceNotify", HashMap::new).get(door.id() + "/" + me.id + "/" + type);
    }

    static void pick(ListView list, int row, int value) {
        clickRow(list, row);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker picker = dialog.findViewById(R.id.numberPicker);
        // setValue alone does not notify the change listener, so the listener is called with the
        // old and new values as a user scroll would.
        int old = picker.getValue();
        picker.setValue(value);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
        // OK sends the picked value; callers then wait for the row to show it.
        dialog.findViewById(R.id.txtOk).performClick();
        Host.idle();
    }

    /**
     * Adds a second active customer with the same password straight to the backend's list, under
     * the backend's lock as the other direct list changes here are.
     */
    Backend.Customer other(String phone) {
        Backend.Customer c = new Backend.Customer();
        c.id = backend.nextId();
        c.phone = phone;
        c.password = PASS;
        c.active = true;
        synchronized (backend) { backend.customers.add(c); }
        return c;
    }

    /**
     * Adds a share record directly; as the tests use it, "1" is an accepted share and "0" one
     * still waiting for the recipient.
     */
    void share(Backend.Device d, Backend.Customer to, String confirm) {
        Backend.Share s = new Backend.Share();
        s.device = d;
        s.to = to;
        s.is_confirm = confirm;
        synchronized (backend) { backend.shares.add(s); }
    }

    @Test
    public void deviceTabListsOwnSharedAndGroupsAndFollowsLiveState() throws Exception {
        Backend.Customer owner = other(OTHER);
        // A device owned by the other customer is shared with this one and already accepted, so it
        // shows in the shared tab.
        share(backend.addDevice(owner, "AABBCCDDEEFF"), me, "1");
        APIService api = RetrofitClient.GetClient().create(APIService.class);
        // A group "Home" is created over the API before launch, so the group tab loads one group.
        api.GetAddGroupNotAddress(ResourceUtils.GetUserToken(RuntimeEnvironment.getApplication()), "Home", "en").execute().body().close();
        MainViewPager main = main();
        // The row's door state is shown in the view with id txtMac.
        TextView state = row(main, R.id.recycleDevice, 0).findViewById(R.id.txtMac);
        assertEquals(door.f.get("name"), ((TextView) row(main, R.id.recycleDevice, 0).findViewById(R.id.txtName)).getText().toString());
        assertEquals(text(R.string.door_close), state.getText().toString());
        backend.injectEvent(MAC, "door_open");
        // The row is looked up on every poll because the list may rebind its rows when the state
        // changes.
        assertTrue(until(() -> ((TextView) row(main, R.id.recycleDevice, 0).findViewById(R.id.txtMac)).getText().toString().equals(text(R.string.door_open))));

        main.findViewById(R.id.tabDeviceShared).performClick();
        RecyclerView shared = main.findViewById(R.id.recycleDeviceShare);
        assertTrue(until(() -> shared.getAdapter().getItemCount() == 1 && shared.getChildCount() == 1));
        assertEquals(OTHER, ((TextView) row(main, R.id.recycleDeviceShare, 0).findViewById(R.id.txtPhone)).getText().toString());
        main.findViewById(R.id.tabDeviceGroup).performClick();
        RecyclerView groups = main.findViewById(R.id.recycleGroupDevice);
        assertTrue(until(() -> groups.getAdapter().getItemCount() == 1));
    }

    @Test
    public void detailShowsStateArmsDisarmsTogglesDelayAndPagesHistory() throws Exception {
        // Twelve events alternate, starting with door_open, so event index 11 is door_close, which
        // matches the closed status checked below.
        for (int i = 0; i < 12; i++) backend.injectEvent(MAC, i % 2 == 0 ? "door_open" : "door_close");
        DeviceDetailActivity d = detail(main());
        TextView arm = d.findViewById(R.id.txArm);
        assertEquals(text(R.string.device_dis_arm), arm.getText().toString());
        assertEquals(text(R.string.device_status_closed), ((TextView) d.findViewById(R.id.statusDoor)).getText().toString());
        ListView history = d.findViewById(R.id.listHistory);
        assertTrue(until(() -> history.getAdapter() != null && history.getAdapter().getCount() > 0));
        String lang = ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(d));
        // The newest event, index 11, is expected at the top of the history list.
        assertEquals(backend.events.get(11).activity(lang), ((HistoryModel) history.getAdapter().getItem(0)).getActivity());
        assertTrue(until(() -> {
            // Selecting the last row on each poll makes the list load further pages until all 12
            // events are shown.
            history.setSelection(history.getAdapter().getCount() - 1);
            return history.getAdapter().getCount() == 12;
        }));

        View button = d.findViewById(R.id.imgAlarmBtn);
        // A tap at the button's horizontal centre arms the device; the label and the stored is_arm
        // must both change.
        tap(button, button.getWidth() / 2f);
        assertTrue(until(() -> arm.getText().toString().equals(text(R.string.device_arm))));
        assertEquals("1", door.f.get("is_arm"));
        // Events must still update the status after the arm request has been made.
        backend.injectEvent(MAC, "door_open");
        assertTrue(until(() -> ((TextView) d.findViewById(R.id.statusDoor)).getText().toString().equals(text(R.string.device_status_open))));
        tap(button, button.getWidth() / 2f);
        assertTrue(until(() -> arm.getText().toString().equals(text(R.string.device_dis_arm))));
        assertEquals("0", door.f.get("is_arm"));

        Switch delay = d.findViewById(R.id.toggle);
        // The delay switch starts checked for the new device.
        assertTrue(delay.isChecked());
        tap(delay, delay.getWidth() / 4f);
        // Turning the delay off asks for confirmation; only after OK is the request sent.
        dialogOk();
        // The switch must be off and enabled again, which is the state once the request has been
        // answered.
        assertTrue(until(() -> !delay.isChecked() && delay.isEnabled()));
        assertEquals("5", door.f.get("alarm_delay"));
        assertEquals(text(R.string.device_info_success_alarm_five), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void renameFromRowAndPasswordLocationNameFromSettings() throws Exception {
        MainViewPager main = main();
        // Renaming opens from the device row itself, with the current name filled in.
        row(main, R.id.recycleDevice, 0).findViewById(R.id.lnRename).performClick();
        Activity name = follow(DeviceDetailNameSettingActivity.class).get();
        assertEquals(door.f.get("name"), ((EditText) name.findViewById(R.id.edtName)).getText().toString());
        type(name, R.id.edtName, "Front door");
        Host.click(name, R.id.btnConfirm);
        // The name screen finishes once the save succeeds, so isFinishing marks that the request
        // is done.
        assertTrue(until(name::isFinishing));
        assertEquals("Front door", door.f.get("name"));

        clickRow(settings(main).findViewById(R.id.listDeviceSetting), 0);
        DeviceDetailSettingActivity info = follow(DeviceDetailSettingActivity.class).get();
        ListView rows = info.findViewById(R.id.listViewDeviceInfo);
        // The device info screen lists seven rows: row 0 opens the name screen, row 1 the password
        // screen, row 2 the location screen.
        assertTrue(until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 7));

        clickRow(rows, 1);
        Activity pass = follow(DeviceDetailPasswordSettingActivity.class).get();
        // The test expects "0000" to be the device's current password.
        type(pass, R.id.edtOldPass, "0000");
        type(pass, R.id.edtNewPass, "4321");
        type(pass, R.id.edtNewPassAgain, "4321");
        Host.click(pass, R.id.btnConfirm);
        // The dialog appears only after the reply, so the stored password and the dialog are
        // awaited together.
        assertTrue(until(() -> "4321".equals(door.f.get("password")) && ShadowDialog.getLatestDialog() != null));
        assertEquals(t("Device password changed", "Đã đổi mật khẩu thiết bị"), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage)).getText().toString());
        dialogOk();
        // Dismissing the success dialog also closes the password screen.
        assertTrue(pass.isFinishing());

        clickRow(rows, 2);
        Activity location = follow(DeviceDetailLocationSettingActivity.class).get();
        type(location, R.id.edtLocation, "Back yard");
        Host.click(location, R.id.btnConfirm);
        assertTrue(until(location::isFinishing));
        assertEquals("Back yard", door.f.get("location"));

        // The name can also be changed from the info list; the later name replaces the first.
        clickRow(rows, 0);
        Activity rename = follow(DeviceDetailNameSettingActivity.class).get();
        type(rename, R.id.edtName, "Garage");
        Host.click(rename, R.id.btnConfirm);
        assertTrue(until(rename::isFinishing));
        assertEquals("Garage", door.f.get("name"));
    }

    @Test
    public void emptyDeviceNameRefused() throws Exception {
        MainViewPager main = main();
        row(main, R.id.recycleDevice, 0).findViewById(R.id.lnRename).performClick();
        Activity name = follow(DeviceDetailNameSettingActivity.class).get();
        type(name, R.id.edtName, "");
        Host.click(name, R.id.btnConfirm);
        // An empty name is refused by the screen itself with a toast; nothing is sent.
        assertEquals(text(R.string.null_input), ShadowToast.getTextOfLatestToast());
        assertFalse(name.isFinishing());
        // The stored name is still the one the backend gave the device.
        assertEquals("Door B2C3", door.f.get("name"));
    }

    @Test
    public void shareByPhoneThenOtherAccountAcceptsOneAndIgnoresAnother() throws Exception {
        Backend.Customer friend = other(OTHER);
        MainViewPager main = main();
        row(main, R.id.recycleDevice, 0).findViewById(R.id.lnShare).performClick();
        Activity s = follow(DeviceDetailShareSettingActivity.class).get();
        type(s, R.id.edtPhoneNum, OTHER);
        Host.click(s, R.id.btnConfirm);
        ListView phones = s.findViewById(R.id.listPhoneShared);
        assertTrue(until(() -> phones.getAdapter() != null && phones.getAdapter().getCount() == 1));
        // A new share starts unconfirmed on the backend.
        assertEquals("0", backend.share(door, friend).is_confirm);

        Backend.Device second = backend.addDevice(me, "18FE34A1B2C4");
        share(second, friend, "0");
        // Switching the saved login and launching again shows the app as the other customer, who
        // sees both pending shares.
        Host.savedLogin(OTHER, PASS);
        MainViewPager theirs = launch();
        theirs.findViewById(R.id.tabDeviceShared).performClick();
        RecyclerView shared = theirs.findViewById(R.id.recycleDeviceShare);
        assertTrue(until(() -> shared.getAdapter().getItemCount() == 2 && shared.getChildCount() == 2));
        // Row 0 is expected to be the share of door and row 1 the share of second; accepting sets
        // the share to "1".
        row(theirs, R.id.recycleDeviceShare, 0).findViewById(R.id.lnAccept).performClick();
        dialogOk();
        assertTrue(until(() -> "1".equals(backend.share(door, friend).is_confirm)));
        row(theirs, R.id.recycleDeviceShare, 1).findViewById(R.id.lnIgnore).performClick();
        dialogOk();
        // Ignoring removes the share from the backend, and the list drops to one row.
        assertTrue(until(() -> backend.share(second, friend) == null));
        assertTrue(until(() -> shared.getAdapter().getItemCount() == 1));
    }

    @Test
    public void deleteOneDeviceThenSeveralSelected() throws Exception {
        backend.addDevice(me, "18FE34A1B2C4");
        backend.addDevice(me, "18FE34A1B2C5");
        MainViewPager main = main();
        RecyclerView list = main.findViewById(R.id.recycleDevice);
        // Three devices are listed: the one from setUp and the two added here.
        assertTrue(until(() -> list.getAdapter().getItemCount() == 3));
        row(main, R.id.recycleDevice, 0).findViewById(R.id.lnDelete).performClick();
        assertTrue(until(() -> ShadowDialog.getLatestDialog() != null));
        dialogOk();
        // Deleting from the row removes the device on the backend; the list must show the two
        // remaining rows before they are used.
        assertTrue(until(() -> backend.device(door.id()) == null && list.getAdapter().getItemCount() == 2 && list.getChildCount() >= 2));
        // A long click enters multi-select with row 0 selected; clicking row 1 adds it, and the
        // delete button removes both.
        row(main, R.id.recycleDevice, 0).findViewById(R.id.layoutHeaderList).performLongClick();
        Host.idle();
        row(main, R.id.recycleDevice, 1).findViewById(R.id.layoutHeaderList).performClick();
        Host.click(main, R.id.btnDeleteDevice);
        dialogOk();
        assertTrue(until(() -> backend.devices.isEmpty()));
    }

    @Test
    public void deviceSettingsSetVolumeAndDelays() throws Exception {
        DeviceDetailActivity d = detail(main());
        // The backend's volume is changed after the detail screen loaded, so the value "1" must
        // come from the settings screen's own load.
        door.f.put("volume", "1");
        shadowOf(d).clickMenuItem(R.id.action_option);
        ListView list = follow(DeviceSettingActivity.class).get().findViewById(R.id.listDeviceSetting);
        // The screen's own load, then each pick's reply, is waited for, since the screen sends
        // the settings it holds with each change.
        assertTrue(until(() -> list.getAdapter() != null && "1".equals(shown(list, 3))));
        // Rows 3 to 6 are volume, arm delay, alarm delay and alarm duration, which are checked in
        // the backend fields at the end.
        pick(list, 3, 3);
        assertTrue(until(() -> "3".equals(shown(list, 3))));
        pick(list, 4, 45);
        assertTrue(until(() -> "45".equals(shown(list, 4))));
        pick(list, 5, 6);
        // The picker's value 6 is expected to be shown, and stored, as "10".
        assertTrue(until(() -> "10".equals(shown(list, 5))));
        pick(list, 6, 90);
        assertTrue(until(() -> "90".equals(door.f.get("alarm_duration"))));
        assertEquals(Arrays.asList("3", "45", "10", "90"), Arrays.asList(door.f.get("volume"), door.f.get("arm_delay"), door.f.get("alarm_delay"), door.f.get("alarm_duration")));
        // A freshly built row view shows 45, so the adapter's data holds the new value, not only
        // the model.
        assertEquals("45", ((TextView) list.getAdapter().getView(4, null, list).findViewById(R.id.txtValue)).getText().toString());
    }

    static String shown(ListView list, int row) {
        // The value column of a settings row, read from its model.
        return ((ProfileSettingModel) list.getAdapter().getItem(row)).getMenuValue();
    }

    List<Map<String, Object>> calendar() {
        // The device's schedules as stored by the backend; an empty list when none exist.
        return backend.<Map<String, List<Map<String, Object>>>>ext("calendars", HashMap::new).getOrDefault(door.id(), new ArrayList<>());
    }

    @Test
    public void deviceSchedulesAddEditSwitchDelete() throws Exception {
        clickRow(settings(main()).findViewById(R.id.listDeviceSetting), 1);
        ActivityController<TimingDeviceSettingActivity> tc = follow(TimingDeviceSettingActivity.class);
        shadowOf(tc.get()).clickMenuItem(R.id.add_phone);
        Activity add = follow(NewTimingDeviceDetailActivity.class).get();
        times(add, 7, 5, 9, 0);
        // The first two repeat days are chosen; the stored schedule lists them as days "2" and
        // "3".
        add.findViewById(R.id.viewRepeat1).performClick();
        add.findViewById(R.id.viewRepeat2).performClick();
        shadowOf(add).clickMenuItem(R.id.action_done);
        assertTrue(until(() -> ShadowDialog.getLatestDialog() != null));
        // Saving a schedule shows timing_add_delay_noty, and the device's alarm_delay is set to
        // "5" when it is confirmed.
        assertEquals(text(R.string.timing_add_delay_noty), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage)).getText().toString());
        dialogOk();
        assertTrue(until(add::isFinishing));
        assertEquals("5", door.f.get("alarm_delay"));

        ListView list = tc.get().findViewById(R.id.MainListView);
        // Pausing and resuming makes the list reload, so it shows the schedule the other screen
        // saved.
        tc.pause().resume();
        assertTrue(until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        assertEquals(Arrays.asList("2", "3"), ((CalendarModel) list.getAdapter().getItem(0)).getDay_in_week());
        // Tapping the schedule opens it for editing with the same values.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Activity edit = follow(EditTimingDeviceDetailAcvitivity.class).get();
        ((HourMinutePicker) edit.findViewById(R.id.EndPicker)).setCurrentHour(10);
        shadowOf(edit).clickMenuItem(R.id.action_done);
        assertTrue(until(edit::isFinishing));
        tc.pause().resume();
        // Changing only the end hour to 10 gives an end time of "10:00:00".
        assertTrue(until(() -> "10:00:00".equals(((CalendarModel) list.getAdapter().getItem(0)).getEnd_time())));

        toggle(list.getAdapter().getView(0, null, list));
        // The switch turns the schedule off on the backend, and a reload shows it off.
        assertTrue(until(() -> "0".equals(calendar().get(0).get("is_active"))));
        tc.pause().resume();
        assertTrue(until(() -> "0".equals(((CalendarModel) list.getAdapter().getItem(0)).getIs_active())));
        // A long click asks to delete the schedule; after OK it is gone from the backend.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        dialogOk();
        assertTrue(until(() -> calendar().isEmpty()));
        tc.pause().resume();
        // With no schedules the list ends with no adapter at all, not an empty one.
        assertTrue(until(() -> list.getAdapter() == null));
    }

    @Test
    public void pushSettingsPerDevice() throws Exception {
        clickRow(settings(main()).findViewById(R.id.listDeviceSetting), 2);
        Activity push = follow(DeviceNofiticatonSettingActivity.class).get();
        ListView list = push.findViewById(R.id.listNotySetting);
        assertTrue(until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4));
        // Row 1 (away changes) starts enabled.
        assertTrue(((SwitchButton) list.getAdapter().getView(1, null, list).findViewById(R.id.switchMain)).isChecked());
        toggle(list.getAdapter().getView(1, null, list));
        assertTrue(until(() -> "0".equals(setting("push").get("is_away_change"))));
        // A second screen built from the same intent loads again from the backend, showing row 1
        // off and row 0 still on.
        ListView again = Robolectric.buildActivity(DeviceNofiticatonSettingActivity.class, push.getIntent()).setup().get().findViewById(R.id.listNotySetting);
        assertTrue(until(() -> again.getAdapter() != null && again.getAdapter().getCount() == 4));
        assertFalse(((SwitchButton) again.getAdapter().getView(1, null, again).findViewById(R.id.switchMain)).isChecked());
        assertTrue(((SwitchButton) again.getAdapter().getView(0, null, again).findViewById(R.id.switchMain)).isChecked());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void callSettingsWithSchedulesAndSmsSettings() throws Exception {
        ListView rows = settings(main()).findViewById(R.id.listDeviceSetting);
        clickRow(rows, 7);
        ActivityController<DeviceCallSettingActivity> cc = follow(DeviceCallSettingActivity.class);
        // The call settings screen is opened with the position of the device under
        // doorObjectPosition.
        assertTrue(cc.getIntent().hasExtra("doorObjectPosition"));
        Activity call = cc.get();
        RecyclerView switches = call.findViewById(R.id.recycleCallSetting);
        assertTrue(until(() -> switches.getAdapter().getItemCount() == 2 && switches.getChildCount() > 0));
        toggle(row(call, R.id.recycleCallSetting, 0));
        // Turning on the first switch turns on calls for door status changes.
        assertTrue(until(() -> "1".equals(setting("call").get("door_status_change"))));
        // The second switch is enabled only once the first is on.
        assertTrue(until(() -> switches.getChildCount() == 2 && row(call, R.id.recycleCallSetting, 1).findViewById(R.id.switchMain).isEnabled()));
        toggle(row(call, R.id.recycleCallSetting, 1));
        View add = call.findViewById(R.id.rlNewTiming);
        // Turning the second switch off drops the all-time setting to "0" and shows the button
        // that adds a time window.
        assertTrue(until(() -> "0".equals(setting("call").get("is_door_status_all_time")) && add.getVisibility() == View.VISIBLE));
        add.performClick();
        Activity create = follow(NewTimingCallSettingActivity.class).get();
        // A 07:05 to 08:00 window on the first repeat day is saved under the user's call setting.
        times(create, 7, 5, 8, 0);
        create.findViewById(R.id.viewRepeat1).performClick();
        shadowOf(create).clickMenuItem(R.id.action_done);
        assertTrue(until(create::isFinishing));
        List<Map<String, Object>> schedules = (List<Map<String, Object>>) setting("call").get("schedules");
        assertEquals("07:05:00", schedules.get(0).get("start_time"));

        // The call screen reloads its time windows on resume, so the new one is listed.
        cc.pause().resume();
        RecyclerView timings = call.findViewById(R.id.recycleTiming);
        assertTrue(until(() -> timings.getAdapter().getItemCount() == 1 && timings.getChildCount() == 1));
        row(call, R.id.recycleTiming, 0).findViewById(R.id.layoutHeaderList).performClick();
        Activity edit = follow(EditTimingCallSettingActivity.class).get();
        ((HourMinutePicker) edit.findViewById(R.id.EndPicker)).setCurrentHour(9);
        shadowOf(edit).clickMenuItem(R.id.action_done);
        assertTrue(until(edit::isFinishing));
        // Editing only the end hour to 9 changes the stored end time to "09:00:00".
        assertEquals("09:00:00", ((List<Map<String, Object>>) setting("call").get("schedules")).get(0).get("end_time"));

        // The settings list from the screen opened earlier is still used to open the SMS settings.
        clickRow(rows, 8);
        ListView sms = follow(DeviceSMSSettingActivity.class).get().findViewById(R.id.listNotySetting);
        assertTrue(until(() -> sms.getAdapter() != null && sms.getAdapter().getCount() == 4));
        toggle(sms.getAdapter().getView(0, null, sms));
        // Turning on the first SMS row turns on SMS for door status changes.
        assertTrue(until(() -> "1".equals(setting("sms").get("door_status_change"))));
    }
}
