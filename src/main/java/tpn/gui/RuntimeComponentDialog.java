package tpn.gui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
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
import javax.swing.SwingConstants;

/**
 * Class used to show a dialog box to input the runtime component parameters
 */
@SuppressWarnings("serial")
class RuntimeComponentDialog extends JDialog implements ActionListener {

    ////////////////////////////////////////////////////////////////////////////
    // MEMBER VARIABLES AND FIELDS
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Object used to store the runtime component's parameters
     */
    RuntimeComponentParameters rtcParameters = null;

    /**
     * Text field used to input data
     */
    JTextField rtcIDTextField = null;
    JTextField rtcNameTextField = null;

    /**
     * Buttons used to ok or cancel the dialog box
     */
    JButton okButton = null;
    JButton cancelButton = null;

    ////////////////////////////////////////////////////////////////////////////
    // METHODS
    ////////////////////////////////////////////////////////////////////////////

    /* methods implemented by interface ActionListener */
    @Override
    public void actionPerformed(ActionEvent event) {
        // Sources are compared by identity. Ok copies both fields, even when empty, while Cancel
        // leaves rtcParameters as it was.
        if (event.getSource() == okButton) {
            // get rtc parameters
            rtcParameters.id = rtcIDTextField.getText();
            rtcParameters.name = rtcNameTextField.getText();

            // dispose window
            WindowEvent windowClosing = new WindowEvent(this, WindowEvent.WINDOW_CLOSING);
            // Sending WINDOW_CLOSING closes the dialog the same way the title bar close button
            // does, which ends the modal wait in the constructor.
            this.dispatchEvent(windowClosing);
        }
        else if (event.getSource() == cancelButton) {
            // dispose window
            WindowEvent windowClosing = new WindowEvent(this, WindowEvent.WINDOW_CLOSING);
            this.dispatchEvent(windowClosing);
        }
    }

    /* methods */
    /**
     * Constructor method of this class. It builds a dialog
     * @param parent The parent JFrame of this dialog
     * @param rtc An empty object that will receive the parameter values.
     *            This is used because this dialog is modal, which means the java
     *            program will wait for this dialog disappear.
     */
    RuntimeComponentDialog(JFrame parent, RuntimeComponentParameters rtc) {
        // The parent frame owns the dialog. rtc must not be null, because Ok writes into it.
        super(parent);
        this.rtcParameters = rtc;

        // create elements
        rtcIDTextField = new JTextField(20);
        rtcIDTextField.setEnabled(true);
        rtcNameTextField = new JTextField(20);
        rtcNameTextField.setEnabled(true);
        JLabel rtcIDLabel = new JLabel("Runtime Component's ID");
        rtcIDLabel.setHorizontalAlignment(SwingConstants.CENTER);
        JLabel rtcNameLabel = new JLabel("Runtime Component's Name");
        rtcNameLabel.setHorizontalAlignment(SwingConstants.CENTER);
        okButton = new JButton("Ok");
        okButton.addActionListener(this);
        okButton.setEnabled(true);
        cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(this);
        cancelButton.setEnabled(true);

        // arrange elements
        JPanel northPanel = new JPanel(new BorderLayout(10,10));
        northPanel.setBorder(BorderFactory.createEmptyBorder(5, 15, 5, 15));
        Container centerContainer = new Container();
        // Four rows in the order they are added: ID label, ID field, name label, name field.
        centerContainer.setLayout(new GridLayout(4, 1));
        centerContainer.add(rtcIDLabel);
        centerContainer.add(rtcIDTextField);
        centerContainer.add(rtcNameLabel);
        centerContainer.add(rtcNameTextField);
        northPanel.add(centerContainer, BorderLayout.CENTER);
        Container southContainer = new Container();
        southContainer.setLayout(new FlowLayout());
        southContainer.add(okButton);
        southContainer.add(cancelButton);
        northPanel.add(southContainer, BorderLayout.SOUTH);

        // computer screen size and dialog size
        GraphicsDevice gs = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
        int screenWidth  = gs.getDisplayMode().getWidth();
        int screenHeight = gs.getDisplayMode().getHeight();
        Dimension dialogDimension = new Dimension(250, 200);

        // set dialog and arrange it on the screen
        this.add(northPanel);
        this.setSize(dialogDimension);
        // Centers the dialog on the default screen: on a 1920x1080 display it is placed at
        // (960-125, 540-100) = (835, 440).
        this.setLocation(screenWidth / 2 - dialogDimension.width / 2, screenHeight / 2 - dialogDimension.height / 2);
        this.setTitle("Runtime Component's Parameters");
        // Modal must be set before setVisible so that the call below blocks.
        this.setModal(true);
        this.setResizable(false);
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // On a modal dialog this call blocks until the dialog closes, so the caller can read rtc
        // as soon as the constructor returns.
        this.setVisible(true);
    }
}
