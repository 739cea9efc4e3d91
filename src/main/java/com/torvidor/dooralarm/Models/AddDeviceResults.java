/*
 * Holds the state and id returned after a device is added. GetDataFromJson takes the "data" member
 * as JSON text, maps it with Gson, and returns null when the JSON can't be read.
 */
package com.torvidor.dooralarm.Models;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDeviceResults {
    private String state;
    private String id;

    public String getState() {
        return state;
    }

    public String getId() {
        return id;
    }

    public static AddDeviceResults GetDataFromJson(String json) {
        try {
            JSONObject main = new JSONObject(json);
            return new Gson().fromJson(main.getString("data"), AddDeviceResults.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
