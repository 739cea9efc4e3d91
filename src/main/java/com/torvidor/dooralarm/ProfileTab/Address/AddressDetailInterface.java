/*
 * Callback contract passing a selected province, district or ward string.
 */
package com.torvidor.dooralarm.ProfileTab.Address;

public interface AddressDetailInterface {
    public void ActionClickProvince( String province);
    public void ActionClickDistrict( String district);
    public void ActionClickWard(String ward);
}
