/*
 * Collects the Wi-Fi SSID and password that a device will be provisioned with, then hands them,
 * plus the connected access point's BSSID, to SmartLinkStep3Activity. onCreate checks or requests
 * location permission by platform level. onResume then registers a network-state receiver whose
 * callbacks fill the SSID field through onWifiChanged, and refill a password saved by
 * ResourceUtils when the SSID matches. Two connectivity receivers are also registered on every
 * resume and unregistered in onPause; one of them can open a dialog leading to system Wi-Fi
 * settings. The static active flag limits that dialog to while the screen is between onResume and
 * onPause.
 */
package com.torvidor.dooralarm.AddDevice.SmartLink;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.espressif.iot.esptouch.util.ByteUtil;
import com.torvidor.dooralarm.BroadcastReceiver.MyBroadcastCheckInternet;
import com.torvidor.dooralarm.R;
import com.torvidor.dooralarm.Utils.EspUtils;
import com.torvidor.dooralarm.Utils.NetworkUtils;
import com.torvidor.dooralarm.Utils.ResourceUtils;

public class SmartLinkStep2Activity extends AppCompatActivity implements View.OnClickListener {

    private EditText edtID, edtPass;
    private RelativeLayout rlConnect;
    private ConstraintLayout mainLayout;
    private ImageButton btnEyePassword, imgBtnSwitch;
    private TextView txtIntroWifi;

    /**
     * BSSID of the connected access point as last reported to onWifiChanged. It stays empty if no
     * connected Wi-Fi info has arrived, and is passed unchanged to step 3.
     */
    private String mBSSID = "";
    private static final String TAG = "SmartLinkStep2Activity";
    /**
     * Internet-check receiver, created anew in every onResume and unregistered in onPause; null
     * before the first resume.
     */
    private BroadcastReceiver MyReceiver = null;
    @Override
    public void onClick(View view) {

        // isClicked blocks further taps until onResume clears it, so step 3 cannot be started
        // twice. An empty SSID or password shows a toast and re-opens the guard. Otherwise the
        // pair is saved before navigating, so a later onWifiChanged for the same SSID can refill
        // the password.
        if (view == rlConnect) {
            if (!isClicked) {
                isClicked = true;

                if(edtID.getText().toString().equals("") || edtPass.getText().toString().equals("")) {
                    Toast.makeText(this, getResources().getString(R.string.null_input), Toast.LENGTH_SHORT).show();
                    isClicked = false;
                }
                else {
                    Log.e(TAG, "Click");
                    closeKeyboard();
                    updateWifiInfo(edtID.getText().toString(), edtPass.getText().toString());
                    Intent txt = new Intent(SmartLinkStep2Activity.this, SmartLinkStep3Activity.class);
                    txt.putExtra("SSID", edtID.getText().toString());
                    txt.putExtra("PASS", edtPass.getText().toString());
                    txt.putExtra("BSSID", mBSSID);
                    startActivity(txt);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            }
        }

        // The button disables itself until onResume re-enables it, so repeated taps cannot stack
        // several settings screens.
        if (view == imgBtnSwitch) {
            imgBtnSwitch.setEnabled(false);
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }

        // Same one-shot pattern as the settings button: disabled on tap and re-enabled in
        // onResume.
        if (view == txtIntroWifi) {
            txtIntroWifi.setEnabled(false);
            Intent txt = new Intent(SmartLinkStep2Activity.this, IntroWifiSettingActivity.class);
            startActivity(txt);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }

    /**
     * Tap guard for the connect button; reset to false in onResume and after a rejected empty
     * input.
     */
    private boolean isClicked;

    private static final int REQUEST_PERMISSION = 0x01;

    /**
     * Static, so shared by every instance of this activity; onCreate resets it and sets it from
     * the permission state. onResume registers the Wi-Fi receiver only when it is true.
     */
    private static boolean isTurnOnLocationPermission;
    /**
     * Holds the SSID field's text from just before onWifiChanged overwrites it, so a change of
     * network can be detected.
     */
    private String oldSSID = "";

    /**
     * Tracks whether mReceiver is registered, so onResume never registers it twice and onPause
     * only unregisters it when needed.
     */
    private boolean isRegisterBroadcastWifiChange;

    /**
     * True between onResume and onPause; CheckPermissionWifi shows its dialog only while it is
     * true.
     */
    static boolean active = false;

    /**
     * Network-state broadcasts use the WifiInfo carried in the extra when present, and fall back
     * to WifiManager.getConnectionInfo otherwise. A location-provider change also re-reads the
     * connection info, so the SSID field is refreshed when location services are switched on or
     * off.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            Log.e(TAG, "onReceive");
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            switch (action) {
                case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                    Log.e(TAG, "NETWORK_STATE_CHANGED_ACTION");
                    WifiInfo wifiInfo;
                    if (intent.hasExtra(WifiManager.EXTRA_WIFI_INFO)) {
                        Log.e(TAG, "EXTRA_WIFI_INFO");
                        wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                    } else {
                        Log.e(TAG, "getConnectionInfo");
                        wifiInfo = wifiManager.getConnectionInfo();
                    }

                    onWifiChanged(wifiInfo);
                    break;
                case LocationManager.PROVIDERS_CHANGED_ACTION:
                    Log.e(TAG, "PROVIDERS_CHANGED_ACTION");
                    onWifiChanged(wifiManager.getConnectionInfo());
                    onLocationChanged();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * On each connectivity change this asks NetworkUtils for a status code and opens the Wi-Fi
     * dialog only when that code is 2.
     */
    private BroadcastReceiver getMyReceiverG = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int status = NetworkUtils.getConnectivityStatusString(context);
            if (status == 2) {
                CheckPermissionWifi();
            }
        }
    };

    /**
     * Set on the first registration and never cleared, so after the first resume onPause always
     * tries to unregister; its try/catch absorbs any failure.
     */
    private boolean mReceiverGRegistered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(getResources().getColor(R.color.colorWhite));
        setContentView(R.layout.activity_smart_link_step2);

        active = true;

        // Reset per creation because the flag is static and may still hold a value from an earlier
        // instance.
        isTurnOnLocationPermission = false;
        isRegisterBroadcastWifiChange = false;

        edtID = findViewById(R.id.edtID);
        edtPass = findViewById(R.id.edtPass);
        rlConnect = findViewById(R.id.rlConfirm);
        mainLayout = findViewById(R.id.clMainLayout);
        btnEyePassword = findViewById(R.id.btnEyePassword);
        imgBtnSwitch = findViewById(R.id.imgBtnSwitch);
        txtIntroWifi = findViewById(R.id.txtIntroWifi);
        imgBtnSwitch.setOnClickListener(this);
        // Press-and-hold reveal: ACTION_DOWN switches to plain text and ACTION_UP or ACTION_CANCEL
        // back to password input, keeping the cursor at the end after each switch. Returning true
        // consumes the touch, so the button never receives a click.
        btnEyePassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        // show the password while the button is pressed
                        edtPass.setInputType(InputType.TYPE_CLASS_TEXT);
                        edtPass.setSelection(edtPass.getText().length());

                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        edtPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        edtPass.setSelection(edtPass.getText().length());
                        break;
                }
                return true;
            }
        });
        rlConnect.setOnClickListener(this);
        txtIntroWifi.setOnClickListener(this);

        // Replaces the default action bar with a custom title layout; tvTitle is looked up only
        // after setCustomView has inflated it.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.item_title_action_bar);
        TextView textTitle = findViewById(R.id.tvTitle);
        textTitle.setText(getResources().getString(R.string.connect_pass_hint));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        boolean foregroundLocationPermissionApproved;

        /*
         Reading the Wi-Fi SSID needs location permission,
         so request it here when it is missing.
         */
        if (isSDKQ()){
            // Taken only when SDK_INT equals Q. Fine location alone sets the flag, because the
            // background result only changes the log. Without fine location, both permissions are
            // requested and the flag waits for onRequestPermissionsResult.
            foregroundLocationPermissionApproved = ActivityCompat.checkSelfPermission(SmartLinkStep2Activity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            if (foregroundLocationPermissionApproved) {
                // check background location
                boolean backgroundLocationPermissionApproved =
                        ActivityCompat.checkSelfPermission(SmartLinkStep2Activity.this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;

                if (backgroundLocationPermissionApproved) {
                    // All granted
                    Log.e(TAG, "backgroundLocationPermissionApproved");
                    isTurnOnLocationPermission = true;
                } else {
                    // Only foreground location is granted, which is enough here
                    Log.e(TAG, " App can only access location in the foreground. Display a dialog");
                    isTurnOnLocationPermission = true;
                }
            }
            else {
                // No location permission at all: request foreground and background
                Log.e(TAG, " App doesn't have access to the ic_device's location at all. Make full request");
                isTurnOnLocationPermission = false;
                ActivityCompat.requestPermissions(SmartLinkStep2Activity.this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION}, REQUEST_PERMISSION);
            }
        }
        else if (isSDKAtMostP()){
            // isSDKAtMostP is true for every level up to and including P, so all of those levels
            // check and request fine location only.
            foregroundLocationPermissionApproved = ContextCompat.checkSelfPermission(SmartLinkStep2Activity.this,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            // check ACCESS_FINE_LOCATION permission
            if (foregroundLocationPermissionApproved){
                Log.e(TAG, "31");
                isTurnOnLocationPermission = true;
            }
            else {
                isTurnOnLocationPermission = false;

                String[] permissons = new String []{Manifest.permission.ACCESS_FINE_LOCATION};
                ActivityCompat.requestPermissions(SmartLinkStep2Activity.this, permissons, REQUEST_PERMISSION);
            }
        }
        else {
            // Reached on levels above Q, which check and request fine location like the levels
            // up to P.
            Log.e(TAG, "3");
            if (ContextCompat.checkSelfPermission(SmartLinkStep2Activity.this,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                isTurnOnLocationPermission = true;
            }
            else {
                isTurnOnLocationPermission = false;
                ActivityCompat.requestPermissions(SmartLinkStep2Activity.this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION);
            }
        }

        // event close keyboard
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the background dismisses the soft keyboard.
                closeKeyboard();
            }
        });
    }

    @Override
    protected void onResume() {
        active = true;
        // Re-opens the tap guards closed by taps that launched other screens. A permission granted
        // through onRequestPermissionsResult takes effect here, on the following resume.
        isClicked = false;
        txtIntroWifi.setEnabled(true);
        imgBtnSwitch.setEnabled(true);
        if (!isRegisterBroadcastWifiChange ) {
            if (isTurnOnLocationPermission)
                registerBroadcastReceiverWifiChange();
        }

        // Both connectivity receivers are registered on every resume and released in onPause,
        // keeping each registration paired with one unregistration.
        RegisterBroadcastReceiver();
        RegisterBroadcastReceiverG();
        super.onResume();
    }

    /**
     * Hides the no-internet layout if the current layout contains it, then creates a fresh
     * MyBroadcastCheckInternet and registers it for CONNECTIVITY_ACTION through broadcastIntent.
     */
    private void RegisterBroadcastReceiver() {
        RelativeLayout layoutInternet = findViewById(R.id.rlLoadingErrorInternet);
        if (layoutInternet != null){
            layoutInternet.setVisibility(View.GONE);
        }

        MyReceiver = new MyBroadcastCheckInternet();
        broadcastIntent();
    }

    private void RegisterBroadcastReceiverG(){
        registerReceiver(getMyReceiverG, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        mReceiverGRegistered = true;
    }

    /**
     * True only when both the saved SSID and the saved password are non-null and non-empty.
     */
    private boolean isSavedWifiInfo() {
        String wifissid = ResourceUtils.GetWifiSSID(this);
        String wifipass = ResourceUtils.GetWifiPassword(this);

        if (wifissid != null && wifipass != null && wifissid.length() > 0 && wifipass.length() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Exact, case-sensitive comparison with the saved SSID; for example "Home" against "home"
     * gives false. A null or empty value on either side also gives false.
     */
    private boolean isEqualSSID(String subSSID) {

        String wifissid = ResourceUtils.GetWifiSSID(this);

        if (wifissid != null && subSSID != null && wifissid.length() > 0 && subSSID.length() > 0 && wifissid.equals(subSSID)) {
            return true;
        }
        return false;
    }

    /**
     * Called on confirm, so the stored pair is always the last one the user submitted.
     */
    private void updateWifiInfo(String wifissid, String wifipass) {
        ResourceUtils.SaveWifiSSID(this, wifissid);
        ResourceUtils.SaveWifiPassword(this, wifipass);
    }
    public void broadcastIntent() {
        if (MyReceiver != null){
            registerReceiver(MyReceiver, new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }
    /**
     * Mirrors onResume's registrations. Each unregistration sits in its own try/catch, so one
     * failure cannot skip the others or super.onPause.
     */
    @Override
    public void onPause() {
        active = false;
        unRegisterBroadcastReceiverWifiChange();
        try {
            if (MyReceiver != null){
                unregisterReceiver(MyReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (mReceiverGRegistered) {
                unregisterReceiver(getMyReceiverG);
            }
        }catch (Exception e){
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
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shows a non-cancelable dialog 75% of the screen wide; for example, a 1080 px wide display
     * gives 810 px. Cancel only dismisses it, while OK dismisses it and opens system Wi-Fi
     * settings. Each button disables itself so a second tap is ignored.
     */
    private void CheckPermissionWifi(){
        if (active) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SmartLinkStep2Activity.this);
            LayoutInflater dialogInfito = SmartLinkStep2Activity.this.getLayoutInflater();
            View dialogView = dialogInfito.inflate(R.layout.dialog_check_wifi_internet, null);
            dialogBuilder.setView(dialogView);

            AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            alertDialog.setCancelable(false);
            alertDialog.show();

            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int width = (int) (displayMetrics.widthPixels * 0.75);
            int height = ActionBar.LayoutParams.WRAP_CONTENT;

            alertDialog.getWindow().setLayout(width, height);

            TextView txtMessage = dialogView.findViewById(R.id.txtMessage);
            TextView txtCancel = dialogView.findViewById(R.id.txtCancel);
            TextView txtOK = dialogView.findViewById(R.id.txtOk);



            txtCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    txtCancel.setEnabled(false);
                    alertDialog.dismiss();
                }
            });

            txtOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    txtOK.setEnabled(false);

                    alertDialog.dismiss();
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            });
        }
    }

    /**
     * Only the first result, fine location, is checked, so a denied background permission still
     * sets the flag.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,  String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && !mDestroyed) {
                // Have full permission
                isTurnOnLocationPermission = true;
            }
        }
    }

    private boolean mDestroyed = false;

    /**
     * The flag is cleared before unregisterReceiver, so even if that call throws, later pauses
     * won't try again.
     */
    private void unRegisterBroadcastReceiverWifiChange() {
        try {
            if (isRegisterBroadcastWifiChange) {
                if (mReceiver != null) {
                    isRegisterBroadcastWifiChange = false;
                    unregisterReceiver(mReceiver);
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * True for any SDK_INT up to and including P; for example, 26 and 28 give true and 29 gives
     * false.
     */
    private boolean isSDKAtMostP() {
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.P;
    }

    /**
     * True only when SDK_INT equals Q exactly.
     */
    private boolean isSDKQ() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.Q;
    }

    /**
     * Provider-change broadcasts are added only when one of the two level checks holds; on other
     * levels the receiver hears network-state changes only. Registration sets
     * isRegisterBroadcastWifiChange for the matching unregistration.
     */
    private void registerBroadcastReceiverWifiChange() {
        final IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        if (isSDKAtMostP()) {
            filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        }
        else if (isSDKQ()){
            filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        }
        registerReceiver(this.mReceiver, filter);
        isRegisterBroadcastWifiChange = true;
    }

    private void onWifiChanged(WifiInfo info) {
        Log.e(TAG, "info: " + info + "--- getNetworkId: " + (info != null ? info.getNetworkId() : -1));
        // A network id of -1 means no Wi-Fi network is connected; the field is then left
        // unchanged.
        boolean isWifiConnected = info != null && info.getNetworkId() != -1;
        if (!isWifiConnected) {
            Log.e(TAG, "not connect");
        } else {

            String ssid = info.getSSID();
            // The platform reports a UTF-8 SSID inside double quotes, so "\"Home\"" becomes Home;
            // an unquoted SSID passes through unchanged.
            if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }

            oldSSID = edtID.getText().toString();

            edtID.setText(ssid);
            // The password is cleared only when the detected SSID differs from what was in the
            // field. It is then refilled from storage if that SSID matches the saved one.
            if(oldSSID != null && !oldSSID.equals(edtID.getText().toString()))
            {
                edtPass.getText().clear();
            }
            if (isSavedWifiInfo()) {
                // CHECK WIFI đã lưu có trùng với wifi đang kết hay không?
                if(isEqualSSID(edtID.getText().toString()))
                {
                    edtPass.setText(ResourceUtils.GetWifiPassword(this));
                }
            }
            edtID.setTag(ByteUtil.getBytesByString(ssid));
            // The tag ends up holding the raw SSID bytes taken from the WifiInfo through EspUtils,
            // not the quote-stripped text.
            byte[] ssidOriginalData = EspUtils.getOriginalSsidBytes(info);
            edtID.setTag(ssidOriginalData);
            String bssid = info.getBSSID();
            Log.e(TAG, bssid);
            mBSSID = bssid;
            int frequency = info.getFrequency();
            // Frequency is in MHz; for example, 5180 falls inside the range and 2437 does not. A
            // match is only logged and does not block continuing.
            if (frequency > 4900 && frequency < 5900) {
                // Connected 5G wifi. Device does not support 5G
                Log.e(TAG, "Device does not support 5G");
            }
        }
    }

    /**
     * Location services count as on when either the GPS or the network provider is enabled; the
     * result is only logged.
     */
    private void onLocationChanged() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean locationServiceEnable = false;
        if (locationManager != null) {
            boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (gps || network) {
                locationServiceEnable = true;
            }
        }

        if (!locationServiceEnable){
            Log.e(TAG, "location error");
        }
    }


    /**
     * Does nothing when no view has focus, because the window token is taken from the focused
     * view.
     */
    private void closeKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(this.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
