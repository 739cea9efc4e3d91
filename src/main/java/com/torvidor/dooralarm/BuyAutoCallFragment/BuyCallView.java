/*
 * Callback interface a screen implements to receive results for buying auto-call packages, voucher
 * codes, call history and call transaction history. HistoryBuyCallPresenterImpl reports history
 * results through the matching success or error pair, passing the server status code and message.
 */
package com.torvidor.dooralarm.BuyAutoCallFragment;

import com.torvidor.dooralarm.Models.CallHistoryModel;
import com.torvidor.dooralarm.Models.CallTransactionModel;

import java.util.List;

public interface BuyCallView {
    void onBuyAutoCall(int resultCode, String statusCode, String phone, String packageId, String address, String message);
    void onSuccessCallHistory(String statusCode, String message, List<CallHistoryModel> callHistoryModelList);
    void onErrorCallHistory(String statusCode, String message);
    void onSuccessCallTransaction(String statusCode, String message, List<CallTransactionModel> callTransactionModelList);
    void onErrorCallTransaction(String statusCode, String message);
    void onVoucherCode(int resultCode, String voucherCode);

}
