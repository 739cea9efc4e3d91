/*
 * Carries app-wide settings from the server: a version string, several URL strings, FAQ text and a
 * FAQ URL, and one flag kept as a string. fromJson pulls the "data" payload out of the reply with
 * org.json and lets Gson fill the fields by name. No field is checked or converted after parsing.
 */
package com.torvidor.dooralarm.Models;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

/**
 * Unlike most sibling models, this class is not Serializable. Gson builds it through the implicit
 * no-arg constructor, so every field absent from the payload stays null.
 */
public class ConfigsModel {
    private String version;
    private String url_user_manual;
    private String url_helper;
    private String url_terms_of_use;
    private String url_check_wifi;

    private String url_user_manual_ap_online;
    private String url_user_manual_smart_link;

    private String faq_content;
    private String faq_url_content;

    /**
     * The field name is the exact JSON key Gson reads, so it must stay spelled as the server sends
     * it, digits and underscores included.
     */
    private String is_up_store_android_1_5_2;

    /**
     * This method catches every Exception, not just JSONException, so a Gson syntax error in the
     * payload also yields null. Callers must null-check the result.
     */
    public static ConfigsModel fromJson(String json) {
        try {
            JSONObject main = new JSONObject(json);
            Gson gson = new Gson();
            // The TypeToken names a plain class, so it resolves to the same type as
            // ConfigsModel.class.
            return gson.fromJson(main.getString("data"), new TypeToken<ConfigsModel>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUrl_user_manual() {
        return url_user_manual;
    }

    public void setUrl_user_manual(String url_user_manual) {
        this.url_user_manual = url_user_manual;
    }

    public String getUrl_helper() {
        return url_helper;
    }

    public void setUrl_helper(String url_helper) {
        this.url_helper = url_helper;
    }

    public String getUrl_terms_of_use() {
        return url_terms_of_use;
    }

    public void setUrl_terms_of_use(String url_terms_of_use) {
        this.url_terms_of_use = url_terms_of_use;
    }

    public String getUrl_check_wifi() {
        return url_check_wifi;
    }

    public void setUrl_check_wifi(String url_check_wifi) {
        this.url_check_wifi = url_check_wifi;
    }

    public String getUrl_user_manual_ap_online() {
        return url_user_manual_ap_online;
    }

    public void setUrl_user_manual_ap_online(String url_user_manual_ap_online) {
        this.url_user_manual_ap_online = url_user_manual_ap_online;
    }

    public String getUrl_user_manual_smart_link() {
        return url_user_manual_smart_link;
    }

    public void setUrl_user_manual_smart_link(String url_user_manual_smart_link) {
        this.url_user_manual_smart_link = url_user_manual_smart_link;
    }

    public String getFaq_content() {
        return faq_content;
    }

    public void setFaq_content(String faq_content) {
        this.faq_content = faq_content;
    }

    public String getFaq_url_content() {
        return faq_url_content;
    }

    public void setFaq_url_content(String faq_url_content) {
        this.faq_url_content = faq_url_content;
    }

    public String getIs_up_store_android_1_5_2() {
        return is_up_store_android_1_5_2;
    }

    public void setIs_up_store_android_1_5_2(String is_up_store_android_1_5_2) {
        this.is_up_store_android_1_5_2 = is_up_store_android_1_5_2;
    }
}
