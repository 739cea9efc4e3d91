/*
 * Decodes the appStatus text from a reply's "data" object. GetDataObjectFromJson returns null when
 * the text is not a JSON object or lacks "data".
 */
package com.torvidor.dooralarm.Models;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionModel {
    private String appStatus;

    public String getAppStatus() {
        return appStatus;
    }

    public static VersionModel GetDataObjectFromJson(String json) {
        try {
            JSONObject main = new JSONObject(json);
            return new Gson().fromJson(main.getString("data"), VersionModel.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
