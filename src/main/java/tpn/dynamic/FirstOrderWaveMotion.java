package tpn.dynamic;

import java.util.Arrays;

import org.apache.commons.math3.analysis.interpolation.PiecewiseBicubicSplineInterpolatingFunction;
import org.apache.commons.math3.analysis.interpolation.PiecewiseBicubicSplineInterpolator;

import tpn.environment.Wave;
import tpn.support.MathUtils;

/**
 * Holds RAO surfaces over frequency and incidence angle, and turns a wave spectrum into
 * significant motion amplitudes.
 */
public class FirstOrderWaveMotion {
	
	final double mPhi; // Rotation of the Ship Body Reference Frame w.r.t. Inertial Reference Frame in Degrees
	final double[] mA; // Angle of incidence grid values in degrees (vector)
	final double[] mW; // Angular frequency grid values in rad/s (vector)
	
	final PiecewiseBicubicSplineInterpolatingFunction mRAOSurge; // RAO Surge bicubic splines surface (meters)
	final PiecewiseBicubicSplineInterpolatingFunction mRAOSway;  // RAO Sway bicubic splines surface (meters)
	final PiecewiseBicubicSplineInterpolatingFunction mRAOHeave; // RAO Heave bicubic splines surface (meters)
	final PiecewiseBicubicSplineInterpolatingFunction mRAORoll;  // RAO Roll bicubic splines surface (rad)
	final PiecewiseBicubicSplineInterpolatingFunction mRAOPitch; // RAO Pitch bicubic splines surface (rad)
	final PiecewiseBicubicSplineInterpolatingFunction mRAOYaw;   // RAO Yaw bicubic splines surface (rad)
	
	
    /**
     * Get the significant motion of the vessel for a given wave:
     * X (m), Y (m), Z(m) and X-Rotation (deg), Y-Rotation (deg) Z-Rotation (deg).
     * 
     * @param state The 6-Dof state of the vessel
     * @param wave A wave contained information about wave motion
     * @return the significant surge, sway, heave and angular roll, pitch and yaw
     */
	public double[] significantMotion(double state[], Wave wave) { //gets the significant surge, sway, heave (m) and roll, pitch, yaw (deg)
		
		double S11=0; //the area (integral) bellow the surge spectrum
		double S22=0; //the area (integral) bellow the sway spectrum
		double S33=0; //the area (integral) bellow the heave spectrum
		double S44=0; //the area (integral) bellow the roll spectrum
		double S55=0; //the area (integral) bellow the pitch spectrum
		double S66=0; //the area (integral) bellow the yaw spectrum
		
		// Incidence angle: wave direction relative to heading state[5], offset by mPhi and wrapped
		// to 0-360; it is the second spline argument.
		double mod=MathUtils.wrapTo360(wave.getDirection()-state[5]+mPhi);
		
		double[] w = wave.getOmegas();        //the frequencies of waves (in rad/s)
		double[] Sw = wave.getPowerSpectrum(); //the spectral power of waves
				
		double[] RAOxt=new double[w.length];
		double[] RAOyt=new double[w.length];
		double[] RAOzt=new double[w.length];
		double[] RAOrollt=new double[w.length];
		double[] RAOpitcht=new double[w.length];
		double[] RAOyawt=new double[w.length];
		
		for(int i = 0; i<w.length; i++){ //for every wave interval calculate the spectrum
			// Response spectrum is Sw*RAO². Argument order is (frequency, angle), matching the
			// constructor grids, and both must lie inside those grids or value() throws.
			RAOxt[i] = Sw[i]*Math.pow(mRAOSurge.value(w[i], mod), 2.0); 
			RAOyt[i] = Sw[i]*Math.pow(mRAOSway.value(w[i], mod), 2.0);
			RAOzt[i] = Sw[i]*Math.pow(mRAOHeave.value(w[i], mod), 2.0);
			RAOrollt[i] = Sw[i]*Math.pow(mRAORoll.value(w[i], mod), 2.0);
			RAOpitcht[i] = Sw[i]*Math.pow(mRAOPitch.value(w[i], mod), 2.0);
			RAOyawt[i] = Sw[i]*Math.pow(mRAOYaw.value(w[i], mod), 2.0);
		}
		
		// Trapezoid rule over adjacent frequencies; values 2 and 4 over a 0.1 rad/s step add 0.3.
		// With fewer than two frequencies every area stays 0.
		for(int i = 1; i<w.length; i++){ //for every wave interval calculate the area bellow the motion spectra using trapezoidal rule
			S11=S11+0.5*(RAOxt[i]+RAOxt[i-1])*(w[i]-w[i-1]);
			S22=S22+0.5*(RAOyt[i]+RAOyt[i-1])*(w[i]-w[i-1]);
			S33=S33+0.5*(RAOzt[i]+RAOzt[i-1])*(w[i]-w[i-1]);
			S44=S44+0.5*(RAOrollt[i]+RAOrollt[i-1])*(w[i]-w[i-1]);
			S55=S55+0.5*(RAOpitcht[i]+RAOpitcht[i-1])*(w[i]-w[i-1]);
			S66=S66+0.5*(RAOyawt[i]+RAOyawt[i-1])*(w[i]-w[i-1]);
		}
		
		//calculate the significant motions
		double Xs=2*Math.sqrt(S11);
		// Each significant amplitude is 2*sqrt(area); an area of 0.25 m² gives 1.0 m.
		double Ys=2*Math.sqrt(S22);
		double Zs=2*Math.sqrt(S33);
		// Rotational RAOs are in radians, so the result is converted to degrees: area 0.0001 gives
		// 0.02 rad, about 1.15 deg.
		double Rolls=2*Math.sqrt(S44)*180/Math.PI;
		double Pitchs=2*Math.sqrt(S55)*180/Math.PI;
		double Yaws=2*Math.sqrt(S66)*180/Math.PI;
		
		double[] output={Xs,Ys,Zs,Rolls,Pitchs,Yaws}; 
		
		return output;	
		
    }

	
	
	
    /**
     * Row i of each input holds values over dirIn at freqIn[i]. Surge, heave and pitch pass false
     * to functionSymmetry and sway, roll and yaw pass true; every row must expand to the same
     * direction grid.
     */
    public FirstOrderWaveMotion (double[] freqIn, double[] dirIn, double[][] raoSurgeInput, double[][] raoSwayInput, double[][] raoHeaveInput,
    		double[][] raoRollInput, double[][] raoPitchInput, double[][] raoYawInput, double refPsi ) {
    	    	
    	double[][] raoSurge=new double[freqIn.length][];
    	double[][] raoSway=new double[freqIn.length][];
    	double[][] raoHeave=new double[freqIn.length][];
    	double[][] raoRoll=new double[freqIn.length][];
    	double[][] raoPitch=new double[freqIn.length][];
    	double[][] raoYaw=new double[freqIn.length][];
    	
    	// Stays dirIn only when freqIn is empty; otherwise it is replaced by the expanded grid
    	// from the last row.
    	double[] dirOut=dirIn;
    	
    	for(int i = 0; i <freqIn.length; i++){
    		
    		double[][] surge = MathUtils.functionSymmetry(dirIn, raoSurgeInput[i], false);
    		raoSurge[i]=surge[1];
    		
    		double[][] sway = MathUtils.functionSymmetry(dirIn, raoSwayInput[i], true);
    		raoSway[i]=sway[1];
    		
    		double[][] heave = MathUtils.functionSymmetry(dirIn, raoHeaveInput[i], false);
    		raoHeave[i]=heave[1];
    		
    		double[][] roll = MathUtils.functionSymmetry(dirIn, raoRollInput[i], true);
    		raoRoll[i]=roll[1];
    		
    		double[][] pitch = MathUtils.functionSymmetry(dirIn, raoPitchInput[i], false);
    		raoPitch[i]=pitch[1];
    		
    		double[][] yaw = MathUtils.functionSymmetry(dirIn, raoYawInput[i], true);
    		raoYaw[i]=yaw[1];
    		dirOut=yaw[0];
    		
    	}
    	this.mPhi=refPsi;
    	// The grids are kept as copies, while the splines are built directly from freqIn and
    	// dirOut.
    	this.mW= Arrays.copyOf(freqIn, freqIn.length);
    	this.mA= Arrays.copyOf(dirOut, dirOut.length);
    	PiecewiseBicubicSplineInterpolator bis = new PiecewiseBicubicSplineInterpolator();
    	this.mRAOSurge = bis.interpolate(freqIn, dirOut, raoSurge);
    	this.mRAOSway=bis.interpolate(freqIn, dirOut, raoSway);
    	this.mRAOHeave=bis.interpolate(freqIn, dirOut, raoHeave);
    	this.mRAORoll=bis.interpolate(freqIn, dirOut, raoRoll);
    	this.mRAOPitch=bis.interpolate(freqIn, dirOut, raoPitch);
    	this.mRAOYaw=bis.interpolate(freqIn, dirOut, raoYaw);
    		
    }
}
