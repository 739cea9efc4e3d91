/*
 * Callbacks through which a presenter returns results to the screen, in success and error pairs
 * for history detail, device list and system history.
 */
package com.torvidor.dooralarm.NotificationTab;

import com.torvidor.dooralarm.Models.DeviceModel;
import com.torvidor.dooralarm.Models.HistoryModel;
import com.torvidor.dooralarm.Models.HistorySystemModel;

import java.util.List;

public interface NotificationView {
    /**
     * NotificationPresenterImpl also delivers show-all history here and may pass an empty list.
     */
    void onSuccessDataHistoryDeviceDetail(List<HistoryModel> historyModelList);

    void onErrorDataHistoryDeviceDetail(String error);

    void onSuccessDataDeviceHistory(List<DeviceModel> deviceModelList);

    void onErrorDataDeviceHistory(String error);

    void onSuccessDataHistorySystem(List<HistorySystemModel> historySystemModels);

    void onErrorDataHistorySystem(String error);
}
