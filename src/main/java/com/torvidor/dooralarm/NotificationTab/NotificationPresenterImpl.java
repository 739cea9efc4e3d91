/*
 * Fetches notification and device data from the server for a NotificationView. Each public method
 * creates an APIService from RetrofitClient and enqueues one asynchronous call. It reads the
 * response body as a string, parses a status model and the result lists from that text, and then
 * calls a success or error callback on the stored view. HTTP failures, network failures and body
 * read errors all report the fixed message "Error". The only state the methods share is the view
 * and context given to the constructor.
 */
package com.torvidor.dooralarm.NotificationTab;

import android.content.Context;
import android.util.Log;

import com.torvidor.dooralarm.Models.DeviceModel;
import com.torvidor.dooralarm.Models.DeviceWithGroupResult;
import com.torvidor.dooralarm.Models.HistoryModel;
import com.torvidor.dooralarm.Models.HistorySystemModel;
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

public class NotificationPresenterImpl implements NotificationPresenter {
    String TAG = "NotificationPresenterImpl";
    NotificationView notificationView;
    Context mContext;

    /**
     * The view and context are kept for every later call; the context is used only to read the
     * user's language setting.
     */
    public NotificationPresenterImpl(NotificationView notificationView, Context context) {
        this.notificationView = notificationView;
        this.mContext = context;
    }

    @Override
    public void getDataHistoryDeviceDetail(String token, String userId, String page) {
        String localLang = ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(mContext));
        // A new service proxy is created for each request from RetrofitClient's client.
        APIService apiService = RetrofitClient.GetClient().create(APIService.class);
        Call<ResponseBody> call = apiService.GetDataNoti(token, userId, page,localLang);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        // string() consumes the body, so it is read once and the same text feeds
                        // both parsers.
                        String mResponse = response.body().string();
                        UltisModel ultisModel = UltisModel.fromJson(mResponse);
                        Log.e(TAG, mResponse);
                        List<HistoryModel> historyModels = HistoryModel.GetDataFromJson(mResponse);
                        // A non-OK status and an OK status with no rows both report success with
                        // an empty list rather than an error, so the caller gets no new rows and
                        // no error dialog.
                        if (ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)
                                && historyModels != null && historyModels.size() > 0) {
                            notificationView.onSuccessDataHistoryDeviceDetail(historyModels);
                        } else {
                            ArrayList<HistoryModel> historyModelArrayList = new ArrayList<>();
                            notificationView.onSuccessDataHistoryDeviceDetail(historyModelArrayList);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        notificationView.onErrorDataHistoryDeviceDetail("Error");
                    }
                } else {
                    notificationView.onErrorDataHistoryDeviceDetail("Error");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Reached when the call could not complete, for example on a network error,
                // instead of through onResponse.
                notificationView.onErrorDataHistoryDeviceDetail("Error");
            }
        });
    }

    @Override
    public void getDataDeviceHistory(String token, String userId) {
        APIService apiService = RetrofitClient.GetClient().create(APIService.class);
        Call<ResponseBody> call = apiService.GetDeviceWithGroup(token, userId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        List<DeviceModel> deviceListData = new ArrayList<>();
                        String mResponse = response.body().string();
                        UltisModel ultisModel = UltisModel.fromJson(mResponse);
                        List<DeviceWithGroupResult> deviceWithGroupResults = DeviceWithGroupResult.GetDataFromJson(mResponse);
                        List<DeviceModel> deviceShareModelList = DeviceWithGroupResult.GetDataDeviceShareFromJson(mResponse);
                        List<DeviceModel> deviceOnRoomList = new ArrayList<>();

                        // With an OK status, shared devices alone are enough to take this branch.
                        if (ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)
                                && (deviceWithGroupResults != null || deviceShareModelList != null)) {

                            // Group devices come first, in group order, followed by shared ones.
                            // For example, two groups holding 2 and 3 devices give five entries
                            // before any share is added.
                            if (deviceWithGroupResults != null && deviceWithGroupResults.size() > 0) {
                                for (int i = 0; i < deviceWithGroupResults.size(); i++) {
                                    for (int j = 0; j < deviceWithGroupResults.get(i).getObjectDevice().size(); j++) {
                                        deviceListData.add(deviceWithGroupResults.get(i).getObjectDevice().get(j));
                                    }
                                }
                            }

                            if (deviceShareModelList != null && deviceShareModelList.size() > 0) {
                                for (int k = 0; k < deviceShareModelList.size(); k++) {
                                    // A share whose is_confirm is "0" is skipped, so shares marked
                                    // "1", "0" and "1" add two devices.
                                    if (!deviceShareModelList.get(k).getIs_confirm().equals("0"))
                                        deviceListData.add(deviceShareModelList.get(k));
                                }
                            }

                            // Even with an OK status, an empty combined list is reported as an
                            // error.
                            if (deviceListData.size() > 0)
                                notificationView.onSuccessDataDeviceHistory(deviceListData);
                            else
                                notificationView.onErrorDataDeviceHistory("Error");
                        } else {
                            notificationView.onErrorDataDeviceHistory("Error");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        notificationView.onErrorDataDeviceHistory("Error");
                    }
                } else {
                    notificationView.onErrorDataDeviceHistory("Error");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                notificationView.onErrorDataDeviceHistory("Error");
            }
        });
    }

    @Override
    public void getDataHistoryShowAll(String mToken, String mDeviceId, String mPage) {
        APIService apiService = RetrofitClient.GetClient().create(APIService.class);
        Call<ResponseBody> call = apiService.GetDataNotiByTime(mToken, mDeviceId, mPage);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A non-successful HTTP response is reported to the error callback.
                if (response.isSuccessful()) {
                    try {
                        String mResponse = response.body().string();
                        UltisModel ultisModel = UltisModel.fromJson(mResponse);
                        List<HistoryModel> historyModelList = HistoryModel.GetDataFromJson(mResponse);

                        if (ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)) {
                            if (historyModelList != null && historyModelList.size() > 0) {

                                notificationView.onSuccessDataHistoryDeviceDetail(historyModelList);
                            } else {
                                notificationView.onErrorDataHistoryDeviceDetail("Error");
                            }
                        } else {
                            notificationView.onErrorDataHistoryDeviceDetail("Error");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        notificationView.onErrorDataHistoryDeviceDetail("Error");
                    }
                } else {
                    notificationView.onErrorDataHistoryDeviceDetail("Error");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                notificationView.onErrorDataHistoryDeviceDetail("Error");
            }
        });
    }

    @Override
    public void getDataHistorySystem(String mToken, String mUserId, String mPage) {
        APIService apiService = RetrofitClient.GetClient().create(APIService.class);
        Call<ResponseBody> call = apiService.GetDataNotiBySystem(mToken, mUserId, mPage);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A non-successful HTTP response is reported to the error callback.
                if (response.isSuccessful()) {
                    try {
                        String mResponse = response.body().string();
                        UltisModel ultisModel = UltisModel.fromJson(mResponse);
                        List<HistorySystemModel> historySystemModels = HistorySystemModel.GetDataFromJson(mResponse);

                        if (ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)) {
                            if (historySystemModels != null && historySystemModels.size() > 0) {

                                notificationView.onSuccessDataHistorySystem(historySystemModels);
                            } else {
                                notificationView.onErrorDataHistorySystem("Error");
                            }
                        } else {
                            notificationView.onErrorDataHistorySystem("Error");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        notificationView.onErrorDataHistorySystem("Error");
                    }
                } else {
                    notificationView.onErrorDataHistorySystem("Error");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                notificationView.onErrorDataHistorySystem("Error");
            }
        });
    }

}
