package com.torvidor.dooralarm.HomeTab.Device.DeviceSetting;

/**
 * Row callbacks of the notification, SMS and call setting lists.
 */
public interface SwitchSettingInterface {
    void ActionClickSwitch(int position, Boolean isCheck);

    void ActionClickSwitchTimingCallSetting(int position, Boolean isCheck);

    void actionSwitchTimingCallSetting(int position, boolean isCheck);

    void actionClickTimingCallSeting(int position);

    void actionLongClickTimingCallSeting(int position);
}
