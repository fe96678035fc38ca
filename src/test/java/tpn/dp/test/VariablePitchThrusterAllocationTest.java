/*
 * Checks thrust allocation for five variable-pitch thrusters: two fixed main propellers, two fixed
 * tunnel thrusters turned to -90° and one azimuthal bow thruster. The test puts the thrusters in a
 * map and asks Allocation for the configuration matrix B and the inverse weight matrix, then
 * compares both with hand-written expectations. It forms B_INV once with pseudoInverse, and for
 * six surge, sway and yaw demands it checks B_INV times the demand. It then calls allocate for
 * that demand and checks the pitch ratio and azimuth left on each thruster. Every expected array
 * follows the key order 0, 1, 4, 5, 14, which is the order in which a HashMap iterates these small
 * Integer keys.
 */
package tpn.dp.test;

import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.math3.linear.RealMatrix;
import org.junit.Assert;
import org.junit.Test;

import tpn.dp.allocation.Allocation;
import tpn.dp.allocation.PolynomialCurve;
import tpn.dp.allocation.Thruster;
import tpn.dp.allocation.VariablePitchThruster;
import tpn.matrix.MatrixOperators;
import tpn.matrix.RealMatrixOperators;

public class VariablePitchThrusterAllocationTest {
	/**
	 * Absolute tolerance for every force, pitch and azimuth check; the two matrix equality checks
	 * do not use it.
	 */
	private final double TOLERANCE = 1e-3;
	
	// Azimuthal bow thruster parameters
	private final String LABEL_AZIMUTHAL = "AZI_BOW";
	
	/**
	 * Index i here lines up with ID, AZIMUTH, DIAMETER, MAX_POWER, RPS, MAX_POD and POS for the
	 * same fixed thruster.
	 */
	private final String[] LABEL = {"TUNNEL_BOW", "TUNNEL_STERN", "MAIN_PORT", "MAIN_STARBOARD"};
	
	private final int ID_AZIMUTHAL 			= 14;
	/**
	 * Map keys; with these values a HashMap yields 0, 1, 4, 5, 14, so MAIN_PORT and MAIN_STARBOARD
	 * come first and AZI_BOW last, fixing the order of B's columns and of every expected array.
	 */
	private final int[] ID					= {4, 5, 0, 1};
	
	private final double RHO				= 1.025; 		// density
	private final double DIAMETER_AZIMUTHAL = 2; 			// diameter of propeller [m]
	private final double MAX_POWER_AZIMUTHAL= 654.0612536293945; 	// max power of motor
	private final double RPS_AZIMUTHAL 		= 5;  			// rotational speed of the motor [rounds/sec]
	private final double MAX_POD_AZIMUTHAL 	= 0.52;			// max pitch ratio
	private final double POS_AZIMUTHAL[] 	= new double[]{24.7, 0.00, -2.0}; // position of azimuthal bow thruster[m]: x, y, z
	
	/**
	 * Given in degrees and converted to radians in the constructor call, so -90 becomes the
	 * -1.5707963267948966 expected for both tunnel thrusters.
	 */
	private final double[] AZIMUTH 			= new double[]{-90, -90, 0, 0}; // angle of azimuth thrusters
	private final double[] DIAMETER 		= new double[]{2, 2, 3.94, 3.94}; // diameter of propeller [m]
	/**
	 * These values reappear as the diagonal of EXPECTED_W_INV, so a thruster with more power takes
	 * a larger share of a demand.
	 */
	private final double[] MAX_POWER 		= new double[]{558.6797260117768, 558.6797260117768, 2434.3845598069765, 2434.3845598069765}; // max power of motor
	private final double[] RPS 				= new double[]{5, 5, 2.48, 2.48}; 	// rotational speed of the motor [rounds/sec]
	private final double[] MAX_POD 			= new double[]{0.4, 0.4, 0.54, 0.54};	// max pitch ratio
	
	private final double[] X 				= new double[]{0, 0, 1, 1, 2};
	private final double[] Y 				= new double[]{0, 1, 0, 1, 0};
	private final double[] KT 				= new double[]{0, -0.6, 0.598107, 0, 0}; // thrust coefficient polynomial
	private final double[] KQ 				= new double[]{0.016729, 0, 0, -0.1, 0.034376}; // torque coefficient polynomial
	/**
	 * B's yaw row comes out as x·sin(azimuth) − y·cos(azimuth): MAIN_PORT at y = -5.2 with azimuth
	 * 0 gives 5.2, and TUNNEL_BOW at x = 31.2 with azimuth -90° gives -31.2. AZI_BOW fills two
	 * columns, (1, 0, -0.0) for surge and (0, 1, 24.7) for sway, which is why B has six columns
	 * for five thrusters.
	 */
	private final double[][] POS			= new double[][]{
												{31.2, 0.00, 1.0},
												{-29.3, 0.00, 1.0},
												{-34.7, -5.2, 0.0},
												{-34.7, 5.2, 0.0}
												};
	
	// Expected matrix B for the thrusters [TC = B x thrustforces]
	private final double[][] EXPECTED_B 	= new double[][]{ 
												{1, 1, 6.123233995736766E-17, 6.123233995736766E-17, 1, 0},
												{0, 0, -1, -1, 0, 1},
												{5.2, -5.2, -31.2, 29.3, -0.0, 24.7}
												};
	// Expected inverse weight matrix for the thrusters
	private final double[][] EXPECTED_W_INV = new double[][]{ 
												{2434.3845598069765, 0, 0, 0, 0, 0},
												{0, 2434.3845598069765, 0, 0, 0, 0},
												{0, 0, 558.6797260117768, 0, 0, 0},
												{0, 0, 0, 558.6797260117768, 0, 0},
												{0, 0, 0, 0, 654.0612536293945, 0},
												{0, 0, 0, 0, 0, 654.0612536293945}
												};
	
	// Testing thruster capacity: DP_FORCE = [surge, sway, yaw]
	private final double[] DP_FORCE_0	 	= new double[]{1015, 0, 0};
	/**
	 * Each demand is followed by its mirror image, so the odd cases expect the even cases' forces
	 * and pitches with signs flipped, except AZI_BOW's pitch, which stays positive while its
	 * azimuth turns.
	 */
	private final double[] DP_FORCE_1	 	= new double[]{-1015, 0, 0};  
	private final double[] DP_FORCE_2	 	= new double[]{0, 200, 0};
	private final double[] DP_FORCE_3	 	= new double[]{0, -200, 0};  
	private final double[] DP_FORCE_4	 	= new double[]{0, -0, 6300};
	private final double[] DP_FORCE_5	 	= new double[]{0, -0, -6300};  		

	// Expected propulsion forces {'MAIN_PORT','MAIN_STARBOARD','TUNNEL_BOW','TUNNEL_STERN','AZI_BOW'}
	private final double[] EXPECTED_FORCES_0	= new double[]{447.3974685470949 , 447.3974685470949 , 1.7866820980628184E-15 , 3.9161865287422446E-16 , 120.20506290581011 , 2.1783007509370447E-15};
	/**
	 * Pure surge is shared only by the columns whose surge entry is 1, in proportion to their
	 * W_INV weights: 1015 × 2434.38 / (2 × 2434.38 + 654.06) ≈ 447.40 per main and 1015 × 654.06 /
	 * 5522.83 ≈ 120.2 for AZI_BOW. The tunnels get about zero force, and their pitch of 0.001 is
	 * within TOLERANCE of zero.
	 */
	private final double[] EXPECTED_POD_0		= new double[]{0.4930000000000004 , 0.4930000000000004 , 0.001    , 0.001    , 0.4910000000000004 };
	/**
	 * In radians; AZI_BOW points almost straight ahead because its sway column carries nearly no
	 * force.
	 */
	private final double[] EXPECTED_AZIMUTH_0	= new double[]{0.000000 	  , 0.000000   , -1.5707963267948966 , -1.5707963267948966, 7.76833828607385E-6 }; // angle of azimuth thrusters
	
	// Expected propulsion forces {'MAIN_PORT','MAIN_STARBOARD','TUNNEL_BOW','TUNNEL_STERN','AZI_BOW'}
	private final double[] EXPECTED_FORCES_1	= new double[]{-447.3974685470949, -447.3974685470949, 1.7866820980628184E-15 , 3.9161865287422446E-16 , -120.20506290581011 , 2.1783007509370447E-15};
	/**
	 * The mains reverse their pitch sign, but AZI_BOW keeps 0.491 and reverses its direction
	 * through its azimuth instead.
	 */
	private final double[] EXPECTED_POD_1		= new double[]{-0.4930000000000004 , -0.4930000000000004 , -0.001   , -0.001   , 0.4910000000000004 };
	/**
	 * AZI_BOW's -3.1411 lies within TOLERANCE of -π, so a result of +π would fail even though it
	 * is the same direction.
	 */
	private final double[] EXPECTED_AZIMUTH_1	= new double[]{0.000000	  , 0.000000   , -1.5707963267948966, -1.5707963267948966, -3.1411491459173417 };
	
	// Expected propulsion forces {'MAIN_PORT','MAIN_STARBOARD','TUNNEL_BOW','TUNNEL_STERN','AZI_BOW'}
	private final double[] EXPECTED_FORCES_2	= new double[]{-17.743301977946178 , 17.743301977946178 , -46.2558944778796 , -93.63209210251071 , 5.414493751670381E-16 , 60.11201341960977 };
	/**
	 * Tunnel columns carry -1 in the sway row, so 46.256 + 93.632 + 60.112 = 200. The yaw terms
	 * cancel: 5.2 × -17.743 − 5.2 × 17.743 + 31.2 × 46.256 − 29.3 × 93.632 + 24.7 × 60.112 ≈ 0.
	 * The mains' surge forces are equal and opposite, so only their yaw remains.
	 */
	private final double[] EXPECTED_POD_2		= new double[]{-0.024000000000000014 , 0.024000000000000014 , -0.18800000000000014 , -0.3790000000000003 , 0.2490000000000002 };
	/**
	 * AZI_BOW turns to +π/2 because its force is nearly all sway, with about 5e-16 in surge and
	 * 60.1 in sway.
	 */
	private final double[] EXPECTED_AZIMUTH_2	= new double[]{0.000000	  , 0.000000  , -1.5707963267948966  , -1.5707963267948966 , 1.5707963267948966  };	

	// Expected propulsion forces {'MAIN_PORT','MAIN_STARBOARD','TUNNEL_BOW','TUNNEL_STERN','AZI_BOW'}
	private final double[] EXPECTED_FORCES_3	= new double[]{17.743301977946178  , -17.743301977946178, 46.2558944778796  , 93.63209210251071  , 5.414493751670381E-16  , -60.11201341960977};
	private final double[] EXPECTED_POD_3		= new double[]{0.024000000000000014 , -0.024000000000000014 , 0.18800000000000014 , 0.3790000000000003 , 0.2490000000000002 };
	/**
	 * With the sway demand reversed, AZI_BOW turns to -π/2 and keeps pitch 0.249 rather than
	 * flipping its sign.
	 */
	private final double[] EXPECTED_AZIMUTH_3	= new double[]{0.000000	  , 0.000000  , -1.5707963267948966  , -1.5707963267948966 , -1.5707963267948968 };
		
	// Expected propulsion forces {'MAIN_PORT','MAIN_STARBOARD','TUNNEL_BOW','TUNNEL_STERN','AZI_BOW'}
	private final double[] EXPECTED_FORCES_4	= new double[]{57.50613345778493  , -57.50613345778493, -54.51736563368092 , 99.02913584111319  , -1.4312420640293346E-16  , 44.51177020743225};
	/**
	 * TUNNEL_STERN saturates here, as in DP_2 and DP_3, and is held at its power by P/D 0.379,
	 * short of its MAX_POD of 0.4. Yaw check of the forces above: -31.2 × -54.517 + 29.3 ×
	 * 99.029 + 5.2 × 2 × 57.506 + 24.7 × 44.512 ≈ 6300.
	 */
	private final double[] EXPECTED_POD_4		= new double[]{0.09700000000000007 , -0.09700000000000007 , -0.23100000000000018 , 0.3790000000000003 , 0.1490000000000001 };
	/**
	 * AZI_BOW's sway force of +44.5 puts it at +π/2 with pitch 0.149.
	 */
	private final double[] EXPECTED_AZIMUTH_4	= new double[]{0.000000	  , 0.000000  , -1.5707963267948966  , -1.5707963267948966 , 1.5707963267948968 };
	
	// Expected propulsion forces {'MAIN_PORT','MAIN_STARBOARD','TUNNEL_BOW','TUNNEL_STERN','AZI_BOW'}
	private final double[] EXPECTED_FORCES_5	= new double[]{-57.50613345778493 , 57.50613345778493 , 54.51736563368092 , -99.02913584111319 , 1.4312420640293346E-16 , -44.51177020743225};
	/**
	 * Mirror of DP_4: the fixed thrusters flip pitch sign, and AZI_BOW keeps 0.149 and turns to
	 * -π/2 instead.
	 */
	private final double[] EXPECTED_POD_5		= new double[]{-0.09700000000000007 , 0.09700000000000007 , 0.23100000000000018 , -0.3790000000000003 , 0.1490000000000001 };
	private final double[] EXPECTED_AZIMUTH_5	= new double[]{0.000000	  , 0.000000  , -1.5707963267948966  , -1.5707963267948966 , -1.5707963267948968 };
		
	@Test
	public void test() {
		System.out.printf("VariablePitchThrusterAllocation test...");
		// Bits 0 to 2 are set (toIndex is exclusive), one for each of the three rows of
		// EXPECTED_B.
		BitSet tbooleans = new BitSet(3); 
		tbooleans.set(0, 3);
		
		MatrixOperators operators = new RealMatrixOperators();
		Allocation<RealMatrix> allocation = new Allocation<RealMatrix>(operators);

		// The same thrust and torque curves are shared by all five thrusters.
		PolynomialCurve PCKt = new PolynomialCurve(KT, X, Y);
		PolynomialCurve PCKq = new PolynomialCurve(KQ, X, Y);
		
		// values() and keySet() are read separately below and must agree in order, which holds
		// because the map is not changed after it is filled.
		Map<Integer,Thruster> thrusters = new HashMap<Integer,Thruster>();

		// Create an azimuthal thruster
		thrusters.put(ID_AZIMUTHAL, new VariablePitchThruster(RPS_AZIMUTHAL, MAX_POD_AZIMUTHAL, RHO, DIAMETER_AZIMUTHAL, MAX_POWER_AZIMUTHAL, POS_AZIMUTHAL, PCKt, PCKq, LABEL_AZIMUTHAL));
		
		// Create the fixed thrusters
		for(int i=0; i<POS.length; i++)
			thrusters.put(ID[i], new VariablePitchThruster(AZIMUTH[i]*Math.PI/180, RPS[i], MAX_POD[i], RHO, DIAMETER[i], MAX_POWER[i], POS[i], PCKt, PCKq, LABEL[i]));

		RealMatrix EXP_B = (RealMatrix) operators.create2DMatrix(EXPECTED_B);
		RealMatrix EXP_W = (RealMatrix) operators.create2DMatrix(EXPECTED_W_INV);
		// B and W_INV are both built from values() in map order, so column j of B and diagonal
		// entry j of W_INV belong to the same thruster.
		RealMatrix B = allocation.genMatrixB(tbooleans, thrusters.values().toArray(new Thruster[thrusters.size()]));
		RealMatrix W_INV	= allocation.genMatrixWInv(thrusters.values().toArray(new Thruster[thrusters.size()]));
		// Computed once before any allocate call and reused for all six demands; its 6 × 3 shape
		// turns a three-entry demand into one force per column of B.
		RealMatrix B_INV = allocation.pseudoInverse(W_INV, B);

		// RealMatrix equality compares entries exactly rather than within TOLERANCE, so the
		// 6.12e-17 entries from cos(-π/2) must match exactly.
		Assert.assertEquals(EXP_B, allocation.genMatrixB(tbooleans, thrusters.values().toArray(new Thruster[thrusters.size()])));
		Assert.assertEquals(EXP_W, allocation.genMatrixWInv(thrusters.values().toArray(new Thruster[thrusters.size()])));
		//****************************************************************************		
		Assert.assertArrayEquals(EXPECTED_FORCES_0, operators.multiply(B_INV, DP_FORCE_0), TOLERANCE);
		
		// Execute the thruster allocation and check if desired input gives desired output of forces on each thruster.
		allocation.allocate(tbooleans, DP_FORCE_0, thrusters.values());
		// getDemandedPod and getDemandedAzimuth read what the latest allocate call left on each
		// thruster, so these checks must follow it. The pitch arrays hold five entries, one per
		// thruster, while the force arrays hold one per column of B.
		Integer[] keys_DP_0 = thrusters.keySet().toArray(new Integer[thrusters.size()]);
		for(int i=0; i<keys_DP_0.length; i++) {
			Assert.assertEquals("Test DP_0: Pitch on thruster "+keys_DP_0[i]+": ", EXPECTED_POD_0[i], thrusters.get(keys_DP_0[i]).getDemandedPod(), TOLERANCE);
			Assert.assertEquals("Test DP_0: Azimuth on thruster "+keys_DP_0[i]+": ", EXPECTED_AZIMUTH_0[i], thrusters.get(keys_DP_0[i]).getDemandedAzimuth(), TOLERANCE);
		}
		//****************************************************************************
		Assert.assertArrayEquals(EXPECTED_FORCES_1, operators.multiply(B_INV, DP_FORCE_1), TOLERANCE);

		// Execute the thruster allocation and check if desired input gives desired output of forces on each thruster.
		allocation.allocate(tbooleans, DP_FORCE_1, thrusters.values());
		// Same key order as before, since the map has not changed; each allocate call overwrites
		// the previous demand's pitch and azimuth.
		Integer[] keys_DP_1 = thrusters.keySet().toArray(new Integer[thrusters.size()]);
		for(int i=0; i<keys_DP_1.length; i++) {
			Assert.assertEquals("Test DP_1: Pitch on thruster "+keys_DP_1[i]+": ", EXPECTED_POD_1[i], thrusters.get(keys_DP_1[i]).getDemandedPod(), TOLERANCE);
			Assert.assertEquals("Test DP_1: Azimuth on thruster "+keys_DP_1[i]+": ", EXPECTED_AZIMUTH_1[i], thrusters.get(keys_DP_1[i]).getDemandedAzimuth(), TOLERANCE);
		}
		//****************************************************************************
		Assert.assertArrayEquals(EXPECTED_FORCES_2, operators.multiply(B_INV, DP_FORCE_2), TOLERANCE);
		
		// Execute the thruster allocation and check if desired input gives desired output of forces on each thruster.
		allocation.allocate(tbooleans, DP_FORCE_2, thrusters.values());
		// TUNNEL_STERN is expected to reach 0.379, above the other tunnel thruster's 0.188.
		Integer[] keys_DP_2 = thrusters.keySet().toArray(new Integer[thrusters.size()]);
		for(int i=0; i<keys_DP_2.length; i++) {
			Assert.assertEquals("Test DP_2: Pitch on thruster "+keys_DP_2[i]+": ", EXPECTED_POD_2[i], thrusters.get(keys_DP_2[i]).getDemandedPod(), TOLERANCE);
			Assert.assertEquals("Test DP_2: Azimuth on thruster "+keys_DP_2[i]+": ", EXPECTED_AZIMUTH_2[i], thrusters.get(keys_DP_2[i]).getDemandedAzimuth(), TOLERANCE);

		}
		//****************************************************************************	
		Assert.assertArrayEquals(EXPECTED_FORCES_3, operators.multiply(B_INV, DP_FORCE_3), TOLERANCE);
		
		// Execute the thruster allocation and check if desired input gives desired output of forces on each thruster.
		allocation.allocate(tbooleans, DP_FORCE_3, thrusters.values());
		// Reads the state left by the DP_3 allocation only.
		Integer[] keys_DP_3 = thrusters.keySet().toArray(new Integer[thrusters.size()]);
		for(int i=0; i<keys_DP_3.length; i++) {
			Assert.assertEquals("Test DP_3: Pitch on thruster "+keys_DP_3[i]+": ", EXPECTED_POD_3[i], thrusters.get(keys_DP_3[i]).getDemandedPod(), TOLERANCE);
			Assert.assertEquals("Test DP_3: Azimuth on thruster "+keys_DP_3[i]+": ", EXPECTED_AZIMUTH_3[i], thrusters.get(keys_DP_3[i]).getDemandedAzimuth(), TOLERANCE);

		}
		//****************************************************************************
		Assert.assertArrayEquals(EXPECTED_FORCES_4, operators.multiply(B_INV, DP_FORCE_4), TOLERANCE);
		
		// Execute the thruster allocation and check if desired input gives desired output of forces on each thruster.
		allocation.allocate(tbooleans, DP_FORCE_4, thrusters.values());
		// AZI_BOW's azimuth here must match +π/2 within TOLERANCE.
		Integer[] keys_DP_4 = thrusters.keySet().toArray(new Integer[thrusters.size()]);
		for(int i=0; i<keys_DP_4.length; i++) {
			Assert.assertEquals("Test DP_4: Pitch on thruster "+keys_DP_4[i]+": ", EXPECTED_POD_4[i], thrusters.get(keys_DP_4[i]).getDemandedPod(), TOLERANCE);
			Assert.assertEquals("Test DP_4: Azimuth on thruster "+keys_DP_4[i]+": ", EXPECTED_AZIMUTH_4[i], thrusters.get(keys_DP_4[i]).getDemandedAzimuth(), TOLERANCE);

		}
		//****************************************************************************
		Assert.assertArrayEquals(EXPECTED_FORCES_5, operators.multiply(B_INV, DP_FORCE_5), TOLERANCE);
		
		// Execute the thruster allocation and check if desired input gives desired output of forces on each thruster.
		allocation.allocate(tbooleans, DP_FORCE_5, thrusters.values());
		// Last demand; its expected values mirror DP_4 entry by entry.
		Integer[] keys_DP_5 = thrusters.keySet().toArray(new Integer[thrusters.size()]);
		for(int i=0; i<keys_DP_5.length; i++) {
			Assert.assertEquals("Test DP_5: Pitch on thruster "+keys_DP_5[i]+": ", EXPECTED_POD_5[i], thrusters.get(keys_DP_5[i]).getDemandedPod(), TOLERANCE);
			Assert.assertEquals("Test DP_5: Azimuth on thruster "+keys_DP_5[i]+": ", EXPECTED_AZIMUTH_5[i], thrusters.get(keys_DP_5[i]).getDemandedAzimuth(), TOLERANCE);

		}

	}
}
