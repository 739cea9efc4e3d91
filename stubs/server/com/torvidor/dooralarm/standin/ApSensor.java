// Stand-in for a door sensor in AP mode: takes APOnlineStep4Activity's AT+WIFI line over TCP and answers WIFI:OK and WIFILINK:OK with its MAC.
package com.torvidor.dooralarm.standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

// In: "AT+WIFI:"<ssid>","<password>","<10-digit customer id>"\r\n. Out: WIFI:OK\r\n then WIFILINK:OK,"<mac>"\r\n.
public class ApSensor {
    private static final String PREFIX = "\"AT+WIFI:\"";
    private final String mac;
    private ServerSocket server;
    public volatile boolean silent, refuse;
    public volatile String ssid, password, customerId;

    public ApSensor(String mac) {
        this.mac = mac;
    }

    public void start(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::serve, "ApSensor");
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }

    private void serve() {
        while (true) {
            try (Socket s = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
                String line = in.readLine();
                if (silent || line == null) continue;
                String[] f = line.startsWith(PREFIX) && line.endsWith("\"")
                        ? line.substring(PREFIX.length(), line.length() - 1).split("\",\"", -1) : new String[0];
                if (f.length != 3) {
                    out.write("WIFI:ERROR\r\n");
                } else {
                    ssid = f[0];
                    password = f[1];
                    customerId = f[2];
                    out.write("WIFI:OK\r\n" + (refuse ? "WIFI:ERROR_AUTH\r\n" : "WIFILINK:OK,\"" + mac + "\"\r\n"));
                }
                out.flush();
            } catch (IOException e) {
                if (server.isClosed()) return;
            }
        }
    }
}
