// The host's part (launcher and system of a phone) for the start example and the tests: starts the stand-ins on 127.0.0.1,
// points the settings at them, launches activities under Robolectric, follows the ones the app starts, shows each screen.
package com.torvidor.dooralarm.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvidor.dooralarm.Utils.ResourceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class Host {
    static Backend backend;
    static int shown;

    /** A fresh backend stand-in on a free loopback port; the app's settings point at it. */
    public static Backend startBackend() throws Exception {
        stop();
        backend = new Backend();
        backend.start(0);
        System.setProperty("server.url", backend.url());
        return backend;
    }

    public static void stop() throws Exception {
        if (backend != null) backend.stop();
        backend = null;
    }

    /** An active customer on the backend, and the login the app would have saved for it. */
    public static String savedLogin(String phone, String password) {
        Backend.Customer c = backend.customerByPhone(phone);
        if (c == null) {
            c = new Backend.Customer();
            c.id = backend.nextId();
            c.phone = phone;
            c.password = password;
            c.active = true;
            synchronized (backend) { backend.customers.add(c); }
        }
        String token = "session-" + c.id + "-" + System.nanoTime();
        synchronized (backend) { backend.sessions.put(token, c); }
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.SaveUserName(app, phone);
        ResourceUtils.SaveUserPass(app, password);
        ResourceUtils.SaveUserToken(app, token);
        ResourceUtils.SaveUserID(app, c.id);
        return token;
    }

    public static Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return a;
    }

    /** The launcher's intent for the app, as a phone's home screen starts it. */
    public static Activity launchApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    public static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /** Runs the main looper until done, for at most ms (callbacks come from the network and the app's timers). */
    public static boolean idleUntil(BooleanSupplier done, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            idle();
            if (done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(20);
        }
    }

    /** The next activity the app starts (within ms), or null; system requests (permissions) are the host's and skipped. */
    public static Intent nextStarted(long ms) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] next = new Intent[1];
        idleUntil(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null) return (next[0] = i) != null;
            }
            return false;
        }, ms);
        return next[0];
    }

    /** Launches the next activity the app starts, or null when it starts none within ms. */
    public static Activity follow(long ms) throws Exception {
        Intent next = nextStarted(ms);
        return next == null ? null : launch(next);
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** Prints the screen's visible texts and saves it as a PNG under target/screens; returns the texts. */
    public static List<String> show(Activity a) throws Exception {
        idle();
        View root = a.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("== " + a.getClass().getSimpleName() + ": " + String.join(" | ", texts));
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            File dir = new File(System.getProperty("screens.dir", "target/screens"));
            dir.mkdirs();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", ++shown, a.getClass().getSimpleName())))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return texts;
    }

    static void collect(View v, List<String> texts) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }
}
