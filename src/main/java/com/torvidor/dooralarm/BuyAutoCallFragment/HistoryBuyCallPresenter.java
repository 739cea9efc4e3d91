/*
 * Contract for loading call history and transaction history, with results handed to the given
 * BuyCallView rather than returned.
 */
package com.torvidor.dooralarm.BuyAutoCallFragment;

public interface HistoryBuyCallPresenter {
    void getDataCallHistory(String userId, String deviceId, String localeStr, BuyCallView buyCallView);
    void getDataTransactionHistory(String userId, String deviceId, String serial, String localeStr, BuyCallView buyCallView);
}
