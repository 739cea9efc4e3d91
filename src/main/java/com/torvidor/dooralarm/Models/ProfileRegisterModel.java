/*
 * Reads the phone field from a reply's "data" object. fromJson returns null when the reply is not
 * a JSON object or "data" is absent.
 */
package com.torvidor.dooralarm.Models;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileRegisterModel {
    private String phone;

    public String getPhone() {
        return phone;
    }

    public static ProfileRegisterModel fromJson(String json) {
        try {
            JSONObject main = new JSONObject(json);
            return new Gson().fromJson(main.getString("data"), ProfileRegisterModel.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
