// Stand-in for the simulation middleware (package smh), which cannot be had: see README.
package smh;

/**
 * A scenario as the serializer reads it: its name, model file, time step (s) and vessels.
 */
public class scenario extends element {

    final double mTimeStep;
    final vessel_vector mVessels;

    scenario(String id, String name, double timeStep, vessel_vector vessels) {
        super(new scenario_tag(), id, name);
        mTimeStep = timeStep;
        mVessels = vessels;
    }

    /** Nothing changes a scenario here, so no flag is ever set. */
    public long get_dirty_flag() {
        return 0;
    }
}
