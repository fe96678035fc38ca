/*
 * Implements each MatrixOperators call by handing it to the matching commons-math3 RealMatrix or
 * MatrixUtils method, so code written against the interface runs on RealMatrix. Only setValue
 * changes a matrix in place; the arithmetic, transpose and inverse return new objects.
 */
package tpn.matrix;

import org.apache.commons.math3.linear.LUDecomposition;
import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealMatrix;

/**
 * MatrixOperators over commons-math3 RealMatrix.
 */
public class RealMatrixOperators implements MatrixOperators<RealMatrix> {

    @Override
    public RealMatrix createZeroMatrix(int rows, int cols) {
        // The created matrix has all entries 0.
        return MatrixUtils.createRealMatrix(rows, cols);
    }

    @Override
    public RealMatrix createIdentityMatrix(int size) {
        return MatrixUtils.createRealIdentityMatrix(size);
    }

    @Override
    public RealMatrix create2DMatrix(double[][] data) {
        return MatrixUtils.createRealMatrix(data);
    }

    @Override
    public void setValue(RealMatrix m, int row, int col, double value) {
        m.setEntry(row, col, value);
    }

    @Override
    public double getValue(RealMatrix m, int row, int col) {
        return m.getEntry(row, col);
    }

    @Override
    public int getNumRows(RealMatrix m) {
        return m.getRowDimension();
    }

    @Override
    public RealMatrix add(RealMatrix a, RealMatrix b) {
        // Sizes must match exactly, or commons-math3 throws a dimension mismatch exception.
        return a.add(b);
    }

    @Override
    public RealMatrix multiply(RealMatrix a, RealMatrix b) {
        return a.multiply(b);
    }

    @Override
    public RealMatrix multiply(RealMatrix m, double scalar) {
        return m.scalarMultiply(scalar);
    }

    @Override
    public double[] multiply(RealMatrix m, double[] vector) {
        // The vector's length must equal the matrix's column count; the result has one entry per
        // row.
        return m.operate(vector);
    }

    @Override
    public RealMatrix transpose(RealMatrix m) {
        return m.transpose();
    }

    @Override
    public RealMatrix inverse(RealMatrix m) {
        // LU decomposition: a non-square matrix throws NonSquareMatrixException, and a singular
        // one throws SingularMatrixException from getInverse.
        return new LUDecomposition(m).getSolver().getInverse();
    }
}
