/*
 * Declares the calls to the alarm server as Retrofit method signatures; Retrofit builds the HTTP
 * requests from the annotations. Almost every call is a form-encoded POST whose @Field strings are
 * the keys sent on the wire, while the Java parameter names can change freely. Each call returns
 * the raw ResponseBody, so callers read the text themselves, check the status with UltisModel and
 * decode the "data" part with a model class, as PhoneAutoCallActivity does. Most calls carry the
 * session token, and many also carry a lang code.
 */
package com.torvidor.dooralarm.Retrofit;

import com.google.gson.JsonObject;

import java.util.ArrayList;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * Instances come from RetrofitClient.GetClient().create(APIService.class); PhoneAutoCallActivity
 * creates a new one for each request.
 */
public interface APIService {
    // Auth / register / OTP / password / session
    @FormUrlEncoded @POST("api/GetDataCallLoginAPI")
    Call<ResponseBody> GetDataCallLoginAPI(@Field("phone") String phone, @Field("password") String password, @Field("device_id") String deviceId, @Field("fcm_token") String fcmToken, @Field("platform") String platform, @Field("lang") String lang);

    /**
     * Sends the language in a field named "language", not the "lang" key that other calls use.
     */
    @FormUrlEncoded @POST("api/UpdateLanguageCustomer")
    Call<ResponseBody> UpdateLanguageCustomer(@Field("token") String token, @Field("language") String language);

    /**
     * Carries no token, so it can be sent before any session exists; info is a single free-form
     * text field.
     */
    @FormUrlEncoded @POST("api/onReportGetDeviceTokenFail")
    Call<ResponseBody> onReportGetDeviceTokenFail(@Field("info") String info);

    /**
     * Identifies the app install by app_id, device_token, device_id, app_version and session_id,
     * with no user token.
     */
    @FormUrlEncoded @POST("api/onCheckVersion")
    Call<ResponseBody> onCheckVersion(@Field("app_id") String appId, @Field("device_token") String deviceToken, @Field("device_id") String deviceId, @Field("app_version") String appVersion, @Field("session_id") String sessionId);

    @FormUrlEncoded @POST("api/LogoutCustomer")
    Call<ResponseBody> LogoutCustomer(@Field("token") String token, @Field("device_id") String deviceId, @Field("lang") String lang);

    /**
     * Register takes the phone number twice, under phone and phone_again, and sends no token.
     */
    @FormUrlEncoded @POST("api/GetDataCallRegisterAPI")
    Call<ResponseBody> GetDataCallRegisterAPI(@Field("phone") String phone, @Field("phone_again") String phoneAgain, @Field("lang") String lang);

    @FormUrlEncoded @POST("api/ResendOTP")
    Call<ResponseBody> ResendOTP(@Field("phone") String phone, @Field("lang") String lang);

    /**
     * SubmitOTP and SubmitPassword are keyed by a token field rather than by the phone, so they
     * need a token obtained from an earlier reply.
     */
    @FormUrlEncoded @POST("api/SubmitOTP")
    Call<ResponseBody> SubmitOTP(@Field("token") String token, @Field("otp") String otp, @Field("lang") String lang);

    @FormUrlEncoded @POST("api/SubmitPassword")
    Call<ResponseBody> SubmitPassword(@Field("token") String token, @Field("password") String password, @Field("lang") String lang);

    @FormUrlEncoded @POST("api/GetForgotPass")
    Call<ResponseBody> GetForgotPass(@Field("phone") String phone, @Field("lang") String lang);

    @FormUrlEncoded @POST("api/SubmitForgotPass")
    Call<ResponseBody> SubmitForgotPass(@Field("token") String forgotPassToken, @Field("otp") String otp, @Field("new_password") String newPass, @Field("lang") String lang);

    /**
     * GetUpdatePass and UpdatePasswordCustomer take identical fields and differ only in their
     * path.
     */
    @FormUrlEncoded @POST("api/GetUpdatePass")
    Call<ResponseBody> GetUpdatePass(@Field("token") String token, @Field("old_password") String oldPass, @Field("new_password") String newPass, @Field("new_password_again") String newPassAgain, @Field("lang") String lang);

    @FormUrlEncoded @POST("api/UpdatePasswordCustomer")
    Call<ResponseBody> UpdatePasswordCustomer(@Field("token") String token, @Field("old_password") String oldPass, @Field("new_password") String newPass, @Field("new_password_again") String newPassAgain, @Field("lang") String lang);

    // Customer profile
    @FormUrlEncoded @POST("api/GetUserInfo")
    Call<ResponseBody> GetUserInfo(@Field("token") String token);

    /**
     * All five strings are positional, so swapping nickName and email still compiles; argument
     * order at the call sites matters.
     */
    @FormUrlEncoded @POST("api/GetDataUpdateCustomer")
    Call<ResponseBody> GetDataUpdateCustomer(@Field("token") String token, @Field("nick_name") String nickName, @Field("email") String email, @Field("password") String password, @Field("lang") String lang);

    // Address
    @FormUrlEncoded @POST("api/GetShowAllAddress")
    Call<ResponseBody> GetShowAllAddress(@Field("token") String token, @Field("lang") String lang);

    /**
     * An address is added from a ward_id alone; the edit call adds address_id to name the record
     * being changed.
     */
    @FormUrlEncoded @POST("api/GetAddAddress")
    Call<ResponseBody> GetAddAddress(@Field("token") String token, @Field("ward_id") String wardId, @Field("lang") String lang);

    @FormUrlEncoded @POST("api/GetEditAddress")
    Call<ResponseBody> GetEditAddress(@Field("token") String token, @Field("address_id") String addressId, @Field("ward_id") String wardId, @Field("lang") String lang);

    @FormUrlEncoded @POST("api/GetDeleteAddress")
    Call<ResponseBody> GetDeleteAddress(@Field("token") String token, @Field("address_id") String addressId, @Field("lang") String lang);

    /**
     * Provinces, districts and wards form a chain: districts take a province_id and wards take a
     * district_id. Each call also takes a keyword, which Retrofit leaves out of the form body when
     * it is null.
     */
    @FormUrlEncoded @POST("api/GetProvinces")
    Call<ResponseBody> GetProvinces(@Field("token") String token, @Field("keyword") String keyword);

    @FormUrlEncoded @POST("api/GetDistricts")
    Call<ResponseBody> GetDistricts(@Field("token") String token, @Field("province_id") String provinceId, @Field("keyword") String keyword);

    @FormUrlEncoded @POST("api/GetWards")
    Call<ResponseBody> GetWards(@Field("token") String token, @Field("district_id") String districtId, @Field("keyword") String keyword);

    // Devices
    @FormUrlEncoded @POST("api/GetDeviceWithGroup")
    Call<ResponseBody> GetDeviceWithGroup(@Field("token") String token, @Field("lang") String lang);

    @FormUrlEncoded @POST("api/GetDataAllDevice")
    Call<ResponseBody> GetDataAllDevice(@Field("token") String token, @Field("door_alarm_id") String deviceId, @Field("lang") String lang);

    /**
     * Thirteen String arguments in a fixed order. The compiler cannot catch two swapped values, so
     * call sites must follow this order exactly.
     */
    @FormUrlEncoded @POST("api/GetDataUpdateDevice")
    Call<ResponseBody> GetDataUpdateDevice(@Field("token") String token, @Field("door_alarm_id") String deviceId, @Field("name") String name, @Field("password") String password, @Field("location") String location, @Field("volume") String volume, @Field("arm_delay") String armDelay, @Field("alarm_delay") String alarmDelay, @Field("alarm_duration") String alarmDuration, @Field("self_test_mode") String selfTestMode, @Field("timing_arm_disarm") String timingArmDisarm, @Field("is_arm") String isArm, @Field("lang") String lang);

    @FormUrlEncoded @POST("api/GetDeleteDevice")
    Call<ResponseBody> GetDeleteDevice(@Field("token") String token, @Field("door_alarm_id") String deviceId, @Field("lang") String lang);

    /**
     * A key ending in [] with a list sends one pair per id. For example, ids "5" and "9" give
     * door_alarm_ids[]=5&door_alarm_ids[]=9, with the brackets URL-encoded. An empty list sends no
     * pair for that key.
     */
    @FormUrlEncoded @POST("api/DeleteMultiDevice")
    Call<ResponseBody> DeleteMultiDevice(@Field("token") String token, @Field("door_alarm_ids[]") ArrayList<String> deviceIds, @Field("lang") String lang);

    @FormUrlEncoded @POST("api/UpdatePasswordDevice")
    Call<ResponseBody> UpdatePasswordDevice(@Field("token") String token, @Field("door_alarm_id") String deviceId, @Field("old_password") String oldPass, @Field("new_password") String newPass, @Field("new_password_again") String newPassAgain, @Field("lang") String lang);

    /**
     * Creating a device and checking one are both keyed by mac_address, not by door_alarm_id.
     */
    @FormUrlEncoded @POST("api/CreateDevice")
    Call<ResponseBody> CreateDevice(@Field("token") String token, @Field("mac_address") String mac, @Field("lang") String lang);

    @FormUrlEncoded @POST("api/CheckAddDevivceByMac")
    Call<ResponseBody> CheckAddDevivceByMac(@Field("token") String token, @Field("mac_address") String mac, @Field("lang") String lang);

    @FormUrlEncoded @POST("api/TimingUpdateDelayAlarm")
    Call<ResponseBody> TimingUpdateDelayAlarm(@Field("token") String token, @Field("door_alarm_id") String deviceId, @Field("alarm_delay") String alarmDelay, @Field("lang") String lang);

    /**
     * ArmToday and DisarmToday take the same three fields and differ only in their path.
     */
    @FormUrlEncoded @POST("api/ArmToday")
    Call<ResponseBody> ArmToday(@Field("token") String token, @Field("door_alarm_id") String deviceId, @Field("lang") String lang);

    @FormUrlEncoded @POST("api/DisarmToday")
    Call<ResponseBody> DisarmToday(@Field("token") String token, @Field("door_alarm_id") String deviceId, @Field("lang") String lang);

    // Device notification settings (push / SMS / call)
    @FormUrlEncoded @POST("api/GetDataNoti")
    Call<ResponseBody> GetDataNoti(@Field("token") String token, @Field("door_alarm_id") String deviceId, @Field("lang") String lang);

    /**
     * Takes seven change flags plus the device id. GetUpdateSMS takes the identical list, so a
     * call site switches between the two by method name alone.
     */
    @FormUrlEncoded @POST("api/GetUpdateNoti")
    Call<ResponseBody> GetUpdateNoti(@Field("token") String token, @Field("door_alarm_id") String deviceId, @Field("arm_delay_change") String armDelayChange, @Field("arm_duration_change") String armDurationChange, @Field("is_arm_change") String isArmChange, @Field("is_away_change") String isAwayChange, @Field("is_doorbel_change") String isDoorbelChange, @Field("door_status_change") String doorStatusChange, @Field("battery_change") String batteryChange, @Field("lang") String lang);

    @FormUrlEncoded @POST("api/GetDataSMS")
    Call<ResponseBody> GetDataSMS(@Field("token") String token, @Field("door_alarm_id") String deviceId, @Field("lang") String lang);

    @FormUrlEncoded @POST("api/GetUpdateSMS")
    Call<ResponseBody> GetUpdateSMS(@Field("token") String token, @Field("door_alarm_id") String deviceId, @Field("arm_delay_change") String armDelayChange, @Field("arm_duration_change") String armDurationChange, @Field("is_arm_change") String isArmChange, @Field("is_away_change") String isAwayChange, @Field("is_doorbel_change") String isDoorbelChange, @Field("door_status_change") String doorStatusChange, @Field("battery_change") String batteryChange, @Field("lang") String lang);

    @FormUrlEncoded @POST("api/GetDataCall")
    Call<ResponseBody> GetDataCall(@Field("token") String token, @Field("door_alarm_id") String deviceId, @Field("lang") String lang);

    /**
     * Each JsonObject in schedules is sent as its toString() JSON text under schedules[], one pair
     * per element, so the server receives JSON strings inside a form body.
     */
    @FormUrlEncoded @POST("api/onUpdateCallSetting")
    Call<ResponseBody> onUpdateCallSetting(@Field("token") String token, @Field("door_alarm_id") String deviceId, @Field("door_status_change") String doorStatusChange, @Field("is_door_status_all_time") String allTime, @Field("schedules[]") ArrayList<JsonObject> schedules, @Field("lang") String lang);

    /**
     * Same fields as onUpdateCallSetting, except that schedules is a single string under a key
     * without brackets. By contrast, an empty list in the array version would send no schedules
     * pair at all.
     */
    @FormUrlEncoded @POST("api/onUpdateCallSettingWithNullSchedules")
    Call<ResponseBody> onUpdateCallSettingWithNullSchedules(@Field("token") String token, @Field("door_alarm_id") String deviceId, @Field("door_status_change") String doorStatusChange, @Field("is_door_status_all_time") String allTime, @Field("schedules") String schedules, @Field("lang") String lang);

    // Device timing calendar
    @FormUrlEncoded @POST("api/GetAllCalendarTiming")
    Call<ResponseBody> GetAllCalendarTiming(@Field("token") String token, @Field("door_alarm_id") String deviceId, @Field("lang") String lang);

    /**
     * Here door_alarm_id comes last, after lang, and this call takes mac_address where the update
     * call takes calendar_id, so callers must follow each signature's own order. A day_in_week
     * list such as "2" and "4" goes out as two day_in_week[] pairs.
     */
    @FormUrlEncoded @POST("api/GetAddCalendarTiming")
    Call<ResponseBody> GetAddCalendarTiming(@Field("token") String token, @Field("start_time") String startTime, @Field("end_time") String endTime, @Field("day_in_week[]") ArrayList<String> dayInWeek, @Field("mac_address") String mac, @Field("lang") String lang, @Field("door_alarm_id") String deviceId);

    @FormUrlEncoded @POST("api/GetUpdateCalendarTiming")
    Call<ResponseBody> GetUpdateCalendarTiming(@Field("token") String token, @Field("start_time") String startTime, @Field("end_time") String endTime, @Field("day_in_week[]") ArrayList<String> dayInWeek, @Field("calendar_id") String calendarId, @Field("lang") String lang, @Field("door_alarm_id") String deviceId);

    /**
     * Deleting needs only calendar_id, with no door_alarm_id.
     */
    @FormUrlEncoded @POST("api/GetDeleteCalendarTiming")
    Call<ResponseBody> GetDeleteCalendarTiming(@Field("token") String token, @Field("calendar_id") String calendarId, @Field("lang") String lang);

    /**
     * The only call here with numeric fields. The Integer and the int are sent as decimal text;
     * for example, 12 and 1 give calendar_id=12&is_active=1. A null Integer is left out of the
     * body.
     */
    @FormUrlEncoded @POST("api/GetUpdateActivedTiming")
    Call<ResponseBody> GetUpdateActivedTiming(@Field("token") String token, @Field("calendar_id") Integer calendarId, @Field("is_active") int isActive, @Field("lang") String lang);

    // Global timing / settings
    @FormUrlEncoded @POST("api/GetTimmingGlobalCustomer")
    Call<ResponseBody> GetTimmingGlobalCustomer(@Field("token") String token);

    /**
     * Global timings are added and updated with a day list, like the device calendar but without
     * mac_address or door_alarm_id. Update and delete name the entry by a field called id.
     */
    @FormUrlEncoded @POST("api/AddTimmingGlobalCustomer")
    Call<ResponseBody> AddTimmingGlobalCustomer(@Field("token") String token, @Field("start_time") String startTime, @Field("end_time") String endTime, @Field("day_in_week[]") ArrayList<String> dayInWeek, @Field("lang") String lang);

    @FormUrlEncoded @POST("api/UpdateTimmingGlobalCustomer")
    Call<ResponseBody> UpdateTimmingGlobalCustomer(@Field("token") String token, @Field("id") String id, @Field("start_time") String startTime, @Field("end_time") String endTime, @Field("day_in_week[]") ArrayList<String> dayInWeek, @Field("lang") String lang);

    @FormUrlEncoded @POST("api/DeleteTimmingGlobalCustomer")
    Call<ResponseBody> DeleteTimmingGlobalCustomer(@Field("token") String token, @Field("id") String id, @Field("lang") String lang);

    /**
     * Activation here is split into two endpoints that take only an id, unlike
     * GetUpdateActivedTiming, which passes an is_active value.
     */
    @FormUrlEncoded @POST("api/UpdateTimmingActive")
    Call<ResponseBody> UpdateTimmingActive(@Field("token") String token, @Field("id") String id, @Field("lang") String lang);

    @FormUrlEncoded @POST("api/UpdateTimmingUnActive")
    Call<ResponseBody> UpdateTimmingUnActive(@Field("token") String token, @Field("id") String id, @Field("lang") String lang);

    /**
     * Sends only the token and lang; no entry id.
     */
    @FormUrlEncoded @POST("api/UpdateAllTiming")
    Call<ResponseBody> UpdateAllTiming(@Field("token") String token, @Field("lang") String lang);

    @FormUrlEncoded @POST("api/GetSettingGlobalCustomer")
    Call<ResponseBody> GetSettingGlobalCustomer(@Field("token") String token);

    /**
     * Uses the same volume and delay keys as the per-device update, but sends no device id.
     */
    @FormUrlEncoded @POST("api/UpdateSettingGlobalCustomer")
    Call<ResponseBody> UpdateSettingGlobalCustomer(@Field("token") String token, @Field("volume") String volume, @Field("arm_delay") String armDelay, @Field("alarm_delay") String alarmDelay, @Field("alarm_duration") String alarmDuration, @Field("lang") String lang);

    /**
     * Sends only the token and lang. The path is sent exactly as written, so every letter must
     * match the server route.
     */
    @FormUrlEncoded @POST("api/ApproceAllSettingGlobal")
    Call<ResponseBody> ApproceAllSettingGlobal(@Field("token") String token, @Field("lang") String lang);

    // Groups
    @FormUrlEncoded @POST("api/GetAllGroup")
    Call<ResponseBody> GetAllGroup(@Field("token") String token);

    /**
     * Looks up one group by group_id; the group list call before it sends the token alone.
     */
    @FormUrlEncoded @POST("api/GetDetailGroup")
    Call<ResponseBody> GetDetailGroup(@Field("token") String token, @Field("group_id") String groupId, @Field("lang") String lang);

    /**
     * Group calls come in pairs, with and without address_id; the NotAddress versions leave that
     * field out rather than sending it empty.
     */
    @FormUrlEncoded @POST("api/GetAddGroup")
    Call<ResponseBody> GetAddGroup(@Field("token") String token, @Field("group_name") String name, @Field("address_id") String addressId, @Field("lang") String lang);

    @FormUrlEncoded @POST("api/GetAddGroupNotAddress")
    Call<ResponseBody> GetAddGroupNotAddress(@Field("token") String token, @Field("group_name") String name, @Field("lang") String lang);

    @FormUrlEncoded @POST("api/GetEditGroup")
    Call<ResponseBody> GetEditGroup(@Field("token") String token, @Field("group_name") String name, @Field("address_id") String addressId, @Field("group_id") String groupId, @Field("lang") String lang);

    @FormUrlEncoded @POST("api/GetEditGroupNotAddress")
    Call<ResponseBody> GetEditGroupNotAddress(@Field("token") String token, @Field("group_name") String name, @Field("group_id") String groupId, @Field("lang") String lang);

    @FormUrlEncoded @POST("api/GetDeleteGroup")
    Call<ResponseBody> GetDeleteGroup(@Field("token") String token, @Field("group_id") String groupId, @Field("lang") String lang);

    /**
     * Sends one group_ids[] pair per id; an empty list sends only the token and lang.
     */
    @FormUrlEncoded @POST("api/DeleteMultiGroup")
    Call<ResponseBody> DeleteMultiGroup(@Field("token") String token, @Field("group_ids[]") ArrayList<String> groupIds, @Field("lang") String lang);

    /**
     * Sends many door_alarm_ids[] values to the single group_id given.
     */
    @FormUrlEncoded @POST("api/AddMultiDeviceToGroup")
    Call<ResponseBody> AddMultiDeviceToGroup(@Field("token") String token, @Field("door_alarm_ids[]") ArrayList<String> deviceIds, @Field("group_id") String groupId, @Field("lang") String lang);

    /**
     * Removing devices from a group names only the devices, with no group_id.
     */
    @FormUrlEncoded @POST("api/DeleteMultiDeviceGroup")
    Call<ResponseBody> DeleteMultiDeviceGroup(@Field("token") String token, @Field("door_alarm_ids[]") ArrayList<String> deviceIds, @Field("lang") String lang);

    // Sharing
    @FormUrlEncoded @POST("api/GetShareDevice")
    Call<ResponseBody> GetShareDevice(@Field("token") String token, @Field("mac_address") String mac, @Field("email") String email, @Field("lang") String lang);

    /**
     * Shares are listed by mac_address, the same key that GetShareDevice sends together with an
     * email.
     */
    @FormUrlEncoded @POST("api/GetListShareDevice")
    Call<ResponseBody> GetListShareDevice(@Field("token") String token, @Field("mac_address") String mac, @Field("lang") String lang);

    /**
     * Accepting a share uses door_alarm_id rather than the MAC address.
     */
    @FormUrlEncoded @POST("api/AcceptDeviceShare")
    Call<ResponseBody> AcceptDeviceShare(@Field("token") String token, @Field("door_alarm_id") String deviceId, @Field("lang") String lang);

    // Notifications / history
    @FormUrlEncoded @POST("api/GetDataNotiHistory")
    Call<ResponseBody> GetDataNoti(@Field("token") String token, @Field("door_alarm_id") String deviceId, @Field("page") String page, @Field("lang") String lang);

    /**
     * The Java name GetDataNoti is overloaded: the three-String version posts to api/GetDataNoti,
     * and the four-String version, which adds page, posts to api/GetDataNotiHistory. Here page is
     * also a String, so a page number must be converted before the call.
     */
    @FormUrlEncoded @POST("api/GetDataNotiByTime")
    Call<ResponseBody> GetDataNotiByTime(@Field("token") String token, @Field("page") String page, @Field("lang") String lang);

    @FormUrlEncoded @POST("api/GetDataNotiBySystem")
    Call<ResponseBody> GetDataNotiBySystem(@Field("token") String token, @Field("page") String page, @Field("lang") String lang);

    // Auto-call / auto-SMS phone numbers
    @FormUrlEncoded @POST("api/AddPhoneCallCustomer")
    Call<ResponseBody> AddPhoneCallCustomer(@Field("token") String token, @Field("phone") String phone, @Field("lang") String lang);

    /**
     * Takes the token alone; PhoneAutoCallActivity parses the reply's data with PhoneModel.
     */
    @FormUrlEncoded @POST("api/GetPhoneAutoCallCustomer")
    Call<ResponseBody> GetPhoneAutoCallCustomer(@Field("token") String token);

    /**
     * id is a PhoneModel id from the fetched list, as DeletePhone passes it.
     */
    @FormUrlEncoded @POST("api/DeletePhoneAutoCall")
    Call<ResponseBody> DeletePhoneAutoCall(@Field("token") String token, @Field("id") String id, @Field("lang") String lang);

    /**
     * The auto-SMS phone calls mirror the auto-call ones field for field.
     */
    @FormUrlEncoded @POST("api/GetPhoneAutoSmsCustomer")
    Call<ResponseBody> GetPhoneAutoSmsCustomer(@Field("token") String token);

    @FormUrlEncoded @POST("api/AddPhoneSmsCustomer")
    Call<ResponseBody> AddPhoneSmsCustomer(@Field("token") String token, @Field("phone") String phone, @Field("lang") String lang);

    @FormUrlEncoded @POST("api/DeletePhoneAutoSms")
    Call<ResponseBody> DeletePhoneAutoSms(@Field("token") String token, @Field("id") String id, @Field("lang") String lang);

    // Vouchers / call history / transactions
    @FormUrlEncoded @POST("api/onSendVoucherCode")
    Call<ResponseBody> onSendVoucherCode(@Field("token") String token, @Field("voucher_code") String voucherCode);

    /**
     * page is sent as text; the transaction history call also adds a service_type field.
     */
    @FormUrlEncoded @POST("api/GetDataCallHistory")
    Call<ResponseBody> GetDataCallHistory(@Field("token") String token, @Field("page") String page, @Field("lang") String lang);

    @FormUrlEncoded @POST("api/GetDataTransactionHistory")
    Call<ResponseBody> GetDataTransactionHistory(@Field("token") String token, @Field("service_type") String serviceType, @Field("page") String page, @Field("lang") String lang);

    // Configs / feedback
    @GET("api/GetConfigs")
    Call<ResponseBody> GetConfigs();

    /**
     * GetConfigs above is the only GET call and takes no parameters; this feedback call returns to
     * the form POST pattern, with title and content fields.
     */
    @FormUrlEncoded @POST("api/ActionSendFeedbackProfile")
    Call<ResponseBody> ActionSendFeedbackProfile(@Field("token") String token, @Field("title") String title, @Field("content") String content, @Field("lang") String lang);
}
