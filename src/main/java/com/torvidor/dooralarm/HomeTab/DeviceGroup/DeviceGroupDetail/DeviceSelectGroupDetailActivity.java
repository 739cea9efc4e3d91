/*
 * Shows the devices of one group, whose id comes from the "idGroup" intent extra, and lets the
 * user select several of them and remove them from the group on the server. One Retrofit call
 * returns every group with its devices. GetDataDeviceWithGroup splits that answer into the devices
 * of this group (deviceResults/objectDevice) and the devices of other groups
 * (objectDeviceNotInGroup), and the second list is handed to NewDeviceToGroupActivity. Selection
 * state lives in idDevice and allCheck, which the list adapter updates by calling back
 * ActionSelectItemDevice and ActionRemoveItemDevice. A delete redraws the list at once, then sends
 * the request, and restores the oldDevices snapshot if the server refuses or the call fails.
 * onResume reloads the list and the group name each time, so coming back from the add or edit
 * screens refreshes what is shown.
 */
package com.torvidor.dooralarm.HomeTab.DeviceGroup.DeviceGroupDetail;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.torvidor.dooralarm.Adapter.DeviceInGroupDeviceAdapter;
import com.torvidor.dooralarm.BroadcastReceiver.MyBroadcastCheckInternet;
import com.torvidor.dooralarm.HomeTab.Device.DeviceFragmentView;
import com.torvidor.dooralarm.HomeTab.DeviceGroup.DeviceToGroup.NewDeviceToGroupActivity;
import com.torvidor.dooralarm.HomeTab.DeviceGroup.EditDeviceGroupActivity;
import com.torvidor.dooralarm.Models.DeviceModel;
import com.torvidor.dooralarm.Models.DeviceWithGroupResult;
import com.torvidor.dooralarm.Models.GroupDeviceModel;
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
 * Of the overridden callbacks, only OnCheckedDevice, ActionSelectItemDevice and
 * ActionRemoveItemDevice have bodies; the others are empty.
 */
public class DeviceSelectGroupDetailActivity extends AppCompatActivity implements DeviceFragmentView {
    private ImageView imgClose;
    private RelativeLayout rlSelectDevice,rlBarGroup;
    /**
     * Set only by a successful initDataGroup response, so it stays null until that answer arrives,
     * and Edit then passes a null extra.
     */
    private GroupDeviceModel groupDeviceModel;
    /**
     * Last row position reported through OnCheckedDevice; each rebuilt adapter scrolls back to it.
     * Starts at 0.
     */
    private int posDevice;
    private TextView txNameGroup,txtNumDevice;
    ListView listViewDeviceInGroup;
    /**
     * Devices of this group. After a successful load, deviceResults refers to this same list
     * object, so changes through either name show in both.
     */
    private List<DeviceModel> objectDevice = new ArrayList<>();
    /**
     * Devices of all other groups, which are the candidates the add screen offers.
     */
    private List<DeviceModel> objectDeviceNotInGroup = new ArrayList<>();

    private DeviceInGroupDeviceAdapter deviceInGroupDeviceAdapter;
    private Button btnBack, btnEdit, btnAdd, btnSelect, btnDelete;
    private String userToken = "",idGroup = "",nameGroup = "";
    /**
     * Request code for the edit screen; a RESULT_OK answer to it closes this screen as well (see
     * onActivityResult).
     */
    private int REQUEST_CODE_DELETE = 1;
    /**
     * True while every device in deviceResults is selected; reset to false whenever the selection
     * bar closes or a delete runs.
     */
    private boolean allCheck = false;
    /**
     * Ids of the selected devices. This same list object is sent to DeleteMultiDevice.
     */
    private ArrayList<String> idDevice = new ArrayList<>();
    /**
     * The list the ListView currently shows; a delete edits it in place before the server answers.
     */
    private List<DeviceModel> deviceResults = new ArrayList<>();
    private BroadcastReceiver MyReceiver = null;
    boolean isClickedOK = false , isClickedCANCEL = false, isClicked = false;
    /**
     * Snapshot of the list as last confirmed by the server; the failure paths of DeleteMultiDevice
     * copy it back into deviceResults.
     */
    private List<DeviceModel> oldDevices = new ArrayList<>();
    /**
     * Static, so it is shared by all instances. It is true from onCreate/onResume until onPause,
     * and each network callback checks it before touching views, so an answer that arrives after
     * the screen paused is dropped.
     */
    static boolean active = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take effect; the
        // light-status-bar flag gives dark icons on the white bar.
        Window your_window = getWindow();
        your_window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        your_window.setStatusBarColor(getResources().getColor(R.color.colorWhite));
        setContentView(R.layout.activity_devicegroup_detail);
        active = true;
        listViewDeviceInGroup = findViewById(R.id.listViewDeviceInGroup);
        txNameGroup = findViewById(R.id.txNameGroup);
        btnBack = findViewById(R.id.btnBack);
        btnEdit = findViewById(R.id.btnEdit);
        btnAdd = findViewById(R.id.btnAddGroup);
        rlSelectDevice = findViewById(R.id.rlSelectDevice);
        rlBarGroup = findViewById(R.id.rlBarGroup);
        imgClose = findViewById(R.id.imgCloseDevice);
        btnSelect = findViewById(R.id.btnSelectDevice);
        btnDelete = findViewById(R.id.btnDeleteDevice);
        txtNumDevice = findViewById(R.id.txtNumDevice);
        idGroup = getIntent().getStringExtra("idGroup");
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });
        allCheck = false;
        // Hides the selection bar, clears any selection and starts loading the list; onResume
        // repeats this right after, so a fresh screen loads twice.
        initData(idGroup);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled to stop a double tap from opening two screens. It is re-enabled here
                // when there is nothing to add, and otherwise in onResume when the user comes
                // back.
                btnAdd.setEnabled(false);
                // The list is filled by the last load; before that answer arrives it is empty and
                // only the toast shows.
                if(objectDeviceNotInGroup == null || objectDeviceNotInGroup.size() == 0){
                    Toast.makeText(DeviceSelectGroupDetailActivity.this,getResources().getString(R.string.empty_device),Toast.LENGTH_LONG).show();
                    btnAdd.setEnabled(true);
                }else{
                    Intent intent = new Intent(DeviceSelectGroupDetailActivity.this, NewDeviceToGroupActivity.class);
                    // The cast works on the field as it is, because the field is an ArrayList.
                    intent.putExtra("listDeviceNotInGroup", (Serializable) objectDeviceNotInGroup);
                    intent.putExtra("idGroup", idGroup);
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }

            }
        });
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same double-tap guard as Add; onResume turns the button back on.
                btnEdit.setEnabled(false);
                Intent intent = new Intent(DeviceSelectGroupDetailActivity.this, EditDeviceGroupActivity.class);
                intent.putExtra("objGroup",groupDeviceModel);
                // The answer is handled in onActivityResult, where RESULT_OK finishes this screen
                // too.
                startActivityForResult(intent, REQUEST_CODE_DELETE);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        Log.e("IDG",idGroup);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving selection mode clears the selection and rebuilds the adapter with every
                // row unchecked, or empties the list when there is nothing left.
                allCheck = false;
                idDevice.clear();
                if(deviceResults.size() == 0){
                    listViewDeviceInGroup.setAdapter(null);
                }else{
                    ActionSelectAllDevice(deviceResults,allCheck, true);
                }
                rlSelectDevice.setVisibility(View.GONE);
                rlBarGroup.setVisibility(View.VISIBLE);
            }
        });
        btnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles select-all. idDevice is cleared first so that ActionSelectAllDevice
                // either refills it with every id or leaves it empty. With 3 devices, the first
                // tap gives 3 ids and the label "all"; the next tap gives 0 ids and the label "0"
                // plus the singular word.
                allCheck = !allCheck;
                idDevice.clear();
                ActionSelectAllDevice(deviceResults, allCheck, false);
            }
        });
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is selected, so only a short toast is shown and no dialog opens.
                if(idDevice == null || idDevice.size() == 0){
                    Toast.makeText(DeviceSelectGroupDetailActivity.this,getResources().getString(R.string.null_item),Toast.LENGTH_SHORT).show();
                }else{
                    ActionClickDeleteDevice();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    /**
     * Registers for connectivity changes only when a receiver exists; RegisterBroadcastReceiver
     * creates one just before calling this.
     */
    public void broadcastIntent() {
        if (MyReceiver != null)
            registerReceiver(MyReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    @Override
    public void onPause() {
        active = false;
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the call is wrapped and the error only printed.
        try {
            if (MyReceiver != null)
                unregisterReceiver(MyReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * Opens a confirm dialog that the back key cannot dismiss. The removal happens only when the
     * user taps OK.
     */
    public void ActionClickDeleteDevice() {
        if(!isClicked) {
            final AlertDialog.Builder dialog = new AlertDialog.Builder(DeviceSelectGroupDetailActivity.this);
            LayoutInflater inflater = getLayoutInflater();
            final View alertLayout = inflater.inflate(R.layout.dialog_notification_action, null);
            dialog.setView(alertLayout);
            final AlertDialog alertDialog = dialog.create();
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialog.setCancelable(false);
            alertDialog.show();
            // The dialog is 75% of the screen width; on a 1080 px wide screen it is 810 px.
            // setLayout is applied after show() so that it is not overridden when the window is
            // created.
            int deviceWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
            alertDialog.getWindow().setLayout(deviceWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView txtMessage = alertLayout.findViewById(R.id.txtMessage);
            TextView txtCancel = alertLayout.findViewById(R.id.txtCancel);
            TextView txtOk = alertLayout.findViewById(R.id.txtOk);
            txtMessage.setText(R.string.dialog_delete_device);

            txtCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag blocks a second tap while the dismiss runs, then both flags are
                    // reset so the dialog can be opened again.
                    if(!isClickedCANCEL){
                        isClickedCANCEL = true;
                        alertDialog.dismiss();
                        isClickedCANCEL = false;
                        isClicked = false;
                    }
                }
            });
            txtOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same double-tap guard, released at the end of this handler.
                    if(!isClickedOK){
                        isClickedOK = true;
                        alertDialog.dismiss();
                        // Devices that were not selected for deletion
                        List<DeviceModel> oldDevices = new ArrayList<>();
                        // Keeps each device whose id is not in idDevice. With ids A, B, C shown
                        // and idDevice = [B], the kept list is [A, C].
                        for(int index = 0; index < deviceResults.size(); index++){
                            boolean ischeckContain = false;
                            for(int index2 = 0; index2 < idDevice.size(); index2++){
                                if(deviceResults.get(index).getId().equals(idDevice.get(index2))){
                                    ischeckContain = true;
                                    break;
                                }
                            }
                            if(!ischeckContain){
                                oldDevices.add(deviceResults.get(index));
                            }
                        }
                        if(oldDevices.size() >= 0){
                            // deviceResults is refilled in place rather than replaced, so
                            // objectDevice, which is the same object after a load, changes with
                            // it.
                            deviceResults.clear();
                            deviceResults.addAll(oldDevices);
                            isClicked = false;
                            if(deviceResults.size() == 0){
                                listViewDeviceInGroup.setAdapter(null);
                            }else{
                                // The remaining devices are redrawn before the request goes out,
                                // so the list changes at once whatever the server answers.
                                ActionSelectAllDevice(deviceResults,allCheck, true);
                            }
                            rlSelectDevice.setVisibility(View.GONE);
                            rlBarGroup.setVisibility(View.VISIBLE);
                            allCheck = false;
                            // DeleteMultiDevice runs before idDevice.clear() because it is handed
                            // this same list object.
                            DeleteMultiDevice(userToken,idDevice);
                            idDevice.clear();
                        }
                        isClickedOK = false;
                    }
                }
            });
        }
    }
    /**
     * Resets the selection UI and loads the device list, but only when a user token is stored; any
     * exception from reading the token or starting the call is printed and the list is left as it
     * was.
     */
    public void initData(String id) {
        rlSelectDevice.setVisibility(View.GONE);
        rlBarGroup.setVisibility(View.VISIBLE);
        idDevice.clear();
        allCheck = false;
        try {
            userToken = ResourceUtils.GetUserToken(DeviceSelectGroupDetailActivity.this);
            if (userToken != null && !userToken.isEmpty()) {
                GetDataDeviceWithGroup(userToken, id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the no-internet layout if the screen has one, then creates a new receiver and
     * registers it. Runs on each resume and pairs with the unregister in onPause.
     */
    private void RegisterBroadcastReceiver() {
        RelativeLayout rlLoadingErrorInternet = findViewById(R.id.rlLoadingErrorInternet);
        if (rlLoadingErrorInternet != null) {
            rlLoadingErrorInternet.setVisibility(View.GONE);
        }
        MyReceiver = new MyBroadcastCheckInternet();
        broadcastIntent();
    }

    /**
     * Turns Add and Edit back on after they were disabled on click, then reloads both the device
     * list and the group name.
     */
    @Override
    public void onResume() {
        active = true;
        btnAdd.setEnabled(true);
        btnEdit.setEnabled(true);
        RegisterBroadcastReceiver();
        try {
            userToken = ResourceUtils.GetUserToken(DeviceSelectGroupDetailActivity.this);
            if (userToken != null && !userToken.isEmpty()) {
                initData(idGroup);
                initDataGroup(userToken,idGroup);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }
    /**
     * Rebuilds the adapter over deviceList. With checkAll, every id is appended to idDevice
     * (callers clear it first) and the label reads "all"; otherwise the label shows the current
     * count with the singular word. The adapter gets the field allCheck rather than checkAll, and
     * every caller passes allCheck, so the two agree.
     */
    public void ActionSelectAllDevice(List<DeviceModel> deviceList, boolean checkAll, boolean fromCart){
        listViewDeviceInGroup.setAdapter(null);
        if(checkAll){
            for (int index = 0; index < deviceList.size(); index++){
                idDevice.add(deviceList.get(index).getId());
            }
            txtNumDevice.setText(getResources().getString(R.string.all));
            deviceInGroupDeviceAdapter = new DeviceInGroupDeviceAdapter(DeviceSelectGroupDetailActivity.this, deviceList, this, allCheck, fromCart, false,0);
            listViewDeviceInGroup.setAdapter(deviceInGroupDeviceAdapter);
            deviceInGroupDeviceAdapter.notifyDataSetChanged();
            // Scrolls back to the row last reported by OnCheckedDevice, so rebuilding the adapter
            // does not jump to the top.
            listViewDeviceInGroup.setSelection(posDevice);
            listViewDeviceInGroup.setSmoothScrollbarEnabled(true);
        }else{
            txtNumDevice.setText(idDevice.size() + " " + getResources().getString(R.string.device));
            deviceInGroupDeviceAdapter = new DeviceInGroupDeviceAdapter(DeviceSelectGroupDetailActivity.this, deviceList, this, allCheck, fromCart, false,0);
            listViewDeviceInGroup.setAdapter(deviceInGroupDeviceAdapter);
            deviceInGroupDeviceAdapter.notifyDataSetChanged();
            listViewDeviceInGroup.setSelection(posDevice);
            listViewDeviceInGroup.setSmoothScrollbarEnabled(true);
        }
    }
    /**
     * Loads every group with its devices, in the user's language, and sorts the devices by whether
     * their group_id equals idGroup. With groups g1 {A, B} and g2 {C} and idGroup g1, objectDevice
     * becomes [A, B] and objectDeviceNotInGroup becomes [C].
     */
    public void GetDataDeviceWithGroup(String token, String idGroup){
        listViewDeviceInGroup.setVisibility(View.VISIBLE);
        APIService apiService = RetrofitClient.GetClient().create(APIService.class);
        apiService.GetDeviceWithGroup(token,ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(DeviceSelectGroupDetailActivity.this))).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response.isSuccessful()){
                    // The answer is read only while the screen is active; a response arriving
                    // after onPause leaves the lists and views untouched.
                    if(active){
                        try {
                            String jsonObjectGroupDevice = response.body().string();
                            UltisModel status = UltisModel.fromJson(jsonObjectGroupDevice);
                            List<DeviceWithGroupResult> deviceWithGroupResults = DeviceWithGroupResult.GetDataFromJson(jsonObjectGroupDevice);
                            // The lists are replaced only for an OK status with at least one
                            // group; any other answer goes to the else branch below.
                            if(status.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK) && deviceWithGroupResults != null && deviceWithGroupResults.size() > 0){
                                // All three lists are cleared before the loop so that a reload
                                // does not append to the previous contents.
                                objectDevice.clear();
                                objectDeviceNotInGroup.clear();
                                deviceResults.clear();
                                for (int index = 0; index < deviceWithGroupResults.size(); index++) {
                                    if (!deviceWithGroupResults.get(index).getGroup_id().equals(idGroup)) {
                                        for (int index2 = 0; index2 < deviceWithGroupResults.get(index).getObjectDevice().size(); index2++) {
                                            objectDeviceNotInGroup.add(deviceWithGroupResults.get(index).getObjectDevice().get(index2));
                                        }
                                    }
                                    if (deviceWithGroupResults.get(index).getGroup_id().equals(idGroup)) {
                                        for (int index3 = 0; index3 < deviceWithGroupResults.get(index).getObjectDevice().size(); index3++) {
                                            objectDevice.add(deviceWithGroupResults.get(index).getObjectDevice().get(index3));
                                        }
                                    }
                                }
                                // deviceResults and objectDevice become the same list object from
                                // here on.
                                deviceResults = objectDevice;
                                // The snapshot that failed deletes fall back to starts as a copy
                                // of the freshly loaded list.
                                if (oldDevices != null) {
                                    oldDevices.clear();
                                }
                                oldDevices.addAll(deviceResults);
                                if (deviceResults != null && deviceResults.size() > 0) {
                                    // The adapter is built in its non-selecting mode (fourth
                                    // argument false), with no checked row (last argument 0).
                                    deviceInGroupDeviceAdapter = new DeviceInGroupDeviceAdapter(DeviceSelectGroupDetailActivity.this, deviceResults, DeviceSelectGroupDetailActivity.this, false, true, false,0);
                                    listViewDeviceInGroup.setAdapter(deviceInGroupDeviceAdapter);
                                    deviceInGroupDeviceAdapter.notifyDataSetChanged();
                                } else {
                                    listViewDeviceInGroup.setAdapter(null);
                                    listViewDeviceInGroup.setVisibility(View.GONE);
                                }
                            }else{
                                // On an empty or non-OK answer, objectDevice holds a single null
                                // entry and the list is hidden; deviceResults is not changed here.
                                objectDevice.clear();
                                objectDeviceNotInGroup.clear();
                                objectDevice.add(null);
                                listViewDeviceInGroup.setAdapter(null);
                                listViewDeviceInGroup.setVisibility(View.GONE);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }else{
                    // On an HTTP error or a network failure the list is hidden, but the stored
                    // lists keep their old contents.
                    if(active){
                        listViewDeviceInGroup.setAdapter(null);
                        listViewDeviceInGroup.setVisibility(View.GONE);
                    }
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if(active){
                    listViewDeviceInGroup.setAdapter(null);
                    listViewDeviceInGroup.setVisibility(View.GONE);
                }
            }
        });
    }
    /**
     * Calls the same endpoint as GetDataDeviceWithGroup but only refreshes objectDeviceNotInGroup.
     * It replaces that list only when at least one outside device comes back, so an empty answer
     * keeps the old one. It runs after a successful delete so that the removed devices can be
     * offered for adding again.
     */
    public void GetDataDeviceNotInGroup(String token, String idGroup){
        APIService apiService = RetrofitClient.GetClient().create(APIService.class);
        apiService.GetDeviceWithGroup(token,ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(DeviceSelectGroupDetailActivity.this))).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response.isSuccessful()){
                    if(active){
                        try {
                            String jsonObjectGroupDevice = response.body().string();
                            UltisModel status = UltisModel.fromJson(jsonObjectGroupDevice);
                            List<DeviceWithGroupResult> deviceWithGroupResults = DeviceWithGroupResult.GetDataFromJson(jsonObjectGroupDevice);
                            if (status.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK) && deviceWithGroupResults.size() > 0) {
                                List<DeviceModel> deviceModels = new ArrayList<>();
                                for (int index = 0; index < deviceWithGroupResults.size(); index++) {
                                    if (!deviceWithGroupResults.get(index).getGroup_id().equals(idGroup)) {
                                        for (int index2 = 0; index2 < deviceWithGroupResults.get(index).getObjectDevice().size(); index2++) {
                                            deviceModels.add(deviceWithGroupResults.get(index).getObjectDevice().get(index2));
                                        }
                                    }
                                }
                                if (deviceModels.size() > 0) {
                                    objectDeviceNotInGroup.clear();
                                    objectDeviceNotInGroup.addAll(deviceModels);
                                }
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
     * Loads the group's details for the header and for the Edit screen. A name longer than 23
     * characters is cut to its first 22 plus "...": a 30-character name shows as 25 characters,
     * while a 23-character name shows whole.
     */
    public void initDataGroup(String userToken, String idGroup) {
        APIService apiService = RetrofitClient.GetClient().create(APIService.class);
        apiService.GetDetailGroup(userToken, idGroup,ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(DeviceSelectGroupDetailActivity.this))).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response.isSuccessful()){
                    if(active){
                        try {
                            String jsonObjectGroupDevice = response.body().string();
                            UltisModel status = UltisModel.fromJson(jsonObjectGroupDevice);
                            GroupDeviceModel groupDeviceModels = GroupDeviceModel.GetDataObjectFromJson(jsonObjectGroupDevice);
                            if (status.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK) && groupDeviceModels != null) {
                                groupDeviceModel = groupDeviceModels;
                                txNameGroup.setText(groupDeviceModel.getGroup_name().length() > 23 ? groupDeviceModels.getGroup_name().substring(0,22) + "..." : groupDeviceModels.getGroup_name());
                            } else {
                                // A non-OK status or an unparsable group blanks the header, but an
                                // earlier groupDeviceModel is kept for Edit.
                                txNameGroup.setText("");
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
     * Sends the selected ids to the server. If the status is OK, the current list becomes the new
     * snapshot and the outside-device list is reloaded. If the status is not OK, the server's
     * message is shown, the selection is reset and the snapshot is restored. An HTTP error or a
     * network failure restores the snapshot without a dialog.
     */
    private void DeleteMultiDevice(String userToken, ArrayList<String> value){
        APIService apiService = RetrofitClient.GetClient().create(APIService.class);
        apiService.DeleteMultiDeviceGroup(userToken,value,ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(DeviceSelectGroupDetailActivity.this))).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                 if(response.isSuccessful()){
                     if(active){
                         try {
                             String dataString = "";
                             dataString = response.body().string();
                             UltisModel ultisModel = UltisModel.fromJson(dataString);
                             if (ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)) {
                                 // The snapshot is replaced by the list as it now stands, so a
                                 // later failed delete restores to this state rather than to the
                                 // original load.
                                 if(oldDevices != null && oldDevices.size() > 0){
                                     oldDevices.clear();
                                 }
                                 oldDevices.addAll(deviceResults);
                                 isClicked = false;
                                 GetDataDeviceNotInGroup(DeviceSelectGroupDetailActivity.this.userToken,idGroup);
                             } else {
                                 final AlertDialog.Builder dialog = new AlertDialog.Builder(DeviceSelectGroupDetailActivity.this);
                                 LayoutInflater inflater = getLayoutInflater();
                                 final View alertLayout = inflater.inflate(R.layout.dialog_notificaton, null);
                                 dialog.setView(alertLayout);
                                 final AlertDialog alertDialog = dialog.create();
                                 alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                 alertDialog.setCancelable(false);
                                 alertDialog.show();
                                 // Same sizing as the confirm dialog: 75% of the screen width.
                                 int deviceWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
                                 alertDialog.getWindow().setLayout(deviceWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                                 TextView txtMessage = alertLayout.findViewById(R.id.txtMessage);
                                 TextView txtOk = alertLayout.findViewById(R.id.txtOk);
                                 txtMessage.setText(ultisModel.getMessage());
                                 txtOk.setOnClickListener(new View.OnClickListener() {
                                     @Override
                                     public void onClick(View v) {
                                         if(!isClickedOK){
                                             isClickedOK = true;
                                             alertDialog.dismiss();
                                             isClickedOK = false;
                                             isClicked = false;
                                         }
                                     }
                                 });
                                 isClicked = false;
                                 allCheck = false;
                                 idDevice.clear();
                                 rlSelectDevice.setVisibility(View.GONE);
                                 rlBarGroup.setVisibility(View.VISIBLE);
                                 // Restore the list as it was before the failed delete
                                 if (deviceResults != null && deviceResults.size() > 0) {
                                     deviceResults.clear();
                                 }
                                 deviceResults.addAll(oldDevices);
                                 if (deviceResults != null && deviceResults.size() == 0) {
                                     listViewDeviceInGroup.setAdapter(null);
                                 } else {
                                     // allCheck was just set to false, so this redraw adds nothing
                                     // to idDevice and only redraws the rows unchecked.
                                     ActionSelectAllDevice(deviceResults,allCheck, true);
                                 }
                             }
                         } catch (IOException e) {
                             e.printStackTrace();
                         }
                     }
                }else {
                     // isClicked is reset before the active check, so the delete dialog can open
                     // again even if the screen has paused.
                     isClicked = false;
                     if(active){
                         if (deviceResults != null && deviceResults.size() > 0) {
                             deviceResults.clear();
                         }
                         deviceResults.addAll(oldDevices);
                         if (deviceResults.size() == 0) {
                             listViewDeviceInGroup.setAdapter(null);
                         } else {
                             ActionSelectAllDevice(deviceResults,allCheck, true);
                         }
                     }
                 }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure rolls back the same way as an HTTP error; the selection bar
                // and idDevice are left as they are.
                isClicked = false;
                if(active){
                    if (deviceResults != null && deviceResults.size() > 0) {
                        deviceResults.clear();
                    }
                    deviceResults.addAll(oldDevices);
                    if (deviceResults != null && deviceResults.size() == 0) {
                        listViewDeviceInGroup.setAdapter(null);
                    } else {
                        ActionSelectAllDevice(deviceResults,allCheck, true);
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // The edit screen answers RESULT_OK to this request code, which closes this screen
            // too. Any exception here is swallowed.
            if (requestCode == REQUEST_CODE_DELETE && resultCode == RESULT_OK) {
                finish();
                overridePendingTransition(R.anim.left_in,R.anim.right_out);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onFailureAcceptDeviceShare(String errorCode) {

    }

    @Override
    public void onFailureCheckItemDevice(String error, String msg) {

    }

    @Override
    public void onFailureDeleteItemDevice(String msg) {

    }

    @Override
    public void onFailureIgnoreDeviceShare(String msg) {

    }

    @Override
    public void onErrorAcceptDeviceShare(String msg) {

    }

    @Override
    public void onErrorCheckBuyCall(String msg) {

    }

    @Override
    public void onErrorCheckItemDevice(String msg, String device_id) {

    }

    @Override
    public void onErrorDataDeviceOwner(String msg) {

    }

    @Override
    public void onErrorDataDeviceShare(String msg) {

    }

    @Override
    public void onErrorDataGroupDevice(String msg) {

    }

    @Override
    public void onErrorDeleteItemDevice(String msg) {

    }

    @Override
    public void onErrorIgnoreDeviceShare(String msg) {

    }

    @Override
    public void onSuccessAcceptDeviceShare(String token, int position, boolean active) {

    }

    @Override
    public void onSuccessCheckItemDevice(String status, String msg) {

    }

    @Override
    public void onSuccessDeleteItemDevice(String token) {

    }

    @Override
    public void onSuccessIgnoreDeviceShare(String token, int position) {

    }

    @Override
    public void onSuccessCheckBuyCall(String token) {

    }

    @Override
    public void onSuccessDataDeviceOwner(String token, List<DeviceModel> deviceModelList) {

    }

    @Override
    public void onSuccessDataDeviceShare(String token, List<DeviceModel> deviceModelList) {

    }

    @Override
    public void onSuccessDataGroupDevice(String token, List<GroupDeviceModel> groupDeviceList) {

    }

    /**
     * Rebuilds the adapter over objectDevice with the checked position and its selecting flag on.
     * After a load, objectDevice is the same list object as deviceResults, and the view scrolls
     * back to that row.
     */
    @Override
    public void OnCheckedDevice(int position) {
        posDevice = position;
        deviceInGroupDeviceAdapter = new DeviceInGroupDeviceAdapter(DeviceSelectGroupDetailActivity.this, objectDevice, this, false, true, true,position);
        listViewDeviceInGroup.setAdapter(deviceInGroupDeviceAdapter);
        listViewDeviceInGroup.setSelection(posDevice);
        deviceInGroupDeviceAdapter.notifyDataSetChanged();
    }

    @Override
    public void onErrorDeleteMultiGroupDevice(String msg) {

    }

    @Override
    public void onErrorDeleteMultiDevice(String msg) {

    }

    @Override
    public void onFailureDeleteMultiGroupDevice(String msg) {

    }

    @Override
    public void onFailureDeleteMultiDevice(String msg) {

    }

    @Override
    public void OnCheckedGroup(int position) {

    }

    /**
     * Called by the adapter when a row is ticked: shows the selection bar and adds the id. When
     * the number of selected ids equals the list size, allCheck turns on and the label reads
     * "all". With 4 devices, 2 selected shows "2" plus the plural word, and ticking the fourth
     * shows "all".
     */
    @Override
    public void ActionSelectItemDevice(String id, int position, DeviceModel deviceModel) {
        rlSelectDevice.setVisibility(View.VISIBLE);
        rlBarGroup.setVisibility(View.GONE);
        idDevice.add(id);
        // Only the counts are compared, not which ids are in the list.
        if (deviceResults != null && idDevice != null && deviceResults.size() == idDevice.size()) {
            allCheck = true;
            txtNumDevice.setText(getResources().getString(R.string.all));
        } else {
            allCheck = false;
            if (idDevice != null && idDevice.size() > 1) {
                txtNumDevice.setText(idDevice.size() + " " + getResources().getString(R.string.devices));
            } else {
                txtNumDevice.setText(idDevice.size() + " " + getResources().getString(R.string.device));
            }
        }
    }

    @Override
    public void ActionVerifyItemDevice(String id, int position) {

    }

    @Override
    public void ActionIgnoreItemDevice(String id, int position) {

    }

    @Override
    public void ActionAcceptItemDevice(String id, int position) {

    }

    /**
     * Called when a row is unticked. ArrayList.remove(Object) drops the first matching id, and
     * allCheck always turns off. The selection bar stays visible even when the count falls to 0,
     * and below 2 the singular word is used.
     */
    @Override
    public void ActionRemoveItemDevice(String id, int position,DeviceModel deviceModel) {
        idDevice.remove(id);
        allCheck = false;
        if (idDevice != null && idDevice.size() > 1) {
            txtNumDevice.setText(idDevice.size() + " " + getResources().getString(R.string.devices));
        } else {
            txtNumDevice.setText(idDevice.size() + " " + getResources().getString(R.string.device));
        }
    }

    @Override
    public void ActionDeleteDevice(String idDevices) {

    }

    @Override
    public void onSuccessDeleteMultiGroupDevice(String errorCode) {

    }

    @Override
    public void onSuccessDeleteMultiDevice(String errorCode) {

    }

    @Override
    public void onInitLongClickSelectGroupDevice(int position) {

    }

    @Override
    public void ActionSelectItemGroup(String id, int position) {

    }

    @Override
    public void ActionRemoveItemGroup(String id, int position) {

    }

    @Override
    public void onOpenDeviceDetailFromDeviceOwner(String idDevice, DeviceModel deviceModel, String nameDevice) {

    }

    @Override
    public void onInitLongClickSelectDevice(int position) {

    }
}
