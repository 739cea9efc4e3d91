package com.torvidor.dooralarm.HomeTab.Device.DeviceSetting;

import com.torvidor.dooralarm.ProfileTab.SettingDeviceGlobalInterface;

/**
 * Row callbacks of DeviceSettingAdapter; the four value rows are those of the global settings.
 */
public interface DeviceSettingInterface extends SettingDeviceGlobalInterface {
    void ActionClickDeviceInfo();

    void ActionClickTiming();

    void ActionClickPushSetting();

    void ActionClickPushCallSetting();

    void ActionClickPushSMSSetting();
}
