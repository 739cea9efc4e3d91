/*
 * Lets the user change the location text of one door alarm device and send it to the server.
 * onCreate loads the user token, reads the device id, tab and current location from the launching
 * intent, and fills the edit box. Each onResume asks the server whether the device still exists
 * and registers a connectivity receiver, which onPause unregisters. The update button sends only
 * the location through UpdateDataDevice, and isClickedBtn blocks repeat sends until a reply comes
 * back. The static active flag lets the async callbacks skip UI work while the screen is paused.
 */
package com.torvidor.dooralarm.HomeTab.Device.DeviceDetailSetting;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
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

public class DeviceDetailLocationSettingActivity extends AppCompatActivity {

    private EditText edtLocation;
    private Button btnUpdate;
    /**
     * userToken stays an empty string when initData cannot read a token, and that value is then
     * sent with every request.
     */
    private String userToken = "", TAG = "ChangeDeviceLocation";
    /**
     * Taken from the intent, so it is null when the launcher did not put the extra.
     */
    private String IDDevice = "";
    private String LocationDevice = "";
    /**
     * A new receiver is created on each onResume and unregistered in onPause, so each registration
     * has one matching unregister.
     */
    private BroadcastReceiver MyReceiver = null;
    /**
     * Passed on to MainViewPager, and the value "2" picks the delete_owner message in the
     * existence check.
     */
    private String deviceTab = "";
    /**
     * True while an update request is in flight. It is reset on empty input, a non-OK status, an
     * HTTP error, a network failure or a reply while paused. On success it stays true because the
     * screen finishes.
     */
    private boolean isClickedBtn = false;
    /**
     * Static, so every instance of this activity shares it. The Retrofit callbacks read it before
     * building any dialog.
     */
    static boolean active;

    /**
     * Guards the OK label of the notification dialogs against handling a second tap during the
     * first.
     */
    boolean isClickedOK = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //set color status
        Window w = getWindow();
        // Drawing the system bar background is required for setStatusBarColor to take effect. The
        // light status bar flag gives dark icons on the white bar.
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        w.setStatusBarColor(getResources().getColor(R.color.colorWhite));
        setContentView(R.layout.activity_device_detail_location_setting);
        //set status active
        active = true;
        // Replaces the default title with the custom layout, whose tvTitle is set just below.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.item_title_action_bar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.change_device_location));

        edtLocation = findViewById(R.id.edtLocation);
        btnUpdate = findViewById(R.id.btnConfirm);
        // The root layout is used only so that a tap outside the field hides the keyboard.
        ConstraintLayout constraintLayout = findViewById(R.id.mainLayout);

        //init data
        initData();
        //get data
        deviceTab = getIntent().getStringExtra(ResourceUtils.KEY_DEVICE_TAB);
        IDDevice = getIntent().getStringExtra(ResourceUtils.KEY_ID_DEVICE);
        // Read with a literal key rather than a ResourceUtils constant. The value prefills the
        // field so the user edits the current location.
        LocationDevice = getIntent().getStringExtra("LocationDevice");

        //set data
        edtLocation.setText(LocationDevice);

        /*------------------------------------------------------------------------------------*/
        //set event click
        //close keyboard when click out
        constraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();
            }
        });
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while an earlier update has not yet answered.
                if (!isClickedBtn) {
                    //check device is delete yet?
                    if (IDDevice != null && IDDevice.length() > 0)
                        CheckDeleteDeviceByAnother(userToken, IDDevice);
                    // The flag is set before validation and cleared again in the empty-input
                    // branch below.
                    isClickedBtn = true;
                    String Input = edtLocation.getText().toString();
                    if (Input.isEmpty()) {
                        Toast.makeText(DeviceDetailLocationSettingActivity.this, getResources().getString(R.string.null_input), Toast.LENGTH_SHORT).show();
                        isClickedBtn = false;
                    } else {
                        closeKeyboard();
                        //update data
                        UpdateDataDevice(userToken, IDDevice, "", "", edtLocation.getText().toString(), "", "", "", "", "", "", "");
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // active is set before the request so its reply may show a dialog. The check repeats on
        // every return because the device may have been removed while the screen was hidden.
        active = true;
        if (IDDevice != null && IDDevice.length() > 0)
            CheckDeleteDeviceByAnother(userToken, IDDevice);
        RegisterBroadcastReceiver();
        super.onResume();
    }

    /**
     * Hides the network error layout, then creates a fresh receiver and registers it for
     * CONNECTIVITY_ACTION.
     */
    private void RegisterBroadcastReceiver() {
        RelativeLayout rllayoutNetWork = findViewById(R.id.rlLoadingErrorInternet);
        if (rllayoutNetWork != null) {
            rllayoutNetWork.setVisibility(View.GONE);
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
        // unregisterReceiver throws if the receiver is not registered. That case is caught and
        // only printed, so onPause still completes.
        try {
            if (MyReceiver != null)
                unregisterReceiver(MyReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onPause();
    }

    //close keyboard when click out
    private void closeKeyboard() {
        // getCurrentFocus returns null when no view has focus, and then there is no keyboard to
        // hide.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void initData() {
        try {
            // Any exception is printed, and userToken keeps its earlier value.
            userToken = ResourceUtils.GetUserToken(this);
            if (userToken != null && !userToken.isEmpty()) {
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The screen finishes and then slides out with the same animation used after a successful
        // update.
        this.finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // home is the up arrow enabled in onCreate, and it behaves exactly like back.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /*-----------------------------------------get Data By Api------------------------------------------*/

    public void UpdateDataDevice(String token, String door_alarm_id, String name, String password,
                                 String location, String bt, String led, String wd, String ir, String message, String sms, String mail) {
        Log.e(TAG, "door_alarm_id" + door_alarm_id + "name" + name);
        // The stored user language is turned into a code and sent with the request.
        String userLanguageCode = ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(this));
        APIService myService = RetrofitClient.GetClient().create(APIService.class);
        // The arguments are passed in the same order as this method's parameters, followed by the
        // language code.
        Call<ResponseBody> myCallback = myService.GetDataUpdateDevice(token, door_alarm_id, name, password, location, bt, led, wd, ir, message, sms, mail, userLanguageCode);
        myCallback.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Any non-2xx reply falls to the else branch, which only re-enables the button.
                if (response.isSuccessful()) {
                    // While the screen is paused, a successful reply is not read at all.
                    if (active) {
                        try {
                            String strObject = response.body().string();
                            UltisModel Object = UltisModel.fromJson(strObject);
                            // The server status code, not the HTTP code, decides the outcome. OK
                            // closes the screen, and anything else shows the server message.
                            if (Object.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)) {
                                finish();
                                overridePendingTransition(R.anim.left_in, R.anim.right_out);
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(DeviceDetailLocationSettingActivity.this);
                                //get the view
                                LayoutInflater inflater = getLayoutInflater();
                                View dialogView = inflater.inflate(R.layout.dialog_notificaton, null);
                                builder.setView(dialogView);

                                //set show dialog
                                final AlertDialog alertDialog = builder.create();
                                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                // The dialog cannot be cancelled, so only the OK label in the
                                // custom layout closes it.
                                alertDialog.setCancelable(false);
                                alertDialog.show();

                                //set width
                                final DisplayMetrics outMetrics = getResources().getDisplayMetrics();
                                // density actually holds the screen width in pixels. The dialog is
                                // set to 75% of it, so a 1080 px wide screen gives int(810.0) =
                                // 810 px.
                                final float density = outMetrics.widthPixels;
                                int px = ((int) (density * 0.75f));
                                alertDialog.getWindow().setLayout(px, WindowManager.LayoutParams.WRAP_CONTENT);

                                //set data and show
                                TextView tvMessage = dialogView.findViewById(R.id.txtMessage);
                                TextView tvOK = dialogView.findViewById(R.id.txtOk);
                                tvMessage.setText(Object.getMessage());
                                tvOK.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The flag is raised and cleared within the same handler.
                                        if (!isClickedOK) {
                                            isClickedOK = true;
                                            alertDialog.dismiss();
                                            isClickedOK = false;
                                        }
                                    }
                                });
                                // Re-enables the button so the user can retry after reading the
                                // server message.
                                isClickedBtn = false;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            isClickedBtn = false;
                        }
                    } else {
                        isClickedBtn = false;
                    }
                } else {
                    isClickedBtn = false;
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Covers network or conversion failures. No message is shown and the button
                // becomes usable again.
                isClickedBtn = false;
            }
        });
    }

    /**
     * Fetches the device by id and treats it as deleted when the status is not OK or no
     * DeviceModel can be parsed from the body. In that case the user is sent back to the main
     * pager.
     */
    public void CheckDeleteDeviceByAnother(String token, String door_alarm_id) {
        String userLanguageCode = ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(this));
        APIService myService = RetrofitClient.GetClient().create(APIService.class);
        Call<ResponseBody> myCallback = myService.GetDataAllDevice(token, door_alarm_id, userLanguageCode);
        myCallback.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        String strObject = response.body().string();
                        UltisModel ultisObject = UltisModel.fromJson(strObject);
                        final DeviceModel Object = DeviceModel.GetDataObjectFromJson(strObject);
                        // Either condition alone is enough to treat the device as gone.
                        if (!ultisObject.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK) || Object == null) {
                            if (active) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(DeviceDetailLocationSettingActivity.this);
                                //get the view
                                LayoutInflater inflater = getLayoutInflater();
                                View dialogView = inflater.inflate(R.layout.dialog_notificaton, null);
                                builder.setView(dialogView);

                                //set show dialog
                                final AlertDialog alertDialog = builder.create();
                                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                alertDialog.setCancelable(false);
                                alertDialog.show();

                                //set width
                                final DisplayMetrics outMetrics = getResources().getDisplayMetrics();
                                final float density = outMetrics.widthPixels;
                                int px = ((int) (density * 0.75f));
                                alertDialog.getWindow().setLayout(px, WindowManager.LayoutParams.WRAP_CONTENT);

                                //set data and show
                                TextView tvMessage = dialogView.findViewById(R.id.txtMessage);
                                TextView tvOK = dialogView.findViewById(R.id.txtOk);
                                // A null or any other tab value shows delete_another.
                                if (deviceTab != null && deviceTab.equals("2")) {
                                    tvMessage.setText(R.string.delete_owner);
                                } else {
                                    tvMessage.setText(R.string.delete_another);
                                }
                                tvOK.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (!isClickedOK) {
                                            isClickedOK = true;
                                            alertDialog.dismiss();
                                            //redirect to homeTabs
                                            Intent intent = new Intent(DeviceDetailLocationSettingActivity.this, MainViewPager.class);
                                            intent.putExtra(ResourceUtils.KEY_DEVICE_TAB, deviceTab);
                                            intent.putExtra(ResourceUtils.KEY_EVENT, ResourceUtils.VALUE_ACION_CALLBACK);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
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

            // A failed check is ignored, and the screen stays usable as if the device exists.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }
}
