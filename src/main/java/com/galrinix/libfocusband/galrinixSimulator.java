/*
 * Replays recorded sample pairs from a bundled asset file into the FFT stage at a fixed rate, and
 * separately pushes a constant battery reading to the registered listener. startSimulation loads
 * the file and starts a single-thread scheduler whose task walks a shared position counter through
 * the lines, and stopSimulation shuts that scheduler down. startBattery and stopBattery manage an
 * independent Timer whose task calls the listener, so setListener must come before startBattery.
 * One instance is shared through getInstance.
 */
package com.galrinix.libfocusband;

import android.content.Context;

import com.galrinix.libfocusband.api.galrinixListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Simulator that replays recorded EEG samples and reports a fixed battery level
 */

public class galrinixSimulator {

    private static final String TAG = galrinixSimulator.class.getSimpleName();
    public boolean simulating;
    /**
     * Lines of the asset file, each expected to hold at least two comma-separated numbers;
     * replaced on every startSimulation.
     */
    private List<String> eegList = new ArrayList<>();
    /**
     * Index of the next line to replay; set by the start and reset methods, read and advanced on
     * the scheduler thread.
     */
    private int eegListPos;
    private int _rawID;
    private EEGTimerTask eegTimerTask;
    private ScheduledExecutorService exec1;
    private BatteryTimerTask batteryTimerTask;
    private Timer batteryTimer;
    private long theTime;
    private boolean isNativeApp;

    private galrinixListener mfocusbandListener;
    private Context mContext;

    // Singleton
    private static galrinixSimulator objSimulator;
    // Constructor
    private galrinixSimulator(Context context) {
        mContext = context;
        isNativeApp = true;
    }

    /**
     * The first caller's context is kept; contexts passed on later calls are ignored.
     */
    public static galrinixSimulator getInstance(Context context) {
        if (objSimulator == null) {
            objSimulator = new galrinixSimulator(context);
        }
        return objSimulator;
    }
    // Settings
    public void setListener(galrinixListener listener) {
        this.mfocusbandListener = listener;
    }
    // Read test data from file
    private static List<String> readTextFileAsList(Context context) {
        List<String> list = new ArrayList<>();
        // Opens the asset by fixed name; try-with-resources closes the stream beneath both
        // readers.
        try (InputStream instream = context.getAssets().open("galrinix_demo.txt")) {
            InputStreamReader reader = new InputStreamReader(instream);
            BufferedReader buffreader = new BufferedReader(reader);
            String line;
            while ((line = buffreader.readLine()) != null) {
                list.add(line);
            }
            return list;
        } catch (IOException e) {
            // On a read failure the caller gets null rather than an empty list, and
            // startSimulation stores that null in eegList.
            return null;
        }
    }

    public void setRawID(int whichID) {
        _rawID = whichID;
        isNativeApp = false;
    }

    public void startSimulation(){
        theTime = System.currentTimeMillis();
        eegListPos = 0;
        eegList = readTextFileAsList(mContext);
        eegTimerTask = new EEGTimerTask();
        exec1 = Executors.newSingleThreadScheduledExecutor();
        // A period of 7812 microseconds gives about 128 ticks per second (1,000,000 / 7812 ≈
        // 128.01); the first tick runs after 1 microsecond.
        exec1.scheduleAtFixedRate(eegTimerTask, 1, 7812, TimeUnit.MICROSECONDS);
    }

    public void stopSimulation(){
        if (exec1 != null) {
            // shutdown lets a running tick finish but starts no more; nulling the field makes a
            // second stop do nothing.
            exec1.shutdown();
            exec1 = null;
        }
    }

    public void resetPosition() {
        eegListPos = 0;
        theTime = System.currentTimeMillis();
    }

    class EEGTimerTask extends TimerTask {
        @Override
        public void run() {
            if (eegListPos > eegList.size() - 2) eegListPos =0;
            String str = eegList.get(eegListPos);
            eegListPos ++;
            // Only the first two fields are parsed; a line with fewer fields or non-numeric text
            // throws, and an exception thrown from a scheduleAtFixedRate task cancels all later
            // runs.
            List<String> stringParts = Arrays.asList(str.split(","));
            float float1 = Float.parseFloat(stringParts.get(0));
            float float2 = Float.parseFloat(stringParts.get(1));
            galrinixFFT.getInstance(mContext).processFFT(float1, float2);

        }
    }

    public void startBattery() {
        batteryTimerTask = new BatteryTimerTask();
        batteryTimer = new Timer();
        // run every 5 seconds, starting after 5 seconds
        batteryTimer.schedule(batteryTimerTask, 5000, 5000);
    }

    public void stopBattery() {
        if (batteryTimer != null) {
            batteryTimer.cancel();
            batteryTimer = null;
        }
    }

    class BatteryTimerTask extends TimerTask {
        @Override
        public void run() {

            // The message holds an Integer 0, then the Floats 3.6 and 86, in that order; position
            // is the only thing that tells these values apart.
            List<Object> params = new ArrayList<>();
            int bannerLevel = 0;
            params.add(bannerLevel);
            float batteryLevel = 3.6f;
            params.add(batteryLevel);
            float wifiStrength = 86;
            params.add(wifiStrength);

            // Runs on the Timer's own thread; with no listener set this throws
            // NullPointerException, which ends the Timer and stops later battery reports.
            mfocusbandListener.didReceiveGalriNixData(galrinixListener.BATTERYLEVEL, params);
        }
    }

    public void listRaw() {
        return;
    }
}
