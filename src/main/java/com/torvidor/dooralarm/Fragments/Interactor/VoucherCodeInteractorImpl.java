/*
 * Sends a voucher code to the server through a Retrofit API service and maps the reply onto the
 * three listener callbacks. The call is enqueued, so the method returns at once and the listener
 * runs later from the Retrofit callback. A parsed status equal to the OK constant gives onSuccess,
 * and any other status gives onError with the server's code and message. A non-2xx reply, a body
 * read error or a network failure gives onFail with the fixed text "Error".
 */
package com.torvidor.dooralarm.Fragments.Interactor;

import android.util.Log;

import com.torvidor.dooralarm.Models.UltisModel;
import com.torvidor.dooralarm.Retrofit.APIService;
import com.torvidor.dooralarm.Retrofit.RetrofitClient;
import com.torvidor.dooralarm.Utils.ResourceUtils;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VoucherCodeInteractorImpl implements VoucherCodeInteractor {
    @Override
    public void onSendVoucherCode(String accountID, String voucherCode, final OnVoucherCodeFinishedListener listener) {
        //Call API
        APIService apiService = RetrofitClient.GetClient().create(APIService.class);
        Call<ResponseBody> call = apiService.onSendVoucherCode(accountID, voucherCode);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        // string() consumes the whole body; an IOException here is routed to
                        // onFail below.
                        String res = response.body().string();
                        // Writes the raw reply to the log at error level before it is parsed.
                        Log.e("VoucherCodeInteractor", "" + res);
                        UltisModel result = UltisModel.fromJson(res);
                        if (result.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)) {
                            listener.onSuccess(result.getMessage());
                        } else {
                            listener.onError(result.getStatusCode(), result.getMessage());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        listener.onFail("Error");
                    }
                } else {
                    listener.onFail("Error");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                listener.onFail("Error");
            }
        });
    }


}
