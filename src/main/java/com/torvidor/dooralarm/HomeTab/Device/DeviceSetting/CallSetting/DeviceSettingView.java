/*
 * Receives the outcomes of the call-setting requests in separate groups. The load has a success
 * and an error callback. New, update and delete timing each have success, error and fail
 * callbacks. Each of the two switch writes has a success callback and an error callback that
 * carries a position.
 */
package com.torvidor.dooralarm.HomeTab.Device.DeviceSetting.CallSetting;

import com.torvidor.dooralarm.Models.CallSchedulesModel;
import com.torvidor.dooralarm.Models.DeviceDetailSettingModel;
import com.torvidor.dooralarm.Models.NotificationModel;

import java.util.List;

public interface DeviceSettingView {
    void onSuccessCallSetting(String status_code, String message, List<NotificationModel> notificationModelList,
                       DeviceDetailSettingModel deviceDetailSettingModel, List<CallSchedulesModel> schedulesModels);
    void onErrorCallSetting(String message);
    void onSuccessNewTimingSetting(String status_code, String message);
    /**
     * Error receives the server's message from a reply with a non-OK status. Fail receives "Error"
     * for HTTP, read and network failures.
     */
    void onErrorNewTimingSetting(String message);
    void onFailNewTimingSetting(String message);

    void onSuccessUpdateTimingSetting(String status_status, String message);
    void onErrorUpdateTimingSetting(String message);
    void onFailUpdateTimingSetting(String message);

    void onSuccessDeleteTimingSetting(String status_status, String message);
    void onErrorDeleteTimingSetting(String message);
    void onFailDeleteTimingSetting(String message);

    void onSuccessSwitchUpdateDataSetting();
    /**
     * position is the value passed to the switch request, returned unchanged.
     */
    void onErrorSwitchUpdateDataSetting(int position, String messsage);

    void onSuccessSwitchUpdateTimingSetting();
    void onErrorSwitchUpdateTimingSetting(int position, String message);
}
