/*
 * Acts as the launch screen: it applies the saved language, reads the stored user name, password
 * and token to choose the next screen, and then closes itself. With all three present it opens
 * MainViewPager, carrying a device id and an action taken from the launch extras; otherwise it
 * opens FirstUserActivity or LoginActivity. The static isRunning flags of MainViewPager and
 * LoginActivity decide between a launch delayed 2 seconds on a Timer thread and an immediate one.
 * The forwarded intent also gets an event value chosen from the device id and action. onDestroy
 * cancels any pending timer. On Android 13 and later, each resume also asks for the notification
 * permission if it is not yet granted.
 */
package com.torvidor.dooralarm;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.torvidor.dooralarm.Login.LoginActivity;
import com.torvidor.dooralarm.Main.FirstUserActivity;
import com.torvidor.dooralarm.Main.MainViewPager;
import com.torvidor.dooralarm.Utils.ResourceUtils;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity {

    /**
     * Device id forwarded to the next screen. It can become null when the launch intent carries
     * neither an "id" extra nor a KEY_ID_DEVICE extra.
     */
    private String IDDevice = "";

    /**
     * Action forwarded to the next screen; stays empty when the launch intent has no "action"
     * extra.
     */
    private String ACTION = "";

    /**
     * 1 selects Vietnamese in CheckUserLanguage and any other value selects English; refreshed
     * from storage in onCreate.
     */
    private int USER_LANGUAGE = 1;

    /**
     * Holds the 2-second delayed launch. It is cancelled in onDestroy so a pending task does not
     * open a screen after this activity is gone.
     */
    private Timer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Applies the saved language, Vietnamese when none is saved, before reading it back.
        SetLanguageDefault();
        USER_LANGUAGE = ResourceUtils.GetUserLanguage(MainActivity.this);
        CheckLoginAlReady();
    }

    private void checkAndRequestNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions skip the
        // request; 1 is the request code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on every resume so the locale keeps the saved language after a configuration
        // change or return from another app.
        SetLanguageDefault();
        checkAndRequestNotificationPermission();
    }

    @Override
    protected void onDestroy() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroy();
    }

    public void CheckLoginAlReady() {
        String userName = "";
        String userPass = "";
        String userToken = "";
        String Token_firebae = "";
        int LANGUAGE = 0;
        userName = com.torvidor.dooralarm.Utils.ResourceUtils.GetUserName(MainActivity.this);
        userPass = com.torvidor.dooralarm.Utils.ResourceUtils.GetUserPass(MainActivity.this);
        userToken = com.torvidor.dooralarm.Utils.ResourceUtils.GetUserToken(MainActivity.this);
        Token_firebae = com.torvidor.dooralarm.Utils.ResourceUtils.GetNotiToken(MainActivity.this);
        LANGUAGE = ResourceUtils.GetUserLanguage(MainActivity.this);

        // All three stored values must be non-null and non-empty for the logged-in path. If any
        // one is missing, the user is sent to the first-use or login screen.
        if (userName != null && userPass != null && !userName.isEmpty() && !userPass.isEmpty() &&
                userToken != null && !userToken.isEmpty()) {
            //region Kiểm tra có Intent hay chưa
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                if (extras.getString("id") != null) {
                    // An "id" extra of "false" means no device and clears IDDevice. Any other
                    // value is used as is, and a missing one falls back to the KEY_ID_DEVICE
                    // extra.
                    if (extras.getString("id").equals("false")) {
                        IDDevice = "";
                    } else {
                        IDDevice = extras.getString("id");
                    }
                } else {
                    IDDevice = getIntent().getStringExtra(ResourceUtils.KEY_ID_DEVICE);
                }
                if (extras.getString("action") != null) {
                    ACTION = extras.getString("action");
                } else {
                    ACTION = "";
                }
            } else {
                IDDevice = getIntent().getStringExtra(ResourceUtils.KEY_ID_DEVICE);
            }
            //endregion
            if (!MainViewPager.isRunning) {
                mTimer = new Timer();
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Log.e("MainActivity", "Sleeping: " + "IDDevice: " + IDDevice + " " + "ACTION: " + ACTION);
                        Intent intent = new Intent(MainActivity.this, MainViewPager.class);
                        // CLEAR_TOP drops any activities above an existing MainViewPager instance
                        // in its task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra(ResourceUtils.KEY_ID_DEVICE, IDDevice);
                        intent.putExtra(ResourceUtils.KEY_ACTION, ACTION);
                        // A non-empty device id wins over the action. With id "abc" and action
                        // NOTIFY_OVER_QUOTE the event is VALUE_ACION_BACKGROUND. With an empty or
                        // null id and that action the event is VALUE_ACION_CALLBACK_BUYCALL. With
                        // neither, no event extra is added.
                        if (IDDevice != null && IDDevice.length() > 0) {
                            intent.putExtra(ResourceUtils.KEY_EVENT, ResourceUtils.VALUE_ACION_BACKGROUND);
                        } else if (ACTION != null && ACTION.equals(ResourceUtils.NOTIFY_OVER_QUOTE)) {
                            intent.putExtra(ResourceUtils.KEY_EVENT, ResourceUtils.VALUE_ACION_CALLBACK_BUYCALL);
                        }
                        startActivity(intent);
                        // finish removes this launch screen so Back does not return to it.
                        finish();
                    }
                }, 2000);
            } else {
                Log.e("MainActivity", "Running");
                Intent intent = new Intent(MainActivity.this, MainViewPager.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(ResourceUtils.KEY_ID_DEVICE, IDDevice);
                intent.putExtra(ResourceUtils.KEY_ACTION, ACTION);
                if (IDDevice != null && IDDevice.length() > 0) {
                    intent.putExtra(ResourceUtils.KEY_EVENT, ResourceUtils.VALUE_ACION_BACKGROUND);
                } else if (ACTION != null && ACTION.equals(ResourceUtils.NOTIFY_OVER_QUOTE)) {
                    intent.putExtra(ResourceUtils.KEY_EVENT, ResourceUtils.VALUE_ACION_CALLBACK_BUYCALL);
                }
                startActivity(intent);
                finish();
            }

        } else {
            Log.e("MainActivity", "Status: " + MainViewPager.isRunning + " Status: " + LoginActivity.isRuning);
            // On a first launch with neither screen running, it waits 2000 ms and opens
            // FirstUserActivity without forwarding any extras.
            if (!MainViewPager.isRunning && !LoginActivity.isRuning) {
                mTimer = new Timer();
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(MainActivity.this, FirstUserActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }, 2000);
            } else {
                // When MainViewPager or LoginActivity is already running, the extras are read with
                // the same "false" rule and handed straight to LoginActivity with the same event
                // choice.
                Bundle extras = getIntent().getExtras();
                String id = extras != null ? extras.getString("id") : null;
                if (id != null) {
                    IDDevice = id.equals("false") ? "" : id;
                } else {
                    IDDevice = getIntent().getStringExtra(ResourceUtils.KEY_ID_DEVICE);
                }
                if (extras != null && extras.getString("action") != null) {
                    ACTION = extras.getString("action");
                }
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(ResourceUtils.KEY_ID_DEVICE, IDDevice);
                intent.putExtra(ResourceUtils.KEY_ACTION, ACTION);
                if (IDDevice != null && IDDevice.length() > 0) {
                    intent.putExtra(ResourceUtils.KEY_EVENT, ResourceUtils.VALUE_ACION_BACKGROUND);
                } else if (ACTION != null && ACTION.equals(ResourceUtils.NOTIFY_OVER_QUOTE)) {
                    intent.putExtra(ResourceUtils.KEY_EVENT, ResourceUtils.VALUE_ACION_CALLBACK_BUYCALL);
                }
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Uses the USER_LANGUAGE field set in onCreate, while SetLanguageDefault rereads storage. Both
     * change the base context's Resources configuration in place.
     */
    public void CheckUserLanguage() {
        Locale myLocale;
        if (USER_LANGUAGE == 1) {
            myLocale = new Locale("vi", "VN");
        } else {
            myLocale = new Locale("en", "US");
        }
        Resources res = getBaseContext().getResources();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(conf, getBaseContext().getResources().getDisplayMetrics());
    }

    public void SetLanguageDefault() {
        // This local shadows the field, so the USER_LANGUAGE field is not updated here.
        int USER_LANGUAGE = ResourceUtils.GetUserLanguage(MainActivity.this);
        Locale myLocale;
        if (USER_LANGUAGE == 1) {
            myLocale = new Locale("vi", "VN");
        } else {
            myLocale = new Locale("en", "US");
        }
        Resources res = getBaseContext().getResources();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(conf, getBaseContext().getResources().getDisplayMetrics());
    }

}
