/*
 * Declares the four fetches a notification presenter offers; three of them take a page number as a
 * string.
 */
package com.torvidor.dooralarm.NotificationTab;

public interface NotificationPresenter {
    void getDataHistoryDeviceDetail(String token,String deviceId,String page);
    void getDataDeviceHistory(String mToken, String mUserId);
    void getDataHistoryShowAll(String mToken,String mDeviceId,String mPage);
    void getDataHistorySystem(String mToken,String mUserId,String mPage);

}
