package com.galrinix.libfocusband;

/**
 * Radix-2 forward transform of timeSize real samples that keeps the magnitude of each bin. Bins
 * are sampleRate / timeSize Hz wide, so with 128 samples at 128 Hz bin i holds i Hz and bin 0 the
 * sum of the window.
 */
public class FFT {
    public static final int NONE = 0;

    private final int timeSize;
    private final float bandWidth;
    private final float[] real;
    private final float[] imag;
    private final float[] spectrum;
    private final int[] reverse;
    private final float[] sinTable;
    private final float[] cosTable;

    /**
     * timeSize must be a power of two.
     */
    public FFT(int timeSize, float sampleRate) {
        // This rejects 0, 1 and any size with more than one bit set; for example, 96 fails while
        // 128 passes.
        if (timeSize < 2 || (timeSize & (timeSize - 1)) != 0) {
            throw new IllegalArgumentException("FFT: timeSize must be a power of two");
        }
        this.timeSize = timeSize;
        bandWidth = sampleRate / timeSize;
        real = new float[timeSize];
        imag = new float[timeSize];
        spectrum = new float[timeSize / 2];

        reverse = new int[timeSize];
        // bits is log2(timeSize), which is 7 for 128.
        int bits = Integer.numberOfTrailingZeros(timeSize);
        for (int i = 0; i < timeSize; i++) {
            // The lowest bits of i are reversed. With timeSize 8 (bits 3), i = 1 (001) goes to 4
            // (100) and i = 6 (110) goes to 3 (011).
            reverse[i] = Integer.reverse(i) >>> (32 - bits);
        }

        sinTable = new float[timeSize / 2];
        cosTable = new float[timeSize / 2];
        for (int i = 0; i < timeSize / 2; i++) {
            // The tables hold e^(-2πik/N) for k < N/2. The minus sign makes this a forward
            // transform.
            sinTable[i] = (float) Math.sin(-2 * Math.PI * i / timeSize);
            cosTable[i] = (float) Math.cos(-2 * Math.PI * i / timeSize);
        }
    }

    /**
     * NONE is the only window: the samples are transformed as they are.
     */
    public void window(int which) {
        if (which != NONE) {
            throw new IllegalArgumentException("FFT: unknown window " + which);
        }
    }

    /**
     * Bins are never averaged into wider bands here; each bin stands alone.
     */
    public void noAverages() {
    }

    /**
     * Transforms the first timeSize samples of buffer and keeps the magnitude of each bin.
     */
    public void forward(float[] buffer) {
        for (int i = 0; i < timeSize; i++) {
            // Loading in bit-reversed order lets the in-place butterflies leave the bins in
            // natural order. imag is cleared because the arrays are reused on every call.
            real[reverse[i]] = buffer[i];
            imag[reverse[i]] = 0f;
        }

        for (int halfSize = 1; halfSize < timeSize; halfSize *= 2) {
            // step picks this stage's twiddles. At halfSize 1, step is N/2 and only k = 0 is used;
            // at the last stage, step is 1.
            int step = timeSize / (2 * halfSize);
            for (int start = 0; start < timeSize; start += 2 * halfSize) {
                for (int k = 0; k < halfSize; k++) {
                    int even = start + k;
                    int odd = even + halfSize;
                    float c = cosTable[k * step];
                    float s = sinTable[k * step];
                    // Complex product of the twiddle (c + is) and the odd term.
                    float oddReal = c * real[odd] - s * imag[odd];
                    float oddImag = c * imag[odd] + s * real[odd];
                    // odd is written before even, because both lines read the old real[even] and
                    // imag[even].
                    real[odd] = real[even] - oddReal;
                    imag[odd] = imag[even] - oddImag;
                    real[even] += oddReal;
                    imag[even] += oddImag;
                }
            }
        }

        // Only the lower half is kept. For real input the upper half mirrors it. There is no
        // normalising, so a constant 1 over 128 samples gives bin 0 = 128.
        for (int i = 0; i < spectrum.length; i++) {
            spectrum[i] = (float) Math.sqrt(real[i] * real[i] + imag[i] * imag[i]);
        }
    }

    public int specSize() {
        return spectrum.length;
    }

    public float getBand(int i) {
        return spectrum[i];
    }

    /**
     * Magnitude of the bin that holds freq Hz.
     */
    public float getFreq(float freq) {
        // With 1 Hz bins, 10.4 Hz rounds to bin 10. Negative frequencies, or frequencies past the
        // last bin, clamp to the first or last bin.
        int i = Math.round(freq / bandWidth);
        return spectrum[Math.max(0, Math.min(i, spectrum.length - 1))];
    }
}
