/*
 * Validates the login form and hands valid input to a LoginInteractorImpl. It acts as that
 * interactor's listener and relays each outcome unchanged to the view. The empty-field checks run
 * before the phone format check, so empty input never reaches the network. It also sends a report
 * when the device token could not be obtained; that reply is only logged.
 */
package com.torvidor.dooralarm.Login.Presenter;

import android.content.Context;
import android.util.Log;

import com.torvidor.dooralarm.Login.Interactor.LoginInteractor;
import com.torvidor.dooralarm.Login.Interactor.LoginInteractorImpl;
import com.torvidor.dooralarm.Login.Interactor.OnLoginFinishedListener;
import com.torvidor.dooralarm.Login.LoginActivity;
import com.torvidor.dooralarm.Login.LoginView;
import com.torvidor.dooralarm.Models.UltisModel;
import com.torvidor.dooralarm.Retrofit.APIService;
import com.torvidor.dooralarm.Retrofit.RetrofitClient;
import com.torvidor.dooralarm.Utils.ResourceUtils;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginPresenterImpl implements LoginPresenter, OnLoginFinishedListener {

    private LoginView loginView;
    private Context mContext;
    private LoginInteractor loginInteractor;
    private String TAG = "LoginPresenter";

    public LoginPresenterImpl(LoginView loginView, LoginActivity context) {
        this.loginView = loginView;
        this.mContext = context;
        this.loginInteractor = new LoginInteractorImpl();
    }

    @Override
    public void validateCredentials(String phoneNumber, String customerPassword, String device_token, String lat, String lng, String app_version) {
        // The format result is used only once both fields are non-empty. For example, phone ""
        // with password "x" gives setUsernameNull, and a non-empty phone that fails the check
        // gives setUsernameError. A null phone or password throws at the equals calls below.
        Boolean isvalid = ResourceUtils.isValidPhoneNum(phoneNumber);
        if (phoneNumber.equals("") && (customerPassword).equals("")) {
            loginView.setUsernameAndPasswordNull();
        } else if (phoneNumber.equals("")) {
            loginView.setUsernameNull();
        } else if (customerPassword.equals("")) {
            loginView.setPasswordNull();
        } else {
            if (isvalid) {
                // Passing this as the listener routes the interactor's results through the
                // forwarding methods below.
                loginInteractor.login(this, phoneNumber, customerPassword, device_token, lat, lng, app_version);
            } else {
                loginView.setUsernameError();
            }
        }
    }

    @Override
    public void onReportGetDeviceTokenFail(String strdevice_token) {
        APIService apiService = RetrofitClient.GetClient().create(APIService.class);
        // The reply changes no state; it is only read and logged.
        final Call<ResponseBody> call = apiService.onReportGetDeviceTokenFail(strdevice_token);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        String strResponse = response.body().string();
                        UltisModel ultisModel = UltisModel.fromJson(strResponse);
                        Log.e("LoginActivity", "" + strResponse);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.e("LoginActivity", "send report fail");
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("LoginActivity", "send report fail");

            }
        });
    }

    /**
     * As LoginInteractorImpl calls it, customerName holds the server message and phoneNum holds
     * the customer id.
     */
    @Override
    public void onSuccess(String customerName, String loginToken, String phoneNum) {
        loginView.onSuccess(customerName, loginToken, phoneNum);
    }

    /**
     * From LoginInteractorImpl the int is always ResourceUtils.CODE_CONNECT_FAIL.
     */
    @Override
    public void onError(int totalSubCompleted, String msg) {
        loginView.onError(totalSubCompleted, msg);
    }

    @Override
    public void onUnActive(String message) {
        loginView.onUnActive(message);
    }

    @Override
    public void onFail() {
        loginView.onFail();
    }
}
