package com.torvidor.dooralarm.Register.Step1.Interactor;

/**
 * Callbacks for the registration request; exactly one is called for a 2xx reply or a failed
 * request, none for a non-2xx reply.
 */
public interface OnRegisterFinishedListener {

    void onSuccess(String mess,String token);
    void onUnActive(String message);
    void onError(int typeError,String message);

}
