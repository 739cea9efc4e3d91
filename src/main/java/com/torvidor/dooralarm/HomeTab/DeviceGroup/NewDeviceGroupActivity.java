/*
 * Lets the user create a device group by typing a name and optionally choosing one of their saved
 * addresses from a spinner, then sends one of two server requests and returns RESULT_OK to the
 * caller when the server accepts it. GetDataAddress fills arrAddress and mStringAddress, where
 * spinner position 0 is a placeholder entry and position n maps to arrAddress index n-1; the
 * selection listener turns the choice into ID_ADDRESS. The confirm button is guarded by
 * isClickedButton, which CheckConfirm and the network callbacks release whenever an attempt ends
 * without closing the screen. The static active flag is set in onCreate and onResume and cleared
 * in onPause, and callbacks skip their UI work while it is false. onResume re-registers a
 * connectivity receiver and reloads the addresses, so an address added in AddressProfileActivity
 * appears on return.
 */
package com.torvidor.dooralarm.HomeTab.DeviceGroup;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.torvidor.dooralarm.BroadcastReceiver.MyBroadcastCheckInternet;
import com.torvidor.dooralarm.Models.AddressModel;
import com.torvidor.dooralarm.Models.UltisModel;
import com.torvidor.dooralarm.ProfileTab.Address.AddressProfileActivity;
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

public class NewDeviceGroupActivity extends AppCompatActivity {
    private String TAG = "AddNewGroupActivity";
    /**
     * Addresses from the last successful load; element i is shown at spinner position i + 1
     * because the placeholder takes position 0.
     */
    private ArrayList<AddressModel> arrAddress = new ArrayList<AddressModel>();
    /**
     * Spinner labels: index 0 is always the empty_address placeholder, then one "ward, district,
     * province" string per entry of arrAddress.
     */
    private ArrayList<String> mStringAddress = new ArrayList<String>();
    /**
     * Read once in onCreate and passed as the first argument of every request.
     */
    private String userToken = "";
    private EditText edtName;
    private Button btnConfirm;
    /**
     * Id of the chosen address, or "" while the placeholder is selected; CheckConfirm chooses the
     * endpoint from this value.
     */
    private String ID_ADDRESS = "";
    private ConstraintLayout mainLayout;
    private ImageButton txtNewAddress;
    private Spinner spAddress;
    /**
     * Static, so it is shared by every instance of this activity; callbacks check it so responses
     * arriving after onPause do not touch views or finish the screen.
     */
    static boolean active = false;
    /**
     * A new receiver is created on every onResume and unregistered in onPause.
     */
    private BroadcastReceiver MyReceiver = null;
    /**
     * True while a create request is in flight, so repeated taps on confirm send only one request.
     */
    private boolean isClickedButton = false;
    /**
     * Guards the OK button of the error dialog against re-entry during a single click.
     */
    boolean isClickedOK = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_devicegroup);
        edtName = findViewById(R.id.edtName);
        btnConfirm = findViewById(R.id.btnConfirm);
        mainLayout = findViewById(R.id.mainLayout);
        spAddress = findViewById(R.id.spAddress);
        active = true;
        //set action bar
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // The action bar shows only this custom view; its tvTitle is then found through the
        // activity's findViewById and given the screen title.
        getSupportActionBar().setCustomView(R.layout.item_title_action_bar);
        TextView title = findViewById(R.id.tvTitle);
        // The up arrow arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        txtNewAddress = findViewById(R.id.txtNewAdress);
        title.setText(getResources().getString(R.string.group_add_new));
        Window window = this.getWindow();
        // setStatusBarColor only takes effect when the window draws the system bar backgrounds, so
        // the flag is added first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.WHITE);
        getWindow().getDecorView().setSystemUiVisibility(0x00002000);
        // The token must be read before initData, because GetDataAddress sends it immediately.
        userToken = ResourceUtils.GetUserToken(NewDeviceGroupActivity.this);

        initData();
        txtNewAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled so that a second tap cannot open the address screen twice; onResume
                // enables it again on return.
                txtNewAddress.setEnabled(false);
                Intent intent = new Intent(NewDeviceGroupActivity.this, AddressProfileActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
    }

    /**
     * Does nothing while MyReceiver is still null; RegisterBroadcastReceiver creates the receiver
     * and then calls this method.
     */
    public void broadcastIntent() {
        if (MyReceiver != null) {
            registerReceiver(MyReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @Override
    public void onPause() {
        // Cleared before unregistering so that callbacks for requests still in flight stop
        // updating this screen.
        NewDeviceGroupActivity.active = false;
        // Any exception from unregistering is only printed, so pause always reaches super.onPause.
        try {
            if (MyReceiver != null) {
                unregisterReceiver(this.MyReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * Starts the asynchronous address load and then sets the listeners; setting them again on each
     * call replaces the old ones instead of adding more.
     */
    public void initData() {
        GetDataAddress(userToken);
        spAddress.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedItem = (String) parent.getItemAtPosition(position);
                // Position 0 is the placeholder and maps to no address; otherwise the index shifts
                // by one, e.g. position 2 gives arrAddress.get(1).
                if (position > 0) {
                    ID_ADDRESS = arrAddress.get(position - 1).getId();
                } else {
                    ID_ADDRESS = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        //click on outside edittext will close keyboard
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the background hides the soft keyboard opened by the name field.
                closeKeyboard();
            }
        });
        //click on confirm button to add the group
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first tap sets the guard; later taps are ignored until CheckConfirm or a
                // callback clears it.
                if (!isClickedButton) {
                    isClickedButton = true;
                    CheckConfirm();
                }
            }
        });
    }

    private void RegisterBroadcastReceiver() {
        // The layout may not contain this overlay, hence the null check; each resume starts with
        // it hidden.
        RelativeLayout rlLoadingErrorInternet = findViewById(R.id.rlLoadingErrorInternet);
        if (rlLoadingErrorInternet != null) {
            rlLoadingErrorInternet.setVisibility(View.GONE);
        }
        //tạo broadcast kiểm tra kết nối mạng
        MyReceiver = new MyBroadcastCheckInternet();
        broadcastIntent();
    }

    @Override
    protected void onResume() {
        txtNewAddress.setEnabled(true);
        NewDeviceGroupActivity.active = true;
        // Re-arms confirm after returning, since a request sent just before leaving may never have
        // cleared the guard.
        isClickedButton = false;
        // Must run on every resume because onPause unregisters the receiver.
        RegisterBroadcastReceiver();
        // onCreate and onResume both call initData, so on first start the addresses are requested
        // twice; on later resumes the reload picks up new addresses.
        initData();
        super.onResume();
    }

    public void CheckConfirm() {
        // The name is not trimmed, so a name of only spaces passes this check; an empty name shows
        // a toast and releases the guard at once.
        if (edtName.getText().toString().isEmpty()) {
            Toast.makeText(this, getResources().getString(R.string.null_input), Toast.LENGTH_SHORT).show();
            isClickedButton = false;
        } else {
            closeKeyboard();
            // Either the placeholder text or an empty id means no address; e.g. with position 0
            // selected ID_ADDRESS is "" and GetAddGroupNotAddress is used.
            if (ID_ADDRESS.equals(getResources().getString(R.string.empty_address)) || ID_ADDRESS.length() == 0) {
                GetAddGroupNotAddress(userToken, edtName.getText().toString());
            } else {
                GetAddGroup(userToken, edtName.getText().toString(), ID_ADDRESS);
            }
        }
    }

    // load the user's addresses into the spinner
    public void GetDataAddress(String token) {
        String userLanguage = ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(this));
        APIService apiService = RetrofitClient.GetClient().create(APIService.class);
        // Sends the token and the user's language code; the response arrives on the callback
        // below.
        Call<ResponseBody> call = apiService.GetShowAllAddress(token, ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(this)));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                // Unsuccessful HTTP responses and responses arriving while the screen is paused
                // are ignored, and the spinner keeps its current adapter.
                if (response.isSuccessful() && NewDeviceGroupActivity.active) {
                    try {
                        // The body can be read only once, so the same string feeds both parsers.
                        String json = response.body().string();
                        UltisModel jSonData = UltisModel.fromJson(json);
                        List<AddressModel> listData = AddressModel.GetDataFromJson(json);
                        // Requires an OK status code and a non-empty list; otherwise the spinner
                        // shows only the placeholder.
                        if (jSonData.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK) && listData != null && listData.size() > 0) {
                            Log.e(TAG, "SIZE" + listData.size());
                            // Clearing before addAll makes each reload replace the list instead of
                            // appending, which keeps spinner positions aligned with arrAddress.
                            if (arrAddress != null && arrAddress.size() > 0) {
                                arrAddress.clear();
                            }
                            arrAddress.addAll(listData);
                            mStringAddress.clear();
                            // The placeholder goes first so the n-1 mapping in the selection
                            // listener holds.
                            mStringAddress.add(getResources().getString(R.string.empty_address));
                            for (int i = 0; i < arrAddress.size(); i++) {
                                //add each address in array to the spinner list
                                mStringAddress.add(arrAddress.get(i).getWard_name() + ", " + arrAddress.get(i).getDistrict_name() + ", " + arrAddress.get(i).getProvince_name());
                            }
                            // A new adapter is set on every load; item_spinner is used both for
                            // the closed spinner and for its drop-down rows.
                            ArrayAdapter adapter = new ArrayAdapter<String>(NewDeviceGroupActivity.this, R.layout.item_spinner, R.id.multiline_spinner_text_view, mStringAddress);
                            adapter.setDropDownViewResource(R.layout.item_spinner);
                            spAddress.setAdapter(adapter);
                        } else {
                            mStringAddress.clear();
                            mStringAddress.add(getResources().getString(R.string.empty_address));
                            ArrayAdapter adapter = new ArrayAdapter<String>(NewDeviceGroupActivity.this, R.layout.item_spinner, R.id.multiline_spinner_text_view, mStringAddress);
                            adapter.setDropDownViewResource(R.layout.item_spinner);
                            spAddress.setAdapter(adapter);
                        }
                    } catch (IOException e) {
                        // A body that cannot be read leaves the spinner as it was.
                        e.printStackTrace();
                    }
                }
            }

            // A failed load changes nothing, so the spinner keeps whatever it already showed.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    // add a group with an address
    public void GetAddGroup(String token, String name, String address) {
        // The call also sends the user's language code, which the server may use for the message
        // shown when it rejects the request.
        String userLanguage = ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(this));
        APIService apiService = RetrofitClient.GetClient().create(APIService.class);
        Call<ResponseBody> call = apiService.GetAddGroup(token, name, address, userLanguage);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                if (response.isSuccessful()) {
                    if (NewDeviceGroupActivity.active) {
                        try {
                            String json = response.body().string();
                            UltisModel jSonData = UltisModel.fromJson(json);
                            // On an OK status the launching intent is returned as result data and
                            // the screen closes; the guard stays set because the activity is
                            // finishing.
                            if (jSonData.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)) {
                                Intent intent = getIntent();
                                NewDeviceGroupActivity.this.setResult(RESULT_OK, intent);
                                finish();
                                overridePendingTransition(R.anim.left_in, R.anim.right_out);
                            } else {
                                // A rejection is shown in a non-cancelable dialog with the
                                // server's message, and confirm is re-armed so the user can change
                                // the input and retry.
                                Log.e(TAG, "SIZE" + jSonData.getMessage());
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(NewDeviceGroupActivity.this);
                                LayoutInflater inflater = getLayoutInflater();
                                View dialogView = inflater.inflate(R.layout.dialog_notificaton, null);
                                alertDialog.setView(dialogView);
                                AlertDialog dialog = alertDialog.create();
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                dialog.setCancelable(false);
                                dialog.show();
                                // The dialog is 75% of screen width, e.g. 810 px on a 1080 px
                                // screen, and this size is applied after show().
                                int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
                                dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

                                TextView txtMessage = dialogView.findViewById(R.id.txtMessage);
                                TextView txtOk = dialogView.findViewById(R.id.txtOk);
                                txtMessage.setText(jSonData.getMessage());
                                txtOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The flag is set and cleared within the same click, so it
                                        // only blocks re-entry during one dismiss.
                                        if (!isClickedOK) {
                                            isClickedOK = true;
                                            dialog.dismiss();
                                            isClickedOK = false;
                                        }
                                    }
                                });

                                isClickedButton = false;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // An HTTP error shows nothing to the user and only releases the guard so
                    // confirm can be tapped again.
                    isClickedButton = false;
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network failures likewise just re-arm the confirm button.
                isClickedButton = false;
            }
        });
    }

    // add a group without an address
    public void GetAddGroupNotAddress(String token, String name) {
        // Same flow as GetAddGroup but calls the endpoint that takes no address id; success and
        // error handling are identical.
        String userLanguage = ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(this));
        APIService apiService = RetrofitClient.GetClient().create(APIService.class);
        Call<ResponseBody> call = apiService.GetAddGroupNotAddress(token, name, userLanguage);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                if (response.isSuccessful()) {
                    if (NewDeviceGroupActivity.active) {
                        try {
                            String json = response.body().string();
                            UltisModel jSonData = UltisModel.fromJson(json);
                            // Success returns RESULT_OK with the launching intent and closes the
                            // screen with the backward slide animation.
                            if (jSonData.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)) {
                                Intent intent = getIntent();
                                NewDeviceGroupActivity.this.setResult(RESULT_OK, intent);
                                finish();
                                overridePendingTransition(R.anim.left_in, R.anim.right_out);
                            } else {
                                // On rejection the server message is shown in the same 75%-width,
                                // non-cancelable dialog, and confirm is re-armed.
                                Log.e(TAG, "SIZE" + jSonData.getMessage());
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(NewDeviceGroupActivity.this);
                                LayoutInflater inflater = getLayoutInflater();
                                View dialogView = inflater.inflate(R.layout.dialog_notificaton, null);
                                alertDialog.setView(dialogView);
                                AlertDialog dialog = alertDialog.create();
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                dialog.setCancelable(false);
                                dialog.show();
                                int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
                                dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

                                TextView txtMessage = dialogView.findViewById(R.id.txtMessage);
                                TextView txtOk = dialogView.findViewById(R.id.txtOk);
                                txtMessage.setText(jSonData.getMessage());
                                txtOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (!isClickedOK) {
                                            isClickedOK = true;

                                            dialog.dismiss();
                                            isClickedOK = false;
                                        }
                                    }
                                });

                                isClickedButton = false;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // An HTTP error releases the guard without showing any message.
                    isClickedButton = false;
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                isClickedButton = false;
            }
        });
    }

    //function close keyboard
    private void closeKeyboard() {
        // getCurrentFocus returns null when no view has focus, in which case there is no keyboard
        // to hide.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    //function onBackPress
    @Override
    public void onBackPressed() {
        // No result is set here, so the caller receives RESULT_CANCELED; the animation mirrors the
        // one used when this screen opened.
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    //function action back from action bar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow goes through onBackPressed so that both ways out share the same result
            // and animation.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
