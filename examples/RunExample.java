import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ansca.corona.CoronaActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part of the example: Robolectric plays Android, the stand-in CoronaActivity runs a
 * Corona app script with the plugin, and the main looper is kept going in step with real time.
 * Not part of the test run; the README gives its command. -Dscript and -Dseconds choose the
 * script (examples/main.lua) and the run's length in seconds (20).
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {
    @Test
    public void run() throws InterruptedException {
        String script = System.getProperty("script", "examples/main.lua");
        long seconds = Long.parseLong(System.getProperty("seconds", "20"));

        Intent intent = new Intent().putExtra(CoronaActivity.EXTRA_MAIN_SCRIPT, script);
        ActivityController<CoronaActivity> controller =
                Robolectric.buildActivity(CoronaActivity.class, intent).create();

        long last = System.currentTimeMillis();
        // The loop advances the main looper by the real time that passed, so the library's posted
        // timers fire about when they would on a device.
        long end = last + seconds * 1000;
        while (last < end) {
            Thread.sleep(10);
            long now = System.currentTimeMillis();
            // Idling by now - last rather than a fixed 10 ms keeps the looper's clock from falling
            // behind when sleep runs long.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
        }
        // Destroying the activity runs its teardown before the run ends.
        controller.destroy();
    }
}
