package tpn.io;

import java.util.EventObject;

/**
 * Event sent from the Buzz Middleware listener to here
 */
@SuppressWarnings("serial")
public class BuzzErrorReportedEvent extends EventObject {

    /**
     * Message text as passed to BuzzSubscriber.on_error_reported, stored unchanged.
     */
    protected final String mErrorMessage;
    
    public String getErrorMessage() {
        return mErrorMessage;
    }
    
    public BuzzErrorReportedEvent(Object source, String errorMessage) {
        super(source);
        mErrorMessage = errorMessage;
    }

}
