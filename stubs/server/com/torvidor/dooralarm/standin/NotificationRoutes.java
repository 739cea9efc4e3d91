// Stand-in backend routes: notification history per device, all devices by time, and system notices from the store.
package com.torvidor.dooralarm.standin;

import static com.torvidor.dooralarm.standin.Backend.fail;
import static com.torvidor.dooralarm.standin.Backend.map;
import static com.torvidor.dooralarm.standin.Backend.ok;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class NotificationRoutes {
    static final int PAGE = 10;

    public static void register(Backend b) {
        b.auth("GetDataNotiHistory", (r, c) -> {
            Backend.Device d = b.device(r.p("door_alarm_id"));
            if (d == null || !sees(b, c, d)) return fail(r.t("The device was deleted", "Thiết bị đã bị xóa"));
            List<Object> rows = new ArrayList<>();
            for (Backend.Event e : b.events) if (e.device == d) rows.add(row(e, r.lang()));
            return ok(page(rows, r.p("page")));
        });
        b.auth("GetDataNotiByTime", (r, c) -> {
            List<Object> rows = new ArrayList<>();
            for (Backend.Event e : b.events) if (sees(b, c, e.device)) rows.add(row(e, r.lang()));
            return ok(page(rows, r.p("page")));
        });
        b.auth("GetDataNotiBySystem", (r, c) -> {
            // A notice's time: when the share was first seen; for a used-up call quota (BuyRoutes spends it), the owner's last alarm.
            Map<Backend.Share, Long> seen = b.ext("shareSeen", IdentityHashMap::new);
            List<Object[]> notices = new ArrayList<>();
            for (Backend.Share s : b.shares) {
                if (s.to != c) continue;
                String name = s.device.f.get("name");
                notices.add(new Object[]{seen.computeIfAbsent(s, k -> System.currentTimeMillis()), r.t("Device shared", "Chia sẻ thiết bị"),
                        r.t(s.device.owner.phone + " shared " + name + " with you", s.device.owner.phone + " đã chia sẻ " + name + " cho bạn")});
            }
            Backend.Event last = null;
            for (Backend.Event e : b.events) if (e.kind.equals("alarm") && e.device.owner == c) last = e;
            if (last != null && AppRoutes.num(c.quota_notify_auto_call) <= 0) {
                String name = last.device.f.get("name");
                notices.add(new Object[]{last.time, r.t("Auto-call quota used up", "Hết lượt gọi tự động"),
                        r.t("Alarms on " + name + " no longer call your phones. Buy more calls", "Báo động trên " + name + " không còn gọi điện cho bạn. Hãy mua thêm lượt gọi")});
            }
            notices.sort(Comparator.comparing(n -> (Long) n[0]));
            List<Object> rows = new ArrayList<>();
            for (Object[] n : notices) rows.add(map("title", n[1], "content", n[2], "dateCreated", Backend.now((Long) n[0])));
            return ok(map("items", page(rows, r.p("page"))));
        });
    }

    static boolean sees(Backend b, Backend.Customer c, Backend.Device d) {
        Backend.Share s = b.share(d, c);
        return d.owner == c || s != null && s.is_confirm.equals("1");
    }

    static Object row(Backend.Event e, String lang) {
        return map("name", e.device.f.get("name"), "activity", e.activity(lang), "dateActivity", e.date());
    }

    /** Newest first (rows come oldest first), PAGE rows per page, page 1 first. */
    static List<Object> page(List<Object> rows, String page) {
        int p = Math.max(1, AppRoutes.num(page)), to = rows.size() - (p - 1) * PAGE;
        List<Object> out = new ArrayList<>();
        for (int i = to - 1; i >= Math.max(0, to - PAGE); i--) out.add(rows.get(i));
        return out;
    }
}
