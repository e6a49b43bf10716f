/*
 * Provides numeric helpers over float arrays through one lazily created instance: a
 * magnitude-weighted mean bin index, the peak bin, minimum, maximum and average over inclusive
 * index ranges, a sliding-window average, and exponential smoothing. Bin indexes stand directly
 * for frequencies. The only state is fltIPSmoothingFactor, read by lowpass and
 * getArrayAvgWithLowPass, so a factor set by one caller applies to all.
 */
package com.galrinix.libfocusband;

public class galrinixFBProcessing {

    private static galrinixFBProcessing objFBProcess = null;

    public static galrinixFBProcessing getInstance() {
        if (objFBProcess == null)
            objFBProcess = new galrinixFBProcessing();
        return objFBProcess;
    }

    private galrinixFBProcessing() {
    }


    float fltIPSmoothingFactor; //Smoothing factor used by lowpass

    public float getFltIPSmoothingFactor() {
        return fltIPSmoothingFactor;
    }

    public void setFltIPSmoothingFactor(float fltIPSmoothingFactor) {
        this.fltIPSmoothingFactor = fltIPSmoothingFactor;
    }

    /**
     * Returns the magnitude-weighted mean index over lowHz..highHz inclusive; bins 1..3 holding 1,
     * 0, 1 give (1+3)/2 = 2. A null array or an all-zero range gives 0.
     */
    public float getMeanFreq(float[] localFFT, int lowHz, int highHz) {

        float sum = 0;
        float normalisationTotal = 0;
        float Magnitude;

        if (localFFT != null) {

            for (int index = lowHz; index <= highHz; index++) {

                Magnitude = Math.abs(localFFT[index]);
                sum = sum + (index * Magnitude);
                normalisationTotal = normalisationTotal + Magnitude;
            }
        }

        if (normalisationTotal != 0) {
            return (sum / normalisationTotal);
        } else {
            return (0f);
        }
    }


    /**
     * Shifts the first count entries one place right, dropping the last, writes fltValue at index
     * 0 and averages them: [4,2,6] with 8 becomes [8,4,2], average 14/3.
     */
    public float getMovingArrayAvgMag(float[] fltArray, int count, float fltValue) {

        int lastIndex = count - 1;
        for (int i = count - 1; i > 0; i--) {
            fltArray[i] = fltArray[i - 1];
        }

        if (fltArray != null) {

            fltArray[0] = fltValue;
        }
        return getArrayAvgMag(fltArray, count, 0, lastIndex);
    }

    public float getArrayAvgMag(float[] fltArray, int size, int nStart, int nEnd) {

        float fltResult = 0;

        for (int i = nStart; i <= nEnd; i++) {

            fltResult = fltResult + fltArray[i];

        }

        fltResult = fltResult / (nEnd + 1 - nStart);
        return fltResult;
    }

    /**
     * Clamps the range to the array, then returns {index, value} of the largest entry; ties keep
     * the lower index because the test is strict, and a null array gives {0, 0}.
     */
    public float[] getArrayDominantFreqAndMag(float[] localFFT, int lowHz, int highHz) {

        float dominantFreqHz = 0f;

        float dominantMag = 0f;

        if (localFFT != null) {

            if (lowHz < 0) {

                lowHz = 0;
            }

            if (highHz >= localFFT.length) {

                highHz = localFFT.length - 1;
            }
            dominantFreqHz = lowHz;
            dominantMag = localFFT[lowHz];
            for (int index = lowHz; index <= highHz; index++) {

                if (localFFT[index] > dominantMag) {
                    dominantMag = localFFT[index];
                    dominantFreqHz = index;
                }
            }
        }

        return new float[]{dominantFreqHz, dominantMag};
    }


    public float getArrayMinMag(float[] fltArray, int nStart, int nEnd) {

        float fltMagMin = fltArray[nStart];

        for (int i = nStart; i <= nEnd; i++) {

            if (fltArray[i] < fltMagMin) {

                fltMagMin = fltArray[i];
            }
        }

        return fltMagMin;
    }

    public float getArrayMaxMag(float[] fltArray, int nStart, int nEnd) {

        float fltMagMax = fltArray[nStart];

        for (int i = nStart; i <= nEnd; i++) {

            if (fltArray[i] > fltMagMax) {

                fltMagMax = fltArray[i];
            }
        }

        return fltMagMax;
    }

    public float getArrayAvgWithLowPass(float[] fltArray, int size, int nStart, int nEnd,
                                        float fltPrevLowPassValue) {

        float fltResult = 0;

        for (int i = nStart; i <= nEnd; i++) {

            fltResult = fltResult + fltArray[i];

        }

        fltResult = fltResult / (nEnd + 1 - nStart);

        return lowpass(fltResult, fltPrevLowPassValue);
    }

    /**
     * A previous value of NaN or 0 counts as no history and returns rate unchanged; otherwise the
     * output moves toward rate by the smoothing factor, so previous 10, rate 20 and factor 0.25
     * give 12.5. With the default factor 0 the output stays at its first value.
     */
    public float lowpass(float rate, float fltPrevLowPassValue) {

        if (Float.isNaN(fltPrevLowPassValue)) {

            fltPrevLowPassValue = 0;
        }

        // Perform smoothing
        if (fltPrevLowPassValue == 0) {

            fltPrevLowPassValue = rate;
        } else {

            fltPrevLowPassValue = (fltPrevLowPassValue + (fltIPSmoothingFactor * (rate - fltPrevLowPassValue)));
        }

        return fltPrevLowPassValue;
    }
}
