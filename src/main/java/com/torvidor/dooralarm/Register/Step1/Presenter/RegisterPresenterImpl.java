/*
 * Validates the registration form and forwards it to RegisterInteractorImpl, then relays the
 * interactor's result unchanged to the view. The presenter registers itself as the listener, so
 * each outcome of the request reaches RegisterView through the matching callback.
 */
package com.torvidor.dooralarm.Register.Step1.Presenter;

import android.content.Context;

import com.torvidor.dooralarm.Register.Step1.Interactor.OnRegisterFinishedListener;
import com.torvidor.dooralarm.Register.Step1.Interactor.RegisterInteractor;
import com.torvidor.dooralarm.Register.Step1.Interactor.RegisterInteractorImpl;
import com.torvidor.dooralarm.Register.Step1.RegisterActivity;
import com.torvidor.dooralarm.Register.Step1.RegisterView;
import com.torvidor.dooralarm.Utils.ResourceUtils;

public class RegisterPresenterImpl  implements RegisterPresenter, OnRegisterFinishedListener  {

    private String TAG = "RegisterPresenter";
    private RegisterView registerView;
    private RegisterInteractor registerInteractor;
    private Context mContext;

    public RegisterPresenterImpl(RegisterView registerView, RegisterActivity Mcontext) {
        this.registerView = registerView;
        this.mContext = Mcontext;
        // Each presenter creates its own interactor; the activity is kept as the Context.
        this.registerInteractor = new RegisterInteractorImpl();
    }


    @Override
    public void validateCredentials(String username, boolean isTerm, String password) {

        /*Check username is empty or not*/
        String temp = username;
        if (username.equals("")) {
            registerView.setUsernameNull();
            return;
        }

        /* Check username is valid phone number */

        if (!ResourceUtils.isValidPhoneNum(temp)) {
            registerView.setUsernameError();
            return;
        }


        /* Check agree is terms or not*/
        if (!isTerm) {
            registerView.setIsTermFalse();
            return;
        }

        // Reached only when all three checks pass.
        registerInteractor.register(this, username, password);
    }



    @Override
    public void onSuccess(String message, String token) {
        registerView.onSuccess(message, token);
    }

    @Override
    public void onUnActive(String message) {
        registerView.onUnActive(message);
    }

    @Override
    public void onError(int typeError,String message) {
        registerView.onError(typeError, message);
    }

}
