/*
 * Lists the user's auto-SMS phone numbers from the server. A long press removes a number, and the
 * add menu item opens NewPhoneAutoSMSActivity. GetPhone loads the list into phoneModels and copies
 * it into phoneOldCustomers as a snapshot. DeletePhone removes the number from phoneModels at
 * once, then asks the server, and on rejection or failure rebuilds phoneModels from the snapshot.
 * The list reloads on every onResume, so a number added on the other screen appears on return, and
 * the static active flag lets callbacks skip UI work once the screen is paused.
 */
package com.torvidor.dooralarm.ProfileTab.AutoSMS;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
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

public class PhoneAutoSMSActivity extends AppCompatActivity {
    private String TAG = "ListphoneAutoCall";
    /**
     * Backs the adapter and mirrors what the list view shows. Each successful load replaces it
     * whole, while deletes and rollbacks edit it in place.
     */
    private List<PhoneModel> phoneModels = new ArrayList<>();
    //Để phục vụ cho xóa số điện thoại
    private List<PhoneModel> phoneOldCustomers = new ArrayList<>();
    private PhoneAutoCallAdapter listPhoneAutoSMSAdapter;
    private String userToken;
    private ListView mainListView;
    private BroadcastReceiver MyReceiver = null;
    /**
     * Blocks opening the add screen twice; it is cleared in onResume and by the delete dialog's
     * Cancel.
     */
    Boolean isClicked = false;
    boolean isClickedOK = false;
    boolean isClickedCANCEL = false;
    /**
     * Static, shared by all instances of this activity; true from onCreate or onResume until
     * onPause.
     */
    static boolean active = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        //Let the window draw the system bar backgrounds
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        //change the color of the status bar
        //Sets the color of the status bar to color. This method only takes effect if the app is drawing the system bar backgrounds with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS.
        window.setStatusBarColor(this.getResources().getColor(R.color.colorWhite));
        setContentView(R.layout.activity_phone_auto_call);
        active = true;
        //Đưa phần title bar trong thiết kế actionchart vỡi dạng sau
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.item_title_action_bar);
        //For the icon "<"
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.me_auto_sms));

        mainListView = findViewById(R.id.MainListView);

        // Loads the list here when a token is stored; onResume runs the same load.
        initData();
        mainListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PhoneAutoSMSActivity.this);
                LayoutInflater inflater = PhoneAutoSMSActivity.this.getLayoutInflater();
                View vNew = inflater.inflate(R.layout.dialog_notification_action, null);
                builder.setView(vNew);
                AlertDialog alertDialog = builder.create();
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.setCancelable(false);
                alertDialog.show();
                // Width is 75% of the screen width, so 720 px gives 540. It is set after show() so
                // it applies to the shown window.
                int mWidth = (int) getResources().getDisplayMetrics().widthPixels;
                mWidth = (int) (mWidth * 0.75);
                alertDialog.getWindow().setLayout(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

                TextView txtMessage = vNew.findViewById(R.id.txtMessage);
                TextView txtCancel = vNew.findViewById(R.id.txtCancel);
                TextView txtOk = vNew.findViewById(R.id.txtOk);
                txtMessage.setText(getResources().getString(R.string.dialog_delete_phone));

                txtCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isClickedCANCEL) {
                            isClickedCANCEL = true;
                            // Cancel also clears isClicked, which re-enables the add menu item.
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
                            // The dialog closes before the delete starts, and DeletePhone changes
                            // the list straight away without waiting for the server.
                            alertDialog.dismiss();
                            DeletePhone(userToken, phoneModels.get(position).getId());
                            isClickedOK = false;
                        }
                    }
                });
                // Returning true consumes the long press, so no normal item click follows it.
                return true;
            }
        });
    }

    /**
     * Registers MyReceiver for the connectivity-change action; nothing is registered while
     * MyReceiver is null.
     */
    public void broadcastIntent() {
        if (MyReceiver != null)
            registerReceiver(MyReceiver, new IntentFilter(
                    "android.net.conn.CONNECTIVITY_CHANGE"));
    }

    @Override
    public void onPause() {
        active = false;
        // unregisterReceiver throws for a receiver that is not registered, and the catch keeps
        // onPause from crashing.
        try {
            if (MyReceiver != null)
                unregisterReceiver(MyReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * Deletes optimistically. It removes the first entry with a matching id from phoneModels and
     * refreshes the view, then sends the request even if no local entry matched. For example,
     * deleting B from [A, B, C] shows [A, C] while the snapshot still holds [A, B, C]. A rejection
     * or failure rebuilds [A, B, C], and success shrinks the snapshot to [A, C].
     */
    private void DeletePhone(String userToken, String id) {
        int index = -1;
        for (int i = 0; i < phoneModels.size(); i++) {
            if (phoneModels.get(i).getId().equals(id)) {
                index = i;
                break;
            }
        }

        if (index > -1) {
            phoneModels.remove(index);
            // An empty list detaches the adapter instead of keeping an empty one; otherwise the
            // adapter is reattached and notified.
            if (phoneModels != null && phoneModels.size() == 0) {
                mainListView.setAdapter(null);
            } else {
                mainListView.setAdapter(listPhoneAutoSMSAdapter);
                listPhoneAutoSMSAdapter.notifyDataSetChanged();
            }
        }

        // The request carries the user's language code along with the id that was passed in.
        final APIService service = RetrofitClient.GetClient().create(APIService.class);
        String languageCode = ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(this));
        //Sync data to the server
        Call<ResponseBody> call = service.DeletePhoneAutoSms(userToken, id, languageCode);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    if (active)
                        try {
                            String json = response.body().string();
                            UltisModel ultisModel = UltisModel.fromJson(json);
                            // The server accepted, so the deleted number leaves the snapshot that
                            // later rollbacks use; numbers still being deleted stay in it.
                            if (ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)) {
                                for (int i = 0; i < phoneOldCustomers.size(); i++) {
                                    if (phoneOldCustomers.get(i).getId().equals(id)) {
                                        phoneOldCustomers.remove(i);
                                        break;
                                    }
                                }
                            } else {
                                // Thông báo lỗi cho người dùng
                                AlertDialog.Builder builder = new AlertDialog.Builder(PhoneAutoSMSActivity.this);
                                LayoutInflater inflater = getLayoutInflater();
                                View view = inflater.inflate(R.layout.dialog_notificaton, null);
                                builder.setView(view);
                                AlertDialog alertDialog = builder.create();
                                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                alertDialog.setCancelable(false);
                                alertDialog.show();
                                int mWidth = (int) getResources().getDisplayMetrics().widthPixels;
                                mWidth = (int) (mWidth * 0.75);
                                alertDialog.getWindow().setLayout(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

                                TextView txtMessage = view.findViewById(R.id.txtMessage);
                                TextView txtOk = view.findViewById(R.id.txtOk);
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
                                // Rollback clears the list and refills it from the snapshot. Every
                                // number not yet confirmed deleted comes back, including ones from
                                // other deletes still pending.
                                if (phoneModels != null && phoneModels.size() > 0) {
                                    phoneModels.clear();
                                }
                                phoneModels.addAll(phoneOldCustomers);
                                if (phoneModels != null && phoneModels.size() == 0) {
                                    mainListView.setAdapter(null);
                                } else {
                                    mainListView.setAdapter(listPhoneAutoSMSAdapter);
                                    listPhoneAutoSMSAdapter.notifyDataSetChanged();
                                }
                            }
                        } catch (IOException e) {
                            // An IOException while reading the body is only printed, and the list
                            // keeps the optimistic removal.
                            e.printStackTrace();
                        }
                } else {
                    // An HTTP error restores the snapshot the same way, but only while the screen
                    // is active.
                    if (active) {
                        if (phoneModels != null && phoneModels.size() > 0) {
                            phoneModels.clear();
                        }
                        phoneModels.addAll(phoneOldCustomers);
                        if (phoneModels != null && phoneModels.size() == 0) {
                            mainListView.setAdapter(null);
                        } else {
                            mainListView.setAdapter(listPhoneAutoSMSAdapter);
                            listPhoneAutoSMSAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure also restores the snapshot, again only while active.
                if (active) {
                    if (phoneModels != null && phoneModels.size() > 0) {
                        phoneModels.clear();
                    }
                    phoneModels.addAll(phoneOldCustomers);
                    if (phoneModels != null && phoneModels.size() == 0) {
                        mainListView.setAdapter(null);
                    } else {
                        mainListView.setAdapter(listPhoneAutoSMSAdapter);
                        listPhoneAutoSMSAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Loads only when a non-empty token is stored; any exception while reading it is caught and
     * printed.
     */
    private void initData() {
        try {
            userToken = ResourceUtils.GetUserToken(this);
            if (userToken != null && !userToken.isEmpty()) {
                GetPhone(userToken);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fetches the list with the token. A non-empty result replaces phoneModels, refreshes the
     * snapshot and builds a new adapter, and every other outcome while active leaves the view
     * without an adapter.
     */
    private void GetPhone(String userToken) {
        final APIService service = RetrofitClient.GetClient().create(APIService.class);
        //Load the phone list from the server
        final Call<ResponseBody> call = service.GetPhoneAutoSmsCustomer(userToken);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    if (active)
                        try {
                            String json = response.body().string();
                            UltisModel.fromJson(json);
                            // The list object is replaced rather than filled, so a new adapter is
                            // built below to show it.
                            phoneModels = PhoneModel.GetDataFromJson(json);
                            if (phoneModels != null && phoneModels.size() > 0) {
                                if (phoneOldCustomers != null && phoneOldCustomers.size() > 0) {
                                    phoneOldCustomers.clear();
                                }
                                // The snapshot receives the same elements but is a separate list,
                                // so removing from phoneModels leaves it intact.
                                phoneOldCustomers.addAll(phoneModels);
                                mainListView.setVisibility(View.VISIBLE);
                                listPhoneAutoSMSAdapter = new PhoneAutoCallAdapter(PhoneAutoSMSActivity.this, phoneModels);
                                mainListView.setAdapter(listPhoneAutoSMSAdapter);
                                listPhoneAutoSMSAdapter.notifyDataSetChanged();
                            } else {
                                // An empty result detaches the adapter and leaves an empty view,
                                // and the snapshot is not touched.
                                mainListView.setAdapter(null);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                } else {
                    if (active) {
                        mainListView.setAdapter(null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (active) {
                    mainListView.setAdapter(null);
                }
            }
        });
    }

    private void RegisterBroadcastReceiver() {
        // Hides the no-internet overlay if the layout has one, then creates a fresh receiver and
        // registers it; onPause removes it.
        RelativeLayout progressBar2 = findViewById(R.id.rlLoadingErrorInternet);
        if (progressBar2 != null)
            progressBar2.setVisibility(View.GONE);
        MyReceiver = new MyBroadcastCheckInternet();
        broadcastIntent();
    }

    @Override
    protected void onResume() {
        // Coming back from the add screen re-enables the add item, and the reload below shows any
        // new number.
        isClicked = false;
        active = true;
        RegisterBroadcastReceiver();
        try {
            userToken = ResourceUtils.GetUserToken(this);
            if (userToken != null && !userToken.isEmpty()) {
                GetPhone(userToken);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.menu_add_phone, menu);

        // Returning true shows the menu with the add item.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        switch (id) {
            case R.id.add_phone:
                // isClicked stops a double tap from opening the add screen twice, and the slide-in
                // animation plays on opening.
                if (!isClicked) {
                    isClicked = true;
                    startActivity(new Intent(PhoneAutoSMSActivity.this, NewPhoneAutoSMSActivity.class));
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
                return true;
            case android.R.id.home:
                // The "<" icon closes the screen with the same slide-out as the back key.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }
}
