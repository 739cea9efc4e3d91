/*
 * Shows and edits a door device's call settings: two switch rows held in notificationModels, and
 * up to three timed call schedules, each in its own RecyclerView. Every onResume reloads
 * everything through DeviceSettingPresenter, whose results come back to this activity as
 * DeviceSettingView callbacks, while the adapters report user actions through
 * SwitchSettingInterface. Each change is applied to the local models first and then sent to the
 * server together with the full schedule list. Failure callbacks undo the local change, using
 * olSchedules as the last confirmed schedule list and isErrorSwitch to absorb one following switch
 * callback. onShowTiming recomputes whether the schedule list and the add button are visible after
 * every result.
 */
package com.torvidor.dooralarm.HomeTab.Device.DeviceSetting.CallSetting;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torvidor.dooralarm.Adapter.CallDeviceDetailSettingAdapter;
import com.torvidor.dooralarm.Adapter.CallSettingTimingAdapter;
import com.torvidor.dooralarm.BroadcastReceiver.MyBroadcastCheckInternet;
import com.torvidor.dooralarm.HomeTab.Device.DeviceSetting.SwitchSettingInterface;
import com.torvidor.dooralarm.Models.CallSchedulesModel;
import com.torvidor.dooralarm.Models.DeviceDetailSettingModel;
import com.torvidor.dooralarm.Models.DeviceModel;
import com.torvidor.dooralarm.Models.NotificationModel;
import com.torvidor.dooralarm.R;
import com.torvidor.dooralarm.Utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class DeviceCallSettingActivity extends AppCompatActivity implements SwitchSettingInterface, DeviceSettingView {
    String TAG = "DeviceCallSettingActivity";
    private RecyclerView recycleCallSetting, recycleTiming;
    private RelativeLayout rlNewTiming;
    private CallDeviceDetailSettingAdapter callDeviceDetailSettingAdapter;
    private CallSettingTimingAdapter callSettingTimingAdapter;
    /**
     * Switch rows shown by callDeviceDetailSettingAdapter. Index 0 is the door-status-change
     * switch and index 1 the all-time switch, which is how ActionClickSwitch and
     * onErrorSwitchUpdateDataSetting address them.
     */
    private List<NotificationModel> notificationModels = new ArrayList<>();
    /**
     * The schedule list the timing adapter displays and every update request sends in full. It is
     * changed in place and never reassigned, because the adapter was handed this instance in
     * onCreate.
     */
    private ArrayList<CallSchedulesModel> schedules = new ArrayList<>();
    /**
     * The last schedule list the server confirmed. It is refreshed on load, on delete success and
     * on timing-switch success, and copied back into schedules when a delete fails. addAll copies
     * references, so both lists share the same schedule objects: a field change such as
     * setIs_active shows in both, and a restore only undoes added or removed entries.
     */
    private ArrayList<CallSchedulesModel> olSchedules = new ArrayList<>();

    /**
     * Connectivity receiver. A new instance is created and registered on every onResume and
     * unregistered in onPause.
     */
    private BroadcastReceiver MyReceiver = null;
    private String userToken;
    private DeviceModel mDevice;
    private int mPosition;
    /**
     * Stays null until onSuccessCallSetting first runs. The switch, delete and visibility handlers
     * all dereference it, so they rely on a load having succeeded.
     */
    private DeviceDetailSettingModel deviceDetailSettingModel;
    private DeviceSettingPresenter deviceSettingPresenter;
    private DeviceSettingView deviceSettingView;
    /**
     * True while an instance is in the foreground: it is set in onCreate and onResume and cleared
     * in onPause. Being static, it is shared by all instances of this activity.
     */
    static boolean active = false;
    /**
     * Set when the server rejects a switch change. The next ActionClickSwitch or
     * ActionClickSwitchTimingCallSetting call then only clears it and sends no request; any
     * success or load callback also clears it.
     */
    private boolean isErrorSwitch = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take effect; the
        // light-status-bar flag gives dark icons on the white bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(getResources().getColor(R.color.colorWhite));

        setContentView(R.layout.activity_device_call_setting);

        active = true;
        // Replaces the default title with a custom view. The up arrow still delivers
        // android.R.id.home to onOptionsItemSelected.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.item_title_action_bar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.device_info_setting_call_sett);

        recycleCallSetting = findViewById(R.id.recycleCallSetting);
        recycleTiming = findViewById(R.id.recycleTiming);
        rlNewTiming = findViewById(R.id.rlNewTiming);

        // The device must be present, because initData and every request read mDevice.getId().
        mDevice = (DeviceModel) getIntent().getSerializableExtra(ResourceUtils.KEY_DOOR_OBJECT);
        mPosition = getIntent().getIntExtra("doorObjectPosition", 0);

        deviceSettingView = DeviceCallSettingActivity.this;
        deviceSettingPresenter = new DeviceSettingPresenterImpl();

        callDeviceDetailSettingAdapter = new CallDeviceDetailSettingAdapter(this, notificationModels, this);
        recycleCallSetting.setAdapter(callDeviceDetailSettingAdapter);
        recycleCallSetting.setLayoutManager(new LinearLayoutManager(this));

        callSettingTimingAdapter = new CallSettingTimingAdapter(this, schedules, this);
        recycleTiming.setAdapter(callSettingTimingAdapter);
        recycleTiming.setLayoutManager(new LinearLayoutManager(this));

        rlNewTiming.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled until onResume enables it again, so repeated taps cannot
                // open the new-timing screen twice.
                rlNewTiming.setEnabled(false);
                Intent intent = new Intent(DeviceCallSettingActivity.this, NewTimingCallSettingActivity.class);
                intent.putExtra(ResourceUtils.KEY_DOOR_OBJECT, mDevice);
                intent.putExtra("DeviceDetailSettingModel", deviceDetailSettingModel);
                // The whole schedule list is passed so the next screen can append to it. Its
                // effect appears here only through the reload in onResume.
                intent.putExtra("CallSchedulesModel", schedules);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
    }

    /**
     * Asks the presenter for the call settings, and the answer arrives in onSuccessCallSetting or
     * onErrorCallSetting. With no saved token nothing is requested and the lists keep their
     * previous contents. Any exception, such as mDevice being null, is only printed.
     */
    private void initData() {
        try {
            userToken = ResourceUtils.GetUserToken(this);
            if (userToken != null && !userToken.isEmpty()) {
                int userLanguage = ResourceUtils.GetUserLanguage(this);
                // The language code is derived from the saved user language and sent with every
                // presenter request in this activity.
                String languageCode = ResourceUtils.GetUserLanguageCode(userLanguage);
                deviceSettingPresenter.onGetDataCallSetting(this, userToken, mDevice.getId(), languageCode, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on first show and on every return from the new and edit timing screens. Their changes
     * therefore appear through a fresh load rather than through a result callback.
     */
    @Override
    protected void onResume() {
        active = true;
        rlNewTiming.setEnabled(true);
        RegisterBroadcastReceiver();
        initData();
        super.onResume();
    }

    /**
     * Hides the offline overlay, then registers a fresh connectivity receiver. What happens on a
     * connectivity change is decided inside MyBroadcastCheckInternet.
     */
    private void RegisterBroadcastReceiver() {
        RelativeLayout rlLoadingErrorInternet = findViewById(R.id.rlLoadingErrorInternet);
        if (rlLoadingErrorInternet != null) {
            rlLoadingErrorInternet.setVisibility(View.GONE);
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
        active = false;
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. The guard lets onPause always reach super.onPause.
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
    public void ActionClickSwitch(int position, Boolean isCheck) {
        // Flags are kept as the strings "1" for checked and "0" for unchecked.
        String valueCheck = "0";
        if (isCheck) {
            valueCheck = "1";
        } else {
            valueCheck = "0";
        }
        Log.e(TAG, "position: " + position + "--- " + isCheck);
        switch (position) {
            case 0:
                if (!isErrorSwitch) {
                    deviceDetailSettingModel.setDoor_status_change(valueCheck);
                    notificationModels.get(position).setMenuValue(valueCheck);

                    // Any change to row 0 also resets the all-time flag and its row to "1".
                    // onShowTiming needs all-time "0", so the schedule list stays hidden until the
                    // user turns row 1 the other way.
                    notificationModels.get(1).setMenuValue("1");
                    int userLanguage = ResourceUtils.GetUserLanguage(DeviceCallSettingActivity.this);
                    String languageCode = ResourceUtils.GetUserLanguageCode(userLanguage);
                    deviceDetailSettingModel.setIs_door_status_all_time("1");

                    // Rows are locked now and redrawn only after 600 ms. The success or error
                    // callback later sets their availability again.
                    callDeviceDetailSettingAdapter.setAvailable(false);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            callDeviceDetailSettingAdapter.notifyDataSetChanged();
                        }
                    }, 600);
                    deviceSettingPresenter.onSwitchUpdateCallSetting(userToken, mDevice.getId(), deviceDetailSettingModel.getDoor_status_change(),
                            deviceDetailSettingModel.getIs_door_status_all_time(), schedules, languageCode, this, position);
                } else {
                    isErrorSwitch = false;
                }
                break;
            case 1:

                if (!isErrorSwitch) {
                    // Row 1 is inverted: checked stores "0" in is_door_status_all_time. Example:
                    // the user checks row 1 while door_status_change is "1", all-time becomes "0",
                    // and onShowTiming will show the schedule list.
                    if (isCheck) {
                        valueCheck = "0";
                    } else {
                        valueCheck = "1";
                    }
                    notificationModels.get(position).setMenuValue(valueCheck);
                    deviceDetailSettingModel.setIs_door_status_all_time(valueCheck);

                    int userLanguage = ResourceUtils.GetUserLanguage(DeviceCallSettingActivity.this);
                    String languageCode = ResourceUtils.GetUserLanguageCode(userLanguage);

                    deviceSettingPresenter.onSwitchUpdateCallSetting(userToken, mDevice.getId(), deviceDetailSettingModel.getDoor_status_change(),
                            deviceDetailSettingModel.getIs_door_status_all_time(), schedules, languageCode, this, position);
                } else {
                    isErrorSwitch = false;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void actionLongClickTimingCallSeting(int position) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_notification_action, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setCancelable(false);
        alertDialog.show();

        //set kích thước cho dialog
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        int deviceWidth = displayMetrics.widthPixels;
        // The dialog is 75% of the screen width, for example 810 px on a 1080 px wide screen, and
        // its height wraps the content.
        int dialogWidth = (int) (deviceWidth * 0.75);
        alertDialog.getWindow().setLayout(dialogWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

        TextView txtMessage = dialogView.findViewById(R.id.txtMessage);
        final TextView txtCancel = dialogView.findViewById(R.id.txtCancel);
        final TextView txtOk = dialogView.findViewById(R.id.txtOk);

        txtMessage.setText(getResources().getString(R.string.dialog_delete_timing_call_setting));

        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling the button keeps a second tap from running the handler again while the
                // dialog closes.
                txtCancel.setEnabled(false);
                alertDialog.dismiss();
            }
        });

        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtOk.setEnabled(false);
                // Removes the entry by index before the request, so the list sent below already
                // lacks it. onSuccessDeleteTimingSetting then makes this the confirmed list, while
                // onFailDeleteTimingSetting and onErrorDeleteTimingSetting restore olSchedules.
                // Example: with three schedules and position 1, two are sent.
                schedules.remove(position);
                int userLanguage = ResourceUtils.GetUserLanguage(DeviceCallSettingActivity.this);
                String languageCode = ResourceUtils.GetUserLanguageCode(userLanguage);
                deviceSettingPresenter.onDeleteTimingCallSetting(userToken, mDevice.getId(),
                        deviceDetailSettingModel.getDoor_status_change(), deviceDetailSettingModel.getIs_door_status_all_time(),
                        schedules, languageCode, deviceSettingView);
                alertDialog.dismiss();
            }
        });
    }

    @Override
    public void actionClickTimingCallSeting(int position) {
        Intent intent = new Intent(DeviceCallSettingActivity.this, EditTimingCallSettingActivity.class);
        intent.putExtra(ResourceUtils.KEY_DOOR_OBJECT, mDevice);
        intent.putExtra("DeviceDetailSettingModel", deviceDetailSettingModel);
        intent.putExtra("CallSchedulesModel", schedules);
        intent.putExtra("Position", position);
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    @Override
    public void ActionClickSwitchTimingCallSetting(int position, Boolean isCheck) {
        String valueCheck = "0";
        if (isCheck) {
            valueCheck = "1";
        } else {
            valueCheck = "0";
        }
        Log.e(TAG, "position: " + position + "--- " + isCheck);

        switch (position) {
            case 0:
                if (!isErrorSwitch) {
                    int userLanguage = ResourceUtils.GetUserLanguage(DeviceCallSettingActivity.this);
                    String languageCode = ResourceUtils.GetUserLanguageCode(userLanguage);
                    schedules.get(0).setIs_active(valueCheck);
                    deviceSettingPresenter.onSwitchTimingCallSetting(userToken, mDevice.getId(), deviceDetailSettingModel.getDoor_status_change(),
                            deviceDetailSettingModel.getIs_door_status_all_time(), schedules, languageCode, this, position);
                } else {
                    isErrorSwitch = false;
                }
                break;
            case 1:
                if (!isErrorSwitch) {
                    int userLanguage = ResourceUtils.GetUserLanguage(DeviceCallSettingActivity.this);
                    String languageCode = ResourceUtils.GetUserLanguageCode(userLanguage);
                    schedules.get(1).setIs_active(valueCheck);
                    deviceSettingPresenter.onSwitchTimingCallSetting(userToken, mDevice.getId(), deviceDetailSettingModel.getDoor_status_change(),
                            deviceDetailSettingModel.getIs_door_status_all_time(), schedules, languageCode, this, position);
                } else {
                    isErrorSwitch = false;
                }
                break;
            case 2:
                if (!isErrorSwitch) {
                    int userLanguage = ResourceUtils.GetUserLanguage(DeviceCallSettingActivity.this);
                    String languageCode = ResourceUtils.GetUserLanguageCode(userLanguage);
                    schedules.get(2).setIs_active(valueCheck);
                    deviceSettingPresenter.onSwitchTimingCallSetting(userToken, mDevice.getId(), deviceDetailSettingModel.getDoor_status_change(),
                            deviceDetailSettingModel.getIs_door_status_all_time(), schedules, languageCode, this, position);
                } else {
                    isErrorSwitch = false;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void actionSwitchTimingCallSetting(int position, boolean isCheck) {

    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow behaves exactly like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSuccessCallSetting(String code, String msg, List<NotificationModel> notificationModels, DeviceDetailSettingModel deviceDetailSettingModel, List<CallSchedulesModel> schedules) {

        if (this.notificationModels != null && this.notificationModels.size() > 0) {
            this.notificationModels.clear();
        }

        if (this.schedules != null && this.schedules.size() > 0) {
            this.schedules.clear();
        }

        if (this.olSchedules != null && this.olSchedules.size() > 0) {
            this.olSchedules.clear();
        }

        Log.e(TAG, "ID Device: " + mDevice.getId());
        this.deviceDetailSettingModel = deviceDetailSettingModel;
        this.schedules.addAll(schedules);
        olSchedules.addAll(schedules);

        isErrorSwitch = false;
        this.notificationModels.addAll(notificationModels);

        // These branches set the timing adapter's class-level availability: schedules are editable
        // only when door_status_change is not "0" and is_door_status_all_time is not "1". The
        // visibility set here is then overridden by onShowTiming below, which needs the two values
        // to be exactly "1" and "0".
        if (this.deviceDetailSettingModel.getDoor_status_change() != null && this.deviceDetailSettingModel.getDoor_status_change().equals("0")) {

            CallSettingTimingAdapter.setAvailable(false);
            recycleTiming.setVisibility(View.GONE);
            rlNewTiming.setVisibility(View.GONE);
        } else {
            rlNewTiming.setVisibility(View.VISIBLE);
            if (this.deviceDetailSettingModel.getIs_door_status_all_time() != null && this.deviceDetailSettingModel.getIs_door_status_all_time().equals("1")) {
                CallSettingTimingAdapter.setAvailable(false);
                recycleTiming.setVisibility(View.GONE);
                rlNewTiming.setVisibility(View.GONE);
            } else {
                CallSettingTimingAdapter.setAvailable(true);
                recycleTiming.setVisibility(View.VISIBLE);
                rlNewTiming.setVisibility(View.VISIBLE);
            }
        }

        callDeviceDetailSettingAdapter.notifyDataSetChanged();
        callSettingTimingAdapter.notifyDataSetChanged();
        onShowTiming();
    }

    /**
     * Has the final say on visibility after every result. The schedule list shows only when
     * door_status_change is "1" and is_door_status_all_time is "0"; null or any other value hides
     * both the list and the add button. Example: with "1", "0" and two schedules, the list and the
     * button show; with three schedules the button hides.
     */
    private void onShowTiming() {

        if (deviceDetailSettingModel.getDoor_status_change() != null && deviceDetailSettingModel.getDoor_status_change().equals("1")) {
            if (deviceDetailSettingModel.getIs_door_status_all_time() != null && deviceDetailSettingModel.getIs_door_status_all_time().equals("0")) {
                recycleTiming.setVisibility(View.VISIBLE);
                // at most three schedules: hide the "new timing" button once full
                if (schedules != null && schedules.size() == 3) {
                    rlNewTiming.setVisibility(View.GONE);
                } else {
                    rlNewTiming.setVisibility(View.VISIBLE);
                }

            } else {
                recycleTiming.setVisibility(View.GONE);
                rlNewTiming.setVisibility(View.GONE);
            }
        } else {
            recycleTiming.setVisibility(View.GONE);
            rlNewTiming.setVisibility(View.GONE);
        }
    }

    @Override
    public void onErrorCallSetting(String msg) {
        if (notificationModels != null && notificationModels.size() > 0) {
            notificationModels.clear();
        }

        if (schedules != null && schedules.size() > 0) {
            schedules.clear();
        }

        callDeviceDetailSettingAdapter.notifyDataSetChanged();
        callSettingTimingAdapter.notifyDataSetChanged();
        rlNewTiming.setVisibility(View.GONE);
    }

    /**
     * This activity does nothing for new or update timing results; its data is reloaded in
     * onResume instead.
     */
    @Override
    public void onFailNewTimingSetting(String msg) {

    }

    @Override
    public void onErrorNewTimingSetting(String msg) {

    }

    @Override
    public void onFailUpdateTimingSetting(String msg) {

    }

    @Override
    public void onErrorUpdateTimingSetting(String msg) {

    }

    @Override
    public void onSuccessSwitchUpdateDataSetting() {
        isErrorSwitch = false;
        if (deviceDetailSettingModel.getDoor_status_change() != null && deviceDetailSettingModel.getDoor_status_change().equals("0")) {
            callDeviceDetailSettingAdapter.setAvailable(false);

            if (deviceDetailSettingModel.getIs_door_status_all_time() != null && deviceDetailSettingModel.getIs_door_status_all_time().equals("1")) {
                CallSettingTimingAdapter.setAvailable(false);
                recycleTiming.setVisibility(View.GONE);
                rlNewTiming.setVisibility(View.GONE);
            } else {
                CallSettingTimingAdapter.setAvailable(true);
                recycleTiming.setVisibility(View.VISIBLE);
                rlNewTiming.setVisibility(View.VISIBLE);
                onShowTiming();
            }
        } else {
            callDeviceDetailSettingAdapter.setAvailable(true);
            rlNewTiming.setVisibility(View.VISIBLE);
            if (deviceDetailSettingModel.getIs_door_status_all_time() != null && deviceDetailSettingModel.getIs_door_status_all_time().equals("1")) {
                CallSettingTimingAdapter.setAvailable(false);
                recycleTiming.setVisibility(View.GONE);
                rlNewTiming.setVisibility(View.GONE);
            } else {
                CallSettingTimingAdapter.setAvailable(true);
                recycleTiming.setVisibility(View.VISIBLE);
                rlNewTiming.setVisibility(View.VISIBLE);
            }
        }
        recycleCallSetting.setAdapter(callDeviceDetailSettingAdapter);
        callSettingTimingAdapter.notifyDataSetChanged();
        onShowTiming();
    }

    @Override
    public void onErrorSwitchUpdateDataSetting(int position, String code) {
        isErrorSwitch = true;
        Log.e(TAG, "onErrorSwitchUpdateDataSetting");

        switch (position) {
            case 0:
                // Only the door flag and row 0 are flipped here. The all-time flag and row 1,
                // which ActionClickSwitch also set to "1", keep that value.
                if (notificationModels != null && notificationModels.size() > 0 && deviceDetailSettingModel != null && deviceDetailSettingModel.getDoor_status_change().equals("1")) {
                    notificationModels.get(position).setMenuValue("0");
                    deviceDetailSettingModel.setDoor_status_change("0");
                    callDeviceDetailSettingAdapter.notifyDataSetChanged();
                } else if (notificationModels != null && notificationModels.size() > 0 && deviceDetailSettingModel != null && deviceDetailSettingModel.getDoor_status_change().equals("0")) {
                    deviceDetailSettingModel.setDoor_status_change("1");
                    notificationModels.get(position).setMenuValue("1");
                    callDeviceDetailSettingAdapter.notifyDataSetChanged();
                }

                if (deviceDetailSettingModel.getDoor_status_change() != null && deviceDetailSettingModel.getDoor_status_change().equals("0")) {
                    callDeviceDetailSettingAdapter.setAvailable(false);
                    if (deviceDetailSettingModel.getIs_door_status_all_time() != null && deviceDetailSettingModel.getIs_door_status_all_time().equals("1")) {
                        CallSettingTimingAdapter.setAvailable(false);
                        recycleTiming.setVisibility(View.GONE);
                        rlNewTiming.setVisibility(View.GONE);
                    } else {
                        CallSettingTimingAdapter.setAvailable(true);
                        recycleTiming.setVisibility(View.VISIBLE);
                        rlNewTiming.setVisibility(View.VISIBLE);
                    }
                } else {
                    // After a revert with the door flag on, the switch adapter is marked
                    // available again, as in onSuccessSwitchUpdateDataSetting.
                    callDeviceDetailSettingAdapter.setAvailable(true);
                    callDeviceDetailSettingAdapter.notifyDataSetChanged();
                    rlNewTiming.setVisibility(View.VISIBLE);
                    if (deviceDetailSettingModel.getIs_door_status_all_time() != null && deviceDetailSettingModel.getIs_door_status_all_time().equals("1")) {
                        CallSettingTimingAdapter.setAvailable(false);
                        recycleTiming.setVisibility(View.GONE);
                        rlNewTiming.setVisibility(View.GONE);
                    } else {
                        CallSettingTimingAdapter.setAvailable(true);
                        recycleTiming.setVisibility(View.VISIBLE);
                        rlNewTiming.setVisibility(View.VISIBLE);
                    }
                }
                callSettingTimingAdapter.notifyDataSetChanged();
                onShowTiming();
                break;
            case 1:
                // Same revert for row 1: the all-time flag and its row flip between "1" and "0",
                // and the door flag is left untouched.
                if (notificationModels != null && notificationModels.size() > 0 && deviceDetailSettingModel != null && deviceDetailSettingModel.getIs_door_status_all_time().equals("1")) {
                    deviceDetailSettingModel.setIs_door_status_all_time("0");
                    notificationModels.get(position).setMenuValue("0");
                    callDeviceDetailSettingAdapter.notifyDataSetChanged();
                } else if (notificationModels != null && notificationModels.size() > 0 && deviceDetailSettingModel != null && deviceDetailSettingModel.getIs_door_status_all_time().equals("0")) {
                    deviceDetailSettingModel.setIs_door_status_all_time("1");
                    notificationModels.get(position).setMenuValue("1");
                    callDeviceDetailSettingAdapter.notifyDataSetChanged();
                }

                if (deviceDetailSettingModel.getDoor_status_change() != null && deviceDetailSettingModel.getDoor_status_change().equals("0")) {
                    if (deviceDetailSettingModel.getIs_door_status_all_time() != null && deviceDetailSettingModel.getIs_door_status_all_time().equals("1")) {
                        CallSettingTimingAdapter.setAvailable(false);
                        recycleTiming.setVisibility(View.GONE);
                        rlNewTiming.setVisibility(View.GONE);
                    } else {
                        CallSettingTimingAdapter.setAvailable(true);
                        recycleTiming.setVisibility(View.VISIBLE);
                        rlNewTiming.setVisibility(View.VISIBLE);
                    }
                } else {
                    rlNewTiming.setVisibility(View.VISIBLE);
                    if (deviceDetailSettingModel.getIs_door_status_all_time() != null && deviceDetailSettingModel.getIs_door_status_all_time().equals("1")) {
                        CallSettingTimingAdapter.setAvailable(false);
                        recycleTiming.setVisibility(View.GONE);
                        rlNewTiming.setVisibility(View.GONE);
                    } else {
                        CallSettingTimingAdapter.setAvailable(true);
                        recycleTiming.setVisibility(View.VISIBLE);
                        rlNewTiming.setVisibility(View.VISIBLE);
                    }
                }
                callSettingTimingAdapter.notifyDataSetChanged();
                onShowTiming();

                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccessNewTimingSetting(String code, String msg) {

    }

    @Override
    public void onSuccessUpdateTimingSetting(String code, String msg) {

    }

    @Override
    public void onSuccessDeleteTimingSetting(String code, String msg) {

        if (olSchedules != null && olSchedules.size() > 0) {
            olSchedules.clear();
        }

        olSchedules.addAll(schedules);
        callSettingTimingAdapter.notifyDataSetChanged();
        callDeviceDetailSettingAdapter.notifyDataSetChanged();
        onShowTiming();
    }

    @Override
    public void onErrorDeleteTimingSetting(String msg) {

        if (schedules != null && schedules.size() > 0) {
            schedules.clear();
        }

        schedules.addAll(olSchedules);
        callSettingTimingAdapter.notifyDataSetChanged();
        callDeviceDetailSettingAdapter.notifyDataSetChanged();
        onShowTiming();

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_notificaton, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setCancelable(false);
        alertDialog.show();

        //set kích thước cho dialog
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        int deviceWidth = displayMetrics.widthPixels;
        int dialogWidth = (int) (deviceWidth * 0.75);
        alertDialog.getWindow().setLayout(dialogWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

        TextView txtMessage = dialogView.findViewById(R.id.txtMessage);
        final TextView txtOk = dialogView.findViewById(R.id.txtOk);
        txtMessage.setText(msg);

        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtOk.setEnabled(false);
                alertDialog.dismiss();
            }
        });
    }

    @Override
    public void onFailDeleteTimingSetting(String msg) {

        // Restoring from olSchedules puts back the entry that was removed by index in the delete
        // dialog.
        if (schedules != null && schedules.size() > 0) {
            schedules.clear();
        }

        schedules.addAll(olSchedules);
        callSettingTimingAdapter.notifyDataSetChanged();
        callDeviceDetailSettingAdapter.notifyDataSetChanged();
        onShowTiming();
    }

    @Override
    public void onSuccessSwitchUpdateTimingSetting() {
        isErrorSwitch = false;

        if (olSchedules != null && olSchedules.size() > 0) {
            olSchedules.clear();
        }

        olSchedules.addAll(schedules);

        callDeviceDetailSettingAdapter.notifyDataSetChanged();
        callSettingTimingAdapter.notifyDataSetChanged();
        onShowTiming();
    }

    @Override
    public void onErrorSwitchUpdateTimingSetting(int position, String code) {
        isErrorSwitch = true;

        switch (position) {
            case 0:
                if (schedules.get(0).getIs_active() != null && schedules.get(0).getIs_active().equals("0")) {
                    schedules.get(0).setIs_active("1");
                } else {
                    schedules.get(0).setIs_active("0");
                }
                callDeviceDetailSettingAdapter.notifyDataSetChanged();
                callSettingTimingAdapter.notifyDataSetChanged();
                onShowTiming();
                break;
            case 1:

                if (schedules.get(1).getIs_active() != null && schedules.get(1).getIs_active().equals("0")) {
                    schedules.get(1).setIs_active("1");
                } else {
                    schedules.get(1).setIs_active("0");
                }
                callDeviceDetailSettingAdapter.notifyDataSetChanged();
                callSettingTimingAdapter.notifyDataSetChanged();
                onShowTiming();
                break;
            case 2:
                if (schedules.get(2).getIs_active() != null && schedules.get(2).getIs_active().equals("0")) {
                    schedules.get(2).setIs_active("1");
                } else {
                    schedules.get(2).setIs_active("0");
                }
                callDeviceDetailSettingAdapter.notifyDataSetChanged();
                callSettingTimingAdapter.notifyDataSetChanged();
                onShowTiming();
                break;
            default:
                break;
        }
    }
}
