/*
 * Screen callbacks for voucher code outcomes: success, failure and error messages, and
 * cancellation.
 */
package com.torvidor.dooralarm.UIHelper;

public interface VoucherCodeView {
    void onSuccess(String message);
    void onFail(String message);
    void onError(String message);
    void onCancelVoucherCode();
}
