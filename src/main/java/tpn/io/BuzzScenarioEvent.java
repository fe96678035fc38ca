package tpn.io;

import java.util.EventObject;

import smh.scenario;

/**
 * Event sent from the Buzz Middleware listener to here
 */
@SuppressWarnings("serial")
public class BuzzScenarioEvent extends EventObject {

    /**
     * Sent both when a scenario element is added and when it is updated.
     */
    protected final scenario mScenario;
    public scenario getBuzzScenario() {
        return mScenario;
    }
    
    public BuzzScenarioEvent(Object source, scenario scenario) {
        super(source);
        mScenario = scenario;
    }

}
