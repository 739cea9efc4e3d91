/*
 * Decodes the device list reply in two separate passes over the same text. One pass reads
 * data.groups into group entries, each with a group_id and its own DeviceModel list. The other
 * reads data.shares into a flat DeviceModel list. Gson fills group_id and objectDevice by field
 * name, so those names must match the JSON keys.
 */
package com.torvidor.dooralarm.Models;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One group of the owner's devices. The reply's data is {"groups":[{group_id, objectDevice:[...]}], "shares":[...]}.
 */
public class DeviceWithGroupResult {
    private String group_id;
    private List<DeviceModel> objectDevice;

    public String getGroup_id() {
        return group_id;
    }

    public List<DeviceModel> getObjectDevice() {
        return objectDevice;
    }

    public static List<DeviceWithGroupResult> GetDataFromJson(String json) {
        try {
            // A reply whose data is not an object, or that lacks "groups", ends in an empty list
            // here but in null from the shares reader below.
            JSONObject data = new JSONObject(json).getJSONObject("data");
            Type type = new TypeToken<List<DeviceWithGroupResult>>() {
            }.getType();
            return new Gson().fromJson(data.getString("groups"), type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    // devices shared with the user; null when the reply has none
    public static List<DeviceModel> GetDataDeviceShareFromJson(String json) {
        try {
            JSONObject data = new JSONObject(json).getJSONObject("data");
            Type type = new TypeToken<List<DeviceModel>>() {
            }.getType();
            // Each share entry decodes straight to DeviceModel, with no group wrapper around it.
            return new Gson().fromJson(data.getString("shares"), type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
