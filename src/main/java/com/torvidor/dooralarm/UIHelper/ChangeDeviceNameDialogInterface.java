/*
 * Listener that receives the entered name and dialog type on confirm, or a cancel notice.
 */
package com.torvidor.dooralarm.UIHelper;

public interface ChangeDeviceNameDialogInterface {
    void ActionClickDone(String name,int type);
    void ActionClickCancel();
}
