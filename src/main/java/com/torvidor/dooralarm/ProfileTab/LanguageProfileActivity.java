/*
 * Lets the user choose English or Vietnamese on a profile screen. A tap moves the check mark at
 * once and sends the choice to the server through Retrofit. Only a reply whose status code equals
 * ResourceUtils.STATUS_CODE_OK saves the value, switches the base context's locale and rebuilds
 * the screen; otherwise the mark and USER_LANGUAGE are flipped back. The static active flag keeps
 * network callbacks from touching views while the screen is paused.
 */
package com.torvidor.dooralarm.ProfileTab;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import java.util.Locale;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LanguageProfileActivity extends AppCompatActivity {

    /**
     * Current choice: 1 means Vietnamese. CheckUserLanguage treats any other value as English,
     * while initData shows the English mark only for exactly 0.
     */
    private int USER_LANGUAGE = 0;
    private TextView txtVi, txtEn,txTitle;
    private ImageView imgVi, imgEn;
    private String TAG = "Language";
    private BroadcastReceiver MyReceiver = null;
    /**
     * Static, so every instance shares it; true from onCreate or onResume until onPause, and read
     * by the UpdateLanguage callbacks before they change views.
     */
    static boolean active = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        USER_LANGUAGE=ResourceUtils.GetUserLanguage(this);
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(this.getResources().getColor(R.color.colorWhite));
        // Overrides the stored value just read; onResume runs next, reads the stored language
        // again and rebuilds these views.
        USER_LANGUAGE=0;
        active = true;
        setContentView(R.layout.activity_language_profile);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.item_title_action_bar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initView();
        initData();
    }
    /**
     * Registers for connectivity changes only once RegisterBroadcastReceiver has created
     * MyReceiver.
     */
    public void broadcastIntent() {
        if (MyReceiver!=null)
            registerReceiver(MyReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
    @Override
    public void onPause() {
        active = false;
        // Errors from unregistering are printed, not thrown, since onPause is also called directly
        // from the update callback.
        try {
            if (MyReceiver!=null)
                unregisterReceiver(MyReceiver);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        super.onPause();
    }
    /**
     * Hides the no-internet overlay if the layout has one, then creates and registers a fresh
     * receiver; this runs on every onResume.
     */
    private void RegisterBroadcastReceiver() {
        RelativeLayout rlLoadingErrorInternet = findViewById(R.id.rlLoadingErrorInternet);
        if(rlLoadingErrorInternet!=null)
            rlLoadingErrorInternet.setVisibility(View.GONE);
        MyReceiver = new MyBroadcastCheckInternet();
        broadcastIntent();
    }
    /**
     * Must run after every setContentView, because the old references point into the replaced
     * layout.
     */
    public void initView() {
        txTitle=findViewById(R.id.tvTitle);
        imgVi = findViewById(R.id.imgVi);
        imgEn = findViewById(R.id.imgEn);
        txtVi = findViewById(R.id.txtVi);
        txtEn = findViewById(R.id.txtEn);
    }

    /**
     * Marks the current language, then wires both options; a tap changes the mark and
     * USER_LANGUAGE before the server replies, so the failure paths in UpdateLanguage undo it.
     */
    public void initData() {
        txTitle.setText(getResources().getString(R.string.me_language));
        if (USER_LANGUAGE==0){
            imgVi.setVisibility(View.INVISIBLE);
            imgEn.setVisibility(View.VISIBLE);
        }else {
            imgVi.setVisibility(View.VISIBLE);
            imgEn.setVisibility(View.INVISIBLE);
        }
        txtVi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgVi.setVisibility(View.VISIBLE);
                imgEn.setVisibility(View.INVISIBLE);
                USER_LANGUAGE=1;
                UpdateLanguage(ResourceUtils.GetUserToken(LanguageProfileActivity.this),"vi",USER_LANGUAGE );
            }
        });
        txtEn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgVi.setVisibility(View.INVISIBLE);
                imgEn.setVisibility(View.VISIBLE);
                USER_LANGUAGE=0;
                UpdateLanguage(ResourceUtils.GetUserToken(LanguageProfileActivity.this),"en",USER_LANGUAGE );
            }
        });
    }

    @Override
    protected void onResume() {
        active = true;
        super.onResume();
        RegisterBroadcastReceiver();
        // Re-reads the saved language and inflates the layout again, so every resume redraws the
        // screen with strings from the current locale.
        USER_LANGUAGE=ResourceUtils.GetUserLanguage(this);
        setContentView(R.layout.activity_language_profile);
        initView();
        initData();
    }
    @Override
    public void onBackPressed() {
        finish();
        // Slide-out animation applied after finish; the toolbar up button also goes through here.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }
    /**
     * Maps USER_LANGUAGE to a locale (1 gives vi_VN, anything else en_US) and writes it into the
     * base context's resources, so the layout inflated in onResume uses it.
     */
    public void CheckUserLanguage() {
        Locale myLocale = null;
        if (USER_LANGUAGE==1){
            myLocale = new Locale("vi", "VN");
        }else {
            myLocale = new Locale("en", "US");
        }
        Resources res = getBaseContext().getResources();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(conf, getBaseContext().getResources().getDisplayMetrics());
    }
    /**
     * Guards the dialog's OK button; it is reset inside the same click, so it only blocks re-entry
     * during that one call.
     */
    boolean isClickedOK = false;
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id=item.getItemId();
        switch (id){
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Sends the language code with the user's token; langValue is saved on success and decides
     * which mark is restored on failure.
     */
    public void UpdateLanguage(final String token, final String language, final int langValue ) {
        Log.e(TAG, "language: " + language);
        Call<ResponseBody> call = RetrofitClient.GetClient().create(APIService.class).UpdateLanguageCustomer(token, language);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    // The reply may arrive after the screen was paused; then nothing is saved and
                    // no view is changed.
                    if (!active)
                        return;
                    try {
                        UltisModel ultisModel = UltisModel.fromJson(response.body().string());
                        // On OK status: save, switch locale, then call onPause and onResume by
                        // hand to drop and re-register the receiver and redraw the screen in the
                        // new language.
                        if (ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)) {
                            ResourceUtils.SaveUserLanguage(LanguageProfileActivity.this, langValue);
                            CheckUserLanguage();
                            LanguageProfileActivity.this.onPause();
                            LanguageProfileActivity.this.onResume();
                        } else {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(LanguageProfileActivity.this);
                            LayoutInflater layoutInflater = getLayoutInflater();
                            View view = layoutInflater.inflate(R.layout.dialog_notificaton, null);
                            builder.setView(view);
                            final AlertDialog alertDialog = builder.create();
                            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            alertDialog.setCancelable(false);
                            alertDialog.show();
                            // Dialog width is three quarters of the screen, e.g. 1080 px wide
                            // gives 810 px.
                            int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
                            alertDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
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
                            // Rejected change: restore the other option, e.g. a failed switch to
                            // Vietnamese (1) brings back the English mark and USER_LANGUAGE 0,
                            // taking the other language as the previous one.
                            if (langValue==1){
                                imgVi.setVisibility(View.INVISIBLE);
                                imgEn.setVisibility(View.VISIBLE);
                                USER_LANGUAGE=0;
                            }else {
                                imgVi.setVisibility(View.VISIBLE);
                                imgEn.setVisibility(View.INVISIBLE);
                                USER_LANGUAGE=1;
                            }
                        }
                    } catch (IOException ioEx) {
                        ioEx.printStackTrace();
                    }
                } else {
                    if (!active)
                        return;
                    // HTTP error: the same revert as a rejected status, without a dialog.
                    if (langValue==1){
                        imgVi.setVisibility(View.INVISIBLE);
                        imgEn.setVisibility(View.VISIBLE);
                        USER_LANGUAGE=0;
                    }else {
                        imgVi.setVisibility(View.VISIBLE);
                        imgEn.setVisibility(View.INVISIBLE);
                        USER_LANGUAGE=1;
                    }
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (!active)
                    return;
                // Network failure: revert the mark and USER_LANGUAGE the same way.
                if (langValue==1){
                    imgVi.setVisibility(View.INVISIBLE);
                    imgEn.setVisibility(View.VISIBLE);
                    USER_LANGUAGE=0;
                }else {
                    imgVi.setVisibility(View.VISIBLE);
                    imgEn.setVisibility(View.INVISIBLE);
                    USER_LANGUAGE=1;
                }
            }
        });
    }
}
