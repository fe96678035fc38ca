package tpn.dynamic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import tpn.environment.Current;
import tpn.environment.Wave;
import tpn.environment.Wind;

public class ForceTest {

    // Coefficient tables from 0 to 180 degrees: directions, surge, sway, yaw.
    private final double[][] table = {
            {0, 45, 90, 135, 180},
            {0.6, 0.4, 0.2, -0.4, -0.5},
            {0, 0.5, 0.9, 0.5, 0},
            {0, 0.06, 0.02, -0.05, 0}};
    private final double[] still = {0, 0, 0};
    private final double[] omegas = {0.5, 0.625, 0.75, 0.875, 1.0};
    private final double[] dirs = {0, 45, 90, 135, 180};

    private static double[] state(double heading) {
        return new double[] {0, 0, 0, 0, 0, heading};
    }

    /** A surface over omegas by dirs of value f(direction). */
    private double[][] surface(java.util.function.DoubleUnaryOperator f) {
        double[][] values = new double[omegas.length][dirs.length];
        for (double[] row : values)
            for (int j = 0; j < dirs.length; j++)
                row[j] = f.applyAsDouble(dirs[j]);
        return values;
    }

    @Test
    public void currentAndWindForcesFollowTheSymmetricTables() {
        CurrentForce current = new CurrentForce(100, 400, 80, 6, table);
        Current from90 = new Current(new double[] {0, 10}, new double[] {2, 2}, new double[] {90, 90}, 1025);
        // 0.5·1025·400·0.9·2², and from port (270) the sway and yaw turn while surge stays.
        assertArrayEquals(new double[] {0.5 * 1025 * 100 * 0.2 * 4, 0.5 * 1025 * 400 * 0.9 * 4, 0, 0, 0,
                0.5 * 1025 * 400 * 80 * 0.02 * 4}, current.getForce(state(0), still, from90), 1e-6);
        assertArrayEquals(new double[] {0.5 * 1025 * 100 * 0.2 * 4, -0.5 * 1025 * 400 * 0.9 * 4, 0, 0, 0,
                -0.5 * 1025 * 400 * 80 * 0.02 * 4}, current.getForce(state(180), still, from90), 1e-6);
        // Moving at 2 m/s against the current meets 4 m/s of flow, and moving across it turns the
        // flow to 45 degrees at √8 m/s.
        assertEquals(4 * 0.5 * 1025 * 400 * 0.9 * 4, current.getForce(state(0), new double[] {0, -2, 0}, from90)[1], 1e-6);
        assertEquals(0.5 * 1025 * 400 * 0.5 * 8, current.getForce(state(0), new double[] {-2, 0, 0}, from90)[1], 1e-6);
        WindForce wind = new WindForce(200, 500, 80, table);
        // Under way at 12 m/s into a 12 m/s wind (towards 180) meets 24 m/s: four times the force
        // at rest.
        double[] atRest = wind.getForce(state(0), still, new Wind(12, 180, 1.225));
        assertEquals(0.5 * 1.225 * 200 * -0.5 * 144, atRest[0], 1e-9);
        assertEquals(4 * atRest[0], wind.getForce(state(0), new double[] {12, 0, 0}, new Wind(12, 180, 1.225))[0], 1e-9);
        // Under way too, 315 mirrors 45.
        double[] from45 = wind.getForce(state(0), new double[] {2, 0, 0}, new Wind(12, 45, 1.225));
        double[] from315 = wind.getForce(state(0), new double[] {2, 0, 0}, new Wind(12, 315, 1.225));
        assertArrayEquals(new double[] {from45[0], -from45[1], 0, 0, 0, -from45[5]}, from315, 1e-9);
    }

    @Test
    public void firstOrderMotionIsTheSignificantAmplitudeOfTheResponse() {
        FirstOrderWaveMotion motion = new FirstOrderWaveMotion(omegas, dirs, surface(d -> 1),
                surface(d -> Math.sin(Math.toRadians(d))), surface(d -> 0.5), surface(d -> 0.01),
                surface(d -> 0.01), surface(d -> 0), 0);
        // Spectrum 2 over 0.5 rad/s gives area 1: 2 m of surge, 1 m of heave, 0.02 rad of roll and pitch.
        double[] spectrum = {2, 2, 2, 2, 2};
        assertArrayEquals(new double[] {2, 2, 1, 1.1459156, 1.1459156, 0},
                motion.significantMotion(state(0), new Wave(270, omegas, spectrum)), 1e-6);
        // Waves from either side of the stern heave and pitch the vessel alike.
        double[] port = motion.significantMotion(state(0), new Wave(165, omegas, spectrum));
        double[] starboard = motion.significantMotion(state(0), new Wave(195, omegas, spectrum));
        assertEquals(port[2], starboard[2], 1e-9);
        assertEquals(port[4], starboard[4], 1e-9);
    }

    @Test
    public void secondOrderDriftAndDampingForces() {
        SecondOrderWaveForce drift = new SecondOrderWaveForce(omegas, dirs, surface(d -> 3),
                surface(d -> Math.sin(Math.toRadians(d))), surface(d -> 0), 0);
        double[] spectrum = {2, 2, 2, 2, 2};
        // Twice the area under drift times spectrum: 2·3·2·0.5; sway turns sign from 270.
        assertArrayEquals(new double[] {6, 2, 0, 0, 0, 0},
                drift.getMeanDriftForce(state(0), new Wave(90, omegas, spectrum)), 1e-6);
        assertArrayEquals(new double[] {6, -2, 0, 0, 0, 0},
                drift.getMeanDriftForce(state(0), new Wave(270, omegas, spectrum)), 1e-6);
        // Surging at -1 m/s in still water into waves from ahead: 4/K·S·D·(1² - 0.5²).
        Current none = new Current(new double[] {0, 10}, new double[] {0, 0}, new double[] {0, 0}, 1025);
        double[] damping = drift.getDriftDampingForce(state(0), new double[] {-1, 0, 0},
                new Wave(0, omegas, spectrum), none, 2);
        assertEquals(4 / 2.0 * 2 * 3 * 0.75, damping[0], 1e-6);
    }
}
