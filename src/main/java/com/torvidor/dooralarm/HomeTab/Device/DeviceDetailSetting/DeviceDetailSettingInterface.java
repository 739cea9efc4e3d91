/*
 * Callbacks fired when the user taps the name, password, location, share or delete device setting.
 */
package com.torvidor.dooralarm.HomeTab.Device.DeviceDetailSetting;

public interface DeviceDetailSettingInterface {
    void ActionClickDeviceName();
    void ActionClickDevicePass();
    void ActionClickDeviceLocation();
    void ActionClickShareDevice();
    void ActionClickDeleteDevice();
}
