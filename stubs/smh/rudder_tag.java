// Stand-in for the simulation middleware (package smh), which cannot be had: see README.
package smh;

public class rudder_tag extends class_tag {

    /** Field flag of the demanded angle. */
    public static final long SMH_DEMANDED_ANGLE = 1;

    public rudder_tag() {
        super("rudder");
    }
}
