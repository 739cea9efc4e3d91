/*
 * Shows Wi-Fi setup guidance under a custom action bar title and opens the system Wi-Fi settings
 * from its one button. The button is disabled on tap and enabled again in onResume, which runs
 * when the user comes back from Settings; onResume also hides the no-internet overlay and
 * registers a connectivity receiver that onPause removes. Back and the up arrow finish with the
 * reverse slide.
 */
package com.torvidor.dooralarm.AddDevice.SmartLink;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.torvidor.dooralarm.BroadcastReceiver.MyBroadcastCheckInternet;
import com.torvidor.dooralarm.R;

/**
 * Explains which Wi-Fi the phone must be on for SmartLink (the home 2.4 GHz network the device
 * will use) and opens the system Wi-Fi settings.
 */
public class IntroWifiSettingActivity extends AppCompatActivity {
    private Button btnOpenWifi;
    private BroadcastReceiver MyReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(getResources().getColor(R.color.colorWhite));
        setContentView(R.layout.activity_intro_wifi_setting);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.item_title_action_bar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.sc_intro_wifi_title);
        btnOpenWifi = findViewById(R.id.btnOpenWifi);
        btnOpenWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays disabled while Settings is in front; onResume re-enables it on return.
                btnOpenWifi.setEnabled(false);
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                // FLAG_ACTIVITY_NEW_TASK asks Android to start Settings as a task of its own
                // rather than inside this app's task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        btnOpenWifi.setEnabled(true);
        RelativeLayout rlLoadingErrorInternet = findViewById(R.id.rlLoadingErrorInternet);
        if (rlLoadingErrorInternet != null) {
            rlLoadingErrorInternet.setVisibility(View.GONE);
        }
        // Created each resume and unregistered in onPause so it only runs while this screen is
        // visible.
        MyReceiver = new MyBroadcastCheckInternet();
        registerReceiver(MyReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onPause() {
        // A receiver that is not registered makes unregisterReceiver throw; the exception is only
        // printed.
        try {
            if (MyReceiver != null) {
                unregisterReceiver(MyReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow shown by setDisplayHomeAsUpEnabled arrives with this id and behaves like
        // back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
