// Stand-in for a door sensor in SmartLink mode: answers the EsptouchTask replacement's UDP datagram with its MAC.
package com.torvidor.dooralarm.standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

public class SmartLinkSensor {
    private final String mac;
    private DatagramSocket socket;
    public volatile boolean silent;
    public volatile String ssid, bssid, password;

    public SmartLinkSensor(String mac) {
        this.mac = mac;
    }

    public void start(int port) throws IOException {
        socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::serve, "SmartLinkSensor");
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public void stop() {
        socket.close();
    }

    private void serve() {
        byte[] buf = new byte[512];
        try {
            while (true) {
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                socket.receive(in);
                String[] fields = new String[3];
                for (int i = 0, at = 0; i < 3; i++) {
                    int len = buf[at++] & 0xff;
                    fields[i] = i == 1 ? hex(buf, at, len) : new String(buf, at, len, StandardCharsets.UTF_8);
                    at += len;
                }
                ssid = fields[0];
                bssid = fields[1];
                password = fields[2];
                if (silent) continue;
                byte[] out = mac.getBytes(StandardCharsets.US_ASCII);
                socket.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
            }
        } catch (IOException e) {
            // socket closed by stop()
        }
    }

    private static String hex(byte[] b, int at, int len) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < len; i++) s.append(i > 0 ? ":" : "").append(String.format("%02x", b[at + i]));
        return s.toString();
    }
}
