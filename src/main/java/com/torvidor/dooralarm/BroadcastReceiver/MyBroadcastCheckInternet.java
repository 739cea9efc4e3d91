/*
 * Reacts to connectivity broadcasts by showing or hiding the layout with id rlLoadingErrorInternet
 * in the Activity that receives them. A status of 0 looks the layout up, makes it visible and
 * remembers it in relativeLayoutOld. Statuses 1 and 2 hide whichever layout was last remembered,
 * and any other status changes nothing.
 */
package com.torvidor.dooralarm.BroadcastReceiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.torvidor.dooralarm.R;
import com.torvidor.dooralarm.Utils.NetworkUtils;

public class MyBroadcastCheckInternet extends BroadcastReceiver {

    RelativeLayout relativeLayout;
    /**
     * Holds the last layout made visible, kept across broadcasts so a later status 1 or 2 can hide
     * it without a new lookup; it stays null until a status-0 broadcast finds the layout.
     */
    RelativeLayout relativeLayoutOld;

    @Override
    public void onReceive(Context context, Intent arg1) {
        int status = NetworkUtils.getConnectivityStatusString(context);
        if (status == 1) {
            if(MyBroadcastCheckInternet.this.relativeLayoutOld != null){
                MyBroadcastCheckInternet.this.relativeLayoutOld.setVisibility(View.GONE);
            }

        } else if (status == 2) {
            if(MyBroadcastCheckInternet.this.relativeLayoutOld != null){
                MyBroadcastCheckInternet.this.relativeLayoutOld.setVisibility(View.GONE);
            }

        } else if (status == 0) {
            // The view lookup needs an Activity, so with any other Context a status-0 broadcast
            // does nothing.
            if(context instanceof Activity) {

                MyBroadcastCheckInternet.this.relativeLayout = ((Activity)context).findViewById(R.id.rlLoadingErrorInternet);

                if (MyBroadcastCheckInternet.this.relativeLayout != null && context != null) {
                    MyBroadcastCheckInternet.this.relativeLayout.setVisibility(View.VISIBLE);
                    MyBroadcastCheckInternet.this.relativeLayoutOld = MyBroadcastCheckInternet.this.relativeLayout;
                }
            }
        }
    }

}
