/*
 * Lets the user type a phone number and add it to the numbers called for their account through the
 * server. A text watcher checks the number on each edit, switches the confirm button's background
 * and sets onChanged. A click sends the request only when onChanged is true and isClickedBtn is
 * clear; isClickedBtn then blocks repeat sends until a response arrives. An OK status closes the
 * screen; any other outcome clears isClickedBtn so the user can retry, and a rejected request also
 * shows the server's message in a dialog. The static active flag and the connectivity receiver
 * follow onResume and onPause.
 */
package com.torvidor.dooralarm.ProfileTab.AutoCall;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.torvidor.dooralarm.BroadcastReceiver.MyBroadcastCheckInternet;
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

/**
 *
 *  Chuyên trang Thêm mới số điện thoại cần thông báo
 */
public class NewPhoneAutoCallActivity extends AppCompatActivity {
    private EditText edtPhoneNum;
    private Button btnUpdate;
    private String TAG = "AddPhoneCall";
    private boolean onChanged = false; // Biến check điều kiện sdt

    /**
     * Static and shared by all instances: true while resumed, false after onPause; the response
     * callback does nothing while it is false.
     */
    static boolean active;
    private BroadcastReceiver MyReceiver = null;

    /**
     * Set when a request is sent; cleared in onResume and on every outcome except success, which
     * finishes the activity instead.
     */
    private boolean isClickedBtn = false;
    boolean isClickedOK = false;

    // Hàm khởi tạo chung của Android Activity
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(getResources().getColor(R.color.colorWhite));
        setContentView(R.layout.activity_new_phone_profile);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.item_title_action_bar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView tvTitle = findViewById(R.id.tvTitle);
        // Starts false so the button does nothing until valid text has been typed.
        onChanged = false;
        active = true;
        tvTitle.setText(getResources().getString(R.string.me_phone_title));
        edtPhoneNum = findViewById(R.id.edtPhoneNum);
        btnUpdate = findViewById(R.id.btnConfirm);

        ConstraintLayout mainLayout = findViewById(R.id.mainLayout);
        // A tap on empty space in the layout hides the soft keyboard.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();
            }
        });

        // Sự kiện thay đổi nội dung phone number
        edtPhoneNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Empty text or a number rejected by ResourceUtils.isValidPhoneNum turns the
                // button grey; the button stays clickable, so onChanged is what actually blocks
                // the request.
                if(edtPhoneNum.getText().toString().equals("") || !ResourceUtils.isValidPhoneNum(edtPhoneNum.getText().toString())) {
                    btnUpdate.setBackground(getResources().getDrawable(R.drawable.background_button_off));
                    onChanged = false;
                } else {
                    btnUpdate.setBackground(getResources().getDrawable(R.drawable.background_primary_button));
                    onChanged = true;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onChanged) {
                    // A second tap while a request is in flight is ignored.
                    if(!isClickedBtn) {
                        isClickedBtn = true;
                        // The token is read again on each click instead of being kept in a field.
                        AddPhoneAction(ResourceUtils.GetUserToken(NewPhoneAutoCallActivity.this), edtPhoneNum.getText().toString());
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // Clearing the flag on resume frees the button if an earlier response was dropped while
        // the screen was paused.
        isClickedBtn = false;
        active = true;
        RegisterBroadcastReceiver();
        super.onResume();
    }
    private void RegisterBroadcastReceiver(){
        RelativeLayout rlInternet = findViewById(R.id.rlLoadingErrorInternet);
        if(rlInternet != null) {
            rlInternet.setVisibility(View.GONE);
        }
        MyReceiver = new MyBroadcastCheckInternet();
        broadcastIntent();
    }
    public void broadcastIntent(){
        if(MyReceiver != null){
            registerReceiver(MyReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

    }
    @Override
    public void onPause() {
        active = false;
        // Unregistering a receiver that is not registered throws; the catch lets super.onPause
        // still run.
        try {
            if (MyReceiver != null) {
                unregisterReceiver(MyReceiver);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onPause();
    }
    // Hàm đóng bàn phím
    private void closeKeyboard() {
        View view = this.getCurrentFocus();
        // With no focused view there is no keyboard window to hide, so nothing is done.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.left_in,R.anim.right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    // Kết nối API Thêm 1 số cần thông báo
    public void AddPhoneAction(String token, String phoneNum){
        int language = ResourceUtils.GetUserLanguage(NewPhoneAutoCallActivity.this);
        // The stored language setting is turned into a language code that is sent with the
        // request.
        String languageTemp = ResourceUtils.GetUserLanguageCode(language);
        APIService apiService = RetrofitClient.GetClient().create(APIService.class);
        Call<ResponseBody> call = apiService.AddPhoneCallCustomer(token,phoneNum,languageTemp);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response.isSuccessful()) {
                    // If the screen was paused when the response arrived, the response is dropped
                    // and isClickedBtn stays set until the next onResume clears it.
                    if(active) {
                        try {
                            String bodyString = response.body().string();
                            UltisModel model = UltisModel.fromJson(bodyString);
                            // On an OK status the activity finishes, so isClickedBtn is not reset
                            // here.
                            if (model.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)) {
                                finish();
                                overridePendingTransition(R.anim.left_in,R.anim.right_out);
                            } else {
                                LayoutInflater layoutInflaterAndroid = getLayoutInflater();
                                View mView = layoutInflaterAndroid.inflate(R.layout.dialog_notificaton, null);
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(NewPhoneAutoCallActivity.this);
                                alertDialogBuilder.setView(mView);
                                final AlertDialog alertDialog = alertDialogBuilder.create();
                                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                alertDialog.setCancelable(false);
                                alertDialog.show();
                                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                                // Dialog width is 75% of the screen, e.g. 1080 px gives 810 px;
                                // the height wraps the content.
                                int width = (int) (displayMetrics.widthPixels * 0.75);
                                alertDialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);

                                TextView txtView = mView.findViewById(R.id.txtMessage);
                                TextView txtOK = mView.findViewById(R.id.txtOk);
                                txtView.setText(model.getMessage());
                                txtOK.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if(!isClickedOK) {
                                            isClickedOK = true;
                                            alertDialog.dismiss();
                                            isClickedOK = false;
                                        }
                                    }
                                });
                                // Freed after a rejection so the user can edit the number and send
                                // again.
                                isClickedBtn = false;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            isClickedBtn = false;
                        }
                    }
                } else {
                    // An HTTP error status frees the button again without showing any message.
                    isClickedBtn = false;
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure also frees the button silently so the user can try again.
                isClickedBtn = false;
            }
        });
    }
}
