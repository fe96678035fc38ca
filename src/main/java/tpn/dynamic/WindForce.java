package tpn.dynamic;

import org.apache.commons.math3.analysis.UnivariateFunction;
import org.apache.commons.math3.analysis.interpolation.LinearInterpolator;

import tpn.environment.Wind;
import tpn.support.MathUtils;

/**
 * This class calculates the wind forces and moments acting on the vessel.
 * 
 */
public class WindForce {
	
	private final double mFrontalArea; // m2
	private final double mLateralArea; // m2
	private final double mLength;      // m
	
	private final UnivariateFunction mCvx; // surge forces coefficient
	private final UnivariateFunction mCvy; // sway forces coefficient
	private final UnivariateFunction mCvmz; // yaw moment coefficient


	
    /**
     * Returns the surge, sway and yaw force and yaw moment of the wind {N, N, 0, 0, 0, Mz}.
     * 
     * @param state -  The 6-DOF state of the vessel
     * @param vel - Velocity of the vessel, on x, y and z
     * @param wind - wind representation
     * @return the wind force {Fx, Fy, 0, 0, 0, Mz}
     */
    public double[] getForce(double[] state, double[] vel, Wind wind) {
    	
    	// The wind relative to the vessel: its components along the body axes, at its direction
    	// relative to heading state[5], less the vessel's velocity. A vessel at 12 m/s into a
    	// 12 m/s wind gives 576.
    	double psi=Math.toRadians(wind.getDirection()-state[5]);
    	double urel=wind.getMeanVelocity()*Math.cos(psi)-vel[0];
    	double vrel=wind.getMeanVelocity()*Math.sin(psi)-vel[1];
    	double speed2=     Math.pow(MathUtils.module(urel, vrel),2.0);
    	// The direction of that wind, wrapped to the 0-360 degree range of the coefficient tables.
    	double dir   =MathUtils.wrapTo360(Math.toDegrees(Math.atan2(vrel, urel)));
    	double density=wind.getAirDensity();
    	    	    	    	
    	double cvx=mCvx.value(dir);
    	double cvy=mCvy.value(dir);
    	double cvmz=mCvmz.value(dir);
    	
		// 0.5*rho*A*C*V²; with rho 1.225, A 200, C 0.8 and speed2 100 this gives 9800 N.
		double Wsurge=0.5*density*this.mFrontalArea*cvx*speed2;
		double Wsway=0.5*density*this.mLateralArea*cvy*speed2;
		// The moment uses lateral area times length, so the result is in N·m.
		double Wmz=0.5*density*this.mLateralArea*this.mLength*cvmz*speed2;
    	
		double[] fout = {Wsurge,Wsway,0,0,0,Wmz};

		return fout;

    }
    

	/**
	 * Wind Forces  Constructor
	 * 
     * @param frontArea - Front Area
     * @param latArea - Lateral Area
     * @param lpp - Length between Perpendiculars (for Yaw moment calculation)
     * @param windXYYaw - Wind coefficient array
	 */
	public WindForce(double frontArea, double latArea, double lpp, double[][] windXYYaw) {
		
		this.mFrontalArea=frontArea;
		this.mLateralArea=latArea;
		this.mLength=lpp;
		
		// Row 0 holds directions and rows 1-3 hold coefficients; surge passes false, while sway
		// and yaw pass true.
		double[][] cxValues=MathUtils.functionSymmetry(windXYYaw[0], windXYYaw[1], false);
		double[][] cyValues=MathUtils.functionSymmetry(windXYYaw[0], windXYYaw[2], true);
		double[][] cmzValues=MathUtils.functionSymmetry(windXYYaw[0], windXYYaw[3], true);

		// Directions must be strictly increasing, and value() throws if dir lies outside the
		// returned grid.
		LinearInterpolator lInt = new LinearInterpolator();
		this.mCvx=lInt.interpolate(cxValues[0], cxValues[1]);
		this.mCvy=lInt.interpolate(cyValues[0], cyValues[1]);
		this.mCvmz=lInt.interpolate(cmzValues[0], cmzValues[1]);
		
	}
	
    
    
}
