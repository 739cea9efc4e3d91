package com.torvidor.dooralarm.Models;

/**
 * A menu row built in code; menuImage is a drawable name for menu rows and a province/district/ward id for
 * address rows.
 */
public class ProfileSettingModel {
    private int id;
    private String menuName;
    private String menuValue;
    private String menuImage;

    public ProfileSettingModel(int id, String menuName, String menuValue, String menuImage) {
        this.id = id;
        this.menuName = menuName;
        this.menuValue = menuValue;
        this.menuImage = menuImage;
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

    public String getMenuImage() {
        return menuImage;
    }

    public void setMenuImage(String menuImage) {
        this.menuImage = menuImage;
    }
}
