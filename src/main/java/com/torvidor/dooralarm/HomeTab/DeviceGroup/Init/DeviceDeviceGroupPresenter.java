/*
 * Fetches every device group for a user token and reports the outcome to a DeviceGroupResult
 * listener. getDataGroup queues a Retrofit call. On an HTTP success the body is read once and
 * parsed twice: once as a status wrapper and once as the group list. Only an OK status with a
 * parsed group list, which may be empty, counts as success.
 */
package com.torvidor.dooralarm.HomeTab.DeviceGroup.Init;

import android.content.Context;
import android.util.Log;

import com.torvidor.dooralarm.Models.GroupDeviceModel;
import com.torvidor.dooralarm.Models.UltisModel;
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

public class DeviceDeviceGroupPresenter implements DeviceGroupFunction{
    String TAG = "GroupListPresenter";
    Context mContext;
    DeviceGroupResult groupListResult;
    /**
     * Stores the listener that receives every reported outcome of getDataGroup.
     */
    public DeviceDeviceGroupPresenter(DeviceGroupResult groupListResult, Context mContext) {
        this.groupListResult = groupListResult;
        this.mContext = mContext;
    }

    @Override
    public void getDataGroup(String token) {
        final APIService apiService = RetrofitClient.GetClient().create(APIService.class);
        Call<ResponseBody> GetDataService = apiService.GetAllGroup(token);
        GetDataService.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {

                if (response.isSuccessful()) {
                    try {
                        // A ResponseBody stream can be consumed only once, so the text is kept in
                        // a string and reused for both parsers.
                        String body = response.body().string();
                        UltisModel object = UltisModel.fromJson(body);
                        List<GroupDeviceModel> res_data = GroupDeviceModel.GetDataFromJson(body);
                        Log.e(TAG,"SIZE"+body);
                        // Success needs an OK status and a parsed list, which may be empty. Any
                        // other reply goes to GetDataGroupDeviceFail with the server's message,
                        // just as a non-OK status does.
                        if (object.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)&& res_data != null) {
                            Log.e(TAG,"SIZE"+res_data.size());
                            groupListResult.GetDataGroupSuccess(res_data);
                        } else {
                            List<GroupDeviceModel> listError = new ArrayList<>();
                            Log.e(TAG,"SIZE"+object.getMessage());
                            groupListResult.GetDataGroupDeviceFail(object.getMessage());

                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }

            }

            // Transport failures, like HTTP error statuses and IO errors, produce no listener
            // call, so the screen keeps its current list.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }
}
