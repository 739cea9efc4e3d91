/*
 * Shows a user guide web page inside a WebView, using a Vietnamese or English locale taken from
 * the stored user language. Each time the screen resumes, it reapplies the locale and asks the
 * config endpoint for the guide URL. On an OK status it loads that URL; otherwise it pops a
 * one-button dialog with the server's message. The WebViewClient shows the loading indicator when
 * a page starts and hides it 500 ms after the page finishes. The static active flag is set on
 * create and resume and cleared on pause, so late network responses don't touch the views. A
 * connectivity receiver lives from resume to pause.
 */
package com.torvidor.dooralarm.ProfileTab;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.torvidor.dooralarm.BroadcastReceiver.MyBroadcastCheckInternet;
import com.torvidor.dooralarm.Models.ConfigsModel;
import com.torvidor.dooralarm.Models.UltisModel;
import com.torvidor.dooralarm.R;
import com.torvidor.dooralarm.Retrofit.APIService;
import com.torvidor.dooralarm.Retrofit.RetrofitClient;
import com.torvidor.dooralarm.Utils.ResourceUtils;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;
import java.util.Locale;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * All screen state is held per instance except active, which is static and therefore shared by
 * every instance of this activity.
 */
public class UserGuideActivity extends AppCompatActivity {
    /**
     * A new receiver is created on every resume and unregistered on pause; it stays null until the
     * first resume.
     */
    private BroadcastReceiver MyReceiver = null;
    /**
     * True between create/resume and pause; the config response callback checks it before touching
     * any view.
     */
    static boolean active = false;
    /**
     * Spinner shown while the WebView loads a page, toggled only through startAnim and stopAnim.
     */
    AVLoadingIndicatorView aviLoading;
    private WebView mWebView;
    /**
     * Set and cleared inside the same dialog click handler.
     */
    boolean isClickedOK = false;
    // 1 = Vietnamese, anything else = English
    int USER_LANGUAGE = 1;

    /**
     * Sets a white status bar with dark icons, inflates the layout, applies the language and the
     * custom title, and prepares the WebView. No URL is loaded here, because onResume calls
     * GetURL.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        // setStatusBarColor below only takes effect when the window draws the system bar
        // backgrounds, so this flag is added first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // finally change the color
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(this.getResources().getColor(R.color.colorWhite));
        setContentView(R.layout.activity_user_guide);

        // UPDATE LAN
        USER_LANGUAGE = ResourceUtils.GetUserLanguage(this);
        // The language is applied before the title string is looked up below, so the title follows
        // the chosen language.
        CheckUserLanguage(USER_LANGUAGE);
        active = true;
        // Replaces the default title with the item_title_action_bar layout; the up arrow enabled
        // here reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.item_title_action_bar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView tvTitle = findViewById(R.id.tvTitle);
        aviLoading = findViewById(R.id.aviLoading);
        tvTitle.setText(getResources().getString(R.string.me_guide));

        mWebView = findViewById(R.id.wvContent);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Setting a WebViewClient keeps navigation inside this WebView and supplies the page start
        // and finish hooks that drive the spinner.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                // Display the loading symbol till the mWebView is ready.
                startAnim();

                super.onPageStarted(view, url, favicon);

            }

            // onPageFinished runs on the UI thread, so the no-argument Handler posts the delayed
            // hide to the main looper.
            @Override
            public void onPageFinished(WebView view, String url) {
                // Hide the loading symbol half a second after the page finishes
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Hide the Loading symbol
                        stopAnim();
                    }
                }, 500);

                super.onPageFinished(view, url);

            }
        });
    }

    /**
     * Maps 1 to vi_VN and any other value (for example 0 or 2) to en_US. It then writes that
     * locale into the base context's resource configuration so later resource lookups use it.
     */
    public void CheckUserLanguage(int user_language) {
        Locale locale;
        if (user_language == 1) {
            locale = new Locale("vi", "VN");
        } else {
            locale = new Locale("en", "US");
        }
        // The locale field is set on the configuration read from the base resources, then pushed
        // back with updateConfiguration using the current display metrics.
        Configuration config = getBaseContext().getResources().getConfiguration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * startAnim and stopAnim are thin wrappers so the WebViewClient callbacks can show and hide
     * aviLoading.
     */
    void startAnim() {
        aviLoading.show();
    }

    void stopAnim() {
        aviLoading.hide();
    }

    /**
     * Runs after onCreate and on every return to this screen, so the language is reapplied and the
     * guide URL is fetched and reloaded each time.
     */
    @Override
    protected void onResume() {
        active = true;
        // UPDATE LAN
        USER_LANGUAGE = ResourceUtils.GetUserLanguage(this);
        CheckUserLanguage(USER_LANGUAGE);
        GetURL();
        RegisterBroadcastReceiver();
        super.onResume();
    }

    /**
     * Hides the no-internet overlay if the layout has one, then registers a fresh
     * MyBroadcastCheckInternet. Each resume/pause cycle therefore registers and unregisters one
     * receiver.
     */
    private void RegisterBroadcastReceiver() {
        @SuppressLint("WrongViewCast") RelativeLayout rlLoadingErrorInternet = (RelativeLayout) findViewById(R.id.rlLoadingErrorInternet);
        if (rlLoadingErrorInternet != null)
            rlLoadingErrorInternet.setVisibility(View.GONE);
        MyReceiver = new MyBroadcastCheckInternet();
        broadcastIntent();
    }

    /**
     * Listens for ConnectivityManager.CONNECTIVITY_ACTION; nothing is registered while MyReceiver
     * is still null.
     */
    public void broadcastIntent() {
        if (MyReceiver != null)
            registerReceiver(MyReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Clears active first so in-flight callbacks stop updating views. unregisterReceiver throws
     * for a receiver that isn't registered, and the catch absorbs that.
     */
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

    /**
     * overridePendingTransition is called right after finish() so the left_in/right_out slide
     * applies to this exit.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // The action bar up arrow behaves exactly like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Requests the configs asynchronously; on Android, Retrofit delivers onResponse and onFailure
     * on the main thread, so views are touched directly. Non-2xx responses and network failures
     * are ignored, leaving the WebView as it was.
     */
    public void GetURL() {
        APIService apiService = RetrofitClient.GetClient().create(APIService.class);
        Call<ResponseBody> call = apiService.GetConfigs();
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    if (!active && response.body() != null)
                        response.body().close();
                    if (active) {
                        try {
                            assert response.body() != null;
                            // string() consumes the body, so it is read once and the same text is
                            // parsed twice: UltisModel for the status code and message,
                            // ConfigsModel for the manual URL.
                            String responseData = response.body().string();
                            UltisModel model = UltisModel.fromJson(responseData);
                            ConfigsModel modelData = ConfigsModel.fromJson(responseData);
                            if (model.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)) {
                                // An OK status with a null URL loads nothing and leaves the
                                // WebView unchanged.
                                if (modelData.getUrl_user_manual() != null)
                                    mWebView.loadUrl(modelData.getUrl_user_manual());
                            } else {
                                // Non-OK status: a non-cancelable dialog shows the server message
                                // and closes only through its OK text.
                                final AlertDialog.Builder builder = new AlertDialog.Builder(UserGuideActivity.this);
                                LayoutInflater inflater = getLayoutInflater();
                                View dialogView = inflater.inflate(R.layout.dialog_notificaton, null);
                                builder.setView(dialogView);
                                final AlertDialog alertDialog = builder.create();
                                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                alertDialog.setCancelable(false);
                                alertDialog.show();

                                int screenSize = getResources().getDisplayMetrics().widthPixels;
                                // The dialog is 75% of the screen width, for example 1080 px gives
                                // 810 px. It is sized after show(), once its window exists.
                                int dialogWindth = (int) (screenSize * 0.75);

                                alertDialog.getWindow().setLayout(dialogWindth, WindowManager.LayoutParams.WRAP_CONTENT);

                                TextView txtMessage = dialogView.findViewById(R.id.txtMessage);
                                TextView txtOk = dialogView.findViewById(R.id.txtOk);

                                txtMessage.setText(model.getMessage());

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
                        } catch (IOException e) {
                            // An IO error while reading the body is only logged, and the screen
                            // stays as it was.
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {

            }
        });
    }
}
