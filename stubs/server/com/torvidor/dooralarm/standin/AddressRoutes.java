// Stand-in backend routes: the customer's addresses and the province/district/ward lists (places.json beside this file).
package com.torvidor.dooralarm.standin;

import static com.torvidor.dooralarm.standin.Backend.fail;
import static com.torvidor.dooralarm.standin.Backend.map;
import static com.torvidor.dooralarm.standin.Backend.ok;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class AddressRoutes {
    static class Place {
        String id, name;
        List<Place> provinces = new ArrayList<>(), districts = new ArrayList<>(), wards = new ArrayList<>();
    }


    public static void register(Backend b) throws IOException {
        List<Place> provinces = new Gson().fromJson(new String(AddressRoutes.class.getResourceAsStream("places.json").readAllBytes(), "UTF-8"), Place.class).provinces;
        Map<String, List<Map<String, Object>>> store = b.ext("addresses", HashMap::new);
        b.auth("GetProvinces", (r, c) -> ok(names(provinces, r.p("keyword"))));
        b.auth("GetDistricts", (r, c) -> {
            Place p = find(provinces, r.p("province_id"));
            return p == null ? fail(r.t("Please choose a province first", "Vui lòng chọn tỉnh/thành phố trước")) : ok(names(p.districts, r.p("keyword")));
        });
        b.auth("GetWards", (r, c) -> {
            Place d = null;
            for (Place p : provinces) if (d == null) d = find(p.districts, r.p("district_id"));
            return d == null ? fail(r.t("Please choose a district first", "Vui lòng chọn quận/huyện trước")) : ok(names(d.wards, r.p("keyword")));
        });
        b.auth("GetShowAllAddress", (r, c) -> ok(store.getOrDefault(c.id, new ArrayList<>())));
        b.auth("GetAddAddress", (r, c) -> {
            Map<String, Object> a = address(provinces, r.p("ward_id"));
            if (a == null) return fail(r.t("Please choose a ward", "Vui lòng chọn phường/xã"));
            a.put("id", b.nextId());
            store.computeIfAbsent(c.id, k -> new ArrayList<>()).add(a);
            return ok(a, r.t("Address added", "Đã thêm địa chỉ"));
        });
        b.auth("GetEditAddress", (r, c) -> {
            List<Map<String, Object>> list = store.getOrDefault(c.id, new ArrayList<>());
            int i = indexOf(list, r.p("address_id"));
            if (i < 0) return fail(r.t("The address was deleted", "Địa chỉ đã bị xóa"));
            Map<String, Object> a = address(provinces, r.p("ward_id"));
            if (a == null) return fail(r.t("Please choose a ward", "Vui lòng chọn phường/xã"));
            a.put("id", r.p("address_id"));
            list.set(i, a);
            return ok(a, r.t("Address updated", "Đã cập nhật địa chỉ"));
        });
        b.auth("GetDeleteAddress", (r, c) -> {
            List<Map<String, Object>> list = store.getOrDefault(c.id, new ArrayList<>());
            int i = indexOf(list, r.p("address_id"));
            if (i < 0) return fail(r.t("The address was already deleted", "Địa chỉ đã bị xóa trước đó"));
            list.remove(i);
            return ok(null, r.t("Address deleted", "Đã xóa địa chỉ"));
        });
    }

    static List<Object> names(List<Place> places, String keyword) {
        return places.stream().filter(p -> p.name.toLowerCase().contains(keyword.toLowerCase()))
                .map(p -> map("id", p.id, "name", p.name)).collect(Collectors.toList());
    }

    static Place find(List<Place> places, String id) {
        return places.stream().filter(p -> p.id.equals(id)).findFirst().orElse(null);
    }

    static int indexOf(List<Map<String, Object>> list, String id) {
        for (int i = 0; i < list.size(); i++) if (list.get(i).get("id").equals(id)) return i;
        return -1;
    }

    static Map<String, Object> address(List<Place> provinces, String wardId) {
        for (Place p : provinces)
            for (Place d : p.districts) {
                Place w = find(d.wards, wardId);
                if (w != null) return map("id", "", "province_id", p.id, "province_name", p.name, "district_id", d.id,
                        "district_name", d.name, "ward_id", w.id, "ward_name", w.name);
            }
        return null;
    }
}
