/*
 * Lets the user change a device's password, which must be exactly four characters long, and
 * watches whether the device still exists. onCreate reads the device id and tab from the intent,
 * loads the user token, and wires up the three input fields. On Confirm, the inputs are checked
 * and then UpdateDataDevice sends the old, new and repeated passwords through Retrofit; the
 * server's message is shown in a dialog. On each resume and each Confirm tap,
 * CheckDeleteDeviceByAnother fetches the device, and if it is gone a dialog sends the user back to
 * MainViewPager. The static active flag stops late callbacks from showing dialogs while the screen
 * is paused, and isClickedBtn blocks a second submit until the current one ends.
 */
package com.torvidor.dooralarm.HomeTab.Device.DeviceDetailSetting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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

public class DeviceDetailPasswordSettingActivity extends AppCompatActivity {

    //region Variables
    private String userToken="", TAG = "ChangeDevicePassword";
    /**
     * Static, so it is shared by every instance of this activity. It is set in onCreate and
     * onResume and cleared in onPause. The network callbacks read it before building a dialog.
     */
    static boolean active = false;
    private Button btnConfirm;
    private EditText edtOldPass,edtNewPass,edtNewPassAgain;
    private ImageButton btnEyePassword,btnEyeNewPassword,btnEyeNewPasswordAgain;
    private String IDDevice = "";
    /**
     * A new receiver is created on every resume and unregistered on every pause, so registrations
     * do not pile up.
     */
    private BroadcastReceiver MyReceiver = null;
    /**
     * Lock against repeat submits. Confirm sets it, and it is cleared on an input error, a non-2xx
     * response, a non-OK status, a body read error, a network failure, or onResume. After a
     * successful change it stays set, so the button does nothing until the screen closes.
     */
    private boolean isClickedBtn = false;
    /**
     * Taken from the intent and possibly null. "2" selects the owner wording in the deleted-device
     * dialog, and the value is passed back to MainViewPager.
     */
    private String deviceTab = "";
    /**
     * Guards the OK label of whichever dialog is open against handling the same tap twice. It is
     * reset right after the dialog is dismissed.
     */
    boolean isClickedOK = false;
    //endregion

    //region Override Methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A white status bar with the light-status-bar flag, so the system icons are drawn dark
        // against it.
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(getResources().getColor(R.color.colorWhite));
        setContentView(R.layout.activity_device_detail_password_setting);
        active = true;
        //Toolbar
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.item_title_action_bar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView tvTitle  = findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.change_device_pass));

        // getStringExtra returns null when the extra is missing. Both calls to
        // CheckDeleteDeviceByAnother skip a null or empty id.
        IDDevice = getIntent().getStringExtra(ResourceUtils.KEY_ID_DEVICE);
        deviceTab = getIntent().getStringExtra(ResourceUtils.KEY_DEVICE_TAB);
        //Binding view
        edtOldPass = findViewById(R.id.edtOldPass);
        edtNewPass = findViewById(R.id.edtNewPass);
        edtNewPassAgain = findViewById(R.id.edtNewPassAgain);
        btnConfirm = findViewById(R.id.btnConfirm);

        ConstraintLayout mainLayout = findViewById(R.id.mainLayout);
        btnEyePassword = findViewById(R.id.btnEyePassword);
        btnEyeNewPassword = findViewById(R.id.btnEyeNewPassword);
        btnEyeNewPasswordAgain = findViewById(R.id.btnEyeNewPasswordAgain);

        // Shows the old password only while the eye button is held down: ACTION_DOWN reveals it,
        // ACTION_UP or ACTION_CANCEL masks it again.
        btnEyePassword.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The plain text class without the password variation shows the
                        // characters. The cursor is then moved to the end so it is not left
                        // elsewhere after the type change.
                        edtOldPass.setInputType(InputType.TYPE_CLASS_TEXT);
                        edtOldPass.setSelection(edtOldPass.getText().length());
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        edtOldPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        edtOldPass.setSelection(edtOldPass.getText().length());
                        break;
                }
                // Returning true consumes every touch, so the reveal lasts exactly as long as the
                // finger stays down.
                return true;
            }
        });

        // Same hold-to-reveal behaviour as above, for the new password field.
        btnEyeNewPassword.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        edtNewPass.setInputType(InputType.TYPE_CLASS_TEXT);
                        edtNewPass.setSelection(edtNewPass.getText().length());
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        edtNewPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        edtNewPass.setSelection(edtNewPass.getText().length());
                        break;
                }
                return true;
            }
        });

        // Same hold-to-reveal behaviour, for the repeated new password field.
        btnEyeNewPasswordAgain.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        edtNewPassAgain.setInputType(InputType.TYPE_CLASS_TEXT);
                        edtNewPassAgain.setSelection(edtNewPassAgain.getText().length());
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        edtNewPassAgain.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        edtNewPassAgain.setSelection(edtNewPassAgain.getText().length());
                        break;
                }
                return true;
            }
        });

        // Fills userToken, which both network calls send.
        initData();

        // Tapping empty space outside the fields hides the soft keyboard.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isClickedBtn == false){
                    isClickedBtn = true;
                    // The existence check runs alongside validation and does not wait for or block
                    // the update; it only raises its own dialog if the device is gone.
                    if(IDDevice != null && IDDevice.length() > 0) {
                        CheckDeleteDeviceByAnother(userToken, IDDevice);
                    }
                    // Checks run in order: any empty field, then any length other than 4, then a
                    // mismatch. For example, new "567" and repeat "567" give the format toast,
                    // while new "5678" and repeat "5679" give the not-equal toast.
                    if(edtNewPass.getText().toString().isEmpty() || edtOldPass.getText().toString().isEmpty() || edtNewPassAgain.getText().toString().isEmpty()){
                        Toast.makeText(DeviceDetailPasswordSettingActivity.this, getResources().getString(R.string.null_input), Toast.LENGTH_SHORT).show();
                        isClickedBtn = false;
                    } else {
                        if(edtNewPass.length() != 4 || edtNewPassAgain.length() != 4 || edtOldPass.length() != 4) {
                            Toast.makeText(DeviceDetailPasswordSettingActivity.this, getResources().getString(R.string.password_wrong_format), Toast.LENGTH_SHORT).show();
                            isClickedBtn = false;
                        }
                        else if (!edtNewPass.getText().toString().equals(edtNewPassAgain.getText().toString())){
                            Toast.makeText(DeviceDetailPasswordSettingActivity.this, getResources().getString(R.string.change_pass_not_equal), Toast.LENGTH_SHORT).show();
                            isClickedBtn = false;
                        } else {
                            closeKeyboard();
                            // isClickedBtn stays true here and is cleared only by the callback's
                            // outcome.
                            UpdateDataDevice(userToken, IDDevice, edtOldPass.getText().toString(), edtNewPass.getText().toString(), edtNewPassAgain.getText().toString());
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // Unlocks Confirm whenever the screen returns, including after a response that arrived
        // while it was paused, and then checks again that the device still exists.
        isClickedBtn = false;
        active = true;
        if(IDDevice != null && IDDevice.length() > 0) {
            CheckDeleteDeviceByAnother(userToken, IDDevice);
        }
        RegisterBroadcastReceiver();
        super.onResume();
    }

    private void RegisterBroadcastReceiver() {
        // The null check lets this work whether or not the layout contains the no-internet
        // overlay; the overlay starts hidden.
        RelativeLayout rlError = findViewById(R.id.rlLoadingErrorInternet);
        if(rlError != null){
            rlError.setVisibility(View.GONE);
        }

        MyReceiver = new MyBroadcastCheckInternet();
        broadcastIntent();
    }
    public void broadcastIntent() {
        if(MyReceiver != null) {
            // Listens for connectivity change broadcasts while the screen is in the foreground.
            // The matching unregister is in onPause.
            registerReceiver(MyReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @Override
    public void onPause() {
        active = false;
        // Any exception from unregisterReceiver is printed and ignored, so super.onPause() is
        // still reached.
        try {
            if(MyReceiver != null) {
                unregisterReceiver(MyReceiver);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onPause();
    }

    private void initData(){
        try {
            // If the lookup throws, userToken keeps its initial empty string; if it returns null,
            // null is stored and sent as is.
            userToken = ResourceUtils.GetUserToken(this);
            if(userToken != null && !userToken.isEmpty()){

            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void closeKeyboard(){
        // The keyboard is hidden only when some view holds focus, because hiding it needs that
        // view's window token.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed() {
        // Closing with the left_in/right_out animations. The toolbar's up button comes through
        // here too, so both exits look the same.
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    //Action for toolbar button
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's up arrow arrives as android.R.id.home.
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public void UpdateDataDevice(String userToken, String deviceId, String oldPass, String newPass, String newPassAgain){
        // The stored language setting is turned into a code that is sent with the request.
        int userLanguage = ResourceUtils.GetUserLanguage(DeviceDetailPasswordSettingActivity.this);
        String language = ResourceUtils.GetUserLanguageCode(userLanguage);
        APIService dataService = RetrofitClient.GetClient().create(APIService.class);
        Call<ResponseBody> call = dataService.UpdatePasswordDevice(userToken, deviceId, oldPass, newPass, newPassAgain, language);
        // enqueue runs the request asynchronously. Retrofit on Android delivers the callbacks on
        // the main thread, which is why they can touch views directly.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response.isSuccessful()){
                    // A response that arrives while paused is dropped. isClickedBtn is not cleared
                    // here; onResume clears it.
                    if(active == false){
                        return;
                    }
                    try {
                        // The body can be read only once, so the same string is parsed for the
                        // status and the message.
                        String json = response.body().string();
                        UltisModel ultisModel = UltisModel.fromJson(json);
                        // On an OK status the server's message is shown, and OK closes this
                        // screen. On any other status the message is shown, OK only dismisses the
                        // dialog, and Confirm is unlocked.
                        if(ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)){
                            //Show dialog
                            AlertDialog.Builder builder = new AlertDialog.Builder(DeviceDetailPasswordSettingActivity.this);
                            LayoutInflater inflater = getLayoutInflater();
                            View alert_layout = inflater.inflate(R.layout.dialog_notificaton, null);
                            builder.setView(alert_layout);
                            AlertDialog alertDialog = builder.create();
                            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            // Not cancelable, so the dialog closes only through the OK label and
                            // its handler.
                            alertDialog.setCancelable(false);
                            alertDialog.show();
                            final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                            // The dialog is 75% of the screen width; on a 1080 px wide screen that
                            // is (int)(1080 × 0.75) = 810 px.
                            final int dialogWidth = (int) (displayMetrics.widthPixels * 0.75);
                            alertDialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                            TextView txtMessage = alert_layout.findViewById(R.id.txtMessage);
                            TextView txtOk = alert_layout.findViewById(R.id.txtOk);
                            txtMessage.setText(ultisModel.getMessage());
                            txtOk.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // isClickedOK is reset after finish(), so later dialogs still
                                    // accept taps.
                                    if(isClickedOK == false) {
                                        isClickedOK = true;
                                        alertDialog.dismiss();
                                        finish();
                                        overridePendingTransition(R.anim.left_in, R.anim.right_out);
                                        isClickedOK = false;
                                    }
                                }
                            });
                        } else {
                            //Show dialog
                            AlertDialog.Builder builder = new AlertDialog.Builder(DeviceDetailPasswordSettingActivity.this);
                            LayoutInflater inflater = getLayoutInflater();
                            View alert_layout = inflater.inflate(R.layout.dialog_notificaton, null);
                            builder.setView(alert_layout);
                            AlertDialog alertDialog = builder.create();
                            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            alertDialog.setCancelable(false);
                            alertDialog.show();
                            final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                            final int dialogWidth = (int) (displayMetrics.widthPixels * 0.75);
                            alertDialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                            TextView txtMessage = alert_layout.findViewById(R.id.txtMessage);
                            TextView txtOk = alert_layout.findViewById(R.id.txtOk);
                            txtMessage.setText(ultisModel.getMessage());
                            txtOk.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(isClickedOK == false) {
                                        isClickedOK = true;
                                        alertDialog.dismiss();
                                        isClickedOK = false;
                                    }
                                }
                            });
                            // Unlocks Confirm so the user can correct the old password and try
                            // again.
                            isClickedBtn = false;
                        }
                    } catch (IOException e) {
                        // A body read failure unlocks the button so the user can try again.
                        e.printStackTrace();
                        // A body read failure unlocks the button so the user can try again.
                        isClickedBtn = false;
                    }
                } else {
                    // A non-2xx response unlocks Confirm without any message.
                    isClickedBtn = false;
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure only unlocks Confirm; nothing is shown to the user.
                isClickedBtn = false;
            }
        });
    }

    /**
     * Fetches the device by id and treats a non-OK status, or a body that DeviceModel cannot turn
     * into a device, as the device having been removed. The dialog is shown only while the screen
     * is active. Its OK label returns the user to MainViewPager.
     */
    public void CheckDeleteDeviceByAnother(String userToken, String IDDevice){
        APIService apiService = RetrofitClient.GetClient().create(APIService.class);
        int userLanguage = ResourceUtils.GetUserLanguage(DeviceDetailPasswordSettingActivity.this);
        String language = ResourceUtils.GetUserLanguageCode(userLanguage);
        Call<ResponseBody> call = apiService.GetDataAllDevice(userToken, IDDevice, language);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response.isSuccessful()){
                    try {
                        String json = response.body().string();
                        UltisModel ultisModel = UltisModel.fromJson(json);
                        // The same JSON is parsed twice: once for the status envelope and once for
                        // the device object.
                        DeviceModel deviceModel = DeviceModel.GetDataObjectFromJson(json);
                        if((!ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK) || deviceModel == null) && active){
                            //Show dialog
                            AlertDialog.Builder builder = new AlertDialog.Builder(DeviceDetailPasswordSettingActivity.this);
                            LayoutInflater inflater = getLayoutInflater();
                            View alert_layout = inflater.inflate(R.layout.dialog_notificaton, null);
                            builder.setView(alert_layout);
                            AlertDialog alertDialog = builder.create();
                            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            alertDialog.setCancelable(false);
                            alertDialog.show();
                            final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                            final int dialogWidth = (int) (displayMetrics.widthPixels * 0.75);
                            alertDialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                            TextView txtMessage = alert_layout.findViewById(R.id.txtMessage);
                            TextView txtOk = alert_layout.findViewById(R.id.txtOk);
                            // A tab value of "2" picks the owner message; any other value, null
                            // included, picks the other-user message.
                            if(deviceTab != null && deviceTab.equals("2")) {
                                txtMessage.setText(R.string.delete_owner);
                            } else {
                                txtMessage.setText(R.string.delete_another);
                            }
                            txtOk.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(isClickedOK == false) {
                                        isClickedOK = true;
                                        alertDialog.dismiss();

                                        Intent intent=new Intent(DeviceDetailPasswordSettingActivity.this, MainViewPager.class);
                                        intent.putExtra(ResourceUtils.KEY_DEVICE_TAB, deviceTab);
                                        intent.putExtra(ResourceUtils.KEY_EVENT, ResourceUtils.VALUE_ACION_CALLBACK);
                                        // CLEAR_TOP removes the activities above an existing
                                        // MainViewPager in the task, this one included. The extras
                                        // tell MainViewPager which tab to show and that it was
                                        // reached through this callback event.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                        isClickedOK = false;
                                    }
                                }
                            });
                        }
                    } catch (IOException e) {
                        // A body read failure only prints the stack trace; no dialog appears and
                        // the form stays usable.
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    //endregion

}
