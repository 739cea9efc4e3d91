/*
 * Shows and hides a full-screen progress dialog, keeping the current one in mDialog. Each show
 * call builds a new dialog and replaces the reference. The hide methods dismiss whichever dialog
 * is referenced, either immediately or after a delay. getInstance lazily creates one shared
 * instance from the static context that the most recent constructor call stored.
 */
package com.torvidor.dooralarm.Utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

import com.torvidor.dooralarm.R;

import java.util.Timer;
import java.util.TimerTask;

public class ProgressBarUtils {
    public static Context mContext;
    public Dialog mDialog;
    public static ProgressBarUtils progressBarUtils;

    public ProgressBarUtils(Context context) {
        mContext = context;
    }

    public static ProgressBarUtils getInstance() {
        if (progressBarUtils == null) {
            progressBarUtils = new ProgressBarUtils(mContext);
        }
        return progressBarUtils;
    }

    public void showProgress(Context context) {
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_progressbar_custom);
        mDialog.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setCancelable(false);
        // This variant lets an outside tap close the spinner, while showProgressLogin blocks that.
        // Blocking outside taps is the only difference between the two methods.
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
    }

    public void showProgressLogin(Context context) {
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_progressbar_custom);
        mDialog.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    public boolean isShowing(){
        return mDialog != null && mDialog.isShowing();
    }
    public void hideProgressDelay() {
        if (mDialog != null) {
            // Captures the current dialog so the delayed task dismisses that one, even if mDialog
            // changes during the wait.
            final Dialog dialog = mDialog;
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    dialog.dismiss();
                    // Clears mDialog only if it still refers to the captured dialog, so a dialog
                    // shown within the 1700 ms stays tracked.
                    if (mDialog == dialog) {
                        mDialog = null;
                    }
                    // Cancelling the Timer ends its background thread once the single task has
                    // run.
                    timer.cancel();
                }
            }, 1700);
        }
    }

    public void hideProgress() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

}
