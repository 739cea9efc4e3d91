/*
 * Contract for the device screen's server operations: loading owned, shared and grouped devices,
 * deleting devices or groups singly or in bulk, accepting or ignoring shared devices, checking one
 * device, and checking a store configuration flag. Each method takes the view that will receive
 * its result.
 */
package com.torvidor.dooralarm.HomeTab.Device;

import java.util.ArrayList;

public interface DeviceFragmentPresenter {
    void getDataDeviceOwner(String GUID, String accountID, final DeviceFragmentView deviceFragmentView);

    void getDataDeviceShare(String GUID, String accountID, final DeviceFragmentView deviceFragmentView);

    void getDataGroupDevice(String accountID, final DeviceFragmentView deviceFragmentView);

    void onDeleteMulitiDeviceGroup(String GUID, ArrayList<String> arraysGroupDeviceID, String accountID, final DeviceFragmentView deviceFragmentView);

    void onDeleteMulitiDevice(String GUID, ArrayList<String> arraysDeviceID, String accountID, final DeviceFragmentView deviceFragmentView);

    /**
     * In the shown implementation, position and isVerify are not sent to the server but handed
     * back unchanged to the view on success.
     */
    void onAcceptDeviceShare(String GUID, String deviceID, int position, boolean isVerify, String accountID, final DeviceFragmentView deviceFragmentView);

    void onIgnoreDeviceShare(String GUID, String deviceID, int position, String accountID, final DeviceFragmentView deviceFragmentView);

    void onDelteItemDeivce(String GUID, String accountID, String deviceID, final DeviceFragmentView deviceFragmentView);

    void onCheckItemDeviceAvailable(String GUID, String accountID, String deviceID, final DeviceFragmentView deviceFragmentView);

    void onCheckBuyCall(final DeviceFragmentView deviceFragmentView);
}
