/*
 * First step of password recovery: the user enters a phone number, which is checked locally and
 * then sent to the forgot-password endpoint with the user's language code. An OK reply that
 * carries a non-empty token opens ForgotPasswordStep2Activity with that token in the
 * ForgotPassToken extra, while any other status code shows the server's message in a custom
 * dialog. isClicked blocks repeat submits while a request is pending; it is cleared on a
 * validation failure, an error reply or a failed call, and in onResume. While the screen is
 * resumed, a MyBroadcastCheckInternet receiver shows or hides the no-internet layout.
 */
package com.torvidor.dooralarm.ForgotPassword;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.torvidor.dooralarm.BroadcastReceiver.MyBroadcastCheckInternet;
import com.torvidor.dooralarm.Models.LoginModel;
import com.torvidor.dooralarm.Models.UltisModel;
import com.torvidor.dooralarm.R;
import com.torvidor.dooralarm.Register.Step1.RegisterActivity;
import com.torvidor.dooralarm.Retrofit.APIService;
import com.torvidor.dooralarm.Retrofit.RetrofitClient;
import com.torvidor.dooralarm.Utils.ResourceUtils;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;

public class ForgotPasswordStep1Activity extends AppCompatActivity {

    EditText edtUser;
    Button btnConfirm;
    TextView txRegister;
    ImageView imgClose;
    ConstraintLayout mainLayout;
    /**
     * Static so the Retrofit callback can tell whether this screen is in the foreground: set in
     * onCreate and onResume, cleared in onPause. A reply that arrives while it is false is
     * dropped.
     */
    static boolean active;

    /**
     * Each onResume registers a fresh receiver here, which the next onPause unregisters.
     */
    private BroadcastReceiver MyReceiver = null;
    /**
     * Guards btnConfirm against double submits; set on tap and cleared when validation fails, when
     * the server rejects the request or the call fails, and in onResume.
     */
    private boolean isClicked = false;
    /**
     * Stops a second tap on txRegister from starting RegisterActivity twice before finish takes
     * effect.
     */
    private boolean isClickedSignup = false;
    boolean isClickedOK = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = ForgotPasswordStep1Activity.this.getWindow();
        // setStatusBarColor only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set; the
        // light status bar flag gives dark icons on the white bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(getResources().getColor(R.color.colorWhite));
        setContentView(R.layout.activity_forgot_pass_step1);

        active = true;
        edtUser = findViewById(R.id.edtUser);
        btnConfirm = findViewById(R.id.btnConfirm);
        txRegister = findViewById(R.id.txRegister);
        imgClose = findViewById(R.id.imgClose);

        mainLayout = findViewById(R.id.mainLayout);
        // Tapping the background hides the soft keyboard.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeKeyboard();
            }
        });

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForgotPasswordStep1Activity.this.finish();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ForgotPasswordStep1Activity.this.isClicked != true) {
                    ForgotPasswordStep1Activity.this.isClicked = true;
                    // ShareDeviceCheckEmail returns MAIL_EMPTY, PHONE_NOT_VALID or 999; any code
                    // other than the first two is treated as a valid number and sent.
                    int checkCode = ShareDeviceCheckEmail(edtUser.getText().toString().trim());
                    if (checkCode == ResourceUtils.MAIL_EMPTY) {
                        Toast.makeText(ForgotPasswordStep1Activity.this, getResources().getString(R.string.error_empty_phone), Toast.LENGTH_SHORT).show();
                        isClicked = false;
                        closeKeyboard();
                    } else if (checkCode == ResourceUtils.PHONE_NOT_VALID) {
                        Toast.makeText(ForgotPasswordStep1Activity.this, getResources().getString(R.string.device_info_setting_share_error_phone), Toast.LENGTH_SHORT).show();
                        isClicked = false;
                        closeKeyboard();
                    } else {
                        closeKeyboard();
                        ForgotPassAction(edtUser.getText().toString().trim());
                    }
                }
            }
        });

        txRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ForgotPasswordStep1Activity.this.isClickedSignup != true) {
                    ForgotPasswordStep1Activity.this.isClickedSignup = true;
                    Intent i = new Intent(ForgotPasswordStep1Activity.this,
                            RegisterActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.right_in,
                            R.anim.left_out);
                    // Finishing here removes this screen, so going back from registration does not
                    // return to it.
                    finish();
                }
            }
        });
    }


    @Override
    protected void onResume() {
        // Returning from step 2 leaves isClicked true from the successful submit, and a dropped
        // reply can do the same, so both guards are re-armed here.
        isClickedSignup = false;
        active = true;
        isClicked = false;
        RegisterBroadcastReceiver();
        super.onResume();
    }

    /**
     * Hides any error layout still visible from earlier, then registers a new receiver, which
     * shows the layout again if a status-0 broadcast arrives.
     */
    private void RegisterBroadcastReceiver() {
        RelativeLayout relativeLayout = findViewById(R.id.rlLoadingErrorInternet);
        if (relativeLayout != null) {
            relativeLayout.setVisibility(View.GONE);
        }
        MyReceiver = new MyBroadcastCheckInternet();
        broadcastIntent();
    }

    public void broadcastIntent() {
        if (MyReceiver != null) {
            // CONNECTIVITY_ACTION is a sticky broadcast, so the receiver gets the current network
            // state right after registering.
            registerReceiver(MyReceiver, new IntentFilter(
                    ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.left_in,
                R.anim.right_out);
    }

    @Override
    public void onPause() {
        active = false;
        // Unregistering a receiver that is not registered throws; the exception is only printed so
        // onPause still reaches super.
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
     * Returns MAIL_EMPTY for an empty string, PHONE_NOT_VALID when ResourceUtils.isValidPhoneNum
     * rejects the value, and 999 otherwise. Example: "" gives MAIL_EMPTY without the phone check
     * running.
     */
    public int ShareDeviceCheckEmail(String editTextValue) {
        int returnCode = 999;
        if (editTextValue.isEmpty()) {
            returnCode = ResourceUtils.MAIL_EMPTY;
        } else {
            Boolean checkPhone = ResourceUtils.isValidPhoneNum(editTextValue);
            if (!checkPhone) {
                returnCode = ResourceUtils.PHONE_NOT_VALID;
            }
        }
        return returnCode;
    }

    public void ForgotPassAction(String editTextValue) {
        // The language code sent with the request is derived through ResourceUtils from the user
        // language read for this context.
        String languageCode = ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(ForgotPasswordStep1Activity.this));
        APIService request = RetrofitClient.GetClient().create(APIService.class);
        Call<ResponseBody> abc = request.GetForgotPass(editTextValue, languageCode);
        abc.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    // Drops the reply once the screen has left the foreground, so no activity is
                    // started and no dialog is shown from a paused screen.
                    if (!ForgotPasswordStep1Activity.active) return;
                    try {
                        String stringresponse;
                        stringresponse = response.body().string();

                        UltisModel ultisModel = UltisModel.fromJson(stringresponse);
                        if (ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)) {
                            LoginModel loginModel = LoginModel.GetDataObjectFromJson(stringresponse);
                            // An OK status without a token leaves the user on this screen with
                            // isClicked still set until the next onResume.
                            if (loginModel.getToken() != null && !loginModel.getToken().isEmpty()) {
                                Intent i = new Intent(ForgotPasswordStep1Activity.this, ForgotPasswordStep2Activity.class);
                                i.putExtra("ForgotPassToken", loginModel.getToken());
                                startActivity(i);
                                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                            }

                        } else {
                            // For a non-OK status the server's message is shown in a
                            // non-cancelable dialog that only its OK text closes.
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ForgotPasswordStep1Activity.this);
                            LayoutInflater inflater1 = getLayoutInflater();
                            View dialogView1 = inflater1.inflate(R.layout.dialog_notificaton, null);
                            dialogBuilder.setView(dialogView1);
                            final AlertDialog alertDialog1 = dialogBuilder.create();
                            alertDialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            alertDialog1.setCancelable(false);
                            alertDialog1.show();
                            // The dialog is 75% of the screen width; for example, a 1080 px wide
                            // display gives 810 px.
                            int width1 = (int) (ForgotPasswordStep1Activity.this.getResources().getDisplayMetrics().widthPixels * 0.75);
                            alertDialog1.getWindow().setLayout(width1, ViewGroup.LayoutParams.WRAP_CONTENT);
                            TextView txtMessage = dialogView1.findViewById(R.id.txtMessage);
                            TextView txtOk = dialogView1.findViewById(R.id.txtOk);
                            txtMessage.setText(ultisModel.getMessage());
                            txtOk.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (isClickedOK != true) {
                                        isClickedOK = true;
                                        alertDialog1.dismiss();
                                        isClickedOK = false;
                                    }
                                }
                            });
                            // On a server rejection the submit is re-armed once the dialog is up,
                            // so the user can correct the number and retry.
                            isClicked = false;
                            closeKeyboard();

                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        isClicked = false;
                    }
                } else {
                    // HTTP errors and transport failures re-arm the button without showing the
                    // user any message.
                    ForgotPasswordStep1Activity.this.isClicked = false;
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ForgotPasswordStep1Activity.this.isClicked = false;
            }

        });
    }

    /**
     * Hides the soft keyboard of whichever view has focus; with nothing focused it does nothing.
     */
    private void closeKeyboard()
    {
        View view  = ForgotPasswordStep1Activity.this.getCurrentFocus();
        if ( view != null ) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
