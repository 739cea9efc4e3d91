/*
 * Holds one address entry: its id plus the province, district and ward ids and names, filled by
 * Gson from matching JSON field names. It is Serializable, so it can be put in a Bundle or an
 * intent extra.
 */
package com.torvidor.dooralarm.Models;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressModel implements Serializable {
    private String id;
    private String province_id;
    private String province_name;
    private String district_id;
    private String district_name;
    private String ward_id;
    private String ward_name;

    public String getId() {
        return id;
    }

    public String getProvince_id() {
        return province_id;
    }

    public String getProvince_name() {
        return province_name;
    }

    public String getDistrict_id() {
        return district_id;
    }

    public String getDistrict_name() {
        return district_name;
    }

    public String getWard_id() {
        return ward_id;
    }

    public String getWard_name() {
        return ward_name;
    }

    /**
     * Maps the response's "data" array to a list of addresses, and returns an empty list instead
     * of null when the JSON can't be parsed.
     */
    public static List<AddressModel> GetDataFromJson(String json) {
        try {
            JSONObject main = new JSONObject(json);
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // AddressModel items instead of maps.
            Type type = new TypeToken<List<AddressModel>>() {
            }.getType();
            return new Gson().fromJson(main.getString("data"), type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }
}
