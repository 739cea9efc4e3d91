/*
 * Robolectric tests for the account flows: routing on start, first-use terms, login, registration
 * and activation by OTP, password reset, logout and language choice. Each test starts a Backend,
 * puts customers straight into its list or creates a saved login, and then walks the screens. Each
 * screen is launched from the intent the previous one started, and its class is checked first.
 * Outcomes are checked through toasts, the message of the latest dialog, values saved by
 * ResourceUtils and the backend's customer records. open starts a screen directly; next checks the
 * class of the next started intent; follow does both and launches it.
 */
package com.torvidor.dooralarm.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.torvidor.dooralarm.ForgotPassword.ForgotPasswordStep1Activity;
import com.torvidor.dooralarm.ForgotPassword.ForgotPasswordStep2Activity;
import com.torvidor.dooralarm.Main.FirstUserActivity;
import com.torvidor.dooralarm.Main.MainViewPager;
import com.torvidor.dooralarm.Models.DeviceModel;
import com.torvidor.dooralarm.R;
import com.torvidor.dooralarm.Register.Step1.RegisterActivity;
import com.torvidor.dooralarm.Register.Step1.TermsOfServiceActivity;
import com.torvidor.dooralarm.Register.Step2.RegisterResendOTPActivity;
import com.torvidor.dooralarm.Register.Step2.RegisterVerifyOTPActivity;
import com.torvidor.dooralarm.Register.Step3.RegisterSetPasswordActivity;
import com.torvidor.dooralarm.Socket.SockIOView;
import com.torvidor.dooralarm.Socket.SocketIO;
import com.torvidor.dooralarm.Utils.ResourceUtils;
import com.torvidor.dooralarm.standin.Backend;
import com.torvidor.dooralarm.standin.Host;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * One phone and password shared by all tests; customer(true) and savedLogin both use them.
     */
    static final String PHONE = "0912345678", PASS = "secret1";
    final Application app = RuntimeEnvironment.getApplication();
    Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Host.startBackend();
        // a fresh process: no screen of an earlier run is alive
        MainViewPager.isRunning = false;
        LoginActivity.isRuning = false;
    }

    @After
    public void tearDown() throws Exception {
        Host.stop();
    }

    /**
     * Adds a customer straight to the backend. An active one has PASS set; an inactive one has no
     * password and must be activated through OTP before it can log in.
     */
    Backend.Customer customer(boolean active) {
        Backend.Customer c = new Backend.Customer();
        c.id = backend.nextId();
        c.phone = PHONE;
        c.password = active ? PASS : null;
        c.active = active;
        // The customers list is changed while holding the backend's lock.
        synchronized (backend) { backend.customers.add(c); }
        return c;
    }

    Activity open(Class<? extends Activity> cls) throws Exception {
        return Host.launch(new Intent(app, cls));
    }

    static Intent next(Class<? extends Activity> expected) throws Exception {
        Intent next = Host.nextStarted(5000);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    static Activity follow(Class<? extends Activity> expected) throws Exception {
        return Host.launch(next(expected));
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Only fills the fields and clicks login. Each caller checks the outcome itself: a toast, a
     * dialog or the next screen.
     */
    static void login(Activity a, String phone, String pass) {
        type(a, R.id.edtPhoneNum, phone);
        type(a, R.id.edtPass, pass);
        Host.click(a, R.id.btnLogin);
    }

    /**
     * Puts one character in each of the five boxes, so the code needs at least five characters;
     * "12345" puts "1" through "5" in order. The idle afterwards lets whatever the last box starts
     * run.
     */
    static void otp(Activity a, String code) {
        int[] boxes = {R.id.edtNum1, R.id.edtNum2, R.id.edtNum3, R.id.edtNum4, R.id.edtNum5};
        for (int i = 0; i < 5; i++) type(a, boxes[i], code.substring(i, i + 1));
        Host.idle();
    }

    /** The message of the dialog the screen shows (waiting for it). */
    static String dialog() throws Exception {
        // Waits until a dialog exists and is showing, since server answers open it only after the
        // request returns.
        assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000));
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage)).getText().toString();
    }

    static void dialogOk() {
        // Clicks OK on the latest dialog of any kind, not only AlertDialogs.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtOk).performClick();
        Host.idle();
    }

    @Test
    public void startWithSavedLoginOpensMainKeepingPushExtras() throws Exception {
        Host.savedLogin(PHONE, PASS);
        // A start with push extras "id" = "7" and an action. Main must receive the id under
        // KEY_ID_DEVICE and the same action, and be marked as opened from the background.
        Host.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).putExtra("id", "7").putExtra("action", ResourceUtils.NOTIFY_OVER_QUOTE));
        Intent main = next(MainViewPager.class);
        assertEquals("7", main.getStringExtra(ResourceUtils.KEY_ID_DEVICE));
        assertEquals(ResourceUtils.NOTIFY_OVER_QUOTE, main.getStringExtra(ResourceUtils.KEY_ACTION));
        assertEquals(ResourceUtils.VALUE_ACION_BACKGROUND, main.getStringExtra(ResourceUtils.KEY_EVENT));
    }

    @Test
    public void firstUseShowsConfiguredTermsThenRegisters() throws Exception {
        Host.launchApp();
        Activity first = follow(FirstUserActivity.class);
        Host.click(first, R.id.btnRegister);
        // The terms dialog is captured before its link is followed, so OK can be clicked on the
        // same dialog afterwards.
        Dialog terms = ShadowDialog.getLatestDialog();
        terms.findViewById(R.id.txtTermOfSerive).performClick();
        WebView web = follow(TermsOfServiceActivity.class).findViewById(R.id.wvContent);
        assertTrue(Host.idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null, 5000));
        String url = shadowOf(web).getLastLoadedUrl();
        // The terms address is taken from the backend's base URL. The page is also fetched
        // directly to prove it is served.
        assertEquals(backend.url() + "/pages/terms", url);
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("Terms of use"));
        }
        terms.findViewById(R.id.txtOk).performClick();
        next(RegisterActivity.class);
    }

    @Test
    public void loginFromFirstUseSavesLoginOpensMainAndGetsPushes() throws Exception {
        Backend.Customer me = customer(true);
        Host.launchApp();
        Host.click(follow(FirstUserActivity.class), R.id.btnLogin);
        Activity a = follow(LoginActivity.class);
        // Typing waits until the screen has logged its failed push-token lookup under the tag
        // Token.
        assertTrue(Host.idleUntil(() -> ShadowLog.getLogsForTag("Token").stream().anyMatch(l -> l.msg.equals("getInstanceId failed")), 5000));
        login(a, PHONE, PASS);
        next(MainViewPager.class);
        String token = ResourceUtils.GetUserToken(a);
        assertSame(me, backend.customerByToken(token));
        // One assert checks that the saved phone, password and customer id all match, joined in
        // that order.
        assertEquals(PHONE + PASS + me.id, ResourceUtils.GetUserName(a) + ResourceUtils.GetUserPass(a) + ResourceUtils.GetUserID(a));

        backend.addDevice(me, "18FE34A1B2C3");
        List<List<DeviceModel>> received = new CopyOnWriteArrayList<>();
        // Opens a socket with the new token. Only the all-devices change callback records lists,
        // so the other callbacks stay empty.
        SocketIO socket = new SocketIO(token, new SockIOView() {
            @Override
            public void Connected(List<DeviceModel> list) {
            }

            @Override
            public void EmitDataComplete() {
            }

            @Override
            public void DataChangeDeviceShare(List<DeviceModel> mDeviceModels) {
            }

            @Override
            public void DataChangeDeviceOwner(List<DeviceModel> mDeviceModels) {
            }

            @Override
            public void DataChangeDeviceAll(List<DeviceModel> mDeviceModels) {
                received.add(mDeviceModels);
            }
        });
        // The first list after connecting holds the device added above. The injected door_open
        // event must then push a second list, with door status "1".
        assertTrue(Host.idleUntil(() -> !received.isEmpty(), 10000));
        assertEquals("18FE34A1B2C3", received.get(0).get(0).getMac_address());
        backend.injectEvent("18FE34A1B2C3", "door_open");
        assertTrue(Host.idleUntil(() -> received.size() > 1, 10000));
        // Disconnects before the last assert, so the socket is closed even if that check fails.
        socket.disconnectSocket();
        assertEquals("1", received.get(1).get(0).getDoor_status());
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPassword() throws Exception {
        customer(true);
        Activity a = open(LoginActivity.class);
        // Both fields empty gives one toast, and only the password empty gives another. Both are
        // local checks, while the wrong password is refused by the server through a dialog.
        login(a, "", "");
        assertEquals("Vui lòng nhập số điện thoại và mật khẩu !", ShadowToast.getTextOfLatestToast());
        login(a, PHONE, "");
        assertEquals("Vui lòng nhập mật khẩu !", ShadowToast.getTextOfLatestToast());
        login(a, PHONE, "wrong1");
        assertEquals("Sai số điện thoại hoặc mật khẩu", dialog());
        // No token is saved after a refused login.
        assertEquals("", ResourceUtils.GetUserToken(a));
    }

    @Test
    public void registerVerifyOtpSetPasswordThenLogin() throws Exception {
        Activity reg = open(RegisterActivity.class);
        type(reg, R.id.edtPhoneNum, PHONE);
        Host.click(reg, R.id.btnConfirm);
        Activity verify = follow(RegisterVerifyOTPActivity.class);
        String first = backend.lastOtp(PHONE);
        // Picks a code that surely differs from the real one: "11111" if the real one is "00000",
        // otherwise "00000".
        otp(verify, first.equals("00000") ? "11111" : "00000");
        assertEquals("Mã OTP không đúng", dialog());
        dialogOk();
        // After a wrong code is dismissed, the last box is empty again, ready for a new entry.
        assertEquals("", ((EditText) verify.findViewById(R.id.edtNum5)).getText().toString());

        Host.click(verify, R.id.btnResend);
        // The resend intent is kept so its result can be delivered back to the verify screen by
        // hand.
        Intent request = next(RegisterResendOTPActivity.class);
        Activity resend = Host.launch(request);
        Host.click(resend, R.id.btnConfirm);
        assertTrue(Host.idleUntil(resend::isFinishing, 5000));
        shadowOf(verify).receiveResult(request, shadowOf(resend).getResultCode(), shadowOf(resend).getResultIntent());
        // Uses the newest OTP, the one sent by the resend.
        otp(verify, backend.lastOtp(PHONE));
        Activity setPass = follow(RegisterSetPasswordActivity.class);
        type(setPass, R.id.edtPass, PASS);
        Host.click(setPass, R.id.btnConfirm);
        assertEquals("Đăng ký thành công, vui lòng đăng nhập", dialog());
        dialogOk();

        Activity a = follow(LoginActivity.class);
        // After registration the login screen opens with the registered phone already filled in.
        assertEquals(PHONE, ((EditText) a.findViewById(R.id.edtPhoneNum)).getText().toString());
        login(a, PHONE, PASS);
        next(MainViewPager.class);
        assertSame(backend.customerByPhone(PHONE), backend.customerByToken(ResourceUtils.GetUserToken(a)));
    }

    @Test
    public void registerRefusedWithoutTerms() throws Exception {
        Activity reg = open(RegisterActivity.class);
        // This click leaves the terms box unchecked, so confirm is refused and no customer is
        // created.
        Host.click(reg, R.id.cbTerms);
        type(reg, R.id.edtPhoneNum, PHONE);
        Host.click(reg, R.id.btnConfirm);
        assertEquals(reg.getString(R.string.register_not_check_terms), dialog());
        assertNull(backend.customerByPhone(PHONE));
    }

    @Test
    public void inactiveAccountIsActivatedFromLogin() throws Exception {
        Backend.Customer me = customer(false);
        Activity a = open(LoginActivity.class);
        login(a, PHONE, PASS);
        // An inactive account gets this dialog. Its OK leads to the resend screen, then to OTP
        // entry and setting the password.
        assertEquals("Tài khoản chưa kích hoạt, vui lòng xác thực OTP", dialog());
        dialogOk();
        Activity resend = follow(RegisterResendOTPActivity.class);
        Host.click(resend, R.id.btnConfirm);
        Activity verify = follow(RegisterVerifyOTPActivity.class);
        otp(verify, backend.lastOtp(PHONE));
        Activity setPass = follow(RegisterSetPasswordActivity.class);
        type(setPass, R.id.edtPass, PASS);
        Host.click(setPass, R.id.btnConfirm);
        // The success message is not checked here, only that a dialog appears before the return to
        // login.
        dialog();
        dialogOk();
        next(LoginActivity.class);
        // The same customer object is now active and holds the password chosen during activation.
        assertTrue(me.active);
        assertEquals(PASS, me.password);
    }

    @Test
    public void forgotPasswordThenLoginWithTheNewOne() throws Exception {
        customer(true);
        Activity a = open(LoginActivity.class);
        Host.click(a, R.id.btnForgot);
        Activity step1 = follow(ForgotPasswordStep1Activity.class);
        type(step1, R.id.edtUser, PHONE);
        Host.click(step1, R.id.btnConfirm);
        Activity step2 = follow(ForgotPasswordStep2Activity.class);
        // Step two takes the OTP sent for this phone and a new password entered twice.
        type(step2, R.id.edtOTP, backend.lastOtp(PHONE));
        type(step2, R.id.edtNewPass, "newpass1");
        type(step2, R.id.edtNewPassAgain, "newpass1");
        Host.click(step2, R.id.btnConfirm);
        assertEquals("Đã đổi mật khẩu, vui lòng đăng nhập", dialog());
        dialogOk();
        Activity again = follow(LoginActivity.class);
        login(again, PHONE, "newpass1");
        next(MainViewPager.class);
        assertSame(backend.customerByPhone(PHONE), backend.customerByToken(ResourceUtils.GetUserToken(again)));
    }

    @Test
    public void logoutFromProfileTab() throws Exception {
        // The token is kept so the test can check afterwards that the backend no longer accepts
        // it.
        String token = Host.savedLogin(PHONE, PASS);
        Host.launchApp();
        Activity main = follow(MainViewPager.class);
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(3).select();
        Host.click(main, R.id.btnSignOut);
        assertEquals(main.getString(R.string.me_tab_logout_contains), dialog());
        dialogOk();
        next(LoginActivity.class);
        assertNull(backend.customerByToken(token));
        // Logout clears the saved token, ends the session on the backend and finishes the main
        // screen.
        assertEquals("", ResourceUtils.GetUserToken(main));
        assertTrue(main.isFinishing());
    }

    @Test
    public void languageChoiceChangesTextsAndIsSentOnLogin() throws Exception {
        Backend.Customer me = customer(true);
        Activity a = open(LoginActivity.class);
        // Choosing English changes the login screen's texts at once, before any request.
        Host.click(a, R.id.radioBtn_en);
        assertEquals("Login", ((TextView) a.findViewById(R.id.txtLogTitle)).getText().toString());
        assertEquals("Sign up", ((TextView) a.findViewById(R.id.btnRegister)).getText().toString());
        login(a, PHONE, PASS);
        next(MainViewPager.class);
        // The language reaches the backend with the login, so the test waits for the customer
        // record to show "en". The saved choice reads back as 0.
        assertTrue(Host.idleUntil(() -> "en".equals(me.language), 5000));
        assertEquals(0, ResourceUtils.GetUserLanguage(a));
    }
}
