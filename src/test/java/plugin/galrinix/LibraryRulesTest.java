/*
 * Checks the library's signal, band, score and averaging rules by calling it directly, without the
 * Lua runtime or Bluetooth. Each test gets new singletons and a listener that records reports as
 * "index=data". sample and feed push a sine straight into the FFT stage on both channels, and last
 * reads back the newest report of an index. Scoring tests run in real time with Thread.sleep, and
 * the @After stops scoring after each test.
 */
package plugin.galrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.galrinix.libfocusband.api.galrinixListener;
import com.galrinix.libfocusband.fbExponentialMovingAverage;
import com.galrinix.libfocusband.fbMovingAverage;
import com.galrinix.libfocusband.galrinix;
import com.galrinix.libfocusband.galrinixFFT;
import com.galrinix.libfocusband.galrinixProfile;
import com.galrinix.libfocusband.galrinixScore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that the jobs rest on, through the library's own entry points. */
@RunWith(RobolectricTestRunner.class)
public class LibraryRulesTest {
    /**
     * Values are joined with commas and no brackets, the same form as the harness log, so
     * assertions read alike in both test classes.
     */
    private final List<String> reports = Collections.synchronizedList(new ArrayList<>());
    private Context context;
    private galrinix library;

    @Before
    public void newLibrary() throws Exception {
        // Clears the singletons before getInstance so this test gets a new library; the listener
        // is set before init.
        PluginHarness.resetLibrary();
        context = RuntimeEnvironment.getApplication();
        library = galrinix.getInstance(context);
        library.setListener((galrinixListener) (index, values) ->
                reports.add(index + "=" + values.toString().replaceAll("^\\[|\\]$", "").replace(", ", ",")));
        library.init();
    }

    @After
    public void stopScoring() {
        galrinixScore.getInstance(context).stopScoring();
    }

    /** Loads the profile, starts sampling with no source and feeds ch1 = ch2 = offset + a sine. */
    private void sample(String profile, int count, double offset, double hz, double amplitude) {
        library.fbLoadProfile(profile);
        library.fbStartSampling(4);
        feed(count, offset, hz, amplitude);
    }

    private void feed(int count, double offset, double hz, double amplitude) {
        for (int n = 0; n < count; n++) {
            // hz counts cycles per 128 samples; the 10 used by the tests comes back as the peak 10
            // in aSteadyRhythm.
            float value = (float) (offset + amplitude * Math.sin(2 * Math.PI * hz * n / 128));
            galrinixFFT.getInstance(context).processFFT(value, value);
        }
    }

    private String[] last(int index) {
        // Walks back from the newest report and splits its fields; the test fails if the index
        // never came.
        for (int i = reports.size() - 1; i >= 0; i--) {
            if (reports.get(i).startsWith(index + "=")) {
                return reports.get(i).substring(reports.get(i).indexOf('=') + 1).split(",");
            }
        }
        throw new AssertionError(index + " was not reported");
    }

    @Test
    public void aSteadyRhythmGivesItsOffsetItsPeakAndItsBands() {
        // 128 samples of 0.25 plus a 20 µV sine with exactly 10 cycles, which sum to zero, so both
        // channels report the offset 0.25 under 8300.
        sample("EEG", 128, 0.25, 10, 20e-6);
        assertEquals(0.25, Double.parseDouble(last(8300)[0]), 1e-6);
        assertEquals(0.25, Double.parseDouble(last(8300)[1]), 1e-6);

        feed(2200, 0.25, 10, 20e-6);
        assertEquals("10", last(8600)[0]);
        // the peak's magnitude: a sine of amplitude A gives A / 6, whatever the gain
        assertEquals(20e-6 / 6, Double.parseDouble(last(8600)[1]), 1e-6);
        String[] levels = last(7400);
        int highest = 0;
        for (int band = 0; band < 9; band++) {
            if (Float.parseFloat(levels[band]) > Float.parseFloat(levels[highest])) {
                highest = band;
            }
        }
        // Low Alpha (8..10 Hz) or High Alpha (10..12 Hz)
        assertTrue(String.join(",", levels), highest == 2 || highest == 3);
    }

    @Test
    public void bandStatesFollowTheirThresholds() {
        library.fbSetInternalBoost(true);
        sample("EEG", 2200, 0.001, 10, 200e-6);
        assertEquals(200e-6 / 6, Double.parseDouble(last(8600)[1]), 1e-6);

        String[] levels = last(7400);
        Set<Integer> states = new HashSet<>();
        for (Hashtable band : galrinixProfile.getInstance(context).frequencyBands) {
            int index = (int) band.get("index");
            // Levels are brought to the thresholds' scale by the product shown. A band within 1 of
            // either edge is skipped, as rounding could put it on either side; otherwise 2 means
            // at least max + 1, 0 means below min and 1 is in between, so with min 3 and max 10 a
            // level of 5 expects 1. All three states must occur.
            double level = Double.parseDouble(levels[index]) * 15 * 600 * 12 * 64 / 1e6;
            int min = (int) band.get("thresholdMin");
            int max = (int) band.get("thresholdMax");
            if (Math.abs(level - min) < 1 || Math.abs(level - max - 1) < 1) {
                continue;
            }
            int expected = level >= max + 1 ? 2 : level < min ? 0 : 1;
            assertEquals(band.get("name") + " at " + level, String.valueOf(expected), last(7000 + index)[0]);
            states.add(expected);
        }
        assertEquals(3, states.size());
    }

    @Test
    public void aDeepMushinBandCountsALowStateAsMushin() throws Exception {
        // a steady input, once the start-up transient has faded, leaves every band low
        sample("Calm", 3000, 0.001, 10, 0);
        library.fbStartSession();
        // Sixty single samples 20 ms apart keep the session fed, and the extra second leaves time
        // for a score report.
        for (int i = 0; i < 60; i++) {
            feed(1, 0.001, 10, 0);
            Thread.sleep(20);
        }
        Thread.sleep(1000);
        String[] scores = last(3000);
        assertTrue(String.join(",", scores), Integer.parseInt(scores[0]) > 50);
    }

    @Test
    public void internalBoostScalesTheInputByTenTimesTheSignalGainFromTheFirstSample() {
        // SignalGain 30 with the boost on gives a factor of 300.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("SignalGain", 30).commit();
        library.fbSetInternalBoost(true);
        // One sample: the expected DC level is (2700 × 127 + 0.001 × 300) / 300 / 128, about
        // 8.9297, so the boost applies from the first sample.
        sample("EEG", 1, 0.001, 10, 0);
        // the window starts filled with 2700, which the gain of 300 divides out of the DC level too
        assertEquals((2700.0 * 127 + 0.001 * 300) / 300 / 128, Double.parseDouble(last(8300)[0]), 1e-4);
    }

    @Test
    public void sessionScoresCountMushinShareQuietEyeAndPenalty() throws Exception {
        galrinixScore score = galrinixScore.getInstance(context);
        // Updates every 100 ms; the sleeps below give each calculation time to report.
        score.updateRate = 100;
        score.scoresEnabled = true;
        score.startScoring();

        // Two calls of (1, 1), 400 ms apart, give a first score of at least 95, a second field of
        // 1 and a third field 30 below the first.
        score.calculateScores(1, 1);
        Thread.sleep(400);
        score.calculateScores(1, 1);
        Thread.sleep(150);
        String[] scores = last(3000);
        assertTrue(scores[0], Integer.parseInt(scores[0]) >= 95);
        assertEquals("1", scores[1]);
        assertEquals(Integer.parseInt(scores[0]) - 30, Integer.parseInt(scores[2]));

        // Two calls of (0, 1) leave the second field at 1.
        score.calculateScores(0, 1);
        Thread.sleep(100);
        score.calculateScores(0, 1);
        Thread.sleep(150);
        assertEquals("1", last(3000)[1]);

        score.stopScoring();
        // A restart begins from zero: one call of (0, 0) gives 0,0,0.
        score.startScoring();
        score.calculateScores(0, 0);
        Thread.sleep(150);
        assertEquals("0,0,0", String.join(",", last(3000)));
    }

    @Test
    public void scoreRateSnapsToTheNearestStep() {
        // The cases fit rate × 1000 ms snapped to the nearest of 250, 500, 1000, 2000 and 5000:
        // 0.3 gives 300, nearer 250 than 500, and 1.6 gives 1600, nearer 2000. 60 is capped at
        // 5000, and no rate means 1000.
        float[] rates = {0.3f, 0.4f, 0.8f, 1.6f, 4f, 60f};
        int[] expected = {250, 500, 1000, 2000, 5000, 5000};
        for (int i = 0; i < rates.length; i++) {
            library.fbEnableScores(true, rates[i]);
            assertEquals(expected[i], galrinixScore.getInstance(context).updateRate);
        }
        library.fbEnableScores(true);
        assertEquals(1000, galrinixScore.getInstance(context).updateRate);
    }

    @Test
    public void movingAveragesFillTheirWindowThenSlide() {
        // Until the window of 3 is full, the average covers the values so far: 3, then (3 + 6) / 2
        // = 4.5, then (3 + 6 + 9) / 3 = 6; 12 then pushes out 3, giving (6 + 9 + 12) / 3 = 9.
        fbMovingAverage boxcar = new fbMovingAverage(3);
        assertEquals(3, boxcar.updateMovingAverageWithValue(3), 1e-9);
        assertEquals(4.5, boxcar.updateMovingAverageWithValue(6), 1e-9);
        assertEquals(6, boxcar.updateMovingAverageWithValue(9), 1e-9);
        assertEquals(9, boxcar.updateMovingAverageWithValue(12), 1e-9);
        // Filling with 5 makes the next 5 average to exactly 5.
        boxcar.fillMovingAverageWithValue(5);
        assertEquals(5, boxcar.updateMovingAverageWithValue(5), 1e-9);
        // After a reset to size 2 the window starts empty: 1, then (1 + 3) / 2 = 2, then (3 + 5) /
        // 2 = 4.
        boxcar.resetMovingAverageWithSize(2);
        assertEquals(1, boxcar.updateMovingAverageWithValue(1), 1e-9);
        assertEquals(2, boxcar.updateMovingAverageWithValue(3), 1e-9);
        assertEquals(4, boxcar.updateMovingAverageWithValue(5), 1e-9);

        fbExponentialMovingAverage exponential = new fbExponentialMovingAverage(10, 12);
        assertEquals(14, exponential.updateWithValue(33), 1e-6);
        exponential.resetWithSize(1);
        assertEquals(18, exponential.updateWithValue(20), 1e-6);
    }
}
