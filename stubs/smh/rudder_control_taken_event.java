// Stand-in for the simulation middleware (package smh), which cannot be had: see README.
package smh;

/**
 * Tells that a controller took the given fields of a rudder.
 */
public class rudder_control_taken_event extends smh_event {

    private runtime_component mController;
    private long mControlledFields;

    rudder_control_taken_event(rudder rudder) {
        super(new rudder_control_taken_event_tag(), rudder);
    }

    public rudder get_rudder() {
        return (rudder) get_element();
    }

    public runtime_component get_controller() {
        return mController;
    }

    public void set_controller(runtime_component controller) {
        mController = controller;
    }

    public void set_controlled_fields(long controlledFields) {
        mControlledFields = controlledFields;
    }
}
