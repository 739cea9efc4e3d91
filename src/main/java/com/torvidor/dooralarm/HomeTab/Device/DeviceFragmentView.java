/*
 * Callbacks the device screen implements: item actions raised from its device and group lists, and
 * the result handlers the presenter calls after each server request. For deletes, share accept or
 * ignore and the device check, success follows an OK status, error carries the server's message,
 * and failure carries the text "Error" after a transport or read problem.
 */
package com.torvidor.dooralarm.HomeTab.Device;

import com.torvidor.dooralarm.Models.DeviceModel;
import com.torvidor.dooralarm.Models.GroupDeviceModel;

import java.util.List;

public interface DeviceFragmentView {
    void onOpenDeviceDetailFromDeviceOwner(String title, DeviceModel device, String typeDevice);

    void onInitLongClickSelectDevice(int position);

    void onInitLongClickSelectGroupDevice(int position);

    void ActionAcceptItemDevice(String deviceID, int position); //Accept item device in device share!

    void ActionIgnoreItemDevice(String deviceID, int position); //Ignore item device in device share

    void ActionSelectItemDevice(String nameDevice, int position, DeviceModel item); //Select item device or show dialog edit group device

    void ActionVerifyItemDevice(String deviceID, int position); //Check Item is Online or Offline

    void ActionRemoveItemDevice(String deviceID, int position, DeviceModel item); //Remove item device

    void ActionDeleteDevice(String deviceID); //Select item for Multi Delete

    void ActionRemoveItemGroup(String deviceID, int position); //Remove Item group device

    void ActionSelectItemGroup(String deviceID, int position); //Select item group device

    void OnCheckedGroup(int count); //Number of checked group devices

    void OnCheckedDevice(int count); //Number of checked devices

    /**
     * Called only with a non-empty list; an empty owner list arrives as
     * onErrorDataDeviceOwner("Error") instead, and the same holds for the shared and group loads.
     */
    void onSuccessDataDeviceOwner(String message, List<DeviceModel> array);

    void onErrorDataDeviceOwner(String message);

    void onSuccessDataDeviceShare(String message, List<DeviceModel> array);

    void onErrorDataDeviceShare(String message);

    void onSuccessDataGroupDevice(String message, List<GroupDeviceModel> array);

    void onErrorDataGroupDevice(String message);

    void onErrorDeleteMultiGroupDevice(String message);

    void onFailureDeleteMultiGroupDevice(String message);

    void onSuccessDeleteMultiGroupDevice(String message);

    void onErrorDeleteMultiDevice(String message);

    void onFailureDeleteMultiDevice(String message);

    void onSuccessDeleteMultiDevice(String message);

    /**
     * position and isVerify are the values given to onAcceptDeviceShare, not data from the server.
     */
    void onSuccessAcceptDeviceShare(String message, int position, boolean isVerify);

    void onErrorAcceptDeviceShare(String message);

    void onFailureAcceptDeviceShare(String message);

    void onSuccessIgnoreDeviceShare(String message, int position);

    void onErrorIgnoreDeviceShare(String message);

    void onFailureIgnoreDeviceShare(String message);

    void onErrorDeleteItemDevice(String message);

    void onFailureDeleteItemDevice(String message);

    void onSuccessDeleteItemDevice(String message);

    void onSuccessCheckItemDevice(String message, String deviceID);

    void onErrorCheckItemDevice(String message, String deviceID);

    void onFailureCheckItemDevice(String message, String deviceID);

    /**
     * Also used when the store flag is missing or not "1"; there is no failure variant for this
     * check.
     */
    void onErrorCheckBuyCall(String message);

    void onSuccessCheckBuyCall(String message);
}
