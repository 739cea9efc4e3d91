/*
 * Contract for sending a registration request whose outcome arrives through a listener.
 */
package com.torvidor.dooralarm.Register.Step1.Interactor;

public interface RegisterInteractor {

    void register(OnRegisterFinishedListener finishedListener,String username, String password);
}
