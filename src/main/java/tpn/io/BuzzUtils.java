package tpn.io;

import javax.swing.JOptionPane;

import smh.buzz_java;
import smh.rudder;
import smh.rudder_control_taken_event;
import smh.rudder_tag;
import smh.runtime_component;
import smh.runtime_component_vector;
import smh.serializer;
import smh.session;
import smh.thruster;
import smh.thruster_control_taken_event;
import smh.thruster_tag;
import smh.vessel;
import smh.vessel_assigned_event;
import smh.vessel_vector;

/**
 * Static helpers that set up a SimCo session, prompt for a runtime component or vessel, and
 * publish control events on the session.
 */
public class BuzzUtils {
	
	/**
	 * Prompts the user for a runtime component in the SimCo session.
	 * Returns 'null' if the user cancels.
	 * 
	 * @param simcoSession
	 * @return The selected runtime component if successful, 'null' if user cancels
	 */
	public static runtime_component getControllerRuntimeComponents(session simcoSession) {
		
		// get any runtimecomponent to give control
		runtime_component_vector runtimeComponents = simcoSession.get_runtime_components();
		// Labels take the form "name (id)". The id is read back out of the chosen label, so this
		// format and the parsing below must change together.
		String[] runtimeComponentsNames = new String[(int)runtimeComponents.size()];
		for (int i = 0 ; i < runtimeComponents.size(); i++) {
			runtimeComponentsNames[i] = runtimeComponents.get(i).get_name() + " (" + runtimeComponents.get(i).get_id() + ")";
		}
		
		// check if it is possible to control via SimCo
		if (runtimeComponentsNames.length > 0) {
			
			String controller = (String)JOptionPane.showInputDialog(
					null,
					"Choose Runtime component to give control:",
					"Select runtime component",
					JOptionPane.QUESTION_MESSAGE,
					null,
					runtimeComponentsNames,
					runtimeComponentsNames[0]);
			
			if (controller != null) {
				// Taking the last whitespace token isolates "(id)" even when the name has spaces,
				// so the id itself must hold no whitespace. For example, "Tug A (v7)" gives "(v7)"
				// and then "v7".
				String[] aux = controller.split("\\s+");
				return simcoSession.get_runtime_component(
						aux[aux.length-1].replace("(", "").replace(")", ""));
			} else {
				return null;
			}

		} else {
			
			JOptionPane.showMessageDialog(
	    			null,
	    			"No Runtime Component found in scimulation!",
	    			"Error",
	    			JOptionPane.ERROR_MESSAGE
	    			);
			return null;		
		}
	}
	
	/**
	 * Joins the SimCo session, adds the given scenario to it, connects
	 * and puts the session on standby.
	 * 
	 * @param mongoURI
	 * @param mongoDBName
	 * @param mongoSimcoPath
	 * @param stomplAddress
	 * @param scimLabel
	 * @return The simulation session.
	 */
	public static session getSimulationSession(
			String mongoURI,
			String mongoDBName,
			String mongoSimcoPath,
			String stomplAddress,
			String scimLabel
			) {
		
		// Runs on every call, so SimCo is initialised again before each serializer is created and
		// each session is joined.
		buzz_java.initialize_simco();
		serializer mongoSerializer = buzz_java.create_bson_serializer(
				buzz_java.create_bson_data_source(mongoURI, mongoDBName));
		session simulationSession = buzz_java.join_simco_session(mongoSimcoPath, mongoSerializer);
		
		// The scenario is read through the same serializer used to join, and it is added before
		// connect and standby.
		simulationSession.add(mongoSerializer.deserialize_scenario(scimLabel));
		simulationSession.connect(stomplAddress);
		simulationSession.standby();
		
		return simulationSession;
	}
	
	/**
	 * Joins the SimCo session, connects and puts the session on standby.
	 * 
	 * @param mongoURI
	 * @param mongoDBName
	 * @param mongoSimcoPath
	 * @param stomplAddress
	 * @return The simulation session.
	 */
	public static session getSimulationSession(
			String mongoURI,
			String mongoDBName,
			String mongoSimcoPath,
			String stomplAddress
			) {
		
		buzz_java.initialize_simco();
		serializer mongoSerializer = buzz_java.create_bson_serializer(
				buzz_java.create_bson_data_source(mongoURI, mongoDBName));
		session simulationSession = buzz_java.join_simco_session(mongoSimcoPath, mongoSerializer);
		
		// Same sequence as the five-argument overload, without the scenario step.
		simulationSession.connect(stomplAddress);
		simulationSession.standby();
		
		return simulationSession;
	}
	
	/**
	 * Prompts the user to select a vessel in the simulation.
	 * 
	 * @param simcoSession
	 * @return The selected vessel, or 'null' if the user cancels or no vessel exists
	 */
	public static vessel selectVessel(session simcoSession) {
		
		vessel_vector vessels = simcoSession.get_vessels(); 
		String[] vesselNames = new String[(int)vessels.size()];
		for (int i = 0 ; i < vessels.size(); i++) {
			vesselNames[i] = vessels.get(i).get_name() + " (" + vessels.get(i).get_id() + ")";
		}
		
		if (vesselNames.length > 0) {
			
			// Same "name (id)" label format as the runtime component prompt, and the reply is
			// parsed the same way.
			String selectedVessel = (String)JOptionPane.showInputDialog(
					null,
					"Choose vessel to control:",
					"Select vessel",
					JOptionPane.QUESTION_MESSAGE,
					null,
					vesselNames,
					vesselNames[0]);
			
			if (selectedVessel != null) {
				String[] aux = selectedVessel.split("\\s+");
				return simcoSession.get_vessel(
						aux[aux.length-1].replace("(", "").replace(")", ""));
			} else {
				return null;
			}

		} else {
			
			JOptionPane.showMessageDialog(
	    			null,
	    			"No Vessel found in scenario!",
	    			"Error",
	    			JOptionPane.ERROR_MESSAGE
	    			);
			return null;
			
		}
	}
	
	/**
	 * Takes vessel control through buzz.
	 * 
	 * @param vessel
	 * @param runtimeComponent
	 * @param simcoSession
	 */
	public static void sendVesselAssignedEvent(
			vessel vessel,
			runtime_component runtimeComponent,
			session simcoSession) {
		
		// The vessel is assigned to the given runtime component only once this event is published
		// on the session.
		final vessel_assigned_event vea = buzz_java.create_vessel_assigned_event(vessel);
		vea.set_assignee(runtimeComponent);
		simcoSession.publish_event(vea);
	}
	
	/**
	 * Takes rudder control through buzz
	 * 
	 * @param rudder
	 * @param runtimeComponent
	 * @param simcoSession
	 */
	public static void sendRudderControlTakenEvent(
			rudder rudder,
			runtime_component runtimeComponent,
			session simcoSession) {
		
		// Only the demanded angle is claimed for the rudder.
		final long rudderControl = rudder_tag.SMH_DEMANDED_ANGLE;
		final rudder_control_taken_event rceAux =
				buzz_java.create_rudder_control_taken_event(rudder);
		rceAux.set_controller(runtimeComponent);
		rceAux.set_controlled_fields(rudderControl);
		simcoSession.publish_event(rceAux);
	}
	
	/**
	 * Takes control of a single thruster.
	 * 
	 * @param thruster
	 * @param runtimeComponent
	 * @param simcoSession
	 */
	public static void sendThrusterControlTakenEvent(
			thruster thruster,
			runtime_component runtimeComponent,
			session simcoSession) {
		
		// The flags are OR-ed into one mask, so rotation, pod and angle demands are claimed
		// together. Remove a flag to stop claiming that field.
		final long thrusterControl = 
				thruster_tag.SMH_DEMANDED_ROTATION
				| thruster_tag.SMH_DEMANDED_POD
				| thruster_tag.SMH_DEMANDED_ANGLE;
		final thruster_control_taken_event tctAux =
				buzz_java.create_thruster_control_taken_event(thruster);
		tctAux.set_controller(runtimeComponent);
		tctAux.set_controlled_fields(thrusterControl);
		simcoSession.publish_event(tctAux);
	}
}
