/*
 * Callback for a voucher submission: success, server-reported error, or transport failure.
 */
package com.torvidor.dooralarm.Fragments.Interactor;

public interface OnVoucherCodeFinishedListener {
    void onSuccess(String message);
    void onError(String code, String message);
    void onFail(String message);
}
