/*
 * Collects the home Wi-Fi name and password on the device-hotspot step and hands them to
 * APOnlineStep4Activity as the SSID and PASS extras, together with the phone's current Wi-Fi name
 * under ResourceUtils.KEY_MAC_DEVICE. The values are also saved through ResourceUtils so onCreate
 * can prefill them on the next attempt. onResume re-enables the buttons that taps disable, hides
 * the no-internet overlay and registers a connectivity receiver that onPause unregisters. Back and
 * the close link only finish this screen, with the reverse slide animation.
 */
package com.torvidor.dooralarm.AddDevice.APOnline;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.torvidor.dooralarm.BroadcastReceiver.MyBroadcastCheckInternet;
import com.torvidor.dooralarm.R;
import com.torvidor.dooralarm.Utils.ResourceUtils;

/**
 * AP mode step 3: the phone is on the device's hotspot; the user types the home Wi-Fi name and
 * password that step 4 sends to the device. The hotspot name (DOOR_...) names the device in step
 * 4's messages.
 */
public class APOnlineStep3Activity extends AppCompatActivity implements View.OnClickListener {
    private EditText edtID, edtPass;
    private Button btnNextStep;
    private TextView txtClose;
    /**
     * Made fresh in each onResume and unregistered in onPause; null until the first resume.
     */
    private BroadcastReceiver MyReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take effect, and
        // the light-status-bar flag gives dark icons so they show on the white bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(getResources().getColor(R.color.colorWhite));
        setContentView(R.layout.activity_aponline_step3);
        edtID = findViewById(R.id.edtID);
        edtPass = findViewById(R.id.edtPass);
        btnNextStep = findViewById(R.id.btnNextStep);
        txtClose = findViewById(R.id.txtClose);
        ConstraintLayout mainLayout = findViewById(R.id.mainLayout);
        // Tapping the empty background reaches the mainLayout case in onClick, which only hides
        // the keyboard.
        mainLayout.setOnClickListener(this);
        btnNextStep.setOnClickListener(this);
        txtClose.setOnClickListener(this);
        // The phone is on the device hotspot now, so the home Wi-Fi is prefilled from the one
        // saved by the last add-device attempt
        String wifiSSID = ResourceUtils.GetWifiSSID(this);
        // The password is only prefilled alongside a saved name; with no saved name both fields
        // stay empty.
        if (wifiSSID != null && !wifiSSID.isEmpty()) {
            edtID.setText(wifiSSID);
            edtPass.setText(ResourceUtils.GetWifiPassword(this));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both were disabled by the tap that left this screen, so coming back from step 4 must
        // enable them again.
        btnNextStep.setEnabled(true);
        txtClose.setEnabled(true);
        RelativeLayout rlLoadingErrorInternet = findViewById(R.id.rlLoadingErrorInternet);
        if (rlLoadingErrorInternet != null) {
            rlLoadingErrorInternet.setVisibility(View.GONE);
        }
        // Registered here and removed in onPause, so the receiver only runs while this screen is
        // in front.
        MyReceiver = new MyBroadcastCheckInternet();
        registerReceiver(MyReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onPause() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; it is caught and printed so the pause goes on.
        try {
            if (MyReceiver != null) {
                unregisterReceiver(MyReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * Name of the Wi-Fi the phone is on (the device hotspot), without the quotes Android adds.
     */
    private String GetDeviceHotspot() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String ssid = wifiManager.getConnectionInfo().getSSID();
        // getSSID wraps names it can decode in double quotes, e.g. "HomeNet" with quotes (9 chars)
        // becomes substring(1, 8) = HomeNet; values without both quotes, and null, come back
        // unchanged.
        if (ssid != null && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnNextStep:
                closeKeyboard();
                // The name is trimmed but the password is not, so spaces inside or around a
                // password are kept.
                String ssid = edtID.getText().toString().trim();
                String pass = edtPass.getText().toString();
                // Only an empty name blocks the next step; an empty password is accepted and sent.
                if (ssid.isEmpty()) {
                    Toast.makeText(this, R.string.null_input, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Disabled so a double tap starts one step 4; onResume re-enables it.
                btnNextStep.setEnabled(false);
                ResourceUtils.SaveWifiSSID(this, ssid);
                ResourceUtils.SaveWifiPassword(this, pass);
                Intent intent = new Intent(APOnlineStep3Activity.this, APOnlineStep4Activity.class);
                intent.putExtra("SSID", ssid);
                intent.putExtra("PASS", pass);
                // Read at tap time, so it is whatever network the phone is on at that moment.
                intent.putExtra(ResourceUtils.KEY_MAC_DEVICE, GetDeviceHotspot());
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;
            case R.id.txtClose:
                txtClose.setEnabled(false);
                onBackPressed();
                break;
            case R.id.mainLayout:
                closeKeyboard();
                break;
            default:
                break;
        }
    }

    private void closeKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }
}
