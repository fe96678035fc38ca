// Stand-in for the simulation middleware (package smh), which cannot be had: see README.
package smh;

/**
 * A thruster: the effective values the simulation reports (rotation per minute, pitch over
 * diameter, angle in degrees, power) and the demanded ones the controller sets.
 */
public class thruster extends element {

    private final vessel mVessel;
    private final double mEffectiveRotation;
    private final double mEffectivePitchOverDiameter;
    private final double mEffectiveAngle;
    private final double mCurrentPower;
    private double mDemandedRotation;
    private double mDemandedPitchOverDiameter;
    private double mDemandedAngle;

    thruster(vessel vessel, String id, String name, double effectiveRotation,
            double effectivePitchOverDiameter, double effectiveAngle, double currentPower) {
        super(new thruster_tag(), id, name);
        mVessel = vessel;
        mEffectiveRotation = effectiveRotation;
        mEffectivePitchOverDiameter = effectivePitchOverDiameter;
        mEffectiveAngle = effectiveAngle;
        mCurrentPower = currentPower;
    }

    public vessel get_vessel() {
        return mVessel;
    }

    public double get_effective_rotation() {
        return mEffectiveRotation;
    }

    public double get_effective_pitch_over_diameter() {
        return mEffectivePitchOverDiameter;
    }

    public double get_effective_angle() {
        return mEffectiveAngle;
    }

    public double get_current_power() {
        return mCurrentPower;
    }

    public void set_demanded_rotation(double rotation) {
        mDemandedRotation = rotation;
    }

    public void set_demanded_pitch_over_diameter(double pitchOverDiameter) {
        mDemandedPitchOverDiameter = pitchOverDiameter;
    }

    public void set_demanded_angle(double angle) {
        mDemandedAngle = angle;
    }

    @Override
    public String toString() {
        return "thruster " + get_id() + ": demanded rotation " + mDemandedRotation
                + ", pitch over diameter " + mDemandedPitchOverDiameter + ", angle " + mDemandedAngle;
    }
}
