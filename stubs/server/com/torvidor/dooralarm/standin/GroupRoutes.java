// Stand-in backend routes: the customer's device groups (name, optional address) and moving devices in and out of them.
package com.torvidor.dooralarm.standin;

import static com.torvidor.dooralarm.standin.Backend.fail;
import static com.torvidor.dooralarm.standin.Backend.map;
import static com.torvidor.dooralarm.standin.Backend.ok;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupRoutes {
    public static void register(Backend b) {
        // customer id -> groups {id, group_name, address_id}; a device's group is its group_device_id ("0": none)
        Map<String, List<Map<String, String>>> store = b.ext("groups", HashMap::new);
        b.auth("GetAllGroup", (r, c) -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, String> g : store.getOrDefault(c.id, new ArrayList<>())) list.add(json(b, c, g));
            return ok(list, list.isEmpty() ? r.t("You have no groups yet", "Bạn chưa có nhóm nào") : "OK");
        });
        b.auth("GetDetailGroup", (r, c) -> {
            Map<String, String> g = group(store, c, r.p("group_id"));
            return g == null ? fail(gone(r)) : ok(json(b, c, g));
        });
        b.auth("GetAddGroup", (r, c) -> save(b, store, r, c, null, r.p("address_id")));
        b.auth("GetAddGroupNotAddress", (r, c) -> save(b, store, r, c, null, ""));
        b.auth("GetEditGroup", (r, c) -> save(b, store, r, c, r.p("group_id"), r.p("address_id")));
        b.auth("GetEditGroupNotAddress", (r, c) -> save(b, store, r, c, r.p("group_id"), ""));
        b.auth("GetDeleteGroup", (r, c) -> {
            Map<String, String> g = group(store, c, r.p("group_id"));
            if (g == null) return fail(gone(r));
            remove(b, store, c, g);
            return ok(null, r.t("Group deleted", "Đã xóa nhóm"));
        });
        b.auth("DeleteMultiGroup", (r, c) -> {
            List<Map<String, String>> list = new ArrayList<>();
            for (String id : r.list("group_ids[]")) {
                Map<String, String> g = group(store, c, id);
                if (g == null) return fail(r.t("A selected group no longer exists", "Một nhóm đã chọn không còn tồn tại"));
                list.add(g);
            }
            if (list.isEmpty()) return fail(r.t("No group selected", "Chưa chọn nhóm"));
            list.forEach(g -> remove(b, store, c, g));
            return ok(null, r.t("Deleted " + list.size() + " groups", "Đã xóa " + list.size() + " nhóm"));
        });
        b.auth("AddMultiDeviceToGroup", (r, c) -> {
            Map<String, String> g = group(store, c, r.p("group_id"));
            if (g == null) return fail(gone(r));
            List<Backend.Device> list = owned(b, r, c);
            if (list == null || list.isEmpty()) return fail(list == null ? r.t("A selected device no longer exists", "Một thiết bị đã chọn không còn tồn tại") : r.t("No device selected", "Chưa chọn thiết bị"));
            for (Backend.Device d : list) put(d, g.get("id"), g.get("group_name"));
            b.deviceChanged(c.id);
            return ok(null, r.t("Moved " + list.size() + " devices to " + g.get("group_name"), "Đã chuyển " + list.size() + " thiết bị vào " + g.get("group_name")));
        });
        b.auth("DeleteMultiDeviceGroup", (r, c) -> {
            List<Backend.Device> list = owned(b, r, c);
            if (list == null || list.isEmpty()) return fail(list == null ? r.t("A selected device no longer exists", "Một thiết bị đã chọn không còn tồn tại") : r.t("No device selected", "Chưa chọn thiết bị"));
            for (Backend.Device d : list) put(d, "0", "");
            b.deviceChanged(c.id);
            return ok(null, r.t("Removed " + list.size() + " devices from the group", "Đã bỏ " + list.size() + " thiết bị khỏi nhóm"));
        });
    }

    static Object save(Backend b, Map<String, List<Map<String, String>>> store, Backend.Req r, Backend.Customer c, String id, String addressId) {
        String name = r.p("group_name").trim();
        Map<String, String> g = id == null ? new HashMap<>() : group(store, c, id);
        if (g == null) return fail(gone(r));
        if (name.isEmpty()) return fail(r.t("Please enter the group name", "Vui lòng nhập tên nhóm"));
        List<Map<String, String>> list = store.computeIfAbsent(c.id, k -> new ArrayList<>());
        if (list.stream().anyMatch(x -> x != g && x.get("group_name").equalsIgnoreCase(name)))
            return fail(r.t("A group named " + name + " already exists", "Đã có nhóm tên " + name));
        if (!addressId.isEmpty() && address(b, c, addressId) == null) return fail(r.t("The address was deleted", "Địa chỉ đã bị xóa"));
        if (id == null) {
            g.put("id", b.nextId());
            list.add(g);
        }
        g.put("group_name", name);
        g.put("address_id", addressId);
        for (Backend.Device d : b.devices) if (d.owner == c && d.f.get("group_device_id").equals(g.get("id"))) d.f.put("group_name", name);
        b.deviceChanged(c.id);
        return ok(json(b, c, g), id == null ? r.t("Group added", "Đã thêm nhóm") : r.t("Group updated", "Đã cập nhật nhóm"));
    }

    static void remove(Backend b, Map<String, List<Map<String, String>>> store, Backend.Customer c, Map<String, String> g) {
        store.get(c.id).remove(g);
        for (Backend.Device d : b.devices) if (d.owner == c && d.f.get("group_device_id").equals(g.get("id"))) put(d, "0", "");
        b.deviceChanged(c.id);
    }

    /** The devices named in door_alarm_ids[] when the customer owns them all, else null. */
    static List<Backend.Device> owned(Backend b, Backend.Req r, Backend.Customer c) {
        List<Backend.Device> list = new ArrayList<>();
        for (String id : r.list("door_alarm_ids[]")) {
            Backend.Device d = b.device(id);
            if (d == null || d.owner != c) return null;
            list.add(d);
        }
        return list;
    }

    static void put(Backend.Device d, String groupId, String name) {
        d.f.put("group_device_id", groupId);
        d.f.put("group_name", name);
    }

    static Map<String, String> group(Map<String, List<Map<String, String>>> store, Backend.Customer c, String id) {
        return store.getOrDefault(c.id, new ArrayList<>()).stream().filter(g -> g.get("id").equals(id)).findFirst().orElse(null);
    }

    static String gone(Backend.Req r) {
        return r.t("The group was deleted", "Nhóm đã bị xóa");
    }

    /** One of the customer's addresses (AddressRoutes' store), or null. */
    static Map<String, Object> address(Backend b, Backend.Customer c, String id) {
        Map<String, List<Map<String, Object>>> all = b.ext("addresses", HashMap::new);
        return all.getOrDefault(c.id, new ArrayList<>()).stream().filter(a -> a.get("id").equals(id)).findFirst().orElse(null);
    }

    static Object json(Backend b, Backend.Customer c, Map<String, String> g) {
        return map("id", g.get("id"), "group_name", g.get("group_name"), "objectAddress", address(b, c, g.get("address_id")));
    }
}
