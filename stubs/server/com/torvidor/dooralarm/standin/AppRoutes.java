// Stand-in backend routes: configs (with the pages it serves), version check, token-failure report.
package com.torvidor.dooralarm.standin;

import static com.torvidor.dooralarm.standin.Backend.fail;
import static com.torvidor.dooralarm.standin.Backend.map;
import static com.torvidor.dooralarm.standin.Backend.ok;

import com.torvidor.dooralarm.Utils.ResourceUtils;

public class AppRoutes {
    static final String LATEST = "1.5.6", MINIMUM = "1.5.0";

    public static void register(Backend b) {
        b.pages.put("terms", page("Terms of use / Điều khoản sử dụng", "The service watches your doors and tells you when they open. / Dịch vụ theo dõi cửa và báo cho bạn khi cửa mở."));
        b.pages.put("guide", page("User guide / Hướng dẫn sử dụng", "Add a sensor with SmartLink or AP mode, then arm it. / Thêm cảm biến bằng SmartLink hoặc AP, sau đó bật báo động."));
        b.pages.put("help", page("Help / Trợ giúp", "Check that the phone and the sensor share a 2.4 GHz Wi-Fi. / Kiểm tra điện thoại và cảm biến cùng mạng Wi-Fi 2.4 GHz."));
        b.route("GetConfigs", r -> {
            String base = "http://" + r.host + "/pages/";
            return ok(map("version", LATEST, "url_user_manual", base + "guide", "url_helper", base + "help", "url_terms_of_use", base + "terms",
                    "url_check_wifi", base + "help", "url_user_manual_ap_online", base + "guide", "url_user_manual_smart_link", base + "guide",
                    "faq_content", "FAQ", "faq_url_content", base + "help", "is_up_store_android_1_5_2", "0"));
        });
        b.route("onCheckVersion", r -> {
            Backend.Customer c = b.customerByToken(r.p("session_id"));
            if (c == null) return fail(ResourceUtils.STATUS_CODE_ERROR, r.t("Session expired, please log in again", "Phiên đăng nhập hết hạn, vui lòng đăng nhập lại"));
            if (!r.p("device_token").isEmpty()) c.fcm_token = r.p("device_token");
            String v = r.p("app_version");
            String status = compare(v, LATEST) >= 0 ? ResourceUtils.VERSION_NEW : compare(v, MINIMUM) < 0 ? ResourceUtils.VERSION_FORCE : ResourceUtils.VERSION_OLD;
            return ok(map("appStatus", status, "version", LATEST));
        });
        b.route("onReportGetDeviceTokenFail", r -> {
            System.out.println("[backend] device token failure: " + r.p("info"));
            return ok(null);
        });
    }

    static String page(String title, String body) {
        return "<html><head><meta charset=\"utf-8\"></head><body><h2>" + title + "</h2><p>" + body + "</p></body></html>";
    }

    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? num(x[i]) : 0, i < y.length ? num(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    static int num(String s) {
        return s.matches("\\d+") ? Integer.parseInt(s) : 0;
    }
}
