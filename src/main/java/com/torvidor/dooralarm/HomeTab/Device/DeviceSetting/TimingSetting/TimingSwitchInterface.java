/*
 * Declares a callback that receives a string id, a boolean value and an int.
 */
package com.torvidor.dooralarm.HomeTab.Device.DeviceSetting.TimingSetting;

public interface TimingSwitchInterface {
    void ActionClickSwitch(String idEquip, boolean value, int p);
}
