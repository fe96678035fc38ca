package tpn.dp.allocation;

import org.apache.commons.math3.analysis.interpolation.LinearInterpolator;
import org.apache.commons.math3.analysis.polynomials.PolynomialSplineFunction;

public class TableCurve implements CoefficientsCurve{
    private final PolynomialSplineFunction mFunction;
    //Linear interpolation of the table y = f(x), evaluated on the first argument.
    public TableCurve(double[] x, double[] y) {
        // x must be strictly increasing with at least two points; value() outside the x range
        // throws OutOfRangeException.
        mFunction = new LinearInterpolator().interpolate(x,y);
    }
    
    @Override
    public double get(double rps, double pod) {
        return mFunction.value(rps);
    }
}
