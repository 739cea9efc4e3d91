/*
 * Shows one door-alarm device's settings as a seven-row list and applies the user's edits, share
 * and delete actions to it through Retrofit calls to the server. The device arrives in the
 * launching Intent and is refetched on every onResume; GetDevice clears arrDeviceInfo and ShowView
 * rebuilds it from the newest or cached DeviceModel. Almost every user action first enqueues
 * CheckDeleteDeviceByAnother, which fetches the same device and sends the user back to
 * MainViewPager if the server no longer returns it. The static active flag is true between
 * onResume and onPause, and every callback checks it before touching the UI. deviceTab "2" marks a
 * device viewed as shared, which limits the editing allowed.
 */
package com.torvidor.dooralarm.HomeTab.Device.DeviceDetailSetting;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.torvidor.dooralarm.Adapter.DeviceDetailSettingAdapter;
import com.torvidor.dooralarm.BroadcastReceiver.MyBroadcastCheckInternet;
import com.torvidor.dooralarm.Main.MainViewPager;
import com.torvidor.dooralarm.Models.DeviceModel;
import com.torvidor.dooralarm.Models.ProfileSettingModel;
import com.torvidor.dooralarm.Models.UltisModel;
import com.torvidor.dooralarm.R;
import com.torvidor.dooralarm.Retrofit.APIService;
import com.torvidor.dooralarm.Retrofit.RetrofitClient;
import com.torvidor.dooralarm.UIHelper.ChangeDeviceNameDialogInterface;
import com.torvidor.dooralarm.Utils.DialogChangeDeviceNameUtils;
import com.torvidor.dooralarm.Utils.ResourceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeviceDetailSettingActivity extends AppCompatActivity implements DeviceDetailSettingInterface, ChangeDeviceNameDialogInterface {
    /**
     * Tag used for every Log call in this screen.
     */
    String TAG = "DeviceSettingInfoActivity";
    /**
     * Backing list of the adapter; only ShowView adds to it and only GetDevice clears it, so a
     * refresh must go through GetDevice or rows would be appended twice.
     */
    List<ProfileSettingModel> arrDeviceInfo = new ArrayList<ProfileSettingModel>();
    private String userToken;
    /**
     * Device id from the Intent; an empty value skips CheckDeleteDeviceByAnother and blocks every
     * ActionClick handler.
     */
    String IDDevice = "";
    /**
     * Last known device, first from the Intent and then replaced by each successful GetDevice
     * response.
     */
    private DeviceModel mDevice;
    DeviceDetailSettingAdapter deviceDetailSettingAdapter;
    private ListView listViewDeviceInfo;
    /**
     * Tab marker from the Intent; ShowView may set it to "2" when the device turns out to be
     * shared with this user.
     */
    private String deviceTab = "";
    /**
     * Connectivity receiver; a new one is created on each onResume and the current one is
     * unregistered in onPause.
     */
    private BroadcastReceiver MyReceiver = null;
    /**
     * Static, so it is shared by every instance of this activity; callbacks that arrive while it
     * is false are ignored.
     */
    static boolean active = false;
    /**
     * Set while the delete confirmation is open or a delete request is pending, so repeated taps
     * on the delete row open only one dialog.
     */
    boolean isChecked = false;

    /**
     * Raised while an OK or Cancel handler runs and lowered again at its end, so a second click
     * arriving during the handler body is dropped.
     */
    boolean isClickedOK = false;
    boolean isClickedCANCEL = false;

    /**
     * Reads the Intent extras before initData because ShowView needs mDevice and deviceTab to
     * build the first list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Draws a white status bar with the light-status-bar flag, so the system icons stay dark
        // and readable on it.
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(getResources().getColor(R.color.colorWhite));
        setContentView(R.layout.activity_device_detail_setting);
        active = true;
        //action bar
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.item_title_action_bar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView title_actionbar = findViewById(R.id.tvTitle);
        title_actionbar.setText(R.string.setting_info);
        listViewDeviceInfo = findViewById(R.id.listViewDeviceInfo);
        // mDevice may be null when the extra is missing; ShowView then fills every row with an
        // empty value.
        mDevice = (DeviceModel) getIntent().getSerializableExtra(ResourceUtils.KEY_DOOR_OBJECT);
        IDDevice = getIntent().getStringExtra(ResourceUtils.KEY_ID_DEVICE);
        deviceTab = getIntent().getStringExtra(ResourceUtils.KEY_DEVICE_TAB);
        // Shows the Intent's device at once, before the server fetch in onResume replaces it.
        initData();
    }

    /**
     * Registers the connectivity receiver, then refetches the device; GetDevice itself also
     * enqueues a delete check, so two checks run on each resume.
     */
    @Override
    public void onResume() {
        active = true;
        RegisterBroadcastReceiver();
        super.onResume();
        GetDevice(userToken);
        if (IDDevice != null && IDDevice.length() > 0) {
            CheckDeleteDeviceByAnother(userToken, IDDevice);
        }
    }

    /**
     * Hides the no-internet bar, then registers a fresh receiver for connectivity changes.
     */
    private void RegisterBroadcastReceiver() {
        // Check internet
        RelativeLayout rl_notification_bar = findViewById(R.id.rlLoadingErrorInternet);
        if(rl_notification_bar != null){
            rl_notification_bar.setVisibility(View.GONE);
        }
        MyReceiver = new MyBroadcastCheckInternet();
        broadcastIntent();
    }

    /**
     * Registers the current receiver for CONNECTIVITY_ACTION broadcasts; a null receiver is
     * skipped.
     */
    public void broadcastIntent() {
        if (MyReceiver != null) {
            registerReceiver(MyReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    /**
     * Clears active first, so any Retrofit callback that lands after this point leaves the UI
     * alone.
     */
    @Override
    public void onPause() {
        active = false;
        // unregisterReceiver throws if the receiver was not registered; the catch keeps onPause
        // from crashing in that case.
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
     * Loads the user token that every request below sends; with no token nothing is shown until
     * GetDevice's callback calls ShowView.
     */
    private void initData() {
        try {
            userToken = ResourceUtils.GetUserToken(DeviceDetailSettingActivity.this);
            if (userToken != null && !userToken.isEmpty()) {
                ShowView(mDevice);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds seven rows with ids 0 to 6: name, password, location, MAC, version, share, delete.
     * Only row 5 depends on whether the device is shared.
     */
    private void ShowView(DeviceModel mDevice) {
        String menuShare;
        String phoneOwner;
        // A null deviceTab or "2" may mean a shared device; any other tab value always gets the
        // plain share label.
        if (deviceTab == null || deviceTab.equals("2")) {
            // Example: deviceTab null and is_owner "0" picks the shared-by label and shows the
            // owner's phone; deviceTab null and is_owner "1" falls to the plain share label with
            // no phone.
            if (deviceTab != null && deviceTab.equals("2") || (mDevice != null && mDevice.getIs_owner() != null && mDevice.getIs_owner().equals("0"))) {
                menuShare = getResources().getString(R.string.device_setting_info_menu_view_device_share_by);
                // Remembers the shared state, so later clicks and the delete-check message treat
                // this device as shared.
                deviceTab = "2";
                if (mDevice != null && mDevice.getPhone_owner() != null && !mDevice.getPhone_owner().equals("")) {
                    phoneOwner = mDevice.getPhone_owner();
                } else {
                    phoneOwner = "";
                }
            } else {
                menuShare = getResources().getString(R.string.device_setting_info_menu_view_device_share);
                phoneOwner = "";
            }
        }else{
            menuShare = getResources().getString(R.string.device_setting_info_menu_view_device_share);
            phoneOwner = "";
        }
        // Null device fields become empty strings, so the adapter never receives a null value.
        if (mDevice != null) {
            arrDeviceInfo.add(new ProfileSettingModel(0, getResources().getString(R.string.device_setting_info_menu_view_device_name), mDevice.getName() != null ? mDevice.getName() : "", "ic_profile_nickname"));
            arrDeviceInfo.add(new ProfileSettingModel(1, getResources().getString(R.string.device_setting_info_menu_view_device_pass), mDevice.getPassword() != null ? mDevice.getPassword() : "", "ic_profile_password"));
            arrDeviceInfo.add(new ProfileSettingModel(2, getResources().getString(R.string.device_setting_info_menu_view_device_location), mDevice.getLocation() != null ? mDevice.getLocation() : "", "ic_device_notifcation_setting"));
            arrDeviceInfo.add(new ProfileSettingModel(3, getResources().getString(R.string.device_setting_info_menu_view_device_mac), mDevice.getMac_address() != null ? mDevice.getMac_address() : "", "ic_profile_nickname"));
            arrDeviceInfo.add(new ProfileSettingModel(4, getResources().getString(R.string.device_setting_info_menu_view_device_version), mDevice.getVersion() != null ? mDevice.getVersion() : "", "ic_device_timing_setting"));
            arrDeviceInfo.add(new ProfileSettingModel(5, menuShare, phoneOwner, "ic_profile_aboutus"));
            arrDeviceInfo.add(new ProfileSettingModel(6, getResources().getString(R.string.device_setting_info_menu_view_device_delete), "", "setting_delay_alarm"));
        } else {
            arrDeviceInfo.add(new ProfileSettingModel(0, getResources().getString(R.string.device_setting_info_menu_view_device_name), "", "ic_profile_nickname"));
            arrDeviceInfo.add(new ProfileSettingModel(1, getResources().getString(R.string.device_setting_info_menu_view_device_pass), "", "ic_profile_password"));
            arrDeviceInfo.add(new ProfileSettingModel(2, getResources().getString(R.string.device_setting_info_menu_view_device_location), "", "ic_device_notifcation_setting"));
            arrDeviceInfo.add(new ProfileSettingModel(3, getResources().getString(R.string.device_setting_info_menu_view_device_mac), "", "ic_profile_nickname"));
            arrDeviceInfo.add(new ProfileSettingModel(4, getResources().getString(R.string.device_setting_info_menu_view_device_version), "", "ic_device_timing_setting"));
            arrDeviceInfo.add(new ProfileSettingModel(5, menuShare, "", "ic_profile_aboutus"));
            arrDeviceInfo.add(new ProfileSettingModel(6, getResources().getString(R.string.device_setting_info_menu_view_device_delete), "", "setting_delay_alarm"));
        }
        // A new adapter is made on every call, so the list always reflects the rows just built.
        deviceDetailSettingAdapter = new DeviceDetailSettingAdapter(DeviceDetailSettingActivity.this, arrDeviceInfo, DeviceDetailSettingActivity.this);
        listViewDeviceInfo.setAdapter(deviceDetailSettingAdapter);
        deviceDetailSettingAdapter.notifyDataSetChanged();
    }

    /**
     * Closes the screen and plays the reverse slide, mirroring the right_in/left_out animation
     * used when opening child screens.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    /**
     * Sends the action-bar up arrow through onBackPressed, so both exits use the same animation.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Opens the name editor only for a known device the user owns; an is_owner of null counts as
     * owned, "0" blocks the screen.
     */
    @Override
    public void ActionClickDeviceName() {
        if (IDDevice != null && IDDevice.length() > 0) {
            CheckDeleteDeviceByAnother(userToken, IDDevice);
        }
        // The delete check is asynchronous, so the editor may open before its result; if the
        // device is gone, that result's dialog still leads back to MainViewPager.
        if (!IDDevice.equals("")) {
            if (mDevice != null && (mDevice.getIs_owner() == null || !mDevice.getIs_owner().equals("0"))){
                Intent detail_account_setting_intent = new Intent(DeviceDetailSettingActivity.this, DeviceDetailNameSettingActivity.class);
                detail_account_setting_intent.putExtra(ResourceUtils.KEY_ID_DEVICE, mDevice.getId());
                detail_account_setting_intent.putExtra(ResourceUtils.KEY_NAME_DEVICE, mDevice.getName());
                detail_account_setting_intent.putExtra(ResourceUtils.KEY_DEVICE_TAB, deviceTab);
                startActivity(detail_account_setting_intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                Log.e(TAG, "Click pass");
            }
        }
    }

    /**
     * Same ownership rule as the name row; opens the password editor with the device id and tab.
     */
    @Override
    public void ActionClickDevicePass() {
        if (IDDevice != null && IDDevice.length() > 0) {
            CheckDeleteDeviceByAnother(userToken, IDDevice);
        }
        if (!IDDevice.equals("")) {
            if (mDevice != null && (mDevice.getIs_owner() == null || !mDevice.getIs_owner().equals("0"))){
                Intent detail_account_setting_intent = new Intent(DeviceDetailSettingActivity.this, DeviceDetailPasswordSettingActivity.class);
                detail_account_setting_intent.putExtra(ResourceUtils.KEY_DEVICE_TAB, deviceTab);
                detail_account_setting_intent.putExtra(ResourceUtils.KEY_ID_DEVICE, mDevice.getId());
                startActivity(detail_account_setting_intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        }
    }

    /**
     * Same ownership rule as the name row; the location editor also receives the current location
     * under the "LocationDevice" key.
     */
    @Override
    public void ActionClickDeviceLocation() {
        if (IDDevice != null && IDDevice.length() > 0) {
            CheckDeleteDeviceByAnother(userToken, IDDevice);
        }
        if (!IDDevice.equals("")) {
            if (mDevice != null && (mDevice.getIs_owner() == null || !mDevice.getIs_owner().equals("0"))){
                Intent detail_account_setting_intent = new Intent(DeviceDetailSettingActivity.this, DeviceDetailLocationSettingActivity.class);
                detail_account_setting_intent.putExtra(ResourceUtils.KEY_ID_DEVICE, mDevice.getId());
                detail_account_setting_intent.putExtra(ResourceUtils.KEY_DEVICE_TAB, deviceTab);
                detail_account_setting_intent.putExtra("LocationDevice", mDevice.getLocation());
                startActivity(detail_account_setting_intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        }
    }

    /**
     * With deviceTab "2" nothing opens; for any other tab, the share screen is opened with the
     * tab, the MAC address and the device id.
     */
    @Override
    public void ActionClickShareDevice() {
        if (IDDevice != null && IDDevice.length() > 0) {
            CheckDeleteDeviceByAnother(userToken, IDDevice);
        }
        if (!IDDevice.equals("") && mDevice != null) {
            if (deviceTab != null && (deviceTab == null || deviceTab.equals("2"))) {
                if (deviceTab.equals("2")) {
                    return;
                }
                Intent detail_account_setting_intent = new Intent(DeviceDetailSettingActivity.this, DeviceDetailShareSettingActivity.class);
                detail_account_setting_intent.putExtra(ResourceUtils.KEY_DEVICE_TAB, deviceTab);
                detail_account_setting_intent.putExtra(ResourceUtils.KEY_MAC_DEVICE, mDevice.getMac_address());
                startActivity(detail_account_setting_intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            } else {
                Intent detail_account_setting_intent = new Intent(DeviceDetailSettingActivity.this, DeviceDetailShareSettingActivity.class);
                detail_account_setting_intent.putExtra(ResourceUtils.KEY_DEVICE_TAB, deviceTab);
                detail_account_setting_intent.putExtra(ResourceUtils.KEY_MAC_DEVICE, mDevice.getMac_address());
                detail_account_setting_intent.putExtra(ResourceUtils.KEY_ID_DEVICE, mDevice.getId());
                startActivity(detail_account_setting_intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        }
    }

    /**
     * Asks for confirmation before deleting; isChecked keeps a second tap from stacking another
     * dialog while one is open or a delete is pending.
     */
    @Override
    public void ActionClickDeleteDevice() {
        if (IDDevice != null && IDDevice.length() > 0) {
            CheckDeleteDeviceByAnother(userToken, IDDevice);
        }
        if (!IDDevice.equals("") && mDevice != null) {
            if (!isChecked) {
                isChecked = true;
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(DeviceDetailSettingActivity.this);
                final View popupInputDialogView = getLayoutInflater().inflate(R.layout.dialog_notification_action, null);
                dialogBuilder.setView(popupInputDialogView);
                // Not cancelable, so the dialog closes only through Cancel or OK, each of which
                // decides what happens to isChecked.
                final AlertDialog alertDialog = dialogBuilder.create();
                //set background transparent
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.setCancelable(false);
                alertDialog.show();

                // The dialog takes three quarters of the screen width; on a 1080-pixel-wide screen
                // that is 810 pixels.
                int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
                alertDialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);

                TextView textMessage = popupInputDialogView.findViewById(R.id.txtMessage);
                TextView txtCancel = popupInputDialogView.findViewById(R.id.txtCancel);
                TextView txtOk = popupInputDialogView.findViewById(R.id.txtOk);
                textMessage.setText(R.string.delete_device_contains);
                // Cancel releases isChecked so the delete row can be tapped again.
                txtCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!isClickedCANCEL) {
                            isClickedCANCEL = true;
                            alertDialog.dismiss();
                            isChecked = false;
                            isClickedCANCEL = false;
                        }
                    }
                });
                // OK leaves isChecked set; DeleteDevice releases it on a failed request or once
                // the server's error message is dismissed.
                txtOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!isClickedOK) {
                            isClickedOK = true;
                            alertDialog.dismiss();
                            DeleteDevice(userToken, mDevice.getId());
                            isClickedOK = false;
                        }
                    }
                });
            }
        }
    }

    /**
     * Opens the text-entry dialog whose result arrives in ActionClickDone with the same position.
     */
    public void ShowDialog(String notice, int position) {
        if (IDDevice != null && IDDevice.length() > 0) {
            CheckDeleteDeviceByAnother(userToken, IDDevice);
        }
        DialogChangeDeviceNameUtils dialogChangeDeviceNameUtils = new DialogChangeDeviceNameUtils(this, notice, position, this);
        dialogChangeDeviceNameUtils.show();
    }

    /**
     * position picks the field the text updates: 0 name, 1 password, 2 location, 3 share by email.
     */
    @Override
    public void ActionClickDone(String text, int position) {
        if (IDDevice != null && IDDevice.length() > 0) {
            CheckDeleteDeviceByAnother(userToken, IDDevice);
        }
        switch (position) {
            case 0:
                UpdateDataDevice(userToken, mDevice.getId(), text, "", "", "", "", "", "", "", "", "");
                break;
            case 1:
                // Only a password of exactly four characters is sent; "123" or "12345" show the
                // format toast and nothing is requested.
                if (text.length() != 4) {
                    Toast.makeText(this, getResources().getString(R.string.password_wrong_format), Toast.LENGTH_SHORT).show();
                    return;
                }
                UpdateDataDevice(userToken, mDevice.getId(), "", text, "", "", "", "", "", "", "", "");
                break;
            case 2:
                UpdateDataDevice(userToken, mDevice.getId(), "", "", text, "", "", "", "", "", "", "");
                break;
            // Checks the email first; only an address that is neither empty nor invalid is sent to
            // ShareDevice.
            case 3:

                int valueCheck = ShareDeviceCheckEmail(text);
                if (valueCheck == ResourceUtils.MAIL_EMPTY) {
                    Toast.makeText(this, getResources().getString(R.string.device_info_setting_share_emty_email), Toast.LENGTH_SHORT).show();
                } else if (valueCheck == ResourceUtils.MAIL_NOT_VAIL) {
                    Toast.makeText(this, getResources().getString(R.string.device_info_setting_share_error_email), Toast.LENGTH_SHORT).show();
                } else {
                    ShareDevice(userToken, mDevice.getMac_address(), text);
                }

                break;

        }
    }

    /**
     * Cancelling the text dialog needs no action here.
     */
    @Override
    public void ActionClickCancel() {

    }

    /**
     * Sends one device update; each caller fills only the field it changes and passes every other
     * field as an empty string, and a success refetches the device so the list shows the new
     * value.
     */
    public void UpdateDataDevice(String devices_token, String door_alarm_id, String name, String password, String location, String timezone, String phone, String key_sound, String ring_time, String contact_position, String lock_time, String reset) {
        Log.e(TAG, "door_alarm_id" + door_alarm_id + "name" + name);
        if (IDDevice != null && IDDevice.length() > 0) {
            CheckDeleteDeviceByAnother(userToken, IDDevice);
        }
        // The user's language is turned into a code that every request sends along.
        int language = ResourceUtils.GetUserLanguage(DeviceDetailSettingActivity.this);
        String languageCode = ResourceUtils.GetUserLanguageCode(language);
        APIService service = RetrofitClient.GetClient().create(APIService.class);
        Call<ResponseBody> call = service.GetDataUpdateDevice(devices_token, door_alarm_id, name, password, location, timezone, phone, key_sound, ring_time, contact_position, lock_time, reset, languageCode);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Errors and non-successful responses are ignored; only a parsed body with a
                // non-OK status shows the server's message.
                if (response.isSuccessful()) {
                    if (active) {
                        try {
                            UltisModel ultisModel = UltisModel.fromJson(response.body().string());
                            if (ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)) {
                                // show data on device setting view
                                GetDevice(userToken);
                            } else {
                                // The server's own message is shown in a non-cancelable dialog
                                // with a single OK button.
                                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(DeviceDetailSettingActivity.this);
                                final View popupInputDialogView = getLayoutInflater().inflate(R.layout.dialog_notificaton, null);
                                dialogBuilder.setView(popupInputDialogView);
                                final AlertDialog alertDialog = dialogBuilder.create();
                                //set background transparent
                                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                alertDialog.setCancelable(false);
                                alertDialog.show();

                                int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
                                alertDialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);

                                TextView textMessage = popupInputDialogView.findViewById(R.id.txtMessage);
                                TextView txtOk = popupInputDialogView.findViewById(R.id.txtOk);
                                textMessage.setText(ultisModel.getMessage());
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
                        } catch (IOException e) {
                            e.printStackTrace();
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
     * Clears the rows first, then fetches the device; every outcome while active ends in ShowView,
     * with the fetched device on success and the cached mDevice otherwise.
     */
    private void GetDevice(String devices_token) {
        arrDeviceInfo.clear();
        if (IDDevice != null && IDDevice.length() > 0) {
            CheckDeleteDeviceByAnother(userToken, IDDevice);
        }
        int language = ResourceUtils.GetUserLanguage(DeviceDetailSettingActivity.this);
        String languageCode = ResourceUtils.GetUserLanguageCode(language);
        APIService service = RetrofitClient.GetClient().create(APIService.class);
        // Uses the activity's IDDevice, not a parameter, to pick the device.
        Call<ResponseBody> call = service.GetDataAllDevice(devices_token, IDDevice, languageCode);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    if (active) {
                        try {
                            String responseData = response.body().string();
                            UltisModel ultisModel = UltisModel.fromJson(responseData);
                            DeviceModel deviceModelData = DeviceModel.GetDataObjectFromJson(responseData);
                            // The device is replaced only when the status is OK and a device was
                            // parsed; otherwise the cached one is redrawn, so a failed refresh
                            // never empties the screen.
                            if (ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK) && deviceModelData != null) {
                                mDevice = deviceModelData;
                                ShowView(mDevice);
                            } else {
                                ShowView(mDevice);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            ShowView(mDevice);
                        }
                    }
                } else {
                    // An HTTP error still redraws the cached device.
                    if (active) {
                        ShowView(mDevice);
                    }
                }
            }

            // A network failure also redraws the cached device.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (active) {
                    ShowView(mDevice);
                }
            }
        });

    }

    /**
     * Asks the server to delete the device; on success returns to MainViewPager, otherwise shows
     * the server's message.
     */
    public void DeleteDevice(String devices_token, String door_alarm_id) {
        Log.e(TAG, "door_alarm_id" + door_alarm_id);
        int language = ResourceUtils.GetUserLanguage(DeviceDetailSettingActivity.this);
        String languageCode = ResourceUtils.GetUserLanguageCode(language);
        APIService service = RetrofitClient.GetClient().create(APIService.class);
        Call<ResponseBody> call = service.GetDeleteDevice(devices_token, door_alarm_id, languageCode);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    if (active) {
                        try {
                            UltisModel ultisModel = UltisModel.fromJson(response.body().string());
                            if (ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)) {
                                Intent mainIntent = new Intent(DeviceDetailSettingActivity.this, MainViewPager.class);
                                mainIntent.putExtra(ResourceUtils.KEY_DEVICE_TAB, deviceTab);
                                mainIntent.putExtra(ResourceUtils.KEY_EVENT, ResourceUtils.VALUE_ACION_CALLBACK);
                                // CLEAR_TOP closes the activities above an existing MainViewPager
                                // in the task, so this screen is removed from the back stack as
                                // well.
                                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(mainIntent);
                            } else {
                                // On a rejected delete the message dialog is shown and isChecked
                                // stays set until OK is pressed.
                                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(DeviceDetailSettingActivity.this);
                                final View popupInputDialogView = getLayoutInflater().inflate(R.layout.dialog_notificaton, null);
                                dialogBuilder.setView(popupInputDialogView);
                                final AlertDialog alertDialog = dialogBuilder.create();
                                //set background transparent
                                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                alertDialog.setCancelable(false);
                                alertDialog.show();

                                int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
                                alertDialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);

                                TextView textMessage = popupInputDialogView.findViewById(R.id.txtMessage);
                                TextView txtOk = popupInputDialogView.findViewById(R.id.txtOk);
                                textMessage.setText(ultisModel.getMessage());
                                txtOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (!isClickedOK) {
                                            isClickedOK = true;
                                            alertDialog.dismiss();
                                            isClickedOK = false;
                                            // Releasing isChecked here lets the user retry the
                                            // delete after reading the message.
                                            isChecked = false;
                                        }
                                    }
                                });
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            isChecked = false;
                        }
                    } else {
                        isChecked = false;
                    }
                } else {
                    // An HTTP error releases the guard at once, with no message.
                    isChecked = false;
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure also releases the guard silently, so the delete row can be
                // tapped again.
                isChecked = false;
            }
        });
    }

    /**
     * Fetches the device through the same endpoint as GetDevice; a non-OK status or no parsed
     * device means it no longer exists for this user.
     */
    public void CheckDeleteDeviceByAnother(String devices_token, String door_alarm_id) {
        int language = ResourceUtils.GetUserLanguage(DeviceDetailSettingActivity.this);
        String languageCode = ResourceUtils.GetUserLanguageCode(language);
        APIService service = RetrofitClient.GetClient().create(APIService.class);
        Call<ResponseBody> call = service.GetDataAllDevice(devices_token, door_alarm_id, languageCode);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        String responseData = response.body().string();
                        UltisModel ultisModel = UltisModel.fromJson(responseData);
                        DeviceModel deviceModelData = DeviceModel.GetDataObjectFromJson(responseData);
                        // Parsing runs even when the screen is paused; only the dialog waits on
                        // active, so a paused screen skips the warning.
                        if (!ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK) || deviceModelData == null) {
                            if (active) {
                                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(DeviceDetailSettingActivity.this);
                                final View popupInputDialogView = getLayoutInflater().inflate(R.layout.dialog_notificaton, null);
                                dialogBuilder.setView(popupInputDialogView);
                                final AlertDialog alertDialog = dialogBuilder.create();
                                //set background transparent
                                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                alertDialog.setCancelable(false);
                                alertDialog.show();

                                int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
                                alertDialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);

                                TextView textMessage = popupInputDialogView.findViewById(R.id.txtMessage);
                                TextView txtOk = popupInputDialogView.findViewById(R.id.txtOk);
                                // A shared device gets the delete_owner message; an owned one gets
                                // delete_another.
                                if (deviceTab != null && deviceTab.equals("2")) {
                                    textMessage.setText(R.string.delete_owner);
                                } else {
                                    textMessage.setText(R.string.delete_another);
                                }
                                // OK returns to MainViewPager with the tab and callback event,
                                // clearing the screens above it as DeleteDevice does.
                                txtOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (!isClickedOK) {
                                            isClickedOK = true;
                                            alertDialog.dismiss();
                                            Intent mainIntent = new Intent(DeviceDetailSettingActivity.this, MainViewPager.class);
                                            mainIntent.putExtra(ResourceUtils.KEY_DEVICE_TAB, deviceTab);
                                            mainIntent.putExtra(ResourceUtils.KEY_EVENT, ResourceUtils.VALUE_ACION_CALLBACK);
                                            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(mainIntent);
                                            isClickedOK = false;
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

            // Network failures are ignored, so the device is treated as still present.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }


    /**
     * Classifies an email for ActionClickDone: MAIL_EMPTY for "", MAIL_NOT_VAIL when isValidEmail
     * rejects it, and 999 otherwise.
     */
    public int ShareDeviceCheckEmail(String email) {
        Boolean isSuccess = ResourceUtils.isValidEmail(email);
        // The empty check wins over the validity result, so "" always yields MAIL_EMPTY whatever
        // isValidEmail returned.
        if (email.isEmpty()) {
            return ResourceUtils.MAIL_EMPTY;
        } else {
            if (isSuccess) {
                // ActionClickDone shares whenever the result matches neither MAIL_EMPTY nor
                // MAIL_NOT_VAIL.
                return 999;
            } else {
                return ResourceUtils.MAIL_NOT_VAIL;
            }
        }
    }

    /**
     * Shares the device, identified by MAC address, with the given email; success refetches the
     * device, otherwise the server's message is shown.
     */
    public void ShareDevice(String devices_token, String mac_device, String email) {
        Log.e(TAG, "mac" + mac_device + "email" + email);
        int language = ResourceUtils.GetUserLanguage(DeviceDetailSettingActivity.this);
        String languageCode = ResourceUtils.GetUserLanguageCode(language);
        APIService service = RetrofitClient.GetClient().create(APIService.class);
        Call<ResponseBody> call = service.GetShareDevice(devices_token, mac_device, email, languageCode);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    if (active) {
                        try {
                            UltisModel ultisModel = UltisModel.fromJson(response.body().string());
                            // Refetching redraws the list with the device's new share state.
                            if (ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)) {
                                // show data on device setting view
                                GetDevice(userToken);
                            } else {
                                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(DeviceDetailSettingActivity.this);
                                final View popupInputDialogView = getLayoutInflater().inflate(R.layout.dialog_notificaton, null);
                                dialogBuilder.setView(popupInputDialogView);
                                final AlertDialog alertDialog = dialogBuilder.create();
                                //set background transparent
                                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                alertDialog.setCancelable(false);
                                alertDialog.show();

                                int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
                                alertDialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);

                                TextView textMessage = popupInputDialogView.findViewById(R.id.txtMessage);
                                TextView txtOk = popupInputDialogView.findViewById(R.id.txtOk);
                                textMessage.setText(ultisModel.getMessage());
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
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Network failures are ignored here, with no message shown.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }
}
