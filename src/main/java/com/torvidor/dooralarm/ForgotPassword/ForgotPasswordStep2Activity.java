/*
 * Validates the OTP and the new password typed twice, then sends them with the ForgotPassToken
 * extra from the previous screen through APIService.SubmitForgotPass. The server's reply is parsed
 * into UltisModel and its message shown in a dialog whose OK button opens LoginActivity only when
 * the status code is STATUS_CODE_OK. Two flags tie the asynchronous callback to the screen: the
 * static active flag, true while the screen is resumed, stops a reply from opening a dialog after
 * onPause, and isClicked blocks a second submit until a reply, failure or resume releases it.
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
import com.torvidor.dooralarm.Login.LoginActivity;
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
 * Second step of password recovery: the OTP sent to the phone plus the new password (twice) are
 * sent with the token from step 1; on success the user goes back to the login screen.
 */
public class ForgotPasswordStep2Activity extends AppCompatActivity {
    EditText edtOTP, edtNewPass, edtNewPassAgain;
    Button btnConfirm;
    ImageView imgClose;
    private String forgotPassToken;
    /**
     * Static, so it is shared by every instance of this class; set in onCreate and onResume,
     * cleared in onPause.
     */
    static boolean active;
    private BroadcastReceiver MyReceiver = null;
    /**
     * Set when a request is sent; cleared by onResume, a failed or unreadable reply, or a non-OK
     * status, but left set after success so the button stays inert until the dialog moves on.
     */
    private boolean isClicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(getResources().getColor(R.color.colorWhite));
        setContentView(R.layout.activity_forgot_pass_step2);
        active = true;
        // Passed to the request unchanged, null included when the extra is missing.
        forgotPassToken = getIntent().getStringExtra("ForgotPassToken");
        edtOTP = findViewById(R.id.edtOTP);
        edtNewPass = findViewById(R.id.edtNewPass);
        edtNewPassAgain = findViewById(R.id.edtNewPassAgain);
        btnConfirm = findViewById(R.id.btnConfirm);
        imgClose = findViewById(R.id.imgClose);
        ConstraintLayout mainLayout = findViewById(R.id.mainLayout);
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeKeyboard();
            }
        });
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();
                // The OTP is trimmed; both passwords are compared exactly as typed.
                String otp = edtOTP.getText().toString().trim();
                String newPass = edtNewPass.getText().toString();
                // Checks run in order and stop at the first failure: any empty field, then a new
                // password under 6 characters (e.g. the 5-character abc12 gets pass_wrong), then a
                // mismatch between the two entries.
                if (otp.isEmpty() || newPass.isEmpty() || edtNewPassAgain.getText().toString().isEmpty()) {
                    Toast.makeText(ForgotPasswordStep2Activity.this, R.string.null_input, Toast.LENGTH_SHORT).show();
                } else if (newPass.length() < 6) {
                    Toast.makeText(ForgotPasswordStep2Activity.this, R.string.pass_wrong, Toast.LENGTH_SHORT).show();
                } else if (!newPass.equals(edtNewPassAgain.getText().toString())) {
                    Toast.makeText(ForgotPasswordStep2Activity.this, R.string.change_pass_not_equal, Toast.LENGTH_SHORT).show();
                } else if (!isClicked) {
                    isClicked = true;
                    SubmitForgotPass(otp, newPass);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // Coming back to the front accepts a new submit and lets replies show again.
        active = true;
        isClicked = false;
        RelativeLayout rlLoadingErrorInternet = findViewById(R.id.rlLoadingErrorInternet);
        if (rlLoadingErrorInternet != null) {
            rlLoadingErrorInternet.setVisibility(View.GONE);
        }
        MyReceiver = new MyBroadcastCheckInternet();
        registerReceiver(MyReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        super.onResume();
    }

    @Override
    public void onPause() {
        active = false;
        try {
            if (MyReceiver != null) {
                unregisterReceiver(MyReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    private void SubmitForgotPass(String otp, String newPass) {
        // The saved user language is turned into the code the server receives with the request.
        String languageCode = ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(this));
        APIService service = RetrofitClient.GetClient().create(APIService.class);
        Call<ResponseBody> call = service.SubmitForgotPass(forgotPassToken, otp, newPass, languageCode);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A reply that is not HTTP-successful, or that arrives while the screen is paused,
                // only releases the submit guard.
                if (response.isSuccessful() && active) {
                    try {
                        // The body is read once into a string; UltisModel supplies the status code
                        // and the message text.
                        UltisModel ultisModel = UltisModel.fromJson(response.body().string());
                        boolean success = ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK);
                        // The message is shown for both outcomes; only success makes its OK button
                        // lead to login.
                        ShowMessage(ultisModel.getMessage(), success);
                        if (!success) isClicked = false;
                    } catch (IOException e) {
                        e.printStackTrace();
                        isClicked = false;
                    }
                } else {
                    isClicked = false;
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network or conversion failure shows nothing and just allows another submit.
                isClicked = false;
            }
        });
    }

    /**
     * Shows the server's message; after a successful reset its OK button leads to the login
     * screen, closing the recovery screens above it.
     */
    private void ShowMessage(String message, final boolean toLogin) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_notificaton, null);
        builder.setView(view);
        AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable, so the dialog closes only through its OK text.
        alertDialog.setCancelable(false);
        alertDialog.show();
        // Width is 75% of the screen, e.g. 1080 px gives (int) 810.0 = 810; it is set after show()
        // so it applies to the shown window.
        alertDialog.getWindow().setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.75), ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView txtMessage = view.findViewById(R.id.txtMessage);
        TextView txtOk = view.findViewById(R.id.txtOk);
        txtMessage.setText(message);
        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled so a second tap cannot open login twice while the dialog closes.
                txtOk.setEnabled(false);
                alertDialog.dismiss();
                if (toLogin) {
                    Intent intent = new Intent(ForgotPasswordStep2Activity.this, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.left_in, R.anim.right_out);
                    finish();
                }
            }
        });
    }

    private void closeKeyboard() {
        // No focused view means no keyboard to hide.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed() {
        // Only finishes, returning to whichever screen opened this one.
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }
}
