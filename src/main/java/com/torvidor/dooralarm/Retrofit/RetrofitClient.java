/*
 * Hands out one shared Retrofit instance for the server.url system property, and rebuilds it
 * whenever that URL changes. Trailing slashes collapse to one, so ":3000" and ":3000//" both end
 * as ":3000/". Callbacks are posted to the main thread.
 */
package com.torvidor.dooralarm.Retrofit;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;

public class RetrofitClient {
    private static Retrofit retrofit = null;

    public static Retrofit GetClient() {
        String url = System.getProperty("server.url", "http://203.0.113.10:3000").replaceFirst("/*$", "/");
        if (retrofit == null || !retrofit.baseUrl().toString().equals(url)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }
        return retrofit;
    }
}
