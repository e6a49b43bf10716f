/*
 * Turns a stream of paired two-channel samples into spectral measures and hands them to a listener
 * as coded lists. processFFT is called once per sample pair. While isSampling is set, it
 * initializes the transforms and profile bands on first use and resets the per-session averages
 * whenever startingSession is set. It then slides the pair into two 128-point windows, keeps the
 * smaller channel value in each bin and low-pass filters that spectrum. From this one spectrum it
 * derives the signal level, band states and levels, peak and mean frequency with their running
 * averages, sensor on/off states and DC connectivity figures. startProcessing and stopProcessing
 * bracket a session that enables scoring and, when saveRawDataFile is set, a CSV of samples in
 * docDir; the listener must be set before samples arrive while sampling.
 */
package com.galrinix.libfocusband;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galrinix.libfocusband.api.galrinixListener;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * A single instance holds all per-sample state (sliding windows, previous spectrum, averages, rise
 * limits), so every sample of a stream must go through the same object obtained from getInstance.
 */
public class galrinixFFT {
    private static final String TAG = "galrinixFFT";
    /**
     * Created lazily by the first getInstance call; the Context passed on that first call is the
     * one kept for preferences, profile and scores.
     */
    private static galrinixFFT objFFT = null;
    private Context mContext;
    private SharedPreferences prefs;
    private FFT fft1;
    private FFT fft2;
    /**
     * Window length and transform size; initFFT sets it back to 128, so the spectrum has 64 bins.
     */
    public int fftnumSample = 128;

    /**
     * True only for the first sample after startSession; it turns off the rise limit on the signal
     * and band levels and forces a SENSOROFF report.
     */
    public boolean firstPass = false;

    public boolean suppressArtifacts = true;

    public boolean delayedStart = false;

    /**
     * Read only in initFFT, which runs while FFTInit is false, so the gain it selects is fixed at
     * that point.
     */
    public boolean internalBoost = false;

    /**
     * Gate for processFFT: while false, each call returns without touching any state.
     */
    public boolean isSampling = false;

    /**
     * Set by startProcessing and initFFT; the next processed sample runs startSession, which
     * clears it again.
     */
    public boolean startingSession = false;
    /**
     * While true, the sensor states drive scoresEnabled, scores are calculated and raw rows are
     * written.
     */
    public boolean sessionRunning = false;
    /**
     * Checked on start (delete and reopen the CSV), on stop (close it) and on every sample (append
     * a row).
     */
    public boolean saveRawDataFile = false;
    /**
     * Directory of the raw-data CSV; it needs a value before startProcessing runs with
     * saveRawDataFile set.
     */
    public File docDir;

    /**
     * When true, each sample also sends a RAWEEG list with both AC values and a counter that wraps
     * after 255.
     */
    public boolean rawEEG;

    /**
     * Rise limit: a level above 40 that is also above its previous value grows by just
     * freqLimitIncrement per sample, so a jump from 50 to 80 is reported as 50.1; falls are not
     * limited.
     */
    private int freqLimit = 40;
    private float freqLimitIncrement = .1f;

    /**
     * Sliding windows with the newest sample at index 0, one per channel.
     */
    private float[] inBuffer_1;
    private float[] inBuffer_2;
    /**
     * Previous filtered value of each spectrum bin, fed back into lowpass on the next sample.
     */
    private float lastoutBuffer[];
    /**
     * Slot 0..127 in ch1DCLevel/ch2DCLevel for the current sample; the block statistics run when
     * slot 127 has been written.
     */
    private int sampleCount = 0;
    private int rawCount = 0;
    /**
     * Samples processed since startSession; incremented before the CSV row is written, so the
     * first row carries 1.
     */
    private int readCount = 0;

    private int lastSignalLevel = 0;
    /**
     * Signal level after limiting on the previous sample, used as the base of the rise limit.
     */
    private float lastSignalLimitLevel = 0f;
    private int lastMeanFreq = 0;
    private int lastPeakFreq = 0;
    private double lastPeakMag = 0.0d;
    private boolean lastCh1_State = false;
    private boolean lastCh2_State = false;
    private int lastCh1_DCLevel = -1000;
    private int lastCh2_DCLevel = -1000;

    /**
     * Set at the start of initFFT; while false, the next sample runs initFFT.
     */
    public boolean FFTInit = false;
    private boolean isFFTSetup = false;
    /**
     * Multiplies inputs before the transforms and is divided back out of the DC levels and the
     * reported magnitudes.
     */
    private int fftGain = 1;
    private int debugcounter = 0;

    /**
     * If any of these three flags is true, each band's state is also sent under its own
     * AVATARRESULT-based code.
     */
    public boolean FrequencyBandLevels;
    public boolean FrequencyBandStates;
    public boolean SerialFrequencyBands;

    /**
     * Loaded profile; "response", "meanFrequencyMin" and "meanFrequencyMax" are cast to int, so
     * they must hold Integer values.
     */
    private Hashtable fftProfile;
    /**
     * One table per band with keys processMethod, frequencyMin, frequencyMax, index, thresholdMin,
     * thresholdMax and name; index must be below profileSize because it indexes lastRawResults.
     */
    private List<Hashtable> fftFrequencyBands;
    private int profileSize = 0;
    /**
     * Nine contiguous ranges, 2 to 42, that map the scaled band position to a frequency in
     * initFFT's table.
     */
    private int[] EEGmfMin = new int[9];
    private int[] EEGmfMax = new int[9];

    private float lastvals[];
    private float lastLinvals[];
    /**
     * Each band's level after limiting on the previous sample, indexed by the band's "index"
     * value, used for its rise limit.
     */
    private float lastRawResults[];

    private float SignalLevel;
    private float Ch1_DCLevel;
    private float Ch2_DCLevel;
    /**
     * Last 128 DC levels of each channel, from which the connectivity figures are computed once
     * per block.
     */
    private float ch1DCLevel[] = new float[128];
    private float ch2DCLevel[] = new float[128];

    private boolean Ch1_State;

    private boolean Ch2_State;
    private long theTime;
    private boolean badSignal;
    /**
     * Set to 128 when both channels come back after a bad signal, then counted down by one per
     * sample.
     */
    private int ForceAvatarUpdate;

    // exponential moving averages
    private fbExponentialMovingAverage emaNB_MeanFrequency, emaMeanFrequency;

    // boxcar averages
    private fbMovingAverage maMeanFrequencyOneSecond, maMeanFrequency30Second, maMeanFrequency60Second,
            maMeanFrequency300Second, maNB_MeanFrequency30Second;
    /**
     * One running average per band, in the same order as fftFrequencyBands and therefore
     * scoreFList.
     */
    private List<fbMovingAverage> FrequencyBandMovingAverageLevels;

    /**
     * Running sums of the two mean frequencies; divided by sessionAverageCount to give the session
     * averages.
     */
    private double sessionAverage_FS;

    private double sessionAverage_NB;

    /**
     * Starts at 1 and is incremented after each use as a divisor, so after n samples the average
     * is the sum of n values divided by n.
     */
    private int sessionAverageCount;

    /**
     * Per-block figure: ten times log10 of the mean absolute DC level over the mean step between
     * DC levels.
     */
    private double ch1StdDeviation;
    private double ch2StdDeviation;

    private float ch1SDSum;
    private float ch1SDSumSquares;
    private float ch2SDSum;
    private float ch2SDSumSquares;

    /**
     * Five-entry average of the per-block figures, so each value covers five 128-sample blocks.
     */
    private fbMovingAverage ch1DcVar;
    private fbMovingAverage ch2DcVar;

    /**
     * Latest smoothed connectivity figures; they keep their value between blocks and are sent with
     * every sample.
     */
    private double c2DC = 0.0;

    private double c1DC = 0.0;

    private int intSignalGain;
    /**
     * Read from preferences on every sample, so a changed MasterGain applies on the next sample.
     */
    private int intMasterGain;

    /**
     * Opened by openRawDataFile and closed by closeRawDataFile; closing leaves the reference in
     * place.
     */
    private BufferedWriter bw = null;

    public void setListener(galrinixListener mfocusbandListener) {
        this.mfocusbandListener = mfocusbandListener;
    }

    private galrinixListener mfocusbandListener;


    /**
     * Private so that instances come only from getInstance; preferences come from the default
     * shared preferences of the given Context.
     */
    private galrinixFFT(Context context) {
        super();
        this.mContext = context;

        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    /**
     * Later calls return the existing instance and ignore their Context argument.
     */
    public static galrinixFFT getInstance(Context context) {
        if (objFFT == null) {
            objFFT = new galrinixFFT(context);
        }
        return objFFT;
    }

    /**
     * The file is replaced before the flags are set; the averages are reset by startSession on the
     * next processed sample, not here.
     */
    public void startProcessing() {

        if (saveRawDataFile) {
            deleteRawDataFile();
            openRawDataFile();
        }

        startingSession = true;
        sessionRunning = true;
    }

    /**
     * Only stops scoring and file writing; processFFT keeps computing and reporting while
     * isSampling stays true.
     */
    public void stopProcessing() {

        sessionRunning = false;

        if (saveRawDataFile) {
            closeRawDataFile();
        }

    }

    /**
     * Runs on the first sample with FFTInit false; it needs galrinixProfile to have a loaded
     * profile and band list, because both are read without null checks.
     */
    private void initFFT() {
        FFTInit = true;

        intSignalGain = prefs.getInt("SignalGain", 60);

        if (internalBoost) {
            // With internal boost the input is scaled by ten times the stored signal gain; the
            // default gain of 60 gives 600. The DC level, the 7400 values and the 8600 magnitude
            // divide this factor back out.
            fftGain = 10 * intSignalGain;
        } else {
            fftGain = 1;
        }

        // These are reset here, so values assigned to them before the first sample are
        // overwritten.
        fftnumSample = 128;
        freqLimit = 40;
        freqLimitIncrement = .1f;

        fftProfile = galrinixProfile.getInstance(mContext).galrinixLoadedProfile;
        fftFrequencyBands = galrinixProfile.getInstance(mContext).frequencyBands;

        profileSize = fftFrequencyBands.size();

        // The profile's "response" percent becomes the smoothing factor: a response of 50 gives 50
        // / 100 = 0.5 as a float division.
        galrinixFBProcessing.getInstance().setFltIPSmoothingFactor((float) (int) fftProfile.get("response") / 100);

        // Two transforms of fftnumSample points, one per channel, so the channels never share
        // window state.
        fft1 = new FFT(fftnumSample, fftnumSample);
        fft2 = new FFT(fftnumSample, fftnumSample);

        int windowType = 0;

        fft1.window(windowType);
        fft2.window(windowType);

        inBuffer_1 = new float[fftnumSample];
        inBuffer_2 = new float[fftnumSample];

        lastoutBuffer = new float[fftnumSample / 2];

        lastLinvals = new float[profileSize];
        lastvals = new float[profileSize];

        lastRawResults = new float[profileSize];

        for (int i = 0; i < profileSize; i++) {
            lastLinvals[i] = -1f;
            lastvals[i] = -1f;
            lastRawResults[i] = -1f;
        }

        // Every slot starts at 2700, so the windows hold defined values until 128 real samples
        // have been shifted in.
        for (int i = 0; i < fftnumSample; i++) {
            inBuffer_1[i] = 2700.0f;
            inBuffer_2[i] = 2700.0f;
        }

        for (int i = 0; i < fftnumSample / 2; i++) {
            lastoutBuffer[i] = 0.0f;
        }

        // Window sizes are multiples of 128: 128, 3840, 7680 and 38400 samples.
        maMeanFrequencyOneSecond = new fbMovingAverage(128);

        maMeanFrequency30Second = new fbMovingAverage(128 * 30);

        maMeanFrequency60Second = new fbMovingAverage(128 * 60);

        maMeanFrequency300Second = new fbMovingAverage(128 * 300); // 38400

        // Created at 38400 entries, but startSession resizes each band average to 128 * 30 before
        // any value is added.
        FrequencyBandMovingAverageLevels = new ArrayList<fbMovingAverage>();
        for (int i = 0; i < profileSize; i++) {
            FrequencyBandMovingAverageLevels.add(new fbMovingAverage(128 * 300));
        }

        // this is the NeuroBio moving average
        maNB_MeanFrequency30Second = new fbMovingAverage(128 * 30);
        emaNB_MeanFrequency = new fbExponentialMovingAverage(128 * 10, 12.0d);

        ch1DcVar = new fbMovingAverage(5);
        ch2DcVar = new fbMovingAverage(5);

        startingSession = true;

        // Slot k maps the integer part k of the scaled band position to the range
        // EEGmfMin[k]..EEGmfMax[k]; slot 3, for example, is 10 to 12.
        EEGmfMin[0] = 2;
        EEGmfMax[0] = 4;

        EEGmfMin[1] = 4;
        EEGmfMax[1] = 8;

        EEGmfMin[2] = 8;
        EEGmfMax[2] = 10;

        EEGmfMin[3] = 10;
        EEGmfMax[3] = 12;

        EEGmfMin[4] = 12;
        EEGmfMax[4] = 15;

        EEGmfMin[5] = 15;
        EEGmfMax[5] = 18;

        EEGmfMin[6] = 18;
        EEGmfMax[6] = 32;

        EEGmfMin[7] = 32;
        EEGmfMax[7] = 38;

        EEGmfMin[8] = 38;
        EEGmfMax[8] = 42;
    }

    /**
     * Called from processFFT when startingSession is set; it clears every average, limit, counter
     * and session sum so that a new session does not blend with the previous one.
     */
    private void startSession() {

        startingSession = false;
        maMeanFrequencyOneSecond.resetMovingAverageWithSize(128 * 1);

        maMeanFrequency30Second.resetMovingAverageWithSize(128 * 30);

        maMeanFrequency60Second.resetMovingAverageWithSize(128 * 60);

        maMeanFrequency300Second.resetMovingAverageWithSize(128 * 300);

        for (fbMovingAverage avg : FrequencyBandMovingAverageLevels) {
            avg.resetMovingAverageWithSize(128 * 30);
        }

        maNB_MeanFrequency30Second.resetMovingAverageWithSize(128 * 30);
        emaNB_MeanFrequency.resetWithSize(128 * 10);

        ch1DcVar.resetMovingAverageWithSize(5);
        ch2DcVar.resetMovingAverageWithSize(5);

        sessionAverage_FS = 0.0d;
        sessionAverage_NB = 0.0d;
        // Set to 1, not 0, because it is divided into the sums before processFFT increments it.
        sessionAverageCount = 1;

        lastSignalLevel = 0;
        lastSignalLimitLevel = 0f;
        lastMeanFreq = 0;
        lastPeakFreq = 0;
        lastPeakMag = 0.0d;
        lastCh1_State = false;
        lastCh2_State = false;
        lastCh1_DCLevel = -1000;
        lastCh2_DCLevel = -1000;

        c1DC = 0.0d;
        c2DC = 0.0d;

        rawCount = 0;
        debugcounter = 0;
        theTime = System.currentTimeMillis();
        badSignal = false;
        ForceAvatarUpdate = 0;
        sampleCount = 0;
        readCount = 0;

        // Makes the next sample skip the rise limits and report the sensor states unconditionally.
        firstPass = true;

    }

    /**
     * Handles one sample pair; the listener gets FREQUENCYBANDSTATE, FREQUENCYBANDLEVEL,
     * FREQUENCYBANDMOVINGAVERAGES, PEAKFREQUENCY, MEANFREQUENCY, SIGNALLEVEL and
     * SENSORCONNECTIVITY on every call, and other codes depending on flags and state changes.
     */
    public void processFFT(float ch1Input, float ch2Input) {

        if (isSampling) {

            intMasterGain = prefs.getInt("MasterGain", 15);

            if (!FFTInit) {
                initFFT();
            }
            if (startingSession) {
                startSession();
            }

            readCount++;

            float[] spectrum;
            spectrum = new float[fftnumSample / 2];

            // Shifts both windows one place toward the end, dropping the oldest sample at index
            // 127 so the new one can go at index 0.
            for (int j = fftnumSample - 1; j > 0; j--) {
                inBuffer_1[j] = inBuffer_1[j - 1];
                inBuffer_2[j] = inBuffer_2[j - 1];
            }

            inBuffer_1[0] = ch1Input * fftGain;
            inBuffer_2[0] = ch2Input * fftGain;

            // Turns off averaging in both transforms before each forward pass.
            fft1.noAverages();
            fft2.noAverages();

            fft1.forward(inBuffer_1);
            fft2.forward(inBuffer_2);

            // Runs specSize() - 1 bins, which must not exceed the 64 entries of spectrum.
            for (int i = 0; i < fft1.specSize() - 1; i++) {

                // Keeps the smaller channel value, doubled, so a bin is strong only when both
                // channels show it: values 3 and 5 give 6.
                if (fft1.getFreq(i) < fft2.getFreq(i)) {
                    spectrum[i] = fft1.getFreq(i) * 2;
                } else {
                    spectrum[i] = fft2.getFreq(i) * 2;
                }

                // Smooths each bin against its own previous output, then stores the result for the
                // next sample.
                spectrum[i] = galrinixFBProcessing.getInstance().lowpass(spectrum[i], lastoutBuffer[i]);
                lastoutBuffer[i] = spectrum[i];

            }

            // Band 0 over gain and window length gives the DC level: with gain 1, a band 0 of 128
            // gives 1.0 and passes the state test, while 256 gives 2.0 and fails the strict bound.
            Ch1_DCLevel = (fft1.getBand(0) / fftGain) / fftnumSample;
            Ch2_DCLevel = (fft2.getBand(0) / fftGain) / fftnumSample;

            Ch1_State = Ch1_DCLevel > -2 && Ch1_DCLevel < 2;

            Ch2_State = Ch2_DCLevel > -2 && Ch2_DCLevel < 2;

            // Any channel outside its bound sets badSignal; when both are back in while badSignal
            // is set, it is cleared and ForceAvatarUpdate is armed.
            if ((Ch1_State && Ch2_State) || (badSignal)) {

                if ((Ch1_State) && (Ch2_State) && (badSignal)) {
                    badSignal = false;
                    ForceAvatarUpdate = 128;
                }

            } else {
                badSignal = true;
            }

            if (ForceAvatarUpdate > 0) {
                ForceAvatarUpdate--;
            }

            // Signal level is MasterGain times the average magnitude over bins 4..44 of the
            // filtered spectrum.
            SignalLevel = intMasterGain * galrinixFBProcessing.getInstance().getArrayAvgMag(
                    spectrum, fftnumSample / 2, 4, 44);
            // Example of the limit: previous 45 and new 60 give 45.1; a new value of 38 passes
            // through because it is not above 40.
            if (!firstPass) {
                if (SignalLevel > freqLimit && SignalLevel > lastSignalLimitLevel) {
                    SignalLevel = lastSignalLimitLevel + freqLimitIncrement;
                }
            }
            // Stored after limiting, so a long rise is spread over many samples at 0.1 each.
            lastSignalLimitLevel = SignalLevel;
            // scoreList collects band states (0, 1, 2), scoreFList scaled band levels, and
            // scoreSList is reused as a one-element list for each band's own report.
            List<Integer> scoreList = new ArrayList<>();
            List<Float> scoreFList = new ArrayList<>();
            List<Integer> scoreSList = new ArrayList<>();
            int Mushin = 0;
            int QuietEye = 0;
            // The band levels feed 7450, 8500 and the session scores, so they are worked out on
            // every sample; the sampling options decide whether each band's state is reported.
            boolean bandReports = FrequencyBandLevels || FrequencyBandStates || SerialFrequencyBands;
            for (Hashtable table : fftFrequencyBands) {

                String processMethod = (String) table.get("processMethod");
                float scoreVal = 0;
                // Any processMethod other than "min" or "max" falls through to the average; the
                // key must be present because equals is called on its value.
                if (processMethod.equals("min")) {
                    scoreVal = galrinixFBProcessing.getInstance().getArrayMinMag(
                            spectrum,
                            (int) table.get("frequencyMin"),
                            (int) table.get("frequencyMax"));
                } else if (processMethod.equals("max")) {
                    scoreVal = galrinixFBProcessing.getInstance().getArrayMaxMag(
                            spectrum,
                            (int) table.get("frequencyMin"),
                            (int) table.get("frequencyMax"));
                } else {
                    scoreVal = galrinixFBProcessing.getInstance().getArrayAvgMag(
                            spectrum,
                            fftnumSample / 2,
                            (int) table.get("frequencyMin"),
                            (int) table.get("frequencyMax"));
                }

                scoreVal = scoreVal * intMasterGain;
                int scoreIndex = (int) table.get("index");
                // Same rise limit as the signal level, kept separately for each band through
                // lastRawResults.
                if (!firstPass) {
                    if (scoreVal > freqLimit && scoreVal > lastRawResults[scoreIndex]) {
                        scoreVal = lastRawResults[scoreIndex] + freqLimitIncrement;
                    }
                }
                lastRawResults[(int) table.get("index")] = scoreVal;
                int result = (int) scoreVal;

                // Compared after truncation to int: with thresholds 10 and 20, a level of 25 gives
                // 2, 5 gives 0, and 20.9 truncates to 20 and gives 1.
                if (result > (int) table.get("thresholdMax")) {
                    result = 2;
                } else if (result < (int) table.get("thresholdMin")) {
                    result = 0;
                } else {
                    result = 1;
                }
                scoreSList.clear();
                scoreSList.add(result);
                if (bandReports) {
                    mfocusbandListener.didReceiveGalriNixData((int) table.get("index") + galrinixListener.AVATARRESULT, scoreSList);
                }

                scoreList.add(result);
                // Divides the master gain, fftGain, 12 and 64 back out of the level and scales by
                // a million: a level of 15 with master gain 15 and fftGain 1 gives 1 / 768 * 1e6 ≈
                // 1302.08.
                float finval = scoreVal / intMasterGain / fftGain / 12 / 64;
                finval = finval * 1000000;
                scoreFList.add(finval);

                // name must be present. Mushin can only go from 0 to 1, when any Mushin band meets
                // its target; QuietEye takes the state of the last band whose name contains "Quiet
                // Eye".
                String name = (String) table.get("name");
                if (name.contains("Mushin")) {
                    // a "Deep" Mushin band counts a low state as the target state
                    int mushinResult = result;
                    if (name.contains("Deep") && result == 0) {
                        mushinResult = 1;
                    }
                    if (mushinResult == 1) {
                        Mushin = mushinResult;
                    }
                }

                if (name.contains("Quiet Eye")) {
                    QuietEye = result;
                }
            }

            // After the session stops, scoresEnabled keeps the last value set here.
            if (sessionRunning) {
                galrinixScore.getInstance(mContext).scoresEnabled = Ch1_State && Ch2_State;
            }

            if (Ch1_State && Ch2_State && sessionRunning) {
                galrinixScore.getInstance(mContext).calculateScores(Mushin, QuietEye);
            }

            List<Object> args = new ArrayList<>();

            // Both lists are sent on every sample, whatever the three reporting flags hold.
            mfocusbandListener.didReceiveGalriNixData(galrinixListener.FREQUENCYBANDSTATE, scoreList);

            mfocusbandListener.didReceiveGalriNixData(galrinixListener.FREQUENCYBANDLEVEL, scoreFList);

            ArrayList<Double> bandAverages = new ArrayList<Double>();
            int counter = 0;
            for (fbMovingAverage avg : FrequencyBandMovingAverageLevels) {
                // scoreFList holds one level for each of the profileSize bands.
                double val = scoreFList.get(counter);
                bandAverages.add(avg.updateMovingAverageWithValue(val));
                counter++;
            }

            mfocusbandListener.didReceiveGalriNixData(galrinixListener.FREQUENCYBANDMOVINGAVERAGES, bandAverages);

            // Dominant entry over bins 1..44: result[0] is sent as an int and result[1] as a
            // magnitude with fftGain, 12 and 64 divided back out.
            float result[] = galrinixFBProcessing.getInstance()
                    .getArrayDominantFreqAndMag(spectrum, 1, 44);

            // Prints at most six decimals and drops trailing zeros.
            DecimalFormat formatter = new DecimalFormat("#.######");
            double v1out = ((result[1] / 12) / fftGain) / 64;
            args.clear();
            args.add((int) result[0]);
            args.add(formatter.format(v1out));
            mfocusbandListener.didReceiveGalriNixData(galrinixListener.PEAKFREQUENCY, args);

            int meanFrequencyMin = (int) fftProfile.get("meanFrequencyMin");
            int meanFrequencyMax = (int) fftProfile.get("meanFrequencyMax");

            // Mean frequency of the spectrum within the profile's own bin limits; the same value
            // feeds all four boxcar averages.
            double meanFrequency = galrinixFBProcessing.getInstance().getMeanFreq(spectrum, meanFrequencyMin, meanFrequencyMax);
            double updatedMeanFrequencyOneSecond = maMeanFrequencyOneSecond.updateMovingAverageWithValue(meanFrequency);

            double updatedMeanFrequency30Second = maMeanFrequency30Second.updateMovingAverageWithValue(meanFrequency);
            double updatedMeanFrequency60Second = maMeanFrequency60Second.updateMovingAverageWithValue(meanFrequency);
            double updatedMeanFrequency300Second = maMeanFrequency300Second.updateMovingAverageWithValue(meanFrequency);

            // update session averages
            sessionAverage_FS += meanFrequency;
            double currentSessionAverage_FS = sessionAverage_FS / sessionAverageCount;

            // scale EEG FB mag values to find freqency value between 1-9 of alpha center frequencies;
            // a profile of fewer than nine bands ("Fish") leaves the slots past its bands at 0
            List<Float> subList = new ArrayList<Float>(scoreFList.subList(0, Math.min(9, scoreFList.size())));
            // Slot 0 is zero and slots 1..9 hold the band levels, so getMeanFreq over 1..9 weights
            // the band positions by level.
            float[] mf = new float[10];
            mf[0] = 0f;
            for (int i = 1; i <= subList.size(); i++) {
                mf[i] = subList.get(i - 1);
            }

            int meanFreqMin = 1;
            int meanFreqMax = 9;
            // The mean position is scaled by 9/10. intvals below must lie in 0..8 to index
            // EEGmfMin, which holds when getMeanFreq returns a value from 0 up to, but not
            // including, 10.
            float vals = (galrinixFBProcessing.getInstance().getMeanFreq(mf, meanFreqMin, meanFreqMax) / 10) * 9;

            // scale Frequency value to actual EEG frequency between like bands
            int intvals = (int) Math.floor(vals);
            float in1 = EEGmfMin[intvals];
            float in2 = EEGmfMax[intvals];
            // Interpolates inside the chosen range: vals 3.25 gives intvals 3, so 10 + 0.25 * (12
            // - 10) = 10.5.
            vals = in1 + ((vals - intvals) * (in2 - in1));

            // The scaled frequency feeds the exponential average, the 30-second boxcar and the
            // session sum.
            double currentNB_MeanFrequency = emaNB_MeanFrequency.updateWithValue(vals);

            double updatedNB_MeanFrequency30Second = maNB_MeanFrequency30Second.updateMovingAverageWithValue(vals);

            // update session averages
            sessionAverage_NB += vals;
            double currentSessionAverage_NB = sessionAverage_NB / sessionAverageCount;


            DecimalFormat formatter1 = new DecimalFormat("#.##");
            // The order of these ten strings is the MEANFREQUENCY payload: scaled frequency, its
            // session, 30-second and exponential averages, then spectrum mean frequency, its
            // session average and its 1, 30, 60 and 300 second averages.
            args.clear();
            args.add(formatter1.format(vals));
            args.add(formatter1.format(currentSessionAverage_NB));
            args.add(formatter1.format(updatedNB_MeanFrequency30Second));
            args.add(formatter1.format(currentNB_MeanFrequency));
            args.add(formatter1.format(meanFrequency));
            args.add(formatter1.format(currentSessionAverage_FS));
            args.add(formatter1.format(updatedMeanFrequencyOneSecond));
            args.add(formatter1.format(updatedMeanFrequency30Second));
            args.add(formatter1.format(updatedMeanFrequency60Second));
            args.add(formatter1.format(updatedMeanFrequency300Second));

            mfocusbandListener.didReceiveGalriNixData(galrinixListener.MEANFREQUENCY, args);

            args.clear();
            // Sent truncated to int after the rise limit.
            args.add((int) SignalLevel);
            mfocusbandListener.didReceiveGalriNixData(galrinixListener.SIGNALLEVEL, args);

            if (rawEEG) {
                args.clear();
                args.add(ch1Input - Ch1_DCLevel);
                args.add(ch2Input - Ch2_DCLevel);
                args.add(rawCount);
                mfocusbandListener.didReceiveGalriNixData(galrinixConstants.RAWEEG, args);
                // Counter runs 0..255 and then wraps back to 0.
                if (rawCount == 255) {
                    rawCount = 0;
                } else {
                    rawCount++;
                }
            }

            // transmit State of Channel 1 and Channel 2
            if ((Ch1_State != lastCh1_State) || (Ch2_State != lastCh2_State) || firstPass) {
                args.clear();
                args.add(Ch1_State);
                args.add(Ch2_State);
                mfocusbandListener.didReceiveGalriNixData(galrinixListener.SENSOROFF, args);
                lastCh1_State = Ch1_State;
                lastCh2_State = Ch2_State;
            }

            // transmit DC Level for Channel 1 and Channel 2

            DecimalFormat dcLevelFormatter = new DecimalFormat("#.######");
            int ch1AC_UV, ch2AC_UV;                       // micro-volt

            // SENSORCONNECTIVITY payload order: both DC levels, both absolute AC values in
            // micro-volts, then c1DC and c2DC.
            args.clear();
            args.add(dcLevelFormatter.format(Ch1_DCLevel));
            args.add(dcLevelFormatter.format(Ch2_DCLevel));
            // Input minus DC, times a million and truncated: 0.0000125 gives 12.
            ch1AC_UV = (int) ((ch1Input - Ch1_DCLevel) * 1e6f);
            ch2AC_UV = (int) ((ch2Input - Ch2_DCLevel) * 1e6f);
            args.add(Math.abs(ch1AC_UV));
            args.add(Math.abs(ch2AC_UV));

            // Fills the 128-slot ring; the block below runs once every 128 samples, when the last
            // slot has just been written.
            ch1DCLevel[sampleCount] = Ch1_DCLevel;
            ch2DCLevel[sampleCount] = Ch2_DCLevel;
            if (sampleCount == 127) {
                float ch1Sum = 0;
                float ch2Sum = 0;
                float ch1MeanDiff, ch2MeanDiff;


                double ch1MinMaxDiff, ch2MinMaxDiff;
                for (int i = 0; i < 128; i++) {

                    ch1Sum += ch1DCLevel[i];
                    ch2Sum += ch2DCLevel[i];
                }

                // Mean of the block taken as an absolute value.
                float ch1MeanVal = Math.abs(ch1Sum / 128);
                float ch2MeanVal = Math.abs(ch2Sum / 128);

                float ch1SDDiffSum = 0f;
                float ch2SDDiffSum = 0f;
                float ch1SDTemp = 0f;
                float ch2SDTemp = 0f;

                // The summed steps between neighbours telescope to last minus first, so
                // ch1MeanDiff is |x[127] - x[0]| / 128; a block going from 0.5 to 0.9 gives
                // 0.003125.
                for (int i = 0; i < 128; i++) {
                    if (i > 0) {
                        ch1SDDiffSum += (ch1DCLevel[i] - ch1SDTemp);
                        ch2SDDiffSum += (ch2DCLevel[i] - ch2SDTemp);
                    }
                    ch1SDTemp = ch1DCLevel[i];
                    ch2SDTemp = ch2DCLevel[i];

                    ch1SDSum += Math.pow((ch1DCLevel[i] - ch1MeanVal), 2.0d);
                    ch2SDSum += Math.pow((ch2DCLevel[i] - ch2MeanVal), 2.0d);
                }

                ch1SDSum = 0f;
                ch2SDSum = 0f;

                ch1MeanDiff = Math.abs(ch1SDDiffSum / 128);
                ch2MeanDiff = Math.abs(ch2SDDiffSum / 128);

                // Mean over mean step, in log10 times 10: mean 1.0 and step 0.01 give a ratio of
                // 100 and a figure of 20.
                ch1MinMaxDiff = ch1MeanVal / ch1MeanDiff;
                ch2MinMaxDiff = ch2MeanVal / ch2MeanDiff;

                // A zero step sets the figure to 0 instead of taking the log of the infinite or
                // undefined ratio.
                if (ch1MeanDiff == 0) {
                    ch1StdDeviation = 0;
                } else {
                    ch1StdDeviation = Math.log10(ch1MinMaxDiff) * 10;
                }

                if (ch2MeanDiff == 0) {
                    ch2StdDeviation = 0;
                } else {
                    ch2StdDeviation = Math.log10(ch2MinMaxDiff) * 10;
                }

                // Added to the five-block averages; c1DC and c2DC then hold their value until the
                // next block.
                c1DC = ch1DcVar.updateMovingAverageWithValue(ch1StdDeviation);
                c2DC = ch2DcVar.updateMovingAverageWithValue(ch2StdDeviation);
            }
            args.add(dcLevelFormatter.format(c1DC));
            args.add(dcLevelFormatter.format(c2DC));
            mfocusbandListener.didReceiveGalriNixData(galrinixListener.SENSORCONNECTIVITY, args);

            // Done last because firstPass and sessionAverageCount were used above for this sample.
            firstPass = false;
            sessionAverageCount++;
            sampleCount++;
            if (sampleCount > 127) {
                sampleCount = 0;
            }

            // Writes one row per sample only while a session is running with the option set.
            if (sessionRunning && saveRawDataFile) {
                writeToRawDataFile(ch1Input, ch2Input, (ch1Input - Ch1_DCLevel), (ch2Input - Ch2_DCLevel));
            }


        }
    }

    /**
     * Removes the previous session's CSV from docDir before a new one is opened.
     */
    private void deleteRawDataFile() {

        File file = new File(docDir, "GalriNixRawData.csv");
        if (file.exists()) {
            file.delete();
        }

    }

    /**
     * Failures are only printed. bw then stays null, and the session's samples are not written,
     * or keeps a closed writer from an earlier session, whose writes fail and are printed.
     */
    private void openRawDataFile() {

        try {
            File file = new File(docDir, "GalriNixRawData.csv");
            if (!file.exists()) {
                file.createNewFile();
            }
            // A FileWriter without append starts the file empty, so older content is not kept.
            FileWriter fw = new FileWriter(file);
            bw = new BufferedWriter(fw);

            String line = "seq,ch1AC,ch2AC,ch1DC,ch2DC";
            line += "\r\n";
            bw.write(line);

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * A failure while closing is printed and not rethrown.
     */
    private void closeRawDataFile() {

        try {
            if (null != bw) {
                bw.close();
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }

    }

    /**
     * Does nothing while no writer is open.
     */
    private void writeToRawDataFile(float ich1, float ich2, float ich1DC, float ich2DC) {
        if (bw == null) {
            return;
        }
        try {
            String line;

            // Row fields: readCount, both raw inputs, then both inputs minus their DC levels, each
            // to six decimals, ending in CRLF.
            line = String.format("%d", readCount) + ",";
            line += String.format("%.6f", ich1) + ",";
            line += String.format("%.6f", ich2) + ",";
            line += String.format("%.6f", ich1DC) + ",";
            line += String.format("%.6f", ich2DC);

            line += "\r\n";

            bw.write(line);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
