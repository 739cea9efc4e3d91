/*
 * Drives a registration step where the user types a five-character one-time code into five
 * single-character fields and sends it to the server. Each field has a GenericTextWatcher that
 * moves focus forward or back and, once the joined text reaches five characters, submits it with
 * the token from the launching intent through the SubmitOTP call. A success status opens the
 * password screen with the token from the response; any other status shows a dialog with the
 * server message and clears the fields. The resend button opens another screen for result, and the
 * token it returns replaces the current one. onResume and onPause register and unregister a
 * connectivity receiver and flip the static active flag that the network callback checks before
 * touching the UI.
 */
package com.torvidor.dooralarm.Register.Step2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.torvidor.dooralarm.BroadcastReceiver.MyBroadcastCheckInternet;
import com.torvidor.dooralarm.Models.RegisterModel;
import com.torvidor.dooralarm.Models.UltisModel;
import com.torvidor.dooralarm.R;
import com.torvidor.dooralarm.Register.Step3.RegisterSetPasswordActivity;
import com.torvidor.dooralarm.Retrofit.APIService;
import com.torvidor.dooralarm.Retrofit.RetrofitClient;
import com.torvidor.dooralarm.Utils.ResourceUtils;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements OnTouchListener so all five code fields share one onTouch handler, which sends focus
 * to the first empty field.
 */
public class RegisterVerifyOTPActivity extends AppCompatActivity implements View.OnTouchListener
{
    private Button btnResend;
    ImageView imgClose;
    ConstraintLayout mainLayout;
    private RelativeLayout rlNumOTP;
    private EditText edtNum1, edtNum2, edtNum3, edtNum4,edtNum5;
    /**
     * Static, so it is shared by every instance; set true in onCreate and onResume and false in
     * onPause, and read in the SubmitOTP callback to drop responses that arrive while the screen
     * is not in the foreground.
     */
    static boolean active = false;//để kiểm tra activity có đang chạy hay không
    /**
     * isClickedConfirm is reset to false in onResume and after a rejected or failed submit;
     * isClickedResend is reset in onResume.
     */
    private boolean isClickedConfirm = false, isClickedResend = false;
    /**
     * Holds the token from the launching intent, or the one returned by the resend screen; it is
     * null when the extra is absent, which makes a complete code show the null_token dialog
     * instead of sending a request.
     */
    private String TOKEN = "";
    private BroadcastReceiver MyReceiver = null;//Khai báo biến broadcast
    private String PHONE = "";
    /**
     * Guards both dialogs' OK handlers: set true before dismissing and clearing, then back to
     * false once the fields are reset.
     */
    boolean isClickedOK = false;
    /**
     * Rebuilt from all five fields after every text change and set to empty whenever the fields
     * are wiped.
     */
    private String otpCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // The system bar background flag is needed for setStatusBarColor to apply, and the light
        // status bar flag draws dark icons on the white bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(getResources().getColor(R.color.colorWhite));
        setContentView(R.layout.activity_register_verify_otp);

        active = true;
        // PHONE is only passed on, to the resend screen and to the password screen.
        TOKEN = getIntent().getStringExtra("TOKEN");
        PHONE = getIntent().getStringExtra(ResourceUtils.KEY_PHONE_NUMBER);

        btnResend = findViewById(R.id.btnResend);
        mainLayout = findViewById(R.id.mainLayout);
        imgClose = findViewById(R.id.imgClose);
        edtNum1 = findViewById(R.id.edtNum1);
        edtNum2 = findViewById(R.id.edtNum2);
        edtNum3 = findViewById(R.id.edtNum3);
        edtNum4 = findViewById(R.id.edtNum4);
        edtNum5 = findViewById(R.id.edtNum5);

        imgClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });

        mainLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                closeKeyboard();
            }
        });

        btnResend.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Disabled so a second tap cannot open the resend screen twice; onResume enables
                // it again when this screen comes back. Request code 1 is the one matched in
                // onActivityResult.
                btnResend.setEnabled(false);
                Intent intent = new Intent(RegisterVerifyOTPActivity.this, RegisterResendOTPActivity.class);
                intent.putExtra(ResourceUtils.KEY_PHONE_NUMBER, PHONE);
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        // The first field gets focus at start, and the shared touch listener replaces normal
        // tap-to-focus so the user cannot start typing in a later field.
        edtNum1.requestFocus();
        edtNum1.setOnTouchListener(this);
        edtNum2.setOnTouchListener(this);
        edtNum3.setOnTouchListener(this);
        edtNum4.setOnTouchListener(this);
        edtNum5.setOnTouchListener(this);

        // Each watcher keeps its own field so afterTextChanged can pick the matching switch
        // branch.
        edtNum1.addTextChangedListener(new GenericTextWatcher(edtNum1));
        edtNum2.addTextChangedListener(new GenericTextWatcher(edtNum2));
        edtNum3.addTextChangedListener(new GenericTextWatcher(edtNum3));
        edtNum4.addTextChangedListener(new GenericTextWatcher(edtNum4));
        edtNum5.addTextChangedListener(new GenericTextWatcher(edtNum5));
    }

    //đóng bàn phím
    private void closeKeyboard()
    {
        // hideSoftInputFromWindow needs the window token of a view, so when nothing has focus
        // there is no keyboard to hide and the call is skipped.
        View view = this.getCurrentFocus();
        if (view != null)
        {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    //mở bàn phím
    public void showKeyboard()
    {
        // Called right after requestFocus in onTouch, so the current focus is the field that was
        // just chosen.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = this.getCurrentFocus();
        if (view != null)
        {
            imm.showSoftInput(view, 0);
        }
    }

    //xử lý api Submit OTP
    private void ActionSubmitOTP(String token, String otpCode)
    {
        // Sends the token, the code and the language code derived from the user's language
        // setting; the response is handled on the main thread by Retrofit's enqueue callback.
        APIService apiService = RetrofitClient.GetClient().create(APIService.class);
        Call<okhttp3.ResponseBody> call = apiService.SubmitOTP(token, otpCode, ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(RegisterVerifyOTPActivity.this)));
        call.enqueue(new Callback<okhttp3.ResponseBody>() {
            @Override
            public void onResponse(Call<okhttp3.ResponseBody> call, Response<okhttp3.ResponseBody> response)
            {
                if (response.isSuccessful())
                {
                    // When the screen is no longer active the successful response is dropped with
                    // no UI change.
                    if (active)
                    {
                        try
                        {
                            // The body is read once into a string and that string is parsed into
                            // both models, because an OkHttp response body can only be consumed
                            // once.
                            String rawData = response.body().string();
                            UltisModel ultisModel = UltisModel.fromJson(rawData);
                            RegisterModel registerModel = RegisterModel.fromJson(rawData);

                            // Success needs the status code to equal STATUS_CODE_OK and a non-null
                            // RegisterModel; the token passed forward comes from the response, not
                            // from TOKEN.
                            if (ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK) && registerModel != null)
                            {
                                closeKeyboard();
                                Intent intent = new Intent(RegisterVerifyOTPActivity.this, RegisterSetPasswordActivity.class);
                                intent.putExtra("TOKEN", registerModel.getToken());
                                intent.putExtra(ResourceUtils.KEY_PHONE_NUMBER, PHONE);
                                startActivity(intent);
                                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                // Finishing here keeps this screen out of the back stack, so Back
                                // on the password screen does not return to it.
                                finish();
                            }
                            else
                            {
                                isClickedConfirm = false;
                                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(RegisterVerifyOTPActivity.this);
                                LayoutInflater inflater = getLayoutInflater();
                                View dialogView = inflater.inflate(R.layout.dialog_notificaton, null);

                                dialogBuilder.setView(dialogView);
                                final AlertDialog alertDialog = dialogBuilder.create();
                                // A transparent window background lets the dialog layout's own
                                // background show through; it is not cancelable, so only OK closes
                                // it.
                                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                alertDialog.setCancelable(false);
                                alertDialog.show();
                                // Dialog width is three quarters of the screen width; for example
                                // a 1080-pixel-wide screen gives (int)(1080 * 0.75) = 810 pixels.
                                int width = (int)(getResources().getDisplayMetrics().widthPixels * 0.75);
                                alertDialog.getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);

                                TextView txtMessage =  dialogView.findViewById(R.id.txtMessage);
                                TextView txtOk =  dialogView.findViewById(R.id.txtOk);

                                txtMessage.setText(ultisModel.getMessage());

                                txtOk.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View view)
                                    {
                                        if (isClickedOK == false)
                                        {
                                            isClickedOK = true;
                                            alertDialog.dismiss();

                                            //xóa otp code
                                            RegisterVerifyOTPActivity.this.otpCode = "";
                                            // Clearing each field fires its watcher, which moves
                                            // focus back as fields empty and recomputes otpCode as
                                            // empty, so nothing is resubmitted; the final
                                            // requestFocus fixes the end state on the first field.
                                            edtNum1.getText().clear();
                                            edtNum2.getText().clear();
                                            edtNum3.getText().clear();
                                            edtNum4.getText().clear();
                                            edtNum5.getText().clear();
                                            edtNum1.requestFocus();

                                            isClickedOK = false;
                                        }
                                    }
                                });
                                //end alert dialog
                            }
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                else
                {
                    // A non-2xx response only resets the flag; no message is shown.
                    isClickedConfirm = false;
                }
            }

            @Override
            public void onFailure(Call<okhttp3.ResponseBody> call, Throwable t)
            {
                // A network failure likewise only resets the flag, leaving the entered code in
                // place.
                isClickedConfirm = false;
            }
        });
    }

    @Override
    protected void onResume()
    {
        // Runs on every return to this screen, including from the resend screen, so the resend
        // button becomes usable again.
        isClickedConfirm = false;
        active = true;
        btnResend.setEnabled(true);
        isClickedResend = false;
        //Bắt sự kiện Bật/Tắt mạng
        RegisterBroadcastReceiver();
        super.onResume();
    }

    //Hàm bắt sự kiện Bật/Tắt mạng
    private void RegisterBroadcastReceiver()
    {
        // The network error overlay is hidden on each resume if the layout contains it.
        RelativeLayout rlLoadingErrorInternet = findViewById(R.id.rlLoadingErrorInternet);

        if (rlLoadingErrorInternet != null)
        {
            rlLoadingErrorInternet.setVisibility(View.GONE);
        }

        // A new receiver is created on each resume and unregistered in onPause, so each
        // registration is paired with one unregistration.
        MyReceiver = new MyBroadcastCheckInternet();
        broadcastIntent();
    }

    @Override
    public void onBackPressed()
    {
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    public void broadcastIntent()
    {
        if (MyReceiver != null)
        {
            // Listens for the system connectivity change broadcast.
            registerReceiver(MyReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }
    }

    @Override
    public void onPause()
    {
        active = false;
        // The try is there because unregisterReceiver throws IllegalArgumentException for a
        // receiver that is not registered; the error is only printed.
        try
        {
            if (MyReceiver != null)
            {
                unregisterReceiver(MyReceiver);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        super.onPause();
    }

    //Hàm nhận requestCode
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only request 1 with RESULT_OK is handled: fields are cleared and the token from the
        // result replaces TOKEN. Any exception is swallowed; for example a null data intent throws
        // at the TOKEN line after the fields are already cleared, leaving the previous token.
        try
        {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == 1 && resultCode == RESULT_OK)
            {
                //xóa otp code
                otpCode = "";
                edtNum1.getText().clear();
                edtNum2.getText().clear();
                edtNum3.getText().clear();
                edtNum4.getText().clear();
                edtNum5.getText().clear();
                edtNum1.requestFocus();
                TOKEN = data.getStringExtra("TOKEN");
            }
        }
        catch (Exception e)
        {

        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        // Checks fields in order and focuses the first empty one, otherwise the fifth; with fields
        // one and two filled, a tap on field five moves focus to field three. Returning true
        // consumes the touch so the tapped field does not take focus itself.
        if(edtNum1.getText().toString().length()==0)
        {
            edtNum1.requestFocus();
            showKeyboard();

        }
        else if(edtNum2.getText().toString().length()==0)
        {
            edtNum2.requestFocus();
            showKeyboard();

        }
        else if(edtNum3.getText().toString().length()==0)
        {
            edtNum3.requestFocus();
            showKeyboard();

        }
        else if(edtNum4.getText().toString().length()==0)
        {
            edtNum4.requestFocus();
            showKeyboard();
        }
        else
        {
            edtNum5.requestFocus();
            showKeyboard();
        }
        return true;
    }

    /**
     * One instance per code field; only afterTextChanged does any work.
     */
    public class GenericTextWatcher implements TextWatcher
    {
        private View view;
        private GenericTextWatcher(View view)
        {
            this.view = view;
        }



        public void afterTextChanged(Editable editable) {
            String text = editable.toString();

            // One character moves focus to the next field and an empty field moves it to the
            // previous one; field one never moves back and field five never moves forward. Typing
            // in field three moves to field four, and deleting it moves to field two.
            switch (view.getId())
            {
                case R.id.edtNum1:
                    if (text.length() == 1)
                        edtNum2.requestFocus();
                    break;

                case R.id.edtNum2:
                    if (text.length() == 1)
                        edtNum3.requestFocus();
                    else if (text.length() == 0)
                        edtNum1.requestFocus();
                    break;

                case R.id.edtNum3:
                    if (text.length() == 1)
                        edtNum4.requestFocus();
                    else if (text.length() == 0)
                        edtNum2.requestFocus();
                    break;

                case R.id.edtNum4:
                    if (text.length() == 1)
                        edtNum5.requestFocus();
                    else if (text.length() == 0)
                        edtNum3.requestFocus();
                    break;

                case R.id.edtNum5:
                    if (text.length() == 0)
                        edtNum4.requestFocus();
                    break;
            }

            // Joined from all five fields whatever field changed, so entries 1, 2, 3, 4, 5 give
            // "12345", length 5, which triggers the submit below.
            otpCode = edtNum1.getText().toString() + edtNum2.getText().toString() + edtNum3.getText().toString()
                    + edtNum4.getText().toString() + edtNum5.getText().toString();

            if (otpCode != null && otpCode.length() == 5)
            {
                RegisterVerifyOTPActivity.this.closeKeyboard();

                // With no token a dialog shows the null_token string and OK clears the fields; no
                // request is sent.
                if (TOKEN == null)
                {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(RegisterVerifyOTPActivity.this);
                    LayoutInflater inflater = getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.dialog_notificaton, null);

                    dialogBuilder.setView(dialogView);
                    final AlertDialog alertDialog = dialogBuilder.create();
                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                    int width = (int)(getResources().getDisplayMetrics().widthPixels * 0.75);
                    alertDialog.getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);

                    TextView txtMessage =  dialogView.findViewById(R.id.txtMessage);
                    TextView txtOk =  dialogView.findViewById(R.id.txtOk);

                    txtMessage.setText(getResources().getString(R.string.null_token));

                    txtOk.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            if (!isClickedOK)
                            {
                                isClickedOK = true;
                                alertDialog.dismiss();

                                //xóa otp code
                                otpCode = "";
                                edtNum1.getText().clear();
                                edtNum2.getText().clear();
                                edtNum3.getText().clear();
                                edtNum4.getText().clear();
                                edtNum5.getText().clear();
                                edtNum1.requestFocus();

                                isClickedOK = false;
                            }
                        }
                    });
                }
                else if (TOKEN != null)
                {
                    // A request is sent every time the joined length reaches five, so deleting the
                    // last character and typing it again sends the code again.
                    closeKeyboard();
                    ActionSubmitOTP(TOKEN, otpCode);
                }
            }
        }

        /**
         * Required by TextWatcher but unused, like onTextChanged below.
         */
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
        }
    }
}
