/*
 * Describes one global arm/disarm timing entry (id, start and end time, week days, arm flag and
 * active flag) and parses a list of them straight from a reply's "data" array. The envelope is
 * read with org.json and the payload text is handed to Gson, with an empty list returned on a
 * JSONException.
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

public class TiminGlobalModel implements Serializable {
    private String id;
    private String start_time;
    private String end_time;
    /**
     * Gson fills this from a JSON array of strings, and any numbers in that array are stored as
     * their text.
     */
    private ArrayList<String> day_in_week;
    private String is_arm;
    private String is_active;

    /**
     * This is the only constructor, so Gson builds instances without running it, and missing keys
     * leave fields null.
     */
    public TiminGlobalModel(String id, String start_time, String end_time, ArrayList<String> day_in_week, String is_arm, String is_active) {
        this.id = id;
        this.start_time = start_time;
        this.end_time = end_time;
        this.day_in_week = day_in_week;
        this.is_arm = is_arm;
        this.is_active = is_active;
    }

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

    public String getIs_arm() {
        return is_arm;
    }

    public String getIs_active() {
        return is_active;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setDay_in_week(ArrayList<String> day_in_week) {
        this.day_in_week = day_in_week;
    }

    public void setIs_arm(String is_arm) {
        this.is_arm = is_arm;
    }

    public void setIs_active(String is_active) {
        this.is_active = is_active;
    }
    public static List<TiminGlobalModel> GetDataFromJson(String json) {
        JSONObject main;
        try {
            main = new JSONObject(json);
            Gson gson = new Gson();
            Log.e("TimmingGlobalResults", main.getString("data"));
            Type type = new TypeToken<List<TiminGlobalModel>>() {
            }.getType();
            // A JSON null under data reaches Gson as the text null and comes back as a null list,
            // not an empty one.
            return gson.fromJson(main.getString("data"), type);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }
}
