package com.torvidor.dooralarm.HomeTab.Device;

/**
 * Callbacks from an address list item back to its host screen.
 */
public interface RefreshCheckItemAddressAdapter {
    //Làm mới radio button trong item
    void OnChecked();
    //Gửi dữ liệu Address
    void GetDataAddress(String value, String id);
}
