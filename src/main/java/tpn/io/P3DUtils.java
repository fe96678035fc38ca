/*
 * Reads one vessel's data out of a p3d model through path queries on p3d_driver and builds
 * thruster-allocation, PID, notch-filter, current-force and wind-force objects from it. Every
 * reader first turns the numeric vessel ID into a base path such as "/MODEL/VESSEL[2]" with
 * findPathToVessel, then appends sub-paths under it. Matrices arrive as one whitespace-separated
 * string and are parsed by getP3DMatrixColumnData or getP3DMatrixRowData, which differ only in
 * whether the result is indexed [column][row] or [row][column]. selectVesselID lets the user pick
 * the ID the other readers take. selectVesselID always shows a dialog, and readPIDFromP3D does
 * when automatic gains are on; either blocks until the user answers.
 */
package tpn.io;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;

import tpn.dp.allocation.CoefficientsCurve;
import tpn.dp.allocation.PolynomialCurve;
import tpn.dp.allocation.TableCurve;
import tpn.dp.allocation.Thruster;
import tpn.dp.allocation.VariablePitchThruster;
import tpn.dp.allocation.VariableRotationThruster;
import tpn.dp.controller.PID;
import tpn.dp.controller.Utils;
import tpn.dp.filter.Dynamic;
import tpn.dynamic.CurrentForce;
import tpn.dynamic.WindForce;
import tpn.matrix.MatrixOperators;
import tpn.p3d.p3d_driver;

public class P3DUtils {
	
	/**
	 * Prompts the user to select a vessel id from the data in the p3d file.
	 * 
	 * @param p3d
	 * @return The selected vessel id, or -1 if the user cancels
	 */
	public static int selectVesselID(p3d_driver p3d) {
		
		// Vessels are addressed by position 0..count-1; labels and IDs are filled into parallel
		// arrays so a chosen label maps back to its ID by the same index.
		final int vesselCount = (int)p3d.count("/MODEL/VESSEL");
		
		String[] vessels = new String[vesselCount];
		int[]vesselIDs = new int[vesselCount];
		
		for (int i = 0 ; i < vesselCount ; i++) {
			
			// Each label reads "NAME (ID)"; the ID is also parsed as an int, so a non-integer
			// VESSEL_ID throws NumberFormatException before any dialog appears.
			vessels[i] = p3d.get("/MODEL/VESSEL[" + i + "]/" + "NAME")
					+ " (" 
					+ p3d.get("/MODEL/VESSEL[" + i + "]/" + "VESSEL_ID")
					+ ")";
			
			vesselIDs[i] = Integer.parseInt(
					p3d.get("/MODEL/VESSEL[" + i + "]/" + "VESSEL_ID"));
		}
		
		// ask which vessel to control
		String selectedVessel = (String)JOptionPane.showInputDialog(
				null,
				"Choose vessel for control:",
				"Choose Vessel",
				JOptionPane.QUESTION_MESSAGE,
				null,
				vessels,
				vessels[0]
				);
		
		// A null selection means the dialog was cancelled; otherwise the first label equal to the
		// choice gives the ID, so two vessels with identical name and ID resolve to the first one.
		if (selectedVessel != null) {
			
			// get selected vessel ID
			for (int i = 0 ; i < vessels.length ; i++) {
				
				if (vessels[i].equals(selectedVessel)) {
					
					return vesselIDs[i];
				}
			}
		}

		// Reached on cancel, and also if no label matched the returned string.
		return -1;
	}
	
	/**
	 * This method reads the thruster hydrodynamic characteristics
	 * from the p3d file and creates tpn.dp.allocation.Thruster
	 * objects from it, saving them in a HashMap.
	 * 
	 * @return
	 */
	public static Map<String, Thruster> readThrustersFromP3D(
			p3d_driver p3d,
			int vesselID) {
		
		// Reassigned on every loop pass; each branch below either assigns a new thruster or
		// throws, so the put at the end never stores the previous propeller's object.
		Thruster thruster = null;
		final String vesselPath = findPathToVessel(p3d, vesselID);
		// Propellers are indexed 0..propAmount-1 under the vessel's SPD/PROPULSION node.
		final long propAmount = p3d.count(vesselPath + "/SPD/PROPULSION/PROP");
		final Map<String, Thruster> thrusters = new HashMap<String, Thruster>();
		
		// for each prop in the p3d data
		for (long i = 0 ; i < propAmount ; i++) {
			
			// ignore inactive propellers
			if (!p3d.get(vesselPath + "/SPD/PROPULSION/PROP[" + i + "]/ACTIVE").contentEquals("YES")) {
				
				// Only an ACTIVE value exactly equal to "YES" (case-sensitive) keeps a propeller;
				// anything else drops it from the map entirely.
				continue;
			}
			
			// thrust and torque curves
			CoefficientsCurve propCurve = null;
			CoefficientsCurve torqueCurve = null;
			
			// get simple parameters
			String propID = p3d.get(vesselPath + "/SPD/PROPULSION/PROP[" + i + "]/ID");
			String propName = p3d.get(vesselPath + "/SPD/PROPULSION/PROP[" + i + "]/NAME");
			String propType = p3d.get(vesselPath + "/SPD/PROPULSION/PROP[" + i + "]/POSITION_TYPE");
			String controlType = p3d.get(vesselPath + "/SPD/PROPULSION/PROP[" + i + "]/CONTROL_TYPE");
			String tablePoly = p3d.get(vesselPath + "/SPD/PROPULSION/PROP[" + i + "]/TABLE_POLY");
			// Water density comes from the first current entry of the model, so every propeller of
			// every vessel uses the same value.
			double waterDensity = Double.parseDouble(p3d.get("/MODEL/CURRENTS/CURRENT[0]/WATER_DENSITY"));
			double propDiameter = Double.parseDouble(p3d.get(vesselPath + "/SPD/PROPULSION/PROP[" + i + "]/DIAMETER"));
			double potMax = Double.parseDouble(p3d.get(vesselPath + "/SPD/PROPULSION/PROP[" + i + "]/POT_MAX"));
			double efficiency = Double.parseDouble(p3d.get(vesselPath + "/SPD/PROPULSION/PROP[" + i + "]/EFFIC"));
			
			// position
			double x = Double.parseDouble(p3d.get(vesselPath + "/SPD/PROPULSION/PROP[" + i + "]/X_PROP"));
			double y = Double.parseDouble(p3d.get(vesselPath + "/SPD/PROPULSION/PROP[" + i + "]/Y_PROP"));
			double z = Double.parseDouble(p3d.get(vesselPath + "/SPD/PROPULSION/PROP[" + i + "]/Z_PROP"));
			double[] position = new double[] { x, y, z };
			
			// Is it a polinomyal thruster or a tabled one?
			if (tablePoly.contentEquals("TABLE")) {

				// The table is indexed by column: column 0 is the shared abscissa, column 2 feeds
				// the thrust curve and column 1 the torque curve.
				double[][] table = getP3DMatrixColumnData(
						p3d,
						vesselPath + "/SPD/PROPULSION/PROP[" + i + "]/PROP_TABLE");

				propCurve = new TableCurve(table[0], table[2]);
				torqueCurve = new TableCurve(table[0], table[1]);
				
			} else if (tablePoly.contentEquals("POLY")) {

				double[][] polyData = getP3DMatrixColumnData(p3d,
						vesselPath + "/SPD/PROPULSION/PROP[" + i
								+ "]/PROP_POLY");
				
				// The polynomial matrix is also column-indexed; columns 2 and 3 give the thrust
				// and torque data, and both curves share columns 0 and 1 as their second and third
				// arguments.
				propCurve = new PolynomialCurve(polyData[2], polyData[0], polyData[1]);
				torqueCurve = new PolynomialCurve(polyData[3], polyData[0], polyData[1]);
				
			} else {
				
				// Any TABLE_POLY value other than TABLE or POLY aborts the whole read; no partial
				// map is returned.
				throw(new RuntimeException(
						"Wrong TABLE_POLY tag for thruster "
						+ propID
						+ "."));
			}	
			
			// The four accepted combinations of POSITION_TYPE and CONTROL_TYPE pick the class; the
			// FIXED variants also read ALPHA_PROP in degrees and convert to radians, e.g. 90 gives
			// π·90/180 ≈ 1.5708, passed as the leading constructor argument.
			if (propType.contentEquals("AZIMUTE_FREE") &&
					controlType.contentEquals("VARIABLE_ROTATION")) {
				
				double propRotation = Double.parseDouble(p3d.get(
						vesselPath + "/SPD/PROPULSION/PROP[" + i + "]/ROTATION"));
				double pitchDiameterRelation = Double.parseDouble(p3d.get(
						vesselPath + "/SPD/PROPULSION/PROP[" + i + "]/P_D"));
				
				// The power argument is POT_MAX scaled by EFFIC, e.g. 1000 × 0.8 = 800.
				thruster = new VariableRotationThruster(
						propRotation,
						pitchDiameterRelation,
						waterDensity,
						propDiameter,
						potMax*efficiency,
						position,
						propCurve,
						torqueCurve,
						propName);
				
			} else if (propType.contentEquals("AZIMUTE_FIXED") &&
					controlType.contentEquals("VARIABLE_ROTATION")) {
				
				double propRotation = Double.parseDouble(p3d.get(
						vesselPath + "/SPD/PROPULSION/PROP[" + i + "]/ROTATION"));
				double pitchDiameterRelation = Double.parseDouble(p3d.get(
						vesselPath + "/SPD/PROPULSION/PROP[" + i + "]/P_D"));
				double propAngle = Math.PI * Double.parseDouble(p3d.get(
						vesselPath + "/SPD/PROPULSION/PROP[" + i + "]/ALPHA_PROP")) / 180;
				
				thruster = new VariableRotationThruster(
						propAngle,
						propRotation,
						pitchDiameterRelation,
						waterDensity,
						propDiameter,
						potMax*efficiency,
						position,
						propCurve,
						torqueCurve,
						propName);
				
			} else if (propType.contentEquals("AZIMUTE_FREE") &&
					controlType.contentEquals("VARIABLE_PITCH")) {
				
				double propRotation = Double.parseDouble(p3d.get(
						vesselPath + "/SPD/PROPULSION/PROP[" + i + "]/ROTATION"));
				double pitchDiameterRelation = Double.parseDouble(p3d.get(
						vesselPath + "/SPD/PROPULSION/PROP[" + i + "]/P_D"));
				
				// Both curves are cast to PolynomialCurve, so a VARIABLE_PITCH propeller needs
				// TABLE_POLY set to POLY; with TABLE the cast throws ClassCastException.
				thruster = new VariablePitchThruster(
						propRotation,
						pitchDiameterRelation,
						waterDensity,
						propDiameter,
						potMax*efficiency,
						position,
						(PolynomialCurve)propCurve,
						(PolynomialCurve)torqueCurve,
						propName);
				
			} else if (propType.contentEquals("AZIMUTE_FIXED") &&
					controlType.contentEquals("VARIABLE_PITCH")) {
				
				double propRotation = Double.parseDouble(p3d.get(
						vesselPath + "/SPD/PROPULSION/PROP[" + i + "]/ROTATION"));
				double pitchDiameterRelation = Double.parseDouble(p3d.get(
						vesselPath + "/SPD/PROPULSION/PROP[" + i + "]/P_D"));
				double propAngle = Math.PI * Double.parseDouble(p3d.get(
						vesselPath + "/SPD/PROPULSION/PROP[" + i + "]/ALPHA_PROP")) / 180;
				
				thruster = new VariablePitchThruster(
						propAngle,
						propRotation,
						pitchDiameterRelation,
						waterDensity,
						propDiameter,
						potMax*efficiency,
						position,
						(PolynomialCurve)propCurve,
						(PolynomialCurve)torqueCurve,
						propName);
			} else {
				throw(new RuntimeException(
						"Wrong CONTROL_TYPE or POSITION_TYPE tag for thruster "
						+ propID
						+ "."));
			}
			
			// Keyed by the propeller ID string; a repeated ID replaces the earlier thruster.
			thrusters.put(propID, thruster);
		}
		
		// Empty when the vessel has no active propellers.
		return thrusters;
	}
	
	/**
	 * This method reads the PID gains from the p3d file and creates the
	 * PID control classes from it.
	 * 
	 * @param m
	 * @param p3d
	 * @param vesselID
	 * @return
	 */
	public static PID[] readPIDFromP3D(
			MatrixOperators m,
			p3d_driver p3d,
			int vesselID) {
		
		// One PID per axis, in the order of the three gain tokens; index 2 uses the sixth diagonal
		// mass element, indices 0 and 1 the first two.
		final String vesselPath = findPathToVessel(p3d, vesselID);
		final PID[] PIDs = new PID[3];
		
		// should we compute the PID gains using automatic control?
		String automatic = p3d.get(vesselPath + "/SPD/AUTOMATIC_CONTROL_GAINS");
		// The integration time step is shared by all three controllers.
		final double dt = Double.parseDouble(p3d.get("/MODEL/TIME_INTEGRATION/STEP"));
		
		if (automatic.contentEquals("YES")) {
			
			// use automatic gain control
			String wnString = JOptionPane.showInputDialog(null,
					"Enter natural frequency for automatic control gain calculation (rad/s):",
					"Automatic control gains",
					JOptionPane.QUESTION_MESSAGE);
			
			// Both prompts are shown before either answer is parsed; each value is then handled
			// independently, so one bad entry does not discard the other.
			String zetaString = JOptionPane.showInputDialog(null,
					"Enter filter damping for automatic control gain calculation:",
					"Automatic control gains",
					JOptionPane.QUESTION_MESSAGE);
			
			// global and added mass matrices of the vessel
			final double[][] MGlobal = getP3DMatrixRowData(p3d, vesselPath + "/GLOBAL_MASS"),
							 MAdded  = getP3DMatrixRowData(p3d, vesselPath + "/ADDEDMASS");

			// Defaults kept when parsing fails: a cancelled dialog yields null, which
			// Double.parseDouble rejects with NullPointerException, while text such as "abc" gives
			// NumberFormatException; both just show a notice.
			double zeta = 0.7;
			double wn = 0.01;
			
			try {
				
				wn = Double.parseDouble(wnString);
				
			} catch (NumberFormatException e) {
				
				JOptionPane.showMessageDialog(
		    			null,
		    			"Wrong value: "
		    			+ e.getMessage()
		    			+ ". Using default value of 0.01 rad/s for wn."
		    			);
				
			} catch (NullPointerException e) {
				
				JOptionPane.showMessageDialog(
		    			null,
		    			"Using default value of 0.01 rad/s for wn."
		    			);
			}
		
			try {
				
				zeta = Double.parseDouble(zetaString);
				
			} catch (NumberFormatException e) {
				
				JOptionPane.showMessageDialog(
		    			null,
		    			"Wrong value: "
		    			+ e.getMessage()
		    			+ ". Using default value of 0.7 for zeta."
		    			);
				
			} catch (NullPointerException e) {
				
				JOptionPane.showMessageDialog(
		    			null,
		    			"Using default value of 0.7 for zeta."
		    			);
			}
			
			// The mass passed is global plus added mass on the diagonal, e.g. 2.0e6 + 0.5e6 =
			// 2.5e6 for index [0][0].
			PIDs[0] = Utils.polePlacementPID(m,
							wn,
							zeta,
							5,
							MGlobal[0][0] + MAdded[0][0],
							dt);
			
			PIDs[1] = Utils.polePlacementPID(m,
							wn,
							zeta,
							5,
							MGlobal[1][1] + MAdded[1][1],
							dt);
			
			PIDs[2] = Utils.polePlacementPID(m,
							wn,
							zeta,
							5,
							MGlobal[5][5] + MAdded[5][5],
							dt);
			
		} else {
			
			// Each gain entry holds three whitespace-separated numbers; token k goes to PIDs[k],
			// so "10 12 50" puts 10 on axis 0 and 50 on axis 2.
			String[] Kp = p3d.get(vesselPath + "/SPD/PID_STANDARD_GAINS/" + "Pxyyaw").split("\\s+");
			String[] Ki = p3d.get(vesselPath + "/SPD/PID_STANDARD_GAINS/" + "Ixyyaw").split("\\s+");
			String[] Kd = p3d.get(vesselPath + "/SPD/PID_STANDARD_GAINS/" + "Dxyyaw").split("\\s+");

			PIDs[0] = new PID(m,
					Double.parseDouble(Kp[0]),
					Double.parseDouble(Ki[0]),
					Double.parseDouble(Kd[0]),
					dt);

			PIDs[1] = new PID(m,
					Double.parseDouble(Kp[1]),
					Double.parseDouble(Ki[1]),
					Double.parseDouble(Kd[1]),
					dt);

			PIDs[2] = new PID(m,
					Double.parseDouble(Kp[2]),
					Double.parseDouble(Ki[2]),
					Double.parseDouble(Kd[2]),
					dt);
		}
		
		// All three entries are filled on both branches.
		return PIDs;
	}
	
	/**
	 * This method reads the notch filter gains from the p3d and creates the 
	 * notch filter classes from it.
	 * 
	 * @param m
	 * @param p3d
	 * @param vesselID
	 * @return
	 */
	public static <Matrix> Dynamic[] readNotchFromP3D(
			MatrixOperators<Matrix> m,
			p3d_driver p3d,
			int vesselID) {

		final String vesselPath = findPathToVessel(p3d, vesselID);
		final Dynamic[] gNotch = new Dynamic[3];
		String automatic;
		String clockRate;
		double w1;
        double w2;
        double w3;
        double zeta;
		
        // get notch filter gains from the data in the P3D file
		automatic = p3d.get(vesselPath + "/SPD/AUTOMATIC_FILTER_GAINS");
		clockRate = p3d.get("/MODEL/TIME_INTEGRATION/STEP");
		final double dt = Double.parseDouble(clockRate);
		// These fixed values are used when AUTOMATIC_FILTER_GAINS is "YES"; any other value
		// replaces all four with the NOTCH_GAINS entries.
		w1 = 0.4;
		w2 = 0.63;
		w3 = 1;
		zeta = 0.1;
		if (!automatic.contentEquals("YES")) {
			
			w1 = Double.parseDouble(p3d.get(vesselPath + "/SPD/NOTCH_GAINS/W1"));
			w2 = Double.parseDouble(p3d.get(vesselPath + "/SPD/NOTCH_GAINS/W2"));
			w3 = Double.parseDouble(p3d.get(vesselPath + "/SPD/NOTCH_GAINS/W3"));
			zeta = Double.parseDouble(p3d.get(vesselPath + "/SPD/NOTCH_GAINS/ZETA"));
		}
		
		// Three separate filter instances with identical parameters, one per axis, so each keeps
		// its own state.
		gNotch[0] = tpn.dp.filter.Utils.sixthOrderNotchFilter(m,
								 w1, w2, w3, zeta, dt);
		
		gNotch[1] = tpn.dp.filter.Utils.sixthOrderNotchFilter(m,
				 w1, w2, w3, zeta, dt);
		
		gNotch[2] = tpn.dp.filter.Utils.sixthOrderNotchFilter(m,
				 w1, w2, w3, zeta, dt);

		return gNotch;
	}
	
	/**
	 * This method reads the current force coefficients from the p3d file
	 * and returns a CurrentForce object with it.
	 * 
	 * @param p3d
	 * @param vesselID
	 * @return
	 */
	public static CurrentForce readCurrentForceFromP3D(
			p3d_driver p3d,
			int vesselID) {
		
		final String vesselPath = findPathToVessel(p3d, vesselID);
		
		// Draft and length are read as plain numbers; the coefficient matrix is column-indexed, so
		// matrixCoeficientsCur[c] is column c of the stored table.
		double T = Double.parseDouble(p3d.get(vesselPath + "/DRAFT"));
		double L = Double.parseDouble(p3d.get(vesselPath + "/LENGTH"));
		
		double A_frontal_cur = Double.parseDouble(
				p3d.get(vesselPath + "/CURRENT_COEFFICIENTS/FRONTAL_PROJECTED_AREA"));
		
		double A_lateral_cur = Double.parseDouble(
				p3d.get(vesselPath + "/CURRENT_COEFFICIENTS/LATERAL_PROJECTED_AREA"));
		
		double[][] matrixCoeficientsCur = getP3DMatrixColumnData(
				p3d, vesselPath + "/CURRENT_COEFFICIENTS/MATRIX");
		
		return new CurrentForce(
				A_frontal_cur,
				A_lateral_cur,
				L,
				T,
				matrixCoeficientsCur);
	}
	
	/**
	 * This method reads the wind force coefficients from the p3d file
	 * and returns a WindForce object with it.
	 * 
	 * @param p3d
	 * @param vesselID
	 * @return
	 */
	public static WindForce readWindForceFromP3D(
			p3d_driver p3d,
			int vesselID) {
		
		final String vesselPath = findPathToVessel(p3d, vesselID);
		
		// Same layout as the current reader but without the draft; the coefficient matrix is again
		// column-indexed.
		double L = Double.parseDouble(p3d.get(vesselPath + "/LENGTH"));
		double A_frontal_wind = Double.parseDouble(
				p3d.get(vesselPath + "/WIND_COEFFICIENTS/FRONTAL_PROJECTED_AREA"));
		double A_lateral_wind = Double.parseDouble(
				p3d.get(vesselPath + "/WIND_COEFFICIENTS/LATERAL_PROJECTED_AREA"));
		double [][] matrixCoeficientsWind = getP3DMatrixColumnData(
				p3d, vesselPath + "/WIND_COEFFICIENTS/MATRIX");
		
		return new WindForce(
				A_frontal_wind,
				A_lateral_wind,
				L,
				matrixCoeficientsWind);
	}
	
	/**
	 * Finds the specified ship id in the p3d file
	 * 
	 * @param p3d
	 * @param shipid
	 * @return The path to the vessel, or 'null' if not found
	 */
	public static String findPathToVessel(
			p3d_driver p3d,
			int shipid) {
		
        String path = null;
        
        // Linear scan with the count re-queried on each pass; the first vessel whose VESSEL_ID
        // equals shipid wins, and every ID checked before it must parse as an int.
        for (int i = 0 ; i < p3d.count("/MODEL/VESSEL") ; i++) {
        
            if (Integer.parseInt(p3d.get("/MODEL/VESSEL[" + i + "]/VESSEL_ID")) == shipid) {
            
                path = "/MODEL/VESSEL[" + i + "]";
                break;
            }
        }
        
        // Null when no vessel matches; callers append sub-paths to this value.
        return path;
    }
	
	/**
	 * Returns a matrix with the data from the p3d file, indexed by column first
	 * 
	 * @param p3d
	 * @param path
	 * @return
	 */
	public static double[][] getP3DMatrixColumnData(
			p3d_driver p3d,
			String path) {
		
		// Values are stored row by row in one string, so element (row i, column j) is token
		// i*colCount+j; for 2 rows × 3 columns "a b c d e f", matrix[2][1] takes token 1*3+2 = 5,
		// i.e. f.
		final int rowCount = (int)p3d.rows(path),
				  colCount = (int)p3d.cols(path);
		final String[] arrLine = p3d.get(path).split("\\s+");
		// Dimensions are swapped relative to the stored layout, giving matrix[column][row].
		final double[][] matrix = new double[colCount][rowCount];
		
		for (int i = 0 ; i < rowCount ; i++) {
			
        	for (int j = 0 ; j < colCount ; j++) {
        		
    			matrix[j][i] = Double.parseDouble(arrLine[i*colCount+j]);
    		}
		}
		
		return matrix;
	}
	
	/**
	 * Returns a matrix with the data from the p3d file, indexed by row first
	 * 
	 * @param p3d
	 * @param path
	 * @return
	 */
	public static double[][] getP3DMatrixRowData(
			p3d_driver p3d,
			String path) {
		
		// Same token layout as the column version, but the result keeps the stored orientation; a
		// 6×6 matrix puts token 5*6+5 = 35 at matrix[5][5].
		final int rowCount = (int)p3d.rows(path),
				  colCount = (int)p3d.cols(path);
		final String[] arrLine = p3d.get(path).split("\\s+");
		final double[][] matrix = new double[rowCount][colCount];
		
		for (int i = 0 ; i < rowCount ; i++) {
			
        	for (int j = 0 ; j < colCount ; j++) {
        		
    			matrix[i][j] = Double.parseDouble(arrLine[i*colCount+j]);
    		}
		}
		
		return matrix;
	}
}
