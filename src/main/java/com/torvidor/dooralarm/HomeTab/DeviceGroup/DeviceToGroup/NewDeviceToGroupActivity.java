/*
 * Lets the user tick devices that are not yet in a group and add them all to that group in one
 * request. onCreate reads the device list and the group id from the launching intent and shows the
 * devices through DeviceNotInGroupDeviceAdapter. It also builds a parallel list of unchecked
 * DeviceToGroupModels, one per device, and the adapter reports each tick back through
 * ActionClickDevice. The finish menu item runs GetDataDeviceAddGroup, which collects the ticked
 * ids and asks for confirmation; GetDataMoveToGroup then sends them and closes the screen on
 * success. The isClicked flag blocks a second submit until the user cancels or the request ends
 * without success.
 */
package com.torvidor.dooralarm.HomeTab.DeviceGroup.DeviceToGroup;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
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

import com.torvidor.dooralarm.Adapter.DeviceNotInGroupDeviceAdapter;
import com.torvidor.dooralarm.BroadcastReceiver.MyBroadcastCheckInternet;
import com.torvidor.dooralarm.HomeTab.DeviceGroup.DeviceAddGroupInterface;
import com.torvidor.dooralarm.Models.DeviceModel;
import com.torvidor.dooralarm.Models.DeviceToGroupModels;
import com.torvidor.dooralarm.Models.UltisModel;
import com.torvidor.dooralarm.R;
import com.torvidor.dooralarm.Retrofit.APIService;
import com.torvidor.dooralarm.Retrofit.RetrofitClient;
import com.torvidor.dooralarm.Utils.ResourceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewDeviceToGroupActivity extends AppCompatActivity implements DeviceAddGroupInterface {
    private ListView listViewDeviceIntoGroup;
    /**
     * Devices passed in by the launching screen; index i here always pairs with index i in
     * deviceToGroupModels.
     */
    private List<DeviceModel> objectDeviceNotInGroup;
    private DeviceNotInGroupDeviceAdapter deviceNotInGroupDeviceAdapter;

    /**
     * Holds one ticked state per shown device. Each entry starts as (-1, false) and is overwritten
     * by ActionClickDevice, so this list's size must stay equal to objectDeviceNotInGroup.
     */
    private List<DeviceToGroupModels> deviceToGroupModels = new ArrayList<>();
    String TAG = "AddDeviceIntoGroup";
    private String userToken = "", IDGroup;
    /**
     * Ids collected for the pending request; cleared and rebuilt on every submit, then handed to
     * GetDataMoveToGroup.
     */
    private ArrayList<String> id = new ArrayList<>();
    private BroadcastReceiver MyReceiver = null;
    /**
     * Static, so it is shared by every instance of this activity. It is true while the screen is
     * resumed and false after onPause, and the network callback checks it before touching any
     * view.
     */
    static boolean active = false;
    /**
     * Set when a submit starts. It is cleared when nothing is ticked, when the user cancels, or
     * when the request fails or returns a non-OK status, so repeated taps on the finish item send
     * only one request.
     */
    Boolean isClicked = false;
    boolean isClickedOK = false, isClickedCANCEL = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_device_to_devicegroup);
        listViewDeviceIntoGroup = findViewById(R.id.listViewDeviceInGroup);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.item_title_action_bar);
        TextView textView = findViewById(R.id.tvTitle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(android.graphics.Color.WHITE);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        active = true;

        textView.setText(getResources().getString(R.string.add_to_group));
        // The list comes from a serialized intent extra; the loop below calls size() on it, so the
        // launching intent must supply it.
        objectDeviceNotInGroup = (List<DeviceModel>) getIntent().getSerializableExtra("listDeviceNotInGroup");
        IDGroup = getIntent().getStringExtra("idGroup");
        deviceNotInGroupDeviceAdapter = new DeviceNotInGroupDeviceAdapter(NewDeviceToGroupActivity.this, objectDeviceNotInGroup, this);
        listViewDeviceIntoGroup.setAdapter(deviceNotInGroupDeviceAdapter);
        deviceNotInGroupDeviceAdapter.notifyDataSetChanged();
        // Seeds one unchecked entry per device so that ActionClickDevice can call set() by
        // position without going out of range.
        for (int i = 0; i < objectDeviceNotInGroup.size(); i++) {
            deviceToGroupModels.add(new DeviceToGroupModels(-1, false));
        }

    }

    @Override
    protected void onResume() {
        active = true;
        // The receiver is created and registered here and unregistered in onPause, so it listens
        // only while the screen is in the foreground.
        RegisterBroadcastReceiver();
        super.onResume();
    }

    private void RegisterBroadcastReceiver() {
        // Hides the no-internet overlay, if the layout has one, each time the screen resumes and
        // before a new receiver is registered.
        RelativeLayout relativeLayout = findViewById(R.id.rlLoadingErrorInternet);
        if (relativeLayout != null) {
            relativeLayout.setVisibility(View.GONE);
        }
        MyReceiver = new MyBroadcastCheckInternet();
        broadcastIntent();
    }

    public void broadcastIntent() {
        if (MyReceiver != null) {
            registerReceiver(MyReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

    }

    @Override
    public void onPause() {
        active = false;
        // unregisterReceiver throws if the receiver is not registered, so the catch keeps onPause
        // from failing in that case.
        try {
            if (MyReceiver != null) {
                unregisterReceiver(MyReceiver);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_finish, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        this.finish();
        // The exit animation is set right after finish so the screen slides out to the right.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                return (true);
            }
            case R.id.action_finish: {
                // Guards against double taps: while a submit or its confirm dialog is pending,
                // further taps on finish do nothing.
                if (isClicked == false) {
                    isClicked = true;
                    GetDataDeviceAddGroup();
                }

                return (true);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void ActionClickDevice(int position, Boolean clickDevice) {
        // Replaces the entry for the tapped row. Only the check flag is read later, by list index;
        // for example, ticking row 2 of 4 stores (2, true) at index 2.
        deviceToGroupModels.set(position, new DeviceToGroupModels(position, clickDevice));
    }

    public void GetDataDeviceAddGroup() {
        id.clear();
        // Walks the check flags in order, so with rows 0 and 2 of three ticked, id holds the ids
        // of devices 0 and 2, in that order.
        for (int i = 0; i < deviceToGroupModels.size(); i++) {
            if (deviceToGroupModels.get(i).isCheck()) {
                id.add(objectDeviceNotInGroup.get(i).getId());
            }
        }
        if (id != null && id.size() == 0) {

            // When nothing is ticked, a toast is shown and isClicked is cleared, so the finish
            // item works again and no empty request is sent.
            Toast.makeText(NewDeviceToGroupActivity.this, getResources().getString(R.string.null_item), Toast.LENGTH_SHORT).show();
            isClicked = false;
        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(NewDeviceToGroupActivity.this);
            LayoutInflater inflater = getLayoutInflater();
            final View dialogView = inflater.inflate(R.layout.dialog_notification_action, null);
            builder.setView(dialogView);
            final AlertDialog alertDialog = builder.create();
            // The transparent window background lets the custom layout's own background show
            // through.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            // Not cancelable, so the dialog closes only through Cancel or OK.
            alertDialog.setCancelable(false);
            alertDialog.show();
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // The width is applied after show() at 75 percent of the screen; for example, a 1080
            // px wide display gives 810 px.
            int screenWidth = (int) (displayMetrics.widthPixels * 0.75);
            alertDialog.getWindow().setLayout(screenWidth, ActionBar.LayoutParams.WRAP_CONTENT);
            TextView txtMessage = dialogView.findViewById(R.id.txtMessage);
            TextView txtCancel = dialogView.findViewById(R.id.txtCancel);
            TextView txtOk = dialogView.findViewById(R.id.txtOk);
            txtMessage.setText(R.string.alert_add_device_group);
            txtCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isClickedCANCEL) {
                        isClickedCANCEL = true;
                        // Cancelling clears isClicked so the finish item can start a new submit.
                        isClicked = false;
                        alertDialog.dismiss();
                        isClickedCANCEL = false;
                    }
                }
            });
            txtOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isClickedOK) {
                        isClickedOK = true;
                        // The dialog closes before the request is sent, and isClicked stays set
                        // until the response callback settles the outcome.
                        alertDialog.dismiss();
                        // Sends the collected ids with the group id that came from the launching
                        // intent, using a freshly read token.
                        GetDataMoveToGroup(ResourceUtils.GetUserToken(NewDeviceToGroupActivity.this), id, IDGroup);
                        isClickedOK = false;
                    }
                }
            });
        }


    }

    /**
     * Posts all selected ids and the target group in a single call, with a language code derived
     * from the user's saved language. Retrofit delivers the reply to the callback on the main
     * thread.
     */
    public void GetDataMoveToGroup(String token, ArrayList<String> id, String group_id) {
        final APIService apiService = RetrofitClient.GetClient().create(APIService.class);
        Call<ResponseBody> GetDataService;
        int lang = ResourceUtils.GetUserLanguage(NewDeviceToGroupActivity.this);
        GetDataService = apiService.AddMultiDeviceToGroup(token, id, group_id, ResourceUtils.GetUserLanguageCode(lang));
        GetDataService.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                if (response.isSuccessful()) {
                    // If the activity is paused, all UI work is skipped, so no dialog is shown and
                    // isClicked stays set.
                    if (active) {
                        try {
                            // The body is read once as a string, and its JSON status code decides
                            // between closing the screen and showing the server's message.
                            UltisModel object = UltisModel.fromJson(response.body().string());
                            if (object.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)) {
                                // Success closes the screen with the same exit animation as back,
                                // so isClicked is not reset on this path.
                                NewDeviceToGroupActivity.this.finish();
                                overridePendingTransition(R.anim.left_in, R.anim.right_out);
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(NewDeviceToGroupActivity.this);
                                LayoutInflater inflater = getLayoutInflater();
                                final View dialogView = inflater.inflate(R.layout.dialog_notificaton, null);
                                builder.setView(dialogView);
                                final AlertDialog alertDialog = builder.create();
                                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                                alertDialog.setCancelable(false);
                                alertDialog.show();
                                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                                int screenWidth = (int) (displayMetrics.widthPixels * 0.75);
                                alertDialog.getWindow().setLayout(screenWidth, ActionBar.LayoutParams.WRAP_CONTENT);
                                TextView txtMessage = dialogView.findViewById(R.id.txtMessage);
                                TextView txtOk = dialogView.findViewById(R.id.txtOk);

                                // Shows the server's own message text for the rejected request.
                                txtMessage.setText(object.getMessage());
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
                                // A rejected request re-enables the finish item once the message
                                // dialog is up.
                                isClicked = false;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    // An HTTP error status only reopens the finish action; no message is shown.
                    isClicked = false;
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A transport failure likewise only reopens the finish action, without telling the
                // user.
                isClicked = false;
            }
        });
    }


}
