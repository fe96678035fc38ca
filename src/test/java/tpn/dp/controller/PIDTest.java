package tpn.dp.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import tpn.matrix.RealMatrixOperators;

public class PIDTest {

    private final RealMatrixOperators operators = new RealMatrixOperators();

    @Test
    public void integralStopsAtTheAntiWindupLimits() {
        PID pid = new PID(operators, 1, 2, 0, 0.1);
        pid.setAntiWindup(-0.55, 0.55);
        // 0.5 inside the limits integrates 2·0.5·0.1; then 0.5 + 0.1 lies above 0.55 and holds.
        assertEquals(0.6, pid.nextState(0.5), 1e-12);
        assertEquals(0.6, pid.nextState(0.5), 1e-12);
        pid.setAntiWindup(-10, 10);
        assertEquals(0.7, pid.nextState(0.5), 1e-12);
    }

    @Test
    public void derivativeIsLowPassFiltered() {
        PID pid = new PID(operators, 0, 0, 1, 0.1);
        // A unit step gives the raw derivative 10; the filter shows it one step later, scaled by
        // its cutoff 1.5708 times the time step.
        assertEquals(0, pid.nextState(1), 1e-12);
        assertEquals(1.5707963267949, pid.nextState(1), 1e-9);
    }

    @Test
    public void polePlacementGains() {
        assertArrayEquals(new double[] {12, 8, 6},
                Utils.polePlacementPID(operators, 2, 1, 1, 1, 0.1).getControlGains(), 1e-12);
    }
}
