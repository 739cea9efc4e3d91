/*
 * Declares thirteen click callbacks for profile actions; only ActionClickEmail takes an argument,
 * the email string, and the others take none.
 */
package com.torvidor.dooralarm.ProfileTab;

public interface ProfileInterface {
    void ActionClickTimmingGlobal();
    void ActionClickSettingGloabl();
    void ActionClickAddress();
    void ActionClickEmail(String email);
    void ActionClickLanguage();
    void ActionClickPass();
    void ActionClickPhoneAutoCall();
    void ActionClickPhoneAutoSms();
    void ActionClickAlarmSound();
    void ActionClickAbout();
    void ActionClickUserGuide();
    void ActionClickFeedback();
    void ActionClickHelpMe();
}
