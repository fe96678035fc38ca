// Stand-in for the simulation middleware (package smh), which cannot be had: see README.
package smh;

/**
 * Tells that a vessel was assigned to a runtime component.
 */
public class vessel_assigned_event extends smh_event {

    private runtime_component mAssignee;

    vessel_assigned_event(vessel vessel) {
        super(new vessel_assigned_event_tag(), vessel);
    }

    public runtime_component get_assignee() {
        return mAssignee;
    }

    public void set_assignee(runtime_component assignee) {
        mAssignee = assignee;
    }
}
