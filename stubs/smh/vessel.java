// Stand-in for the simulation middleware (package smh), which cannot be had: see README.
package smh;

/**
 * A vessel at its position (x, y, z) and angles (roll, pitch, yaw in degrees), with its
 * thrusters and rudders. Nothing moves it here.
 */
public class vessel extends element {

    private final float_vec3 mLinearPosition;
    private final float_vec3 mAngularPosition;
    private final thruster_vector mThrusters = new thruster_vector();
    private final rudder_vector mRudders = new rudder_vector();

    vessel(String id, String name, float_vec3 linearPosition, float_vec3 angularPosition) {
        super(new class_tag("vessel"), id, name);
        mLinearPosition = linearPosition;
        mAngularPosition = angularPosition;
    }

    public float_vec3 get_linear_position() {
        return mLinearPosition;
    }

    public float_vec3 get_angular_position() {
        return mAngularPosition;
    }

    public thruster_vector get_thrusters() {
        return mThrusters;
    }

    public rudder_vector get_rudders() {
        return mRudders;
    }

    public thruster get_thruster(String id) {
        return mThrusters.stream().filter(t -> t.get_id().equals(id)).findFirst().orElse(null);
    }

    public rudder get_rudder(String id) {
        return mRudders.stream().filter(r -> r.get_id().equals(id)).findFirst().orElse(null);
    }
}
