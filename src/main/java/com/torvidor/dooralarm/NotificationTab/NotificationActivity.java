/*
 * Shows a device's notification history as a paged list that loads more rows on scroll and
 * supports pull-to-refresh. onCreate wires the presenter, list and refresh layout, then requests
 * page 1 through initData. The presenter answers asynchronously through the NotificationView
 * callbacks, which either append rows or show an error dialog. The shared fields mPage, isLoaing
 * and is_swipe_loading coordinate the initial, scroll and refresh requests: scroll and refresh
 * wait while a load is outstanding, and a refresh replaces rows instead of appending them. A
 * connectivity receiver is registered in onResume and removed in onPause, and active limits UI
 * work to the resumed screen.
 */
package com.torvidor.dooralarm.NotificationTab;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torvidor.dooralarm.Adapter.NotificationByTimeAdapter;
import com.torvidor.dooralarm.BroadcastReceiver.MyBroadcastCheckInternet;
import com.torvidor.dooralarm.Models.DeviceModel;
import com.torvidor.dooralarm.Models.HistoryModel;
import com.torvidor.dooralarm.Models.HistorySystemModel;
import com.torvidor.dooralarm.R;
import com.torvidor.dooralarm.Utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class NotificationActivity extends AppCompatActivity implements NotificationView {
    private String TAG="LogActivity";
    private ListView listViewNoti;
    /**
     * Every row received so far, in arrival order; after each page a new adapter is built over
     * this whole list.
     */
    private ArrayList<HistoryModel> historyModels = new ArrayList<>();
    private NotificationPresenterImpl notificationPresenterImpl;
    private NotificationByTimeAdapter notificationByTimeAdapter;
    private String mDeviceId = "";
    private String mDeviceTitle = "";
    /**
     * Number of the last page requested. initData increments it before asking, so the first
     * request is page 1, and a failure or missing token steps it back.
     */
    private int mPage = 0;
    /**
     * True from initData until a success or error callback returns; both the scroll listener and
     * the refresh runnable wait on it.
     */
    private boolean isLoaing = false;
    /**
     * How many rows may remain below the visible window before the next page is requested.
     */
    private int visibleThreshold = 5;
    /**
     * Set while the screen is created or resumed and cleared in onPause; the callbacks skip all
     * view work when it is false but still reset the loading flags.
     */
    static boolean active = false;
    private BroadcastReceiver MyReceiver = null;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * When true, the next successful result clears historyModels before adding, so a refresh
     * replaces rows instead of appending to them.
     */
    static boolean is_swipe_loading = false;
    /**
     * Guards the error dialog's OK handler against being entered again while it dismisses.
     */
    boolean isClickedOK = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(this.getResources().getColor(R.color.colorWhite));
        active = true;
        setContentView(R.layout.activity_log_notification);
        // getStringExtra returns null when an extra is missing, which replaces the empty-string
        // defaults.
        mDeviceId = getIntent().getStringExtra("DeviceId");
        mDeviceTitle = getIntent().getStringExtra("DeviceTitle");
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.item_title_action_bar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView txtTitle = findViewById(R.id.tvTitle);
        txtTitle.setText(mDeviceTitle);
        // gọi đến presenter để gọi api
        notificationPresenterImpl = new NotificationPresenterImpl(this, this);

        listViewNoti = findViewById(R.id.listViewNoti);
        mSwipeRefreshLayout = findViewById(R.id.mSwipeRefreshLayout);
        initData();

        listViewNoti.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Loads when the rows below the window, total minus first minus visible, are at
                // most visibleThreshold. With 20 total and 8 visible, first 7 leaves 5 rows and
                // loads, while first 6 leaves 6 rows and does not. An empty list (0, 0, 0) also
                // qualifies.
                if (!(totalItemCount - visibleItemCount > firstVisibleItem + visibleThreshold)) {

                    if (!isLoaing) {
                        // Clearing the flag makes the result append to the existing rows rather
                        // than replace them.
                        is_swipe_loading = false;
                        initData();
                    }
                }
            }
        });
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorTextIHome));
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Waits for a page request still in flight so its result is not taken
                        // for the refreshed page 1.
                        if (isLoaing) {
                            new Handler().postDelayed(this, 600);
                            return;
                        }
                        mSwipeRefreshLayout.setRefreshing(false);
                        // Reset to 0 so initData asks for page 1 again; is_swipe_loading then
                        // makes the success callback drop the old rows first.
                        mPage = 0;
                        is_swipe_loading = true;
                        initData();
                    }
                }, 600);
            }
        });
    }

    @Override
    protected void onResume() {
        active = true;
        // A new receiver is registered on every resume and unregistered on every pause, so the two
        // calls stay paired.
        RegisterBroadcastReceiver();
        super.onResume();
    }

    private void RegisterBroadcastReceiver() {
        // Hides the connectivity error overlay each time the screen resumes; the null check covers
        // a layout without that view.
        RelativeLayout rlLoading = findViewById(R.id.rlLoadingErrorInternet);

        if (rlLoading != null) {
            rlLoading.setVisibility(View.GONE);
        }
        // Create the receiver
        MyReceiver = new MyBroadcastCheckInternet();
        broadcastIntent();
    }

    public void broadcastIntent() {
        if (MyReceiver != null)
            registerReceiver(MyReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onPause() {
        active = false;
        // The catch absorbs the IllegalArgumentException that unregisterReceiver throws for a
        // receiver that is not registered.
        try {
            if (MyReceiver != null)
                this.unregisterReceiver(this.MyReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    private void initData() {
        mPage = mPage + 1;
        isLoaing = true;
        try {
            String mToken = ResourceUtils.GetUserToken(NotificationActivity.this);
            // Without a stored token nothing is requested, so the page number and loading flag are
            // rolled back and a later scroll or refresh tries the same page.
            if (mToken != null && !mToken.isEmpty()) {
                // The page goes out as a decimal string, so mPage 3 becomes "3".
                notificationPresenterImpl.getDataHistoryDeviceDetail(mToken, mDeviceId, mPage + "");
            }
            else {
                mPage--;
                isLoaing = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccessDataHistoryDeviceDetail(List<HistoryModel> historyModelList) {
        if (active) {
            if (historyModelList != null && historyModelList.size() > 0) {
                // Captures the first visible row and its pixel offset from the top padding,
                // because setAdapter below resets the scroll position.
                int index = listViewNoti.getFirstVisiblePosition();
                View v = listViewNoti.getChildAt(0);
                int top = (v == null) ? 0 : (v.getTop() - listViewNoti.getPaddingTop());

                if (is_swipe_loading) {
                    if (historyModels != null && historyModels.size() > 0)
                        historyModels.clear();
                }

                historyModels.addAll(historyModelList);
                Log.e(TAG,"SIZE"+historyModelList.size());
                notificationByTimeAdapter = new NotificationByTimeAdapter(this, historyModels);
                listViewNoti.setAdapter(notificationByTimeAdapter);
                notificationByTimeAdapter.notifyDataSetChanged();
                Log.e("indexxxx",""+index);
                // Restores the saved position so adding a page does not jump the view. For
                // example, index 12 with top -30 puts row 12 back 30 px above the list's top edge.
                listViewNoti.setSelectionFromTop(index,top);
            } else {
                // An empty page leaves the existing rows untouched; the adapter is cleared only
                // when no page has been shown yet.
                if (notificationByTimeAdapter == null) {
                    listViewNoti.setAdapter(null);
                }
            }
        }
        // Reset outside the active check so a reply that arrives after onPause still releases the
        // loading guard.
        isLoaing = false;
        is_swipe_loading = false;

    }

    @Override
    public void onErrorDataHistoryDeviceDetail(String error) {

        if (active) {

            // Builds a non-cancelable dialog from a custom layout on a transparent window
            // background, so only the layout's own shape shows.
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final View dialogView = getLayoutInflater().inflate(R.layout.dialog_notificaton, null);
            builder.setView(dialogView);
            final AlertDialog alertDialog = builder.create();
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialog.setCancelable(false);
            alertDialog.show();
            // Width is 75% of the screen, so a 1080 px wide display gives an 810 px dialog.
            int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
            alertDialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
            TextView txtMessage = dialogView.findViewById(R.id.txtMessage);
            TextView txtOK = dialogView.findViewById(R.id.txtOk);
            txtMessage.setText(error);
            txtOK.setOnClickListener(new View.OnClickListener() {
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
        // Steps the page back so the next scroll asks again for the page that failed.
        mPage--;
        isLoaing = false;
        is_swipe_loading = false;

    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * This screen requests only device history detail, so the presenter's other result callbacks
     * are left empty.
     */
    @Override
    public void onSuccessDataDeviceHistory(List<DeviceModel> deviceModelList) {

    }

    @Override
    public void onErrorDataDeviceHistory(String error) {

    }

    @Override
    public void onSuccessDataHistorySystem(List<HistorySystemModel> historySystemModels) {

    }

    @Override
    public void onErrorDataHistorySystem(String error) {

    }
}
