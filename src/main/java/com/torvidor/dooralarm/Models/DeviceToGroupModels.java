/*
 * Pairs an int index with a checked flag, both set by the constructor or the setters. Nothing here
 * validates the index or links it to any list.
 */
package com.torvidor.dooralarm.Models;

public class DeviceToGroupModels {
    private int index;
    private boolean check;

    public void setIndex(int index) {
        this.index = index;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public int getIndex() {
        return index;
    }

    public boolean isCheck() {
        return check;
    }

    public DeviceToGroupModels(int index, boolean check) {
        this.index = index;
        this.check = check;
    }

}
