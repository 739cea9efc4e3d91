/*
 * Runs the second AP-online step. It checks location permission, listens for Wi-Fi and
 * location-provider broadcasts, and switches the main button between opening Wi-Fi settings and
 * moving on to step 3. The button switches to step 3 when the phone is on a network whose SSID
 * contains "DOOR_". onCreate decides whether permission is available, requesting it if not, and
 * records the result in isTurnOnLocationPermission. onResume registers the Wi-Fi receiver only
 * once that flag is set, or rechecks after a trip to the settings page, and onPause unregisters
 * both receivers. onClick reads the button's current label to decide its action. The version
 * branches treat SDK 29 exactly separately; SDK 28 or lower and SDK 30 and up share a branch that
 * asks for fine location only.
 */
package com.torvidor.dooralarm.AddDevice.APOnline;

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
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.torvidor.dooralarm.BroadcastReceiver.MyBroadcastCheckInternet;
import com.torvidor.dooralarm.R;

public class APOnlineStep2Activity extends AppCompatActivity implements View.OnClickListener {
    //Variables
    private TextView txtClose;
    private Button btnNextStep;
    /**
     * Connectivity receiver. A new instance is created on every resume and unregistered in
     * onPause.
     */
    private BroadcastReceiver MyReceiver = null;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSION = 1;
    private String TAG = "APOnlineStep2Activity";
    /**
     * True from registerBroadcastReceiverWifiChange until unRegisterBroadcastReceiverWifiChange.
     * It keeps mReceiver from being registered twice and keeps unregisterReceiver from being
     * called when nothing is registered.
     */
    private boolean isRegisterBroadcastWifiChange = false;
    /**
     * Set when the user leaves for the app settings page from the dialog, so the next onResume
     * rechecks permission. It is static, so it outlives one instance, and it is cleared in
     * onCreate and onDestroy.
     */
    private static boolean isSettingLocation = false;
    /**
     * Static gate for registering the Wi-Fi receiver in onResume. It is set once permission is
     * known to be usable or once any permission result arrives.
     */
    private static boolean isTurnOnLocationPermission = false;
    /**
     * Handles both registered actions and turns them into button-label updates through
     * onWifiChanged. A provider change also runs onLocationChanged.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A broadcast without an action is ignored, because the switch below cannot match a
            // null action.
            if (action == null) {
                return;
            }
            // WifiManager is taken from the application context, so the receiver's lookup does not
            // depend on the context it was delivered with.
            WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            switch (action) {
                case LocationManager.PROVIDERS_CHANGED_ACTION:
                    // A location on/off change does not carry Wi-Fi data, so the current
                    // connection is read again to refresh the button label.
                    onWifiChanged(wifiManager.getConnectionInfo());
                    onLocationChanged();
                    break;
                case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                    WifiInfo wifiInfo;
                    // The connection info carried in the broadcast is preferred. If the broadcast
                    // has none, the manager's current connection is used instead.
                    if (intent.hasExtra(WifiManager.EXTRA_WIFI_INFO)) {
                        wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                    } else {
                        wifiInfo = wifiManager.getConnectionInfo();
                    }
                    onWifiChanged(wifiInfo);
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(getResources().getColor(R.color.colorWhite));
        setContentView(R.layout.activity_aponline_step2);
        btnNextStep = findViewById(R.id.btnNextStep);
        txtClose = findViewById(R.id.txtClose);
        btnNextStep.setOnClickListener(this);
        txtClose.setOnClickListener(this);
        // The static flags would otherwise keep values from a previous instance, so every new
        // screen starts from a clean state.
        isSettingLocation = false;
        isTurnOnLocationPermission = false;
        isRegisterBroadcastWifiChange = false;

        // On SDK 29, fine location alone is enough to set the flag whether or not background
        // location is granted. If fine location is missing, both permissions are requested
        // together.
        if (isSDKQ()) {
            final boolean foregroundLocationPermissionApproved = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED;
            final boolean backgroundLocationPermissionApproved = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED;
            if (foregroundLocationPermissionApproved) {
                if (backgroundLocationPermissionApproved) {
                    Log.e(TAG, "backgroundLocationPermissionApproved");
                    isTurnOnLocationPermission = true;
                    // PERMISSION_GRANTED
                } else {
                    //App can only access location in the foreground.
                    Log.e(TAG, " App can only access location in the foreground. Display a dialog");
                    isTurnOnLocationPermission = true;
                }
            } else {
                //App doesn't have access to the device's location at all. Request foreground and background location.
                Log.e(TAG, " App doesn't have access to the ic_device's location at all. Make full request");
                isTurnOnLocationPermission = false;
                // The answer arrives in onRequestPermissionsResult, which sets the flag. The
                // following onResume then registers the Wi-Fi receiver.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                        REQUEST_PERMISSION);
            }
        } else if (isSDKNotQ()) {
            if (ContextCompat.checkSelfPermission(APOnlineStep2Activity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                String[] locationPermission = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
                isTurnOnLocationPermission = false;
                ActivityCompat.requestPermissions(APOnlineStep2Activity.this, locationPermission, REQUEST_PERMISSION);
            } else {
                Log.e(TAG, "31");
                isTurnOnLocationPermission = true;
            }
        } else {
            Log.e(TAG, "3");
            isTurnOnLocationPermission = true;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables controls that onClick disabled before leaving this screen.
        btnNextStep.setEnabled(true);
        txtClose.setEnabled(true);
        // If permission is ready, the receiver is registered now. Otherwise, after a trip to the
        // settings page, checkSettingLocation re-evaluates permission, and registration happens on
        // a later resume once the flag is true.
        if (!isRegisterBroadcastWifiChange && isTurnOnLocationPermission) {
            registerBroadcastReceiverWifiChange();
        } else {
            if (!isRegisterBroadcastWifiChange && isSettingLocation) {
                checkSettingLocation();
            }
        }
        // The connectivity receiver is registered on every resume regardless of location
        // permission.
        registerBroadcastReceiverInternetAvailable();
    }


    private void unRegisterBroadcastReceiverWifiChange() {
        try {
            // The flag is cleared before unregistering, so a failing unregister still leaves it
            // false and onResume can register again.
            if (isRegisterBroadcastWifiChange && mReceiver != null) {
                isRegisterBroadcastWifiChange = false;
                unregisterReceiver(mReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static settings-trip marker so a later instance does not run a stale recheck.
        isSettingLocation = false;
    }

    /**
     * Builds the same permission dialog as step 1. Here, Cancel only dismisses it, because onClick
     * has already re-enabled the button before showing it.
     */
    private void CheckLocationPermission() {
        AlertDialog.Builder builder = new AlertDialog.Builder(APOnlineStep2Activity.this);
        LayoutInflater layoutInflater = getLayoutInflater();
        View dialogView = layoutInflater.inflate(R.layout.dialog_check_location_permission, null);

        builder.setView(dialogView);
        AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setCancelable(false);
        alertDialog.show();
        // The dialog width is 85% of the screen width, applied after show(); for example, 1440 px
        // gives 1224 px.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.85);
        alertDialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        TextView txtMessage = dialogView.findViewById(R.id.txtMessage);
        TextView txtCancel = dialogView.findViewById(R.id.txtCancel);
        TextView txtOk = dialogView.findViewById(R.id.txtOk);
        txtCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                txtCancel.setEnabled(false);
                alertDialog.dismiss();
            }
        });
        txtOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                txtOk.setEnabled(false);
                alertDialog.dismiss();
                // Marks the trip to the settings page so the next onResume calls
                // checkSettingLocation if the receiver is not yet registered.
                isSettingLocation = true;
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        });

    }


    // registerBroadcastReceiverInternetAvailable
    private void registerBroadcastReceiverInternetAvailable() {
        // Hides the loading/error overlay before a fresh connectivity receiver is registered, so
        // every resume starts without it.
        RelativeLayout rlLoadingAnimationAndErrorMessage = findViewById(R.id.rlLoadingErrorInternet);
        if (rlLoadingAnimationAndErrorMessage != null) {
            rlLoadingAnimationAndErrorMessage.setVisibility(View.GONE);
        }
        MyReceiver = new MyBroadcastCheckInternet();
        broadcastIntent();
    }

    public void broadcastIntent() {
        if (MyReceiver != null) {
            registerReceiver(MyReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @Override
    public void onPause() {
        // The Wi-Fi receiver is unregistered on each pause, and the cleared flag lets onResume
        // register it again.
        unRegisterBroadcastReceiverWifiChange();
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
        // Finishes without starting a new screen, so the previous activity in the back stack (step
        // 1 if it is still there) shows again.
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action-bar home button behaves like back, with the same slide-out animation.
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnNextStep:
                // Disabled against repeated taps. onResume or the missing-permission branches
                // enable it again.
                btnNextStep.setEnabled(false);
                if (isSDKQ()) {

                    final boolean foregroundLocationPermissionApproved = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                            PackageManager.PERMISSION_GRANTED;
                    final boolean backgroundLocationPermissionApproved = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) ==
                            PackageManager.PERMISSION_GRANTED;
                    // Fine location alone allows moving on, and both inner branches do the same
                    // thing whether or not background location is granted.
                    if (foregroundLocationPermissionApproved) {
                        if (backgroundLocationPermissionApproved) {
                            // The label decides the action. The Wi-Fi label, set by onWifiChanged
                            // when there is no suitable network, opens system Wi-Fi settings; any
                            // other label opens step 3. Before any broadcast arrives, the label is
                            // whatever the layout defines.
                            if (btnNextStep.getText().toString().equals(getResources().getString(R.string.ap_step2_btn_wifi))) {
                                Intent wifiSettingIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                wifiSettingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(wifiSettingIntent);
                                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                            } else {
                                startActivity(new Intent(APOnlineStep2Activity.this, APOnlineStep3Activity.class));
                                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                            }
                            // PERMISSION_GRANTED
                        } else {
                            //App can only access location in the foreground.
                            if (btnNextStep.getText().toString().equals(getResources().getString(R.string.ap_step2_btn_wifi))) {
                                Intent wifiSettingIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                wifiSettingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(wifiSettingIntent);
                                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                            } else {
                                startActivity(new Intent(APOnlineStep2Activity.this, APOnlineStep3Activity.class));
                                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                            }
                        }
                    } else {
                        // No screen opens here, so the button is re-enabled and the dialog offers
                        // the settings page instead.
                        btnNextStep.setEnabled(true);
                        Log.e(TAG, " App doesn't have access to the ic_device's location at all. Make full request");
                        CheckLocationPermission();
                        //App doesn't have access to the device's location at all.
                    }
                } else if (isSDKNotQ()) {
                    // On SDK 28 or lower and SDK 30 and up, only fine location is checked before the label-based
                    // choice.
                    if (ContextCompat.checkSelfPermission(APOnlineStep2Activity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        btnNextStep.setEnabled(true);
                        CheckLocationPermission();
                    } else {
                        if (btnNextStep.getText().toString().equals(getResources().getString(R.string.ap_step2_btn_wifi))) {
                            Intent wifiSettingIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                            wifiSettingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(wifiSettingIntent);
                            overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        } else {
                            startActivity(new Intent(APOnlineStep2Activity.this, APOnlineStep3Activity.class));
                            overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        }
                    }
                } else {

                    if (btnNextStep.getText().toString().equals(getResources().getString(R.string.ap_step2_btn_wifi))) {
                        Intent wifiSettingIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        wifiSettingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(wifiSettingIntent);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    } else {
                        startActivity(new Intent(APOnlineStep2Activity.this, APOnlineStep3Activity.class));
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                }
                break;
            case R.id.txtClose:
                txtClose.setEnabled(false);
                // Close takes the same path as back and finishes this screen.
                onBackPressed();
                break;
            default:
                break;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any result with this request code sets the flag, whether or not permission was granted.
        // In the final branch, the request code is not checked. The flag is only touched while the
        // Wi-Fi receiver is unregistered.
        if (isSDKQ()) {
            if (requestCode == REQUEST_PERMISSION && !isRegisterBroadcastWifiChange) {
                isTurnOnLocationPermission = true;
            }
        } else if (isSDKNotQ()) {
            if (requestCode == REQUEST_PERMISSION && !isRegisterBroadcastWifiChange) {
                isTurnOnLocationPermission = true;
            }
        } else {
            if (!isRegisterBroadcastWifiChange) {
                isTurnOnLocationPermission = true;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Repeats onCreate's permission decision. It is used when returning from the settings page
     * with the receiver still unregistered, and either sets the flag or asks again.
     */
    private void checkSettingLocation() {
        if (isSDKQ()) {
            final boolean foregroundLocationPermissionApproved = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED;
            final boolean backgroundLocationPermissionApproved = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED;
            if (foregroundLocationPermissionApproved) {
                if (backgroundLocationPermissionApproved) {
                    Log.e(TAG, "backgroundLocationPermissionApproved");
                    isTurnOnLocationPermission = true;
                    // PERMISSION_GRANTED
                } else {
                    //App can only access location in the foreground.
                    Log.e(TAG, " App can only access location in the foreground. Display a dialog");
                    isTurnOnLocationPermission = true;
                }
            } else {
                //App doesn't have access to the device's location at all. Request foreground and background location.
                Log.e(TAG, " App doesn't have access to the ic_device's location at all. Make full request");
                isTurnOnLocationPermission = false;
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                        REQUEST_PERMISSION);
            }
        } else if (isSDKNotQ()) {
            if (ContextCompat.checkSelfPermission(APOnlineStep2Activity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                String[] locationPermission = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
                isTurnOnLocationPermission = false;
                ActivityCompat.requestPermissions(APOnlineStep2Activity.this, locationPermission, REQUEST_PERMISSION);
            } else {
                Log.e(TAG, "31");
                isTurnOnLocationPermission = true;
            }
        } else {
            Log.e(TAG, "3");
            isTurnOnLocationPermission = true;
        }
    }

    /**
     * Returns true for SDK 28 and lower and for SDK 30 and up. For example, 26 and 30 give true,
     * while 29 gives false.
     */
    private boolean isSDKNotQ() {
        if (Build.VERSION.SDK_INT <= 28 || Build.VERSION.SDK_INT >= 30) {
            return true;
        }
        return false;
    }

    /**
     * Returns true only for SDK 29 exactly.
     */
    private boolean isSDKQ() {
        if (Build.VERSION.SDK_INT == 29) {
            return true;
        }
        return false;
    }

    private void registerBroadcastReceiverWifiChange() {
        // Wifi Change
        IntentFilter intentFilter = new IntentFilter();
        // Network-state changes are always listened for. Provider changes are added on every SDK,
        // because the two branches below cover all of them.
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        if (isSDKNotQ()) {
            // GPS Location Change
            intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        } else if (isSDKQ()) {
            // GPS Location Change
            intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        }
        registerReceiver(mReceiver, intentFilter);
        // The flag is set only after registerReceiver returns, so a failed registration leaves it
        // false.
        isRegisterBroadcastWifiChange = true;
    }

    private void onWifiChanged(WifiInfo wifiInfo) {
        Log.e(TAG, "info: " + wifiInfo + "--- getNetworkId: " + (wifiInfo != null ? wifiInfo.getNetworkId() : -1));
        // A network id of -1 is treated as not connected, which shows the label that leads to
        // Wi-Fi settings.
        boolean isConnected = (wifiInfo != null && wifiInfo.getNetworkId() != -1);
        if (!isConnected) {
            Log.e(TAG, "not connect");
            btnNextStep.setText(getResources().getString(R.string.ap_step2_btn_wifi));
        } else {
            String info = null;
            String ssid = wifiInfo.getSSID();
            // Surrounding quotes are stripped from the SSID; for example, "\"DOOR_X\"" becomes
            // DOOR_X. An unquoted SSID is used as it is.
            if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                info = ssid.substring(1, ssid.length() - 1);
            } else {
                info = ssid;
            }
            // The match is case-sensitive and can occur anywhere in the name. Any other network
            // keeps the Wi-Fi-settings label.
            if (info.contains("DOOR_")) {
                btnNextStep.setText(getResources().getString(R.string.ap_step2_btn));
            } else {
                btnNextStep.setText(getResources().getString(R.string.ap_step2_btn_wifi));
            }
            int frequency = wifiInfo.getFrequency();
            // The frequency is in MHz, and values strictly between 4900 and 5900 fall in the 5 GHz
            // band. This branch only writes a log line.
            if (frequency > 4900 && frequency < 5900) {
                //Check thiết bị android đang kết nối có hỗ trợ 5G hay không?
                Log.e(TAG, "Device does not support 5G");
            }
        }
    }

    /**
     * Location Change
     */
    private void onLocationChanged() {
        // Location counts as enabled when either the GPS or the network provider is on. A missing
        // LocationManager counts as disabled. The result is only logged.
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean isLocationEnabled = false;
        if (locationManager != null) {
            boolean isGpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetworkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            isLocationEnabled = isGpsProviderEnabled || isNetworkProviderEnabled;
        }
        if (!isLocationEnabled) {
            Log.e(TAG, "location error");
        }
    }
}
