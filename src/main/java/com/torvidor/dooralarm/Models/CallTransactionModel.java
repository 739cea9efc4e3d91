/*
 * Decodes transaction entries from the "data" value of a reply, each holding a title, a message
 * and a createAt text. Gson sets the fields through their names, so renaming one stops it from
 * being filled.
 */
package com.torvidor.dooralarm.Models;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CallTransactionModel {
    private String title;
    private String message;
    private String createAt;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getCreateAt() {
        return createAt;
    }

    /**
     * Only JSONException is caught, so a reply that is not a JSON object or lacks "data" gives an
     * empty list. A malformed data array instead surfaces from Gson as a runtime exception.
     */
    public static List<CallTransactionModel> GetDataFromJson(String json) {
        try {
            JSONObject main = new JSONObject(json);
            Type type = new TypeToken<List<CallTransactionModel>>() {
            }.getType();
            return new Gson().fromJson(main.getString("data"), type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }
}
