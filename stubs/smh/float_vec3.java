// Stand-in for the simulation middleware (package smh), which cannot be had: see README.
package smh;

public class float_vec3 {

    private final float[] mValues;

    float_vec3(float x, float y, float z) {
        mValues = new float[] { x, y, z };
    }

    public float get(int index) {
        return mValues[index];
    }
}
