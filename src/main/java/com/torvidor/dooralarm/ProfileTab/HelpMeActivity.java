/*
 * Shows help content in a WebView, with a loading indicator while pages load. On every resume it
 * reapplies the user's language to the resources, registers a connectivity receiver that onPause
 * removes, and asks the server for its configuration. If the reply's status is OK and it carries a
 * helper URL, that page replaces the current one; otherwise the server's message appears in a
 * dialog. The page loaded in onCreate stays when the request fails or gives no URL.
 */
package com.torvidor.dooralarm.ProfileTab;

import static android.net.ConnectivityManager.CONNECTIVITY_ACTION;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class HelpMeActivity extends AppCompatActivity{

    /**
     * 1 selects Vietnamese; any other value selects English, as mapped in CheckUserLanguage.
     */
    int USER_LANGUAGE = 1;
    AVLoadingIndicatorView aviLoading;
    private BroadcastReceiver MyReceiver = null;
    boolean isClickedOK = false;
    /**
     * Static and shared by all instances: true between onCreate or onResume and onPause. It keeps
     * a late reply from changing the screen after a pause.
     */
    static boolean active = false;
    private WebView mWebView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //White status bar with dark icons
        Window w = getWindow();
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        w.setStatusBarColor(getResources().getColor(R.color.colorWhite));
        setContentView(R.layout.activity_helpme_profile);

        //setup language
        USER_LANGUAGE = ResourceUtils.GetUserLanguage(this);
        // Runs before the title and other strings are looked up below.
        CheckUserLanguage(USER_LANGUAGE);

        active = true;
        //Set action bar
        this.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        this.getSupportActionBar().setCustomView(R.layout.item_title_action_bar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Init action bar
        TextView txtTitle = findViewById(R.id.tvTitle);
        aviLoading = findViewById(R.id.aviLoading);

        //Setup Title
        txtTitle.setText(this.getResources().getString(R.string.me_help));

        //--------WebView------------
        mWebView = findViewById(R.id.wvContent);
        WebSettings webSettings = mWebView.getSettings();
        // Drives the loading indicator for every page this WebView loads: shown when a page starts
        // and hidden 500 ms after it finishes.
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                startAnim();
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The Handler is created on the main thread, so stopAnim runs there half a second
                // after the page finishes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopAnim();
                    }
                },500);
                super.onPageFinished(view, url);
            }


        });
        // Set before the first load, so scripts on the initial page and on the helper page run.
        webSettings.setJavaScriptEnabled(true);
        // Initial page, shown until a reply to GetURL supplies a replacement.
        mWebView.loadUrl("https://support.apple.com/en-vn/contact");
    }

    /**
     * Maps 1 to vi-VN and any other value, for example 2, to en-US. It then writes that locale
     * into the base context's resource configuration, so later lookups through those resources use
     * it.
     */
    public void CheckUserLanguage(int user_language){
        Locale myLocale = null;
        if (user_language == 1){
            myLocale = new Locale("vi", "VN");
        }else {
            myLocale = new Locale("en", "US");
        }
        Resources res = getBaseContext().getResources();
        // Change locale settings in the app.
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, res.getDisplayMetrics());
    }

    void startAnim(){
        aviLoading.show();
    }

    void stopAnim(){
        aviLoading.hide();
    }


    @Override
    protected void onResume() {
        active = true;
        // Read again on every resume so that a language changed while this screen was in the
        // background is applied.
        USER_LANGUAGE = ResourceUtils.GetUserLanguage(this);
        CheckUserLanguage(USER_LANGUAGE);
        RegisterBroadcastReceiver();
        // Fetches the configuration on every resume, so returning to the screen reloads the page
        // given by the server's current reply.
        GetURL();
        super.onResume();
    }

    //Register Broadcast Receiver
    private void RegisterBroadcastReceiver(){
        RelativeLayout rlLoading = findViewById(R.id.rlLoadingErrorInternet);
        if (rlLoading != null){
            rlLoading.setVisibility(View.GONE);
        }
        MyReceiver = new MyBroadcastCheckInternet();
        broadcastIntent();
    }

    public void broadcastIntent(){
        if (MyReceiver != null){
            registerReceiver(MyReceiver, new IntentFilter(CONNECTIVITY_ACTION));
        }
    }

    @Override
    public void onPause() {
        active = false;
        try{
            if (MyReceiver != null){
                // Exceptions, for example from a receiver that is not registered, are logged so
                // the pause still finishes.
                unregisterReceiver(MyReceiver);
            }
        }catch (Exception ex){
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
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //respond to menu item selection
        switch (id){
            // The up arrow shares the back button's finish-and-slide behavior; returning true
            // marks the item as handled.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    //Get URL for web view
    public void GetURL(){
        APIService apiService = RetrofitClient.GetClient().create(APIService.class);
        apiService.GetConfigs().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Non-2xx replies are ignored, leaving the current page in place.
                if (response.isSuccessful()){
                    if (HelpMeActivity.active) {
                        try {
                            // An OkHttp body can be read only once, so it is read into a string
                            // and both models are parsed from that same text.
                            String responseString = response.body().string();
                            UltisModel ultisModel = UltisModel.fromJson(responseString);
                            ConfigsModel configsModel = ConfigsModel.fromJson(responseString);
                            // The status comes from UltisModel and the URL from ConfigsModel; a
                            // null URL keeps the page already shown.
                            if (ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)){
                                if (configsModel.getUrl_helper() != null){
                                    mWebView.loadUrl(configsModel.getUrl_helper());
                                }
                            }else {
                                AlertDialog.Builder dialogBulder = new AlertDialog.Builder(HelpMeActivity.this);
                                LayoutInflater inflater = getLayoutInflater();
                                final View dialogView = inflater.inflate(R.layout.dialog_notificaton, null);
                                dialogBulder.setView(dialogView);
                                final AlertDialog alertDialog = dialogBulder.create();
                                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                // Not cancelable, so only the OK text closes it.
                                alertDialog.setCancelable(false);
                                alertDialog.show();
                                // Three quarters of the screen width: a 720 px screen gives a 540
                                // px dialog, and the height wraps the message.
                                int dialogWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
                                alertDialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                                final TextView txtMessage = dialogView.findViewById(R.id.txtMessage);
                                final TextView txtOk = dialogView.findViewById(R.id.txtOk);
                                txtMessage.setText(ultisModel.getMessage());
                                txtOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (!isClickedOK){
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

            // Network failures do nothing, so the page already loaded stays visible.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }
}
