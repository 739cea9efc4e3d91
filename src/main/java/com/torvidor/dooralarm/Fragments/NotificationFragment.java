/*
 * Shows the user's notification history as one of three lists: per-device entries, all history
 * entries, or system entries. A popup under the filter button picks which list is visible. Each
 * load gets the user token and language code and asks a NotificationPresenterImpl for data,
 * passing itself as the view. The presenter answers through the onSuccess/onError callbacks, which
 * fill the list's data and notify its adapter. All three lists share one page counter and one
 * in-flight flag. Scrolling near the bottom loads the next page, and pull-to-refresh reloads from
 * page 1.
 */
package com.torvidor.dooralarm.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torvidor.dooralarm.Adapter.DeviceNotificationAdapter;
import com.torvidor.dooralarm.Adapter.NotificationDeviceAdapter;
import com.torvidor.dooralarm.Adapter.NotificationShowAllAdapter;
import com.torvidor.dooralarm.Adapter.NotificationSystemAdapter;
import com.torvidor.dooralarm.Models.DeviceModel;
import com.torvidor.dooralarm.Models.HistoryModel;
import com.torvidor.dooralarm.Models.HistorySystemModel;
import com.torvidor.dooralarm.NotificationTab.NotificationPresenter;
import com.torvidor.dooralarm.NotificationTab.NotificationPresenterImpl;
import com.torvidor.dooralarm.NotificationTab.NotificationView;
import com.torvidor.dooralarm.R;
import com.torvidor.dooralarm.Utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class NotificationFragment extends Fragment implements NotificationView {
    private String TAG = "FragmentNotification";
    /**
     * recycleViewDevice is shown and hidden directly, while the other two lists are shown and
     * hidden through the swipe-refresh layouts that wrap them.
     */
    private RecyclerView recycleViewDevice, recycleViewNotiTime, recycleViewNotisystem;
    private NotificationPresenter notificationPresenter;
    private ImageButton btnFilter;
    /**
     * The backing lists are never reassigned; the callbacks change them only with clear and addAll
     * and then notify the adapter built from the same list in onCreateView.
     */
    private ArrayList<HistoryModel> historyModelArrayList = new ArrayList<>();
    private ArrayList<HistorySystemModel> historySystemModelArrayList = new ArrayList<>();
    private ArrayList<DeviceModel> deviceModelArrayList = new ArrayList<>();
    private DeviceNotificationAdapter listDeviceNotiAdapter;
    private NotificationShowAllAdapter notificationShowAllAdapter;
    private NotificationSystemAdapter notificationSystemAdapter;
    private NotificationDeviceAdapter notificationDeviceAdapter;
    /**
     * Page counter shared by all three lists: 0 means nothing loaded yet. Each init method raises
     * it before asking for that page, and any failure lowers it again.
     */
    private int mPage = 0;
    /**
     * True from the start of a request until its callback or failure; scroll loads and refreshes
     * wait on it.
     */
    private boolean isLoading = false;
    /**
     * How many rows from the end the next page may be requested; read by both scroll listeners.
     */
    private static int vissibleThreshold = 5;
    private LayoutInflater mInflater;
    /**
     * The most recent filter popup; a new one is built on every filter tap.
     */
    private PopupWindow mDropdown = null;
    private SwipeRefreshLayout mTimeSwipeRefreshLayout, mSystemSwipeRefreshLayout;
    private int visibleThreshold = 5;
    private TextView txtTitle;
    private boolean active = false;
    /**
     * Read again from ResourceUtils on every request rather than cached.
     */
    private String userToken = "";

    /**
     * Also asks for an options menu for this fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        active = true;
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = (ConstraintLayout) inflater.inflate(R.layout.fragment_notification, container, false);
        recycleViewDevice = rootView.findViewById(R.id.recycleViewDevice);
        recycleViewNotiTime = rootView.findViewById(R.id.recycleViewNotiTime);
        recycleViewNotisystem = rootView.findViewById(R.id.recycleViewNotisystem);
        btnFilter = rootView.findViewById(R.id.btnFilter);
        txtTitle = rootView.findViewById(R.id.txtTitle);
        mTimeSwipeRefreshLayout = rootView.findViewById(R.id.mTimeSwipeRefreshLayout);
        mSystemSwipeRefreshLayout = rootView.findViewById(R.id.mSystemSwipeRefreshLayout);
        active = true;
        // The adapters and layout managers are set up once per view, with the fragment's own list
        // objects, so later callbacks only need to change those lists and notify.
        notificationDeviceAdapter = new NotificationDeviceAdapter(getActivity(), deviceModelArrayList);
        notificationShowAllAdapter = new NotificationShowAllAdapter(getActivity(), historyModelArrayList);
        notificationSystemAdapter = new NotificationSystemAdapter(getActivity(), historySystemModelArrayList);
        recycleViewDevice.setAdapter(notificationDeviceAdapter);
        recycleViewNotiTime.setAdapter(notificationShowAllAdapter);
        recycleViewNotisystem.setAdapter(notificationSystemAdapter);
        recycleViewDevice.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycleViewNotiTime.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycleViewNotisystem.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Both refresh spinners use the app's text color.
        mTimeSwipeRefreshLayout.setColorSchemeColors(
                getContext().getResources().getColor(R.color.colorTextIHome));
        mSystemSwipeRefreshLayout.setColorSchemeColors(
                getContext().getResources().getColor(R.color.colorTextIHome));
        btnFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initiatePopupWindow();
            }
        });
        // Pagination for the all-history list. The load needs the list to be unable to scroll
        // further down and also itemCount - childCount < firstVisible + 5. Example: 40 items, 8
        // attached, first visible 30: 32 < 35, so the next page is requested unless one is already
        // loading.
        recycleViewNotiTime.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Load the next page once the list reaches its bottom
                if (recycleViewNotiTime != null && !recycleViewNotiTime
                        .canScrollVertically(1) && recycleViewNotiTime.getLayoutManager() != null
                        && recycleViewNotiTime.getLayoutManager().getItemCount()
                        - ((LinearLayoutManager) recycleViewNotiTime.getLayoutManager())
                        .getChildCount() < ((LinearLayoutManager) recycleViewNotiTime
                        .getLayoutManager()).findFirstVisibleItemPosition()
                        + vissibleThreshold) {
                    Log.e(TAG, "Prepare load more");
                    if (!isLoading) {
                        initDataHistoryShowAll();
                    }
                }
            }
        });

        // Same bottom-of-list test as the all-history list, but it loads the next page of system
        // history.
        recycleViewNotisystem.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Load the next page once the list reaches its bottom
                if (recycleViewNotisystem != null && !recycleViewNotisystem
                        .canScrollVertically(1) && recycleViewNotisystem.getLayoutManager() != null
                        && recycleViewNotisystem.getLayoutManager().getItemCount()
                        - ((LinearLayoutManager) recycleViewNotisystem.getLayoutManager())
                        .getChildCount() < ((LinearLayoutManager) recycleViewNotisystem
                        .getLayoutManager()).findFirstVisibleItemPosition()
                        + vissibleThreshold) {
                    Log.e(TAG, "Prepare load more");
                    if (!isLoading) {
                        initDataHistorySystem();
                    }
                }
            }
        });
        // Pull-to-refresh for the all-history list, checked after a 600 ms delay.
        mTimeSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Waits for a page request still in flight so its result is not taken
                        // for the refreshed page 1.
                        if (isLoading) {
                            // Re-posts the same Runnable, so it keeps checking every 600 ms until
                            // isLoading clears; a failing request also clears the flag, so the
                            // loop ends either way.
                            new Handler().postDelayed(this, 600);
                            return;
                        }
                        mTimeSwipeRefreshLayout.setRefreshing(false);
                        // Resetting to 0 makes initDataHistoryShowAll ask for page 1, and the
                        // success callback then clears the old rows instead of appending.
                        mPage = 0;
                        initDataHistoryShowAll();
                    }
                }, 600);
            }
        });

        // Same delayed, waiting refresh as the all-history list, applied to system history.
        mSystemSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Waits for a page request still in flight so its result is not taken
                        // for the refreshed page 1.
                        if (isLoading) {
                            new Handler().postDelayed(this, 600);
                            return;
                        }
                        mSystemSwipeRefreshLayout.setRefreshing(false);
                        mPage = 0;
                        initDataHistorySystem();
                    }
                }, 600);
            }
        });

        return rootView;
    }

    /**
     * Builds a focusable, wrap-content popup from the filter layout and shows it below btnFilter.
     * Any exception is printed, and the method then returns whatever mDropdown already held,
     * possibly null. The caller ignores the return value.
     */
    private PopupWindow initiatePopupWindow() {
        try {
            mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = mInflater.inflate(R.layout.dialog_filter_item, null);
            final TextView itemDevice = layout.findViewById(R.id.by_device);
            final TextView itemAll = layout.findViewById(R.id.by_all);
            final TextView itemSystem = layout.findViewById(R.id.by_system);

            // Measures the popup content at its natural size before the PopupWindow is built from
            // it.
            layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            mDropdown = new PopupWindow(layout, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    true);
            mDropdown.setBackgroundDrawable(null);

            mDropdown.showAsDropDown(btnFilter, 0, 0);
            itemDevice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing its own listener stops a second tap from starting another load
                    // before the popup is dismissed. The next filter tap builds a new popup with
                    // fresh listeners.
                    itemDevice.setOnClickListener(null);
                    // Each choice resets the shared page to 0, shows only its own list, and loads
                    // page 1 of it.
                    mPage = 0;
                    recycleViewDevice.setVisibility(View.VISIBLE);
                    mTimeSwipeRefreshLayout.setVisibility(View.GONE);
                    mSystemSwipeRefreshLayout.setVisibility(View.GONE);
                    initDataDeviceHistory();

                    mDropdown.dismiss();
                }
            });
            itemAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemAll.setOnClickListener(null);
                    mPage = 0;
                    mTimeSwipeRefreshLayout.setVisibility(View.VISIBLE);
                    recycleViewDevice.setVisibility(View.GONE);
                    mSystemSwipeRefreshLayout.setVisibility(View.GONE);
                    initDataHistoryShowAll();

                    mDropdown.dismiss();
                }
            });
            itemSystem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemSystem.setOnClickListener(null);
                    mPage = 0;
                    mSystemSwipeRefreshLayout.setVisibility(View.VISIBLE);
                    recycleViewDevice.setVisibility(View.GONE);
                    mTimeSwipeRefreshLayout.setVisibility(View.GONE);
                    initDataHistorySystem();

                    mDropdown.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mDropdown;
    }

    /**
     * A hint to become visible, once the view exists, reruns onResume directly so the empty-list
     * check and first load happen again.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getView() != null) {
            onResume();
        }
    }

    /**
     * Device history sends no page number. It still raises mPage, so that after a reset to 0 the
     * success callback sees 1 and replaces the list instead of appending. A missing or empty
     * token, or an exception, undoes the page step and clears isLoading, because no callback will
     * follow.
     */
    private void initDataDeviceHistory() {
        mPage += 1;
        isLoading = true;
        try {
            userToken = ResourceUtils.GetUserToken(getActivity());
            if (userToken != null && !userToken.isEmpty()) {
                // A new presenter is made for every request, with this fragment as the view that
                // gets the result.
                notificationPresenter = new NotificationPresenterImpl(this, getActivity());
                notificationPresenter.getDataDeviceHistory(userToken, ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(getActivity())));
            } else {
                mPage -= 1;
                isLoading = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            mPage -= 1;
            isLoading = false;
        }

    }

    /**
     * Asks for the next page of all history. Example: mPage 2 becomes 3 and "3" is sent with the
     * language code. Without a token, or on an exception, mPage returns to 2 so the same page can
     * be asked for again.
     */
    private void initDataHistoryShowAll() {
        mPage += 1;
        isLoading = true;
        try {
            userToken = ResourceUtils.GetUserToken(getActivity());
            if (userToken != null && !userToken.isEmpty()) {
                notificationPresenter = new NotificationPresenterImpl(this, getActivity());
                notificationPresenter.getDataHistoryShowAll(userToken,
                        String.valueOf(mPage),
                        ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(getActivity())));
            } else {
                mPage -= 1;
                isLoading = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            mPage -= 1;
            isLoading = false;
        }
    }

    /**
     * Same paging and rollback as initDataHistoryShowAll, but it asks for system history and its
     * result arrives in onSuccessDataHistorySystem.
     */
    private void initDataHistorySystem() {
        mPage += 1;
        isLoading = true;
        try {
            userToken = ResourceUtils.GetUserToken(getActivity());
            if (userToken != null && !userToken.isEmpty()) {
                notificationPresenter = new NotificationPresenterImpl(this, getActivity());
                notificationPresenter.getDataHistorySystem(userToken, String.valueOf(mPage),
                        ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(getActivity())));
            } else {
                mPage -= 1;
                isLoading = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            mPage -= 1;
            isLoading = false;
        }
    }

    @Override
    public void onPause() {
        // Marks the fragment inactive before the platform pause runs.
        active = false;
        super.onPause();
    }

    /**
     * Re-enables the filter button and resets the title on each resume. Device history is loaded
     * only when all three lists are empty, so the first showing lands on the device list and later
     * resumes keep whatever list and rows were already shown.
     */
    @Override
    public void onResume() {
        btnFilter.setEnabled(true);
        active = true;
        Log.e("Action", "OnResumeFragmentNotify");
        txtTitle.setText(getResources().getString(R.string.noti_title));
        if (historyModelArrayList == null ||
                historyModelArrayList.size() <= 0) {
            if (historySystemModelArrayList == null ||
                    historySystemModelArrayList.size() <= 0) {
                if (deviceModelArrayList == null ||
                        deviceModelArrayList.size() <= 0) {
                    recycleViewDevice.setVisibility(View.VISIBLE);
                    mTimeSwipeRefreshLayout.setVisibility(View.GONE);
                    mSystemSwipeRefreshLayout.setVisibility(View.GONE);
                    initDataDeviceHistory();
                }
            }
        }
        super.onResume();
    }

    /**
     * Results from this callback go into the all-history list. Page 1 replaces its rows and later
     * pages append, for example 20 kept rows plus 20 new ones gives 40. Clearing isLoading at the
     * end lets the scroll listener and a waiting refresh go on.
     */
    @Override
    public void onSuccessDataHistoryDeviceDetail(List<HistoryModel> historyModelArrayList1) {
        if (mPage == 1) {
            if (historyModelArrayList != null &&
                    historyModelArrayList.size() > 0) {
                historyModelArrayList.clear();
            }
        }
        historyModelArrayList.addAll(historyModelArrayList1);
        // The null check covers a callback arriving when no adapter has been built yet.
        if (notificationShowAllAdapter != null) {
            notificationShowAllAdapter.notifyDataSetChanged();
        }
        Log.e(TAG, "----" + historyModelArrayList.size());
        isLoading = false;
    }

    @Override
    public void onErrorDataHistoryDeviceDetail(String error) {
        // Undoes the page step made before the request, so the next scroll asks for the same page
        // again.
        mPage -= 1;
        isLoading = false;
    }

    /**
     * Page 1 replaces the device rows; any other page value appends to them.
     */
    @Override
    public void onSuccessDataDeviceHistory(List<DeviceModel> deviceModels) {
        if (mPage == 1) {
            if (deviceModelArrayList != null &&
                    deviceModelArrayList.size() > 0) {
                deviceModelArrayList.clear();
            }
        }
        deviceModelArrayList.addAll(deviceModels);
        if (notificationDeviceAdapter != null) {
            notificationDeviceAdapter.notifyDataSetChanged();
        }
        Log.e(TAG, "----" + deviceModelArrayList.size());
        isLoading = false;
    }

    @Override
    public void onErrorDataDeviceHistory(String error) {
        // Rolls the shared page back and frees the in-flight flag, just like the other error
        // callbacks.
        mPage -= 1;
        isLoading = false;
    }

    /**
     * Page 1 replaces the system rows and later pages append, then the system adapter is told to
     * redraw.
     */
    @Override
    public void onSuccessDataHistorySystem(List<HistorySystemModel> historyModels) {
        if (mPage == 1) {
            if (historySystemModelArrayList != null &&
                    historySystemModelArrayList.size() > 0) {
                historySystemModelArrayList.clear();
            }
        }
        historySystemModelArrayList.addAll(historyModels);
        if (notificationSystemAdapter != null) {
            notificationSystemAdapter.notifyDataSetChanged();
        }
        Log.e(TAG, "----" + historySystemModelArrayList.size());
        isLoading = false;
    }

    @Override
    public void onErrorDataHistorySystem(String error) {
        // Rolls back the page step for the failed system request so the next scroll retries it.
        mPage -= 1;
        isLoading = false;
    }
}
