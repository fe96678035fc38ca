/*
 * Receives the events BuzzSubscriber builds from middleware callbacks, one method per kind; an
 * implementer must provide all nine, and BuzzSubscriber calls each on the listener it currently
 * holds.
 */
package tpn.io;

import java.util.EventListener;

/**
 * Event Listener
 */
public interface BuzzEventListener extends EventListener {
    
    public void errorReportedEvent(BuzzErrorReportedEvent event);
    public void networkConnectionChangedEvent(BuzzNetworkConnectionChangedEvent event);
    public void rudderControlTakenEvent(BuzzRudderControlTakenEvent event);
    public void scenarioEvent(BuzzScenarioEvent event);
    public void stateEvent(BuzzStateEvent event);
    public void thrusterControlTakenEvent(BuzzThrusterControlTakenEvent event);
    public void timeAdvancedEvent(BuzzTimeEvent event);
    public void timeAdvRequestedEvent(BuzzTimeAdvRequestedEvent event);
    public void vesselAssignedEvent(BuzzVesselAssignedEvent event);
    
}
