// Stand-in backend routes: voucher codes (billing stand-in: unpaid, refuses every code), auto-calls placed on alarms, call and transaction history.
package com.torvidor.dooralarm.standin;

import static com.torvidor.dooralarm.standin.Backend.fail;
import static com.torvidor.dooralarm.standin.Backend.map;
import static com.torvidor.dooralarm.standin.Backend.ok;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BuyRoutes {
    /** The billing stand-in answers unpaid; only tests set this. */
    public static volatile boolean paid = false;
    static final int VOUCHER_CALLS = 10;

    public static void register(Backend b) {
        // customer id -> calls placed {phone, device, time} / accepted vouchers {code, calls, time}, oldest first
        Map<String, List<Map<String, Object>>> calls = b.ext("autoCalls", HashMap::new), vouchers = b.ext("vouchers", HashMap::new);
        Set<String> used = b.ext("vouchersUsed", HashSet::new);
        b.auth("onSendVoucherCode", (r, c) -> {
            String code = r.p("voucher_code").trim();
            if (code.isEmpty()) return fail(r.t("The voucher code is empty", "Mã khuyến mãi trống"));
            if (!paid) return fail(r.t("Voucher code " + code + " is not valid", "Mã " + code + " không hợp lệ"));
            if (!used.add(code.toUpperCase())) return fail(r.t("Voucher code " + code + " was already used", "Mã " + code + " đã được sử dụng"));
            c.quota_notify_auto_call = String.valueOf(AppRoutes.num(c.quota_notify_auto_call) + VOUCHER_CALLS);
            vouchers.computeIfAbsent(c.id, k -> new ArrayList<>()).add(map("code", code, "calls", VOUCHER_CALLS, "time", System.currentTimeMillis()));
            return ok(null, r.t("Voucher " + code + " accepted: " + VOUCHER_CALLS + " auto-calls added", "Đã nhận mã " + code + ": thêm " + VOUCHER_CALLS + " lượt gọi tự động"));
        });
        b.auth("GetDataCallHistory", (r, c) -> {
            List<Object> rows = new ArrayList<>();
            for (Map<String, Object> x : calls.getOrDefault(c.id, new ArrayList<>()))
                rows.add(map("message", r.t("Called " + x.get("phone") + ": alarm on " + x.get("device"), "Đã gọi " + x.get("phone") + ": báo động tại " + x.get("device")),
                        "dateCall", Backend.now((Long) x.get("time")), "status", "waiting"));
            return ok(NotificationRoutes.page(rows, r.p("page")), rows.isEmpty() ? r.t("No calls yet", "Chưa có cuộc gọi nào") : "OK");
        });
        b.auth("GetDataTransactionHistory", (r, c) -> {
            List<Object> rows = new ArrayList<>();
            if (r.p("service_type").equals("autocall")) for (Map<String, Object> x : vouchers.getOrDefault(c.id, new ArrayList<>()))
                rows.add(map("title", r.t("Voucher ", "Mã ") + x.get("code"), "message", r.t("+" + x.get("calls") + " auto-calls", "+" + x.get("calls") + " lượt gọi tự động"),
                        "createAt", Backend.now((Long) x.get("time"))));
            return ok(NotificationRoutes.page(rows, r.p("page")), rows.isEmpty() ? r.t("No transactions yet", "Chưa có giao dịch nào") : "OK");
        });
        // An alarm calls each of the owner's auto-call numbers (PhoneRoutes' store) while the quota lasts, one call each.
        b.eventHooks.add(e -> {
            if (!e.kind.equals("alarm")) return;
            Backend.Customer o = e.device.owner;
            Map<String, List<Map<String, Object>>> phones = b.ext("phonesCall", HashMap::new);
            for (Map<String, Object> p : phones.getOrDefault(o.id, new ArrayList<>())) {
                int quota = AppRoutes.num(o.quota_notify_auto_call);
                if (quota <= 0) break;
                o.quota_notify_auto_call = String.valueOf(quota - 1);
                calls.computeIfAbsent(o.id, k -> new ArrayList<>()).add(map("phone", p.get("phone"), "device", e.device.f.get("name"), "time", e.time));
                System.out.println("[backend] auto-call " + p.get("phone") + " for " + e.device.f.get("mac_address"));
            }
        });
    }
}
