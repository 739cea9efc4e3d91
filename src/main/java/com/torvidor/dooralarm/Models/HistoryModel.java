/*
 * Decodes activity history rows from the "data" array of a reply, each row holding a name, an
 * activity text and its dateActivity. Gson maps the keys to fields by name.
 */
package com.torvidor.dooralarm.Models;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryModel {
    private String name;
    private String activity;
    private String dateActivity;

    public String getName() {
        return name;
    }

    public String getActivity() {
        return activity;
    }

    public String getDateActivity() {
        return dateActivity;
    }

    /**
     * On a reply that is not a JSON object or has no "data" key, the stack trace is printed and an
     * empty list is returned, so the caller gets a list for both of those failures.
     */
    public static List<HistoryModel> GetDataFromJson(String json) {
        try {
            JSONObject main = new JSONObject(json);
            Type type = new TypeToken<List<HistoryModel>>() {
            }.getType();
            return new Gson().fromJson(main.getString("data"), type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }
}
