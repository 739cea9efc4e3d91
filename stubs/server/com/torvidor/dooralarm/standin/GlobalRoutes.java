// Stand-in backend routes: account-wide schedules and device defaults, and applying them to the customer's own devices.
package com.torvidor.dooralarm.standin;

import static com.torvidor.dooralarm.standin.Backend.fail;
import static com.torvidor.dooralarm.standin.Backend.map;
import static com.torvidor.dooralarm.standin.Backend.ok;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GlobalRoutes {
    static final String[] SETTINGS = {"volume", "arm_delay", "alarm_delay", "alarm_duration"};

    public static void register(Backend b) {
        Map<String, List<Map<String, Object>>> timings = b.ext("timingGlobal", HashMap::new);
        // device id -> its calendar (CalendarModel keys), filled by UpdateAllTiming
        Map<String, List<Map<String, Object>>> calendars = b.ext("calendars", HashMap::new);
        Map<String, Map<String, String>> settings = b.ext("settingGlobal", HashMap::new);
        b.auth("GetTimmingGlobalCustomer", (r, c) -> ok(timings.getOrDefault(c.id, new ArrayList<>())));
        b.auth("AddTimmingGlobalCustomer", (r, c) -> {
            Map<String, Object> t = timing(r);
            if (t == null) return fail(r.t("Please choose the start, the end and at least one day", "Vui lòng chọn giờ bắt đầu, kết thúc và ít nhất một ngày"));
            t.put("id", b.nextId());
            timings.computeIfAbsent(c.id, k -> new ArrayList<>()).add(t);
            return ok(t, r.t("Schedule added", "Đã thêm lịch hẹn giờ"));
        });
        b.auth("UpdateTimmingGlobalCustomer", (r, c) -> {
            Map<String, Object> old = find(timings, c, r.p("id")), t = timing(r);
            if (old == null) return fail(r.t("The schedule was deleted", "Lịch hẹn giờ đã bị xóa"));
            if (t == null) return fail(r.t("Please choose the start, the end and at least one day", "Vui lòng chọn giờ bắt đầu, kết thúc và ít nhất một ngày"));
            t.remove("id");
            t.remove("is_active");
            old.putAll(t);
            return ok(old, r.t("Schedule updated", "Đã cập nhật lịch hẹn giờ"));
        });
        b.auth("DeleteTimmingGlobalCustomer", (r, c) -> {
            Map<String, Object> old = find(timings, c, r.p("id"));
            if (old == null) return fail(r.t("The schedule was already deleted", "Lịch hẹn giờ đã bị xóa trước đó"));
            timings.get(c.id).remove(old);
            return ok(null, r.t("Schedule deleted", "Đã xóa lịch hẹn giờ"));
        });
        for (String name : new String[]{"UpdateTimmingActive", "UpdateTimmingUnActive"}) {
            b.auth(name, (r, c) -> {
                Map<String, Object> old = find(timings, c, r.p("id"));
                if (old == null) return fail(r.t("The schedule was deleted", "Lịch hẹn giờ đã bị xóa"));
                old.put("is_active", name.equals("UpdateTimmingActive") ? "1" : "0");
                return ok(old);
            });
        }
        b.auth("UpdateAllTiming", (r, c) -> {
            List<Map<String, Object>> mine = timings.getOrDefault(c.id, new ArrayList<>());
            if (mine.isEmpty()) return fail(r.t("Add a schedule first", "Vui lòng thêm lịch hẹn giờ trước"));
            int n = 0;
            for (Backend.Device d : b.devices) {
                if (d.owner != c) continue;
                List<Map<String, Object>> cal = new ArrayList<>();
                for (Map<String, Object> t : mine) cal.add(map("id", b.nextId(), "start_time", t.get("start_time"), "end_time", t.get("end_time"),
                        "day_in_week", new ArrayList<>((List<?>) t.get("day_in_week")), "is_active", t.get("is_active")));
                calendars.put(d.id(), cal);
                d.f.put("timing_arm_disarm", "1");
                b.changed(d);
                n++;
            }
            return ok(null, r.t("Schedules applied to " + n + " devices", "Đã áp dụng lịch hẹn giờ cho " + n + " thiết bị"));
        });
        b.auth("GetSettingGlobalCustomer", (r, c) -> ok(setting(settings, c)));
        b.auth("UpdateSettingGlobalCustomer", (r, c) -> {
            int[] v = new int[4];
            for (int i = 0; i < 4; i++) v[i] = r.p(SETTINGS[i]).matches("\\d{1,3}") ? Integer.parseInt(r.p(SETTINGS[i])) : -1;
            if (v[0] < 0 || v[0] > 3) return fail(r.t("The volume must be 0 to 3", "Âm lượng phải từ 0 đến 3"));
            if (v[1] < 5 || v[1] > 255 || v[3] < 5 || v[3] > 255 || v[2] != 0 && (v[2] < 5 || v[2] > 255))
                return fail(r.t("Delays and duration must be 5 to 255 seconds", "Thời gian trễ và thời lượng phải từ 5 đến 255 giây"));
            for (int i = 0; i < 4; i++) setting(settings, c).put(SETTINGS[i], String.valueOf(v[i]));
            return ok(setting(settings, c), r.t("Settings saved", "Đã lưu cài đặt"));
        });
        b.auth("ApproceAllSettingGlobal", (r, c) -> {
            int n = 0;
            for (Backend.Device d : b.devices) {
                if (d.owner != c) continue;
                d.f.putAll(setting(settings, c));
                b.changed(d);
                n++;
            }
            return ok(null, r.t("Settings applied to " + n + " devices", "Đã áp dụng cài đặt cho " + n + " thiết bị"));
        });
    }

    static Map<String, String> setting(Map<String, Map<String, String>> settings, Backend.Customer c) {
        return settings.computeIfAbsent(c.id, k -> {
            Map<String, String> s = new LinkedHashMap<>();
            for (int i = 0; i < 4; i++) s.put(SETTINGS[i], new String[]{"2", "30", "0", "60"}[i]);
            return s;
        });
    }

    static Map<String, Object> find(Map<String, List<Map<String, Object>>> timings, Backend.Customer c, String id) {
        return timings.getOrDefault(c.id, new ArrayList<>()).stream().filter(t -> t.get("id").equals(id)).findFirst().orElse(null);
    }

    // A schedule from the request (times as HH:mm:ss, days 1..7), or null when it is incomplete.
    static Map<String, Object> timing(Backend.Req r) {
        String start = time(r.p("start_time")), end = time(r.p("end_time"));
        List<String> days = new ArrayList<>();
        for (String d : r.list("day_in_week[]")) if (d.matches("[1-7]") && !days.contains(d)) days.add(d);
        if (start == null || end == null || days.isEmpty()) return null;
        return map("id", "", "start_time", start, "end_time", end, "day_in_week", days, "is_arm", "1", "is_active", "1");
    }

    static String time(String t) {
        if (!t.matches("\\d{1,2}:\\d{2}(:\\d{2})?")) return null;
        String[] p = t.split(":");
        int h = Integer.parseInt(p[0]), m = Integer.parseInt(p[1]);
        return h > 23 || m > 59 ? null : String.format("%02d:%02d:00", h, m);
    }
}
