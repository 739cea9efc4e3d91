/*
 * On each connectivity broadcast after the first one this instance receives, a status of 1 or 2
 * asks the static DeviceFragment.socketIO to reconnect when it exists. Status 0 and all other
 * values are ignored, and no UI is touched.
 */
package com.torvidor.dooralarm.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torvidor.dooralarm.Fragments.DeviceFragment;
import com.torvidor.dooralarm.Utils.NetworkUtils;

public class MyBroadcastSocketDeviceFragment extends BroadcastReceiver {

    private int init = 0;
    @Override
    public void onReceive(Context context, Intent arg1) {
        init += 1;
        int status = NetworkUtils.getConnectivityStatusString(context);
        if (status == 1) {
            if(init > 1){
                if(DeviceFragment.socketIO != null) {
                    DeviceFragment.socketIO.reconnectSocket();
                }
            }

        } else if (status == 2) {
            if(init > 1){
                if(DeviceFragment.socketIO != null) {
                    DeviceFragment.socketIO.reconnectSocket();
                }
            }
        }
    }
}
