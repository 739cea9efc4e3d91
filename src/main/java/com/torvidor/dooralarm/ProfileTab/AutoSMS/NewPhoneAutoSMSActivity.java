/*
 * Lets the user type one phone number and send it to the server for auto SMS. A text watcher
 * checks the input and sets onChanged. The confirm button calls AddPhoneAction only when onChanged
 * is true and no request is pending, and isClickedBtn holds off repeat taps until the request
 * fails, is rejected, or the screen resumes. An accepted request closes the screen, and a rejected
 * one shows the server's message in a dialog. The static active flag, kept by onCreate, onResume
 * and onPause, lets the response handler skip all UI work once the screen is paused, and a
 * connectivity receiver lives from onResume to onPause.
 */
package com.torvidor.dooralarm.ProfileTab.AutoSMS;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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

public class NewPhoneAutoSMSActivity extends AppCompatActivity {
    private String TAG = "AddPhoneSms";
    private EditText edtPhoneNum;
    private Button btnUpdate;
    /**
     * True only while the field holds a non-empty number that ResourceUtils.isValidPhoneNum
     * accepts; the confirm button does nothing while it is false.
     */
    private boolean onChanged = false;
    private BroadcastReceiver MyReceiver = null;
    /**
     * Set when a request is sent and cleared on a failed or rejected outcome and in onResume, so
     * one tap sends at most one request.
     */
    private boolean isClickedBtn = false;
    boolean isClickedOK = false;
    /**
     * Static, so it is shared by every instance of this activity; the response callback reads it
     * to decide whether the screen is still showing.
     */
    static boolean active = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Window window = getWindow();
        //Let the window draw the system bar backgrounds
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        //change the color of the status bar
        //Sets the color of the status bar to color. This method only takes effect if the app is drawing the system bar backgrounds with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS.
        window.setStatusBarColor(this.getResources().getColor(R.color.colorWhite));
        setContentView(R.layout.activity_new_phone_profile);
        //Đặt giá trị active = true
        active = true;
        //Đưa phần title bar trong thiết kế actionchart vỡi dạng sau
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.item_title_action_bar);
        //For the icon "<"
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView tvTitle = findViewById(R.id.tvTitle);
        // Starts false so the button stays inert until a valid number is typed.
        onChanged = false;
        tvTitle.setText(getResources().getString(R.string.me_phone_title));
        edtPhoneNum = findViewById(R.id.edtPhoneNum);
        btnUpdate = findViewById(R.id.btnConfirm);
        ConstraintLayout constraintLayout = findViewById(R.id.mainLayout);
        // Tapping the background layout hides the soft keyboard.
        constraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeKeyboard();
            }
        });
        edtPhoneNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field directly rather than s. An empty string or one rejected by
                // isValidPhoneNum greys the button and clears onChanged, and anything else enables
                // both.
                if (edtPhoneNum.getText().toString().equals("") ||
                        !ResourceUtils.isValidPhoneNum(edtPhoneNum.getText().toString())) {
                    btnUpdate.setBackground(getResources().getDrawable(R.drawable.background_button_off));
                    onChanged = false;
                } else {
                    btnUpdate.setBackground(getResources().getDrawable(R.drawable.background_primary_button));
                    onChanged = true;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onChanged rules out invalid input, and isClickedBtn is set before the call, so a
                // second tap is ignored while the first request is in flight.
                if (onChanged && !isClickedBtn) {
                    isClickedBtn = true;
                    AddPhoneAction(ResourceUtils.GetUserToken(NewPhoneAutoSMSActivity.this), edtPhoneNum.getText().toString());
                }
            }
        });
    }

    @Override
    protected void onResume() {
        active = true;
        // Re-enables the confirm button when the user comes back, even if an earlier response was
        // dropped because the screen was inactive.
        isClickedBtn = false;
        RegisterBroadcastReceiver();
        super.onResume();
    }

    /**
     * Hides the no-internet overlay if the layout has one, then creates a fresh receiver each
     * time; onPause unregisters it, so resume and pause stay balanced.
     */
    private void RegisterBroadcastReceiver() {
        RelativeLayout progressBar2 = findViewById(R.id.rlLoadingErrorInternet);
        if (progressBar2 != null)
            progressBar2.setVisibility(View.GONE);
        MyReceiver = new MyBroadcastCheckInternet();
        broadcastIntent();
    }

    public void broadcastIntent() {
        // Registers for the connectivity-change broadcast action; nothing is registered while
        // MyReceiver is null.
        if (MyReceiver != null)
            registerReceiver(MyReceiver, new IntentFilter(
                    "android.net.conn.CONNECTIVITY_CHANGE"));
    }

    @Override
    public void onPause() {
        active = false;
        // unregisterReceiver throws for a receiver that is not registered, so the catch keeps
        // onPause from crashing.
        try {
            if (MyReceiver != null)
                unregisterReceiver(MyReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    private void closeKeyboard() {
        // this will give us the view
        // which is currently focus
        // in this layout
        View view = getCurrentFocus();

        // if nothing is currently
        // focus then this will protect
        // the app from crash
        if (view != null) {
            // now assign the system
            // service to InputMethodManager
            InputMethodManager manager
                    = (InputMethodManager)
                    getSystemService(
                            Activity.INPUT_METHOD_SERVICE);
            manager
                    .hideSoftInputFromWindow(
                            view.getWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed() {
        // Finishing first and then calling overridePendingTransition plays the slide-out animation
        // for this close; the "<" home item routes here too.
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Sends the token, the number and the user's language code. Retrofit's enqueue runs the call
     * off the main thread and delivers the callback on it, so the UI can be touched directly.
     */
    public void AddPhoneAction(String accessToken, String phone) {
        final APIService service = RetrofitClient.GetClient().create(APIService.class);
        String languageCode = ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(this));
        final Call<ResponseBody> call = service.AddPhoneSmsCustomer(accessToken, phone, languageCode);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Only STATUS_CODE_OK closes the screen, and any other status shows the server
                // message. If active is false the response is ignored and isClickedBtn stays set
                // until onResume clears it.
                if (response.isSuccessful()) {
                    if (active)
                        try {
                            // string() reads the body; an IOException here clears isClickedBtn so
                            // the user can try again.
                            String json = response.body().string();
                            UltisModel ultisModel = UltisModel.fromJson(json);
                            if (ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)) {
                                finish();
                                overridePendingTransition(R.anim.left_in, R.anim.right_out);
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(NewPhoneAutoSMSActivity.this);
                                LayoutInflater inflater = getLayoutInflater();
                                View view = inflater.inflate(R.layout.dialog_notificaton, null);
                                builder.setView(view);
                                AlertDialog alertDialog = builder.create();
                                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                alertDialog.setCancelable(false);
                                alertDialog.show();
                                // The dialog is 75% of the screen width, so 1080 px gives 810. The
                                // size is set after show() so it applies to the shown window.
                                int mWidth = (int) getResources().getDisplayMetrics().widthPixels;
                                mWidth = (int) (mWidth * 0.75);
                                alertDialog.getWindow().setLayout(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

                                TextView txtMessage = view.findViewById(R.id.txtMessage);
                                TextView txtOk = view.findViewById(R.id.txtOk);
                                txtMessage.setText(ultisModel.getMessage());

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
                                // A rejection re-enables the button so the user can correct the
                                // number and retry.
                                isClickedBtn = false;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            isClickedBtn = false;
                        }
                } else {
                    isClickedBtn = false;
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure only re-enables the button; no message is shown.
                isClickedBtn = false;
            }
        });
    }
}
