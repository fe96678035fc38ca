/*
 * Checks that P3DUtils turns a p3d model file, read through one shared p3d_driver, into thrusters,
 * PID controllers, notch filters and current and wind force models. The first two tests read the
 * classpath resource test.p3d as it is. The third copies it to a temporary file with automatic
 * control gains switched on, scripts the answers to the dialogs that then appear, and compares the
 * result with gains built by pole placement. The helpers rebuild the expected maximum power and
 * test whether a thruster counts as azimuthal.
 */
package tpn.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import javax.swing.JOptionPane;

import org.apache.commons.math3.linear.RealMatrix;
import org.junit.Test;

import tpn.Dialogs;
import tpn.dp.allocation.Thruster;
import tpn.dp.allocation.VariablePitchThruster;
import tpn.dp.allocation.VariableRotationThruster;
import tpn.dp.controller.PID;
import tpn.dp.filter.Dynamic;
import tpn.dp.filter.Utils;
import tpn.environment.Current;
import tpn.environment.Wind;
import tpn.matrix.RealMatrixOperators;
import tpn.p3d.p3d_driver;

public class P3DUtilsTest {

    /**
     * The resource URL is turned into a file system path, so test.p3d must sit beside this class
     * on the test classpath.
     */
    private final String path = new File(getClass().getResource("test.p3d").getFile()).getPath();
    private final p3d_driver p3d = new p3d_driver(path);
    private final RealMatrixOperators operators = new RealMatrixOperators();

    /**
     * Propeller power 2π·ρ·Kq·n³·D⁵ with ρ = 1.025; for example power(0.04, 5, 2) =
     * 2π·1.025·0.04·125·32 = 2π·164 ≈ 1030.44.
     */
    private static double power(double kq, double rps, double diameter) {
        return 2 * Math.PI * 1.025 * kq * Math.pow(rps, 3) * Math.pow(diameter, 5);
    }

    private static boolean azimuthal(Thruster thruster) {
        // Wrapping the single thruster in an array makes the count 1 exactly when that thruster is
        // azimuthal, and 0 otherwise.
        return Thruster.countAzimuthalThrusters(new Thruster[] {thruster}) == 1;
    }

    @Test
    public void thrustersOfEachKindAreReadWithTheirOwnCurves() {
        Map<String, Thruster> thrusters = P3DUtils.readThrustersFromP3D(p3d, 3);
        // The keys are sorted as strings before printing, so the check does not depend on the
        // map's iteration order.
        assertEquals("[1, 2, 3, 4]", thrusters.keySet().stream().sorted().toList().toString());
        Thruster tunnel = thrusters.get("1"), azimuth = thrusters.get("2");
        Thruster main = thrusters.get("3"), bow = thrusters.get("4");
        assertTrue(tunnel instanceof VariableRotationThruster && !azimuthal(tunnel));
        assertEquals(Math.PI / 2, tunnel.getEffectiveAzimuth(), 1e-12);
        assertTrue(azimuth instanceof VariableRotationThruster && azimuthal(azimuth));
        assertTrue(main instanceof VariablePitchThruster && !azimuthal(main));
        assertTrue(bow instanceof VariablePitchThruster && azimuthal(bow));
        assertEquals("Bow azimuth", bow.getLabel());
        // Torque is column 1 of a table; POT_MAX times EFFIC caps the azimuth at 800.
        assertEquals(power(0.04, 5, 2), tunnel.getMaxPower(), 1e-9);
        assertEquals(800, azimuth.getMaxPower(), 1e-9);
        // Kq of each polynomial at its own maximum pitch ratio 0.5.
        assertEquals(power(0.02, 2.5, 4), main.getMaxPower(), 1e-9);
        // 0.25 is 0.5 squared, so Kq = 0.02 and the expected power is 2π·1.025·0.02·125·32 ≈
        // 515.22.
        assertEquals(power(0.01 + 0.04 * 0.25, 5, 2), bow.getMaxPower(), 1e-9);
        try {
            // With 8 in place of 3, reading has to fail on the first thruster's TABLE_POLY tag.
            P3DUtils.readThrustersFromP3D(p3d, 8);
            // AssertionError is an Error, not a RuntimeException, so the catch below lets it
            // through and the test fails.
            throw new AssertionError("a wrong TABLE_POLY tag was read");
        } catch (RuntimeException e) {
            assertEquals("Wrong TABLE_POLY tag for thruster 1.", e.getMessage());
        }
    }

    @Test
    public void standardGainsNotchFiltersAndEnvironmentForces() {
        PID[] pids = P3DUtils.readPIDFromP3D(operators, p3d, 3);
        assertArrayEquals(new double[] {10, 1, 100}, pids[0].getControlGains(), 0);
        assertArrayEquals(new double[] {3000, 30, 30000}, pids[2].getControlGains(), 0);
        Dynamic<RealMatrix>[] notchs = P3DUtils.readNotchFromP3D(operators, p3d, 3);
        Dynamic<RealMatrix> expected = Utils.sixthOrderNotchFilter(operators, 0.3, 0.5, 0.9, 0.2, 0.1);
        // Feeding both filters the same 50 sine samples checks that they behave the same over
        // time, not only that they share parameters.
        for (int i = 0; i < 50; i++)
            assertEquals(expected.nextState(Math.sin(i)), notchs[1].nextState(Math.sin(i)), 1e-12);
        Current current = new Current(new double[] {0, 10}, new double[] {1, 1}, new double[] {90, 90}, 1.025);
        double[] still = {0, 0, 0}, heading0 = {0, 0, 0, 0, 0, 0};
        // With the vessel still at heading 0, only element 1 of the force is checked:
        // 0.5·1.025·400·0.9 = 184.5.
        assertEquals(0.5 * 1.025 * 400 * 0.9, P3DUtils.readCurrentForceFromP3D(p3d, 3).getForce(heading0, still, current)[1], 1e-9);
        // 100 is the wind speed 10 squared, giving 0.5·1.2·500·0.8·100 = 24000.
        assertEquals(0.5 * 1.2 * 500 * 0.8 * 100,
                P3DUtils.readWindForceFromP3D(p3d, 3).getForce(heading0, still, new Wind(10, 90, 1.2))[1], 1e-9);
    }

    @Test
    public void automaticGainsFallBackToTheDefaultsOnAWrongOrNoAnswer() throws Exception {
        File auto = File.createTempFile("auto", ".p3d");
        auto.deleteOnExit();
        // Only the flag text changes, so every other value still comes from test.p3d.
        Files.writeString(auto.toPath(), Files.readString(Paths.get(path))
                .replace("<AUTOMATIC_CONTROL_GAINS>NO", "<AUTOMATIC_CONTROL_GAINS>YES"));
        Dialogs dialogs = new Dialogs();
        // The replies are used in the order the dialogs ask for them. The test expects message 2
        // to reject the non-numeric "abc" and message 3 to fall back to the default zeta.
        dialogs.answer("abc", JOptionPane.CANCEL_OPTION, JOptionPane.OK_OPTION, JOptionPane.OK_OPTION);
        PID[] pids = P3DUtils.readPIDFromP3D(operators, new p3d_driver(auto.getPath()), 3);
        assertTrue(dialogs.messages.get(2).toString().startsWith("Wrong value: "));
        assertEquals("Using default value of 0.7 for zeta.", dialogs.messages.get(3));
        // wn 0.01 and zeta 0.7 with the x mass and added mass 5000 + 500.
        assertArrayEquals(tpn.dp.controller.Utils.polePlacementPID(operators, 0.01, 0.7, 5, 5500, 0.1).getControlGains(),
                pids[0].getControlGains(), 1e-12);
        assertArrayEquals(tpn.dp.controller.Utils.polePlacementPID(operators, 0.01, 0.7, 5, 2300000, 0.1).getControlGains(),
                pids[2].getControlGains(), 1e-9);
    }
}
