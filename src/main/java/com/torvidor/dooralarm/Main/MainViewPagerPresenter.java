/*
 * Operations the main screen starts: check the app version with the server, and report a failed
 * device-token fetch.
 */
package com.torvidor.dooralarm.Main;

public interface MainViewPagerPresenter {
    void onGetDataVersion(String app_id, String device_token, String device_id, String app_version, String session_id, MainView mainView);

    void onReportGetDeviceTokenFail(String device_token);
}
