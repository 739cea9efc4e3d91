/*
 * Covers the account-wide settings reached from the Me tab: addresses, schedules and device
 * defaults. Each test logs in the same customer as ProfileTabTest and opens a Me tab row through
 * that class's helpers. It then works the screens that row starts and reads the backend's ext
 * stores, mostly keyed by customer id, to see what the server kept. Screens are built as
 * ActivityControllers so a test can pause and resume them, which makes list screens reload. One
 * test holds server replies back with routes that wait, to check how the screens handle late
 * replies.
 */
package com.torvidor.dooralarm.ProfileTab;

import static com.torvidor.dooralarm.BuyAutoCallFragment.BuyAutoCallTest.settle;
import static com.torvidor.dooralarm.ProfileTab.ProfileTabTest.dialogOk;
import static com.torvidor.dooralarm.ProfileTab.ProfileTabTest.follow;
import static com.torvidor.dooralarm.ProfileTab.ProfileTabTest.meTab;
import static com.torvidor.dooralarm.ProfileTab.ProfileTabTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.lany192.picker.HourMinutePicker;
import com.suke.widget.SwitchButton;
import com.torvidor.dooralarm.ProfileTab.Address.AddressProfileActivity;
import com.torvidor.dooralarm.ProfileTab.Address.DistrictAddressProfileActivity;
import com.torvidor.dooralarm.ProfileTab.Address.EditAddressDetailProfileActivity;
import com.torvidor.dooralarm.ProfileTab.Address.NewAddressDetailProfileActivity;
import com.torvidor.dooralarm.ProfileTab.TimingGlobal.EditTimingDeviceGlobalActivity;
import com.torvidor.dooralarm.ProfileTab.TimingGlobal.NewTimingDeviceGlobalActivity;
import com.torvidor.dooralarm.ProfileTab.TimingGlobal.TimingDeviceGlobalActivity;
import com.torvidor.dooralarm.R;
import com.torvidor.dooralarm.Utils.DialogPickerUtils;
import com.torvidor.dooralarm.standin.Backend;
import com.torvidor.dooralarm.standin.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {
    Backend backend;
    Backend.Customer me;
    Backend.Device door;

    @Before
    public void setUp() throws Exception {
        backend = Host.startBackend();
        Host.savedLogin(ProfileTabTest.PHONE, ProfileTabTest.PASS);
        me = backend.customerByPhone(ProfileTabTest.PHONE);
        // One owned device gives apply-all something to change.
        door = backend.addDevice(me, "18FE34A1B2C3");
    }

    @After
    public void tearDown() throws Exception {
        Host.stop();
    }

    /**
     * Polls until the list has an adapter with exactly count items, so callers know a reload has
     * finished.
     */
    static ListView loaded(Activity a, int id, int count) throws InterruptedException {
        ListView list = a.findViewById(id);
        assertTrue(Host.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count, 5000));
        return list;
    }

    /** Opens the picker behind a row of the address form, taps the named item (none when null), goes back and hands the result to the form. */
    static void pick(Activity form, int row, String name) throws Exception {
        ListView rows = form.findViewById(R.id.listAddress);
        // Clicking the header of a row built by getView starts the picker for that row, as a tap
        // on screen would.
        rows.getAdapter().getView(row, null, rows).findViewById(R.id.layoutHeaderList).performClick();
        // next skips permission requests, so request is the picker's own intent and can be matched
        // to its result.
        Intent request = ProfileTabTest.next(3000);
        Activity picker = Host.launch(request);
        ListView list = picker.findViewById(R.id.listAddress);
        if (name != null) {
            assertTrue(Host.idleUntil(() -> list.getAdapter() != null, 5000));
            // When several rows carry the name, the last one wins.
            int found = -1;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txtName)).getText().toString().equals(name)) found = i;
            }
            list.getAdapter().getView(found, null, list).findViewById(R.id.layoutHeaderList).performClick();
        }
        // Going back finishes the picker with its result set, which is then delivered to the form
        // against the original request.
        picker.onBackPressed();
        shadowOf(form).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void addEditDeleteAddress() throws Exception {
        ActivityController<? extends Activity> c = open(meTab(), 3, AddressProfileActivity.class);
        // Addresses per customer id; the test reads this store after each step.
        Map<String, List<Map<String, Object>>> store = backend.ext("addresses", HashMap::new);
        shadowOf(c.get()).clickMenuItem(R.id.add_phone);
        Activity add = follow(NewAddressDetailProfileActivity.class).get();
        // The three rows are filled in order: province, then district, then ward.
        pick(add, 0, "Thành phố Hà Nội");
        pick(add, 1, "Quận Ba Đình");
        pick(add, 2, "Phường Phúc Xá");
        Host.click(add, R.id.btnAdd);
        assertTrue(Host.idleUntil(add::isFinishing, 5000));
        // The saved address holds the id of the chosen ward.
        assertEquals("00001", store.get(me.id).get(0).get("ward_id"));

        // Pausing and resuming the list screen makes it load the addresses again.
        c.pause().resume();
        ListView list = loaded(c.get(), R.id.MainListView, 1);
        // The row text joins ward, district and province with ", ".
        assertTrue(Host.show(c.get()).contains("Phường Phúc Xá, Quận Ba Đình, Thành phố Hà Nội"));
        list.performItemClick(null, 0, 0);
        Activity edit = follow(EditAddressDetailProfileActivity.class).get();
        // With the server unreachable, leaving the province picker keeps what the form holds, and
        // the district picker loads its list once it resumes.
        System.setProperty("server.url", "http://127.0.0.1:1");
        // Leaves the province picker without a choice while the server is unreachable.
        pick(edit, 0, null);
        ListView rows = edit.findViewById(R.id.listAddress);
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.layoutHeaderList).performClick();
        // Started by hand as a controller so it can be resumed after the server comes back.
        ActivityController<DistrictAddressProfileActivity> district = Robolectric.buildActivity(DistrictAddressProfileActivity.class, ProfileTabTest.next(3000)).setup();
        settle();
        System.setProperty("server.url", backend.url());
        // The resume is what triggers the reload; the chosen province has two districts in the
        // backend's data.
        district.pause().resume();
        loaded(district.get(), R.id.listAddress, 2);
        // The form kept both earlier choices through the failed loads.
        assertTrue(Host.show(edit).containsAll(Arrays.asList("Thành phố Hà Nội", "Quận Ba Đình")));
        pick(edit, 2, "Phường Trúc Bạch");
        Host.click(edit, R.id.btnAdd);
        assertTrue(Host.idleUntil(edit::isFinishing, 5000));
        // There is still one address at index 0, now with the new ward's id, so saving edited the
        // row rather than adding one.
        assertEquals("00004", store.get(me.id).get(0).get("ward_id"));

        // A long click on row 0 asks for confirmation; dialogOk confirms, and the address is
        // deleted.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        dialogOk();
        assertTrue(Host.idleUntil(() -> store.get(me.id).isEmpty(), 5000));
    }

    @Test
    public void accountSchedules() throws Exception {
        ListView tab = meTab();
        ActivityController<? extends Activity> c = open(tab, 4, TimingDeviceGlobalActivity.class);
        // txtIntro is shown while the customer has no schedules and hidden once one exists.
        assertTrue(Host.idleUntil(() -> c.get().findViewById(R.id.txtIntro).getVisibility() == View.VISIBLE, 5000));
        shadowOf(c.get()).clickMenuItem(R.id.add_phone);
        Activity add = follow(NewTimingDeviceGlobalActivity.class).get();
        // 22:15 to 06:30 spans midnight, and the server keeps both times with seconds.
        HourMinutePicker start = add.findViewById(R.id.StartPicker), end = add.findViewById(R.id.EndPicker);
        start.setCurrentHour(22);
        start.setCurrentMinute(15);
        end.setCurrentHour(6);
        end.setCurrentMinute(30);
        // viewRepeat1 and viewRepeat7 are stored as "2" and "1". viewRepeat3, added later, becomes
        // "4" between them, so the list follows the views' order, not the values.
        Host.click(add, R.id.viewRepeat1);
        Host.click(add, R.id.viewRepeat7);
        shadowOf(add).clickMenuItem(R.id.action_done);
        assertTrue(Host.idleUntil(add::isFinishing, 5000));
        // timings and t are read once and checked again later, so they show the backend's later
        // changes to the same schedule.
        List<Map<String, Object>> timings = backend.<Map<String, List<Map<String, Object>>>>ext("timingGlobal", HashMap::new).get(me.id);
        Map<String, Object> t = timings.get(0);
        assertEquals(Arrays.asList("22:15:00", "06:30:00", Arrays.asList("2", "1")), Arrays.asList(t.get("start_time"), t.get("end_time"), t.get("day_in_week")));

        c.pause().resume();
        ListView list = loaded(c.get(), R.id.MainListView, 1);
        assertEquals(View.GONE, c.get().findViewById(R.id.txtIntro).getVisibility());
        ((SwitchButton) list.getAdapter().getView(0, null, list).findViewById(R.id.switchMain)).toggle(false);
        assertTrue(Host.idleUntil(() -> "0".equals(t.get("is_active")), 5000));
        list.performItemClick(null, 0, 0);
        Activity edit = follow(EditTimingDeviceGlobalActivity.class).get();
        Host.click(edit, R.id.viewRepeat3);
        shadowOf(edit).clickMenuItem(R.id.action_done);
        assertTrue(Host.idleUntil(edit::isFinishing, 5000));
        assertEquals(Arrays.asList("2", "4", "1"), t.get("day_in_week"));

        c.pause().resume();
        loaded(c.get(), R.id.MainListView, 1);
        // Apply-all copies the schedule onto the device as a calendar entry, sets its
        // timing_arm_disarm to "1" and closes the screen.
        Host.click(c.get(), R.id.btnApplyAll);
        dialogOk();
        assertTrue(Host.idleUntil(c.get()::isFinishing, 5000));
        List<?> calendar = backend.<Map<String, List<?>>>ext("calendars", HashMap::new).get(door.id());
        assertEquals(Arrays.asList("2", "4", "1"), ((Map<?, ?>) calendar.get(0)).get("day_in_week"));
        assertEquals("1", door.f.get("timing_arm_disarm"));

        // The Me tab from before is reused to open the screen a second time.
        ActivityController<? extends Activity> again = open(tab, 4, TimingDeviceGlobalActivity.class);
        ListView list2 = loaded(again.get(), R.id.MainListView, 1);
        list2.getOnItemLongClickListener().onItemLongClick(list2, null, 0, 0);
        dialogOk();
        assertTrue(Host.idleUntil(timings::isEmpty, 5000));
    }

    @Test
    public void accountSchedulesTakeLateReplies() throws Exception {
        List<Map<String, Object>> timings = new ArrayList<>();
        // Two active schedules are seeded straight into the store, so the screen starts with two
        // rows.
        for (String id : new String[]{"71", "72"}) timings.add(Backend.map("id", id, "start_time", "22:00:00", "end_time", "06:00:00", "day_in_week", Arrays.asList("2"), "is_arm", "1", "is_active", "1"));
        backend.<Map<String, List<Map<String, Object>>>>ext("timingGlobal", HashMap::new).put(me.id, timings);
        ActivityController<? extends Activity> c = open(meTab(), 4, TimingDeviceGlobalActivity.class);
        ListView list = loaded(c.get(), R.id.MainListView, 2);
        // The server refuses to switch the second schedule off only after the first is deleted
        // (routes run holding the backend's lock, which wait gives up).
        backend.route("UpdateTimmingUnActive", r -> { while (timings.size() > 1) backend.wait(50); return Backend.fail("Busy"); });
        ((SwitchButton) list.getAdapter().getView(1, null, list).findViewById(R.id.switchMain)).toggle(false);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        dialogOk();
        settle();
        // After the delete, the schedule whose switch-off was refused sits at row 0, and it is
        // shown switched on again.
        assertTrue(((SwitchButton) list.getAdapter().getView(0, null, list).findViewById(R.id.switchMain)).isChecked());

        // A refused edit whose reply comes after the screen is rebuilt (the phone was turned)
        // shows nothing from the screen that is gone.
        list.performItemClick(null, 0, 0);
        ActivityController<? extends Activity> edit = follow(EditTimingDeviceGlobalActivity.class);
        CountDownLatch turned = new CountDownLatch(1);
        // The save reply is held back until the screen has been recreated.
        backend.route("UpdateTimmingGlobalCustomer", r -> { while (turned.getCount() > 0) backend.wait(50); return Backend.fail("Busy"); });
        // Counting shown dialogs before and after tells whether the late refusal opened any.
        int dialogs = ShadowDialog.getShownDialogs().size();
        shadowOf(edit.get()).clickMenuItem(R.id.action_done);
        edit.recreate();
        turned.countDown();
        settle();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void accountDefaultsAppliedToDevices() throws Exception {
        // Row 5 opens the defaults that are applied to each device.
        Activity a = open(meTab(), 5, SettingDeviceDeviceGlobalActivity.class).get();
        ListView list = a.findViewById(R.id.listSettingGlobal);
        assertTrue(Host.idleUntil(() -> a.findViewById(R.id.btnApplyAll).getVisibility() == View.VISIBLE, 5000));
        list.getAdapter().getView(0, null, list).findViewById(R.id.layoutHeaderList).performClick();
        // The row opens the app's DialogPickerUtils, whose number picker and OK view the test
        // reaches through its fields.
        DialogPickerUtils picker = (DialogPickerUtils) ShadowDialog.getLatestDialog();
        // Calls the picker's listener as if the value moved from 2 to 3; the OK click then saves 3
        // as the volume default.
        shadowOf(picker.numberPicker).getOnValueChangeListener().onValueChange(picker.numberPicker, 2, 3);
        picker.txtOk.performClick();
        Map<String, String> mine = backend.<Map<String, Map<String, String>>>ext("settingGlobal", HashMap::new).get(me.id);
        assertTrue(Host.idleUntil(() -> "3".equals(mine.get("volume")), 5000));
        Host.click(a, R.id.btnApplyAll);
        assertTrue(Host.idleUntil(a::isFinishing, 5000));
        // Apply-all copied the volume default onto the device.
        assertEquals("3", door.f.get("volume"));
    }
}
