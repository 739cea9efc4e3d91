// Stand-in for the door-alarm backend: HTTP API (com.sun.net.httpserver) + Socket.IO (netty-socketio) on one port, state in memory.
package com.torvidor.dooralarm.standin;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.torvidor.dooralarm.Utils.ResourceUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

/*
 * Extension points:
 * - a class <Domain>Routes in this package with `public static void register(Backend b)`, called by the constructor.
 * - b.route(name, r -> ...) or b.auth(name, (r, c) -> ...) where name is the APIService path tail (api/<name>);
 *   auth answers STATUS_CODE_ERROR for an unknown token. Answer with ok(data), ok(data, msg), fail(msg), fail(code, msg).
 * - Req: p(field) ("" when absent), list("x[]"), lang(), t(en, vi), host. Handlers run one at a time (Backend lock).
 * - store: customers, sessions, devices (Device.f = DeviceModel keys), shares, events, pages; ext(key, init) for a domain's
 *   own state; nextId(). Lookups: customerByToken/ById/ByPhone, device(id), deviceByMac(mac), share(d, c), deviceJson(d, viewer).
 * - changed(device) / deviceChanged(customerId) emit dataConnectedGroup (the GetDeviceWithGroup envelope) to the sockets.
 * - eventHooks: each runs (under the Backend lock) for every injected event, after it is recorded.
 */
public class Backend {
    public interface Route { Object handle(Req r) throws Exception; }
    public interface AuthRoute { Object handle(Req r, Customer c) throws Exception; }

    public static class Customer {
        public String id, phone, password, email = "", nick_name = "", language = "vi", fcm_token = "", device_id = "", platform = "",
                quota_notify_auto_call = "0", otp, otpToken, passToken;
        public boolean active;
    }

    public static class Device {
        public Customer owner;
        public final Map<String, String> f = new LinkedHashMap<>();
        public String id() { return f.get("id"); }
    }

    public static class Share {
        public Device device;
        public Customer to;
        public String is_confirm = "0";
    }

    public static class Event {
        public String id, kind;
        public Device device;
        public long time = System.currentTimeMillis();
        public String activity(String lang) {
            String[] t = KINDS.getOrDefault(kind, new String[]{kind, kind});
            return "en".equals(lang) ? t[0] : t[1];
        }
        public String date() { return now(time); }
    }

    static final Map<String, String[]> KINDS = Map.of("door_open", new String[]{"Door opened", "Cửa mở"},
            "door_close", new String[]{"Door closed", "Cửa đóng"}, "alarm", new String[]{"Alarm", "Báo động"},
            "battery_low", new String[]{"Battery low", "Pin yếu"});

    public class Req {
        final Map<String, List<String>> params;
        public final String host;
        Req(Map<String, List<String>> params, String host) { this.params = params; this.host = host; }
        public String p(String k) { List<String> v = params.get(k); return v == null || v.isEmpty() ? "" : v.get(0); }
        public List<String> list(String k) { return params.getOrDefault(k, new ArrayList<>()); }
        public String lang() {
            Customer c = customerByToken(p("token"));
            return !p("lang").isEmpty() ? p("lang") : c != null ? c.language : "vi";
        }
        public String t(String en, String vi) { return "en".equals(lang()) ? en : vi; }
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    public final List<Customer> customers = new ArrayList<>();
    public final Map<String, Customer> sessions = new HashMap<>();
    public final List<Device> devices = new ArrayList<>();
    public final List<Share> shares = new ArrayList<>();
    public final List<Event> events = new ArrayList<>();
    public final Map<String, String> pages = new HashMap<>();
    final Map<String, Route> routes = new HashMap<>();
    final Map<String, Object> ext = new HashMap<>();
    public final List<java.util.function.Consumer<Event>> eventHooks = new ArrayList<>();
    final Random random = new Random();
    final ExecutorService pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; });
    int lastId = 0, ioPort;
    HttpServer http;
    SocketIOServer io;
    ServerSocket front;

    public Backend() throws Exception {
        AccountRoutes.register(this);
        AddressRoutes.register(this);
        AppRoutes.register(this);
        BuyRoutes.register(this);
        DeviceRoutes.register(this);
        DeviceSettingRoutes.register(this);
        DeviceTimingRoutes.register(this);
        GlobalRoutes.register(this);
        GroupRoutes.register(this);
        NotificationRoutes.register(this);
        PhoneRoutes.register(this);
        ProfileRoutes.register(this);
    }

    public void route(String name, Route h) { routes.put(name, h); }

    public void auth(String name, AuthRoute h) {
        route(name, r -> {
            Customer c = customerByToken(r.p("token"));
            return c == null ? fail(ResourceUtils.STATUS_CODE_ERROR, r.t("Session expired, please log in again", "Phiên đăng nhập hết hạn, vui lòng đăng nhập lại")) : h.handle(r, c);
        });
    }

    public static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    public static Object ok(Object data) { return ok(data, "OK"); }
    public static Object ok(Object data, String msg) { return map("statusCode", ResourceUtils.STATUS_CODE_OK, "message", msg, "data", data); }
    public static Object fail(String msg) { return fail("400", msg); }
    public static Object fail(String code, String msg) { return map("statusCode", code, "message", msg, "data", null); }

    @SuppressWarnings("unchecked")
    public synchronized <T> T ext(String key, Supplier<T> init) { return (T) ext.computeIfAbsent(key, k -> init.get()); }
    public synchronized String nextId() { return String.valueOf(++lastId); }
    static String now(long t) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t)); }

    public synchronized Customer customerByToken(String token) { return sessions.get(token); }
    public synchronized Customer customerById(String id) { return customers.stream().filter(c -> c.id.equals(id)).findFirst().orElse(null); }
    public synchronized Customer customerByPhone(String phone) { return customers.stream().filter(c -> c.phone.equals(phone)).findFirst().orElse(null); }
    public synchronized Device device(String id) { return devices.stream().filter(d -> d.id().equals(id)).findFirst().orElse(null); }
    public synchronized Device deviceByMac(String mac) { return devices.stream().filter(d -> d.f.get("mac_address").equals(mac(mac))).findFirst().orElse(null); }
    public synchronized Share share(Device d, Customer c) { return shares.stream().filter(s -> s.device == d && s.to == c).findFirst().orElse(null); }
    public static String mac(String mac) { return mac.replace(":", "").replace("\"", "").trim().toUpperCase(); }

    public synchronized String newOtp(Customer c) {
        c.otp = String.format("%05d", random.nextInt(100000));
        c.otpToken = UUID.randomUUID().toString();
        System.out.println("[backend] OTP for " + c.phone + ": " + c.otp);
        return c.otpToken;
    }

    public synchronized String lastOtp(String phone) { Customer c = customerByPhone(phone); return c == null ? null : c.otp; }

    public synchronized Device addDevice(Customer owner, String mac) {
        Device d = new Device();
        d.owner = owner;
        String m = mac(mac), t = now(System.currentTimeMillis());
        String[] kv = {"id", nextId(), "mac_address", m, "name", "Door " + m.substring(Math.max(0, m.length() - 4)), "password", "0000",
                "location", "", "version", "1.0", "volume", "2", "arm_delay", "30", "alarm_delay", "0", "alarm_duration", "60",
                "self_test_mode", "0", "timing_arm_disarm", "0", "is_arm", "0", "is_away", "0", "is_doorbel", "0", "door_status", "0",
                "battery_capacity_reamaining", "3", "routing_key", m, "is_deleted", "0", "created_at", t, "updated_at", t, "is_offline", "0",
                "group_device_id", "0", "group_name", "", "is_dis_arm_in_date", "0", "is_alarming", "0"};
        for (int i = 0; i < kv.length; i += 2) d.f.put(kv[i], kv[i + 1]);
        devices.add(d);
        return d;
    }

    public synchronized void removeDevice(Device d) {
        List<Share> gone = new ArrayList<>();
        shares.stream().filter(s -> s.device == d).forEach(gone::add);
        devices.remove(d);
        shares.removeAll(gone);
        events.removeIf(e -> e.device == d);
        deviceChanged(d.owner.id);
        gone.forEach(s -> deviceChanged(s.to.id));
    }

    public synchronized Map<String, Object> deviceJson(Device d, Customer viewer) {
        Map<String, Object> m = new LinkedHashMap<>(d.f);
        Share s = share(d, viewer);
        m.put("is_owner", d.owner == viewer ? "1" : "0");
        m.put("phone_owner", d.owner.phone);
        m.put("is_confirm", s == null ? "1" : s.is_confirm);
        return m;
    }

    @SuppressWarnings("unchecked")
    public synchronized Map<String, Object> deviceWithGroup(Customer c) {
        Map<String, Map<String, Object>> groups = new LinkedHashMap<>();
        List<Object> shared = new ArrayList<>();
        for (Device d : devices) {
            if (d.owner != c) continue;
            Map<String, Object> g = groups.computeIfAbsent(d.f.get("group_device_id"),
                    k -> map("group_id", k, "group_name", d.f.get("group_name"), "objectDevice", new ArrayList<>()));
            ((List<Object>) g.get("objectDevice")).add(deviceJson(d, c));
        }
        for (Share s : shares) if (s.to == c) shared.add(deviceJson(s.device, c));
        return map("groups", new ArrayList<>(groups.values()), "shares", shared);
    }

    public synchronized void deviceChanged(String customerId) {
        Customer c = customerById(customerId);
        if (io != null && c != null) io.getRoomOperations("c" + c.id).sendEvent("dataConnectedGroup", ok(deviceWithGroup(c)));
    }

    public synchronized void changed(Device d) {
        deviceChanged(d.owner.id);
        for (Share s : shares) if (s.device == d) deviceChanged(s.to.id);
    }

    /** A sensor event (door_open, door_close, alarm, battery_low): updates the device state, records history, notifies. */
    public synchronized Event injectEvent(String mac, String kind) {
        Device d = deviceByMac(mac);
        if (d == null) throw new IllegalArgumentException("no device " + mac);
        if (kind.equals("door_open")) {
            d.f.put("door_status", "1");
            if (d.f.get("is_arm").equals("1")) d.f.put("is_alarming", "1");
        }
        if (kind.equals("door_close")) d.f.put("door_status", "0");
        if (kind.equals("alarm")) d.f.put("is_alarming", "1");
        if (kind.equals("battery_low")) d.f.put("battery_capacity_reamaining", "0");
        Event e = new Event();
        e.id = nextId();
        e.kind = kind;
        e.device = d;
        events.add(e);
        eventHooks.forEach(h -> h.accept(e));
        System.out.println("[backend] event " + kind + " on " + d.f.get("mac_address"));
        changed(d);
        return e;
    }

    public int start(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.setExecutor(pool);
        http.createContext("/api/", this::api);
        http.createContext("/pages/", ex -> {
            String html = pages.get(ex.getRequestURI().getPath().substring(7));
            send(ex, html == null ? 404 : 200, "text/html; charset=utf-8", html == null ? "Not found" : html);
        });
        http.start();
        try (ServerSocket s = new ServerSocket(0)) {
            ioPort = s.getLocalPort();
        }
        Configuration cfg = new Configuration();
        cfg.setHostname("127.0.0.1");
        cfg.setPort(ioPort);
        io = new SocketIOServer(cfg);
        io.addConnectListener(client -> {
            synchronized (this) {
                Customer c = customerByToken(client.getHandshakeData().getSingleUrlParam("token"));
                if (c == null) {
                    client.disconnect();
                    return;
                }
                client.joinRoom("c" + c.id);
                client.sendEvent("dataConnectedGroup", ok(deviceWithGroup(c)));
            }
        });
        io.start();
        front = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        pool.execute(() -> {
            while (!front.isClosed()) {
                try {
                    Socket s = front.accept();
                    pool.execute(() -> relay(s));
                } catch (IOException e) {
                    return;
                }
            }
        });
        return front.getLocalPort();
    }

    public String url() { return "http://127.0.0.1:" + front.getLocalPort(); }

    public void stop() throws IOException {
        front.close();
        new Thread(io::stop).start(); // netty's graceful stop idles 2 s per thread group; nothing needs to wait for it
        http.stop(0);
        pool.shutdownNow();
    }

    // One public port: a connection whose first request is for /socket.io/ goes to netty-socketio, the rest to the HttpServer.
    void relay(Socket s) {
        try (Socket in = s) {
            InputStream is = in.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int ch;
            while ((ch = is.read()) >= 0) {
                head.write(ch);
                if (ch == '\n') break;
            }
            boolean socketIo = head.toString("ISO-8859-1").contains(" /socket.io/");
            try (Socket out = new Socket("127.0.0.1", socketIo ? ioPort : http.getAddress().getPort())) {
                out.getOutputStream().write(head.toByteArray());
                pool.execute(() -> pipe(out, in));
                pipe(in, out);
            }
        } catch (IOException ignored) {
        }
    }

    static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
    }

    void api(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(5);
        Map<String, List<String>> params = new HashMap<>();
        for (String raw : new String[]{ex.getRequestURI().getRawQuery(), new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)}) {
            if (raw == null || raw.isEmpty()) continue;
            for (String kv : raw.split("&")) {
                String[] p = kv.split("=", 2);
                params.computeIfAbsent(URLDecoder.decode(p[0], "UTF-8"), k -> new ArrayList<>()).add(p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
            }
        }
        Route h = routes.get(name);
        Object res;
        try {
            synchronized (this) {
                res = h == null ? fail("404", "No route " + name) : h.handle(new Req(params, ex.getRequestHeaders().getFirst("Host")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            res = fail("500", String.valueOf(e));
        }
        String json = GSON.toJson(res);
        System.out.println("[backend] " + name + " -> " + ((Map<?, ?>) res).get("statusCode"));
        send(ex, h == null ? 404 : 200, "application/json; charset=utf-8", json);
    }

    static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    public static void main(String[] args) throws Exception {
        Backend b = new Backend();
        b.start(Integer.parseInt(System.getProperty("server.port", "3000")));
        System.out.println("[backend] listening on " + b.url());
        Thread.currentThread().join();
    }
}
