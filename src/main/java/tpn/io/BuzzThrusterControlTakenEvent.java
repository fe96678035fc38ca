/*
 * Carries a thruster-control-taken notification from BuzzSubscriber to a listener: the thruster
 * taken from the event's element, and the event cast to its typed form.
 */
package tpn.io;

import java.util.EventObject;

import smh.thruster;
import smh.thruster_control_taken_event;

/**
 * Event sent from the Buzz Middleware listener to here
 */
@SuppressWarnings("serial")
public class BuzzThrusterControlTakenEvent extends EventObject {

    protected final thruster mThruster;
    public thruster getBuzzThruster() {
        return mThruster;
    }
    
    protected final thruster_control_taken_event mThrusterControlTakenEvent;
    public thruster_control_taken_event getBuzzThrusterControlTakenEvent() {
        return mThrusterControlTakenEvent;
    }
    
    /**
     * Both references are stored as passed, with no null check, and cannot be changed afterward.
     */
    public BuzzThrusterControlTakenEvent(Object source, thruster thruster, thruster_control_taken_event thrusterControlTakenEvent) {
        super(source);
        mThruster = thruster;
        mThrusterControlTakenEvent = thrusterControlTakenEvent;
    }

}
