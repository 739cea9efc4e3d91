/*
 * Shows the districts of one province in a list and hands the one the user picks back to the
 * activity that started it. onCreate reads idProvince and idCheckedDistrict from the launching
 * intent and calls initProvince, which fetches the districts with the stored user token. A good
 * reply fills the list through DistrictAddressProfileAdapter, which reports picks through
 * GetDataAddress and asks for a redraw through OnChecked. The active flag and reloadOnResume tie
 * the network callback to the lifecycle: a failed call, or a good reply that lands while paused,
 * makes the next onResume fetch again. Leaving by back or the up button returns Id and Name in the
 * launching intent.
 */
package com.torvidor.dooralarm.ProfileTab.Address;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.torvidor.dooralarm.Adapter.DistrictAddressProfileAdapter;
import com.torvidor.dooralarm.BroadcastReceiver.MyBroadcastCheckInternet;
import com.torvidor.dooralarm.HomeTab.Device.RefreshCheckItemAddressAdapter;
import com.torvidor.dooralarm.Models.DistrictsModel;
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

public class DistrictAddressProfileActivity extends AppCompatActivity implements RefreshCheckItemAddressAdapter {
    private ListView listAddress;
    /**
     * Replaced in onCreate by the idProvince extra, which is null when the caller did not set it,
     * and sent as the province filter to GetDistricts.
     */
    String idProvince = "";
    private DistrictAddressProfileAdapter districtAddressProfileAdapter;
    /**
     * Holds the last list that came back with an OK status and at least one item; a failed or
     * empty reply leaves the previous value in place.
     */
    List<DistrictsModel> districtsModels;
    /**
     * Stays empty until the adapter reports a pick through GetDataAddress; leaving while it is
     * empty returns RESULT_CANCELED, so the caller keeps its district.
     */
    String Id = "";
    /**
     * Always set together with Id by GetDataAddress, so the two describe the same pick.
     */
    String Name = "";
    /**
     * Caller's current district id from the idCheckedDistrict extra, handed unchanged to each new
     * adapter.
     */
    String idCheckedDistrict = "";
    /**
     * A new receiver is made on every resume and is unregistered on pause, so only one is
     * registered at a time.
     */
    private BroadcastReceiver MyReceiver = null;
    /**
     * Belongs to this instance; it is true between resume and pause, and network callbacks that
     * arrive outside that window are dropped.
     */
    boolean active;
    /**
     * Set and cleared inside the same click, so it only blocks a second OK handler from running
     * while the dialog is being dismissed.
     */
    boolean isClickedOK = false;
    /**
     * Set when a fetch could not be shown; onResume clears it and fetches again, so a pause or a
     * failed call does not leave the list empty for good.
     */
    boolean reloadOnResume = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // make StatusBar white with dark icons
        Window window = getWindow();
        // setStatusBarColor only takes effect when the window draws the system bar backgrounds, so
        // this flag must come first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(getResources().getColor(R.color.colorWhite));

        setContentView(R.layout.activity_province_address_profile);
        // tvTitle lives in the custom action-bar layout, so it can only be found after
        // setCustomView has inflated it.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.item_title_action_bar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView mTitle = findViewById(R.id.tvTitle);
        mTitle.setText(getResources().getString(R.string.add_address_district));
        active = true;

        listAddress = findViewById(R.id.listAddress);

        //Get Intent Data
        idProvince = getIntent().getStringExtra("idProvince");
        // The first fetch starts only after both extras are read, because GetDistrict and the
        // adapter use them.
        idCheckedDistrict = getIntent().getStringExtra("idCheckedDistrict");
        // Init
        initProvince();
    }

    @Override
    protected void onResume() {
        // active is set before the reload below, so the reply to that fetch is treated as visible.
        active = true;
        RegisterBroadcastReceiver();
        super.onResume();
        // On the first resume after onCreate this is false, so the list is not fetched twice.
        if (reloadOnResume) {
            reloadOnResume = false;
            initProvince();
        }
    }

    /**
     * Hides the no-internet overlay, then registers a fresh connectivity receiver; onPause
     * unregisters this same instance.
     */
    private void RegisterBroadcastReceiver() {
        RelativeLayout mRelativeLayout = findViewById(R.id.rlLoadingErrorInternet);
        if (mRelativeLayout != null) {
            mRelativeLayout.setVisibility(View.GONE);
        }
        MyReceiver = new MyBroadcastCheckInternet();
        broadcastIntent();
    }

    public void broadcastIntent() {
        if (MyReceiver != null) {
            registerReceiver(MyReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    /**
     * active is cleared first so replies arriving from now on are held back for the next resume.
     */
    @Override
    public void onPause() {
        active = false;
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, so the call is wrapped and the error only logged.
            if (MyReceiver != null) unregisterReceiver(MyReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * Does nothing when no token is stored or it is empty, so the list stays blank and no reload
     * is scheduled.
     */
    public void initProvince() {
        try {
            // Get TOKEN User
            String userToken = ResourceUtils.GetUserToken(DistrictAddressProfileActivity.this);
            if (userToken != null && !userToken.isEmpty()) {
                GetDistrict(userToken,idProvince);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // get districts of the province
    private void GetDistrict(String sToken, String pProvinceIdChecked) {
        APIService APIService = RetrofitClient.GetClient().create(APIService.class);
        // The province id is sent as given, null included, with an empty string as the last
        // argument.
        Call<ResponseBody> call = APIService.GetDistricts(sToken,pProvinceIdChecked,"");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    if (active) {
                        try {
                            // The body can be read only once, so the same text is parsed twice
                            // below: once for the status, once for the district list.
                            String status = response.body().string();
                            UltisModel ultisModel = UltisModel.fromJson(status);
                            List<DistrictsModel> districtsModelList;
                            districtsModelList = DistrictsModel.GetDataFromJson(status);
                            // The list is replaced only when the status is OK and at least one
                            // district came back; an OK reply with no districts still shows the
                            // message dialog.
                            if (ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK) && districtsModelList != null && districtsModelList.size() > 0) {
                                districtsModels = districtsModelList;
                                // A new adapter is built on each load, with this activity as its
                                // listener, so picks and redraw requests come back through
                                // GetDataAddress and OnChecked.
                                districtAddressProfileAdapter = new DistrictAddressProfileAdapter(DistrictAddressProfileActivity.this, districtsModelList,DistrictAddressProfileActivity.this, idCheckedDistrict);
                                listAddress.setAdapter(districtAddressProfileAdapter);
                                districtAddressProfileAdapter.notifyDataSetChanged();
                            }
                            else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(DistrictAddressProfileActivity.this);
                                LayoutInflater layoutInflater = getLayoutInflater();
                                View view1 = layoutInflater.inflate(R.layout.dialog_notificaton, null);
                                builder.setView(view1);
                                final AlertDialog dialog = builder.create();
                                // A transparent window background lets the inflated layout's own
                                // shape show instead of the default dialog frame.
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                // Not cancelable, so back or a tap outside won't close it; only
                                // txtOk dismisses it.
                                dialog.setCancelable(false);
                                dialog.show();
                                // The dialog takes 75 percent of the screen width, e.g. a 1080 px
                                // wide screen gives (int) 810.0 = 810 px.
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
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A good reply that came while paused is dropped without touching the UI;
                        // the next onResume fetches again.
                        reloadOnResume = true;
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Nothing is shown on failure; the fetch is simply repeated on the next resume.
                reloadOnResume = true;
            }
        });
    }
    /**
     * The launching intent is reused as the result, so its idProvince and idCheckedDistrict extras
     * go back along with Id and Name.
     */
    @Override
    public void onBackPressed() {
        Intent data = getIntent();
        data.putExtra("Id", Id);
        data.putExtra("Name", Name);
        // RESULT_OK only once a district is known; otherwise the caller keeps its own.
        setResult(Id.isEmpty() ? RESULT_CANCELED : RESULT_OK, data);
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }
    /**
     * The up button returns the same result as back, so both exits behave alike.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent data = getIntent();
                data.putExtra("Id", Id);
                data.putExtra("Name", Name);
                setResult(Id.isEmpty() ? RESULT_CANCELED : RESULT_OK, data);
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Redraws the rows already on screen so their checked state matches the adapter without
     * building a new adapter.
     */
    @Override
    public void OnChecked() {
        listAddress.invalidateViews();
    }

    /**
     * Each call overwrites the previous pick, so only the last district chosen before leaving is
     * returned.
     */
    @Override
    public void GetDataAddress(String Id1, String Name1) {
        Id = Id1;
        Name=Name1;
    }
}
