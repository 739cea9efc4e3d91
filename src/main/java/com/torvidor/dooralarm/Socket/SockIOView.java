/*
 * Callback contract through which the socket layer hands device lists to the screen: owner, shared
 * and combined lists after a group update, plus connect and emit notices.
 */
package com.torvidor.dooralarm.Socket;

import com.torvidor.dooralarm.Models.DeviceModel;

import java.util.List;

public interface SockIOView {
    void Connected(List<DeviceModel> list);
    void EmitDataComplete();

    void DataChangeDeviceShare(List<DeviceModel> mDeviceModels);

    void DataChangeDeviceOwner(List<DeviceModel> mDeviceModels);

    void DataChangeDeviceAll(List<DeviceModel> mDeviceModels);
}
