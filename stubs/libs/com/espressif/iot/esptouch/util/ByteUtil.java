// Replaces com.espressif.iot.esptouch.util.ByteUtil (EspTouch library): UTF-8 bytes of a string.
package com.espressif.iot.esptouch.util;

import java.nio.charset.StandardCharsets;

public class ByteUtil {
    public static byte[] getBytesByString(String string) {
        return string.getBytes(StandardCharsets.UTF_8);
    }
}
