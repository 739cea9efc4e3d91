/*
 * Shows the terms of use in a WebView whose address is fetched from the server configs on every
 * resume. onResume applies the saved language to the base context locale, then requests the
 * configs through Retrofit. When the status equals ResourceUtils.STATUS_CODE_OK and a URL is
 * present, the page is loaded; any other status shows the server message in a modal dialog. The
 * WebViewClient shows the loading indicator when a page starts and hides it 500 ms after the page
 * finishes. The static active flag drops responses that arrive after onPause, and a connectivity
 * receiver is registered and unregistered alongside it.
 */
package com.torvidor.dooralarm.Register.Step1;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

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

public class TermsOfServiceActivity extends AppCompatActivity {

    private TextView txClose;
    private WebView mWebView;
    AVLoadingIndicatorView aviLoading;
    private BroadcastReceiver MyReceiver = null;


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window w = getWindow();
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for setStatusBarColor to take effect. The
        // light status bar flag draws dark icons so they stay visible on the white bar.
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        w.setStatusBarColor(getResources().getColor(R.color.colorWhite));

        setContentView(R.layout.activity_terms_of_service);
        // The locale is set before any view is looked up, and onResume applies it again.
        USER_LANGUAGE = ResourceUtils.GetUserLanguage(this);
        CheckUserLanguage(USER_LANGUAGE);

        active = true;
        aviLoading = findViewById(R.id.aviLoading);
        txClose = findViewById(R.id.txClose);
        txClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.left_in,R.anim.right_out);
            }
        });

        mWebView = findViewById(R.id.wvContent);

        // JavaScript is enabled so scripted terms pages render; the lint warning for this is
        // suppressed on onCreate.
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                startAnim();
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The Handler is created on the main thread, which calls onPageFinished, so
                // stopAnim also runs there 500 ms later.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopAnim();
                    }
                }, 500);
                super.onPageFinished(view, url);
            }

        });
    }
    /**
     * Static and shared by every instance. The configs callback reads it to ignore responses that
     * arrive after onPause.
     */
    static boolean active = false;
    /**
     * The value 1 selects Vietnamese in CheckUserLanguage, and any other value selects English;
     * onCreate overwrites this default.
     */
    int USER_LANGUAGE = 1;

    /**
     * Rewrites the base context configuration in place, so resources loaded afterwards use the new
     * locale, for example 2 gives en_US. Text already inflated keeps its old language.
     */
    public void CheckUserLanguage(int checkLanguage) {
        Locale myLocale;
        if (checkLanguage == 1) {
            myLocale = new Locale("vi", "VN");
        } else {
            myLocale = new Locale("en", "US");
        }
        Configuration config = getBaseContext().getResources().getConfiguration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    void startAnim() {
        aviLoading.show();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.left_in,R.anim.right_out);
    }

    void stopAnim() {
        aviLoading.hide();
    }

    @Override
    protected void onResume() {
        active = true;
        // The language is re-read on every resume, so a change made on another screen applies when
        // the user returns.
        USER_LANGUAGE = ResourceUtils.GetUserLanguage(this);
        CheckUserLanguage(USER_LANGUAGE);
        // Runs on every resume, so the terms page is fetched and reloaded each time the screen
        // comes back.
        GetURL();

        RegisterBroadcastReceiver();
        super.onResume();
    }


    private void RegisterBroadcastReceiver() {
        // Hides the no-internet overlay, if present, before a new receiver is created and
        // registered.
        RelativeLayout rlLoadingErrorInternet = findViewById(R.id.rlLoadingErrorInternet);
        if (rlLoadingErrorInternet != null ) {
            rlLoadingErrorInternet.setVisibility(View.GONE);
        }
        MyReceiver = new MyBroadcastCheckInternet();
        broadcastIntent();
    }

    public void broadcastIntent() {
        if (MyReceiver != null)
            registerReceiver(MyReceiver, new IntentFilter(
                    ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onPause() {
        active = false;
        // Catching here keeps onPause from failing when the receiver is not registered.
        try {
            if (MyReceiver != null)
                unregisterReceiver(MyReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }


    public void GetURL() {
        // A new service proxy is created for each request from the shared Retrofit client.
        APIService apiService = RetrofitClient.GetClient().create(APIService.class);

        Call<ResponseBody> getURL = apiService.GetConfigs();
        getURL.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Responses that are not successful, or that arrive while the screen is paused,
                // are ignored without any message.
                if (response.isSuccessful() && active) {
                    try {
                        // string() consumes the body, so it is read once and the same text is
                        // handed to both parsers.
                        String str = response.body().string();
                        // The same JSON is parsed twice: UltisModel supplies the status and
                        // message, and ConfigsModel supplies the URLs.
                        UltisModel ultisModel = UltisModel.fromJson(str);
                        ConfigsModel configsModel = ConfigsModel.fromJson(str);
                        if (ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)) {
                            // A null terms URL leaves the WebView unchanged, and no dialog is
                            // shown.
                            if (configsModel.getUrl_terms_of_use() != null) mWebView.loadUrl(configsModel.getUrl_terms_of_use());
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(TermsOfServiceActivity.this);
                            final android.app.AlertDialog alertDialog;
                            View view = getLayoutInflater().inflate(R.layout.dialog_notificaton, null);

                            builder.setView(view);

                            alertDialog = builder.create();

                            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            alertDialog.setCancelable(false);
                            alertDialog.show();

                            // The dialog is 75% of the screen width, for example 1080 px gives 810
                            // px.
                            int new_dialog_width = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
                            alertDialog.getWindow().setLayout(new_dialog_width, ConstraintLayout.LayoutParams.WRAP_CONTENT);

                            TextView txtMessage = view.findViewById(R.id.txtMessage);
                            TextView txtOK = view.findViewById(R.id.txtOk);
                            txtMessage.setText(ultisModel.getMessage());
                            txtOK.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // isClickedOK blocks a repeated OK tap and is reset right
                                    // after the dialog is dismissed.
                                    if (!isClickedOK) {
                                        isClickedOK = true;

                                        alertDialog.dismiss();
                                        isClickedOK = false;
                                    }
                                }
                            });

                        }
                    } catch (IOException e) {
                        // A failure to read the body is only logged, and the WebView keeps
                        // whatever it showed before.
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
     * Shared guard for the error dialog's OK button.
     */
    boolean isClickedOK = false;
}
