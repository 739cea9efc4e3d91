/*
 * Decodes id and phone pairs from a reply's "data" array. PhoneAutoCallActivity shows these in its
 * list and passes the id to DeletePhoneAutoCall.
 */
package com.torvidor.dooralarm.Models;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneModel {
    private String id;
    private String phone;

    public String getId() {
        return id;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Returns an empty list when the reply is not a JSON object or has no "data" key.
     */
    public static List<PhoneModel> GetDataFromJson(String json) {
        try {
            JSONObject main = new JSONObject(json);
            Type type = new TypeToken<List<PhoneModel>>() {
            }.getType();
            return new Gson().fromJson(main.getString("data"), type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }
}
