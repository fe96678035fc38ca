package tpn.io;

import java.util.EventObject;

import smh.state_type;

/**
 * Event sent from the Buzz Middleware listener to here
 */
@SuppressWarnings("serial")
public class BuzzStateEvent extends EventObject {

    /**
     * Session state as passed to on_state_changed, forwarded without interpretation.
     */
    protected final state_type mState;
    
    public state_type getBuzzState() {
        return mState;
    }
    
    public BuzzStateEvent(Object source, state_type state) {
        super(source);
        mState = state;
    }

}
