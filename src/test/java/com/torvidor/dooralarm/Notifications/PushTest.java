/*
 * Checks that FCM pushes post notifications and that tapping one lands on the right screen. push
 * hands a built RemoteMessage to NotificationServices and returns the newest posted notification,
 * after checking its text and that its PendingIntent is immutable. When the app is running, tap
 * delivers that intent to the main screen through onNewIntent. When it is not, the test sends the
 * PendingIntent and follows each activity the app starts in turn.
 */
package com.torvidor.dooralarm.Notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;
import com.torvidor.dooralarm.HomeTab.Device.DeviceDetail.DeviceDetailActivity;
import com.torvidor.dooralarm.Main.MainViewPager;
import com.torvidor.dooralarm.MainActivity;
import com.torvidor.dooralarm.R;
import com.torvidor.dooralarm.Utils.ResourceUtils;
import com.torvidor.dooralarm.standin.Backend;
import com.torvidor.dooralarm.standin.Host;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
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
    public void deviceEventPushOpensTheDeviceThroughMainActivityWhenTheAppIsNotRunning() throws Exception {
        MainViewPager.isRunning = false; // a fresh process: FCM starts the service, no screen yet
        Backend.Device door = backend.addDevice(me, "18FE34000011");
        Backend.Event e = backend.injectEvent("18FE34000011", "door_open");
        // The body is the device name and the event's activity text for "vi"; the data carries the
        // device id and the event kind as action.
        Notification n = push(door.f.get("name") + ": " + e.activity("vi"), door.id(), e.kind);

        n.contentIntent.send();
        Activity tapped = Host.follow(5000);
        // With no screen running, the tapped detail screen finishes at once and the app restarts
        // through MainActivity and MainViewPager before it opens the device again.
        assertTrue(tapped instanceof DeviceDetailActivity && tapped.isFinishing());
        assertTrue(Host.follow(5000) instanceof MainActivity);
        assertTrue(Host.follow(5000) instanceof MainViewPager);
        Activity detail = Host.follow(5000);
        assertTrue(detail instanceof DeviceDetailActivity);
        TextView title = detail.findViewById(R.id.tvTitle);
        assertTrue(Host.idleUntil(() -> door.f.get("name").equals(title.getText().toString()), 10000));
    }

    @Test
    public void sharePushOpensTheSharedTab() throws Exception {
        // The owner has no password. It is added together with the share in one locked block, so a
        // request served meanwhile sees both or neither.
        Backend.Customer owner = new Backend.Customer();
        owner.id = backend.nextId();
        owner.phone = "0911000002";
        owner.active = true;
        Backend.Device door = backend.addDevice(owner, "18FE34000012");
        Backend.Share share = new Backend.Share();
        share.device = door;
        share.to = me;
        synchronized (backend) {
            backend.customers.add(owner);
            backend.shares.add(share);
        }
        ActivityController<MainViewPager> main = openMain();
        // The share push names the owner's phone and the device; its action is what selects the
        // shared-devices view on the main screen.
        tap(main, push(owner.phone + " đã chia sẻ " + door.f.get("name"), door.id(), ResourceUtils.NOTIFY_SHARE_DOOR_ALARM));

        View shared = main.get().findViewById(R.id.recycleDeviceShare);
        // isShown is true only if the view and all its ancestors are visible, so this waits for
        // the shared list to be on screen and to contain the device name.
        assertTrue(Host.idleUntil(() -> shared.isShown() && texts(shared).contains(door.f.get("name")), 10000));
    }

    @Test
    public void quotaPushOpensTheBuyTab() throws Exception {
        // Precondition: the customer starts with no auto-call quota, which matches the quota push.
        assertEquals("0", me.quota_notify_auto_call);
        ActivityController<MainViewPager> main = openMain();
        tap(main, push("Hết lượt gọi tự động", null, ResourceUtils.NOTIFY_OVER_QUOTE));

        TabLayout tabs = main.get().findViewById(R.id.tabLayout);
        // The selected tab is identified by its text, compared with the string resource of the buy
        // tab.
        assertEquals(main.get().getString(R.string.sc_tab_buy_auto_call), tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
    }

    @Test
    public void dataOnlyPushStillPostsItsNotification() throws Exception {
        Backend.Device door = backend.addDevice(me, "18FE34000013");
        // No gcm.n.* keys here, so the message carries data only; the service must still post one
        // notification from id and action.
        Robolectric.setupService(NotificationServices.class).onMessageReceived(new RemoteMessage.Builder("push@fcm.googleapis.com")
                .addData("id", door.id()).addData("action", "door_open").build());
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications().size());
    }

    /** The host's part of FCM: a message with a notification body and data id/action, handed to the app's service. */
    private static Notification push(String body, String id, String action) {
        // The gcm.n.e and gcm.n.body keys are how RemoteMessage carries a notification part, so
        // the service sees both a body and the data keys.
        RemoteMessage.Builder m = new RemoteMessage.Builder("push@fcm.googleapis.com")
                .addData("gcm.n.e", "1").addData("gcm.n.body", body).addData("action", action);
        // Left out for the quota push, which names no device.
        if (id != null) m.addData("id", id);
        Robolectric.setupService(NotificationServices.class).onMessageReceived(m.build());
        List<Notification> all = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
        // Notifications from earlier pushes in the same test stay posted, so the last one is the
        // one just made.
        Notification n = all.get(all.size() - 1);
        assertEquals(body, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // targetSdk 34 refuses a PendingIntent that is neither immutable nor mutable
        assertTrue(shadowOf(n.contentIntent).isImmutable());
        return n;
    }

    /** The app started from the launcher (logged in), its main screen on top. */
    private static ActivityController<MainViewPager> openMain() throws Exception {
        Host.launchApp();
        ActivityController<MainViewPager> main = Robolectric.buildActivity(MainViewPager.class, Host.nextStarted(5000)).setup();
        Host.idle();
        return main;
    }

    /** A tap: the system hands the notification's intent to the singleTop main screen on top. */
    private static void tap(ActivityController<MainViewPager> main, Notification n) {
        // getSavedIntent is the Intent wrapped inside the notification's PendingIntent.
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainViewPager.class.getName(), intent.getComponent().getClassName());
        // SINGLE_TOP is what makes the system deliver the intent to the existing main screen,
        // which the next line imitates.
        assertNotEquals(0, intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP);
        main.pause().newIntent(intent).resume(); // a resumed activity is paused around onNewIntent
        Host.idle();
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        // Depth first: a TextView's own text comes before the texts of any children.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }
}
