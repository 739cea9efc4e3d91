/*
 * Contract for starting a group-list fetch with a user token.
 */
package com.torvidor.dooralarm.HomeTab.DeviceGroup.Init;

public interface DeviceGroupFunction {
    void getDataGroup(String token);
}
