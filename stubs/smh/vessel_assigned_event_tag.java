// Stand-in for the simulation middleware (package smh), which cannot be had: see README.
package smh;

public class vessel_assigned_event_tag extends class_tag {

    public vessel_assigned_event_tag() {
        super("vessel_assigned_event");
    }
}
