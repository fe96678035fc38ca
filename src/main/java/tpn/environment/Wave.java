package tpn.environment;

import java.util.Arrays;

/**
 * Sea state from one direction (degrees): the power spectrum over the angular frequencies (rad/s).
 */
public class Wave {

    private final double mDirection;
    private final double[] mOmegas;
    private final double[] mPowerSpectrum;

    public double getDirection() {
        return mDirection;
    }

    public double[] getOmegas() {
        return mOmegas;
    }

    public double[] getPowerSpectrum() {
        return mPowerSpectrum;
    }

    /**
     * The arrays are copied; powerSpectrum[i] is the power at omegas[i].
     */
    public Wave(double direction, double[] omegas, double[] powerSpectrum) {
        mDirection = direction;
        mOmegas = Arrays.copyOf(omegas, omegas.length);
        mPowerSpectrum = Arrays.copyOf(powerSpectrum, powerSpectrum.length);
    }
}
