/*
 * Represents one door alarm device as the server reports it: identity, name, location, alarm
 * timing values, status flags, ownership and group membership, all held as strings. Two static
 * parsers turn a reply's "data" payload into either a device list or a single device, using
 * org.json for the envelope and Gson for the payload. isSelectDevice is the only boolean field. It
 * starts false and is read and written through its own accessor pair.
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
 * Gson builds instances through the implicit no-arg constructor, so field initializers run and any
 * key missing from the JSON leaves its String field null. Each field name is the exact JSON key
 * read, including spellings such as battery_capacity_reamaining.
 */
public class DeviceModel implements Serializable {
    private String id;
    private String mac_address;
    private String name;
    private String password;
    private String location;
    private String version;
    private String volume;
    private String arm_delay;
    private String alarm_delay;
    private String alarm_duration;
    private String self_test_mode;
    private String timing_arm_disarm;
    private String is_arm;
    private String is_away;
    private String is_doorbel;
    private String door_status;
    private String battery_capacity_reamaining;
    private String routing_key;
    private String is_deleted;
    private String created_at;
    private String updated_at;
    private String is_offline;
    private String is_owner;
    private String group_device_id;
    private String group_name;
    private String is_confirm;
    private String is_dis_arm_in_date;
    private String is_alarming;
    private String phone_owner;

    public String getPhone_owner() {
        return phone_owner;
    }

    public void setPhone_owner(String phone_owner) {
        this.phone_owner = phone_owner;
    }

    public String getIs_alarming() {
        return is_alarming;
    }

    public void setIs_alarming(String is_alarming) {
        this.is_alarming = is_alarming;
    }

    public String getIs_dis_arm_in_date() {
        return is_dis_arm_in_date;
    }

    public void setIs_dis_arm_in_date(String is_dis_arm_in_date) {
        this.is_dis_arm_in_date = is_dis_arm_in_date;
    }

    /**
     * Returns the device list from a reply such as {"data":[{"id":"1"}]}. An unreadable reply or a
     * missing "data" ends in the catch and the empty list at the end.
     */
    public static List<DeviceModel> GetDataFromJson(String json) {
        JSONObject main;
        try {
            main = new JSONObject(json);
            Gson gson = new Gson();
            // Logging reads "data" before the array check, so a missing key throws here rather
            // than reaching optJSONArray.
            Log.e("DeviceResults", main.getString("data"));
            // The list is parsed only when "data" holds a JSON array; any other value returns an
            // empty list before reaching Gson.
            if (main.optJSONArray("data") == null) return new ArrayList<>();
            Type type = new TypeToken<List<DeviceModel>>() {
            }.getType();
            // getString hands back the array's JSON text, which Gson parses again into DeviceModel
            // objects. The org.json parse above serves only for the envelope and the type check.
            return gson.fromJson(main.getString("data"), type);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This line is reached only from the catch. A Gson syntax error is not a JSONException and
        // propagates to the caller instead.
        return new ArrayList<>();
    }

    /**
     * Single-device variant: returns null when the envelope is malformed or lacks "data". It does not
     * check the type of "data", unlike the list parser.
     */
    public static DeviceModel GetDataObjectFromJson(String json) {
        // If data holds an array, Gson fails on the object type and throws rather than returning
        // null, because only JSONException is caught.
        JSONObject main;
        try {
            main = new JSONObject(json);
            Gson gson = new Gson();
            // A missing "data" throws here, before Gson runs, and ends at the null return.
            Log.e("DeviceResults", main.getString("data"));
            Type type = new TypeToken<DeviceModel>() {
            }.getType();
            return gson.fromJson(main.getString("data"), type);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // null means the envelope was unreadable or had no "data", so callers must test for it.
        return null;
    }

    /**
     * Starts false on each new instance. The field is neither transient nor static, so it takes
     * part in Java serialization, and Gson reads and writes it under the key isSelectDevice like
     * any other field.
     */
    private boolean isSelectDevice = false;

    /**
     * Each getter and setter below reads or writes one field with no checks or conversion.
     * Numeric-looking values such as arm_delay stay strings.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMac_address() {
        return mac_address;
    }

    public void setMac_address(String mac_address) {
        this.mac_address = mac_address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public String getArm_delay() {
        return arm_delay;
    }

    public void setArm_delay(String arm_delay) {
        this.arm_delay = arm_delay;
    }

    public String getAlarm_delay() {
        return alarm_delay;
    }

    public void setAlarm_delay(String alarm_delay) {
        this.alarm_delay = alarm_delay;
    }

    public String getAlarm_duration() {
        return alarm_duration;
    }

    public void setAlarm_duration(String alarm_duration) {
        this.alarm_duration = alarm_duration;
    }

    public String getSelf_test_mode() {
        return self_test_mode;
    }

    public void setSelf_test_mode(String self_test_mode) {
        this.self_test_mode = self_test_mode;
    }

    public String getTiming_arm_disarm() {
        return timing_arm_disarm;
    }

    public void setTiming_arm_disarm(String timing_arm_disarm) {
        this.timing_arm_disarm = timing_arm_disarm;
    }

    public String getIs_arm() {
        return is_arm;
    }

    public void setIs_arm(String is_arm) {
        this.is_arm = is_arm;
    }

    public String getIs_away() {
        return is_away;
    }

    public void setIs_away(String is_away) {
        this.is_away = is_away;
    }

    public String getIs_doorbel() {
        return is_doorbel;
    }

    public void setIs_doorbel(String is_doorbel) {
        this.is_doorbel = is_doorbel;
    }

    public String getDoor_status() {
        return door_status;
    }

    public void setDoor_status(String door_status) {
        this.door_status = door_status;
    }

    public String getBattery_capacity_reamaining() {
        return battery_capacity_reamaining;
    }

    public void setBattery_capacity_reamaining(String battery_capacity_reamaining) {
        this.battery_capacity_reamaining = battery_capacity_reamaining;
    }

    public String getRouting_key() {
        return routing_key;
    }

    public void setRouting_key(String routing_key) {
        this.routing_key = routing_key;
    }

    public String getIs_deleted() {
        return is_deleted;
    }

    public void setIs_deleted(String is_deleted) {
        this.is_deleted = is_deleted;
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

    public String getIs_offline() {
        return is_offline;
    }

    public void setIs_offline(String is_offline) {
        this.is_offline = is_offline;
    }

    public String getIs_owner() {
        return is_owner;
    }

    public void setIs_owner(String is_owner) {
        this.is_owner = is_owner;
    }

    public String getGroup_device_id() {
        return group_device_id;
    }

    public void setGroup_device_id(String group_device_id) {
        this.group_device_id = group_device_id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getIs_confirm() {
        return is_confirm;
    }

    public void setIs_confirm(String is_confirm) {
        this.is_confirm = is_confirm;
    }

    /**
     * Gson ignores these accessors and works on the field directly, so renaming them does not
     * change the JSON key.
     */
    public boolean isSelectDevice() {
        return isSelectDevice;
    }

    public void setSelectDevice(boolean selectDevice) {
        isSelectDevice = selectDevice;
    }
}
