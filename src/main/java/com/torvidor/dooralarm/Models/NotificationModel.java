/*
 * A row model built in code rather than parsed from JSON. The id and name are fixed at
 * construction, while setMenuValue lets the value change in place.
 */
package com.torvidor.dooralarm.Models;

/**
 * A switch row built in code; menuValue is "1" on, "0" off.
 */
public class NotificationModel {
    private int id;
    private String menuName;
    private String menuValue;

    public NotificationModel(int id, String menuName, String menuValue) {
        this.id = id;
        this.menuName = menuName;
        this.menuValue = menuValue;
    }

    public String getMenuName() {
        return menuName;
    }

    public String getMenuValue() {
        return menuValue;
    }

    public void setMenuValue(String menuValue) {
        this.menuValue = menuValue;
    }
}
