/*
 * Callbacks for the four global settings; SettingDeviceDeviceGlobalActivity answers each by
 * opening a value picker.
 */
package com.torvidor.dooralarm.ProfileTab;

public interface SettingDeviceGlobalInterface {
    void ActionClickDeviceVolumm(int value);

    void ActionClickDelayedArm(int value);

    void ActionClickDelayedAlarm(int value);

    void ActionClickAlarmDuration(int value);

}
