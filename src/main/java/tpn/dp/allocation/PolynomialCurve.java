/*
 * Sums mData[i]·rps^mY[i]·pod^mX[i] over all i, so mX and mY need at least mData.length entries.
 * The constructor copies all three arrays.
 */
package tpn.dp.allocation;

import static java.lang.Math.pow;

import java.util.Arrays;

public class PolynomialCurve implements CoefficientsCurve{
    private final double[] mData;
    private final double[] mX;              //exponents applied to pod
    private final double[] mY;              //exponents applied to rps
    
    public PolynomialCurve(double[] data, double[] x, double[] y) {
        mData = Arrays.copyOf(data, data.length);
        mX = Arrays.copyOf(x, x.length);
        mY = Arrays.copyOf(y, y.length);
    }

    @Override
    public double get(double rps, double pod) {
        double coefficient = 0;
        // Called with rps 0, as the thrusters do, a term counts only when its mY is 0, since
        // pow(0, 0) is 1.
        for (int i = 0; i < mData.length; i++)
            coefficient+=mData[i]*pow(rps, mY[i])*pow(pod, mX[i]);
        return coefficient;
    }
}
