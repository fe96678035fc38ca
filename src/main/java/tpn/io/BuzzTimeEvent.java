package tpn.io;

import java.util.EventObject;

/**
 * Event sent from the Buzz Middleware listener to here
 */
@SuppressWarnings("serial")
public class BuzzTimeEvent extends EventObject {

    /**
     * Time value passed to on_time_advanced, forwarded unchanged.
     */
    protected final double time;
    
    public BuzzTimeEvent(Object source, double time) {
        super(source);
        this.time = time;
    }
    
    public double getTime() {
        return time;
    }

}
