/*
 * Lets a signed-in user change their password: three masked fields, each with a press-and-hold eye
 * button that reveals its text, are checked on the device, then ActionClickDone sends the old, new
 * and repeated passwords with the stored user token and language code to the server. The static
 * active flag is set in onCreate and onResume and cleared in onPause, and it decides whether the
 * asynchronous reply may touch the screen. isClickedBtn blocks a second submit until validation
 * fails, the request fails or the server refuses. A connectivity receiver is registered in each
 * onResume and unregistered in onPause, so those two calls must stay paired. On success the new
 * password is saved locally and a dialog closes the screen.
 */
package com.torvidor.dooralarm.ProfileTab;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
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

public class EditPasswordProfileActivity extends AppCompatActivity {
    /**
     * Connectivity receiver created anew on every onResume; onPause unregisters it, and the try
     * there catches the exception thrown if it is not registered.
     */
    private BroadcastReceiver MyReceiver = null;
    /**
     * Static, so one value is shared by every instance of this screen; the network callback reads
     * it to decide whether the reply may still update the UI.
     */
    static boolean active;
    private EditText edtOldPass, edtNewPass, edtNewPassAgain;
    private ImageButton btnEyePassword, btnEyeNewPassword, btnEyeNewPasswordAgain;
    private Button btnConfirm;
    /**
     * Blocks double submission: set on a confirm tap, cleared when validation fails, the request
     * fails or the server refuses, and again in onResume.
     */
    private boolean isClickedBtn = false;
    /**
     * Makes one tap on a dialog's OK label run its dismiss work only once.
     */
    boolean isClickedOK = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Light status bar with dark icons over a white bar colour;
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take effect.
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(this.getResources().getColor(R.color.colorWhite));
        setContentView(R.layout.activity_edit_password_profile);
        active = true;
        // Replaces the default title with a custom view whose tvTitle is filled below; the up
        // arrow is routed through onOptionsItemSelected to onBackPressed.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.item_title_action_bar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.me_pass));

        edtOldPass = findViewById(R.id.edtOldPass);
        edtNewPass = findViewById(R.id.edtNewPass);
        edtNewPassAgain = findViewById(R.id.edtNewPassAgain);
        btnConfirm = findViewById(R.id.btnConfirm);
        ConstraintLayout mainLayout = findViewById(R.id.mainLayout);

        btnEyePassword = findViewById(R.id.btnEyePassword);
        btnEyeNewPassword = findViewById(R.id.btnEyeNewPassword);
        btnEyeNewPasswordAgain = findViewById(R.id.btnEyeNewPasswordAgain);

        // Holding the eye button shows the old password as plain text; releasing or cancelling the
        // touch masks it again. Changing the input type resets the cursor, so setSelection puts it
        // back at the end of the text.
        btnEyePassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        edtOldPass.setInputType(InputType.TYPE_CLASS_TEXT);
                        edtOldPass.setSelection(edtOldPass.getText().length());
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        edtOldPass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                        edtOldPass.setSelection(edtOldPass.getText().length());
                        break;
                }
                // Consuming ACTION_DOWN is what makes the later ACTION_UP or ACTION_CANCEL arrive
                // here, and it keeps the button from also firing a click.
                return true;
            }
        });
        // Same reveal-while-held behaviour for the new password field.
        btnEyeNewPassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        edtNewPass.setInputType(InputType.TYPE_CLASS_TEXT);
                        edtNewPass.setSelection(edtNewPass.getText().length());
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        edtNewPass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                        edtNewPass.setSelection(edtNewPass.getText().length());
                        break;
                }
                return true;
            }
        });
        // Same reveal-while-held behaviour for the repeated new password field.
        btnEyeNewPasswordAgain.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        edtNewPassAgain.setInputType(InputType.TYPE_CLASS_TEXT);
                        edtNewPassAgain.setSelection(edtNewPassAgain.getText().length());
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        edtNewPassAgain.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                        edtNewPassAgain.setSelection(edtNewPassAgain.getText().length());
                        break;
                }
                return true;
            }
        });

        // Tapping the background outside the fields hides the soft keyboard.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeKeyboard();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while a previous submit is still being validated or sent.
                if (!isClickedBtn) {
                    isClickedBtn = true;
                    // All three fields must be non-empty; otherwise the null_input toast is shown
                    // and submit is re-enabled.
                    if (!edtNewPass.getText().toString().isEmpty() &&
                            !edtOldPass.getText().toString().isEmpty() &&
                            !edtNewPassAgain.getText().toString().isEmpty()) {
                        // Each field needs at least 6 characters: a 5-character old password fails
                        // here even if the two new ones match, and the pass_wrong toast is shown.
                        if (edtNewPass.length() < 6 ||
                                edtNewPassAgain.length() < 6 ||
                                edtOldPass.length() < 6) {
                            Toast.makeText(EditPasswordProfileActivity.this, getResources().getString(R.string.pass_wrong), Toast.LENGTH_SHORT).show();
                            isClickedBtn = false;
                            return;
                        }
                        // The repeat must equal the new password exactly, case included, so
                        // "abc123" against "ABC123" is rejected.
                        if (!edtNewPass.getText().toString().equals(edtNewPassAgain.getText().toString())) {
                            Toast.makeText(EditPasswordProfileActivity.this, getResources().getString(R.string.change_pass_not_equal), Toast.LENGTH_SHORT).show();
                            isClickedBtn = false;
                            return;
                        }
                        closeKeyboard();
                        // isClickedBtn stays true from here; the callbacks in ActionClickDone
                        // clear it.
                        ActionClickDone(edtOldPass.getText().toString(), edtNewPass.getText().toString(), edtNewPassAgain.getText().toString());
                    } else {
                        Toast.makeText(EditPasswordProfileActivity.this, getResources().getString(R.string.null_input), Toast.LENGTH_SHORT).show();
                        isClickedBtn = false;
                    }
                }
            }
        });

    }

    @Override
    protected void onResume() {
        // Re-enables submit whenever the screen returns to the front, including after a reply that
        // arrived while it was paused and was skipped.
        isClickedBtn = false;
        active = true;
        RegisterBroadcastReceiver();
        super.onResume();
    }

    /**
     * Hides the no-internet overlay if the layout has one, then creates and registers a fresh
     * receiver that the next onPause unregisters.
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
            // Listens for the system connectivity-change broadcast for as long as the screen is
            // resumed.
            registerReceiver(MyReceiver, new IntentFilter(
                    ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @Override
    public void onPause() {
        // Cleared before unregistering so any reply arriving from now on leaves the UI alone.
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

    /**
     * Hides the keyboard only when some view holds focus, because the window token is taken from
     * that view.
     */
    private void closeKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed() {
        // The transition is set right after finish so it applies to this exit.
        this.finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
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

    /**
     * Sends the change request asynchronously; Retrofit delivers the callback on the main thread,
     * so it may touch views, but it does so only while active is true.
     */
    public void ActionClickDone(String oldPass, String mNewPass, String newPassAgain) {
        String userToken = ResourceUtils.GetUserToken(EditPasswordProfileActivity.this);
        String userLanguage = ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(EditPasswordProfileActivity.this));
        APIService retrofit = RetrofitClient.GetClient().create(APIService.class);
        Call<ResponseBody> call = retrofit.UpdatePasswordCustomer(userToken, oldPass, mNewPass, newPassAgain, ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(EditPasswordProfileActivity.this)));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A non-2xx HTTP reply only re-enables submit; the user sees no message.
                if (response.isSuccessful()) {
                    // While the screen is not in front the body is not read, and isClickedBtn
                    // stays set until onResume clears it.
                    if (active) {
                        try {
                            // The body is a JSON envelope whose status code decides success;
                            // reading it with string() can throw the IOException handled below.
                            UltisModel ultisModel = UltisModel.fromJson(response.body().string());
                            if (ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)) {
                                // Saves the new password locally only after the server confirms;
                                // the username screen sends this saved value with its own update
                                // request.
                                ResourceUtils.SaveUserPass(EditPasswordProfileActivity.this, mNewPass);
                                final AlertDialog.Builder builder = new AlertDialog.Builder(EditPasswordProfileActivity.this);
                                View dialogView = getLayoutInflater().inflate(R.layout.dialog_notificaton, null);
                                builder.setView(dialogView);
                                // The dialog is not cancellable, so back or outside taps cannot
                                // close it; the transparent background lets the inflated layout
                                // draw its own shape.
                                final AlertDialog alertDialog = builder.create();
                                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                alertDialog.setCancelable(false);
                                alertDialog.show();
                                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                                // Sizes the dialog to 75% of the screen width after it is shown,
                                // e.g. 810 px on a 1080 px wide display, with height fitted to
                                // content.
                                int width = (int) (displayMetrics.widthPixels * 0.75);
                                alertDialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
                                TextView txtMessage = dialogView.findViewById(R.id.txtMessage);
                                TextView txtOk = dialogView.findViewById(R.id.txtOk);
                                txtMessage.setText(ultisModel.getMessage());
                                // OK closes the dialog and then the whole screen with the
                                // back-style transition; isClickedBtn is not cleared since the
                                // screen is finishing.
                                txtOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (!isClickedOK) {
                                            isClickedOK = true;
                                            alertDialog.dismiss();
                                            EditPasswordProfileActivity.this.finish();
                                            overridePendingTransition(R.anim.left_in, R.anim.right_out);
                                            isClickedOK = false;
                                        }
                                    }
                                });
                            } else {
                                // On a refused change the server's message is shown in the same
                                // dialog layout, but OK only dismisses it so the user can correct
                                // the fields and retry.
                                final AlertDialog.Builder builder = new AlertDialog.Builder(EditPasswordProfileActivity.this);
                                final View dialogView = getLayoutInflater().inflate(R.layout.dialog_notificaton, null);
                                builder.setView(dialogView);
                                final AlertDialog alertDialog = builder.create();
                                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                alertDialog.setCancelable(false);
                                alertDialog.show();
                                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                                int width = (int) (displayMetrics.widthPixels * 0.75);
                                alertDialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
                                TextView txtMessage = dialogView.findViewById(R.id.txtMessage);
                                TextView txtOk = dialogView.findViewById(R.id.txtOk);
                                txtMessage.setText(ultisModel.getMessage());
                                txtOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (!isClickedOK) {
                                            isClickedOK = true;
                                            alertDialog.dismiss();
                                            isClickedOK = false;
                                        }
                                    }
                                });
                                // Re-enables submit for a corrected attempt.
                                isClickedBtn = false;
                            }
                        } catch (IOException ex) {
                            // A failure reading the body only re-enables submit; no message is
                            // shown.
                            ex.printStackTrace();
                            isClickedBtn = false;
                        }
                    }
                } else {
                    isClickedBtn = false;
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network or conversion failure re-enables submit silently; unlike the response
                // path this runs even when active is false.
                isClickedBtn = false;
            }
        });
    }
}
