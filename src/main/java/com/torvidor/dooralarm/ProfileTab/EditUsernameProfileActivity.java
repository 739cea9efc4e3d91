/*
 * Edits the user's nickname: the field is pre-filled from the Username intent extra and, on
 * confirm, UpdateAction sends the nickname with an empty phone, the password saved on the device,
 * the user token and the language code to the server. As in the password screen, the static active
 * flag decides whether the asynchronous reply may show dialogs or toasts, and a connectivity
 * receiver is registered in onResume and unregistered in onPause. A refused update shows the
 * server's message in a dialog, and HTTP, read or network errors show the cant_connect_api toast.
 * Each tap on confirm with a non-empty field sends its own request.
 */
package com.torvidor.dooralarm.ProfileTab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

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

public class EditUsernameProfileActivity extends AppCompatActivity {
    private EditText edtUsername;
    private Button btnUpdate;
    private String TAG = "ChangeUserName";
    private BroadcastReceiver MyReceiver = null;
    /**
     * Static and shared across instances; read by the network callbacks to skip UI work after
     * onPause.
     */
    static boolean active;
    /**
     * Makes one tap on the error dialog's OK label run its dismiss only once.
     */
    boolean isClickedOK = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(this.getResources().getColor(R.color.colorWhite));
        setContentView(R.layout.activity_edit_username_profile);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.item_title_action_bar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.me_title));

        active = true;
        // Null when the launching intent carries no Username extra; a TextView treats null as
        // empty text, so the field then starts blank.
        String userName = getIntent().getStringExtra("Username");
        edtUsername = findViewById(R.id.edtUserName);
        edtUsername.setText(userName);
        btnUpdate = findViewById(R.id.btnConfirm);

        LinearLayout mainLayout = findViewById(R.id.mainLayout);

        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeKeyboard();
            }
        });
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is rejected; a whitespace-only name such as "   " passes and
                // is sent as typed.
                if (edtUsername.getText().toString().isEmpty()) {
                    Toast.makeText(EditUsernameProfileActivity.this, getResources().getString(R.string.null_input), Toast.LENGTH_SHORT).show();
                    return;
                }
                closeKeyboard();
                // Phone is sent as an empty string, and the password is the one saved on the
                // device, which the password screen updates after a successful change.
                UpdateAction(ResourceUtils.GetUserToken(EditUsernameProfileActivity.this), edtUsername.getText().toString(), "", ResourceUtils.GetUserPass(EditUsernameProfileActivity.this));
            }
        });

    }

    private void closeKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Hides the no-connection banner when present and registers a new receiver on each resume;
     * onPause must unregister it to keep the pair balanced.
     */
    @Override
    protected void onResume() {
        active = true;
        LinearLayout linearLayout = findViewById(R.id.lnConnectInternet);
        if (linearLayout != null) {
            linearLayout.setVisibility(View.GONE);
        }
        MyReceiver = new MyBroadcastCheckInternet();
        broadcastIntent();
        super.onResume();
    }

    public void broadcastIntent() {
        if (MyReceiver != null) {
            registerReceiver(MyReceiver, new IntentFilter(
                    ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @Override
    public void onPause() {
        // Cleared before unregistering so late replies skip UI work; a failed unregister is caught
        // and printed.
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

    @Override
    public void onBackPressed() {
        EditUsernameProfileActivity.this.finish();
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
     * Posts the update asynchronously; Retrofit runs the callback on the main thread, which lets
     * it show toasts and dialogs, but only while active is true.
     */
    public void UpdateAction(String user_token, String nick_name, String phone, String password) {
        Log.e(TAG, "nick_name" + nick_name + "phone" + phone);
        String mUserLanguageCode = ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(EditUsernameProfileActivity.this));
        APIService resultService = RetrofitClient.GetClient().create(APIService.class);
        Call<ResponseBody> resultCall = resultService.GetDataUpdateCustomer(user_token, nick_name, phone, password, mUserLanguageCode);
        resultCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    if (active) {
                        try {
                            UltisModel ret = UltisModel.fromJson(response.body().string());
                            // On success the password passed in is saved back and nothing is
                            // shown; the screen stays open.
                            if (ret.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)) {
                                ResourceUtils.SaveUserPass(EditUsernameProfileActivity.this, password);
                            } else {
                                // A refused update shows the server's message in a non-cancellable
                                // dialog at 75% of screen width, for example 810 px of 1080 px; OK
                                // only dismisses it.
                                final AlertDialog.Builder builder = new AlertDialog.Builder(EditUsernameProfileActivity.this);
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
                                txtMessage.setText(ret.getMessage());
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
                            }
                        } catch (IOException e) {
                            // A failure reading the body gets the same generic toast as an HTTP
                            // error or a network failure.
                            e.printStackTrace();
                            Toast.makeText(EditUsernameProfileActivity.this, getResources().getString(R.string.cant_connect_api), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (active) {
                    Toast.makeText(EditUsernameProfileActivity.this, getResources().getString(R.string.cant_connect_api), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network or conversion failures toast only while the screen is active, since the
                // activity may be paused by now.
                if (active) {
                    Toast.makeText(EditUsernameProfileActivity.this, getResources().getString(R.string.cant_connect_api), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
