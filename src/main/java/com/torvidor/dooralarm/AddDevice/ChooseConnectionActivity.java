/*
 * Entry screen of the add-device flow: it sets a white status bar and a custom action bar title,
 * then sends each button to the first screen of its flow, SmartLinkStepReconnectActivity or
 * APOnlineStep1Activity with the SHUFFLE extra. While resumed it hides the no-internet overlay and
 * keeps a connectivity receiver registered, removing it in onPause. Back and the action bar up
 * arrow both finish the screen with the reverse slide.
 */
package com.torvidor.dooralarm.AddDevice;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.torvidor.dooralarm.AddDevice.APOnline.APOnlineStep1Activity;
import com.torvidor.dooralarm.AddDevice.SmartLink.SmartLinkStepReconnectActivity;
import com.torvidor.dooralarm.BroadcastReceiver.MyBroadcastCheckInternet;
import com.torvidor.dooralarm.R;

/**
 * Start of "add a device": the user picks SmartLink (the phone broadcasts the home Wi-Fi) or AP
 * mode (the phone joins the device's own hotspot).
 */
public class ChooseConnectionActivity extends AppCompatActivity implements View.OnClickListener {
    private Button btnSmartLink, btnAPOnline;
    private BroadcastReceiver MyReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(getResources().getColor(R.color.colorWhite));
        setContentView(R.layout.activity_choose_connection);
        // The custom view replaces the default title; its tvTitle is found through the activity
        // below, and the up arrow enabled here arrives in onOptionsItemSelected as
        // android.R.id.home.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.item_title_action_bar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.sc_choose_connection_title);
        btnSmartLink = findViewById(R.id.btnSmartLink);
        btnAPOnline = findViewById(R.id.btnAPOnline);
        btnSmartLink.setOnClickListener(this);
        btnAPOnline.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Buttons disable themselves when tapped so one tap opens one screen
        btnSmartLink.setEnabled(true);
        btnAPOnline.setEnabled(true);
        // The overlay may be absent from the layout, hence the null check; it is hidden again on
        // every resume.
        RelativeLayout rlLoadingErrorInternet = findViewById(R.id.rlLoadingErrorInternet);
        if (rlLoadingErrorInternet != null) {
            rlLoadingErrorInternet.setVisibility(View.GONE);
        }
        // A new receiver per resume, paired with the unregister in onPause.
        MyReceiver = new MyBroadcastCheckInternet();
        registerReceiver(MyReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onPause() {
        // unregisterReceiver throws for a receiver that is not registered; the exception is only
        // printed.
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
            case R.id.btnSmartLink:
                btnSmartLink.setEnabled(false);
                startActivity(new Intent(ChooseConnectionActivity.this, SmartLinkStepReconnectActivity.class));
                // Forward slide; onBackPressed uses the mirrored pair.
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;
            case R.id.btnAPOnline:
                btnAPOnline.setEnabled(false);
                Intent intent = new Intent(ChooseConnectionActivity.this, APOnlineStep1Activity.class);
                // Marks that step 1 was reached from this chooser (its "shuffle" link leads back here)
                intent.putExtra("SHUFFLE", "1");
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Only finishes, so the user returns to whatever screen opened the chooser.
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // Any other menu item goes to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
