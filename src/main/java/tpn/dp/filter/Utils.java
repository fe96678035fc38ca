/*
 * Builds discrete linear filters as Dynamic objects. Each method writes forward-Euler state-space
 * matrices for one transfer function, then passes them to the Dynamic constructor, whose nextState
 * advances one sample per call. All matrices are created and combined through the caller's
 * MatrixOperators, so the matrix type stays generic.
 */
package tpn.dp.filter;

import tpn.matrix.MatrixOperators;

public class Utils {

    /**
     * With w = cutoffFreq and dt = timeStep, the update is x(k+1) = (1 - w dt) x(k) + w dt u(k)
     * and the output is x(k); the recursion only decays when 0 < w dt < 2. For w = 2 and dt = 0.1
     * the entries are 0.8 and 0.2, and a unit step gives outputs 0, 0.2, 0.36; with dt = 0 the
     * state never moves.
     */
    public static <Matrix> Dynamic<Matrix> firstOrderLowPassFilter(MatrixOperators<Matrix> operators, double cutoffFreq, double timeStep) {
        // State space representation
        Matrix I = operators.createZeroMatrix(1, 1);
        Matrix F = operators.createZeroMatrix(1, 1);
        Matrix H = operators.createZeroMatrix(1, 1);
        // L stays zero, so the output is the state from before the update and lags the input by
        // one sample.
        Matrix L = operators.createZeroMatrix(1, 1);

        // Forward Euler discretization
        operators.setValue(I, 0, 0, 1 - cutoffFreq*timeStep);
        operators.setValue(F, 0, 0, cutoffFreq*timeStep);
        operators.setValue(H, 0, 0, 1.0);

        return new Dynamic<>(operators, I, F, H, L);
    }

    public static <Matrix> Dynamic<Matrix> secondOrderLowPassFilter(MatrixOperators<Matrix> operators, double naturalFreq, double dampingRatio, double timeStep) {
        // State space representation
        Matrix I = operators.createZeroMatrix(2, 2);
        Matrix F = operators.createZeroMatrix(2, 1);
        Matrix H = operators.createZeroMatrix(1, 2);
        // The square-root argument below is a + sqrt(a^2 + 1) with a = 2 dampingRatio^2 - 1, which
        // is positive for any damping ratio, so the scaled frequency is always real; for
        // dampingRatio 1 it is about 1.554 times naturalFreq.
        Matrix L = operators.createZeroMatrix(1, 1);

        // Frequency scaled from the natural frequency and the damping ratio
        double dampedNaturalFreq = naturalFreq*Math.sqrt(2*Math.pow(dampingRatio, 2)-1 + Math.sqrt(4*Math.pow(dampingRatio, 4) - 4*Math.pow(dampingRatio, 2) + 2));

        // Forward Euler discretization of the controllable canonical form
        operators.setValue(I, 0, 0, 1);
        // The update is x1' = x1 + dt x2 and x2' = x2 + dt(-w^2 x1 - 2 dampingRatio w x2 + w^2 u),
        // with output x1; a fixed point has x2 = 0 and x1 = u, so a constant input passes with
        // gain 1.
        operators.setValue(I, 0, 1, timeStep);
        operators.setValue(I, 1, 0, -Math.pow(dampedNaturalFreq, 2)*timeStep);
        operators.setValue(I, 1, 1, 1 - 2*dampingRatio*dampedNaturalFreq*timeStep);

        operators.setValue(F, 1, 0, Math.pow(dampedNaturalFreq, 2)*timeStep);

        // Output of interest from state and input
        operators.setValue(H, 0, 0, 1.0);

        return new Dynamic<>(operators, I, F, H, L);
    }
    
    /**
     * This is forward Euler of (s^2 + 2 d w s + w^2)/(s^2 + 2 w s + w^2), with w = notchFreq and d
     * = dampingRatio. The poles always use damping 1, and d enters only the output row, so the
     * continuous model has gain d at w; when d = 1, H is zero and the output equals the input.
     */
    public static <Matrix> Dynamic<Matrix> secondOrderNotchFilter(MatrixOperators<Matrix> operators, double notchFreq, double dampingRatio, double timeStep) {
        // State space representation
        Matrix I = operators.createZeroMatrix(2, 2);
        Matrix F = operators.createZeroMatrix(2, 1);
        Matrix H = operators.createZeroMatrix(1, 2);
        Matrix L = operators.createZeroMatrix(1, 1);

        // Forward Euler discretization of the controllable canonical form
        operators.setValue(I, 0, 0, 1);
        operators.setValue(I, 0, 1, timeStep);
        operators.setValue(I, 1, 0, -Math.pow(notchFreq, 2)*timeStep);
        operators.setValue(I, 1, 1, 1 - 2*notchFreq*timeStep);

        operators.setValue(F, 1, 0, timeStep);

        operators.setValue(H, 0, 1, 2*notchFreq*(dampingRatio-1));
        
        // L = 1 passes the input straight through with no lag; at a fixed point x2 = 0, so a
        // constant input keeps gain 1.
        operators.setValue(L, 0, 0, 1.0);
        
        return new Dynamic<>(operators, I, F, H, L);
    }

    /**
     * y1 to y6 are the expanded coefficients of (s + freqZpole1)^2 (s + freqZzero1)^2 (s +
     * freqZzero2)^2, so every pole is a real double pole.
     */
    public static <Matrix> Dynamic<Matrix> sixthOrderNotchFilter(MatrixOperators<Matrix> operators, double freqZpole1, double freqZzero1, double freqZzero2, double dampZzero, double timeStep) {
        // Denominator coefficients
        double y1 = 2*freqZpole1 + 2*freqZzero1 + 2*freqZzero2;
        double y2 = Math.pow(freqZpole1, 2) + 4*freqZpole1*freqZzero1 + 4*freqZpole1*freqZzero2 + Math.pow(freqZzero1, 2) + 4*freqZzero1*freqZzero2 + Math.pow(freqZzero2, 2);
        double y3 = 2*Math.pow(freqZpole1, 2)*freqZzero1 + 2*Math.pow(freqZpole1, 2)*freqZzero2 + 2*freqZpole1*Math.pow(freqZzero1, 2) + 8*freqZpole1*freqZzero1*freqZzero2 + 2*freqZpole1*Math.pow(freqZzero2, 2) + 2*Math.pow(freqZzero1, 2)*freqZzero2 + 2*freqZzero1*Math.pow(freqZzero2, 2);
        double y4 = Math.pow(freqZpole1, 2)*Math.pow(freqZzero1, 2) + 4*Math.pow(freqZpole1, 2)*freqZzero1*freqZzero2 + Math.pow(freqZpole1, 2)*Math.pow(freqZzero2, 2) + 4*freqZpole1*Math.pow(freqZzero1, 2)*freqZzero2 + 4*freqZpole1*freqZzero1*Math.pow(freqZzero2, 2) + Math.pow(freqZzero1, 2)*Math.pow(freqZzero2, 2);
        double y5 = 2*Math.pow(freqZpole1, 2)*Math.pow(freqZzero1, 2)*freqZzero2 + 2*Math.pow(freqZpole1, 2)*freqZzero1*Math.pow(freqZzero2, 2) + 2*freqZpole1*Math.pow(freqZzero1, 2)*Math.pow(freqZzero2, 2);
        double y6 = Math.pow(freqZpole1, 2)*Math.pow(freqZzero1, 2)*Math.pow(freqZzero2, 2);
        
        // Numerator coefficients
        double w1 = 2*freqZpole1*dampZzero - 2*freqZzero1 - 2*freqZzero2 - 2*freqZpole1 + 2*freqZzero1*dampZzero + 2*freqZzero2*dampZzero;
        // Each w term is the numerator coefficient minus the denominator coefficient of the same
        // power, so L = 1 together with the H row rebuilds the full numerator. For example, w1 =
        // 2(dampZzero - 1)(freqZpole1 + freqZzero1 + freqZzero2), and w1 to w5 all vanish when
        // dampZzero = 1, which makes the filter a pass-through.
        double w2 = 4*freqZpole1*freqZzero1*Math.pow(dampZzero, 2) - 4*freqZpole1*freqZzero2 - 4*freqZzero1*freqZzero2 - 4*freqZpole1*freqZzero1 + 4*freqZpole1*freqZzero2*Math.pow(dampZzero, 2) + 4*freqZzero1*freqZzero2*Math.pow(dampZzero, 2);
        double w3 = 2*Math.pow(freqZpole1, 2)*freqZzero1*dampZzero - 2*Math.pow(freqZpole1, 2)*freqZzero1 + 2*Math.pow(freqZpole1, 2)*freqZzero2*dampZzero - 2*Math.pow(freqZpole1, 2)*freqZzero2 + 2*freqZpole1*Math.pow(freqZzero1, 2)*dampZzero - 2*freqZpole1*Math.pow(freqZzero1, 2) + 8*freqZpole1*freqZzero1*freqZzero2*Math.pow(dampZzero, 3) - 8*freqZpole1*freqZzero1*freqZzero2 + 2*freqZpole1*Math.pow(freqZzero2, 2)*dampZzero - 2*freqZpole1*Math.pow(freqZzero2, 2) + 2*Math.pow(freqZzero1, 2)*freqZzero2*dampZzero - 2*Math.pow(freqZzero1, 2)*freqZzero2 + 2*freqZzero1*Math.pow(freqZzero2, 2)*dampZzero - 2*freqZzero1*Math.pow(freqZzero2, 2);
        double w4 = 4*Math.pow(freqZpole1, 2)*freqZzero1*freqZzero2*Math.pow(dampZzero, 2) - 4*Math.pow(freqZpole1, 2)*freqZzero1*freqZzero2 + 4*freqZpole1*Math.pow(freqZzero1, 2)*freqZzero2*Math.pow(dampZzero, 2) - 4*freqZpole1*Math.pow(freqZzero1, 2)*freqZzero2 + 4*freqZpole1*freqZzero1*Math.pow(freqZzero2, 2)*Math.pow(dampZzero, 2) - 4*freqZpole1*freqZzero1*Math.pow(freqZzero2, 2);
        double w5 = 2*freqZpole1*Math.pow(freqZzero1, 2)*Math.pow(freqZzero2, 2)*dampZzero - 2*Math.pow(freqZpole1, 2)*freqZzero1*Math.pow(freqZzero2, 2) - 2*Math.pow(freqZpole1, 2)*Math.pow(freqZzero1, 2)*freqZzero2 - 2*freqZpole1*Math.pow(freqZzero1, 2)*Math.pow(freqZzero2, 2) + 2*Math.pow(freqZpole1, 2)*freqZzero1*Math.pow(freqZzero2, 2)*dampZzero + 2*Math.pow(freqZpole1, 2)*Math.pow(freqZzero1, 2)*freqZzero2*dampZzero;
        // w6 serves as both the input gain in F and the feedthrough in L.
        double w6 = 1;

        // State space representation (controllable canonical form)
        Matrix I = operators.createZeroMatrix(6, 6);
        Matrix F = operators.createZeroMatrix(6, 1);
        Matrix H = operators.createZeroMatrix(1, 6);
        Matrix L = operators.createZeroMatrix(1, 1);

        // Ones on the superdiagonal
        operators.setValue(I, 0, 1, 1);
        operators.setValue(I, 1, 2, 1);
        operators.setValue(I, 2, 3, 1);
        operators.setValue(I, 3, 4, 1);
        operators.setValue(I, 4, 5, 1);
        
        // Last row holds the negated denominator coefficients
        operators.setValue(I, 5, 0, -y6);
        operators.setValue(I, 5, 1, -y5);
        operators.setValue(I, 5, 2, -y4);
        operators.setValue(I, 5, 3, -y3);
        operators.setValue(I, 5, 4, -y2);
        operators.setValue(I, 5, 5, -y1);
        
        operators.setValue(F, 5, 0, w6);
        
        // Output row holds the numerator coefficients
        operators.setValue(H, 0, 0, 0);
        // H(0,0) stays zero, so no constant term is added; a fixed point leaves only the first
        // state nonzero, giving gain 1 for constant input.
        operators.setValue(H, 0, 1, w5);
        operators.setValue(H, 0, 2, w4);
        operators.setValue(H, 0, 3, w3);
        operators.setValue(H, 0, 4, w2);
        operators.setValue(H, 0, 5, w1);

        // Direct transmission term
        operators.setValue(L, 0, 0, w6);

        // Forward Euler discretization
        I = operators.add(operators.createIdentityMatrix(6), operators.multiply(I, timeStep));
        // Only A and B are scaled, giving I = identity + dt A and F = dt B. H and L stay as they
        // are because the output equation holds no derivative. The discrete fixed point matches
        // the continuous equilibrium, so the gain of 1 for constant input survives.
        F = operators.multiply(F, timeStep);

        return new Dynamic<>(operators, I, F, H, L);
    }
}
