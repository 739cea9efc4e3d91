package com.torvidor.dooralarm.Bus;

import static org.junit.Assert.assertEquals;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class BusUtilsTest {
    private final List<String> received = new ArrayList<>();

    @Subscribe
    public void onEvent(String event) {
        received.add(event);
    }

    @Test
    public void sendReachesRegisteredSubscriberOnly() {
        BusUtils.getmBus().register(this);
        BusUtils.send("door opened");
        BusUtils.getmBus().unregister(this);
        BusUtils.send("ignored");
        assertEquals(List.of("door opened"), received);
    }
}
