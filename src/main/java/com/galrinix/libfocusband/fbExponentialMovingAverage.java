/*
 * Keeps one exponentially weighted average, seeded with the initial value; each sample shifts it
 * by a weight derived from the window size.
 */
package com.galrinix.libfocusband;

/**
 * Implementation of Exponential moving average
 */
public class fbExponentialMovingAverage {
    private static final String TAG = "fbExponentialMovingAverage";

    private int windowSize;
    private double factor;
    private double emaCurrentValue;

    public fbExponentialMovingAverage(int size, double initialValue) {
        windowSize = size;
        emaCurrentValue = initialValue;
        // Size 4 gives 2 / (8 + 1) ≈ 0.222, so each sample contributes about 22% of the new value.
        factor = 2.0f / ((2.0f * windowSize) + 1.0f);
    }

    public double updateWithValue(double sample) {
        // Y(t) = coef * SAMPLE + Y(t-1)*(1.0 - coef)
        emaCurrentValue = factor * sample + emaCurrentValue * (1.0 - factor);
        return emaCurrentValue;
    }

    /**
     * Only the weight changes; the current average carries over.
     */
    public void resetWithSize(int size) {
        windowSize = size;
        factor = 2.0f / ((2.0f * windowSize) + 1.0f);
    }
}
