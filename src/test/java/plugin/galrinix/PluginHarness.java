package plugin.galrinix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ansca.corona.CoronaActivity;
import com.galrinix.libfocusband.galrinix;
import com.galrinix.libfocusband.galrinixBluetooth;
import com.galrinix.libfocusband.galrinixFFT;
import com.galrinix.libfocusband.galrinixProfile;
import com.galrinix.libfocusband.galrinixScore;
import com.galrinix.libfocusband.galrinixSimulator;
import com.naef.jnlua.LuaState;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs a Corona app through the stand-in runtime, as the plugin is joined in an app: Lua calls on
 * require "plugin.galrinix", with a listener that logs each event as "index=data".
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginHarness {
    /**
     * The globals galrinix, log and listener are what lua() chunks use. The listener appends to
     * log, and events() drains log.
     */
    private static final String MAIN_LUA = "galrinix = require 'plugin.galrinix'\n"
            + "log = {}\n"
            + "function listener(event) log[#log + 1] = event.index .. '=' .. event.data end\n";

    protected Context context;
    protected ActivityController<CoronaActivity> controller;
    protected final List<String> received = new ArrayList<>();

    @Before
    public void startRuntime() throws Exception {
        // The singletons are cleared before the activity is built, so the plugin in the new
        // runtime gets a new library.
        resetLibrary();
        context = RuntimeEnvironment.getApplication();
        File script = File.createTempFile("main", ".lua");
        script.deleteOnExit();
        Files.write(script.toPath(), MAIN_LUA.getBytes(StandardCharsets.UTF_8));
        Intent intent = new Intent().putExtra(CoronaActivity.EXTRA_MAIN_SCRIPT, script.getPath());
        controller = Robolectric.buildActivity(CoronaActivity.class, intent).create();
    }

    @After
    public void stopRuntime() {
        // The simulator and scorer are stopped so their timers do not report into the next test.
        galrinixSimulator.getInstance(context).stopSimulation();
        galrinixSimulator.getInstance(context).stopBattery();
        galrinixScore.getInstance(context).stopScoring();
        // Tests that already destroyed the activity are not destroyed twice.
        if (!controller.get().isDestroyed()) {
            controller.destroy();
        }
    }

    /** Forgets the library's singletons, so that each test starts from a new library. */
    static void resetLibrary() throws IllegalAccessException {
        for (Class<?> type : Arrays.asList(galrinix.class, galrinixProfile.class, galrinixSimulator.class,
                galrinixFFT.class, galrinixBluetooth.class, galrinixScore.class)) {
            for (Field field : type.getDeclaredFields()) {
                // Only static fields typed as the class itself, the singleton instances, are
                // cleared; other statics stay.
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** Runs a chunk of Lua on the runtime's thread and returns its first result as text. */
    protected String lua(String chunk) throws Exception {
        final String[] result = new String[1];
        final Exception[] failure = new Exception[1];
        final CountDownLatch done = new CountDownLatch(1);
        // The Lua state is used only on the runtime's thread. The latch hands the result back to
        // the test thread.
        controller.get().getRuntimeTaskDispatcher().send(runtime -> {
            try {
                LuaState L = runtime.getLuaState();
                L.load(new ByteArrayInputStream(chunk.getBytes(StandardCharsets.UTF_8)), "test");
                L.call(0, 1);
                result[0] = L.toString(-1);
                L.pop(1);
            } catch (Exception e) {
                failure[0] = e;
            } finally {
                done.countDown();
            }
        });
        // The call fails after 10 s instead of hanging the run.
        if (!done.await(10, TimeUnit.SECONDS)) {
            fail("the runtime did not run: " + chunk);
        }
        if (failure[0] != null) {
            // A Lua error is thrown again on the test thread, so it fails the test.
            throw failure[0];
        }
        return result[0];
    }

    /** Every event received so far, oldest first. */
    protected List<String> events() throws Exception {
        // The Lua log is emptied as it is read, so each event is moved exactly once. received
        // keeps all events and is returned live, so it grows on later calls.
        String log = lua("local text = table.concat(log, '\\n'); log = {}; return text");
        // This guard stops an empty log from adding an empty event.
        if (!log.isEmpty()) {
            received.addAll(Arrays.asList(log.split("\n")));
        }
        return received;
    }

    /** Runs the main looper's work of the next ms milliseconds. */
    protected void idle(long ms) {
        // idleFor advances the looper's clock, not real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets ms milliseconds pass, the main looper in step with real time, and returns the events. */
    protected List<String> pass(long ms) throws Exception {
        // Work done on other threads needs real time. Looper work needs idling, so both go on
        // together here.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            idle(10);
        }
        return events();
    }

    /** Lets time pass until the event has come, at most ms milliseconds, and returns the events. */
    protected List<String> await(String event, long ms) throws Exception {
        // Events are checked before the deadline, so an event that has already come passes at
        // once.
        for (long end = System.currentTimeMillis() + ms; !events().contains(event); ) {
            if (System.currentTimeMillis() > end) {
                fail(event + " did not come; came: " + received);
            }
            Thread.sleep(10);
            idle(10);
        }
        return received;
    }

    /** The events that start with the index, as "index=data". */
    protected List<String> withIndex(int index) throws Exception {
        List<String> found = new ArrayList<>();
        for (String event : events()) {
            if (event.startsWith(index + "=")) {
                found.add(event);
            }
        }
        return found;
    }
}
