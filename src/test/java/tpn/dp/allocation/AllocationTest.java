package tpn.dp.allocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.BitSet;
import java.util.List;

import org.apache.commons.math3.linear.RealMatrix;
import org.junit.Test;

import tpn.matrix.RealMatrixOperators;

public class AllocationTest {

    // Kt 0.5 and Kq 0.05 flat, rho 1 and diameter 1: thrust 0.5·n², power 0.1·π·n³.
    private final TableCurve kt = new TableCurve(new double[] {-1, 1}, new double[] {0.5, 0.5});
    private final TableCurve kq = new TableCurve(new double[] {-1, 1}, new double[] {0.05, 0.05});
    private final Allocation<RealMatrix> allocation = new Allocation<RealMatrix>(new RealMatrixOperators());

    /** Surge thrusters side by side; the first reaches 1 kW below its 2 rps limit. */
    private List<Thruster> surgeThrusters() {
        Thruster small = new VariableRotationThruster(0, 2, 0.8, 1, 1, 1, new double[] {0, 1, 0}, kt, kq, "small");
        Thruster large = new VariableRotationThruster(0, 10, 0.8, 1, 1, 1000, new double[] {0, -1, 0}, kt, kq, "large");
        large.setPowerCoefficient(small.getPowerCoefficient());
        return Arrays.asList(small, large);
    }

    private static BitSet axes(int... bits) {
        BitSet set = new BitSet(3);
        for (int bit : bits)
            set.set(bit);
        return set;
    }

    @Test
    public void saturatedThrusterIsHeldAndTheOthersTakeTheRest() {
        List<Thruster> thrusters = surgeThrusters();
        allocation.allocate(axes(0), new double[] {6, 0, 0}, thrusters);
        // Equal weights ask 3 of each; the small one saturates at 2 rps, giving 2, and the large
        // one is reallocated the remaining 4.
        assertTrue(thrusters.get(0).isSaturated());
        assertEquals(2, thrusters.get(0).getDemandedRps(), 1e-9);
        assertEquals(Math.sqrt(8), thrusters.get(1).getDemandedRps(), 1e-9);
        assertFalse(thrusters.get(1).isSaturated());
        assertEquals(6, thrusters.get(0).getDemandedForce()[0] + thrusters.get(1).getDemandedForce()[0], 1e-9);
        // Astern takes the same power at the same rotation, so the small one saturates again.
        allocation.allocate(axes(0), new double[] {-6, 0, 0}, thrusters);
        assertTrue(thrusters.get(0).isSaturated());
        assertEquals(-Math.sqrt(8), thrusters.get(1).getDemandedRps(), 1e-9);
    }

    @Test
    public void saturatedPitchThrusterIsHeldByItsPitchAtItsFixedRotation() {
        // Kt 0.5·P/D and Kq 0.1·(P/D)² at 2 rps: thrust 2·P/D and power 1.6·π·(P/D)², so the
        // first one's power limit is reached at P/D 0.5.
        PolynomialCurve kt = new PolynomialCurve(new double[] {0.5}, new double[] {1}, new double[] {0});
        PolynomialCurve kq = new PolynomialCurve(new double[] {0.1}, new double[] {2}, new double[] {0});
        Thruster small = new VariablePitchThruster(0, 2, 1, 1, 1, 0.4 * Math.PI, new double[] {0, 1, 0}, kt, kq, "small");
        Thruster large = new VariablePitchThruster(0, 2, 1, 1, 1, 1000, new double[] {0, -1, 0}, kt, kq, "large");
        large.setPowerCoefficient(small.getPowerCoefficient());
        allocation.allocate(axes(0), new double[] {2.5, 0, 0}, Arrays.asList(small, large));
        // Both are asked 1.25; the first gives 1 at P/D 0.5 and the second the remaining 1.5.
        assertEquals(2, small.getDemandedRps(), 0);
        assertEquals(0.5, small.getDemandedPod(), 0.0015);
        assertEquals(2.5, 2 * small.getDemandedPod() + 2 * large.getDemandedPod(), 0.005);
    }

    @Test
    public void inactiveThrustersAreSkippedAndAnUnreachableAxisChangesNothing() {
        List<Thruster> thrusters = surgeThrusters();
        thrusters.get(0).active(false);
        allocation.allocate(axes(0), new double[] {2, 0, 0}, thrusters);
        assertEquals(0, thrusters.get(0).getDemandedRps(), 0);
        assertEquals(2, thrusters.get(1).getDemandedRps(), 1e-9);
        // No thruster pushes sideways: the matrix to invert is singular and the demands stay.
        thrusters.get(0).active(true);
        allocation.allocate(axes(1), new double[] {0, 5, 0}, thrusters);
        assertEquals(0, thrusters.get(0).getDemandedRps(), 0);
        assertEquals(2, thrusters.get(1).getDemandedRps(), 1e-9);
        // Nothing asked gives zero rotation.
        allocation.allocate(axes(0), new double[] {0, 0, 0}, thrusters);
        assertEquals(0, thrusters.get(0).getDemandedRps(), 0);
        assertEquals(0, thrusters.get(1).getDemandedRps(), 0);
    }
}
