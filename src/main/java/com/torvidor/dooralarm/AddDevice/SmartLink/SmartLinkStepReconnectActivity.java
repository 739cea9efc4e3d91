/*
 * Intermediate screen in the provisioning flow: its button opens SmartLinkStep2Activity, and its
 * video row opens a user-manual URL in an external viewer. The URL is fetched from the
 * configuration API by GetURL on every onResume and filled in asynchronously. It stays empty until
 * a response succeeds with an OK status code and a non-null URL. Tapping the row before that shows
 * a notice dialog and retries the fetch. An internet-check receiver is registered in onResume and
 * unregistered in onPause.
 */
package com.torvidor.dooralarm.AddDevice.SmartLink;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.torvidor.dooralarm.BroadcastReceiver.MyBroadcastCheckInternet;
import com.torvidor.dooralarm.Models.ConfigsModel;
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

public class SmartLinkStepReconnectActivity extends AppCompatActivity implements View.OnClickListener{
    private BroadcastReceiver MyReceiver = null;

    private Button btnNextStep;
    private RelativeLayout rlIntroVideo;
    /**
     * Starts empty and is replaced only on GetURL's success path, so an empty value means the URL
     * is not loaded yet or not available.
     */
    private String URL = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(getResources().getColor(R.color.colorWhite));
        setContentView(R.layout.activity_smart_link_step_reconnect);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.item_title_action_bar);

        TextView textTitle = findViewById(R.id.tvTitle);
        textTitle.setText(R.string.choose_smart_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        btnNextStep = findViewById(R.id.btnNextStep);
        rlIntroVideo = findViewById(R.id.rlIntroVideo);
        btnNextStep.setOnClickListener(this);
        rlIntroVideo.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables the controls that disabled themselves when tapped, re-registers the internet
        // receiver released in onPause, and refetches the URL.
        btnNextStep.setEnabled(true);
        rlIntroVideo.setEnabled(true);
        RegisterBroadcastReceiver();
        GetURL();
    }

    /**
     * Hides the no-internet layout if present, then creates a fresh MyBroadcastCheckInternet and
     * registers it through broadcastIntent.
     */
    private void RegisterBroadcastReceiver() {
        RelativeLayout layoutInternet = findViewById(R.id.rlLoadingErrorInternet);


        if (layoutInternet != null){
            layoutInternet.setVisibility(View.GONE);
        }

        MyReceiver = new MyBroadcastCheckInternet();
        broadcastIntent();
    }

    public void broadcastIntent() {
        if (MyReceiver != null){
            registerReceiver(MyReceiver, new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @Override
    public void onPause() {
        // Releases the receiver registered in onResume; the try/catch absorbs a failed
        // unregistration so super.onPause still runs.
        try {
            if (MyReceiver != null){
                unregisterReceiver(MyReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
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
        switch (item.getItemId()) {
            case android.R.id.home:
                // Delegates to onBackPressed so the up arrow and the back key finish with the same
                // transition.
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnNextStep:
                // Disabled until onResume to block a double launch of step 2.
                btnNextStep.setEnabled(false);
                Intent smartLinkStep2Activity = new Intent(this, SmartLinkStep2Activity.class);
                startActivity(smartLinkStep2Activity);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;
            case R.id.rlIntroVideo:
                rlIntroVideo.setEnabled(false);
                // With a URL, the row stays disabled until onResume after the viewer returns.
                // Without one, no screen opens, so the row is re-enabled at once and a notice
                // dialog is shown.
                if (URL != null && URL.length() > 0) {

                    Intent intent = new Intent(Intent.ACTION_VIEW , Uri.parse(URL));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
                else {
                    rlIntroVideo.setEnabled(true);

                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SmartLinkStepReconnectActivity.this);
                    LayoutInflater dialogInfito = SmartLinkStepReconnectActivity.this.getLayoutInflater();
                    View dialogView = dialogInfito.inflate(R.layout.dialog_notificaton, null);
                    dialogBuilder.setView(dialogView);

                    final AlertDialog alertDialog = dialogBuilder.create();
                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    alertDialog.setCancelable(false);
                    alertDialog.show();

                    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                    // Dialog width is 75% of the screen; for example, 1080 px gives 810 px. Height
                    // wraps its content.
                    int width = (int) (displayMetrics.widthPixels * 0.75);
                    int height = ActionBar.LayoutParams.WRAP_CONTENT;

                    alertDialog.getWindow().setLayout(width, height);

                    TextView txtMessage = dialogView.findViewById(R.id.txtMessage);
                    TextView txtOK = dialogView.findViewById(R.id.txtOk);

                    txtMessage.setText(getResources().getString(R.string.null_url));
                    txtOK.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            txtOK.setEnabled(false);
                            alertDialog.dismiss();
                        }
                    });
                    // retry loading the manual URL for the next tap
                    GetURL();
                }
                break;
            default:break;
        }
    }

    public void GetURL(){
        // The same response body is parsed twice: UltisModel supplies the status code, compared
        // with ResourceUtils.STATUS_CODE_OK, and ConfigsModel supplies the manual URL. A null URL,
        // a non-OK code, an unsuccessful response or an IOException while reading the body all
        // leave URL as it was.
        RetrofitClient.GetClient().create(APIService.class).GetConfigs().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()){
                    String data = null;
                    try {
                        data = response.body().string();
                        UltisModel ultisModel = UltisModel.fromJson(data);
                        ConfigsModel configsModel = ConfigsModel.fromJson(data);
                        if (ultisModel.getStatusCode().equals( ResourceUtils.STATUS_CODE_OK)) {
                            if (configsModel.getUrl_user_manual_smart_link() != null) {
                                URL = configsModel.getUrl_user_manual_smart_link();
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // A failed request is ignored; URL keeps its last value until a later resume or row
            // tap retries.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }
}
