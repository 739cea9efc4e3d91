/*
 * Handles connectivity broadcasts for the device detail screen. Status 1 or 2 asks the static
 * DeviceDetailActivity.mySocket to reconnect, when it exists, and hides the error layout last
 * shown. Status 0 shows the host Activity's rlLoadingErrorInternet layout. The init counter makes
 * a status 1 or 2 do nothing when it arrives in the first broadcast this instance receives.
 */
package com.torvidor.dooralarm.BroadcastReceiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.torvidor.dooralarm.HomeTab.Device.DeviceDetail.DeviceDetailActivity;
import com.torvidor.dooralarm.R;
import com.torvidor.dooralarm.Utils.NetworkUtils;

public class MyBroadcastSocket extends BroadcastReceiver {

    RelativeLayout relativeLayout;
    RelativeLayout relativeLayoutOld;

    /**
     * Counts broadcasts received by this instance and is never reset, so only the first call (init
     * 1) is excluded. Example: a first broadcast with status 1 gives init 1 and nothing happens;
     * the second gives init 2, reconnects and hides the layout.
     */
    private int init = 0;
    @Override
    public void onReceive(Context context, Intent arg1) {
        init += 1;
        int status = NetworkUtils.getConnectivityStatusString(context);
        if (status == 1) {
            if(init > 1){
                if(DeviceDetailActivity.mySocket != null) {
                    DeviceDetailActivity.mySocket.reconnectSocket();
                }

                if(relativeLayoutOld != null){
                    relativeLayoutOld.setVisibility(View.GONE);
                }

            }

        } else if (status == 2) {
            if(init > 1){
                if(DeviceDetailActivity.mySocket != null) {
                    DeviceDetailActivity.mySocket.reconnectSocket();
                }

                if(relativeLayoutOld != null){
                    relativeLayoutOld.setVisibility(View.GONE);
                }

            }

        } else if (status == 0) {
            // Only an Activity context can be searched for the layout; otherwise status 0 is
            // ignored.
            if(context instanceof Activity) {

                relativeLayout = ((Activity)context).findViewById(R.id.rlLoadingErrorInternet);

                if (relativeLayout != null && context != null) {
                    relativeLayout.setVisibility(View.VISIBLE);
                    relativeLayoutOld = relativeLayout;
                }
            }
        }
    }
}
