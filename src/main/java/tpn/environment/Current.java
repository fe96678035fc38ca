package tpn.environment;

import org.apache.commons.math3.analysis.UnivariateFunction;
import org.apache.commons.math3.analysis.interpolation.LinearInterpolator;

/**
 * Sea current given as a profile over depth, interpolated linearly between the given depths.
 * Directions are in degrees.
 */
public class Current {

    private final UnivariateFunction mVelocity;  // m/s over depth (m)
    private final UnivariateFunction mDirection; // degrees over depth (m)
    private final double mWaterDensity;          // kg/m3

    public double getMeanVelocity(double depth) {
        return mVelocity.value(depth);
    }

    public double getDirection(double depth) {
        return mDirection.value(depth);
    }

    public double getWaterDensity() {
        return mWaterDensity;
    }

    /**
     * Depths must be strictly increasing, with at least two of them; a depth outside them throws
     * OutOfRangeException.
     */
    public Current(double[] depths, double[] velocities, double[] directions, double waterDensity) {
        LinearInterpolator lInt = new LinearInterpolator();
        mVelocity = lInt.interpolate(depths, velocities);
        mDirection = lInt.interpolate(depths, directions);
        mWaterDensity = waterDensity;
    }
}
