// The start example (README): starts the stand-ins, launches the app from its launcher intent under Robolectric and
// shows each screen that the app opens (texts printed, PNG in target/screens). -Dstart.login=PHONE:PASSWORD saves a login first.
package com.torvidor.dooralarm.standin;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Host.startBackend();
        String login = System.getProperty("start.login", "");
        if (login.contains(":")) Host.savedLogin(login.split(":")[0], login.split(":")[1]);
        Activity screen = Host.launchApp();
        for (int i = 0; screen != null && i < 5; i++) {
            Host.show(screen);
            screen = Host.follow(5000);
        }
        Host.stop();
    }
}
