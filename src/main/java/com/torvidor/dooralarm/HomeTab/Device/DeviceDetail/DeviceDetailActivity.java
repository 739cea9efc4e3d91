/*
 * Shows one door-alarm device: its home/away, alarm/doorbell, door, battery and arm state, an arm
 * button, a delay-alarm switch and a paged history list. Device state comes from GetDevice on
 * resume and from socket pushes in DataChangeDeviceAll. Both feed CheckData, which updates the
 * views on the UI thread only when the device id matches IDDevice. History pages are requested by
 * initData through NotificationPresenterImpl and come back in onSuccessDataHistoryDeviceDetail;
 * mPage, isLoaing and is_swipe_loading carry the paging state between them. The static active
 * flag, set in onCreate and onResume and cleared in onPause, stops network callbacks from touching
 * views while the screen is paused.
 */
package com.torvidor.dooralarm.HomeTab.Device.DeviceDetail;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torvidor.dooralarm.Adapter.HistoryDeviceDetailAdapter;
import com.torvidor.dooralarm.BroadcastReceiver.MyBroadcastSocket;
import com.torvidor.dooralarm.HomeTab.Device.DeviceSetting.DeviceSettingActivity;
import com.torvidor.dooralarm.Login.LoginActivity;
import com.torvidor.dooralarm.Main.MainViewPager;
import com.torvidor.dooralarm.MainActivity;
import com.torvidor.dooralarm.Models.DeviceModel;
import com.torvidor.dooralarm.Models.HistoryModel;
import com.torvidor.dooralarm.Models.HistorySystemModel;
import com.torvidor.dooralarm.Models.UltisModel;
import com.torvidor.dooralarm.NotificationTab.NotificationPresenterImpl;
import com.torvidor.dooralarm.NotificationTab.NotificationView;
import com.torvidor.dooralarm.R;
import com.torvidor.dooralarm.Retrofit.APIService;
import com.torvidor.dooralarm.Retrofit.RetrofitClient;
import com.torvidor.dooralarm.Socket.SockIOView;
import com.torvidor.dooralarm.Socket.SocketIO;
import com.torvidor.dooralarm.Utils.ResourceUtils;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrInterface;
import com.r0adkll.slidr.model.SlidrPosition;
import com.skyfishjy.library.RippleBackground;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the socket callback target (SockIOView), the history presenter's view (NotificationView)
 * and a touch listener that forwards events to a gesture detector. Every Retrofit callback here
 * checks the static active flag before it changes views, except the deletion and today dialogs,
 * which check it only partly or not at all.
 */
public class DeviceDetailActivity extends AppCompatActivity implements SockIOView, NotificationView, View.OnTouchListener {
    private String TAG = "DeviceInfoActivity";
    private RippleBackground rippleBackground;
    private ImageView imageHome;
    private ImageView imageAlarm;
    private ImageView imgAlarmBtn;
    private ImageView imageBattery;
    private TextView txtStatusHome;
    private TextView txtStatusAlarm;
    private TextView txtStatusBattery;
    private TextView txStatusDoor;
    private Animation animShake;
    private ListView listViewNoti;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Static, so every instance of this activity shares it. initSocket overwrites it, and onResume
     * disconnects whatever socket it holds before creating a new one, even if another instance
     * created that socket.
     */
    public static SocketIO mySocket;
    /**
     * The socket this instance created most recently. It is kept apart from the shared static
     * field so that onDestroy closes only its own connection.
     */
    private SocketIO mOwnSocket;
    private ConstraintLayout constraintLayout;
    private TextView txArm;
    private Switch swAlarm;
    private ListView listHistory;
    private FrameLayout viewAlarm;
    private FrameLayout viewBattery;
    /**
     * Device id taken from the intent extra, or from a later intent in onNewIntent. CheckData and
     * DataChangeDeviceAll compare incoming ids with it. A null or empty value skips the deletion
     * checks that are guarded on its length.
     */
    private String IDDevice = "";
    /**
     * Battery codes from the server. CheckData maps "3", "2", "1" and "0" to 100%, 75%, 50% and
     * 25%. Any other value leaves the battery label and icon as they were.
     */
    private String BATTERY_100 = "3";
    private String BATTERY_75 = "2";
    private String BATTERY_50 = "1";
    private String BATTERY_25 = "0";
    /**
     * Sent as is_arm by the arm button through UpdateDataDevice, and compared with the device's
     * is_arm in CheckData to choose the armed or disarmed look.
     */
    private String ARM = "1";
    private String DIS_ARM = "0";
    /**
     * Door status codes compared in CheckData. Only the door text changes with them; other values
     * leave the text untouched.
     */
    private String DOOR_CLOSE = "0";
    private String DOOR_OPEN = "1";
    /**
     * is_away codes: "1" selects the away label and icon, "0" the home label and icon.
     */
    private String AWAY = "1";
    private String HOME = "0";
    /**
     * is_doorbel codes: "0" shows the alarm label and icons, "1" the doorbell label and icons.
     */
    private String ARLAM = "0";
    private String DOOR_BELL = "1";
    /**
     * Read once, as the starting value of isClicked below.
     */
    private Boolean IsTappedArmView = false;
    private String userToken = "";
    String deviceTab = "";
    /**
     * Number of the history page most recently requested. initData adds one before it asks; the
     * error path and empty pages take one away, so the next scroll asks for the same page again.
     */
    private int mPage = 0;
    /**
     * True while a history request is in flight. The scroll listener and the refresh runnable both
     * wait until it goes false, so two page requests never overlap through those paths.
     */
    private boolean isLoaing = false;
    /**
     * Rows gathered from every page loaded so far. A page that arrives with is_swipe_loading set
     * clears it first; other pages are appended.
     */
    private ArrayList<HistoryModel> historyModels = new ArrayList<>();
    /**
     * Cleared in onResume and read in onPause, where true adds the back slide transition.
     */
    private boolean swipeActionBar = false;
    /**
     * Disarm-for-today flag. CheckData copies it from the server, and a successful today request
     * sets it to "1" or "0".
     */
    private String is_disarm_today = "0";
    /**
     * Connectivity receiver. RegisterBroadcastReceiver creates and registers it in onResume, and
     * onPause unregisters it.
     */
    private BroadcastReceiver MyReceiverSocket = null;
    /**
     * Stops the settings menu item from opening settings twice. It is set when the item is handled
     * and cleared in onResume and by the dialog cancel buttons.
     */
    Boolean isClicked = IsTappedArmView;
    /**
     * Set from the server's is_alarming in GetDevice: false only for "0", true for any other
     * value.
     */
    private boolean isALarming = false;
    /**
     * No-argument constructor; it leaves gestureDetector unassigned, because only the Context
     * constructor below creates it.
     */
    public DeviceDetailActivity() {

    }

    /**
     * Turns raw touches passed to onTouch into fling callbacks handled by GestureListener.
     */
    private GestureDetector gestureDetector;
    /**
     * Builds the gesture detector with the given context and a new GestureListener.
     */
    public DeviceDetailActivity(Context context) {
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    /**
     * Last known device model. It starts from the serializable intent extra, which may be null,
     * and is replaced by GetDevice successes and socket updates. GetDevice falls back to it on
     * failure, and the settings screen receives it.
     */
    private DeviceModel mDevice;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String userName = ResourceUtils.GetUserName(this);
        String userPass = ResourceUtils.GetUserPass(this);
        String token = ResourceUtils.GetUserToken(this);
        // A missing or empty user name, password or token sends the user to LoginActivity when
        // that screen is running, or to MainActivity otherwise, and finishes this one. finish()
        // does not return early, so the setup below still runs.
        if (userName == null || userPass == null || userName.equals("") || userPass.equals("") || token == null || token.equals("")){
            if (LoginActivity.isRuning == true){
                Intent intent = new Intent(DeviceDetailActivity.this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(DeviceDetailActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        } else {
            // Credentials exist but the main pager is not running: the device id is passed on to
            // MainActivity and this screen finishes. The rest of onCreate still runs afterwards.
            if (MainViewPager.isRunning == false){
                IDDevice = getIntent().getStringExtra(ResourceUtils.KEY_ID_DEVICE);
                Intent intent = new Intent(DeviceDetailActivity.this, MainActivity.class);
                intent.putExtra(ResourceUtils.KEY_ID_DEVICE, IDDevice);
                startActivity(intent);
                finish();
            }
        }


        // Reached on every path, including the ones that already called finish(), so all views
        // below are found in this layout.
        setContentView(R.layout.activity_device_detail);

        ActionBar actionBar = getSupportActionBar();
        // Replaces the default title with a custom view stretched to full width; txTitle is the
        // TextView inside it, which later shows the device name or MAC.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.item_title_action_bar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ViewGroup.LayoutParams params =  getSupportActionBar().getCustomView().getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getSupportActionBar().getCustomView().setLayoutParams(params);
        txTitle = findViewById(R.id.tvTitle);
        // White status bar with dark icons. onResume sets the same again, so the look survives
        // returning from other screens.
        Window window = DeviceDetailActivity.this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.WHITE);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // Marks the screen as showing so that network callbacks may update views; onPause clears
        // it.
        active = true;
        rippleBackground = findViewById(R.id.content);
        txStatusDoor = findViewById(R.id.statusDoor);
        // Read again here, which overwrites the value read in the branch above.
        IDDevice = getIntent().getStringExtra(ResourceUtils.KEY_ID_DEVICE);
        Log.e(TAG, "IDDevice: " + IDDevice);
        mDevice = (DeviceModel) getIntent().getSerializableExtra(ResourceUtils.KEY_DOOR_OBJECT);
        // The tab the caller came from. "2" selects the delete_owner message in
        // CheckDeleteDeviceByAnother; GetDevice later resets it to "2" for shared devices and to
        // "0" otherwise.
        deviceTab = getIntent().getStringExtra(ResourceUtils.KEY_DEVICE_TAB);
        mSwipeRefreshLayout = findViewById(R.id.mSwipeRefreshLayout);
        //Create view item
        txtStatusHome = findViewById(R.id.txtStatusHome);
        txtStatusAlarm = findViewById(R.id.txtStatusAlarm);
        txtStatusBattery = findViewById(R.id.txtStatusBattery);
        imageHome = findViewById(R.id.imageHome);
        imageAlarm = findViewById(R.id.imageAlarm);
        imageBattery = findViewById(R.id.imageBattery);
        imgAlarmBtn = findViewById(R.id.imgAlarmBtn);
        listHistory = findViewById(R.id.listHistory);
        txArm = findViewById(R.id.txArm);
        constraintLayout = findViewById(R.id.root_view);
        animShake = AnimationUtils.loadAnimation(DeviceDetailActivity.this, R.anim.shake);
        // Uses the same view id as listHistory, so both fields point to the same list.
        listViewNoti = findViewById(R.id.listHistory);
        swAlarm = findViewById(R.id.toggle);

        // Sizes the delay switch from the screen width: minimum width 70% of it, thumb text
        // padding a quarter of that. On a 1080-pixel-wide screen this gives 756 and 189 pixels.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        swAlarm.setSwitchMinWidth((int)(width*0.7));
        swAlarm.setThumbTextPadding((int)(width*0.7*0.25));

        // Any tap on the root layout checks with the server that the device still exists; a
        // missing device opens the deletion dialog.
        constraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Check IDDevice
                if (IDDevice != null){
                    if (IDDevice.length() > 0){
                        CheckDeleteDeviceByAnother(userToken, IDDevice);
                    }
                }
            }
        });

        // A pull to refresh waits 600 ms, resets to page 1 and replaces the history rows instead
        // of appending to them.
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorTextIHome));
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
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
                                // Setting mPage to 0 before initData makes it request page 1,
                                // because initData adds one first. is_swipe_loading makes the
                                // success handler clear the old rows.
                                mSwipeRefreshLayout.setRefreshing(false);
                                mPage = 0;
                                is_swipe_loading = true;
                                initData();
                            }
                        }, 600);
                    }
                }
        );

        // Runs after layout, when getWidth returns the measured width; the height is then set
        // equal to it so the button is square. Run directly in onCreate, the width would still be
        // 0.
        imgAlarmBtn.post(new Runnable() {
            @Override
            public void run() {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) imgAlarmBtn.getLayoutParams();
                params.height =  imgAlarmBtn.getWidth();
                imgAlarmBtn.setLayoutParams(params);
                imgAlarmBtn.postInvalidate();
            }
        });

        // Each tap first checks that the device was not deleted, then sends the opposite of the
        // state the label shows. Every field except is_arm is left blank.
        imgAlarmBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Check IDDevice
                        if (IDDevice != null){
                            if (IDDevice.length() > 0){
                                CheckDeleteDeviceByAnother(userToken, IDDevice);
                            }
                        }
                        //Update Data Device
                        if (txArm.getText().equals(getResources().getString(R.string.device_dis_arm)) ){
                            Log.e(TAG, "Pick from disarm to arm");
                            UpdateDataDevice(userToken,IDDevice,"","","","" ,
                                    "","","","","",ARM);
                        } else {
                            Log.e(TAG, "Pick from arm to disarm");
                            UpdateDataDevice(userToken,IDDevice,"","","","" ,
                                    "","","","","",DIS_ARM);
                        }
                    }
                }
        );

        // Tells a tap from a drag by how far the finger moved between down and up. For example,
        // down at x=50 and up at x=300 is 250 pixels, above MIN_DISTANCE of 200, so it counts as a
        // swipe. The listener returns false, so the Switch still gets the events too.
        swAlarm.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        x1 = event.getX();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        x2 = event.getX();
                        if (Math.abs(x2 - x1) > MIN_DISTANCE) {
                            // swipe
                            if ((mDevice != null) && (mDevice.getIs_owner() != null) && (mDevice.getIs_owner().equals("0"))) {
                                ActionMoveSwipeByTouchDeviceShared(v);
                            } else {
                                ActionMoveSwipeByTouch(v);
                            }
                        } else {
                            // click
                            double centreX =  (double) v.getWidth() / 2;
                            Log.e("Location Event", "x2: " + x2 + "centreX: " + centreX);
                            // Left half: when the switch is checked, a confirm dialog opens; when
                            // it is unchecked, its checked state is flipped here. The right half
                            // does the mirror of this.
                            if (x2 < centreX) {
                                if (swAlarm.isChecked()) {
                                    if ((mDevice != null) && (mDevice.getIs_owner() != null) && (mDevice.getIs_owner().equals("0"))) {
                                        ActionClickSwipeDelayAlarmDeviceShared(v);
                                    } else {
                                        ActionClickSwipeDelayAlarm(v);
                                    }
                                } else {
                                    Switch sw = (Switch) v;
                                    if (sw.isChecked()){
                                        sw.setChecked(false);
                                    } else {
                                        sw.setChecked(true);
                                    }
                                }
                            } else {
                                if (swAlarm.isChecked()){
                                    Switch sw = (Switch) v;
                                    if (sw.isChecked()){
                                        sw.setChecked(false);
                                    } else {
                                        sw.setChecked(true);
                                    }
                                } else {
                                    if ((mDevice != null) && (mDevice.getIs_owner() != null) && (mDevice.getIs_owner().equals("0"))) {
                                        ActionClickSwipeDelayAlarmDeviceShared(v);
                                    } else {
                                        ActionClickSwipeDelayAlarm(v);
                                    }
                                }
                            }



                        }
                        break;
                    }
                }
                // Returning false lets the Switch run its own touch handling after this listener.
                return false;
            }
        });

        // The presenter must exist before initData, which calls it straight away.
        notificationPresenterImpl = new NotificationPresenterImpl(DeviceDetailActivity.this, this);
        //Callback init Data
        initData();

        // Loads the next page when the last row comes into view. For example, 10 rows scrolled
        // past plus 5 visible equals a total of 15. An empty list and a request still in flight
        // are skipped.
        listViewNoti.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0) {
                    if (isLoaing == false){
                        // Cleared so the next page is appended to the current rows instead of
                        // replacing them.
                        is_swipe_loading = false;
                        initData();
                    }
                }
            }
        });

        Log.e(TAG, "initSocketOnCreate");
        // Opens the socket with the stored token. onResume creates another one, after
        // disconnecting this one.
        initSocket(ResourceUtils.GetUserToken(this));
        // Attach a new instance of Slidr with an activity
        slidr = Slidr.attach(this, new SlidrConfig.Builder()
                .primaryColor(getResources().getColor(R.color.colorWhite, null))
                .secondaryColor(getResources().getColor(R.color.colorWhite, null))
                .position(SlidrPosition.TOP)
                .sensitivity(1f)
                .scrimStartAlpha(0f)
                .scrimEndAlpha(0f)
                .distanceThreshold(0.49f)
                .edge(true)
                .edgeSize(0.7f) // The % of the screen that counts as the edge
                .build());
    }

    /**
     * Pixel distance between down and up that turns a touch on the delay switch into a swipe. It
     * is separate from the fling thresholds used by GestureListener.
     */
    static final int MIN_DISTANCE = 200;
    /**
     * X positions of the last down and up events on the delay switch, relative to the switch.
     */
    private float x1,x2;
    /**
     * Confirm flow for the delay switch when owned. The current checked state is kept in
     * finalChecked, the switch is disabled, and a dialog that cannot be dismissed with back or an
     * outside tap asks for confirmation. Cancel re-enables the switch at the saved state. OK calls
     * the server, and the callbacks re-enable the switch. Checked means delay is off (alarm_delay
     * "0" in GetDevice), so confirming while checked turns the delay on.
     */
    private void ActionClickSwipeDelayAlarm(View v)   {
        boolean checked = false;
        Switch sw = (Switch) v;
        checked = sw.isChecked();
        if (sw.isChecked()){
            sw.setChecked(true);
        } else {
            sw.setChecked(false);
        }
        String head = getResources().getString(R.string.sw_delay_alarm_msg_left);
        String foot = getResources().getString(R.string.sw_delay_alarm_msg_right);
        // The message names the change being asked for: head when the switch is checked, foot when
        // it is not.
        String message = head;
        if (!checked){
            message = foot;
        }
        Switch swNew = sw;
        boolean finalChecked = checked;
        // Disabled while the dialog is open so further touches cannot change the switch before the
        // user answers.
        swNew.setEnabled(false);
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(DeviceDetailActivity.this);
        final View mView = getLayoutInflater().inflate(R.layout.dialog_notification_action, null);
        alertDialog.setView(mView);
        final AlertDialog alert = alertDialog.create();
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable, so only the two buttons can close it, and both of them set the switch
        // state again.
        alert.setCancelable(false);
        alert.show();
        //set custom width
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
        alert.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView txtMessage = mView.findViewById(R.id.txtMessage);
        TextView txtTitle = mView.findViewById(R.id.title);
        TextView txtCancel = mView.findViewById(R.id.txtCancel);
        TextView txtOk = mView.findViewById(R.id.txtOk);
        txtCancel.setText(getResources().getString(R.string.timing_alarm_deny));
        txtOk.setText(getResources().getString(R.string.timing_alarm_accept));
        //set data
        txtMessage.setText(message);
        // Cancel puts back the state saved when the dialog opened and re-enables the switch,
        // undoing any change the touch made.
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isClicked = false;
                alert.dismiss();
                // Disabled after the first tap so a quick second tap cannot run the handler again.
                txtCancel.setEnabled(false);
                Switch swNew = (Switch) sw;
                swNew.setEnabled(true);
                swNew.setChecked(finalChecked);
            }
        });
        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shared with the deletion and today dialogs, whose OK handlers act only while
                // this is false.
                isClickedOK =  true;
                alert.dismiss();
                // Saved checked state (delay off) asks for the delay to be turned on; unchecked
                // asks for it to be turned off. The switch stays disabled until the request
                // finishes.
                if (finalChecked){
                    Switch swNew = (Switch) sw;
                    swNew.setEnabled(false);
                    ActionActiveDelayAlarm(userToken, IDDevice, ResourceUtils.TIMING_DELAY_ALARM_AVAIlABLE, ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(DeviceDetailActivity.this)));
                } else {
                    Switch swNew = (Switch) sw;
                    swNew.setEnabled(false);
                    ActionUnActiveDelayAlarm(userToken, IDDevice, ResourceUtils.TIMING_DELAY_ALARM_UNAVAIlABLE, ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(DeviceDetailActivity.this)));
                }

                txtOk.setEnabled(false);
            }
        });
    }

    /**
     * Shared-device variant: the user may not change the delay. After a notice with a single OK
     * button, the switch is re-enabled and set back to the state saved when the dialog opened.
     */
    private void ActionClickSwipeDelayAlarmDeviceShared(View v) {
        boolean checked = false;
        Switch sw = (Switch) v;
        checked = sw.isChecked();
        if (sw.isChecked()){
            sw.setChecked(true);
        } else {
            sw.setChecked(false);
        }
        String head = getResources().getString(R.string.sw_change_delay_alarm_share_device);
        String message = head;
        Switch swNew = sw;
        boolean finalChecked = checked;
        swNew.setEnabled(false);
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(DeviceDetailActivity.this);
        final View mView = getLayoutInflater().inflate(R.layout.dialog_notificaton, null);
        alertDialog.setView(mView);
        final AlertDialog alert = alertDialog.create();
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alert.setCancelable(false);
        alert.show();
        //set custom width
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
        alert.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView txtMessage = mView.findViewById(R.id.txtMessage);
        TextView txtTitle = mView.findViewById(R.id.title);
        TextView txtOk = mView.findViewById(R.id.txtOk);
        //set data
        txtMessage.setText(message);
        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtOk.setEnabled(false);
                alert.dismiss();
                Switch swNew = (Switch) sw;
                    swNew.setEnabled(true);
                    swNew.setChecked(finalChecked);
            }
        });
    }

    /**
     * Swipe variant of the owner confirm flow. It works the same as ActionClickSwipeDelayAlarm,
     * reading the switch state as it is when the up event reaches the touch listener.
     */
    private void ActionMoveSwipeByTouch(View v)   {
        boolean checked = false;
        Switch sw = (Switch) v;
        checked = sw.isChecked();
        String head = getResources().getString(R.string.sw_delay_alarm_msg_left);
        String foot = getResources().getString(R.string.sw_delay_alarm_msg_right);
        String message = head;
        if (!checked){
            message = foot;
        }
        Switch swNew = sw;
        boolean finalChecked = checked;
        swNew.setEnabled(false);
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(DeviceDetailActivity.this);
        final View mView = getLayoutInflater().inflate(R.layout.dialog_notification_action, null);
        alertDialog.setView(mView);
        final AlertDialog alert = alertDialog.create();
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alert.setCancelable(false);
        alert.show();
        //set custom width
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
        alert.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView txtMessage = mView.findViewById(R.id.txtMessage);
        TextView txtTitle = mView.findViewById(R.id.title);
        TextView txtCancel = mView.findViewById(R.id.txtCancel);
        TextView txtOk = mView.findViewById(R.id.txtOk);
        txtCancel.setText(getResources().getString(R.string.timing_alarm_deny));
        txtOk.setText(getResources().getString(R.string.timing_alarm_accept));
        //set data
        txtMessage.setText(message);
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isClicked = false;
                alert.dismiss();
                txtCancel.setEnabled(false);
                Switch swNew = (Switch) sw;
                swNew.setEnabled(true);
                swNew.setChecked(finalChecked);
            }
        });
        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isClickedOK =  true;
                alert.dismiss();
                if (finalChecked){
                    Switch swNew = (Switch) sw;
                    swNew.setEnabled(false);
                    ActionActiveDelayAlarm(userToken, IDDevice, ResourceUtils.TIMING_DELAY_ALARM_AVAIlABLE, ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(DeviceDetailActivity.this)));
                } else {
                    Switch swNew = (Switch) sw;
                    swNew.setEnabled(false);
                    ActionUnActiveDelayAlarm(userToken, IDDevice, ResourceUtils.TIMING_DELAY_ALARM_UNAVAIlABLE, ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(DeviceDetailActivity.this)));
                }

                txtOk.setEnabled(false);
            }
        });
    }

    /**
     * Swipe variant for shared devices: shows the same notice, then restores the saved state and
     * re-enables the switch.
     */
    private void ActionMoveSwipeByTouchDeviceShared(View v)   {
        boolean checked = false;
        Switch sw = (Switch) v;
        checked = sw.isChecked();
        String head = getResources().getString(R.string.sw_change_delay_alarm_share_device);
        String message = head;
        Switch swNew = sw;
        boolean finalChecked = checked;
        swNew.setEnabled(false);
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(DeviceDetailActivity.this);
        final View mView = getLayoutInflater().inflate(R.layout.dialog_notificaton, null);
        alertDialog.setView(mView);
        final AlertDialog alert = alertDialog.create();
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alert.setCancelable(false);
        alert.show();
        //set custom width
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
        alert.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView txtMessage = mView.findViewById(R.id.txtMessage);
        TextView txtTitle = mView.findViewById(R.id.title);
        TextView txtOk = mView.findViewById(R.id.txtOk);
        //set data
        txtMessage.setText(message);
        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtOk.setEnabled(false);
                alert.dismiss();
                Switch swNew = (Switch) sw;
                    swNew.setEnabled(true);
                    swNew.setChecked(finalChecked);
            }
        });
    }

    /**
     * Reloads history from page 1 for a new intent. A new device id replaces IDDevice only when
     * the extra is present. onResume, which follows, fetches the device state again.
     */
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e(TAG, " onNewIntent");
        mPage = 0;
        if ((intent != null) && (intent.getStringExtra(ResourceUtils.KEY_ID_DEVICE) != null)){
            IDDevice = intent.getStringExtra(ResourceUtils.KEY_ID_DEVICE);
        }
        is_swipe_loading = true;
        initData();
    }

    /**
     * Registers MyReceiverSocket for connectivity changes; RegisterBroadcastReceiver creates the
     * receiver before calling this.
     */
    public void broadcastIntent() {
        DeviceDetailActivity.this.registerReceiver(MyReceiverSocket, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Turns the delay off. On success the switch shows checked, which matches alarm_delay "0". On
     * a server error status, an HTTP error, a network failure or an unreadable body, it shows
     * unchecked. Every path re-enables the switch.
     */
    private void ActionUnActiveDelayAlarm(String token, String device_id, String action, String language) {
        APIService apiService = RetrofitClient.GetClient().create(APIService.class);
        apiService.TimingUpdateDelayAlarm(token, device_id, action, language)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            // While paused, a successful response is dropped and the switch stays
                            // disabled until onResume enables it again.
                            if (active == true){
                                try {
                                    // The body can be read only once; an IOException while reading
                                    // sets the switch to unchecked and re-enables it.
                                    String data = response.body().string();
                                    UltisModel ultisModel = UltisModel.fromJson(data);
                                    Log.e(TAG, "Result update delay alarm: " + data);
                                    if (ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)){
                                        swAlarm.setChecked(true);
                                        Toast.makeText(DeviceDetailActivity.this, getResources().getString(R.string.device_info_success_alarm_zero), Toast.LENGTH_SHORT).show();
                                        swAlarm.setEnabled(true);
                                    } else {
                                        swAlarm.setChecked(false);
                                        Toast.makeText(DeviceDetailActivity.this, ultisModel.getMessage()+"", Toast.LENGTH_SHORT).show();
                                        swAlarm.setEnabled(true);
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    swAlarm.setChecked(false);
                                    swAlarm.setEnabled(true);
                                }
                            }
                        } else {
                            swAlarm.setChecked(false);
                            swAlarm.setEnabled(true);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        swAlarm.setChecked(false);
                        swAlarm.setEnabled(true);
                    }
                });
    }

    /**
     * Turns the delay on. On success the switch shows unchecked, which matches a non-zero
     * alarm_delay. On a server error status, an HTTP error, a network failure or an unreadable
     * body, it goes back to checked. Every path re-enables the switch.
     */
    private void ActionActiveDelayAlarm(String token, String device_id, String action, String language) {
        APIService apiService = RetrofitClient.GetClient().create(APIService.class);
        apiService.TimingUpdateDelayAlarm(token, device_id, action, language)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            // Same paused rule as the off request: the response is ignored and
                            // onResume re-enables the switch.
                            if (active == true ){
                                try {
                                    String data = response.body().string();
                                    UltisModel ultisModel = UltisModel.fromJson(data);
                                    Log.e(TAG, "Result update delay alarm: " + data);
                                    if (ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)){
                                        swAlarm.setChecked(false);
                                        Toast.makeText(DeviceDetailActivity.this, getResources().getString(R.string.device_info_success_alarm_five), Toast.LENGTH_SHORT).show();
                                        swAlarm.setEnabled(true);
                                    } else {
                                        swAlarm.setChecked(true);
                                        Toast.makeText(DeviceDetailActivity.this, ultisModel.getMessage()+"", Toast.LENGTH_SHORT).show();
                                        swAlarm.setEnabled(true);
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    swAlarm.setChecked(true);
                                    swAlarm.setEnabled(true);
                                }
                            }
                        } else {
                            swAlarm.setChecked(true);
                            swAlarm.setEnabled(true);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        swAlarm.setChecked(true);
                        swAlarm.setEnabled(true);
                    }
                });
    }


    /**
     * Requests the next history page. The counter goes up before the call; with no stored token it
     * is put back and the loading flag cleared. For example, mPage 2 asks for page 3, and if that
     * page comes back empty the success handler returns mPage to 2. Also refreshes userToken,
     * which the button handlers send.
     */
    private void initData(){
        mPage = mPage + 1;
        isLoaing = true;
        try {
            userToken = ResourceUtils.GetUserToken(DeviceDetailActivity.this);
            if (userToken == null || userToken.isEmpty()){
                mPage--;
                isLoaing = false;
            } else {
                notificationPresenterImpl.getDataHistoryDeviceDetail(userToken, IDDevice,  "" + mPage);
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Finishes with a slide-out so leaving this screen looks like the Slidr gesture.
     */
    @Override
    public void onBackPressed() {
        //Default screen
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);

    }

    /**
     * Clears active first so callbacks arriving later skip their view updates. Unregistering a
     * receiver that is not registered throws IllegalArgumentException, hence the try block.
     */
    @Override
    public void onPause() {
        active = false;
        try {
            if (MyReceiverSocket != null){
                DeviceDetailActivity.this.unregisterReceiver(MyReceiverSocket);
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
        super.onPause();
        if (swipeActionBar == true) {
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
    }

    /**
     * Asks the server for this device. A non-OK status or a body without a device means it was
     * removed: while active, a dialog opens whose text depends on deviceTab ("2" selects
     * delete_owner). HTTP errors and network failures are ignored and nothing is shown.
     */
    public void CheckDeleteDeviceByAnother(String token, String IDDevice){
        APIService apiService = RetrofitClient.GetClient().create(APIService.class);
        apiService.GetDataAllDevice(token, IDDevice, ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(DeviceDetailActivity.this)))
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            try {
                                String data = "";
                                data = response.body().string();
                                UltisModel ultisModel = UltisModel.fromJson(data);
                                DeviceModel devices = DeviceModel.GetDataObjectFromJson(data);
                                if (!ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK) || devices == null){
                                    if (active == true){
                                        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(DeviceDetailActivity.this);
                                        final View mView = getLayoutInflater().inflate(R.layout.dialog_notificaton, null);
                                        alertDialog.setView(mView);
                                        final AlertDialog alert = alertDialog.create();
                                        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                        alert.setCancelable(false);
                                        alert.show();
                                        //set custom width
                                        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
                                        alert.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        TextView txtMessage = mView.findViewById(R.id.txtMessage);
                                        TextView txtOk = mView.findViewById(R.id.txtOk);
                                        if ((deviceTab != null) && (deviceTab.equals("2"))){
                                            txtMessage.setText(R.string.delete_owner);
                                        } else {
                                            txtMessage.setText(R.string.delete_another);
                                        }

                                        txtOk.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // isClickedOK is set while the navigation starts and
                                                // cleared afterwards, so a repeated tap during that
                                                // handler does nothing.
                                                if (isClickedOK == false){
                                                    isClickedOK =  true;
                                                    alert.dismiss();
                                                    //Return main viewPage
                                                    Intent intent = new Intent(DeviceDetailActivity.this, MainViewPager.class);
                                                    intent.putExtra(ResourceUtils.KEY_DEVICE_TAB, deviceTab);
                                                    intent.putExtra(ResourceUtils.KEY_EVENT, ResourceUtils.VALUE_ACION_CALLBACK);
                                                    // CLEAR_TOP finishes the activities above an
                                                    // existing MainViewPager in the task, this one
                                                    // included, and brings the pager back with the
                                                    // callback event.
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    startActivity(intent);
                                                    isClickedOK =  false;
                                                }
                                            }
                                        });
                                    }
                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                    }
                });
    }

    /**
     * Same deletion check as CheckDeleteDeviceByAnother, but run from onResume, with a fixed
     * message and returning to tab "0".
     */
    public void CheckDeleteDeviceClickNotification(String token, String IDDevice){
        APIService apiService = RetrofitClient.GetClient().create(APIService.class);
        apiService.GetDataAllDevice(token, IDDevice, ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(DeviceDetailActivity.this)))
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            try {
                                String data = "";
                                data = response.body().string();
                                UltisModel ultisModel = UltisModel.fromJson(data);
                                DeviceModel devices = DeviceModel.GetDataObjectFromJson(data);
                                if (!ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK) || devices == null){
                                    if (active == true){
                                        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(DeviceDetailActivity.this);
                                        final View mView = getLayoutInflater().inflate(R.layout.dialog_notificaton, null);
                                        alertDialog.setView(mView);
                                        final AlertDialog alert = alertDialog.create();
                                        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                        alert.setCancelable(false);
                                        alert.show();
                                        //set custom width
                                        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
                                        alert.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        TextView txtMessage = mView.findViewById(R.id.txtMessage);
                                        TextView txtOk = mView.findViewById(R.id.txtOk);
                                        txtMessage.setText(R.string.delete_device_noty);
                                        txtOk.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (isClickedOK == false){
                                                    isClickedOK =  true;
                                                    alert.dismiss();
                                                    //Return main viewPage
                                                    Intent intent = new Intent(DeviceDetailActivity.this, MainViewPager.class);
                                                    intent.putExtra(ResourceUtils.KEY_DEVICE_TAB, "0");
                                                    intent.putExtra(ResourceUtils.KEY_EVENT, ResourceUtils.VALUE_ACION_CALLBACK);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    startActivity(intent);
                                                    isClickedOK =  false;
                                                }
                                            }
                                        });
                                    }
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                    }
                });
    }



    /**
     * Restores interactive state: clears the settings guard, enables the delay switch and sets
     * active. It then refetches the device, registers the connectivity receiver, creates a fresh
     * socket and runs the deletion check. super.onResume is called last.
     */
    @Override
    protected void onResume() {
        Log.e(TAG, " onResume");
        isClicked = false;
        swAlarm.setEnabled(true);
        active = true;
        //Set Ui status action bar
        Window window = DeviceDetailActivity.this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.WHITE);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        try {
            // Fetches the device only when a token is stored. Otherwise the views keep what
            // CheckData last set.
            userToken = ResourceUtils.GetUserToken(DeviceDetailActivity.this);
            if (userToken != null && !userToken.isEmpty()){
                GetDevice(userToken, IDDevice);
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
        swipeActionBar = false;
        RegisterBroadcastReceiver();
        //Socket IO
        if (mySocket != null){
            mySocket.disconnectSocket();
            Log.e(TAG, "ReConnectSocketOnResume");
            initSocket(userToken);
        } else {
            Log.e(TAG, "initSocketOnResume");
            initSocket(userToken);
        }
        Log.e("IdDeviceNoti",  IDDevice + " ");
        // Runs the deletion check for any non-empty device id, using the token read just above.
        if ((IDDevice != null)){
            //Check device
            if (IDDevice.length() > 0){
                CheckDeleteDeviceClickNotification(userToken, IDDevice);
            }
        }
        super.onResume();
    }

    /**
     * Hides the no-internet overlay if the layout has one, then creates and registers a new
     * receiver. onPause unregisters the one stored here, so each resume replaces the previous
     * receiver.
     */
    private void RegisterBroadcastReceiver() {
        RelativeLayout relativeLayout = findViewById(R.id.rlLoadingErrorInternet);
        if (relativeLayout != null){
            relativeLayout.setVisibility(View.GONE);
        }
        MyReceiverSocket = new MyBroadcastSocket();
        broadcastIntent();
    }

    /**
     * Title view inside the custom action bar; GetDevice and CheckData set it to the device name,
     * or the MAC when the name is null.
     */
    TextView txTitle;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_setting, menu);
        return true;
    }

    /**
     * Home behaves like back. The settings item runs once until isClicked is cleared: it starts
     * the asynchronous deletion check and opens settings at once, without waiting for the check,
     * passing the id, the current mDevice and deviceTab.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case android.R.id.home:{
                onBackPressed();
                return true;
            }
            case R.id.action_option:
                if (isClicked == false){
                    isClicked = true;
                    Log.e(TAG, "Click settingDeviceTab: " + deviceTab);
                    //Check IDDevice
                    if (IDDevice != null){
                        if (IDDevice.length() > 0){
                            CheckDeleteDeviceByAnother(userToken, IDDevice);
                        }
                    }
                    Intent intent = new Intent(DeviceDetailActivity.this, DeviceSettingActivity.class);
                    intent.putExtra(ResourceUtils.KEY_ID_DEVICE, IDDevice);
                    intent.putExtra(ResourceUtils.KEY_DOOR_OBJECT, mDevice);
                    intent.putExtra(ResourceUtils.KEY_DEVICE_TAB, deviceTab);
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Creates a socket that reports to this activity, and records it both in the shared static
     * field and as this instance's own socket.
     */
    private void initSocket(String user_Token){
        mySocket = new SocketIO(user_Token, DeviceDetailActivity.this);
        mOwnSocket = mySocket;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "disconectSocket");
        // Only the socket this instance created is disconnected, because another instance may
        // have replaced mySocket.
        if (mOwnSocket != null){
            mOwnSocket.disconnectSocket();
        }
    }

    /**
     * Fetches the device. On an OK status with a parsed device it updates the title, the switch,
     * isALarming and deviceTab, replaces mDevice and calls CheckData. A non-OK status, an HTTP
     * error or a failure instead draws the existing mDevice again through CheckData, if there is
     * one. All of this happens only while active.
     */
    private void GetDevice(String tokens, String door_alarm_id){
        APIService apiService = RetrofitClient.GetClient().create(APIService.class);
        apiService.GetDataAllDevice(tokens, door_alarm_id, ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(DeviceDetailActivity.this)))
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            if (active == true) {
                                try {
                                    String data = "";
                                    data = response.body().string();
                                    UltisModel ultisModel = UltisModel.fromJson(data);
                                    DeviceModel devices = DeviceModel.GetDataObjectFromJson(data);
                                    Log.e(TAG, data);
                                    if(ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK) && (devices != null)) {
                                        // A null name falls back to the MAC address.
                                        if (devices.getName() == null){
                                            txTitle.setText(devices.getMac_address());
                                        } else {
                                            txTitle.setText(devices.getName());
                                        }
                                        //set status alarm
                                        if (devices != null && devices.getAlarm_delay() != null && devices.getAlarm_delay().equals("0")){
                                            swAlarm.setChecked(true);
                                        } else {
                                            swAlarm.setChecked(false);
                                        }
                                        // Only "0" counts as not alarming; any other value sets
                                        // isALarming.
                                        if ((devices != null) && (devices.getIs_alarming().equals("0"))){
                                            isALarming = false;
                                        } else {
                                            isALarming = true;
                                        }
                                        // is_owner "0" marks a shared device and selects tab "2";
                                        // any other value, null included, selects "0".
                                        if (devices != null && devices.getIs_owner() != null && devices.getIs_owner().equals("0")){
                                            deviceTab = "2";
                                        } else {
                                            deviceTab = "0";
                                        }
                                        mDevice = devices;
                                        CheckData(devices.getIs_away(), devices.getIs_arm() ,
                                                devices.getDoor_status() , devices.getIs_doorbel() ,
                                                devices.getBattery_capacity_reamaining() , devices.getId() ,
                                                devices.getIs_dis_arm_in_date(), mDevice.getIs_alarming(), mDevice.getName(), mDevice.getAlarm_delay(),
                                                mDevice.getIs_owner(),
                                                DeviceDetailActivity.this );
                                    } else {
                                        if (mDevice != null){
                                            CheckData(mDevice.getIs_away(), mDevice.getIs_arm() ,
                                                    mDevice.getDoor_status() , mDevice.getIs_doorbel() ,
                                                    mDevice.getBattery_capacity_reamaining() , mDevice.getId() ,
                                                    mDevice.getIs_dis_arm_in_date(), mDevice.getIs_alarming(), mDevice.getName(), mDevice.getAlarm_delay(),
                                                    mDevice.getIs_owner(),
                                                    DeviceDetailActivity.this );
                                        }
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            if (active == true) {
                                if (mDevice != null){
                                    CheckData(mDevice.getIs_away(), mDevice.getIs_arm() ,
                                            mDevice.getDoor_status() , mDevice.getIs_doorbel() ,
                                            mDevice.getBattery_capacity_reamaining() , mDevice.getId() ,
                                            mDevice.getIs_dis_arm_in_date(), mDevice.getIs_alarming(), mDevice.getName(), mDevice.getAlarm_delay(),
                                            mDevice.getIs_owner(),
                                            DeviceDetailActivity.this );
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        if (active == true) {
                            if (mDevice != null){
                                CheckData(mDevice.getIs_away(), mDevice.getIs_arm() ,
                                        mDevice.getDoor_status() , mDevice.getIs_doorbel() ,
                                        mDevice.getBattery_capacity_reamaining() , mDevice.getId() ,
                                        mDevice.getIs_dis_arm_in_date(), mDevice.getIs_alarming(), mDevice.getName(), mDevice.getAlarm_delay(),
                                        mDevice.getIs_owner(),
                                        DeviceDetailActivity.this );
                            }
                        }
                    }
                });
    }


    /**
     * Updates every status view from string codes on the UI thread, so socket callbacks may call
     * it from any thread. Updates for a different device id are ignored. A code that matches none
     * of the known values leaves its view unchanged. The arm helpers run before the home and alarm
     * labels are set, so they see the labels from the previous update; the branches after them set
     * those icons again.
     */
    public void CheckData(String mAway, String mArm, String mDoor, String mBell, String mBattery, String mFrom, String is_dis_arm_in_date, String is_arming, String name, String delay_Alarm, String isOwner, Context context){
        DeviceDetailActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // mFrom must be non-null; equals is called on it.
                if (mFrom.equals(IDDevice)){
                    is_disarm_today = is_dis_arm_in_date;
                    // Same mapping as GetDevice: "0" shows checked, anything else shows unchecked.
                    if (delay_Alarm != null && delay_Alarm.equals("0")){
                        swAlarm.setChecked(true);
                    } else {
                        swAlarm.setChecked(false);
                    }
                    // is_arming "1" starts the ripple, shows the alarm icon and shakes it; "0"
                    // stops both. The bell branch below may replace this icon while the animation
                    // keeps running.
                    if (is_arming.equals("1")){
                        rippleBackground.startRippleAnimation();
                        int drawableId = getApplication().getResources().getIdentifier(
                                "ic_device_detail_alarm", "drawable",
                                getPackageName());
                        imageAlarm.setImageResource(drawableId);
                        imageAlarm.startAnimation(animShake);
                    }
                    if (name != null){
                        txTitle.setText(name);
                    }
                    // With no name the title uses mDevice's MAC, so mDevice must be set when name
                    // is null.
                    if (name == null){
                        txTitle.setText(mDevice.getMac_address());
                    }
                    if (is_arming.equals("0")){
                        rippleBackground.stopRippleAnimation();
                        int drawableId = getApplication().getResources().getIdentifier(
                                "ic_device_detail_off_alarm", "drawable",
                                getPackageName());
                        imageAlarm.setImageResource(drawableId);
                        imageAlarm.clearAnimation();
                    }
                    // Only the door text changes here; the door drawable id is looked up but not
                    // applied to a view.
                    if (mDoor.equals(DOOR_CLOSE)){
                        int drawableId = getApplication().getResources().getIdentifier(
                                "doorinfo_close", "drawable",
                                context.getPackageName());
                        txStatusDoor.setText(getResources().getString(R.string.device_status_closed));
                    }
                    if (mDoor.equals(DOOR_OPEN)){
                        int drawableId = getApplication().getResources().getIdentifier(
                                "doorinfo_open", "drawable",
                                context.getPackageName());
                        txStatusDoor.setText(getResources().getString(R.string.device_status_open));
                    }
                    // The arm code picks the button image and then the look that sets txArm, which
                    // the arm button's tap handler reads.
                    if (mArm.equals(DIS_ARM)){
                        imgAlarmBtn.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_device_detail_off_disarm));
                        setDisArmButton();
                    }
                    if (mArm.equals(ARM)){
                        imgAlarmBtn.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_device_detail_arm));
                        setArmButton();
                    }
                    // Home or away label and icon. setArmButton and setDisArmButton read this
                    // label on the next update.
                    if (mAway.equals(HOME)){
                        txtStatusHome.setText(getResources().getString(R.string.device_info_view_home));
                        int drawableId = getApplication().getResources().getIdentifier(
                                "ic_device_detail_off_home", "drawable",
                                context.getPackageName());
                        imageHome.setImageResource(drawableId);
                    }
                    if (mAway.equals(AWAY)){
                        txtStatusHome.setText(getResources().getString(R.string.device_info_view_away));
                        int drawableId = getApplication().getResources().getIdentifier(
                                "ic_device_detail_off_away", "drawable",
                                context.getPackageName());
                        imageHome.setImageResource(drawableId);
                    }
                    // Alarm mode: the icon is the active alarm icon when is_arming is "1",
                    // otherwise the off icon. The doorbell branch below follows the same rule with
                    // doorbell icons.
                    if (mBell.equals(ARLAM)){
                        txtStatusAlarm.setText(getResources().getString(R.string.device_info_view_alarm));
                        if (is_arming.equals("1")){
                            int drawableId = getApplication().getResources().getIdentifier(
                                    "ic_device_detail_alarm", "drawable",
                                    context.getPackageName());
                            imageAlarm.setImageResource(drawableId);
                        } else {
                            int drawableId = getApplication().getResources().getIdentifier(
                                    "ic_device_detail_off_alarm", "drawable",
                                    context.getPackageName());
                            imageAlarm.setImageResource(drawableId);
                        }

                    }
                    if (mBell.equals(DOOR_BELL)){
                        txtStatusAlarm.setText(getResources().getString(R.string.device_info_view_door_bell));
                        if (is_arming.equals("1")){
                            int drawableId = getApplication().getResources().getIdentifier(
                                    "ic_device_detail_doorbel", "drawable",
                                    context.getPackageName());
                            imageAlarm.setImageResource(drawableId);
                        } else {
                            int drawableId = getApplication().getResources().getIdentifier(
                                    "ic_device_detail_off_doorbel", "drawable",
                                    context.getPackageName());
                            imageAlarm.setImageResource(drawableId);
                        }

                    }
                    // Battery codes map to fixed percentage labels. 100%, 75% and 50% use the tab
                    // indicator text colour, and 25% uses red.
                    if (mBattery.equals(BATTERY_100)){
                        txtStatusBattery.setText("100%");
                        txtStatusBattery.setTextColor(getResources().getColor(android.R.color.tab_indicator_text, null));
                        int drawableId = getApplication().getResources().getIdentifier(
                                "ic_battery_device_detail_off_100", "drawable",
                                context.getPackageName());
                        imageBattery.setImageResource(drawableId);
                    }
                    if (mBattery.equals(BATTERY_75)){
                        txtStatusBattery.setText("75%");
                        txtStatusBattery.setTextColor(getResources().getColor(android.R.color.tab_indicator_text, null));
                        int drawableId = getApplication().getResources().getIdentifier(
                                "ic_battery_device_detail_off_75", "drawable",
                                context.getPackageName());
                        imageBattery.setImageResource(drawableId);
                    }
                    if (mBattery.equals(BATTERY_50)){
                        txtStatusBattery.setText("50%");
                        txtStatusBattery.setTextColor(getResources().getColor(android.R.color.tab_indicator_text, null));
                        int drawableId = getApplication().getResources().getIdentifier(
                                "ic_battery_device_detail_off_50", "drawable",
                                context.getPackageName());
                        imageBattery.setImageResource(drawableId);
                    }
                    if (mBattery.equals(BATTERY_25)){
                        txtStatusBattery.setText("25%");
                        txtStatusBattery.setTextColor(getResources().getColor(R.color.red, null));
                        int drawableId = getApplication().getResources().getIdentifier(
                                "ic_battery_device_detail_off_25", "drawable",
                                context.getPackageName());
                        imageBattery.setImageResource(drawableId);
                    }
                }

            }
        });
    }

    /**
     * Armed look: enables the button, colours the door text, resets the home, alarm and battery
     * icons to the off variants that match the current labels, then sets the label to device_arm.
     * The next tap on the button therefore sends DIS_ARM.
     */
    public void setArmButton(){
        imgAlarmBtn.setEnabled(true);
        txStatusDoor.setTextColor(getResources().getColor(R.color.colorTextIHome));
        if (txtStatusHome.getText().equals(getResources().getString(R.string.device_info_view_home))){
            int drawableId = getApplication().getResources().getIdentifier(
                    "ic_device_detail_off_home", "drawable",
                    getPackageName());
            imageHome.setImageResource(drawableId);
        }
        if (txtStatusHome.getText().equals(getResources().getString(R.string.device_info_view_away))){
            int drawableId = getApplication().getResources().getIdentifier(
                    "ic_device_detail_off_away", "drawable",
                    getPackageName());
            imageHome.setImageResource(drawableId);
        }
        if (txtStatusAlarm.getText().equals(getResources().getString(R.string.device_info_view_alarm))){
            int drawableId = getApplication().getResources().getIdentifier(
                    "ic_device_detail_off_alarm", "drawable",
                    getPackageName());
            imageAlarm.setImageResource(drawableId);
        }
        if (txtStatusAlarm.getText().equals(getResources().getString(R.string.device_info_view_door_bell))){
            int drawableId = getApplication().getResources().getIdentifier(
                    "ic_device_detail_off_doorbel", "drawable",
                    getPackageName());
            imageAlarm.setImageResource(drawableId);
        }
        if (txtStatusBattery.getText().equals("100%")){
            int drawableId = getApplication().getResources().getIdentifier(
                    "ic_battery_device_detail_off_100", "drawable",
                    getPackageName());
            imageBattery.setImageResource(drawableId);
        }
        if (txtStatusBattery.getText().equals("75%")){
            int drawableId = getApplication().getResources().getIdentifier(
                    "ic_battery_device_detail_off_75", "drawable",
                    getPackageName());
            imageBattery.setImageResource(drawableId);
        }
        if (txtStatusBattery.getText().equals("50%")){
            int drawableId = getApplication().getResources().getIdentifier(
                    "ic_battery_device_detail_off_50", "drawable",
                    getPackageName());
            imageBattery.setImageResource(drawableId);
        }
        if (txtStatusBattery.getText().equals("25%")){
            int drawableId = getApplication().getResources().getIdentifier(
                    "ic_battery_device_detail_off_25", "drawable",
                    getPackageName());
            imageBattery.setImageResource(drawableId);
        }


        // This label text decides the next tap: anything other than device_dis_arm sends DIS_ARM.
        txArm.setText(getResources().getString(R.string.device_arm));
        txArm.setTextColor(getResources().getColor(R.color.colorTextIHome));
    }

    /**
     * Disarmed look: the label shows the disarm text. The tap
     * handler checks for exactly this text.
     */
    public void setDisArmButton(){
        imgAlarmBtn.setEnabled(true);
        txStatusDoor.setTextColor(getResources().getColor(R.color.colorOff));
        // Same icon reset as setArmButton, driven by the current label texts; this look differs
        // only in the colorOff colour and the label.
        if (txtStatusHome.getText().equals(getResources().getString(R.string.device_info_view_home)) || txtStatusHome.getText().toString() == getResources().getString(R.string.device_info_view_home)){
            int drawableId = getApplication().getResources().getIdentifier(
                    "ic_device_detail_off_home", "drawable",
                    getPackageName());
            imageHome.setImageResource(drawableId);
        }
        if (txtStatusHome.getText().equals(getResources().getString(R.string.device_info_view_away))){
            int drawableId = getApplication().getResources().getIdentifier(
                    "ic_device_detail_off_away", "drawable",
                    getPackageName());
            imageHome.setImageResource(drawableId);
        }
        if (txtStatusAlarm.getText().equals(getResources().getString(R.string.device_info_view_alarm))){
            int drawableId = getApplication().getResources().getIdentifier(
                    "ic_device_detail_off_alarm", "drawable",
                    getPackageName());
            imageAlarm.setImageResource(drawableId);
        }
        if (txtStatusAlarm.getText().equals(getResources().getString(R.string.device_info_view_door_bell))){
            int drawableId = getApplication().getResources().getIdentifier(
                    "ic_device_detail_off_doorbel", "drawable",
                    getPackageName());
            imageAlarm.setImageResource(drawableId);
        }
        if (txtStatusBattery.getText().equals("100%")){
            int drawableId = getApplication().getResources().getIdentifier(
                    "ic_battery_device_detail_off_100", "drawable",
                    getPackageName());
            imageBattery.setImageResource(drawableId);
        }
        if (txtStatusBattery.getText().equals("75%")){
            int drawableId = getApplication().getResources().getIdentifier(
                    "ic_battery_device_detail_off_75", "drawable",
                    getPackageName());
            imageBattery.setImageResource(drawableId);
        }
        if (txtStatusBattery.getText().equals("50%")){
            int drawableId = getApplication().getResources().getIdentifier(
                    "ic_battery_device_detail_off_50", "drawable",
                    getPackageName());
            imageBattery.setImageResource(drawableId);
        }
        if (txtStatusBattery.getText().equals("25%")){
            int drawableId = getApplication().getResources().getIdentifier(
                    "ic_battery_device_detail_off_25", "drawable",
                    getPackageName());
            imageBattery.setImageResource(drawableId);
        }
        txArm.setText(getResources().getString(R.string.device_dis_arm));
        txArm.setTextColor(getResources().getColor(R.color.colorOff));
    }

    /**
     * Not assigned in this class, so it stays 0 and Connected logs the MAC of the first device in
     * the list.
     */
    private int mPosition;
    /**
     * One flag shared by the delay confirm dialogs and the deletion and today dialogs.
     */
    boolean isClickedOK = false;

    /**
     * Socket callback that this screen does not react to.
     */
    @Override
    public void EmitDataComplete() {

    }

    /**
     * Only logs when the socket connects; state updates arrive through DataChangeDeviceAll.
     */
    @Override
    public void Connected(List<DeviceModel> mUserDevices) {
        Log.e(TAG, "interface Connected" + mUserDevices.get(mPosition).getMac_address());
    }

    /**
     * Socket push of all the user's devices. The first entry whose id matches IDDevice becomes
     * mDevice and is passed to CheckData, which moves the view work onto the UI thread. When no
     * entry matches, nothing changes.
     */
    @Override
    public void DataChangeDeviceAll(List<DeviceModel> mUserDevices) {
        Log.e(TAG, "interface Changed");
        for (int i = 0; i < mUserDevices.size() ; i ++){
            if (mUserDevices.get(i).getId().equals(IDDevice)){
                mDevice = mUserDevices.get(i);
                CheckData(mUserDevices.get(i).getIs_away(),
                        mUserDevices.get(i).getIs_arm(),
                        mUserDevices.get(i).getDoor_status(),
                        mUserDevices.get(i).getIs_doorbel(),
                        mUserDevices.get(i).getBattery_capacity_reamaining(),
                        mUserDevices.get(i).getId(),
                        mUserDevices.get(i).getIs_dis_arm_in_date(),
                        mUserDevices.get(i). getIs_alarming(),
                        mUserDevices.get(i).getName(),
                        mUserDevices.get(i).getAlarm_delay(),
                        mDevice.getIs_owner(),
                        DeviceDetailActivity.this );
                break;
            }
        }
    }

    /**
     * Sends a device update in which only is_arm is filled in from this screen. A call is built
     * and cancelled before being sent, then an identical one is enqueued. Any HTTP success while
     * active redraws the button for the requested state without checking the status in the body; a
     * failure leaves the button as it was.
     */
    public void UpdateDataDevice(String token, String door_alarm_id, String name, String password, String sensitive_level, String is_active, String alarm_delay, String is_doorbel, String language, String is_extension_Wo_relay, String is_away, String is_arm) {
        Log.e(TAG, "door_alarm_id" + door_alarm_id + "name" + name);
        //Update device
        String lang = ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(DeviceDetailActivity.this));
        APIService apiCancel = RetrofitClient.GetClient().create(APIService.class);
        apiCancel.GetDataUpdateDevice(token, door_alarm_id, name, password, sensitive_level, is_active, alarm_delay, is_doorbel, language, is_extension_Wo_relay, is_away, is_arm, lang).cancel();
        APIService apiService = RetrofitClient.GetClient().create(APIService.class);
        apiService.GetDataUpdateDevice(token, door_alarm_id, name, password, sensitive_level, is_active, alarm_delay, is_doorbel, language, is_extension_Wo_relay, is_away, is_arm, lang)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            if (active == true){
                                if (is_arm.equals(ARM)){
                                    // The label is cleared and then set again by setArmButton or
                                    // setDisArmButton, which also reset the icons.
                                    txArm.setText("");
                                    imgAlarmBtn.setImageDrawable(ContextCompat.getDrawable(DeviceDetailActivity.this, R.drawable.ic_device_detail_arm));
                                    setArmButton();
                                } else {
                                    // Disarming also stops the ripple and shake that CheckData
                                    // starts while alarming.
                                    rippleBackground.stopRippleAnimation();
                                    imageAlarm.clearAnimation();
                                    txArm.setText("");
                                    imgAlarmBtn.setImageDrawable(ContextCompat.getDrawable(DeviceDetailActivity.this, R.drawable.ic_device_detail_off_disarm));
                                    setDisArmButton();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                    }
                });
    }


    /**
     * Owner-list push, not used on this screen.
     */
    @Override
    public void DataChangeDeviceOwner(List<DeviceModel> mUserDevices) {

    }

    /**
     * Shared-list push, not used on this screen.
     */
    @Override
    public void DataChangeDeviceShare(List<DeviceModel> mUserDevices) {

    }

    /**
     * Asks the server to disarm for today. On an OK status it shows the server message in a
     * single-button dialog and sets is_disarm_today to "1". HTTP errors, failures and other
     * statuses show nothing.
     */
    private void ActionDisarmToday(String token, String device_id){
        APIService apiService = RetrofitClient.GetClient().create(APIService.class);
        apiService.DisarmToday(token, device_id, ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(DeviceDetailActivity.this)))
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            try {
                                UltisModel uldList = UltisModel.fromJson(response.body().string());
                                if(uldList.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)){
                                    final AlertDialog.Builder alertDialog = new AlertDialog.Builder(DeviceDetailActivity.this);
                                    final View mView = getLayoutInflater().inflate(R.layout.dialog_notificaton, null);
                                    alertDialog.setView(mView);
                                    final AlertDialog alert = alertDialog.create();
                                    alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    alert.setCancelable(false);
                                    alert.show();
                                    //set custom width
                                    int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
                                    alert.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    TextView txtMessage = mView.findViewById(R.id.txtMessage);
                                    TextView txtOk = mView.findViewById(R.id.txtOk);
                                    txtMessage.setText(uldList.getMessage());
                                    txtOk.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (isClickedOK == false){
                                                isClickedOK =  true;
                                                alert.dismiss();
                                                isClickedOK =  false;

                                            }
                                        }
                                    });
                                    is_disarm_today = "1";
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                    }
                });
    }

    /**
     * Reverses disarm-for-today: on an OK status it sets is_disarm_today to "0" and shows the
     * server message in a single-button dialog. Errors show nothing.
     */
    private void ActionArmToday(String token, String device_id){
        APIService apiService = RetrofitClient.GetClient().create(APIService.class);
        apiService.ArmToday(token, device_id, ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(DeviceDetailActivity.this)))
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            try {
                                UltisModel uldList = UltisModel.fromJson(response.body().string());
                                if(uldList.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)){
                                    is_disarm_today = "0";
                                    final AlertDialog.Builder alertDialog = new AlertDialog.Builder(DeviceDetailActivity.this);
                                    final View mView = getLayoutInflater().inflate(R.layout.dialog_notificaton, null);
                                    alertDialog.setView(mView);
                                    final AlertDialog alert = alertDialog.create();
                                    alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    alert.setCancelable(false);
                                    alert.show();
                                    //set custom width
                                    int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
                                    alert.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    TextView txtMessage = mView.findViewById(R.id.txtMessage);
                                    TextView txtOk = mView.findViewById(R.id.txtOk);
                                    txtMessage.setText(uldList.getMessage());
                                    txtOk.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (isClickedOK == false){
                                                isClickedOK =  true;
                                                alert.dismiss();
                                                isClickedOK =  false;

                                            }
                                        }
                                    });
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                    }
                });
    }

    /**
     * Static flag telling the next history result to replace the rows instead of appending them;
     * refresh and onNewIntent set it, the scroll listener clears it.
     */
    static boolean is_swipe_loading = false;
    /**
     * Presenter callback for a history page. A non-empty page is added to the rows, a new adapter
     * is set, and the scroll position is restored from the first visible row and its top offset.
     * For example, row 12 with its top 30 pixels above the padding comes back to that same spot.
     * When paused, the page is dropped and mPage is not stepped back.
     */
    @Override
    public void onSuccessDataHistoryDeviceDetail(List<HistoryModel> historyModelList) {
        if (active == true){
            // An empty or null page means there is nothing more to show. The counter is stepped
            // back, and the adapter is cleared if it holds no rows or this was a fresh first page.
            if(historyModelList != null && historyModelList.size() > 0){
                int index = listHistory.getFirstVisiblePosition();
                View v = listHistory.getChildAt(0);
                int top = (v == null) ? 0 : (v.getTop() - listHistory.getPaddingTop());
                if (is_swipe_loading == true){
                    if ((historyModels != null) && (historyModels.size() > 0)){
                        historyModels.clear();
                    }
                }
                historyModels.addAll(historyModelList);
                Log.e(TAG, "SIZE" + historyModelList.size());
                historyDeviceDetailAdapter = new HistoryDeviceDetailAdapter(DeviceDetailActivity.this, historyModels);
                listHistory.setAdapter(historyDeviceDetailAdapter);
                historyDeviceDetailAdapter.notifyDataSetChanged();
                Log.e("indexxxx", ""+index);
                listHistory.setSelectionFromTop(index, top);
            } else {
                mPage = mPage - 1;
                isLoaing = false;
                if (is_swipe_loading == true){
                    historyModels.clear();
                    listHistory.setAdapter(null);
                }
                if (historyDeviceDetailAdapter == null) {
                    listHistory.setAdapter(null);
                } else if(historyDeviceDetailAdapter.getCount() <= 0){
                    listHistory.setAdapter(null);
                }
            }
        }
        // Cleared whether or not the screen was active, so paging can go on afterwards.
        isLoaing = false;
        is_swipe_loading = false;
    }

    /**
     * Adapter over historyModels, rebuilt for every non-empty page.
     */
    private HistoryDeviceDetailAdapter historyDeviceDetailAdapter;

    /**
     * A failed page steps the counter back so the next scroll asks for it again. For example,
     * mPage 4 goes back to 3, and page 4 is requested once more.
     */
    @Override
    public void onErrorDataHistoryDeviceDetail(String mgs) {
        mPage = mPage - 1;
        isLoaing = false;
        is_swipe_loading = false;
    }

    /**
     * Created in onCreate; initData uses it to fetch history pages.
     */
    private NotificationPresenterImpl notificationPresenterImpl;

    /**
     * Device-history callback that this screen does not use.
     */
    @Override
    public void onSuccessDataDeviceHistory(List<DeviceModel> deviceModelList) {

    }

    /**
     * Device-history error callback that this screen does not use.
     */
    @Override
    public void onErrorDataDeviceHistory(String mgs) {

    }

    /**
     * System-history callback that this screen does not use.
     */
    @Override
    public void onSuccessDataHistorySystem(List<HistorySystemModel> historySystemModelsList) {

    }

    /**
     * System-history error callback that this screen does not use.
     */
    @Override
    public void onErrorDataHistorySystem(String mgs) {

    }

    /**
     * Static, so every instance of this screen shares it. Callbacks check it to skip view updates
     * while paused.
     */
    static boolean active = false;
    //onTouchView
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * A fling counts only when it moves more than 100 pixels along its main axis at more than 100
     * pixels per second.
     */
    private static final int SWIPE_MIN_DISTANCE = 100;
    private static final int SWIPE_THRESHOLD_VELOCITY = 100;
    /**
     * Handle returned by Slidr.attach for the drag-to-close gesture.
     */
    private SlidrInterface slidr;
    /**
     * Override this method when you want to handle swipe up event.
     */
    public void onSwipeTop() {}

    /**
     * Override this method when you want to handle swipe right event.
     */
    public void onSwipeRight() {}

    /**
     * Override this method when you want to handle swipe left event.
     */
    public void onSwipeLeft() {}

    /**
     * Override this method when you want to handle swipe down event.
     */

    public void onSwipeBottom() {}

    /**
     * Turns flings into calls to the four swipe hooks, choosing the axis with the larger movement.
     */
    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {


        /**
         * onTouch returns this value for the down event. True keeps the later move and up events
         * coming, which onFling needs.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        // Determines the fling velocity and then fires the appropriate swipe event accordingly
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The larger axis wins, then distance and speed must both pass. For example, dx 150,
            // dy 40 and velocityX 300 gives a right swipe. A dx of 80 passes nothing and returns
            // false.
            boolean result = false;
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        if (diffX > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                        result = true;
                    }
                } else if (Math.abs(diffY) > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                    if (diffY > 0) {
                        onSwipeBottom();
                    } else {
                        onSwipeTop();
                    }
                    result = true;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return result;
        }
    }

}
