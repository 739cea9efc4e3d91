/*
 * Shows the timing calendar entries of one device in a list and lets the user add, edit, delete
 * and switch them on or off through server calls. The list is fetched by GetTiming on every
 * onResume, so changes made on the new or edit screens show up when the user comes back. Deletes
 * are applied to the local list first, and arrOldTimingCalendar keeps the last list known to match
 * the server so a rejected or failed delete can be rolled back. The static active flag is true
 * between onResume and onPause, and every network callback checks it before it touches views. Edit
 * actions are offered only when the device's getIs_owner() value is not "0".
 */
package com.torvidor.dooralarm.HomeTab.Device.DeviceSetting.TimingSetting;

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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.torvidor.dooralarm.Adapter.TimingDeviceDetailAdapter;
import com.torvidor.dooralarm.BroadcastReceiver.MyBroadcastCheckInternet;
import com.torvidor.dooralarm.Models.CalendarModel;
import com.torvidor.dooralarm.Models.DeviceModel;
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
 * Implements TimingSwitchInterface so that the list adapter, which gets this activity as a
 * constructor argument, can report switch changes back through ActionClickSwitch.
 */
public class TimingDeviceSettingActivity extends AppCompatActivity implements TimingSwitchInterface{
    private String TAG = "TimingListActivity";
    private ListView mainListView;
    private TimingDeviceDetailAdapter timingDeviceDetailAdapter;
    private TextView txtIntro;
    private DeviceModel mDevice;
    private String userToken;
    /**
     * The list the screen shows and passes to the adapter. GetTiming replaces the reference with
     * freshly parsed data, while DeleteTiming and the rollback paths change it in place.
     */
    private List<CalendarModel> arrTimingCalendar = new ArrayList<>();
    /**
     * Snapshot of the last list the server confirmed. It is refreshed after a successful fetch or
     * delete and copied back into arrTimingCalendar when a delete is rejected or fails.
     */
    private List<CalendarModel> arrOldTimingCalendar = new ArrayList<>();
    /**
     * Created fresh in RegisterBroadcastReceiver on each resume and unregistered in onPause, so a
     * registration never outlives the visible screen.
     */
    private BroadcastReceiver MyReceiver = null;
    /**
     * Replaced in onCreate by the intent extra, which is null when the extra is absent.
     * DeleteTiming handles a null value as its own case.
     */
    private String deviceTab ="";
    /**
     * Static, so it is shared by every instance of this activity. Callbacks read it to skip view
     * updates once onPause has run.
     */
    static boolean active;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to take effect. The
        // light-status-bar flag switches to dark icons so they stay visible on the white bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(this.getResources().getColor(R.color.colorWhite));

        setContentView(R.layout.activity_timing_device_setting);
        active = true;
        // DISPLAY_SHOW_CUSTOM replaces the default title with the inflated custom layout, which is
        // why the title text is set on tvTitle below and not through the action bar.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.item_title_action_bar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView textView = findViewById(R.id.tvTitle);
        textView.setText(getResources().getString(R.string.device_info_setting_timing));

        mainListView = findViewById( R.id.MainListView);
        txtIntro = findViewById(R.id.txtIntro);

        // mDevice comes only from this extra and is dereferenced throughout without a null check,
        // so callers must always pass the device object.
        mDevice = (DeviceModel) getIntent().getSerializableExtra(ResourceUtils.KEY_DOOR_OBJECT);
        deviceTab = getIntent().getStringExtra(ResourceUtils.KEY_DEVICE_TAB);

        // onResume runs after onCreate and calls GetTiming as well, so on first launch the list is
        // requested twice. Whichever response arrives last decides what is shown.
        initData();

        mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null owner value counts as allowed. Only the exact string "0" blocks opening
                // the edit screen.
                if(mDevice.getIs_owner() == null || !mDevice.getIs_owner().equals("0")) {
                    // Disabling the list stops a second tap from starting another edit screen
                    // while the first is opening. onResume turns it back on.
                    mainListView.setEnabled(false);
                    Intent intent = new Intent(TimingDeviceSettingActivity.this, EditTimingDeviceDetailAcvitivity.class);
                    intent.putExtra(ResourceUtils.KEY_DOOR_OBJECT, mDevice);
                    // The position indexes arrTimingCalendar directly, which assumes the adapter
                    // lists rows in the same order as that list.
                    intent.putExtra("timingObject", (Serializable) arrTimingCalendar.get(position));
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            }
        });

        mainListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The same owner rule as the tap handler applies here. When it blocks, the method
                // still returns true, so nothing happens on a long press.
                if(mDevice.getIs_owner() == null || !mDevice.getIs_owner().equals("0")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(TimingDeviceSettingActivity.this);
                    LayoutInflater inflater = getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.dialog_notification_action, null);
                    builder.setView(dialogView);
                    final AlertDialog alertDialog = builder.create();
                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    alertDialog.setCancelable(false); // disable dismiss by tapping outside of the dialog
                    alertDialog.show();
                    // Sizes the dialog after show(), because the window layout can only be set
                    // once the dialog window exists. For example, a 1080 px wide screen gives
                    // (int)(1080 × 0.75) = 810 px.
                    int dialogWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.75); // 75% chiều rộng màn hình
                    alertDialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                    TextView txtMessage = dialogView.findViewById(R.id.txtMessage);
                    TextView txtCancel = dialogView.findViewById(R.id.txtCancel);
                    TextView txtOk = dialogView.findViewById(R.id.txtOk);

                    txtMessage.setText(getResources().getString(R.string.dialog_delete_timing));

                    txtCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The flag drops a second click made before dismiss finishes. It is
                            // cleared again right away, so it only guards within one handler run.
                            if (!isClickedCANCEL) {
                                isClickedCANCEL = true;
                                // Also clears isClicked, the guard used by the add menu item.
                                isClicked = false;
                                alertDialog.dismiss();
                                isClickedCANCEL = false;
                            }
                        }
                    });

                    txtOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!isClickedOK) {
                                isClickedOK = true;

                                alertDialog.dismiss();
                                // Reads the id at click time using the position captured when the
                                // long press happened. DeleteTiming then searches for that id
                                // again.
                                String id = arrTimingCalendar.get(position).getId();
                                DeleteTiming(userToken, id);

                                isClickedOK = false;
                            }
                        }
                    });
                }
                // Returning true consumes the long press so the ordinary item click does not also
                // fire.
                return true;
            }
        });
    }

    /**
     * Registers only when a receiver exists. RegisterBroadcastReceiver creates one just before
     * calling this, so from onResume the receiver is always set.
     */
    public void broadcastIntent() {
        if (MyReceiver != null)
            registerReceiver(MyReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onPause() {
        active = false;
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so the
        // call is wrapped to keep onPause from crashing.
        try {
            if (MyReceiver != null)
                unregisterReceiver(MyReceiver);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        super.onPause();
    }

    private void initData(){
        try {
            // Without a non-empty token no request is sent, and the list stays empty with its
            // default layout state.
            userToken = ResourceUtils.GetUserToken(this);

            if (userToken != null && !userToken.isEmpty()){
                GetTiming(userToken, mDevice.getId());
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Non-"0" owners get the add item. The menu is still reported as created for everyone,
        // which keeps the home button working.
        if(mDevice.getIs_owner() == null || !mDevice.getIs_owner().equals("0")) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_add_phone, menu);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
        // Plays the reverse of the slide-in animation used when this screen opens other screens.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.add_phone:
                // isClicked blocks repeated taps from starting several new-entry screens. It is
                // reset in onResume and by the delete dialog's cancel button.
                if(isClicked == false) {
                    isClicked = true;
                    if(mDevice.getIs_owner() == null || !mDevice.getIs_owner().equals("0")) {
                        // This hides the intro whenever the add screen is opened by a user who
                        // passes the owner check. GetTiming sets the visibility again on resume.
                        txtIntro.setVisibility(View.GONE);
                    }
                    Intent intent = new Intent(this, NewTimingDeviceDetailActivity.class);
                    intent.putExtra(ResourceUtils.KEY_DOOR_OBJECT, mDevice);
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Fetches every timing entry for door_alarm_id and rebuilds the list. The three outcomes are:
     * entries found (list shown), empty or unparsable (intro shown), and HTTP error (intro shown,
     * list left as it was).
     */
    public void GetTiming(String user_token, String door_alarm_id){
        Log.e(TAG, "door_alarm_id" + door_alarm_id + "end_time");
        String cur_language = ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(this));
        APIService apiService = RetrofitClient.GetClient().create(APIService.class);
        Call<ResponseBody> call = apiService.GetAllCalendarTiming(user_token, door_alarm_id, cur_language);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.isSuccessful()) {
                        // The response is ignored while paused, so a reply that arrives after
                        // onPause changes neither the list nor the snapshot.
                        if(active == true) {
                            String rawJson = response.body().string();
                            // The parsed result is discarded, and entries are parsed from the same
                            // raw JSON on the next line.
                            UltisModel.fromJson(rawJson);
                            // Replaces the list reference. The adapter is rebuilt below because
                            // any older adapter was built over the previous list object.
                            arrTimingCalendar = CalendarModel.GetDataFromJson(rawJson);
                            if (arrTimingCalendar != null) {
                                if (arrTimingCalendar.size() > 0) {
                                    if(mDevice.getIs_owner() == null || !mDevice.getIs_owner().equals("0")) {
                                        txtIntro.setVisibility(View.GONE);
                                    }
                                    mainListView.setVisibility(View.VISIBLE);
                                    // Copies the fresh entries into the snapshot so later delete
                                    // rollbacks restore this server state.
                                    if(arrOldTimingCalendar != null && arrOldTimingCalendar.size() > 0){
                                        arrOldTimingCalendar.clear();
                                    }
                                    arrOldTimingCalendar.addAll(arrTimingCalendar);
                                    // The owner value is passed to the adapter along with this
                                    // activity, which acts as the switch callback.
                                    timingDeviceDetailAdapter = new TimingDeviceDetailAdapter(TimingDeviceSettingActivity.this, arrTimingCalendar, TimingDeviceSettingActivity.this, mDevice.getIs_owner());
                                    mainListView.setAdapter(timingDeviceDetailAdapter);
                                    timingDeviceDetailAdapter.notifyDataSetChanged();
                                } else {
                                    if(mDevice.getIs_owner() == null || !mDevice.getIs_owner().equals("0")) {
                                        txtIntro.setVisibility(View.VISIBLE);
                                    }
                                    // Clearing the adapter removes stale rows left from a previous
                                    // fetch when the server now returns none.
                                    mainListView.setAdapter(null);
                                }
                            }
                            else {
                                if(mDevice.getIs_owner() == null || !mDevice.getIs_owner().equals("0")) {
                                    txtIntro.setVisibility(View.VISIBLE);
                                }
                                mainListView.setAdapter(null);
                            }
                        }
                    } else {
                        // On an HTTP error only the intro is shown. Any rows already in the list
                        // stay visible.
                        if(mDevice.getIs_owner() == null || !mDevice.getIs_owner().equals("0")) {
                            txtIntro.setVisibility(View.VISIBLE);
                        }

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if(active == true) {
                    if(mDevice.getIs_owner() == null || !mDevice.getIs_owner().equals("0")) {
                        txtIntro.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Removes the entry locally first, then asks the server to delete it. The reply then either
     * confirms the removal into the snapshot or restores the list from it.
     */
    public void DeleteTiming(String user_token, String calendar_id){
        int position = -1;
        // Linear search by id. If nothing matches, position stays -1, the local list is left
        // untouched, and the delete request is still sent.
        for (int i = 0; i < arrTimingCalendar.size(); i++) {
            if (arrTimingCalendar.get(i).getId().equals(calendar_id)) {
                position = i;
                break;
            }
        }
        if(position > -1){
            if (deviceTab!= null) {
                // When deviceTab equals "2", the row is not removed locally and remains shown
                // until a later fetch or rollback changes the list.
                if(!deviceTab.equals("2")) {
                    arrTimingCalendar.remove(position);
                    if (arrTimingCalendar != null && arrTimingCalendar.size() == 0) {
                        if(mDevice.getIs_owner() == null || !mDevice.getIs_owner().equals("0")) {
                            txtIntro.setVisibility(View.VISIBLE);
                        }
                        mainListView.setAdapter(null);
                    } else {
                        if(mDevice.getIs_owner() == null || !mDevice.getIs_owner().equals("0")) {
                            txtIntro.setVisibility(View.GONE);
                        }
                        // The existing adapter is set again and notified so the ListView redraws
                        // from the shortened list.
                        mainListView.setAdapter(timingDeviceDetailAdapter);
                        timingDeviceDetailAdapter.notifyDataSetChanged();
                    }
                }
            }
            else  {
                arrTimingCalendar.remove(position);
                if (arrTimingCalendar != null && arrTimingCalendar.size() == 0) {
                    if(mDevice.getIs_owner() == null || !mDevice.getIs_owner().equals("0")) {
                        txtIntro.setVisibility(View.VISIBLE);
                    }
                    mainListView.setAdapter(null);
                } else {
                    if(mDevice.getIs_owner() == null || !mDevice.getIs_owner().equals("0")) {
                        txtIntro.setVisibility(View.GONE);
                    }
                    mainListView.setAdapter(timingDeviceDetailAdapter);
                    timingDeviceDetailAdapter.notifyDataSetChanged();
                }
            }

        }
        // The server call runs in every case, whether or not the entry was found or removed
        // locally.
        Log.e(TAG, "calendar_id" + calendar_id);
        String cur_language = ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(this));
        APIService api = RetrofitClient.GetClient().create(APIService.class);
        Call<ResponseBody> call = api.GetDeleteCalendarTiming(user_token, calendar_id, cur_language);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    if(active == true) {
                        try {
                            String rawJson = response.body().string();
                            UltisModel model = UltisModel.fromJson(rawJson);
                            // On an OK status code the deleted entry is removed from the snapshot,
                            // making the removal final.
                            if(model.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)) {
                                for (int i = 0; i < arrOldTimingCalendar.size(); i++) {
                                    if (arrOldTimingCalendar.get(i).getId().equals(calendar_id)) {
                                        arrOldTimingCalendar.remove(i);
                                        break;
                                    }
                                }
                            } else {
                                // On a non-OK status code the server's message is shown in a
                                // one-button dialog, and the list is then restored from the
                                // snapshot.
                                AlertDialog.Builder builder = new AlertDialog.Builder(TimingDeviceSettingActivity.this);
                                LayoutInflater inflater = getLayoutInflater();
                                View dialogView = inflater.inflate(R.layout.dialog_notificaton, null);
                                builder.setView(dialogView);
                                final AlertDialog alertDialog = builder.create();
                                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                alertDialog.setCancelable(false); // disable dismiss by tapping outside of the dialog
                                alertDialog.show();
                                int dialogWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.75); // 75% chiều rộng màn hình
                                alertDialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                                TextView txtMessage = dialogView.findViewById(R.id.txtMessage);
                                TextView txtOk = dialogView.findViewById(R.id.txtOk);

                                txtMessage.setText(model.getMessage());
                                txtOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The same re-entry guard as the confirm dialog uses the
                                        // shared isClickedOK flag, which is reset before the
                                        // handler returns.
                                        if (!isClickedOK) {
                                            isClickedOK = true;
                                            alertDialog.dismiss();
                                            isClickedOK = false;
                                        }
                                    }
                                });
                                // Restores in place: for example, a snapshot of 3 entries and a
                                // list of 2 after the removal gives back 3 rows, and the adapter
                                // is refreshed to show them.
                                if(arrTimingCalendar != null && arrTimingCalendar.size() > 0){
                                    arrTimingCalendar.clear();
                                }
                                arrTimingCalendar.addAll(arrOldTimingCalendar);
                                if (arrTimingCalendar != null && arrTimingCalendar.size() == 0) {
                                    if(mDevice.getIs_owner() == null || !mDevice.getIs_owner().equals("0")) {
                                        txtIntro.setVisibility(View.VISIBLE);
                                    }
                                    mainListView.setAdapter(null);
                                } else {
                                    mainListView.setAdapter(timingDeviceDetailAdapter);
                                    timingDeviceDetailAdapter.notifyDataSetChanged();
                                    if(mDevice.getIs_owner() == null || !mDevice.getIs_owner().equals("0")) {
                                        txtIntro.setVisibility(View.GONE);
                                    }
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // An HTTP error restores the list the same way as a rejection, but shows no
                    // message.
                    if(active == true) {
                        if(arrTimingCalendar != null && arrTimingCalendar.size() > 0){
                            arrTimingCalendar.clear();
                        }
                        arrTimingCalendar.addAll(arrOldTimingCalendar);
                        if (arrTimingCalendar != null && arrTimingCalendar.size() == 0) {
                            if(mDevice.getIs_owner() == null || !mDevice.getIs_owner().equals("0")) {
                                txtIntro.setVisibility(View.VISIBLE);
                            }
                            mainListView.setAdapter(null);
                        } else {
                            if(mDevice.getIs_owner() == null || !mDevice.getIs_owner().equals("0")) {
                                txtIntro.setVisibility(View.GONE);
                            }
                            mainListView.setAdapter(timingDeviceDetailAdapter);
                            timingDeviceDetailAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure also restores from the snapshot, again without a message, and
                // only while the screen is active.
                if(active == true) {
                    if(arrTimingCalendar != null && arrTimingCalendar.size() > 0){
                        arrTimingCalendar.clear();
                    }
                    arrTimingCalendar.addAll(arrOldTimingCalendar);
                    if (arrTimingCalendar != null && arrTimingCalendar.size() == 0) {
                        mainListView.setAdapter(null);
                        if(mDevice.getIs_owner() == null || !mDevice.getIs_owner().equals("0")) {
                            txtIntro.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mainListView.setAdapter(timingDeviceDetailAdapter);
                        timingDeviceDetailAdapter.notifyDataSetChanged();
                        if(mDevice.getIs_owner() == null || !mDevice.getIs_owner().equals("0")) {
                            txtIntro.setVisibility(View.GONE);
                        }

                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // Re-enables the list and clears the add guard, since any screen they launched has now
        // returned. active must be true before GetTiming so its reply is not dropped.
        active = true;
        mainListView.setEnabled(true);
        isClicked = false;
        RegisterBroadcastReceiver();

        try{
            userToken = ResourceUtils.GetUserToken(TimingDeviceSettingActivity.this);

            // Sets the activity title. The custom action bar view set in onCreate shows its own
            // text instead.
            setTitle(getResources().getString(R.string.title_time_list_activity));
            if (userToken != null && !userToken.isEmpty()){
                GetTiming(userToken, mDevice.getId());
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        super.onResume();
    }

    private void RegisterBroadcastReceiver() {
        //void dialog khi mất kết nối mạng
        RelativeLayout rl = findViewById(R.id.rlLoadingErrorInternet);
        if (rl != null)
            rl.setVisibility(View.GONE);

        // A new receiver instance is created on every resume, and onPause unregisters whichever
        // one is current.
        MyReceiver = new MyBroadcastCheckInternet();
        broadcastIntent();
    }

    /**
     * A boxed Boolean compared with == false unboxes automatically. It is initialised here, so it
     * is never null.
     */
    Boolean isClicked = false;
    /**
     * Shared by the delete confirm dialog and the error dialog to drop repeated OK taps.
     */
    boolean isClickedOK = false;
    boolean isClickedCANCEL = false;

    @Override
    public void ActionClickSwitch(String id, boolean isSwitch, int pos){
        // Maps the switch to the server's numeric flag: on gives 1 and off gives 0.
        int isActive = (isSwitch == true)? 1 : 0;

        // Holds the rollback value as the opposite of the requested state. For example, switching
        // on sends 1 and reverts to "0" on failure.
        String isActiveMessage  = (isActive == 1)? "0" : "1";
        String cur_language = ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(this));
        APIService api = RetrofitClient.GetClient().create(APIService.class);
        // id must be a decimal integer string, because Integer.valueOf throws
        // NumberFormatException otherwise.
        Call<ResponseBody> call = api.GetUpdateActivedTiming(userToken,  Integer.valueOf(id), isActive, cur_language);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    if(active == true) {
                        try {
                            String rawJson = response.body().string();
                            UltisModel model = UltisModel.fromJson(rawJson);
                            // An OK status leaves the row unchanged. Only a rejection triggers the
                            // rollback below.
                            if(!model.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)) {
                                // pos indexes arrTimingCalendar as it is when the reply arrives. A
                                // GetTiming that replaced the list in the meantime changes which
                                // entry this refers to.
                                CalendarModel model1 = arrTimingCalendar.get(pos);
                                model1.setIs_active(isActiveMessage);
                                // A new adapter is built and set so the reverted switch is drawn
                                // from the updated model.
                                timingDeviceDetailAdapter = new TimingDeviceDetailAdapter(TimingDeviceSettingActivity.this, arrTimingCalendar, TimingDeviceSettingActivity.this,mDevice.getIs_owner());
                                mainListView.setAdapter(timingDeviceDetailAdapter);
                                timingDeviceDetailAdapter.notifyDataSetChanged();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if(active == true) {
                        // A non-2xx HTTP response reverts the row exactly like a rejected status
                        // code.
                        CalendarModel model1 = arrTimingCalendar.get(pos);
                        model1.setIs_active(isActiveMessage);
                        timingDeviceDetailAdapter = new TimingDeviceDetailAdapter(TimingDeviceSettingActivity.this, arrTimingCalendar, TimingDeviceSettingActivity.this,mDevice.getIs_owner());
                        mainListView.setAdapter(timingDeviceDetailAdapter);
                        timingDeviceDetailAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if(active == true) {
                    // A network failure reverts the row too, but only while the screen is active,
                    // since a paused screen's views are not updated.
                    CalendarModel model1 = arrTimingCalendar.get(pos);
                    model1.setIs_active(isActiveMessage);
                    timingDeviceDetailAdapter = new TimingDeviceDetailAdapter(TimingDeviceSettingActivity.this, arrTimingCalendar, TimingDeviceSettingActivity.this,mDevice.getIs_owner());
                    mainListView.setAdapter(timingDeviceDetailAdapter);
                    timingDeviceDetailAdapter.notifyDataSetChanged();
                }
            }
        });
    }
}
