/*
 * Receives a login attempt's outcome: success with token and id, a server error with code and
 * message, a plain failure, or an inactive account.
 */
package com.torvidor.dooralarm.Login.Interactor;

public interface OnLoginFinishedListener {

    void onSuccess(String customerName, String loginToken, String phoneNum);

    void onError(int totalSubCompleted, String msg);

    void onFail();

    void onUnActive(String message);
}
