/*
 * Callback carrying a pass, apmac, devicetype and list position when a row's input is confirmed.
 */
package com.torvidor.dooralarm.UIHelper;

public interface InputPassRowDialogInterface {
    void ActionClickDone(String pass, String apmac, String devicetype, int position);
}
