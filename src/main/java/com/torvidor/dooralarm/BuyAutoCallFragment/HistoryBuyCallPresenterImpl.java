/*
 * Fetches call history and call transaction history through Retrofit and reports the outcome to a
 * BuyCallView. Each method builds an APIService from RetrofitClient, enqueues the request, and in
 * the callback reads the body once into a string that is parsed twice: into a UltisModel for the
 * status code and message, and into a model list. Success is reported only when the status code
 * equals STATUS_CODE_OK and the list is non-empty. Otherwise the error callback gets the server's
 * code and message, or the fixed pair "404"/"error" on an HTTP error or network failure.
 */
package com.torvidor.dooralarm.BuyAutoCallFragment;

import android.util.Log;

import com.torvidor.dooralarm.Models.CallHistoryModel;
import com.torvidor.dooralarm.Models.CallTransactionModel;
import com.torvidor.dooralarm.Models.UltisModel;
import com.torvidor.dooralarm.Retrofit.APIService;
import com.torvidor.dooralarm.Retrofit.RetrofitClient;
import com.torvidor.dooralarm.Utils.ResourceUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;

public class HistoryBuyCallPresenterImpl implements HistoryBuyCallPresenter {
    @Override
    public void getDataCallHistory(String userId, String deviceId, String localeStr, final BuyCallView buyCallView) {
        APIService request = RetrofitClient.GetClient().create(APIService.class);
        Call<ResponseBody> abc = request.GetDataCallHistory(userId, deviceId, localeStr);
        abc.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        String stringresponse;
                        // A response body can be read only once, hence the single string reused
                        // for both parses. An IOException while reading is only printed, so the
                        // view then gets no callback at all.
                        stringresponse = response.body().string();
                        Log.e("BuyAutoCallFragment", stringresponse);
                        UltisModel ultisModel = UltisModel.fromJson(stringresponse);
                        List<CallHistoryModel> callHistoryModelList = CallHistoryModel.GetDataFromJson(stringresponse);
                        // An OK status with a null or empty list still goes to the error callback,
                        // carrying the server's OK code and message; for example, status OK with
                        // zero entries calls onErrorCallHistory.
                        if (ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK) && callHistoryModelList != null && callHistoryModelList.size() > 0) {
                            buyCallView.onSuccessCallHistory(ultisModel.getStatusCode(), ultisModel.getMessage(), callHistoryModelList);
                        } else {
                            buyCallView.onErrorCallHistory(ultisModel.getStatusCode(), ultisModel.getMessage());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Non-2xx responses and transport failures both collapse to the same
                    // "404"/"error" pair, so the view cannot tell them apart.
                    buyCallView.onErrorCallHistory("404", "error");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                buyCallView.onErrorCallHistory("404", "error");
            }

        });
    }

    @Override
    public void getDataTransactionHistory(String userId, String deviceId, String serial, String localeStr, final BuyCallView buyCallView) {
        // Same flow as getDataCallHistory, with the serial also sent and results routed to the
        // transaction callbacks instead.
        APIService request = RetrofitClient.GetClient().create(APIService.class);
        Call<ResponseBody> abc = request.GetDataTransactionHistory(userId, deviceId, serial, localeStr);
        abc.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        String stringresponse;
                        stringresponse = response.body().string();
                        Log.e("BuyAutoCallFragment", stringresponse);
                        UltisModel ultisModel = UltisModel.fromJson(stringresponse);
                        List<CallTransactionModel> callTransactionModelList = CallTransactionModel.GetDataFromJson(stringresponse);
                        // As with call history, an OK status with no transactions is reported
                        // through onErrorCallTransaction.
                        if (ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK) && callTransactionModelList != null && callTransactionModelList.size() > 0) {
                            buyCallView.onSuccessCallTransaction(ultisModel.getStatusCode(), ultisModel.getMessage(), callTransactionModelList);
                        } else {
                            buyCallView.onErrorCallTransaction(ultisModel.getStatusCode(), ultisModel.getMessage());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    buyCallView.onErrorCallTransaction("404", "error");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                buyCallView.onErrorCallTransaction("404", "error");
            }

        });
    }
}
