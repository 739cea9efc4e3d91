/*
 * Decodes the user profile from a reply's "data" object: phone, email, nick_name and
 * quota_notify_auto_call, all held as text.
 */
package com.torvidor.dooralarm.Models;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileModel {
    private String phone;
    private String email;
    private String nick_name;
    private String quota_notify_auto_call;

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getQuota_notify_auto_call() {
        return quota_notify_auto_call;
    }

    /**
     * Returns null when the reply is not a JSON object or has no "data" key, so callers must check
     * the result before calling any getter.
     */
    public static ProfileModel GetDataObjectFromJson(String json) {
        try {
            JSONObject main = new JSONObject(json);
            return new Gson().fromJson(main.getString("data"), ProfileModel.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
