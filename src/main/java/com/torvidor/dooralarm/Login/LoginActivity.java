/*
 * Runs the phone-and-password login screen. It hands the typed credentials to a presenter and
 * reacts to the presenter's answer through the LoginView callbacks. onCreate reads the launch
 * extras, binds the views and wires the listeners. Each onResume fetches a Firebase instance token
 * into ResourceUtils storage, refreshes the device id, registers a connectivity receiver, applies
 * the stored locale and asks for notification permission. A login click sends the trimmed phone,
 * the password, the device id, the stored token, the platform and a language code to
 * validateCredentials. The callbacks share the static active flag, the isClicked guard and
 * USER_LANGUAGE, where 0 selects English and 1 Vietnamese.
 */
package com.torvidor.dooralarm.Login;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.torvidor.dooralarm.BroadcastReceiver.MyBroadcastCheckInternet;
import com.torvidor.dooralarm.ForgotPassword.ForgotPasswordStep1Activity;
import com.torvidor.dooralarm.Login.Presenter.LoginPresenter;
import com.torvidor.dooralarm.Login.Presenter.LoginPresenterImpl;
import com.torvidor.dooralarm.Main.MainViewPager;
import com.torvidor.dooralarm.Models.UltisModel;
import com.torvidor.dooralarm.R;
import com.torvidor.dooralarm.Register.Step1.RegisterActivity;
import com.torvidor.dooralarm.Register.Step2.RegisterResendOTPActivity;
import com.torvidor.dooralarm.Retrofit.APIService;
import com.torvidor.dooralarm.Retrofit.RetrofitClient;
import com.torvidor.dooralarm.Utils.ProgressBarUtils;
import com.torvidor.dooralarm.Utils.ResourceUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.IOException;
import java.util.Locale;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the LoginView that LoginPresenterImpl calls back after validating or submitting
 * credentials.
 */
public class LoginActivity extends AppCompatActivity implements LoginView {
    //khai bao bien
    private ProgressBarUtils progressBarUtils;
    private EditText edtPhoneNum, edtPass;
    private TextView btnRegister, btnForgot, txtVersion, txtPhone, txtPass, txtLogTitle, txtIntro;
    private Button btnLogin;
    private ConstraintLayout mainLayout;
    private LoginPresenter loginPresenter;
    /**
     * Filled by the Firebase callback in onResume and only logged at click time; the token
     * actually sent is read back from ResourceUtils.
     */
    private String deviceToken = "";
    /**
     * 0 means English and 1 means Vietnamese throughout this class; initData overwrites the
     * default 1 with the stored preference.
     */
    private int USER_LANGUAGE = 1;
    private String TAG = "LoginActivity";
    /**
     * Taken from the launch intent, so it is null when the extra is absent; onSuccess forwards it
     * to MainViewPager.
     */
    private String IDDevice = "";
    private RadioGroup radioGroup_Language;
    private RadioButton radioBtn_en, radioBtn_vi;
    private ImageButton btnEyePassword;
    /**
     * A new MyBroadcastCheckInternet is built on each onResume and unregistered in onPause, so at
     * most one instance is registered at a time.
     */
    private BroadcastReceiver MyReceiver = null;
    /**
     * Static and true only between create, new-intent or resume and the next pause; every
     * presenter callback checks it before touching dialogs or starting screens.
     */
    private static boolean active = false;
    /**
     * Public and static so other classes can tell whether a login screen exists; it is true from
     * onCreate or onNewIntent until onDestroy.
     */
    public static boolean isRuning = false;
    /**
     * Blocks repeated login submissions until the presenter answers. Each validation or error
     * callback clears it, as do onResume, a successful token fetch and the unactive dialog's OK.
     */
    private boolean isClicked = false;
    /**
     * This guard and isClickedSignUp are cleared only in onResume, so the links stay blocked while
     * the launched screen is on top and work again on return.
     */
    private boolean isClickedForgot = false;
    private boolean isClickedSignUp = false;
    /**
     * Dialog button guards that are set and cleared inside the same click handler, so a second tap
     * during dismissal is ignored.
     */
    boolean isClickedOK = false;
    boolean isClickedCANCEL = false;
    private String ACTION = "";
    /**
     * Refreshed from ResourceUtils.GetDeviceId on every onResume; it stays empty until the first
     * resume.
     */
    private String mImei = "";

    //ham tao
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //cho phep layout tran ra ngoai man hinh
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        //layout
        setContentView(R.layout.activity_login);
        active = true;
        isRuning = true;

        // Either extra may be null; ACTION is forwarded unchanged and IDDevice is null-checked in
        // onSuccess.
        IDDevice = getIntent().getStringExtra(ResourceUtils.KEY_ID_DEVICE);
        ACTION = getIntent().getStringExtra(ResourceUtils.KEY_ACTION);
        //notify mobile
        FirebaseApp.initializeApp(this);

        //ham khoi tao
        initView();
        // Must run after initView, because it attaches listeners to the views bound there.
        initData();
    }//end onCreate

    //on event back press
    @Override
    public void onBackPressed() {
        finish();
        // Called after finish so the left-in/right-out animation applies to this screen's exit.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    //ham init view
    private void initView() {
        radioGroup_Language = findViewById(R.id.radioGroup_Language);
        btnLogin = findViewById(R.id.btnLogin);
        txtPhone = findViewById(R.id.txtPhone);
        txtPass = findViewById(R.id.txtPass);
        txtIntro = findViewById(R.id.txtIntro);
        btnRegister = findViewById(R.id.btnRegister);
        edtPhoneNum = findViewById(R.id.edtPhoneNum);
        edtPass = findViewById(R.id.edtPass);
        mainLayout = findViewById(R.id.mainLayout);
        btnForgot = findViewById(R.id.btnForgot);
        radioBtn_en = findViewById(R.id.radioBtn_en);
        radioBtn_vi = findViewById(R.id.radioBtn_vi);
        txtVersion = findViewById(R.id.txtVersion);
        txtLogTitle = findViewById(R.id.txtLogTitle);
        btnEyePassword = findViewById(R.id.btnEyePassword);
        // ProgressBarUtils is a shared singleton; this screen only hides it when a callback
        // arrives while it is showing.
        progressBarUtils = ProgressBarUtils.getInstance();
    }//end initView

    //ham broadcast check internet
    public void broadcastIntent() {
        // Listens for ConnectivityManager.CONNECTIVITY_ACTION. RegisterBroadcastReceiver calls
        // this right after assigning a fresh receiver, so the null check only matters for direct
        // calls.
        if (MyReceiver != null) {
            registerReceiver(MyReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }//end broadcastIntent

    //ham ondestroy
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isRuning = false;
    }
    //on new intent
    @Override
    protected void onNewIntent(@NonNull Intent intent) {
        super.onNewIntent(intent);
        Log.e(TAG, "onNewIntent");
        // The activity is being reused rather than recreated, so the flags are set again here; the
        // extras read in onCreate are not read again.
        active = true;
        isRuning = true;
    }
    //ham onPause
    @Override
    public void onPause() {
        // Cleared first so presenter callbacks that arrive after the pause skip their dialogs and
        // navigation.
        active = false;
        //huy broadcast check internet
        try {
            // Kept in try because unregisterReceiver throws IllegalArgumentException for a
            // receiver that is not registered.
            if (MyReceiver != null) {
                unregisterReceiver(MyReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }//end onPause

    //init data
    private void initData() {
        //khai bao bien
        USER_LANGUAGE = ResourceUtils.GetUserLanguage(this);
        //khoi tao presenter
        loginPresenter = new LoginPresenterImpl(this, this);
        //btn register event
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isClickedSignUp) {
                    isClickedSignUp = true;
                    Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            }
        });//end btnRegister event

        //btn login event
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard stays set until a presenter callback, onResume or a successful token
                // fetch clears it, so fast double taps send one request.
                if (!isClicked) {
                    isClicked = true;
                    Log.e(TAG, deviceToken + "----" + mImei);
                    // Reads the token from storage rather than deviceToken, so a token saved in an
                    // earlier session is still sent if this session's Firebase call has not
                    // finished.
                    String notiToken = ResourceUtils.GetNotiToken(LoginActivity.this);
                    Log.e(TAG, "get notify token: " + notiToken + "----" + mImei);
                    // Only the phone number is trimmed; the password is sent exactly as typed.
                    loginPresenter.validateCredentials(edtPhoneNum.getText().toString().trim(),
                            edtPass.getText().toString(), mImei, notiToken, ResourceUtils.DEVICE_PLATFORM, ResourceUtils.GetUserLanguageCode(USER_LANGUAGE));
                }
            }
        });//end btnLogin event

        //btn forgot password event
        btnForgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isClickedForgot) {
                    isClickedForgot = true;
                    Intent intent = new Intent(LoginActivity.this, ForgotPasswordStep1Activity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            }
        });//end btnForgot event

        //btn eye show pass
        btnEyePassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    // Press and hold reveals the password: DOWN switches to plain text, and UP or
                    // CANCEL restores the password variation.
                    case MotionEvent.ACTION_DOWN:
                        // show password
                        edtPass.setInputType(InputType.TYPE_CLASS_TEXT);
                        // Moves the cursor back to the end after the input type swap so editing
                        // continues after the last character.
                        edtPass.setSelection(edtPass.getText().length());
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // hide password
                        edtPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        edtPass.setSelection(edtPass.getText().length());
                        break;
                }
                // Returning true consumes every touch event on the eye button, so it never
                // produces a click.
                return true;
            }
        });


        //main layout event
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();
            }
        });

        //radio button event
        radioGroup_Language.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                // Any checked id other than radioBtn_en, including -1 after clearCheck, is treated
                // as Vietnamese.
                if (id == R.id.radioBtn_en) {
                    // Order matters: the choice is saved, then the base-context locale is
                    // switched, then the hard-coded labels are rewritten.
                    USER_LANGUAGE = 0;
                    ResourceUtils.SaveUserLanguage(LoginActivity.this, USER_LANGUAGE);
                    CheckUserLanguage();
                    SetUIByUserLanguage(USER_LANGUAGE);
                } else {
                    USER_LANGUAGE = 1;
                    ResourceUtils.SaveUserLanguage(LoginActivity.this, USER_LANGUAGE);
                    CheckUserLanguage();
                    SetUIByUserLanguage(USER_LANGUAGE);
                }
            }
        });

    }

    //kiem tra va xin quyen thong bao
    private void checkAndRequestNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33; on older versions nothing
        // is requested.
        if (Build.VERSION.SDK_INT >= 33) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                // Runs on every resume, but the request is made only while the permission is not
                // granted; request code 1.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
            }
        }
    }

    //ham on resume
    @Override
    public void onResume() {
        super.onResume();
        active = true;
        // Writes the device build summary to the log.
        getDeviceInfo();
        //khai bao bien
        mImei = ResourceUtils.GetDeviceId(LoginActivity.this);
        //notify mobile
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                // On failure, the stored token from any earlier session is left in place, and the
                // device summary plus the exception text are reported through the presenter.
                if (!task.isSuccessful()) {
                    Log.w("Token", "getInstanceId failed", task.getException());
                    String info = getDeviceInfo();
                    info += ", Exception: " + task.getException();
                    loginPresenter.onReportGetDeviceTokenFail(info);
                    return;
                }
                // Get new Instance ID token
                isClicked = false;
                deviceToken = task.getResult().getToken();
                Log.d(TAG, "device token in login activity: " + deviceToken);
                // Persisted so the login click and later screens read the same value.
                ResourceUtils.SaveNotiToken(LoginActivity.this, deviceToken);
            }
        });

        progressBarUtils = ProgressBarUtils.getInstance();


        // Pre-fills the phone field when the launching screen passed a number; otherwise the field
        // keeps its text.
        String phoneNumber = getIntent().getStringExtra(ResourceUtils.KEY_PHONE_NUMBER);
        if (phoneNumber != null) {
            edtPhoneNum.setText(phoneNumber);
        }

        // Resets the three guards so the buttons work again after returning from the screens they
        // opened.
        isClicked = false;
        isClickedForgot = false;
        isClickedSignUp = false;
        RegisterBroadcastReceiver();
        // Applies the stored locale to the base context's resources, which later getString calls
        // such as the cant_connect_api message in onFail resolve against.
        SetLanguageDefault();
        checkAndRequestNotificationPermission();
    }

    private void RegisterBroadcastReceiver() {
        // The error overlay may be absent from this layout, hence the null check; when present it
        // is hidden on each resume.
        RelativeLayout rlError = findViewById(R.id.rlLoadingErrorInternet);
        if (rlError != null) {
            rlError.setVisibility(View.GONE);
        }
        //khai bao bien broadcast instance
        MyReceiver = new MyBroadcastCheckInternet();
        // A new receiver object is created on each call, matching the unregister in onPause.
        broadcastIntent();
    }

    //ham hide keyboard
    private void closeKeyboard() {
        // When no view has focus there is no window token to use, and the keyboard is left alone.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Persists the login result to ResourceUtils storage. basename receives the phone field text
     * from onSuccess, and the parameter USER_LANGUAGE shadows the field.
     */
    public void SaveUserInfo(String basename, String pass, String token, int USER_LANGUAGE, String id) {
        ResourceUtils.SaveUserID(LoginActivity.this, id);
        ResourceUtils.SaveUserPass(LoginActivity.this, pass);
        ResourceUtils.SaveUserName(LoginActivity.this, basename);
        ResourceUtils.SaveUserToken(LoginActivity.this, token);
        ResourceUtils.SaveUserLanguage(LoginActivity.this, USER_LANGUAGE);
    }

    //ham cong viec neu khong nhap username va password
    @Override
    public void setUsernameAndPasswordNull() {
        // Each validation callback shows its message in the language held by the field (0 English,
        // otherwise Vietnamese) and clears isClicked so the user can retry.
        Toast.makeText(this, USER_LANGUAGE == 0 ? "Please enter your phone number and password !" : "Vui lòng nhập số điện thoại và mật khẩu !", Toast.LENGTH_SHORT).show();
        isClicked = false;
    }//end setUsernameAndPasswordNull


    @Override
    public void setUsernameNull() {
        Toast.makeText(this, USER_LANGUAGE == 0 ? "Please enter your phone number !" : "Vui lòng nhập số điện thoại !", Toast.LENGTH_SHORT).show();
        isClicked = false;
    }

    @Override
    public void setPasswordNull() {
        Toast.makeText(this, USER_LANGUAGE == 0 ? "Please enter your password !" : "Vui lòng nhập mật khẩu !", Toast.LENGTH_SHORT).show();
        isClicked = false;
    }

    @Override
    public void setUsernameAndPasswordError() {
        // Clears the guard without showing any message.
        isClicked = false;
    }

    @Override
    public void setUsernameError() {
        Toast.makeText(this, USER_LANGUAGE == 0 ? "Phone number incorrectly please check again !" : "Số điện thoại không đúng vui lòng kiểm tra lại !", Toast.LENGTH_SHORT).show();
        isClicked = false;
    }

    @Override
    public void setPasswordError() {
        isClicked = false;
    }

    /**
     * Derives the language from the radio state: Vietnamese checked gives 1; anything else,
     * including neither checked, gives 0.
     */
    public void CheckRadioBtn() {
        if (radioBtn_vi.isChecked()) {
            USER_LANGUAGE = 1;
        } else {
            USER_LANGUAGE = 0;
        }
    }

    public void SetLanguageDefault() {
        // Stored value 1 maps to vi_VN and any other value to en_US; the same value is saved back
        // unchanged.
        int lang = ResourceUtils.GetUserLanguage(this);
        Locale desiredLocale = null;
        if (lang == 1) {
            desiredLocale = new Locale("vi", "VN");
        } else {
            desiredLocale = new Locale("en", "US");
        }
        ResourceUtils.SaveUserLanguage(this, lang);
        Configuration config = getBaseContext().getResources().getConfiguration();
        config.locale = desiredLocale;
        // Changes the locale of the base context's resources in place; text already shown on
        // screen is not reloaded by this call.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Same locale switch as SetLanguageDefault, but driven by the field and without saving it.
     */
    public void CheckUserLanguage() {
        Locale desiredLocale = null;
        if (USER_LANGUAGE == 1) {
            desiredLocale = new Locale("vi", "VN");
        } else {
            desiredLocale = new Locale("en", "US");
        }
        Configuration config = getBaseContext().getResources().getConfiguration();
        config.locale = desiredLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }


    @Override
    public void onSuccess(String username, String token, String id) {
        // Runs only while the screen is in the foreground. If it is not, nothing happens and
        // isClicked stays set until the next onResume clears it.
        if (active) {
            // The radio state is read first so the saved language and the value sent to the server
            // match what the user sees.
            CheckRadioBtn();
            CheckUserLanguage();
            closeKeyboard();
            Log.e(TAG, "" + USER_LANGUAGE);
            SaveUserInfo(edtPhoneNum.getText().toString(), edtPass.getText().toString(), token, USER_LANGUAGE, id);
            String language = USER_LANGUAGE == 1 ? "vi" : "en";
            // The request is queued before this screen finishes; its outcome does not affect the
            // navigation below.
            UpdateLanguage(token, language);

            Intent intent = new Intent(this, MainViewPager.class);
            intent.putExtra(ResourceUtils.KEY_ID_DEVICE, IDDevice);
            intent.putExtra(ResourceUtils.KEY_ACTION, ACTION);
            // The event extra is added only for a non-null, non-empty device id, for example when
            // the launching intent carried one.
            if (IDDevice != null && !IDDevice.equals("")) {
                intent.putExtra(ResourceUtils.KEY_EVENT, ResourceUtils.VALUE_ACION_BACKGROUND);
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (progressBarUtils != null && progressBarUtils.isShowing()) {
                progressBarUtils.hideProgress();
            }
            // setFlags replaces the CLEAR_TOP added above, so the intent ends up with NEW_TASK and
            // CLEAR_TASK, which clears the back stack under MainViewPager.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
            // Finishing removes the login screen, so back from the main screen does not return
            // here.
            finish();
        }
    }//end onSuccess

    @Override
    public void onError(int USER_LANGUAGE, String mess) {
        // Cleared before the active check, so retrying is possible even when the callback arrives
        // while the screen is paused.
        isClicked = false;
        if (active) {
            closeKeyboard();
            if ((progressBarUtils != null) && (progressBarUtils.isShowing())) {
                progressBarUtils.hideProgress();
            }

            // custom dialog
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final View view = getLayoutInflater().inflate(R.layout.dialog_notificaton, null);
            builder.setView(view);
            final AlertDialog alertDialog = builder.create();
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //rounded corners
            // Only the OK label can close the dialog; back and outside taps are ignored.
            alertDialog.setCancelable(false);
            alertDialog.show();
            // The size is applied after show, at 75% of the screen width; on a 1080 px wide screen
            // that gives (int)(1080 × 0.75) = 810 px.
            int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
            alertDialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);

            TextView txtMessage = view.findViewById(R.id.txtMessage);
            TextView txtOk = view.findViewById(R.id.txtOk);

            txtMessage.setText(mess);
            txtOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isClickedOK) {
                        isClickedOK = true;
                        alertDialog.dismiss();
                        isClickedOK = false;
                    }
                }
            });
        }
    }

    //on fail
    @Override
    public void onFail() {
        // Same dialog as onError, used when the API cannot be reached. It shows a fixed resource
        // message in the currently configured locale.
        isClicked = false;
        if (active) {
            closeKeyboard();
            if ((progressBarUtils != null) && (progressBarUtils.isShowing())) {
                progressBarUtils.hideProgress();
            }

            // custom dialog
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final View view = getLayoutInflater().inflate(R.layout.dialog_notificaton, null);
            builder.setView(view);
            final AlertDialog alertDialog = builder.create();
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //rounded corners
            alertDialog.setCancelable(false);
            alertDialog.show();
            int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
            alertDialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);

            TextView txtMessage = view.findViewById(R.id.txtMessage);
            TextView txtOk = view.findViewById(R.id.txtOk);

            txtMessage.setText(getResources().getString(R.string.cant_connect_api));
            txtOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isClickedOK) {
                        isClickedOK = true;
                        alertDialog.dismiss();
                        isClickedOK = false;
                    }
                }
            });
        }
    }

    //xu ly neu tai khoan khong con active
    @Override
    public void onUnActive(String mess) {
        // isClicked is not cleared here; it is cleared only when the user confirms with OK, which
        // also leaves this screen.
        if (active) {
            closeKeyboard();
            if ((progressBarUtils != null) && (progressBarUtils.isShowing())) {
                progressBarUtils.hideProgress();
            }

            // custom dialog
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final View view = getLayoutInflater().inflate(R.layout.dialog_notificaton, null);
            builder.setView(view);
            final AlertDialog alertDialog = builder.create();
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //rounded corners
            alertDialog.setCancelable(false);
            alertDialog.show();
            int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
            alertDialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);

            TextView txtMessage = view.findViewById(R.id.txtMessage);
            TextView txtOk = view.findViewById(R.id.txtOk);

            txtMessage.setText(mess);
            txtOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isClickedOK) {
                        isClickedOK = true;
                        alertDialog.dismiss();
                        isClicked = false;
                        // Opens the OTP resend screen with the typed phone number and the
                        // not-active marker "1"; this activity stays in the back stack beneath it.
                        Intent intent = new Intent(LoginActivity.this, RegisterResendOTPActivity.class);
                        intent.putExtra(ResourceUtils.KEY_PHONE_NUMBER, edtPhoneNum.getText().toString());
                        intent.putExtra(ResourceUtils.KEY_PHONE_NUMBER_NOT_ACTIVE, "1");
                        startActivity(intent);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        isClickedOK = false;
                    }
                }
            });
        }
    }


    /**
     * Sends the chosen language code ("vi" or "en") for the given user token as an asynchronous
     * Retrofit call. A new service is created on each call, and neither a successful parse nor a
     * network failure changes anything on this screen.
     */
    public void UpdateLanguage(String token, String language) {
        APIService apiServie = RetrofitClient.GetClient().create(APIService.class);
        apiServie.UpdateLanguageCustomer(token, language).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        UltisModel ultisModel = UltisModel.fromJson(response.body().string());
                        if (ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)) {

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

    /**
     * Builds a single comma-separated line of android.os.Build fields, including the literal
     * "BASE: 1". It logs the line at error level and returns it for the token-failure report in
     * onResume.
     */
    private String getDeviceInfo() {
        String info =
                "MODEL: " + android.os.Build.MODEL +
                        ", SDK_INT: " + android.os.Build.VERSION.SDK_INT +
                        ", DEVICE: " + android.os.Build.DEVICE +
                        ", PRODUCT: " + android.os.Build.PRODUCT +
                        ", USER: " + android.os.Build.USER +
                        ", SERIAL: " + android.os.Build.SERIAL + ", ID: " +
                        android.os.Build.ID + ", Manufacture: " +
                        android.os.Build.MANUFACTURER + ", type: " +
                        android.os.Build.TYPE + ", BASE: 1, INCREMENTAL " +
                        android.os.Build.VERSION.INCREMENTAL + ", BOARD: " +
                        android.os.Build.BOARD + ", BRAND: " +
                        android.os.Build.BRAND + ", HOST: " +
                        android.os.Build.HOST + ", FINGERPRINT: " +
                        android.os.Build.FINGERPRINT + ", HARDWARE: " +
                        android.os.Build.HARDWARE + ", Android Version: " + android.os.Build.VERSION.RELEASE;

        Log.e(TAG, "info: " + info);
        return info;
    }

    /**
     * Relabels every view from hard-coded strings, so the screen switches language without being
     * recreated. 1 selects Vietnamese and any other value English. It also syncs both radios, the
     * version label and the locale.
     */
    public void SetUIByUserLanguage(int UserLanguage) {
        if (UserLanguage == 1) {
            btnLogin.setText("Đăng nhập");
            txtLogTitle.setText("Đăng nhập");
            txtPhone.setText("Số điện thoại");
            edtPhoneNum.setHint("Nhập số điện thoại");
            txtPass.setText("Mật khẩu");
            edtPass.setHint("Nhập mật khẩu");
            txtIntro.setText("Chưa có tài khoản?");
            btnRegister.setText("Đăng ký");
            btnForgot.setText("Quên mật khẩu?");
            radioBtn_vi.setChecked(true);
            radioBtn_en.setChecked(false);
        } else {
            btnLogin.setText("Login");
            txtLogTitle.setText("Login");
            txtPhone.setText("Phone");
            edtPhoneNum.setHint("Enter phone number");
            txtPass.setText("Password");
            edtPass.setHint("Enter password");
            btnRegister.setText("Sign up");
            txtIntro.setText("Don't have an account yet?");
            btnForgot.setText("Forgot password?");
            radioBtn_vi.setChecked(false);
            radioBtn_en.setChecked(true);
        }
        GetVersion(UserLanguage);
        CheckUserLanguage();
    }

    public void GetVersion(int USER_LANGUAGE) {
        try {
            // A null versionName would throw at equals; that case and a missing package are both
            // caught below, leaving the label unchanged.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = pInfo.versionName;
            // An empty version name leaves the label as it is.
            if (!versionName.equals("")) {
                if (USER_LANGUAGE == 0) {
                    txtVersion.setText("Version: " + versionName);
                } else {
                    txtVersion.setText("Phiên bản: " + versionName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //ham lay quyen cho phep nhan thong bao
    public void GetNotifyPermission() {
        // Notification state is checked through NotificationManagerCompat; when notifications are
        // enabled, no dialog is shown.
        boolean isEnable = true;
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
        isEnable = notificationManagerCompat.areNotificationsEnabled();

        String mess = "";
        // Unlike the callbacks, the message language comes from the stored preference rather than
        // the USER_LANGUAGE field.
        if (ResourceUtils.GetUserLanguage(this) == 1) {
            mess = "Tính năng cho phép nhận thông báo chưa được bật. Vui lòng bật để trải nghiệm ứng dụng được tốt hơn !";
        } else {
            mess = "Your notify setting still not turn on already, please turn on that feature in your settings. That way make you have good experience for our application!";
        }

        if (!isEnable) {
            // custom dialog
            final AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
            final View view = getLayoutInflater().inflate(R.layout.dialog_notification_action, null);
            builder.setView(view);
            final AlertDialog alertDialog = builder.create();
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //rounded corners
            alertDialog.setCancelable(false);
            alertDialog.show();
            int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
            alertDialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);

            TextView txtMessage = view.findViewById(R.id.txtMessage);
            TextView txtCancel = view.findViewById(R.id.txtCancel);
            TextView txtOk = view.findViewById(R.id.txtOk);

            txtMessage.setText(mess);
            txtCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isClickedCANCEL) {
                        isClickedCANCEL = true;
                        // Cancel also re-enables the login button by clearing isClicked before
                        // closing the dialog.
                        isClicked = false;
                        alertDialog.dismiss();
                        isClickedCANCEL = false;
                    }
                }
            });
            txtOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isClickedOK) {
                        isClickedOK = true;
                        alertDialog.dismiss();
                        //open Settings Activity
                        Intent intent = new Intent();
                        // Opens this app's notification settings page. The package is passed under
                        // the plain "app_package" key and under Settings.EXTRA_APP_PACKAGE, and
                        // the uid under "app_uid".
                        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                        intent.putExtra("app_package", getPackageName());
                        intent.putExtra("app_uid", getApplicationInfo().uid);
                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                        startActivity(intent);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        isClickedOK = false;
                    }
                }
            });
        }
    }
}
