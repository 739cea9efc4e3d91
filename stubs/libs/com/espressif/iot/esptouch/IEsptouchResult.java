// Replaces com.espressif.iot.esptouch.IEsptouchResult (EspTouch library): one device's answer.
package com.espressif.iot.esptouch;

public interface IEsptouchResult {
    boolean isSuc();

    boolean isCancelled();

    String getBssid();
}
