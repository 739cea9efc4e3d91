/*
 * Shows the user's device groups, with pull-to-refresh and an add action that opens
 * NewDeviceGroupActivity. Loading goes through DeviceDeviceGroupPresenter, which calls back
 * GetDataGroupSuccess or GetDataGroupDeviceFail on this activity. A non-empty result replaces the
 * list adapter, and a failure shows the server's message in a dialog. The list is fetched in
 * onCreate, again in every onResume, and again whenever the adapter calls DeleteClicked. The
 * static active flag, true only while the screen is resumed, stops callbacks from touching views
 * after onPause.
 */
package com.torvidor.dooralarm.HomeTab.DeviceGroup.Init;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.torvidor.dooralarm.Adapter.DeviceGroupDetailAdapter;
import com.torvidor.dooralarm.BroadcastReceiver.MyBroadcastCheckInternet;
import com.torvidor.dooralarm.HomeTab.DeviceGroup.GroupAdapterInterface;
import com.torvidor.dooralarm.HomeTab.DeviceGroup.NewDeviceGroupActivity;
import com.torvidor.dooralarm.Models.GroupDeviceModel;
import com.torvidor.dooralarm.R;
import com.torvidor.dooralarm.Utils.ResourceUtils;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.List;

public class DeviceGroupActivity extends AppCompatActivity implements DeviceGroupResult, GroupAdapterInterface {
    private String TAG = "GroupListActivity";
    private ListView listViewDevice;
    private DeviceDeviceGroupPresenter deviceGroupPresenter;
    private DeviceGroupDetailAdapter deviceGroupDetailAdapter;
    private SwipyRefreshLayout swipyrefreshLayout;
    private boolean isRegistered = false;
    private String userToken = "";
    private BroadcastReceiver MyReceiver = null;
    /**
     * Static and shared by all instances; both result callbacks do nothing while it is false.
     */
    static boolean active = false;
    /**
     * Stops rapid taps from opening the new-group screen twice. onResume clears it when the user
     * comes back.
     */
    Boolean isClicked = false;
    boolean isClickedOK = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_list);
        active = true;
        listViewDevice = findViewById(R.id.listViewDevice);
        swipyrefreshLayout = findViewById(R.id.swipyrefreshLayout);
        // initData creates the presenter that onResume and DeleteClicked reuse, so it has to run
        // first. With no saved token it creates no presenter and sends no request.
        initData();
        swipyrefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {

                Log.e("FragmentDevice", "Refresh triggered at "
                        + (direction == SwipyRefreshLayoutDirection.TOP ? "top" : "bottom"));
                initData();
                // Refreshing is switched off right after the request is queued, so the spinner
                // hides before the new list arrives.
                swipyrefreshLayout.setRefreshing(false);
            }
        });
        // set up the toolbar
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getResources().getString(R.string.group_list));
        }
    }

    private void RegisterBroadcastReceiver() {
        RelativeLayout relativeLayout = findViewById(R.id.rlLoadingErrorInternet);
        if (relativeLayout != null) {
            relativeLayout.setVisibility(View.GONE);
        }
        // A new receiver is created on each resume and unregistered in onPause, so it listens only
        // while the screen is visible.
        MyReceiver = new MyBroadcastCheckInternet();
        broadcastIntent();
    }

    public void broadcastIntent() {
        if (MyReceiver != null) {
            registerReceiver(MyReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

    }

    @Override
    public void onPause() {
        active = false;
        // unregisterReceiver throws for a receiver that is not registered; the catch keeps onPause
        // from failing.
        try {
            if (MyReceiver != null) {
                unregisterReceiver(MyReceiver);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    private void initData() {
        try {
            userToken = ResourceUtils.GetUserToken(this);
            // A missing or empty token skips the fetch entirely.
            if (userToken != null && !userToken.isEmpty()) {
                deviceGroupPresenter = new DeviceDeviceGroupPresenter(this, this);
                deviceGroupPresenter.getDataGroup(userToken);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        active = true;
        // re-enable the add action after returning from the new group screen
        isClicked = false;
        RegisterBroadcastReceiver();
        try {
            userToken = ResourceUtils.GetUserToken(this);
            if (userToken != null && !userToken.isEmpty()) {
                // Refetching on every resume lets groups created on the new-group screen appear
                // without a manual pull.
                deviceGroupPresenter.getDataGroup(userToken);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onResume();
    }

    @Override
    public void GetDataGroupSuccess(List<GroupDeviceModel> groupDeviceModels) {
        // Results that arrive while the screen is paused are dropped.
        if (active) {
            if (groupDeviceModels != null && groupDeviceModels.size() > 0) {
                Log.e(TAG, "SIZE" + groupDeviceModels.size());
                // A new adapter is built for every result, so the list always mirrors the latest
                // reply. The adapter receives the token and this activity as its
                // GroupAdapterInterface.
                deviceGroupDetailAdapter = new DeviceGroupDetailAdapter(DeviceGroupActivity.this, groupDeviceModels, userToken, this);
                listViewDevice.setAdapter(deviceGroupDetailAdapter);
                deviceGroupDetailAdapter.notifyDataSetChanged();
            } else {
                // Clears the list if an empty result is delivered here.
                listViewDevice.setAdapter(null);
            }
        }


    }

    @Override
    public void GetDataGroupDeviceFail(String error) {
        if (active) {
            AlertDialog.Builder builder = new AlertDialog.Builder(DeviceGroupActivity.this);
            LayoutInflater inflater = getLayoutInflater();
            final View dialogView = inflater.inflate(R.layout.dialog_notificaton, null);
            builder.setView(dialogView);
            final AlertDialog alertDialog = builder.create();
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            // Not cancelable, so only OK closes the dialog. Its width is set after show() to 75
            // percent of the screen; for example, a 1080 px wide display gives 810 px.
            alertDialog.setCancelable(false);
            alertDialog.show();
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int screenWidth = (int) (displayMetrics.widthPixels * 0.75);
            alertDialog.getWindow().setLayout(screenWidth, ActionBar.LayoutParams.WRAP_CONTENT);
            TextView txtMessage = dialogView.findViewById(R.id.txtMessage);
            TextView txtOk = dialogView.findViewById(R.id.txtOk);

            // Shows the error text exactly as the presenter passed it, which is the server's
            // message.
            txtMessage.setText(error);
            txtOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isClickedOK) {
                        isClickedOK = true;
                        alertDialog.dismiss();
                        isClickedOK = false;
                    }
                }
            });
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Take appropriate action for each action item click
        switch (item.getItemId()) {
            case R.id.action_add:
                if (isClicked == false) {
                    isClicked = true;
                    // isClicked stays true until onResume runs on the way back.
                    Intent intent = new Intent(DeviceGroupActivity.this, NewDeviceGroupActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }

                return true;
            case android.R.id.home:
                // app icon in action bar clicked; close this screen
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void DeleteClicked() {
        // Refetches the whole list with the token that initData or onResume last saved.
        deviceGroupPresenter.getDataGroup(userToken);
    }


}
