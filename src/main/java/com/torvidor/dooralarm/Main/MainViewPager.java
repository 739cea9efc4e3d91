/*
 * Hosts the four main tabs and routes intents. onCreate handles the launching intent only on a
 * fresh start, and onNewIntent stores and handles later ones. HandleIntent chooses between opening
 * a device, switching tabs, or doing nothing. onCreate also starts a version check through
 * MainViewPagerPresenterImpl, which answers through the MainView callbacks with a log entry, a
 * dialog, a forced exit or a return to login. The three public static flags follow the lifecycle
 * and page changes; a connectivity receiver lives from onResume to onPause.
 */
package com.torvidor.dooralarm.Main;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.torvidor.dooralarm.BroadcastReceiver.MyBroadcastCheckInternet;
import com.torvidor.dooralarm.BuildConfig;
import com.torvidor.dooralarm.Fragments.BuyAutoCallFragment;
import com.torvidor.dooralarm.Fragments.DeviceFragment;
import com.torvidor.dooralarm.Fragments.NotificationFragment;
import com.torvidor.dooralarm.Fragments.ProfileFragment;
import com.torvidor.dooralarm.HomeTab.Device.DeviceDetail.DeviceDetailActivity;
import com.torvidor.dooralarm.Login.LoginActivity;
import com.torvidor.dooralarm.Models.VersionModel;
import com.torvidor.dooralarm.R;
import com.torvidor.dooralarm.Utils.ResourceUtils;

/**
 * Main screen: four tabs (devices, notifications, auto-call package, profile) in a ViewPager.
 * Every screen that returns here, and every notification, sends its wish in the intent:
 * KEY_EVENT background (+KEY_ID_DEVICE) opens that device, callback shows the device tab
 * (KEY_DEVICE_TAB "0" owned / "2" shared), callback_buycall (or the over-quota KEY_ACTION) shows
 * the auto-call package tab.
 */
public class MainViewPager extends AppCompatActivity implements MainView {
    private static final String TAG = "MainTabActivity";
    /**
     * Page indexes; the profile page is index 3 and is reached through the default branches.
     */
    private static final int TAB_DEVICE = 0, TAB_NOTIFICATION = 1, TAB_BUY_AUTO_CALL = 2;
    /**
     * True while an instance exists (MainActivity and DeviceDetailActivity route on it).
     */
    public static boolean isRunning = false;
    /**
     * True while the screen is in the foreground (NotificationServices builds its tap intent on it).
     */
    public static boolean active = false;
    /**
     * True when the device tab was selected; device screens clear it before they open so the
     * device list reloads when they return.
     */
    public static boolean isTabDevice = true;
    private ViewPager viewPager;
    /**
     * Captured in instantiateItem, so it is the fragment the pager really uses, including one the
     * FragmentManager restored after recreation. Null until the device page is instantiated.
     */
    private DeviceFragment deviceFragment;
    private BroadcastReceiver MyReceiver = null;
    private MainViewPagerPresenter mainViewPagerPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isRunning = true;
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(getResources().getColor(R.color.colorWhite));
        setContentView(R.layout.activity_main_view_pager);
        viewPager = findViewById(R.id.viewPager);
        // All four pages stay created: the fragments refresh in setUserVisibleHint and expect
        // their views to exist by then
        viewPager.setOffscreenPageLimit(3);
        // With BEHAVIOR_SET_USER_VISIBLE_HINT, page fragments are told about visibility through
        // setUserVisibleHint.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // getItem runs only when the FragmentManager has no fragment for the position yet.
                switch (position) {
                    case TAB_DEVICE:
                        Fragment fragment = new DeviceFragment();
                        Bundle bundle = new Bundle();
                        // The device page gets KEY_DEVICE_TAB from the launching intent as its
                        // argument, or null when the extra is absent.
                        bundle.putString(ResourceUtils.KEY_DEVICE_TAB, getIntent().getStringExtra(ResourceUtils.KEY_DEVICE_TAB));
                        fragment.setArguments(bundle);
                        return fragment;
                    case TAB_NOTIFICATION:
                        return new NotificationFragment();
                    case TAB_BUY_AUTO_CALL:
                        return new BuyAutoCallFragment();
                    default:
                        return new ProfileFragment();
                }
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                Object fragment = super.instantiateItem(container, position);
                // Keeps the device page so onNewIntent can update its arguments.
                if (position == TAB_DEVICE) deviceFragment = (DeviceFragment) fragment;
                return fragment;
            }

            @Override
            public int getCount() {
                // Four pages; any position above 2 falls through to ProfileFragment.
                return 4;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                switch (position) {
                    case TAB_DEVICE:
                        return getResources().getString(R.string.device_title);
                    case TAB_NOTIFICATION:
                        return getResources().getString(R.string.noti_title);
                    case TAB_BUY_AUTO_CALL:
                        return getResources().getString(R.string.sc_tab_buy_auto_call);
                    default:
                        return getResources().getString(R.string.main_navigation_me);
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Moving to any other page clears isTabDevice; coming back to the device page sets
                // it again.
                isTabDevice = position == TAB_DEVICE;
            }
        });
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        // Tab titles come from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        // A recreated screen (rotation) keeps its page and must not replay the launching event
        if (savedInstanceState == null) {
            HandleIntent(getIntent());
        }
        // Runs on every onCreate, including recreation, unlike HandleIntent.
        CheckVersion();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // DeviceFragment reads KEY_DEVICE_TAB from getActivity().getIntent()
        setIntent(intent);
        String deviceTab = intent.getStringExtra(ResourceUtils.KEY_DEVICE_TAB);
        // Also updates the arguments of a device fragment that already exists. This only happens
        // when the extra is present and the fragment and its arguments exist.
        if (deviceTab != null && deviceFragment != null && deviceFragment.getArguments() != null) {
            deviceFragment.getArguments().putString(ResourceUtils.KEY_DEVICE_TAB, deviceTab);
        }
        HandleIntent(intent);
    }

    private void HandleIntent(Intent intent) {
        // Order decides: a background event with an id wins. Example: event background with an
        // empty id fails the length check and falls through to the buy-call and over-quota checks;
        // if neither matches, nothing happens.
        String event = intent.getStringExtra(ResourceUtils.KEY_EVENT);
        String action = intent.getStringExtra(ResourceUtils.KEY_ACTION);
        String idDevice = intent.getStringExtra(ResourceUtils.KEY_ID_DEVICE);
        Log.e(TAG, "event: " + event + " action: " + action + " id: " + idDevice);
        if (ResourceUtils.VALUE_ACION_BACKGROUND.equals(event) && idDevice != null && idDevice.length() > 0) {
            // Opened from a device notification: show that device above the main screen
            Intent deviceDetail = new Intent(MainViewPager.this, DeviceDetailActivity.class);
            deviceDetail.putExtra(ResourceUtils.KEY_ID_DEVICE, idDevice);
            startActivity(deviceDetail);
        } else if (ResourceUtils.VALUE_ACION_CALLBACK_BUYCALL.equals(event) || ResourceUtils.NOTIFY_OVER_QUOTE.equals(action)) {
            onSelectTabBuyAutoCall();
        } else if (ResourceUtils.VALUE_ACION_CALLBACK.equals(event)) {
            // If the pager is already on the device page, setCurrentItem fires no page change and
            // isTabDevice stays false. Otherwise onPageSelected sets it back to true.
            isTabDevice = false;
            viewPager.setCurrentItem(TAB_DEVICE, false);
        }
    }

    public void onSelectTabBuyAutoCall() {
        // Switches without animation, from HandleIntent or from any caller of this public method.
        viewPager.setCurrentItem(TAB_BUY_AUTO_CALL, false);
    }

    private void CheckVersion() {
        mainViewPagerPresenter = new MainViewPagerPresenterImpl();
        // A missing push token is reported with the device id first; the version request is still
        // sent with that empty or null token.
        String deviceToken = ResourceUtils.GetNotiToken(this);
        if (deviceToken == null || deviceToken.isEmpty()) {
            mainViewPagerPresenter.onReportGetDeviceTokenFail(ResourceUtils.GetDeviceId(this));
        }
        mainViewPagerPresenter.onGetDataVersion(BuildConfig.APPLICATION_ID, deviceToken, ResourceUtils.GetDeviceId(this),
                BuildConfig.VERSION_NAME, ResourceUtils.GetUserToken(this), this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
        RelativeLayout rlLoadingErrorInternet = findViewById(R.id.rlLoadingErrorInternet);
        if (rlLoadingErrorInternet != null) {
            rlLoadingErrorInternet.setVisibility(View.GONE);
        }
        MyReceiver = new MyBroadcastCheckInternet();
        // A new receiver on each resume, paired with the unregister in onPause.
        registerReceiver(MyReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        active = false;
        // unregisterReceiver throws for a receiver that is not registered; the catch only prints
        // it.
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
    protected void onDestroy() {
        // Cleared only on destroy, so it stays true while the screen is paused or stopped.
        isRunning = false;
        super.onDestroy();
    }

    // The presenter passes (statusCode, message, device token, version) to the three version callbacks

    @Override
    public void onNewVersion(String code, String msg, String deviceToken, VersionModel versionModel) {
        // A newer version only produces a log entry; no dialog is shown.
        Log.e(TAG, "version new");
    }

    @Override
    public void onForceVersion(String code, String msg, String deviceToken, VersionModel versionModel) {
        // This version may no longer be used: OK closes the app
        ShowMessage(msg, true);
    }

    @Override
    public void onOldVersion(String code, String msg, String deviceToken, VersionModel versionModel) {
        // An old version shows the message, but OK only closes the dialog and the app keeps
        // running.
        ShowMessage(msg, false);
    }

    @Override
    public void onErrorToken() {
        // The saved session is no longer valid: sign in again
        ResourceUtils.ClearPreferences(this);
        Intent intent = new Intent(MainViewPager.this, LoginActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
        // finish() removes this screen, so back from login does not return here.
        finish();
    }

    @Override
    public void onError(String failCode) {
        // Errors from the version check are only logged.
        Log.e(TAG, "version check: " + failCode);
    }

    private void ShowMessage(String message, final boolean close) {
        // No dialog is attached to a screen that is already closing.
        if (isFinishing()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_notificaton, null);
        builder.setView(view);
        AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setCancelable(false);
        alertDialog.show();
        alertDialog.getWindow().setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.75), ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView txtMessage = view.findViewById(R.id.txtMessage);
        TextView txtOk = view.findViewById(R.id.txtOk);
        txtMessage.setText(message);
        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // finishAffinity also closes the activities below this one that share its task
                // affinity.
                if (close) finishAffinity();
            }
        });
    }
}
