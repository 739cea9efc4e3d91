/*
 * Lets the user edit one call schedule entry (its start time, end time and weekdays) inside a list
 * of schedules received through the launching Intent, then sends the whole list to a
 * DeviceSettingPresenter. initData reads the device, the settings model, the schedule list and the
 * index, saves the original values, fills the time labels and day circles, and calls SetupPicker
 * so the two HourMinutePicker widgets feed mStartTime and mEndTime. Taps on the seven day circles
 * flip one flag per day, and AddRepeat rebuilds arrRepeat from those flags before Formatday and
 * CheckAndReplaceEngLishDay turn it into the label text. The done menu item validates the input
 * and calls onUpdateTimingCallSetting with this activity as the DeviceSettingView. The update
 * callbacks either close the screen or put the edited entry back to its saved values, while a
 * connectivity receiver is registered in onResume and unregistered in onPause.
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
import com.torvidor.dooralarm.Models.TimeModel;
import com.torvidor.dooralarm.R;
import com.torvidor.dooralarm.Utils.ResourceUtils;
import com.github.lany192.picker.HourMinutePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EditTimingCallSettingActivity extends AppCompatActivity implements View.OnClickListener, DeviceSettingView {
    private String TAG = "EditTimingCallSettingActivity";
    /**
     * Seven selectable day circles: viewRepeat1 to viewRepeat6 stand for day codes "2" to "7" and
     * viewRepeat7 for "1", as GetRepeat and AddRepeat map them.
     */
    private FrameLayout viewRepeat1, viewRepeat2, viewRepeat3, viewRepeat4, viewRepeat5, viewRepeat6, viewRepeat7;
    /**
     * One selection flag per day circle, in the same order as the views, plus isClickStart and
     * isClickEnd, which record whether the start and end picker panels are expanded.
     */
    private Boolean isClickRepeat1 = false, isClickRepeat2 = false, isClickRepeat3 = false, isClickRepeat4 = false,
            isClickRepeat5 = false, isClickRepeat6 = false, isClickRepeat7 = false, isClickStart = false, isClickEnd = false;
    private String mDays;
    /**
     * Day codes of the entry being edited; this is the list saved as the new day_in_week, and it
     * is checked for emptiness before any request.
     */
    private ArrayList<String> arrRepeat = new ArrayList<>();
    private TextView txRepeat, txTimeStart, txTimeEnd;
    private HourMinutePicker StartPicker, EndPicker;
    private TextView hourMinutePickerShowText;
    /**
     * Start and end times in "HH:mm:ss" form once SetupPicker has run; before that they hold the
     * raw strings from the schedule entry.
     */
    private String mStartTime = "", mEndTime = "", mIsArm = "1";
    /**
     * Static, so it is shared by every instance of this activity; it is true from onCreate and
     * onResume until onPause.
     */
    static boolean active;
    private String userToken;
    private DeviceModel mDevice;
    /**
     * Created again on each onResume, so each resume registers a fresh receiver instance and
     * onPause unregisters the latest one.
     */
    private BroadcastReceiver MyReceiver = null;
    LinearLayout lStart, lEnd, lnStart, lnRepeat, lnEnd;
    /**
     * Blocks a second save while a request is in flight; it is cleared on a validation failure and
     * in the error and fail callbacks, but not on success, where the screen finishes.
     */
    Boolean isClicked = false;
    /**
     * Guards the OK button of the notification dialogs against a repeated tap during dismissal.
     */
    boolean isClickedOK = false;
    private DeviceSettingPresenter deviceSettingPresenter;
    private DeviceDetailSettingModel deviceDetailSettingModel;
    /**
     * schedules is the full list from the Intent and is sent whole on save; oldSchedules holds the
     * same entry objects in their original order, so setters called on an entry also change what
     * oldSchedules sees.
     */
    private ArrayList<CallSchedulesModel> schedules = new ArrayList<>(), oldSchedules = new ArrayList<>();
    /**
     * Original start and end time of the edited entry, kept as strings so restoreEditedSchedule
     * can put them back after a failed update.
     */
    private String oldStartTime, oldEndTime;
    private ArrayList<String> oldDayInWeek = new ArrayList<>();
    /**
     * Index into schedules of the entry being edited; it is 0 when the Intent has no "Position"
     * extra.
     */
    private int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Draws the status bar with a white background and dark icons; setStatusBarColor takes
        // effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(this.getResources().getColor(R.color.colorWhite));
        setContentView(R.layout.activity_new_timing_device_detail);
        active = true;
        // Replaces the action bar title with a custom layout whose tvTitle is set below, and keeps
        // the up arrow, which arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.item_title_action_bar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.call_setting_update_timing_title));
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
        lStart = findViewById(R.id.fStart);
        lEnd = findViewById(R.id.fEnd);
        lnStart = findViewById(R.id.frStart);
        lnRepeat = findViewById(R.id.frRepeat);
        lnEnd = findViewById(R.id.frEnd);

        // The activity itself listens to all seven day circles; its onClick tells them apart by
        // view id.
        viewRepeat1.setOnClickListener(this);
        viewRepeat2.setOnClickListener(this);
        viewRepeat3.setOnClickListener(this);
        viewRepeat4.setOnClickListener(this);
        viewRepeat5.setOnClickListener(this);
        viewRepeat6.setOnClickListener(this);
        viewRepeat7.setOnClickListener(this);
        deviceSettingPresenter = new DeviceSettingPresenterImpl();
        // Tapping the start header toggles the start picker panel; isClickStart starts false, so
        // the first tap shows the panel and the second hides it.
        lStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isClickStart) {
                    lnStart.setVisibility(View.GONE);
                } else {
                    lnStart.setVisibility(View.VISIBLE);
                }
                isClickStart = !isClickStart;
            }
        });
        // Same toggle for the end picker panel, tracked by isClickEnd.
        lEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isClickEnd) {
                    lnEnd.setVisibility(View.GONE);
                } else {
                    lnEnd.setVisibility(View.VISIBLE);
                }
                isClickEnd = !isClickEnd;
            }
        });
        // Only ParseException is caught here; any other exception thrown while reading the Intent
        // extras in initData propagates out of onCreate.
        try {
            initData();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        // Set again here because onPause clears it when the screen leaves the foreground.
        active = true;
        RegisterBroadcastReceiver();
        super.onResume();
    }

    /**
     * Hides the connection error overlay when this layout has one, then creates and registers a
     * new connectivity receiver.
     */
    private void RegisterBroadcastReceiver() {
        RelativeLayout rlLoadingErrorInternet = findViewById(R.id.rlLoadingErrorInternet);
        if (rlLoadingErrorInternet != null) { //check mặc định có đang đứng ở màn hình cần check.
            rlLoadingErrorInternet.setVisibility(View.GONE);
        }
        MyReceiver = new MyBroadcastCheckInternet();    //bật Broadcast check mạng.
        broadcastIntent();
    }

    /**
     * Registers for ConnectivityManager.CONNECTIVITY_ACTION broadcasts, and does nothing when
     * RegisterBroadcastReceiver has not yet created MyReceiver.
     */
    public void broadcastIntent() {
        if (MyReceiver != null) {
            registerReceiver(MyReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @Override
    public void onPause() {
        active = false;
        try { //không cần nhận broadcast nữa thì hủy nó
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, and the catch absorbs it so onPause still reaches super.onPause.
            if (MyReceiver != null) {
                unregisterReceiver(MyReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * Reads the Intent extras and fills every field and view from the entry at position. The
     * "CallSchedulesModel" extra must hold an entry at that index, and the entry's times need
     * hour, minute and second parts separated by colons, because GetHourAndMinutes reads three
     * parts.
     */
    public void initData() throws ParseException {
        mDevice = (DeviceModel) getIntent().getSerializableExtra(ResourceUtils.KEY_DOOR_OBJECT);
        deviceDetailSettingModel = (DeviceDetailSettingModel) getIntent().getSerializableExtra("DeviceDetailSettingModel");
        schedules = (ArrayList<CallSchedulesModel>) getIntent().getSerializableExtra("CallSchedulesModel");
        position = getIntent().getIntExtra("Position", 0);
        // oldSchedules receives the same entry references, not copies, so the original scalar
        // values are saved separately on the next lines.
        oldSchedules.clear();
        oldSchedules.addAll(schedules);
        oldStartTime = schedules.get(position).getStart_time();
        oldEndTime = schedules.get(position).getEnd_time();
        // A fresh list, so later setDay_in_week calls on the entry cannot change the saved days.
        oldDayInWeek = new ArrayList<>(schedules.get(position).getDay_in_week());
        mStartTime = schedules.get(position).getStart_time();
        mEndTime = schedules.get(position).getEnd_time();
        // arrRepeat takes a copy of the day list held by the schedule entry. Later day taps clear
        // it and refill it through AddRepeat.
        arrRepeat = new ArrayList<>(schedules.get(position).getDay_in_week());
        // For example, a start_time of "08:30:00" shows as "08:30".
        txTimeStart.setText(SlitTime(mStartTime));
        txTimeEnd.setText(SlitTime(mEndTime));
        // Builds the label from the entry's own day list: ["2","4"] becomes "thứ 2thứ 4" and then
        // the localized Monday and Wednesday strings joined by ", ".
        String mDay = CheckAndReplaceEngLishDay(Formatday(schedules.get(position).getDay_in_week()));
        txRepeat.setText(mDay);
        // Marks the stored days as selected; the flags set here are what AddRepeat reads on the
        // first day tap.
        GetRepeat(schedules.get(position).getDay_in_week());
        try {
            userToken = ResourceUtils.GetUserToken(EditTimingCallSettingActivity.this);
            // The pickers are configured only when a user token is stored; without one they keep
            // their defaults and mStartTime and mEndTime keep the raw entry strings, while the
            // done check still compares the picker values.
            if (userToken != null && !userToken.isEmpty()) {
                SetupPicker();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts both pickers in 24-hour mode, loads the entry's hour and minute into each, and attaches
     * listeners that keep mStartTime, mEndTime and the labels in step with the wheels.
     */
    public void SetupPicker() {
        StartPicker.setIs24HourView(true);
        StartPicker.setDividerColor(0xFFF7931E);
        StartPicker.setDividerThickness(4);
        // Seconds are discarded: "08:05:45" gives hour "08" and minute "05", so mStartTime becomes
        // "08:05:00" below.
        TimeModel timeModelStart = GetHourAndMinutes(schedules.get(position).getStart_time());
        TimeModel timeModelEnd = GetHourAndMinutes(schedules.get(position).getEnd_time());
        StartPicker.setCurrentHour(Integer.parseInt(timeModelStart.getmHour()));
        StartPicker.setCurrentMinute(Integer.parseInt(timeModelStart.getmMinutes()));

        // Normalises the stored start time through GetTime, so a save made without touching the
        // picker still sends a zero-padded "HH:mm:00" value.
        mStartTime = GetTime(Integer.parseInt(timeModelStart.getmHour()), Integer.parseInt(timeModelStart.getmMinutes()));
        StartPicker.setOnChangedListener(new HourMinutePicker.OnChangedListener() {
            @Override
            public void onChanged(HourMinutePicker picker, int hours, int minutes) {
                // The stored value keeps seconds at "00" while the label gets only hours and
                // minutes: 7 and 5 give "07:05:00" and "07:05".
                mStartTime = GetTime(hours, minutes);
                String mSlitTime = GetSubTime(hours, minutes);
                txTimeStart.setText(mSlitTime);
                Log.e(TAG, "Time change: " + mStartTime);
            }
        });

        EndPicker.setIs24HourView(true);
        EndPicker.setDividerColor(0xFFF7931E);
        EndPicker.setDividerThickness(4);
        EndPicker.setCurrentHour(Integer.parseInt(timeModelEnd.getmHour()));
        EndPicker.setCurrentMinute(Integer.parseInt(timeModelEnd.getmMinutes()));
        // Same normalisation for the end time, e.g. "18:00:59" is stored as "18:00:00".
        mEndTime = GetTime(Integer.parseInt(timeModelEnd.getmHour()), Integer.parseInt(timeModelEnd.getmMinutes()));
        EndPicker.setOnChangedListener(new HourMinutePicker.OnChangedListener() {
            @Override
            public void onChanged(HourMinutePicker picker, int hours, int minutes) {
                mEndTime = GetTime(hours, minutes);
                String mSlitTime = GetSubTime(hours, minutes);
                txTimeEnd.setText(mSlitTime);
                Log.e(TAG, "Time change: " + mEndTime);
            }
        });
    }

    /**
     * Splits "H:M:S" on colons and returns the hour and minute strings unchanged, without padding.
     * The string needs at least three parts because the seconds part is read, so "08:30" throws
     * ArrayIndexOutOfBoundsException.
     */
    public TimeModel GetHourAndMinutes(String mTime) {
        String arrTime[] = mTime.split(":");
        String time[] = arrTime;
        String mHour = time[0];
        String mMinutes = time[1];
        String mSeconds = time[2];
        return new TimeModel(mHour, mMinutes);
    }

    /**
     * Joins the day codes with commas and marks a circle as selected for each code digit found
     * anywhere in that string, e.g. ["2","7"] gives "2,7" and selects viewRepeat1 and viewRepeat6.
     * It only turns circles and flags on, never off, so it relies on every flag starting false.
     */
    public void GetRepeat(ArrayList<String> arrDay) {
        String mDay = "";
        for (int i = 0; i < arrDay.size(); i++) {
            if (mDay.equals("")) {
                mDay = arrDay.get(i) + "";
            } else {
                mDay = mDay + "," + arrDay.get(i);
            }
        }
        if (mDay.toLowerCase().contains("2")) {
            viewRepeat1.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_background_gray_clicked));
            isClickRepeat1 = true;
        }
        if (mDay.toLowerCase().contains("3")) {
            viewRepeat2.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_background_gray_clicked));
            isClickRepeat2 = true;
        }
        if (mDay.toLowerCase().contains("4")) {
            viewRepeat3.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_background_gray_clicked));
            isClickRepeat3 = true;
        }
        if (mDay.toLowerCase().contains("5")) {
            viewRepeat4.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_background_gray_clicked));
            isClickRepeat4 = true;
        }
        if (mDay.toLowerCase().contains("6")) {
            viewRepeat5.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_background_gray_clicked));
            isClickRepeat5 = true;
        }
        if (mDay.toLowerCase().contains("7")) {
            viewRepeat6.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_background_gray_clicked));
            isClickRepeat6 = true;
        }
        if (mDay.toLowerCase().contains("1")) {
            viewRepeat7.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_background_gray_clicked));
            isClickRepeat7 = true;
        }
    }

    /**
     * Formats the current time as "HH:mm:ss a" and writes its hour and minute to both time labels
     * through SlitTime, so "14:07:33 PM" shows as "14:07".
     */
    public String getCurrentTime() throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss a");
        Date date = new Date();
        String finalTimeStr = sdf.format(date);
        txTimeStart.setText(SlitTime(finalTimeStr));
        txTimeEnd.setText(SlitTime(finalTimeStr));
        Log.e(TAG, "getCurrentTime(): " + finalTimeStr);
        return finalTimeStr;
    }

    /**
     * Returns the first two colon-separated parts as "hour:minute", padding a one-character hour
     * from "0" to "9" with a leading zero and turning a minute of "0" into "00". Other values pass
     * through as they are: "8:0:00" becomes "08:00" and "08:30:00" stays "08:30". The input needs
     * at least one colon, since the minute part is read.
     */
    public String SlitTime(String mTime) {
        String arrTime[] = mTime.split(":");
        String time[] = arrTime;
        String mHour = time[0];
        String mMinutes = time[1];
        if (mMinutes != null && mMinutes.equals("0")) {
            mMinutes = "00";
        }
        if (mHour != null && mHour.equals("0")) {
            mHour = "00";
        } else if (mHour != null && mHour.equals("1")) {
            mHour = "01";
        } else if (mHour != null && mHour.equals("2")) {
            mHour = "02";
        } else if (mHour != null && mHour.equals("3")) {
            mHour = "03";
        } else if (mHour != null && mHour.equals("4")) {
            mHour = "04";
        } else if (mHour != null && mHour.equals("5")) {
            mHour = "05";
        } else if (mHour != null && mHour.equals("6")) {
            mHour = "06";
        } else if (mHour != null && mHour.equals("7")) {
            mHour = "07";
        } else if (mHour != null && mHour.equals("8")) {
            mHour = "08";
        } else if (mHour != null && mHour.equals("9")) {
            mHour = "09";
        }
        return mHour + ":" + mMinutes;
    }

    /**
     * Each case flips that day's flag, repaints the tapped circle, rebuilds arrRepeat from all
     * seven flags and refreshes the label; because arrRepeat is rebuilt from the flags, its order
     * does not depend on the order of taps.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.viewRepeat1:
                isClickRepeat1 = !isClickRepeat1;
                CheckRepeat(v);
                AddRepeat();
                mDays = Formatday(arrRepeat);
                mDays = CheckAndReplaceEngLishDay(mDays);
                txRepeat.setText(mDays);
                break;
            case R.id.viewRepeat2:
                isClickRepeat2 = !isClickRepeat2;
                CheckRepeat(v);
                AddRepeat();
                mDays = Formatday(arrRepeat);
                mDays = CheckAndReplaceEngLishDay(mDays);
                txRepeat.setText(mDays);
                break;
            case R.id.viewRepeat3:
                isClickRepeat3 = !isClickRepeat3;
                CheckRepeat(v);
                AddRepeat();
                mDays = Formatday(arrRepeat);
                mDays = CheckAndReplaceEngLishDay(mDays);
                txRepeat.setText(mDays);
                break;
            case R.id.viewRepeat4:
                isClickRepeat4 = !isClickRepeat4;
                CheckRepeat(v);
                AddRepeat();
                mDays = Formatday(arrRepeat);
                mDays = CheckAndReplaceEngLishDay(mDays);
                txRepeat.setText(mDays);
                break;
            case R.id.viewRepeat5:
                isClickRepeat5 = !isClickRepeat5;
                CheckRepeat(v);
                AddRepeat();
                mDays = Formatday(arrRepeat);
                mDays = CheckAndReplaceEngLishDay(mDays);
                txRepeat.setText(mDays);
                break;
            case R.id.viewRepeat6:
                isClickRepeat6 = !isClickRepeat6;
                CheckRepeat(v);
                AddRepeat();
                mDays = Formatday(arrRepeat);
                mDays = CheckAndReplaceEngLishDay(mDays);
                txRepeat.setText(mDays);
                break;
            case R.id.viewRepeat7:
                isClickRepeat7 = !isClickRepeat7;
                CheckRepeat(v);
                AddRepeat();
                mDays = Formatday(arrRepeat);
                mDays = CheckAndReplaceEngLishDay(mDays);
                txRepeat.setText(mDays);
                break;
        }

    }

    /**
     * Clearing first means a deselected day drops out, and the fixed order "2" to "7" then "1"
     * keeps the saved list free of duplicates. With no flag set the list is empty, which the done
     * handler rejects.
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
            arrRepeat.add("1");
        }
    }

    /**
     * Joins the codes into "thứ N" tokens with no separator, e.g. ["3","5"] gives "thứ 3thứ 5",
     * and returns the literal "everyday" for exactly seven entries; an empty list gives "".
     */
    public String Formatday(ArrayList<String> day) {
        String mDay = "";
        if (day != null && day.size() == 7) {
            mDay = "everyday";
        } else {
            for (int i = 0; i < day.size(); i++) {
                if (mDay.equals("")) {
                    mDay = "thứ " + day.get(i);
                } else {
                    mDay = mDay + "thứ " + day.get(i);
                }
            }
        }
        return mDay;
    }

    /**
     * Turns Formatday output into display text: each "thứ N" token becomes ", " plus the localized
     * day name, and the first two characters are then cut, so "thứ 2thứ 4" becomes ", Monday,
     * Wednesday" and then "Monday, Wednesday" in the resource strings.
     */
    public String CheckAndReplaceEngLishDay(String mMine) {
        String mDay = mMine;
        // The reference comparison matches when the argument is the "everyday" literal returned by
        // Formatday, since identical string literals are interned; the result is then only the
        // timming_everyday string.
        if (mDay == "everyday") {
            mDay = ", " + getResources().getString(R.string.timming_everyday);
        } else {
            if (mDay.toLowerCase().contains("thứ 2")) {
                mDay = mDay.replace("thứ 2", ", " + getResources().getString(R.string.timing_adapter_monday));
            }
            if (mDay.toLowerCase().contains("thứ 3")) {
                mDay = mDay.replace("thứ 3", ", " + getResources().getString(R.string.timing_adapter_tuesday));
            }
            if (mDay.toLowerCase().contains("thứ 4")) {
                mDay = mDay.replace("thứ 4", ", " + getResources().getString(R.string.timing_adapter_wednesday));
            }
            if (mDay.toLowerCase().contains("thứ 5")) {
                mDay = mDay.replace("thứ 5", ", " + getResources().getString(R.string.timing_adapter_thurday));
            }
            if (mDay.toLowerCase().contains("thứ 6")) {
                mDay = mDay.replace("thứ 6", ", " + getResources().getString(R.string.timing_adapter_friday));
            }
            if (mDay.toLowerCase().contains("thứ 7")) {
                mDay = mDay.replace("thứ 7", ", " + getResources().getString(R.string.timing_adapter_saturday));
            }
            if (mDay.toLowerCase().contains("thứ 1")) {
                mDay = mDay.replace("thứ 1", ", " + getResources().getString(R.string.timing_adapter_sunday));
            }

        }
        // Removes the leading ", " left by the first replacement; an empty input, which comes from
        // an empty day list, is returned as it is.
        if (!mDay.equals("")) {
            mDay = mDay.substring(1).substring(1);
        }

        return mDay;
    }

    /**
     * Repaints only the tapped circle from its flag, which onClick has already flipped: the
     * clicked drawable when selected and the plain gray one otherwise.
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

    // This method initialize the options menu from resources
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The action_done item of this menu is handled in onOptionsItemSelected as the save
        // action.
        inflater.inflate(R.menu.menu_done, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Closes the screen with a slide animation and sends no update.
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    // This method is called when an item on options menu is selected
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                Log.e("Back", "ClickBack");
                onBackPressed();
                break;
            case R.id.action_done:

                // The save runs only for a loaded device and while no earlier request is pending;
                // isClicked stays true until a callback or a validation failure clears it.
                if (mDevice != null && !isClicked) {
                    isClicked = true;
                    Log.e(TAG, "-start: " + mStartTime + "---mEndTime: " + mEndTime + "---arrRepeat: " + arrRepeat.isEmpty());
                    // At least one day must be selected; this path clears isClicked so the user
                    // can retry after the toast.
                    if (arrRepeat != null && arrRepeat.size() == 0) {
                        isClicked = false;
                        Toast.makeText(EditTimingCallSettingActivity.this, getResources().getString(R.string.null_repeat), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    //So sánh thời gian xem hơn được không
                    if (StartPicker.getCurrentHour() > EndPicker.getCurrentHour() ||
                            ((StartPicker.getCurrentHour() == EndPicker.getCurrentHour())
                                    && StartPicker.getCurrentMinute() >= EndPicker.getCurrentMinute())) {
                        // Reached when the start is not strictly before the end, compared on the
                        // picker wheels: 22:00 to 06:00 fails on the hour and 08:30 to 08:30 on
                        // the minute, so a range cannot cross midnight.
                        isClicked = false;
                        AlertDialog.Builder builder = new AlertDialog.Builder(EditTimingCallSettingActivity.this);
                        View layoutView = getLayoutInflater().inflate(R.layout.dialog_notificaton, null);
                        builder.setView(layoutView);
                        AlertDialog alertDialog = builder.create();
                        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        alertDialog.setCancelable(false);
                        alertDialog.show();

                        // The dialog takes 75% of the screen width, e.g. 810 pixels on a display
                        // 1080 pixels wide.
                        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
                        alertDialog.getWindow().setLayout(width, ActionBar.LayoutParams.WRAP_CONTENT);
                        TextView txtMessage = layoutView.findViewById(R.id.txtMessage);
                        TextView txtOk = layoutView.findViewById(R.id.txtOk);
                        txtMessage.setText(getResources().getString(R.string.less_timing));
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
                    } else {
                        // The edit is written into the shared entry before the request, so the
                        // list sent holds the new values; the error and fail callbacks undo this
                        // through restoreEditedSchedule.
                        schedules.get(position).setStart_time(mStartTime);
                        schedules.get(position).setEnd_time(mEndTime);
                        schedules.get(position).setDay_in_week(arrRepeat);
                        // Sends the whole schedule list together with the device's door status
                        // settings and the user's language code; the result arrives in one of this
                        // activity's update callbacks.
                        deviceSettingPresenter.onUpdateTimingCallSetting(userToken, mDevice.getId(),
                                deviceDetailSettingModel.getDoor_status_change(), deviceDetailSettingModel.getIs_door_status_all_time(),
                                schedules, ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(EditTimingCallSettingActivity.this)),
                                EditTimingCallSettingActivity.this);


                    }
                }
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        // Returning true marks the home and done items as handled; other ids go to the superclass.
        return true;
    }

    /**
     * Builds a zero-padded "HH:mm:00" string, e.g. 9 and 0 give "09:00:00"; seconds are always
     * "00".
     */
    public String GetTime(int hour, int minutes) {
        String mHours = String.valueOf(hour), mMinute = String.valueOf(minutes), mSeconds = "00";
        if (minutes < 10) {
            mMinute = "0" + minutes;
        }
        if (hour < 10) {
            mHours = "0" + hour;
        }
        return mHours + ":" + mMinute + ":" + mSeconds;
    }

    /**
     * Same padding as GetTime without seconds, used for the labels, e.g. 14 and 3 give "14:03".
     */
    public String GetSubTime(int hour, int minutes) {
        String mHours = String.valueOf(hour), mMinute = String.valueOf(minutes);
        if (minutes < 10) {
            mMinute = "0" + minutes;
        }
        if (hour < 10) {
            mHours = "0" + hour;
        }
        return mHours + ":" + mMinute;
    }

    @Override
    public void onSuccessUpdateTimingSetting(String message, String newUid) {
        // On success the screen closes with the same slide animation as the back button.
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    /**
     * On a server error the edits are rolled back and a dialog is shown. That dialog shows the
     * message returned for the request.
     */
    @Override
    public void onErrorUpdateTimingSetting(String message) {
        // Clears the pending flag so the user can save again after closing the dialog.
        isClicked = false;
        // Refilling the list restores the original entries and order; because oldSchedules holds
        // the same objects, the edited entry's fields are then reset separately.
        schedules.clear();
        schedules.addAll(oldSchedules);
        restoreEditedSchedule();
        AlertDialog.Builder builder = new AlertDialog.Builder(EditTimingCallSettingActivity.this);
        View layoutView = getLayoutInflater().inflate(R.layout.dialog_notificaton, null);
        builder.setView(layoutView);
        AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setCancelable(false);
        alertDialog.show();

        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
        alertDialog.getWindow().setLayout(width, ActionBar.LayoutParams.WRAP_CONTENT);
        TextView txtMessage = layoutView.findViewById(R.id.txtMessage);
        TextView txtOk = layoutView.findViewById(R.id.txtOk);
        txtMessage.setText(message);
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

    @Override
    public void onFailUpdateTimingSetting(String message) {
        // Same rollback as onErrorUpdateTimingSetting but with no dialog, so the screen stays open
        // with the edited pickers and circles and no message.
        isClicked = false;
        schedules.clear();
        schedules.addAll(oldSchedules);
        restoreEditedSchedule();
    }

    /**
     * Writes the saved start, end and days back into the entry; the days go in as a new list so
     * later changes to the entry do not touch oldDayInWeek.
     */
    private void restoreEditedSchedule() {
        schedules.get(position).setStart_time(oldStartTime);
        schedules.get(position).setEnd_time(oldEndTime);
        schedules.get(position).setDay_in_week(new ArrayList<>(oldDayInWeek));
    }

    /**
     * The remaining DeviceSettingView callbacks are left empty; this screen only calls
     * onUpdateTimingCallSetting, so it reacts only to the update callbacks above.
     */
    @Override
    public void onSuccessNewTimingSetting(String message, String response) {

    }

    @Override
    public void onFailNewTimingSetting(String message) {

    }

    @Override
    public void onErrorNewTimingSetting(String message) {

    }

    @Override
    public void onSuccessCallSetting(String message, String door_bell_status, List<NotificationModel> mListNotification, DeviceDetailSettingModel callSettingData, List<CallSchedulesModel> itemTimingSettings) {

    }

    @Override
    public void onErrorCallSetting(String message) {

    }

    @Override
    public void onSuccessDeleteTimingSetting(String message, String newSchedule) {

    }

    @Override
    public void onFailDeleteTimingSetting(String message) {

    }

    @Override
    public void onErrorDeleteTimingSetting(String message) {

    }

    @Override
    public void onSuccessSwitchUpdateDataSetting() {

    }

    @Override
    public void onErrorSwitchUpdateDataSetting(int code, String message) {

    }

    @Override
    public void onSuccessSwitchUpdateTimingSetting() {

    }

    @Override
    public void onErrorSwitchUpdateTimingSetting(int position, String message) {

    }
}
