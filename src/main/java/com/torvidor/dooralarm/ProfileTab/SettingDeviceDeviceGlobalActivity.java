/*
 * Displays four account-wide device settings (volume, arm delay, alarm delay, alarm duration) as a
 * list, lets the user edit each one in a picker dialog, and saves the changes to the server.
 * onResume calls GetSettingGlobal. When the server returns an OK status, that method fills both
 * the working copies and the old_ copies, then rebuilds the list through ShowView. The list
 * adapter calls back through SettingDeviceGlobalInterface, which opens a DialogPickerUtils. The
 * picker gets this activity as its DialogInterface, and ActionClickDone then sends all four values
 * through UpdateSettingGlobal, which rolls back to the old_ values if the request fails. The
 * apply-all button calls ApproceAllSettingGlobal and closes the screen on success.
 */
package com.torvidor.dooralarm.ProfileTab;

import android.content.BroadcastReceiver;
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.torvidor.dooralarm.Adapter.SettingDeviceGlobalAdapter;
import com.torvidor.dooralarm.BroadcastReceiver.MyBroadcastCheckInternet;
import com.torvidor.dooralarm.Models.ProfileSettingModel;
import com.torvidor.dooralarm.Models.SettingGlobalModel;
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

public class SettingDeviceDeviceGlobalActivity extends AppCompatActivity implements SettingDeviceGlobalInterface , DialogInterface {
    /**
     * Rows behind the list. ShowView only ever appends, so every path clears this list before the
     * single ShowView call that follows; otherwise rows would repeat.
     */
    private List<ProfileSettingModel> arrSettingList = new ArrayList<>();
    private ListView listSettingGlobal;
    private SettingDeviceGlobalAdapter settingDeviceGlobalAdapter;
    private String userToken = "";
    /**
     * Working model shown in the list and changed by the picker. It starts with four empty strings
     * so initData can draw placeholder rows before the server answers.
     */
    private SettingGlobalModel settingGlobalModel = new SettingGlobalModel("", "", "", "");
    /**
     * Working values passed to UpdateSettingGlobal. All four are always sent together, so each one
     * must hold its latest value, not just the one being edited.
     */
    private String volume = "", arm_delay = "", alarm_delay = "", alarm_duration = "";
    /**
     * Last values the server accepted. Network and HTTP failures in UpdateSettingGlobal copy these
     * back into settingGlobalModel and the working values.
     */
    private String old_volume = "", old_arm_delay = "", old_alarm_delay = "", old_alarm_duration = "";
    private BroadcastReceiver MyReceiver = null;
    private Button btnApplyAll;
    /**
     * Set while a picker is open so that further row taps are ignored. ActionClickDone,
     * ActionClickCancel and onResume clear it.
     */
    boolean isChecked = false;
    /**
     * Static, so one flag serves every instance. It is true from onCreate or onResume until
     * onPause, and network callbacks check it before touching views.
     */
    static boolean active = false;
    /**
     * Blocks repeat apply-all requests. It stays true until that request fails or is rejected, or
     * until onResume.
     */
    private boolean isClickedBtn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        // These three calls give a white status bar with dark icons.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(this.getResources().getColor(R.color.colorWhite));
        setContentView(R.layout.activity_setting_device_global);
        active = true;
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.item_title_action_bar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.me_setting_global));
        listSettingGlobal = findViewById(R.id.listSettingGlobal);
        btnApplyAll = findViewById(R.id.btnApplyAll);
        // Stays hidden until GetSettingGlobal gets an OK status, because apply-all only makes
        // sense once settings have loaded.
        btnApplyAll.setVisibility(View.INVISIBLE);
        btnApplyAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isClickedBtn == false) {
                    isClickedBtn = true;
                    ApproceAllSettingGlobal(userToken);
                }
            }
        });
        // With a token present, this draws four rows with empty values. GetSettingGlobal later
        // replaces them.
        initData();
    }
    /**
     * Registers for connectivity changes only if RegisterBroadcastReceiver has already created the
     * receiver.
     */
    public void broadcastIntent() {
        if (MyReceiver != null) {
            registerReceiver(MyReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }
    @Override
    public void onPause() {
        // Cleared first, so responses that arrive after this point no longer update the views.
        active = false;
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the catch keeps onPause running to super.onPause.
        try {
            if (MyReceiver != null) {
                unregisterReceiver(MyReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }
    private void initData() {
        try {
            userToken = ResourceUtils.GetUserToken(this);
            if (userToken != null && !userToken.isEmpty()) {
                ShowView(settingGlobalModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Hides the no-internet overlay, then creates and registers a fresh receiver. onResume calls
     * this and onPause unregisters it, so registrations stay paired.
     */
    private void RegisterBroadcastReceiver() {
        RelativeLayout rlLoadingErrorInernet = findViewById(R.id.rlLoadingErrorInternet);
        if (rlLoadingErrorInernet != null)
            rlLoadingErrorInernet.setVisibility(View.GONE);
        MyReceiver = new MyBroadcastCheckInternet();
        broadcastIntent();

    }
    @Override
    protected void onResume() {
        // Releases guards that could still be set from a picker or request left unfinished before
        // the pause.
        isChecked = false;
        active = true;

        isClickedBtn = false;
        RegisterBroadcastReceiver();
        try {
            // The token is read again on each resume, and nothing is fetched when it is null or
            // empty.
            userToken = ResourceUtils.GetUserToken(this);
            if (userToken != null && !userToken.isEmpty()) {
                GetSettingGlobal(userToken);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    private void GetSettingGlobal(String userToken) {
        // Cleared before the request so that the ShowView call on success starts from an empty
        // list.
        arrSettingList.clear();
        APIService apiService = RetrofitClient.GetClient().create(APIService.class);
        Call<ResponseBody> call = apiService.GetSettingGlobalCustomer(userToken);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response.isSuccessful()){
                    if(active){
                        try {
                            // The body is read once as a string and then parsed twice: once for
                            // the status and once for the settings.
                            String data = response.body().string();
                            UltisModel ultisModel = UltisModel.fromJson(data);
                            Log.e("dataSetting", data);
                            if (ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)) {
                                // Apply-all is shown only once settings have loaded successfully.
                                btnApplyAll.setVisibility(View.VISIBLE);
                                settingGlobalModel = SettingGlobalModel.GetDataFromJson(data);
                                volume = settingGlobalModel.getVolume();
                                arm_delay = settingGlobalModel.getArm_delay();
                                alarm_delay = settingGlobalModel.getAlarm_delay();
                                alarm_duration = settingGlobalModel.getAlarm_duration();

                                // Nothing has been edited yet, so the confirmed copies match the
                                // loaded values.
                                old_volume = settingGlobalModel.getVolume();
                                old_arm_delay = settingGlobalModel.getArm_delay();
                                old_alarm_delay = settingGlobalModel.getAlarm_delay();
                                old_alarm_duration = settingGlobalModel.getAlarm_duration();
                                ShowView(settingGlobalModel);

                            } else {
                                // A non-OK status shows the server's message in a non-cancelable
                                // dialog that only its OK text can close.
                                AlertDialog.Builder builder = new AlertDialog.Builder(SettingDeviceDeviceGlobalActivity.this);
                                View view = getLayoutInflater().inflate(R.layout.dialog_notificaton, null);
                                builder.setView(view);
                                AlertDialog dialog = builder.create();
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                dialog.setCancelable(false);
                                dialog.show();
                                // The dialog is 75% of the screen width; for example, a 1080 px
                                // wide display gives (int)(1080 × 0.75) = 810 px.
                                int widthLinear = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
                                dialog.getWindow().setLayout(widthLinear, LinearLayout.LayoutParams.WRAP_CONTENT);

                                TextView txtMessage = view.findViewById(R.id.txtMessage);
                                TextView txtOk = view.findViewById(R.id.txtOk);
                                txtMessage.setText(ultisModel.getMessage());
                                txtOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if(isClickedOK==false) {
                                            isClickedOK =true;
                                            dialog.dismiss();
                                            isClickedOK =false;
                                        }
                                    }
                                });
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }else {
                    // On an HTTP error the button is hidden, since there are no loaded settings to
                    // apply.
                    if(active){
                        btnApplyAll.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if(active){
                    btnApplyAll.setVisibility(View.INVISIBLE);
                }
            }
        });
    }
    /**
     * Appends rows with ids 0–3 in the same order as the picker type codes in ShowDialog and
     * ActionClickDone. It builds a new adapter each time, with this activity as the row callback.
     */
    private void ShowView(SettingGlobalModel dataSetting) {
        arrSettingList.add(new ProfileSettingModel(0, getResources().getString(R.string.device_info_setting_device_vol), dataSetting.getVolume(), "ic_device_volume_setting"));
        arrSettingList.add(new ProfileSettingModel(1, getResources().getString(R.string.device_info_setting_delayed_arm), dataSetting.getArm_delay(), "ic_delay_timing_setting"));
        arrSettingList.add(new ProfileSettingModel(2, getResources().getString(R.string.device_info_setting_delayed_alarm), dataSetting.getAlarm_delay(), "ic_delay_timing_setting"));
        arrSettingList.add(new ProfileSettingModel(3, getResources().getString(R.string.device_info_setting_alarm_duration), dataSetting.getAlarm_duration(), "ic_delay_timing_setting"));
        settingDeviceGlobalAdapter = new SettingDeviceGlobalAdapter(this, arrSettingList, this);
        listSettingGlobal.setAdapter(settingDeviceGlobalAdapter);
        settingDeviceGlobalAdapter.notifyDataSetChanged();
    }


    @Override
    public void onBackPressed() {
        // Finishes with the slide-out animation; apply-all success uses the same pair.
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow turned on in onCreate behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * type (0–3) tells the picker which setting it edits, and the same code returns in
     * ActionClickDone; value goes to the picker unchanged.
     */
    public void ShowDialog(String title, int type, int value) {
        DialogPickerUtils dialogPickerUtils = new DialogPickerUtils(this, title, type, this, value);
        dialogPickerUtils.show();
    }

    @Override
    public void ActionClickDeviceVolumm(int value) {
        // The flag is set before the dialog opens, so a second tap ignores the request;
        // ActionClickDone or ActionClickCancel clears it.
        if (isChecked == false) {
            isChecked = true;
            ShowDialog(getResources().getString(R.string.device_info_setting_device_vol), 0, value);
        }
    }

    @Override
    public void ActionClickDelayedArm(int value) {
        if (isChecked == false) {
            isChecked = true;
            ShowDialog(getResources().getString(R.string.device_info_setting_delayed_arm), 1, value);
        }
    }

    @Override
    public void ActionClickDelayedAlarm(int value) {
        if (isChecked == false) {
            isChecked = true;
            ShowDialog(getResources().getString(R.string.device_info_setting_delayed_alarm), 2, value);
        }
    }

    @Override
    public void ActionClickAlarmDuration(int value) {
        if (isChecked == false) {
            isChecked = true;
            ShowDialog(getResources().getString(R.string.device_info_setting_alarm_duration), 3, value);
        }
    }

    /**
     * type picks which setting changes. For example, type 1 with value 30 sets the model's
     * arm_delay and the arm_delay field to "30", clears the rows, and sends all four values with
     * only arm_delay changed.
     */
    @Override
    public void ActionClickDone(int value, int type) {
        isChecked = false;
        switch (type) {
            case 0:
                settingGlobalModel.setVolume(String.valueOf((int) value));
                volume = settingGlobalModel.getVolume();
                // Cleared here because every outcome of UpdateSettingGlobal that runs while active
                // calls ShowView exactly once.
                arrSettingList.clear();
                UpdateSettingGlobal(volume, arm_delay, alarm_delay, alarm_duration);
                break;
            case 1:
                settingGlobalModel.setArm_delay(String.valueOf((int) value));
                arm_delay = settingGlobalModel.getArm_delay();
                arrSettingList.clear();
                UpdateSettingGlobal(volume, arm_delay, alarm_delay, alarm_duration);
                break;
            case 2:
                settingGlobalModel.setAlarm_delay(String.valueOf((int) value));
                alarm_delay = settingGlobalModel.getAlarm_delay();
                arrSettingList.clear();
                UpdateSettingGlobal(volume, arm_delay, alarm_delay, alarm_duration);
                break;
            case 3:
                settingGlobalModel.setAlarm_duration(String.valueOf((int) value));
                alarm_duration = settingGlobalModel.getAlarm_duration();
                arrSettingList.clear();
                UpdateSettingGlobal(volume, arm_delay, alarm_delay, alarm_duration);
                break;
        }
    }

    @Override
    public void ActionClickCancel() {
        // Nothing was chosen, so only the guard is released and the settings stay as they were.
        isChecked = false;
    }

    /**
     * The parameters hide the fields of the same names. The token and the language code are read
     * from ResourceUtils on every call, and the code is derived from the saved language.
     */
    private void UpdateSettingGlobal(String volume, String arm_delay, String alarm_delay, String alarm_duration) {
        int language = ResourceUtils.GetUserLanguage(this);
        String language_code = ResourceUtils.GetUserLanguageCode(language);
        String userToken = ResourceUtils.GetUserToken(this);
        APIService apiService = RetrofitClient.GetClient().create(APIService.class);
        Call<ResponseBody> call = apiService.UpdateSettingGlobalCustomer(userToken, volume, arm_delay, alarm_delay, alarm_duration, language_code);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response.isSuccessful()){
                    if(active){
                        try {
                            String data = response.body().string();
                            UltisModel ultisModel = UltisModel.fromJson(data);
                            // Accepted, so the edited model becomes the new rollback point before
                            // the list is redrawn.
                            if (ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)) {
                                old_volume = settingGlobalModel.getVolume();
                                old_arm_delay = settingGlobalModel.getArm_delay();
                                old_alarm_delay = settingGlobalModel.getAlarm_delay();
                                old_alarm_duration = settingGlobalModel.getAlarm_duration();
                                ShowView(settingGlobalModel);
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(SettingDeviceDeviceGlobalActivity.this);
                                View view = getLayoutInflater().inflate(R.layout.dialog_notificaton, null);
                                builder.setView(view);
                                AlertDialog dialog = builder.create();
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                dialog.setCancelable(false);
                                dialog.show();
                                int widthLinear = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
                                dialog.getWindow().setLayout(widthLinear, LinearLayout.LayoutParams.WRAP_CONTENT);

                                TextView txtMessage = view.findViewById(R.id.txtMessage);
                                TextView txtOk = view.findViewById(R.id.txtOk);
                                txtMessage.setText(ultisModel.getMessage());
                                txtOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if(isClickedOK==false) {
                                            isClickedOK=true;
                                            dialog.dismiss();
                                            // After a rejection, the list is redrawn only when OK
                                            // is tapped, from the model as it stands; the old_
                                            // values are not copied back on this path.
                                            ShowView(settingGlobalModel);
                                            isClickedOK=false;
                                        }
                                    }
                                });
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }else {
                    if(active){
                        // HTTP error: the model and the working values go back to the last
                        // accepted values, then the list is redrawn.
                        settingGlobalModel.setVolume(old_volume);
                        SettingDeviceDeviceGlobalActivity.this.volume = old_volume;
                        SettingDeviceDeviceGlobalActivity.this.arm_delay = old_arm_delay;
                        SettingDeviceDeviceGlobalActivity.this.alarm_delay = old_alarm_delay;
                        SettingDeviceDeviceGlobalActivity.this.alarm_duration = old_alarm_duration;
                        settingGlobalModel.setAlarm_duration(old_alarm_duration);
                        settingGlobalModel.setAlarm_delay(old_alarm_delay);
                        settingGlobalModel.setArm_delay(old_arm_delay);
                        ShowView(settingGlobalModel);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network failure gets the same rollback as an HTTP error.
                if(active){
                    settingGlobalModel.setVolume(old_volume);
                    SettingDeviceDeviceGlobalActivity.this.volume = old_volume;
                    SettingDeviceDeviceGlobalActivity.this.arm_delay = old_arm_delay;
                    SettingDeviceDeviceGlobalActivity.this.alarm_delay = old_alarm_delay;
                    SettingDeviceDeviceGlobalActivity.this.alarm_duration = old_alarm_duration;
                    settingGlobalModel.setAlarm_duration(old_alarm_duration);
                    settingGlobalModel.setAlarm_delay(old_alarm_delay);
                    settingGlobalModel.setArm_delay(old_arm_delay);
                    ShowView(settingGlobalModel);
                }
            }
        });
    }
    /**
     * One shared flag for the OK text of all three message dialogs; it is set and cleared around
     * dismiss.
     */
    boolean isClickedOK = false;
    /**
     * Asks the server to apply the saved global settings, using the token passed in and the user's
     * language code. On an OK status the screen closes; otherwise the server message is shown and
     * the button is re-enabled.
     */
    private void ApproceAllSettingGlobal(String userToken) {
        int language = ResourceUtils.GetUserLanguage(this);
        String language_code = ResourceUtils.GetUserLanguageCode(language);
        APIService apiService = RetrofitClient.GetClient().create(APIService.class);
        Call<ResponseBody> call = apiService.ApproceAllSettingGlobal(userToken, language_code);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response.isSuccessful()){
                    if(active){
                        try {
                            String data = response.body().string();
                            UltisModel ultisModel = UltisModel.fromJson(data);
                            if (ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)) {
                                // Success ends the screen with the same animation as back, so the
                                // settings are not reloaded here.
                                finish();
                                overridePendingTransition(R.anim.left_in, R.anim.right_out);
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(SettingDeviceDeviceGlobalActivity.this);
                                View view = getLayoutInflater().inflate(R.layout.dialog_notificaton, null);
                                builder.setView(view);
                                AlertDialog dialog = builder.create();
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                dialog.setCancelable(false);
                                dialog.show();
                                int widthLinear = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
                                dialog.getWindow().setLayout(widthLinear, LinearLayout.LayoutParams.WRAP_CONTENT);

                                TextView txtMessage = view.findViewById(R.id.txtMessage);
                                TextView txtOk = view.findViewById(R.id.txtOk);
                                txtMessage.setText(ultisModel.getMessage());
                                txtOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if(isClickedOK == false) {
                                            isClickedOK = true;
                                            dialog.dismiss();
                                            isClickedOK = false;
                                        }
                                    }
                                });
                                // A rejection clears the guard so the user can try apply-all
                                // again.
                                isClickedBtn = false;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }else {
                    // An HTTP error or a network failure also clears the guard, even when the
                    // activity is no longer active.
                    isClickedBtn = false;
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                isClickedBtn = false;
            }
        });
    }
}
