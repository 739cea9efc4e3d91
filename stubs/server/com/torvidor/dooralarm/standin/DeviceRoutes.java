// Stand-in backend routes: device list/detail/update/delete, sharing, provisioning by MAC.
package com.torvidor.dooralarm.standin;

import static com.torvidor.dooralarm.standin.Backend.fail;
import static com.torvidor.dooralarm.standin.Backend.map;
import static com.torvidor.dooralarm.standin.Backend.ok;

import java.util.ArrayList;
import java.util.List;

public class DeviceRoutes {
    static final String[] UPDATABLE = {"name", "password", "location", "volume", "arm_delay", "alarm_delay", "alarm_duration",
            "self_test_mode", "timing_arm_disarm", "is_arm"};

    public static void register(Backend b) {
        b.auth("GetDeviceWithGroup", (r, c) -> ok(b.deviceWithGroup(c)));
        b.auth("GetDataAllDevice", (r, c) -> {
            Backend.Device d = b.device(r.p("door_alarm_id"));
            if (d == null || d.owner != c && b.share(d, c) == null) return fail(r.t("The device was deleted", "Thiết bị đã bị xóa"));
            return ok(b.deviceJson(d, c));
        });
        b.auth("GetDataUpdateDevice", (r, c) -> {
            Backend.Device d = b.device(r.p("door_alarm_id"));
            Backend.Share s = d == null ? null : b.share(d, c);
            if (d == null || d.owner != c && (s == null || !s.is_confirm.equals("1"))) return fail(r.t("The device was deleted", "Thiết bị đã bị xóa"));
            for (String k : UPDATABLE) if (!r.p(k).isEmpty()) d.f.put(k, r.p(k));
            if (r.p("is_arm").equals("0")) d.f.put("is_alarming", "0");
            d.f.put("updated_at", Backend.now(System.currentTimeMillis()));
            b.changed(d);
            return ok(b.deviceJson(d, c), r.t("Device updated", "Đã cập nhật thiết bị"));
        });
        b.auth("GetDeleteDevice", (r, c) -> {
            Backend.Device d = b.device(r.p("door_alarm_id"));
            Backend.Share s = d == null ? null : b.share(d, c);
            if (d != null && d.owner == c) {
                b.removeDevice(d);
            } else if (s != null) {
                b.shares.remove(s);
                // A share answer is pushed to the owner; the answering app updates its own list.
                b.deviceChanged(d.owner.id);
            } else {
                return fail(r.t("The device was deleted", "Thiết bị đã bị xóa"));
            }
            return ok(null, r.t("Device removed", "Đã xóa thiết bị"));
        });
        b.auth("DeleteMultiDevice", (r, c) -> {
            List<Backend.Device> list = new ArrayList<>();
            for (String id : r.list("door_alarm_ids[]")) {
                Backend.Device d = b.device(id);
                if (d == null || d.owner != c) return fail(r.t("A selected device no longer exists", "Một thiết bị đã chọn không còn tồn tại"));
                list.add(d);
            }
            if (list.isEmpty()) return fail(r.t("No device selected", "Chưa chọn thiết bị"));
            list.forEach(b::removeDevice);
            return ok(null, r.t("Removed " + list.size() + " devices", "Đã xóa " + list.size() + " thiết bị"));
        });
        b.auth("GetShareDevice", (r, c) -> {
            Backend.Device d = b.deviceByMac(r.p("mac_address"));
            if (d == null || d.owner != c) return fail(r.t("You do not own this device", "Bạn không sở hữu thiết bị này"));
            Backend.Customer to = b.customers.stream().filter(x -> x.active && (x.email.equalsIgnoreCase(r.p("email")) && !x.email.isEmpty()
                    || x.phone.equals(r.p("email")))).findFirst().orElse(null);
            if (to == null) return fail(r.t("No account uses " + r.p("email"), "Không có tài khoản nào dùng " + r.p("email")));
            if (to == c) return fail(r.t("You cannot share a device with yourself", "Không thể chia sẻ thiết bị cho chính bạn"));
            if (b.share(d, to) != null) return fail(r.t("Already shared with this account", "Đã chia sẻ cho tài khoản này"));
            Backend.Share s = new Backend.Share();
            s.device = d;
            s.to = to;
            b.shares.add(s);
            b.deviceChanged(to.id);
            return ok(null, r.t("Device shared with " + to.phone, "Đã chia sẻ thiết bị cho " + to.phone));
        });
        b.auth("GetListShareDevice", (r, c) -> {
            Backend.Device d = b.deviceByMac(r.p("mac_address"));
            if (d == null || d.owner != c) return fail(r.t("You do not own this device", "Bạn không sở hữu thiết bị này"));
            List<Object> list = new ArrayList<>();
            for (Backend.Share s : b.shares) if (s.device == d) list.add(map("phone", s.to.phone));
            return ok(list);
        });
        b.auth("AcceptDeviceShare", (r, c) -> {
            Backend.Device d = b.device(r.p("door_alarm_id"));
            Backend.Share s = d == null ? null : b.share(d, c);
            if (s == null) return fail(r.t("The share was withdrawn", "Lời chia sẻ đã bị thu hồi"));
            s.is_confirm = "1";
            b.deviceChanged(d.owner.id);
            return ok(null, r.t("Share accepted", "Đã nhận chia sẻ"));
        });
        b.auth("CreateDevice", (r, c) -> {
            String mac = Backend.mac(r.p("mac_address"));
            if (!mac.matches("[0-9A-F]{12}")) return fail(r.t("Invalid MAC address", "Địa chỉ MAC không hợp lệ"));
            Backend.Device d = b.deviceByMac(mac);
            if (d != null && d.owner != c) return fail(r.t("Device " + mac + " already belongs to another account", "Thiết bị " + mac + " đã thuộc tài khoản khác"));
            if (d == null) d = b.addDevice(c, mac);
            b.changed(d);
            return ok(b.deviceJson(d, c), r.t("Device added", "Đã thêm thiết bị"));
        });
        b.auth("CheckAddDevivceByMac", (r, c) -> {
            String mac = Backend.mac(r.p("mac_address"));
            Backend.Device d = b.deviceByMac(mac);
            if (d == null && !mac.matches("[0-9A-F]{12}")) return fail(r.t("The device has not connected yet", "Thiết bị chưa kết nối"));
            if (d == null) b.changed(d = b.addDevice(c, mac));
            if (d.owner != c) return ok(map("state", "door_alarm_exist", "id", null), r.t("Device already exists", "Thiết bị đã tồn tại"));
            return ok(map("state", "add_success", "id", d.id()), r.t("Device added", "Đã thêm thiết bị"));
        });
    }
}
