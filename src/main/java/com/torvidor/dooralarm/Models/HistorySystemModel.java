/*
 * Holds a system history entry (title, content, dateCreated) and parses such entries from a reply
 * whose "data" payload is an object with the entries under its "items" key. Each parser works
 * through both levels with org.json and passes only the items text to Gson.
 */
package com.torvidor.dooralarm.Models;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HistorySystemModel {
    private String title;
    private String content;
    /**
     * Gson reads this from the JSON key dateCreated exactly, which is camel case, unlike the
     * underscored keys of the other models.
     */
    private String dateCreated;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public static List<HistorySystemModel> GetDataFromJson(String json) {
        JSONObject main;
        try {
            main = new JSONObject(json);
            Gson gson = new Gson();
            String dataJson = main.getString("data");
            // data must be a JSON object. An array or a plain value there throws JSONException and
            // yields the empty list.
            JSONObject dataObject = new JSONObject(dataJson);
            Log.e("HistorySystemModel", dataObject.getString("items"));
            Type type = new TypeToken<List<HistorySystemModel>>() {}.getType();
            return gson.fromJson(dataObject.getString("items"), type);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }
    /**
     * Reads the same items key as the list parser, but as one object, so an items array makes Gson
     * throw instead of returning null.
     */
    public static HistorySystemModel GetDataObjectFromJson(String json) {
        JSONObject main;
        try {
            main = new JSONObject(json);
            Gson gson = new Gson();
            String dataJson = main.getString("data");
            JSONObject dataObject = new JSONObject(dataJson);
            Log.e("HistorySystemModel", dataObject.getString("items"));
            Type type = new TypeToken<HistorySystemModel>() {}.getType();
            return gson.fromJson(dataObject.getString("items"), type);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
