/*
 * Collects a province, district and ward for a new address and submits the chosen ward code to the
 * server. arrSettingList holds three rows in fixed order: index 0 is the province, 1 the district
 * and 2 the ward. Each row's menu value is the name shown and its menu image holds the picked
 * code. Tapping a row opens a picker screen for a result, and onActivityResult writes that result
 * into the row, clears the rows below it when the code changes, and sets onChanged only when all
 * three names are filled. The confirm button then sends the ward code, closing the screen on a
 * success status and re-enabling the button otherwise.
 */
package com.torvidor.dooralarm.ProfileTab.Address;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.torvidor.dooralarm.Adapter.AddressDetailProfileAdapter;
import com.torvidor.dooralarm.BroadcastReceiver.MyBroadcastCheckInternet;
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

public class NewAddressDetailProfileActivity extends AppCompatActivity implements AddressDetailInterface {
    private String TAG = "AddAdressActivity";
    private ArrayList<String> mStringProvince = new ArrayList<>();
    private ArrayList<String> mStringDistrict = new ArrayList<>();
    private ArrayList<String> mStringWard = new ArrayList<>();
    private ArrayList<ProvincesModel> arrProvince = new ArrayList<>();
    private ArrayList<DistrictsModel> arrDistrict = new ArrayList<>();
    private ArrayList<WardModel> arrWard = new ArrayList<>();
    private ListView listAddress;
    private List<ProfileSettingModel> arrSettingList = new ArrayList<>();
    private AddressDetailProfileAdapter addressDetailProfileAdapter;
    private Button btnConfirm;
    private ConstraintLayout mainLayout;
    /**
     * True only when province, district and ward all have a non-empty name; while it is false,
     * CheckConfirm sends nothing.
     */
    private boolean onChanged = false;
    /**
     * These three codes tell onActivityResult which picker a returning result came from.
     */
    public final static int REQUEST_CODE_PROVINCE = 0;
    public final static int REQUEST_CODE_DISTRICT = 1;
    public final static int REQUEST_CODE_WARD = 2;
    boolean isClickedOK = false;
    private String userToken = "";
    private BroadcastReceiver MyReceiver = null;
    /**
     * Tap guard against double submission. It is set on the first tap and cleared when nothing is
     * sent, when a request ends without closing the screen, or in onResume.
     */
    private boolean isClickedBtn = false;
    /**
     * Static, so it is shared by every instance of this screen. It is set in onCreate and
     * onResume, cleared in onPause, and checked by the submit callback before it touches the UI.
     */
    static boolean active;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(getResources().getColor(R.color.colorWhite));
        setContentView(R.layout.activity_new_address_detail_profile);
        // The token is read once here and reused for the submit request.
        userToken = ResourceUtils.GetUserToken(this);
        onChanged = false;
        active = true;
        btnConfirm = findViewById(R.id.btnAdd);
        mainLayout = findViewById(R.id.mainLayout);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Later taps are ignored until CheckConfirm or the request callback clears the
                // guard.
                if (!isClickedBtn) {
                    isClickedBtn = true;
                    CheckConfirm();
                }
            }
        });
        listAddress = findViewById(R.id.listAddress);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.item_title_action_bar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.add_new_address));
        // initData must run before ShowView, because the adapter is built over this list and the
        // rest of the class reads rows 0 to 2 by index.
        initData();
        ShowView(arrSettingList);
    }

    /**
     * Inserts the three rows at positions 0, 1 and 2 with an empty name and an empty code, so the
     * confirm button starts disabled.
     */
    public void initData(){
        arrSettingList.add(0, new ProfileSettingModel(0 , getResources().getString(R.string.add_address_province), "", ""));
        arrSettingList.add(1, new ProfileSettingModel(1 , getResources().getString(R.string.add_address_district), "", ""));
        arrSettingList.add(2, new ProfileSettingModel(2 , getResources().getString(R.string.add_address_ward), "", ""));
    }

    /**
     * Sends the ward row's code only when all three rows are filled. Otherwise it releases the tap
     * guard at once so the button can be pressed again.
     */
    public void CheckConfirm(){
        if (onChanged){
            GetAddAdress(userToken, arrSettingList.get(2).getMenuImage());
        }
        else {
            isClickedBtn = false;
        }
    }

    /**
     * Builds a new adapter over the same list each time and passes this activity as the row click
     * handler. Edits made to the rows appear because the adapter shares the list object.
     */
    private void ShowView(List<ProfileSettingModel> listsetting) {
        addressDetailProfileAdapter = new AddressDetailProfileAdapter(this, listsetting, this);
        listAddress.setAdapter(addressDetailProfileAdapter);
        addressDetailProfileAdapter.notifyDataSetChanged();

    }

    /**
     * Turns the user's language setting into a code and sends it with the token and ward code. The
     * reply body is read as a status wrapper.
     */
    public void GetAddAdress(String authorize, String wardCode) {
        int language = ResourceUtils.GetUserLanguage(this);
        String languageCode = ResourceUtils.GetUserLanguageCode(language);
        APIService service = RetrofitClient.GetClient().create(APIService.class);
        Call<ResponseBody> callback = service.GetAddAddress(authorize, wardCode, languageCode);
        callback.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()){
                    // While the screen is paused the reply is dropped, and the tap guard stays set
                    // until onResume clears it.
                    if (active){
                        try {
                            UltisModel obj = UltisModel.fromJson(response.body().string());
                            // A matching status means the address was saved. The screen closes
                            // with the back animation and no result is set for the caller.
                            if (obj.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)){
                                finish();
                                overridePendingTransition(R.anim.left_in, R.anim.right_out);
                            }else {
                                Log.e(TAG, "SIZE" + obj.getMessage());
                                AlertDialog.Builder builder = new AlertDialog.Builder(NewAddressDetailProfileActivity.this);
                                final View PayView =  getLayoutInflater().inflate(R.layout.dialog_notificaton,null);
                                builder.setView(PayView);
                                final AlertDialog alertDialog = builder.create();
                                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                                alertDialog.setCancelable(false);
                                alertDialog.show();
                                // The dialog is 75% of the screen width; for example, a 1080 px
                                // wide screen gives 810 px.
                                final int mWidth = (int)(getResources().getDisplayMetrics().widthPixels*0.75);
                                alertDialog.getWindow().setLayout(mWidth,
                                        WindowManager.LayoutParams.WRAP_CONTENT);
                                TextView txtMessage = PayView.findViewById(R.id.txtMessage);
                                TextView txtOk = PayView.findViewById(R.id.txtOk);
                                txtMessage.setText(obj.getMessage());
                                txtOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Ignores repeated taps on OK while the dialog is being
                                        // dismissed.
                                        if (!isClickedOK) {
                                            isClickedOK = true;
                                            alertDialog.dismiss();
                                            isClickedOK = false;
                                        }
                                    }
                                });
                                // After an error status the user can change the choice and submit
                                // again.
                                isClickedBtn = false;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            isClickedBtn = false;
                        }
                    }
                }else {
                    isClickedBtn = false;
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                isClickedBtn = false;
            }
        });
    }

    private void closeKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    @Override
    public void onBackPressed() {
        // Leaves without saving and sets no result for the caller.
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:{
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
                return true;
            }
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Passes the current province code so the picker can mark it. The ProvinceCode argument is not
     * used here.
     */
    @Override
    public void ActionClickProvince(String ProvinceCode) {
        Intent intent = new Intent(NewAddressDetailProfileActivity.this, ProvinceAddressProfileActivity.class);
        intent.putExtra("idCheckedProvince", arrSettingList.get(0).getMenuImage());
        startActivityForResult(intent, REQUEST_CODE_PROVINCE);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * Passes the current district code to be marked, plus the province code supplied by the
     * adapter.
     */
    @Override
    public void ActionClickDistrict(String ProvinceCode) {
        Intent intent = new Intent(NewAddressDetailProfileActivity.this, DistrictAddressProfileActivity.class);
        intent.putExtra("idCheckedDistrict", arrSettingList.get(1).getMenuImage());
        intent.putExtra("idProvince", ProvinceCode);
        startActivityForResult(intent, REQUEST_CODE_DISTRICT);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * Clears the tap guard, because a reply that arrived while paused never clears it.
     */
    @Override
    protected void onResume() {
        isClickedBtn = false;
        active = true;
        RegisterBroadcastReceiver();
        super.onResume();
    }

    private void RegisterBroadcastReceiver()
    {
        // Hides the offline warning layer, when the layout has one, before listening for
        // connectivity changes again.
        RelativeLayout mLayerWarningNetWork  = findViewById(R.id.rlLoadingErrorInternet);
        if (mLayerWarningNetWork != null)
            mLayerWarningNetWork.setVisibility(View.GONE);

        // A new receiver is created on every resume and is paired with the unregister call in
        // onPause.
        MyReceiver = new MyBroadcastCheckInternet();
        broadcastIntent();
    }

    public void broadcastIntent() {
        if (MyReceiver != null)
            registerReceiver(MyReceiver, new IntentFilter(
                    ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void  onPause() {
        active = false;
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so the
        // call is wrapped in a try block.
        try {
            if(MyReceiver != null)
                unregisterReceiver(MyReceiver);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onPause();
    }

    /**
     * Sends the current ward code under the key "idCheckedDistrict" and the argument under
     * "idDistrict".
     */
    @Override
    public void ActionClickWard(String WardCode) {
        Intent intent = new Intent(NewAddressDetailProfileActivity.this, WardAddressProfileActivity.class);
        intent.putExtra("idCheckedDistrict", arrSettingList.get(2).getMenuImage());
        intent.putExtra("idDistrict", WardCode);
        startActivityForResult(intent, REQUEST_CODE_WARD);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * Every exception in this method is caught, so a missing extra or row leaves the screen as it
     * was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == REQUEST_CODE_PROVINCE && resultCode == RESULT_OK) {
                String Id = data.getStringExtra("Id");
                String Name = data.getStringExtra("Name");
                // A different province invalidates the district and ward below it, so both rows
                // are cleared. Picking the same province again keeps them; for example, changing
                // code A to B empties rows 1 and 2.
                if (!arrSettingList.get(0).getMenuImage().equals(Id)) {
                    arrSettingList.get(1).setMenuValue("");
                    arrSettingList.get(1).setMenuImage("");
                    arrSettingList.get(2).setMenuValue("");
                    arrSettingList.get(2).setMenuImage("");
                }
                arrSettingList.get(0).setMenuValue(Name);
                arrSettingList.get(0).setMenuImage(Id);
                ShowView(arrSettingList);
            }
            // A new district clears only the ward row, because the province above it is
            // unaffected.
            if (requestCode == REQUEST_CODE_DISTRICT && resultCode == RESULT_OK) {
                String Id = data.getStringExtra("Id");
                String Name = data.getStringExtra("Name");
                if (!arrSettingList.get(1).getMenuImage().equals(Id)) {
                    arrSettingList.get(2).setMenuValue("");
                    arrSettingList.get(2).setMenuImage("");
                }
                arrSettingList.get(1).setMenuValue(Name);
                arrSettingList.get(1).setMenuImage(Id);
                ShowView(arrSettingList);
            }
            // The ward is the last level, so nothing below it needs clearing.
            if (requestCode == REQUEST_CODE_WARD && resultCode == RESULT_OK) {
                String Id = data.getStringExtra("Id");
                String Name = data.getStringExtra("Name");
                arrSettingList.get(2).setMenuValue(Name);
                arrSettingList.get(2).setMenuImage(Id);
                ShowView(arrSettingList);
            }
            // Runs for every result, cancels included, so the button always reflects the three
            // names. All three non-empty turns the button on and sets onChanged; any empty name
            // turns it off and clears onChanged.
            if ((!arrSettingList.get(2).getMenuValue().equals("")
                    && arrSettingList.get(2).getMenuValue().length() != 0)
                    && (!arrSettingList.get(1).getMenuValue().equals("")
                    && arrSettingList.get(1).getMenuValue().length() != 0)
                    && (!arrSettingList.get(0).getMenuValue().equals("")
                    && arrSettingList.get(0).getMenuValue().length() != 0))
             {
                onChanged = true;
                btnConfirm.setBackground(getResources().getDrawable(R.drawable.background_primary_button));
            }
            else {
                btnConfirm.setBackground(getResources().getDrawable(R.drawable.background_button_off));
                onChanged = false;
            }
        }catch (Exception e){

        }
    }
}
