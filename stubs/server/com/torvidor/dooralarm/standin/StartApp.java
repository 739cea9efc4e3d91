// The start example (README): starts the stand-ins, launches the app from its launcher intent under Robolectric and
// shows each screen that the app opens (texts printed, PNG in target/screens), checking it reaches the first-use screen, or
// with -Dstart.login=PHONE:PASSWORD (a saved login) the main screen's device tab.
package com.torvidor.dooralarm.standin;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import androidx.viewpager.widget.ViewPager;

import com.torvidor.dooralarm.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
        Activity screen = Host.launchApp(), last = null;
        List<String> shown = new ArrayList<>();
        for (int i = 0; screen != null && i < 5; i++) {
            Host.show(screen);
            shown.add(screen.getClass().getSimpleName());
            last = screen;
            screen = Host.follow(5000);
        }
        Host.stop();
        assertEquals(Arrays.asList("MainActivity", login.contains(":") ? "MainViewPager" : "FirstUserActivity"), shown);
        if (login.contains(":")) assertEquals(0, ((ViewPager) last.findViewById(R.id.viewPager)).getCurrentItem());
    }
}
