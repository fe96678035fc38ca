/*
 * Turns callbacks from a middleware session into event objects for one BuzzEventListener. Element
 * and user-event callbacks are filtered by comparing each item's class tag with tags built once in
 * the constructor, then cast with typecast and wrapped. Error, connection, state, time and
 * time-advance-request callbacks are wrapped with no filtering. Only one listener is held at a
 * time, and every callback reads that single field.
 */
package tpn.io;

import smh.element;
import smh.rudder;
import smh.rudder_control_taken_event_tag;
import smh.runtime_component;
import smh.scenario;
import smh.scenario_tag;
import smh.session;
import smh.session_subscriber;
import smh.smh_event;
import smh.state_type;
import smh.thruster;
import smh.thruster_control_taken_event_tag;
import smh.typecast;
import smh.vessel;
import smh.vessel_assigned_event_tag;

/**
 * Buzz Middleware Listener
 */
public class BuzzSubscriber extends session_subscriber {
	
    /**
     * Event listener to send data out to the upper layer
     */
    private BuzzEventListener buzzEventListener = null;
    
    /**
     * Tags
     */
    private final rudder_control_taken_event_tag rudderControlTakenEventTag;
    private final scenario_tag scenarioTag;
    private final thruster_control_taken_event_tag thrusterControlTakenTag;
    private final vessel_assigned_event_tag vesselAssignedEventTag;
    
    /*
     * Methods implemented from smh.session_subscriber
     */
    
	@Override
	public void on_element_added(element elem) {
		
		// Elements of any other class are ignored, so only scenarios reach the listener from this
		// callback.
		if(elem.get_class_tag().equal(scenarioTag)) {
			scenario scenario = typecast.as_scenario(elem);
			
			BuzzScenarioEvent buzzScenarioEvent = new BuzzScenarioEvent(this, scenario);
			// With no listener, as before one is added or after it is removed, the event is
			// dropped.
			if (this.buzzEventListener != null)
				this.buzzEventListener.scenarioEvent(buzzScenarioEvent);
		}
	}

	@Override
	public void on_element_updated(element elem) {
		
		// An update produces the same BuzzScenarioEvent as an addition, so the listener cannot
		// tell the two apart.
		if(elem.get_class_tag().equal(scenarioTag)) {
			scenario scenario = typecast.as_scenario(elem);
			
			BuzzScenarioEvent buzzScenarioEvent = new BuzzScenarioEvent(this, scenario);
			if (this.buzzEventListener != null)
				this.buzzEventListener.scenarioEvent(buzzScenarioEvent);
		}
	}
	
	/**
	 * This and the connection, state and time callbacks below are forwarded unfiltered whenever a
	 * listener is set.
	 */
	@Override
	public void on_error_reported(String message) {
		BuzzErrorReportedEvent buzzErrorReportedEvent = new BuzzErrorReportedEvent(this, message);
		if (this.buzzEventListener != null)
			this.buzzEventListener.errorReportedEvent(buzzErrorReportedEvent);
	}

	@Override
	public void on_network_connection_changed(boolean isConnected) {
		BuzzNetworkConnectionChangedEvent buzzNetworkConnectionChangedEvent = new BuzzNetworkConnectionChangedEvent(this, isConnected);
		if (this.buzzEventListener != null)
			this.buzzEventListener.networkConnectionChangedEvent(buzzNetworkConnectionChangedEvent);
	}

	@Override
	public void on_state_changed(state_type state) {
		
		BuzzStateEvent buzzStateEvent = new BuzzStateEvent(this, state);
		if (this.buzzEventListener != null)
			this.buzzEventListener.stateEvent(buzzStateEvent);

	}

	@Override
	public void on_time_advanced(double time) {
		
		BuzzTimeEvent buzzTimeEvent = new BuzzTimeEvent(this, time);
		if (this.buzzEventListener != null)
			this.buzzEventListener.timeAdvancedEvent(buzzTimeEvent);

	}

	/**
	 * The component asking to advance is wrapped as is; no tag check applies.
	 */
	@Override
	public void on_time_advance_requested(runtime_component rtc) {
		
		BuzzTimeAdvRequestedEvent buzzTimeAdvRequestedEvent = new BuzzTimeAdvRequestedEvent(this, rtc);
		if (this.buzzEventListener != null)
			this.buzzEventListener.timeAdvRequestedEvent(buzzTimeAdvRequestedEvent);
	}

	@Override
	public void on_user_event(smh_event event) {
		
		// Tags are tried in order, and an event matching none of them is ignored.
		if(event.get_class_tag().equal(rudderControlTakenEventTag)) {
			
			// The rudder comes from the event's attached element, while the event itself is cast
			// again to get its typed form.
			rudder buzzRudder = typecast.as_rudder(event.get_element());
			
			BuzzRudderControlTakenEvent rudderControlTakenEvent = new BuzzRudderControlTakenEvent(this, buzzRudder, typecast.as_rudder_control_taken_event(event));
			if (this.buzzEventListener != null)
				this.buzzEventListener.rudderControlTakenEvent(rudderControlTakenEvent);
			
		}
		else if(event.get_class_tag().equal(thrusterControlTakenTag)) {
			
			// Same pattern as the rudder branch: the thruster comes from the element, the typed
			// event from the event.
			thruster buzzThruster = typecast.as_thruster(event.get_element());
			
			BuzzThrusterControlTakenEvent thrusterControlTakenEvent = new BuzzThrusterControlTakenEvent(this, buzzThruster, typecast.as_thruster_control_taken_event(event));
			if (this.buzzEventListener != null)
				this.buzzEventListener.thrusterControlTakenEvent(thrusterControlTakenEvent);
			
		}
		else if(event.get_class_tag().equal(vesselAssignedEventTag)) {
			
			vessel buzzVessel = typecast.as_vessel(event.get_element());
			
			// The assignee runtime component is read from the typed event and the vessel from the
			// element; the event constructor takes them component first.
			runtime_component buzzRuntime = typecast.as_vessel_assigned_event(event).get_assignee();
			
			BuzzVesselAssignedEvent vesselAssignedEvent = new BuzzVesselAssignedEvent(this, buzzRuntime, buzzVessel);
			if (this.buzzEventListener != null)
				this.buzzEventListener.vesselAssignedEvent(vesselAssignedEvent);
			
		}
		
	}
	
	
	/**
	 * Constructor
	 * @param session session to subscribe to
	 */
	public BuzzSubscriber(session session)
	{
		super.init(session);
		
		// Tags used to identify the incoming elements and events
		this.rudderControlTakenEventTag = new rudder_control_taken_event_tag();
		this.scenarioTag = new scenario_tag();
		this.thrusterControlTakenTag = new thruster_control_taken_event_tag();
		this.vesselAssignedEventTag = new vessel_assigned_event_tag();
	}
	
	
	/*
	 * Methods
	 */
	
	/**
	 * Add a listener for buzz events
	 * @param buzzEventListener
	 */
    public synchronized void addBuzzEventListener(BuzzEventListener buzzEventListener) {
    	// Replaces any listener set before; only one is kept.
    	this.buzzEventListener = buzzEventListener;
    }

    /**
     * Remove a listener for buzz events
     * @param listener
     */
    public synchronized void removeBuzzEventListener(BuzzEventListener listener) {
    	// The argument is not compared, so any call clears whichever listener is set.
    	this.buzzEventListener = null;
    }
	
}
