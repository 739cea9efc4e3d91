/*
 * Declares a callback that receives an int position and a Boolean value.
 */
package com.torvidor.dooralarm.HomeTab.DeviceGroup;

public interface DeviceAddGroupInterface {
    void ActionClickDevice(int position, Boolean value);
}
