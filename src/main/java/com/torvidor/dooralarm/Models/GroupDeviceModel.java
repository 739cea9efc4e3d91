/*
 * Decodes device groups from a reply's "data" value, either as a list or as a single object. Gson
 * fills id, group_name and the nested AddressModel from the keys of the same names.
 */
package com.torvidor.dooralarm.Models;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupDeviceModel implements Serializable {
    private String id;
    private String group_name;
    private AddressModel objectAddress;

    public String getId() {
        return id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public AddressModel getObjectAddress() {
        return objectAddress;
    }

    /**
     * The list form returns an empty list on a JSON failure.
     */
    public static List<GroupDeviceModel> GetDataFromJson(String json) {
        try {
            JSONObject main = new JSONObject(json);
            Type type = new TypeToken<List<GroupDeviceModel>>() {
            }.getType();
            return new Gson().fromJson(main.getString("data"), type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * The single-object form is for replies whose data is one group. A JSON failure returns null,
     * so callers must check the result before using it.
     */
    public static GroupDeviceModel GetDataObjectFromJson(String json) {
        try {
            JSONObject main = new JSONObject(json);
            return new Gson().fromJson(main.getString("data"), GroupDeviceModel.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
