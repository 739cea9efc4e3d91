/*
 * Lets the user edit an existing global timing entry (a start time, an end time and a set of
 * repeat weekdays) and sends the result to the server. onCreate binds the views and calls
 * initData, which reads the serialized TiminGlobalModel from the intent, fills the labels, marks
 * the saved days through GetRepeat and, once a user token is found, sets up both hour-minute
 * pickers. Picker changes and day-button taps update shared fields: mStartTime, mEndTime, the
 * seven isClickRepeat flags and arrRepeat. The Done menu item passes those fields to UpdateTiming.
 * The active flag and isClicked tie the asynchronous reply to the lifecycle: onPause clears active
 * so a late reply touches no UI, and onResume clears isClicked so Done works again.
 */
package com.torvidor.dooralarm.ProfileTab.TimingGlobal;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.torvidor.dooralarm.BroadcastReceiver.MyBroadcastCheckInternet;
import com.torvidor.dooralarm.Models.TimeModel;
import com.torvidor.dooralarm.Models.TiminGlobalModel;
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

/**
 * Listens to the seven day buttons itself through onClick; the start and end header rows use their
 * own anonymous listeners.
 */
public class EditTimingDeviceGlobalActivity extends AppCompatActivity implements View.OnClickListener {
    private HourMinutePicker StartPicker, EndPicker;
    private TextView hourMinutePickerShowText, txTimeStart, txTimeEnd, txRepeat;
    private FrameLayout viewRepeat1, viewRepeat2, viewRepeat3, viewRepeat4, viewRepeat5, viewRepeat6, viewRepeat7;
    private TiminGlobalModel timingCalendar;
    /**
     * mDays holds the last repeat label built in onClick; userToken is read in initData and sent
     * with the update.
     */
    private String TAG = "UpdateTimmingGlobal", userToken, mDays;
    /**
     * The seven isClickRepeat flags mirror the day buttons in layout order, viewRepeat1 to
     * viewRepeat7, which AddRepeat maps to day codes 2 through 7 and then 1; isClickStart and
     * isClickEnd track whether each picker panel is shown.
     */
    private Boolean isClickRepeat1 = false, isClickRepeat2 = false, isClickRepeat3 = false, isClickRepeat4 = false, isClickRepeat5 = false, isClickRepeat6 = false, isClickRepeat7 = false, isClickStart = false, isClickEnd = false;
    /**
     * Day codes sent to the server; initData replaces it with the model's list, and AddRepeat
     * rebuilds it from the flags after each tap.
     */
    private ArrayList<String> arrRepeat = new ArrayList<>();
    /**
     * Times are kept in the H:mm:ss form GetTime builds once the pickers are set up; mIsArm starts
     * at 1 and is handed to UpdateTiming.
     */
    private String mStartTime = "", mEndTime = "", mIsArm = "1";
    /**
     * A new receiver is made on every resume and unregistered on every pause.
     */
    private BroadcastReceiver MyReceiver = null;
    LinearLayout lStart, lEnd, lnStart, lnEnd, lnRepeat;
    /**
     * Belongs to this instance, so a screen rebuilt after a turn does not wake the old one's
     * callback. The network callback reads it to decide whether the screen is still in front
     * before touching the UI.
     */
    boolean active = false;
    /**
     * Guards the Done action: set while an update is in flight, and cleared when it fails, is
     * rejected, or the screen resumes.
     */
    Boolean isClicked = false;
    /**
     * Set only for the length of the OK handler in the error dialog.
     */
    boolean isClickedOK = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Lets the window paint the status bar itself, then asks for dark icons on a white bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(getResources().getColor(R.color.colorWhite));
        // The layout must be set before any findViewById below, which would otherwise return null.
        setContentView(R.layout.activity_new_timing_device_detail);
        active = true;
        // Replaces the default title with a custom view whose tvTitle text is set just below.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.item_title_action_bar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.tvTitle)).setText(getResources().getString(R.string.title_time_update_activity));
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

        // All seven day buttons route to onClick below.
        viewRepeat1.setOnClickListener(this);
        viewRepeat2.setOnClickListener(this);
        viewRepeat3.setOnClickListener(this);
        viewRepeat4.setOnClickListener(this);
        viewRepeat5.setOnClickListener(this);
        viewRepeat6.setOnClickListener(this);
        viewRepeat7.setOnClickListener(this);
        // Runs after every view is bound, since it writes the time and repeat labels and the
        // day-button backgrounds.
        initData();
        // Toggles the start picker panel; isClickStart starts false, so the first tap shows it and
        // the next hides it.
        lStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isClickStart){
                    lnStart.setVisibility(View.GONE);
                }else {
                    lnStart.setVisibility(View.VISIBLE);
                }
                isClickStart = !isClickStart;
            }
        });
        // Same toggle for the end picker panel, driven by isClickEnd.
        lEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isClickEnd){
                    lnEnd.setVisibility(View.GONE);
                }else {
                    lnEnd.setVisibility(View.VISIBLE);
                }
                isClickEnd = !isClickEnd;
            }
        });
    }

    @Override
    protected void onResume() {
        // Re-arms the Done action in case a request was left in flight when the screen was paused.
        isClicked = false;
        active = true;
        RegisterBroadcastReceiver();
        super.onResume();
    }

    /**
     * Hides the connection-error overlay, if the layout has one, and starts listening for
     * connectivity changes.
     */
    private void RegisterBroadcastReceiver() {
        RelativeLayout l = findViewById(R.id.rlLoadingErrorInternet);
        if (l != null) {
            l.setVisibility(View.GONE);
        }
        // A fresh receiver each time, paired with the unregister in onPause.
        MyReceiver = new MyBroadcastCheckInternet();
        broadcastIntent();
    }

    /**
     * Registers the current receiver for connectivity change broadcasts; does nothing if none was
     * made.
     */
    public void broadcastIntent() {
        if (MyReceiver != null) {
            registerReceiver(MyReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @Override
    public void onPause() {
        // Cleared first so a network reply arriving after this point leaves the UI alone.
        active = false;
        // unregisterReceiver throws if the receiver was never registered; the exception is logged
        // and the pause goes on.
        try {
            if (MyReceiver != null) {
                unregisterReceiver(MyReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * Must run after initData has set timingCalendar, since it reads both stored times from it.
     * Each H:M:S string is split by GetHourAndMinutes and the parts parsed as ints. A stored start
     * of 07:30:00 puts the picker at 7 and 30 and rewrites mStartTime as 7:30:00.
     */
    public void SetupPicker() {
        EndPicker.setIs24HourView(true);
        StartPicker.setIs24HourView(true);
        TimeModel ModelStart = GetHourAndMinutes(timingCalendar.getStart_time());
        TimeModel ModelEnd = GetHourAndMinutes(timingCalendar.getEnd_time());
        StartPicker.setCurrentHour(Integer.parseInt(ModelStart.getmHour()));
        StartPicker.setCurrentMinute(Integer.parseInt(ModelStart.getmMinutes()));
        mStartTime = GetTime(Integer.parseInt(ModelStart.getmHour()), Integer.parseInt(ModelStart.getmMinutes()));
        EndPicker.setCurrentHour(Integer.parseInt(ModelEnd.getmHour()));
        EndPicker.setCurrentMinute(Integer.parseInt(ModelEnd.getmMinutes()));
        mEndTime = GetTime(Integer.parseInt(ModelEnd.getmHour()), Integer.parseInt(ModelEnd.getmMinutes()));
        StartPicker.setDividerColor(0xFFF7931E);
        StartPicker.setDividerThickness(4);
        // Each scroll of the start picker rewrites mStartTime in server form and the label in
        // zero-padded form, so both stay in step with the wheel.
        StartPicker.setOnChangedListener((picker, hourOfDay, minuteOfHour) -> {
            mStartTime = GetTime(hourOfDay, minuteOfHour);
            String subTime = GetSubTime(hourOfDay, minuteOfHour);
            txTimeStart.setText(subTime);
            Log.e(TAG, "Time change: " + mStartTime);
        });
        EndPicker.setDividerColor(0xFFF7931E);
        EndPicker.setDividerThickness(4);
        // Same for the end picker, feeding mEndTime and the end label.
        EndPicker.setOnChangedListener((picker, hourOfDay, minuteOfHour) -> {
            mEndTime = GetTime(hourOfDay, minuteOfHour);
            String subTime = GetSubTime(hourOfDay, minuteOfHour);
            txTimeEnd.setText(subTime);
            Log.e(TAG, "Time change: " + mEndTime);
        });
    }

    /**
     * Builds the HH:mm label text by zero-padding each part under ten: hour 7 and minute 5 give
     * 07:05, and 14 and 30 give 14:30. Both branches pad the hour the same way; only the minute
     * depends on the outer test.
     */
    public String GetSubTime(int hour, int minute) {
        String strHour, strMinute;
        strHour = String.valueOf(hour);
        strMinute = String.valueOf(minute);
        if (minute < 10) {
            strMinute = "0" + minute;
            if (hour < 10) {
                strHour = "0" + hour;
            }
        } else {
            if (hour < 10) {
                strHour = "0" + hour;
            }
        }
        return strHour + ":" + strMinute;
    }

    /**
     * Formats the current local time on a 24-hour clock plus the AM/PM marker and logs it.
     */
    public String getCurrentTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss a");
        String currentDateandTime = sdf.format(new Date());
        currentDateandTime = currentDateandTime.toString();
        Log.e(TAG, currentDateandTime);
        return currentDateandTime;
    }

    /**
     * Turns a stored time into label form by keeping only the text before the second colon. A
     * one-digit hour gets a leading zero and a bare 0 minute becomes 00, so 7:0:00 shows as 07:00
     * and 14:30:00 as 14:30. The input needs at least one colon, or reading splitStr[1] throws.
     */
    public String SlitTime(String mStartTime) {
        String[] splitStr = mStartTime.split(":");
        String hour = splitStr[0];
        String minueSecond = splitStr[1];
        if (minueSecond != null) {
            switch (minueSecond) {
                case "0":
                    minueSecond = "00";
                    break;
            }
        }
        if (hour != null) {
            switch (hour) {
                case "0":
                    hour = "00";
                    break;
                case "1":
                    hour = "01";
                    break;
                case "2":
                    hour = "02";
                    break;
                case "3":
                    hour = "03";
                    break;
                case "4":
                    hour = "04";
                    break;
                case "5":
                    hour = "05";
                    break;
                case "6":
                    hour = "06";
                    break;
                case "7":
                    hour = "07";
                    break;
                case "8":
                    hour = "08";
                    break;
                case "9":
                    hour = "09";
                    break;
            }
        }
        return hour + ":" + minueSecond;
    }

    public void initData() {
        // Reads the timing passed by the caller under the key timingObject; getSerializableExtra
        // returns null when it is absent, and the calls on timingCalendar below would then throw.
        timingCalendar = (TiminGlobalModel) getIntent().getSerializableExtra("timingObject");
        mStartTime = timingCalendar.getStart_time();
        mEndTime = timingCalendar.getEnd_time();
        // arrRepeat starts as the model's list, so Done sends the stored days if no day button is
        // tapped.
        arrRepeat = timingCalendar.getDay_in_week();
        txTimeStart.setText(SlitTime(mStartTime));
        txTimeEnd.setText(SlitTime(mEndTime));
        // The label is built in two steps: Formatday joins the codes as Vietnamese weekday words,
        // and CheckAndReplaceEngLishDay swaps those for names from string resources.
        String day = Formatday(timingCalendar.getDay_in_week());
        day = CheckAndReplaceEngLishDay((day));
        txRepeat.setText(day);
        // Marks the stored days' buttons and sets their flags, so later taps toggle from the saved
        // state.
        GetRepeat(timingCalendar.getDay_in_week());
        // The pickers are set up only when a user token is stored; any exception from reading the
        // token or parsing the stored times is logged and the screen stays open.
        try {
            userToken = ResourceUtils.GetUserToken(this);
            if (userToken != null && !userToken.isEmpty()) {
                SetupPicker();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins day codes with no separator, each prefixed with thứ and a space, so codes 2 and 4 give
     * thứ 2thứ 4. A list of seven returns everyday instead, and an empty list returns the empty
     * string.
     */
    public String Formatday(ArrayList<String> day) {
        String week = "";
        if (day.size() == 7) {
            week = "everyday";
        } else {
            for (int i = 0; i < day.size(); i++) {
                if (week.equals("")) {
                    week = "thứ " + day.get(i);
                } else {
                    week = week + "thứ " + day.get(i);
                }
            }
        }
        return week;
    }

    /**
     * Replaces each thứ N token with a comma, a space and that day's name from resources, then
     * drops the first two characters. Tracing thứ 2thứ 4: it becomes comma, space, the Monday
     * string, comma, space and the Wednesday string, and after the trim it starts with the Monday
     * string. The everyday case gets the same leading comma and space, so the same trim applies.
     */
    public String CheckAndReplaceEngLishDay(String day) {
        if (day == "everyday") {
            day = ", " + getResources().getString(R.string.timming_everyday);
        } else {
            if (day.toLowerCase().contains("thứ 2")) {
                day = day.replace("thứ 2", ", " + getResources().getString(R.string.timing_adapter_monday));
            }
            if (day.toLowerCase().contains("thứ 3")) {
                day = day.replace("thứ 3", ", " + getResources().getString(R.string.timing_adapter_tuesday));
            }
            if (day.toLowerCase().contains("thứ 4")) {
                day = day.replace("thứ 4", ", " + getResources().getString(R.string.timing_adapter_wednesday));
            }
            if (day.toLowerCase().contains("thứ 5")) {
                day = day.replace("thứ 5", ", " + getResources().getString(R.string.timing_adapter_thurday));
            }
            if (day.toLowerCase().contains("thứ 6")) {
                day = day.replace("thứ 6", ", " + getResources().getString(R.string.timing_adapter_friday));
            }
            if (day.toLowerCase().contains("thứ 7")) {
                day = day.replace("thứ 7", ", " + getResources().getString(R.string.timing_adapter_saturday));
            }
            // thứ 1 is Sunday's code, the one AddRepeat gives the seventh button.
            if (day.toLowerCase().contains("thứ 1")) {
                day = day.replace("thứ 1", ", " + getResources().getString(R.string.timing_adapter_sunday));
            }
        }
        // The two substring calls remove the leading comma and space; an empty label from an empty
        // day list is left as is.
        if (!day.equals("")) {
            day = day.substring(1);
            day = day.substring(1);
        }
        return day;
    }

    /**
     * Each day-button tap flips that button's flag, repaints it, rebuilds arrRepeat from all seven
     * flags and refreshes the repeat label, so the list follows the buttons rather than being
     * edited in place.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.viewRepeat1:
                isClickRepeat1 = !isClickRepeat1;
                CheckRepeat(view);
                AddRepeat();
                mDays = Formatday(arrRepeat);
                mDays = CheckAndReplaceEngLishDay((mDays));
                txRepeat.setText(mDays);
                break;
            case R.id.viewRepeat2:
                isClickRepeat2 = !isClickRepeat2;
                CheckRepeat(view);
                AddRepeat();
                mDays = Formatday(arrRepeat);
                mDays = CheckAndReplaceEngLishDay((mDays));
                txRepeat.setText(mDays);
                break;
            case R.id.viewRepeat3:
                isClickRepeat3 = !isClickRepeat3;
                CheckRepeat(view);
                AddRepeat();
                mDays = Formatday(arrRepeat);
                mDays = CheckAndReplaceEngLishDay((mDays));
                txRepeat.setText(mDays);
                break;
            case R.id.viewRepeat4:
                isClickRepeat4 = !isClickRepeat4;
                CheckRepeat(view);
                AddRepeat();
                mDays = Formatday(arrRepeat);
                mDays = CheckAndReplaceEngLishDay((mDays));
                txRepeat.setText(mDays);
                break;
            case R.id.viewRepeat5:
                isClickRepeat5 = !isClickRepeat5;
                CheckRepeat(view);
                AddRepeat();
                mDays = Formatday(arrRepeat);
                mDays = CheckAndReplaceEngLishDay((mDays));
                txRepeat.setText(mDays);
                break;
            case R.id.viewRepeat6:
                isClickRepeat6 = !isClickRepeat6;
                CheckRepeat(view);
                AddRepeat();
                mDays = Formatday(arrRepeat);
                mDays = CheckAndReplaceEngLishDay((mDays));
                txRepeat.setText(mDays);
                break;
            case R.id.viewRepeat7:
                isClickRepeat7 = !isClickRepeat7;
                CheckRepeat(view);
                AddRepeat();
                mDays = Formatday(arrRepeat);
                mDays = CheckAndReplaceEngLishDay((mDays));
                txRepeat.setText(mDays);
                break;
        }
    }

    /**
     * Rebuilds the day-code list in button order: buttons one to six give codes 2 to 7, and button
     * seven gives 1. With buttons one and seven on, the list is 2 then 1.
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
     * Picks the selected or plain circle background for the tapped button from its current flag;
     * only that one button is repainted.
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

    /**
     * Closes the screen with a slide-out animation and sends nothing.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the Done item to the action bar.
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Done sends the update at most once until isClicked is cleared, either here on an empty
        // day list, by a failure or rejection in the callback, or by onResume. The home arrow acts
        // like the back button.
        switch (id) {
            case R.id.action_done:
                if(!isClicked){
                    isClicked = true;
                    // An empty repeat list is refused with a toast before any request; the flag is
                    // dropped so the user can pick days and try again.
                    if (arrRepeat.size() == 0) {
                        isClicked = false;
                        Toast.makeText(EditTimingDeviceGlobalActivity.this, getResources().getString(R.string.null_repeat), Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    UpdateTiming(userToken, timingCalendar.getId(), mStartTime, mEndTime, arrRepeat, mIsArm);
                }
                return true;
            case android.R.id.home:
                Log.e("Back", "ClickBack");
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Builds the server form of a time: the minute gets a leading zero, the hour does not, and
     * seconds are always 00. Hour 7 and minute 5 give 7:05:00; hour 14 and minute 30 give
     * 14:30:00.
     */
    public String GetTime(int hour, int minute) {
        String Time = "";
        if (minute < 10) {
            Time = hour + ":" + "0" + minute + ":" + "00";
        } else {
            Time = hour + ":" + minute + ":" + "00";
        }
        return Time;
    }

    /**
     * Sends the edited times and day codes, with the user's language code, as an asynchronous
     * request. Retrofit on Android runs the callback on the main thread, so the UI work inside it
     * happens there.
     */
    public void UpdateTiming(String token, String timingId, String startTime, String endTime, ArrayList<String> repeat, String isArm) {
        // The stored language setting is turned into the code passed with the request.
        int lang = ResourceUtils.GetUserLanguage(this);
        String langCode = ResourceUtils.GetUserLanguageCode(lang);
        APIService service = RetrofitClient.GetClient().create(APIService.class);
        Call<ResponseBody> call = service.UpdateTimmingGlobalCustomer(token, timingId, startTime, endTime, repeat,langCode);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    // Nothing is touched unless the screen is still active; a reply after onPause
                    // is dropped, and isClicked stays set until onResume clears it.
                    if (active) {
                        try {
                            // The body can be read only once; the status code inside it, not the
                            // HTTP status, decides success.
                            UltisModel model = UltisModel.fromJson(response.body().string());
                            // On OK the screen closes; isClicked is left set, which blocks further
                            // taps while it finishes.
                            if (model.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)) {
                                finish();
                                overridePendingTransition(R.anim.left_in, R.anim.right_out);
                            } else {
                                // Any other status shows the server's message in a dialog that
                                // cannot be cancelled.
                                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(EditTimingDeviceGlobalActivity.this);
                                View dialogView = getLayoutInflater().inflate(R.layout.dialog_notificaton, null);
                                dialogBuilder.setView(dialogView);

                                final AlertDialog alertDialog = dialogBuilder.create();
                                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                alertDialog.setCancelable(false);
                                alertDialog.show();
                                // The dialog is sized to three quarters of the screen width once
                                // shown; a screen 1080 pixels wide gives 810.
                                int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
                                alertDialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);

                                TextView txtTitle = dialogView.findViewById(R.id.txtMessage);
                                TextView txtOk = dialogView.findViewById(R.id.txtOk);
                                txtTitle.setText(model.getMessage());
                                txtOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The guard is set and cleared within the same handler, so
                                        // each tap on OK dismisses the dialog.
                                        if(!isClickedOK){
                                            isClickedOK = true;
                                            alertDialog.dismiss();
                                            isClickedOK = false;
                                        }
                                    }
                                });
                                // A rejection re-arms Done so the user can change values and
                                // resend.
                                isClicked = false;
                            }

                        } catch (IOException e) {
                            // If the body cannot be read, the error is only logged.
                            e.printStackTrace();
                        }
                    }
                } else {
                    // An HTTP reply outside the success range re-arms Done with no message shown.
                    isClicked = false;
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure likewise only re-arms Done.
                isClicked = false;
            }
        });
    }

    /**
     * Joins the day codes with commas, then lights the button for each code found in the result
     * and sets its flag. Codes 2 and 7 light buttons one and six. Flags are only set here, never
     * cleared, so it relies on all of them starting false.
     */
    public void GetRepeat(ArrayList<String> daysInWeek) {
        String days = "";
        for (int i = 0; i < daysInWeek.size(); i++) {
            if (days.equals("")) {
                days = daysInWeek.get(i);
            } else {
                days = days + "," + daysInWeek.get(i);
            }
        }
        if (days.toLowerCase().contains("2")) {
            viewRepeat1.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_background_gray_clicked));
            isClickRepeat1 = true;
        }
        if (days.toLowerCase().contains("3")) {
            viewRepeat2.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_background_gray_clicked));
            isClickRepeat2 = true;
        }
        if (days.toLowerCase().contains("4")) {
            viewRepeat3.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_background_gray_clicked));
            isClickRepeat3 = true;
        }
        if (days.toLowerCase().contains("5")) {
            viewRepeat4.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_background_gray_clicked));
            isClickRepeat4 = true;
        }
        if (days.toLowerCase().contains("6")) {
            viewRepeat5.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_background_gray_clicked));
            isClickRepeat5 = true;
        }
        if (days.toLowerCase().contains("7")) {
            viewRepeat6.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_background_gray_clicked));
            isClickRepeat6 = true;
        }
        if (days.toLowerCase().contains("1")) {
            viewRepeat7.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_background_gray_clicked));
            isClickRepeat7 = true;
        }
    }

    /**
     * Splits an H:M:S string on colons into hour and minute strings, still unparsed; the string
     * must have three parts, or the index read throws.
     */
    public TimeModel GetHourAndMinutes(String time) {
        String[] TimeModel = time.split(":");
        String hour = TimeModel[0];
        String minute = TimeModel[1];
        String second = TimeModel[2];
        return new TimeModel(hour, minute);
    }
}
