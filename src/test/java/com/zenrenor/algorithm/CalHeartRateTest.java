/*
 * Checks the heart-rate calculator with synthetic ECG in millivolts. The samples run at 250 Hz and
 * are fed in 25-sample frames, and then the test reads the rate the calculator settled on. feed
 * builds a fresh calculator, readies it and pushes the frames in order, and ecg draws a spiky
 * waveform at a chosen rate.
 */
package com.zenrenor.algorithm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.IntToDoubleFunction;

@RunWith(RobolectricTestRunner.class)
public class CalHeartRateTest {
    private static final int RATE_HZ = 250;
    private static final int FRAME = 25;

    /** Feeds seconds of samples in frames of 25, as the control does with each stream frame. */
    private static CalHeartRate feed(IntToDoubleFunction mv, int seconds) throws Exception {
        CalHeartRate calc = new CalHeartRate(RuntimeEnvironment.getApplication());
        calc.readyHRAlgorithm();
        // Six seconds are 1500 samples, which is 60 frames of 25.
        for (int start = 0; start < seconds * RATE_HZ; start += FRAME) {
            List<BigDecimal> frame = new ArrayList<>();
            for (int i = start; i < start + FRAME; i++) frame.add(BigDecimal.valueOf(mv.applyAsDouble(i)));
            // Every full frame must be accepted, so a refused frame fails the test before any rate
            // is read.
            assertTrue(calc.hrCalc(frame));
        }
        return calc;
    }

    /** a sharp R wave every 60 / bpm seconds over a slightly wandering base */
    private static double ecg(int n, int bpm) {
        // For 75 bpm the period is 250 * 60 / 75 = 200 samples. The peak falls where n % 200 is
        // 100. Integer division truncates the period for rates that do not divide 15000.
        int period = RATE_HZ * 60 / bpm;
        int fromPeak = Math.abs(n % period - period / 2);
        double base = 0.05 * Math.sin(2 * Math.PI * n / (RATE_HZ * 3.0));
        // Within 3 samples of the peak the value falls from 1.2 to 0.3 (at fromPeak 3, 1.2 *
        // 0.25). From 4 to 11 samples out it sits 0.2 below the base, so each spike has a trough
        // on both sides.
        return base + (fromPeak < 4 ? 1.2 * (1 - fromPeak / 4.0) : 0) - (fromPeak >= 4 && fromPeak < 12 ? 0.2 : 0);
    }

    @Test
    public void ecgAt75BpmGives75() throws Exception {
        int hr = feed(n -> ecg(n, 75), 6).getHeartRate();
        // The rate may be off by up to 2 bpm.
        assertTrue("hr " + hr, Math.abs(hr - 75) <= 2);
    }

    @Test
    public void flatLineGivesZero() throws Exception {
        // A constant 0.3 mV has no peaks, so the rate must be 0.
        assertEquals(0, feed(n -> 0.3, 6).getHeartRate());
    }

    @Test
    public void emptyListIsRefusedAndKeepsTheLastRate() throws Exception {
        CalHeartRate calc = feed(n -> ecg(n, 60), 6);
        int last = calc.getHeartRate();
        assertTrue("hr " + last, Math.abs(last - 60) <= 2);
        // Both an empty list and null are refused, and neither one changes the rate read just
        // before.
        assertFalse(calc.hrCalc(Collections.emptyList()));
        assertFalse(calc.hrCalc(null));
        assertEquals(last, calc.getHeartRate());
    }
}
