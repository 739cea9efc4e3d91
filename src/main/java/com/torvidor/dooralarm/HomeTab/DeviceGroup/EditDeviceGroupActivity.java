/*
 * Lets the user edit one device group passed in through the "objGroup" intent extra. It pre-fills
 * the name, loads the user's addresses from the server into a spinner, and on confirm sends one of
 * two edit requests, depending on whether an address is chosen. The delete menu item asks for
 * confirmation, then sends a delete request. ID_ADDRESS starts as the group's stored address and
 * is then overwritten by spinner selections. The static active flag makes every network callback
 * ignore responses while the screen is paused. The isClickedButton and isClicked flags block
 * double submits; they are cleared on error responses, on failures and in onResume. A successful
 * edit or delete finishes the activity with a slide animation.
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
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
import com.torvidor.dooralarm.HomeTab.DeviceGroup.Init.DeviceDeviceGroupPresenter;
import com.torvidor.dooralarm.HomeTab.DeviceGroup.Init.DeviceGroupResult;
import com.torvidor.dooralarm.Models.AddressModel;
import com.torvidor.dooralarm.Models.GroupDeviceModel;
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

public class EditDeviceGroupActivity extends AppCompatActivity implements DeviceGroupResult {
    private String TAG = "AddNewGroupActivity";

    private EditText edtName;
    private Button btnConfirm;
    private ConstraintLayout mainLayout;

    private Spinner spAddress;
    /**
     * arrAddress holds the server's address objects, and mStringAddress holds the spinner labels.
     * The labels are shifted by one because index 0 is the empty-address placeholder, so spinner
     * position 3 maps to arrAddress index 2.
     */
    private ArrayList<AddressModel> arrAddress = new ArrayList<>();
    private ArrayList<String> mStringAddress = new ArrayList<>();

    private String userToken = "";
    /**
     * The address id that will be sent on confirm. An empty string means no address. It is first
     * set from the group in initData, then replaced on every spinner selection.
     */
    private String ID_ADDRESS = "";

    private String ID_GROUP = "";
    private String idAdress = "";


    private ImageButton txtNewAddress;
    private BroadcastReceiver MyReceiver = null;

    /**
     * isClicked guards the delete flow from the menu, and isClickedButton guards the confirm
     * button. Each stays true while a request is in flight, and only error paths or onResume set
     * it back to false.
     */
    Boolean isClicked = false;
    private boolean isClickedButton = false;

    /**
     * Guards shared by every dialog's OK and Cancel handlers in this activity. Each handler sets
     * and clears its flag within the same click.
     */
    boolean isClickedOK = false;
    boolean isClickedCANCEL = false;

    /**
     * True from onCreate/onResume until onPause. It is static, so it is one value shared by all
     * instances of this activity, not per screen.
     */
    static boolean active = false;
    private GroupDeviceModel groupDeviceModel;
    private DeviceDeviceGroupPresenter deviceGroupPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_devicegroup);
        active = true;
        edtName = findViewById(R.id.edtName);
        btnConfirm = findViewById(R.id.btnConfirm);
        mainLayout = findViewById(R.id.mainLayout);

        spAddress = findViewById(R.id.spAddress);
        txtNewAddress = findViewById(R.id.txtNewAdress);
        // May be null if the extra is absent. initData then leaves the name and ids empty.
        groupDeviceModel = (GroupDeviceModel) getIntent().getSerializableExtra("objGroup");

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.item_title_action_bar);
        TextView tvTitle = findViewById(R.id.tvTitle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tvTitle.setText(getResources().getString(R.string.group_edit));

        Window window = EditDeviceGroupActivity.this.getWindow();
        // Draws a white status bar, and the light-status-bar flag switches the status icons to
        // dark so they stay visible on white.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.WHITE);
        EditDeviceGroupActivity.this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // Read once here and used only by CheckConfirm's edit requests. The address load and the
        // delete read the token again at call time.
        userToken = ResourceUtils.GetUserToken(this);

        // onResume also calls initData, so on first launch the data is loaded twice and the
        // listeners are set twice.
        initData();

        //Textview Them Dia Chi
        txtNewAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled so repeated taps cannot open several address screens. onResume enables
                // it again when the user returns.
                txtNewAddress.setEnabled(false);
                Intent i = new Intent(EditDeviceGroupActivity.this, AddressProfileActivity.class);
                // When this screen resumes, onResume calls initData again, so an address added
                // there shows up in the spinner.
                startActivity(i);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_delete, menu);
        // The menu supplies the action_option item that onOptionsItemSelected turns into the
        // delete flow.
        return true;
    }

    @Override
    protected void onResume() {
        // Clears every click guard and re-enables the buttons, so a request left pending while
        // paused cannot lock the screen.
        active = true;
        btnConfirm.setEnabled(true);
        txtNewAddress.setEnabled(true);
        isClicked = false;
        isClickedButton = false;
        RegisterBroadcastReceiver();
        // initData re-reads the group model, so a spinner choice made before pausing is reset to
        // the group's stored address.
        initData();
        super.onResume();
    }

    // ham register broadcast
    private void RegisterBroadcastReceiver() {
        RelativeLayout rlLoadingErrorInternet = findViewById(R.id.rlLoadingErrorInternet);
        if (rlLoadingErrorInternet != null) {
            rlLoadingErrorInternet.setVisibility(View.GONE);
        }
        // A new receiver is created on each resume and paired with the unregister in onPause.
        MyReceiver = new MyBroadcastCheckInternet();
        broadcastIntent();
    }

    // ham set intent filter check internet
    public void broadcastIntent() {
        if (MyReceiver != null) {
            // Listens for connectivity changes while the screen is in the foreground.
            registerReceiver(MyReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @Override
    public void onPause() {
        active = false;
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the failure is caught and only printed.
        try {
            if (MyReceiver != null) {
                unregisterReceiver(MyReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    public void initData() {
        // Without a model, the name field and ID_GROUP stay as they are, and only the address list
        // is loaded.
        if (groupDeviceModel != null) {
            edtName.setText(groupDeviceModel.getGroup_name());
            ID_GROUP = groupDeviceModel.getId();
            if (groupDeviceModel.getObjectAddress() != null) {
                ID_ADDRESS = groupDeviceModel.getObjectAddress().getId();
                idAdress = groupDeviceModel.getObjectAddress().getId();
            } else {
                ID_ADDRESS = "";
                idAdress = "";
            }
        }

        //Gọi hàm lấy dữ liệu Address về hiển thị lên Spinner
        try {
            String GetUserToken = ResourceUtils.GetUserToken(this);
            // With no stored token, no request is made and the spinner keeps whatever adapter it
            // had, possibly none.
            if (GetUserToken != null && !GetUserToken.isEmpty()) {
                GetDataAddress(GetUserToken);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //Sự kiện Spiner được chọn
        spAddress.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedItem = (String) parent.getItemAtPosition(position);
                if (position > 0) {
                    // Position 0 is the placeholder, so the address index is position - 1. For
                    // example, position 2 selects arrAddress[1].
                    ID_ADDRESS = arrAddress.get(position - 1).getId();
                } else {
                    ID_ADDRESS = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {


            }
        });

        // Tapping empty space in the layout hides the soft keyboard.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeKeyboard();
            }
        });
        //Sự kiện pressed confirm
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blocks a second submit until a response handler or onResume clears the flag.
                if (!isClickedButton) {
                    isClickedButton = true;
                    CheckConfirm();
                }
            }
        });
    }

    //Kiểm tra sự kiện pressed Confirm
    public void CheckConfirm() {
        //Nếu chưa nhập tên group
        if (edtName.getText().toString().equals("")) {
            // Only an exactly empty name is rejected. A name made of spaces passes. Clearing the
            // guard lets the user correct the name and tap again.
            Toast.makeText(this, getResources().getString(R.string.null_input), Toast.LENGTH_SHORT).show();
            isClickedButton = false;
        } else if (ID_ADDRESS.equals(getResources().getString(R.string.empty_address)) || ID_ADDRESS.length() == 0) {
            closeKeyboard();
            // Uses the token captured in onCreate, not a fresh read.
            GetEditGroupNotAddress(userToken, edtName.getText().toString(), ID_GROUP);

        } else {
            closeKeyboard();
            // Sends the chosen address id together with the new name and the group id.
            GetEditGroup(userToken, edtName.getText().toString(), ID_ADDRESS, ID_GROUP);
        }
    }

    public void GetDataAddress(String TokenUser) {
        String lang = ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(this));
        // A new APIService proxy is created from the shared Retrofit client for each request.
        APIService router = RetrofitClient.GetClient().create(APIService.class);
        Call<ResponseBody> call = router.GetShowAllAddress(TokenUser, ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(this)));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // On a non-2xx response or a network failure, the spinner is left unchanged.
                if (response.isSuccessful()) {
                    // Responses that arrive after onPause are dropped, so adapters are not set on
                    // a paused screen.
                    if (active) {
                        try {
                            // The body can be read only once, so the string is kept and parsed
                            // twice: once for status and once for the list.
                            String bodyJSON = response.body().string();
                            UltisModel ultisModel = UltisModel.fromJson(bodyJSON);
                            List<AddressModel> mList = AddressModel.GetDataFromJson(bodyJSON);
                            // Needs an OK status code and at least one address. Otherwise the
                            // spinner shows only the placeholder.
                            if (ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)
                                    && mList != null && mList.size() > 0) {

                                Log.e(TAG, "SIZE" + mList.size());
                                // Cleared before refilling, so the reload in onResume does not
                                // duplicate entries.
                                if (arrAddress != null && arrAddress.size() > 0) {
                                    arrAddress.clear();
                                }
                                arrAddress.addAll(mList);

                                mStringAddress.clear();
                                // The placeholder sits at index 0, which is why list positions are
                                // offset by one in both directions.
                                mStringAddress.add(getResources().getString(R.string.empty_address));
                                for (int i = 0; i < arrAddress.size(); i++) {
                                    // Each label is formed as "ward, district, province".
                                    mStringAddress.add(arrAddress.get(i).getWard_name() + ", " + arrAddress.get(i).getDistrict_name() + ", " + arrAddress.get(i).getProvince_name());
                                }
                                ArrayAdapter<String> adapter = new ArrayAdapter<>(EditDeviceGroupActivity.this,
                                        R.layout.item_spinner,
                                        R.id.multiline_spinner_text_view, mStringAddress);
                                adapter.setDropDownViewResource(R.layout.item_spinner);
                                spAddress.setAdapter(adapter);

                                // No stored address selects the placeholder.
                                if (ID_ADDRESS.equals("") || ID_ADDRESS.length() == 0) {
                                    spAddress.setSelection(0);

                                } else {
                                    // Finds the stored id and selects it one slot down. For
                                    // example, a match at arrAddress[1] selects spinner position
                                    // 2. If no address matches, no selection is made here.
                                    for (int i = 0; i < arrAddress.size(); i++) {
                                        if (arrAddress.get(i).getId().equals(ID_ADDRESS)) {
                                            spAddress.setSelection(i + 1);
                                        }
                                    }
                                }
                            } else {
                                // This branch does not clear ID_ADDRESS or arrAddress, so earlier
                                // values remain until a selection changes them.
                                mStringAddress.clear();
                                mStringAddress.add(getResources().getString(R.string.empty_address));
                                ArrayAdapter<String> adapter = new ArrayAdapter<>(EditDeviceGroupActivity.this,
                                        R.layout.item_spinner,
                                        R.id.multiline_spinner_text_view, mStringAddress);
                                adapter.setDropDownViewResource(R.layout.item_spinner);
                                spAddress.setAdapter(adapter);
                            }
                        } catch (IOException e) {
                            // Thrown if reading the response body fails; the spinner is left as it
                            // was.
                            e.printStackTrace();
                        }
                    }

                }
            }

            // Network failures are ignored, and the spinner keeps its previous contents.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    //Sự kiện Pressed Confirm khi trường hợp có chọn Address
    public void GetEditGroup(String TokenUser, String groupName, String idAddress, String idGroup) {
        // Sử dựng Retrofit2 bắn api lên server
        String lang = ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(this));
        APIService router = RetrofitClient.GetClient().create(APIService.class);
        Log.e(TAG, "customer_address_id: " + idAddress + "id: " + idGroup);
        // The request carries the token, the name, the address id, the group id and the language
        // code.
        Call<ResponseBody> call = router.GetEditGroup(TokenUser, groupName, idAddress, idGroup, lang);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    // When the screen is inactive, isClickedButton stays set until onResume
                    // resets it.
                    if (active) {
                        try {
                            String bodyJSON = response.body().string();
                            UltisModel ultisModel = UltisModel.fromJson(bodyJSON);
                            if (ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)) {
                                // On success the screen closes without setting a result, unlike a
                                // delete.
                                finish();
                                overridePendingTransition(R.anim.left_in, R.anim.right_out);

                            } else {
                                Log.e(TAG, "Adrress" + ultisModel.getMessage());
                                // On a server error, a dialog shows the server's message.
                                AlertDialog.Builder builder = new AlertDialog.Builder(EditDeviceGroupActivity.this);
                                View viewdg = getLayoutInflater().inflate(R.layout.dialog_notificaton, null);
                                builder.setView(viewdg);
                                final AlertDialog alertDialog = builder.create();
                                // A transparent window background lets the dialog layout's own
                                // shape show.
                                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                // The dialog cannot be cancelled, so only its OK text closes it.
                                alertDialog.setCancelable(false);
                                alertDialog.show();

                                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                                int deviceWidth = displayMetrics.widthPixels;
                                // The dialog is 75% of the screen width, for example 810 px on a
                                // 1080 px wide screen.
                                int width = (int) (deviceWidth * 0.75);
                                alertDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

                                TextView txtMessage = viewdg.findViewById(R.id.txtMessage);
                                TextView txtOK = viewdg.findViewById(R.id.txtOk);
                                txtMessage.setText(ultisModel.getMessage());
                                txtOK.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (!isClickedOK) {
                                            isClickedOK = true;
                                            alertDialog.dismiss();
                                            isClickedOK = false;
                                        }

                                    }
                                });
                                // Clears the guard after showing the error so the user can edit
                                // and resubmit.
                                isClickedButton = false;

                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            // If reading the body fails, the guard is cleared so confirm works
                            // again.
                            isClickedButton = false;
                        }
                    }

                } else {
                    // On a non-2xx HTTP response, the guard is cleared without any message to the
                    // user.
                    isClickedButton = false;
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On a network failure, the guard is cleared silently.
                isClickedButton = false;
            }
        });
    }

    //Sự kiện Pressed Confirm khi trường hợp không chọn Address
    public void GetEditGroupNotAddress(String TokenUser, String groupName, String idGroup) {
        String lang = ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(this));
        APIService router = RetrofitClient.GetClient().create(APIService.class);
        // Same flow as GetEditGroup, but this endpoint takes no address id.
        Call<ResponseBody> call = router.GetEditGroupNotAddress(TokenUser, groupName, idGroup, lang);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    if (active) {
                        try {
                            String bodyJSON = response.body().string();
                            UltisModel ultisModel = UltisModel.fromJson(bodyJSON);
                            if (ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)) {
                                finish();
                                overridePendingTransition(R.anim.left_in, R.anim.right_out);
                            } else {
                                Log.e(TAG, "NotAddress" + ultisModel.getMessage());
                                AlertDialog.Builder builder = new AlertDialog.Builder(EditDeviceGroupActivity.this);
                                View viewdg = getLayoutInflater().inflate(R.layout.dialog_notificaton, null);
                                builder.setView(viewdg);
                                final AlertDialog alertDialog = builder.create();
                                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                alertDialog.setCancelable(false);
                                alertDialog.show();

                                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                                int deviceWidth = displayMetrics.widthPixels;
                                int width = (int) (deviceWidth * 0.75);
                                alertDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

                                TextView txtMessage = viewdg.findViewById(R.id.txtMessage);
                                TextView txtOK = viewdg.findViewById(R.id.txtOk);
                                txtMessage.setText(ultisModel.getMessage());
                                txtOK.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (!isClickedOK) {
                                            isClickedOK = true;
                                            alertDialog.dismiss();
                                            isClickedOK = false;
                                        }

                                    }
                                });
                                // Clears the guard after the error dialog so confirm can be tapped
                                // again.
                                isClickedButton = false;

                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            isClickedButton = false;
                        }

                    }


                } else {
                    // On a non-2xx HTTP response, only the guard is cleared.
                    isClickedButton = false;
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On a network failure, only the guard is cleared.
                isClickedButton = false;
            }
        });
    }


    private void closeKeyboard() {
        View view = this.getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void GetDataGroupSuccess(List<GroupDeviceModel> lisst) {

    }

    @Override
    public void GetDataGroupDeviceFail(String message) {

    }

    @Override
    public void onBackPressed() {
        // Uses the same reverse slide as every other exit from this screen.
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate closes the screen.
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
                return true;
            case R.id.action_option:
                // Stops a second confirmation dialog from opening. Cancel, a delete error or
                // onResume clears the flag.
                if (!isClicked) {
                    isClicked = true;
                    ActionClickDeleteDevice();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void ActionClickDeleteDevice() {
        // A two-button confirmation dialog, 75% of the screen width, that cannot be cancelled.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View viewTimingOff = getLayoutInflater().inflate(R.layout.dialog_notification_action, null);
        builder.setView(viewTimingOff);
        final AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setCancelable(false);
        alertDialog.show();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int deviceWidth = displayMetrics.widthPixels;
        int w = (int) (deviceWidth * 0.75);
        alertDialog.getWindow().setLayout(w, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView textView = viewTimingOff.findViewById(R.id.txtMessage);
        TextView txtCancel = viewTimingOff.findViewById(R.id.txtCancel);
        TextView txtOk = viewTimingOff.findViewById(R.id.txtOk);
        textView.setText(R.string.delete_group);

        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isClickedCANCEL) {
                    isClickedCANCEL = true;
                    // Cancelling clears isClicked so the menu item works again.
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
                    // The dialog is dismissed before the request. isClicked stays true until the
                    // delete fails or the screen closes.
                    alertDialog.dismiss();
                    //Ham delete group
                    DeleteGroup(ResourceUtils.GetUserToken(EditDeviceGroupActivity.this), groupDeviceModel.getId());
                    isClickedOK = false;
                }
            }
        });
    }

    //Ham delete group
    private void DeleteGroup(String TokenUser, String idGroup) {
        String lang = ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(this));
        APIService router = RetrofitClient.GetClient().create(APIService.class);
        Call<ResponseBody> call = router.GetDeleteGroup(TokenUser, idGroup, lang);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    if (active) {
                        try {
                            String bodyJSON = response.body().string();
                            UltisModel ultisModel = UltisModel.fromJson(bodyJSON);
                            if (ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)) {
                                // Returns the launching intent as the result data with RESULT_OK,
                                // so the caller can tell the group was deleted.
                                Intent returnIntent = getIntent();
                                setResult(RESULT_OK, returnIntent);
                                finish();
                                overridePendingTransition(R.anim.left_in, R.anim.right_out);
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(EditDeviceGroupActivity.this);
                                View viewdg = getLayoutInflater().inflate(R.layout.dialog_notificaton, null);
                                builder.setView(viewdg);
                                final AlertDialog alertDialog = builder.create();
                                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                alertDialog.setCancelable(false);
                                alertDialog.show();

                                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                                int deviceWidth = displayMetrics.widthPixels;
                                int width = (int) (deviceWidth * 0.75);
                                alertDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

                                TextView txtMessage = viewdg.findViewById(R.id.txtMessage);
                                TextView txtOK = viewdg.findViewById(R.id.txtOk);
                                txtMessage.setText(ultisModel.getMessage());
                                txtOK.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (!isClickedOK) {
                                            isClickedOK = true;
                                            alertDialog.dismiss();
                                            isClickedOK = false;
                                        }
                                    }
                                });
                                // A delete the server rejects clears isClicked so the user can try
                                // again.
                                isClicked = false;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            // If reading the body fails, isClicked is cleared.
                            isClicked = false;
                        }
                    }

                } else {
                    // On a non-2xx HTTP response, isClicked is cleared without a message.
                    isClicked = false;
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On a network failure, isClicked is cleared silently.
                isClicked = false;
            }
        });
    }
}
