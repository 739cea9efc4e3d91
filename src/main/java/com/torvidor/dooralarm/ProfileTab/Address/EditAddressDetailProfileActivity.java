/*
 * Edits the province, district and ward of an existing address and sends the new ward to the
 * server. initData builds three ProfileSettingModel rows from the AddressModel in the
 * customerAddress extra: index 0 province, 1 district, 2 ward, each with the name in menuValue and
 * the id in menuImage. The ActionClick methods, called through AddressDetailInterface, open the
 * matching picker for a result. onActivityResult writes the pick into its row, clears the rows
 * below when a parent changes, and recomputes onChanged and the confirm button's look. Confirm,
 * locked by isClickedBtn, calls GetEditAdress only when all three rows are filled and differ from
 * the original; an OK reply closes the screen.
 */
package com.torvidor.dooralarm.ProfileTab.Address;

import android.content.BroadcastReceiver;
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
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.torvidor.dooralarm.Adapter.AddressDetailProfileAdapter;
import com.torvidor.dooralarm.BroadcastReceiver.MyBroadcastCheckInternet;
import com.torvidor.dooralarm.Models.AddressModel;
import com.torvidor.dooralarm.Models.DistrictsModel;
import com.torvidor.dooralarm.Models.ProfileSettingModel;
import com.torvidor.dooralarm.Models.ProvincesModel;
import com.torvidor.dooralarm.Models.UltisModel;
import com.torvidor.dooralarm.Models.WardModel;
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

public class EditAddressDetailProfileActivity extends AppCompatActivity implements AddressDetailInterface {

    private String TAG = "EditAddressActivity";
    /**
     * The three request codes let onActivityResult tell which picker a result came from.
     */
    public static final int REQUEST_CODE_PROVINCE = 0;
    public static final int REQUEST_CODE_DISTRICT = 1;
    public static final int REQUEST_CODE_WARD = 2;

    /**
     * Static, so the one value is shared by every instance of this activity; replies to
     * GetEditAdress are ignored while it is false.
     */
    static boolean active;
    private LinearLayout mainLayout;
    private ListView listAddress;
    private LinearLayout inLayout;
    private Button btnConfirm;
    /**
     * The address as it was on entry; onActivityResult compares the three row ids to it to decide
     * whether anything changed.
     */
    private AddressModel mAddress;
    private AddressDetailProfileAdapter addressDetailProfileAdapter;

    private ArrayList<String> mStringProvince = new ArrayList<>();
    private ArrayList<String> mStringDistrict = new ArrayList<>();
    private ArrayList<String> mStringWard = new ArrayList<>();
    private ArrayList<ProvincesModel> arrProvince = new ArrayList<>();
    private ArrayList<DistrictsModel> arrDistrict = new ArrayList<>();
    private ArrayList<WardModel> arrWard = new ArrayList<>();
    /**
     * Always three rows at fixed indexes 0, 1 and 2, which every other method reads by position.
     */
    private List<ProfileSettingModel> arrSettingList = new ArrayList<>();

    /**
     * Blocks repeated confirm taps. Every path that does not finish the activity clears it, and
     * onResume also clears it when a reply was dropped while paused.
     */
    private boolean isClickedBtn = false;
    /**
     * Read once in onCreate and reused for the edit call.
     */
    private String userToken = "";
    /**
     * True only when all three rows are filled and at least one id differs from mAddress;
     * CheckConfirm sends nothing while it is false.
     */
    private boolean onChanged = false;

    private BroadcastReceiver MyReceiver = null;
    /**
     * Set and cleared within one click, so it only blocks a second OK handler from running while
     * the dialog is being dismissed.
     */
    boolean isClickedOK = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // make StatusBar white with dark icons
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(getResources().getColor(R.color.colorWhite));

        setContentView(R.layout.activity_edit_address_detail_profile);
        active = true;
        // GET TOKEN

         userToken = ResourceUtils.GetUserToken(EditAddressDetailProfileActivity.this);

        btnConfirm = findViewById(R.id.btnAdd);
        mainLayout = findViewById(R.id.mainLayout);
        // Starts with the inactive look because nothing has been changed yet; onActivityResult
        // switches it.
        btnConfirm.setBackground(getResources().getDrawable(R.drawable.background_button_off));
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lock is taken before CheckConfirm so a second tap during a pending request
                // does nothing.
                if(!isClickedBtn){
                    isClickedBtn =true;
                    CheckConfirm();
                }
            }
        });

        listAddress = findViewById(R.id.listAddress);
        onChanged = false;
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.item_title_action_bar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView mTitle = findViewById(R.id.tvTitle);
        mTitle.setText(getResources().getString(R.string.address_edit));

        // Init
        initData();

        ShowView(arrSettingList);

    }

    public void initData() {
        // Precondition: the caller must put an AddressModel under customerAddress, since the next
        // lines read its fields right away.
        mAddress = (AddressModel) getIntent().getSerializableExtra("customerAddress");
        arrSettingList.add(0, new ProfileSettingModel(0, getResources().getString(R.string.add_address_province), mAddress.getProvince_name(), mAddress.getProvince_id()));
        arrSettingList.add(1, new ProfileSettingModel(1, getResources().getString(R.string.add_address_district), mAddress.getDistrict_name(), mAddress.getDistrict_id()));
        arrSettingList.add(2, new ProfileSettingModel(2, getResources().getString(R.string.add_address_ward), mAddress.getWard_name(), mAddress.getWard_id()));
    }

    /**
     * A Toast shows when any row name is empty; otherwise the edit is sent only if onChanged is
     * true. In both cases where nothing is sent, the lock is released so confirm can be tapped
     * again.
     */
    public void CheckConfirm() {
        if (arrSettingList.get(2).getMenuValue().equals("") || arrSettingList.get(2).getMenuValue().length() == 0 ||
                arrSettingList.get(1).getMenuValue().equals("") || arrSettingList.get(1).getMenuValue().length() == 0 ||
                arrSettingList.get(0).getMenuValue().equals("") || arrSettingList.get(0).getMenuValue().length() == 0) {
            Toast.makeText(EditAddressDetailProfileActivity.this, getResources().getString(R.string.null_input), Toast.LENGTH_SHORT).show();
            isClickedBtn=false;
        }
        else if (onChanged) {
            // Only the address id and the ward id from row 2's menuImage are sent; the province
            // and district are implied by the ward.
            GetEditAdress(userToken,mAddress.getId(),arrSettingList.get(2).getMenuImage());
        }
        else isClickedBtn=false;
    }

    /**
     * Builds a new adapter over the same list each time instead of refreshing the old one, so row
     * changes made in onActivityResult appear.
     */
    private void ShowView(List<ProfileSettingModel> pProfileSettingModels) {
        addressDetailProfileAdapter = new AddressDetailProfileAdapter(EditAddressDetailProfileActivity.this, pProfileSettingModels, EditAddressDetailProfileActivity.this);

        listAddress.setAdapter(addressDetailProfileAdapter);
        addressDetailProfileAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        // Clears the lock in case a reply was dropped while paused, which would otherwise leave
        // confirm stuck.
        isClickedBtn = false;
        active =true;
        RegisterBroadcastReceiver();
        super.onResume();
    }
    private void RegisterBroadcastReceiver() {
        RelativeLayout mRelativeLayout = findViewById(R.id.rlLoadingErrorInternet);
        if (mRelativeLayout != null){
            mRelativeLayout.setVisibility(View.GONE);
        }
            // A new receiver is made on every resume and unregistered on pause, so only one is
            // registered at a time.
            MyReceiver = new MyBroadcastCheckInternet();
            broadcastIntent();
    }
    public void broadcastIntent() {
        if(MyReceiver != null) {
            registerReceiver(MyReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }
    @Override
    public void onPause() {
        active = false;
        try
        {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, so the error is only logged.
            if (MyReceiver != null)  unregisterReceiver(MyReceiver);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        super.onPause();
    }
    /**
     * Hides the soft keyboard for the focused view; does nothing when no view has focus.
     */
    private void closeKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void ActionClickProvince(String id) {
        // The picker gets row 0's current province id under idCheckedProvince.
        Intent Intent = new Intent(EditAddressDetailProfileActivity.this, ProvinceAddressProfileActivity.class);
        Intent.putExtra("idCheckedProvince", arrSettingList.get(0).getMenuImage());
        startActivityForResult(Intent, REQUEST_CODE_PROVINCE);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    @Override
    public void ActionClickDistrict(String id) {
        // The picker gets the province id passed in as idProvince and row 1's current district id
        // as idCheckedDistrict; it returns RESULT_OK only once a district is picked.
        Intent Intent = new Intent(EditAddressDetailProfileActivity.this, DistrictAddressProfileActivity.class);
        Intent.putExtra("idCheckedDistrict", arrSettingList.get(1).getMenuImage());
        Intent.putExtra("idProvince", id);
        startActivityForResult(Intent, REQUEST_CODE_DISTRICT);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    @Override
    public void ActionClickWard(String id) {
        Intent Intent = new Intent(EditAddressDetailProfileActivity.this, WardAddressProfileActivity.class);
        // Row 2's current ward id is sent under the key idCheckedDistrict, together with the
        // district id as idDistrict.
        Intent.putExtra("idCheckedDistrict", arrSettingList.get(2).getMenuImage());
        Intent.putExtra("idDistrict", id);
        startActivityForResult(Intent, REQUEST_CODE_WARD);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any exception in this method is caught and ignored, so the rows and the button keep
        // whatever state they reached.
        try {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == REQUEST_CODE_PROVINCE && resultCode == RESULT_OK) {
                String idProvinceItemChecked = data.getStringExtra("Id");
                String value = data.getStringExtra("Name");
                // A new province drops the district and ward, which belong to the old one; picking
                // the same province keeps them.
                if (!arrSettingList.get(0).getMenuImage().equals(idProvinceItemChecked) ){
                    arrSettingList.get(1).setMenuValue("");
                    arrSettingList.get(1).setMenuImage("");
                    arrSettingList.get(2).setMenuValue("");
                    arrSettingList.get(2).setMenuImage("");

                }
                arrSettingList.get(0).setMenuValue(value);
                arrSettingList.get(0).setMenuImage(idProvinceItemChecked);
                ShowView(arrSettingList);
            }
            if (requestCode == REQUEST_CODE_DISTRICT && resultCode == RESULT_OK) {
                String idDistrictItemChecked = data.getStringExtra("Id");
                String value = data.getStringExtra("Name");
                // A new district drops the ward; picking the same district keeps it.
                if (!arrSettingList.get(1).getMenuImage().equals(idDistrictItemChecked) ){
                    arrSettingList.get(2).setMenuValue("");
                    arrSettingList.get(2).setMenuImage("");
                }
                arrSettingList.get(1).setMenuValue(value);
                arrSettingList.get(1).setMenuImage(idDistrictItemChecked);
                ShowView(arrSettingList);
            }
            if (requestCode == REQUEST_CODE_WARD && resultCode == RESULT_OK) {
                String idWardItemChecked = data.getStringExtra("Id");
                String value = data.getStringExtra("Name");
                arrSettingList.get(2).setMenuValue(value);
                arrSettingList.get(2).setMenuImage(idWardItemChecked);
                ShowView(arrSettingList);
            }

            // && binds tighter than ||, so the button turns off when any name is empty, or when
            // all three ids equal the original. For example, changing the ward and then picking
            // the original ward again turns it back off. This runs after every result, cancelled
            // ones included.
            if (arrSettingList.get(2).getMenuValue().equals("") || arrSettingList.get(2).getMenuValue().length() == 0 ||
                    arrSettingList.get(1).getMenuValue().equals("") || arrSettingList.get(1).getMenuValue().length() == 0 ||
                    arrSettingList.get(0).getMenuValue().equals("") || arrSettingList.get(0).getMenuValue().length() == 0 ||
                    arrSettingList.get(2).getMenuImage().equals(mAddress.getWard_id()) &&
                            arrSettingList.get(1).getMenuImage().equals(mAddress.getDistrict_id()) &&
                            arrSettingList.get(0).getMenuImage().equals(mAddress.getProvince_id())) {
                btnConfirm.setBackground(getResources().getDrawable(R.drawable.background_button_off));
                onChanged = false;
            }
            else {
                // Something is filled and differs from mAddress, so confirm may now send the edit.
                btnConfirm.setBackground(getResources().getDrawable(R.drawable.background_primary_button));
                onChanged = true;
            }
        } catch (Exception e) {

        }
    }

    // call api edit address
    public void GetEditAdress(String sToken, String Id, String wardId) {
        // Sends the user's language code with the request.
        String langDB =ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(EditAddressDetailProfileActivity.this));

        Log.e(TAG,"id"+Id+"ward_id"+wardId);
        APIService APIService = RetrofitClient.GetClient().create(APIService.class);
        Call<ResponseBody> call = APIService.GetEditAddress(sToken,Id,wardId,langDB);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    // When a reply arrives while paused it is dropped, and the lock stays set
                    // until onResume clears it.
                    if (active) {try {
                        String status = response.body().string();
                        UltisModel ultisModel = UltisModel.fromJson(status);
                        // On OK the screen closes without setting a result and the lock is left
                        // set.
                        if (ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)) {
                            finish();
                            overridePendingTransition(R.anim.left_in, R.anim.right_out);
                        } else {
                            Log.e(TAG,"SIZE"+ultisModel.getMessage());
                            AlertDialog.Builder builder = new AlertDialog.Builder(EditAddressDetailProfileActivity.this);
                            LayoutInflater layoutInflater = getLayoutInflater();
                            View view1 = layoutInflater.inflate(R.layout.dialog_notificaton, null);
                            builder.setView(view1);
                            final AlertDialog dialog = builder.create();
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog.setCancelable(false);
                            dialog.show();
                            int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
                            dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);

                            TextView txtMessage = view1.findViewById(R.id.txtMessage);
                            TextView txtOk = view1.findViewById(R.id.txtOk);

                            txtMessage.setText(ultisModel.getMessage());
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
                            // Non-OK replies clear the lock here; an IOException while reading
                            // the body clears it in the catch below.
                            isClickedBtn = false;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        isClickedBtn = false;
                    }

                    }
                }
                else{
                    // A reply with a non-success HTTP code frees the lock without showing
                    // anything.
                    isClickedBtn = false;
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On a network failure the lock is freed and nothing is shown; the user can tap
                // confirm again.
                isClickedBtn = false;

            }
        });
    }
}
