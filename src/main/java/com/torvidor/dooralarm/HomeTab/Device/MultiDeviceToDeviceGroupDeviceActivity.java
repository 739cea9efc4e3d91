/*
 * Lists the user's device groups so that a batch of devices, passed in by id, can be moved into
 * one group. onCreate reads the "Ids" list from the intent, and initData requests all groups with
 * the stored user token. A successful, non-empty reply fills the ListView through
 * DeviceGroupAdapter, which calls back into ActionMoveToGroup when a group is picked. After the
 * user confirms, GetDataMoveToGroup sends the ids and the chosen group id, and closes the screen
 * on an OK status. The static active flag is set in onCreate and onResume and cleared in onPause,
 * and both response handlers skip their UI work while it is false.
 */
package com.torvidor.dooralarm.HomeTab.Device;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.torvidor.dooralarm.Adapter.DeviceGroupAdapter;
import com.torvidor.dooralarm.BroadcastReceiver.MyBroadcastCheckInternet;
import com.torvidor.dooralarm.HomeTab.DeviceGroup.DeviceToGroupDeviceInterface;
import com.torvidor.dooralarm.Models.GroupDeviceModel;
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

public class MultiDeviceToDeviceGroupDeviceActivity extends AppCompatActivity implements DeviceToGroupDeviceInterface {

    /**
     * Built only after a group list arrives; until then the ListView has no adapter.
     */
    private DeviceGroupAdapter deviceGroupAdapter;

    private ListView listGroup;
    private String userToken = "";
    /**
     * Replaced in onCreate by the "Ids" extra and sent unchanged as the device list when a group
     * is confirmed.
     */
    private ArrayList<String> id = new ArrayList<>();

    /**
     * Recreated on every resume and unregistered in onPause, so each registration is paired with
     * one unregistration.
     */
    private BroadcastReceiver MyReceiver = null;
    /**
     * Static, so it is shared by every instance of this activity rather than held per screen.
     */
    static boolean active = false;

    /**
     * Blocks a second confirmation dialog; it is cleared by Cancel, by onResume, and by a failed
     * or non-OK move.
     */
    private boolean isClicked = false;

    /**
     * Set and cleared inside the same click handler; one field is shared by the OK buttons of
     * every dialog here.
     */
    boolean isClickedOK = false;
    boolean isClickedCANCEL = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // These three calls let the window paint the status bar, switch its icons to dark and
        // colour it white.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(getResources().getColor(R.color.colorWhite));

        setContentView(R.layout.activity_multi_device_to_devicegroup);
        // Set before the group request starts so that its response is not skipped.
        active = true;
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // tvTitle belongs to this custom action bar view, so this call must come before the
        // findViewById below.
        getSupportActionBar().setCustomView(R.layout.item_title_action_bar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.add_to_group));

        listGroup = findViewById(R.id.listGroup);

        id = getIntent().getStringArrayListExtra("Ids");

        // Runs once per creation; returning from another screen does not reload the groups.
        initData();

    }

    private void initData() {
        try {
            this.userToken = ResourceUtils.GetUserToken(this);
            // Without a non-empty token no request is sent, and the list stays empty with no
            // message.
            if (this.userToken != null && !this.userToken.isEmpty()) {
                GetGroup(userToken);
            }
        } catch (Exception ex) {
            // An exception while reading the token is only printed, which leaves the list empty.
            ex.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        // Resetting here lets a new move begin after the user comes back to the screen.
        isClicked = false;
        active = true;
        RegisterBroadcastReceiver();
        super.onResume();
    }

    private void RegisterBroadcastReceiver() {

        // Hidden on each resume; this method only hides it and never shows it.
        RelativeLayout rlLoadingErrorInternet = findViewById(R.id.rlLoadingErrorInternet);

        if (rlLoadingErrorInternet != null) {
            rlLoadingErrorInternet.setVisibility(View.GONE);
        }

        MyReceiver = new MyBroadcastCheckInternet();
        broadcastIntent();

    }

    public void broadcastIntent() {
        // Does nothing until a receiver has been created, so calling this before
        // RegisterBroadcastReceiver registers nothing.
        if (MyReceiver != null) {
            // Listens for the system connectivity-change broadcast.
            registerReceiver(MyReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @Override
    public void onPause() {
        // Cleared before unregistering, so responses that arrive from now on skip their UI work.
        active = false;
        try {
            // An exception from unregistering is printed and swallowed so that super.onPause still
            // runs.
            if (MyReceiver != null) {
                unregisterReceiver(MyReceiver);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onPause();
    }

    private void GetGroup(String userToken) {
        // The call is asynchronous; the result is handled later, after onCreate has returned.
        RetrofitClient.GetClient().create(APIService.class).GetAllGroup(userToken).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    // Non-2xx replies and replies that arrive while the screen is paused are
                    // dropped with no message.
                    if (active) {
                        try {
                            // The body is read once into a string because it is parsed twice: once
                            // as the status wrapper and once as the group list.
                            String result = response.body().string();
                            UltisModel ultisModel = UltisModel.fromJson(result);

                            List<GroupDeviceModel> list = GroupDeviceModel.GetDataFromJson(result);

                            // Groups are shown only when the status matches STATUS_CODE_OK and at
                            // least one group exists. An OK reply with zero groups, or any other
                            // status, shows the notice instead.
                            if (ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK) && list != null && list.size() > 0) {
                                // The activity is passed both as the context and as the listener
                                // that receives ActionMoveToGroup.
                                deviceGroupAdapter = new DeviceGroupAdapter(MultiDeviceToDeviceGroupDeviceActivity.this, list, MultiDeviceToDeviceGroupDeviceActivity.this);
                                listGroup.setAdapter(deviceGroupAdapter);
                                deviceGroupAdapter.notifyDataSetChanged();
                            } else {
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MultiDeviceToDeviceGroupDeviceActivity.this);
                                View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_notificaton, null);
                                alertDialogBuilder.setView(dialogLayout);

                                final AlertDialog alertDialog = alertDialogBuilder.create();
                                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                // The dialog cannot be cancelled, so txtOk is the only way to
                                // close it.
                                alertDialog.setCancelable(false);
                                alertDialog.show();

                                // The dialog takes three quarters of the screen width; for
                                // example, a 1080 px wide screen gives 810 px, with the fraction
                                // truncated by the int cast.
                                int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);

                                alertDialog.getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);

                                TextView txtMessage = dialogLayout.findViewById(R.id.txtMessage);
                                TextView txtOk = dialogLayout.findViewById(R.id.txtOk);

                                txtMessage.setText(getResources().getString(R.string.add_device_null_group));

                                txtOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (!isClickedOK) {
                                            isClickedOK = true;
                                            alertDialog.dismiss();
                                            isClickedOK = false;
                                        }
                                    }
                                });
                            }
                        } catch (IOException e) {
                            // If the body cannot be read, the error is printed and nothing is
                            // shown.
                            e.printStackTrace();
                        }

                    }
                }
            }

            // A network failure is ignored, so the list stays empty with no notice.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
        // Called after finish so that the exit uses the slide animations.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow behaves the same as the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called by the adapter with the picked group's id, and asks for confirmation before sending
     * anything.
     */
    @Override
    public void ActionMoveToGroup(final String idGroup) {
        // While a confirmation or a move request is pending, further group taps are ignored.
        if (!isClicked) {
            isClicked = true;

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = getLayoutInflater().inflate(R.layout.dialog_notification_action, null);

            builder.setView(view);
            final AlertDialog alertDialog = builder.create();

            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Not cancelable, so only Cancel, or the outcome of OK, can release isClicked.
            alertDialog.setCancelable(false);
            alertDialog.show();

            int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);

            alertDialog.getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);

            TextView txtMessage = view.findViewById(R.id.txtMessage);
            TextView txtCancel = view.findViewById(R.id.txtCancel);
            TextView txtOk = view.findViewById(R.id.txtOk);

            txtMessage.setText(R.string.alert_move_group);

            txtCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isClickedCANCEL) {
                        isClickedCANCEL = true;
                        // Cancel releases the guard so that another group can be chosen.
                        isClicked = false;
                        alertDialog.dismiss();
                        isClickedCANCEL = false;
                    }
                }
            });

            txtOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isClickedOK) {
                        isClickedOK = true;
                        // OK leaves isClicked set; only the request's outcome or a later onResume
                        // clears it.
                        alertDialog.dismiss();
                        // The token is read again here rather than taken from the cached userToken
                        // field.
                        GetDataMoveToGroup(ResourceUtils.GetUserToken(MultiDeviceToDeviceGroupDeviceActivity.this), id, idGroup);
                        isClickedOK = false;
                    }
                }
            });
        }
    }

    /**
     * ids are the device ids and id is the target group id; the language code is derived from the
     * user's saved language.
     */
    public void GetDataMoveToGroup(String token, final ArrayList<String> ids, String id) {
        RetrofitClient.GetClient().create(APIService.class).AddMultiDeviceToGroup(token, ids, id, ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(this))).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    // A successful reply that arrives while the screen is paused leaves isClicked
                    // set until the next onResume.
                    if (active) {
                        try {
                            String result = response.body().string();
                            UltisModel ultisModel = UltisModel.fromJson(result);

                            if (ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)) {

                                // On an OK status the screen closes without any confirmation
                                // message.
                                MultiDeviceToDeviceGroupDeviceActivity.this.finish();

                            } else {
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MultiDeviceToDeviceGroupDeviceActivity.this);
                                View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_notificaton, null);
                                alertDialogBuilder.setView(dialogLayout);

                                final AlertDialog alertDialog = alertDialogBuilder.create();
                                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                alertDialog.setCancelable(false);
                                alertDialog.show();

                                int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);

                                alertDialog.getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);

                                TextView txtMessage = dialogLayout.findViewById(R.id.txtMessage);
                                TextView txtOk = dialogLayout.findViewById(R.id.txtOk);

                                // Shows the message text that the server returned with the non-OK
                                // status.
                                txtMessage.setText(ultisModel.getMessage());

                                txtOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (!isClickedOK) {
                                            isClickedOK = true;
                                            alertDialog.dismiss();
                                            isClickedOK = false;
                                        }
                                    }
                                });
                                // Released after the error dialog opens so that the user can pick
                                // a group again.
                                isClicked = false;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // An HTTP error code releases the guard without showing any message.
                    isClicked = false;
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure likewise releases the guard silently.
                isClicked = false;
            }
        });
    }

}
