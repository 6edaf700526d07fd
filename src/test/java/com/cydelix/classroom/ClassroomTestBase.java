/*
 * Shared base of the Robolectric tests. Before each test it resets the app's static state by
 * reflection and clears the host stubs. It then offers helpers to launch MainActivity, find the
 * shown popup, pump the host until a condition holds, and capture standard output.
 */
package com.cydelix.classroom;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubs.AndroidHost;
import stubs.ShadowExtendsQtNative;

/**
 * Each test runs on a new Robolectric application, while the app's singletons outlive it in the
 * sandbox: they are cleared first, as a new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ClassroomTestBase {

    /**
     * Pairs of class name and static field name, each set to null before a test. A renamed class
     * or field fails every test in setup with a reflection exception.
     */
    private static final String[][] SINGLETONS = {
            {"com.cydelix.classroom.share.ShareQQ", "instance"},
            {"com.cydelix.classroom.share.ShareWX", "instance"},
            {"com.cydelix.classroom.phonemanager.PhoneState", "instance"},
            {"com.cydelix.classroom.phonemanager.PowerManagerWakeLock", "wakeLock"},
            {"com.cydelix.classroom.utils.Downloadupdate", "downloadupdate"},
            {"com.cydelix.classroom.addressbook.AddressbookGeter", "instance"},
            {"com.cydelix.classroom.cometmessage.ICometClient", "mClient"},
            {"com.ralnovel.db.ContactDbAdapter", "mInstance"},
            {"com.ralnovel.db.DataBaseOpenHelper", "mInstance"},
            {"org.webrtc.JAVEngine", "m_instance"},
            {"org.webrtc.JAVEngine", "m_vieAndroidAPI"},
    };

    protected Application app;
    /** The calls that reached the Qt C++ side. */
    protected final List<String> qt = ShadowExtendsQtNative.calls;

    @Before
    public void newProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        for (String[] singleton : SINGLETONS) {
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            // A null target is how reflection sets a static field.
            field.set(null, null);
        }
        Field shown = Class.forName("com.cydelix.classroom.utils.WindowUtils").getDeclaredField("isShown");
        shown.setAccessible(true);
        shown.set(null, false);
        qt.clear();
        AndroidHost.services().clear();
        AndroidHost.mountExternalStorage();
    }

    protected MainActivity launch(Intent intent) {
        // setClass overrides any component, so a VIEW intent for a deep link still starts
        // MainActivity. setup then drives it through create, start and resume.
        intent.setClass(app, MainActivity.class);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    protected MainActivity launch() {
        return launch(new Intent(Intent.ACTION_MAIN));
    }

    /** The popup window that WindowUtils shows, if one shows. */
    protected View popup() {
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // The popup is recognised by holding a positiveBtn view. The first such window wins, and
        // null means none is shown.
        return windows.getViews().stream().filter(v -> v.findViewById(R.id.positiveBtn) != null).findFirst().orElse(null);
    }

    /** Runs the host (main looper, services) until the condition holds, 30 s at most. */
    protected static void waitFor(String what, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            // The condition is checked before each run, so one already true returns at once. After
            // 30000 ms the assertion fails with the awaited thing's name.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            AndroidHost.run(0);
        }
    }

    /** What the action printed to standard output (the SDK stand-ins print what they are handed). */
    protected static String printed(AndroidHost.Action action) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Auto-flush and UTF-8 on both ends keep non-ASCII output intact. The finally restores the
        // real stream even when the action throws.
        System.setOut(new PrintStream(buffer, true, "UTF-8"));
        try {
            action.run();
        } finally {
            System.setOut(out);
        }
        return buffer.toString("UTF-8");
    }
}
