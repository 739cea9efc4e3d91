/*
 * Holds one timing schedule decoded from a server reply. Gson fills the private fields by
 * reflection, matching each field name to a JSON key, so start_time, end_time, day_in_week and
 * is_active must keep the exact spelling of the keys. Only is_active has a setter, so it is the
 * only field that can change after decoding.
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

/**
 * A device timing schedule; day_in_week holds "1" (Sunday) .. "7" (Saturday).
 */
public class CalendarModel implements Serializable {
    private String id;
    private String start_time;
    private String end_time;
    private ArrayList<String> day_in_week;
    private String is_active;

    public String getId() {
        return id;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public ArrayList<String> getDay_in_week() {
        return day_in_week;
    }

    public String getIs_active() {
        return is_active;
    }

    public void setIs_active(String is_active) {
        this.is_active = is_active;
    }

    /**
     * Reads the reply's "data" value as text and decodes it as a list. Text that is not a JSON
     * object, or that has no "data" key, gives an empty list rather than null.
     */
    public static List<CalendarModel> GetDataFromJson(String json) {
        try {
            JSONObject main = new JSONObject(json);
            Type type = new TypeToken<List<CalendarModel>>() {
            }.getType();
            return new Gson().fromJson(main.getString("data"), type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }
}
