/*
 * Entry points the login screen calls: start a validated login, and tell the server that fetching
 * the device token failed.
 */
package com.torvidor.dooralarm.Login.Presenter;

public interface LoginPresenter {
    void validateCredentials(String phoneNumber, String customerPassword, String device_token, String lat, String lng, String app_version);

    void onReportGetDeviceTokenFail(String strdevice_token);

}
