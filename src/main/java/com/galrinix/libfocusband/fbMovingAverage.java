/*
 * Computes a simple moving average over a ring buffer that grows to windowSize entries, then
 * overwrites the oldest slot. A running sum drops the replaced sample and adds the new one, so
 * each update takes constant time.
 */
package com.galrinix.libfocusband;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of Simple moving average
 */
public class fbMovingAverage {
    private static final String TAG = "fbMovingAverage";

    private int windowSize;
    private int movingAveragePointer;
    private double movingAverageSum;
    private double movingAverageValue;
    List<Double> movingAverageBuffer;

    public fbMovingAverage(int size) {
        windowSize = size;
        movingAveragePointer = 0;
        movingAverageValue = 0.0;
        movingAverageSum = 0.0;
        movingAverageBuffer = new ArrayList<>();
    }

    public double updateMovingAverageWithValue(double sample) {
        double oldSample;

        // Wraps the write index back to slot 0 once it has passed the last slot.
        if (movingAveragePointer > (windowSize - 1)) {
            movingAveragePointer = 0;
        }

        // While filling, a zero slot is appended and the average divides by entries so far: window
        // 3, samples 2 then 4 give 2 then 3.
        if (movingAverageBuffer.size() < windowSize) {
            movingAverageBuffer.add(0.0);
        }

        oldSample = movingAverageBuffer.get(movingAveragePointer);
        movingAverageSum -= oldSample;
        movingAverageBuffer.set(movingAveragePointer, sample);
        movingAverageSum += movingAverageBuffer.get(movingAveragePointer);

        movingAveragePointer += 1;

        movingAverageValue = 0.0;
        if (movingAverageBuffer.size() > 0) {
            movingAverageValue = movingAverageSum / movingAverageBuffer.size();
        }

        return movingAverageValue;
    }

    /**
     * Calls update windowSize times, so the whole window holds this sample.
     */
    public void fillMovingAverageWithValue(double sample) {
        for (int i = 0; i < windowSize; i++) {
            updateMovingAverageWithValue(sample);
        }
    }

    public void resetMovingAverageWithSize(int size) {
        windowSize = size;
        movingAveragePointer = 0;
        movingAverageValue = 0.0;
        movingAverageSum = 0.0;
        movingAverageBuffer.clear();
    }
}
