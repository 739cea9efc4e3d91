/*
 * Shows one device's nine setting rows, sends taps on the navigation rows to detail screens along
 * with the device object, and edits four numeric values (volume, arm delay, alarm delay, alarm
 * duration) in a picker dialog whose result is posted to the server. The device comes first from
 * the launching intent. On resume, when a token and an id are present, it is replaced by a fetched
 * copy. Both the fetch callback and the update callback rebuild the list from mDevice. The static
 * active flag is set in onCreate and onResume and cleared in onPause, and both network callbacks
 * check it before touching the screen. isChecked links ShowDialog to ActionClickDone and
 * ActionClickCancel so that only one picker is open at a time.
 */
package com.torvidor.dooralarm.HomeTab.Device.DeviceSetting;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.torvidor.dooralarm.Adapter.DeviceSettingAdapter;
import com.torvidor.dooralarm.BroadcastReceiver.MyBroadcastCheckInternet;
import com.torvidor.dooralarm.HomeTab.Device.DeviceDetailSetting.DeviceDetailSettingActivity;
import com.torvidor.dooralarm.HomeTab.Device.DeviceSetting.CallSetting.DeviceCallSettingActivity;
import com.torvidor.dooralarm.HomeTab.Device.DeviceSetting.TimingSetting.TimingDeviceSettingActivity;
import com.torvidor.dooralarm.Models.DeviceModel;
import com.torvidor.dooralarm.Models.ProfileSettingModel;
import com.torvidor.dooralarm.Models.UltisModel;
import com.torvidor.dooralarm.R;
import com.torvidor.dooralarm.Retrofit.APIService;
import com.torvidor.dooralarm.Retrofit.RetrofitClient;
import com.torvidor.dooralarm.UIHelper.DialogInterface;
import com.torvidor.dooralarm.Utils.DialogPickerUtils;
import com.torvidor.dooralarm.Utils.ResourceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Settings hub of one device: rows 0-2 and 7-8 open the detail setting screens, rows 3-6 (volume,
 * arm delay, alarm delay, alarm duration) are edited in a picker and saved with
 * GetDataUpdateDevice. The rows are rebuilt and the device refetched on every resume
 * (DeviceSettingAdapter disables a row after it opened a screen).
 */
public class DeviceSettingActivity extends AppCompatActivity implements DeviceSettingInterface, DialogInterface {
    String TAG = "DeviceSettingActivity";
    private List<ProfileSettingModel> arrSettingList = new ArrayList<>();
    private ListView listDeviceSetting;
    private DeviceSettingAdapter deviceSettingAdapter;
    private String userToken;
    private String IDDevice = "";
    /**
     * Device shown and edited. It starts as the intent's serialized copy and is replaced when
     * GetDevice gets an OK answer. While it is null, every navigation row and the picker's Done do
     * nothing.
     */
    private DeviceModel mDevice;
    /**
     * Not used here; passed unchanged to the info and timing screens.
     */
    private String deviceTab;
    /**
     * A new receiver is created on each resume and unregistered in onPause, so it is registered
     * only while the screen is in the foreground.
     */
    private BroadcastReceiver MyReceiver = null;
    /**
     * Static, so every instance shares it; the GetDevice and UpdateDevice callbacks skip all work
     * while it is false.
     */
    static boolean active = false;
    // Set while a picker is open, so further row taps are ignored
    boolean isChecked = false;
    boolean isClickedOK = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // White status bar with dark icons; the light-status-bar flag keeps the icons visible on
        // the white background.
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(getResources().getColor(R.color.colorWhite));
        setContentView(R.layout.activity_device_setting);
        active = true;
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.item_title_action_bar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.sc_device_setting_title);
        listDeviceSetting = findViewById(R.id.listDeviceSetting);
        // Null when the caller passes no id extra; the next lines then fall back to the device
        // object's id.
        IDDevice = getIntent().getStringExtra(ResourceUtils.KEY_ID_DEVICE);
        mDevice = (DeviceModel) getIntent().getSerializableExtra(ResourceUtils.KEY_DOOR_OBJECT);
        deviceTab = getIntent().getStringExtra(ResourceUtils.KEY_DEVICE_TAB);
        // For example, an intent with only KEY_DOOR_OBJECT takes its id from the device; with
        // neither extra the id stays null and onResume skips the fetch.
        if (IDDevice == null && mDevice != null) IDDevice = mDevice.getId();
        // Read once here; a token that changes later is not picked up until the screen is created
        // again.
        userToken = ResourceUtils.GetUserToken(this);
    }

    @Override
    protected void onResume() {
        active = true;
        // Clears any picker guard left over from before the screen was paused, so row taps work
        // again.
        isChecked = false;
        RegisterBroadcastReceiver();
        super.onResume();
        // Shows rows from the current device at once, possibly intent values, before the fetch
        // returns. The rebuild also gives the adapter fresh rows.
        ShowView(mDevice);
        // Without a non-empty token and id there is no fetch, and the rows keep the values from
        // the intent.
        if (userToken != null && !userToken.isEmpty() && IDDevice != null && IDDevice.length() > 0) {
            GetDevice(userToken);
        }
    }

    @Override
    public void onPause() {
        active = false;
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the catch only prints it.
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
     * Hides the offline layout, then listens for connectivity changes through
     * MyBroadcastCheckInternet; onResume calls it and onPause undoes it.
     */
    private void RegisterBroadcastReceiver() {
        RelativeLayout rlLoadingErrorInternet = findViewById(R.id.rlLoadingErrorInternet);
        if (rlLoadingErrorInternet != null) {
            rlLoadingErrorInternet.setVisibility(View.GONE);
        }
        MyReceiver = new MyBroadcastCheckInternet();
        registerReceiver(MyReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Turns null into "" so rows and the update request never carry the text "null"; for example,
     * Value(null) gives "" and Value("5") gives "5".
     */
    private String Value(String value) {
        return value != null ? value : "";
    }

    /**
     * Rebuilds the nine rows in the order DeviceSettingAdapter switches on.
     */
    private void ShowView(DeviceModel device) {
        // Clearing first keeps repeated calls from adding rows twice; each row's id equals its
        // position 0-8.
        arrSettingList.clear();
        arrSettingList.add(new ProfileSettingModel(0, getResources().getString(R.string.setting_info), "", "ic_profile_aboutus"));
        arrSettingList.add(new ProfileSettingModel(1, getResources().getString(R.string.device_info_setting_timing), "", "ic_device_timing_setting"));
        arrSettingList.add(new ProfileSettingModel(2, getResources().getString(R.string.device_info_setting_push_sett), "", "ic_device_notifcation_setting"));
        // Rows 3-6 take their value text from the device, or "" when there is no device yet.
        arrSettingList.add(new ProfileSettingModel(3, getResources().getString(R.string.device_info_setting_device_vol), device != null ? Value(device.getVolume()) : "", "ic_device_volume_setting"));
        arrSettingList.add(new ProfileSettingModel(4, getResources().getString(R.string.device_info_setting_delayed_arm), device != null ? Value(device.getArm_delay()) : "", "ic_delay_timing_setting"));
        arrSettingList.add(new ProfileSettingModel(5, getResources().getString(R.string.device_info_setting_delayed_alarm), device != null ? Value(device.getAlarm_delay()) : "", "ic_delay_timing_setting"));
        arrSettingList.add(new ProfileSettingModel(6, getResources().getString(R.string.device_info_setting_alarm_duration), device != null ? Value(device.getAlarm_duration()) : "", "ic_delay_timing_setting"));
        arrSettingList.add(new ProfileSettingModel(7, getResources().getString(R.string.device_info_setting_call_sett), "", "ic_profile_phone"));
        arrSettingList.add(new ProfileSettingModel(8, getResources().getString(R.string.device_info_setting_sms_sett), "", "ic_profile_auto_sms"));
        // A new adapter is built on every rebuild instead of notifying the old one, so the
        // adapter's row state starts fresh.
        deviceSettingAdapter = new DeviceSettingAdapter(this, arrSettingList, this);
        listDeviceSetting.setAdapter(deviceSettingAdapter);
    }

    /**
     * Fetches the device by token, id and language code. The list is rebuilt on every successful,
     * active response, even when the status is not OK; in that case it shows the device already
     * held.
     */
    private void GetDevice(String token) {
        APIService service = RetrofitClient.GetClient().create(APIService.class);
        Call<ResponseBody> call = service.GetDataAllDevice(token, IDDevice, ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(this)));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful() && active) {
                    try {
                        // string() consumes the body, so it is read once and the same text is
                        // parsed twice: UltisModel gives the status and DeviceModel gives the
                        // device.
                        String data = response.body().string();
                        UltisModel ultisModel = UltisModel.fromJson(data);
                        DeviceModel deviceModel = DeviceModel.GetDataObjectFromJson(data);
                        // The held device is kept when the status is not OK or the device can't be
                        // parsed.
                        if (ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK) && deviceModel != null) {
                            mDevice = deviceModel;
                        }
                        ShowView(mDevice);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A failed fetch is only logged; the rows shown stay as they were.
                Log.e(TAG, "GetDevice fail");
            }
        });
    }

    /**
     * Slides the new screen in from the right; onBackPressed plays the reverse animation.
     */
    private void OpenScreen(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    @Override
    public void ActionClickDeviceInfo() {
        if (mDevice == null) return;
        Intent intent = new Intent(this, DeviceDetailSettingActivity.class);
        intent.putExtra(ResourceUtils.KEY_DOOR_OBJECT, mDevice);
        intent.putExtra(ResourceUtils.KEY_ID_DEVICE, IDDevice);
        intent.putExtra(ResourceUtils.KEY_DEVICE_TAB, deviceTab);
        OpenScreen(intent);
    }

    @Override
    public void ActionClickTiming() {
        if (mDevice == null) return;
        // Unlike the info screen, the timing screen gets no id extra, only the device and the tab.
        Intent intent = new Intent(this, TimingDeviceSettingActivity.class);
        intent.putExtra(ResourceUtils.KEY_DOOR_OBJECT, mDevice);
        intent.putExtra(ResourceUtils.KEY_DEVICE_TAB, deviceTab);
        OpenScreen(intent);
    }

    @Override
    public void ActionClickPushSetting() {
        if (mDevice == null) return;
        Intent intent = new Intent(this, DeviceNofiticatonSettingActivity.class);
        intent.putExtra(ResourceUtils.KEY_DOOR_OBJECT, mDevice);
        OpenScreen(intent);
    }

    @Override
    public void ActionClickPushCallSetting() {
        if (mDevice == null) return;
        Intent intent = new Intent(this, DeviceCallSettingActivity.class);
        intent.putExtra(ResourceUtils.KEY_DOOR_OBJECT, mDevice);
        // 7 is the call-setting row's id in ShowView.
        intent.putExtra("doorObjectPosition", 7);
        OpenScreen(intent);
    }

    @Override
    public void ActionClickPushSMSSetting() {
        if (mDevice == null) return;
        Intent intent = new Intent(this, DeviceSMSSettingActivity.class);
        intent.putExtra(ResourceUtils.KEY_DOOR_OBJECT, mDevice);
        // 8 is the SMS-setting row's id in ShowView.
        intent.putExtra("doorObjectPosition", 8);
        OpenScreen(intent);
    }

    // Picker types as in DialogPickerUtils: 0 volume, 1 arm delay, 2 alarm delay, 3 alarm duration
    private void ShowDialog(int title, int type, int value) {
        // A second tap while a picker is open is ignored until ActionClickDone or
        // ActionClickCancel clears the flag. The picker gets this activity as its DialogInterface,
        // which is how its result comes back.
        if (!isChecked) {
            isChecked = true;
            new DialogPickerUtils(this, getResources().getString(title), type, this, value).show();
        }
    }

    @Override
    public void ActionClickDeviceVolumm(int value) {
        ShowDialog(R.string.device_info_setting_device_vol, 0, value);
    }

    @Override
    public void ActionClickDelayedArm(int value) {
        ShowDialog(R.string.device_info_setting_delayed_arm, 1, value);
    }

    @Override
    public void ActionClickDelayedAlarm(int value) {
        ShowDialog(R.string.device_info_setting_delayed_alarm, 2, value);
    }

    @Override
    public void ActionClickAlarmDuration(int value) {
        ShowDialog(R.string.device_info_setting_alarm_duration, 3, value);
    }

    @Override
    public void ActionClickDone(int value, int type) {
        // Cleared before the null check, so the picker can open again even when there is no
        // device.
        isChecked = false;
        if (mDevice == null) return;
        // Starts from the current four values so only the picked one changes; the server always
        // gets all four. Example: volume "5", arm "10", alarm "20", duration "30"; with type 1 and
        // value 15 it sends "5", "15", "20", "30".
        String volume = mDevice.getVolume(), arm_delay = mDevice.getArm_delay(), alarm_delay = mDevice.getAlarm_delay(), alarm_duration = mDevice.getAlarm_duration();
        // A type outside 0-3 changes nothing, but the four current values are still sent.
        switch (type) {
            case 0:
                volume = String.valueOf(value);
                break;
            case 1:
                arm_delay = String.valueOf(value);
                break;
            case 2:
                alarm_delay = String.valueOf(value);
                break;
            case 3:
                alarm_duration = String.valueOf(value);
                break;
        }
        UpdateDevice(Value(volume), Value(arm_delay), Value(alarm_delay), Value(alarm_duration));
    }

    @Override
    public void ActionClickCancel() {
        // Cancel only releases the guard; nothing is sent.
        isChecked = false;
    }

    /**
     * Sends the four values; the device shown is changed only when the server accepts them.
     */
    private void UpdateDevice(final String volume, final String arm_delay, final String alarm_delay, final String alarm_duration) {
        String languageCode = ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(this));
        APIService service = RetrofitClient.GetClient().create(APIService.class);
        // The six other fields of GetDataUpdateDevice are sent as empty strings.
        Call<ResponseBody> call = service.GetDataUpdateDevice(userToken, IDDevice, "", "", "", volume, arm_delay, alarm_delay, alarm_duration, "", "", "", languageCode);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful() && active) {
                    try {
                        UltisModel ultisModel = UltisModel.fromJson(response.body().string());
                        if (ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)) {
                            // On OK the final parameters are copied into the held device and the
                            // rows are rebuilt, so the new value shows without a refetch.
                            mDevice.setVolume(volume);
                            mDevice.setArm_delay(arm_delay);
                            mDevice.setAlarm_delay(alarm_delay);
                            mDevice.setAlarm_duration(alarm_duration);
                            ShowView(mDevice);
                        } else {
                            // On a non-OK status the server's message is shown and the device
                            // keeps its old values.
                            ShowMessage(ultisModel.getMessage());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure is only logged; the device and the rows are unchanged.
                Log.e(TAG, "UpdateDevice fail");
            }
        });
    }

    private void ShowMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_notificaton, null);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        // The transparent background lets the shape of the dialog_notificaton layout show instead
        // of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With cancelling turned off, OK is the only way to close the dialog.
        dialog.setCancelable(false);
        dialog.show();
        // Width is set after show() to 75% of the screen; for example, 1080 px gives 810 px.
        dialog.getWindow().setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.75), WindowManager.LayoutParams.WRAP_CONTENT);
        TextView txtMessage = view.findViewById(R.id.txtMessage);
        TextView txtOk = view.findViewById(R.id.txtOk);
        txtMessage.setText(message);
        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isClickedOK) {
                    isClickedOK = true;
                    dialog.dismiss();
                    isClickedOK = false;
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Closes this screen with the reverse of OpenScreen's slide.
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow behaves like back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
