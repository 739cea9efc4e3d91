/*
 * Lists the user's saved addresses from the server. The user can open one for editing, add one
 * from the menu, or delete one with a long press. Every resume re-fetches the list with the stored
 * token and language code. arrAddress feeds the adapter, and arrOldAddress holds the last
 * server-confirmed copy. Deletion is optimistic: the row is removed locally before the request is
 * sent. An OK status commits the snapshot, while any other outcome restores arrAddress from it.
 * The static active flag, cleared on pause, keeps late callbacks off the views, and a connectivity
 * receiver lives from resume to pause.
 */
package com.torvidor.dooralarm.ProfileTab.Address;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.torvidor.dooralarm.Adapter.AddressProfileAdapter;
import com.torvidor.dooralarm.BroadcastReceiver.MyBroadcastCheckInternet;
import com.torvidor.dooralarm.Models.AddressModel;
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
 * State is per instance except active, which is static and shared by all instances of this
 * activity.
 */
public class AddressProfileActivity extends AppCompatActivity {
    private ListView mainListView;
    /**
     * Recreated on every successful non-empty fetch and null until the first one; delete and
     * rollback reuse it.
     */
    private AddressProfileAdapter addressProfileAdapter;
    private Menu mainMenu;
    private String TAG = "AddressListActivity";
    /**
     * The same list object the adapter renders, so it is changed in place and followed by
     * notifyDataSetChanged or an adapter reset.
     */
    private ArrayList<AddressModel> arrAddress = new ArrayList<>();
    /**
     * Snapshot of the list as last confirmed by the server; delete rollbacks copy it back into
     * arrAddress.
     */
    private ArrayList<AddressModel> arrOldAddress = new ArrayList<>();
    private BroadcastReceiver MyReceiver = null;
    static boolean active = false;
    /**
     * Stops the add menu from opening a second new-address screen; it is reset in onResume and by
     * the delete dialog's cancel.
     */
    Boolean isClicked = false;
    boolean isClickedOK = false;
    boolean isClickedCANCEL = false;


    /**
     * Sets up the status bar, the custom title and the list handlers, then starts a first fetch.
     * onResume also calls initData, so the list is requested twice on first launch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // finally change the color
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(this.getResources().getColor(R.color.colorWhite));
        setContentView(R.layout.activity_address_profile);

        active = true;
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.item_title_action_bar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.me_tab_menu_view_address));

        mainListView = findViewById(R.id.MainListView);
        initData();

        mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The list is disabled so a second tap can't open another edit screen before this
                // one appears; onResume re-enables it.
                mainListView.setEnabled(false);
                // pos indexes arrAddress directly, which lines up because the adapter is built
                // over that same list.
                AddressModel customerAddress = (AddressModel) arrAddress.get(pos);
                Intent intent = new Intent(AddressProfileActivity.this,
                        EditAddressDetailProfileActivity.class);
                // The tapped AddressModel is passed to the edit screen under the key
                // customerAddress; edits show up through the re-fetch in onResume.
                intent.putExtra("customerAddress", customerAddress);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        mainListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int pos, long l) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(AddressProfileActivity.this);
                LayoutInflater inflater = getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.dialog_notification_action, null);
                builder.setView(dialogView);
                final AlertDialog alertDialog = builder.create();
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.setCancelable(false);
                alertDialog.show();

                // The dialog is 75% of the screen width, for example 720 px gives 540 px.
                int screenSize = getResources().getDisplayMetrics().widthPixels;
                int dialogWindth = (int) (screenSize * 0.75);

                alertDialog.getWindow().setLayout(dialogWindth, WindowManager.LayoutParams.WRAP_CONTENT);

                TextView txtMessage = dialogView.findViewById(R.id.txtMessage);
                TextView txtCancel = dialogView.findViewById(R.id.txtCancel);
                TextView txtOk = dialogView.findViewById(R.id.txtOk);

                txtMessage.setText(R.string.dialog_delete_address);

                txtCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isClickedCANCEL) {
                            isClickedCANCEL = true;
                            // Cancel also clears isClicked, which unblocks the add menu.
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
                            alertDialog.dismiss();
                            // pos is looked up in arrAddress when OK is tapped, and the id found
                            // there is the one sent for deletion.
                            DeleteAdress(ResourceUtils.GetUserToken(AddressProfileActivity.this),arrAddress.get(pos).getId());
                            isClickedOK = false;
                        }
                    }
                });
                return true;
            }
        });
    }

    /**
     * Reached after create and on every return from the edit or new-address screens. It re-enables
     * the list, unblocks the add menu, re-fetches the addresses and registers the connectivity
     * receiver.
     */
    @Override
    protected void onResume() {
        mainListView.setEnabled(true);
        isClicked = false;
        active = true;
        super.onResume();
        initData();

        RegisterBroadcastReceiver();
    }

    /**
     * Hides the no-internet overlay if present and registers a fresh receiver, paired with the
     * unregister in onPause.
     */
    private void RegisterBroadcastReceiver() {
        @SuppressLint("WrongViewCast") RelativeLayout rlLoadingErrorInternet = (RelativeLayout) findViewById(R.id.rlLoadingErrorInternet);
        if (rlLoadingErrorInternet != null)
            rlLoadingErrorInternet.setVisibility(View.GONE);
        MyReceiver = new MyBroadcastCheckInternet();
        broadcastIntent();
    }

    public void broadcastIntent() {
        if (MyReceiver != null)
            registerReceiver(MyReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Clears active before unregistering so pending callbacks skip view updates. The catch absorbs
     * the exception thrown for a receiver that isn't registered.
     */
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
     * Fetches only when a non-empty token is stored. Any exception while reading the token or
     * starting the call is printed and swallowed, leaving the list as it is.
     */
    private void initData() {
        try {
            String userToken = ResourceUtils.GetUserToken(this);
            if (userToken != null && !userToken.isEmpty()) {
                GetDataAddress(userToken);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads all addresses for the token in the user's language code. HTTP errors and network
     * failures are ignored, and results arriving after onPause are dropped by the active check.
     */
    public void GetDataAddress(final String userToken) {
        String userLanguage = ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(this));
        APIService apiService = RetrofitClient.GetClient().create(APIService.class);
        Call<ResponseBody> call = apiService.GetShowAllAddress(userToken, ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(this)));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    if (active) {
                        try {
                            assert response.body() != null;
                            // The body is read once and parsed twice: UltisModel for the status
                            // and message, AddressModel.GetDataFromJson for the rows.
                            String responseData = response.body().string();
                            UltisModel model = UltisModel.fromJson(responseData);
                            List<AddressModel> listAddresses = AddressModel.GetDataFromJson(responseData);
                            if (model.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)) {
                                if (listAddresses != null && listAddresses.size() > 0) {
                                    // The contents are replaced but the list object is kept,
                                    // because the adapter is bound to arrAddress.
                                    if (arrAddress.size() > 0) arrAddress.clear();
                                    arrAddress.addAll(listAddresses);
                                    mainListView.setVisibility(View.VISIBLE);

                                    // clone data
                                    if (arrOldAddress != null && arrOldAddress.size() > 0) arrOldAddress.clear();
                                    // The snapshot is taken from the same server list, so a later
                                    // failed delete rolls back to exactly this data.
                                    arrOldAddress.addAll(listAddresses);

                                    // A new adapter is attached on each fetch, bound to arrAddress
                                    // and the token.
                                    addressProfileAdapter = new AddressProfileAdapter(AddressProfileActivity.this, arrAddress,userToken);
                                    mainListView.setAdapter(addressProfileAdapter);

                                    addressProfileAdapter.notifyDataSetChanged();
                                } else {
                                    // An OK status with no rows removes the adapter, so the view
                                    // shows nothing.
                                    mainListView.setAdapter(null);
                                }
                            } else {
                                // Non-OK status: the server message is logged and shown in a
                                // single-button dialog, and the list is left unchanged.
                                List<AddressModel> listAddresses1 = new ArrayList<>();
                                Log.e(TAG, "SIZE" + model.getMessage());
                                final AlertDialog.Builder builder = new AlertDialog.Builder(AddressProfileActivity.this);
                                LayoutInflater inflater = getLayoutInflater();
                                View dialogView = inflater.inflate(R.layout.dialog_notificaton, null);
                                builder.setView(dialogView);
                                final AlertDialog alertDialog = builder.create();
                                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                alertDialog.setCancelable(false);
                                alertDialog.show();

                                int screenSize = getResources().getDisplayMetrics().widthPixels;
                                int dialogWindth = (int) (screenSize * 0.75);

                                alertDialog.getWindow().setLayout(dialogWindth, WindowManager.LayoutParams.WRAP_CONTENT);

                                TextView txtMessage = dialogView.findViewById(R.id.txtMessage);
                                TextView txtOk = dialogView.findViewById(R.id.txtOk);
                                txtMessage.setText(model.getMessage());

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
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {

            }
        });
    }

    /**
     * Optimistic delete. With rows [A, B, C] and B's id, the view shows [A, C] at once while
     * arrOldAddress still holds [A, B, C]. An OK reply makes the snapshot [A, C], and any failure
     * copies [A, B, C] back. The request is sent even when the id isn't in the local list.
     */
    public void DeleteAdress(String userToken, String customer_userid) {
        // remove old items
        int index = -1;
        // Linear search for the first row whose id equals customer_userid. If none matches, index
        // stays -1 and the view is left alone.
        for (int i = 0; i < arrAddress.size(); i++) {
            if (arrAddress.get(i).getId().equals(customer_userid)){
                index = i;
                break;
            }
        }
        if (index >-1){
            arrAddress.remove(index);

            // An empty list removes the adapter instead of notifying it, so the view shows no
            // rows.
            if (arrAddress != null && arrAddress.size() == 0) {
                mainListView.setAdapter(null);
            } else {
                // Setting the adapter again and notifying redraws the view from the shortened
                // arrAddress.
                mainListView.setAdapter(addressProfileAdapter);
                addressProfileAdapter.notifyDataSetChanged();
            }

        }
        // send request to Server
        APIService apiService = RetrofitClient.GetClient().create(APIService.class);
        Call<ResponseBody> call = apiService.GetDeleteAddress(userToken, customer_userid,ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(AddressProfileActivity.this)));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    if (active) {
                        try {
                            assert response.body() != null;
                            String responseData = response.body().string();
                            UltisModel model = UltisModel.fromJson(responseData);
                            if (model.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)) {
                                // clone data
                                for (int i = 0; i < arrOldAddress.size(); i++) {
                                    if (arrOldAddress.get(i).getId().equals(customer_userid)) {
                                        arrOldAddress.remove(i);
                                        break;
                                    }
                                }
                                // Commit: the snapshot now matches the server, so a later rollback
                                // won't bring the deleted row back.
                            } else {
                                // Non-OK status: the message is shown, then the rows are restored
                                // from arrOldAddress.
                                Log.e(TAG, "SIZE" + model.getMessage());
                                final AlertDialog.Builder builder = new AlertDialog.Builder(AddressProfileActivity.this);
                                LayoutInflater inflater = getLayoutInflater();
                                View dialogView = inflater.inflate(R.layout.dialog_notificaton, null);
                                builder.setView(dialogView);
                                final AlertDialog alertDialog = builder.create();
                                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                alertDialog.setCancelable(false);
                                alertDialog.show();

                                int screenSize = getResources().getDisplayMetrics().widthPixels;
                                int dialogWindth = (int) (screenSize * 0.75);

                                alertDialog.getWindow().setLayout(dialogWindth, WindowManager.LayoutParams.WRAP_CONTENT);

                                TextView txtMessage = dialogView.findViewById(R.id.txtMessage);
                                TextView txtOk = dialogView.findViewById(R.id.txtOk);
                                txtMessage.setText(model.getMessage());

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

                                // restore data
                                if (arrAddress != null && arrAddress.size() > 0) arrAddress.clear();
                                arrAddress.addAll(arrOldAddress);
                                if (arrAddress != null && arrAddress.size() == 0) {
                                    mainListView.setAdapter(null);
                                } else {
                                    mainListView.setAdapter(addressProfileAdapter);
                                    addressProfileAdapter.notifyDataSetChanged();
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            // restore data
                            if (arrAddress != null && arrAddress.size() > 0) arrAddress.clear();
                            arrAddress.addAll(arrOldAddress);
                            if (arrAddress != null && arrAddress.size() == 0) {
                                mainListView.setAdapter(null);
                            } else {
                                mainListView.setAdapter(addressProfileAdapter);
                                addressProfileAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                } else {
                    // HTTP error: the rows are restored silently, with no dialog, and only while
                    // the screen is active.
                    if (active) {
                        // restore data
                        if (arrAddress != null && arrAddress.size() > 0) arrAddress.clear();
                        arrAddress.addAll(arrOldAddress);
                        if (arrAddress != null && arrAddress.size() == 0) {
                            mainListView.setAdapter(null);
                        } else {
                            mainListView.setAdapter(addressProfileAdapter);
                            addressProfileAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                // Network failure: the same silent rollback, skipped if the screen has paused.
                if (active) {
                    // restore data
                    if (arrAddress != null && arrAddress.size() > 0) arrAddress.clear();
                    arrAddress.addAll(arrOldAddress);
                    if (arrAddress != null && arrAddress.size() == 0) {
                        mainListView.setAdapter(null);
                    } else {
                        mainListView.setAdapter(addressProfileAdapter);
                        addressProfileAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates menu_add_phone, whose add_phone item is handled in onOptionsItemSelected, and
        // keeps a reference to the menu.
        MenuInflater menuInflater = getMenuInflater();
        mainMenu = menu;
        menuInflater.inflate(R.menu.menu_add_phone, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home behaves like back. add_phone opens NewAddressDetailProfileActivity only once until
        // isClicked is reset by onResume or a dialog cancel.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
                return true;
            case R.id.add_phone:
                if (!isClicked) {
                    isClicked = true;
                    Intent i = new Intent(this, NewAddressDetailProfileActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Re-fetches the whole list from the server instead of editing arrAddress locally.
     */
    public void DeleteClicked() {
        initData();
    }

}
