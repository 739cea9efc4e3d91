/*
 * Contract for sending an account's voucher code, with the outcome reported to a listener.
 */
package com.torvidor.dooralarm.Fragments.Interactor;

public interface VoucherCodeInteractor {
    void onSendVoucherCode(String accountID, String voucherCode,
                           OnVoucherCodeFinishedListener listener);
}
