/*
 * Models a thruster at fixed rps whose pitch/diameter ratio carries the demand. A requested force
 * becomes the lowest pitch reaching it, found by stepping in mPodStep increments. Power at that
 * pitch is checked against mMaxPower, and getDemandedForce trims a saturated pitch before
 * reporting the force and moment. Curves are evaluated with rps 0.
 */
package tpn.dp.allocation;

import static java.lang.Math.PI;
import static java.lang.Math.abs;
import static java.lang.Math.cos;
import static java.lang.Math.max;
import static java.lang.Math.pow;
import static java.lang.Math.signum;
import static java.lang.Math.sin;

public class VariablePitchThruster extends Thruster{
    protected final double mPodStep;
    protected final double mMaxPod;
    protected final double mMaxPower;

    @Override
    public void resetPowerCoefficient() {
        mPowerCoefficient = mMaxPower;
    }
    
    @Override
    public void setDemandedRps(double rps) {
        // The argument is ignored, so the demanded rps is always the fixed rps.
        mDemandedRps = mRps;
    }

    @Override
    public void setDemandedPod(double netForce) {
        double totalForce = 0, pod = 0;
        //We get the lowest pod capable of producing netForce
        //Todo use inversion of table function
        while (abs(totalForce) < abs(netForce) && abs(pod) <= mMaxPod) {
            pod += netForce / abs(netForce) * mPodStep;
            double kt = mKt.get(0, pod);
            totalForce =  mRho * abs(mRps) * mRps * kt * pow(mDiameter,4);
        }
        mDemandedPod = pod;
    }

    /**
     * Rps stays fixed, so the effective value is never updated here.
     */
    @Override
    public void setEffectiveRps(double rps) {
    }

    @Override
    public void setEffectivePod(double pod) {
        mPod = pod;
    }


    @Override
    public boolean isSaturated() {
        // Power 2π·ρ·Kq·n³·D⁵ uses the fixed rps and the demanded pod, not the effective pod.
        double kq = mKq.get(0, mDemandedPod);
         double power = 2 * PI * mRho * kq * pow(mRps, 3) * pow(mDiameter, 5);
        return power > mMaxPower;
    }

    @Override
    public double getMaxPower() {
        return mMaxPower;
    }

    @Override
    public double[] getDemandedForce() {
        // Rps is fixed, so power is limited by pitch: a saturated demanded pitch steps back
        // towards 0 by mPodStep until its power is within mMaxPower.
        while (isSaturated() && abs(mDemandedPod) >= mPodStep)
            mDemandedPod -= signum(mDemandedPod) * mPodStep;
        // The loop above changes mDemandedPod as a side effect, so after allocate a saturated
        // thruster keeps the trimmed pitch. The moment is x·Fy − y·Fx, as in Allocation's B.
        double rps = mRps;
        double kt = mKt.get(0, mDemandedPod);
        double demandedForce = mRho * abs(rps) * rps * kt * pow(mDiameter, 4);
        double[] demandedForces = new double[3];
        demandedForces[0] = demandedForce * cos(mDemandedAzimuth);
        demandedForces[1] = demandedForce * sin(mDemandedAzimuth);
        demandedForces[2] = demandedForces[1]*mPos[0] - demandedForces[0]*mPos[1];
        return demandedForces;
    }

    @Override
    public double[] getMaxForce() {
        double kq = mKq.get(0, mMaxPod);
        // Solves the power formula for rps at mMaxPod, n = (P/(2π·ρ·Kq·D⁵))^(1/3); the thrust at
        // that rps and pitch is reported as the maximum.
        double rps = pow(mMaxPower / (2 * PI * mRho * kq * pow(mDiameter, 5)), 1/3.0);
        double kt = mKt.get(0, mMaxPod);
        double demandedForce = mRho * abs(rps) * rps * kt * pow(mDiameter, 4);
        double[] demandedForces = new double[3];
        // An azimuthing thruster reports the same fraction 0.7071 of thrust on both axes, and the
        // larger of F·x and F·y as its moment.
        if (mVariableAzimuth) {
            demandedForces[0] = demandedForce * 0.7071; //todo usare coefficiente
            demandedForces[1] = demandedForce * 0.7071;
            demandedForces[2] = max(demandedForce*mPos[0],demandedForce*mPos[1]);
        } else {
            demandedForces[0] = abs(demandedForce * cos(mAzimuth));
            demandedForces[1] = abs(demandedForce * sin(mAzimuth));
            demandedForces[2] = demandedForces[1]*mPos[0] - demandedForces[0]*mPos[1];
        }
        return demandedForces;
    }

    public VariablePitchThruster(double azimuth,
                              double rps,
                              double pod,
                              double rho,
                              double diameter,
                              double maxPower,
                              double[] position,
                              PolynomialCurve kt,
                              PolynomialCurve kq,
                              String label) {
        super(azimuth, rho, diameter, position, kt, kq, label);
        mRps = rps;
        mPodStep = .001;
        mPod = mPodStep;
        mMaxPod = pod;
        double power = 2 * PI * mRho * mKq.get(0, mMaxPod) * pow(mRps, 3) * pow(mDiameter, 5);
        // Max power is the smaller of the given limit and the power at max pod and fixed rps; with
        // a limit of 1000 and a curve power of 800, it is 800.
        mMaxPower = (power > maxPower) ? maxPower : power;
        mPowerCoefficient = mMaxPower;
    }

    public VariablePitchThruster(double rps,
                              double pod,
                              double rho,
                              double diameter,
                              double maxPower,
                              double[] position,
                              PolynomialCurve kt,
                              PolynomialCurve kq,
                              String label) {
        super(rho, diameter, position, kt, kq, label);
        mRps = rps;
        mPodStep = .001;
        mPod = mPodStep;
        mMaxPod = pod;
        double power = 2 * PI * mRho * mKq.get(0, mMaxPod) * pow(mRps, 3) * pow(mDiameter, 5);
        mMaxPower = (power > maxPower) ? maxPower : power;
        mPowerCoefficient = mMaxPower;
    }
}
