/*
 * Derives PID gains by pole placement from a natural frequency, a damping ratio and two scaling
 * factors, then builds the PID for the given time step.
 */
package tpn.dp.controller;

import tpn.matrix.MatrixOperators;

public class Utils {

    public static PID polePlacementPID(MatrixOperators operators, double naturalFreq, double dampingRatio, double zetaFactor, double alphaFactor, double timeStep) {
        // For example, naturalFreq 2 with the other three factors 1 gives gains 12, 8 and 6.
        double proportionalGain = alphaFactor*(1 + 2*zetaFactor*Math.pow(dampingRatio, 2))*Math.pow(naturalFreq, 2);
        double integralGain = alphaFactor*zetaFactor*dampingRatio*Math.pow(naturalFreq, 3);
        double derivativeGain = alphaFactor*(2 + zetaFactor)*dampingRatio*naturalFreq;
        return new PID(operators, proportionalGain, integralGain, derivativeGain, timeStep);
    }
}
