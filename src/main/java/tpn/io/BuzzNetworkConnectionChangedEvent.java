package tpn.io;

import java.util.EventObject;

/**
 * Event sent from the Buzz Middleware listener to here
 */
@SuppressWarnings("serial")
public class BuzzNetworkConnectionChangedEvent extends EventObject {
	
    /**
     * True when the session reports that it is connected, false when it is not.
     */
    protected final boolean mIsConnected;
    
    public boolean isConnected() {
        return mIsConnected;
    }
    
    public BuzzNetworkConnectionChangedEvent(Object source, boolean isConnected) {
        super(source);
        mIsConnected = isConnected;
    }

}
