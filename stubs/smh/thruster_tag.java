// Stand-in for the simulation middleware (package smh), which cannot be had: see README.
package smh;

public class thruster_tag extends class_tag {

    /** Field flags, OR-ed into a mask of published or controlled fields. */
    public static final long SMH_DEMANDED_ROTATION = 1;
    public static final long SMH_DEMANDED_POD = 2;
    public static final long SMH_DEMANDED_ANGLE = 4;

    public thruster_tag() {
        super("thruster");
    }
}
