/*
 * Collects a password for the third registration step and sends it to the server, together with
 * the token that the launching intent supplies. onCreate wires the views and reads the extras. The
 * confirm button runs the no-argument ActionSendPassword, which validates the input and passes it
 * to the two-argument overload for the Retrofit call. The static active flag is set on resume and
 * cleared on pause, and it decides whether a server response is handled at all. A new connectivity
 * receiver is registered on each resume and unregistered on pause.
 */
package com.torvidor.dooralarm.Register.Step3;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.InputType;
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.torvidor.dooralarm.BroadcastReceiver.MyBroadcastCheckInternet;
import com.torvidor.dooralarm.Login.LoginActivity;
import com.torvidor.dooralarm.Models.ProfileRegisterModel;
import com.torvidor.dooralarm.Models.UltisModel;
import com.torvidor.dooralarm.R;
import com.torvidor.dooralarm.Retrofit.APIService;
import com.torvidor.dooralarm.Retrofit.RetrofitClient;
import com.torvidor.dooralarm.Utils.ResourceUtils;

import java.io.IOException;
import java.util.Objects;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterSetPasswordActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static, so all instances share it; true between onResume and onPause, and read by the
     * response callback to skip any UI work while the screen is not in front.
     */
    static boolean active;
    /**
     * The empty initial values are overwritten in onCreate by intent extras, which become null if
     * the launching intent lacks them.
     */
    private String TOKEN = "", PHONE = "";
    private EditText edtPass;
    private Button btnConfirm;
    ConstraintLayout mainLayout;
    private ImageButton imgClose, btnEyePassword;
    /**
     * A new instance is created on each resume; onPause unregisters whichever instance was
     * registered last.
     */
    private BroadcastReceiver MyReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take effect, and
        // the light-status-bar flag gives dark icons on the white bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(getResources().getColor(R.color.colorWhite));
        setContentView(R.layout.activity_register_set_password);
        btnConfirm = findViewById(R.id.btnConfirm);
        edtPass = findViewById(R.id.edtPass);
        mainLayout = findViewById(R.id.mainLayout);
        imgClose = findViewById(R.id.imgClose);
        btnEyePassword = findViewById(R.id.btnEyePassword);

        active = true;
        btnConfirm.setOnClickListener(this);
        mainLayout.setOnClickListener(this);
        imgClose.setOnClickListener(this);
        // Press-and-hold reveal: the password shows as plain text while the eye button is held
        // down. Returning true consumes the touch so that the later UP or CANCEL events reach this
        // listener.
        btnEyePassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        edtPass.setInputType(InputType.TYPE_CLASS_TEXT);
                        // Changing the input type can move the cursor, so it is put back at the
                        // end of the text.
                        edtPass.setSelection(edtPass.getText().length());
                        break;
                    case MotionEvent.ACTION_UP:
                    // CANCEL is treated like UP so the password is not left visible when a parent
                    // view takes over the gesture.
                    case MotionEvent.ACTION_CANCEL:
                        edtPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        edtPass.setSelection(edtPass.getText().length());
                        break;
                }
                return true;
            }
        });
        // Either extra may be missing and leave the field null; only TOKEN is checked before
        // sending.
        TOKEN = getIntent().getStringExtra("TOKEN");
        PHONE = getIntent().getStringExtra(ResourceUtils.KEY_PHONE_NUMBER);

    }

    @Override
    protected void onResume() {
        active = true;
        // Re-enabling here restores the button when a response arrived while the screen was
        // paused, because the callback ignores responses while active is false.
        btnConfirm.setEnabled(true);
        // Paired with the unregister in onPause, so registration follows the visible lifetime.
        RegisterBroadcastReceiver();
        super.onResume();
    }

    @Override
    protected void onPause() {
        active = false;
        try {
            // The catch absorbs an exception from unregisterReceiver, such as one thrown for a
            // receiver that is not registered.
            if (MyReceiver != null) unregisterReceiver(MyReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void RegisterBroadcastReceiver() {
        // The null check lets this run even when the layout has no loading or no-internet overlay.
        RelativeLayout rl = findViewById(R.id.rlLoadingErrorInternet);
        if (rl != null) rl.setVisibility(View.GONE);
        MyReceiver = new MyBroadcastCheckInternet();
        broadcastIntent();
    }

    /**
     * Listens for the system connectivity-change broadcast, and does nothing if no receiver has
     * been created yet.
     */
    public void broadcastIntent() {
        if (MyReceiver != null)
            registerReceiver(MyReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void closeKeyboard() {
        // Hiding the keyboard needs the focused view's window token; with nothing focused there is
        // no keyboard to hide.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager manager = (InputMethodManager)
                    getSystemService(INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void ActionSendPassword() {
        // Disabled first so that repeated taps cannot start a second request; the empty-input
        // branch re-enables it at once, and after a request starts the callback decides.
        btnConfirm.setEnabled(false);
        // Only an exactly empty field is rejected; a password made only of spaces passes.
        if (edtPass.getText().toString().equals("")) {
            Toast.makeText(this, getResources().getString(R.string.null_input), Toast.LENGTH_LONG).show();
            btnConfirm.setEnabled(true);
        } else if (TOKEN == null) {
            final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            final View view = getLayoutInflater().inflate(R.layout.dialog_notificaton, null);
            alertBuilder.setView(view);
            final AlertDialog alert = alertBuilder.create();
            // The transparent window background lets the shape of the custom dialog layout show
            // instead of the default frame.
            Objects.requireNonNull(alert.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alert.setCancelable(false);
            alert.show();
            // setLayout is called after show because the size can be reset when the dialog is
            // shown. The width is 75% of the screen, for example 1080 px × 0.75 = 810 px.
            int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
            alert.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView txtMessage = view.findViewById(R.id.txtMessage);
            final TextView txtOk = view.findViewById(R.id.txtOk);
            txtMessage.setText(getResources().getString(R.string.null_token));
            txtOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabling OK stops a second tap from acting while the dialog is closing.
                    txtOk.setEnabled(false);
                    alert.dismiss();
                    closeKeyboard();
                }
            });

        } else if (TOKEN != null) {
            closeKeyboard();
            ActionSendPassword(TOKEN, edtPass.getText().toString());
        }
    }

    @Override
    public void onClick(View v) {
        // One listener serves all three views, dispatching on the view id; a tap on the background
        // only hides the keyboard.
        int id = v.getId();
        if (id == R.id.btnConfirm) {
            ActionSendPassword();
        } else if (id == R.id.mainLayout) {
            closeKeyboard();
        } else if (id == R.id.imgClose) {
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
    }


    private void ActionSendPassword(String token, String password) {
        APIService apiService = RetrofitClient.GetClient().create(APIService.class);
        // The request carries the token, the raw password and a language code derived from the
        // user's language setting.
        Call<ResponseBody> callUsers = apiService.SubmitPassword(token, password, ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(RegisterSetPasswordActivity.this)));
        // enqueue runs the call off the main thread; on Android, Retrofit delivers these callbacks
        // back on the main thread, so they can touch views.
        callUsers.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    // A response that arrives while the screen is paused is dropped; onResume then
                    // re-enables the button.
                    if (active)
                        try {
                            // string() consumes the body, so it is read once and the same text
                            // feeds both model parsers.
                            String json = response.body().string();
                            UltisModel data = UltisModel.fromJson(json);
                            ProfileRegisterModel profileRegisterModel = ProfileRegisterModel.fromJson(json);
                            // Success needs both the OK status code and a parsed profile. The
                            // button stays disabled on this path because the screen is left once
                            // OK is tapped.
                            if ((data.getStatusCode()).equals(ResourceUtils.STATUS_CODE_OK) && profileRegisterModel != null) {
                                closeKeyboard();
                                final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(RegisterSetPasswordActivity.this);
                                final View view = getLayoutInflater().inflate(R.layout.dialog_notificaton, null);
                                alertBuilder.setView(view);
                                final AlertDialog alert = alertBuilder.create();
                                Objects.requireNonNull(alert.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                alert.setCancelable(false);
                                alert.show();
                                int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
                                alert.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                                TextView txtMessage = view.findViewById(R.id.txtMessage);
                                final TextView txtOk = view.findViewById(R.id.txtOk);
                                txtMessage.setText(data.getMessage());
                                txtOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        txtOk.setEnabled(false);
                                        alert.dismiss();
                                        closeKeyboard();
                                        Intent intent = new Intent(RegisterSetPasswordActivity.this, LoginActivity.class);
                                        // The phone number handed to login comes from the server's
                                        // profile, not from the PHONE extra.
                                        intent.putExtra(ResourceUtils.KEY_PHONE_NUMBER, profileRegisterModel.getPhone());
                                        // CLEAR_TOP removes any activities above an existing
                                        // LoginActivity in the task, which drops the registration
                                        // screens from the back stack.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                        finish();
                                    }
                                });

                            } else {
                                // On a rejected submission the button is re-enabled and the
                                // server's own message is shown.
                                btnConfirm.setEnabled(true);
                                final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(RegisterSetPasswordActivity.this);
                                final View view = getLayoutInflater().inflate(R.layout.dialog_notificaton, null);
                                alertBuilder.setView(view);
                                final AlertDialog alert = alertBuilder.create();
                                Objects.requireNonNull(alert.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                alert.setCancelable(false);
                                alert.show();
                                int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
                                alert.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                                TextView txtMessage = view.findViewById(R.id.txtMessage);
                                final TextView txtOk = view.findViewById(R.id.txtOk);
                                txtMessage.setText(data.getMessage());
                                txtOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        txtOk.setEnabled(false);
                                        alert.dismiss();
                                        closeKeyboard();
                                    }
                                });
                            }


                        } catch (IOException e) {
                            // If the body cannot be read, the button is re-enabled without any
                            // message to the user.
                            e.printStackTrace();
                            btnConfirm.setEnabled(true);
                        }
                } else {
                    // An HTTP error status only re-enables the button; the user gets no message.
                    btnConfirm.setEnabled(true);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure is handled the same way: the button is re-enabled so the user
                // can retry.
                btnConfirm.setEnabled(true);
            }
        });
    }
}
