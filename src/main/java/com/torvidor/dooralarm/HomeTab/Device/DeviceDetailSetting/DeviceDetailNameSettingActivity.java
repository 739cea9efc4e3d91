/*
 * Renames one device. The screen reads the device id, current name and tab marker from the
 * launching intent and prefills the name field. On confirm it checks that the input is not empty,
 * then sends an update request in which only the name is filled. On success the screen closes;
 * otherwise it shows the server's message in a dialog. Each time the screen resumes, and on each
 * confirm, it also asks the server whether the device still exists, and if not it offers a way
 * back to the main screen. The static active flag keeps late network callbacks from opening
 * dialogs while the screen is in the background.
 */
package com.torvidor.dooralarm.HomeTab.Device.DeviceDetailSetting;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.torvidor.dooralarm.BroadcastReceiver.MyBroadcastCheckInternet;
import com.torvidor.dooralarm.Main.MainViewPager;
import com.torvidor.dooralarm.Models.DeviceModel;
import com.torvidor.dooralarm.Models.UltisModel;
import com.torvidor.dooralarm.R;
import com.torvidor.dooralarm.Retrofit.APIService;
import com.torvidor.dooralarm.Retrofit.RetrofitClient;
import com.torvidor.dooralarm.Utils.ResourceUtils;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeviceDetailNameSettingActivity extends AppCompatActivity {

    private EditText edtName;
    private Button btnUpdate;
    /**
     * Filled by initData; stays "" if reading the token throws.
     */
    private String userToken = "";
    private String TAG = "ChangeDeviceName";
    /**
     * Comes from the intent extra and is null when that extra is absent, which is why every use
     * checks for null and length first.
     */
    private String IDDevice = "";
    private String NameDevice = "";
    private BroadcastReceiver MyReceiver = null;
    /**
     * Set while an update request is in flight so that repeated taps do not send duplicate
     * requests. It is cleared on empty input, error responses, failures and in onResume.
     */
    private boolean isClickedBtn = false;
    /**
     * Only the value "2" matters here: it selects the owner-deleted message in
     * CheckDeleteDeviceByAnother.
     */
    private String deviceTab="";
    /**
     * Guards the OK buttons in both dialogs against handling a double tap twice; it is reset after
     * each handled tap.
     */
    boolean isClickedOK = false;
    /**
     * Static, so it is shared by every instance of this activity. It is true between
     * onCreate/onResume and onPause, and callbacks check it before touching the UI.
     */
    static boolean active = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // A light status bar draws dark icons, so they stay visible on the white bar colour set
        // next.
        getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(getResources().getColor(R.color.colorWhite));
        setContentView(R.layout.activity_device_detail_name_setting);
        active = true;
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.item_title_action_bar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.change_device_name));
        edtName = findViewById(R.id.edtName);
        btnUpdate = findViewById(R.id.btnConfirm);
        ConstraintLayout mainLayout = findViewById(R.id.mainLayout);

        // Loads the token before any listener can use it in a request.
        initData();
        IDDevice = getIntent().getStringExtra(ResourceUtils.KEY_ID_DEVICE);
        NameDevice = getIntent().getStringExtra(ResourceUtils.KEY_NAME_DEVICE);
        deviceTab = getIntent().getStringExtra(ResourceUtils.KEY_DEVICE_TAB);
        edtName.setText(NameDevice);

        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();
            }
        });
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isClickedBtn){
                    if(IDDevice!= null && IDDevice.length()>0){
                        // This existence check is enqueued separately from the update below. The
                        // update does not wait for its result, so both requests can complete in
                        // either order.
                        CheckDeleteDeviceByAnother(userToken,IDDevice);
                    }
                    // Set before validation. The empty-input branch clears it again so the user
                    // can correct the name and retry.
                    isClickedBtn = true;
                    // Only a truly empty string is rejected; a name made only of spaces still
                    // passes to the request.
                    if(edtName.getText().toString().isEmpty()){
                        Toast.makeText(DeviceDetailNameSettingActivity.this,getResources().getString(R.string.null_input),Toast.LENGTH_SHORT).show();
                        isClickedBtn = false;
                    }else{
                        closeKeyboard();
                        // Every setting except the name is sent as an empty string, so this screen
                        // changes nothing but the name it passes.
                        UpdateDataDevice(userToken, IDDevice, edtName.getText().toString(),"","","","","","","","","");

                    }


                }
            }
        });
    }
    @Override
    protected void onResume() {
        // Re-enables the confirm button when returning to this screen. This covers a response that
        // was dropped because active was false.
        isClickedBtn = false;
        active = true;
        if(IDDevice!= null && IDDevice.length()>0){
            // The device may have been deleted elsewhere while this screen was hidden, so the
            // check is repeated on every resume.
            CheckDeleteDeviceByAnother(userToken,IDDevice);
        }
        RegisterBroadcastReceiver();
        super.onResume();
    }
    //Register a Broadcast receiver to track network connection changes.
    private void RegisterBroadcastReceiver() {
        // The error overlay is reset to hidden on every resume; null-checked because the layout
        // may not contain it.
        RelativeLayout loadingErrorInternet = findViewById(R.id.rlLoadingErrorInternet);
        if(loadingErrorInternet!=null)
        {
            loadingErrorInternet.setVisibility(View.GONE);
        }
        // A new receiver is created on each resume. onPause unregisters it, keeping registration
        // and unregistration paired.
        MyReceiver = new MyBroadcastCheckInternet();
        broadcastIntent();
    }
    public void broadcastIntent() {
        if (MyReceiver !=null){
            registerReceiver(MyReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

    }
    @Override
    public void onPause() {
        active = false;
        // unregisterReceiver throws if the receiver is not registered, so the failure is caught
        // and only logged.
        try {
            if (MyReceiver !=null){
                unregisterReceiver(MyReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }
    private  void closeKeyboard(){
        // getCurrentFocus returns null when no view has focus; in that case there is no keyboard
        // to hide.
        View view = this.getCurrentFocus();
        if(view !=null){
            InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),0);
        }
    }
    private void initData(){
        try {
            userToken = ResourceUtils.GetUserToken(this);
            if(userToken != null  && !userToken.isEmpty()){
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void onBackPressed() {
        // The transition is overridden after finish so the closing slide animation plays on this
        // exit.
        finish();
        overridePendingTransition(R.anim.left_in,R.anim.right_out);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action-bar up arrow follows the same path as the system back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public  void UpdateDataDevice(String socialToken, String door_alarm_id,String name,String password,String open_time_warning,String alarm_status,String motion_detect_status,
    String motion_detect_alarm_status,String motion_sensitivity_detect_level,String camera_resolution,String station_boot_warning,String doorbell_press_warning)
    {
        Log.e(TAG,"door_alarm_id" + door_alarm_id + "name" + name);

        int language = ResourceUtils.GetUserLanguage(this);
        String language_code = ResourceUtils.GetUserLanguageCode(language);
        // A fresh service proxy is created for each request from the shared client.
        APIService apiService = RetrofitClient.GetClient().create(APIService.class);
        Call<ResponseBody> call = apiService.GetDataUpdateDevice(socialToken,door_alarm_id,name,password,open_time_warning,alarm_status,motion_detect_status,
                motion_detect_alarm_status,motion_sensitivity_detect_level,camera_resolution,station_boot_warning,doorbell_press_warning,language_code);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response.isSuccessful()){
                    // If the screen has paused, the response is ignored. isClickedBtn then stays
                    // true until onResume clears it.
                    if(DeviceDetailNameSettingActivity.active==true)
                    {
                        try {
                            // The response body can be read only once; a read failure is caught
                            // and the screen is left unchanged.
                            UltisModel ultisModel = UltisModel.fromJson(response.body().string());
                            // Only the OK status code closes the screen; any other code falls
                            // through to the message dialog.
                            if(ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)){
                                finish();
                                overridePendingTransition(R.anim.left_in,R.anim.right_out);

                            }
                            else {
                                AlertDialog.Builder mBuilder = new AlertDialog.Builder(DeviceDetailNameSettingActivity.this);
                                View mView = getLayoutInflater().inflate(R.layout.dialog_notificaton, null);
                                mBuilder.setView(mView);
                                final android.app.AlertDialog dialog = mBuilder.create();
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                dialog.setCancelable(false);
                                dialog.show();
                                //setup size dialog
                                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                                // The dialog is 75% of the screen width, e.g. 1080 px becomes 810
                                // px; its height wraps the content.
                                int width = (int) (displayMetrics.widthPixels * 0.75);
                                dialog.getWindow().setLayout(width,ViewGroup.LayoutParams.WRAP_CONTENT);

                                TextView txtMessage = mView.findViewById(R.id.txtMessage);
                                TextView txtOk = mView.findViewById(R.id.txtOk);
                                // Shows the server's own message text for the rejected update.
                                txtMessage.setText(ultisModel.getMessage());
                                txtOk.setOnClickListener( new View.OnClickListener(){
                                    public void onClick(View v) {
                                        if (!isClickedOK) {
                                            isClickedOK = true;
                                            dialog.dismiss();
                                            isClickedOK = false;
                                        }
                                    }

                                });
                                // Re-enables confirm once the error is shown, so the user can edit
                                // the name and send again.
                                isClickedBtn = false;
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }


                }
                else {
                    // A non-2xx HTTP response shows nothing but re-enables the button.
                    isClickedBtn = false;
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network or conversion failure is silent apart from re-enabling the button.
                isClickedBtn = false;
            }
        });
    }
    /**
     * Treats the device as gone when the server's status code is not OK or when no DeviceModel can
     * be parsed from the response. Only then does it show a non-cancelable dialog whose OK button
     * returns to the main screen.
     */
    public void CheckDeleteDeviceByAnother(String socialToken, String door_alarm_id) {

        int language = ResourceUtils.GetUserLanguage(this);
        String language_code = ResourceUtils.GetUserLanguageCode(language);
        APIService apiService = RetrofitClient.GetClient().create(APIService.class);
        Call<ResponseBody> call = apiService.GetDataAllDevice(socialToken, door_alarm_id, language_code);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        // The body is read once into a string because it is consumed on reading,
                        // and it must be parsed twice below.
                        final String strJson = response.body().string();
                        UltisModel ultisModel = UltisModel.fromJson(strJson);
                        DeviceModel deviceModel = DeviceModel.GetDataObjectFromJson(strJson);
                        if(!ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK) || deviceModel ==null)
                        {
                            // No dialog is shown if the screen is no longer in the foreground when
                            // the answer arrives.
                            if(DeviceDetailNameSettingActivity.active==true)
                            {
                                AlertDialog.Builder mBuilder = new AlertDialog.Builder(DeviceDetailNameSettingActivity.this);
                                View mView = getLayoutInflater().inflate(R.layout.dialog_notificaton, null);
                                mBuilder.setView(mView);
                                final android.app.AlertDialog dialog = mBuilder.create();
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                dialog.setCancelable(false);
                                dialog.show();
                                //setup size dialog
                                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                                int width = (int) (displayMetrics.widthPixels * 0.75);
                                dialog.getWindow().setLayout(width,ViewGroup.LayoutParams.WRAP_CONTENT);
                                TextView txtMessage = mView.findViewById(R.id.txtMessage);
                                TextView txtOk = mView.findViewById(R.id.txtOk);
                                // A null or any other tab value falls to the delete_another
                                // message.
                                if(deviceTab != null && deviceTab.equals("2")){
                                    txtMessage.setText(R.string.delete_owner);
                                }else {
                                    txtMessage.setText(R.string.delete_another);
                                }
                                txtOk.setOnClickListener( new View.OnClickListener(){
                                    public void onClick(View v) {
                                        if (!isClickedOK) {
                                            isClickedOK = true;
                                            dialog.dismiss();
                                            Intent mainViewPager = new Intent(DeviceDetailNameSettingActivity.this, MainViewPager.class);
                                            // The tab marker and the callback event are forwarded
                                            // so the main screen can react to the removed device.
                                            mainViewPager.putExtra(ResourceUtils.KEY_DEVICE_TAB,deviceTab);
                                            mainViewPager.putExtra(ResourceUtils.KEY_EVENT,ResourceUtils.VALUE_ACION_CALLBACK);
                                            // CLEAR_TOP reuses an existing MainViewPager in the
                                            // task and finishes the activities above it, this one
                                            // included.
                                            mainViewPager.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(mainViewPager);
                                            overridePendingTransition(R.anim.right_in,R.anim.left_out);
                                            isClickedOK = false;
                                        }
                                    }

                                });
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

}
