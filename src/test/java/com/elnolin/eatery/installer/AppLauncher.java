/*
 * Launches the installer's main screen once under Robolectric from a plain main method, then
 * reports what a user would see. main runs the nested test class through JUnitCore and turns its
 * result into an exit status; the test seeds preferences, builds the activity with start, lets
 * work run with idle, and walks the view tree with visibleTexts. idle is also used by the other
 * tests.
 */
package com.elnolin.eatery.installer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnolin.eatery.installer.util.AppConfig;
import com.elnolin.eatery.installer.util.PreferenceUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the installer under Robolectric outside the test run (see README, "Commands"):
 * MainActivity in the manifest's InstallerApplication, its app-store host set to -Dhost (the shop's
 * ENTITY_ID preference to -DentityId, when given), idling
 * -Dlauncher.seconds while the background loads run; prints the screen's visible texts and writes
 * target/screenshots/installer-start.png. Not a surefire test: Run is a nested class.
 */
public final class AppLauncher {

    public static void main(String[] args) {
        // Only fills in a default, so a value passed on the command line wins.
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        // Run carries the Robolectric runner and config, so it has to go through JUnitCore rather
        // than be called directly.
        Result r = new JUnitCore().run(Run.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.out.println("launcher: " + (r.wasSuccessful() ? "OK" : "FAILED"));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    /**
     * A 1024 by 640 dp landscape screen, and native graphics so the screenshot holds drawn
     * content.
     */
    @RunWith(RobolectricTestRunner.class)
    @Config(qualifiers = "w1024dp-h640dp-land")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {
        @Test
        public void launch() throws Exception {
            String host = System.getProperty("host", "http://127.0.0.1:8080");
            if (System.getProperty("entityId") != null) {
                PreferenceUtil.putString(PreferenceUtil.getPreferences(RuntimeEnvironment.getApplication()), "ENTITY_ID", System.getProperty("entityId"));
            }
            MainActivity a = start(host);
            // The done check is always false, so this idles the full time: 5 seconds by default,
            // that is 5000 ms.
            idle(Long.getLong("launcher.seconds", 5) * 1000, () -> false);
            System.out.println("launcher: " + a.getApplication().getClass().getSimpleName() + " / MainActivity, host " + host);
            View root = a.getWindow().getDecorView();
            for (String text : visibleTexts(root, new ArrayList<>())) {
                System.out.println("screen: " + text);
            }
            Screenshots.save(root, "installer-start.png");
        }
    }

    /**
     * Static so it outlives a start; stop reads it to tear down the previous activity.
     */
    private static ActivityController<MainActivity> started;

    /**
     * Points the host setting at host, grants storage as the device's user does, builds MainActivity.
     * The pages are singletons that outlive a test: the activity of an earlier start is destroyed first,
     * so they can join the new one, and the list they cached is marked changed, as a new process has none.
     */
    static MainActivity start(String host) {
        stop();
        Application app = RuntimeEnvironment.getApplication();
        PreferenceUtil.putString(PreferenceUtil.getPreferences(app), AppConfig.APP_STORE_HOST, host);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ((InstallerApplication) app).getConfig().setAppListChanged(true);
        // setup drives create, start, resume and visible, leaving the activity on screen.
        started = Robolectric.buildActivity(MainActivity.class).setup();
        return started.get();
    }

    /** Destroys the activity of the last start; a test that starts calls it when done (@After). */
    static void stop() {
        if (started != null) {
            // Reverses setup's order; clearing the field makes a second stop do nothing.
            started.pause().stop().destroy();
            started = null;
        }
    }

    /** Runs the main looper while background threads work, until done or millis have passed. */
    static void idle(long millis, BooleanSupplier done) throws InterruptedException {
        // The deadline uses the real clock while idleFor moves the looper's clock; each pass
        // advances the looper 100 ms and sleeps 50 ms, so 10000 ms allows at most about 200
        // passes.
        long end = System.currentTimeMillis() + millis;
        // done is checked before each pass, so a condition already true returns at once without
        // running the looper.
        while (System.currentTimeMillis() < end && !done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    static List<String> visibleTexts(View v, List<String> out) {
        // isShown is false when any ancestor is hidden too, so a hidden group's whole subtree is
        // skipped.
        if (!v.isShown()) {
            return out;
        }
        // Empty texts are skipped; image views contribute their content description in brackets
        // instead.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ImageView && v.getContentDescription() != null) {
            out.add("[" + v.getContentDescription() + "]");
        }
        // Depth-first in child order, so texts come out in layout order, all into the one list.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                visibleTexts(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }
}
