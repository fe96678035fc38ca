/*
 * Splits a requested force and moment among thrusters with a weighted pseudo-inverse, repeating
 * until no thruster saturates. allocate packs the requested components marked in a BitSet, builds
 * B with genMatrixB and the diagonal weights with genMatrixWInv, and solves through pseudoInverse.
 * It writes each result into its Thruster as demanded pitch, rps and azimuth. Saturated thrusters
 * drop out, and their force comes off the request before the next pass. All matrix work goes
 * through the supplied MatrixOperators.
 */
package tpn.dp.allocation;

import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.pow;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

import java.util.BitSet;
import java.util.Collection;
import java.util.LinkedList;

import org.apache.commons.math3.linear.SingularMatrixException;

import tpn.matrix.MatrixOperators;

public class Allocation<Matrix>{
    private final MatrixOperators<Matrix> mOp;

    public Allocation(MatrixOperators<Matrix> mOp) {
        this.mOp = mOp;
    }

    public void allocate(BitSet solicitation, double[] required, Collection<Thruster> thrusters)  {
        int size = solicitation.cardinality(), i, j;
        double[] netRequired = new double[size];
        Collection active = new LinkedList();
        Collection inactive = new LinkedList();
        // Packs the chosen components densely: with bits 0 and 2 set, netRequired is {required[0],
        // required[2]}, matching the packed rows of B.
        for (i = 0, j = 0; i < solicitation.size(); i++)
            if (solicitation.get(i))
                netRequired[j++] = required[i];
        for (Thruster thruster : thrusters)
             if (thruster.isActive())
                active.add(thruster);
        if (active.isEmpty())
            return;
        do {
            try {
                Thruster[] ts =
                    (Thruster[]) active.toArray(new Thruster[active.size()]);
                inactive.clear();
                Matrix B =
                    genMatrixB(solicitation, ts);
                Matrix WInv =
                    genMatrixWInv(ts);
                Matrix invertible =
                    pseudoInverse(WInv, B);
                // fi holds two entries per azimuthing thruster and one per other thruster, in the
                // order of ts.
                double[] fi = mOp.multiply(invertible, netRequired);
                for (i = 0, j = 0; i < ts.length; i++) {
                    // Those two entries are x and y force; (3, 4) becomes magnitude 5 at atan2(4,
                    // 3), about 0.93 rad.
                    if (ts[i].mVariableAzimuth) {
                        double pw = sqrt(pow(fi[j], 2)+pow(fi[j+1], 2));
                        double azimuth = atan2(fi[j+1], fi[j]);
                        ts[i].setDemandedPod(pw);
                        // Both setters get the same value; each shown subclass reads it in one and
                        // holds the other at its effective value.
                        ts[i].setDemandedRps(pw);
                        ts[i].setDemandedAzimuth(azimuth);
                        j += 2;
                    } else {
                        ts[i].setDemandedPod(fi[j]);
                        ts[i].setDemandedRps(fi[j]);
                        j++;
                    }
                    // The force a saturated thruster still gives comes off the request, so the
                    // next pass asks only the remaining thrusters for the rest.
                    if (ts[i].isSaturated ()) {
                        inactive.add(ts[i]);
                        double[] fd = ts[i].getDemandedForce();
                        for (int k = 0, l = 0; k < solicitation.size(); k++)
                            if (solicitation.get(k))
                                netRequired[l++] -= fd[k];
                    }
                }
                active.removeAll(inactive);
            } catch (SingularMatrixException ex) {
                return;
            }
        } while (inactive.size() > 0 && active.size() > 0);
    }

    /**
     * Returns W⁻¹·Bᵀ·(B·W⁻¹·Bᵀ)⁻¹, which maps a request to the force vector of least weighted norm
     * that meets it exactly; B·W⁻¹·Bᵀ must be invertible.
     */
    public Matrix pseudoInverse (Matrix WInv, Matrix B) {
        Matrix BTranspose, potentialInverse, invertible, pseudoInverse;
        BTranspose = mOp.transpose(B);
        pseudoInverse = mOp.multiply(WInv, BTranspose);
        potentialInverse = mOp.multiply(B, pseudoInverse);
        invertible = mOp.inverse(potentialInverse);
        return mOp.multiply(pseudoInverse, invertible);
    }

    /**
     * Fills one row per set bit among 0 (x force), 1 (y force) and 2 (moment), in that order; j
     * counts only set bits, so the rows stay packed like netRequired.
     */
    public Matrix genMatrixB(BitSet solicitation, Thruster[] thrusters) {
        int azimuthalCount = Thruster.countAzimuthalThrusters(thrusters);
        int nonAzimuthalCount = thrusters.length - azimuthalCount;
        int rows = solicitation.cardinality();
        Matrix B = mOp.createZeroMatrix(rows, 2*azimuthalCount
                + nonAzimuthalCount);
        int i = 0, j;
        for (Thruster t : thrusters) {     //TODO modificare per problemi 2D
            j = 0;
            if (t.mVariableAzimuth) {
                if(solicitation.get(0)) {
                    mOp.setValue(B, j, i, 1);
                    mOp.setValue(B, j, i + 1, 0);
                    j++;
                }
                if (solicitation.get(1)) {
                    mOp.setValue(B, j, i, 0);
                    mOp.setValue(B, j, i + 1, 1);
                    j++;
                }
                if (solicitation.get(2)){
                    // The moment of (Fx, Fy) at (x, y) is x·Fy − y·Fx, so a thruster at (3, -2)
                    // gets 2 and 3 here.
                    mOp.setValue(B, j, i, -t.mPos[1]);
                    mOp.setValue(B, j, i + 1, t.mPos[0]);
                    j++;
                }
                i += 2;
            } else {
                double cosAz = cos(t.mAzimuth), sinAz = sin(t.mAzimuth);
                if (solicitation.get(0)) {
                    mOp.setValue(B, j, i, cosAz);
                    j++;
                }
                if (solicitation.get(1)) {
                    mOp.setValue(B, j, i, sinAz);
                    j++;
                }
                if (solicitation.get(2)) {
                    mOp.setValue(B, j, i, -t.mPos[1]*cosAz+t.mPos[0]*sinAz);
                    j++;
                }
                i++;
            }
        }
        return B;
    }

    /**
     * W⁻¹ is diagonal in B's column order, with an azimuthing thruster's coefficient filling both
     * its entries; a larger coefficient gives that thruster a larger share of the request.
     */
    public Matrix genMatrixWInv (Thruster[] thrusters) {
        int azimuthalCount = Thruster.countAzimuthalThrusters(thrusters);
        int nonAzimuthalCount = thrusters.length - azimuthalCount;
        int dimension = 2*azimuthalCount + nonAzimuthalCount;
        Matrix WInv = mOp.createZeroMatrix(dimension, dimension);
        int i = 0;
        for (Thruster t : thrusters) {
            double coefficient = t.getPowerCoefficient();
            if (t.mVariableAzimuth) {
                mOp.setValue(WInv, i, i, coefficient);
                mOp.setValue(WInv, i+1, i+1, coefficient);
                i +=2;
            } else {
                mOp.setValue(WInv, i, i, coefficient);
                i++;
            }
        }
        return WInv;
    }
}
