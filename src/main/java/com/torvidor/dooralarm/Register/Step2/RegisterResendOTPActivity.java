/*
 * Screen where the user enters a phone number to have a one-time code sent again, then either
 * opens the code check screen or returns a token to the caller. The confirm button validates the
 * number and calls ResendOTP. Its reply is handled only while the static active flag is set;
 * onResume sets it and onPause clears it. The isClicked flag blocks repeat submissions until one
 * of the failure paths or onResume resets it. A connectivity receiver is registered on each resume
 * and unregistered on each pause.
 */
package com.torvidor.dooralarm.Register.Step2;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.torvidor.dooralarm.BroadcastReceiver.MyBroadcastCheckInternet;
import com.torvidor.dooralarm.Models.RegisterModel;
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

public class RegisterResendOTPActivity extends AppCompatActivity {

    /**
     * Recreated on every onResume and unregistered in onPause, so it is only registered while the
     * screen is in the foreground.
     */
    private BroadcastReceiver MyReceiver = null;
    /**
     * Set by the first confirm tap and cleared on the failure paths and in onResume; while true,
     * further taps do nothing.
     */
    private boolean isClicked = false;

    /**
     * Phone number passed in by the caller, used only to prefill the input; null if the extra is
     * absent.
     */
    private String PHONE ="";
    /**
     * Mode extra: the string "1" opens the verify screen after a resend, while anything else,
     * including null, returns the token to the caller.
     */
    private String UNACTIVE="";

    EditText edtUser;
    Button btnConfirm;
    ConstraintLayout mainLayout;
    ImageView imgClose;

    boolean isClickedOK = false;
    /**
     * Static, so it is shared by every instance of this activity; response handling checks it to
     * skip work after the screen is paused.
     */
    static boolean active=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Window window = this.getWindow();
        // System bar background drawing must be enabled for setStatusBarColor to take effect; the
        // light status bar flag gives dark icons on the white bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(getResources().getColor(R.color.colorWhite));
        setContentView(R.layout.activity_register_resend_otp);

        active = true;

        PHONE = getIntent().getStringExtra(ResourceUtils.KEY_PHONE_NUMBER);

        UNACTIVE = getIntent().getStringExtra(ResourceUtils.KEY_PHONE_NUMBER_NOT_ACTIVE);

        edtUser= findViewById(R.id.edtUser);

        btnConfirm = findViewById(R.id.btnConfirm);

        imgClose = findViewById(R.id.imgClose);

        mainLayout = findViewById(R.id.mainLayout);

        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();
            }
        });

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });

        if(PHONE!= null){
            edtUser.setText(PHONE);
        }

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isClicked) {
                    isClicked = true;

                    // Validity is computed before the empty check but only used after it, so an
                    // empty field always gets the null_input message.
                    Boolean valid = ResourceUtils.isValidPhoneNum(edtUser.getText().toString());

                    if (edtUser.getText().toString().equals("")) {
                        Toast.makeText(RegisterResendOTPActivity.this, getResources().getString(R.string.null_input), Toast.LENGTH_SHORT).show();
                        // Each validation failure clears isClicked so the user can correct the
                        // number and tap again.
                        isClicked = false;
                        closeKeyboard();

                        return;
                    }

                    if(!valid){
                        Toast.makeText(RegisterResendOTPActivity.this, getResources().getString(R.string.device_info_setting_share_error_phone), Toast.LENGTH_SHORT).show();
                        isClicked = false;
                        closeKeyboard();
                        return;
                    }
                        closeKeyboard();
                        ResendOTP(edtUser.getText().toString());
                }
            }
        });


    }

    private void ResendOTP(final String user){


        APIService api = RetrofitClient.GetClient().create(APIService.class);

        // The request carries the entered number and a language code derived from the user's
        // language setting.
        Call<ResponseBody> requestLogin = api.ResendOTP(user, ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(RegisterResendOTPActivity.this)));

        requestLogin.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response.isSuccessful()){
                   // A reply arriving while the activity is paused is dropped without a dialog or
                   // navigation; onResume clears isClicked so the user can send again.
                   if(active) {
                        try {
                            String strRes = response.body().string();
                            UltisModel ultisModel = UltisModel.fromJson(strRes);

                            RegisterModel registerModel = RegisterModel.fromJson(strRes);

                            // Success needs an OK status and a parsable token model; any other
                            // combination shows the server message in a dialog.
                            if (ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK) && registerModel != null) {


                                if(UNACTIVE!=null){

                                    if(UNACTIVE.equals("1")) {

                                        // This activity is not finished here, so it stays under
                                        // the verify screen in the back stack.
                                        Intent i = new Intent(RegisterResendOTPActivity.this, RegisterVerifyOTPActivity.class);
                                        i.putExtra("TOKEN", registerModel.getToken());
                                        i.putExtra(ResourceUtils.KEY_PHONE_NUMBER, edtUser.getText().toString());
                                        startActivity(i);
                                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                    }else{

                                        // The launching intent is reused as the result, so the
                                        // caller gets back its own extras together with TOKEN.
                                        Intent returnIntent = getIntent();
                                        returnIntent.putExtra("TOKEN", registerModel.getToken());
                                        setResult(RESULT_OK, returnIntent);

                                        finish();
                                        overridePendingTransition(R.anim.left_in, R.anim.right_out);
                                    }

                                }else
                                {

                                    Intent returnIntent = getIntent();
                                    returnIntent.putExtra("TOKEN", registerModel.getToken());
                                    setResult(RESULT_OK, returnIntent);

                                    finish();
                                    overridePendingTransition(R.anim.left_in, R.anim.right_out);
                                }

                            } else {

                                // Cleared before the dialog so another resend can be tried after
                                // dismissing it.
                                isClicked = false;
                                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(RegisterResendOTPActivity.this);
                                LayoutInflater inflater = getLayoutInflater();
                                int layoutResourceId = R.layout.dialog_notificaton;
                                View dialogView = inflater.inflate(layoutResourceId, null);
                                dialogBuilder.setView(dialogView);

                                final AlertDialog alertDialog = dialogBuilder.create();

                                // Removes the default dialog window background so only the
                                // inflated layout is drawn.
                                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                // Not cancelable, so only the OK text closes it.
                                alertDialog.setCancelable(false);
                                alertDialog.show();
                                DisplayMetrics metrics = RegisterResendOTPActivity.this.getResources().getDisplayMetrics();
                                // Width is 75% of the screen width, for example 810 px on a 1080
                                // px wide display; height wraps the content.
                                int width = (int) (metrics.widthPixels * 0.75);
                                int height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                alertDialog.getWindow().setLayout(width, height);


                                TextView txtMess = dialogView.findViewById(R.id.txtMessage);

                                TextView txtOk = dialogView.findViewById(R.id.txtOk);

                                txtMess.setText(ultisModel.getMessage());

                                txtOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (!isClickedOK) {
                                            isClickedOK = true;
                                            alertDialog.dismiss();
                                            closeKeyboard();
                                            isClickedOK = false;
                                        }
                                    }
                                });

                            }


                        } catch (IOException e) {
                            // A failure to read the body is only logged; isClicked is not cleared
                            // here and stays set until the next onResume.
                            e.printStackTrace();
                        }
                    }
                }else{
                    // Non-2xx replies only re-enable the button and show no message.
                    isClicked = false;
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                 // Network failures likewise re-enable the button without telling the user.
                 isClicked = false;
            }
        });


    }
    @Override
    protected void onResume() {
        // Clears any submission left pending, including one whose reply was dropped while paused.
        isClicked = false;
        active = true;
        RegisterBroadcastReceiver();

        super.onResume();
    }

    private void RegisterBroadcastReceiver() {
        // findViewById returns null if the current layout has no such view, hence the check; the
        // error overlay starts hidden on each resume.
        RelativeLayout rlLoadingConnectionError = findViewById(R.id.rlLoadingErrorInternet);
        if (rlLoadingConnectionError != null) {
            rlLoadingConnectionError.setVisibility(View.GONE);
        }
        // A new receiver instance replaces the previous one, which onPause has already
        // unregistered.
        MyReceiver = new MyBroadcastCheckInternet();
        broadcastIntent();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    public void broadcastIntent() {
        if (MyReceiver != null) {
            registerReceiver(MyReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }



    @Override
    public void onPause() {
        active=false;
        // unregisterReceiver throws if the receiver is not registered; the catch keeps onPause
        // from failing in that case.
        try {

            if (MyReceiver != null) {
                unregisterReceiver(MyReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    private void closeKeyboard() {
        // Hides the soft keyboard from whichever view has focus; with no focused view it does
        // nothing.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

}
