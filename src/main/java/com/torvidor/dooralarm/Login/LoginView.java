/*
 * Screen contract the login presenter drives: hints for empty or malformed phone and password
 * fields, plus the same four login outcomes the interactor reports.
 */
package com.torvidor.dooralarm.Login;

public interface LoginView {
    void setUsernameError();

    void setUsernameNull();

    void setPasswordNull();

    void setPasswordError();

    void setUsernameAndPasswordNull();

    void setUsernameAndPasswordError();

    void onSuccess(String customerName, String loginToken, String phoneNum);

    void onError(int code, String msg);

    void onFail();

    void onUnActive(String message);
}
