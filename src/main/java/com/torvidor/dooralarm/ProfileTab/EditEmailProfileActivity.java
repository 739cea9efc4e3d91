/*
 * Lets the user change the account email address. The field is prefilled from the "Email" intent
 * extra and may later be overwritten by a user-info request made with the stored token. On submit,
 * the input is checked for emptiness and format, then sent as a customer update. The screen closes
 * when the server reports an OK status; otherwise the server's message appears in a dialog. The
 * flag isClickedBtn blocks repeat submissions until a callback, a validation failure or onResume
 * clears it. The static active flag lets the network callbacks skip UI work once the screen has
 * paused. A connectivity receiver is registered on each resume and removed on pause.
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
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.torvidor.dooralarm.BroadcastReceiver.MyBroadcastCheckInternet;
import com.torvidor.dooralarm.Models.ProfileModel;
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

public class EditEmailProfileActivity extends AppCompatActivity {

    private EditText edtEmail;
    /**
     * Filled by initData from stored preferences and passed to both the fetch and the update
     * request; stays empty if no token is stored.
     */
    private String userToken = "";
    /**
     * Last known address: set from the intent extra in onCreate, then replaced by the server value
     * if the fetch returns one.
     */
    private String email = "";
    /**
     * Static, so it is shared by every instance of this screen; true between onCreate/onResume and
     * onPause.
     */
    static boolean active=false;
    private BroadcastReceiver MyReceiver = null;
    private Button btnUpdate;
    /**
     * True while an update is pending, so further taps on the confirm button do nothing.
     */
    private boolean isClickedBtn = false;
    /**
     * Shared by the dialogs of both requests.
     */
    boolean isClickedOK = false;

    private void closeKeyboard() {
        // this will give us the view
        // which is currently focus
        // in this layout
        View view = this.getCurrentFocus();
        // if nothing is currently
        // focus then this will protect
        // the app from crash
        if (view != null) {

            // now assign the system service to InputMethodManager
            InputMethodManager manager= (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Window w = this.getWindow();
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        this.getWindow().getDecorView().setSystemUiVisibility(8192);
        w.setStatusBarColor(this.getResources().getColor(R.color.colorWhite));

        setContentView(R.layout.activity_edit_email_profile);
        // Set before initData starts the fetch, so the fetch result is not discarded if it arrives
        // before onResume.
        EditEmailProfileActivity.active = true;
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.item_title_action_bar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView tvTitle_2 = findViewById(R.id.tvTitle);
        tvTitle_2.setText(getResources().getString(R.string.change_mail));
        edtEmail = findViewById(R.id.edtEmail);

        btnUpdate = findViewById(R.id.btnConfirm);

        ConstraintLayout constraint = findViewById(R.id.mainLayout);
        // initData only enqueues the fetch, so the intent extra below fills the field first; the
        // server email arrives later on the main thread and overwrites it.
        initData();
        EditEmailProfileActivity.this.email = getIntent().getStringExtra("Email");
        edtEmail.setText(email);
        // Tapping the background dismisses the soft keyboard.
        constraint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();
            }
        });

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every rejection branch clears the flag again. For example, an empty field shows
                // a toast and leaves the button usable. Only a submitted request keeps it set
                // until its callback runs.
                if (!isClickedBtn) {
                    isClickedBtn = true;
                    if (edtEmail.getText().toString().isEmpty()){
                        Toast.makeText(EditEmailProfileActivity.this, getResources().getString(R.string.null_input), Toast.LENGTH_SHORT).show();
                        isClickedBtn = false;
                    }
                    else {
                        if (!ResourceUtils.isValidEmail(edtEmail.getText().toString())) {
                            Toast.makeText(EditEmailProfileActivity.this, getResources().getString(R.string.error_empty_email_not_vail), Toast.LENGTH_SHORT).show();
                            isClickedBtn = false;
                        }
                        else {
                            closeKeyboard();
                            // The flag stays set here; UpdateAction's callbacks clear it, or the
                            // screen finishes.
                            UpdateAction(userToken, edtEmail.getText().toString());
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // Clears any flag left set by a response that was skipped while the screen was paused, so
        // the button works again.
        isClickedBtn = false;
        EditEmailProfileActivity.active = true;
        RegisterBroadcastReceiver();
        super.onResume();
    }
    private void RegisterBroadcastReceiver() {
        RelativeLayout layout_loaderror = findViewById(R.id.rlLoadingErrorInternet);
        if (layout_loaderror != null){
            layout_loaderror.setVisibility(View.GONE);
        }
        MyReceiver = new MyBroadcastCheckInternet();
        broadcastIntent();
    }
    public void broadcastIntent() {
        if (MyReceiver != null) {
            registerReceiver(MyReceiver,new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }
    @Override
    public void onPause() {
        // Cleared before unregistering, so responses arriving after this point leave the views
        // untouched.
        EditEmailProfileActivity.active = false;
        try {
            if (MyReceiver != null) {
                unregisterReceiver(MyReceiver);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    private void initData(){
        try {
            userToken = ResourceUtils.GetUserToken(EditEmailProfileActivity.this);
            // With a null or empty token nothing is fetched and the field keeps its text.
            if (userToken != null && !userToken.isEmpty()){
                GetDataFromAPI(userToken);
                edtEmail.setText(email);
            }
        }
        catch (Exception pe) {
            pe.printStackTrace();
        }
    }
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch  (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    private void GetDataFromAPI(final String UserToken){
        RetrofitClient.GetClient().create(APIService.class).GetUserInfo(UserToken).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A non-2xx HTTP response is ignored and the field keeps its current text.
                if (response.isSuccessful()) {
                    if(EditEmailProfileActivity.active) {
                        try {
                            // The body can be read only once, so it is kept as a string and parsed
                            // twice, for the status/message wrapper and for the profile data.
                            String strData = response.body().string();
                            UltisModel ultisModel = UltisModel.fromJson(strData);
                            ProfileModel profileModel = ProfileModel.GetDataObjectFromJson(strData);
                            if (ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK) && profileModel != null) {
                                // A null email from the server leaves the prefilled value in
                                // place.
                                if (profileModel.getEmail() != null) {
                                    EditEmailProfileActivity.this.email = profileModel.getEmail();
                                    edtEmail.setText(EditEmailProfileActivity.this.email);
                                }
                            }
                            else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(EditEmailProfileActivity.this);
                                LayoutInflater inflater = EditEmailProfileActivity.this.getLayoutInflater();
                                View v = inflater.inflate(R.layout.dialog_notificaton, null);
                                builder.setView(v);
                                final AlertDialog alertDialog = builder.create();
                                // The transparent background lets the dialog layout's own shape
                                // show instead of the default frame.
                                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                // Not cancelable, so only the OK text closes it.
                                alertDialog.setCancelable(false);
                                alertDialog.show();
                                // The width is 75% of the screen, so a 1080-pixel-wide display
                                // gives an 810-pixel dialog. It is applied after show().
                                int width = (int)(EditEmailProfileActivity.this.getResources().getDisplayMetrics().widthPixels * 0.75);
                                alertDialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);

                                TextView txtMessage = v.findViewById(R.id.txtMessage);
                                TextView txtOK = v.findViewById(R.id.txtOk);
                                txtMessage.setText(ultisModel.getMessage());
                                txtOK.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The flag is set and cleared within the same click.
                                        if (!isClickedOK) {
                                            isClickedOK = true;
                                            alertDialog.dismiss();
                                            isClickedOK = false;
                                        }
                                    }
                                });
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // A network failure on the fetch is ignored with no message, and the field keeps the
            // intent value.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }
    //ham send data sua user info
    public void UpdateAction(String userToken, final String email){
        // Resolves the stored language setting to a code that is sent as the last argument of the
        // update.
        String CodeLanguage = ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(EditEmailProfileActivity.this));

        // Only the email argument carries user input; the other two string arguments are sent
        // empty.
        RetrofitClient.GetClient().create(APIService.class).GetDataUpdateCustomer(userToken, "", email, "", CodeLanguage).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    // When the screen is inactive the flag is not reset here; onResume clears it
                    // instead.
                    if(EditEmailProfileActivity.active) {
                        try {
                            String strData = response.body().string();
                            UltisModel ultisModel = UltisModel.fromJson(strData);
                            if (ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)) {
                                // Success closes the screen with the same slide animation as back.
                                EditEmailProfileActivity.this.finish();
                                EditEmailProfileActivity.this.overridePendingTransition(R.anim.left_in, R.anim.right_out);
                            }
                            else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(EditEmailProfileActivity.this);
                                LayoutInflater inflater = EditEmailProfileActivity.this.getLayoutInflater();
                                View v = inflater.inflate(R.layout.dialog_notificaton, null);
                                builder.setView(v);
                                final AlertDialog alertDialog = builder.create();
                                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                alertDialog.setCancelable(false);
                                alertDialog.show();
                                int width = (int)(EditEmailProfileActivity.this.getResources().getDisplayMetrics().widthPixels * 0.75);
                                alertDialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);

                                TextView txtMessage = v.findViewById(R.id.txtMessage);
                                TextView txtOK = v.findViewById(R.id.txtOk);
                                txtMessage.setText(ultisModel.getMessage());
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
                                // Reset after the dialog is shown, so the user can correct the
                                // address and submit again.
                                isClickedBtn = false;
                            }


                        } catch (IOException e) {
                            e.printStackTrace();
                            // A body read error also re-enables the button, with no message shown.
                            isClickedBtn = false;
                        }
                    }
                }
                else {
                    // An HTTP error response re-enables the button silently.
                    isClickedBtn = false;
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure re-enables the button without showing any message.
                isClickedBtn = false;
            }
        });
    }
}
