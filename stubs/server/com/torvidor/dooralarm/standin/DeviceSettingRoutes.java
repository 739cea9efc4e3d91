// Stand-in backend routes: a device's password, and each customer's push / SMS / auto-call settings for a device (with call schedules).
package com.torvidor.dooralarm.standin;

import static com.torvidor.dooralarm.standin.Backend.fail;
import static com.torvidor.dooralarm.standin.Backend.map;
import static com.torvidor.dooralarm.standin.Backend.ok;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceSettingRoutes {
    static final String[] FLAGS = {"arm_delay_change", "arm_duration_change", "is_arm_change", "is_away_change", "is_doorbel_change",
            "door_status_change", "battery_change"};

    public static void register(Backend b) {
        // "<device id>/<customer id>/<push|sms|call>" -> DeviceDetailSettingModel keys (+ schedules for call)
        Map<String, Map<String, Object>> store = b.ext("deviceNotify", HashMap::new);
        b.auth("UpdatePasswordDevice", (r, c) -> {
            Backend.Device d = b.device(r.p("door_alarm_id"));
            if (d == null || d.owner != c) return fail(r.t("The device was deleted", "Thiết bị đã bị xóa"));
            if (!d.f.get("password").equals(r.p("old_password"))) return fail(r.t("The old password is wrong", "Mật khẩu cũ không đúng"));
            if (r.p("new_password").length() != 4 || !r.p("new_password").equals(r.p("new_password_again")))
                return fail(r.t("The new password must be 4 characters, typed twice the same", "Mật khẩu mới phải gồm 4 ký tự và nhập lại giống nhau"));
            d.f.put("password", r.p("new_password"));
            d.f.put("updated_at", Backend.now(System.currentTimeMillis()));
            b.changed(d);
            return ok(null, r.t("Device password changed", "Đã đổi mật khẩu thiết bị"));
        });
        flags(b, store, "GetDataNoti", "GetUpdateNoti", "push");
        flags(b, store, "GetDataSMS", "GetUpdateSMS", "sms");
        b.auth("GetDataCall", (r, c) -> {
            Map<String, Object> s = setting(b, store, r, c, "call");
            return s == null ? fail(r.t("The device was deleted", "Thiết bị đã bị xóa")) : ok(s);
        });
        b.auth("onUpdateCallSetting", (r, c) -> call(b, store, r, c, r.list("schedules[]")));
        b.auth("onUpdateCallSettingWithNullSchedules", (r, c) -> call(b, store, r, c, new ArrayList<>()));
    }

    static void flags(Backend b, Map<String, Map<String, Object>> store, String get, String update, String type) {
        b.auth(get, (r, c) -> {
            Map<String, Object> s = setting(b, store, r, c, type);
            return s == null ? fail(r.t("The device was deleted", "Thiết bị đã bị xóa")) : ok(s);
        });
        b.auth(update, (r, c) -> {
            Map<String, Object> s = setting(b, store, r, c, type);
            if (s == null) return fail(r.t("The device was deleted", "Thiết bị đã bị xóa"));
            for (String k : FLAGS) if (!r.p(k).matches("[01]")) return fail(r.t("Invalid setting " + k, "Cài đặt không hợp lệ: " + k));
            for (String k : FLAGS) s.put(k, r.p(k));
            s.put("updated_at", Backend.now(System.currentTimeMillis()));
            return ok(s, r.t("Settings saved", "Đã lưu cài đặt"));
        });
    }

    /** This customer's settings of one type for a device it owns or was confirmed a share of; null when it may not see the device. */
    static Map<String, Object> setting(Backend b, Map<String, Map<String, Object>> store, Backend.Req r, Backend.Customer c, String type) {
        Backend.Device d = b.device(r.p("door_alarm_id"));
        Backend.Share sh = d == null ? null : b.share(d, c);
        if (d == null || d.owner != c && (sh == null || !sh.is_confirm.equals("1"))) return null;
        return store.computeIfAbsent(d.id() + "/" + c.id + "/" + type, k -> {
            // push on for everything; SMS and calls off until the customer turns them on
            String on = type.equals("push") ? "1" : "0", t = Backend.now(System.currentTimeMillis());
            Map<String, Object> s = map("id", b.nextId(), "door_alarm_id", d.id(), "customer_id", c.id, "type_notify", type);
            for (String f : FLAGS) s.put(f, on);
            s.putAll(map("is_door_status_all_time", "1", "created_at", t, "updated_at", t, "is_deleted", "0"));
            if (type.equals("call")) s.put("schedules", new ArrayList<>());
            return s;
        });
    }

    static Object call(Backend b, Map<String, Map<String, Object>> store, Backend.Req r, Backend.Customer c, List<String> texts) {
        Map<String, Object> s = setting(b, store, r, c, "call");
        if (s == null) return fail(r.t("The device was deleted", "Thiết bị đã bị xóa"));
        if (!r.p("door_status_change").matches("[01]") || !r.p("is_door_status_all_time").matches("[01]"))
            return fail(r.t("Invalid call setting", "Cài đặt cuộc gọi không hợp lệ"));
        if (texts.size() > 3) return fail(r.t("At most 3 call schedules", "Tối đa 3 lịch gọi"));
        List<Object> schedules = new ArrayList<>();
        for (String text : texts) {
            JsonObject o = JsonParser.parseString(text).getAsJsonObject();
            String start = GlobalRoutes.time(str(o, "start_time")), end = GlobalRoutes.time(str(o, "end_time"));
            List<String> days = new ArrayList<>();
            if (o.has("day_in_week") && o.get("day_in_week").isJsonArray())
                for (JsonElement e : o.getAsJsonArray("day_in_week")) if (e.getAsString().matches("[1-7]") && !days.contains(e.getAsString())) days.add(e.getAsString());
            if (start == null || end == null || start.compareTo(end) >= 0 || days.isEmpty())
                return fail(r.t("Each call schedule needs a start before its end and at least one day", "Mỗi lịch gọi cần giờ bắt đầu trước giờ kết thúc và ít nhất một ngày"));
            schedules.add(map("start_time", start, "end_time", end, "day_in_week", days, "is_active", str(o, "is_active").equals("0") ? "0" : "1"));
        }
        s.put("door_status_change", r.p("door_status_change"));
        s.put("is_door_status_all_time", r.p("is_door_status_all_time"));
        s.put("schedules", schedules);
        s.put("updated_at", Backend.now(System.currentTimeMillis()));
        return ok(s, r.t("Call settings saved", "Đã lưu cài đặt cuộc gọi"));
    }

    static String str(JsonObject o, String k) {
        return o.has(k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : "";
    }
}
