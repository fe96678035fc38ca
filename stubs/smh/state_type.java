// Stand-in for the simulation middleware (package smh), which cannot be had: see README.
package smh;

/**
 * States a session reports through on_state_changed.
 */
public enum state_type {
    STANDBY, RUNNING, STOPPED, SHUTTING_DOWN
}
