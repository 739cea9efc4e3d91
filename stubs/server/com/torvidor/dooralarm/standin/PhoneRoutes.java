// Stand-in backend routes: the customer's phone numbers called (auto-call) and texted (auto-SMS) on an alarm.
package com.torvidor.dooralarm.standin;

import static com.torvidor.dooralarm.standin.Backend.fail;
import static com.torvidor.dooralarm.standin.Backend.map;
import static com.torvidor.dooralarm.standin.Backend.ok;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhoneRoutes {
    public static void register(Backend b) {
        kind(b, "phonesCall", "GetPhoneAutoCallCustomer", "AddPhoneCallCustomer", "DeletePhoneAutoCall");
        kind(b, "phonesSms", "GetPhoneAutoSmsCustomer", "AddPhoneSmsCustomer", "DeletePhoneAutoSms");
    }

    static void kind(Backend b, String key, String get, String add, String delete) {
        Map<String, List<Map<String, Object>>> store = b.ext(key, HashMap::new);
        b.auth(get, (r, c) -> ok(store.getOrDefault(c.id, new ArrayList<>())));
        b.auth(add, (r, c) -> {
            String phone = r.p("phone").trim();
            if (!phone.matches("0[0-9]{9}")) return fail(r.t("Invalid phone number", "Số điện thoại không hợp lệ"));
            List<Map<String, Object>> list = store.computeIfAbsent(c.id, k -> new ArrayList<>());
            if (list.stream().anyMatch(x -> x.get("phone").equals(phone))) return fail(r.t("This number is already in the list", "Số điện thoại đã có trong danh sách"));
            Map<String, Object> item = map("id", b.nextId(), "phone", phone);
            list.add(item);
            return ok(item, r.t("Phone number added", "Đã thêm số điện thoại"));
        });
        b.auth(delete, (r, c) -> {
            List<Map<String, Object>> list = store.getOrDefault(c.id, new ArrayList<>());
            if (!list.removeIf(x -> x.get("id").equals(r.p("id")))) return fail(r.t("The number was already deleted", "Số điện thoại đã bị xóa trước đó"));
            return ok(null, r.t("Phone number deleted", "Đã xóa số điện thoại"));
        });
    }
}
