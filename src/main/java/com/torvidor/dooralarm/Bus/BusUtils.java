/*
 * Lazily creates one shared Otto Bus that accepts posts from any thread; send assumes getmBus has
 * already created it.
 */
package com.torvidor.dooralarm.Bus;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class BusUtils {
    private static Bus mBus;

    public static Bus getmBus() {
        if (mBus == null) {
            mBus = new Bus(ThreadEnforcer.ANY);
        }
        return mBus;
    }

    public static void send(Object event) {
        mBus.post(event);

    }

}
