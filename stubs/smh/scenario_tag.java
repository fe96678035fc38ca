// Stand-in for the simulation middleware (package smh), which cannot be had: see README.
package smh;

public class scenario_tag extends class_tag {

    /** Dirty flag of a scenario whose model file changed. */
    public static final long SMH_P3D = 1;

    public scenario_tag() {
        super("scenario");
    }
}
