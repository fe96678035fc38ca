// Stand-in for the simulation middleware (package smh), which cannot be had: see README.
package smh;

public class typecast {

    public static scenario as_scenario(element element) {
        return (scenario) element;
    }

    public static vessel as_vessel(element element) {
        return (vessel) element;
    }

    public static thruster as_thruster(element element) {
        return (thruster) element;
    }

    public static rudder as_rudder(element element) {
        return (rudder) element;
    }

    public static thruster_control_taken_event as_thruster_control_taken_event(smh_event event) {
        return (thruster_control_taken_event) event;
    }

    public static rudder_control_taken_event as_rudder_control_taken_event(smh_event event) {
        return (rudder_control_taken_event) event;
    }

    public static vessel_assigned_event as_vessel_assigned_event(smh_event event) {
        return (vessel_assigned_event) event;
    }
}
