/*
 * Runs the last step of adding a device through the device's own access point. A background thread
 * opens a TCP socket to the device and sends an AT+WIFI command carrying the network SSID, the
 * password and a zero-padded user ID, then reads two reply lines. When the device reports a link,
 * its MAC is taken from the reply and a connectivity receiver waits for the phone to be back on a
 * usable network; then a Retrofit call asks the server whether the device was added, retried up to
 * six times. A timer moves a time-driven progress percentage meanwhile, and the run ends in a
 * rename dialog, an already-exists notice or the failure screen. Static flags keep outcomes that
 * arrive while the activity is paused, and onResume turns them into the matching screen.
 */
package com.torvidor.dooralarm.AddDevice.APOnline;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.torvidor.dooralarm.Main.MainViewPager;
import com.torvidor.dooralarm.Models.AddDeviceResults;
import com.torvidor.dooralarm.Models.UltisModel;
import com.torvidor.dooralarm.R;
import com.torvidor.dooralarm.Retrofit.APIService;
import com.torvidor.dooralarm.Retrofit.RetrofitClient;
import com.torvidor.dooralarm.UIHelper.ChangeDeviceNameDialogInterface;
import com.torvidor.dooralarm.Utils.DialogChangeDeviceNameUtils;
import com.torvidor.dooralarm.Utils.NetworkUtils;
import com.torvidor.dooralarm.Utils.ResourceUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class APOnlineStep4Activity extends AppCompatActivity implements ChangeDeviceNameDialogInterface{
    /**
     * True from onResume until onPause, and also set by initData. The socket thread and the
     * callbacks read it to choose between acting now and recording the outcome in a flag for
     * onResume. Like every static here, it is shared by all instances and outlives a single
     * instance.
     */
    private static boolean active = false;
    /**
     * Set right after the socket connects. The retry logic uses it to tell a failed connect, which
     * is retried, from a failure after connecting, which hands over to the connectivity receiver.
     */
    private static boolean is_connected_socket = false;
    /**
     * Set once the first reply contains WIFI:OK. An exception after that point still goes on to
     * wait for the network instead of failing.
     */
    private static boolean is_connected_wifi = false;
    /**
     * Set by broadcastIntent; onDestroy only tries to unregister the receiver while it is true.
     */
    private static boolean isRegisterBroadcast = false;
    /**
     * Set when the socket was reached but the exchange broke off. The receiver then shows the
     * failure screen instead of asking the server.
     */
    private static boolean isFailConnectInSocket = false;
    /**
     * Counts CheckDeviceByMac requests in one round. The receiver resets it to 0 before the first
     * request, and an OK status forces it to 6 so that no retry follows.
     */
    private static int isReconnectServer = 0;
    /**
     * Set when the socket attempt ends by timeout or by the last retry while the activity is
     * paused; onResume then opens the failure screen.
     */
    private static boolean is_connected_fail_timeout = false;
    private static boolean lost_connect = false;
    /**
     * These three record a server result that came while paused (device already exists, added, or
     * failed); onResume acts on them and clears them.
     */
    private static boolean is_connected_success_existed_background = false;
    private static boolean is_connected_success_background = false;
    private static boolean is_connected_fail_background = false;
    /**
     * Counts runTcpClient attempts. Attempt 20 is the last one that may be retried or handed on.
     */
    private static int count_connected_socket = 0;
    private ProgressBar mProgress;
    private TextView tvNumber, tvResult4, tvResult3, tvResult2, tvResult1, tvSuccess, txtClose;
    /**
     * Progress timer; each path that reaches a result cancels it.
     */
    private Timer T;
    private String SSID = "";
    private String PASS = "";
    private String MACDEVICE = "";
    /**
     * MAC parsed from the WIFILINK:OK reply. It stays empty until then, and when present it is
     * used for the server lookup instead of the SSID.
     */
    private String MACResult = "";
    private String TAG = "APOnlineStep4Activity";
    /**
     * Server id from an add_success answer; ActionClickDone only renames when it is non-empty.
     */
    private String IDDevice = "";
    /**
     * Latest socket thread; each retry replaces it.
     */
    private Thread thread;
    /**
     * Progress percentage advanced by the timer, starting at 1.
     */
    private int counTimeExcute = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(getResources().getColor(R.color.colorWhite));
        setContentView(R.layout.activity_aponline_step4);
        mProgress = findViewById(R.id.circularProgressbar);
        tvResult3 = findViewById(R.id.tvResult3);
        tvResult2 = findViewById(R.id.tvResult2);
        tvResult1 = findViewById(R.id.tvResult1);
        tvResult4 = findViewById(R.id.tvResult4);
        tvNumber = findViewById(R.id.tvNumber);
        tvSuccess = findViewById(R.id.tvSuccess);
        txtClose = findViewById(R.id.txtClose);
        // Result lines stay hidden until the flow reaches their stage.
        tvResult3.setVisibility(View.INVISIBLE);
        tvResult2.setVisibility(View.INVISIBLE);
        tvResult1.setVisibility(View.INVISIBLE);
        tvResult4.setVisibility(View.INVISIBLE);
        tvSuccess.setText(R.string.sm_step3_title);
        // Starts the timer and the socket thread, so it must come after all views are looked up.
        initData();
        txtClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled to stop a double tap; onResume enables it again.
                txtClose.setEnabled(false);
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
        txtClose.setEnabled(true);
        // Outcomes recorded while paused are replayed here in this priority: timeout, background
        // failure, background success, existing device, lost connection. Each flag is cleared
        // before acting, so a later resume does not repeat the outcome.
        if (is_connected_fail_timeout  && active) {
            is_connected_fail_timeout = false;
            ShowDialogFail();
        }

        else if(active && is_connected_fail_background){
            is_connected_fail_background = false;
            ShowDialogFail();
        }

        else if(active && is_connected_success_background){
            // Does the same as the live add_success path in CheckDeviceByMac: full progress, all
            // result lines shown, and the rename dialog.
            is_connected_success_background = false;
            tvSuccess.setText(getResources().getString(R.string.sm_step3_success));
            if (T != null) {
                T.cancel();
            }
            mProgress.setProgress(100);
            tvNumber.setText("100%");
            tvResult4.setText(getResources().getString(R.string.sm_step3_reult4));
            tvResult3.setVisibility(View.VISIBLE);
            tvResult4.setVisibility(View.VISIBLE);
            tvResult2.setVisibility(View.VISIBLE);
            tvResult1.setVisibility(View.VISIBLE);
            mDialog = new DialogChangeDeviceNameUtils(this, getResources().getString(R.string.ap_change_name), 0, this);
            mDialog.show();
        }

        else if(active && is_connected_success_existed_background){
            // Replays the door_alarm_exist answer at 99% with a non-cancelable notice.
            tvResult4.setText(getResources().getString(R.string.sm_step3_reult4));
            tvResult3.setVisibility(View.VISIBLE);
            tvResult4.setVisibility(View.VISIBLE);
            tvResult2.setVisibility(View.VISIBLE);
            tvResult1.setVisibility(View.VISIBLE);
            is_connected_success_existed_background = false;
            tvSuccess.setText(getResources().getString(R.string.sm_step3_title));
            if (T != null) {
                T.cancel();
            }
            mProgress.setProgress(99);
            tvNumber.setText("99%");
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(APOnlineStep4Activity.this);
            View layoutView = getLayoutInflater().inflate(R.layout.dialog_notificaton, null);
            dialogBuilder.setView(layoutView);
            AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialog.setCancelable(false);
            alertDialog.show();
            int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
            alertDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView txtMessage = layoutView.findViewById(R.id.txtMessage);
            TextView txtOk = layoutView.findViewById(R.id.txtOk);
            // Shows the parsed MAC when there is one and otherwise the MAC handed over by the
            // previous step, whereas the live path shows whatever identifier was queried.
            if (MACResult != null && !MACResult.equals("")) {
                txtMessage.setText(getResources().getString(R.string.mac_exist_pre) + " " + MACResult + " " + getResources().getString(R.string.mac_exist_last));
            } else {
                txtMessage.setText(getResources().getString(R.string.mac_exist_pre) + " " + MACDEVICE + " " + getResources().getString(R.string.mac_exist_last));
            }
            txtOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    txtOk.setEnabled(false);
                    alertDialog.dismiss();
                    Intent intent = new Intent(APOnlineStep4Activity.this, MainViewPager.class);
                    intent.putExtra(ResourceUtils.KEY_DEVICE_TAB, "0");
                    intent.putExtra(ResourceUtils.KEY_EVENT, ResourceUtils.VALUE_ACION_CALLBACK);
                    // NEW_TASK together with CLEAR_TASK makes the main screen the root of a fresh
                    // task, so the add-device screens are no longer on the back stack.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            });
        }
        else if (lost_connect && active) {
            if (T != null) {
                T.cancel();
            }
            lost_connect = false;
            ShowDialogFail();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        active = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        active = false;
        // Resets the shared static state so that the next instance starts clean.
        isFailConnectInSocket = false;
        is_connected_fail_timeout = false;
        lost_connect = false;
        isReconnectServer = 0;
        is_connected_success_existed_background = false;
        is_connected_success_background = false;
        is_connected_fail_background = false;
        is_connected_wifi = false;
        // Kept in a try because the receiver may already have unregistered itself in onReceive,
        // and unregistering a receiver that is not registered throws IllegalArgumentException.
        try {
            if (mServiceReceiver != null && isRegisterBroadcast) {
                this.unregisterReceiver(mServiceReceiver);

                isRegisterBroadcast = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Interrupts the current socket thread before closing the screen.
                if (thread != null) {
                    thread.interrupt();
                }
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initData() {
        // Resets the shared flags left by an earlier run, since statics outlive the instance.
        active = true;
        isReconnectServer = 0;
        isFailConnectInSocket = false;
        isRegisterBroadcast = false;
        is_connected_fail_background = false;
        is_connected_success_background = false;
        is_connected_success_existed_background = false;
        // Extras written by the previous step; a missing extra gives null, and later steps check
        // SSID for null.
        SSID = getIntent().getStringExtra("SSID");
        PASS = getIntent().getStringExtra("PASS");
        MACDEVICE = getIntent().getStringExtra(ResourceUtils.KEY_MAC_DEVICE);
        String mUserId = GetUserID();
        // The count must start at 0 because runTcpClient increments it before its first attempt.
        count_connected_socket = 0;
        mProgress.setProgress(1);
        tvNumber.setText("1%");
        T = new Timer();
        // Fires every 2.5 s after an initial 2.5 s. Each tick adds 1 while the counter is at most
        // 90, so the first tick gives 2, the tick at 225 s gives 91, and the tick at 227.5 s
        // cancels the timer.
        T.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so the view updates are moved to the
                // UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (counTimeExcute > 90) {
                            T.cancel();
                        } else {
                            counTimeExcute++;
                            mProgress.setProgress(counTimeExcute);
                            tvNumber.setText(counTimeExcute + "%");
                        }
                    }
                });
            }
        }, 2500, 2500);

        // Starts the device exchange last, after the progress state is in place.
        runTcpClient(SSID, PASS, mUserId);
    }

    /**
     * Listens for connectivity changes once the device step is done. When the network is usable it
     * either shows the failure screen (if the socket exchange broke) or starts the server check
     * with the MAC or, without one, the SSID. Then it unregisters itself.
     */
    private BroadcastReceiver mServiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The numeric status comes from NetworkUtils; only the values 1 and 2 count below.
            int status = NetworkUtils.getConnectivityStatusString(context);

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    tvResult1.setText(getResources().getString(R.string.sm_step3_reult1));
                    tvResult1.setVisibility(View.VISIBLE);
                    tvResult4.setText(getResources().getString(R.string.sm_step3_reult_4));
                    tvResult4.setVisibility(View.VISIBLE);
                    if (counTimeExcute > 92) {
                        if (T != null) {
                            T.cancel();
                        }
                    }
                    mProgress.setProgress(counTimeExcute);
                    tvNumber.setText(counTimeExcute + "%");
                }
            });
            Log.e(TAG, "status: " + status + "---isAvailable: " + NetworkUtils.getConnectivityAvailable(context));
            // Ignores broadcasts until the status is 1 or 2 and the network is also reported
            // available, so the receiver stays registered through intermediate states.
            if ((status==1 || status==2) && NetworkUtils.getConnectivityAvailable(context)) {
                Log.e(TAG, "MAC Address: " + MACResult + "   SSID: " + SSID);
                if (isFailConnectInSocket) {
                    ShowDialogFail();
                } else if (MACResult != null && !MACResult.equals("")) {
                    // Resets the server retry counter so that this check gets its full six
                    // requests.
                    isReconnectServer = 0;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            tvResult1.setText(getResources().getString(R.string.sm_step3_reult1));
                            tvResult1.setVisibility(View.VISIBLE);
                            tvResult4.setText(getResources().getString(R.string.sm_step3_reult4));
                            tvResult4.setVisibility(View.VISIBLE);
                            tvResult2.setText(getResources().getString(R.string.sm_step3_reult2));
                            tvResult2.setVisibility(View.VISIBLE);
                            if (T != null) {
                                T.cancel();
                            }
                            mProgress.setProgress(counTimeExcute);
                            tvNumber.setText(counTimeExcute + "%");
                        }
                    });
                    // Uses the MAC parsed from the device reply as the identifier to look up.
                    CheckDeviceByMac(ResourceUtils.GetUserToken(APOnlineStep4Activity.this), MACResult);
                } else if (SSID != null && !SSID.equals("")) {
                    isReconnectServer = 0;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            tvResult1.setText(getResources().getString(R.string.sm_step3_reult1));
                            tvResult1.setVisibility(View.VISIBLE);
                            tvResult4.setText(getResources().getString(R.string.sm_step3_reult_4));
                            tvResult4.setVisibility(View.VISIBLE);
                            tvResult2.setText(getResources().getString(R.string.sm_step3_reult2));
                            tvResult2.setVisibility(View.VISIBLE);
                        }
                    });
                    // Without a parsed MAC, the SSID is sent as the identifier in its place.
                    CheckDeviceByMac(ResourceUtils.GetUserToken(APOnlineStep4Activity.this), SSID);
                }
                // Unregisters so that later connectivity changes do not start another server
                // check; any exception here is printed and ignored.
                try {
                    if (mServiceReceiver != null) {
                        APOnlineStep4Activity.this.unregisterReceiver(mServiceReceiver);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Called from the socket thread as well, so the text update is posted to the main looper while
     * registration happens directly.
     */
    public void broadcastIntent() {
        isRegisterBroadcast = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                tvResult1.setText(getResources().getString(R.string.sm_step3_reult1));
                tvResult1.setVisibility(View.VISIBLE);
            }
        });
        // CONNECTIVITY_ACTION is a sticky broadcast, so onReceive can run right after registration
        // with the current network state.
        this.registerReceiver(mServiceReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public String GetUserID() {
        String user_id = ResourceUtils.GetUserID(this);
        // Left-pads with zeros to 10 characters, for example "123" becomes "0000000123"; an ID of
        // 10 or more characters is returned as it is.
        for (int i = user_id.length(); i < 10; i++) {
            user_id = "0" + user_id;
        }
        return user_id;
    }

    // Sends the Wi-Fi credentials to the device over its access point and retries the connection on failure
    private void runTcpClient(final String idInput, final String passInput, final String mUserId) {
        // Each call, whether first or retry, adds one to the attempt count and starts a new thread
        // that does blocking network I/O.
        count_connected_socket++;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Socket s = null;
                try {
                    // Clears the per-attempt state so the catch block judges only this attempt.
                    is_connected_socket = false;
                    isFailConnectInSocket = false;
                    is_connected_wifi = false;
                    is_connected_fail_background = false;
                    is_connected_success_background = false;
                    is_connected_success_existed_background = false;
                    // Host and port can be overridden through system properties and otherwise fall
                    // back to built-in defaults.
                    final String IP = System.getProperty("device.ap.host", "192.168.4.1");
                    final int PORT = Integer.getInteger("device.ap.port", 8899);
                    InetSocketAddress dest = new InetSocketAddress(IP, PORT);
                    s = new Socket();
                    is_connected_fail_timeout = false;
                    lost_connect = false;
                    Log.e(TAG, "Prepare Connected Number:  " + count_connected_socket);
                    // Waits up to 120 s for the device; running out of time raises
                    // SocketTimeoutException, which the catch handles apart from other errors.
                    s.connect(dest, 120000);
                    is_connected_socket = true;
                    BufferedReader br = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    BufferedWriter out = new BufferedWriter(new OutputStreamWriter(s.getOutputStream()));
                    Log.e(TAG, "Connected!");
                    // Builds the command. For SSID Home, password pw and user 0000000123 it is
                    // "AT+WIFI:"Home","pw","0000000123" followed by CRLF, with a leading quote as
                    // written.
                    String str = "\"AT+WIFI:\"" + idInput + "\",\"" + passInput + "\",\"" + mUserId + "\"" + "\r\n";
                    out.write(str);
                    out.flush();
                    Log.e(TAG, "TcpClient sent: AT+WIFI command");
                    String line = null;
                    // If the stream ends, readLine returns null and the concatenation gives the
                    // text "null", so the WIFI:OK check below fails.
                    line = br.readLine() + System.getProperty("line.separator");
                    Log.e(TAG, "TcpClient received step 1: " + line);
                    // The first reply must contain WIFI:OK. Only then is the second line, which
                    // carries the link result, read and passed to ShowDialog.
                    if (str != null && line.contains("WIFI:OK")) {
                        is_connected_wifi = true;
                        line = br.readLine() + System.getProperty("line.separator");
                        Log.e(TAG, "TcpClient received step 2: " + line);
                        if (thread != null) {
                            thread.interrupt();
                        }
                        isFailConnectInSocket = false;
                        ShowDialog(line);
                        // Closing here and again in finally is harmless, because closing a socket
                        // that is already closed has no effect.
                        s.close();
                    } else {
                        if (active) {
                            if (thread != null) {
                                thread.interrupt();
                            }
                            ShowDialogFail();
                        } else {
                            // While paused, the failure is stored for onResume instead of being
                            // shown.
                            is_connected_fail_timeout = true;
                        }
                    }
                } catch (Exception e) {
                    if (active) {
                        Log.e(TAG, "Exeption:" + String.valueOf(e.getClass())+" status: "+is_connected_socket + "  is_connected_wifi: " + is_connected_wifi);
                        if (thread != null) {
                            thread.interrupt();
                        }
                        // Retries on errors other than a timeout before WIFI:OK. Example: attempt
                        // 5 is refused and not connected, so it sleeps 3 s and retries. Attempt 20
                        // not connected makes the middle test false and falls to the failure
                        // screen. If the socket was connected, the else hands over to the receiver
                        // with the failure flag set.
                        if(!(e instanceof SocketTimeoutException) && (is_connected_socket || count_connected_socket != 20) && !is_connected_wifi) {
                            if(!is_connected_socket && count_connected_socket < 20) {
                                // Sleeps on this worker thread, then runTcpClient starts a new
                                // thread with the attempt count raised.
                                SystemClock.sleep(3000);
                                runTcpClient(idInput, passInput, mUserId);
                            }else{
                                if (thread != null) {
                                    thread.interrupt();
                                }
                                // The receiver reads this flag and shows the failure screen once
                                // the network is back.
                                isFailConnectInSocket = true;
                                Log.e(TAG, "isFailConnectInSocket");
                                broadcastIntent();
                            }
                        }else if(is_connected_wifi){
                            if (SSID != null && !SSID.equals("")) {
                                if (thread != null) {
                                    thread.interrupt();
                                }
                                isFailConnectInSocket = false;
                                Log.e(TAG, "register broadcast");
                                broadcastIntent();
                            }
                        }else{
                            ShowDialogFail();
                        }

                    } else {
                        // While paused, a timeout, the 20th attempt or an accepted credential
                        // marks the end. With an accepted credential and an SSID it registers the
                        // receiver; other endings are stored as a timeout, and every other error
                        // as a lost connection for onResume.
                        if ((!active && e instanceof SocketTimeoutException) || (!active && count_connected_socket == 20)|| is_connected_wifi) {
                            if(is_connected_wifi){
                                if (SSID != null && !SSID.equals("")) {
                                    if (thread != null) {
                                        thread.interrupt();
                                    }
                                    isFailConnectInSocket = false;
                                    broadcastIntent();
                                } else {
                                    is_connected_fail_timeout = true;
                                }
                            }else{
                                is_connected_fail_timeout = true;
                            }
                        } else {
                            lost_connect = true;
                        }
                    }
                } finally {
                    // Runs on every path, including retries, so each attempt releases its own
                    // socket.
                    if (s != null) {
                        try {
                            s.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        });
        thread.start();
    }

    private void ShowDialogFailWifi() {
        // Posted to the main looper because it is reached from the socket thread. If paused, it
        // records a background failure that onResume turns into the failure screen.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (active) {
                    tvSuccess.setText(getResources().getString(R.string.sm_step3_title));
                    if (T != null) {
                        T.cancel();
                    }
                    Intent intent = new Intent(APOnlineStep4Activity.this, APOnlineStepFailActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    finish();
                } else {
                    is_connected_fail_background = true;
                }
            }
        });
    }


    /**
     * Behaves like ShowDialogFailWifi; it is used for the ERROR_AP_NOT_FOUND reply.
     */
    private void ShowDialogFailWifiDevice() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (active) {
                    tvSuccess.setText(getResources().getString(R.string.sm_step3_title));
                    if (T != null) {
                        T.cancel();
                    }
                    Intent intent = new Intent(APOnlineStep4Activity.this, APOnlineStepFailActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    finish();
                } else {
                    is_connected_fail_background = true;
                }
            }
        });
    }

    private void ShowDialog(String mline) {
        // The more specific WIFI:ERROR_* checks come before the plain WIFI:ERROR check, because
        // contains would match all of them on the generic one.
        if (mline != null && mline.contains("WIFILINK:OK")) {
            //lay mac dia chi của thiết bị
            MACResult = mline.substring(13, mline.length() - 1);
            MACResult = MACResult.replace("\"", "");
            broadcastIntent();
        } else if (mline != null && mline.contains("WIFI:ERROR_AP_NOT_FOUND")) {
            ShowDialogFailWifiDevice();
        } else if (mline != null && mline.contains("WIFI:ERROR_AUTH")) {
            ShowDialogFailWifi();
        } else if (mline != null && mline.contains("WIFI:ERROR_TIMEOUT")) {
            ShowDialogFailWifi();
        } else if (mline != null && mline.contains("WIFI:ERROR")) {
            ShowDialogFailWifi();
        } else {
            // An unrecognised reply still waits for the network and lets the server answer decide.
            broadcastIntent();
        }
    }

    /**
     * Retries itself from its own callbacks. Calls 1 to 5 that fail each issue another request,
     * and when call 6 fails the counter is 6, so the failure is shown or recorded. At most six
     * requests go out.
     */
    private void CheckDeviceByMac(final String token, final String SSID) {
        isReconnectServer++;
        // Touches views directly, since it runs from the receiver and from Retrofit callbacks,
        // which Android delivers on the main thread.
        mProgress.setProgress(94);
        tvNumber.setText("94%");
        int Language = ResourceUtils.GetUserLanguage(APOnlineStep4Activity.this);
        APIService service = RetrofitClient.GetClient().create(APIService.class);
        String language = ResourceUtils.GetUserLanguageCode(Language);
        // The parameter named SSID holds whichever identifier the receiver chose, a MAC or the
        // SSID.
        Call<ResponseBody> call = service.CheckAddDevivceByMac(token, SSID, language);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    String responseString = null;
                    try {
                        // string() reads the whole body; an IOException here goes to the retry
                        // logic in the catch.
                        responseString = response.body().string();
                        UltisModel ultisModel = UltisModel.fromJson(responseString);
                        tvResult3.setVisibility(View.VISIBLE);
                        AddDeviceResults addDeviceResults = AddDeviceResults.GetDataFromJson(responseString);
                        Log.e(TAG, "SSID: " + SSID + "---" + responseString);
                        // Requires both an OK status and a parsed result; otherwise the request is
                        // retried while requests remain.
                        if (ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK) && addDeviceResults != null) {
                            mProgress.setProgress(95);
                            tvNumber.setText("95%");
                            // Forces the counter past the limit so that a later failure shows an
                            // error instead of retrying.
                            isReconnectServer = 6;
                            // add_success needs an id as well; the id is kept for the rename
                            // request in ActionClickDone.
                            if (addDeviceResults.getState() != null && addDeviceResults.getState().equals("add_success") && addDeviceResults.getId() != null) {
                                IDDevice = addDeviceResults.getId();
                                if (active) {
                                    tvSuccess.setText(getResources().getString(R.string.sm_step3_success));
                                    mProgress.setProgress(100);
                                    tvNumber.setText("100%");
                                    mDialog = new DialogChangeDeviceNameUtils(APOnlineStep4Activity.this, getResources().getString(R.string.ap_change_name), 0, APOnlineStep4Activity.this);
                                    mDialog.show();
                                } else {
                                    is_connected_success_background = true;
                                }

                            } else if (addDeviceResults.getState() != null && addDeviceResults.getState().equals("door_alarm_exist")) {
                                if (active) {
                                    tvSuccess.setText(getResources().getString(R.string.sm_step3_title));
                                    mProgress.setProgress(99);
                                    tvNumber.setText("99%");
                                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(APOnlineStep4Activity.this);
                                    View layoutView = getLayoutInflater().inflate(R.layout.dialog_notificaton, null);
                                    dialogBuilder.setView(layoutView);
                                    AlertDialog alertDialog = dialogBuilder.create();
                                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    alertDialog.setCancelable(false);
                                    alertDialog.show();
                                    int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
                                    alertDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    TextView txtMessage = layoutView.findViewById(R.id.txtMessage);
                                    TextView txtOk = layoutView.findViewById(R.id.txtOk);
                                    // Names the identifier that was queried, which is the MAC or
                                    // the SSID.
                                    txtMessage.setText(getResources().getString(R.string.mac_exist_pre) + " " + SSID + " " + getResources().getString(R.string.mac_exist_last));
                                    txtOk.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            txtOk.setEnabled(false);
                                            alertDialog.dismiss();
                                            Intent intent = new Intent(APOnlineStep4Activity.this, MainViewPager.class);
                                            intent.putExtra(ResourceUtils.KEY_DEVICE_TAB, "0");
                                            intent.putExtra(ResourceUtils.KEY_EVENT, ResourceUtils.VALUE_ACION_CALLBACK);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(intent);
                                            finish();
                                        }
                                    });
                                } else {
                                    is_connected_success_existed_background = true;
                                }
                            } else {
                                if (active) {
                                    ShowDialogFail();
                                } else {
                                    is_connected_fail_background = true;
                                }
                            }
                        } else if (isReconnectServer <= 5) {
                            CheckDeviceByMac(token, SSID);
                        } else {
                            if (active) {
                                ShowDialogFail();
                            } else {
                                is_connected_fail_background = true;
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (isReconnectServer <= 5) {
                            CheckDeviceByMac(token, SSID);
                        } else {
                            if (active) {
                                ShowDialogFail();
                            } else {
                                is_connected_fail_background = true;
                            }
                        }
                    }
                } else {
                    if (isReconnectServer <= 5) {
                        CheckDeviceByMac(token, SSID);
                    } else {
                        if (active) {
                            ShowDialogFail();
                        } else {
                            is_connected_fail_background = true;
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (isReconnectServer <= 5) {
                    CheckDeviceByMac(token, SSID);
                } else {
                    if (active) {
                        ShowDialogFail();
                    } else {
                        is_connected_fail_background = true;
                    }
                }
            }
        });
    }

    /**
     * Posted to the main looper because it is reached from background threads. When paused it
     * records nothing, so callers that can run while paused set a background flag themselves.
     */
    private void ShowDialogFail() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (active) {
                    tvSuccess.setText(getResources().getString(R.string.sm_step3_title));
                    if (T != null) {
                        T.cancel();
                    }
                    Intent intent = new Intent(APOnlineStep4Activity.this, APOnlineStepFailActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    finish();
                }
            }
        });
    }


    /**
     * Static holder for the rename dialog; the success paths create it and a successful rename
     * dismisses it.
     */
    private static DialogChangeDeviceNameUtils mDialog;

    @Override
    public void ActionClickDone(String OnLineName, int position) {
        Log.e(TAG, OnLineName);
        String language = ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(this));
        // IDDevice is set only by an add_success answer, so without one the rename request is
        // skipped.
        if (!IDDevice.equals("")) {
            APIService service = RetrofitClient.GetClient().create(APIService.class);
            // Only the name is filled in; every other field of the update goes out as an empty
            // string.
            Call<ResponseBody> call = service.GetDataUpdateDevice(ResourceUtils.GetUserToken(this), IDDevice, OnLineName, "", "", "", "", "", "", "", "", "", language);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Responses that arrive while paused, or that fail at the HTTP level, are
                    // dropped and the rename dialog stays open.
                    if (response.isSuccessful() && active) {
                        try {
                            String responseString = response.body().string();
                            UltisModel ultisModel = UltisModel.fromJson(responseString);
                            if (ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)) {
                                mDialog.dismiss();
                                Intent intent = new Intent(APOnlineStep4Activity.this, MainViewPager.class);
                                intent.putExtra(ResourceUtils.KEY_DEVICE_TAB, "0");
                                intent.putExtra(ResourceUtils.KEY_EVENT, ResourceUtils.VALUE_ACION_CALLBACK);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            } else {
                                // A non-OK status shows the server's message in a notice and
                                // leaves the rename dialog in place, so the user can try again.
                                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(APOnlineStep4Activity.this);
                                View layoutView = getLayoutInflater().inflate(R.layout.dialog_notificaton, null);
                                dialogBuilder.setView(layoutView);
                                AlertDialog alertDialog = dialogBuilder.create();
                                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                alertDialog.setCancelable(false);
                                alertDialog.show();
                                int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
                                alertDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                                TextView txtMessage = layoutView.findViewById(R.id.txtMessage);
                                TextView txtOk = layoutView.findViewById(R.id.txtOk);
                                txtMessage.setText(ultisModel.getMessage());
                                txtOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        txtOk.setEnabled(false);
                                        alertDialog.dismiss();
                                    }
                                });
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                }
            });
        }
    }

    @Override
    public void ActionClickCancel() {

    }
}
