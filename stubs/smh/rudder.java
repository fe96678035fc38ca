// Stand-in for the simulation middleware (package smh), which cannot be had: see README.
package smh;

public class rudder extends element {

    private final vessel mVessel;
    private double mDemandedAngle;

    rudder(vessel vessel, String id, String name) {
        super(new rudder_tag(), id, name);
        mVessel = vessel;
    }

    public vessel get_vessel() {
        return mVessel;
    }

    public void set_demanded_angle(double angle) {
        mDemandedAngle = angle;
    }

    @Override
    public String toString() {
        return "rudder " + get_id() + ": demanded angle " + mDemandedAngle;
    }
}
