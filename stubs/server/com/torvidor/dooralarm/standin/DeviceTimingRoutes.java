// Stand-in backend routes: one device's schedules (calendar timing: list, add, edit, delete, on/off) and its delayed-alarm switch.
package com.torvidor.dooralarm.standin;

import static com.torvidor.dooralarm.standin.Backend.fail;
import static com.torvidor.dooralarm.standin.Backend.ok;

import com.torvidor.dooralarm.Utils.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceTimingRoutes {
    public static void register(Backend b) {
        // device id -> its calendar (CalendarModel keys); GlobalRoutes' UpdateAllTiming fills the same store
        Map<String, List<Map<String, Object>>> calendars = b.ext("calendars", HashMap::new);
        b.auth("GetAllCalendarTiming", (r, c) -> {
            Backend.Device d = b.device(r.p("door_alarm_id"));
            Backend.Share s = d == null ? null : b.share(d, c);
            if (d == null || d.owner != c && (s == null || !s.is_confirm.equals("1"))) return fail(gone(r));
            return ok(calendars.getOrDefault(d.id(), new ArrayList<>()));
        });
        b.auth("GetAddCalendarTiming", (r, c) -> save(b, calendars, r, c, false));
        b.auth("GetUpdateCalendarTiming", (r, c) -> save(b, calendars, r, c, true));
        b.auth("GetDeleteCalendarTiming", (r, c) -> {
            Map<String, Object> t = find(b, calendars, c, r.p("calendar_id"));
            if (t == null) return fail(r.t("The schedule was already deleted", "Lịch hẹn giờ đã bị xóa trước đó"));
            calendars.values().forEach(l -> l.remove(t));
            return ok(null, r.t("Schedule deleted", "Đã xóa lịch hẹn giờ"));
        });
        b.auth("GetUpdateActivedTiming", (r, c) -> {
            Map<String, Object> t = find(b, calendars, c, r.p("calendar_id"));
            if (t == null) return fail(r.t("The schedule was deleted", "Lịch hẹn giờ đã bị xóa"));
            if (!r.p("is_active").matches("[01]")) return fail(r.t("Invalid state", "Trạng thái không hợp lệ"));
            t.put("is_active", r.p("is_active"));
            return ok(t);
        });
        b.auth("TimingUpdateDelayAlarm", (r, c) -> {
            Backend.Device d = b.device(r.p("door_alarm_id"));
            if (d == null || d.owner != c) return fail(gone(r));
            if (!r.p("alarm_delay").matches("\\d{1,3}")) return fail(r.t("Invalid delay", "Thời gian trễ không hợp lệ"));
            // "0" turns the delay off; any other value turns it on, within the device's 5..255 seconds
            int v = Integer.parseInt(r.p("alarm_delay"));
            d.f.put("alarm_delay", v == 0 ? "0" : String.valueOf(Math.min(255, Math.max(5, v))));
            b.changed(d);
            return ok(b.deviceJson(d, c), v == 0 ? r.t("Delayed alarm turned off", "Đã tắt báo động trễ") : r.t("Delayed alarm turned on", "Đã bật báo động trễ"));
        });
    }

    static String gone(Backend.Req r) { return r.t("The device was deleted", "Thiết bị đã bị xóa"); }

    static Object save(Backend b, Map<String, List<Map<String, Object>>> calendars, Backend.Req r, Backend.Customer c, boolean edit) {
        Backend.Device d = b.device(r.p("door_alarm_id"));
        if (d == null || d.owner != c) return fail(gone(r));
        Map<String, Object> old = edit ? find(b, calendars, c, r.p("calendar_id")) : null, t = GlobalRoutes.timing(r);
        if (edit && old == null) return fail(r.t("The schedule was deleted", "Lịch hẹn giờ đã bị xóa"));
        if (t == null) return fail(r.t("Please choose the start, the end and at least one day", "Vui lòng chọn giờ bắt đầu, kết thúc và ít nhất một ngày"));
        if (t.get("start_time").equals(t.get("end_time"))) return fail(r.t("The start and the end must differ", "Giờ bắt đầu và kết thúc phải khác nhau"));
        // timed arming needs the delayed alarm on (the app then offers to turn it on and retries)
        if (d.f.get("alarm_delay").equals("0")) return fail(ResourceUtils.STATUS_CODE_UPDATE_DELAY_ALARM, r.t("This schedule needs delayed alarm on", "Lịch hẹn giờ cần bật báo động trễ"));
        if (edit) {
            t.remove("id");
            t.remove("is_active");
            old.putAll(t);
        } else {
            t.put("id", b.nextId());
            calendars.computeIfAbsent(d.id(), k -> new ArrayList<>()).add(old = t);
        }
        d.f.put("timing_arm_disarm", "1");
        b.changed(d);
        return ok(old, edit ? r.t("Schedule updated", "Đã cập nhật lịch hẹn giờ") : r.t("Schedule added", "Đã thêm lịch hẹn giờ"));
    }

    static Map<String, Object> find(Backend b, Map<String, List<Map<String, Object>>> calendars, Backend.Customer c, String id) {
        for (Backend.Device d : b.devices) {
            if (d.owner != c) continue;
            for (Map<String, Object> t : calendars.getOrDefault(d.id(), new ArrayList<>())) if (t.get("id").equals(id)) return t;
        }
        return null;
    }
}
