/*
 * Shows four SMS notification switches for one door alarm device, loads their current values from
 * the server, and sends the full settings set back whenever a switch is toggled. onCreate reads
 * the device from the intent, and initData then calls GetSMS, whose parsed result becomes
 * mSettingInput and is drawn by ShowView. A toggle goes through ActionClickSwitch, which edits
 * mSettingInput and calls UpdateSMSSetting; on rejection or failure that one field is reverted and
 * the list is redrawn. A GetSMS result that arrives while the screen is paused is dropped, while an
 * update result still reverts the field and redraws the list.
 */
package com.torvidor.dooralarm.HomeTab.Device.DeviceSetting;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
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

import com.torvidor.dooralarm.Adapter.DeviceNotificationSettingAdapter;
import com.torvidor.dooralarm.BroadcastReceiver.MyBroadcastCheckInternet;
import com.torvidor.dooralarm.Models.DeviceDetailSettingModel;
import com.torvidor.dooralarm.Models.DeviceModel;
import com.torvidor.dooralarm.Models.NotificationModel;
import com.torvidor.dooralarm.Models.UltisModel;
import com.torvidor.dooralarm.R;
import com.torvidor.dooralarm.Retrofit.APIService;
import com.torvidor.dooralarm.Retrofit.RetrofitClient;
import com.torvidor.dooralarm.Utils.ResourceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeviceSMSSettingActivity extends AppCompatActivity implements SwitchSettingInterface {
    /**
     * Set true in onCreate and onResume and false in onPause. Because it is static, every instance
     * of this activity shares the one flag.
     */
    static boolean active = false;
    String TAG = "PushSMSSettingActivity";
    private String userToken;
    /**
     * Must be non-null before initData runs, because GetSMS takes its id. A missing extra throws
     * there, and the catch in initData swallows it.
     */
    private DeviceModel mDevice;
    private int mPosition;
    private ListView listNotiSetting;
    /**
     * Reused on every redraw. Its row ids 0 to 3 are the positions the adapter passes back to
     * ActionClickSwitch.
     */
    List<NotificationModel> notiSetting = new ArrayList<>();


    /**
     * Stays null until the first onResume. After that it holds the receiver that the next onPause
     * unregisters.
     */
    private BroadcastReceiver MyReceiver = null;
    DeviceNotificationSettingAdapter deviceNotificationSettingAdapter;
    /**
     * Null until GetSMS gets an OK status. After that it is the single copy of the settings that
     * each update sends in full.
     */
    DeviceDetailSettingModel mSettingInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        // Draws a white status bar with light-status-bar flags, so the system icons render dark
        // and stay visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(this.getResources().getColor(R.color.colorWhite));
        setContentView(R.layout.activity_device_sms_setting);

        // ---------------------------------- Init Action Bar -------------------------------------------------
        active = true;
        // Swaps the default title for a custom layout, whose text is set just below. The up button
        // is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.item_title_action_bar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.device_info_setting_sms_sett);

        listNotiSetting = findViewById(R.id.listNotySetting);

        mDevice = (DeviceModel) getIntent().getSerializableExtra(ResourceUtils.KEY_DOOR_OBJECT);
        // Falls back to 0 when the extra is missing.
        mPosition = getIntent().getIntExtra("doorObjectPosition", 0);

        initData();

    }

    private void initData() {
        try {
            userToken = ResourceUtils.GetUserToken(this);
            // With no stored token, no request is made and the list stays empty.
            if (userToken != null && !userToken.isEmpty()) {
                GetSMS(userToken, mDevice.getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // --------------------- Check internet ----------------------
    @Override
    protected void onResume() {
        active = true;
        // A new receiver is built and registered on every resume. The matching unregister in
        // onPause keeps each registration paired with one removal.
        RegisterBroadcastReceiver();
        super.onResume();

    }

    private void RegisterBroadcastReceiver() {
        RelativeLayout rl = findViewById(R.id.rlLoadingErrorInternet);
        // Hides the connection error panel each time the screen resumes. The null check copes with
        // a layout that lacks the panel.
        if (rl != null) rl.setVisibility(View.GONE);
        MyReceiver = new MyBroadcastCheckInternet();
        broadcastIntent();
    }

    public void broadcastIntent() {
        // Listens for the platform connectivity-change broadcast.
        if (MyReceiver != null)
            registerReceiver(MyReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onPause() {
        active = false;
        // unregisterReceiver throws when the receiver is not registered, so the call is wrapped
        // rather than left to crash onPause.
        try {
            if (MyReceiver != null)
                unregisterReceiver(MyReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onPause();
    }

    private void ShowView(DeviceDetailSettingModel notificationSettingModel) {

        // Refills the list from scratch with a new adapter, so the switches always mirror the
        // model passed in. The row order here must match the switch cases in ActionClickSwitch and
        // UpdateSMSSetting. For example, row id 2 is the doorbell setting, which maps to
        // setIs_doorbel_change.
        if (notiSetting != null && notiSetting.size() > 0) {
            notiSetting.clear();
        }

        notiSetting.add(new NotificationModel(0, getResources().getString(R.string.sms_push_setting_doorstatus_change), notificationSettingModel.getDoor_status_change()));
        notiSetting.add(new NotificationModel(1, getResources().getString(R.string.sms_push_setting_away_change), notificationSettingModel.getIs_away_change()));
        notiSetting.add(new NotificationModel(2, getResources().getString(R.string.sms_push_setting_doorbell_change), notificationSettingModel.getIs_doorbel_change()));
        notiSetting.add(new NotificationModel(3, getResources().getString(R.string.sms_push_setting_battery_change), notificationSettingModel.getBattery_change()));

        // Passes this activity as the switch listener, so toggles in the adapter come back to
        // ActionClickSwitch.
        deviceNotificationSettingAdapter = new DeviceNotificationSettingAdapter(DeviceSMSSettingActivity.this, notiSetting, this);
        listNotiSetting.setAdapter(deviceNotificationSettingAdapter);

        deviceNotificationSettingAdapter.notifyDataSetChanged();
    }


    private void GetSMS(String userToken, String doorAlarmId) {
        // Sends the user's chosen language code with the request, alongside the token and device
        // id.
        String language = ResourceUtils.GetUserLanguageCode(
                ResourceUtils.GetUserLanguage(this)
        );
        APIService api = RetrofitClient.GetClient().create(APIService.class);
        Call<ResponseBody> callback = api.GetDataSMS(userToken, doorAlarmId, language);
        callback.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    if (active) {
                        try {
                            // A response body can be read only once. The single string is
                            // therefore parsed twice: first for the status code, then for the
                            // settings object.
                            String jsonText = response.body().string();
                            Log.e("GetSMS", jsonText);
                            UltisModel statusCodeModel = UltisModel.fromJson(jsonText);
                            // A non-OK status only logs the server message, which leaves the list
                            // empty and mSettingInput null.
                            if (statusCodeModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)) {
                                DeviceDetailSettingModel notificationSettingModel = DeviceDetailSettingModel.GetDataObjectFromJson(jsonText);
                                ShowView(notificationSettingModel);
                                // The list is built before this assignment. Both steps run in the
                                // same main-thread callback, so no switch click can be handled in
                                // between.
                                mSettingInput = notificationSettingModel;
                            } else {
                                Log.e(TAG, "SIZE" + statusCodeModel.getMessage());
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }


    @Override
    public void ActionClickSwitch(int posOfSwitch, Boolean value) {
        // The server takes "1" and "0" strings, not booleans.
        String intValue = "0";
        if (value) {
            intValue = "1";
        }
        // Each case changes one field and then sends all eight. The arm delay, arm duration and
        // is-arm values have no switch here, so they go back exactly as loaded. For example,
        // turning the battery switch on calls setBattery_change("1") and then UpdateSMSSetting
        // with position 3 and value true. A position outside 0 to 3 sends nothing.
        switch (posOfSwitch) {
            case 0:
                mSettingInput.setDoor_status_change(intValue);
                UpdateSMSSetting(userToken, mDevice.getId(), mSettingInput.getArm_delay_change(), mSettingInput.getArm_duration_change(), mSettingInput.getIs_arm_change(),
                        mSettingInput.getIs_away_change(), mSettingInput.getIs_doorbel_change(), mSettingInput.getDoor_status_change(), mSettingInput.getBattery_change(), posOfSwitch, value);
                break;
            case 1:
                mSettingInput.setIs_away_change(intValue);
                UpdateSMSSetting(userToken, mDevice.getId(), mSettingInput.getArm_delay_change(), mSettingInput.getArm_duration_change(), mSettingInput.getIs_arm_change(),
                        mSettingInput.getIs_away_change(), mSettingInput.getIs_doorbel_change(), mSettingInput.getDoor_status_change(), mSettingInput.getBattery_change(), posOfSwitch, value);
                break;
            case 2:
                mSettingInput.setIs_doorbel_change(intValue);

                UpdateSMSSetting(userToken, mDevice.getId(), mSettingInput.getArm_delay_change(), mSettingInput.getArm_duration_change(), mSettingInput.getIs_arm_change(),
                        mSettingInput.getIs_away_change(), mSettingInput.getIs_doorbel_change(), mSettingInput.getDoor_status_change(), mSettingInput.getBattery_change(), posOfSwitch, value);
                break;
            case 3:
                mSettingInput.setBattery_change(intValue);

                UpdateSMSSetting(userToken, mDevice.getId(), mSettingInput.getArm_delay_change(), mSettingInput.getArm_duration_change(), mSettingInput.getIs_arm_change(),
                        mSettingInput.getIs_away_change(), mSettingInput.getIs_doorbel_change(), mSettingInput.getDoor_status_change(), mSettingInput.getBattery_change(), posOfSwitch, value);
                break;
        }
    }

    /**
     * The timing-call callbacks of SwitchSettingInterface do nothing on this screen.
     */
    @Override
    public void actionClickTimingCallSeting(int pos) {

    }

    @Override
    public void actionLongClickTimingCallSeting(int pos) {

    }

    @Override
    public void actionSwitchTimingCallSetting(int pos, boolean isCheck) {

    }

    @Override
    public void ActionClickSwitchTimingCallSetting(int resID, Boolean isCheck) {

    }

    @Override
    public void onBackPressed() {
        // Finishes the activity without calling the superclass, then replaces the closing
        // transition with a slide animation.
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar up arrow takes the same path as the back key, so it gets the same
            // animation.
            case android.R.id.home:
                this.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Sends every setting to the server. position and value are used only to undo the change
     * locally if the update does not succeed. For example, value true gives finalIsChecked "0",
     * which is written back into the field at position.
     */
    public void UpdateSMSSetting(String userToken, String doorAlarmId, String armDelayChange, String armDurationChange,
                                 String isArmChange, String isAwayChange, String isDoorbelChange,
                                 String doorStatusChange, String batteryChange, int position, boolean value) {

        Log.e(TAG, "door_alarm_id" + doorAlarmId + "arm_delay_change" + armDelayChange + "arm_duration_change" + armDurationChange
                + "is_arm_change" + isArmChange + "is_away_change" + isAwayChange + "is_doorbel_change" + isDoorbelChange + "door_status_change" + doorStatusChange
                + "battery_change" + batteryChange);

        // Previous switch state, restored when the update is rejected or fails
        String finalIsChecked = value ? "0" : "1";
        String language = ResourceUtils.GetUserLanguageCode(
                ResourceUtils.GetUserLanguage(this)
        );
        APIService api = RetrofitClient.GetClient().create(APIService.class);
        // The arguments must stay in the order the service method expects. Swapping two of these
        // same-typed strings would still compile but would store values in the wrong settings.
        Call<ResponseBody> callback = api.GetUpdateSMS(userToken, doorAlarmId, armDelayChange, armDurationChange, isArmChange
                , isAwayChange, isDoorbelChange, doorStatusChange, batteryChange, language);
        callback.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // There are four outcomes. An OK status redraws with the new value. A non-OK
                // status, an HTTP error or a network failure each revert the field at position and
                // redraw. A revert redraws whatever the active state, since the screen does not
                // reload on resume; an OK result redraws only while active.
                if (response.isSuccessful()) {
                    try {
                        // If reading the body throws, neither branch runs, so the new value
                        // stays in mSettingInput and the list is not redrawn.
                        String jsonText = response.body().string();
                        UltisModel statusCodeModel = UltisModel.fromJson(jsonText);
                        Log.e("GetSMS", jsonText);
                        if (statusCodeModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)) {
                            // Rebuilding the adapter here keeps the drawn switches in step
                            // with mSettingInput.
                            if (active) ShowView(mSettingInput);
                        } else {
                            // Uses the same position-to-field mapping as ActionClickSwitch, so
                            // the revert lands on the field that was just changed.
                            switch (position) {
                                case 0:
                                    mSettingInput.setDoor_status_change(finalIsChecked);
                                    break;
                                case 1:
                                    mSettingInput.setIs_away_change(finalIsChecked);
                                    break;
                                case 2:
                                    mSettingInput.setIs_doorbel_change(finalIsChecked);
                                    break;
                                case 3:
                                    mSettingInput.setBattery_change(finalIsChecked);
                                    break;
                            }
                            ShowView(mSettingInput);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // The HTTP call completed with an error status code. The change is undone the
                    // same way as for a rejected status.
                    switch (position) {
                        case 0:
                            mSettingInput.setDoor_status_change(finalIsChecked);
                            break;
                        case 1:
                            mSettingInput.setIs_away_change(finalIsChecked);
                            break;
                        case 2:
                            mSettingInput.setIs_doorbel_change(finalIsChecked);
                            break;
                        case 3:
                            mSettingInput.setBattery_change(finalIsChecked);
                            break;
                    }
                    ShowView(mSettingInput);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // The request never got a response, for example because the network dropped, so
                // the switch goes back to its earlier state.
                switch (position) {
                    case 0:
                        mSettingInput.setDoor_status_change(finalIsChecked);
                        break;
                    case 1:
                        mSettingInput.setIs_away_change(finalIsChecked);
                        break;
                    case 2:
                        mSettingInput.setIs_doorbel_change(finalIsChecked);
                        break;
                    case 3:
                        mSettingInput.setBattery_change(finalIsChecked);
                        break;
                }
                ShowView(mSettingInput);
            }
        });
    }

}
