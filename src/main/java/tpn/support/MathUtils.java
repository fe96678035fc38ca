package tpn.support;

/**
 * Small numeric helpers for the environmental force and motion classes. Angles are in degrees.
 */
public class MathUtils {

    /**
     * Length of the vector (x, y).
     */
    public static double module(double x, double y) {
        return Math.hypot(x, y);
    }

    /**
     * Brings an angle into [0, 360): -90 gives 270 and 450 gives 90.
     */
    public static double wrapTo360(double angle) {
        double wrapped = angle % 360.0;
        return (wrapped < 0) ? wrapped + 360.0 : wrapped;
    }

    /**
     * Expands a table given from 0 to 180 degrees to 0-360 by the vessel's port/starboard symmetry:
     * the value at 360-a is the value at a, negated when antisymmetric is true. Only mirrored
     * directions beyond the last given one are added, so the result stays strictly increasing.
     *
     * @return {directions, values}
     */
    public static double[][] functionSymmetry(double[] directions, double[] values, boolean antisymmetric) {
        double last = directions[directions.length - 1];
        int size = directions.length;
        for (double direction : directions)
            if (360 - direction > last)
                size++;
        double[][] result = new double[2][size];
        System.arraycopy(directions, 0, result[0], 0, directions.length);
        System.arraycopy(values, 0, result[1], 0, directions.length);
        // Walking back from the last direction makes the mirrored ones increase.
        for (int i = directions.length - 1, j = directions.length; i >= 0; i--) {
            if (360 - directions[i] > last) {
                result[0][j] = 360 - directions[i];
                result[1][j++] = antisymmetric ? -values[i] : values[i];
            }
        }
        return result;
    }
}
