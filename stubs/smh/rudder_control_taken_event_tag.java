// Stand-in for the simulation middleware (package smh), which cannot be had: see README.
package smh;

public class rudder_control_taken_event_tag extends class_tag {

    public rudder_control_taken_event_tag() {
        super("rudder_control_taken_event");
    }
}
