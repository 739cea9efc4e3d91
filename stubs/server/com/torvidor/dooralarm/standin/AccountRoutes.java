// Stand-in backend routes: register, OTP, set password, login, forgot password, logout, user info, language.
package com.torvidor.dooralarm.standin;

import static com.torvidor.dooralarm.standin.Backend.fail;
import static com.torvidor.dooralarm.standin.Backend.map;
import static com.torvidor.dooralarm.standin.Backend.ok;

import com.torvidor.dooralarm.Utils.ResourceUtils;

import java.util.UUID;

public class AccountRoutes {
    public static void register(Backend b) {
        b.route("GetDataCallRegisterAPI", r -> {
            String phone = r.p("phone");
            if (phone.isEmpty() || !phone.equals(r.p("phone_again"))) return fail(r.t("Invalid phone number", "Số điện thoại không hợp lệ"));
            Backend.Customer c = b.customerByPhone(phone);
            if (c != null && c.active) return fail(r.t("This phone number is already registered", "Số điện thoại này đã được đăng ký"));
            if (c != null) return fail(ResourceUtils.STATUS_CODE_NOT_ACTIVE, r.t("Account not activated yet, please verify the OTP", "Tài khoản chưa kích hoạt, vui lòng xác thực OTP"));
            c = new Backend.Customer();
            c.id = b.nextId();
            c.phone = phone;
            c.language = r.lang();
            b.customers.add(c);
            return ok(map("token", b.newOtp(c)), r.t("An OTP code was sent to " + phone, "Mã OTP đã được gửi tới " + phone));
        });
        b.route("ResendOTP", r -> {
            Backend.Customer c = b.customerByPhone(r.p("phone"));
            if (c == null) return fail(r.t("Phone number not registered", "Số điện thoại chưa được đăng ký"));
            if (c.active) return fail(r.t("Account already activated", "Tài khoản đã được kích hoạt"));
            return ok(map("token", b.newOtp(c)), r.t("A new OTP code was sent", "Mã OTP mới đã được gửi"));
        });
        b.route("SubmitOTP", r -> {
            Backend.Customer c = b.customers.stream().filter(x -> !x.active && r.p("token").equals(x.otpToken)).findFirst().orElse(null);
            if (c == null) return fail(r.t("OTP session expired, please resend the code", "Phiên OTP đã hết hạn, vui lòng gửi lại mã"));
            if (!r.p("otp").equals(c.otp)) return fail(r.t("Wrong OTP code", "Mã OTP không đúng"));
            c.otp = c.otpToken = null;
            c.passToken = UUID.randomUUID().toString();
            return ok(map("token", c.passToken));
        });
        b.route("SubmitPassword", r -> {
            Backend.Customer c = b.customers.stream().filter(x -> r.p("token").equals(x.passToken)).findFirst().orElse(null);
            if (c == null) return fail(r.t("Session expired, please register again", "Phiên đã hết hạn, vui lòng đăng ký lại"));
            if (r.p("password").isEmpty()) return fail(r.t("Please enter a password", "Vui lòng nhập mật khẩu"));
            c.password = r.p("password");
            c.active = true;
            c.passToken = null;
            return ok(map("phone", c.phone), r.t("Registration complete, please log in", "Đăng ký thành công, vui lòng đăng nhập"));
        });
        b.route("GetDataCallLoginAPI", r -> {
            Backend.Customer c = b.customerByPhone(r.p("phone"));
            if (c != null && !c.active) return fail(ResourceUtils.STATUS_CODE_NOT_ACTIVE, r.t("Account not activated yet, please verify the OTP", "Tài khoản chưa kích hoạt, vui lòng xác thực OTP"));
            if (c == null || !r.p("password").equals(c.password)) return fail(r.t("Wrong phone number or password", "Sai số điện thoại hoặc mật khẩu"));
            String token = UUID.randomUUID().toString();
            b.sessions.put(token, c);
            c.device_id = r.p("device_id");
            c.fcm_token = r.p("fcm_token");
            c.platform = r.p("platform");
            c.language = r.lang();
            return ok(map("token", token, "customer_id", c.id), r.t("Welcome", "Xin chào"));
        });
        b.route("GetForgotPass", r -> {
            Backend.Customer c = b.customerByPhone(r.p("phone"));
            if (c == null || !c.active) return fail(r.t("Phone number not registered", "Số điện thoại chưa được đăng ký"));
            return ok(map("token", b.newOtp(c)), r.t("An OTP code was sent to " + c.phone, "Mã OTP đã được gửi tới " + c.phone));
        });
        b.route("SubmitForgotPass", r -> {
            Backend.Customer c = b.customers.stream().filter(x -> x.active && r.p("token").equals(x.otpToken)).findFirst().orElse(null);
            if (c == null) return fail(r.t("OTP session expired, please try again", "Phiên OTP đã hết hạn, vui lòng thử lại"));
            if (!r.p("otp").equals(c.otp)) return fail(r.t("Wrong OTP code", "Mã OTP không đúng"));
            if (r.p("new_password").isEmpty()) return fail(r.t("Please enter a password", "Vui lòng nhập mật khẩu"));
            c.otp = c.otpToken = null;
            c.password = r.p("new_password");
            return ok(map("phone", c.phone), r.t("Password changed, please log in", "Đã đổi mật khẩu, vui lòng đăng nhập"));
        });
        b.auth("LogoutCustomer", (r, c) -> {
            b.sessions.remove(r.p("token"));
            if (r.p("device_id").equals(c.device_id)) c.fcm_token = "";
            return ok(null, r.t("Logged out", "Đã đăng xuất"));
        });
        b.auth("GetUserInfo", (r, c) -> ok(map("phone", c.phone, "email", c.email, "nick_name", c.nick_name, "quota_notify_auto_call", c.quota_notify_auto_call)));
        b.auth("UpdateLanguageCustomer", (r, c) -> {
            if (!r.p("language").equals("vi") && !r.p("language").equals("en")) return fail(r.t("Unknown language", "Ngôn ngữ không hỗ trợ"));
            c.language = r.p("language");
            return ok(null, c.language.equals("en") ? "Language updated" : "Đã cập nhật ngôn ngữ");
        });
    }
}
