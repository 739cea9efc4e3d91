/*
 * Holds the global alarm settings (volume, arm delay, alarm delay and alarm duration) as strings
 * and builds one from the object under a reply's "data" key. Its two static parsers have identical
 * bodies, and each returns a single object or null.
 */
package com.torvidor.dooralarm.Models;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingGlobalModel implements Serializable {
    private String volume;
    private String arm_delay;
    private String alarm_delay;
    private String alarm_duration;

    /**
     * This is the only constructor, so Gson allocates instances without calling it. Keys absent
     * from the payload leave fields null rather than taking any default.
     */
    public SettingGlobalModel(String volume, String arm_delay, String alarm_delay, String alarm_duration) {
        this.volume = volume;
        this.arm_delay = arm_delay;
        this.alarm_delay = alarm_delay;
        this.alarm_duration = alarm_duration;
    }

    public String getVolume() {
        return volume;
    }

    public String getArm_delay() {
        return arm_delay;
    }

    public String getAlarm_delay() {
        return alarm_delay;
    }

    public String getAlarm_duration() {
        return alarm_duration;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public void setArm_delay(String arm_delay) {
        this.arm_delay = arm_delay;
    }

    public void setAlarm_delay(String alarm_delay) {
        this.alarm_delay = alarm_delay;
    }

    public void setAlarm_duration(String alarm_duration) {
        this.alarm_duration = alarm_duration;
    }

    public static SettingGlobalModel GetDataFromJson(String json) {
        JSONObject main;
        try {
            main = new JSONObject(json);
            Gson gson = new Gson();
            // Reading "data" for the log throws first if the key is missing, so the null return
            // covers both a malformed reply and a missing payload.
            Log.e("SettingGlobalResults", main.getString("data"));
            Type type = new TypeToken<SettingGlobalModel>() {
            }.getType();
            return gson.fromJson(main.getString("data"), type);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;

    }
    /**
     * Takes the same steps and gives the same result as GetDataFromJson, so either may be called
     * for the same reply.
     */
    public static SettingGlobalModel GetDataObjectFromJson(String json) {
        JSONObject main;
        try {
            main = new JSONObject(json);
            Gson gson = new Gson();
            Log.e("SettingGlobalResults", main.getString("data"));
            Type type = new TypeToken<SettingGlobalModel>() {
            }.getType();
            return gson.fromJson(main.getString("data"), type);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;

    }
}
