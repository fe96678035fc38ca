package tpn.gui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import smh.rudder;
import smh.runtime_component;
import smh.session;
import smh.thruster;
import smh.vessel;

import tpn.io.BuzzUtils;

/** Custom dialog to display accessible thruster controls and
 * allow the user to take or give away control of each over to
 * this or other controller processes. It presents a ComboBox
 * listing the vessels for which this Monkey Hunt process
 * has accessible controls, followed by a table with the list
 * of all the controls for the selected vessel and two Buttons.
 */
public class PropulsionControl extends JDialog implements ActionListener {
	/**
	 * Take acts for this process, while give hands over to the controller BuzzUtils returns.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == comboBox) {
			String vesselName = (String) comboBox.getSelectedItem();
			updateTable(mVessels.get(vesselName));
		} else if (e.getSource() == takeButton) {
			runtime_component caller = mSession.get_runtime_component(mProcessID);
			String vesselName = (String) comboBox.getSelectedItem();
			String vesselID = mVessels.get(vesselName);
			vessel actuactedVessel = mSession.get_vessel(vesselID);
			// Rows list thrusters before rudders, so a row index below the thruster count is a
			// thruster; column 1 holds the control ID.
			int row = table.getSelectedRow();
			String thrusterID = (String) table.getValueAt(row, 1);
			if (row < mThrustersControl.get(vesselID).size()) {
				thruster thruster = actuactedVessel.get_thruster(thrusterID);
				// Taking notifies first, then zeroes and stores the demands under the new owner.
				BuzzUtils.sendThrusterControlTakenEvent(thruster, caller, mSession);
				// replace only touches an existing key; the map mirrors the new owner so the
				// refreshed table shows it.
				mThrustersControl.get(vesselID).replace(thrusterID, caller.get_id());
				// Reset demands
				thruster.set_demanded_rotation(0.0);
				thruster.set_demanded_pitch_over_diameter(0.0);
				thruster.set_demanded_angle(0.0);
				mSession.update(thruster);
			} else {
				rudder rudder = actuactedVessel.get_rudder(thrusterID);
				BuzzUtils.sendRudderControlTakenEvent(rudder, caller, mSession);
				// Taking a rudder also assigns the whole vessel to the caller.
				BuzzUtils.sendVesselAssignedEvent(actuactedVessel, caller, mSession);
				mRuddersControl.get(vesselID).replace(thrusterID, caller.get_id());
				rudder.set_demanded_angle(0.0);
				mSession.update(rudder);
			}
			updateTable(vesselID);
		} else if (e.getSource() == giveButton) {
			// null means there is no controller to hand over to, and the press then does nothing.
			runtime_component caller = BuzzUtils.getControllerRuntimeComponents(mSession);
			if (caller != null) {
				String vesselName = (String) comboBox.getSelectedItem();
				String vesselID = mVessels.get(vesselName);
				vessel actuactedVessel = mSession.get_vessel(vesselID);
				int row = table.getSelectedRow();
				String thrusterID = (String) table.getValueAt(row, 1);
				if (row < mThrustersControl.get(vesselID).size()) {
					thruster thruster = actuactedVessel.get_thruster(thrusterID);
					// Demands are zeroed and stored before control passes, so the receiving
					// controller starts from a neutral thruster.
					thruster.set_demanded_rotation(0.0);
					thruster.set_demanded_pitch_over_diameter(0.0);
					thruster.set_demanded_angle(0.0);
					mSession.update(thruster);
					BuzzUtils.sendThrusterControlTakenEvent(thruster, caller, mSession);
					mThrustersControl.get(vesselID).replace(thrusterID, caller.get_id());
				} else {
					rudder rudder = actuactedVessel.get_rudder(thrusterID);
					rudder.set_demanded_angle(0.0);
					mSession.update(rudder);
					BuzzUtils.sendRudderControlTakenEvent(rudder, caller, mSession);
					BuzzUtils.sendVesselAssignedEvent(actuactedVessel, caller, mSession);
					mRuddersControl.get(vesselID).replace(thrusterID, caller.get_id());
				}
				updateTable(vesselID);
			}
		} else if (e.getSource() == takeAllButton) {
			runtime_component caller = mSession.get_runtime_component(mProcessID);
			String vesselName = (String) comboBox.getSelectedItem();
			String vesselID = mVessels.get(vesselName);
			vessel vessel = mSession.get_vessel(vesselID);
			// setValue only replaces values, so changing entries while iterating is allowed.
			for (Entry<String, String> entry : mThrustersControl.get(vesselID).entrySet()) {
				thruster thruster = vessel.get_thruster(entry.getKey());
				BuzzUtils.sendThrusterControlTakenEvent(thruster, caller, mSession);
				entry.setValue(caller.get_id());
				// Reset demands
				thruster.set_demanded_rotation(0.0);
				thruster.set_demanded_pitch_over_diameter(0.0);
				thruster.set_demanded_angle(0.0);
				mSession.update(thruster);
			}
			for (Entry<String, String> entry : mRuddersControl.getOrDefault(vesselID, Collections.emptyMap()).entrySet()) {
				rudder rudder = vessel.get_rudder(entry.getKey());
				BuzzUtils.sendRudderControlTakenEvent(rudder, caller, mSession);
				// This is sent once per rudder, so several rudders repeat the vessel assignment
				// and a vessel without rudders gets none.
				BuzzUtils.sendVesselAssignedEvent(vessel, caller, mSession);
				entry.setValue(caller.get_id());
				rudder.set_demanded_angle(0.0);
				mSession.update(rudder);
			}
			updateTable(vesselID);
		} else if (e.getSource() == giveAllButton) {
			runtime_component caller = BuzzUtils.getControllerRuntimeComponents(mSession);
			if (caller != null) {
				String vesselName = (String) comboBox.getSelectedItem();
				String vesselID = mVessels.get(vesselName);
				vessel vessel = mSession.get_vessel(vesselID);
				for (Entry<String, String> entry : mThrustersControl.get(vesselID).entrySet()) {
					thruster thruster = vessel.get_thruster(entry.getKey());
					thruster.set_demanded_rotation(0.0);
					thruster.set_demanded_pitch_over_diameter(0.0);
					thruster.set_demanded_angle(0.0);
					mSession.update(thruster);
					BuzzUtils.sendThrusterControlTakenEvent(thruster, caller, mSession);
					entry.setValue(caller.get_id());
				}
				for (Entry<String, String> entry : mRuddersControl.getOrDefault(vesselID, Collections.emptyMap()).entrySet()) {
					rudder rudder = vessel.get_rudder(entry.getKey());
					rudder.set_demanded_angle(0.0);
					mSession.update(rudder);
					BuzzUtils.sendRudderControlTakenEvent(rudder, caller, mSession);
					BuzzUtils.sendVesselAssignedEvent(vessel, caller, mSession);
					entry.setValue(caller.get_id());
				}
				updateTable(vesselID);
			}
		}
	}

	/** Custom dialogue window to allow the user to take or give control of accessible thrusters or see the so controlled.
	 *
	 * @param frame the user interface window that invokes this control dialogue
	 * @param mThrustersControl list of the controls mapped by this Monkey Hunt process keyed by the respective
	 *                          vessel's ID and then the vessel's control ID within the vessel's set
	 * @param mRuddersControl list of rudder controls mapped by this Monkey Hunt process keyed by the respective
	 *                        vessel's ID and then the vessel's control ID within the vessel's set
	 * @param mProcessID the {@code runtime_component} identifier running this Monkey Hunt process
	 * @param mSession the instantiated session to retrieve the actual controls from
	 */
	public PropulsionControl(JFrame frame, Map<String, Map<String, String>> mThrustersControl,
							 Map<String, Map<String, String>> mRuddersControl, String mProcessID, session mSession) {
		super(frame);
		this.mThrustersControl = mThrustersControl; this.mRuddersControl = mRuddersControl;
		this.mProcessID = mProcessID; this.mSession = mSession;

		// Check if mapped vessels found
		if (this.mThrustersControl == null || this.mThrustersControl.isEmpty()) {
			JOptionPane.showMessageDialog(frame, "No mapped thrusters found.", "", JOptionPane.WARNING_MESSAGE);

			return;
		}

		// Only vessels with a thruster entry are listed, so a vessel mapped for rudders alone
		// cannot be selected.
		Set<String> vesselsIDs = this.mThrustersControl.keySet();
		// LinkedHashMap keeps the combo order equal to the key order; two vessels with the same
		// name collapse into one entry, and the later ID wins.
		mVessels = new LinkedHashMap<String, String>();
		// Retrieve vessels names and mapped ids
		for (String vesselID : vesselsIDs) {
			vessel vessel = this.mSession.get_vessel(vesselID);
			mVessels.put(vessel.get_name(), vesselID);
		}
		// Take and Give get their listener and per-row text through CellButtonEditor.
		takeButton = new JButton(); giveButton = new JButton(); takeAllButton = new JButton("Take all"); giveAllButton = new JButton("Give all");
		takeAllButton.addActionListener(this); giveAllButton.addActionListener(this);
		Container comboBoxContainer = new Container(); comboBoxContainer.setLayout(new FlowLayout());
		// Fill-in drop-down combo box with vessel names
		comboBox = new JComboBox<String>(mVessels.keySet().toArray(new String[mVessels.size()]));
		comboBox.addActionListener(this);
		comboBoxContainer.add(comboBox);
		String[] tableFields = {"Type", "ID", "Name", "Controller Name", "Controller ID", "Take control",
								"Give control to" };
		// The table opens on the first vessel, which the combo box also selects.
		DefaultTableModel model = new DefaultTableModel(getTableContent(mVessels.get((String) comboBox.getItemAt(0))),
												 tableFields);
		table = new JTable(model); TableColumn col;
		// Configure take control column as button renderer
		col = table.getColumn("Take control"); col.setCellRenderer(new CellButtonRenderer());
		// The editor's button fires actionPerformed with takeButton as source, so one listener
		// serves every row.
		col.setCellEditor(new CellButtonEditor(new JCheckBox(), takeButton, this));
		// Configure give control to column as button renderer
		col = table.getColumn("Give control to"); col.setCellRenderer(new CellButtonRenderer());
		col.setCellEditor(new CellButtonEditor(new JCheckBox(), giveButton, this));
		Dimension dimension = new Dimension(640, 480);
		table.setPreferredScrollableViewportSize(dimension);
		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.setViewportView(table);
		Container tableContainer = new Container(); tableContainer.setLayout(new FlowLayout());
		tableContainer.add(scrollPane);
		Container buttonsContainer = new Container(); buttonsContainer.setLayout(new FlowLayout());
		buttonsContainer.add(takeAllButton); buttonsContainer.add(giveAllButton);
		JPanel jPanel = new JPanel(new BorderLayout(10, 10));
		jPanel.add(comboBoxContainer, BorderLayout.NORTH); jPanel.add(tableContainer, BorderLayout.CENTER);
		jPanel.add(buttonsContainer, BorderLayout.SOUTH);
		GraphicsDevice dev = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
		int screenWidth = dev.getDisplayMode().getWidth(); int screenHeight = dev.getDisplayMode().getHeight();
		add(jPanel); setTitle("Give Thruster to..."); pack();
		// Centres on the 640 x 480 viewport size rather than the packed size.
		setLocation((screenWidth / 2) - (dimension.width / 2), (screenHeight / 2) - (dimension.height / 2));
		// Because the dialog is modal, setVisible blocks here until the dialog closes.
		setModal(true); setResizable(false); setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setVisible(true);
	}

	/** Retrieves the accessible controls belonging to the given vessel identifier (mapped process
	 * or not) to fill in the table with these.
	 *
	 * @param vesselID the vessel ID to which the controls belong
	 *
	 * @return method and controller info regarding controls endowed by/to this (mapped or no) process
	 *  for the given vessel
	 */
	private String[][] getTableContent(String vesselID) {
		Map<String, String> thrusters = mThrustersControl.get(vesselID);
		Map<String, String> rudders = mRuddersControl.get(vesselID);
		// One row per control and seven columns matching tableFields; 2 thrusters and 1 rudder
		// give 3 rows, with row 2 being the rudder.
		String[][] content = new String[(thrusters != null ? thrusters.size() : 0) +
										(rudders != null ? rudders.size() : 0)][7];
		int i = 0;
		if (thrusters != null) {
			for (Entry<String, String> entry : thrusters.entrySet()) {
				thruster thruster = mSession.get_vessel(vesselID).get_thruster(entry.getKey());
				// The map value is the controlling runtime component's ID.
				runtime_component runtime_component = mSession.get_runtime_component(entry.getValue());
				content[i][0] = "THRUSTER"; content[i][1] = thruster.get_id(); content[i][2] = thruster.get_name();
				content[i][3] = runtime_component.get_name(); content[i][4] = runtime_component.get_id();
				// These strings become the button labels in the last two columns.
				content[i][5] = "Take"; content[i++][6] = "Give";
			}
		}
		if (rudders != null) {
			for (Entry<String, String> entry : rudders.entrySet()) {
				rudder rudder = mSession.get_vessel(vesselID).get_rudder(entry.getKey());
				runtime_component runtime_component = mSession.get_runtime_component(entry.getValue());
				content[i][0] = "RUDDER"; content[i][1] = rudder.get_id(); content[i][2] = rudder.get_name();
				content[i][3] = runtime_component.get_name(); content[i][4] = runtime_component.get_id();
				content[i][5] = "Take"; content[i++][6] = "Give";
			}
		}

		return content;
	}

	/** Updates the table with this Monkey Hunt process retrieved controls over the given vessel identifier.
	 *
	 * @param vesselID the vessel identifier that holds these controls
	 */
	private void updateTable(String vesselID) {
		String[][] content = getTableContent(vesselID);
		// Match the row count to the controls of the given vessel
		((DefaultTableModel) table.getModel()).setRowCount(content.length);
		for (int i = 0; i < table.getRowCount(); i++) {
			for (int j = 0; j < table.getColumnCount(); j++) {
				table.setValueAt(content[i][j], i, j);
			}
		}
	}

	/** Mapped vessels ids and names.
	 */
	Map<String, String> mVessels;
	/** Initializers passed by user's interface to instantiate accessible controls.
	 */
	final session mSession;
	final String mProcessID;
	/** Ids of accessible controls either mapped or not by this Monkey Hunt process.
	 */
	Map<String, Map<String, String>> mThrustersControl, mRuddersControl;
	/** GUI controls to handle user interaction.
	 */
	JComboBox comboBox;
	JTable table;
	JButton takeButton, giveButton, takeAllButton, giveAllButton;
}
