/*
 * Entry point that checks registration input before any request is sent.
 */
package com.torvidor.dooralarm.Register.Step1.Presenter;

public interface RegisterPresenter {

    void validateCredentials(String username, boolean isTerm, String password);

}
