/*
 * Asks the server about the running app version and routes the reply to one MainView callback. It
 * also sends a device-token failure report whose reply is only logged. The version reply is read
 * once as text and parsed twice, once for the status code and message and once for the app status.
 * An OK status with a known app status picks the new, forced or old callback, and the error status
 * code maps to onErrorToken. Anything else ends in onError with the literal "Error": null parse
 * results, HTTP error statuses, read failures and network failures.
 */
package com.torvidor.dooralarm.Main;

import android.util.Log;

import com.torvidor.dooralarm.Models.UltisModel;
import com.torvidor.dooralarm.Models.VersionModel;
import com.torvidor.dooralarm.Retrofit.APIService;
import com.torvidor.dooralarm.Retrofit.RetrofitClient;
import com.torvidor.dooralarm.Utils.ResourceUtils;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainViewPagerPresenterImpl implements MainViewPagerPresenter {
    @Override
    public void onGetDataVersion(String app_id, final String device_token, String device_id, String app_version, String session_id, final MainView mainView) {
        // Writes every request argument to the log, the device token included.
        Log.e("MainTabActivity", app_id + "---" + device_token + "---" + device_id + "---" + app_version + "---" + session_id);
        APIService service = RetrofitClient.GetClient().create(APIService.class);
        final Call<ResponseBody> call = service.onCheckVersion(app_id, device_token, device_id, app_version, session_id);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        // The body can be read only once, so the text is kept for both parses.
                        String loginStr = response.body().string();
                        UltisModel ultisModel = UltisModel.fromJson(loginStr);
                        Log.e("MainTabActivity", "--" + loginStr);
                        // Parsed before the status check; if it is null, an OK reply falls through
                        // to onError.
                        VersionModel versionModel = VersionModel.GetDataObjectFromJson(loginStr);
                        // Each part is null-checked before use, so a missing status code or
                        // version model reaches onError instead of throwing.
                        if (ultisModel != null && ultisModel.getStatusCode() != null && ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK) && versionModel != null) {
                            // Arguments are passed by position. onNewVersion gets failCode as the
                            // status code, msg as the server message and sessionId as the device
                            // token. onForceVersion and onOldVersion get code as the status code,
                            // failCode as the message and msg as the device token.
                            if (versionModel.getAppStatus() != null && versionModel.getAppStatus().equals(ResourceUtils.VERSION_NEW)) {
                                /* version new */
                                mainView.onNewVersion(ultisModel.getStatusCode(), ultisModel.getMessage(), device_token, versionModel);
                            } else if (versionModel.getAppStatus() != null && versionModel.getAppStatus().equals(ResourceUtils.VERSION_FORCE)) {
                                /* version force */
                                mainView.onForceVersion(ultisModel.getStatusCode(), ultisModel.getMessage(), device_token, versionModel);
                            } else if (versionModel.getAppStatus() != null && versionModel.getAppStatus().equals(ResourceUtils.VERSION_OLD)) {
                                /* version old */
                                mainView.onOldVersion(ultisModel.getStatusCode(), ultisModel.getMessage(), device_token, versionModel);
                            } else {
                                // Reached by an OK reply whose app status is null or none of the
                                // three known values.
                                mainView.onError("Error");
                            }
                        } else if (ultisModel != null && ultisModel.getStatusCode() != null && ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_ERROR)) {
                            // Only the error status code takes this path; the version data is not
                            // consulted.
                            mainView.onErrorToken();
                        } else {
                            mainView.onError("Error");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        mainView.onError("Error");
                    }
                } else {
                    // A non-2xx HTTP status is reported the same way as every other failure.
                    mainView.onError("Error");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Transport failures, such as no network or a timeout, give the same generic
                // error.
                mainView.onError("Error");
            }
        });
    }

    @Override
    public void onReportGetDeviceTokenFail(String device_token) {
        APIService apiService = RetrofitClient.GetClient().create(APIService.class);
        // This report changes no state; its reply is only read and logged.
        final Call<ResponseBody> call = apiService.onReportGetDeviceTokenFail(device_token);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        String strResponse = response.body().string();
                        UltisModel ultisModel = UltisModel.fromJson(strResponse);
                        Log.e("MainTabActivity", "" + strResponse);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.e("MainTabActivity", "send report fail");
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("MainTabActivity", "send report fail");

            }
        });
    }
}
