/*
 * Checks the filters built by Utils by feeding each Dynamic one sample per nextState call at a
 * 0.01 s step. Low-pass filters must start at 0 and settle at a constant input. Notch filters must
 * cut a sine at their frequency and pass a much faster one at unit gain, measured by a helper that
 * takes the peak of the steady response.
 */
package tpn.dp.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.apache.commons.math3.linear.RealMatrix;
import org.junit.Test;

import tpn.matrix.RealMatrixOperators;

public class FilterTest {

    private final RealMatrixOperators operators = new RealMatrixOperators();
    private final double dt = 0.01;

    /** Largest output over the last half of a run of 200 s on a unit sine of the frequency. */
    private static double amplitude(Dynamic<RealMatrix> filter, double frequency, double dt) {
        double peak = 0;
        // 200/dt is 20000 samples, and only those after 100/dt, the last 10000, count, so the
        // start-up transient does not raise the peak.
        for (int i = 0; i < 200 / dt; i++) {
            double y = filter.nextState(Math.sin(frequency * i * dt));
            if (i > 100 / dt)
                peak = Math.max(peak, Math.abs(y));
        }
        return peak;
    }

    @Test
    public void lowPassFiltersSettleAtTheInput() {
        Dynamic<RealMatrix> first = Utils.firstOrderLowPassFilter(operators, 1.5708, dt);
        assertEquals(0, first.nextState(1), 0);
        // One step of unit input at cutoff 1.5708 gives 1.5708 × 0.01 = 0.015708.
        assertEquals(0.015708, first.nextState(1), 1e-12);
        Dynamic<RealMatrix> second = Utils.secondOrderLowPassFilter(operators, 1, 0.7, dt);
        double y = 0;
        // 3000 more steps are 30 s, many times the first filter's time constant of about 1/1.5708
        // = 0.64 s, so both outputs reach 1.
        for (int i = 0; i < 3000; i++) {
            y = first.nextState(1);
            second.nextState(1);
        }
        assertEquals(1, y, 1e-6);
        assertEquals(1, second.nextState(1), 1e-3);
    }

    @Test
    public void notchFiltersCutTheirFrequencyAndPassTheOthers() {
        Dynamic<RealMatrix> second = Utils.secondOrderNotchFilter(operators, 0.63, 0.7, dt);
        // The unit feed-through passes the input in the same step.
        assertEquals(1, second.nextState(1), 0);
        // At the notch the gain is ζ.
        assertEquals(0.1, amplitude(Utils.secondOrderNotchFilter(operators, 0.63, 0.1, dt), 0.63, dt), 0.02);
        // 10 rad/s lies far above the 0.63 notch, so the sine passes at gain near 1.
        assertEquals(1, amplitude(Utils.secondOrderNotchFilter(operators, 0.63, 0.7, dt), 10, dt), 0.05);
        // The sixth-order notch is only required to bring the 0.63 sine below 0.2 and to pass 10
        // rad/s.
        assertTrue(amplitude(Utils.sixthOrderNotchFilter(operators, 0.4, 0.63, 1, 0.1, dt), 0.63, dt) < 0.2);
        assertEquals(1, amplitude(Utils.sixthOrderNotchFilter(operators, 0.4, 0.63, 1, 0.1, dt), 10, dt), 0.05);
    }
}
