/*
 * Pulls a token out of a reply's "data" object through Gson. fromJson returns null for a reply
 * that is not a JSON object or has no "data".
 */
package com.torvidor.dooralarm.Models;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterModel {
    private String token;

    public String getToken() {
        return token;
    }

    public static RegisterModel fromJson(String json) {
        try {
            JSONObject main = new JSONObject(json);
            return new Gson().fromJson(main.getString("data"), RegisterModel.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
