/*
 * Callbacks that deliver the fetched group list or an error message to the screen.
 */
package com.torvidor.dooralarm.HomeTab.DeviceGroup.Init;

import com.torvidor.dooralarm.Models.GroupDeviceModel;

import java.util.List;

public interface DeviceGroupResult {
    void GetDataGroupSuccess(List<GroupDeviceModel> groupDeviceModels);
    void GetDataGroupDeviceFail(String error);
}
