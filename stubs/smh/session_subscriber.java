// Stand-in for the simulation middleware (package smh), which cannot be had: see README.
package smh;

/**
 * Receives a session's callbacks once init() has subscribed it; each does nothing unless
 * overridden.
 */
public class session_subscriber {

    public void init(session session) {
        session.subscribe(this);
    }

    public void on_element_added(element elem) {
    }

    public void on_element_updated(element elem) {
    }

    public void on_error_reported(String message) {
    }

    public void on_network_connection_changed(boolean isConnected) {
    }

    public void on_state_changed(state_type state) {
    }

    public void on_time_advanced(double time) {
    }

    public void on_time_advance_requested(runtime_component rtc) {
    }

    public void on_user_event(smh_event event) {
    }
}
