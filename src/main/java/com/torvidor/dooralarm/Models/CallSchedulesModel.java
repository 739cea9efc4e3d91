/*
 * Describes a call schedule (start and end time, a list of week days and an active flag) and
 * parses a list of them from a reply nested two levels deep, first under data and then under
 * schedules. Each level is read as text with org.json, and only the innermost text goes to Gson.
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

public class CallSchedulesModel implements Serializable {
    private String start_time;
    private String end_time;
    private ArrayList<String> day_in_week;
    private String is_active;

    public CallSchedulesModel(String start_time, String end_time, ArrayList<String> day_in_week, String is_active) {
        this.start_time = start_time;
        this.end_time = end_time;
        this.day_in_week = day_in_week;
        this.is_active = is_active;
    }

    /**
     * Gson uses this no-arg constructor when it builds entries, so any key absent from the JSON
     * leaves its field null.
     */
    public CallSchedulesModel() {
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public ArrayList<String> getDay_in_week() {
        return day_in_week;
    }

    public void setDay_in_week(ArrayList<String> day_in_week) {
        this.day_in_week = day_in_week;
    }

    public String getIs_active() {
        return is_active;
    }

    public void setIs_active(String is_active) {
        this.is_active = is_active;
    }

    public static List<CallSchedulesModel> GetDataFromJson(String json) {
        JSONObject main;
        try {
            main = new JSONObject(json);
            Gson gson = new Gson();
            Log.e("CallSchedulesModel", main.getString("data"));
            // data must itself be a JSON object here. If it is an array or a plain value, the
            // JSONException ends in the empty list below.
            JSONObject dataSchedules = new JSONObject(main.getString("data"));
            Log.e("CallSchedulesModel",dataSchedules.getString("schedules"));
            // A JSON null under schedules reads back as the text null, so that case returns an
            // empty list instead of passing the text to Gson.
            if (dataSchedules.getString("schedules") != null && dataSchedules.getString("schedules").equals("null"))
                return new ArrayList<>();
            Type type = new TypeToken<List<CallSchedulesModel>>() {
            }.getType();
            return gson.fromJson(dataSchedules.getString("schedules"), type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }
}
