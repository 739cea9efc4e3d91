/*
 * Runs the first screen of AP-online device setup. It shows an animated guide image in a WebView,
 * a button to continue, and links to close or change the connection type. On create and on every
 * resume it reapplies the stored user language and registers a connectivity receiver, which
 * onPause unregisters, so those two callbacks must stay paired. Continuing needs fine location
 * permission. Without it, a dialog offers to open the app's system settings page; with it, step 2
 * opens. Back and close return to the main pager, and shuffle returns to the connection chooser.
 */
package com.torvidor.dooralarm.AddDevice.APOnline;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.torvidor.dooralarm.AddDevice.ChooseConnectionActivity;
import com.torvidor.dooralarm.BroadcastReceiver.MyBroadcastCheckInternet;
import com.torvidor.dooralarm.Main.MainViewPager;
import com.torvidor.dooralarm.R;
import com.torvidor.dooralarm.Utils.ResourceUtils;

import java.util.Locale;

public class APOnlineStep1Activity extends AppCompatActivity implements View.OnClickListener {
    /**
     * A new instance replaces this on every resume, and onPause unregisters whichever instance was
     * registered last.
     */
    private BroadcastReceiver MyReceiver = null;
    private WebView view;
    private TextView txtClose, txtShuffle;
    private Button btnNextStep;
    private boolean isClicked = false;
    /**
     * Holds the "SHUFFLE" extra from the launching intent, and is null when that extra is absent.
     */
    private String shuffle = "";
    /**
     * A value of 1 selects the Vietnamese locale and any other value selects English (US). The
     * default is overwritten from ResourceUtils on create and on resume.
     */
    int USER_LANGUAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        // Together with the next two lines, this makes the window draw its own status bar with a
        // white background and dark icons.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(getResources().getColor(R.color.colorWhite));
        setContentView(R.layout.activity_aponline_step1);
        USER_LANGUAGE = ResourceUtils.GetUserLanguage(this);
        // The layout is already inflated at this point, but the title and button text below are
        // set afterwards, so they are resolved with the locale just applied.
        CheckUserLanguage(USER_LANGUAGE);

        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.sm_step1_title);
        isClicked = false;
        btnNextStep = findViewById(R.id.btnNextStep);
        txtClose = findViewById(R.id.txtClose);
        txtShuffle = findViewById(R.id.txtShuffle);
        view = this.findViewById(R.id.myWebView);
        // Button text is set here rather than left to the layout, so it follows the locale update
        // above.
        btnNextStep.setText(getResources().getString(R.string.sm_step1_btn));
        btnNextStep.setOnClickListener(this);
        txtShuffle.setOnClickListener(this);
        txtClose.setOnClickListener(this);
        shuffle = getIntent().getStringExtra("SHUFFLE");
        // Overview mode plus a wide viewport scale the GIF asset to the WebView's width instead of
        // showing it at its natural size.
        view.getSettings().setLoadWithOverviewMode(true);
        view.getSettings().setUseWideViewPort(true);
        view.loadUrl("file:///android_asset/aponline.gif");
    }


    @Override
    protected void onResume() {
        super.onResume();
        USER_LANGUAGE = ResourceUtils.GetUserLanguage(this);
        CheckUserLanguage(USER_LANGUAGE);
        view.getSettings().setLoadWithOverviewMode(true);
        view.getSettings().setUseWideViewPort(true);
        // Reloading on every resume restarts the animation when the user comes back from step 2 or
        // from settings.
        view.loadUrl("file:///android_asset/aponline.gif");
        isClicked = false;
        // Controls that onClick disabled to block repeated taps are re-enabled here, so the screen
        // is usable again after returning from another screen.
        btnNextStep.setEnabled(true);
        txtShuffle.setEnabled(true);
        txtClose.setEnabled(true);
        // Registered on each resume and unregistered in onPause, so the receiver is only active
        // while this screen is in the foreground.
        RegisterBroadcastReceiver();
    }

    /**
     * Changes the base context's resource configuration in place. For example, LANGUAGE 1 gives
     * vi_VN and LANGUAGE 2 gives en_US. Only resources looked up after this call use the new
     * locale.
     */
    public void CheckUserLanguage(int LANGUAGE) {
        Locale newLocale = null;
        if (LANGUAGE == 1) {
            newLocale = new Locale("vi", "VN");
        } else {
            newLocale = new Locale("en", "US");
        }
        Configuration config = getBaseContext().getResources().getConfiguration();
        config.locale = newLocale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
    }

    private void RegisterBroadcastReceiver() {
        // The loading/error overlay is hidden each time a fresh receiver is registered, so the
        // screen starts without it on every resume.
        RelativeLayout rlLoadingAnimationAndErrorMessage = findViewById(R.id.rlLoadingErrorInternet);
        if (rlLoadingAnimationAndErrorMessage != null) {
            rlLoadingAnimationAndErrorMessage.setVisibility(View.GONE);
        }
        MyReceiver = new MyBroadcastCheckInternet();
        broadcastIntent();
    }

    public void broadcastIntent() {
        if (MyReceiver != null) {
            // Listens for the system connectivity-change broadcast while the activity is resumed.
            registerReceiver(MyReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @Override
    public void onPause() {
        // unregisterReceiver throws if the receiver is not currently registered. The exception is
        // caught and printed so that super.onPause still runs.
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
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_shuffle, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(APOnlineStep1Activity.this, MainViewPager.class);
        // CLEAR_TOP removes the screens above an existing MainViewPager, and finish closes this
        // activity as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
        finish();
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.btnNextStep:
                // Permission is checked at tap time rather than in onCreate, so a grant made on
                // the settings page is seen when the user returns.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    String[] locationPermission = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
                    CheckLocationPermissionAPOnline();
                    // The button stays enabled so the user can tap again after dealing with the
                    // dialog.
                    btnNextStep.setEnabled(true);
                } else {
                    // Disabled so a second tap cannot start step 2 twice. onResume enables it
                    // again when the user comes back.
                    btnNextStep.setEnabled(false);
                    startActivity(new Intent(APOnlineStep1Activity.this, APOnlineStep2Activity.class));
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
                break;
            case R.id.txtClose:
                // Disabled before leaving so repeated taps do not trigger navigation twice.
                txtClose.setEnabled(false);
                onBackPressed();
                break;
            case R.id.txtShuffle:
                txtShuffle.setEnabled(false);
                intent = new Intent(APOnlineStep1Activity.this, ChooseConnectionActivity.class);
                // CLEAR_TOP reuses an existing ChooseConnectionActivity and drops the screens
                // above it, and this activity also finishes.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Shows a custom, non-cancelable dialog whose buttons either dismiss it and re-enable the next
     * button, or open this app's details page in system Settings.
     */
    private void CheckLocationPermissionAPOnline() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater layoutInflater = getLayoutInflater();
        View dialogView = layoutInflater.inflate(R.layout.dialog_check_location_permission, null);

        builder.setView(dialogView);
        AlertDialog alertDialog = builder.create();
        // The transparent window background lets the custom layout's own shape show instead of the
        // default dialog frame.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setCancelable(false);
        alertDialog.show();
        // The dialog width is 85% of the screen width; for example, 1080 px gives 918 px. It is
        // applied after show() together with a wrapped height.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.85);
        alertDialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        TextView txtMessage = dialogView.findViewById(R.id.txtMessage);
        TextView txtCancel = dialogView.findViewById(R.id.txtCancel);
        TextView txtOk = dialogView.findViewById(R.id.txtOk);
        txtCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                txtCancel.setEnabled(false);
                alertDialog.dismiss();
                // Re-enables the next button so the user can retry without permission being
                // granted.
                btnNextStep.setEnabled(true);
            }
        });
        txtOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                txtOk.setEnabled(false);
                alertDialog.dismiss();
                // Opens this app's page in system Settings, identified by a package: URI built
                // from getPackageName. Returning from that page runs onResume.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        });
    }


}
