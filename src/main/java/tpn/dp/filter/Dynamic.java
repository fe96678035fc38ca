package tpn.dp.filter;

import tpn.matrix.MatrixOperators;

public class Dynamic<Matrix> {

    /**
     * Sets only the first state element; any other elements keep their values.
     */
    public void setInitialCondition(double value) {
        mOp.setValue(mX, 0, 0, value);
    }

    /**
     * The output is computed from the state before this call, y = C·x + D·u. With D zero, an input
     * shows up only on the next call.
     */
    public double nextState(double input) {
        Matrix mU = mOp.createZeroMatrix(1, 1);
        mOp.setValue(mU, 0, 0, input);

        // Next state
        Matrix mXNext = mOp.add(mOp.multiply(mA, mX), mOp.multiply(mB, mU));
        // Current output
        Matrix mY = mOp.add(mOp.multiply(mC, mX), mOp.multiply(mD, mU));

        // Update state
        mX = mXNext;

        // Returns output
        return mOp.getValue(mY, 0, 0);
    }

    /**
     * The state size is taken from the rows of A, and the state starts at zero.
     */
    public Dynamic(MatrixOperators<Matrix> operators, Matrix I, Matrix F, Matrix H, Matrix L) {
        // State-space representation (after discretization)
        mA = I;
        mB = F;
        mC = H;
        mD = L;
        // Matrix operators
        mOp = operators;
        // Create zero state vector
        mX = mOp.createZeroMatrix(mOp.getNumRows(mA), 1);
    }

    // Matrix implementation
    private final MatrixOperators<Matrix> mOp;
    // State vector
    private Matrix mX;
    // State transition matrix
    private final Matrix mA;
    // Input matrix
    private final Matrix mB;
    // Output matrix (map state-vector to another vector)
    private final Matrix mC;
    // Feed forward matrix (instantaneous relationship between u and y)
    private final Matrix mD;
}
