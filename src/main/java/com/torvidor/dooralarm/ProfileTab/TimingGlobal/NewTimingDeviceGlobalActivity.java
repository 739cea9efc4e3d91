/*
 * Lets the user build a repeating time window (start time, end time and a set of weekdays) and
 * sends it to the server through Retrofit. onCreate binds the views and calls initData, which
 * seeds both times from the clock and, when a user token exists, configures two pickers whose
 * listeners keep mStartTime, mEndTime and their labels in step. Each weekday circle flips its own
 * flag, and every tap rebuilds arrRepeat and the localized day label from all seven flags. The
 * done action checks that at least one day is chosen, locks itself with isClicked and calls
 * CreateTiming, whose callback closes the screen on an OK status or shows the server's message.
 * The static active flag and the connectivity receiver follow onResume and onPause.
 */
package com.torvidor.dooralarm.ProfileTab.TimingGlobal;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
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
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.torvidor.dooralarm.BroadcastReceiver.MyBroadcastCheckInternet;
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

public class NewTimingDeviceGlobalActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Log tag used by every Log.e call in this class.
     */
    private String TAG = "CreateTimmingGlobal";

    /**
     * lStart and lEnd are tappable headers; each one shows or hides lnStart or lnEnd, the panels
     * that hold the pickers.
     */
    LinearLayout lnRepeat, lStart, lEnd, lnStart, lnEnd;
    private TextView txTimeStart, txTimeEnd, txRepeat;

    private HourMinutePicker StartPicker, EndPicker;

    private TextView hourMinutePickerShowText;

    /**
     * Seven weekday toggles. AddRepeat maps viewRepeat1 to viewRepeat6 onto the codes "2" to "7",
     * and viewRepeat7 onto "1".
     */
    private FrameLayout viewRepeat1, viewRepeat2, viewRepeat3, viewRepeat4, viewRepeat5, viewRepeat6, viewRepeat7;
    /**
     * Selection state for each weekday circle, all unselected at start. These are boxed Booleans
     * that are unboxed by the if and ! operations in onClick, AddRepeat and CheckRepeat.
     */
    private Boolean isClickRepeat1 = false, isClickRepeat2 = false, isClickRepeat3 = false, isClickRepeat4 = false, isClickRepeat5 = false, isClickRepeat6 = false, isClickRepeat7 = false;
    /**
     * Panel state flipped on every header tap; true means the last tap made the panel visible.
     */
    private Boolean isClickStart = false, isClickEnd = false;
    private String userToken;

    /**
     * Day codes sent to the server. AddRepeat clears and refills this list on every tap, so it
     * never holds duplicates and is always ordered "2" to "7", then "1".
     */
    private ArrayList<String> arrRepeat = new ArrayList<>();
    /**
     * initData first sets this to a zero-padded "HH:mm:ss" value. Once the pickers are set up it
     * holds GetTime's form, whose hour is unpadded, for example "9:05:00".
     */
    private String mStartTime = "";
    private String mEndTime = "";
    /**
     * Display text for the chosen days, built by Formatday and then CheckAndReplaceEngLishDay;
     * only txRepeat shows it.
     */
    private String mDays;
    private String mIsArm = "1";

    /**
     * A new receiver is created in every onResume and unregistered in onPause.
     */
    private BroadcastReceiver MyReceiver = null;

    /**
     * Static, so it is shared by all instances. It is true from onCreate or onResume until
     * onPause; the network callback checks it so that it neither finishes the screen nor shows a
     * dialog while the screen is paused.
     */
    static boolean active = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        // setStatusBarColor only applies when this flag is set. The light status bar flag then
        // draws dark icons on the white bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(this.getResources().getColor(R.color.colorWhite));
        setContentView(R.layout.activity_new_timing_device_detail);
        active = true;

        // tvTitle is looked up after setCustomView, because that call inflates
        // item_title_action_bar, which holds the view.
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

        viewRepeat1.setOnClickListener(this);
        viewRepeat2.setOnClickListener(this);
        viewRepeat3.setOnClickListener(this);
        viewRepeat4.setOnClickListener(this);
        viewRepeat5.setOnClickListener(this);
        viewRepeat6.setOnClickListener(this);
        viewRepeat7.setOnClickListener(this);

        // Shows the start panel when it is hidden and hides it when it is shown; the flag is
        // flipped after the visibility changes.
        lStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickStart){
                    lnStart.setVisibility(View.GONE);
                }else{
                    lnStart.setVisibility(View.VISIBLE);
                }
                isClickStart = !isClickStart;
            }
        });



        // Same toggle as the start header, applied to the end panel.
        lEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickEnd){
                    lnEnd.setVisibility(View.GONE);
                }else{
                    lnEnd.setVisibility(View.VISIBLE);
                }
                isClickEnd = !isClickEnd;
            }
        });
        // This must run after the views are bound, because getCurrentTime writes into txTimeStart
        // and txTimeEnd.
        try {
            initData();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        // active is set before the receiver is registered, so a request that completes after the
        // screen resumes is handled.
        active = true;
        RegisterBroadcastReceiver();
        super.onResume();
    }
    private void RegisterBroadcastReceiver() {
        // The offline banner is reset to hidden on every resume. The null check keeps a layout
        // without this view from crashing.
        RelativeLayout rlLoadingErrorInternet = findViewById(R.id.rlLoadingErrorInternet);
        if (rlLoadingErrorInternet != null) rlLoadingErrorInternet.setVisibility(View.GONE);
        MyReceiver = new MyBroadcastCheckInternet();
        broadcastIntent();
    }

    public void broadcastIntent() {
        // Listens for CONNECTIVITY_ACTION broadcasts while the screen is in the foreground.
        if (MyReceiver != null)registerReceiver(MyReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onPause() {
        active = false;

        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered. Catching it stops onPause from crashing.
            if (MyReceiver != null)unregisterReceiver(MyReceiver);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        super.onPause();
    }

    /**
     * Both times start as the current "HH:mm:ss", and getCurrentTime also fills both labels. With
     * no token the pickers are never configured, so their listeners are not attached and the
     * seeded times stay as they are. Any exception from the token lookup or the picker setup is
     * printed and ignored.
     */
    public void initData() throws ParseException {
        mStartTime = getCurrentTime();
        mEndTime = getCurrentTime();
        try {
            userToken = ResourceUtils.GetUserToken(NewTimingDeviceGlobalActivity.this);
            if (userToken!=null && !userToken.isEmpty()){
                SetupPicker();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Both pickers show the current time in 24-hour mode. This replaces the seeded times with
     * GetTime's form: at 9:05 both become "9:05:00". The listeners refresh a field and its "HH:mm"
     * label only when the user turns a wheel, so the first label text comes from getCurrentTime.
     */
    public void SetupPicker(){
        boolean is24h = true;
        StartPicker.setIs24HourView(is24h);
        StartPicker.setDividerColor(0xfff7921e);
        StartPicker.setDividerThickness(4);
        // The clock is read once, so start and end begin with the same hour and minute.
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        StartPicker.setCurrentHour(hour);
        StartPicker.setCurrentMinute(minute);
        mStartTime = GetTime(hour, minute);
        StartPicker.setOnChangedListener((picker, newHour, newMinute) -> {
            mStartTime = GetTime(newHour, newMinute);
            String SubTime = GetSubTime(newHour, newMinute);
            txTimeStart.setText(SubTime);
            Log.e(TAG, "Time change: " + mStartTime);
        });


        EndPicker.setIs24HourView(is24h);
        EndPicker.setDividerColor(0xfff7921e);
        EndPicker.setDividerThickness(4);
        EndPicker.setCurrentHour(hour);
        EndPicker.setCurrentMinute(minute);
        mEndTime = GetTime(hour, minute);
        EndPicker.setOnChangedListener((picker, newHour, newMinute) -> {
            mEndTime = GetTime(newHour, newMinute);
            String SubTime = GetSubTime(newHour, newMinute);
            txTimeEnd.setText(SubTime);
            Log.e(TAG, "Time change: " + mEndTime);
        });
    }

    /**
     * Besides returning the time, this fills both labels with its "HH:mm" part. At 07:05:30 it
     * returns "07:05:30" and both labels read "07:05".
     */
    public String getCurrentTime() throws ParseException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
        String currentDateandTime = simpleDateFormat.format(new Date());
        txTimeStart.setText(SlitTime(currentDateandTime));
        txTimeEnd.setText(SlitTime(currentDateandTime));
        Log.e(TAG, "getCurrentTime(): " + currentDateandTime);
        return currentDateandTime;
    }

    /**
     * Splits on ":" and keeps only the hour and minute, dropping any seconds. The padding branches
     * only change an unpadded hour of one digit or a minute of "0": "7:5" gives "07:5" and
     * "07:05:30" gives "07:05". Input with no colon throws ArrayIndexOutOfBoundsException at
     * separated[1].
     */
    public String SlitTime(String time){

        String[] separated = time.split(":");

        String mHour = separated[0];
        String mMinute = separated[1];

        if(mMinute!=null && mMinute.equals("0")){
            mMinute = "00";
        }
        if(mHour!=null){
            if(mHour.equals("0")){
                mHour = "00";
            } else if (mHour.equals("1")){
                mHour = "01";
            } else if (mHour.equals("2")){
                mHour = "02";
            } else if (mHour.equals("3")){
                mHour = "03";
            } else if (mHour.equals("4")){
                mHour = "04";
            } else if (mHour.equals("5")){
                mHour = "05";
            } else if (mHour.equals("6")){
                mHour = "06";
            } else if (mHour.equals("7")){
                mHour = "07";
            } else if (mHour.equals("8")){
                mHour = "08";
            } else if (mHour.equals("9")){
                mHour = "09";
            }
        }
        return mHour+":"+mMinute;
    }
    @Override
    public void onClick(View v) {
        // All seven cases follow the same order. The flag is flipped first, so that CheckRepeat
        // and AddRepeat see the new state. Then the tapped circle is restyled, arrRepeat is
        // rebuilt from all flags, and the label is rebuilt from the new list.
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
     * The list is rebuilt from the flags rather than edited, so the order of taps has no effect:
     * selecting circle 7 and then circle 1 still gives ["2","1"].
     */
    public void AddRepeat(){
        arrRepeat.clear();
        if(isClickRepeat1){
            arrRepeat.add("2");
        }
        if(isClickRepeat2){
            arrRepeat.add("3");
        }
        if(isClickRepeat3){
            arrRepeat.add("4");
        }
        if(isClickRepeat4){
            arrRepeat.add("5");
        }
        if(isClickRepeat5){
            arrRepeat.add("6");
        }
        if(isClickRepeat6){
            arrRepeat.add("7");
        }
        if(isClickRepeat7){
            arrRepeat.add("1");
        }
    }

    /**
     * A full week gives "everyday" and an empty list gives "". Any other list is joined with no
     * separator, so ["2","4"] gives "thứ 2thứ 4"; the next method depends on this form.
     */
    public String Formatday(ArrayList<String> arrRepeat){
        String s = "";

        if(arrRepeat.size() == 7){
            s = "everyday";
        } else {
            for (int i=0 ; i< arrRepeat.size() ; i++){

                if (s.equals("")){
                    s = "thứ "+ arrRepeat.get(i);
                } else
                    s += "thứ " + arrRepeat.get(i);
            }
        }
        return s;
    }

    /**
     * Each "thứ N" token is replaced by ", " and a localized day name, so "thứ 2thứ 4" becomes ",
     * <Monday>, <Wednesday>". "thứ 1" is handled last; since every code is one digit, it never
     * matches part of another token.
     */
    public String CheckAndReplaceEngLishDay(String mDay){
        if (mDay == "everyday"){
            mDay = ", "+getResources().getString(R.string.timming_everyday);
        }
        else {
            if(mDay.toLowerCase().contains("thứ 2")){
                mDay = mDay.replace("thứ 2", ", " + getResources().getString(R.string.timing_adapter_monday));
            }
            if(mDay.toLowerCase().contains("thứ 3")){
                mDay = mDay.replace("thứ 3", ", " + getResources().getString(R.string.timing_adapter_tuesday));
            }
            if(mDay.toLowerCase().contains("thứ 4")){
                mDay = mDay.replace("thứ 4", ", " + getResources().getString(R.string.timing_adapter_wednesday));
            }
            if(mDay.toLowerCase().contains("thứ 5")){
                mDay = mDay.replace("thứ 5", ", " + getResources().getString(R.string.timing_adapter_thurday));
            }
            if(mDay.toLowerCase().contains("thứ 6")){
                mDay = mDay.replace("thứ 6", ", " + getResources().getString(R.string.timing_adapter_friday));
            }
            if(mDay.toLowerCase().contains("thứ 7")){
                mDay = mDay.replace("thứ 7", ", " + getResources().getString(R.string.timing_adapter_saturday));
            }
            if(mDay.toLowerCase().contains("thứ 1")){
                mDay = mDay.replace("thứ 1", ", " + getResources().getString(R.string.timing_adapter_sunday));
            }

        }

        // Removes the first two characters, which are the leading ", " that the replacements
        // added. An empty selection is left as "", so the substring calls never run on an empty
        // string.
        if (!mDay.equals("")){
            mDay = mDay.substring(1).substring(1);
        }

        return mDay;
    }

    /**
     * Only the tapped circle is restyled, from its flag as it is after the flip in onClick: the
     * clicked drawable when selected and the plain gray one otherwise.
     */
    public void CheckRepeat(View v){
        switch (v.getId()) {
            case R.id.viewRepeat1:
                if(isClickRepeat1)
                    viewRepeat1.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_background_gray_clicked));
                else viewRepeat1.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_background_gray));
                break;
            case R.id.viewRepeat2:
                if(isClickRepeat2)
                viewRepeat2.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_background_gray_clicked));
                else viewRepeat2.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_background_gray));
                break;
            case R.id.viewRepeat3:
                if(isClickRepeat3)
                viewRepeat3.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_background_gray_clicked));
                else viewRepeat3.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_background_gray));
                break;
            case R.id.viewRepeat4:
                if(isClickRepeat4)
                viewRepeat4.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_background_gray_clicked));
                else viewRepeat4.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_background_gray));
                break;
            case R.id.viewRepeat5:
                if(isClickRepeat5)
                viewRepeat5.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_background_gray_clicked));
                else viewRepeat5.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_background_gray));
                break;
            case R.id.viewRepeat6:
                if(isClickRepeat6)
                viewRepeat6.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_background_gray_clicked));
                else viewRepeat6.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_background_gray));
                break;
            case R.id.viewRepeat7:
                if(isClickRepeat7)
                viewRepeat7.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_background_gray_clicked));
                else viewRepeat7.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_background_gray));
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu supplies action_done, which onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        // overridePendingTransition is called right after finish so that the slide animation
        // replaces the default exit transition.
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                Log.e("Back", "ClickBack");
                onBackPressed();
                return true;

            case R.id.action_done:
                // isClicked stops repeated taps from sending duplicate requests. It is cleared on
                // an empty selection, on an HTTP error, on a network failure, when a response
                // arrives while the screen is not active, and when the server returns a status
                // other than OK.
                if (!isClicked){
                    isClicked = true;
                    // The empty check runs before any network call, so a timing with no days is
                    // never sent.
                    if(arrRepeat.size() == 0){
                        isClicked = false;
                        Toast.makeText(this, getResources().getString(R.string.null_repeat), Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    CreateTiming(userToken, mStartTime, mEndTime, arrRepeat, mIsArm);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Pads the minute but not the hour, and always adds ":00" seconds: (9, 5) gives "9:05:00" and
     * (14, 30) gives "14:30:00".
     */
    public String GetTime(int hour, int minute){
        String mTime = "";
        mTime = hour  + ":";
        if (minute < 10){
            mTime += "0";
        }
        mTime += minute;
        mTime += ":00";
        return mTime;
    }
    /**
     * Pads both parts for display: (9, 5) gives "09:05" and (14, 30) gives "14:30".
     */
    public String GetSubTime(int hour, int minute){
        String mTime = "";
        String sHour = String.valueOf(hour);
        String sMinute = String.valueOf(minute);

        if(minute<10){
            sMinute = "0" + minute;
        }
        if(hour<10){
            sHour = "0" + hour;
        }

        mTime = sHour  + ":"+sMinute;
        return mTime;
    }
    /**
     * isClicked locks the done action while a request is in flight. isClickedOK is set and cleared
     * inside the same OK handler.
     */
    Boolean isClicked = false;
    boolean isClickedOK = false;
    /**
     * Reads the stored language, turns it into a code, and queues the request with the token, both
     * times and the day list. enqueue returns at once, and Retrofit on Android delivers the
     * callback on the main thread, so the callback may update views.
     */
    public void CreateTiming(String userToken, String mStartTime, String mEndTime, ArrayList<String> arrRepeat, String mIsArm) {
        int mLanguage = ResourceUtils.GetUserLanguage(NewTimingDeviceGlobalActivity.this);
        String mLanguageCode = ResourceUtils.GetUserLanguageCode(mLanguage);
        RetrofitClient.GetClient().create(APIService.class).AddTimmingGlobalCustomer(userToken, mStartTime, mEndTime, arrRepeat, mLanguageCode).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                // HTTP success alone is not enough: the screen must still be active, and the JSON
                // body's status code decides the outcome.
                if (response.isSuccessful()) {
                    if (active) {
                        try {
                            // string() reads the whole response body, and the body can only be
                            // read once. An IOException here is printed and unlocks done.
                            UltisModel mMessage = UltisModel.fromJson(response.body().string());
                            String mStatusCode = mMessage.getStatusCode();
                            // An OK status closes the screen with the same slide animation as the
                            // back button. isClicked is not cleared on this path because the
                            // activity is finishing.
                            if(mStatusCode.equals(ResourceUtils.STATUS_CODE_OK)){
                                finish();
                                overridePendingTransition(R.anim.left_in, R.anim.right_out);
                            }else{
                                AlertDialog.Builder builder = new AlertDialog.Builder(NewTimingDeviceGlobalActivity.this);
                                LayoutInflater inflater = getLayoutInflater();
                                View dialogLayout = inflater.inflate(R.layout.dialog_notificaton, null);
                                builder.setView(dialogLayout);
                                final AlertDialog alertDialog = builder.create();
                                // The transparent window background lets the dialog layout's own
                                // shape show. Because the dialog cannot be cancelled, only the OK
                                // text closes it.
                                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                alertDialog.setCancelable(false);
                                alertDialog.show();

                                // Dialog width is three quarters of the screen width, truncated to
                                // an int: 1080 px gives 810 px. setLayout is called after show so
                                // that it takes effect on the window the dialog has already shown.
                                DisplayMetrics displayMetrics = NewTimingDeviceGlobalActivity.this.getResources().getDisplayMetrics();
                                int screenWidth = displayMetrics.widthPixels;

                                int width = (int) (screenWidth * 0.75);
                                alertDialog.getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);

                                TextView txtMessage = dialogLayout.findViewById(R.id.txtMessage);
                                TextView txtOk = dialogLayout.findViewById(R.id.txtOk);
                                // The message text comes straight from the server's response.
                                txtMessage.setText(mMessage.getMessage());
                                txtOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (!isClickedOK){
                                            isClickedOK = true;
                                            alertDialog.dismiss();
                                            isClickedOK = false;
                                        }
                                    }
                                });
                                // Unlocks the done action so the user can change the input and
                                // send again after reading the message.
                                isClicked = false;
                                return;
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                            isClicked = false;
                        }
                    } else {
                        isClicked = false;
                    }
                }else {
                    // A non-2xx HTTP response only unlocks the done action; no message is shown.
                    isClicked = false;
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                // A network failure also only unlocks the done action, without telling the user.
                isClicked = false;
            }
        });
    }
}
