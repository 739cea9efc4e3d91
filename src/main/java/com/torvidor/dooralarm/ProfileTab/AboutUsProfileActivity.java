/*
 * Shows an about screen whose version label gets the installed app's version name appended, under
 * a custom action-bar title. The screen also listens for connectivity changes only while it is in
 * the foreground: onResume creates and registers a fresh receiver and onPause unregisters it. Both
 * the system back key and the toolbar up arrow finish the screen with the same slide animation.
 */
package com.torvidor.dooralarm.ProfileTab;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.torvidor.dooralarm.BroadcastReceiver.MyBroadcastCheckInternet;
import com.torvidor.dooralarm.R;

public class AboutUsProfileActivity extends AppCompatActivity {

    ImageView imgLogo;
    TextView txtVersion;
    /**
     * Stays null until the first onResume, which replaces it with a new receiver each time.
     */
    private BroadcastReceiver MyReceiver = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Window w = this.getWindow();
        // The status bar color set below only takes effect once the window draws the system bar
        // backgrounds, so this flag comes first.
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        this.getWindow().getDecorView().setSystemUiVisibility(8192);
        w.setStatusBarColor(this.getResources().getColor(R.color.colorWhite));

        setContentView(R.layout.activity_about_us);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.item_title_action_bar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The title view belongs to the custom action-bar layout, so this lookup depends on
        // setCustomView having run above.
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.me_tab_menu_view_about));

        imgLogo = findViewById(R.id.imgLogo);
        txtVersion = findViewById(R.id.txtVersion);

        // Must run after txtVersion is bound, since it reads and rewrites that view's text.
        GetVersion();
    }

    @Override
    protected void onResume() {
        RegisterBroadcastReceiver();
        super.onResume();
    }

    private void RegisterBroadcastReceiver() {
        // Hides the internet-error overlay on each resume; the lookup returns null when this
        // layout has no such view.
        RelativeLayout layout_loaderror = findViewById(R.id.rlLoadingErrorInternet);
        if (layout_loaderror != null){
            layout_loaderror.setVisibility(View.GONE);
        }
        MyReceiver = new MyBroadcastCheckInternet();
        broadcastIntent();
    }

    @Override
    public void onPause() {
        try {
            if (MyReceiver != null) {
                // The catch absorbs the exception thrown if the receiver was never registered.
                unregisterReceiver(MyReceiver);
            }
        } catch(Exception e) {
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
        switch  (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void broadcastIntent() {
        if (MyReceiver != null) {
            registerReceiver(MyReceiver,new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public void GetVersion() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            // Appends to the layout's existing label, so a label "Version" and versionName "1.2"
            // give "Version 1.2"; if the package lookup throws, the label is left unchanged.
            txtVersion.setText(txtVersion.getText() + " " + version );

        } catch (Exception pe) {
            pe.printStackTrace();
        }
    }
}
