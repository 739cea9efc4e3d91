/*
 * Robolectric tests that drive the device-group screens against a Backend started for each test,
 * checking both what the screens show and the group data the backend stores. setUp creates a saved
 * login and two devices. Tests seed groups through the Retrofit APIService with that token, then
 * build each screen from the intent the previous one started and click through it. settle waits
 * for OkHttp to drain before idling the main looper, so every click that sends a request is
 * followed by it. Activity results are passed back by hand with receiveResult. deviceTab and
 * openGroup fill the main, mainScreen and tab fields that back() later reads.
 */
package com.torvidor.dooralarm.HomeTab.DeviceGroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.torvidor.dooralarm.Fragments.DeviceFragment;
import com.torvidor.dooralarm.HomeTab.Device.MultiDeviceToDeviceGroupDeviceActivity;
import com.torvidor.dooralarm.HomeTab.DeviceGroup.DeviceGroupDetail.DeviceSelectGroupDetailActivity;
import com.torvidor.dooralarm.HomeTab.DeviceGroup.DeviceToGroup.NewDeviceToGroupActivity;
import com.torvidor.dooralarm.HomeTab.DeviceGroup.Init.DeviceGroupActivity;
import com.torvidor.dooralarm.Main.MainViewPager;
import com.torvidor.dooralarm.Models.GroupDeviceModel;
import com.torvidor.dooralarm.R;
import com.torvidor.dooralarm.Retrofit.APIService;
import com.torvidor.dooralarm.Retrofit.RetrofitClient;
import com.torvidor.dooralarm.standin.Backend;
import com.torvidor.dooralarm.standin.Host;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class DeviceGroupTest {
    /**
     * Set fresh in setUp for every test and dropped by Host.stop in tearDown.
     */
    Backend backend;
    /**
     * The account behind the saved login; every device and group in these tests belongs to it.
     */
    Backend.Customer me;
    /**
     * Two devices of me with different MAC strings; tests read their group_name and
     * group_device_id entries through f, where "0" means the device is in no group.
     */
    Backend.Device a, b;
    /**
     * Token of the saved login, sent with each direct API call so the seeded data lands under the
     * same account the app uses.
     */
    String token;
    MainViewPager main;
    /**
     * Kept beside main so back() can pause and resume the same activity instance.
     */
    ActivityController<MainViewPager> mainScreen;
    /**
     * The device tab's root view; back() looks up the group list inside it, so it must be set
     * before back() is called.
     */
    View tab;

    @Before
    public void setUp() throws Exception {
        backend = Host.startBackend();
        // The backend must be running first; the customer this login makes is then fetched by the
        // same phone, so the devices below are added to the logged-in account.
        token = Host.savedLogin("0912345678", "secret1");
        me = backend.customerByPhone("0912345678");
        a = backend.addDevice(me, "18FE34A1B2C3");
        b = backend.addDevice(me, "18FE34A1B2C4");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void tearDown() throws Exception {
        Host.stop();
    }

    static APIService api() {
        return RetrofitClient.GetClient().create(APIService.class);
    }

    String group(String name, Backend.Device... in) throws Exception {
        // Creates a group with no address and takes its id from the parsed JSON reply; the body is
        // read fully with string(), and closed elsewhere, so each OkHttp connection is released.
        String id = GroupDeviceModel.GetDataObjectFromJson(api().GetAddGroupNotAddress(token, name, "en").execute().body().string()).getId();
        ArrayList<String> ids = new ArrayList<>();
        for (Backend.Device d : in) ids.add(d.id());
        // All devices are added in one call; with no devices the call is skipped, so
        // group("Office") leaves an empty group and group("Home", a) a group holding only a.
        if (in.length > 0) api().AddMultiDeviceToGroup(token, ids, id, "en").execute().body().close();
        return id;
    }

    List<String> groupNames() {
        // The backend's "groups" store maps a customer id to that customer's group rows, each row
        // a map holding group_name.
        Map<String, List<Map<String, String>>> groups = backend.ext("groups", HashMap::new);
        List<String> names = new ArrayList<>();
        // getOrDefault turns a customer with no groups into an empty list, so an empty result
        // means no group exists rather than a failure.
        for (Map<String, String> g : groups.getOrDefault(me.id, new ArrayList<>())) names.add(g.get("group_name"));
        return names;
    }

    /** Runs the main looper until no Retrofit call is in flight and every answer has been handled. */
    static void settle() throws Exception {
        // Reaches the dispatcher of the OkHttpClient behind RetrofitClient. Both running and
        // queued counts must reach zero, because a queued call has not started yet.
        okhttp3.Dispatcher d = ((OkHttpClient) RetrofitClient.GetClient().callFactory()).dispatcher();
        assertTrue(Host.idleUntil(() -> d.runningCallsCount() == 0 && d.queuedCallsCount() == 0, 5000));
        // Runs the callbacks the finished calls posted to the main looper. Without this step,
        // answers would have arrived but the screens would not yet have handled them.
        Host.idle();
    }

    /** From the app's start: the device tab of the main screen. */
    View deviceTab() throws Exception {
        Host.launchApp();
        // The launch routes through the app's start screen. MainViewPager is then built from the
        // intent that screen started, so it gets the same extras a real start would pass.
        main = (mainScreen = Robolectric.buildActivity(MainViewPager.class, Host.nextStarted(5000)).setup()).get();
        settle();
        // The tab is found by fragment type, not by pager position.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof DeviceFragment) return f.getView();
        throw new AssertionError("no device tab");
    }

    /** The groups tab, once it lists n groups. */
    RecyclerView groupsTab(View tab, int n) throws Exception {
        tab.findViewById(R.id.tabDeviceGroup).performClick();
        RecyclerView list = tab.findViewById(R.id.recycleGroupDevice);
        // Both counts are awaited: the adapter can know n items before the RecyclerView has laid
        // out n children, and callers use getChildAt.
        assertTrue(Host.idleUntil(() -> list.getAdapter().getItemCount() == n && list.getChildCount() == n, 5000));
        return list;
    }

    /** The main screen back in front, as when a screen it opened finishes: its tab reloads (after 1 s). */
    RecyclerView back() throws Exception {
        mainScreen.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The one-second clock advance only starts the reload's request, so settle must come after
        // it, not before.
        settle();
        return tab.findViewById(R.id.recycleGroupDevice);
    }

    static ActivityController<? extends Activity> follow(Class<? extends Activity> expected) throws Exception {
        Intent next = Host.nextStarted(3000);
        // Fails here with both class names when a click starts a different screen than expected.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // setup() runs create, start and resume, and the settle after it lets the screen's first
        // requests finish.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(expected, next).setup();
        settle();
        return c;
    }

    static void dialogOk() throws Exception {
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txtOk).performClick();
        // Waits for the request the confirmation sends, so callers can check backend state right
        // away.
        settle();
    }

    /** From the group tab's row: the group's detail screen. */
    DeviceSelectGroupDetailActivity openGroup() throws Exception {
        // Expects exactly one group. It also stores the tab, so a later back() call finds the
        // list.
        RecyclerView list = groupsTab(tab = deviceTab(), 1);
        list.getChildAt(0).findViewById(R.id.layoutHeaderList).performClick();
        return (DeviceSelectGroupDetailActivity) follow(DeviceSelectGroupDetailActivity.class).get();
    }

    @Test
    public void createGroupWithAddressShowsInGroupsTab() throws Exception {
        // Adding an address first gives the address spinner two entries; selection 1 picks the
        // added one.
        api().GetAddAddress(token, "00001", "en").execute().body().close();
        tab = deviceTab();
        tab.findViewById(R.id.btnAdd).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.add_group).performClick();
        // The start intent is kept so the editor's result can be delivered to main under the same
        // request.
        Intent request = Host.nextStarted(3000);
        NewDeviceGroupActivity add = Robolectric.buildActivity(NewDeviceGroupActivity.class, request).setup().get();
        settle();
        Spinner address = add.findViewById(R.id.spAddress);
        assertEquals(2, address.getAdapter().getCount());
        address.setSelection(1);
        ((EditText) add.findViewById(R.id.edtName)).setText("Home");
        Host.click(add, R.id.btnConfirm);
        // Confirm sends the create request, and the screen finishes only after the answer, so the
        // test waits on isFinishing rather than checking it once.
        assertTrue(Host.idleUntil(add::isFinishing, 5000));
        shadowOf(main).receiveResult(request, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        groupsTab(tab, 1);
        List<String> texts = Host.show(main);
        assertTrue(texts.contains("Home"));
        assertTrue(texts.contains("Phường Phúc Xá, Quận Ba Đình, Thành phố Hà Nội"));
        // The address is dropped: the reused row shows no address.
        api().GetEditGroupNotAddress(token, "Home", GroupDeviceModel.GetDataFromJson(api().GetAllGroup(token).execute().body().string()).get(0).getId(), "en").execute().body().close();
        // back() reloads the tab; child 0 is the single group row, which is reused after the
        // address is dropped.
        assertEquals("", ((TextView) back().getChildAt(0).findViewById(R.id.txtMac)).getText().toString());
    }

    @Test
    public void emptyGroupNameRefusedBeforeAnyCall() throws Exception {
        // Built without an intent. With the name box left empty, confirm must show the null_input
        // toast and send nothing, so no group appears in the backend.
        NewDeviceGroupActivity add = Robolectric.buildActivity(NewDeviceGroupActivity.class).setup().get();
        settle();
        Host.click(add, R.id.btnConfirm);
        assertEquals(add.getString(R.string.null_input), ShadowToast.getTextOfLatestToast());
        assertTrue(groupNames().isEmpty());
    }

    @Test
    public void takenGroupNameRefusedWithServerMessage() throws Exception {
        group("Home");
        NewDeviceGroupActivity add = Robolectric.buildActivity(NewDeviceGroupActivity.class).setup().get();
        settle();
        ((EditText) add.findViewById(R.id.edtName)).setText("home");
        Host.click(add, R.id.btnConfirm);
        settle();
        assertEquals("Đã có nhóm tên home", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txtMessage)).getText().toString());
        // The original group is untouched and no second one was added.
        assertEquals(Arrays.asList("Home"), groupNames());
    }

    @Test
    public void openGroupRemoveThenAddDevices() throws Exception {
        group("Home", a);
        DeviceSelectGroupDetailActivity detail = openGroup();
        assertEquals("Home", ((TextView) detail.findViewById(R.id.txNameGroup)).getText().toString());
        ListView devices = detail.findViewById(R.id.listViewDeviceInGroup);
        assertEquals(1, devices.getAdapter().getCount());
        // Selection mode must be entered before the delete button removes the chosen device; after
        // confirming, a's group id is back to "0".
        Host.click(detail, R.id.btnSelectDevice);
        Host.click(detail, R.id.btnDeleteDevice);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txtOk).performClick();
        settle();
        assertEquals("0", a.f.get("group_device_id"));

        Host.click(detail, R.id.btnAddGroup);
        NewDeviceToGroupActivity pick = (NewDeviceToGroupActivity) follow(NewDeviceToGroupActivity.class).get();
        ListView candidates = pick.findViewById(R.id.listViewDeviceInGroup);
        // With a removed, both devices are offered as candidates.
        assertEquals(2, candidates.getAdapter().getCount());
        // Rows come straight from the adapter, and each row's header is clicked, which picks both
        // devices before finishing.
        for (int i = 0; i < 2; i++) candidates.getAdapter().getView(i, null, candidates).findViewById(R.id.layoutHeaderList).performClick();
        shadowOf(pick).clickMenuItem(R.id.action_finish);
        dialogOk();
        assertTrue(pick.isFinishing());
        assertEquals("Home", a.f.get("group_name"));
        assertEquals("Home", b.f.get("group_name"));
    }

    @Test
    public void editThenDeleteGroup() throws Exception {
        // Group "Home" holds device a. Renaming must update both the group row and a's group_name.
        String id = group("Home", a);
        DeviceSelectGroupDetailActivity detail = openGroup();
        Host.click(detail, R.id.btnEdit);
        Intent request = Host.nextStarted(3000);
        EditDeviceGroupActivity edit = Robolectric.buildActivity(EditDeviceGroupActivity.class, request).setup().get();
        settle();
        EditText name = edit.findViewById(R.id.edtName);
        assertEquals("Home", name.getText().toString());
        name.setText("Office");
        Host.click(edit, R.id.btnConfirm);
        settle();
        assertTrue(edit.isFinishing());
        assertEquals(Arrays.asList("Office"), groupNames());
        assertEquals("Office", a.f.get("group_name"));

        // The same request intent builds a second editor for the same group, this time to delete
        // it through the option menu.
        EditDeviceGroupActivity delete = Robolectric.buildActivity(EditDeviceGroupActivity.class, request).setup().get();
        settle();
        shadowOf(delete).clickMenuItem(R.id.action_option);
        dialogOk();
        assertTrue(groupNames().isEmpty());
        // Deleting the group releases a, and a's group id returns to "0".
        assertEquals("0", a.f.get("group_device_id"));
        // The delete result is passed back by hand, and the detail screen finishes on it. The
        // reloaded tab then has no rows.
        shadowOf(detail).receiveResult(request, shadowOf(delete).getResultCode(), shadowOf(delete).getResultIntent());
        assertTrue(detail.isFinishing());
        assertEquals(0, back().getChildCount());
    }

    @Test
    public void groupListRowOpensEditorWithThatGroup() throws Exception {
        group("Home");
        // The standalone group list; a row click must open the editor filled with that row's
        // group.
        DeviceGroupActivity groups = Robolectric.buildActivity(DeviceGroupActivity.class).setup().get();
        settle();
        ListView list = groups.findViewById(R.id.listViewDevice);
        list.getAdapter().getView(0, null, list).findViewById(R.id.layoutHeaderList).performClick();
        EditDeviceGroupActivity edit = (EditDeviceGroupActivity) follow(EditDeviceGroupActivity.class).get();
        assertEquals("Home", ((EditText) edit.findViewById(R.id.edtName)).getText().toString());
    }

    @Test
    public void moveSelectedDevicesIntoGroup() throws Exception {
        group("Home");
        View tab = deviceTab();
        RecyclerView devices = tab.findViewById(R.id.recycleDevice);
        // Both devices have no group, so the tab shows two device rows.
        assertTrue(Host.idleUntil(() -> devices.getChildCount() == 2, 5000));
        // A long press selects only this row, which the asserts below show is b. The move then
        // applies to b alone.
        devices.getChildAt(1).findViewById(R.id.layoutHeaderList).performLongClick();
        Host.idle();
        tab.findViewById(R.id.btnMoveDevice).performClick();
        MultiDeviceToDeviceGroupDeviceActivity move = (MultiDeviceToDeviceGroupDeviceActivity) follow(MultiDeviceToDeviceGroupDeviceActivity.class).get();
        ListView groups = move.findViewById(R.id.listGroup);
        groups.getAdapter().getView(0, null, groups).findViewById(R.id.layoutHeaderList).performClick();
        dialogOk();
        assertTrue(move.isFinishing());
        // a was not selected, so it stays at "0" while b joins Home.
        assertEquals("0", a.f.get("group_device_id"));
        assertEquals("Home", b.f.get("group_name"));
    }

    @Test
    public void deleteSelectedGroups() throws Exception {
        // Two groups, one holding a. After the long press, the select button and the confirmed
        // delete, both groups must be gone.
        group("Home", a);
        group("Office");
        View tab = deviceTab();
        RecyclerView list = groupsTab(tab, 2);
        list.getChildAt(0).findViewById(R.id.layoutHeaderList).performLongClick();
        Host.idle();
        tab.findViewById(R.id.btnSelectGroup).performClick();
        tab.findViewById(R.id.btnDeleteGroup).performClick();
        dialogOk();
        assertTrue(groupNames().isEmpty());
        // Deleting Home also releases a, so its group id returns to "0".
        assertEquals("0", a.f.get("group_device_id"));
    }
}
