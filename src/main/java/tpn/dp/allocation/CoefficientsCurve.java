/*
 * Gives one curve coefficient from an rps value and a pod value.
 */
package tpn.dp.allocation;

public interface CoefficientsCurve {
    public double get(double rps, double pod);
}
