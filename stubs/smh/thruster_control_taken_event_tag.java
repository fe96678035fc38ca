// Stand-in for the simulation middleware (package smh), which cannot be had: see README.
package smh;

public class thruster_control_taken_event_tag extends class_tag {

    public thruster_control_taken_event_tag() {
        super("thruster_control_taken_event");
    }
}
