/*
 * Takes the device MAC address from the KEY_MAC_DEVICE extra and the user token from
 * ResourceUtils, then uses them in two APIService calls: GetListShareDevice fills the list of
 * numbers the device is shared with, and GetShareDevice shares it with a new number. The list is
 * fetched on every resume when a token is saved, and again after each share whose status is
 * STATUS_CODE_OK. Replies update the screen only while the static active flag is true, that is
 * between onResume and onPause, and isClickedBtn guards the confirm button.
 */
package com.torvidor.dooralarm.HomeTab.Device.DeviceDetailSetting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.torvidor.dooralarm.Adapter.PhoneSharedDevicesAdapter;
import com.torvidor.dooralarm.BroadcastReceiver.MyBroadcastCheckInternet;
import com.torvidor.dooralarm.Models.PhoneSharedModel;
import com.torvidor.dooralarm.Models.UltisModel;
import com.torvidor.dooralarm.R;
import com.torvidor.dooralarm.Retrofit.APIService;
import com.torvidor.dooralarm.Retrofit.RetrofitClient;
import com.torvidor.dooralarm.Utils.ResourceUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shares a device (known by its MAC address) with another account's phone number and lists the
 * numbers it is already shared with.
 */
public class DeviceDetailShareSettingActivity extends AppCompatActivity {
    /**
     * Tag for the log line written when the list request fails.
     */
    String TAG = "DeviceShareActivity";
    private EditText edtPhoneNum;
    private Button btnConfirm;
    private ListView listPhoneShared;
    /**
     * Read again in each onResume and used by both requests; the share request uses whatever value
     * was last read.
     */
    private String userToken;
    /**
     * Fixed for the life of the screen; every request is about this one device.
     */
    private String macDevice;
    private BroadcastReceiver MyReceiver = null;
    /**
     * Static, so shared by all instances; true from onCreate or onResume until onPause, and
     * checked by each callback before it touches views.
     */
    static boolean active = false;
    // Blocks a second share request until the first one is answered
    private boolean isClickedBtn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(getResources().getColor(R.color.colorWhite));
        setContentView(R.layout.activity_device_detail_share_setting);
        active = true;
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.item_title_action_bar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.device_setting_info_menu_view_device_share);
        macDevice = getIntent().getStringExtra(ResourceUtils.KEY_MAC_DEVICE);
        edtPhoneNum = findViewById(R.id.edtPhoneNum);
        btnConfirm = findViewById(R.id.btnConfirm);
        listPhoneShared = findViewById(R.id.listPhoneShared);
        ConstraintLayout mainLayout = findViewById(R.id.mainLayout);
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is trimmed before checking; an empty number and one that
                // ResourceUtils.isValidPhoneNum rejects get different messages and send nothing.
                String phone = edtPhoneNum.getText().toString().trim();
                closeKeyboard();
                if (phone.isEmpty()) {
                    Toast.makeText(DeviceDetailShareSettingActivity.this, R.string.error_empty_phone, Toast.LENGTH_SHORT).show();
                } else if (!ResourceUtils.isValidPhoneNum(phone)) {
                    Toast.makeText(DeviceDetailShareSettingActivity.this, R.string.device_info_setting_share_error_phone, Toast.LENGTH_SHORT).show();
                } else if (!isClickedBtn) {
                    isClickedBtn = true;
                    ShareDevice(phone);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        active = true;
        // A request left unanswered when the screen was paused no longer blocks the button after
        // returning.
        isClickedBtn = false;
        RegisterBroadcastReceiver();
        super.onResume();
        // Reloading here refreshes the list whenever the screen comes back to the front; without a
        // saved token the list is not requested and stays as it was.
        userToken = ResourceUtils.GetUserToken(this);
        if (userToken != null && !userToken.isEmpty()) {
            GetListShare();
        }
    }

    @Override
    public void onPause() {
        active = false;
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
     * Hides the no-internet overlay, which may be absent from the layout, and registers a new
     * connectivity receiver that onPause removes.
     */
    private void RegisterBroadcastReceiver() {
        RelativeLayout rlLoadingErrorInternet = findViewById(R.id.rlLoadingErrorInternet);
        if (rlLoadingErrorInternet != null) {
            rlLoadingErrorInternet.setVisibility(View.GONE);
        }
        MyReceiver = new MyBroadcastCheckInternet();
        registerReceiver(MyReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Converts the saved user language into the code sent with each request.
     */
    private String LanguageCode() {
        return ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(this));
    }

    private void GetListShare() {
        APIService service = RetrofitClient.GetClient().create(APIService.class);
        Call<ResponseBody> call = service.GetListShareDevice(userToken, macDevice, LanguageCode());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful() && active) {
                    try {
                        // The body can be read only once, so it is kept in a string and parsed
                        // twice: UltisModel for the status and PhoneSharedModel for the rows.
                        String data = response.body().string();
                        UltisModel ultisModel = UltisModel.fromJson(data);
                        List<PhoneSharedModel> phones = PhoneSharedModel.GetDataFromJson(data);
                        // The adapter has one view type per row, so an empty list gets no adapter
                        if (ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK) && phones != null && phones.size() > 0) {
                            listPhoneShared.setAdapter(new PhoneSharedDevicesAdapter(DeviceDetailShareSettingActivity.this, phones));
                        } else {
                            // Clearing the adapter empties the view, so a non-OK status or an
                            // empty list leaves no stale rows on screen.
                            listPhoneShared.setAdapter(null);
                        }
                    } catch (IOException e) {
                        // An unreadable body leaves the list as it was.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, "GetListShareDevice fail");
            }
        });
    }

    private void ShareDevice(String phone) {
        APIService service = RetrofitClient.GetClient().create(APIService.class);
        Call<ResponseBody> call = service.GetShareDevice(userToken, macDevice, phone, LanguageCode());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Released on any reply, before checking it, so even a rejected share allows
                // another try.
                isClickedBtn = false;
                if (response.isSuccessful() && active) {
                    try {
                        UltisModel ultisModel = UltisModel.fromJson(response.body().string());
                        // Only an accepted share clears the field and reloads the list; the reload
                        // runs while the dialog below is showing.
                        if (ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)) {
                            edtPhoneNum.setText("");
                            GetListShare();
                        }
                        // The server's message is shown whatever the status.
                        ShowMessage(ultisModel.getMessage());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure shows nothing and only re-enables sharing.
                isClickedBtn = false;
            }
        });
    }

    /**
     * Shows a non-cancelable dialog 75% of the screen wide (e.g. 1080 px gives 810 px) whose OK
     * text only closes it.
     */
    private void ShowMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_notificaton, null);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.show();
        dialog.getWindow().setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.75), WindowManager.LayoutParams.WRAP_CONTENT);
        TextView txtMessage = view.findViewById(R.id.txtMessage);
        TextView txtOk = view.findViewById(R.id.txtOk);
        txtMessage.setText(message);
        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void closeKeyboard() {
        // No focused view means no keyboard to hide.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed() {
        // Only finishes, returning to whichever screen opened this one.
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar up arrow arrives with this id and acts like back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
