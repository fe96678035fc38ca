package tpn.dynamic;

import java.util.Arrays;

import org.apache.commons.math3.analysis.interpolation.PiecewiseBicubicSplineInterpolatingFunction;
import org.apache.commons.math3.analysis.interpolation.PiecewiseBicubicSplineInterpolator;

import tpn.environment.Current;
import tpn.environment.Wave;
import tpn.support.MathUtils;

/**
 * Holds mean wave drift surfaces over frequency and incidence angle, for mean drift and drift
 * damping forces.
 */
public class SecondOrderWaveForce {
	
	final double mPhi; // Rotation of the Ship Body Reference Frame w.r.t. Inertial Reference Frame in Degrees
	final double[] mA; // Angle of incidence grid values in degrees (vector)
	final double[] mW; // Angular frequency grid values in rad/s (vector)
	
	final PiecewiseBicubicSplineInterpolatingFunction mDSurge; // Mean wave drift force surge bicubic splines surface  (N)
	final PiecewiseBicubicSplineInterpolatingFunction mDSway; // Mean wave drift force sway bicubic splines surface  (N)
	final PiecewiseBicubicSplineInterpolatingFunction mDYaw; // Mean wave drift force yaw momentum bicubic splines surface
	
	
	public double[] getMeanDriftForce(double sta[], Wave wave){
		
		// Each sum omits the 0.5 of the trapezoid rule, so it equals twice the area under drift
		// times spectrum.
		double S1=0; 
		double S2=0;
		double S6=0;
		
		// Same incidence angle as the spline grid uses: wave direction minus heading plus mPhi,
		// wrapped to 0-360.
		double mod=MathUtils.wrapTo360(wave.getDirection()-sta[5]+mPhi);
		double[] c = wave.getOmegas();
		double[] spec = wave.getPowerSpectrum();

		for(int i = 1; i<c.length; i++) {
			S1=(this.mDSurge.value(c[i], mod)*spec[i] + this.mDSurge.value(c[i-1], mod)*spec[i-1])*(c[i]-c[i-1])+S1;
			S2=(this.mDSway.value(c[i], mod)*spec[i] + this.mDSway.value(c[i-1], mod)*spec[i-1])*(c[i]-c[i-1])+S2;
			S6=(this.mDYaw.value(c[i], mod)*spec[i] + this.mDYaw.value(c[i-1], mod)*spec[i-1])*(c[i]-c[i-1])+S6;
		}
			
		double meanDriftFx=S1;
		double meanDriftFy=S2;
		double meanDriftMz=S6;
		
		double[] res= {meanDriftFx, meanDriftFy, 0, 0, 0, meanDriftMz};
		
		return res;

		
	}
	
	
	
    /**
     * Get the drift damping force of the vessel.
     * 
     * @param sta The 6-Dof state of the vessel
     * @param vel The velocity of the vessel
     * @param wave A wave contained information about wave motion
     * @param cur A current contained information about sea currents
     * @param K divisor applied to the damping coefficients
     * @return [Fx, Fy, 0, 0, 0, Mz] the drift damping force 
     */
	public double[] getDriftDampingForce(double sta[], double vel[], Wave wave, Current cur, double K) {
		
		double C11=0;
		double C12=0;

		double C21=0;
		double C22=0;

		double C61=0;
		double C62=0;
		
		
		double[] w = wave.getOmegas();        //the frequencies of waves (in rad/s)
		double[] Sw = wave.getPowerSpectrum(); //the spectral power of waves
		
		double mod=MathUtils.wrapTo360(wave.getDirection()-sta[5]+mPhi);
		
		// index of the incidence angle grid cell containing mod
		int ind = Arrays.binarySearch(this.mA, mod);
        // A miss returns -(insertion point)-1, so -ind-2 is the grid point just below mod: with mA
        // {0,30,60} and mod 45, ind is -3 and i is 1. mod must satisfy mA[0] <= mod < last mA, or
        // i or i+1 leaves the array.
        int i = (ind < 0)? -ind - 2 : ind;
		
        double dfdwsurge = 0;
        double dfdwsway = 0;
        double dfdwyaw = 0;

        double dfdbsurge = 0;
        double dfdbsway = 0;
        double dfdbyaw = 0;

        
		// Starts at 1 because every step uses the pair j-1, j; fewer than two frequencies leave
		// all coefficients 0.
		for(int j = 1; j<w.length; j++) {
			
			// derivatives with respect to the incidence angle (per radian)
			double df2 = this.mDSurge.value(w[j], this.mA[i+1]);
			double df1 = this.mDSurge.value(w[j], this.mA[i]);
			// Finite difference across the grid cell containing mod, taken at w[j] and expressed
			// per radian.
			dfdbsurge = (df2-df1)/Math.toRadians(this.mA[i+1]-this.mA[i]);
						
			df2 = this.mDSway.value(w[j], this.mA[i+1]);
			df1 = this.mDSway.value(w[j], this.mA[i]);
			dfdbsway = (df2-df1)/Math.toRadians(this.mA[i+1]-this.mA[i]);

			df2 = this.mDYaw.value(w[j], this.mA[i+1]);
			df1 = this.mDYaw.value(w[j], this.mA[i]);
			dfdbyaw = (df2-df1)/Math.toRadians(this.mA[i+1]-this.mA[i]);
			
			// derivatives with respect to the frequency
			dfdwsurge = (this.mDSurge.value(w[j], mod)-this.mDSurge.value(w[j-1], mod))/(w[j]-w[j-1]);
			dfdwsway = (this.mDSway.value(w[j], mod)-this.mDSway.value(w[j-1], mod))/(w[j]-w[j-1]);
			dfdwyaw = (this.mDYaw.value(w[j], mod)-this.mDYaw.value(w[j-1], mod))/(w[j]-w[j-1]);
			
			// As in the mean drift, the 0.5 of the trapezoid rule is omitted. Every term is
			// divided by K, so K must be nonzero.
			C11 -= 2*dfdbsurge/K*((w[j]*Sw[j]+w[j-1]*Sw[j-1])*(w[j]-w[j-1]));
			C21 -= 2*dfdbsway/K*((w[j]*Sw[j]+w[j-1]*Sw[j-1])*(w[j]-w[j-1]));
			C61 -= 2*dfdbyaw/K*((w[j]*Sw[j]+w[j-1]*Sw[j-1])*(w[j]-w[j-1]));
			
			C12 +=  4/K*((w[j]*Sw[j]*this.mDSurge.value(w[j], mod)+w[j-1]*Sw[j-1]*this.mDSurge.value(w[j-1], mod)))*(w[j]-w[j-1])
					+ dfdwsurge/K*((w[j]*w[j]*Sw[j]+w[j-1]*w[j-1]*Sw[j-1]))*(w[j]-w[j-1]);
			C22 +=  4/K*((w[j]*Sw[j]*this.mDSway.value(w[j], mod)+w[j-1]*Sw[j-1]*this.mDSway.value(w[j-1], mod)))*(w[j]-w[j-1])
					+ dfdwsway/K*((w[j]*w[j]*Sw[j]+w[j-1]*w[j-1]*Sw[j-1]))*(w[j]-w[j-1]);
			C62 +=  4/K*((w[j]*Sw[j]*this.mDYaw.value(w[j], mod)+w[j-1]*Sw[j-1]*this.mDYaw.value(w[j-1], mod)))*(w[j]-w[j-1])
					+ dfdwyaw/K*((w[j]*w[j]*Sw[j]+w[j-1]*w[j-1]*Sw[j-1]))*(w[j]-w[j-1]);
			
		}
		
		
        // Unlike mod, this angle leaves out mPhi.
        double phid=Math.toRadians(MathUtils.wrapTo360(wave.getDirection()-sta[5]));
        // The current is sampled at depth 0 here, whereas CurrentForce samples it at half the
        // draught.
        double meanVel = cur.getMeanVelocity(0);
        double psirad=Math.toRadians(MathUtils.wrapTo360(cur.getDirection(0)-sta[5]));
        

        // Current components along body axes minus vessel velocity give the relative flow.
        double urel = meanVel*Math.cos(psirad)-vel[0];
        double vrel = meanVel*Math.sin(psirad)-vel[1];
        
        double forceSurge = urel*(Math.cos(phid)*C12+Math.sin(phid)*C11) + vrel*(Math.sin(phid)*C12-Math.cos(phid)*C11);
		double forceSway = urel*(Math.cos(phid)*C22+Math.sin(phid)*C21) + vrel*(Math.sin(phid)*C22-Math.cos(phid)*C21);
		double forceYaw = urel*(Math.cos(phid)*C62+Math.sin(phid)*C61) + vrel*(Math.sin(phid)*C62-Math.cos(phid)*C61);
		
		double[] output={forceSurge, forceSway, 0, 0, 0, forceYaw};
		
		return output;
				
	}
	

	
	
  	
    /**
     * Same layout as the motion RAOs: row i spans dirIn at freqIn[i]. Surge passes false, sway and
     * yaw pass true, and the yaw result supplies the shared angle grid.
     */
    public SecondOrderWaveForce (double[] freqIn, double[] dirIn, double[][] mwssfxdotInput, double[][] mwssfydotInput, double[][] mwssmzdotInput, double refPsi) {
    	    	
	
    	double[][] dSurge=new double[freqIn.length][];
    	double[][] dSway=new double[freqIn.length][];
    	double[][] dYaw=new double[freqIn.length][];

    	double[] dirOut=dirIn;
    	
    	for(int i = 0; i <freqIn.length; i++){
    	   		
    		double[][] mdrssfx = MathUtils.functionSymmetry(dirIn, mwssfxdotInput[i], false);
    		dSurge[i]=mdrssfx[1];
    		
    		double[][] mdrssfy = MathUtils.functionSymmetry(dirIn, mwssfydotInput[i], true);
    		dSway[i]=mdrssfy[1];
    		
    		double[][] mdrssmz = MathUtils.functionSymmetry(dirIn, mwssmzdotInput[i], true);
    		dYaw[i]=mdrssmz[1];
    		dirOut=mdrssmz[0];
    	  				
    	}
    	this.mPhi=refPsi;
    	this.mW= Arrays.copyOf(freqIn, freqIn.length);
    	this.mA= Arrays.copyOf(dirOut, dirOut.length);
    	PiecewiseBicubicSplineInterpolator bis = new PiecewiseBicubicSplineInterpolator();
    	this.mDSurge = bis.interpolate(freqIn, dirOut, dSurge);
    	this.mDSway = bis.interpolate(freqIn, dirOut, dSway);
    	this.mDYaw = bis.interpolate(freqIn, dirOut, dYaw);
     			
    }
}
