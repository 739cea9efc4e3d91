/*
 * Lets the user create one timed call schedule for a device: a start time, an end time and a set
 * of repeat days, which are then sent to the server. The device, its settings model and the
 * existing schedule list arrive as intent extras in initData. The two pickers keep mStartTime and
 * mEndTime up to date. The seven day toggles flip boolean flags, which are turned into arrRepeat
 * codes and a localized label. The Done menu item checks the input, appends the new schedule to
 * the list and passes the whole list to DeviceSettingPresenter, whose callbacks either close the
 * screen or undo the changes.
 */
package com.torvidor.dooralarm.HomeTab.Device.DeviceSetting.CallSetting;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.torvidor.dooralarm.BroadcastReceiver.MyBroadcastCheckInternet;
import com.torvidor.dooralarm.Models.CallSchedulesModel;
import com.torvidor.dooralarm.Models.DeviceDetailSettingModel;
import com.torvidor.dooralarm.Models.DeviceModel;
import com.torvidor.dooralarm.Models.NotificationModel;
import com.torvidor.dooralarm.R;
import com.torvidor.dooralarm.Utils.ResourceUtils;
import com.github.lany192.picker.HourMinutePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Acts as the click listener for the seven day toggles and as the DeviceSettingView that receives
 * the presenter's results; most of those callbacks are left empty here.
 */
public class NewTimingCallSettingActivity extends AppCompatActivity implements View.OnClickListener,DeviceSettingView {

    private String TAG = NewTimingCallSettingActivity.class.getSimpleName();
    /**
     * The pickers' current hour and minute are read again when Done is pressed to check the time
     * range, while the strings built from them are what get sent.
     */
    private HourMinutePicker StartPicker;
    private HourMinutePicker EndPicker;
    private TextView hourMinutePickerShowText;
    /**
     * viewRepeat1 to viewRepeat6 stand for day codes "2" to "7", and viewRepeat7 stands for "1"
     * (see AddRepeat).
     */
    private FrameLayout viewRepeat1;
    private FrameLayout viewRepeat2;
    private FrameLayout viewRepeat3;
    private FrameLayout viewRepeat4;
    private FrameLayout viewRepeat5;
    private FrameLayout viewRepeat6;
    private FrameLayout viewRepeat7;
    private TextView txTimeStart;
    private TextView txTimeEnd;
    private TextView txRepeat;
    LinearLayout lStart;
    LinearLayout lEnd;
    LinearLayout lnStart;
    LinearLayout lnRepeat;
    LinearLayout lnEnd;

    /**
     * These day flags hold the real selection state; arrRepeat and the label are always rebuilt
     * from them and never edited in place.
     */
    private Boolean isClickRepeat1 = false;
    private Boolean isClickRepeat2 = false;
    private Boolean isClickRepeat3 = false;
    private Boolean isClickRepeat4 = false;
    private Boolean isClickRepeat5 = false;
    private Boolean isClickRepeat6 = false;
    private Boolean isClickRepeat7 = false;
    /**
     * Track whether the start and end picker containers are currently shown, so each tap on their
     * header hides or shows them.
     */
    private Boolean isClickStart = false;
    private Boolean isClickEnd = false;
    /**
     * Day codes of the selected toggles, always in the order 2..7 then 1; an empty list blocks
     * submission.
     */
    private ArrayList<String> arrRepeat = new ArrayList<>();

    /**
     * After SetupPicker these hold "HH:mm:00", e.g. "07:05:00". If no user token is found they
     * keep getCurrentTime's "HH:mm:ss a" string instead.
     */
    private String mStartTime = "";
    private String mEndTime = "";
    private String mIsArm = "1";
    /**
     * Ends up holding the localized day label after each toggle, not the raw "thứ N" string.
     */
    private String mDays;

    //Offiline Mode
    private BroadcastReceiver MyReceiver = null;

    /**
     * All three are deserialized from the launching intent; schedules is the full existing list,
     * which gets the new entry appended and is sent whole.
     */
    private DeviceModel mDevice;
    private DeviceSettingPresenter deviceSettingPresenter;
    private DeviceDetailSettingModel deviceDetailSettingModel;
    private ArrayList<CallSchedulesModel> schedules = new ArrayList<>();
    private String userToken;
    /**
     * Guards against a second submission while a request is pending; it is cleared on validation
     * failure and in the error and fail callbacks, but not on success because the screen then
     * closes.
     */
    Boolean isClicked = false;
    /**
     * Holds the settings model's all-time flag from before submission, so a failed request can
     * restore it.
     */
    private String oldAllTime = "0";
    /**
     * Set and cleared around dismiss inside the same click handler, so a dialog's OK button runs
     * its dismiss once per tap.
     */
    boolean isClickedOK = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = this.getWindow();
        // Lets the window draw the status bar background itself, so the white color and
        // light-status-bar style (dark icons) below take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(this.getResources().getColor(R.color.colorWhite));

        setContentView(R.layout.activity_new_timing_device_detail);
        // Static flag that is true between onCreate/onResume and onPause.
        active = true;

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.item_title_action_bar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.tvTitle)).setText(getResources().getString(R.string.call_setting_new_timing_title));

        // All views must be looked up before initData runs, because getCurrentTime writes into
        // txTimeStart and txTimeEnd.
        StartPicker = findViewById(R.id.StartPicker);
        EndPicker = findViewById(R.id.EndPicker);
        hourMinutePickerShowText = findViewById(R.id.hour_minute_picker_show_text);
        viewRepeat1 = findViewById(R.id.viewRepeat1);
        viewRepeat2 = findViewById(R.id.viewRepeat2);
        viewRepeat3 = findViewById(R.id.viewRepeat3);
        viewRepeat4 = findViewById(R.id.viewRepeat4);
        viewRepeat5 = findViewById(R.id.viewRepeat5);
        viewRepeat6 = findViewById(R.id.viewRepeat6);
        viewRepeat7 = findViewById(R.id.viewRepeat7);
        txTimeStart = findViewById(R.id.txtTimeStart);
        txTimeEnd = findViewById(R.id.txtTimeEnd);
        txRepeat = findViewById(R.id.txRepeat);
        lStart =  findViewById(R.id.fStart);
        lEnd =  findViewById(R.id.fEnd);
        lnStart =  findViewById(R.id.frStart);
        lnRepeat =  findViewById(R.id.frRepeat);
        lnEnd =  findViewById(R.id.frEnd);

        viewRepeat1.setOnClickListener(this);
        viewRepeat2.setOnClickListener(this);
        viewRepeat3.setOnClickListener(this);
        viewRepeat4.setOnClickListener(this);
        viewRepeat5.setOnClickListener(this);
        viewRepeat6.setOnClickListener(this);
        viewRepeat7.setOnClickListener(this);

        deviceSettingPresenter = new DeviceSettingPresenterImpl();

        //control
        lStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the visibility of the start picker container; since isClickStart starts
                // false, the first tap makes it visible.
                if(isClickStart ){
                    lnStart.setVisibility(View.GONE);
                }else {
                    lnStart.setVisibility(View.VISIBLE);
                }

                isClickStart = !isClickStart;
            }
        });

        lEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isClickEnd ){
                    lnEnd.setVisibility(View.GONE);
                }else {
                    lnEnd.setVisibility(View.VISIBLE);
                }

                isClickEnd = !isClickEnd;
            }
        });

        // A ParseException from initData is only logged, so the screen still opens with the
        // pickers left unset.
        try {
            initData();
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        active = true;
        // A new receiver is created and registered on each resume, and the matching unregister
        // happens in onPause, so there is at most one registration while the screen is in front.
        RegisterBroadcastReceiver();
        super.onResume();
    }

    private void RegisterBroadcastReceiver() {
        // The no-internet error layout may be absent from this screen's layout, hence the null
        // check before hiding it.
        RelativeLayout rlError = findViewById(R.id.rlLoadingErrorInternet);
        if (rlError != null) {
            rlError.setVisibility(View.GONE);
        }
        MyReceiver = new MyBroadcastCheckInternet();
        broadcastIntent();
    }



    public void broadcastIntent() {
        if (MyReceiver != null) {
            // Listens for connectivity changes using the system CONNECTIVITY_ACTION broadcast.
            registerReceiver(MyReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }


    @Override
    public void onPause() {
        active = false;
        // unregisterReceiver throws if the receiver is not registered, so the exception is caught
        // and logged instead of crashing the pause.
        try {
            if (MyReceiver != null) {
                unregisterReceiver(MyReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    public void initData() throws ParseException {
        // The extras are cast without checks; the keys must match the ones used by the screen that
        // starts this activity.
        mDevice = (DeviceModel) getIntent().getSerializableExtra(ResourceUtils.KEY_DOOR_OBJECT);
        deviceDetailSettingModel = (DeviceDetailSettingModel) getIntent().getSerializableExtra("DeviceDetailSettingModel");
        schedules = (ArrayList<CallSchedulesModel>) getIntent().getSerializableExtra("CallSchedulesModel");
        // Both calls also write the current "HH:mm" into the two time labels; SetupPicker later
        // overwrites both strings in GetTime format.
        mStartTime = getCurrentTime();
        mEndTime = getCurrentTime();

        try {
            userToken = ResourceUtils.GetUserToken(NewTimingCallSettingActivity.this);
            // The pickers get their defaults and change listeners only when a non-empty user token
            // is stored. Without one, mStartTime and mEndTime keep getCurrentTime's format.
            if (userToken != null && !userToken.isEmpty()) {
                SetupPicker();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public void SetupPicker(){
        // Both pickers use 24-hour mode with an orange divider 4 units thick.
        StartPicker.setIs24HourView(true);
        StartPicker.setDividerColor(0xfff7931e);
        StartPicker.setDividerThickness(4);

        // Get the current time
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        //set default
        StartPicker.setCurrentHour(hour);
        StartPicker.setCurrentMinute(minute);
        mStartTime = GetTime(hour,minute);

        StartPicker.setOnChangedListener(new HourMinutePicker.OnChangedListener() {
            @Override
            public void onChanged(HourMinutePicker view, int hourOfDay, int minute) {
                // Each change rebuilds the string that is sent (with ":00" seconds) and the label
                // without seconds, e.g. 9 and 5 give "09:05:00" and "09:05".
                mStartTime = GetTime(hourOfDay,minute);
                String Start = GetSubTime(hourOfDay,minute);
                txTimeStart.setText(Start);
                Log.e(TAG, "Time change: " + mStartTime);
            }
        });

        EndPicker.setIs24HourView(true);
        EndPicker.setDividerColor(0xfff7931e);
        EndPicker.setDividerThickness(4);
        //set default
        EndPicker.setCurrentHour(hour);
        EndPicker.setCurrentMinute(minute);

        // Same default as the start picker, so both strings are equal until one picker changes.
        mEndTime = GetTime(hour,minute);

        EndPicker.setOnChangedListener(new HourMinutePicker.OnChangedListener() {
            @Override
            public void onChanged(HourMinutePicker view, int hourOfDay, int minute) {
                mEndTime = GetTime(hourOfDay,minute);
                String END = GetSubTime(hourOfDay,minute);
                txTimeEnd.setText(END);
                Log.e(TAG, "Time change: " + mEndTime);
            }
        });
    }

    /**
     * Formats now as "HH:mm:ss a", shows its "HH:mm" part in both time labels and returns the full
     * string, e.g. "14:07:22 PM" shows "14:07".
     */
    public String getCurrentTime() throws ParseException {
        SimpleDateFormat sdf  = new SimpleDateFormat("HH:mm:ss a");
        String currentDateandTime = sdf.format(new Date());
        String newStartTime = SlitTime(currentDateandTime);
        txTimeStart.setText(newStartTime);
        txTimeEnd.setText(newStartTime);
        Log.e(TAG, "getCurrentTime(): " + currentDateandTime);
        return currentDateandTime;
    }

    /**
     * Takes the first two colon-separated fields and joins them as "hours:minutes", padding a bare
     * single-digit hour to two digits and a bare "0" minute to "00". Input without at least one
     * colon throws ArrayIndexOutOfBoundsException.
     */
    public String SlitTime(String starttime){

        //starttime = 12:03:59 AM
        String[] starttimess = starttime.split(":");

        //starttimess 12
        String Start = starttimess[0];

        //starttimess 03
        String STARTs = starttimess[1];

        if (STARTs != null && STARTs.equals("0")) {
            STARTs = "00";
        }

        if (Start != null && Start.equals("0")) {
            Start = "00";
        }else if (Start != null && Start.equals("1")) {
            Start = "01";
        }else if (Start != null && Start.equals("2")) {
            Start = "02";
        }else if (Start != null && Start.equals("3")) {
            Start = "03";
        }else if (Start != null && Start.equals("4")) {
            Start = "04";
        }else if (Start != null && Start.equals("5")) {
            Start = "05";
        }else if (Start != null && Start.equals("6")) {
            Start = "06";
        }else if (Start != null && Start.equals("7")) {
            Start = "07";
        }else if (Start != null && Start.equals("8")) {
            Start = "08";
        }else if (Start != null && Start.equals("9")) {
            Start = "09";
        }

        return Start+":"+STARTs;
    }


    @Override
    public void onClick(View v) {
        // Every case uses the same four-step order: flip the flag, repaint that toggle, rebuild
        // arrRepeat from all flags, then rebuild and show the label.
        switch (v.getId()) {
            case R.id.viewRepeat1:
                isClickRepeat1 = !isClickRepeat1;
                CheckRepeat(v);
                AddRepeat();
                mDays = Formatday(arrRepeat);

                // The chained assignment leaves the localized label in both mDays and the local
                // that is shown.
                String Repeat2 = mDays = CheckAndReplaceEngLishDay(mDays);

                txRepeat.setText(Repeat2);
                break;
            case R.id.viewRepeat2:
                isClickRepeat2 = !isClickRepeat2;
                CheckRepeat(v);
                AddRepeat();
                mDays = Formatday(arrRepeat);

                String Repeat3 = mDays = CheckAndReplaceEngLishDay(mDays);

                txRepeat.setText(Repeat3);
                break;
            case R.id.viewRepeat3:
                isClickRepeat3 = !isClickRepeat3;
                CheckRepeat(v);
                AddRepeat();
                mDays = Formatday(arrRepeat);

                String Repeat4 = mDays = CheckAndReplaceEngLishDay(mDays);

                txRepeat.setText(Repeat4);
                break;
            case R.id.viewRepeat4:
                isClickRepeat4 = !isClickRepeat4;
                CheckRepeat(v);
                AddRepeat();
                mDays = Formatday(arrRepeat);

                String day = mDays = CheckAndReplaceEngLishDay(mDays);

                txRepeat.setText(day);
                break;
            case R.id.viewRepeat5:
                isClickRepeat5 = !isClickRepeat5;
                CheckRepeat(v);
                AddRepeat();
                mDays = Formatday(arrRepeat);

                String Days = mDays = CheckAndReplaceEngLishDay(mDays);

                txRepeat.setText(Days);
                break;
            case R.id.viewRepeat6:
                isClickRepeat6 = !isClickRepeat6;
                CheckRepeat(v);
                AddRepeat();
                mDays = Formatday(arrRepeat);

                String DayS = mDays = CheckAndReplaceEngLishDay(mDays);

                txRepeat.setText(DayS);
                break;
            case R.id.viewRepeat7:
                isClickRepeat7 = !isClickRepeat7;
                CheckRepeat(v);
                AddRepeat();
                mDays = Formatday(arrRepeat);

                String DAY = mDays = CheckAndReplaceEngLishDay(mDays);

                txRepeat.setText(DAY);
                break;
        }
    }

    /**
     * Clearing and rebuilding from the flags each time means repeated taps never add duplicate
     * codes, and the order is always fixed no matter which toggle was tapped first.
     */
    public void AddRepeat() {
        arrRepeat.clear();

        if (isClickRepeat1) {
            arrRepeat.add("2");
        }

        if (isClickRepeat2) {
            arrRepeat.add("3");
        }

        if (isClickRepeat3) {
            arrRepeat.add("4");
        }

        if (isClickRepeat4) {
            arrRepeat.add("5");
        }

        if (isClickRepeat5) {
            arrRepeat.add("6");
        }

        if (isClickRepeat6) {
            arrRepeat.add("7");
        }

        if (isClickRepeat7) {
            // The seventh toggle maps to "1" and is appended last, so selecting toggles 1 and 7
            // gives ["2", "1"].
            arrRepeat.add("1");
        }
    }

    /**
     * With all seven codes it returns "everyday". Otherwise it joins "thứ " plus each code with no
     * separator, e.g. ["2","4"] gives "thứ 2thứ 4", and an empty list gives "".
     */
    public String Formatday(ArrayList<String> repeat) {

        String day = "";
        //Formart day
        if(repeat != null && repeat.size() == 7){
            day = "everyday";
        }else {

            for (int i = 0; i < repeat.size(); i++) {
                if (day.equals("")) {
                    // The concatenation has no separator because CheckAndReplaceEngLishDay later
                    // turns each "thứ N" into ", <day name>".
                    day = "thứ " + repeat.get(i);
                } else {
                    day = day + "thứ " + repeat.get(i);
                }

            }
        }
        return day;
    }


    /**
     * Replaces each "thứ N" with ", " and the matching localized day name, then removes the first
     * two characters. For example "thứ 2thứ 4" becomes ", Mon, Wed" and then "Mon, Wed";
     * "everyday" becomes the localized every-day text.
     */
    public String CheckAndReplaceEngLishDay(String day) {

        // Reference comparison; it matches when Formatday returned its "everyday" literal, since
        // identical string literals share one instance.
        if(day == "everyday"){
            String EveryDay = ", " + getResources().getString(R.string.timming_everyday);
            day = EveryDay;
        }else {

            //thứ 2
            if (day.toLowerCase().contains("thứ 2")) {

                String EveryDay = ", " + getResources().getString(R.string.timing_adapter_monday);
                // replace handles every occurrence, but each code shows up at most once because
                // AddRepeat builds the list from seven distinct flags.
                day = day.replace("thứ 2", EveryDay);

            }

            //thứ 3
            if (day.toLowerCase().contains("thứ 3")) {

                String EveryDay = ", " + getResources().getString(R.string.timing_adapter_tuesday);
                day = day.replace("thứ 3", EveryDay);
            }



            //thứ 4
            if (day.toLowerCase().contains("thứ 4")) {

                String EveryDay = ", " + getResources().getString(R.string.timing_adapter_wednesday);
                day = day.replace("thứ 4", EveryDay);
            }


            //thứ 5
            if (day.toLowerCase().contains("thứ 5")) {

                String EveryDay = ", " + getResources().getString(R.string.timing_adapter_thurday);
                day = day.replace("thứ 5", EveryDay);
            }


            //thứ 6
            if (day.toLowerCase().contains("thứ 6")) {

                String EveryDay = ", " + getResources().getString(R.string.timing_adapter_friday);
                day = day.replace("thứ 6", EveryDay);
            }


            //thứ 7
            if (day.toLowerCase().contains("thứ 7")) {

                String EveryDay = ", " + getResources().getString(R.string.timing_adapter_saturday);
                day = day.replace("thứ 7", EveryDay);
            }


            //thứ 1
            if (day.toLowerCase().contains("thứ 1")) {

                // Code "1" is checked last, after "2" to "7" have already been replaced.
                String EveryDay =  ", " + getResources().getString(R.string.timing_adapter_sunday);
                day = day.replace("thứ 1", EveryDay);
            }
        }
        // Drops the leading ", " that comes from the first replacement; an empty selection stays
        // "" and is not cut.
        if (!day.equals("")){
            day = day.substring(1);
            day = day.substring(1);
        }
        return day;
    }

    /**
     * Sets the tapped toggle's background from its flag, which onClick has already flipped, so the
     * flag and the visual state stay in step.
     */
    public void CheckRepeat(View v) {
        switch (v.getId()) {
            case R.id.viewRepeat1:
                if (isClickRepeat1) {
                    viewRepeat1.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_background_gray_clicked));
                } else {
                    viewRepeat1.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_background_gray));
                }
                break;
            case R.id.viewRepeat2:
                if (isClickRepeat2) {
                    viewRepeat2.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_background_gray_clicked));
                } else {
                    viewRepeat2.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_background_gray));
                }
                break;
            case R.id.viewRepeat3:
                if (isClickRepeat3) {
                    viewRepeat3.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_background_gray_clicked));
                } else {
                    viewRepeat3.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_background_gray));
                }
                break;
            case R.id.viewRepeat4:
                if (isClickRepeat4) {
                    viewRepeat4.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_background_gray_clicked));
                } else {
                    viewRepeat4.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_background_gray));
                }
                break;
            case R.id.viewRepeat5:
                if (isClickRepeat5) {
                    viewRepeat5.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_background_gray_clicked));
                } else {
                    viewRepeat5.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_background_gray));
                }
                break;
            case R.id.viewRepeat6:
                if (isClickRepeat6) {
                    viewRepeat6.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_background_gray_clicked));
                } else {
                    viewRepeat6.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_background_gray));
                }
                break;
            case R.id.viewRepeat7:
                if (isClickRepeat7) {
                    viewRepeat7.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_background_gray_clicked));
                } else {
                    viewRepeat7.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_background_gray));
                }
                break;
        }
    }


    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Adds the Done item (action_done) handled in onOptionsItemSelected.
        inflater.inflate(R.menu.menu_done, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Closes without calling super and plays a reverse slide animation; the toolbar home
        // button also goes through here.
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Log.e("Back","ClickBack");
                onBackPressed();
                return true;
            case R.id.action_done:
                // Does nothing when no device was passed or a request is already in flight; the
                // item still counts as handled.
                if(mDevice != null && !isClicked){
                    isClicked = true;

                    // At least one repeat day is needed; isClicked is reset first so the user can
                    // try again after the toast.
                    if (arrRepeat != null && arrRepeat.size() == 0) {
                        isClicked = false;
                        String messServerMess = getResources().getString(R.string.null_repeat);
                        Toast.makeText(this, messServerMess, Toast.LENGTH_SHORT).show();
                        return true;
                    }

                    // Because && binds tighter than ||, this reads as start hour > end hour, or
                    // the same hour with start minute >= end minute. A range that crosses
                    // midnight, such as 22:00 to 06:00, is therefore rejected, as is a range where
                    // both times are equal.
                    if (StartPicker.getCurrentHour() > EndPicker.getCurrentHour() || StartPicker.getCurrentHour() == EndPicker.getCurrentHour() && StartPicker.getCurrentMinute() >= EndPicker.getCurrentMinute()) {

                        isClicked = false;

                        final AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(this);
                        View view1 = getLayoutInflater().inflate(R.layout.dialog_notificaton, null);
                        alertDialogBuilderUserInput.setView(view1);

                        final AlertDialog alertDialog = alertDialogBuilderUserInput.create();
                        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        alertDialog.setCancelable(false);
                        alertDialog.show();
                        // The dialog is shown before its size is set, at 75% of screen width, e.g.
                        // 1080 px gives 810 px.
                        int width = (int) (getResources().getDisplayMetrics().widthPixels*0.75);
                        int height = LinearLayout.LayoutParams.WRAP_CONTENT;
                        alertDialog.getWindow().setLayout(width, height);

                        TextView txtMessage = view1.findViewById(R.id.txtMessage);
                        TextView txtOk = view1.findViewById(R.id.txtOk);

                        txtMessage.setText(getResources().getString(R.string.less_timing));

                        txtOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(!isClickedOK){
                                    isClickedOK = true;
                                    alertDialog.dismiss();
                                    isClickedOK = false;
                                }
                            }
                        });

                    } else {
                        Log.e(TAG, "-start" + mStartTime  + "-mEndTime" + mEndTime + "-arrRepeat" + arrRepeat.isEmpty() + "-mac" + mDevice.getMac_address());

                        // The new schedule is appended to the shared list, and the all-time flag
                        // is saved then set to "0", before the request. Both the error and the
                        // fail callbacks undo these two changes.
                        CallSchedulesModel schedulesModel = new CallSchedulesModel(mStartTime,mEndTime,arrRepeat,"1");
                        schedules.add(schedulesModel);
                        oldAllTime = deviceDetailSettingModel.getIs_door_status_all_time();

                        deviceDetailSettingModel.setIs_door_status_all_time("0");

                        // Sends the full list with the appended entry plus the updated all-time
                        // flag; the outcome arrives through the onSuccess, onError or
                        // onFailNewTimingSetting callbacks of this activity.
                        deviceSettingPresenter.onNewTimingCallSetting(userToken,
                                mDevice.getId(),
                                deviceDetailSettingModel.getDoor_status_change(),
                                deviceDetailSettingModel.getIs_door_status_all_time(),
                                schedules,
                                ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(NewTimingCallSettingActivity.this)),
                                NewTimingCallSettingActivity.this
                        );
                    }
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Zero-pads hour and minute and adds ":00" seconds, e.g. (7, 5) gives "07:05:00" and (14, 30)
     * gives "14:30:00".
     */
    public String GetTime(int hour,int minute){
        String hourOfDay = String.valueOf(hour);
        String mins = String.valueOf(minute);

        if(minute < 10){
            mins = "0"+minute;
        }

        if(hour < 10){
            hourOfDay = "0"+hour;
        }
        String mStartTime = hourOfDay + ":" + mins + ":00";
        return mStartTime;
    }

    /**
     * Same padding as GetTime but without seconds, used for the visible labels, e.g. (7, 5) gives
     * "07:05".
     */
    public String GetSubTime(int hour,int minute){
        String hourOfDay = String.valueOf(hour);
        String mins = String.valueOf(minute);

        if(minute < 10){
            mins = "0"+minute;
        }

        if(hour < 10){
            hourOfDay = "0"+hour;
        }
        String mStartTime = hourOfDay + ":" + mins;
        return mStartTime;
    }

    @Override
    public void onSuccessNewTimingSetting(String message, String door_status_change) {
        // Success closes the screen; isClicked stays true, so the Done item cannot submit again
        // before it closes.
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onErrorNewTimingSetting(String message) {
        // Undoes what the Done handler changed: restores the all-time flag and removes the last
        // schedule, which is the one appended for this request. Then it shows the server message
        // in the same kind of dialog as the time check.
        isClicked = false;
        deviceDetailSettingModel.setIs_door_status_all_time(oldAllTime);
        schedules.remove(schedules.size() - 1);
        final AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(this);
        View view1 = getLayoutInflater().inflate(R.layout.dialog_notificaton, null);
        alertDialogBuilderUserInput.setView(view1);

        final AlertDialog alertDialog = alertDialogBuilderUserInput.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setCancelable(false);
        alertDialog.show();
        int width = (int) (getResources().getDisplayMetrics().widthPixels*0.75);
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;
        alertDialog.getWindow().setLayout(width, height);

        TextView txtMessage = view1.findViewById(R.id.txtMessage);
        TextView txtOk = view1.findViewById(R.id.txtOk);

        txtMessage.setText(message);

        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!isClickedOK){
                    isClickedOK = true;
                    alertDialog.dismiss();
                    isClickedOK = false;
                }
            }
        });
    }

    @Override
    public void onFailNewTimingSetting(String message) {
        // Same rollback as onErrorNewTimingSetting, but without showing any message.
        isClicked = false;
        deviceDetailSettingModel.setIs_door_status_all_time(oldAllTime);
        schedules.remove(schedules.size() - 1);
    }

    /**
     * Callbacks from DeviceSettingView for other settings screens; this activity does not act on
     * them.
     */
    @Override
    public void onSuccessCallSetting(String message, String door_status, List<NotificationModel> notifications, DeviceDetailSettingModel data, List<CallSchedulesModel> scheduleResponse) {

    }

    @Override
    public void onErrorCallSetting(String errorMessage) {

    }

    @Override
    public void onSuccessUpdateTimingSetting(String message, String door_status_change) {

    }

    @Override
    public void onErrorUpdateTimingSetting(String message) {

    }

    @Override
    public void onFailUpdateTimingSetting(String message) {

    }

    @Override
    public void onSuccessSwitchUpdateTimingSetting() {

    }

    @Override
    public void onErrorSwitchUpdateTimingSetting(int code, String message) {

    }

    @Override
    public void onSuccessSwitchUpdateDataSetting() {

    }

    @Override
    public void onErrorSwitchUpdateDataSetting(int code, String message) {

    }

    @Override
    public void onSuccessDeleteTimingSetting(String message, String door_status_change) {

    }

    @Override
    public void onFailDeleteTimingSetting(String message) {

    }

    @Override
    public void onErrorDeleteTimingSetting(String message) {

    }

    /**
     * Written in onCreate, onResume and onPause, but never read within this class.
     */
    static boolean active = false;
}
