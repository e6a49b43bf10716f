/*
 * Drives the plugin's Lua functions through the harness's Lua runtime, with the simulator as the
 * data source or with no source at all. Each test checks the listener's events, recorded as
 * "code=payload" strings, in the order they arrive. Most tests call galrinix.init first and then
 * fbOpen, so their event lists start with 1000=1. Work that runs on the UI thread or on timers is
 * waited for with idle, await or pass before anything is asserted.
 */
package plugin.galrinix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.galrinix.libfocusband.galrinix;
import com.galrinix.libfocusband.galrinixFFT;
import com.naef.jnlua.LuaState;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The jobs that the Lua app reaches with the simulator, or with no source at all. */
public class SimulatorJobsTest extends PluginHarness {

    private void openSimulator() throws Exception {
        // init has to run before fbOpen, because the listener it registers is what receives the
        // 1000=1 that fbOpen reports.
        lua("galrinix.init(listener); galrinix.fbOpen(1)");
    }

    /** Opens the simulator and loads the EEG profile, which loads on the UI thread. */
    private void openWithProfile() throws Exception {
        openSimulator();
        lua("galrinix.fbLoadProfile('EEG')");
        // The load has to finish before fbStartSampling is called; without a profile, sampling is
        // refused with 9500=2, as samplingWithoutAProfileIsRefused shows.
        idle(10);
        await("2100=EEG", 2000);
    }

    @Test
    public void initKeepsListenerAndStoresOnlyMissingGains() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Only MasterGain is preset here. init leaves it at 40, which fbGetMasterGain then reports
        // as 8400=40, and fills in the absent SignalGain with 60.
        prefs.edit().putInt("MasterGain", 40).commit();

        lua("galrinix.init(listener); galrinix.fbGetMasterGain()");

        assertEquals(60, prefs.getInt("SignalGain", 0));
        assertEquals(Arrays.asList("8400=40"), events());
    }

    @Test
    public void aTableListenerGetsTheEventsAtItsFieldNamedAfterThem() throws Exception {
        // With a table listener, CoronaLua.dispatchEvent calls the table's field named after the
        // event's name, here "galrinix", passing the table and the event.
        lua("galrinix.init({galrinix = function(self, event) listener(event) end}); galrinix.fbGetLibraryVersion()");
        assertEquals(Arrays.asList("9000=3.5.7"), events());
    }

    @Test
    public void openingTheSimulatorReportsReady() throws Exception {
        openSimulator();
        assertEquals(Arrays.asList("1000=1"), events());
    }

    @Test
    public void connectingToTheSimulatorReportsConnectedThenBattery() throws Exception {
        openSimulator();
        lua("galrinix.fbConnect()");
        assertTrue(events().contains("1500=1"));
        // The battery report has to be the third event, after 1000=1 and 1500=1; the timeout gives
        // it up to 7000 ms to arrive.
        assertEquals("8000=0,3.6,86.0", await("8000=0,3.6,86.0", 7000).get(2));
    }

    @Test
    public void loadingAProfileReportsItsBandNamesThenItsName() throws Exception {
        openWithProfile();
        // EEG has 23 band names: nine named bands, One to Five, the two _Full bands and seven
        // more. The same count comes back as the length of the 7400 level reports.
        assertEquals(Arrays.asList("1000=1",
                "7425=Delta,Theta,Low Alpha,High Alpha,SMR,Low Beta,Beta,High Beta,Gamma,One,Two,Three,Four,Five,"
                        + "Alpha_Full,Beta_Full,Left Brain,Light Mushin,Medium Mushin,Deep Mushin,Light Alpha,"
                        + "Medium Alpha,Deep Alpha",
                "2100=EEG"), events());
    }

    @Test
    public void bandNamesAreThoseOfTheLoadedProfile() throws Exception {
        openSimulator();
        lua("galrinix.fbLoadProfile('Fish')");
        idle(10);
        await("2100=Fish", 2000);
        lua("galrinix.fbGetFrequencyBandNames()");
        // Fish's seven names are the last seven of EEG's list.
        assertEquals("7425=Left Brain,Light Mushin,Medium Mushin,Deep Mushin,Light Alpha,Medium Alpha,Deep Alpha",
                events().get(events().size() - 1));
    }

    @Test
    public void samplingWithoutAProfileIsRefused() throws Exception {
        openSimulator();
        lua("galrinix.fbStartSampling(4)");
        // The refusal is the only event after 1000=1, so sampling started nothing.
        assertEquals(Arrays.asList("1000=1", "9500=2"), events());
    }

    @Test
    public void samplingTheSimulatorReportsEverySampleUntilStopped() throws Exception {
        openWithProfile();
        // The flags add up to 30. Together they should make every index listed below report more
        // than 100 times before 8200=true,true arrives.
        lua("galrinix.fbStartSampling(2 + 4 + 8 + 16)");
        await("8200=true,true", 3000);
        for (String index : new String[] {"7000", "7022", "7300", "7400", "7450", "8600", "8500", "8100", "7200",
                "8300"}) {
            assertTrue(index, withIndex(Integer.parseInt(index)).size() > 100);
        }

        lua("galrinix.fbStopSampling()");
        int reports = pass(100).size();
        // The counts are taken 300 ms apart. If they are equal, no report arrived after the first
        // 100 ms that followed fbStopSampling.
        assertEquals(reports, pass(300).size());
        // The last 7400 report carries one level per EEG band, 23 in all.
        assertEquals(23, lastLevels().length);

        // A profile loaded between samplings gives the next one its bands.
        lua("galrinix.fbLoadProfile('FULL')");
        idle(10);
        await("2100=FULL", 2000);
        lua("galrinix.fbStartSampling(4)");
        pass(200);
        // After the reload, the next sampling reports FULL's 44 levels. The profile loaded between
        // samplings replaces the earlier one.
        assertEquals(44, lastLevels().length);

        // Raw EEG alone: no band states, but the band averages and mean frequencies go on.
        lua("galrinix.fbStartSampling(8)");
        int averages = withIndex(7450).size();
        int means = withIndex(8500).size();
        int states = withIndex(7000).size();
        pass(300);
        assertTrue(withIndex(7450).size() > averages + 20);
        assertTrue(withIndex(8500).size() > means + 20);
        // An unchanged 7000 count shows that flag 8 alone emits no band states.
        assertEquals(states, withIndex(7000).size());

        // "Fish" has seven bands.
        lua("galrinix.fbLoadProfile('Fish')");
        idle(10);
        await("2100=Fish", 2000);
        lua("galrinix.fbStartSampling(4)");
        int levels = withIndex(7400).size();
        pass(300);
        assertTrue(withIndex(7400).size() > levels + 20);
        assertEquals(7, lastLevels().length);
    }

    private String[] lastLevels() throws Exception {
        List<String> levels = withIndex(7400);
        // Splitting on commas counts the levels. The "7400=" prefix stays attached to the first
        // item, so the count is unchanged.
        return levels.get(levels.size() - 1).split(",");
    }

    @Test
    public void aSessionReportsScoresEachSecondUntilStopped() throws Exception {
        openWithProfile();
        lua("galrinix.fbStartSampling(4); galrinix.fbStartSession()");
        // The session reports 3000=0,0,0 at once when it starts.
        assertEquals(Arrays.asList("3000=0,0,0"), withIndex(3000));
        pass(2100);
        // Over 2.1 s, the first report plus one per second makes at least three.
        assertTrue(withIndex(3000).size() >= 3);

        lua("galrinix.fbStopSession()");
        int reported = withIndex(3000).size();
        pass(1100);
        assertEquals(reported, withIndex(3000).size());
    }

    @Test
    public void aSessionSavesTheRawDataOfEachSample() throws Exception {
        openWithProfile();
        // A folder that can't take the file costs the file, not the samples.
        galrinix.getInstance(context).fbSetSaveRawDataFile(true, new File(context.getFilesDir(), "gone"));
        lua("galrinix.fbStartSampling(4); galrinix.fbStartSession()");
        pass(300);
        assertTrue(withIndex(8300).size() > 20);
        lua("galrinix.fbStopSession()");

        // Called from Lua with only the flag, the file goes to the app's files directory as
        // GalriNixRawData.csv.
        lua("galrinix.fbSetSaveRawDataFile(true); galrinix.fbStartSampling(4); galrinix.fbStartSession()");
        pass(500);
        lua("galrinix.fbStopSession()");

        List<String> lines = Files.readAllLines(new File(context.getFilesDir(), "GalriNixRawData.csv").toPath());
        assertEquals("seq,ch1AC,ch2AC,ch1DC,ch2DC", lines.get(0));
        assertTrue(lines.size() > 20);
        // Each row holds a whole sequence number, two AC values starting 0.0015 and 0.0012, and
        // two DC values with six decimals that may be negative.
        assertTrue(lines.get(1), lines.get(1).matches("\\d+,0\\.0015\\d+,0\\.0012\\d+,-?\\d+\\.\\d{6},-?\\d+\\.\\d{6}"));
    }

    @Test
    public void disconnectingTheSimulatorReportsDisconnected() throws Exception {
        openSimulator();
        lua("galrinix.fbConnect(); galrinix.fbDisconnect()");
        assertEquals(Arrays.asList("1000=1", "1500=1", "1500=0"), events());
    }

    @Test
    public void closingAfterASimulatorSessionHidesThePairAlert() throws Exception {
        openSimulator();
        lua("galrinix.fbStartSession(); galrinix.fbStopSession(); galrinix.fbClose()");
        // Closing after a session reports 9950=0 right after the session's 3000=0,0,0.
        assertEquals(Arrays.asList("1000=1", "3000=0,0,0", "9950=0"), events());
    }

    @Test
    public void masterGainIsKeptWithinFiveToAHundred() throws Exception {
        lua("galrinix.init(listener)");
        lua("galrinix.fbSetMasterGain(150); galrinix.fbGetMasterGain()");
        lua("galrinix.fbSetMasterGain(3); galrinix.fbGetMasterGain()");
        lua("galrinix.fbSetMasterGain(40); galrinix.fbGetMasterGain()");
        // 150 is clamped down to 100 and 3 is raised to 5, while 40 passes unchanged.
        assertEquals(Arrays.asList("8400=100", "8400=5", "8400=40"), events());
    }

    @Test
    public void theSimulatorsFirmwareAndSerialAreDemo() throws Exception {
        openSimulator();
        lua("galrinix.fbGetFirmwareVersion()");
        // Asking for the firmware version reports the serial number as well, and both come back as
        // Demo.
        assertEquals(Arrays.asList("1000=1", "9100=Demo", "9400=Demo"), events());
    }

    @Test
    public void libraryVersionIsReported() throws Exception {
        lua("galrinix.init(listener); galrinix.fbGetLibraryVersion()");
        assertEquals(Arrays.asList("9000=3.5.7"), events());
    }

    @Test
    public void serialNumberWithoutABandIsDemo() throws Exception {
        openSimulator();
        lua("galrinix.fbGetSerialNumber()");
        assertEquals(Arrays.asList("1000=1", "9400=Demo"), events());
    }

    @Test
    public void processingFlagsAreKeptAndOnlyBooleansTaken() throws Exception {
        lua("galrinix.init(listener)");
        lua("galrinix.fbSetArtifactSuppression(false); galrinix.fbSetInternalBoost(true); "
                + "galrinix.fbSetDelayedStart(true)");
        galrinixFFT fft = galrinixFFT.getInstance(context);
        assertFalse(fft.suppressArtifacts);
        assertTrue(fft.internalBoost);
        assertTrue(fft.delayedStart);

        // pcall returns false and the error message, and select(2, ...) keeps only the message.
        // checkBoolean raises the message in LuaState.checkType's wording.
        String error = lua("return select(2, pcall(galrinix.fbSetInternalBoost, 'yes'))");
        assertTrue(error, error.contains("boolean expected, got string"));
        // The refused call leaves the flag as it was set earlier.
        assertTrue(fft.internalBoost);
    }

    @Test
    public void loginIsStoredAndReported() throws Exception {
        lua("galrinix.init(listener)");
        lua("galrinix.fbSetLogin({userID = 'user7', authID = 42}); galrinix.fbGetLogin()");
        // Both login fields come back joined by a comma, with the number as 42 and not 42.0.
        assertEquals(Arrays.asList("9900=user7,42"), events());
    }

    @Test
    public void brainFrequencyValueIsInterpolatedInItsBand() throws Exception {
        lua("galrinix.init(listener)");
        // all the weight on band 5: a mean of 5 lands halfway into 12..15 Hz
        lua("galrinix.fbGetBFV({['1'] = 0, ['2'] = 0, ['3'] = 0, ['4'] = 0, ['5'] = 10, ['6'] = 0, ['7'] = 0, "
                + "['8'] = 0, ['9'] = 0})");
        assertEquals(Arrays.asList("8550=13.5"), events());
    }

    @Test
    public void locationPermissionIsReportedOrAskedFor() throws Exception {
        lua("galrinix.init(listener)");
        // With the permission granted, 9910=1 is reported straight away and no request is made.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        lua("galrinix.fbGetPermission()");
        assertEquals(Arrays.asList("9910=1"), events());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        lua("galrinix.fbGetPermission()");
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
        // The reply goes to CoronaActivity.onRequestPermissionsResult, which finds the plugin's
        // handler by the request code it was registered under.
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(Arrays.asList("9910=1", "9910=0"), events());
    }

    @Test
    public void aLocationPermissionMissingFromTheManifestIsShown() throws Exception {
        lua("galrinix.init(listener)");
        // The manifest now requests only BLUETOOTH, so PermissionsServices reports the location
        // permission as MISSING.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .requestedPermissions = new String[] {Manifest.permission.BLUETOOTH};
        lua("galrinix.fbGetPermission()");
        // The alert is shown from runOnUiThread, so the UI thread has to run before the dialog can
        // be checked.
        idle(10);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(events().isEmpty());
    }

    @Test
    public void exitingDropsTheListenerReference() throws Exception {
        lua("galrinix.init(listener)");
        String[] before = new String[1];
        LuaState[] state = new LuaState[1];
        // The registry is read on the runtime thread, since LuaState is used from one thread only.
        controller.get().getRuntimeTaskDispatcher().send(runtime -> {
            state[0] = runtime.getLuaState();
            before[0] = registered(state[0]);
        });
        events();
        assertEquals("function", before[0]);

        // destroy stops the runtime loop and runs the listeners' onExiting before it returns. The
        // registry can then be read from the test thread without racing the runtime.
        controller.destroy();
        assertEquals("nil", registered(state[0]));
    }

    /** The type of the first value that the runtime's registry keeps. */
    private static String registered(LuaState L) {
        // LuaState.ref hands out the lowest free integer key. The listener that init stores is the
        // first ref, so it sits at key 1 until it is unreffed.
        L.rawGet(LuaState.REGISTRYINDEX, 1);
        String type = L.type(-1).displayText();
        L.pop(1);
        return type;
    }
}
