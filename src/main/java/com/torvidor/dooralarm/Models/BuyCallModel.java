/*
 * Holds one purchasable call package (phonePackage, systax, price, content and counDown, all
 * strings) and builds it from a server reply whose payload sits under the "data" key. Both static
 * parsers read the envelope with org.json, log the payload text, then hand that text to Gson. The
 * list parser returns an empty list and the single parser returns null when the envelope cannot be
 * read.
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

/**
 * The class has no no-arg constructor, so Gson creates instances without running the five-argument
 * one, and any key missing from the JSON leaves its field null.
 */
public class BuyCallModel implements Serializable {
    private String phonePackage;
    private String systax;
    private String price;
    private String content;
    private String counDown;

    public BuyCallModel(String phonePackage, String systax, String price, String content, String counDown) {
        this.phonePackage = phonePackage;
        this.systax = systax;
        this.price = price;
        this.content = content;
        this.counDown = counDown;
    }

    public String getPhonePackage() {
        return phonePackage;
    }

    public void setPhonePackage(String phonePackage) {
        this.phonePackage = phonePackage;
    }

    public String getSystax() {
        return systax;
    }

    public void setSystax(String systax) {
        this.systax = systax;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCounDown() {
        return counDown;
    }

    public void setCounDown(String counDown) {
        this.counDown = counDown;
    }

    public static List<BuyCallModel> GetDataFromJson(String json) {
        JSONObject main;
        try {
            main = new JSONObject(json);
            Gson gson = new Gson();
            // This getString runs before Gson, so a reply without "data" throws here and goes
            // straight to the catch.
            Log.e("BuyCallModel",main.getString("data"));
            Type type = new TypeToken<List<BuyCallModel>>() {}.getType();
            // Gson matches JSON keys to field names exactly, so a key counDown fills counDown. A
            // Gson syntax error is not a JSONException and is not caught below.
            return gson.fromJson(main.getString("data"),type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }
    public static BuyCallModel GetDataObjectFromJson(String json) {
        JSONObject main;
        try {
            main = new JSONObject(json);
            Gson gson = new Gson();
            Log.e("BuyCallModel",main.getString("data"));
            Type type = new TypeToken<BuyCallModel>() {}.getType();
            return gson.fromJson(main.getString("data"),type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
