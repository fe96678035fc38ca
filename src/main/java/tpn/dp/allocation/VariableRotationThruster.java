/*
 * Models a thruster at fixed pitch whose rps carries the demand. A requested force becomes rps by
 * inverting the thrust formula and clamping to ±mMaxRps. Saturation compares the power at that rps
 * with mMaxPower, and the demanded force and moment follow from the clamped rps. Pitch never
 * moves: the demanded pod mirrors mPod, and setEffectivePod does nothing.
 */
package tpn.dp.allocation;

import static java.lang.Math.PI;
import static java.lang.Math.abs;
import static java.lang.Math.cos;
import static java.lang.Math.max;
import static java.lang.Math.pow;
import static java.lang.Math.signum;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

public class VariableRotationThruster extends Thruster{
    protected final double mMaxRps;
    protected final double mMaxPower;

    @Override
    public void resetPowerCoefficient() {
        mPowerCoefficient = mMaxPower;
    }

    @Override
    public void setDemandedRps(double netForce) {
        double kt = mKt.get(0, mPod);
        double rps = signum(netForce) *
            sqrt(abs(netForce) / (kt * mRho * pow(mDiameter, 4)));
        // Computes n = sign(F)·√(|F|/(Kt·ρ·D⁴)); with Kt·ρ·D⁴ = 100, F = −400 gives −2, which is
        // clamped to −1.5 if mMaxRps is 1.5. A force of 0 gives rps 0.
        mDemandedRps =  abs(rps) > mMaxRps ? rps / abs(rps) * mMaxRps : rps;
    }

    @Override
    public void setDemandedPod(double pod) {
        // The argument is ignored, so the demanded pod always equals the fixed pod.
        mDemandedPod = mPod;
    }

    @Override
    public void setEffectiveRps(double rps) {
        mRps = rps;
    }

    @Override
    public void setEffectivePod(double pod) {
    }

    //Todo esegui controllo per valori di kq negativi
    @Override
    public boolean isSaturated() {
        double kq = mKq.get(0, mPod);
        // Power 2π·ρ·Kq·|n|³·D⁵ at the demanded rps, the same ahead and astern.
        double power = 2 * PI * mRho * kq * pow(abs(mDemandedRps), 3) * pow(mDiameter, 5);
        return power > mMaxPower;
    }

    @Override
    public double getMaxPower() {
        return mMaxPower;
    }

    @Override
    public double[] getDemandedForce() {
        // Clamps again to ±mMaxRps, keeping the sign, before applying the thrust formula.
        double rps = (abs(mDemandedRps) > mMaxRps) ?
            mDemandedRps / abs(mDemandedRps) * mMaxRps : mDemandedRps;
        double kt = mKt.get(0, mPod);
        double demandedForce = mRho * abs(rps) * rps * kt * pow(mDiameter, 4);
        double[] demandedForces = new double[3];
        demandedForces[0] = demandedForce * cos(mDemandedAzimuth);
        demandedForces[1] = demandedForce * sin(mDemandedAzimuth);
        // The moment is x·Fy − y·Fx, as in Allocation's B.
        demandedForces[2] = demandedForces[1]*mPos[0] - demandedForces[0]*mPos[1];
        return demandedForces;
    }

    @Override
    public double[] getMaxForce() {
        double kq = mKq.get(0, mPod);
        // Solves the power formula for rps at the fixed pod and caps it at mMaxRps; the 0.7071
        // split and the moment rule then match VariablePitchThruster.getMaxForce.
        double rps = pow(mMaxPower / (2 * PI * mRho * kq * pow(mDiameter, 5)), 1/3.0);
        if (rps > mMaxRps)
            rps = mMaxRps;
        double kt = mKt.get(0, mPod);
        double demandedForce = mRho * abs(rps) * rps * kt * pow(mDiameter, 4);
        double[] demandedForces = new double[3];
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

    public VariableRotationThruster(double azimuth,
                              double rps,
                              double pod,
                              double rho,
                              double diameter,
                              double maxPower,
                              double[] position,
                              CoefficientsCurve kt,
                              CoefficientsCurve kq,
                              String label) {
        super(azimuth, rho, diameter, position, kt, kq, label);
        // Effective rps keeps the base class's starting value until setEffectiveRps is called.
        mPod = pod;
        mMaxRps = rps;
        double power = 2 * PI * mRho * mKq.get(0, mPod) * pow(mMaxRps, 3) * pow(mDiameter, 5);
        // Max power is the smaller of the given limit and the power at mMaxRps and the fixed pod.
        mMaxPower = (power > maxPower) ? maxPower : power;
        mPowerCoefficient = mMaxPower;
    }

    public VariableRotationThruster(double rps,
                              double pod,
                              double rho,
                              double diameter,
                              double maxPower,
                              double[] position,
                              CoefficientsCurve kt,
                              CoefficientsCurve kq,
                              String label) {
        super(rho, diameter, position, kt, kq, label);
        mPod = pod;
        mMaxRps = rps;
        double power = 2 * PI * mRho * mKq.get(0, mPod) * pow(mMaxRps, 3) * pow(mDiameter, 5);
        // Here a computed power of 0 or less also falls back to the given limit.
        mMaxPower = (power <= 0 || power > maxPower) ? maxPower : power;
        mPowerCoefficient = mMaxPower;
    }
}
