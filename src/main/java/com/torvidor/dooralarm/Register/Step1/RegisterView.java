/*
 * Callbacks the registration presenter uses to report invalid input, success with a session id, an
 * inactive number, or an error.
 */
package com.torvidor.dooralarm.Register.Step1;

public interface RegisterView {
    void setUsernameNull();

    void setUsernameError();

    void setIsTermFalse();

    void onSuccess(String message, String sessionID);

    void onUnActive(String message);

    void onError(int id, String message);

}
