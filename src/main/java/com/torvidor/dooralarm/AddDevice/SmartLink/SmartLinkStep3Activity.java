/*
 * Runs the last stage of smart-config pairing. It takes SSID, password and BSSID from the
 * launching intent and runs an EsptouchTask on an AsyncTask to push the Wi-Fi credentials to a
 * nearby device. For each successful result it registers the device's BSSID with the server
 * through Retrofit, then offers a rename dialog whose choice is sent back to the server. Static
 * flags plus connectResult and msg hold any outcome that arrives while the screen is paused
 * (active is false), and onResume replays it. A Timer advances the on-screen percentage once per
 * second, and mLock orders creation of the EsptouchTask against back-navigation interrupts.
 */
package com.torvidor.dooralarm.AddDevice.SmartLink;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.IEsptouchListener;
import com.espressif.iot.esptouch.IEsptouchResult;
import com.espressif.iot.esptouch.IEsptouchTask;
import com.espressif.iot.esptouch.util.ByteUtil;
import com.espressif.iot.esptouch.util.EspNetUtil;
import com.torvidor.dooralarm.BroadcastReceiver.MyBroadcastCheckInternet;
import com.torvidor.dooralarm.Main.MainViewPager;
import com.torvidor.dooralarm.Models.DeviceModel;
import com.torvidor.dooralarm.Models.UltisModel;
import com.torvidor.dooralarm.R;
import com.torvidor.dooralarm.Retrofit.APIService;
import com.torvidor.dooralarm.Retrofit.RetrofitClient;
import com.torvidor.dooralarm.UIHelper.ChangeDeviceNameDialogInterface;
import com.torvidor.dooralarm.Utils.DialogChangeDeviceNameUtils;
import com.torvidor.dooralarm.Utils.ResourceUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements ChangeDeviceNameDialogInterface so the rename dialog built with this activity as
 * listener reports the chosen name to ActionClickDone.
 */
public class SmartLinkStep3Activity
        extends AppCompatActivity
        implements ChangeDeviceNameDialogInterface {
    private static final String TAG = "SmartLinkStep3Activity";
    /**
     * Held while doInBackground builds iEsptouchTask and while back navigation interrupts it, so
     * an interrupt sees either null or a fully configured task.
     */
    final Object mLock = new Object();
    /**
     * Static, set true in onCreate and onResume and false in onPause; every asynchronous callback
     * checks it to decide between updating the screen now and setting a background flag for
     * onResume.
     */
    private static boolean active = false;
    private String SSID ="";
    private String PASS ="";
    private String BSSID ="";
    private Context mContext;
    private EsptouchAsyncTask4 esptouchAsyncTask4;
    /**
     * Filled from ResourceUtils in onPostExecute just before AddDevice, then reused by
     * ActionClickDone, so renaming only has a token after at least one AddDevice call.
     */
    private static String mToken = "";
    private static DialogChangeDeviceNameUtils mDialog;
    /**
     * Set from the create-device response; ActionClickDone reads its id, falling back to an empty
     * id when it is still null.
     */
    private static DeviceModel mDevice;
    private static Activity mActivity;

    private TextView txtClose;
    private ProgressBar mProgress;
    private TextView tvNumber;
    private TextView tvResult1;
    private TextView tvResult2;
    private TextView tvResult3;
    private TextView tvSuccess;
    private IEsptouchTask iEsptouchTask;
    /**
     * Raw JSON body of a successful create-device response that arrived while paused; onResume
     * parses it into mDevice.
     */
    static String connectResult  = "";
    /**
     * The three flags each record one outcome received while paused; onResume handles at most one
     * per call, in the order success, existing device, failure.
     */
    private static boolean is_connected_success_background;
    private static boolean is_connected_success_existed_background;
    private static boolean is_connected_fail_background;
    /**
     * Server message for a non-OK create-device status received while paused, shown by onResume.
     */
    private String msg ="";
    /**
     * Percentage counter shared by onPreExecute and the Timer; the Timer body runs on the UI
     * thread, so reads and increments stay on one thread.
     */
    private int counTimeExcute = 0;

    /**
     * A new receiver is created on every onResume and unregistered in onPause.
     */
    private BroadcastReceiver MyReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Draws a white status bar with dark icons.
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(getResources().getColor(R.color.colorWhite));

        active = true;

        // The flags are static and outlive any one instance, so they are cleared here to keep a
        // new pairing run from replaying an older instance's outcome.
        is_connected_fail_background          = false;
        is_connected_success_background       = false;
        is_connected_success_existed_background = false;

        setContentView(R.layout.activity_smart_link_step3);
        mProgress = findViewById(R.id.circularProgressbar);
        tvNumber     = findViewById(R.id.tvNumber);
        tvResult3    = findViewById(R.id.tvResult3);
        tvResult2    = findViewById(R.id.tvResult2);
        tvResult1    = findViewById(R.id.tvResult1);
        tvSuccess    = findViewById(R.id.tvSuccess);
        txtClose     = findViewById(R.id.txtClose);

        // The three result rows mark stages: tvResult1 appears when the task starts, tvResult2
        // when pairing succeeds and tvResult3 when the server answers.
        tvResult3.setVisibility(View.INVISIBLE);
        tvResult2.setVisibility(View.INVISIBLE);
        tvResult1.setVisibility(View.INVISIBLE);
        tvSuccess.setText(R.string.sm_step3_title);
        mContext = this;
        mActivity = this;
        // Must run after the views are bound, because onPreExecute, which runs during execute,
        // writes to mProgress, tvNumber, tvSuccess and tvResult1.
        initData();

        txtClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled to stop repeated taps from finishing twice; onResume enables it again.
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

        // Registers a connectivity receiver for the foreground period; onPause undoes it.
        RegisterBroadcastReceiver();

        // Show Dialog change name Success in background
        if(active && is_connected_success_background && connectResult != null && connectResult.length() > 0){
            // The flag is cleared before anything else so a later resume does not open the rename
            // dialog a second time.
            is_connected_success_background = false;
            tvSuccess.setText(R.string.sm_step3_success);
            tvResult3.setVisibility(View.VISIBLE);
            tvResult2.setVisibility(View.VISIBLE);
            tvResult1.setVisibility(View.VISIBLE);
            mProgress.setProgress(100);
            tvNumber.setText("100%");

            // The dialog opens even if parsing fails; mDevice keeps its previous value when mModel
            // is null.
            DeviceModel mModel = DeviceModel.GetDataObjectFromJson(connectResult);
            mDialog = new DialogChangeDeviceNameUtils(mActivity, mActivity.getResources().getString(R.string.ap_change_name), 0, this);
            mDialog.show();
            if(mModel != null) mDevice = mModel;
            return;
        }

        // Show Dialog Existed Device in background
        if(active && is_connected_success_existed_background && msg != null && msg.length()>0){
            is_connected_success_existed_background = false;
            tvSuccess.setText(getResources().getString(R.string.sm_step3_title));
            // 99% rather than 100% marks that the device answered but the server returned a non-OK
            // status.
            mProgress.setProgress(99);
            tvResult3.setVisibility(View.VISIBLE);
            tvResult2.setVisibility(View.VISIBLE);
            tvResult1.setVisibility(View.VISIBLE);
            tvNumber.setText("99%");

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            View alertView               = getLayoutInflater().inflate(R.layout.dialog_notificaton, null);
            dialogBuilder.setView(alertView);
            final AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            alertDialog.setCancelable(false);
            alertDialog.show();
            // The dialog is 75% of the screen width, for example 1080 px gives 810 px; setLayout
            // is applied after show.
            int width = (int)(getResources().getDisplayMetrics().widthPixels*0.75);
            alertDialog.getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
            final TextView       txtOk      = alertView.findViewById(R.id.txtOk);
            final TextView txtMessage = alertView.findViewById(R.id.txtMessage);
            txtMessage.setText(msg);
            txtOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    txtOk.setEnabled(false);
                    alertDialog.dismiss();
                    Intent intent = new Intent(SmartLinkStep3Activity.this, MainViewPager.class);
                    intent.putExtra(ResourceUtils.KEY_DEVICE_TAB, "0");
                    intent.putExtra(ResourceUtils.KEY_EVENT, ResourceUtils.VALUE_ACION_CALLBACK);
                    // NEW_TASK with CLEAR_TASK empties the back stack, so back from the main
                    // screen does not return to the pairing steps.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    finish();
                }
            });
            return;
        }

        // Show AP_CONNECT_FAIL in background
        if(active && is_connected_fail_background){
            // A failure recorded while paused is turned into the fail screen as soon as the user
            // returns.
            is_connected_fail_background = false;
            tvSuccess.setText(getResources().getString(R.string.sm_step3_title));
            startActivity(new Intent(this, SmartLinkStepFailActivity.class));
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
            finish();
            return;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        active = false;
        // unregisterReceiver throws if the receiver is not registered, so the call is wrapped
        // rather than allowed to crash onPause.
        try {
            if(MyReceiver != null) unregisterReceiver(MyReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Hides the no-network notice view, if the layout has one, and registers a fresh
     * MyBroadcastCheckInternet for connectivity changes.
     */
    private void RegisterBroadcastReceiver()
    {
        RelativeLayout rlLoadingErrorInternet;
        // Hide the no-network notice view
        rlLoadingErrorInternet = findViewById(R.id.rlLoadingErrorInternet);
        if (rlLoadingErrorInternet != null)
            rlLoadingErrorInternet.setVisibility(View.GONE);

        MyReceiver = new MyBroadcastCheckInternet();
        broadcastIntent();
    }

    public void broadcastIntent() {
        if (null != MyReceiver)
            registerReceiver(MyReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static flags so a destroyed instance leaves nothing for a later instance to
        // replay.
        is_connected_fail_background = false;
        is_connected_success_background = false;
        is_connected_success_existed_background =false;
    }

    /**
     * cancel the device configuration
     */
    @Override
    public void onBackPressed() {
        // Interrupting under mLock makes the blocking executeForResults return early; the activity
        // finishes whether or not a task exists yet.
        synchronized (mLock) {
            Log.e(TAG, "progress dialog back pressed canceled");
            if (iEsptouchTask != null) {
                Log.e(TAG, "progress dialog back pressed canceled");
                iEsptouchTask.interrupt();
            }
        }
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the toolbar home item is handled here; all others go to the default handling.
        if (id != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        // cancel the device configuration
        synchronized (mLock) {
            Log.e(TAG, "progress dialog back pressed canceled");
            if (iEsptouchTask != null) {
                Log.e(TAG, "progress dialog back pressed canceled");
                iEsptouchTask.interrupt();
            }
        }
        // onBackPressed repeats the interrupt under the same lock and then finishes the activity.
        onBackPressed();

        return true;
    }

    /**
     * Called by the EsptouchTask each time a device reports while executeForResults is still
     * running; it only reads the BSSID on the UI thread, and results are acted on in
     * onPostExecute.
     */
    private void onEsptoucResultAddedPerform(final IEsptouchResult result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                result.getBssid();
            }
        });
    }

    private IEsptouchListener myListener = new IEsptouchListener() {
        @Override
        public void onEsptouchResultAdded(IEsptouchResult result) {
            onEsptoucResultAddedPerform(result);
        }
    };

    private void initData(){
        // All three values come from the launching intent's extras.
        SSID     = getIntent().getStringExtra("SSID");
        PASS     = getIntent().getStringExtra("PASS");
        BSSID   = getIntent().getStringExtra("BSSID");

        Log.e("SmartLinkStep3Activity", "SSID: " + SSID + " BSSID:" + BSSID);
        // Text values become raw byte arrays, and the BSSID text is parsed into bytes by the
        // esptouch utility.
        byte[] ssid = ByteUtil.getBytesByString(SSID);
        byte[] password = ByteUtil.getBytesByString(PASS);
        byte[] bssid = EspNetUtil.parseBssid2bytes(BSSID);
        // The device count travels as the ASCII text "1"; doInBackground parses it back, so the
        // task waits for one device. A broadcast byte of 1 selects broadcast packets.
        byte[] deviceCount = "1".getBytes();
        byte[] broadcast = {(byte) 1};
        // Cancels any earlier run before starting a new one, so only one task drives the screen.
        if (esptouchAsyncTask4 != null) {
            esptouchAsyncTask4.cancelEsptouch();
        }

        esptouchAsyncTask4 = new EsptouchAsyncTask4(this);
        // doInBackground reads parameters by position: 0 SSID, 1 BSSID, 2 password, 3 device
        // count, 4 broadcast flag.
        esptouchAsyncTask4.execute(ssid, bssid, password, deviceCount, broadcast);
    }

    /**
     * An inner, non-static class: it reaches the outer fields such as mProgress, iEsptouchTask and
     * mLock directly, and the activity's methods through the weak reference.
     */
    public class EsptouchAsyncTask4 extends AsyncTask<byte[], String, List<IEsptouchResult>> {
        private WeakReference<SmartLinkStep3Activity> mActivity;
        private AlertDialog.Builder dialogBuilder;
        private AlertDialog              mResultDialog;
        Timer T;

        EsptouchAsyncTask4(SmartLinkStep3Activity activity) {
            mActivity = new WeakReference<>(activity);
        }

        /**
         * Cancels the AsyncTask, dismisses the result dialog if one was built and interrupts the
         * running EsptouchTask.
         */
        void cancelEsptouch() {
            cancel(true);
            if (mResultDialog != null) {
                mResultDialog.dismiss();
            }
            if (iEsptouchTask != null) {
                iEsptouchTask.interrupt();
            }
        }

        @Override
        protected void onPreExecute() {
            final Activity activity     = mActivity.get();
            // Progress is set to a 0–100 scale with the circular drawable and starts at 1%.
            Drawable drawable = ContextCompat.getDrawable(SmartLinkStep3Activity.this, R.drawable.progress_bar_circle);
            mProgress.setProgress(0);
            mProgress.setSecondaryProgress(100);
            mProgress.setMax(100);
            mProgress.setProgressDrawable(drawable);
            mProgress.setProgress(1);

            tvNumber.setText("1%");
            // The counter restarts at 1 for this run, matching the "1%" label.
            counTimeExcute = 1;
            tvSuccess.setText(getResources().getString(R.string.sm_step3_title));
            tvResult1.setVisibility(View.VISIBLE);
            // The Timer is created here on the UI thread; doInBackground only schedules work on
            // it.
            T = new Timer();
        }

        @Override
        protected List<IEsptouchResult> doInBackground(byte[]... params) {
            final SmartLinkStep3Activity activity = mActivity.get();
            int taskResultCount;
            synchronized (mLock) {
                byte[] apSsid = params[0];
                byte[] apBssid = params[1];
                byte[] apPassword = params[2];
                byte[] deviceCountData = params[3];
                byte[] broadcastData = params[4];
                // An empty count array gives -1; the "1" passed by initData gives 1.
                taskResultCount = deviceCountData.length == 0 ? -1 : Integer.parseInt(new String(deviceCountData));
                Context context = activity.getApplicationContext();
                // The task gets the application context rather than the activity.
                iEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword, context);
                iEsptouchTask.setPackageBroadcast(broadcastData[0] == 1);
                iEsptouchTask.setEsptouchListener(activity.myListener);
            }

            // Fallback in case onPreExecute did not create the Timer.
            if(T == null) {
                T = new Timer();
                counTimeExcute = 1;
            }
            // Advance the progress indicator by one percent each second, up to 100
            T.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if(counTimeExcute > 100){
                                T.cancel();
                            }else {
                                EsptouchAsyncTask4.this.publishProgress(String.valueOf(counTimeExcute));
                                counTimeExcute++;
                            }
                        }
                    });
                }
            }, 1000, 1000);
            // Blocks until the requested number of results arrives or the task ends or is
            // interrupted.
            List<IEsptouchResult> resultList = iEsptouchTask.executeForResults(taskResultCount);

            return resultList;
        }

        @Override
        protected void onProgressUpdate(final String... values) {
            // The counter arrives as text and is parsed back to set the bar and label.
            mProgress.setProgress(Integer.parseInt(values[0]));
            tvNumber.setText(values[0] + "%");
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(List<IEsptouchResult> result) {
            // Stops the Timer first so later ticks cannot overwrite the final 100% or 99% state.
            if((T != null)) T.cancel();
            final SmartLinkStep3Activity activity = mActivity.get();
            dialogBuilder = new AlertDialog.Builder(activity);
            View alertView               = activity.getLayoutInflater().inflate(R.layout.dialog_notificaton, null);
            dialogBuilder.setView(alertView);
            // Kept in mResultDialog so cancelEsptouch can dismiss it.
            mResultDialog = dialogBuilder.create();
            mResultDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mResultDialog.setCancelable(false);
            int width = (int)(getResources().getDisplayMetrics().widthPixels*0.75);
            mResultDialog.getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
            mResultDialog.setCanceledOnTouchOutside(false);

            // A null list takes the failure path: the fail screen now if in the foreground,
            // otherwise a flag for onResume.
            if (result == null) {
                if (active) {
                    tvSuccess.setText(getResources().getString(R.string.sm_step3_title));
                    if((T != null)) T.cancel();
                    Intent intent = new Intent(SmartLinkStep3Activity.this, SmartLinkStepFailActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    finish();
                    return;
                }
                else {
                    is_connected_fail_background = true;
                    return;
                }
            }

            // The first result decides the outcome; if it is cancelled, as after an interrupt,
            // neither branch below runs and only the task reference is cleared.
            IEsptouchResult firstResult = result.get(0);
            // check whether the task is cancelled and no results received
            if (!firstResult.isCancelled()) {
                // the task received some results including cancelled while
                // executing before receiving enough results
                if (firstResult.isSuc()) {
                    // Each successful device gets its own AddDevice request with its BSSID as the
                    // MAC; with a count of 1 this is normally one request.
                    for (IEsptouchResult resultInList : result) {
                        tvResult2.setVisibility(View.VISIBLE);
                        mToken =  ResourceUtils.GetUserToken(mContext);
                        AddDevice(mToken,resultInList.getBssid(), mContext);
                    }
                } else {
                    if (active) {
                        tvSuccess.setText(getResources().getString(R.string.sm_step3_title));
                        if((T != null)) T.cancel();
                        Intent intent = new Intent(SmartLinkStep3Activity.this, SmartLinkStepFailActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        finish();
                    }
                    else {
                        is_connected_fail_background = true;
                    }
                }
            }

            // Clearing the reference means a later initData has no finished task to cancel.
            activity.esptouchAsyncTask4 = null;
        }
    }

    /**
     * Sends a create-device request and handles the reply on the main thread. An OK status shows
     * 100% and the rename dialog; another status shows the server message at 99% and then returns
     * to the main screen; a body read error, HTTP error or network failure opens the fail screen.
     * While paused, each outcome is stored in the static flags instead.
     */
    public void AddDevice(String userToken, String deviceMac, Context context){

        Log.e(TAG, "mac" + deviceMac);
        // The language code is derived from the user's stored language setting and sent with the
        // request.
        String mLanguageCode = ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(context));

        RetrofitClient.GetClient().
                create(APIService.class).
                CreateDevice(
                        userToken,
                        deviceMac,
                        mLanguageCode).
                enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if(response.isSuccessful()){
                            try {
                                String callBackMessage = response.body().string();
                                Log.e(TAG,callBackMessage);

                                // Shown as soon as a successful HTTP body has been read, before
                                // its status is checked.
                                tvResult3.setVisibility(View.VISIBLE);
                                UltisModel mModel = UltisModel.fromJson(callBackMessage);
                                // Success is decided by the statusCode in the JSON body, not by
                                // the HTTP status alone.
                                if( mModel.statusCode.equals(ResourceUtils.STATUS_CODE_OK)) {
                                    if(active) {
                                        tvSuccess.setText(getResources().getString(R.string.sm_step3_success));
                                        mProgress.setProgress(100);
                                        tvNumber.setText("100%");
                                        tvResult3.setVisibility(View.VISIBLE);
                                        tvResult2.setVisibility(View.VISIBLE);
                                        tvResult1.setVisibility(View.VISIBLE);

                                        // Show pup up success
                                        DeviceModel deviceModel = DeviceModel.GetDataObjectFromJson(callBackMessage);

                                        // mContext is this activity, so the cast makes
                                        // ActionClickDone receive the chosen name.
                                        mDialog = new DialogChangeDeviceNameUtils(mActivity, mActivity.getResources().getString(R.string.ap_change_name), 0, (ChangeDeviceNameDialogInterface) mContext);
                                        mDialog.show();

                                        if(deviceModel != null) mDevice = deviceModel;
                                    }
                                    else {
                                        // Set code Success and Name device
                                        connectResult = callBackMessage;
                                        is_connected_success_background = true;
                                    }
                                }
                                else {
                                    if(active) {
                                        tvSuccess.setText(getResources().getString(R.string.sm_step3_title));
                                        tvResult3.setVisibility(View.VISIBLE);
                                        tvResult2.setVisibility(View.VISIBLE);
                                        tvResult1.setVisibility(View.VISIBLE);
                                        mProgress.setProgress(99);
                                        tvNumber.setText("99%");

                                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SmartLinkStep3Activity.this);
                                        View alertView               = getLayoutInflater().inflate(R.layout.dialog_notificaton, null);
                                        dialogBuilder.setView(alertView);
                                        final AlertDialog alertDialog = dialogBuilder.create();
                                        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                                        alertDialog.setCancelable(false);
                                        alertDialog.show();
                                        int width = (int)(getResources().getDisplayMetrics().widthPixels*0.75);
                                        alertDialog.getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
                                        final TextView       txtOk      = alertView.findViewById(R.id.txtOk);
                                        final TextView txtMessage = alertView.findViewById(R.id.txtMessage);
                                        txtMessage.setText(mModel.getMessage());
                                        txtOk.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                txtOk.setEnabled(false);
                                                alertDialog.dismiss();
                                                // Starts the main screen from the context passed by
                                                // onPostExecute, which is this activity.
                                                Intent intent = new Intent(context, MainViewPager.class);
                                                intent.putExtra(ResourceUtils.KEY_DEVICE_TAB, "0");
                                                intent.putExtra(ResourceUtils.KEY_EVENT, ResourceUtils.VALUE_ACION_CALLBACK);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                context.startActivity(intent);
                                                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                                finish();
                                            }
                                        });
                                    }
                                    else {
                                        // Stored for onResume, which shows it in the same
                                        // notification dialog.
                                        msg = mModel.getMessage();
                                        is_connected_success_existed_background = true;
                                    }
                                }
                            } catch (IOException e) {
                                // Reading the body failed, so the run is treated as a pairing
                                // failure.
                                e.printStackTrace();
                                if(active) {
                                    tvSuccess.setText(getResources().getString(R.string.sm_step3_title));
                                    Intent intent = new Intent(SmartLinkStep3Activity.this, SmartLinkStepFailActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                    finish();
                                }else {
                                    is_connected_fail_background = true;
                                }
                            }
                        }else{
                            // A non-2xx HTTP response is treated like a pairing failure.
                            if(active) {
                                tvSuccess.setText(getResources().getString(R.string.sm_step3_title));
                                Intent intent = new Intent(SmartLinkStep3Activity.this, SmartLinkStepFailActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                finish();
                            }else {
                                is_connected_fail_background = true;
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Network-level failure follows the same foreground/background split as
                        // every other failure.
                        if(active) {
                            tvSuccess.setText(getResources().getString(R.string.sm_step3_title));
                            Intent intent = new Intent(SmartLinkStep3Activity.this, SmartLinkStepFailActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            overridePendingTransition(R.anim.right_in, R.anim.left_out);
                            finish();
                        }else {
                            is_connected_fail_background = true;
                        }
                    }
                });
    }

    /**
     * Sends an update that sets only the name; every other field goes as an empty string. On an OK
     * status it closes the rename dialog and returns to the main screen; on another status it
     * shows the server message; transport failures are ignored.
     */
    @Override
    public void ActionClickDone(String name, int i) {
        Log.e(TAG, name);
        String mLanguageCode = ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(mContext));

        String deviceId = "";
        // Without a parsed device the request goes out with an empty id.
        if(mDevice != null) deviceId = mDevice.getId();

        RetrofitClient.GetClient().create(APIService.class).GetDataUpdateDevice(mToken,
               deviceId,
                name,
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                mLanguageCode).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A reply that arrives while paused, or one with an HTTP error, is dropped without
                // feedback.
                if(response.isSuccessful() && active ){
                    try {

                        String responseMessage = response.body().string();
                        UltisModel mModel = UltisModel.fromJson(responseMessage);
                        Log.e(TAG, responseMessage);
                        if(   mModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)){

                            mDialog.dismiss();
                            Intent mIntent = new Intent(mContext, MainViewPager.class);
                            mIntent.putExtra(ResourceUtils.KEY_DEVICE_TAB,"0");
                            mIntent.putExtra(ResourceUtils.KEY_EVENT, ResourceUtils.VALUE_ACION_CALLBACK);
                            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            mContext.startActivity(mIntent);
                            overridePendingTransition(R.anim.right_in, R.anim.left_out);
                            finish();
                        }
                        else {

                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SmartLinkStep3Activity.this);
                            View alertView               = getLayoutInflater().inflate(R.layout.dialog_notificaton, null);
                            dialogBuilder.setView(alertView);
                            final AlertDialog alertDialog = dialogBuilder.create();
                            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                            alertDialog.setCancelable(false);
                            alertDialog.show();
                            int width = (int)(getResources().getDisplayMetrics().widthPixels*0.75);
                            alertDialog.getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
                            final TextView       txtOk      = alertView.findViewById(R.id.txtOk);
                            final TextView txtMessage = alertView.findViewById(R.id.txtMessage);
                            txtMessage.setText(mModel.getMessage());
                            txtOk.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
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

    /**
     * Cancelling the rename dialog triggers no action here.
     */
    @Override
    public void ActionClickCancel() {

    }

}
