/*
 * Tests the auto-call tab of the main screen against a Backend: the shown quota, the SMS purchase
 * intent, voucher codes refused or accepted depending on BuyRoutes.paid, and the call and
 * transaction histories. Each test saves a login in setUp, then openBuyTab launches the app,
 * follows it to MainViewPager and selects the tab. settle() runs after every action that sends
 * Retrofit requests, so the lists and dialogs are filled before they are read. BuyRoutes.paid is
 * static, so tearDown resets it and one test's billing state does not carry into the next.
 */
package com.torvidor.dooralarm.BuyAutoCallFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.torvidor.dooralarm.Fragments.BuyAutoCallFragment;
import com.torvidor.dooralarm.Main.MainViewPager;
import com.torvidor.dooralarm.R;
import com.torvidor.dooralarm.Retrofit.APIService;
import com.torvidor.dooralarm.Retrofit.RetrofitClient;
import com.torvidor.dooralarm.Utils.VoucherCodeDialog;
import com.torvidor.dooralarm.standin.Backend;
import com.torvidor.dooralarm.standin.BuyRoutes;
import com.torvidor.dooralarm.standin.Host;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class BuyAutoCallTest {
    /**
     * Backend and customer records are read and changed directly, which both sets up quotas and
     * checks what the app's requests stored.
     */
    Backend backend;
    Backend.Customer me;
    /**
     * The token savedLogin returns; callAndTransactionHistory uses it to call the API directly,
     * before the app is open.
     */
    String token;
    /**
     * The auto-call fragment's root view, set by openBuyTab; null until then.
     */
    View tab;

    @Before
    public void setUp() throws Exception {
        backend = Host.startBackend();
        token = Host.savedLogin("0912345678", "secret1");
        me = backend.customerByPhone("0912345678");
        // Granting notification permission up front keeps the system prompt from being the next
        // started activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void tearDown() throws Exception {
        // Reset before stopping the host, so later tests start with billing unpaid.
        BuyRoutes.paid = false;
        Host.stop();
    }

    /** Runs the main looper until no Retrofit call is in flight and every answer has been handled. */
    public static void settle() throws Exception {
        // The OkHttp dispatcher behind the shared Retrofit client counts running and queued calls,
        // which is how "no request in flight" is detected.
        Dispatcher d = ((OkHttpClient) RetrofitClient.GetClient().callFactory()).dispatcher();
        // Both counts must be zero; a queued call that has not started yet would otherwise pass as
        // settled.
        assertTrue(Host.idleUntil(() -> d.runningCallsCount() == 0 && d.queuedCallsCount() == 0, 5000));
        // One more idle runs the callbacks the finished calls posted to the main looper.
        Host.idle();
    }

    /** From the app's start: the auto-call tab of the main screen. */
    void openBuyTab() throws Exception {
        Host.launchApp();
        MainViewPager main = (MainViewPager) Host.follow(5000);
        main.onSelectTabBuyAutoCall();
        settle();
        // The fragment is found by type among the main screen's fragments; if none matches, tab
        // stays null.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof BuyAutoCallFragment) tab = f.getView();
    }

    View offer() throws Exception {
        RecyclerView offers = tab.findViewById(R.id.recycleBuyCall);
        // Exactly one offer card is expected, so the card at index 0 is that offer.
        assertTrue(Host.idleUntil(() -> offers.getChildCount() == 1, 5000));
        return offers.getChildAt(0);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Dialog d, int id) {
        return text(d.getWindow().getDecorView(), id);
    }

    /** Taps until the screen reacts (the offer card ignores taps in its first second). */
    static void tap(View button, BooleanSupplier reacted) throws Exception {
        // The click is repeated inside the wait until the condition holds, so taps made during the
        // card's first second are retried rather than lost.
        assertTrue(Host.idleUntil(() -> {
            button.performClick();
            return reacted.getAsBoolean();
        }, 3000));
    }

    VoucherCodeDialog voucher(String code) throws Exception {
        // The voucher dialog counts as opened once it is the latest dialog shown.
        tap(offer().findViewById(R.id.btnVoucher), () -> ShadowDialog.getLatestDialog() instanceof VoucherCodeDialog);
        VoucherCodeDialog d = (VoucherCodeDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edtCode)).setText(code);
        // Accepting sends the code; settle() then waits for the reply, so the dialog's message is
        // final when returned.
        d.findViewById(R.id.tvAccept).performClick();
        settle();
        return d;
    }

    @Test
    public void buyTabShowsQuotaAndOfferOpensSms() throws Exception {
        // The quota is set on the backend before launch, so the tab's first load shows "7".
        me.quota_notify_auto_call = "7";
        openBuyTab();
        assertEquals("7", text(offer(), R.id.txtCount));
        Application app = RuntimeEnvironment.getApplication();
        // Tapping buy is treated as handled once any activity start is queued; that intent is then
        // checked as an SMS to send.
        tap(offer().findViewById(R.id.btnBuyCall), () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:8600", sms.getDataString());
        assertEquals("IHOMECALL", sms.getStringExtra("sms_body"));
    }

    @Test
    public void voucherRefusedWhileBillingUnpaid() throws Exception {
        openBuyTab();
        // A code of only spaces is rejected by the app itself with dialog_null_code, before the
        // code is sent.
        VoucherCodeDialog d = voucher("  ");
        assertEquals(d.getContext().getString(R.string.dialog_null_code), text(d, R.id.tvMessage));
        ((EditText) d.findViewById(R.id.edtCode)).setText("GIFT10");
        d.findViewById(R.id.tvAccept).performClick();
        settle();
        // The same dialog is reused for the second code; with billing unpaid the backend's refusal
        // appears as its message.
        assertEquals("Mã GIFT10 không hợp lệ", text(d, R.id.tvMessage));
        // A refused code leaves the customer's quota at "0".
        assertEquals("0", me.quota_notify_auto_call);
    }

    @Test
    public void paidVoucherRaisesQuota() throws Exception {
        // Set before launch, so the voucher request made from the tab is accepted.
        BuyRoutes.paid = true;
        openBuyTab();
        voucher("GIFT10");
        assertEquals("Đã nhận mã GIFT10: thêm 10 lượt gọi tự động", text(ShadowDialog.getLatestDialog(), R.id.txtMessage));
        // The card is fetched again and is expected to show the 10 calls the voucher added.
        assertEquals("10", text(offer(), R.id.txtCount));
    }

    @Test
    public void callAndTransactionHistory() throws Exception {
        Backend.Device door = backend.addDevice(me, "18FE34A1B2C3");
        APIService api = RetrofitClient.GetClient().create(APIService.class);
        // A phone number to call is registered through the API before the app starts; the bodies
        // are closed so the calls do not hold connections.
        api.AddPhoneCallCustomer(token, "0987654321", "vi").execute().body().close();
        BuyRoutes.paid = true;
        api.onSendVoucherCode(token, "GIFT10").execute().body().close();
        // An alarm from the customer's device is expected to produce the call entry checked below.
        backend.injectEvent(door.f.get("mac_address"), "alarm");
        openBuyTab();
        // The test expects 10 calls from the voucher, less the one the alarm used.
        assertEquals("9", text(offer(), R.id.txtCount));
        RecyclerView calls = tab.findViewById(R.id.recycleHistory);
        assertTrue(Host.idleUntil(() -> calls.getChildCount() == 1, 5000));
        assertEquals("Đã gọi 0987654321: báo động tại Door B2C3", text(calls.getChildAt(0), R.id.txtContent));
        // The transaction tab loads its own list, so settle() waits for that request before the
        // rows are read.
        tab.findViewById(R.id.txtTransaction).performClick();
        settle();
        RecyclerView transactions = tab.findViewById(R.id.recycleTransaction);
        assertTrue(Host.idleUntil(() -> transactions.getChildCount() == 1, 5000));
        assertEquals("Mã GIFT10", text(transactions.getChildAt(0), R.id.txtTitle));
        assertEquals("+10 lượt gọi tự động", text(transactions.getChildAt(0), R.id.txtContent));
    }
}
