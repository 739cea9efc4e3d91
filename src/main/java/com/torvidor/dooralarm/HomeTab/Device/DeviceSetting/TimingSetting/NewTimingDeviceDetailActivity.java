/*
 * Lets the user pick a start time, an end time and repeat days for a device passed in the
 * launching intent, then sends them to the server as a new timing. onCreate binds the views and
 * calls initData, which reads the device and user token and, only when a token exists, sets both
 * pickers to the current time. From then on the picker listeners keep mStartTime and mEndTime in
 * H:mm:00 form and the labels in HH:mm form. Day toggles flip seven flags that AddRepeat turns
 * into the arrRepeat code list, which Formatday and CheckAndReplaceEngLishDay turn into label
 * text. The done item calls CreateTiming, and a delay-alarm status leads through a dialog to
 * ActionUpdateDelayAlarm and then CreateTimingConfirm, all sharing the static active flag and the
 * isClicked latch.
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.torvidor.dooralarm.BroadcastReceiver.MyBroadcastCheckInternet;
import com.torvidor.dooralarm.Models.DeviceModel;
import com.torvidor.dooralarm.Models.UltisModel;
import com.torvidor.dooralarm.R;
import com.torvidor.dooralarm.Retrofit.APIService;
import com.torvidor.dooralarm.Retrofit.RetrofitClient;
import com.torvidor.dooralarm.Utils.ResourceUtils;
import com.github.lany192.picker.HourMinutePicker;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the click listener for the seven day toggles; the start and end header rows use their
 * own anonymous listeners instead.
 */
public class NewTimingDeviceDetailActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Both pickers run in 24-hour mode and start at the same current hour and minute; after
     * SetupPicker, their change listeners are the only writers of mStartTime and mEndTime.
     */
    private HourMinutePicker StartPicker, EndPicker;
    private TextView hourMinutePickerShowText;

    private FrameLayout viewRepeat1, viewRepeat2, viewRepeat3, viewRepeat4, viewRepeat5, viewRepeat6, viewRepeat7;
    private String TAG = "TimingCreateActivity";
    /**
     * One flag per day toggle, flipped on each tap; AddRepeat maps viewRepeat1 to viewRepeat6 to
     * day codes "2" to "7" and viewRepeat7 to "1", and CheckRepeat picks the toggle background
     * from the same flag.
     */
    private Boolean isClickRepeat1 = false, isClickRepeat2 = false
            , isClickRepeat3 = false, isClickRepeat4 = false
            , isClickRepeat5 = false, isClickRepeat6 = false
            , isClickRepeat7 = false;
    /**
     * Track whether the start and end picker panels are shown; both start false, so the first tap
     * on a header shows its panel.
     */
    private Boolean isClickStart = false, isClickEnd = false;
    /**
     * Selected day codes, rebuilt from scratch by AddRepeat after every toggle, so it never holds
     * duplicates; this same list object is what gets sent, and an empty list blocks the done
     * action.
     */
    private ArrayList<String> arrRepeat = new ArrayList<>();
    /**
     * mStartTime and mEndTime are the values sent to the server; mDays is only the display text
     * shown in txRepeat.
     */
    private String mStartTime = "", mEndTime = "", mDays;
    /**
     * Passed to CreateTiming as is_arm and carried unchanged through the delay-alarm chain.
     */
    private String mIsArm = "1";
    private String userToken;
    private DeviceModel mDevice;
    private TextView txTimeStart, txTimeEnd, txRepeat;

    LinearLayout lnStart, lnRepeat, lnEnd;
    LinearLayout lStart, lEnd;
    private BroadcastReceiver MyReceiver = null;
    /**
     * Static, so it is shared by every instance of this activity; it is true from onCreate or
     * onResume until onPause, and the network callbacks read it to decide whether they may show
     * dialogs.
     */
    static boolean active = false;

    /**
     * Latch for the done action: set before a request is sent and cleared on every path that ends
     * without closing the screen, so a second tap cannot start a duplicate request while one is in
     * flight or a delay prompt is open.
     */
    Boolean isClicked = false;
    /**
     * Latch for dialog buttons; it is set and cleared inside the same click handler, so it only
     * blocks re-entry while that handler is running.
     */
    boolean isClickedOK = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Draws a white status bar with dark icons; FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set
        // for setStatusBarColor to take effect.
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(this.getResources().getColor(R.color.colorWhite));
        setContentView(R.layout.activity_new_timing_device_detail);
        active = true;
        // Replaces the default title with a custom layout whose tvTitle is filled below, while
        // keeping the up arrow that onOptionsItemSelected handles as android.R.id.home.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.item_title_action_bar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.title_time_add_activity));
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

        // All seven day toggles route to onClick, which tells them apart by view id.
        viewRepeat1.setOnClickListener(this);
        viewRepeat2.setOnClickListener(this);
        viewRepeat3.setOnClickListener(this);
        viewRepeat4.setOnClickListener(this);
        viewRepeat5.setOnClickListener(this);
        viewRepeat6.setOnClickListener(this);
        viewRepeat7.setOnClickListener(this);

        // Tapping the start header alternates its picker panel: the first tap makes it VISIBLE,
        // the next makes it GONE, tracked by isClickStart.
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

        // Same alternating toggle for the end picker panel, tracked by isClickEnd.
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
        // initData must run after the views above are bound, because getCurrentTime writes into
        // txTimeStart and txTimeEnd; a ParseException is only logged, leaving the screen open with
        // whatever was set so far.
        try {
            initData();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onResume() {
        // Marks the screen live before registering, so replies that arrive from now on take the
        // dialog paths.
        active = true;
        // Registered here and unregistered in onPause, so the receiver only listens while the
        // screen is in the foreground.
        RegisterBroadcastReceiver();
        super.onResume();
    }

    private void RegisterBroadcastReceiver() {
        // Hides the connection-error overlay if the layout has one, then creates a fresh receiver
        // on each resume.
        RelativeLayout topLayout = findViewById(R.id.rlLoadingErrorInternet);
        if (topLayout != null)
            topLayout.setVisibility(View.GONE);
        this.MyReceiver = new MyBroadcastCheckInternet();
        broadcastIntent();
    }

    /**
     * Registers the current receiver for CONNECTIVITY_ACTION broadcasts; if no receiver was
     * created, nothing is registered.
     */
    public void broadcastIntent() {
        if (MyReceiver != null) {
            registerReceiver(MyReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @Override
    public void onPause() {
        // Clearing active first makes any reply that arrives after this point skip the dialog
        // paths.
        active = false;
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; that is caught and logged so pausing always reaches super.onPause.
        try {
            if (MyReceiver != null)
                unregisterReceiver(MyReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onPause();
    }

    public void initData() throws ParseException {
        // The device comes from the launching intent; if the extra is missing, mDevice stays null
        // and the done action does nothing.
        mDevice = (DeviceModel) getIntent().getSerializableExtra(ResourceUtils.KEY_DOOR_OBJECT);
        // Seeds both times and labels from the current clock; when a token exists, SetupPicker
        // then overwrites mStartTime and mEndTime in H:mm:00 form, otherwise they keep the
        // HH:mm:ss a text returned by getCurrentTime.
        mStartTime = getCurrentTime();
        mEndTime = getCurrentTime();
        try {
            userToken = ResourceUtils.GetUserToken(NewTimingDeviceDetailActivity.this);
            // Without a stored token the pickers are left unconfigured and their change listeners
            // are never attached.
            if (userToken != null && !userToken.isEmpty()) {
                SetupPicker();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void SetupPicker() {
        StartPicker.setIs24HourView(true);
        StartPicker.setDividerColor(0xfff7931e);
        StartPicker.setDividerThickness(4);
        // One Calendar read feeds both pickers, so start and end begin equal; at 07:05, for
        // example, mStartTime and mEndTime both become "7:05:00".
        Calendar cal = Calendar.getInstance();
        int curHour = cal.get(Calendar.HOUR_OF_DAY);
        int curMinute = cal.get(Calendar.MINUTE);
        StartPicker.setCurrentHour(curHour);
        StartPicker.setCurrentMinute(curMinute);
        mStartTime = GetTime(curHour, curMinute);
        // Each change stores the send value through GetTime and the padded label through
        // GetSubTime; hour 9 and minute 5 give "9:05:00" and "09:05".
        StartPicker.setOnChangedListener(new HourMinutePicker.OnChangedListener() {

            @Override
            public void onChanged(HourMinutePicker view, int currentHour, int currentMinute) {
                mStartTime = GetTime(currentHour, currentMinute);
                String strShowTime = GetSubTime(currentHour, currentMinute);
                txTimeStart.setText(strShowTime);
                Log.e(TAG, "Time change: " + mStartTime);
            }
        });

        EndPicker.setIs24HourView(true);
        EndPicker.setDividerColor(0xfff7931e);
        EndPicker.setDividerThickness(4);
        EndPicker.setCurrentHour(curHour);
        EndPicker.setCurrentMinute(curMinute);
        mEndTime = GetTime(curHour, curMinute);
        // Mirror of the start listener; it writes only mEndTime and txTimeEnd.
        EndPicker.setOnChangedListener(new HourMinutePicker.OnChangedListener() {

            @Override
            public void onChanged(HourMinutePicker view, int currentHour, int currentMinute) {
                mEndTime = GetTime(currentHour, currentMinute);
                String strShowTime = GetSubTime(currentHour, currentMinute);
                txTimeEnd.setText(strShowTime);
                Log.e(TAG, "Time change: " + mEndTime);
            }
        });

    }

    /**
     * Formats the current time with the device's default locale, and "a" appends the AM/PM marker,
     * so at 14:07:33 the result is "14:07:33 PM" in an English locale. As a side effect, it also
     * writes the HH:mm part into both labels.
     */
    public String getCurrentTime() throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss a");
        Date date = new Date();
        String strDate = sdf.format(date);
        txTimeStart.setText(SlitTime(strDate));
        txTimeEnd.setText(SlitTime(strDate));
        Log.e(TAG, "getCurrentTime(): " + strDate);
        return strDate;
    }

    /**
     * Takes the text before the first colon as the hour and the text between the first and second
     * colons as the minute, then pads a lone "0" minute and the hours "0" to "9" to two digits.
     * For "14:07:33 PM" it returns "14:07". Input without a colon throws
     * ArrayIndexOutOfBoundsException at the second split.
     */
    public String SlitTime(String strDate) {
        String strTime = strDate.split(":")[0];
        String strMinus = strDate.split(":")[1];

        if (strMinus != null && strMinus.equals("0")) {
            strMinus = "00";
        }

        if (strTime != null && strTime.equals("0")) {
            strTime = "00";
        } else if (strTime != null && strTime.equals("1")) {
            strTime = "01";
        } else if (strTime != null && strTime.equals("2")) {
            strTime = "02";
        } else if (strTime != null && strTime.equals("3")) {
            strTime = "03";
        } else if (strTime != null && strTime.equals("4")) {
            strTime = "04";
        } else if (strTime != null && strTime.equals("5")) {
            strTime = "05";
        } else if (strTime != null && strTime.equals("6")) {
            strTime = "06";
        } else if (strTime != null && strTime.equals("7")) {
            strTime = "07";
        } else if (strTime != null && strTime.equals("8")) {
            strTime = "08";
        } else if (strTime != null && strTime.equals("9")) {
            strTime = "09";
        }
        return strTime + ":" + strMinus;
    }

    @Override
    public void onClick(View view) {
        // Every case follows the same order: flip the flag first because CheckRepeat reads it,
        // repaint the toggle, rebuild arrRepeat from all seven flags, then format the label from
        // that list.
        switch (view.getId()) {
            case R.id.viewRepeat1:
                isClickRepeat1 = !isClickRepeat1;
                CheckRepeat(view);
                AddRepeat();
                mDays = Formatday(arrRepeat);
                mDays = CheckAndReplaceEngLishDay(mDays);
                txRepeat.setText(mDays);
                break;
            case R.id.viewRepeat2:
                isClickRepeat2 = !isClickRepeat2;
                CheckRepeat(view);
                AddRepeat();
                mDays = Formatday(arrRepeat);
                mDays = CheckAndReplaceEngLishDay(mDays);
                txRepeat.setText(mDays);
                break;
            case R.id.viewRepeat3:
                isClickRepeat3 = !isClickRepeat3;
                CheckRepeat(view);
                AddRepeat();
                mDays = Formatday(arrRepeat);
                mDays = CheckAndReplaceEngLishDay(mDays);
                txRepeat.setText(mDays);
                break;
            case R.id.viewRepeat4:
                isClickRepeat4 = !isClickRepeat4;
                CheckRepeat(view);
                AddRepeat();
                mDays = Formatday(arrRepeat);
                mDays = CheckAndReplaceEngLishDay(mDays);
                txRepeat.setText(mDays);
                break;
            case R.id.viewRepeat5:
                isClickRepeat5 = !isClickRepeat5;
                CheckRepeat(view);
                AddRepeat();
                mDays = Formatday(arrRepeat);
                mDays = CheckAndReplaceEngLishDay(mDays);
                txRepeat.setText(mDays);
                break;
            case R.id.viewRepeat6:
                isClickRepeat6 = !isClickRepeat6;
                CheckRepeat(view);
                AddRepeat();
                mDays = Formatday(arrRepeat);
                mDays = CheckAndReplaceEngLishDay(mDays);
                txRepeat.setText(mDays);
                break;
            case R.id.viewRepeat7:
                isClickRepeat7 = !isClickRepeat7;
                CheckRepeat(view);
                AddRepeat();
                mDays = Formatday(arrRepeat);
                mDays = CheckAndReplaceEngLishDay(mDays);
                txRepeat.setText(mDays);
                break;
        }
    }

    public void AddRepeat() {
        // Clearing first and re-adding from every flag keeps the list in one fixed order, codes
        // "2" through "7" then "1", whatever order the days were tapped in.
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
     * Joins the codes with a "thứ " prefix and no separator, so ["2","4"] becomes "thứ 2thứ 4";
     * CheckAndReplaceEngLishDay finds each code by that prefix. All seven codes give "everyday",
     * and an empty list gives "".
     */
    public String Formatday(ArrayList<String> data) {
        String mData = "";

        // A full week is detected by size alone, which holds because AddRepeat never adds
        // duplicates.
        if (data != null && data.size() == 7) {
            mData = "everyday";
        } else
            for (int i = 0; i < data.size(); i++) {
                if (mData.equals(""))
                    mData = "thứ " + data.get(i);
                else
                    mData = mData + "thứ " + data.get(i);
            }


        return mData;
    }

    /**
     * Replaces each "thứ N" with a comma, a space and the matching day string, then drops the
     * first two characters, the leading ", ". Tracing "thứ 2thứ 4": it becomes ", <monday>thứ 4",
     * then ", <monday>, <wednesday>", and finally "<monday>, <wednesday>", where the placeholders
     * are the timing_adapter_monday and timing_adapter_wednesday strings.
     */
    public String CheckAndReplaceEngLishDay(String mData) {
        if (mData == "everyday") {
            mData = ", " + getResources().getString(R.string.timming_everyday);
        } else {
            // Codes are single digits after the prefix, so replacing "thứ 1" last cannot clash
            // with the other six codes.
            if (mData.toLowerCase().contains("thứ 2")) {
                mData = mData.replace("thứ 2", ", " + getResources().getString(R.string.timing_adapter_monday));
            }
            if (mData.toLowerCase().contains("thứ 3")) {
                mData = mData.replace("thứ 3", ", " + getResources().getString(R.string.timing_adapter_tuesday));
            }
            if (mData.toLowerCase().contains("thứ 4")) {
                mData = mData.replace("thứ 4", ", " + getResources().getString(R.string.timing_adapter_wednesday));
            }
            if (mData.toLowerCase().contains("thứ 5")) {
                mData = mData.replace("thứ 5", ", " + getResources().getString(R.string.timing_adapter_thurday));
            }
            if (mData.toLowerCase().contains("thứ 6")) {
                mData = mData.replace("thứ 6", ", " + getResources().getString(R.string.timing_adapter_friday));
            }
            if (mData.toLowerCase().contains("thứ 7")) {
                mData = mData.replace("thứ 7", ", " + getResources().getString(R.string.timing_adapter_saturday));
            }
            if (mData.toLowerCase().contains("thứ 1")) {
                mData = mData.replace("thứ 1", ", " + getResources().getString(R.string.timing_adapter_sunday));
            }
        }
        // The guard matters for an empty selection: substring(1) on "" would throw
        // StringIndexOutOfBoundsException, so an empty result is returned unchanged.
        if (!mData.equals("")) {
            mData = mData.substring(1);
            mData = mData.substring(1);
        }
        return mData;
    }

    /**
     * Repaints only the tapped toggle, using the clicked background when its flag is now true and
     * the plain one otherwise.
     */
    public void CheckRepeat(View view) {
        switch (view.getId()) {
            case R.id.viewRepeat1:
                if (isClickRepeat1) {
                    viewRepeat1.setBackground(ContextCompat.getDrawable(NewTimingDeviceDetailActivity.this, R.drawable.circle_background_gray_clicked));
                } else
                    viewRepeat1.setBackground(ContextCompat.getDrawable(NewTimingDeviceDetailActivity.this, R.drawable.circle_background_gray));
                break;
            case R.id.viewRepeat2:
                if (isClickRepeat2) {
                    viewRepeat2.setBackground(ContextCompat.getDrawable(NewTimingDeviceDetailActivity.this, R.drawable.circle_background_gray_clicked));
                } else
                    viewRepeat2.setBackground(ContextCompat.getDrawable(NewTimingDeviceDetailActivity.this, R.drawable.circle_background_gray));
                break;
            case R.id.viewRepeat3:
                if (isClickRepeat3) {
                    viewRepeat3.setBackground(ContextCompat.getDrawable(NewTimingDeviceDetailActivity.this, R.drawable.circle_background_gray_clicked));
                } else
                    viewRepeat3.setBackground(ContextCompat.getDrawable(NewTimingDeviceDetailActivity.this, R.drawable.circle_background_gray));
                break;
            case R.id.viewRepeat4:
                if (isClickRepeat4) {
                    viewRepeat4.setBackground(ContextCompat.getDrawable(NewTimingDeviceDetailActivity.this, R.drawable.circle_background_gray_clicked));
                } else
                    viewRepeat4.setBackground(ContextCompat.getDrawable(NewTimingDeviceDetailActivity.this, R.drawable.circle_background_gray));
                break;
            case R.id.viewRepeat5:
                if (isClickRepeat5) {
                    viewRepeat5.setBackground(ContextCompat.getDrawable(NewTimingDeviceDetailActivity.this, R.drawable.circle_background_gray_clicked));
                } else
                    viewRepeat5.setBackground(ContextCompat.getDrawable(NewTimingDeviceDetailActivity.this, R.drawable.circle_background_gray));
                break;
            case R.id.viewRepeat6:
                if (isClickRepeat6) {
                    viewRepeat6.setBackground(ContextCompat.getDrawable(NewTimingDeviceDetailActivity.this, R.drawable.circle_background_gray_clicked));
                } else
                    viewRepeat6.setBackground(ContextCompat.getDrawable(NewTimingDeviceDetailActivity.this, R.drawable.circle_background_gray));
                break;
            case R.id.viewRepeat7:
                if (isClickRepeat7) {
                    viewRepeat7.setBackground(ContextCompat.getDrawable(NewTimingDeviceDetailActivity.this, R.drawable.circle_background_gray_clicked));
                } else
                    viewRepeat7.setBackground(ContextCompat.getDrawable(NewTimingDeviceDetailActivity.this, R.drawable.circle_background_gray));
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // menu_done supplies the action_done item that submits the timing.
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return true;
    }


    @Override
    public void onBackPressed() {
        this.finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                Log.e("Back", "ClickBack");
                onBackPressed();
                return true;
            case R.id.action_done:
                // Ignored while isClicked is set or when no device was passed. The latch is taken
                // before validation and released again when no day is chosen, so the toast path
                // leaves the button usable.
                if (mDevice != null && !isClicked) {
                    isClicked = true;
                    if (arrRepeat != null && arrRepeat.size() == 0) {
                        isClicked = false;
                        Toast.makeText(NewTimingDeviceDetailActivity.this, getResources().getString(R.string.null_repeat), Toast.LENGTH_SHORT).show();
                        return true;
                    }

                    Log.e(TAG, "-start"+mStartTime +"-mEndTime" + mEndTime+"-arrRepeat" + arrRepeat.isEmpty()+"-mac"+mDevice.getMac_address());
                    // The device's MAC address and id identify the target. arrRepeat is passed as
                    // the same list object, so toggles made before a later CreateTimingConfirm
                    // call change the days that call sends.
                    CreateTiming(userToken, mStartTime, mEndTime, arrRepeat, mDevice.getMac_address(), mIsArm, mDevice.getId());
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds the send format with the minute padded to two digits, the hour unpadded and seconds
     * fixed at 00: 9 and 5 give "9:05:00", and 14 and 30 give "14:30:00".
     */
    public String GetTime(int currentHour, int currentMinute) {
        String strTime = "";
        if (currentMinute < 10) {
            strTime = currentHour + ":0" + currentMinute + ":00";
        } else {
            strTime = currentHour + ":" + currentMinute + ":00";
        }

        return strTime;
    }

    /**
     * Builds the label format with both fields padded: 9 and 5 give "09:05", while values of 10 or
     * more are used as they are.
     */
    public String GetSubTime(int currentHour, int currentMinute) {
        String mHour = String.valueOf(currentHour);
        String mMinute = String.valueOf(currentMinute);
        if (currentHour < 10)
            mHour = "0" + currentHour;
        if (currentMinute < 10)
            mMinute = "0" + currentMinute;
        String strTime = mHour + ":" + mMinute;
        return strTime;
    }

    /**
     * Sends the add request asynchronously; Retrofit on Android delivers the callback on the main
     * thread, which is why it can touch views and finish the activity directly.
     */
    public void CreateTiming(String usertoken, String start_time, String end_time, ArrayList<String> day_in_week, String mac, String is_arm, String door_alarm_id) {
        Log.e(TAG, "start_time"+start_time+"end_time"+end_time+"mac"+mac+"is_arm"+is_arm);
        // The language code is captured here and reused by the delay-alarm chain started from this
        // callback's dialog.
        String mLanguageCode = ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(NewTimingDeviceDetailActivity.this));
        Callback<ResponseBody> addTimingCallback = new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A non-2xx reply only releases isClicked, with no message shown.
                if (response.isSuccessful()) {
                    // A reply that arrives while the screen is paused only closes the screen if the
                    // timing was added, and otherwise resets isClicked.
                    if (active) {
                        try {
                            // The body can be read only once, so this string is the single copy
                            // that is logged and parsed.
                            String mResultData = response.body().string();
                            UltisModel obj = UltisModel.fromJson(mResultData);
                            Log.e(TAG, "Result check delay alarm: " + mResultData);
                            // Success closes the screen and leaves isClicked set, so no second
                            // submission can follow.
                            if (obj.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)) {

                                finish();
                                overridePendingTransition(R.anim.left_in, R.anim.right_out);
                            } else {
                                // On this status the user chooses: accept sends
                                // TimingUpdateDelayAlarm and then repeats the add request, while
                                // deny drops it. isClicked stays set while this dialog is open.
                                if (obj.getStatusCode().equals(ResourceUtils.STATUS_CODE_UPDATE_DELAY_ALARM)) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(NewTimingDeviceDetailActivity.this);
                                    LayoutInflater inflater = getLayoutInflater();
                                    View dialogView = inflater.inflate(R.layout.dialog_notification_action, null);
                                    builder.setView(dialogView);
                                    AlertDialog alertDialog = builder.create();
                                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    // Not cancelable, so only the two buttons can close it; its
                                    // width is 75% of the screen, for example 810 px on a 1080 px
                                    // wide display.
                                    alertDialog.setCancelable(false);
                                    alertDialog.show();
                                    int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
                                    alertDialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);

                                    // set noti
                                    TextView txMsg = dialogView.findViewById(R.id.txtMessage);
                                    final TextView txDelayAlarmAvailable = dialogView.findViewById(R.id.txtCancel);
                                    final TextView txCreateTiming = dialogView.findViewById(R.id.txtOk);

                                    txMsg.setText(getResources().getString(R.string.timing_add_delay_noty));
                                    txDelayAlarmAvailable.setText(getResources().getString(R.string.timing_alarm_deny));
                                    txCreateTiming.setText(getResources().getString(R.string.timing_alarm_accept));

                                    // Deny releases the done button and then disables itself, so a
                                    // second tap cannot run this handler again.
                                    txDelayAlarmAvailable.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            isClicked = false;
                                            alertDialog.dismiss();
                                            txDelayAlarmAvailable.setEnabled(false);
                                        }
                                    });
                                    // Accept passes ResourceUtils.TIMING_DELAY_ALARM_AVAIlABLE as
                                    // delay_alarm, together with the original times, days and
                                    // language code; isClicked stays set until that chain ends.
                                    txCreateTiming.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (isClickedOK) return;
                                            isClickedOK = true;
                                            alertDialog.dismiss();
                                            String delay_alarm = ResourceUtils.TIMING_DELAY_ALARM_AVAIlABLE;
                                            ActionUpdateDelayAlarm(usertoken, start_time, end_time, day_in_week, mac, is_arm, door_alarm_id, delay_alarm, mLanguageCode);
                                            isClickedOK = false;
                                        }
                                    });
                                } else {
                                    // Any other status shows the server's message with a single OK
                                    // button and releases the done button at once, so the user can
                                    // edit and retry after closing it.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(NewTimingDeviceDetailActivity.this);
                                    LayoutInflater inflater = getLayoutInflater();
                                    View dialogView = inflater.inflate(R.layout.dialog_notificaton, null);
                                    builder.setView(dialogView);
                                    AlertDialog alertDialog = builder.create();
                                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    alertDialog.setCancelable(false);
                                    alertDialog.show();
                                    int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
                                    alertDialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);

                                    // set noti
                                    TextView txMsg = dialogView.findViewById(R.id.txtMessage);
                                    final TextView txOK = dialogView.findViewById(R.id.txtOk);
                                    txMsg.setText(obj.getMessage());
                                    // The OK handler only dismisses the dialog; isClicked was
                                    // already released when the dialog was built.
                                    txOK.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (isClickedOK) return;
                                            isClickedOK = true;
                                            alertDialog.dismiss();
                                            isClickedOK = false;
                                        }
                                    });

                                    isClicked = false;
                                }
                            }

                        } catch (IOException e) {
                            // A failure to read the body releases the done button without showing
                            // anything.
                            e.printStackTrace();
                            isClicked = false;
                        }
                    } else {
                        finishIfAddedElseRelease(response);
                    }
                } else {
                    isClicked = false;
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure releases the done button silently, so the user can tap done
                // again.
                isClicked = false;

            }
        };
        // A new service proxy is created for each request from the shared client.
        APIService service = RetrofitClient.GetClient().create(APIService.class);
        Call<ResponseBody> mCaller = service.GetAddCalendarTiming(usertoken, start_time, end_time, day_in_week, mac, mLanguageCode, door_alarm_id);
        mCaller.enqueue(addTimingCallback);
    }

    /**
     * Handles an add reply that arrived while the screen was paused: a timing that was added closes
     * the screen, so it cannot be sent twice; any other outcome releases the done button.
     */
    private void finishIfAddedElseRelease(Response<ResponseBody> response) {
        try {
            if (UltisModel.fromJson(response.body().string()).getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)) {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        isClicked = false;
    }

    /**
     * Second step of the delay-alarm path: sends the chosen delay_alarm for the device id, and on
     * an OK status calls CreateTimingConfirm with the same values to repeat the add request. Every
     * other outcome releases isClicked.
     */
    private void ActionUpdateDelayAlarm(String usertoken, String start_time, String end_time, ArrayList<String> day_in_week, String mac, String is_arm, String door_alarm_id, String delay_alarm, String languageCode) {
        Callback<ResponseBody> updateDelayalarmTimingCallback = new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    // When the screen is paused, the reply is dropped and only the done button is
                    // released, even on success, so no add request follows.
                    if (active) {
                        try {
                            String mResultData = response.body().string();
                            UltisModel obj = UltisModel.fromJson(mResultData);
                            Log.e(TAG, "Result update delay alarm: " + mResultData);
                            if (obj.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)) {
                                // Success chains straight into the second add request, and
                                // isClicked stays set through it.
                                CreateTimingConfirm(usertoken, start_time, end_time, day_in_week, mac, is_arm, door_alarm_id);
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(NewTimingDeviceDetailActivity.this);
                                LayoutInflater inflater = getLayoutInflater();
                                View dialogView = inflater.inflate(R.layout.dialog_notificaton, null);
                                builder.setView(dialogView);
                                AlertDialog alertDialog = builder.create();
                                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                alertDialog.setCancelable(false);
                                alertDialog.show();
                                int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
                                alertDialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);

                                // set noti
                                TextView txMsg = dialogView.findViewById(R.id.txtMessage);
                                final TextView txOK = dialogView.findViewById(R.id.txtOk);
                                txMsg.setText(obj.getMessage());
                                txOK.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (isClickedOK) return;
                                        isClickedOK = true;
                                        alertDialog.dismiss();
                                        isClickedOK = false;
                                    }
                                });
                                // Released immediately, so the user can retry once the message is
                                // closed.
                                isClicked = false;
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                            isClicked = false;
                        }
                    } else {
                        isClicked = false;
                    }
                } else {
                    isClicked = false;
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure ends the chain and releases the done button.
                isClicked = false;

            }
        };
        APIService service = RetrofitClient.GetClient().create(APIService.class);
        Call<ResponseBody> mCaller = service.TimingUpdateDelayAlarm(usertoken, door_alarm_id, delay_alarm, languageCode);
        mCaller.enqueue(updateDelayalarmTimingCallback);
    }

    /**
     * Repeats the add request after the delay-alarm update. Its callback matches CreateTiming's,
     * so another delay-alarm status can prompt again and loop through ActionUpdateDelayAlarm until
     * the server returns OK, the user denies, or a request fails.
     */
    public void CreateTimingConfirm(String usertoken, String start_time, String end_time, ArrayList<String> day_in_week, String mac, String is_arm, String door_alarm_id) {
        Log.e(TAG, "start_time"+start_time+"end_time"+end_time+"mac"+mac+"is_arm"+is_arm);
        String mLanguageCode = ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(NewTimingDeviceDetailActivity.this));
        Callback<ResponseBody> addTimingCallback = new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    if (active) {
                        try {
                            String mResultData = response.body().string();
                            UltisModel obj = UltisModel.fromJson(mResultData);
                            Log.e(TAG, "Confirm creat timing: " + mResultData);
                            if (obj.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)) {

                                finish();
                                overridePendingTransition(R.anim.left_in, R.anim.right_out);
                            } else {
                                if (obj.getStatusCode().equals(ResourceUtils.STATUS_CODE_UPDATE_DELAY_ALARM)) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(NewTimingDeviceDetailActivity.this);
                                    LayoutInflater inflater = getLayoutInflater();
                                    View dialogView = inflater.inflate(R.layout.dialog_notification_action, null);
                                    builder.setView(dialogView);
                                    AlertDialog alertDialog = builder.create();
                                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    alertDialog.setCancelable(false);
                                    alertDialog.show();
                                    int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
                                    alertDialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);

                                    // set noti
                                    TextView txMsg = dialogView.findViewById(R.id.txtMessage);
                                    final TextView txDelayAlarmAvailable = dialogView.findViewById(R.id.txtCancel);
                                    final TextView txCreateTiming = dialogView.findViewById(R.id.txtOk);

                                    txMsg.setText(getResources().getString(R.string.timing_add_delay_noty));
                                    txDelayAlarmAvailable.setText(getResources().getString(R.string.timing_alarm_deny));
                                    txCreateTiming.setText(getResources().getString(R.string.timing_alarm_accept));

                                    txDelayAlarmAvailable.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            isClicked = false;
                                            alertDialog.dismiss();
                                            txDelayAlarmAvailable.setEnabled(false);
                                        }
                                    });

                                    // Accept here passes the literal "5" as delay_alarm, where
                                    // CreateTiming's dialog passes the ResourceUtils value; the
                                    // rest of the arguments are reused unchanged.
                                    txCreateTiming.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (isClickedOK) return;
                                            isClickedOK = true;

                                            alertDialog.dismiss();
                                            String delay_alarm = "5";
                                            ActionUpdateDelayAlarm(usertoken, start_time, end_time, day_in_week, mac, is_arm, door_alarm_id, delay_alarm, mLanguageCode);

                                            isClickedOK = false;
                                        }
                                    });

                                } else {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(NewTimingDeviceDetailActivity.this);
                                    LayoutInflater inflater = getLayoutInflater();
                                    View dialogView = inflater.inflate(R.layout.dialog_notificaton, null);
                                    builder.setView(dialogView);
                                    AlertDialog alertDialog = builder.create();
                                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    alertDialog.setCancelable(false);
                                    alertDialog.show();
                                    int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
                                    alertDialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);

                                    // set noti
                                    TextView txMsg = dialogView.findViewById(R.id.txtMessage);
                                    final TextView txOK = dialogView.findViewById(R.id.txtOk);
                                    txMsg.setText(obj.getMessage());
                                    txOK.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (isClickedOK) return;
                                            isClickedOK = true;
                                            alertDialog.dismiss();
                                            isClickedOK = false;
                                        }
                                    });

                                    isClicked = false;
                                }
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                            isClicked = false;
                        }
                    } else {
                        // A paused screen takes the same finish-or-release path as the first add
                        // reply.
                        finishIfAddedElseRelease(response);
                    }
                } else {
                    isClicked = false;
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                isClicked = false;

            }
        };
        APIService service = RetrofitClient.GetClient().create(APIService.class);
        // Same endpoint and arguments as in CreateTiming, with a language code read fresh at the
        // top of this method.
        Call<ResponseBody> mCaller = service.GetAddCalendarTiming(usertoken, start_time, end_time, day_in_week, mac, mLanguageCode, door_alarm_id);
        mCaller.enqueue(addTimingCallback);
    }
}
