package com.torvidor.dooralarm.Register.Step1.Interactor;

/**
 * Callbacks for the registration request; exactly one is called for a successful 2xx reply whose
 * body reads, none otherwise.
 */
public interface OnRegisterFinishedListener {

    void onSuccess(String mess,String token);
    void onUnActive(String message);
    void onError(int typeError,String message);

}
