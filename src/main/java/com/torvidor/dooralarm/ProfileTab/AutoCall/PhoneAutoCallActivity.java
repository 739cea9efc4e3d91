/*
 * Keeps two lists of auto-call numbers: phoneModels, which the ListView shows, and
 * phoneOldCustomers, a snapshot of the last list the server confirmed. onResume registers a
 * connectivity receiver and, when a user token is stored, fetches the list, which fills both. A
 * delete first drops the row from phoneModels and redraws, then calls the server; an OK status
 * trims the snapshot, and any other outcome copies the snapshot back. The static active flag, set
 * in onResume and cleared in onPause, makes the network callbacks skip their UI work once the
 * screen has paused.
 */
package com.torvidor.dooralarm.ProfileTab.AutoCall;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.torvidor.dooralarm.Adapter.PhoneAutoCallAdapter;
import com.torvidor.dooralarm.BroadcastReceiver.MyBroadcastCheckInternet;
import com.torvidor.dooralarm.Models.PhoneModel;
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

/**
 * Lists the phone numbers called on an alarm. A long press deletes one (removed at once, put back
 * if the server refuses), the menu opens NewPhoneAutoCallActivity.
 */
public class PhoneAutoCallActivity extends AppCompatActivity {
    private String TAG = "ListPhoneAutoCall";
    /**
     * The rows currently shown. Each fetch replaces this list wholesale, and a delete shrinks it
     * before the server answers, so it can briefly differ from the snapshot below.
     */
    private List<PhoneModel> phoneModels = new ArrayList<>();
    // Last list the server confirmed, used to undo a refused delete
    private List<PhoneModel> phoneOldCustomers = new ArrayList<>();
    private PhoneAutoCallAdapter phoneAutoCallAdapter;
    /**
     * Refreshed from ResourceUtils in every onResume; the delete dialog uses whatever value the
     * last resume read.
     */
    private String userToken;
    private ListView mainListView;
    /**
     * A new receiver is created and registered in each onResume and unregistered in onPause, so
     * registrations stay paired with the visible period.
     */
    private BroadcastReceiver MyReceiver = null;
    /**
     * Stops a fast double tap from opening the add screen twice; onResume clears it when the user
     * comes back.
     */
    Boolean isClicked = false;
    /**
     * Guards the OK button. DeletePhone only enqueues its request and returns, so this flag is
     * cleared again before the server answers.
     */
    boolean isClickedOK = false;
    /**
     * Static, so every instance of this screen shares it. The callbacks check it so that a reply
     * arriving after onPause does not touch the views.
     */
    static boolean active = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gives a white status bar with the light-status-bar flag, which draws dark icons on it.
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take effect.
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(getResources().getColor(R.color.colorWhite));
        setContentView(R.layout.activity_phone_auto_call);
        active = true;
        // Replaces the default title with a custom view. tvTitle lives inside that view, so the
        // lookup must come after setCustomView.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.item_title_action_bar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.me_auto_call));
        mainListView = findViewById(R.id.MainListView);
        // A long press opens a confirm dialog that cannot be cancelled; returning true consumes
        // the press so no normal item click follows.
        mainListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PhoneAutoCallActivity.this);
                View vNew = getLayoutInflater().inflate(R.layout.dialog_notification_action, null);
                builder.setView(vNew);
                AlertDialog alertDialog = builder.create();
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.setCancelable(false);
                alertDialog.show();
                // The width is set after show() to 75% of the screen; for example, a 1080 px wide
                // screen gives (int)(1080 * 0.75) = 810 px. The height wraps the content.
                alertDialog.getWindow().setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.75), ViewGroup.LayoutParams.WRAP_CONTENT);
                TextView txtMessage = vNew.findViewById(R.id.txtMessage);
                TextView txtCancel = vNew.findViewById(R.id.txtCancel);
                TextView txtOk = vNew.findViewById(R.id.txtOk);
                txtMessage.setText(getResources().getString(R.string.sc_dialog_delete_phone_call));
                txtCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
                txtOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!isClickedOK) {
                            isClickedOK = true;
                            alertDialog.dismiss();
                            // The row is found by the position captured at the long press, reading
                            // phoneModels as it stands when OK is tapped.
                            DeletePhone(userToken, phoneModels.get(position).getId());
                            isClickedOK = false;
                        }
                    }
                });
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        // The list is fetched on every resume, so a number added on the add screen shows up here.
        isClicked = false;
        // active is raised before the fetch starts, so the fetch callback will act on the reply.
        active = true;
        RegisterBroadcastReceiver();
        // Without a stored token no fetch is made, and whatever list was last shown stays on
        // screen.
        userToken = ResourceUtils.GetUserToken(this);
        if (userToken != null && !userToken.isEmpty()) {
            GetPhone(userToken);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        active = false;
        // unregisterReceiver throws if the receiver is not registered; the exception is caught and
        // logged so pausing still reaches super.onPause.
        try {
            if (MyReceiver != null)
                unregisterReceiver(MyReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    private void RegisterBroadcastReceiver() {
        // Hides the no-internet overlay on every resume, before a new receiver for
        // CONNECTIVITY_ACTION is registered.
        RelativeLayout rlLoadingErrorInternet = findViewById(R.id.rlLoadingErrorInternet);
        if (rlLoadingErrorInternet != null)
            rlLoadingErrorInternet.setVisibility(View.GONE);
        MyReceiver = new MyBroadcastCheckInternet();
        registerReceiver(MyReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void ShowList() {
        // An empty list detaches the adapter instead of binding an empty one. Otherwise a fresh
        // adapter is built on every call rather than notifying the old one.
        if (phoneModels.size() == 0) {
            mainListView.setAdapter(null);
        } else {
            phoneAutoCallAdapter = new PhoneAutoCallAdapter(PhoneAutoCallActivity.this, phoneModels);
            mainListView.setAdapter(phoneAutoCallAdapter);
        }
    }

    // Puts back the last list the server confirmed
    private void RestorePhones() {
        // Copies the snapshot, so later removals from phoneModels leave it intact for another
        // undo.
        phoneModels = new ArrayList<>(phoneOldCustomers);
        ShowList();
    }

    private void GetPhone(String userToken) {
        APIService service = RetrofitClient.GetClient().create(APIService.class);
        Call<ResponseBody> call = service.GetPhoneAutoCallCustomer(userToken);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Replies that arrive after onPause are dropped without touching the views or the
                // lists.
                if (!active) return;
                if (response.isSuccessful()) {
                    try {
                        // The body stream is read once here, and the same text goes to both the
                        // envelope parser and the list parser.
                        String json = response.body().string();
                        UltisModel ultisModel = UltisModel.fromJson(json);
                        // On a non-OK status both lists are left as they were, and ShowList
                        // redraws the previous rows.
                        if (ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)) {
                            phoneModels = PhoneModel.GetDataFromJson(json);
                            // Guards the size() call in ShowList against a null list from the
                            // parser.
                            if (phoneModels == null) phoneModels = new ArrayList<>();
                            // A separate copy, so the removal done ahead of the server in
                            // DeletePhone does not also shrink the snapshot.
                            phoneOldCustomers = new ArrayList<>(phoneModels);
                        }
                        ShowList();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A non-2xx HTTP reply empties the view but keeps phoneModels, so a later
                    // ShowList can bring the rows back.
                    mainListView.setAdapter(null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (active) mainListView.setAdapter(null);
            }
        });
    }

    private void DeletePhone(String userToken, String id) {
        // Removes the row before the request is sent: the first row with a matching id goes, and
        // the break leaves any duplicate further down. For example, with rows whose ids are 1, 2
        // and 3, deleting 2 shows 1 and 3 at once. An OK reply then trims the snapshot to 1 and 3
        // as well, while any refusal copies 1, 2 and 3 back.
        for (int i = 0; i < phoneModels.size(); i++) {
            if (phoneModels.get(i).getId().equals(id)) {
                phoneModels.remove(i);
                break;
            }
        }
        ShowList();
        APIService service = RetrofitClient.GetClient().create(APIService.class);
        // The lang field is derived from the saved user language through ResourceUtils.
        String languageCode = ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(this));
        Call<ResponseBody> call = service.DeletePhoneAutoCall(userToken, id, languageCode);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // If the screen has paused, the reply is ignored entirely: phoneModels keeps the
                // row removed and the snapshot keeps it, until the fetch on the next resume
                // replaces both.
                if (!active) return;
                if (response.isSuccessful()) {
                    try {
                        UltisModel ultisModel = UltisModel.fromJson(response.body().string());
                        // Only an OK status commits the delete, by removing the same id from the
                        // snapshot.
                        if (ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)) {
                            for (int i = 0; i < phoneOldCustomers.size(); i++) {
                                if (phoneOldCustomers.get(i).getId().equals(id)) {
                                    phoneOldCustomers.remove(i);
                                    break;
                                }
                            }
                        } else {
                            // When the server refuses, the rows come back and the server's message
                            // is shown.
                            RestorePhones();
                            ShowMessage(ultisModel.getMessage());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A body that cannot be read is treated as a failure and rolls back, with
                        // no message shown.
                        RestorePhones();
                    }
                } else {
                    // A non-2xx reply rolls back without a message.
                    RestorePhones();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A failed call rolls back only while the screen is still active.
                if (active) RestorePhones();
            }
        });
    }

    private void ShowMessage(String message) {
        // A single-button dialog: setCancelable(false) stops the back key and outside taps from
        // closing it, so only OK closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(PhoneAutoCallActivity.this);
        View view = getLayoutInflater().inflate(R.layout.dialog_notificaton, null);
        builder.setView(view);
        AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setCancelable(false);
        alertDialog.show();
        alertDialog.getWindow().setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.75), ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView txtMessage = view.findViewById(R.id.txtMessage);
        TextView txtOk = view.findViewById(R.id.txtOk);
        txtMessage.setText(message);
        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Finishes and applies the reverse slide, the opposite of the right_in and left_out
        // animations used when opening the add screen.
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_phone, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.add_phone:
                // Only the first tap before the next onResume opens NewPhoneAutoCallActivity.
                // Returning from that screen triggers onResume, which fetches the list again.
                if (!isClicked) {
                    isClicked = true;
                    startActivity(new Intent(PhoneAutoCallActivity.this, NewPhoneAutoCallActivity.class));
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
