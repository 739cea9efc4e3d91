/*
 * Tests the Me tab of the main screen and the screens its rows open, each against a Backend
 * started per test with a saved login for PHONE. meTab launches the app and selects tab 3. open
 * taps a numbered row, and follow builds the screen the app starts next after checking its class;
 * AccountSettingsTest reuses these helpers. Tests change data on screen, then read the backend's
 * customer record or its ext stores to confirm what the server kept.
 */
package com.torvidor.dooralarm.ProfileTab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.torvidor.dooralarm.Login.LoginActivity;
import com.torvidor.dooralarm.Main.MainViewPager;
import com.torvidor.dooralarm.ProfileTab.AutoCall.NewPhoneAutoCallActivity;
import com.torvidor.dooralarm.ProfileTab.AutoCall.PhoneAutoCallActivity;
import com.torvidor.dooralarm.ProfileTab.AutoSMS.NewPhoneAutoSMSActivity;
import com.torvidor.dooralarm.ProfileTab.AutoSMS.PhoneAutoSMSActivity;
import com.torvidor.dooralarm.R;
import com.torvidor.dooralarm.Utils.ResourceUtils;
import com.torvidor.dooralarm.standin.Backend;
import com.torvidor.dooralarm.standin.Host;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTabTest {
    /**
     * Shared with AccountSettingsTest, which logs in the same customer.
     */
    static final String PHONE = "0912345678", PASS = "secret1";
    Backend backend;
    Backend.Customer me;

    @Before
    public void setUp() throws Exception {
        backend = Host.startBackend();
        Host.savedLogin(PHONE, PASS);
        me = backend.customerByPhone(PHONE);
    }

    @After
    public void tearDown() throws Exception {
        Host.stop();
    }

    /** From the app's start: the Me tab of the main screen, once its rows are filled from GetUserInfo. */
    static ListView meTab() throws Exception {
        Host.launchApp();
        // next skips permission requests, so the main screen's own intent is the one launched.
        MainViewPager main = (MainViewPager) Host.launch(next(5000));
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(3).select();
        ListView list = main.findViewById(R.id.listViewMe);
        assertTrue(Host.idleUntil(() -> list.getAdapter() != null, 5000));
        return list;
    }

    /** Taps a row of the Me tab and starts the screen it opens (kept under control to pause and resume it). */
    static ActivityController<? extends Activity> open(ListView list, int row, Class<? extends Activity> expected) throws Exception {
        // The row's header view carries the click that opens its screen.
        list.getAdapter().getView(row, null, list).findViewById(R.id.layoutHeaderList).performClick();
        return follow(expected);
    }

    /** The next activity the app starts, past the system's permission request (an intent without a component). */
    static Intent next(long ms) throws Exception {
        Intent next;
        // Loops past intents without a component; a null, when nothing starts, ends the loop and
        // is returned.
        do next = Host.nextStarted(ms); while (next != null && next.getComponent() == null);
        return next;
    }

    /**
     * Fails when the next started screen is not the expected class, so a wrong row number shows up
     * here.
     */
    static ActivityController<? extends Activity> follow(Class<? extends Activity> expected) throws Exception {
        Intent next = next(3000);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // setup runs the screen through create, start and resume, and Host.idle then runs the work
        // it queued.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(expected, next).setup();
        Host.idle();
        return c;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void dialogOk() {
        // The app's alert dialogs carry their own txtOk view, which is clicked instead of a
        // standard dialog button.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.findViewById(R.id.txtOk).performClick();
        Host.idle();
    }

    @Test
    public void overviewShowsPhoneAndEmail() throws Exception {
        // Set on the backend before launch so GetUserInfo returns it.
        me.email = "an@example.com";
        ListView list = meTab();
        // Host.show gives the texts on the main screen, found through the list's context.
        List<String> texts = Host.show((Activity) list.getContext());
        assertTrue(texts.contains(PHONE));
        assertTrue(texts.contains("an@example.com"));
    }

    @Test
    public void changeEmail() throws Exception {
        Activity a = open(meTab(), 1, EditEmailProfileActivity.class).get();
        type(a, R.id.edtEmail, "an@example.com");
        Host.click(a, R.id.btnConfirm);
        assertTrue(Host.idleUntil(a::isFinishing, 5000));
        assertEquals("an@example.com", me.email);
    }

    @Test
    public void invalidEmailRefused() throws Exception {
        Activity a = open(meTab(), 1, EditEmailProfileActivity.class).get();
        type(a, R.id.edtEmail, "an@example");
        Host.click(a, R.id.btnConfirm);
        assertEquals(a.getString(R.string.error_empty_email_not_vail), ShadowToast.getTextOfLatestToast());
        // The address is refused before any request is sent, so the stored email stays empty.
        assertEquals("", me.email);
    }

    @Test
    public void changePasswordThenLogInWithIt() throws Exception {
        // Row 2 opens the password screen; the old password, the new one and the new one again are
        // typed.
        Activity a = open(meTab(), 2, EditPasswordProfileActivity.class).get();
        type(a, R.id.edtOldPass, PASS);
        type(a, R.id.edtNewPass, "newpass1");
        type(a, R.id.edtNewPassAgain, "newpass1");
        Host.click(a, R.id.btnConfirm);
        // The confirmation dialog shows after the server has stored the new password, and the test
        // waits for both.
        assertTrue(Host.idleUntil(() -> "newpass1".equals(me.password) && ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        dialogOk();
        assertTrue(a.isFinishing());

        // Clearing the saved login makes the login screen start fresh, so the new password is
        // checked by a real login.
        ResourceUtils.ClearPreferences(a);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edtPhoneNum, PHONE);
        type(login, R.id.edtPass, "newpass1");
        Host.click(login, R.id.btnLogin);
        assertTrue(Host.idleUntil(() -> !ResourceUtils.GetUserToken(login).isEmpty(), 5000));
        // The token the app saved must belong to the same customer record.
        assertSame(me, backend.customerByToken(ResourceUtils.GetUserToken(login)));
    }

    @Test
    public void autoCallPhones() throws Exception {
        // Uses row 6 and the store key phonesCall; autoSmsPhones takes the same steps with row 7
        // and phonesSms.
        phones(6, PhoneAutoCallActivity.class, NewPhoneAutoCallActivity.class, "phonesCall");
    }

    @Test
    public void autoSmsPhones() throws Exception {
        phones(7, PhoneAutoSMSActivity.class, NewPhoneAutoSMSActivity.class, "phonesSms");
    }

    /** List, add (a bad number first: the button stays off), show, delete. */
    void phones(int row, Class<? extends Activity> listScreen, Class<? extends Activity> addScreen, String key) throws Exception {
        ActivityController<? extends Activity> c = open(meTab(), row, listScreen);
        Map<String, List<Map<String, Object>>> store = backend.ext(key, HashMap::new);
        shadowOf(c.get()).clickMenuItem(R.id.add_phone);
        Activity add = follow(addScreen).get();
        // Five digits are refused, so the add screen stays open.
        type(add, R.id.edtPhoneNum, "12345");
        Host.click(add, R.id.btnConfirm);
        assertFalse(add.isFinishing());
        type(add, R.id.edtPhoneNum, "0987654321");
        Host.click(add, R.id.btnConfirm);
        assertTrue(Host.idleUntil(add::isFinishing, 5000));
        // Stored per customer id, with the first entry holding the number.
        assertEquals("0987654321", store.get(me.id).get(0).get("phone"));

        // Resuming the list screen reloads it from the server.
        c.pause().resume();
        ListView list = c.get().findViewById(R.id.MainListView);
        assertTrue(Host.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 5000));
        assertTrue(Host.show(c.get()).contains("0987654321"));
        // A long click on the only row, then confirming, deletes the number on the server.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        dialogOk();
        assertTrue(Host.idleUntil(() -> store.get(me.id).isEmpty(), 5000));
    }

    @Test
    public void feedbackIsKept() throws Exception {
        Activity a = open(meTab(), 8, FeedbackProfileActivity.class).get();
        type(a, R.id.edtTitle, "Door sensor");
        type(a, R.id.edtContent, "Works well");
        Host.click(a, R.id.btnSend);
        // Feedback entries are kept in one list for all customers.
        List<Map<String, Object>> kept = backend.ext("feedback", ArrayList::new);
        // The dialog is awaited because it follows the server's reply; by then the feedback is
        // stored.
        assertTrue(Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        assertEquals("Works well", kept.get(0).get("content"));
        dialogOk();
        assertTrue(a.isFinishing());
    }

    @Test
    public void guideHelpAndAbout() throws Exception {
        ListView list = meTab();
        Activity guide = open(list, 9, UserGuideActivity.class).get();
        WebView web = guide.findViewById(R.id.wvContent);
        // The result of idleUntil is not asserted; the assertEquals below fails with both URLs
        // shown.
        Host.idleUntil(() -> (backend.url() + "/pages/guide").equals(shadowOf(web).getLastLoadedUrl()), 5000);
        assertEquals(backend.url() + "/pages/guide", shadowOf(web).getLastLoadedUrl());
        // Row 10 opens help, whose page URL also comes from the backend.
        Activity help = open(list, 10, HelpMeActivity.class).get();
        WebView helpWeb = help.findViewById(R.id.wvContent);
        // the screen shows its own first page until GetConfigs answers
        Host.idleUntil(() -> (backend.url() + "/pages/help").equals(shadowOf(helpWeb).getLastLoadedUrl()), 5000);
        assertEquals(backend.url() + "/pages/help", shadowOf(helpWeb).getLastLoadedUrl());
        Activity about = open(list, 11, AboutUsProfileActivity.class).get();
        // The app's versionName from the package manager, which txtVersion must end with after a
        // space.
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertNotNull(version);
        assertTrue(((TextView) about.findViewById(R.id.txtVersion)).getText().toString().endsWith(" " + version));
    }
}
