package tpn.matrix;

/**
 * Matrix operations the allocation, filters and controllers need, over any matrix type.
 * Indices start at 0.
 */
public interface MatrixOperators<Matrix> {
    public Matrix createZeroMatrix(int rows, int cols);
    public Matrix createIdentityMatrix(int size);
    public Matrix create2DMatrix(double[][] data);
    public void setValue(Matrix m, int row, int col, double value);
    public double getValue(Matrix m, int row, int col);
    public int getNumRows(Matrix m);
    public Matrix add(Matrix a, Matrix b);
    public Matrix multiply(Matrix a, Matrix b);
    public Matrix multiply(Matrix m, double scalar);
    public double[] multiply(Matrix m, double[] vector);
    public Matrix transpose(Matrix m);

    /**
     * A singular matrix throws commons-math3's SingularMatrixException.
     */
    public Matrix inverse(Matrix m);
}
