/*
 * Shows the list of provinces for the address screen and hands back the one the user chose.
 * initProvince fetches the list with the stored token, and only when that token is non-empty. A
 * good reply fills an adapter that receives the preselected code from the launching Intent and
 * reports taps through GetDataAddress and OnChecked. A failed request, or a reply that arrives
 * while paused, sets reloadOnResume so that onResume fetches again. Leaving by back or by the up
 * arrow returns Id and Name.
 */
package com.torvidor.dooralarm.ProfileTab.Address;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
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

import com.torvidor.dooralarm.Adapter.ProvincesAddressProfileAdapter;
import com.torvidor.dooralarm.BroadcastReceiver.MyBroadcastCheckInternet;
import com.torvidor.dooralarm.HomeTab.Device.RefreshCheckItemAddressAdapter;
import com.torvidor.dooralarm.Models.ProvincesModel;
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

public class ProvinceAddressProfileActivity extends AppCompatActivity implements RefreshCheckItemAddressAdapter {
    private ListView listAddress;
    private ProvincesAddressProfileAdapter provincesAddressProfileAdapter;
    /**
     * The last list accepted from the server. Only a successful, non-empty reply replaces it.
     */
    List<ProvincesModel> provincesModels;
    /**
     * Stay empty until a row is tapped or the preselected row is shown; going back while they are
     * empty returns RESULT_CANCELED, so the caller keeps its province.
     */
    String Id = "", Name = "";
    /**
     * Code of the province already chosen on the calling screen. It is passed to the adapter so
     * that row can be marked, and it is null when the extra is absent.
     */
    String idCheckedProvince = "";
    private BroadcastReceiver MyReceiver = null;
    boolean isClickedOK = false;
    /**
     * Set when a fetch fails or its reply arrives while paused. onResume clears it and fetches
     * once more.
     */
    boolean reloadOnResume = false;
    /**
     * Belongs to this instance and is separate from the flag in the address screen. It is cleared
     * in onPause so late network replies are ignored.
     */
    boolean active;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(getResources().getColor(R.color.colorWhite));
        setContentView(R.layout.activity_province_address_profile);
        // Set before initProvince so that the first reply is not dropped as if the screen were
        // paused.
        active = true;
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.item_title_action_bar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.add_address_province));
        listAddress = findViewById(R.id.listAddress);
        idCheckedProvince = getIntent().getStringExtra("idCheckedProvince");
        initProvince();
    }

    @Override
    protected void onResume() {
        active = true;
        RegisterBroadcastReceiver();
        super.onResume();
        // Checked after active is set again, so the reply to the repeated fetch is used.
        if (reloadOnResume) {
            reloadOnResume = false;
            initProvince();
        }
    }

    private void RegisterBroadcastReceiver()
    {
        RelativeLayout mLayerWarningNetWork  = findViewById(R.id.rlLoadingErrorInternet);
        if (mLayerWarningNetWork != null)
            mLayerWarningNetWork.setVisibility(View.GONE);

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
     * Without a non-empty token no request is made and the list stays empty. Exceptions raised
     * here are only printed.
     */
    public void initProvince(){
        try {
            String token = ResourceUtils.GetUserToken(this);
            if (token != null && !token.isEmpty()){
                GetProvince(token);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void GetProvince(String authoriaze){
        APIService service = RetrofitClient.GetClient().create(APIService.class);
        Call<ResponseBody> requestCall = service.GetProvinces(authoriaze, "");
        requestCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()){
                    if (active){
                        try {
                            String JSON = response.body().string();
                            UltisModel obj = UltisModel.fromJson(JSON);
                            // The same body string is parsed twice: once as the status wrapper and
                            // once as the province list.
                            final List<ProvincesModel> provincesModels = ProvincesModel.GetDataFromJson(JSON);
                            // Only a success status with at least one province fills the list. A
                            // success with an empty or null list falls through to the message
                            // dialog.
                            if (obj.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK) && provincesModels != null && provincesModels.size() > 0){
                                // The local variable shadows the field, so the field is assigned
                                // through the outer instance.
                                ProvinceAddressProfileActivity.this.provincesModels = provincesModels;
                                String idCheckedProvince = ProvinceAddressProfileActivity.this.idCheckedProvince;
                                provincesAddressProfileAdapter = new ProvincesAddressProfileAdapter(ProvinceAddressProfileActivity.this, provincesModels, ProvinceAddressProfileActivity.this, idCheckedProvince);
                                listAddress.setAdapter(provincesAddressProfileAdapter);
                                provincesAddressProfileAdapter.notifyDataSetChanged();
                            }else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(ProvinceAddressProfileActivity.this);
                                final View PayView =  getLayoutInflater().inflate(R.layout.dialog_notificaton,null);
                                builder.setView(PayView);
                                final AlertDialog alertDialog = builder.create();
                                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                                alertDialog.setCancelable(false);
                                alertDialog.show();
                                // The dialog is 75% of the screen width; for example, a 720 px
                                // wide screen gives 540 px.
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
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A reply that arrives while paused is discarded, and a fresh fetch is
                        // queued for the next resume.
                        reloadOnResume = true;
                    }

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A failure retries only on the next resume, not while the screen stays visible.
                reloadOnResume = true;
            }
        });
    }


    @Override
    public void onBackPressed() {
        // Reuses the launching Intent to carry the result. It is RESULT_OK only once a province is
        // known, so the caller keeps its own when Id is empty.
        Intent returnIntent = getIntent();
        returnIntent.putExtra("Id", Id);
        returnIntent.putExtra("Name", Name);
        setResult(Id.isEmpty() ? Activity.RESULT_CANCELED : Activity.RESULT_OK, returnIntent);
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    /**
     * The up arrow returns the same result that back does.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:{
                Intent returnIntent = getIntent();
                returnIntent.putExtra("Id", Id);
                returnIntent.putExtra("Name", Name);
                setResult(Id.isEmpty() ? Activity.RESULT_CANCELED : Activity.RESULT_OK, returnIntent);
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
                return true;
            }
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Redraws the visible rows so the check mark follows the new choice.
     */
    @Override
    public void OnChecked() {
        listAddress.invalidateViews();
    }

    /**
     * Records the choice reported by the adapter. Nothing goes back to the caller until the user
     * leaves the screen.
     */
    @Override
    public void GetDataAddress(String Id, String Name) {
        this.Id = Id;
        this.Name = Name;
    }
}
