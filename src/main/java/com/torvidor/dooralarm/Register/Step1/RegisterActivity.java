/*
 * Collects a phone number and a terms agreement, passes them to RegisterPresenterImpl for
 * validation, and reacts to the result through the RegisterView callbacks. On success it opens
 * RegisterVerifyOTPActivity with the session id and the typed number. An inactive-number result
 * sends the user on to RegisterResendOTPActivity, and errors or an unchecked terms box show a
 * modal dialog. The static active flag is set in onCreate and onResume and cleared in onPause;
 * every presenter callback checks it. The isClicked flags block double taps, and whichever
 * callback ends an attempt must clear them.
 */
package com.torvidor.dooralarm.Register.Step1;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.torvidor.dooralarm.BroadcastReceiver.MyBroadcastCheckInternet;
import com.torvidor.dooralarm.Login.LoginActivity;
import com.torvidor.dooralarm.R;
import com.torvidor.dooralarm.Register.Step1.Presenter.RegisterPresenter;
import com.torvidor.dooralarm.Register.Step1.Presenter.RegisterPresenterImpl;
import com.torvidor.dooralarm.Register.Step2.RegisterResendOTPActivity;
import com.torvidor.dooralarm.Register.Step2.RegisterVerifyOTPActivity;
import com.torvidor.dooralarm.Utils.ResourceUtils;

public class RegisterActivity extends AppCompatActivity implements RegisterView {

    /**
     * Static, so every instance of this activity shares it; the presenter callbacks do nothing
     * while it is false.
     */
    static boolean active = false;
    EditText edtPhoneNum;
    Button btnConfirm;
    ConstraintLayout mainLayout;
    TextView txtLogin;
    CheckBox cbTerms;
    /**
     * Mirrors cbTerms. initView and every onResume force it to true, and after that the checkbox
     * listener keeps it in step.
     */
    boolean isTerm = false;
    TextView txTerm;

    /**
     * A new MyBroadcastCheckInternet is created on each resume and unregistered in onPause, so
     * each resume is paired with one registration.
     */
    private BroadcastReceiver MyReceiver = null;

    /**
     * Guards btnConfirm from double taps. It is set when validation starts and cleared by
     * setUsernameNull, setUsernameError, setIsTermFalse, onSuccess, or the OK handler of the
     * onError and onUnActive dialogs. If a path leaves it true, the button stays dead until the
     * next onResume.
     */
    private boolean isClicked = false;
    /**
     * Together with isClickedSignin, this guards a navigation link. Both are reset in onResume, so
     * coming back from the terms screen re-enables the link.
     */
    private boolean isClickedTerm = false;
    private boolean isClickedSignin = false;


    RegisterPresenter registerPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_LAYOUT_NO_LIMITS lets the window lay out past the screen decorations, for example
        // under the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.activity_register);

        active = true;

        // initView must run before initData, because initData attaches listeners to the views that
        // initView looks up.
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        // Resetting the double-tap guards here re-enables every button after returning from
        // another screen.
        isClicked = false;
        active = true;
        isClickedSignin = false;
        isClickedTerm = false;
        // The terms box is re-checked on every resume, so unticking it does not survive leaving
        // and coming back.
        cbTerms.setChecked(true);
        isTerm = true;

        RegisterBroadcastReceiver();
        super.onResume();
    }

    private void RegisterBroadcastReceiver() {
        // Hides the no-internet overlay, if the layout has one, before a new receiver starts
        // listening for CONNECTIVITY_ACTION broadcasts.
        RelativeLayout rlLoadingErrorInternet = findViewById(R.id.rlLoadingErrorInternet);
        if (rlLoadingErrorInternet != null ){
            rlLoadingErrorInternet.setVisibility(View.GONE);
        }
        MyReceiver = new MyBroadcastCheckInternet();
        broadcastIntent();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.left_in,R.anim.right_out);
    }

    public void broadcastIntent() {
        if (MyReceiver != null)
            registerReceiver(MyReceiver, new IntentFilter(
                    ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onPause() {
        active = false;
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered.
        // Catching it keeps onPause from failing, and super.onPause still runs.
        try {
            if (MyReceiver != null)
                unregisterReceiver(MyReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    public void initView() {
        edtPhoneNum = findViewById(R.id.edtPhoneNum);
        btnConfirm = findViewById(R.id.btnConfirm);
        mainLayout = findViewById(R.id.mainLayout);
        txtLogin = findViewById(R.id.btnLogin);
        cbTerms = findViewById(R.id.cbTerms);
        txTerm = findViewById(R.id.txTerm);
        cbTerms.setChecked(true);
        isTerm = true;
    }

    public void initData() {
        setTitle(getResources().getString(R.string.title_register));
        registerPresenter = new RegisterPresenterImpl(this, this);
        cbTerms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isTerm = b;
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isClicked) {
                    isClicked = true;
                    // Turns the stored user language into a language code, which the presenter
                    // receives along with the phone number and the terms flag.
                    String USER_LANGUAGE_EXTRA = ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(RegisterActivity.this));

                    // The number is trimmed of leading and trailing whitespace first, so " 0123 "
                    // is sent as "0123".
                    registerPresenter.validateCredentials(edtPhoneNum.getText().toString().trim(), isTerm, USER_LANGUAGE_EXTRA);
                }

            }
        });

        txtLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!isClickedSignin) {
                    isClickedSignin = true;
                    Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                    // CLEAR_TOP removes any activities above an existing LoginActivity in the
                    // task. Finishing this screen means Back will not return here.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_in,R.anim.left_out);
                    finish();
                }

            }
        });

        txTerm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isClickedTerm) {
                    isClickedTerm = true;

                    Intent intent = new Intent(RegisterActivity.this, TermsOfServiceActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_in,R.anim.left_out);
                }

            }
        });

        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping empty background hides the soft keyboard.
                closeKeyboard();
            }
        });
    }

    @Override
    public void onSuccess(String message, String sessionID) {
        // A result that arrives after onPause is dropped, and isClicked then stays true until the
        // next onResume resets it.
        if (active) {
            closeKeyboard();
            isClicked = false;
            Intent intent = new Intent(this, RegisterVerifyOTPActivity.class);
            // send data
            intent.putExtra("TOKEN", sessionID);
            // Passes the field text as displayed, without the trim applied to the value sent to
            // the presenter.
            intent.putExtra(ResourceUtils.KEY_PHONE_NUMBER, edtPhoneNum.getText().toString());
            // open activity
            startActivity(intent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }

    }

    /**
     * Shows the message in a modal dialog. OK sends the typed number to RegisterResendOTPActivity
     * and closes this screen.
     */
    @Override
    public void onUnActive(String message) {
        if (active) {
            closeKeyboard();
            android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final android.app.AlertDialog alertDialog;
            // Inflated with a null parent, because the dialog supplies the container when setView
            // is applied.
            View view = getLayoutInflater().inflate(R.layout.dialog_notificaton, null);

            builder.setView(view);

            alertDialog = builder.create();

            // A transparent window background leaves only the inflated layout's own background
            // visible.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // A non-cancelable dialog ignores Back and outside taps, so only the OK handler can
            // dismiss it.
            alertDialog.setCancelable(false);
            alertDialog.show();

            // Dialog width is 75% of the screen width, for example 1080 px wide gives (int)(1080 *
            // 0.75) = 810 px.
            int new_dialog_width = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
            // Sizing is applied after show(), once the dialog window exists; the height follows
            // the content.
            alertDialog.getWindow().setLayout(new_dialog_width, ConstraintLayout.LayoutParams.WRAP_CONTENT);

            TextView txtMessage = view.findViewById(R.id.txtMessage);
            TextView txtOK = view.findViewById(R.id.txtOk);
            txtMessage.setText(message);
            txtOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isClickedOK is shared by all three dialogs and blocks a second OK tap while
                    // the handler is running.
                    if (!isClickedOK) {
                        isClickedOK = true;
                        alertDialog.dismiss();
                        isClicked = false;
                        Intent intent = new Intent(RegisterActivity.this, RegisterResendOTPActivity.class);
                        intent.putExtra(ResourceUtils.KEY_PHONE_NUMBER, edtPhoneNum.getText().toString());
                        // Marks the number as not active for the resend screen.
                        intent.putExtra(ResourceUtils.KEY_PHONE_NUMBER_NOT_ACTIVE, "1");
                        startActivity(intent);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        // Finishing this screen means Back from the resend screen skips
                        // registration.
                        finish();
                        isClickedOK = false;
                    }
                }
            });
        }
    }

    /**
     * Every OK handler resets it to false before returning, so it only guards against re-entry
     * within a single handler run.
     */
    boolean isClickedOK = false;

    @Override
    public void onError(int id, String message) {
        // Uses the same modal dialog as onUnActive, but OK only dismisses it and lets the user try
        // again.
        if (active) {

            closeKeyboard();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final android.app.AlertDialog alertDialog;
            View view = getLayoutInflater().inflate(R.layout.dialog_notificaton, null);

            builder.setView(view);

            alertDialog = builder.create();

            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialog.setCancelable(false);
            alertDialog.show();

            int new_dialog_width = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
            alertDialog.getWindow().setLayout(new_dialog_width, ConstraintLayout.LayoutParams.WRAP_CONTENT);

            TextView txtMessage = view.findViewById(R.id.txtMessage);
            TextView txtOK = view.findViewById(R.id.txtOk);
            txtMessage.setText(message);
            txtOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isClickedOK) {
                        isClickedOK = true;

                        alertDialog.dismiss();
                        // Clearing isClicked here is what re-enables the confirm button after an
                        // error.
                        isClicked = false;
                        isClickedOK = false;

                    }

                }
            });
        }
    }

    @Override
    public void setUsernameNull() {
        Toast.makeText(this, getResources().getString(R.string.error_empty_phone), Toast.LENGTH_SHORT).show();
        // Validation failures only show a toast, so the guard is cleared at once.
        isClicked = false;
    }

    @Override
    public void setUsernameError() {
        Toast.makeText(this, getResources().getString(R.string.error_phone_not_valid), Toast.LENGTH_SHORT).show();
        isClicked = false;
    }


    @Override
    public void setIsTermFalse() {
        // Unlike the other dialogs, isClicked is cleared before the dialog appears, so the confirm
        // button is usable as soon as the dialog is dismissed.
        if (active) {

            closeKeyboard();
            isClicked = false;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final android.app.AlertDialog alertDialog;
            View view = getLayoutInflater().inflate(R.layout.dialog_notificaton, null);

            builder.setView(view);

            alertDialog = builder.create();

            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialog.setCancelable(false);
            alertDialog.show();

            int new_dialog_width = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
            alertDialog.getWindow().setLayout(new_dialog_width, ConstraintLayout.LayoutParams.WRAP_CONTENT);

            TextView txtMessage = view.findViewById(R.id.txtMessage);
            TextView txtOK = view.findViewById(R.id.txtOk);
            // The text always comes from a string resource, never from the presenter.
            txtMessage.setText(getResources().getString(R.string.register_not_check_terms));
            txtOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isClickedOK) {
                        isClickedOK = true;

                        alertDialog.dismiss();
                        isClickedOK = false;
                    }
                }
            });
        }
    }

    private void closeKeyboard() {
        // getCurrentFocus returns null when no view has focus, and then there is no keyboard to
        // hide.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
