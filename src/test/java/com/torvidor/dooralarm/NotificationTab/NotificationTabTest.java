/*
 * Drives the notifications tab end to end against a Backend started for each test, with a saved
 * login for one customer. The test seeds devices, shares and events, then opens the app on tab 1.
 * It reads the tab's device list, then the all-events and system-notice lists picked through the
 * filter popup, and follows one device into its paged history. The helpers add records under the
 * backend's lock and read row texts from laid-out views.
 */
package com.torvidor.dooralarm.NotificationTab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.torvidor.dooralarm.Fragments.NotificationFragment;
import com.torvidor.dooralarm.Main.MainViewPager;
import com.torvidor.dooralarm.R;
import com.torvidor.dooralarm.standin.Backend;
import com.torvidor.dooralarm.standin.Host;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationTabTest {
    private Backend backend;
    private Backend.Customer me;

    @Before
    public void setUp() throws Exception {
        backend = Host.startBackend();
        Host.savedLogin("0911000001", "secret");
        me = backend.customerByPhone("0911000001");
    }

    @After
    public void tearDown() throws Exception {
        Host.stop();
    }

    @Test
    public void tabShowsDevicesEventsAndNoticesAndADevicesPages() throws Exception {
        Backend.Device mine = backend.addDevice(me, "18FE34000001");
        Backend.Customer friend = customer("0911000002");
        Backend.Device theirs = backend.addDevice(friend, "18FE34000002");
        Backend.Device invited = backend.addDevice(friend, "18FE34000003");
        share(theirs, "1");
        share(invited, "0"); // an invitation not yet accepted stays off the tab's device list
        // Even i give 6 door_open and odd i give 5 door_close; with the alarm below, this device
        // holds 12 events, which its history pages later as 10 plus 2.
        for (int i = 0; i < 11; i++) backend.injectEvent("18FE34000001", i % 2 == 0 ? "door_open" : "door_close");
        backend.injectEvent("18FE34000001", "alarm"); // no auto-call quota left: a system notice
        backend.injectEvent("18FE34000002", "door_open");

        View tab = notificationTab();
        RecyclerView devices = tab.findViewById(R.id.recycleViewDevice);
        // Rows arrive only after the app's requests return, so the list is polled until the own
        // device and the accepted share appear.
        assertTrue(Host.idleUntil(() -> texts(devices).size() == 2, 10000));
        assertEquals(List.of(mine.f.get("name"), theirs.f.get("name")), texts(devices));
        devices.getChildAt(0).findViewById(R.id.layoutHeaderList).performClick();
        Activity history = Host.follow(5000);
        assertTrue(history instanceof NotificationActivity);
        assertEquals(mine.f.get("name"), ((TextView) history.findViewById(R.id.tvTitle)).getText().toString());
        ListView list = history.findViewById(R.id.listViewNoti);
        assertTrue(Host.idleUntil(() -> list.getCount() == 10, 10000));
        // scrolling to the bottom asks for page 2 (the last 2 events)
        list.scrollListBy(list.getHeight() * 3);
        assertTrue(Host.idleUntil(() -> list.getCount() == 12, 10000));

        filter(tab, R.id.by_all);
        RecyclerView all = tab.findViewById(R.id.recycleViewNotiTime);
        assertTrue(Host.idleUntil(() -> !texts(all).isEmpty(), 10000));
        // The expected order is newest first: the shared device's door_open, injected last, then
        // the own device's alarm.
        assertEquals(theirs.f.get("name") + " cửa mở", texts(all).get(0));
        assertEquals(mine.f.get("name") + " báo động", texts(all).get(1));

        filter(tab, R.id.by_system);
        RecyclerView system = tab.findViewById(R.id.recycleViewNotisystem);
        // Three notices are expected, but only two are checked: the share notice anywhere and the
        // quota notice at index 2, each with the device name lowercased.
        assertTrue(Host.idleUntil(() -> texts(system).size() == 3, 10000));
        assertTrue(texts(system).contains("Chia sẻ thiết bị 0911000002 đã chia sẻ " + theirs.f.get("name").toLowerCase() + " cho bạn"));
        assertTrue(texts(system).get(2).startsWith("Hết lượt gọi tự động báo động trên " + mine.f.get("name").toLowerCase()));
    }

    /**
     * is_confirm "1" gives an accepted share and "0" a pending invitation.
     */
    private void share(Backend.Device d, String confirmed) {
        Backend.Share s = new Backend.Share();
        s.device = d;
        s.to = me;
        s.is_confirm = confirmed;
        // Backend lists are changed under its monitor, the lock its routes also hold, so this
        // cannot interleave with a request being served.
        synchronized (backend) { backend.shares.add(s); }
    }

    private Backend.Customer customer(String phone) {
        Backend.Customer c = new Backend.Customer();
        c.id = backend.nextId();
        c.phone = phone;
        c.password = "secret";
        c.active = true;
        synchronized (backend) { backend.customers.add(c); }
        return c;
    }

    /** Starts the app (logged in), follows it to the main screen and opens the notifications tab. */
    private View notificationTab() throws Exception {
        Host.launchApp();
        MainViewPager main = (MainViewPager) Host.follow(5000);
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // Lets the tab switch attach its fragment before the fragment list is searched.
        Host.idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof NotificationFragment) return f.getView();
        throw new AssertionError("no notifications tab");
    }

    private static void filter(View tab, int item) {
        tab.findViewById(R.id.btnFilter).performClick();
        // The filter menu is the popup window Robolectric recorded last; idling afterwards lets
        // the tab swap lists.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        Host.idle();
    }

    private static List<String> texts(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // getChildCount counts attached rows, not adapter items, so only rows laid out on screen
        // are read.
        for (int i = 0; i < list.getChildCount(); i++) out.add(((TextView) list.getChildAt(i).findViewById(R.id.txtName)).getText().toString());
        return out;
    }
}
