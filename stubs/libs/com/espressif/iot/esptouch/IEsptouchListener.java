// Replaces com.espressif.iot.esptouch.IEsptouchListener (EspTouch library): told of each device that answers.
package com.espressif.iot.esptouch;

public interface IEsptouchListener {
    void onEsptouchResultAdded(IEsptouchResult result);
}
