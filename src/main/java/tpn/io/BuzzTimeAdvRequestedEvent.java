/*
 * Carries the runtime component whose time advance request BuzzSubscriber received to
 * BuzzEventListener.timeAdvRequestedEvent; it is set once at construction.
 */
package tpn.io;

import java.util.EventObject;

import smh.runtime_component;

/**
 * Event sent from the Buzz Middleware listener to here
 */
@SuppressWarnings("serial")
public class BuzzTimeAdvRequestedEvent extends EventObject {
	
	protected final runtime_component myComponent;
	
    public runtime_component getRuntimeComponent() {
        return myComponent;
    }
    
    public BuzzTimeAdvRequestedEvent(Object source, runtime_component rtc) {
        super(source);
        myComponent = rtc;
    }

}
