/*
 * Gathers the app's shared constants (server status codes, version and notification values, intent
 * extra keys) with a small key-value store over one private SharedPreferences file and two input
 * checks. Each Save method writes one key through apply(), and the matching Get reads that key
 * back. A Get returns an empty string, or 1 for the language, when nothing was saved or after
 * ClearPreferences.
 */
package com.torvidor.dooralarm.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Patterns;

public class ResourceUtils {
    // statusCode values of the reply envelope: "200" OK, "400" refused (message says why), "401" bad or expired
    // token, "403" account not yet OTP-verified, "409" timing conflicts with the delay alarm
    public static final String STATUS_CODE_OK = "200";
    public static final String STATUS_CODE_ERROR = "401";
    public static final String STATUS_CODE_NOT_ACTIVE = "403";
    public static final String STATUS_CODE_UPDATE_DELAY_ALARM = "409";
    public static final int CODE_CONNECT_FAIL = 1;

    // VersionModel.appStatus: "new" up to date, "force" must update, "old" update available
    public static final String VERSION_NEW = "new";
    public static final String VERSION_FORCE = "force";
    public static final String VERSION_OLD = "old";

    // action of TimingUpdateDelayAlarm: "0" sets alarm_delay to 0, any other value turns the delay on
    public static final String TIMING_DELAY_ALARM_AVAIlABLE = "1";
    public static final String TIMING_DELAY_ALARM_UNAVAIlABLE = "0";

    // FCM data "action" values
    public static final String NOTIFY_SHARE_DOOR_ALARM = "share_door_alarm";
    public static final String NOTIFY_OVER_QUOTE = "over_quota";

    // CallHistoryModel.status (compared lower-case)
    public static final String CALL_HISTORY_ANSWERED = "answered";
    public static final String CALL_HISTORY_BUSY = "busy";
    public static final String CALL_HISTORY_WAITTING = "waiting";
    public static final String CALL_HISTORY_MISS = "miss";

    public static final String DEVICE_PLATFORM = "android";

    /**
     * Result codes for input checks; each has its own value, so callers can tell an empty email
     * from a bad email or a bad phone.
     */
    public static final int MAIL_EMPTY = 1;
    public static final int MAIL_NOT_VAIL = 2;
    public static final int PHONE_NOT_VALID = 3;

    /**
     * Intent extra keys: sender and receiver must use the same constant, as the AP step 4 intent
     * does with KEY_MAC_DEVICE.
     */
    public static final String KEY_ID_DEVICE = "key_id_device";
    public static final String KEY_ACTION = "key_action";
    public static final String KEY_EVENT = "key_event";
    public static final String KEY_DOOR_OBJECT = "key_door_object";
    public static final String KEY_DEVICE_TAB = "key_device_tab";
    public static final String KEY_NAME_DEVICE = "key_name_device";
    public static final String KEY_MAC_DEVICE = "key_mac_device";
    public static final String KEY_PHONE_NUMBER = "key_phone_number";
    public static final String KEY_PHONE_NUMBER_NOT_ACTIVE = "key_phone_number_not_active";

    public static final String VALUE_ACION_CALLBACK = "callback";
    public static final String VALUE_ACION_CALLBACK_BUYCALL = "callback_buycall";
    public static final String VALUE_ACION_BACKGROUND = "background";

    /**
     * Name of the single preferences file every method here reads and writes; renaming it would
     * leave all earlier saved values unread.
     */
    private static final String PREFERENCES = "door_alarm";

    /**
     * MODE_PRIVATE limits the file to this app, and Android hands back the same SharedPreferences
     * object for the same name within a process.
     */
    private static SharedPreferences GetPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * apply() changes the in-memory copy at once and writes to disk in the background, so a Get
     * right after sees the new value, but a process killed straight away may lose it.
     */
    private static void SaveString(Context context, String key, String value) {
        GetPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * Session values (token, id, name, password) each sit under their own key and are removed
     * together only by ClearPreferences.
     */
    public static void SaveUserToken(Context context, String value) {
        SaveString(context, "user_token", value);
    }

    public static String GetUserToken(Context context) {
        return GetPreferences(context).getString("user_token", "");
    }

    public static void SaveUserID(Context context, String value) {
        SaveString(context, "user_id", value);
    }

    public static String GetUserID(Context context) {
        return GetPreferences(context).getString("user_id", "");
    }

    public static void SaveUserName(Context context, String value) {
        SaveString(context, "user_name", value);
    }

    public static String GetUserName(Context context) {
        return GetPreferences(context).getString("user_name", "");
    }

    public static void SaveUserPass(Context context, String value) {
        SaveString(context, "user_pass", value);
    }

    public static String GetUserPass(Context context) {
        return GetPreferences(context).getString("user_pass", "");
    }

    public static void SaveNotiToken(Context context, String value) {
        SaveString(context, "noti_token", value);
    }

    public static String GetNotiToken(Context context) {
        return GetPreferences(context).getString("noti_token", "");
    }

    /**
     * The Wi-Fi name and password last entered are kept under keys separate from the account
     * values.
     */
    public static void SaveWifiSSID(Context context, String value) {
        SaveString(context, "wifi_ssid", value);
    }

    public static String GetWifiSSID(Context context) {
        return GetPreferences(context).getString("wifi_ssid", "");
    }

    public static void SaveWifiPassword(Context context, String value) {
        SaveString(context, "wifi_password", value);
    }

    public static String GetWifiPassword(Context context) {
        return GetPreferences(context).getString("wifi_password", "");
    }

    // 0 English, 1 Vietnamese (the default)
    public static void SaveUserLanguage(Context context, int language) {
        GetPreferences(context).edit().putInt("user_language", language).apply();
    }

    public static int GetUserLanguage(Context context) {
        return GetPreferences(context).getInt("user_language", 1);
    }

    /**
     * Only 1 maps to "vi"; 0, 2 or any other number gives "en".
     */
    public static String GetUserLanguageCode(int language) {
        return language == 1 ? "vi" : "en";
    }

    /**
     * Removes every key in the file, including language and Wi-Fi values, not just the login, so
     * GetUserLanguage falls back to 1 afterwards.
     */
    public static void ClearPreferences(Context context) {
        GetPreferences(context).edit().clear().apply();
    }

    /**
     * Read from system settings on each call and never stored here, so ClearPreferences does not
     * change it.
     */
    public static String GetDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Whole-string match against Android's EMAIL_ADDRESS pattern, so leading or trailing spaces
     * make it fail.
     */
    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidPhoneNum(String phone) {
        // Needs exactly ten digits starting with 0: "0911222333" passes, while "911222333" (nine
        // digits) and "09112223334" (eleven) fail. A null phone throws NullPointerException.
        return phone.matches("0[0-9]{9}");
    }
}
