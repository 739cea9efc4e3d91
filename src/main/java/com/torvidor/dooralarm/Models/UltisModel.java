package com.torvidor.dooralarm.Models;

import com.google.gson.Gson;

/**
 * Status part of every reply envelope {"statusCode","message","data"}; null only for text that is not JSON.
 */
public class UltisModel {
    public String statusCode;
    private String message;

    public String getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public static UltisModel fromJson(String json) {
        try {
            return new Gson().fromJson(json, UltisModel.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
