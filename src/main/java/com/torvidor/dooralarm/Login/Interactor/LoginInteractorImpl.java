/*
 * Sends the login request through Retrofit asynchronously and turns the reply into a listener
 * callback. A successful HTTP reply is read as text. It is parsed once for its status code and
 * message, and for the OK code parsed again for the token and customer id. The not-active code and
 * every other code each take their own callback. HTTP error statuses, network failures and body
 * read failures all become onFail.
 */
package com.torvidor.dooralarm.Login.Interactor;

import android.util.Log;

import com.torvidor.dooralarm.Models.LoginModel;
import com.torvidor.dooralarm.Models.UltisModel;
import com.torvidor.dooralarm.Retrofit.APIService;
import com.torvidor.dooralarm.Retrofit.RetrofitClient;
import com.torvidor.dooralarm.Utils.ResourceUtils;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginInteractorImpl implements LoginInteractor {
    @Override
    public void login(final OnLoginFinishedListener listener, String phoneNumber, String customerPassword, String device_token, String lat, String lng, String app_version) {
        // A service proxy is created from RetrofitClient's client on every login.
        APIService service = RetrofitClient.GetClient().create(APIService.class);
        final Call<ResponseBody> call = service.GetDataCallLoginAPI(phoneNumber, customerPassword, device_token, lat, lng, app_version);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        // An OkHttp response body can be read only once, so the text is kept here
                        // and parsed twice below.
                        String responseStr = response.body().string();
                        UltisModel ultisModel = UltisModel.fromJson(responseStr);
                        // the response carries the login token, so only the status code is logged
                        Log.e("LoginActivity", "" + ultisModel.getStatusCode());
                        if (ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)) {
                            LoginModel loginModel = LoginModel.GetDataObjectFromJson(responseStr);
                            // When the login model cannot be parsed, the listener is told the
                            // login failed.
                            if (loginModel != null) {
                                // The server message goes into the listener's first argument and
                                // the customer id into its third.
                                listener.onSuccess(ultisModel.getMessage(), loginModel.getToken(), loginModel.getCustomer_id());
                            } else {
                                listener.onFail();
                            }
                        } else if (ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_NOT_ACTIVE)) {
                            /* not active */
                            listener.onUnActive(ultisModel.getMessage());
                        } else {
                            // Any status other than OK or not active is reported with the
                            // connection-fail code and the server's message.
                            listener.onError(ResourceUtils.CODE_CONNECT_FAIL, ultisModel.getMessage());
                        }
                    } catch (IOException e) {
                        // A body read failure is printed and reported as a failed login.
                        e.printStackTrace();
                        listener.onFail();
                    }
                } else {
                    // A non-2xx HTTP status ends here as a plain failure, with no message passed
                    // on.
                    listener.onFail();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Transport errors, such as no network or a timeout, end here.
                Log.e("LoginActivity", "LoginInteractorImpl onFailure" + t.getMessage());
                listener.onFail();
            }
        });
    }
}
