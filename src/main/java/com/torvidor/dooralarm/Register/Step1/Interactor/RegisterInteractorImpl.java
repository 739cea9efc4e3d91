/*
 * Sends the registration request asynchronously and turns the JSON reply into one listener
 * callback. The body is parsed twice: once as UltisModel for the status code and message, and once
 * as RegisterModel for the token. The status code then selects onSuccess, onUnActive or onError.
 */
package com.torvidor.dooralarm.Register.Step1.Interactor;

import android.util.Log;

import com.torvidor.dooralarm.Models.RegisterModel;
import com.torvidor.dooralarm.Models.UltisModel;
import com.torvidor.dooralarm.Retrofit.APIService;
import com.torvidor.dooralarm.Retrofit.RetrofitClient;
import com.torvidor.dooralarm.Utils.ResourceUtils;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterInteractorImpl implements RegisterInteractor {

    @Override
    public void register(final OnRegisterFinishedListener finishedListener, String deviceID, String phoneNumner) {


        APIService api = RetrofitClient.GetClient().create(APIService.class);
        // deviceID is sent as both the first and second argument, with phoneNumner as the third;
        // RegisterPresenterImpl passes its username as deviceID and its password as phoneNumner.
        Call<ResponseBody> requestLogin = api.GetDataCallRegisterAPI(deviceID, deviceID, phoneNumner);

        requestLogin.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                // Non-2xx replies call no listener method, so the caller gets no result in
                // that case.
                if (response.isSuccessful()) {
                    try {
                        // string() reads the whole body; an IOException here is reported through
                        // onError with CODE_CONNECT_FAIL.
                        String str_response = response.body().string();

                        Log.e("RegisterAction", str_response);

                        UltisModel mUltisModel = UltisModel.fromJson(str_response);

                        RegisterModel registerModel = RegisterModel.fromJson(str_response);

                        // An OK status with no parsable RegisterModel falls through to the next
                        // check, and ends in onError unless the status is NOT_ACTIVE.
                        if (mUltisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK) && registerModel != null) {
                            finishedListener.onSuccess(mUltisModel.getMessage(), registerModel.getToken());
                        }
                        else if(mUltisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_NOT_ACTIVE)){
                            finishedListener.onUnActive(mUltisModel.getMessage());
                        } else {
                            finishedListener.onError(ResourceUtils.CODE_CONNECT_FAIL, mUltisModel.getMessage());
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        finishedListener.onError(ResourceUtils.CODE_CONNECT_FAIL, e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Transport failures also use CODE_CONNECT_FAIL, so the caller cannot tell them
                // from a rejected reply by the type code alone.
                finishedListener.onError(ResourceUtils.CODE_CONNECT_FAIL, t.getMessage());
            }
        });
    }


}
