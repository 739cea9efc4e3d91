// Replaces com.espressif.iot.esptouch.EsptouchTask (EspTouch library): sends the credentials in a UDP datagram, collects the sensors' MACs.
package com.espressif.iot.esptouch;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

// Datagram: for SSID, BSSID and password in turn, one length byte then the bytes. Reply: the sensor's MAC as text.
public class EsptouchTask implements IEsptouchTask {
    private final byte[] datagram;
    private boolean broadcast;
    private IEsptouchListener listener;
    private volatile boolean cancelled;
    private volatile DatagramSocket socket;

    /**
     * The SSID, BSSID and password are laid out as length-prefixed fields of a single datagram.
     * The EspTouch library never carries the credentials as a payload; it encodes them in the
     * lengths of many UDP packets.
     */
    public EsptouchTask(byte[] ssid, byte[] bssid, byte[] password, Context context) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] field : new byte[][]{ssid, bssid, password}) {
            out.write(field.length);
            out.write(field, 0, field.length);
        }
        datagram = out.toByteArray();
    }

    @Override
    public void setPackageBroadcast(boolean broadcast) {
        this.broadcast = broadcast;
    }

    @Override
    public void setEsptouchListener(IEsptouchListener listener) {
        this.listener = listener;
    }

    @Override
    public List<IEsptouchResult> executeForResults(int expectTaskResultCount) {
        int wanted = expectTaskResultCount > 0 ? expectTaskResultCount : Integer.MAX_VALUE;
        long end = System.currentTimeMillis() + Long.getLong("esptouch.timeout.ms", 60000);
        List<IEsptouchResult> results = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        try (DatagramSocket s = new DatagramSocket()) {
            socket = s;
            s.setBroadcast(broadcast);
            DatagramPacket request = new DatagramPacket(datagram, datagram.length,
                    InetAddress.getByName(System.getProperty("esptouch.host", "255.255.255.255")), Integer.getInteger("esptouch.port", 7001));
            byte[] buf = new byte[64];
            long left;
            while (!cancelled && results.size() < wanted && (left = end - System.currentTimeMillis()) > 0) {
                s.send(request);
                s.setSoTimeout((int) Math.min(left, 1000));
                DatagramPacket reply = new DatagramPacket(buf, buf.length);
                try {
                    s.receive(reply);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                // The whole reply is read as ASCII text and used as the BSSID. The library instead
                // decodes the device's BSSID and IP from binary reply bytes that it receives on
                // its own listening port.
                String bssid = new String(buf, 0, reply.getLength(), StandardCharsets.US_ASCII);
                if (seen.add(bssid)) {
                    IEsptouchResult result = new Result(true, false, bssid);
                    results.add(result);
                    if (listener != null) listener.onEsptouchResultAdded(result);
                }
            }
        } catch (IOException e) {
            if (!cancelled) Log.e("EsptouchTask", "UDP: " + e);
        }
        if (results.isEmpty()) results.add(new Result(false, cancelled, null));
        return results;
    }

    @Override
    public void interrupt() {
        cancelled = true;
        DatagramSocket s = socket;
        if (s != null) s.close();
    }

    private static class Result implements IEsptouchResult {
        private final boolean suc, cancelled;
        private final String bssid;

        Result(boolean suc, boolean cancelled, String bssid) {
            this.suc = suc;
            this.cancelled = cancelled;
            this.bssid = bssid;
        }

        @Override
        public boolean isSuc() {
            return suc;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public String getBssid() {
            return bssid;
        }
    }
}
