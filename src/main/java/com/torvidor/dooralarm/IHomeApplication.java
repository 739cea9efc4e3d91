/*
 * Stores the running Application in a static field on creation so getInstance can return it;
 * before onCreate it returns null.
 */
package com.torvidor.dooralarm;

import android.app.Application;

public class IHomeApplication extends Application {

    private static IHomeApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static IHomeApplication getInstance(){
        return mInstance;
    }

}
