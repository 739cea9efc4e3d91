/*
 * Declares one login operation whose outcome goes to the supplied listener instead of being
 * returned.
 */
package com.torvidor.dooralarm.Login.Interactor;

public interface LoginInteractor {
    void login(OnLoginFinishedListener listener, String phoneNumber, String customerPassword, String device_token, String lat, String lng, String app_version);
}
