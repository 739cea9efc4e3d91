/*
 * Holds an hour and a minute as two separate strings, set once in the constructor and only read
 * after that.
 */
package com.torvidor.dooralarm.Models;

public class TimeModel {
    private String mHour;
    private String mMinutes;

    public TimeModel(String mHour, String mMinutes) {
        this.mHour = mHour;
        this.mMinutes = mMinutes;
    }

    public String getmHour() {
        return mHour;
    }

    public String getmMinutes() {
        return mMinutes;
    }
}
