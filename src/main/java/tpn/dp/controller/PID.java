/*
 * Discrete PID controller: nextState turns one error sample into a control action. The action is a
 * proportional term, plus the error's derivative passed through a first-order low-pass Dynamic,
 * plus an integral that grows only while the sum without this step's integral stays inside the
 * anti-windup limits. The previous error and the accumulated integral carry over between calls,
 * and the setters can seed them or change gains and limits.
 */
package tpn.dp.controller;

import tpn.dp.filter.Dynamic;
import tpn.matrix.MatrixOperators;

public class PID {

    /**
     * Arguments come minimum first; the limits only gate integration in nextState and never clamp
     * the returned value.
     */
    public void setAntiWindup(double mMinimumControllAction, double mMaximumControllAction) {
        this.mMaximumControllAction = mMaximumControllAction;
        this.mMinimumControllAction = mMinimumControllAction;
    }

    public void setPreviousError(double mPreviousError) {
        this.mPreviousError = mPreviousError;
    }

    /**
     * The stored value is already multiplied by the integral gain, so this seeds the integral term
     * in output units.
     */
    public void setInitialCondition(double mAccumulatedError) {
        this.mAccumulatedError = mAccumulatedError;
    }

    public void setControlGains(double mProportionalGain, double mIntegralGain, double mDerivativeGain) {
        this.mProportionalGain = mProportionalGain;
        this.mIntegralGain = mIntegralGain;
        this.mDerivativeGain = mDerivativeGain;
    }
    
    public double[] getControlGains() {
        return new double[] {
            this.mProportionalGain,
            this.mIntegralGain,
            this.mDerivativeGain
        };
    }

    /**
     * The derivative divides by mTimeStep, so the time step must be nonzero; the filter returns
     * its state from before the update, so the derivative term lags one sample and is 0 on the
     * first call.
     */
    public double nextState(double error) {
        // Proportional action
        double mProportionalAction = this.mProportionalGain*error;

        // Derivative on error
        double mDerivativeOnError = (error - this.mPreviousError)/this.mTimeStep;

        // Filtered derivative on error
        double mFilteredDerivativeOnError = this.mDerivativeFilter.nextState(this.mDerivativeGain*mDerivativeOnError);

        // Integrate only while the control action stays within the anti-windup limits
        double mConditionalIntegralAction = 0;
        // The test uses the accumulated value from before this step and excludes the limits
        // themselves; with limits of ±1, proportional gain 2, error 1 and nothing accumulated, the
        // sum is 2, nothing integrates and 2 is returned.
        if (this.mMinimumControllAction < (mProportionalAction + mFilteredDerivativeOnError + this.mAccumulatedError) && (mProportionalAction + mFilteredDerivativeOnError + this.mAccumulatedError) < this.mMaximumControllAction) {
            mConditionalIntegralAction = error*this.mTimeStep;
        }

        // Scaled integral
        double mScaledIntegralAction = this.mIntegralGain*mConditionalIntegralAction;

        // Control action
        double mU = mProportionalAction + mFilteredDerivativeOnError + mScaledIntegralAction + this.mAccumulatedError;

        // Save previous error
        this.mPreviousError = error;

        // Accumulated error (integration)
        this.mAccumulatedError += mScaledIntegralAction;

        // mU already holds this step's integral increment, so it equals the proportional and
        // derivative terms plus the updated mAccumulatedError.
        return mU;
    }

    public PID() {
        this.mCutoffFreq = 1.5707963267949;
        this.mDerivativeFilter = tpn.dp.filter.Utils.firstOrderLowPassFilter(null, this.mCutoffFreq, 0.0);
        this.mTimeStep = 0;
        this.mProportionalGain = 0;
        this.mIntegralGain = 0;
        this.mDerivativeGain = 0;
        this.mPreviousError = 0;
        this.mAccumulatedError = 0;
        // ±Double.MAX_VALUE keeps integration on for any finite sum.
        this.mMaximumControllAction = Double.MAX_VALUE;
        this.mMinimumControllAction = -this.mMaximumControllAction;
    }

    public PID(MatrixOperators operators, double proportionalGain, double integralGain, double derivativeGain, double timeStep) {
        this.mCutoffFreq = 1.5707963267949;
        this.mDerivativeFilter = tpn.dp.filter.Utils.firstOrderLowPassFilter(operators, this.mCutoffFreq, timeStep);
        this.mTimeStep = timeStep;
        this.mProportionalGain = proportionalGain;
        this.mIntegralGain = integralGain;
        this.mDerivativeGain = derivativeGain;
        this.mPreviousError = 0;
        this.mAccumulatedError = 0;
        this.mMaximumControllAction = Double.MAX_VALUE;
        this.mMinimumControllAction = -this.mMaximumControllAction;
    }

    private final double mCutoffFreq;  
    private final Dynamic mDerivativeFilter;
    private final double mTimeStep;
    private double mProportionalGain;
    private double mIntegralGain;
    private double mDerivativeGain;
    private double mPreviousError;
    private double mAccumulatedError;
    private double mMaximumControllAction;
    private double mMinimumControllAction;
}
