/*
 * Carries a rudder-control-taken notification from BuzzSubscriber to a listener: the rudder taken
 * from the event's element, and the event cast to its typed form.
 */
package tpn.io;

import java.util.EventObject;

import smh.rudder;
import smh.rudder_control_taken_event;

/**
 * Event sent from the Buzz Middleware listener to here
 */
@SuppressWarnings("serial")
public class BuzzRudderControlTakenEvent extends EventObject {

    protected final rudder mRudder;
    public rudder getBuzzRudder() {
        return mRudder;
    }
    
    /**
     * Both references are fixed at construction and returned as given.
     */
    protected final rudder_control_taken_event mRudderControlTakenEvent;
    public rudder_control_taken_event getBuzzRudderControlTakenEvent() {
        return mRudderControlTakenEvent;
    }
    
    public BuzzRudderControlTakenEvent(Object source, rudder rudder, rudder_control_taken_event rudderControlTakenEvent) {
        super(source);
        mRudder = rudder;
        mRudderControlTakenEvent = rudderControlTakenEvent;
    }

}
