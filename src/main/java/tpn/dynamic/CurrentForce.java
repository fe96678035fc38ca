package tpn.dynamic;

import org.apache.commons.math3.analysis.UnivariateFunction;
import org.apache.commons.math3.analysis.interpolation.LinearInterpolator;

import tpn.environment.Current;
import tpn.support.MathUtils;

/**
 * This class calculates the current forces and moments acting on the vessel.
 * 
 */
public class CurrentForce {
	
	private final double mFrontalArea; // m2
	private final double mLateralArea; // m2
	private final double mLength;      // m

	private final double mDraught; // m
	
	private final UnivariateFunction mCdx; // surge 
	private final UnivariateFunction mCdy; // sway 
	private final UnivariateFunction mCdmz; // yaw

    
    /**
     * Returns the surge, sway and yaw force and yaw moment of the current {N, N, 0, 0, 0, Mz}.
     * 
     * @param state -  The 6-DOF state of the vessel
     * @param vel - Velocity of the vessel, on x, y and z
     * @param cur - Current representation
     * @return the current force {Fx, Fy, 0, 0, 0, Mz}
     */
    public double[] getForce(double[] state, double[] vel, Current cur) {
    	
    	// The current is sampled at half the draught, as one depth for the whole hull.
    	double depth=this.mDraught/2.0;
    	
    	// The flow relative to the vessel: the current's components along the body axes, at its
    	// direction relative to heading state[5], less the vessel's velocity. A vessel at 1 m/s
    	// against a 1 m/s current gives 4.
    	double psi=Math.toRadians(cur.getDirection(depth)-state[5]);
    	double urel=cur.getMeanVelocity(depth)*Math.cos(psi)-vel[0];
    	double vrel=cur.getMeanVelocity(depth)*Math.sin(psi)-vel[1];
    	double speed2=     Math.pow(MathUtils.module(urel, vrel),2.0);
    	// Coefficients are looked up by the direction of that flow, wrapped into the 0-360 degree
    	// range of the tables.
    	double dir   =MathUtils.wrapTo360(Math.toDegrees(Math.atan2(vrel, urel)));
    	double density=cur.getWaterDensity();
    	double cdx=mCdx.value(dir);
    	double cdy=mCdy.value(dir);
    	double cdmz=mCdmz.value(dir);
    	
		// 0.5*rho*A*C*V²; with rho 1025, A 100, C 0.5 and speed2 4 this gives 102500 N.
		double Wsurge=0.5*density*this.mFrontalArea*cdx*speed2;
		double Wsway=0.5*density*this.mLateralArea*cdy*speed2;
		double Wmz=0.5*density*this.mLateralArea*this.mLength*cdmz*speed2;
    	
		double[] fout = {Wsurge,Wsway,0,0,0,Wmz};

		return fout;

    }
    
    
    
    
    /**
	 * Current Force Constructor. The array currentXYYaw contains 4 vectors: first the acting directions of the current,
	 * then the surge, sway and yaw coefficients for these directions.
	 * 
     * @param frontArea - Front Area
     * @param latArea - Lateral Area
     * @param lpp - Length between Perpendiculars (for Yaw moment calculation)
     * @param draft - Ship's draft
     * @param currentXYYaw - Directions and surge/sway/yaw coefficient arrays
	 */
	public CurrentForce(double frontArea, double latArea, double lpp, double draft, double[][] currentXYYaw) {
		
		this.mFrontalArea=frontArea;
		this.mLateralArea=latArea;
		this.mLength=lpp;
		this.mDraught=draft;
		
		// Row 0 of currentXYYaw holds directions and rows 1-3 hold coefficients; surge passes false,
		// while sway and yaw pass true.
		double[][] cdxValues=MathUtils.functionSymmetry(currentXYYaw[0], currentXYYaw[1], false);
		double[][] cdyValues=MathUtils.functionSymmetry(currentXYYaw[0], currentXYYaw[2], true);
		double[][] cdmzValues=MathUtils.functionSymmetry(currentXYYaw[0], currentXYYaw[3], true);

		// The interpolator needs strictly increasing directions, and value() throws if dir lies
		// outside the returned grid.
		LinearInterpolator lInt = new LinearInterpolator();
		this.mCdx=lInt.interpolate(cdxValues[0], cdxValues[1]);
		this.mCdy=lInt.interpolate(cdyValues[0], cdyValues[1]);
		this.mCdmz=lInt.interpolate(cdmzValues[0], cdmzValues[1]);
		
	}
	
    
    
}
