/*
 * Decodes call history entries from the "data" value of a server reply. Gson sets message,
 * dateCall and status by field name, and no setter changes them afterwards.
 */
package com.torvidor.dooralarm.Models;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CallHistoryModel {
    private String message;
    private String dateCall;
    private String status;

    public String getMessage() {
        return message;
    }

    public String getDateCall() {
        return dateCall;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Returns an empty list, not null, when the reply is not a JSON object or has no "data" key.
     * Errors inside the data text come from Gson and are not caught here.
     */
    public static List<CallHistoryModel> GetDataFromJson(String json) {
        try {
            JSONObject main = new JSONObject(json);
            Type type = new TypeToken<List<CallHistoryModel>>() {
            }.getType();
            return new Gson().fromJson(main.getString("data"), type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }
}
