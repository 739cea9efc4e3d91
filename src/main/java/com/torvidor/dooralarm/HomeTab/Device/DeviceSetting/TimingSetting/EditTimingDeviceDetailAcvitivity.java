/*
 * Edits one existing timing schedule of a device. It reads the device and the schedule from the
 * launching intent, shows the stored start and end times in two hour-minute pickers and the stored
 * weekdays as seven toggle views, and sends the edited values to the server when the Done menu
 * item is tapped. Picker listeners keep mStartTime and mEndTime current. The toggle flags are
 * turned into arrRepeat by AddRepeat, and into a readable label by Formatday and then
 * CheckAndReplaceEngLishDay. The update starts in UpdateTiming; a delay-alarm status opens a
 * dialog whose accept button runs ActionUpdateDelayAlarm and then UpdateTimingConfirm. isClicked
 * blocks repeat submissions while a request chain is pending, and the static active flag decides
 * whether a response may touch the UI.
 */
package com.torvidor.dooralarm.HomeTab.Device.DeviceSetting.TimingSetting;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.torvidor.dooralarm.BroadcastReceiver.MyBroadcastCheckInternet;
import com.torvidor.dooralarm.Models.CalendarModel;
import com.torvidor.dooralarm.Models.DeviceModel;
import com.torvidor.dooralarm.Models.TimeModel;
import com.torvidor.dooralarm.Models.UltisModel;
import com.torvidor.dooralarm.R;
import com.torvidor.dooralarm.Retrofit.APIService;
import com.torvidor.dooralarm.Retrofit.RetrofitClient;
import com.torvidor.dooralarm.Utils.ResourceUtils;
import com.github.lany192.picker.HourMinutePicker;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditTimingDeviceDetailAcvitivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Log tag for every Log.e call made by this screen.
     */
    private String TAG = "TimingUpdateActivity";
    private HourMinutePicker StartPicker;
    private HourMinutePicker EndPicker;
    private TextView hourMinutePickerShowText;
    /**
     * Weekday toggles. AddRepeat maps viewRepeat1 to viewRepeat6 onto the day codes "2" to "7" and
     * viewRepeat7 onto "1", and GetRepeat applies the same mapping in reverse.
     */
    private FrameLayout viewRepeat1, viewRepeat2, viewRepeat3, viewRepeat4, viewRepeat5, viewRepeat6, viewRepeat7;
    private TextView txTimeStart, txTimeEnd, txRepeat;
    /**
     * Selection state of the seven toggles, one per view in the same order. CheckRepeat paints
     * from these flags and AddRepeat rebuilds arrRepeat from them, so after initData they decide
     * which days are chosen.
     */
    private Boolean isClickRepeat1 = false, isClickRepeat2 = false, isClickRepeat3 = false, isClickRepeat4 = false, isClickRepeat5 = false, isClickRepeat6 = false, isClickRepeat7 = false;
    /**
     * Whether the start and end picker sections are expanded; both start false, so the first tap
     * on a header makes its section visible.
     */
    private Boolean isClickStart = false, isClickEnd = false;
    /**
     * Last repeat label built in onClick; it is only used to set txRepeat.
     */
    private String mDays;
    LinearLayout lStart, lEnd;
    /**
     * Day codes sent to the server. initData replaces it with the schedule's own list, and
     * AddRepeat clears and refills it on every toggle tap, so the empty-list check on Done sees
     * the current choice.
     */
    private ArrayList<String> arrRepeat = new ArrayList<>();
    private DeviceModel mDevice;
    /**
     * Times sent in the update. After initData they hold the schedule's raw strings; once
     * SetupPicker or a picker listener has run they hold the "H:mm:ss" form built by GetTime.
     */
    private String mStartTime = "", mEndTime = "";
    private CalendarModel timingCalendar;
    /**
     * Always "1" here; it is passed into UpdateTiming and carried through the delay-alarm steps
     * with the other arguments.
     */
    private String mIsArm = "1";
    private String userToken;
    LinearLayout lnStart, lnEnd;
    LinearLayout lnRepeat;
    /**
     * Connectivity receiver, rebuilt in every onResume and unregistered in onPause.
     */
    private BroadcastReceiver MyReceiver = null;
    /**
     * True from onCreate or onResume until onPause. The Retrofit callbacks check it before reading
     * the body, touching views or building dialogs. Because it is static, every instance of this
     * activity shares it.
     */
    static boolean active = false;
    /**
     * Submission guard. It is set when Done starts a request and reset on every error, failure,
     * deny or non-success status path. It stays set when the screen finishes and while the
     * delay-alarm dialog waits for an answer.
     */
    Boolean isClicked = false;
    /**
     * Guard for the dialogs' OK buttons. Each handler sets it and clears it before returning,
     * because the requests it starts are enqueued and run later.
     */
    boolean isClickedOK = false;


    /**
     * Sets up the window and action bar, binds every view, then loads the schedule through
     * initData before wiring the two section headers. initData must run after the bindings because
     * it writes the time and repeat labels, paints the weekday toggles and configures the pickers.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Draws a white status bar with dark icons; FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed
        // for setStatusBarColor to take effect.
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(this.getResources().getColor(R.color.colorWhite));
        setContentView(R.layout.activity_new_timing_device_detail);
        active = true;
        //Custom Action Bar
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.item_title_action_bar);
        // add back arrow to toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.title_time_update_activity));

        //Binding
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
        // All seven toggles share this activity's onClick, which tells them apart by view id.
        viewRepeat1.setOnClickListener(this);
        viewRepeat2.setOnClickListener(this);
        viewRepeat3.setOnClickListener(this);
        viewRepeat4.setOnClickListener(this);
        viewRepeat5.setOnClickListener(this);
        viewRepeat6.setOnClickListener(this);
        viewRepeat7.setOnClickListener(this);

        initData();
        lStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches the start section between visible and gone. The state is tracked by
                // isClickStart rather than read from the view, so it assumes the section starts
                // hidden.
                if (isClickStart == true) {
                    lnStart.setVisibility(View.GONE);
                } else {
                    lnStart.setVisibility(View.VISIBLE);
                }
                isClickStart = !isClickStart;
            }

        });
        lEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same switch for the end section, tracked by isClickEnd.
                if (isClickEnd == true) {
                    lnEnd.setVisibility(View.GONE);
                } else {
                    lnEnd.setVisibility(View.VISIBLE);
                }
                isClickEnd = !isClickEnd;
            }
        });
    }

    /**
     * Registers the connectivity receiver again each time the screen returns, because onPause
     * unregisters it.
     */
    @Override
    protected void onResume() {
        active = true;
        RegisterBroadcastReceiver();
        super.onResume();
    }

    /**
     * Hides the no-internet overlay if the layout has one, then builds a fresh receiver and
     * registers it.
     */
    private void RegisterBroadcastReceiver() {
        RelativeLayout rlNetwork = findViewById(R.id.rlLoadingErrorInternet);
        if (rlNetwork != null) {
            rlNetwork.setVisibility(View.GONE);
        }
        MyReceiver = new MyBroadcastCheckInternet();
        broadcastIntent();
    }

    public void broadcastIntent() {
        // Listens for the system connectivity-change broadcast; the null check stops registration
        // when no receiver has been built.
        if (MyReceiver != null) registerReceiver(MyReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Clears active first, so responses arriving from now on stop touching the UI, then
     * unregisters the receiver. The try block absorbs the IllegalArgumentException Android throws
     * for a receiver that is not registered.
     */
    @Override
    public void onPause() {
        active = false;
        try {
            if (MyReceiver != null) unregisterReceiver(MyReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * Puts both pickers in 24-hour mode, seeds them from the schedule's start and end strings, and
     * installs listeners that keep mStartTime or mEndTime and the matching label in step with each
     * change. Seeding rewrites both times through GetTime, so "08:30:00" becomes "8:30:00" before
     * any edit. It is only called from initData when a user token exists. A time without three
     * colon-separated parts makes GetHourAndMinutes throw, and initData catches that.
     */
    public void SetupPicker() {
        EndPicker.setIs24HourView(true);
        StartPicker.setIs24HourView(true);
        // Both strings are split before any picker is touched, so a malformed time stops the setup
        // before either picker or listener is changed.
        TimeModel mStartTimeModel = GetHourAndMinutes(timingCalendar.getStart_time());
        TimeModel mEndTimeModel = GetHourAndMinutes(timingCalendar.getEnd_time());
        // Integer.parseInt accepts leading zeros, so an hour of "08" gives 8.
        StartPicker.setCurrentHour(Integer.parseInt(mStartTimeModel.getmHour()));
        StartPicker.setCurrentMinute(Integer.parseInt(mStartTimeModel.getmMinutes()));
        mStartTime = GetTime(Integer.parseInt(mStartTimeModel.getmHour()), Integer.parseInt(mStartTimeModel.getmMinutes()));
        EndPicker.setCurrentHour(Integer.parseInt(mEndTimeModel.getmHour()));
        EndPicker.setCurrentMinute(Integer.parseInt(mEndTimeModel.getmMinutes()));
        mEndTime = GetTime(Integer.parseInt(mEndTimeModel.getmHour()), Integer.parseInt(mEndTimeModel.getmMinutes()));
        // Both pickers get the same divider colour and thickness.
        StartPicker.setDividerColor(0xfff7931e);
        StartPicker.setDividerThickness(4);
        // Runs on every change of the start picker. It stores the value to send and shows the
        // zero-padded label; for example, 7 and 5 give "7:05:00" and "07:05".
        StartPicker.setOnChangedListener((picker, hourOfDay, minute) -> {
            mStartTime = GetTime(hourOfDay,minute);
            String mstrTime = GetSubTime(hourOfDay, minute);
            txTimeStart.setText(mstrTime);
            Log.e(TAG, "Time change: " + mStartTime);
        });
        EndPicker.setDividerColor(0xfff7931e);
        EndPicker.setDividerThickness(4);
        // End-picker counterpart of the start listener, writing mEndTime and txTimeEnd.
        EndPicker.setOnChangedListener(new HourMinutePicker.OnChangedListener() {
            @Override
            public void onChanged(HourMinutePicker picker, int hourOfDay, int minute) {
                mEndTime = GetTime(hourOfDay, minute);
                String mstrTime = GetSubTime(hourOfDay, minute);
                txTimeEnd.setText(mstrTime);
                Log.e(TAG, "Time change: " + mEndTime);
            }
        });
    }

    /**
     * Builds the display label by padding hour and minute to two digits: (7, 5) gives "07:05" and
     * (14, 30) stays "14:30".
     */
    public String GetSubTime(int hourOfDay, int minutes) {
        String stringHour = String.valueOf(hourOfDay);
        String stringMinute = String.valueOf(minutes);
        if (minutes < 10) stringMinute = "0" + minutes;
        if (hourOfDay < 10) stringHour = "0" + hourOfDay;
        String rs = stringHour + ":" + stringMinute;
        return rs;
    }

    /**
     * Formats the present moment with the pattern "HH:mm:ss a", a 24-hour clock followed by the
     * AM/PM marker, for example "14:05:09 PM", then logs and returns it.
     */
    public String getCurrentTime() {
        SimpleDateFormat formattedDate = new SimpleDateFormat("HH:mm:ss a");
        String currentTime = formattedDate.format(new Date()).toString();
        Log.e(TAG, currentTime);
        return currentTime;
    }

    /**
     * Turns a stored time string into the "HH:mm" label by keeping its first two colon fields. So
     * "8:0:00" gives "08:00" and "14:30:00" gives "14:30". A string without a colon throws
     * ArrayIndexOutOfBoundsException when arrTime[1] is read.
     */
    public String SlitTime(String fullTime) {
        String[] arrTime = fullTime.split(":");
        String rsFirstTime = arrTime[0];
        String rsSecondTime = arrTime[1];

        // A minute field is padded only when it is exactly "0"; any other minute passes through
        // unchanged.
        if (rsSecondTime != null && rsSecondTime.equals("0")) {
            rsSecondTime = "00";
        }
        // Only the single-digit hours "0" to "9" are padded; two-digit hours such as "08" or "14"
        // match no branch and pass through.
        if (rsFirstTime != null && rsFirstTime.equals("0")) {
            rsFirstTime = "00";
        } else if (rsFirstTime != null && rsFirstTime.equals("1")) {
            rsFirstTime = "01";
        } else if (rsFirstTime != null && rsFirstTime.equals("2")) {
            rsFirstTime = "02";
        } else if (rsFirstTime != null && rsFirstTime.equals("3")) {
            rsFirstTime = "03";
        } else if (rsFirstTime != null && rsFirstTime.equals("4")) {
            rsFirstTime = "04";
        } else if (rsFirstTime != null && rsFirstTime.equals("5")) {
            rsFirstTime = "05";
        } else if (rsFirstTime != null && rsFirstTime.equals("6")) {
            rsFirstTime = "06";
        } else if (rsFirstTime != null && rsFirstTime.equals("7")) {
            rsFirstTime = "07";
        } else if (rsFirstTime != null && rsFirstTime.equals("8")) {
            rsFirstTime = "08";
        } else if (rsFirstTime != null && rsFirstTime.equals("9")) {
            rsFirstTime = "09";
        }
        return rsFirstTime + ":" + rsSecondTime;
    }

    /**
     * Loads the device and the schedule from the intent extras and copies the schedule into the
     * screen: raw times, time labels, repeat label, toggle states and, last, the pickers. The
     * schedule extra must be present, since its getters are called without a check; an absent
     * device extra only makes Done do nothing later. Any exception from reading the token or
     * setting up the pickers is printed and leaves the pickers unseeded.
     */
    public void initData() {
        mDevice = (DeviceModel) getIntent().getSerializableExtra(ResourceUtils.KEY_DOOR_OBJECT);
        timingCalendar = (CalendarModel) getIntent().getSerializableExtra("timingObject");
        // Raw server strings; SetupPicker later replaces them with the GetTime form.
        mStartTime = timingCalendar.getStart_time();
        mEndTime = timingCalendar.getEnd_time();
        arrRepeat = timingCalendar.getDay_in_week();
        txTimeStart.setText(SlitTime(mStartTime));
        txTimeEnd.setText(SlitTime(mEndTime));
        // Builds the label in two passes: Formatday produces "thứ N" tokens and
        // CheckAndReplaceEngLishDay swaps them for localized day names.
        String txtRepeat = Formatday(timingCalendar.getDay_in_week());
        txtRepeat = CheckAndReplaceEngLishDay(txtRepeat);
        txRepeat.setText(txtRepeat);
        // Restores the toggle flags and backgrounds from the stored day codes, so the first tap's
        // AddRepeat starts from the saved selection.
        GetRepeat(timingCalendar.getDay_in_week());
        try {
            // The token read here is stored and reused for the update request on Done.
            userToken = ResourceUtils.GetUserToken(this);
            if (userToken != null && !userToken.isEmpty()) {
                SetupPicker();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the intermediate repeat string. A list of exactly seven codes becomes the literal
     * "everyday". Otherwise each code gets the "thứ " prefix with no separator, so ["2", "4"]
     * gives "thứ 2thứ 4" and an empty list gives "". The list must not be null, because the loop
     * reads its size without a check.
     */
    public String Formatday(ArrayList<String> txtRepeat) {
        String resultRepeat = "";
        if (txtRepeat != null && txtRepeat.size() == 7) {
            resultRepeat = "everyday"; //Mọi ngày
        } else {
            for (int i = 0; i < txtRepeat.size(); i++) {
                if (resultRepeat.equals("")) {
                    resultRepeat = "thứ " + txtRepeat.get(i);
                } else {
                    resultRepeat = resultRepeat + "thứ " + txtRepeat.get(i);
                }
            }
        }
        return resultRepeat;
    }

    /**
     * Converts the Formatday string into the label shown in txRepeat. "everyday" becomes ", " plus
     * the everyday string. Otherwise each "thứ N" token present is replaced in place by ", " plus
     * that day's string, so the names keep the input order. The leading ", " is then dropped: "thứ
     * 2thứ 4" becomes ", <monday>, <wednesday>" and ends as "<monday>, <wednesday>".
     */
    public String CheckAndReplaceEngLishDay(String result) {
        //Mọi ngày
        if (result == "everyday") {
            result = ", " + getResources().getString(R.string.timming_everyday);
        } else {
            //Thứ 2
            if (result.toLowerCase().contains("thứ 2")) {
                result = result.replace("thứ 2", ", " + getResources().getString(R.string.timing_adapter_monday));
            }
            //Thứ 3
            if (result.toLowerCase().contains("thứ 3")) {
                result = result.replace("thứ 3", ", " + getResources().getString(R.string.timing_adapter_tuesday));
            }
            //Thứ 4
            if (result.toLowerCase().contains("thứ 4")) {
                result = result.replace("thứ 4", ", " + getResources().getString(R.string.timing_adapter_wednesday));
            }
            //Thứ 5
            if (result.toLowerCase().contains("thứ 5")) {
                result = result.replace("thứ 5", ", " + getResources().getString(R.string.timing_adapter_thurday));
            }
            //Thứ 6
            if (result.toLowerCase().contains("thứ 6")) {
                result = result.replace("thứ 6", ", " + getResources().getString(R.string.timing_adapter_friday));
            }
            //Thứ 7
            if (result.toLowerCase().contains("thứ 7")) {
                result = result.replace("thứ 7", ", " + getResources().getString(R.string.timing_adapter_saturday));
            }
            //Chủ nhật
            if (result.toLowerCase().contains("thứ 1")) {
                result = result.replace("thứ 1", ", " + getResources().getString(R.string.timing_adapter_sunday));
            }
        }
        // Empty input, which comes from an empty day list, skips the trim, so substring never runs
        // past the end.
        if (!result.equals("")) {
            result = result.substring(1).substring(1);
        }
        return result;
    }

    /**
     * Handles taps on the seven weekday toggles. Each case flips its flag before calling
     * CheckRepeat and AddRepeat, because both read the flags, and then rebuilds the label from the
     * new list. Two taps on the same toggle restore the previous selection.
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
     * Rebuilds arrRepeat from scratch in a fixed order, "2" through "7" and then "1", whatever
     * order the taps came in. With toggles 1 and 7 selected, the list is ["2", "1"]. An empty
     * result makes Done show the null_repeat toast instead of sending.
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
     * Repaints only the tapped toggle, using the clicked background when its flag is set and the
     * plain one otherwise; any other id changes nothing.
     */
    public void CheckRepeat(View v) {
        switch (v.getId()) {
            case R.id.viewRepeat1:
                if (isClickRepeat1) {
                    viewRepeat1.setBackground(ContextCompat.getDrawable(EditTimingDeviceDetailAcvitivity.this, R.drawable.circle_background_gray_clicked));
                } else {
                    viewRepeat1.setBackground(ContextCompat.getDrawable(EditTimingDeviceDetailAcvitivity.this, R.drawable.circle_background_gray));
                }
                break;
            case R.id.viewRepeat2:
                if (isClickRepeat2) {
                    viewRepeat2.setBackground(ContextCompat.getDrawable(EditTimingDeviceDetailAcvitivity.this, R.drawable.circle_background_gray_clicked));
                } else {
                    viewRepeat2.setBackground(ContextCompat.getDrawable(EditTimingDeviceDetailAcvitivity.this, R.drawable.circle_background_gray));
                }
                break;
            case R.id.viewRepeat3:
                if (isClickRepeat3) {
                    viewRepeat3.setBackground(ContextCompat.getDrawable(EditTimingDeviceDetailAcvitivity.this, R.drawable.circle_background_gray_clicked));
                } else {
                    viewRepeat3.setBackground(ContextCompat.getDrawable(EditTimingDeviceDetailAcvitivity.this, R.drawable.circle_background_gray));
                }
                break;
            case R.id.viewRepeat4:
                if (isClickRepeat4) {
                    viewRepeat4.setBackground(ContextCompat.getDrawable(EditTimingDeviceDetailAcvitivity.this, R.drawable.circle_background_gray_clicked));
                } else {
                    viewRepeat4.setBackground(ContextCompat.getDrawable(EditTimingDeviceDetailAcvitivity.this, R.drawable.circle_background_gray));
                }
                break;
            case R.id.viewRepeat5:
                if (isClickRepeat5) {
                    viewRepeat5.setBackground(ContextCompat.getDrawable(EditTimingDeviceDetailAcvitivity.this, R.drawable.circle_background_gray_clicked));
                } else {
                    viewRepeat5.setBackground(ContextCompat.getDrawable(EditTimingDeviceDetailAcvitivity.this, R.drawable.circle_background_gray));
                }
                break;
            case R.id.viewRepeat6:
                if (isClickRepeat6) {
                    viewRepeat6.setBackground(ContextCompat.getDrawable(EditTimingDeviceDetailAcvitivity.this, R.drawable.circle_background_gray_clicked));
                } else {
                    viewRepeat6.setBackground(ContextCompat.getDrawable(EditTimingDeviceDetailAcvitivity.this, R.drawable.circle_background_gray));
                }
                break;
            case R.id.viewRepeat7:
                if (isClickRepeat7) {
                    viewRepeat7.setBackground(ContextCompat.getDrawable(EditTimingDeviceDetailAcvitivity.this, R.drawable.circle_background_gray_clicked));
                } else {
                    viewRepeat7.setBackground(ContextCompat.getDrawable(EditTimingDeviceDetailAcvitivity.this, R.drawable.circle_background_gray));
                }
                break;
        }
    }

    /**
     * Closes the screen with the same slide animation used when an update succeeds.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    /**
     * Adds the Done item handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return true;
    }

    /**
     * Routes the toolbar back arrow to onBackPressed and Done to the update request. Done does
     * nothing without a device or while isClicked is set. Both handled items return true; anything
     * else goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Log.e("Back", "ClickBack");
                onBackPressed();
                break;
            case R.id.action_done:
                if (mDevice != null && !isClicked) {
                    isClicked = true;
                    Log.e(TAG, "start" + mStartTime + "-mEndTime" + mEndTime + "-arrRepeat" + arrRepeat.isEmpty() + "-id" + mDevice.getId());
                    // The guard is released before the early return, so the user can choose days
                    // and tap Done again.
                    if (arrRepeat != null && arrRepeat.size() == 0) {
                        isClicked = false;
                        Toast.makeText(this, getResources().getString(R.string.null_repeat), Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    // Sends the schedule's own id together with the device id taken from the
                    // intent.
                    UpdateTiming(userToken, mStartTime, mEndTime, arrRepeat, timingCalendar.getId(), mIsArm, mDevice.getId());
                }

                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Builds the time string sent to the server. The minute is padded to two digits and ":00"
     * seconds are appended, but the hour is not padded, so (8, 5) gives "8:05:00" and (14, 30)
     * gives "14:30:00".
     */
    public String GetTime(int currentHour, int currentMinute) {
        String result = "";
        if (currentMinute < 10) {
            result = currentHour + ":0" + currentMinute + ":00";
        } else {
            result = currentHour + ":" + currentMinute + ":00";
        }
        return result;
    }

    /**
     * First step of the save flow. It looks up the user's language code and posts the new times,
     * day codes, schedule id and device id. A success status closes the screen, the delay-alarm
     * status opens an accept-or-deny dialog, and any other status shows the server's message.
     * Every failure path clears isClicked so Done works again; only closing the screen and the
     * open dialog keep it set.
     */
    public void UpdateTiming(String token, String start_time, String end_time, ArrayList<String> day_in_week, String calendar_id, String is_arm, String door_alam_id) {
        Log.e(TAG, "start_time" + start_time + "end_time" + end_time + "calendar_id" + calendar_id + "is_arm" + is_arm);
        int mLanguage = ResourceUtils.GetUserLanguage(this);
        String mLanguageCode = ResourceUtils.GetUserLanguageCode(mLanguage);
        RetrofitClient.GetClient()
                .create(APIService.class)
                .GetUpdateCalendarTiming(token, start_time, end_time, day_in_week, calendar_id, mLanguageCode, door_alam_id)
                .enqueue(new Callback<ResponseBody>() {
                    // Runs when the request completes. A non-2xx HTTP status skips straight to the
                    // final else, which only releases the guard.
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            // Responses that arrive while the screen is paused are dropped.
                            // Dialogs are not built for a hidden activity, and isClicked is
                            // released in that case so the save can be retried.
                            if (!active) isClicked = false;
                            if (active) {
                                try {
                                    // The response body can be read only once; an IOException
                                    // while reading it releases the guard.
                                    String result = response.body().string();
                                    UltisModel userModel = UltisModel.fromJson(result);
                                    Log.e(TAG, "Result check delay alarm: " + result);
                                    if (userModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)) {
                                        // On success the activity finishes, so isClicked is left
                                        // set and Done cannot fire again.
                                        finish();
                                        overridePendingTransition(R.anim.left_in, R.anim.right_out);
                                    } else if (userModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_UPDATE_DELAY_ALARM)) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(EditTimingDeviceDetailAcvitivity.this);
                                        LayoutInflater inflater = EditTimingDeviceDetailAcvitivity.this.getLayoutInflater();
                                        View dialogView = inflater.inflate(R.layout.dialog_notification_action, null);
                                        builder.setView(dialogView);
                                        final AlertDialog alertDialog = builder.create();
                                        // A transparent window background lets the inflated layout
                                        // draw its own shape.
                                        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                        alertDialog.setCancelable(false);
                                        alertDialog.show();
                                        // The dialog width is 75 percent of the screen, for
                                        // example 1080 px gives 810 px; setLayout runs after show
                                        // so it applies to the created window.
                                        int width = (int) (EditTimingDeviceDetailAcvitivity.this.getResources().getDisplayMetrics().widthPixels * 0.75);
                                        alertDialog.getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
                                        TextView txtMessage = dialogView.findViewById(R.id.txtMessage);
                                        TextView txtcancel = dialogView.findViewById(R.id.txtCancel);
                                        TextView txtok = dialogView.findViewById(R.id.txtOk);
                                        txtMessage.setText(EditTimingDeviceDetailAcvitivity.this.getResources().getString(R.string.timing_update_delay_noty));
                                        txtcancel.setText(EditTimingDeviceDetailAcvitivity.this.getResources().getString(R.string.timing_alarm_deny));
                                        txtok.setText(EditTimingDeviceDetailAcvitivity.this.getResources().getString(R.string.timing_alarm_accept));
                                        // Deny closes the dialog and releases the guard, leaving
                                        // the schedule unsent.
                                        txtcancel.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                isClicked = false;
                                                alertDialog.dismiss();
                                                txtcancel.setEnabled(false);
                                            }
                                        });

                                        // Accept moves to the second step with the available
                                        // delay-alarm status constant. Every update argument is
                                        // carried along so the timing can be sent again
                                        // afterwards.
                                        txtok.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (!isClickedOK) {
                                                    isClickedOK = true;
                                                    alertDialog.dismiss();
                                                    ActionUpdateDelayAlarm(token, start_time, end_time, day_in_week, calendar_id, is_arm, door_alam_id, ResourceUtils.TIMING_DELAY_ALARM_AVAIlABLE, mLanguageCode);
                                                    isClickedOK = false;
                                                }
                                            }
                                        });

                                    } else {
                                        // Any other status shows a one-button dialog with the
                                        // message text returned by the server.
                                        AlertDialog.Builder builder = new AlertDialog.Builder(EditTimingDeviceDetailAcvitivity.this);
                                        LayoutInflater inflater = EditTimingDeviceDetailAcvitivity.this.getLayoutInflater();
                                        View dialogView = inflater.inflate(R.layout.dialog_notificaton, null);
                                        builder.setView(dialogView);
                                        final AlertDialog alertDialog = builder.create();
                                        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                        alertDialog.setCancelable(false);
                                        alertDialog.show();
                                        int width = (int) (EditTimingDeviceDetailAcvitivity.this.getResources().getDisplayMetrics().widthPixels * 0.75);
                                        alertDialog.getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
                                        TextView txtMessage = dialogView.findViewById(R.id.txtMessage);
                                        TextView txtok = dialogView.findViewById(R.id.txtOk);
                                        txtMessage.setText(userModel.getMessage());
                                        txtok.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (!isClickedOK) {
                                                    isClickedOK = true;
                                                    alertDialog.dismiss();
                                                    isClickedOK = false;

                                                }
                                            }
                                        });
                                        // Released at once, since this dialog only informs and
                                        // starts no request.
                                        isClicked = false;
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    isClicked = false;
                                }
                            }
                        } else
                            isClicked = false;
                    }

                    // On a network error, nothing is shown and only the guard is released.
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        isClicked = false;
                    }
                });
    }

    /**
     * Second step of the save flow: it sends the delay-alarm status for the device with the
     * language code. On a success status it sends the timing update again through
     * UpdateTimingConfirm with the same arguments. Otherwise it shows the server's message and
     * releases isClicked. The timing arguments are not part of this request; they are only carried
     * forward.
     */
    private void ActionUpdateDelayAlarm(String token, String start_time, String end_time, ArrayList<String> day_in_week, String calendar_id, String is_arm, String door_alam_id, String delay_alarm_status, String mLanguageCode) {
        RetrofitClient.GetClient()
                .create(APIService.class)
                .TimingUpdateDelayAlarm(token, door_alam_id, delay_alarm_status, mLanguageCode)
                .enqueue(new Callback<ResponseBody>() {
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            // Same rule as in UpdateTiming: a response reaching a paused screen
                            // only releases the guard.
                            if (!active) isClicked = false;
                            if (active) {
                                try {
                                    String result = response.body().string();
                                    UltisModel userModel = UltisModel.fromJson(result);
                                    Log.e(TAG, "Result update delay alarm: " + result);
                                    if (userModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)) {
                                        // isClicked stays set here because UpdateTimingConfirm
                                        // continues the chain.
                                        UpdateTimingConfirm(token, start_time, end_time, day_in_week, calendar_id, is_arm, door_alam_id);
                                    } else {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(EditTimingDeviceDetailAcvitivity.this);
                                        LayoutInflater inflater = EditTimingDeviceDetailAcvitivity.this.getLayoutInflater();
                                        View dialogView = inflater.inflate(R.layout.dialog_notificaton, null);
                                        builder.setView(dialogView);
                                        final AlertDialog alertDialog = builder.create();
                                        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                        alertDialog.setCancelable(false);
                                        alertDialog.show();
                                        int width = (int) (EditTimingDeviceDetailAcvitivity.this.getResources().getDisplayMetrics().widthPixels * 0.75);
                                        alertDialog.getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
                                        TextView txtMessage = dialogView.findViewById(R.id.txtMessage);
                                        TextView txtok = dialogView.findViewById(R.id.txtOk);
                                        txtMessage.setText(userModel.getMessage());
                                        txtok.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (!isClickedOK) {
                                                    isClickedOK = true;
                                                    alertDialog.dismiss();
                                                    isClickedOK = false;

                                                }
                                            }
                                        });
                                        // Released because the chain ends on this message dialog.
                                        isClicked = false;
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    isClicked = false;
                                }
                            }
                        } else
                            isClicked = false;
                    }

                    // Failure ends the chain, so the guard is released for another Done.
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        isClicked = false;
                    }
                });
    }

    /**
     * Third step: repeats the UpdateTiming request with the same values after the delay-alarm
     * change and handles the reply the same way. If the server answers with the delay-alarm status
     * again, accepting calls ActionUpdateDelayAlarm with the literal "5" as its status. So the
     * chain can repeat until a success status, a deny or another status ends it.
     */
    public void UpdateTimingConfirm(String token, String start_time, String end_time, ArrayList<String> day_in_week, String calendar_id, String is_arm, String door_alam_id) {
        Log.e(TAG, "start_time" + start_time + "end_time" + end_time + "calendar_id" + calendar_id + "is_arm" + is_arm);
        int mLanguage = ResourceUtils.GetUserLanguage(this);
        // The language code is looked up again here instead of taking the one passed to
        // ActionUpdateDelayAlarm.
        String mLanguageCode = ResourceUtils.GetUserLanguageCode(mLanguage);

        RetrofitClient.GetClient()
                .create(APIService.class)
                .GetUpdateCalendarTiming(token, start_time, end_time, day_in_week, calendar_id, mLanguageCode, door_alam_id)
                .enqueue(new Callback<ResponseBody>() {
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            if (!active) isClicked = false;
                            if (active) {
                                try {
                                    String result = response.body().string();
                                    UltisModel userModel = UltisModel.fromJson(result);
                                    Log.e(TAG, "Confirm update timing: " + result);
                                    if (userModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)) {
                                        // Success closes the screen, as in UpdateTiming.
                                        finish();
                                        overridePendingTransition(R.anim.left_in, R.anim.right_out);
                                    } else if (userModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_UPDATE_DELAY_ALARM)) {
                                        // Same accept-or-deny dialog as in UpdateTiming; only the
                                        // status the accept button sends differs.
                                        AlertDialog.Builder builder = new AlertDialog.Builder(EditTimingDeviceDetailAcvitivity.this);
                                        LayoutInflater inflater = EditTimingDeviceDetailAcvitivity.this.getLayoutInflater();
                                        View dialogView = inflater.inflate(R.layout.dialog_notification_action, null);
                                        builder.setView(dialogView);
                                        final AlertDialog alertDialog = builder.create();
                                        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                        alertDialog.setCancelable(false);
                                        alertDialog.show();
                                        int width = (int) (EditTimingDeviceDetailAcvitivity.this.getResources().getDisplayMetrics().widthPixels * 0.75);
                                        alertDialog.getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
                                        TextView txtMessage = dialogView.findViewById(R.id.txtMessage);
                                        TextView txtcancel = dialogView.findViewById(R.id.txtCancel);
                                        TextView txtok = dialogView.findViewById(R.id.txtOk);
                                        txtMessage.setText(EditTimingDeviceDetailAcvitivity.this.getResources().getString(R.string.timing_update_delay_noty));
                                        txtcancel.setText(EditTimingDeviceDetailAcvitivity.this.getResources().getString(R.string.timing_alarm_deny));
                                        txtok.setText(EditTimingDeviceDetailAcvitivity.this.getResources().getString(R.string.timing_alarm_accept));
                                        txtcancel.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                isClicked = false;
                                                alertDialog.dismiss();
                                                txtcancel.setEnabled(false);
                                            }
                                        });

                                        txtok.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (!isClickedOK) {
                                                    isClickedOK = true;
                                                    alertDialog.dismiss();
                                                    ActionUpdateDelayAlarm(token, start_time, end_time, day_in_week, calendar_id, is_arm, door_alam_id, "5", mLanguageCode);
                                                    isClickedOK = false;
                                                }
                                            }
                                        });

                                    } else {
                                        // Any other status shows the server's message and releases
                                        // the guard.
                                        AlertDialog.Builder builder = new AlertDialog.Builder(EditTimingDeviceDetailAcvitivity.this);
                                        LayoutInflater inflater = EditTimingDeviceDetailAcvitivity.this.getLayoutInflater();
                                        View dialogView = inflater.inflate(R.layout.dialog_notificaton, null);
                                        builder.setView(dialogView);
                                        final AlertDialog alertDialog = builder.create();
                                        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                        alertDialog.setCancelable(false);
                                        alertDialog.show();
                                        int width = (int) (EditTimingDeviceDetailAcvitivity.this.getResources().getDisplayMetrics().widthPixels * 0.75);
                                        alertDialog.getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
                                        TextView txtMessage = dialogView.findViewById(R.id.txtMessage);
                                        TextView txtok = dialogView.findViewById(R.id.txtOk);
                                        txtMessage.setText(userModel.getMessage());
                                        txtok.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (!isClickedOK) {
                                                    isClickedOK = true;
                                                    alertDialog.dismiss();
                                                    isClickedOK = false;

                                                }
                                            }
                                        });
                                        isClicked = false;
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    isClicked = false;
                                }
                            }
                        } else
                            isClicked = false;
                    }

                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        isClicked = false;
                    }
                });
    }

    /**
     * Restores toggle state from stored day codes. It joins the list with commas, for example
     * ["2", "7"] into "2,7", then, for each digit found, turns the matching toggle on and paints
     * it; here that is viewRepeat1 and viewRepeat6. It never turns a toggle off, so it relies on
     * all flags starting false, as they do when initData calls it. An empty list changes nothing.
     */
    public void GetRepeat(ArrayList<String> arr) {
        String result = "";
        for (int i = 0; i < arr.size(); i++) {
            if (result.equals("")) {
                result = arr.get(i);
            } else {
                result = result + "," + arr.get(i);
            }
        }
        //Thứ 2
        if (result.toLowerCase().contains("2")) {
            viewRepeat1.setBackground(ContextCompat.getDrawable(EditTimingDeviceDetailAcvitivity.this, R.drawable.circle_background_gray_clicked));
            isClickRepeat1 = true;
        }
        //Thứ 3
        if (result.toLowerCase().contains("3")) {
            viewRepeat2.setBackground(ContextCompat.getDrawable(EditTimingDeviceDetailAcvitivity.this, R.drawable.circle_background_gray_clicked));
            isClickRepeat2 = true;
        }
        //Thứ 4
        if (result.toLowerCase().contains("4")) {
            viewRepeat3.setBackground(ContextCompat.getDrawable(EditTimingDeviceDetailAcvitivity.this, R.drawable.circle_background_gray_clicked));
            isClickRepeat3 = true;
        }
        //Thứ 5
        if (result.toLowerCase().contains("5")) {
            viewRepeat4.setBackground(ContextCompat.getDrawable(EditTimingDeviceDetailAcvitivity.this, R.drawable.circle_background_gray_clicked));
            isClickRepeat4 = true;
        }
        //Thứ 6
        if (result.toLowerCase().contains("6")) {
            viewRepeat5.setBackground(ContextCompat.getDrawable(EditTimingDeviceDetailAcvitivity.this, R.drawable.circle_background_gray_clicked));
            isClickRepeat5 = true;
        }
        //Thứ 7
        if (result.toLowerCase().contains("7")) {
            viewRepeat6.setBackground(ContextCompat.getDrawable(EditTimingDeviceDetailAcvitivity.this, R.drawable.circle_background_gray_clicked));
            isClickRepeat6 = true;
        }
        //Chủ Nhât
        if (result.toLowerCase().contains("1")) {
            viewRepeat7.setBackground(ContextCompat.getDrawable(EditTimingDeviceDetailAcvitivity.this, R.drawable.circle_background_gray_clicked));
            isClickRepeat7 = true;
        }
    }

    /**
     * Splits a stored "HH:mm:ss" string into hour and minute strings, left unparsed, for
     * SetupPicker. It needs three colon-separated parts: "08:30:00" gives ("08", "30"), while
     * "08:30" throws ArrayIndexOutOfBoundsException when the seconds part is read.
     */
    public TimeModel GetHourAndMinutes(String time) {
        String[] mTime = time.split(":");
        String mHour = mTime[0];
        String mMinutes = mTime[1];
        String temp = mTime[2];
        TimeModel timeModel = new TimeModel(mHour, mMinutes);
        return timeModel;
    }
}
