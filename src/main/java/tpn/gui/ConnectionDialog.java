/*
 * Shows a modal dialog whose four text fields are prefilled from the given ConnectionParameters
 * object. Ok copies the field texts back into that same object, and Cancel leaves it untouched.
 * Both buttons close the dialog the same way. The constructor makes the dialog modal and shows it
 * as its last step, so it does not return until the dialog is closed. The caller can then read the
 * updated parameters straight from the object it passed in.
 */
package tpn.gui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** Custom dialogue window to retrieve connection parameters from the user.
 */
class ConnectionDialog extends JDialog implements ActionListener {
	/**
	 * The parameters object is changed in place, not copied. The caller sees Ok's edits through
	 * its own reference, and after Cancel it keeps the values it had before.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == okButton) {
			mConnectionParameters.mongoDBAddress = mongoDBIPTextField.getText();
			mConnectionParameters.dbName = dbNameTextField.getText();
			mConnectionParameters.chatServerIP = chatServerIPTextField.getText();
			mConnectionParameters.processID = processIDTextField.getText();
			// The synthetic closing event is handled like the window's close box, which disposes
			// of the dialog and ends the modal wait in the constructor.
			dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
		} else if (e.getSource() == cancelButton) {
			// Cancel only closes the dialog, so any text typed into the fields is discarded.
			dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
		}
	}

	/**
	 * The order of steps matters: build the widgets, fill them from the parameters, then show the
	 * dialog. Showing it must come last, because that call blocks.
	 */
	ConnectionDialog(JFrame frame, ConnectionParameters connectionParameters) {
		super(frame);
		mConnectionParameters = connectionParameters;
		mongoDBIPTextField = new JTextField(20); mongoDBIPTextField.setEnabled(true);
		dbNameTextField = new JTextField(20); dbNameTextField.setEnabled(true);
		chatServerIPTextField = new JTextField(20); chatServerIPTextField.setEnabled(true);
		processIDTextField = new JTextField(20); processIDTextField.setEnabled(true);
		JLabel mongoDBIPLabel = new JLabel("Mongo DB Address"); mongoDBIPLabel.setHorizontalAlignment(JLabel.CENTER);
		JLabel dbNameLabel = new JLabel("DB Name"); dbNameLabel.setHorizontalAlignment(JLabel.CENTER);
		JLabel chatServerIPLabel = new JLabel("Chat Server Address"); chatServerIPLabel.setHorizontalAlignment(JLabel.CENTER);
		JLabel processIDLabel = new JLabel("Process ID"); processIDLabel.setHorizontalAlignment(JLabel.CENTER);
		okButton = new JButton("Ok"); okButton.addActionListener(this);  okButton.setEnabled(true);
		cancelButton = new JButton("Cancel"); cancelButton.addActionListener(this); cancelButton.setEnabled(true);
		JPanel panel = new JPanel(new BorderLayout(10, 10)); panel.setBorder(BorderFactory.createEmptyBorder(5, 15, 5, 15));
		// Eight rows in one column hold the four label/field pairs, each label stacked directly
		// above its field.
		Container fieldsContainer = new Container(); fieldsContainer.setLayout(new GridLayout(8, 1, 10, 10));
		fieldsContainer.add(mongoDBIPLabel); fieldsContainer.add(mongoDBIPTextField);
		fieldsContainer.add(dbNameLabel); fieldsContainer.add(dbNameTextField);
		fieldsContainer.add(chatServerIPLabel); fieldsContainer.add(chatServerIPTextField);
		fieldsContainer.add(processIDLabel); fieldsContainer.add(processIDTextField);
		panel.add(fieldsContainer, BorderLayout.CENTER);
		Container buttonsContainer = new Container(); buttonsContainer.setLayout(new FlowLayout());
		buttonsContainer.add(okButton); buttonsContainer.add(cancelButton);
		panel.add(buttonsContainer, BorderLayout.SOUTH);
		// Prefilling means that on Ok, any field the user did not edit writes back its previous
		// value unchanged.
		mongoDBIPTextField.setText(mConnectionParameters.mongoDBAddress);
		dbNameTextField.setText(mConnectionParameters.dbName);
		chatServerIPTextField.setText(mConnectionParameters.chatServerIP);
		processIDTextField.setText(mConnectionParameters.processID);
		this.add(panel);
		// Modality is set before setVisible, so the setVisible call below blocks until the dialog
		// is disposed.
		this.setSize(300, 400); this.setModal(true); this.setResizable(false);
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE); this.setVisible(true);
	}

	/**
	 * This is the caller's own object, shared with it; the Ok branch writes into it.
	 */
	ConnectionParameters mConnectionParameters;
	JTextField mongoDBIPTextField = null;
	JTextField dbNameTextField = null;
	JTextField chatServerIPTextField = null;
	JTextField processIDTextField = null;
	JButton okButton = null;
	JButton cancelButton = null;
}
