/*
 * Declares a callback that receives a device id string to act on.
 */
package com.torvidor.dooralarm.HomeTab.DeviceGroup;

public interface DeviceToGroupDeviceInterface {
   void  ActionMoveToGroup(String idDevice);
}
