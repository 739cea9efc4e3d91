/*
 * Listener for the picker dialog: the chosen value and dialog type on confirm, or a cancel notice.
 */
package com.torvidor.dooralarm.UIHelper;

public interface DialogInterface {
    void ActionClickDone(int value,int type);
    void ActionClickCancel();

}
