// Stand-in for the simulation middleware (package smh), which cannot be had: see README.
package smh;

/**
 * Entry points of the middleware. The stand-in keeps no state of its own between sessions, so
 * initialize_simco and terminate_simco have nothing to do.
 */
public class buzz_java {

    public static void initialize_simco() {
    }

    public static void terminate_simco() {
    }

    public static String get_version() {
        return "stand-in";
    }

    public static data_source create_bson_data_source(String uri, String dbName) {
        return new data_source(uri, dbName);
    }

    public static serializer create_bson_serializer(data_source source) {
        return new serializer(source);
    }

    public static session join_simco_session(String processID, serializer serializer) {
        return new session(processID);
    }

    public static element_factory get_element_factory() {
        return new element_factory();
    }

    public static thruster_control_taken_event create_thruster_control_taken_event(thruster thruster) {
        return new thruster_control_taken_event(thruster);
    }

    public static rudder_control_taken_event create_rudder_control_taken_event(rudder rudder) {
        return new rudder_control_taken_event(rudder);
    }

    public static vessel_assigned_event create_vessel_assigned_event(vessel vessel) {
        return new vessel_assigned_event(vessel);
    }
}
