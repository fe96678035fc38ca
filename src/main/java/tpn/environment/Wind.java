/*
 * Holds one wind state, its mean speed, the direction it blows from and the air density, set once
 * by the constructor and read back unchanged; the direction is stored as given, not wrapped into
 * [0, 360).
 */
package tpn.environment;

/**
 * Wind of one mean velocity (m/s) from one direction (degrees).
 */
public class Wind {

    private final double mMeanVelocity;
    private final double mDirection;
    private final double mAirDensity; // kg/m3

    public double getMeanVelocity() {
        return mMeanVelocity;
    }

    public double getDirection() {
        return mDirection;
    }

    public double getAirDensity() {
        return mAirDensity;
    }

    public Wind(double meanVelocity, double direction, double airDensity) {
        mMeanVelocity = meanVelocity;
        mDirection = direction;
        mAirDensity = airDensity;
    }
}
