/*
 * Acts as the single entry point the app calls to drive a band, routing each request to the
 * simulator singleton or the Bluetooth singleton depending on the shared
 * galrinixSimulator.simulating flag, and to the profile, FFT and score singletons for sampling and
 * sessions. Results and errors are never returned; they are pushed to the galrinixListener given
 * to setListener, which also hands that same listener to the five singletons. Gains and the saved
 * pairing live in default SharedPreferences, which init opens, so setListener and init must run
 * before most calls. A typical order is fbOpenWithSource, fbDiscoverFocusBands, fbLoadProfile,
 * fbStartSampling, fbStartSession, then the stop and disconnect calls.
 */
package com.galrinix.libfocusband;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galrinix.libfocusband.api.galrinixListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class galrinix {
    private static final String TAG = "galrinixAPI";

    private static galrinix mfocusband = null;

    /**
     * Created on the first call with that call's Context; later calls return the same object and
     * ignore their context argument.
     */
    public static galrinix getInstance(Context context){
        if (mfocusband == null){
            mfocusband = new galrinix(context);
        }
        return mfocusband;
    }

    private Context mContext;


    galrinixListener mfocusbandListener;

    /**
     * Stores the listener here and forwards it to the profile, simulator, FFT, Bluetooth and score
     * singletons, so every event source reports to the same object; calling it again replaces the
     * listener in all six places.
     */
    public void setListener(galrinixListener listener) {
        mfocusbandListener = listener;
        galrinixProfile.getInstance(mContext).setListener(mfocusbandListener);
        galrinixSimulator.getInstance(mContext).setListener(mfocusbandListener);
        galrinixFFT.getInstance(mContext).setListener(mfocusbandListener);
        galrinixBluetooth.getInstance(mContext).setListener(mfocusbandListener);
        galrinixScore.getInstance(mContext).setListener(mfocusbandListener);
    }

    /**
     * Assigned only in init, so methods that read or edit it (fbOpenWithSource with ignoreSaved,
     * fbResetPair, fbSetMasterGain, fbGetMasterGain) need init to have run first.
     */
    private SharedPreferences prefs;


    public galrinix(Context context) {

        mContext = context;

    }

    /**
     * Seeds defaults only for keys not yet stored, so values saved by fbSetMasterGain survive
     * later init calls; SignalGain starts at 60 and MasterGain at 15, the same fallback
     * fbGetMasterGain uses.
     */
    public void init(){

        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        if(!prefs.contains("SignalGain")){
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("SignalGain", 60);
            editor.commit();
        }
        if(!prefs.contains("MasterGain")){
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("MasterGain", 15);
            editor.commit();
        }
    }

    public void fbClose(){

        galrinixBluetooth.getInstance(mContext).closeBluetooth();
    }

    public void fbOpenWithSource(galrinixListener.sampleSource source, boolean ignoreSaved) {

        // With ignoreSaved true, the stored FavouriteGalriNix entry is removed before delegating
        // to the one-argument overload.
        if (ignoreSaved) {
            SharedPreferences.Editor ed = prefs.edit();
            ed.remove("FavouriteGalriNix");
            ed.commit();
        }
        fbOpenWithSource(source);
    }
    public void fbOpenWithSource(galrinixListener.sampleSource source) {


        // Any live Bluetooth link is dropped first, whichever source is chosen, so switching to
        // the simulator does not leave the band connected.
        if (galrinixBluetooth.getInstance(mContext).isConnected) {
            galrinixBluetooth.getInstance(mContext).galrinixDisConnect();
        }

        // The simulator path starts no hardware: it only raises the flag and reports
        // BLUETOOTHUPDATE with BLUETOOTHSTATEENABLED to the listener.
        if (source == galrinixListener.sampleSource.sampleFromSimulator) {

            galrinixSimulator.getInstance(mContext).simulating = true;
            List<Object> args = new ArrayList<>();
            args.add(galrinixListener.BLUETOOTHSTATEENABLED);
            mfocusbandListener.didReceiveGalriNixData(galrinixListener.BLUETOOTHUPDATE, args);

        } else {
            // Leaving the simulator stops its battery and simulation and reports
            // FOCUSBANDDISCONNECTED before the flag is cleared and Bluetooth is started with a
            // 5000 ms timeToAlert; fbResetPair uses 200 instead.
            if (galrinixSimulator.getInstance(mContext).simulating) {
                galrinixSimulator.getInstance(mContext).stopBattery();
                galrinixSimulator.getInstance(mContext).stopSimulation();
                List<Object> args = new ArrayList<>();
                args.add(galrinixListener.FOCUSBANDDISCONNECTED);
                mfocusbandListener.didReceiveGalriNixData(galrinixListener.FOCUSBANDCONNECT, args);
            }
            galrinixSimulator.getInstance(mContext).simulating = false;
            galrinixBluetooth.getInstance(mContext).timeToAlert = 5000;
            galrinixBluetooth.getInstance(mContext).startBluetooth();

        }
    }

    /**
     * In simulation, reports FOCUSBANDCONNECTED, then blocks the calling thread for one second
     * before starting the simulated battery; an interrupt during the wait re-sets the thread's
     * interrupt flag and continues. On Bluetooth, a scan starts only when the link is open and no
     * band is connected; otherwise the call does nothing.
     */
    public void fbDiscoverFocusBands(){

        if (galrinixSimulator.getInstance(mContext).simulating) {

            List<Object> args = new ArrayList<>();
            args.add(galrinixListener.FOCUSBANDCONNECTED);
            mfocusbandListener.didReceiveGalriNixData(galrinixListener.FOCUSBANDCONNECT, args);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            galrinixSimulator.getInstance(mContext).startBattery();
        } else {
            if (galrinixBluetooth.getInstance(mContext).isOpen && !galrinixBluetooth.getInstance(mContext).isConnected)
                galrinixBluetooth.getInstance(mContext).findGalriNix();
        }

    }

    public void fbDisconnect(){

        // Scoring stops first in both modes so the score timer does not keep running after the
        // data source is gone.
        galrinixScore.getInstance(mContext).stopScoring();
        if (galrinixSimulator.getInstance(mContext).simulating) {
            galrinixSimulator.getInstance(mContext).stopSimulation();
            galrinixSimulator.getInstance(mContext).stopBattery();
            List args = new ArrayList<>();
            args.add(galrinixListener.FOCUSBANDDISCONNECTED);
            mfocusbandListener.didReceiveGalriNixData(galrinixListener.FOCUSBANDCONNECT, args);
        } else {
            if (galrinixBluetooth.getInstance(mContext).isConnected) {
                galrinixBluetooth.getInstance(mContext).galrinixDisConnect();
            }
        }
    }

    /**
     * Sends the single command byte 0x0a only on a live Bluetooth link; in simulation or while
     * disconnected it does nothing and reports nothing.
     */
    public void fbPowerDown() {
        if (!galrinixSimulator.getInstance(mContext).simulating) {
            if (galrinixBluetooth.getInstance(mContext).isConnected) {
                byte[] array = new byte[]{0x0a};
                galrinixBluetooth.getInstance(mContext).fbSendCommnand(array);
            }
        }
    }

    /**
     * Only on a live link: clears the saved FavouriteGalriNix, sends command byte 0x08, then
     * restarts Bluetooth with a 200 ms timeToAlert rather than the 5000 ms fbOpenWithSource sets.
     */
    public void fbResetPair() {

        if (!galrinixSimulator.getInstance(mContext).simulating) {
            if (galrinixBluetooth.getInstance(mContext).isConnected) {
                galrinixBluetooth.getInstance(mContext).timeToAlert = 200;
                SharedPreferences.Editor ed = prefs.edit();
                ed.remove("FavouriteGalriNix");
                ed.commit();

                byte[] array = new byte[]{0x08};
                galrinixBluetooth.getInstance(mContext).fbSendCommnand(array);
                galrinixBluetooth.getInstance(mContext).startBluetooth();
            }
        }
    }

    /**
     * Sends command byte 0x28 on a live Bluetooth link only; otherwise nothing happens.
     */
    public void fbFindGalriNix() {

        if (!galrinixSimulator.getInstance(mContext).simulating) {
            if (galrinixBluetooth.getInstance(mContext).isConnected) {

                byte[] array = new byte[]{0x28};
                galrinixBluetooth.getInstance(mContext).fbSendCommnand(array);
            }
        }
    }

    public void fbLoadProfile(String profile) {

        galrinixProfile.getInstance(mContext).loadProfile(profile);
    }

    /**
     * The list comes straight from galrinixProfile, so its contents reflect the last
     * fbLoadProfile.
     */
    public void fbGetFrequencyBandNames() {

        mfocusbandListener.didReceiveGalriNixData(galrinixListener.FREQUENCYBANDNAMES,galrinixProfile.getInstance(mContext).frequencyBandNames);
    }

    /**
     * Without a loaded profile, reports FOCUSBANDERROR with code 2 and changes nothing. Otherwise
     * any running sampling is stopped, including its scoring, before the FFT flags are reset for
     * the new run.
     */
    public void fbStartSampling(int samplingOption) {

        if (galrinixProfile.getInstance(mContext).isProfileLoaded) {
            //Stop sampling if necessary
            if (galrinixFFT.getInstance(mContext).isSampling) {

                fbStopSampling();
            }
            // Resetting firstPass and FFTInit here gives every run the same starting FFT state,
            // even right after a previous run was stopped.
            galrinixFFT.getInstance(mContext).firstPass = true;
            galrinixFFT.getInstance(mContext).FFTInit = false;
            galrinixFFT.getInstance(mContext).isSampling = true;

            // Each output is a bit in samplingOption; passing just SAMPLE_RAW_EEG (8) sets rawEEG
            // and leaves each other flag on only if its mask shares a bit with 8.
            galrinixFFT.getInstance(mContext).rawEEG = (samplingOption & galrinixConstants.SAMPLE_RAW_EEG) != 0;

            galrinixFFT.getInstance(mContext).FrequencyBandLevels = (samplingOption & galrinixListener.SAMPLE_FREQUENCYBANDLEVEL) != 0;

            galrinixFFT.getInstance(mContext).FrequencyBandStates = (samplingOption & galrinixListener.SAMPLE_FREQUENCYBANDSTATE) != 0;

            galrinixFFT.getInstance(mContext).SerialFrequencyBands = (samplingOption & galrinixListener.SAMPLE_SERIALFREQENCYBANDS) != 0;

            // Start simulation
            if (galrinixSimulator.getInstance(mContext).simulating) {

                galrinixSimulator.getInstance(mContext).startSimulation();
            } else {
                // On Bluetooth nothing is sent while disconnected, although isSampling stays true;
                // when connected, the profile's gain is sent before command byte 0x02.
                if (galrinixBluetooth.getInstance(mContext).isConnected) {

                    // The profile must hold GalrinixGain as an Integer; a missing entry throws on
                    // unboxing.
                    int galrinixGain = (Integer) galrinixProfile.getInstance(mContext).galrinixLoadedProfile.get("GalrinixGain");
                    fbSetGalriNixGain(galrinixGain);

                    // Start galrinix sampling
                    byte[] array = new byte[]{0x02};
                    galrinixBluetooth.getInstance(mContext).fbSendCommnand(array);

                }
            }
        } else {
            List args = new ArrayList<>();
            args.add(2);
            mfocusbandListener.didReceiveGalriNixData(galrinixListener.FOCUSBANDERROR, args);
        }
    }

    /**
     * The simulator rewinds, then scores reset (which also pushes zero scores to the listener) and
     * are enabled before the score timer and FFT processing start.
     */
    public void fbStartSession() {
        if (galrinixSimulator.getInstance(mContext).simulating) {
            galrinixSimulator.getInstance(mContext).resetPosition();
        }
        galrinixScore.getInstance(mContext).resetScores();
        galrinixScore.getInstance(mContext).scoresEnabled = true;
        galrinixScore.getInstance(mContext).startScoring();
        galrinixFFT.getInstance(mContext).startProcessing();
    }

    /**
     * Stops FFT processing before disabling and stopping scores, the reverse of fbStartSession;
     * isSampling and the sample source are left as they are until fbStopSampling.
     */
    public void fbStopSession() {
        galrinixFFT.getInstance(mContext).stopProcessing();
        galrinixScore.getInstance(mContext).scoresEnabled = false;
        galrinixScore.getInstance(mContext).stopScoring();
    }

    /**
     * Stops scoring, clears isSampling, then stops the simulation or, on a live link, sends
     * command byte 0x01; fbStartSampling calls this to restart an active run.
     */
    public void fbStopSampling() {

        galrinixScore.getInstance(mContext).stopScoring();

        galrinixFFT.getInstance(mContext).isSampling = false;
        if (galrinixSimulator.getInstance(mContext).simulating) {
            galrinixSimulator.getInstance(mContext).stopSimulation();
        } else {
            if (galrinixBluetooth.getInstance(mContext).isConnected) {
                // Stop galrinix sampling
                byte[] array = new byte[]{0x01};
                galrinixBluetooth.getInstance(mContext).fbSendCommnand(array);
            }
        }
    }

    /**
     * Only stores the flag and target directory on the FFT singleton; nothing is written here.
     */
    public void fbSetSaveRawDataFile(boolean saveRawData, File directory) {
        galrinixFFT.getInstance(mContext).saveRawDataFile = saveRawData;
        galrinixFFT.getInstance(mContext).docDir = directory;
    }

    /**
     * Clamps to 5..100 before saving, so 3 becomes 5 and 150 becomes 100; the value is only
     * persisted under MasterGain, not sent to the band.
     */
    public void fbSetMasterGain(int galrinixGain) {

        if (galrinixGain < 5) {
            galrinixGain = 5;
        }
        if (galrinixGain > 100) {
            galrinixGain = 100;
        }

        SharedPreferences.Editor ed = prefs.edit();
        ed.putInt("MasterGain", galrinixGain );
        ed.commit();
    }

    public void fbGetMasterGain() {

        List<Object> args = new ArrayList<Object>();

        // Falls back to 15 when MasterGain has never been stored.
        int savedGain = prefs.getInt("MasterGain", 15);
        args.add(savedGain);
        mfocusbandListener.didReceiveGalriNixData(galrinixListener.MASTERGAIN, args);
    }

    /**
     * Only on a live link. The gain is matched exactly against the table and its index is sent
     * after command byte 0x03: 8 sends index 4, 24 sends index 6. A gain of 5 is first treated as
     * 12, so it sends index 5, and any value not in the table leaves selectedGain at 1.
     */
    public void fbSetGalriNixGain(int galrinixGain) {

        if (!galrinixSimulator.getInstance(mContext).simulating) {
            if (galrinixBluetooth.getInstance(mContext).isConnected) {

                if (galrinixGain == 5) {
                    galrinixGain = 12;
                }
                int gainTable[] = new int[]{1, 2, 4, 6, 8, 12, 24};

                int selectedGain = 1;
                for (int i = 0; i < gainTable.length; i++) {

                    if (gainTable[i] == galrinixGain) {

                        selectedGain = i;
                    }
                }

                byte[] array = new byte[]{0x03, (byte) selectedGain};
                galrinixBluetooth.getInstance(mContext).fbSendCommnand(array);
            }
        }
    }

    /**
     * Sends command byte 0x0d on a live link and reports nothing itself; in simulation or while
     * disconnected nothing happens.
     */
    public void fbGetGalriNixGain() {

        if (!galrinixSimulator.getInstance(mContext).simulating) {
            if (galrinixBluetooth.getInstance(mContext).isConnected) {

                byte[] array = new byte[]{0x0d};
                galrinixBluetooth.getInstance(mContext).fbSendCommnand(array);
            }
        }
    }

    /**
     * Outside simulation, command byte 0x0b goes to the Bluetooth singleton whatever isConnected
     * holds; in simulation the listener gets FIRMWAREVERSION with "Demo" at once.
     */
    public void fbGetFirmwareVersion() {

        if (!galrinixSimulator.getInstance(mContext).simulating) {
            byte[] array = new byte[]{0x0b};
            galrinixBluetooth.getInstance(mContext).fbSendCommnand(array);

        }else{
                List args = new ArrayList<>();
                args.add("Demo");
                mfocusbandListener.didReceiveGalriNixData(galrinixListener.FIRMWAREVERSION, args);
            }
    }

    public void fbGetLibraryVersion() {

        List<Object> args = new ArrayList<>();
        args.add("3.5.7");
        mfocusbandListener.didReceiveGalriNixData(galrinixListener.LIBRARYVERSION, args);
    }

    /**
     * Connected with a GATT handle: reports the cached galrinixSerialNumber. Connected without
     * one: FOCUSBANDERROR with code 0. Simulating or disconnected: SERIALNUMBER "Demo", so a
     * missing band is reported as the demo serial rather than an error.
     */
    public void fbGetSerialNumber() {

        if (!galrinixSimulator.getInstance(mContext).simulating && galrinixBluetooth.getInstance(mContext).isConnected) {
            if (galrinixBluetooth.getInstance(mContext).mConnectedGatt != null) {
                String galrinixSerialId = galrinixBluetooth.getInstance(mContext).galrinixSerialNumber;

                List<Object> args = new ArrayList<>();
                args.add(galrinixSerialId);
                mfocusbandListener.didReceiveGalriNixData(galrinixListener.SERIALNUMBER, args);
            } else {
                List args = new ArrayList<>();
                args.add(0);
                mfocusbandListener.didReceiveGalriNixData(galrinixListener.FOCUSBANDERROR, args);
            }
        } else {
            List<Object> args = new ArrayList<>();
            args.add("Demo");
            mfocusbandListener.didReceiveGalriNixData(galrinixListener.SERIALNUMBER, args);
        }
    }

    /**
     * Each key must parse to a bin index 0..9 and map to an Integer, or the loop throws. The mean
     * bin index over bins 1..9 (bin 0 is ignored) is scaled by 9/10 and interpolated inside the
     * matching Hz range: mean 5 gives 4.5, range 12..15, score 13.5; mean 9 gives 8.1, score 38.4;
     * an all-zero spectrum gives mean 0 and score 2.
     */
    public void fbGetBFV(Hashtable<String, Object> states){

        int Hzs_low[] = new int[]{2,4,8,10,12,15,18,32,38};
        int Hzs_high[] = new int[]{4,8,10,12,15,18,32,38,42};

        float spectrumVals[] = new float[10];
        spectrumVals[0]=0;
        for (Enumeration<String> e = states.keys(); e.hasMoreElements();) {

            String key = e.nextElement();
            spectrumVals[Integer.valueOf(key)] = (Integer) states.get(key);
        }

        float meanFreq = galrinixFBProcessing.getInstance().getMeanFreq(spectrumVals,1,9);

        float bfv=meanFreq/10f*9;

        int low = (int) Math.floor(bfv);
        float score = Hzs_low[low]+(bfv-low)*(Hzs_high[low]-Hzs_low[low]);

        List args = new ArrayList<>();
        args.add(score);
        mfocusbandListener.didReceiveGalriNixData(galrinixListener.NINEBANDBFVFREQUENCY,args);
    }

    public void fbSetArtifactSuppression(boolean suppress){
        galrinixFFT.getInstance(mContext).suppressArtifacts = suppress;
    }

    public void fbSetInternalBoost(boolean internalBoost){
        galrinixFFT.getInstance(mContext).internalBoost = internalBoost;
    }

    public void fbSetDelayedStart(boolean delayedStart){

        galrinixFFT.getInstance(mContext).delayedStart = delayedStart;
    }

    //rate is snapped to the nearest of 0.25f, 0.5f, 1f, 2f and 5f
    public void fbEnableScores(boolean enabled, float rate){

        galrinixScore.getInstance(mContext).scoresEnabled = enabled;
        float rateTable[] = new float[]{0.25f,0.5f,1f,2f,5f};
        float selected = 0.25f;
        // Ties keep the smaller rate because the test is strict: 1.4 picks 1 (1000 ms), 1.5 stays
        // at 1, and 4 picks 5 (5000 ms).
        for(int i = 0; i < 5; i++){

            if(Math.abs(rate - rateTable[i]) < Math.abs(rate - selected)){

                selected = rateTable[i];
            }
        }
        int selectedMilli = (int) (selected * 1000);
        // updateRate is read only when startScoring schedules the timer, so a new rate takes
        // effect at the next session start.
        galrinixScore.getInstance(mContext).updateRate = selectedMilli;
    }

    /**
     * Enabling resets the rate to 1000 ms; disabling leaves updateRate as it was.
     */
    public void fbEnableScores(boolean enabled){

        galrinixScore.getInstance(mContext).scoresEnabled = enabled;
        if (enabled){
            galrinixScore.getInstance(mContext).updateRate = 1000;
        }
    }

    public void fbPairWith(String pairSerialNo) {

        galrinixBluetooth.getInstance(mContext).pairWith(pairSerialNo);
    }
    public void fbStopDiscovery(){

        galrinixBluetooth.getInstance(mContext).stopDiscovering();
    }

}
