// Stand-in backend routes: profile update (nickname, e-mail, password), password change, feedback.
package com.torvidor.dooralarm.standin;

import static com.torvidor.dooralarm.standin.Backend.fail;
import static com.torvidor.dooralarm.standin.Backend.map;
import static com.torvidor.dooralarm.standin.Backend.ok;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProfileRoutes {
    public static void register(Backend b) {
        b.auth("GetDataUpdateCustomer", (r, c) -> {
            String email = r.p("email").trim();
            if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail(r.t("Invalid e-mail address", "Địa chỉ email không hợp lệ"));
            if (!email.isEmpty() && b.customers.stream().anyMatch(x -> x != c && x.email.equalsIgnoreCase(email)))
                return fail(r.t("This e-mail is used by another account", "Email này đã được tài khoản khác sử dụng"));
            if (!email.isEmpty()) c.email = email;
            if (!r.p("nick_name").isEmpty()) c.nick_name = r.p("nick_name");
            if (!r.p("password").isEmpty()) c.password = r.p("password");
            return ok(null, r.t("Profile updated", "Đã cập nhật thông tin"));
        });
        Backend.AuthRoute pass = (r, c) -> {
            if (!r.p("old_password").equals(c.password)) return fail(r.t("The current password is wrong", "Mật khẩu hiện tại không đúng"));
            if (r.p("new_password").length() < 6) return fail(r.t("The new password needs at least 6 characters", "Mật khẩu mới cần ít nhất 6 ký tự"));
            if (!r.p("new_password").equals(r.p("new_password_again"))) return fail(r.t("The new passwords do not match", "Mật khẩu mới không khớp"));
            c.password = r.p("new_password");
            return ok(null, r.t("Password changed", "Đã đổi mật khẩu"));
        };
        b.auth("UpdatePasswordCustomer", pass);
        b.auth("GetUpdatePass", pass);
        b.auth("ActionSendFeedbackProfile", (r, c) -> {
            String title = r.p("title").trim(), content = r.p("content").trim();
            if (title.length() < 6 || title.length() > 100) return fail(r.t("The title needs 6 to 100 characters", "Tiêu đề cần từ 6 đến 100 ký tự"));
            if (content.isEmpty() || content.length() > 255) return fail(r.t("The content needs 1 to 255 characters", "Nội dung cần từ 1 đến 255 ký tự"));
            List<Map<String, Object>> all = b.ext("feedback", ArrayList::new);
            all.add(map("customer_id", c.id, "title", title, "content", content, "created_at", Backend.now(System.currentTimeMillis())));
            return ok(null, r.t("Thank you for your feedback", "Cảm ơn bạn đã góp ý"));
        });
    }
}
