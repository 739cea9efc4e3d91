/*
 * Models one per-device notification setting record (ids, notify type, several change flags and
 * timestamps) as parsed from a server reply. Both static parsers read the reply with org.json, log
 * the "data" payload under one tag, and pass that payload text to Gson. The list form returns an
 * empty list when the envelope cannot be read, and the single form returns null. Every value is a
 * String, and the fields are public as well as exposed through accessors, so callers may use
 * either.
 */
package com.torvidor.dooralarm.Models;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gson fills this class through the implicit no-arg constructor, and keys missing from the payload
 * leave fields null. JSON numbers or booleans are stored as their text, so 1 and "1" both end up
 * as the string 1.
 */
public class DeviceDetailSettingModel implements Serializable {
    public String id;
    public String door_alarm_id;
    public String customer_id;
    public String type_notify;
    public String arm_delay_change;
    public String arm_duration_change;
    public String is_arm_change;
    public String is_away_change;
    public String is_doorbel_change;
    public String door_status_change;
    public String is_door_status_all_time;
    public String battery_change;
    public String created_at;
    public String updated_at;
    public String is_deleted;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDoor_alarm_id() {
        return door_alarm_id;
    }

    public void setDoor_alarm_id(String door_alarm_id) {
        this.door_alarm_id = door_alarm_id;
    }

    public String getCustomer_id() {
        return customer_id;
    }

    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    public String getType_notify() {
        return type_notify;
    }

    public void setType_notify(String type_notify) {
        this.type_notify = type_notify;
    }

    public String getArm_delay_change() {
        return arm_delay_change;
    }

    public void setArm_delay_change(String arm_delay_change) {
        this.arm_delay_change = arm_delay_change;
    }

    public String getArm_duration_change() {
        return arm_duration_change;
    }

    public void setArm_duration_change(String arm_duration_change) {
        this.arm_duration_change = arm_duration_change;
    }

    public String getIs_arm_change() {
        return is_arm_change;
    }

    public void setIs_arm_change(String is_arm_change) {
        this.is_arm_change = is_arm_change;
    }

    public String getIs_away_change() {
        return is_away_change;
    }

    public void setIs_away_change(String is_away_change) {
        this.is_away_change = is_away_change;
    }

    public String getIs_doorbel_change() {
        return is_doorbel_change;
    }

    public void setIs_doorbel_change(String is_doorbel_change) {
        this.is_doorbel_change = is_doorbel_change;
    }

    public String getDoor_status_change() {
        return door_status_change;
    }

    public void setDoor_status_change(String door_status_change) {
        this.door_status_change = door_status_change;
    }

    public String getBattery_change() {
        return battery_change;
    }

    public void setBattery_change(String battery_change) {
        this.battery_change = battery_change;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getIs_deleted() {
        return is_deleted;
    }

    public void setIs_deleted(String is_deleted) {
        this.is_deleted = is_deleted;
    }

    public static List<DeviceDetailSettingModel> GetDataFromJson(String json) {
        JSONObject main;
        try {
            main = new JSONObject(json);
            Gson gson = new Gson();
            // Logs the whole payload at error level on every call. This getString also throws
            // first when "data" is missing, which sends control to the catch.
            Log.e("DetailSettingSmsResult", main.getString("data"));
            Type type = new TypeToken<List<DeviceDetailSettingModel>>() {
            }.getType();
            // data is expected to be a JSON array of records. A Gson syntax error here is not a
            // JSONException, so it leaves the method as an exception.
            return gson.fromJson(main.getString("data"), type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This line is reached only after a JSONException, meaning the reply was unreadable or had
        // no "data".
        return new ArrayList<>();


    }

    /**
     * Follows the same flow as the list parser, but expects "data" to be a single JSON object and
     * signals failure with null instead of an empty list.
     */
    public static DeviceDetailSettingModel GetDataObjectFromJson(String json) {
        JSONObject main;
        try {
            main = new JSONObject(json);
            Gson gson = new Gson();
            Log.e("DetailSettingSmsResult", main.getString("data"));
            Type type = new TypeToken<DeviceDetailSettingModel>() {
            }.getType();
            return gson.fromJson(main.getString("data"), type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Callers receive null for a malformed envelope or a missing "data", so they must check
        // the result before reading fields.
        return null;

    }


    public String getIs_door_status_all_time() {
        return is_door_status_all_time;
    }

    public void setIs_door_status_all_time(String is_door_status_all_time) {
        this.is_door_status_all_time = is_door_status_all_time;
    }
}
