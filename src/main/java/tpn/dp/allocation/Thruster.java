/*
 * Holds the state every thruster kind shares: density, diameter, position, force and power curves,
 * a fixed or free azimuth, demanded and effective setpoints, an active flag, and the power
 * coefficient that Allocation uses as its weight. Subclasses decide how a force value becomes
 * demanded rps or pitch, when power saturates, and what force results. The constructor taking an
 * azimuth makes a fixed-direction thruster; the one without makes an azimuthing thruster starting
 * at azimuth 0.
 */
package tpn.dp.allocation;

import java.util.Arrays;

public abstract class Thruster {
    protected double mPowerCoefficient;
    protected final boolean mVariableAzimuth;
    protected final double mRho;                //water density
    protected final double mDiameter;
    protected final double[] mPos;
    protected final CoefficientsCurve mKt;
    protected final CoefficientsCurve mKq;
    protected double mAzimuth;
    protected double mDemandedAzimuth;
    protected double mDemandedRps;
    protected double mDemandedPod;
    protected double mRps;
    protected double mPod;                      //pitch/diameter
    protected boolean mActive;
    protected final String mLabel;

    /**
     * Allocation uses this count to size its matrices, giving two columns to each azimuthing
     * thruster.
     */
    public static int countAzimuthalThrusters (Thruster[] thrusters) {
        int count = 0;
        for (Thruster t : thrusters)
            if (t.mVariableAzimuth)
                count++;
        return count;
    }

    public abstract void resetPowerCoefficient();
    public abstract void setDemandedRps(double rps);
    public abstract void setDemandedPod(double pod);
    public abstract void setEffectiveRps(double rps);
    public abstract void setEffectivePod(double pod);
    public abstract boolean isSaturated();
    public abstract double getMaxPower();
    public abstract double[] getDemandedForce();
    public abstract double[] getMaxForce();

    public double getPowerCoefficient() {
        return mPowerCoefficient;
    }

    public double getDemandedRps() {
        return mDemandedRps;
    }

    public double getDemandedPod() {
        return mDemandedPod;
    }

    public double getDemandedAzimuth() {
        return mDemandedAzimuth;
    }

    public double getEffectiveRps ()          {
        return mRps;
    }

    public double getEffectivePod ()          {
        return mPod;
    }

    public double getEffectiveAzimuth() {
        return mAzimuth;
    }

    public String getLabel () {
        return mLabel;
    }

    public void setPowerCoefficient(double powerCoefficient) {
        mPowerCoefficient = powerCoefficient;
    }

    /**
     * A fixed-direction thruster ignores the argument and keeps its installed azimuth, as it also
     * does in setEffectiveAzimuth.
     */
    public void setDemandedAzimuth (double azimuth) {
        mDemandedAzimuth = (mVariableAzimuth) ? azimuth : mAzimuth;
    }

    public void setEffectiveAzimuth (double azimuth) {
        mAzimuth = (mVariableAzimuth) ? azimuth : mAzimuth;
    }

    /**
     * Only thrusters reporting active enter the solve in Allocation.
     */
    public boolean isActive() {
        return mActive;
    }

    public void active(boolean active) {
        mActive = active;
    }

    public Thruster(double azimuth,
                    double rho,
                    double diameter,
                    double[] position,
                    CoefficientsCurve kt,
                    CoefficientsCurve kq,
                    String label) {
        mAzimuth = azimuth;
        mDemandedAzimuth = mAzimuth;
        mDemandedRps = 0;
        mDemandedPod = 0;
        // Effective rps and pod start at the smallest positive normal double rather than zero; the
        // shown subclasses overwrite one or both.
        mPod = Double.MIN_NORMAL;
        mRps = Double.MIN_NORMAL;
        mVariableAzimuth = false;
        mRho = rho;
        mDiameter = diameter;
        // The position is copied, and its indexes 0 and 1 serve as x and y in every moment term.
        mPos = Arrays.copyOf(position, position.length);
        mKt = kt;
        mKq = kq;
        mLabel = label;
        mActive = true;
    }

    public Thruster(double rho,
                    double diameter,
                    double[] position,
                    CoefficientsCurve kt,
                    CoefficientsCurve kq,
                    String label) {
        mAzimuth = 0;
        mDemandedAzimuth = 0;
        mDemandedRps = 0;
        mDemandedPod = 0;
        mRps = Double.MIN_NORMAL;
        mPod = Double.MIN_NORMAL;
        mVariableAzimuth = true;
        mRho = rho;
        mDiameter = diameter;
        mPos = Arrays.copyOf(position, position.length);
        mKt = kt;
        mKq = kq;
        mLabel = label;
        mActive = true;
    }
}
