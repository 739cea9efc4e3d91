/*
 * Extracts a token and customer_id from the "data" object of a reply. Returns null when the reply
 * is not a JSON object or has no "data" key.
 */
package com.torvidor.dooralarm.Models;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginModel {
    private String token;
    private String customer_id;

    public String getToken() {
        return token;
    }

    public String getCustomer_id() {
        return customer_id;
    }

    public static LoginModel GetDataObjectFromJson(String json) {
        try {
            JSONObject main = new JSONObject(json);
            return new Gson().fromJson(main.getString("data"), LoginModel.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
