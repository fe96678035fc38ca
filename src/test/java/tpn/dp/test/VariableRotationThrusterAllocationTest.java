/*
 * Checks a dynamic-positioning thrust allocation for eight azimuth thrusters that vary their
 * rotation speed. Thrusters are built from shared thrust and torque coefficient tables, then the
 * configuration matrix B and the inverse weight matrix are compared with fixed tables. The
 * pseudo-inverse is then applied to six demands: plus and minus surge, sway and yaw. After each
 * allocate call, every thruster's demanded rps and azimuth are checked and none may report
 * saturation. The same thruster objects serve all six allocations, so each check reads what the
 * latest allocate call left on them.
 */
package tpn.dp.test;

import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.math3.linear.RealMatrix;
import org.junit.Assert;
import org.junit.Test;

import tpn.dp.allocation.Allocation;
import tpn.dp.allocation.TableCurve;
import tpn.dp.allocation.Thruster;
import tpn.dp.allocation.VariableRotationThruster;
import tpn.matrix.MatrixOperators;
import tpn.matrix.RealMatrixOperators;

public class VariableRotationThrusterAllocationTest {
	/**
	 * Absolute tolerance for every array and scalar comparison; the expected rps values carry
	 * three decimals, which matches this precision.
	 */
	private final double TOLERANCE = 0.001; 
	// Thruster parameters
	private final double RHO 		= 0.98994;
	private final double DIAMETER	= 2.5;
	private final double MAX_POWER	= 4076.8759512239567;
	private final double MAX_RPS	= 5.43;
	private final double POD		= 0.80;
	/**
	 * Positions are mirrored about the x axis: entries 1 to 4 have negative y and entries 5 to 8
	 * repeat the x values in reverse with positive y.
	 */
	private final double[][] POS = {{44.58, -25.8, -0.74},
									{24.14, -32.2, -0.74},
									{-22.94, -32.2, -0.74},
									{-45.98, -25.8, -0.74},
									{-45.98, 25.8, -0.74},
									{-22.94, 32.2, -0.74},
									{24.14, 32.2, -0.74},
									{44.58, 25.8, -0.74}};
	/**
	 * The first and last entries of the KQ and KT tables repeat their neighbours' coefficients, so
	 * the tables stay flat out to J = -4.5 and J = 5.
	 */
	private final double[] J = { -4.5, -0.5, -0.45, -0.4, -0.35, -0.3, -0.25, -0.2, -0.15, -0.1, -0.05, 0, 0.05, 0.1, 0.15, 0.2, 0.25, 0.3, 0.35, 0.4, 0.45, 0.5, 0.55, 0.6, 0.65, 0.7, 0.75, 0.8, 0.85, 0.9, 0.95, 1, 5};
	private final double[] KQ = {0.0329, 0.0329, 0.03455, 0.03602, 0.03732, 0.03844, 0.03939, 0.04016, 0.04076, 0.04118, 0.04143, 0.04150, 0.04140, 0.04112, 0.04067, 0.04004, 0.03924, 0.03826, 0.03711, 0.03578, 0.03428, 0.03260, 0.03075, 0.02872, 0.02652, 0.02414, 0.02159, 0.01886, 0.01596, 0.01288, 0.00963, 0.00620, 0.00620,};
	private final double[] KT = {0.76805, 0.76805, 0.741345, 0.71464, 0.687935, 0.66123, 0.634525, 0.60782, 0.581115, 0.55441, 0.527705, 0.501000, 0.474295, 0.44759, 0.420885, 0.39418, 0.367475, 0.34077, 0.314065, 0.28736, 0.260655, 0.23395, 0.207245, 0.18054, 0.153835, 0.12713, 0.100425, 0.07372, 0.047015, 0.02031, -0.006395, -0.0331, -0.0331};
	/**
	 * Two columns per thruster (x force, y force) in thruster order; row 3 holds the yaw arms -y
	 * and x, e.g. thruster 1 at (44.58, -25.8) gives 25.8 and 44.58.
	 */
	private final double[][] EXPECTED_B = {{1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0},
										   {0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1},
										   {25.8, 44.58, 32.2, 24.14, 32.2, -22.94, 25.8, -45.98, -25.8, -45.98, -32.2, -22.94, -32.2, 24.14, -25.8, 44.58}};
	/**
	 * Diagonal 16 by 16 with one identical weight per force column, since all eight thrusters
	 * share the same parameters.
	 */
	private final double[][] EXPECTED_W_INV = {{4035.862579154644, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
				{0, 4035.862579154644, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
				{0, 0, 4035.862579154644, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
				{0, 0, 0, 4035.862579154644, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
				{0, 0, 0, 0, 4035.862579154644, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
				{0, 0, 0, 0, 0, 4035.862579154644, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
				{0, 0, 0, 0, 0, 0, 4035.862579154644, 0, 0, 0, 0, 0, 0, 0, 0, 0},
				{0, 0, 0, 0, 0, 0, 0, 4035.862579154644, 0, 0, 0, 0, 0, 0, 0, 0},
				{0, 0, 0, 0, 0, 0, 0, 0, 4035.862579154644, 0, 0, 0, 0, 0, 0, 0},
				{0, 0, 0, 0, 0, 0, 0, 0, 0, 4035.862579154644, 0, 0, 0, 0, 0, 0},
				{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4035.862579154644, 0, 0, 0, 0, 0},
				{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4035.862579154644, 0, 0, 0, 0},
				{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4035.862579154644, 0, 0, 0},
				{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4035.862579154644, 0, 0},
				{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4035.862579154644, 0},
				{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4035.862579154644}};
	private final double[] DP_FORCE_0 = {4500.0, 0.0, 0.0};
	private final double[] DP_FORCE_1 = {-4500.0, 0.0, 0.0};
	private final double[] DP_FORCE_2 = {0.0, 4500.0, 0.0};
	private final double[] DP_FORCE_3 = {0.0, -4500.0, 0.0};
	/**
	 * Demand vectors are ordered surge, sway, yaw, matching the three rows of B.
	 */
	private final double[] DP_FORCE_4 = {0.0, 0.0, 1.88e5};
	private final double[] DP_FORCE_5 = {0.0, 0.0, -1.88e5};
	/**
	 * Pairs of x and y force per thruster: 4500 / 8 = 562.5 on every x, and the e-15 values are
	 * rounding noise around zero.
	 */
	private final double[] EXPECTED_FORCES_0 = {562.5, 5.56217e-15, 562.5, 3.01476e-15, 562.5, -2.85275e-15, 562.5, -5.72419e-15, 562.5, -5.72419e-15, 562.5, -2.85275e-15, 562.5, 3.01476e-15, 562.5, 5.56217e-15};
	private final double[] EXPECTED_RPS_0 = {5.388, 5.388, 5.388, 5.388, 5.388, 5.388, 5.388, 5.388};
	/**
	 * Azimuths look like radians: near zero for a forward push here and near pi for the reversed
	 * push below.
	 */
	private final double[] EXPECTED_AZIMUTH_0 = {9.8883e-18, 5.35958e-18, -5.07155e-18, -1.01763e-17, -1.01763e-17, -5.07155e-18, 5.35958e-18, 9.8883e-18};
	private final double[] EXPECTED_FORCES_1 = {-562.5, -5.56217e-15, -562.5, -3.01476e-15, -562.5, -2.85275e-15, -562.5, -5.72419e-15, -562.5, -5.72419e-15, -562.5, -2.85275e-15, -562.5, -3.01476e-15, -562.5, -5.56217e-15};
	private final double[] EXPECTED_RPS_1 = {5.388, 5.388, 5.388, 5.388, 5.388, 5.388, 5.388, 5.388};
	private final double[] EXPECTED_AZIMUTH_1 = {3.14159, 3.14159, 3.14159, 3.14159, 3.14159, 3.14159, 3.14159, 3.14159};
	/**
	 * The sway split is not perfectly even: x forces of a few tenths of a newton offset the yaw
	 * moment that the uneven y forces would cause.
	 */
	private final double[] EXPECTED_FORCES_2 = {0.336894, 563.083, 0.420465, 562.816, 0.420465, 562.201, 0.336894, 561.9, -0.336894, 561.9, -0.420465, 562.201, -0.420465, 562.816, -0.336894, 563.083};
	private final double[] EXPECTED_RPS_2 = {5.391, 5.39, 5.387, 5.386, 5.386, 5.387, 5.39, 5.391};
	private final double[] EXPECTED_AZIMUTH_2 = {1.5702, 1.57005, 1.57005, 1.5702, 1.5714, 1.57154, 1.57154, 1.57139};
	private final double[] EXPECTED_FORCES_3 = {-0.336894, -563.083, -0.420465, -562.816, -0.420465, -562.201, -0.336894, -561.9, 0.336894, -561.9, 0.420465, -562.201, 0.420465, -562.816, 0.336894, -563.083};
	private final double[] EXPECTED_RPS_3 = {5.391, 5.39, 5.387, 5.386, 5.386, 5.387, 5.39, 5.391};
	private final double[] EXPECTED_AZIMUTH_3 = {-1.57139, -1.57154, -1.57154, -1.5714, -1.5702, -1.57005, -1.57005, -1.5702};
	/**
	 * Moment check: thruster 1 gives 25.8*281.494 + 44.58*486.94 ≈ 28970, and thrusters 1 to 4 sum
	 * to about 94000, which doubles by symmetry to 1.88e5.
	 */
	private final double[] EXPECTED_FORCES_4 = {281.494, 486.94, 351.322, 263.928, 351.322, -249.744, 281.494, -501.124, -281.494, -501.124, -351.322, -249.744, -351.322, 263.928, -281.494, 486.94};
	/**
	 * Thrusters 4 and 5, farthest aft, reach MAX_RPS of 5.43, yet the loop below still expects
	 * them not to be saturated.
	 */
	private final double[] EXPECTED_RPS_4 = {5.388, 4.762, 4.717, 5.43, 5.43, 4.717, 4.762, 5.388};
	/**
	 * Each azimuth equals atan2(Fy, Fx) of its force pair, e.g. atan2(486.94, 281.494) ≈ 1.0466
	 * for thruster 1.
	 */
	private final double[] EXPECTED_AZIMUTH_4 = {1.04665, 0.644296, -0.617984, -1.059, -2.0826, -2.52361, 2.4973, 2.09495};
	private final double[] EXPECTED_FORCES_5 = {-281.494, -486.94, -351.322, -263.928, -351.322, 249.744, -281.494, 501.124, 281.494, 501.124, 351.322, 249.744, 351.322, -263.928, 281.494, -486.94};
	private final double[] EXPECTED_RPS_5 = {5.388, 4.762, 4.717, 5.43, 5.43, 4.717, 4.762, 5.388};
	/**
	 * Force pairs are the negation of case 4, so each azimuth turns by pi, e.g. 1.04665 becomes
	 * -2.09495.
	 */
	private final double[] EXPECTED_AZIMUTH_5 = {-2.09495, -2.4973, 2.52361, 2.0826, 1.059, 0.617984, -0.644296, -1.04665};
	
	@Test
	public void test() {
		System.out.printf("VariableRotationThrusterAllocation test...");
		// Enable all three degrees of freedom (surge, sway, yaw)
		BitSet set = new BitSet(3);
		// The end index of BitSet.set is exclusive, so this sets bits 0, 1 and 2.
		set.set(0,3);
		MatrixOperators operators = new RealMatrixOperators();
		Allocation allocation = new Allocation<>(operators);
		TableCurve curveKq = new TableCurve(J, KQ);
		TableCurve curveKt = new TableCurve(J, KT);
		Map<Integer,Thruster> map = new HashMap<Integer,Thruster>();
		for(int i=0; i<POS.length; i++){
			// Keys start at 1 to match the thruster names; every thruster shares the same two
			// curve objects.
			map.put(i+1, new VariableRotationThruster(MAX_RPS, POD, RHO, DIAMETER, MAX_POWER, POS[i], curveKt, curveKq, "AZI_"+(i+1)));
		}
		RealMatrix expectedB = (RealMatrix)operators.create2DMatrix(EXPECTED_B);
		RealMatrix expectedWInv = (RealMatrix)operators.create2DMatrix(EXPECTED_W_INV);
		// Both toArray calls read the same unmodified map, so B and W inverse list the thrusters
		// in the same order.
		RealMatrix actualB = (RealMatrix)allocation.genMatrixB(set, map.values().toArray(new Thruster[map.size()]));
		RealMatrix actualWInv = (RealMatrix)allocation.genMatrixWInv(map.values().toArray(new Thruster[map.size()]));
		// Computed once before any allocation and reused to check all six demands.
		RealMatrix pseudoInverse = (RealMatrix)allocation.pseudoInverse(actualWInv, actualB);
		
		// Matrix equality here compares every entry exactly, with no tolerance.
		Assert.assertEquals(expectedB, actualB);
		Assert.assertEquals(expectedWInv, actualWInv);
		
		// The 16 by 3 pseudo-inverse times a 3-element demand gives the 16 per-thruster x and y
		// forces.
		Assert.assertArrayEquals(EXPECTED_FORCES_0, operators.multiply(pseudoInverse, DP_FORCE_0), TOLERANCE);
		// allocate writes demanded rps and azimuth onto each thruster in the map, which the
		// getters below read back.
		allocation.allocate(set, DP_FORCE_0, map.values());
		// Expected arrays are indexed in this key order, which must match the order of
		// map.values() used when allocating.
		Integer[] ids0 = map.keySet().toArray(new Integer[map.size()]);
		for(int i=0; i<ids0.length; i++){
			// Equal thrust magnitudes give equal rps: 562.5 per thruster maps to 5.388 here, and
			// also in the yaw case where sqrt(281.494² + 486.94²) ≈ 562.4.
			Assert.assertEquals("RPS on thruster "+ids0[i]+": ", EXPECTED_RPS_0[i], map.get(ids0[i]).getDemandedRps(), TOLERANCE);
			Assert.assertEquals("Azimuth on thruster "+ids0[i]+": ", EXPECTED_AZIMUTH_0[i], map.get(ids0[i]).getDemandedAzimuth(), TOLERANCE);
			Assert.assertFalse("Thruster expected to be non saturated. "+ids0[i]+": ", map.get(ids0[i]).isSaturated());
		}
		
		Assert.assertArrayEquals(EXPECTED_FORCES_1, operators.multiply(pseudoInverse, DP_FORCE_1), TOLERANCE);
		allocation.allocate(set, DP_FORCE_1, map.values());
		Integer[] ids1 = map.keySet().toArray(new Integer[map.size()]);
		for(int i=0; i<ids1.length; i++){
			Assert.assertEquals(EXPECTED_RPS_1[i], map.get(ids1[i]).getDemandedRps(), TOLERANCE);
			Assert.assertEquals(EXPECTED_AZIMUTH_1[i], map.get(ids1[i]).getDemandedAzimuth(), TOLERANCE);
			Assert.assertFalse("Thruster expected to be non saturated.", map.get(ids1[i]).isSaturated());
		}
		
		// The pseudo-inverse was computed before any allocation, so checking it after allocate
		// here still compares the same matrix.
		allocation.allocate(set, DP_FORCE_2, map.values());
		Assert.assertArrayEquals(EXPECTED_FORCES_2, operators.multiply(pseudoInverse, DP_FORCE_2), TOLERANCE);
		Integer[] ids2 = map.keySet().toArray(new Integer[map.size()]);
		for(int i=0; i<ids2.length; i++){
			Assert.assertEquals(EXPECTED_RPS_2[i], map.get(ids2[i]).getDemandedRps(), TOLERANCE);
			Assert.assertEquals(EXPECTED_AZIMUTH_2[i], map.get(ids2[i]).getDemandedAzimuth(), TOLERANCE);
			Assert.assertFalse("Thruster expected to be non saturated.", map.get(ids2[i]).isSaturated());
		}
		
		Assert.assertArrayEquals(EXPECTED_FORCES_3, operators.multiply(pseudoInverse, DP_FORCE_3), TOLERANCE);
		allocation.allocate(set, DP_FORCE_3, map.values());
		Integer[] ids3 = map.keySet().toArray(new Integer[map.size()]);
		for(int i=0; i<ids3.length; i++){
			Assert.assertEquals(EXPECTED_RPS_3[i], map.get(ids3[i]).getDemandedRps(), TOLERANCE);
			Assert.assertEquals(EXPECTED_AZIMUTH_3[i], map.get(ids3[i]).getDemandedAzimuth(), TOLERANCE);
			Assert.assertFalse("Thruster expected to be non saturated.", map.get(ids3[i]).isSaturated());
		}
		
		// The yaw demand spreads force unevenly: thrusters farther from the centre carry more, so
		// rps ranges from 4.717 to 5.43.
		Assert.assertArrayEquals(EXPECTED_FORCES_4, operators.multiply(pseudoInverse, DP_FORCE_4), TOLERANCE);
		allocation.allocate(set, DP_FORCE_4, map.values());
		Integer[] ids4 = map.keySet().toArray(new Integer[map.size()]);
		for(int i=0; i<ids4.length; i++){
			Assert.assertEquals(EXPECTED_RPS_4[i], map.get(ids4[i]).getDemandedRps(), TOLERANCE);
			Assert.assertEquals(EXPECTED_AZIMUTH_4[i], map.get(ids4[i]).getDemandedAzimuth(), TOLERANCE);
			Assert.assertFalse("Thruster expected to be non saturated.", map.get(ids4[i]).isSaturated());
		}
		
		// The last case reverses the yaw demand, so forces and azimuths mirror case 4 while rps
		// values are identical.
		Assert.assertArrayEquals(EXPECTED_FORCES_5, operators.multiply(pseudoInverse, DP_FORCE_5), TOLERANCE);
		allocation.allocate(set, DP_FORCE_5, map.values());
		Integer[] ids5 = map.keySet().toArray(new Integer[map.size()]);
		for(int i=0; i<ids5.length; i++){
			Assert.assertEquals(EXPECTED_RPS_5[i], map.get(ids5[i]).getDemandedRps(), TOLERANCE);
			Assert.assertEquals(EXPECTED_AZIMUTH_5[i], map.get(ids5[i]).getDemandedAzimuth(), TOLERANCE);
			Assert.assertFalse("Thruster expected to be non saturated.", map.get(ids5[i]).isSaturated());
		}
		
	}

}
