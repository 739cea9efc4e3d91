/*
 * Lists the wards of a district chosen on the previous screen and returns the picked ward's id and
 * name when the screen closes. onCreate reads the district id and the already checked ward id from
 * the launching intent, then starts a request using the stored user token. The Retrofit callback
 * builds WardAddressProfileAdapter only while the static active flag is true. The adapter reports
 * picks through the RefreshCheckItemAddressAdapter callbacks, which store Id and Name and redraw
 * the rows. Both back paths copy these into the result intent; a connectivity receiver lives from
 * onResume to onPause.
 */
package com.torvidor.dooralarm.ProfileTab.Address;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.torvidor.dooralarm.Adapter.WardAddressProfileAdapter;
import com.torvidor.dooralarm.BroadcastReceiver.MyBroadcastCheckInternet;
import com.torvidor.dooralarm.HomeTab.Device.RefreshCheckItemAddressAdapter;
import com.torvidor.dooralarm.Models.UltisModel;
import com.torvidor.dooralarm.Models.WardModel;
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

public class WardAddressProfileActivity extends AppCompatActivity implements RefreshCheckItemAddressAdapter {
    List <WardModel> wardModels;
    private ListView listAddress;
    private WardAddressProfileAdapter wardAddressProfileAdapter;
    String idDistrict ="";
    /**
     * Id and Name stay empty until the adapter calls GetDataAddress; leaving while they are empty
     * returns RESULT_CANCELED, so the caller keeps its ward.
     */
    String Id = "";
    String Name = "";
    String idCheckedWard = "";

    /**
     * Static, so it is shared by every instance of this class; it is true from onCreate or
     * onResume until onPause, and network callbacks check it to drop responses that arrive while
     * the screen is not in front.
     */
    static boolean active;
    boolean reloadWards = false;
    private BroadcastReceiver MyReceiver = null;
    boolean isClickedOK = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(getResources().getColor(R.color.colorWhite));
        setContentView(R.layout.activity_province_address_profile);

        active = true;
        getSupportActionBar().setDisplayOptions(androidx.appcompat.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.item_title_action_bar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.add_address_ward));
        listAddress = findViewById(R.id.listAddress);
        idDistrict = getIntent().getStringExtra("idDistrict");
        // The extra named "idCheckedDistrict" is passed to the adapter so it can mark the ward
        // that was chosen before.
        idCheckedWard = getIntent().getStringExtra("idCheckedDistrict");
        // Called only after listAddress is bound, because the response callback sets the adapter
        // on that view.
        initProvince();
    }
    @Override
    protected void onResume() {
        active = true;
        if(reloadWards) {
            reloadWards = false;
            initProvince();
        }
        RegisterBroadcastReceiver();
        super.onResume();
    }
    private void RegisterBroadcastReceiver(){
        // The offline banner is hidden on every resume, if the layout has one, before a new
        // receiver starts listening.
        RelativeLayout rlInternet = findViewById(R.id.rlLoadingErrorInternet);
        if(rlInternet != null) {
            rlInternet.setVisibility(View.GONE);
        }
        // A new receiver is created on each resume; onPause unregisters the previous one, so only
        // one is registered while the screen is resumed.
        MyReceiver = new MyBroadcastCheckInternet();
        broadcastIntent();
    }
    public void broadcastIntent(){
        if(MyReceiver != null){
            registerReceiver(MyReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

    }
    @Override
    public void onPause() {
        active = false;
        // unregisterReceiver throws if the receiver was never registered; catching it keeps
        // onPause from failing and super.onPause still runs.
        try {
            if (MyReceiver != null) {
                unregisterReceiver(MyReceiver);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onPause();
    }

    public void initProvince(){
        try {
            String token = ResourceUtils.GetUserToken(WardAddressProfileActivity.this);
            // With no stored token no request is sent and the list stays empty.
            if(token != null && !token.isEmpty()) {
                GetWard(token, idDistrict);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void GetWard(String token, String id) {
        APIService apiService = RetrofitClient.GetClient().create(APIService.class);
        Call<ResponseBody> call = apiService.GetWards(token,id,"");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response.isSuccessful()) {
                    // A response that arrives after onPause is ignored and the request is sent
                    // again on resume, so no adapter or dialog is created for a screen that is
                    // not showing.
                    if(!active) {
                        reloadWards = true;
                    } else {
                        try {
                            String bodyString = response.body().string();
                            UltisModel model = UltisModel.fromJson(bodyString);
                            List<WardModel> wardModelList = WardModel.GetDataFromJson(bodyString);
                            // The list is shown only when the status equals STATUS_CODE_OK and at
                            // least one ward was parsed; an OK status with an empty list also goes
                            // to the dialog branch and shows the server message.
                            if(model.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK) && wardModelList != null && wardModelList.size()>0) {
                                wardModels = wardModelList;
                                wardAddressProfileAdapter = new WardAddressProfileAdapter(WardAddressProfileActivity.this, wardModelList, WardAddressProfileActivity.this, idCheckedWard);
                                listAddress.setAdapter(wardAddressProfileAdapter);
                                wardAddressProfileAdapter.notifyDataSetChanged();
                            } else {
                                LayoutInflater layoutInflaterAndroid = getLayoutInflater();
                                View mView = layoutInflaterAndroid.inflate(R.layout.dialog_notificaton, null);
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(WardAddressProfileActivity.this);
                                alertDialogBuilder.setView(mView);
                                final AlertDialog alertDialog = alertDialogBuilder.create();
                                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                alertDialog.setCancelable(false);
                                alertDialog.show();
                                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                                // The dialog is 75% of the screen width, e.g. 1080 px wide gives
                                // 810 px, with height wrapping its content; the size is set after
                                // show().
                                int width = (int) (displayMetrics.widthPixels * 0.75);
                                alertDialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);

                                TextView txtView = mView.findViewById(R.id.txtMessage);
                                TextView txtOK = mView.findViewById(R.id.txtOk);
                                txtView.setText(model.getMessage());
                                txtOK.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if(!isClickedOK) {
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
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
                reloadWards = true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        intent.putExtra("Id",Id);
        intent.putExtra("Name",Name);
        // -1 is Activity.RESULT_OK, given once a ward is known; the extras "Id" and "Name" are put on
        // the intent that started this activity and returned with it.
        setResult(Id.isEmpty() ? RESULT_CANCELED : -1,intent);
        finish();
        overridePendingTransition(R.anim.left_in,R.anim.right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action-bar up arrow returns the same result as the back button.
        if (id == android.R.id.home) {
            Intent intent = getIntent();
            intent.putExtra("Id",Id);
            intent.putExtra("Name",Name);
            setResult(Id.isEmpty() ? RESULT_CANCELED : -1,intent);
            finish();
            overridePendingTransition(R.anim.left_in,R.anim.right_out);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void OnChecked() {
        // Redraws the visible rows so the check mark follows the ward just picked.
        listAddress.invalidateViews();
    }

    @Override
    public void GetDataAddress(String id, String name) {
        this.Id = id;
        this.Name = name;
    }
}
