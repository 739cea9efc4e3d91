/*
 * Failure screen for the add-device flows, whose layout and retry target come from the protected
 * fields layout and retry, so a subclass can set other values in its constructor before onCreate
 * reads them. Try again starts the retry activity with FLAG_ACTIVITY_CLEAR_TOP and closes this
 * screen; close and back both open MainViewPager the same way. While resumed it hides the
 * no-internet overlay and keeps a connectivity receiver registered.
 */
package com.torvidor.dooralarm.AddDevice.SmartLink;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.torvidor.dooralarm.BroadcastReceiver.MyBroadcastCheckInternet;
import com.torvidor.dooralarm.Main.MainViewPager;
import com.torvidor.dooralarm.R;

/**
 * Shown when SmartLink found no device or the server did not register it. Try again restarts the
 * SmartLink steps; close and back return to the main screen.
 */
public class SmartLinkStepFailActivity extends AppCompatActivity implements View.OnClickListener {
    // APOnlineStepFailActivity is this screen for the AP steps
    protected int layout = R.layout.activity_smart_link_step_fail;
    /**
     * Read only when Try again is tapped; APOnlineStepFailActivity sets APOnlineStep1Activity
     * here.
     */
    protected Class<?> retry = SmartLinkStepReconnectActivity.class;
    private Button btnTryAgain;
    private TextView txtClose;
    private BroadcastReceiver MyReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(getResources().getColor(R.color.colorWhite));
        // Whatever layout is set must contain btnTryAgain and txtClose, because both are looked up
        // and given listeners below.
        setContentView(layout);
        btnTryAgain = findViewById(R.id.btnTryAgain);
        txtClose = findViewById(R.id.txtClose);
        btnTryAgain.setOnClickListener(this);
        txtClose.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both were disabled by a tap; they are re-enabled when the screen returns to the front.
        btnTryAgain.setEnabled(true);
        txtClose.setEnabled(true);
        RelativeLayout rlLoadingErrorInternet = findViewById(R.id.rlLoadingErrorInternet);
        if (rlLoadingErrorInternet != null) {
            rlLoadingErrorInternet.setVisibility(View.GONE);
        }
        MyReceiver = new MyBroadcastCheckInternet();
        registerReceiver(MyReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onPause() {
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnTryAgain:
                btnTryAgain.setEnabled(false);
                // With FLAG_ACTIVITY_CLEAR_TOP, if the retry screen is already in the back stack
                // every screen above it is removed, so the earlier attempt's steps do not pile up
                // behind the new one.
                Intent intent = new Intent(this, retry);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
                // This screen is closed after the start so back from the retry screen does not
                // return here.
                finish();
                break;
            case R.id.txtClose:
                txtClose.setEnabled(false);
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back leads to MainViewPager rather than to the previous step; CLEAR_TOP removes the
        // add-device screens above it when it is in the stack.
        Intent intent = new Intent(this, MainViewPager.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
        finish();
    }
}
