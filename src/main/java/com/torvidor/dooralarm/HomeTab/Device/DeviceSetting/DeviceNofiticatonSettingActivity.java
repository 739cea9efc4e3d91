/*
 * Shows and edits four notification switches (door status, away, doorbell, battery) for the door
 * alarm passed in the launching intent. On creation it loads the device's current settings from
 * the server with the stored user token, keeps the parsed object in mSettingInput and builds the
 * list from it through ShowView. A switch toggle arrives through ActionClickSwitch, which writes
 * "1" or "0" into mSettingInput and then sends every field back through UpdateNotiSetting. If the
 * server rejects the change or the request fails, only that field is flipped back and the list is
 * redrawn. The static active flag is set in onCreate and onResume and cleared in onPause;
 * callbacks check it before some view updates, and a connectivity receiver is registered from
 * onResume to onPause.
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

/**
 * Implements SwitchSettingInterface so the adapter can call back into this activity; of its five
 * callbacks only ActionClickSwitch has a body here, and the four timing-call ones do nothing.
 */
public class DeviceNofiticatonSettingActivity extends AppCompatActivity implements SwitchSettingInterface{
    String TAG = "PushNotifySettingActivity";
    private ListView listNotiSetting;
    /**
     * Row models given to the adapter; ShowView refills it with four entries whose ids 0 to 3 are
     * the positions that ActionClickSwitch and UpdateNotiSetting switch on.
     */
    List<NotificationModel> notiSetting = new ArrayList<>();
    DeviceNotificationSettingAdapter deviceNotificationSettingAdapter;
    private DeviceModel mDevice;
    private String userToken;
    /**
     * Working copy of the server settings, null until the first successful load; toggles change it
     * before the update is sent and rollbacks restore it, and ShowView redraws the list from it.
     */
    DeviceDetailSettingModel mSettingInput;
    /**
     * Static, so every instance of this activity shares it; callbacks read it to decide whether
     * they may redraw.
     */
    static boolean active = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take effect; the
        // light-status-bar flag switches to dark icons so they stay visible on the white bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(getResources().getColor(R.color.colorWhite));
        setContentView(R.layout.activity_device_notification_setting);
        active = true;
        //Setup action Bar
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.item_title_action_bar);
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.device_info_setting_push_sett);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        listNotiSetting = findViewById(R.id.listNotySetting);
        // Every request uses this device's id; if the extra is missing, the call in initData
        // throws and its catch absorbs it.
        mDevice = (DeviceModel) getIntent().getSerializableExtra(ResourceUtils.KEY_DOOR_OBJECT);
        initData();
    }

    private void initData() {
        try {
            userToken = ResourceUtils.GetUserToken(this);
            // Without a stored token nothing is requested and the list stays empty, since ShowView
            // never runs.
            if (userToken != null && !userToken.isEmpty()){
                GetSettingNoty(userToken, mDevice.getId());
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        active = true;
        RegisterBroadcastReceiver();
        super.onResume();
    }
    private BroadcastReceiver MyReceiver = null;
    private void RegisterBroadcastReceiver() {
        // Each resume starts with the no-internet layout hidden; the null check covers a content
        // layout that lacks that view.
        RelativeLayout rlLoadingDeviceInfo = findViewById(R.id.rlLoadingErrorInternet);
        if (rlLoadingDeviceInfo != null){
            rlLoadingDeviceInfo.setVisibility(View.GONE);
        }

        // A fresh receiver per resume pairs with the unregister in onPause, so one registration is
        // live while the screen is in the foreground.
        MyReceiver = new MyBroadcastCheckInternet();
        broadcastIntent();
    }
    public void broadcastIntent() {
        if (MyReceiver != null){
            // Registers for connectivity-change broadcasts.
            registerReceiver(MyReceiver, new IntentFilter(
                    ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }
    @Override
    public void onPause() {
        active =false;
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the call is guarded and the exception only printed.
        try {
            if (MyReceiver != null){
                unregisterReceiver(MyReceiver);
            }
        } catch(Exception ex){
            ex.printStackTrace();
        }
        super.onPause();
    }

    /**
     * Rebuilds the rows from a settings object: labels come from string resources, and each row's
     * state comes from the model's string fields. A new adapter is created on every call, so the
     * switches always show the model's current values.
     */
    private void ShowView(DeviceDetailSettingModel respsSetting) {
        // Clearing first keeps the list at four rows however many times this is called.
        if (notiSetting != null && notiSetting.size() > 0) {
            notiSetting.clear();
        }
        notiSetting.add(new NotificationModel(0, getResources().getString(R.string.sms_push_setting_doorstatus_change), respsSetting.getDoor_status_change()));
        notiSetting.add(new NotificationModel(1, getResources().getString(R.string.sms_push_setting_away_change), respsSetting.getIs_away_change()));
        notiSetting.add(new NotificationModel(2, getResources().getString(R.string.sms_push_setting_doorbell_change), respsSetting.getIs_doorbel_change()));
        notiSetting.add(new NotificationModel(3, getResources().getString(R.string.sms_push_setting_battery_change), respsSetting.getBattery_change()));

        deviceNotificationSettingAdapter = new DeviceNotificationSettingAdapter(this, notiSetting, this);
        listNotiSetting.setAdapter(deviceNotificationSettingAdapter);
        deviceNotificationSettingAdapter.notifyDataSetChanged();

    }

    private void GetSettingNoty(String userToken, String id) {
        // The stored language setting is turned into a code string and sent with the request.
        int langCode = ResourceUtils.GetUserLanguage(this);
        String getLanUser = ResourceUtils.GetUserLanguageCode(langCode);

        APIService apiService = RetrofitClient.GetClient().create(APIService.class);
        Call<ResponseBody> call = apiService.GetDataNoti(userToken, id, getLanUser);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()){
                    // A response that arrives after onPause is dropped, so the list is not filled
                    // in that case.
                    if (active){
                        try {
                            // The body can be read only once, so it is kept as a string and parsed
                            // twice: first for the status wrapper, then for the settings object.
                            String ContentResponse = response.body().string();
                            Log.e("GetNoti", ContentResponse);
                            UltisModel mUltisModel = UltisModel.fromJson(ContentResponse);
                            if (mUltisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)) {
                                DeviceDetailSettingModel mData = DeviceDetailSettingModel.GetDataObjectFromJson(ContentResponse);
                                // Retrofit runs this callback on the main thread, so no toggle can
                                // run between ShowView and the assignment below.
                                ShowView(mData);
                                mSettingInput = mData;
                            } else
                                Log.e(TAG, "SIZE" + mUltisModel.getMessage());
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
    public void onBackPressed() {
        // finish is followed by overridePendingTransition so the screen slides out to the right.
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The Up arrow enabled in onCreate goes through the same back handling.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void ActionClickSwitch(int Actionposition, Boolean isCheck) {
        // The server fields hold "1" for on and "0" for off, so the switch state is converted
        // before it is stored.
        String valueCheck= "";
        if (isCheck){
            valueCheck = "1";
        }else {
            valueCheck = "0";
        }
        switch (Actionposition) {
            // Position 0 is the door-status row built first in ShowView; for example, switching it
            // on stores "1" in door_status_change and sends the updated record.
            case 0:
                mSettingInput.setDoor_status_change(valueCheck);
                // All seven setting fields are sent, including the three arm fields this screen
                // does not show, unchanged, so the server receives the whole record with one value
                // changed.
                UpdateNotiSetting(userToken,
                        mDevice.getId(),
                        mSettingInput.getArm_delay_change(),
                        mSettingInput.getArm_duration_change(),
                        mSettingInput.getIs_arm_change(),
                        mSettingInput.getIs_away_change(),
                        mSettingInput.getIs_doorbel_change(),
                        mSettingInput.getDoor_status_change(),
                        mSettingInput.getBattery_change(),
                        0,
                        isCheck);
                break;

            case 1:
                mSettingInput.setIs_away_change(valueCheck);
                UpdateNotiSetting(userToken,
                        mDevice.getId(),
                        mSettingInput.getArm_delay_change(),
                        mSettingInput.getArm_duration_change(),
                        mSettingInput.getIs_arm_change(),
                        mSettingInput.getIs_away_change(),
                        mSettingInput.getIs_doorbel_change(),
                        mSettingInput.getDoor_status_change(),
                        mSettingInput.getBattery_change(),
                        1,
                        isCheck);
                break;

            case 2:
                mSettingInput.setIs_doorbel_change(valueCheck);
               UpdateNotiSetting(userToken,
                        mDevice.getId(),
                        mSettingInput.getArm_delay_change(),
                        mSettingInput.getArm_duration_change(),
                        mSettingInput.getIs_arm_change(),
                        mSettingInput.getIs_away_change(),
                        mSettingInput.getIs_doorbel_change(),
                        mSettingInput.getDoor_status_change(),
                        mSettingInput.getBattery_change(),
                        2,
                        isCheck);
                break;

            case 3:
                mSettingInput.setBattery_change(valueCheck);
                UpdateNotiSetting(userToken,
                        mDevice.getId(),
                        mSettingInput.getArm_delay_change(),
                        mSettingInput.getArm_duration_change(),
                        mSettingInput.getIs_arm_change(),
                        mSettingInput.getIs_away_change(),
                        mSettingInput.getIs_doorbel_change(),
                        mSettingInput.getDoor_status_change(),
                        mSettingInput.getBattery_change(),
                        3,
                        isCheck);
                break;

            default:
                break ;
        }

    }
    /**
     * The rows built here have no timing-call controls, so these callbacks are left empty.
     */
    @Override
    public void actionSwitchTimingCallSetting(int Actionposition, boolean isCheck) {

    }

    @Override
    public void actionClickTimingCallSeting(int Actionposition) {

    }

    @Override
    public void actionLongClickTimingCallSeting(int Actionposition) {

    }

    @Override
    public void ActionClickSwitchTimingCallSetting(int Actionposition, Boolean isCheck) {

    }

    /**
     * Sends the full settings record with the user's language and handles the result. On success
     * it redraws from mSettingInput, which already holds the new value. On a non-OK status, an
     * HTTP error or a network failure it writes the previous value back into the field at pos and
     * redraws.
     */
    public void UpdateNotiSetting(String token, String door_alarm_id, String arm_delay_change,
                                  String arm_duration_change,String is_arm_change, String is_away_change,
                                  String is_doorbel_change, String door_status_change, String battery_change, int pos, boolean isChecked){
        Log.e(TAG, "door_alarm_id"+door_alarm_id+"arm_delay_change"+arm_delay_change+"arm_duration_change"+
                arm_duration_change+"is_arm_change" + is_arm_change+"is_away_change"+is_away_change+ "is_doorbel_change"+is_doorbel_change+
                "door_status_change"+door_status_change+"battery_change"+battery_change);
        // Holds the value before the toggle, the inverse of the new one: turning the doorbell on
        // (isChecked true) makes this "0", so a rejected request puts is_doorbel_change back to
        // "0" and the switch redraws off.
        String isCheckValue ;
        if (isChecked) {
            isCheckValue = "0";
        }else {
            isCheckValue = "1";
        }
        int langCode = ResourceUtils.GetUserLanguage(this);
        String getLanUser = ResourceUtils.GetUserLanguageCode(langCode);
        APIService service = RetrofitClient.GetClient().create(APIService.class);
        Call<ResponseBody> body = service.GetUpdateNoti(token, door_alarm_id,
                arm_delay_change,
                arm_duration_change,
                is_arm_change,
                is_away_change,
                is_doorbel_change,
                door_status_change,
                battery_change,
                getLanUser);
        body.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()){
                    try {
                        UltisModel mUltisModel = UltisModel.fromJson(response.body().string());
                        if (mUltisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)){
                            // mSettingInput already holds the new value; the redraw runs only
                            // while the screen is active.
                            if (active) ShowView(mSettingInput);
                        }else {

                            // The server answered with a non-OK status, so the field at pos is
                            // reverted to its previous value.
                            switch (pos) {
                                case 0:
                                    mSettingInput.setDoor_status_change(isCheckValue);
                                    break;
                                case 1:
                                    mSettingInput.setIs_away_change(isCheckValue);
                                    break;
                                case 2:
                                    mSettingInput.setIs_doorbel_change(isCheckValue);
                                    break;
                                case 3:
                                    mSettingInput.setBattery_change(isCheckValue);
                                    break;
                                default:
                                    break ;
                            }
                            ShowView(mSettingInput);

                        }
                    } catch (IOException e) {
                        // If the body cannot be read, mSettingInput keeps the toggled value and
                        // nothing is redrawn.
                        e.printStackTrace();
                    }
                }else {
                    // Same rollback as a non-OK status, here for an HTTP error response. It
                    // runs while paused too, since the screen does not reload on resume.
                    switch (pos) {
                        case 0:
                            mSettingInput.setDoor_status_change(isCheckValue);
                            break;
                        case 1:
                            mSettingInput.setIs_away_change(isCheckValue);
                            break;
                        case 2:
                            mSettingInput.setIs_doorbel_change(isCheckValue);
                            break;
                        case 3:
                            mSettingInput.setBattery_change(isCheckValue);
                            break;
                        default:
                            break;
                    }
                    ShowView(mSettingInput);
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure reverts the same field and redraws, so the switch shows the
                // value the server still holds.
                switch (pos) {
                    case 0:
                        mSettingInput.setDoor_status_change(isCheckValue);
                        break;
                    case 1:
                        mSettingInput.setIs_away_change(isCheckValue);
                        break;
                    case 2:
                        mSettingInput.setIs_doorbel_change(isCheckValue);
                        break;
                    case 3:
                        mSettingInput.setBattery_change(isCheckValue);
                        break;
                    default:
                        break ;
                }
                ShowView(mSettingInput);
            }
        });

    }
}
