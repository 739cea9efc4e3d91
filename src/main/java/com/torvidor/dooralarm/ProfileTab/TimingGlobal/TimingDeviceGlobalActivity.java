/*
 * Shows the user's global timing schedules in a list loaded from the server, and lets the user
 * open one for editing, add one through the menu, delete one by long press, switch one on or off,
 * or apply all of them with one button. GetTiming fills arrTimingCalendar and copies its rows into
 * arrOldTimingCalendar. DeleteTiming removes a row from the shown list before the server answers,
 * and rebuilds the list from that copy when the delete is refused or fails. The list is requested
 * again in every onResume, so changes made in the edit and add screens appear on return. Server
 * callbacks check active before touching views, and several boolean flags stop repeated taps from
 * opening a second dialog or screen.
 */
package com.torvidor.dooralarm.ProfileTab.TimingGlobal;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.torvidor.dooralarm.Adapter.TimingDeviceGlobalAdapter;
import com.torvidor.dooralarm.BroadcastReceiver.MyBroadcastCheckInternet;
import com.torvidor.dooralarm.HomeTab.Device.DeviceSetting.TimingSetting.TimingSwitchInterface;
import com.torvidor.dooralarm.Models.TiminGlobalModel;
import com.torvidor.dooralarm.Models.UltisModel;
import com.torvidor.dooralarm.R;
import com.torvidor.dooralarm.Retrofit.APIService;
import com.torvidor.dooralarm.Retrofit.RetrofitClient;
import com.torvidor.dooralarm.Utils.ResourceUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Passes itself as the third argument of every TimingDeviceGlobalAdapter it creates.
 * ActionClickSwitch is the TimingSwitchInterface method that sends a schedule's on or off state to
 * the server.
 */
public class TimingDeviceGlobalActivity extends AppCompatActivity implements TimingSwitchInterface {

    private ListView mainListView;

    /**
     * Rows shown in the list. GetTiming replaces this reference on each successful parse and hands
     * that same object to a new adapter. DeleteTiming and the rollback paths edit it in place with
     * remove, clear and addAll, so the object the adapter was built with is the one that changes.
     */
    private List<TiminGlobalModel> arrTimingCalendar = new ArrayList<>();
    /**
     * Copy of the last non-empty server list, used to undo a delete. It holds the same row objects
     * as arrTimingCalendar, not copies, so a row changed through ActionClickSwitch is changed here
     * too. Only GetTiming refills it, and only a confirmed delete removes from it.
     */
    private List<TiminGlobalModel> arrOldTimingCalendar = new ArrayList<>();


    /**
     * Rebuilt in GetTiming on each non-empty load and in ActionClickSwitch on each reset.
     * DeleteTiming reuses whichever instance is current. It stays null until the first non-empty
     * load, and the delete paths reach it only after a list has been shown.
     */
    private TimingDeviceGlobalAdapter timingDeviceGlobalAdapter;

    /**
     * Connectivity listener, created anew in each onResume and unregistered in onPause. It is null
     * until the first resume.
     */
    private BroadcastReceiver MyReceiver = null;

    /**
     * Belongs to this instance, so a screen rebuilt after a turn does not wake the old one's
     * callbacks. Server callbacks check it and skip UI work once the screen has been paused.
     */
    boolean active;

    /**
     * Hidden in onCreate and shown only once a load returns at least one row. It is set INVISIBLE
     * rather than GONE when the list becomes empty.
     */
    private Button btnApplyAll;

    /**
     * Guards the add menu item so a quick second tap does not start a second
     * NewTimingDeviceGlobalActivity. It is cleared in onResume and by the Cancel buttons of both
     * confirmation dialogs.
     */
    Boolean isClicked = false;


    /**
     * Read from ResourceUtils in initData and again in each onResume, and used for loading,
     * deleting and applying all. ActionClickSwitch reads the token itself instead.
     */
    private String userToken;

    private TextView txtIntro;

    /**
     * Guards the apply-all button against opening a second confirmation dialog. It is cleared by
     * either dialog button, by closing an error dialog, by a refused or failed apply-all request,
     * and in onResume.
     */
    private boolean isClickedBtn = false;
    private String TAG = "TimmingGlobal";

    boolean isClickedOK = false;
    boolean isClickedCANCEL = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = this.getWindow();

        // The flag lets the window paint its own status bar background, which setStatusBarColor
        // needs. The light-status-bar mode draws dark icons so they stay visible on the white bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(this.getResources().getColor(R.color.colorWhite));

        setContentView(R.layout.activity_timing_device_global);

        active = true;

        btnApplyAll = findViewById(R.id.btnApplyAll);
        // Stays hidden until GetTiming finds at least one schedule, so apply-all cannot be tapped
        // on an empty or not-yet-loaded list.
        btnApplyAll.setVisibility(View.GONE);

        // Replaces the default title with the custom view item_title_action_bar. The up arrow's
        // tap arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.item_title_action_bar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView tvTitle = findViewById(R.id.tvTitle);

        txtIntro = findViewById(R.id.txtIntro);

        tvTitle.setText(getResources().getString(R.string.me_timming_global));

        // The intro text is shown only when a load or a delete leaves no schedules.
        txtIntro.setVisibility(View.GONE);

        mainListView = findViewById(R.id.MainListView);
        // initData requests the list once here. onResume, which always follows onCreate, requests
        // it again, so a fresh start makes two GetTiming calls and the later reply rebuilds the
        // adapter.
        initData();

        // A long press asks for confirmation in a two-button dialog, and only OK calls
        // DeleteTiming with the id of the row at the pressed position.
        mainListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(TimingDeviceGlobalActivity.this);
                LayoutInflater inflater = getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.dialog_notification_action, null);
                builder.setView(dialogView);
                final AlertDialog alertDialog = builder.create();
                // Clears the dialog window's background so only the inflated layout's own
                // background is drawn.
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // With cancel turned off, back and outside taps do not close the dialog. It ends
                // only through Cancel or OK, whose handlers reset the tap flags.
                alertDialog.setCancelable(false);
                alertDialog.show();
                // Sizes the dialog to 75 percent of the screen width after show(), once its window
                // exists. For a 1080-pixel-wide screen that is (int) 810.0 = 810 pixels, with the
                // height following the content.
                int newWidth_admin = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
                alertDialog.getWindow().setLayout(newWidth_admin, WindowManager.LayoutParams.WRAP_CONTENT);
                TextView txtMessage = dialogView.findViewById(R.id.txtMessage);
                TextView txtCancel = dialogView.findViewById(R.id.txtCancel);
                TextView txtOk = dialogView.findViewById(R.id.txtOk);
                txtMessage.setText(getResources().getString(R.string.dialog_delete_timing));
                txtCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancel clears isClicked and isClickedBtn, so both the add menu item and
                        // the apply-all button respond again.
                        if (!isClickedCANCEL){
                            isClickedCANCEL = true;
                            isClicked = false;
                            alertDialog.dismiss();
                            isClickedCANCEL = false;
                            isClickedBtn = false;
                        }
                    }
                });
                txtOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!isClickedOK) {
                            isClickedOK = true;
                            alertDialog.dismiss();
                            // The id is read from the row at the pressed position when OK is
                            // tapped. DeleteTiming then finds the row by that id rather than by
                            // position.
                            DeleteTiming(userToken, arrTimingCalendar.get(position).getId());
                            isClickedOK = false;
                            isClickedBtn = false;
                        }
                    }
                });
                // Returning true consumes the long press, so the item click that opens the editor
                // does not also fire.
                return true;
            }
        });


        mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list stays disabled until onResume re-enables it, so a second tap cannot
                // start another editor while the first is opening.
                mainListView.setEnabled(false);

                Intent mIntent = new Intent(TimingDeviceGlobalActivity.this, EditTimingDeviceGlobalActivity.class);
                // The whole row is sent as a Serializable extra under "timingObject". The cast
                // requires TiminGlobalModel to implement Serializable.
                mIntent.putExtra("timingObject", (Serializable) arrTimingCalendar.get(position));
                Log.e("UpdateTimmingGlobal", arrTimingCalendar.get(position).getIs_arm());
                startActivity(mIntent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        btnApplyAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isClickedBtn is set before the dialog opens, so a second tap while it shows does
                // nothing. Both buttons of the dialog clear it.
                if (!isClickedBtn) {
                    isClickedBtn = true;
                    AlertDialog.Builder builder = new AlertDialog.Builder(TimingDeviceGlobalActivity.this);
                    LayoutInflater inflater = getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.dialog_notification_action, null);
                    builder.setView(dialogView);
                    final AlertDialog alertDialog = builder.create();
                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                    int newWidth_admin = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
                    alertDialog.getWindow().setLayout(newWidth_admin, WindowManager.LayoutParams.WRAP_CONTENT);
                    TextView txtMessage = dialogView.findViewById(R.id.txtMessage);
                    TextView txtCancel = dialogView.findViewById(R.id.txtCancel);
                    TextView txtOk = dialogView.findViewById(R.id.txtOk);
                    // Reuses the delete dialog layout, with its own message and button texts.
                    txtMessage.setText(getResources().getString(R.string.timing_global_all));
                    txtCancel.setText(getResources().getString(R.string.timing_alarm_deny));
                    txtOk.setText(getResources().getString(R.string.timing_alarm_accept));
                    txtCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!isClickedCANCEL){
                                isClickedCANCEL = true;
                                isClicked = false;
                                alertDialog.dismiss();
                                isClickedCANCEL = false;
                                isClickedBtn = false;
                            }
                        }
                    });
                    txtOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!isClickedOK) {
                                isClickedOK = true;
                                alertDialog.dismiss();
                                // Starts the request and clears isClickedBtn at once, before any
                                // reply arrives, so the button can be tapped again while the
                                // request is running.
                                UpdateAllTiming(userToken);
                                isClickedOK = false;
                                isClickedBtn = false;
                            }
                        }
                    });

                }

            }
        });

    }

    /**
     * Loads the list only when the stored token is present and not empty. Any exception from
     * reading the token is logged, and this call then does nothing more.
     */
    private void initData() {
        try {
            userToken = ResourceUtils.GetUserToken(TimingDeviceGlobalActivity.this);
            if (userToken != null && !userToken.isEmpty()) {
                GetTiming(userToken);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        // menu_add_phone supplies the add_phone item, which this screen uses to open
        // NewTimingDeviceGlobalActivity.
        inflater.inflate(R.menu.menu_add_phone, menu);
        return true;
    }

    /**
     * Hides the no-internet layout if the current layout has one, then registers a fresh
     * connectivity receiver. It is called from each onResume and paired with the unregister in
     * onPause.
     */
    private void RegisterBroadcastReceiver() {
        RelativeLayout rlErrorInternet = findViewById(R.id.rlLoadingErrorInternet);
        if (rlErrorInternet != null) {
            rlErrorInternet.setVisibility(View.GONE);
        }

        MyReceiver = new MyBroadcastCheckInternet();
        broadcastIntent();
    }

    public void broadcastIntent() {
        if (MyReceiver != null) {
            // Listens for the platform CONNECTIVITY_ACTION broadcast. The reaction to a change
            // happens in MyBroadcastCheckInternet's receive method.
            registerReceiver(MyReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @Override
    public void onPause() {
        // Cleared first, so any server reply arriving after this point leaves the views alone.
        active = false;
        try {
            if (MyReceiver != null) {
                // Wrapped in try because unregisterReceiver throws IllegalArgumentException for a
                // receiver that is not registered. The error is only logged.
                unregisterReceiver(MyReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Finishes and plays the slide pair opposite to the one used when screens are opened from
        // here.
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.add_phone) {
            // isClicked blocks a second start until onResume clears it on return. The item is
            // still reported as handled.
            if (!isClicked) {
                isClicked = true;
                startActivity(new Intent(TimingDeviceGlobalActivity.this, NewTimingDeviceGlobalActivity.class));
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
            return true;

        }
        // The action bar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the user's schedules and, if the screen is still active, shows them or the empty
     * state. A failed call or a non-2xx reply changes nothing, so the list keeps what it last
     * showed.
     */
    public void GetTiming(String userToken) {
        Log.e(TAG, "door_alarm_idend_time");
        APIService mAPIService = RetrofitClient.GetClient().create(APIService.class);


        int languageType = ResourceUtils.GetUserLanguage(TimingDeviceGlobalActivity.this);
        String languageCode = ResourceUtils.GetUserLanguageCode(languageType);

        mAPIService.GetTimmingGlobalCustomer(userToken).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Replies arriving while the screen is paused are dropped entirely. The next
                // onResume requests the list again.
                if (response.isSuccessful()) {
                    if (active) {
                        try {
                            String json = response.body().string();
                            UltisModel getObjJson = UltisModel.fromJson(json);
                            Log.e(TAG, json);
                            // The parse result replaces the field, and a null result is handled
                            // like an empty list.
                            arrTimingCalendar = TiminGlobalModel.GetDataFromJson(json);
                            if (arrTimingCalendar != null) {
                                if (arrTimingCalendar.size() > 0) {
                                    // The snapshot is emptied and refilled with the new rows, so
                                    // after each non-empty load both lists hold the same rows in
                                    // the same order. An empty or null load leaves the snapshot as
                                    // it was.
                                    if (arrOldTimingCalendar != null && arrOldTimingCalendar.size() > 0) {
                                        arrOldTimingCalendar.clear();
                                    }

                                    arrOldTimingCalendar.addAll(arrTimingCalendar);

                                    mainListView.setVisibility(View.VISIBLE);
                                    btnApplyAll.setVisibility(View.VISIBLE);
                                    txtIntro.setVisibility(View.GONE);
                                    // A new adapter is built for every load because
                                    // arrTimingCalendar is a new list object after each parse.
                                    timingDeviceGlobalAdapter = new TimingDeviceGlobalAdapter(TimingDeviceGlobalActivity.this, arrTimingCalendar, TimingDeviceGlobalActivity.this);
                                    mainListView.setAdapter(timingDeviceGlobalAdapter);
                                    timingDeviceGlobalAdapter.notifyDataSetChanged();
                                } else {
                                    // Empty state: no adapter, the apply-all button hidden but
                                    // still taking its space, and the intro text shown.
                                    mainListView.setAdapter(null);
                                    btnApplyAll.setVisibility(View.INVISIBLE);
                                    txtIntro.setVisibility(View.VISIBLE);
                                }
                            } else {
                                mainListView.setAdapter(null);
                                btnApplyAll.setVisibility(View.INVISIBLE);
                                txtIntro.setVisibility(View.VISIBLE);
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }

            // Network failures are ignored here, and the next onResume tries again.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * Removes the row locally first, then asks the server; the snapshot decides what the list
     * returns to if the server does not confirm. For example, with [A, B, C] shown and in the
     * snapshot, deleting B shows [A, C] at once. An OK status removes B from the snapshot. A
     * refused status, a non-2xx reply or a failed call refills the list from the snapshot, showing
     * [A, B, C] again.
     */
    public void DeleteTiming(String userToken, String calendar_id) {

        int indexRemove = -1;

        // Finds the row by id and removes only the first match. If no row has that id, indexRemove
        // stays -1, nothing changes locally, and the request is still sent.
        for(int i = 0; i < arrTimingCalendar.size(); i++) {
            if(arrTimingCalendar.get(i).getId().equals(calendar_id)){
                indexRemove = i;
                break;
            }
        }
        if(indexRemove > -1){
            arrTimingCalendar.remove(indexRemove);
            // Removing the last row switches to the empty state at once. Otherwise the existing
            // adapter is set again and told its list changed.
            if(arrTimingCalendar.size() == 0){
                mainListView.setAdapter(null);
                btnApplyAll.setVisibility(View.INVISIBLE);
                txtIntro.setVisibility(View.VISIBLE);
            }else{
                mainListView.setAdapter(timingDeviceGlobalAdapter);
                timingDeviceGlobalAdapter.notifyDataSetChanged();
            }
        }

        Log.e(TAG, "calendar_id"+calendar_id);
        APIService mAPIService = RetrofitClient.GetClient().create(APIService.class);

        int languageType = ResourceUtils.GetUserLanguage(TimingDeviceGlobalActivity.this);
        String languageCode = ResourceUtils.GetUserLanguageCode(languageType);

        // Unlike GetTiming, this request also sends the languageCode taken from ResourceUtils.
        mAPIService.DeleteTimmingGlobalCustomer(userToken, calendar_id, languageCode).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    if (active) {
                        try {
                            UltisModel getObjJson = UltisModel.fromJson(response.body().string());

                            // Only a status code equal to STATUS_CODE_OK counts as success, even
                            // when the HTTP status is 2xx. On success the deleted row leaves the
                            // snapshot; rows still being deleted stay in it.
                            if (getObjJson.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)) {
                                // Removes only the first snapshot entry with this id, matching the
                                // single removal from the shown list.
                                for (int i = 0; i < arrOldTimingCalendar.size(); i++) {
                                    if (arrOldTimingCalendar.get(i).getId().equals(calendar_id)) {
                                        arrOldTimingCalendar.remove(i);
                                        break;
                                    }
                                }
                            } else {
                                // On a refused delete, the server's message is shown in a
                                // one-button dialog before the list is rolled back below.
                                AlertDialog.Builder builder = new AlertDialog.Builder(TimingDeviceGlobalActivity.this);
                                LayoutInflater inflater = getLayoutInflater();
                                View dialogView = inflater.inflate(R.layout.dialog_notificaton, null);
                                builder.setView(dialogView);
                                final AlertDialog alertDialog = builder.create();
                                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                alertDialog.setCancelable(false);
                                alertDialog.show();
                                int newWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
                                alertDialog.getWindow().setLayout(newWidth, WindowManager.LayoutParams.WRAP_CONTENT);
                                TextView txtMessage = dialogView.findViewById(R.id.txtMessage);
                                TextView txtOk = dialogView.findViewById(R.id.txtOk);
                                txtMessage.setText(getObjJson.getMessage());
                                txtOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (!isClickedOK) {
                                            isClickedOK = true;
                                            alertDialog.dismiss();
                                            isClickedOK = false;
                                            isClickedBtn = false;
                                        }
                                    }
                                });
                                // Rollback: the shown list is emptied and refilled from the
                                // snapshot in place, keeping the object the adapter was built
                                // with. The snapshot itself is not changed.
                                if (arrTimingCalendar != null && arrTimingCalendar.size() > 0) {
                                    arrTimingCalendar.clear();
                                }
                                arrTimingCalendar.addAll(arrOldTimingCalendar);

                                // If the snapshot is empty too, only the adapter is removed. The
                                // button and the intro keep the state DeleteTiming left them in.
                                if (arrTimingCalendar != null && arrTimingCalendar.size() == 0) {
                                    mainListView.setAdapter(null);
                                } else {
                                    mainListView.setAdapter(timingDeviceGlobalAdapter);
                                    timingDeviceGlobalAdapter.notifyDataSetChanged();
                                    btnApplyAll.setVisibility(View.VISIBLE);
                                    txtIntro.setVisibility(View.GONE);
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    // A non-2xx reply rolls back the same way but shows no message.
                    if (active) {
                        if (arrTimingCalendar != null && arrTimingCalendar.size() > 0) {
                            arrTimingCalendar.clear();
                        }
                        arrTimingCalendar.addAll(arrOldTimingCalendar);

                        if (arrTimingCalendar != null && arrTimingCalendar.size() == 0) {
                            mainListView.setAdapter(null);
                        } else {
                            mainListView.setAdapter(timingDeviceGlobalAdapter);
                            timingDeviceGlobalAdapter.notifyDataSetChanged();
                            btnApplyAll.setVisibility(View.VISIBLE);
                            txtIntro.setVisibility(View.GONE);
                        }
                    }
                }
            }

            // A failed call, such as one made with no network, also rolls back silently if the
            // screen is still active.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (active) {
                    if (arrTimingCalendar != null && arrTimingCalendar.size() > 0) {
                        arrTimingCalendar.clear();
                    }
                    arrTimingCalendar.addAll(arrOldTimingCalendar);

                    if (arrTimingCalendar != null && arrTimingCalendar.size() == 0) {
                        mainListView.setAdapter(null);
                    } else {
                        mainListView.setAdapter(timingDeviceGlobalAdapter);
                        timingDeviceGlobalAdapter.notifyDataSetChanged();
                        btnApplyAll.setVisibility(View.VISIBLE);
                        txtIntro.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Sends the UpdateAllTiming request with the token and languageCode. On an OK status the
     * screen closes with the back animation; otherwise the server's message is shown. Any refused,
     * non-2xx or failed reply clears isClickedBtn.
     */
    public void UpdateAllTiming(String userToken) {

        APIService mAPIService = RetrofitClient.GetClient().create(APIService.class);


        int languageType = ResourceUtils.GetUserLanguage(TimingDeviceGlobalActivity.this);
        String languageCode = ResourceUtils.GetUserLanguageCode(languageType);

        mAPIService.UpdateAllTiming(userToken, languageCode).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    if (active) {
                        try {
                            UltisModel getObjJson = UltisModel.fromJson(response.body().string());

                            if (getObjJson.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)) {
                                finish();
                                overridePendingTransition(R.anim.left_in, R.anim.right_out);
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(TimingDeviceGlobalActivity.this);
                                LayoutInflater inflater = getLayoutInflater();
                                View dialogView = inflater.inflate(R.layout.dialog_notificaton, null);
                                builder.setView(dialogView);
                                final AlertDialog alertDialog = builder.create();
                                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                alertDialog.setCancelable(false);
                                alertDialog.show();
                                int newWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
                                alertDialog.getWindow().setLayout(newWidth, WindowManager.LayoutParams.WRAP_CONTENT);
                                TextView txtMessage = dialogView.findViewById(R.id.txtMessage);
                                TextView txtOk = dialogView.findViewById(R.id.txtOk);
                                txtMessage.setText(getObjJson.getMessage());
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
                                // Cleared as soon as the message dialog is shown, not when it is
                                // closed.
                                isClickedBtn = false;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    // Non-2xx replies and failures clear the flag without checking active, since
                    // they touch no view.
                    isClickedBtn = false;
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                isClickedBtn = false;
            }
        });
    }

    @Override
    protected void onResume() {
        // Every return to this screen resets the tap guards and re-enables the list that a row tap
        // disabled. It also registers the connectivity receiver and reloads the schedules, so
        // edits made in the edit or add screen show up here.
        isClickedBtn = false;
        active = true;

        mainListView.setEnabled(true);
        isClicked = false;
        RegisterBroadcastReceiver();

        try {
            userToken = ResourceUtils.GetUserToken(TimingDeviceGlobalActivity.this);
            // With the display options set in onCreate, the action bar shows the custom view
            // rather than this activity title.
            setTitle(getResources().getString(R.string.title_time_list_activity));
            if (userToken != null && !userToken.isEmpty()) {
                GetTiming(userToken);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onResume();
    }

    @Override
    public void ActionClickSwitch(String CalendarId, boolean isChecked, int pos) {
        // The row is kept rather than its position, which a delete or reload can move before the
        // reply comes back.
        final TiminGlobalModel row = arrTimingCalendar.get(pos);
        // isCheck is the value the row is set to if the server does not accept the change: "0"
        // when the switch was turned on, "1" when it was turned off.
        String isCheck;
        if (isChecked) {
            isCheck = "0";
        } else {
            isCheck = "1";
        }
        // Turning on uses UpdateTimmingActive and turning off uses UpdateTimmingUnActive. Both
        // branches handle replies the same way.
        if (isChecked) {

            Log.e(TAG, CalendarId);
            APIService mAPIService = RetrofitClient.GetClient().create(APIService.class);

            int languageType = ResourceUtils.GetUserLanguage(TimingDeviceGlobalActivity.this);
            String languageCode = ResourceUtils.GetUserLanguageCode(languageType);

            // The token is read again from ResourceUtils for each toggle rather than taken from
            // userToken.
            mAPIService.UpdateTimmingActive(ResourceUtils.GetUserToken(TimingDeviceGlobalActivity.this), CalendarId, languageCode).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        if (active) {
                            Log.e(TAG, response.toString());
                            try {
                                UltisModel getObjJson = UltisModel.fromJson(response.body().string());
                                // An OK status needs no local change. Any other status sets the
                                // row to isCheck, redraws the list and shows the server's message.
                                if (!getObjJson.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)) {
                                    row.setIs_active(isCheck);
                                    // A new adapter is built over arrTimingCalendar and set again,
                                    // so every visible switch is redrawn from the row data.
                                    timingDeviceGlobalAdapter = new TimingDeviceGlobalAdapter(TimingDeviceGlobalActivity.this, arrTimingCalendar, TimingDeviceGlobalActivity.this);
                                    mainListView.setAdapter(timingDeviceGlobalAdapter);
                                    timingDeviceGlobalAdapter.notifyDataSetChanged();

                                    AlertDialog.Builder builder = new AlertDialog.Builder(TimingDeviceGlobalActivity.this);
                                    LayoutInflater inflater = getLayoutInflater();
                                    View dialogView = inflater.inflate(R.layout.dialog_notificaton, null);
                                    builder.setView(dialogView);
                                    final AlertDialog alertDialog = builder.create();
                                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    alertDialog.setCancelable(false);
                                    alertDialog.show();
                                    int newWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
                                    alertDialog.getWindow().setLayout(newWidth, WindowManager.LayoutParams.WRAP_CONTENT);
                                    TextView txtMessage = dialogView.findViewById(R.id.txtMessage);
                                    TextView txtOk = dialogView.findViewById(R.id.txtOk);
                                    txtMessage.setText(getObjJson.getMessage());
                                    txtOk.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (!isClickedOK) {
                                                isClickedOK = true;
                                                alertDialog.dismiss();
                                                isClickedOK = false;
                                                isClickedBtn = false;
                                            }
                                        }
                                    });
                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                    } else {
                        // A non-2xx reply sets the row to isCheck and redraws the list without a
                        // message.
                        if (active) {
                            row.setIs_active(isCheck);
                            timingDeviceGlobalAdapter = new TimingDeviceGlobalAdapter(TimingDeviceGlobalActivity.this, arrTimingCalendar, TimingDeviceGlobalActivity.this);
                            mainListView.setAdapter(timingDeviceGlobalAdapter);
                            timingDeviceGlobalAdapter.notifyDataSetChanged();
                        }
                    }
                }

                // A failed call sets the row the same way, as long as the screen is still active.
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (active) {
                        row.setIs_active(isCheck);
                        timingDeviceGlobalAdapter = new TimingDeviceGlobalAdapter(TimingDeviceGlobalActivity.this, arrTimingCalendar, TimingDeviceGlobalActivity.this);
                        mainListView.setAdapter(timingDeviceGlobalAdapter);
                        timingDeviceGlobalAdapter.notifyDataSetChanged();
                    }
                }
            });
        } else {

            Log.e(TAG, CalendarId);
            APIService mAPIService = RetrofitClient.GetClient().create(APIService.class);

            int languageType = ResourceUtils.GetUserLanguage(TimingDeviceGlobalActivity.this);
            String languageCode = ResourceUtils.GetUserLanguageCode(languageType);

            // For example, turning a switch off gives isChecked false and isCheck "1". If this
            // request returns a status other than STATUS_CODE_OK, the row's is_active becomes "1"
            // and the list is redrawn.
            mAPIService.UpdateTimmingUnActive(ResourceUtils.GetUserToken(TimingDeviceGlobalActivity.this), CalendarId, languageCode).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        if (active) {
                            try {
                                UltisModel getObjJson = UltisModel.fromJson(response.body().string());
                                if (!getObjJson.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)) {
                                    row.setIs_active(isCheck);
                                    timingDeviceGlobalAdapter = new TimingDeviceGlobalAdapter(TimingDeviceGlobalActivity.this, arrTimingCalendar, TimingDeviceGlobalActivity.this);
                                    mainListView.setAdapter(timingDeviceGlobalAdapter);
                                    timingDeviceGlobalAdapter.notifyDataSetChanged();

                                    AlertDialog.Builder builder = new AlertDialog.Builder(TimingDeviceGlobalActivity.this);
                                    LayoutInflater inflater = getLayoutInflater();
                                    View dialogView = inflater.inflate(R.layout.dialog_notificaton, null);
                                    builder.setView(dialogView);
                                    final AlertDialog alertDialog = builder.create();
                                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    alertDialog.setCancelable(false);
                                    alertDialog.show();
                                    int newWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
                                    alertDialog.getWindow().setLayout(newWidth, WindowManager.LayoutParams.WRAP_CONTENT);
                                    TextView txtMessage = dialogView.findViewById(R.id.txtMessage);
                                    TextView txtOk = dialogView.findViewById(R.id.txtOk);
                                    txtMessage.setText(getObjJson.getMessage());
                                    txtOk.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (!isClickedOK) {
                                                isClickedOK = true;
                                                alertDialog.dismiss();
                                                isClickedOK = false;
                                                isClickedBtn = false;
                                            }
                                        }
                                    });
                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                    } else {
                        if (active) {
                            row.setIs_active(isCheck);
                            timingDeviceGlobalAdapter = new TimingDeviceGlobalAdapter(TimingDeviceGlobalActivity.this, arrTimingCalendar, TimingDeviceGlobalActivity.this);
                            mainListView.setAdapter(timingDeviceGlobalAdapter);
                            timingDeviceGlobalAdapter.notifyDataSetChanged();
                        }
                    }
                }

                // As in the turn-on branch, a failed call resets the row only while active is
                // true.
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (active) {
                        row.setIs_active(isCheck);
                        timingDeviceGlobalAdapter = new TimingDeviceGlobalAdapter(TimingDeviceGlobalActivity.this, arrTimingCalendar, TimingDeviceGlobalActivity.this);
                        mainListView.setAdapter(timingDeviceGlobalAdapter);
                        timingDeviceGlobalAdapter.notifyDataSetChanged();
                    }
                }
            });
        }

    }

}
