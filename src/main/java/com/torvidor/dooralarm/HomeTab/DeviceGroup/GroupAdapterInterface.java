/*
 * Declares a callback with one no-argument method, DeleteClicked.
 */
package com.torvidor.dooralarm.HomeTab.DeviceGroup;

public interface GroupAdapterInterface {
    void DeleteClicked();

}
