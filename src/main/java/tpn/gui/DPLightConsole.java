/*
 * Runs a Swing window that connects to a simulation session, loads a vessel and its P3D control
 * data, and, once control is taken, holds the vessel at a set-point. Menu and button actions
 * arrive through actionPerformed, and network events arrive through the BuzzEventListener methods.
 * Each time-advanced event runs one control step: read the position, filter it, turn the error
 * into the vessel frame, run one PID per axis, allocate the forces over the thrusters and publish
 * their demands. loadData must succeed before Take, since it builds the PIDs, filters, allocation
 * and thruster map that each step uses. A display thread started by loadData redraws the position
 * fields and both graphs every half second from the shared position and error arrays.
 */
package tpn.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;

import org.apache.commons.math3.linear.RealMatrix;

import smh.buzz_java;
import smh.float_vec3;
import smh.rudder;
import smh.rudder_control_taken_event;
import smh.rudder_control_taken_event_tag;
import smh.rudder_tag;
import smh.rudder_vector;
import smh.runtime_component;
import smh.scenario;
import smh.scenario_tag;
import smh.session;
import smh.state_type;
import smh.thruster;
import smh.thruster_control_taken_event;
import smh.thruster_control_taken_event_tag;
import smh.thruster_tag;
import smh.thruster_vector;
import smh.vessel;
import smh.vessel_assigned_event_tag;

import tpn.dp.allocation.Allocation;
import tpn.dp.allocation.Thruster;
import tpn.dp.controller.PID;
import tpn.dp.filter.Dynamic;
import tpn.io.BuzzErrorReportedEvent;
import tpn.io.BuzzEventListener;
import tpn.io.BuzzNetworkConnectionChangedEvent;
import tpn.io.BuzzRudderControlTakenEvent;
import tpn.io.BuzzScenarioEvent;
import tpn.io.BuzzStateEvent;
import tpn.io.BuzzSubscriber;
import tpn.io.BuzzThrusterControlTakenEvent;
import tpn.io.BuzzTimeAdvRequestedEvent;
import tpn.io.BuzzTimeEvent;
import tpn.io.BuzzUtils;
import tpn.io.BuzzVesselAssignedEvent;
import tpn.io.MongoDBUtils;
import tpn.io.P3DUtils;
import tpn.matrix.RealMatrixOperators;
import tpn.p3d.p3d_driver;

/**
 * Acts as its own listener for every menu item and button, for the subscriber's events, and as the
 * display thread's Runnable. The window shown is the separate frame field, while dialogs use this
 * object as their parent.
 */
public class DPLightConsole extends JFrame implements ActionListener, BuzzEventListener, Runnable {

   /**
    * Holds the current display thread. run() loops only while this field names the running thread,
    * so replacing or clearing it ends an older loop at its next check.
    */
   volatile Thread display = null;

   /**
    * Read from params.dat in the constructor and written back there when the window closes. It
    * supplies the MongoDB address, database name, process id and chat server address for every
    * session.
    */
   ConnectionParameters connectionParameters = null;

   /**
    * Both are created by loadData and redrawn by run().
    */
   PositioningGraph   positioningGraph   = null;
   ThrusterPowerGraph thrusterPowerGraph = null;

   JLabel     statusLabel                        = null;
   JMenuItem  connectMenuItem                    = null;
   JMenuItem  loadMenuItem                       = null;
   JMenuItem  disconnectMenuItem                 = null;
   JMenuItem  connectionParametersMenuItem       = null;
   JMenuItem  newRuntimeComponentMenuItem        = null;
   JMenuItem  closeMenuItem                      = null;
   JMenuItem  giveThrusterMenuItem               = null;
   JMenuItem  aboutMenuItem                      = null;
   JButton    takeButton                         = null;
   JButton    giveButton                         = null;
   JButton    setButton                          = null;

   JTextField xPositionText   = null;
   JTextField yPositionText   = null;
   JTextField psiPositionText = null;
   JTextField xSetPointText   = null;
   JTextField ySetPointText   = null;
   JTextField psiSetPointText = null;

   /**
    * The left panel shows positioningGraph and the right one shows thrusterPowerGraph.
    */
   JFXPanel leftGraphicsPanel  = null;
   JFXPanel rightGraphicsPanel = null;

   JFrame        frame           = null;

   BuzzSubscriber buzzSubscriber = null;

   /**
    * mSession is replaced by connect, manualLoad and stateEvent, and set to null by disconnect.
    * mVessel is set by a vessel-assigned event or by a selection in load or manualLoad.
    */
   session           mSession          = null;
   vessel            mVessel           = null;          
   /**
    * Per-axis PIDs and filters in x, y, heading order, plus the allocation, all built from the P3D
    * data in loadData.
    */
   PID[]             pids              = null;
   Dynamic<RealMatrix>[]         notchs            = null;
   Allocation<RealMatrix>              allocation        = null;
   /**
    * Pairs each platform thruster of the loaded vessel with its allocation model from the P3D
    * data. Insertion order is kept, so allocation, Take and Give walk the thrusters in vessel
    * order. It is filled by loadData and cleared by loadData and disconnect.
    */
   Map<thruster, Thruster> thrusters         = Collections.synchronizedMap( new LinkedHashMap<thruster, Thruster>() );
   /**
    * Maps vessel id to thruster id to controller id. It is updated by Take, Give and incoming
    * control-taken events, and handed to PropulsionControl.
    */
   Map<String, Map<String, String>>  thrustersControl = Collections.synchronizedMap( new LinkedHashMap<String, Map<String, String>>() );
   /**
    * Same layout as thrustersControl, for rudders.
    */
   Map<String, Map<String, String>>  ruddersControl   = Collections.synchronizedMap( new LinkedHashMap<String, Map<String, String>>() );
   /**
    * Gates timeAdvancedEvent. Take sets it last; Give, loadData, disconnect and a shutting-down
    * state clear it.
    */
   boolean         controlActivated  = false;

   /**
    * Each array holds x, y and heading in radians, the heading stored as 90 degrees minus the
    * reported angle. setPoint is replaced, not edited, by Set and Take. position and globalError
    * are written by the control step and read by the display thread.
    */
   double[] setPoint         = new double[3];
   double[] position         = new double[3];
   double[] filteredPosition = new double[3];
   double[] globalError      = new double[3];

   static int[] xPoints = {0, 20, 20, -20, -20, 0};
   static int[] yPoints = {60, 40, -60, -60, 40, 60};

   /**
    * Records controller_id as the controller of a rudder, creating the vessel's inner map on first
    * use. A later call for the same rudder replaces the earlier controller.
    */
   private void addRudderController( String vessel_id, String rudder_id, String controller_id ) {

      if( !ruddersControl.containsKey( vessel_id ) ) {

         ruddersControl.put( vessel_id, Collections.synchronizedMap( new LinkedHashMap<String, String>() ) );

      }

      ruddersControl.get( vessel_id ).put( rudder_id, controller_id );
   }

   /**
    * Thruster counterpart of addRudderController, with the same create-on-first-use and replace
    * behaviour.
    */
   private void addThrusterController( String vessel_id, String thruster_id, String controller_id )
   {
      if( !thrustersControl.containsKey( vessel_id ) ) {

         thrustersControl.put( vessel_id, Collections.synchronizedMap( new LinkedHashMap<String, String>() ) );

      }

      thrustersControl.get( vessel_id ).put( thruster_id, controller_id );
   }

   /**
    * Builds the whole window and connects at once. The parameter file is read before any component
    * exists, and the layout is sized from the default screen. connect() runs last because it
    * writes to statusLabel.
    */
   @SuppressWarnings({ "unchecked", "deprecation" })
   public DPLightConsole()
   {
      // Set the native look and feel.
      try
      {
         // A failure only prints its message, and the default look and feel stays.
         UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() );

      }

      catch( Exception ex )
      {
         System.err.println( ex.getMessage() );
      }

      // Raises the priority of the thread running the constructor, not of the display thread or
      // the event threads.
      Thread.currentThread().setPriority( Thread.MAX_PRIORITY );

      // Read the connection parameters from file.
      try( FileInputStream fileInputStream = new FileInputStream( "params.dat" );
           ObjectInputStream objectInputStream = new ObjectInputStream( fileInputStream ) ) {

         // A missing file gives default parameters. A read or class error shows a dialog and
         // gives them too.
         connectionParameters = (ConnectionParameters)objectInputStream.readObject();
      }

      catch( ClassNotFoundException e ) {

         JOptionPane.showMessageDialog( null, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
         connectionParameters = new ConnectionParameters();
      }

      catch( FileNotFoundException e ) {

         connectionParameters = new ConnectionParameters();
      }

      catch( IOException e ) {

         JOptionPane.showMessageDialog( null, e.getMessage(), "Warning", JOptionPane.WARNING_MESSAGE );
         connectionParameters = new ConnectionParameters();
      }

      // Sizes are taken from the default screen's display mode, less the bottom screen inset. For
      // a 1920 by 1080 screen with a 40 pixel inset, the usable height is 1040, so the graphics
      // take 780 pixels and the control panel 260.
      GraphicsDevice graphicsDevice = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();

      int ScreenWidth  = graphicsDevice.getDisplayMode().getWidth();
      int ScreenHeight = graphicsDevice.getDisplayMode().getHeight();

      int InsetCorrectionBottom = Toolkit.getDefaultToolkit().getScreenInsets(this.getGraphicsConfiguration()).bottom;

      // Every menu item and button sends its action to actionPerformed, which tells them apart by
      // source.
      connectMenuItem         = new JMenuItem( "Connect" );
      connectMenuItem.addActionListener( this );

      loadMenuItem         = new JMenuItem( "Load" );
      loadMenuItem.addActionListener( this );

      disconnectMenuItem         = new JMenuItem( "Disconnect" );
      disconnectMenuItem.addActionListener( this );

      connectionParametersMenuItem = new JMenuItem( "Connection Parameters..." );
      connectionParametersMenuItem.addActionListener( this );

      newRuntimeComponentMenuItem           = new JMenuItem( "New Runtime Component" );
      newRuntimeComponentMenuItem.addActionListener( this );

      closeMenuItem           = new JMenuItem( "Close" );
      closeMenuItem.addActionListener( this );

      giveThrusterMenuItem    = new JMenuItem( "Give to..." );
      giveThrusterMenuItem.addActionListener( this );

      aboutMenuItem            = new JMenuItem( "About" );
      aboutMenuItem.addActionListener( this );

      // Add the menu items and menu.

      JMenuBar  menuBar  = new JMenuBar();
      JMenu     fileMenu = new JMenu( "File" );
      JMenu     propulsionMenu   = new JMenu( "Propulsion" );
      JMenu     helpMenu         = new JMenu( "Help" );

      fileMenu.add( connectMenuItem );
      fileMenu.add( loadMenuItem );
      fileMenu.add( disconnectMenuItem );
      fileMenu.add( connectionParametersMenuItem );
      fileMenu.addSeparator();
      fileMenu.add( newRuntimeComponentMenuItem );
      fileMenu.addSeparator();
      fileMenu.add( closeMenuItem );

      propulsionMenu.add( giveThrusterMenuItem );

      helpMenu.add( aboutMenuItem );

      menuBar.add( fileMenu );
      menuBar.add( propulsionMenu );
      menuBar.add( helpMenu );

      // Create the controls.
      setButton = new JButton( "Set" );
      // Set, Take, Give and all text fields start disabled. loadData enables Take and the position
      // fields, and Take enables the rest.
      setButton.addActionListener( this );
      setButton.setEnabled( false );

      takeButton = new JButton( "Take" );
      takeButton.addActionListener( this );
      takeButton.setEnabled( false );

      giveButton = new JButton( "Give" );
      giveButton.addActionListener( this );
      giveButton.setEnabled( false );

      xSetPointText = new JTextField( 8 );
      xSetPointText.setEnabled( false );

      ySetPointText = new JTextField( 8 );
      ySetPointText.setEnabled( false );

      psiSetPointText = new JTextField( 8 );
      psiSetPointText.setEnabled( false );

      // Create the labels.
      JLabel xSetPointLabel = new JLabel( "X Set-point" );
      JLabel ySetPointLabel = new JLabel( "Y Set-point" );
      JLabel psiSetPointLabel = new JLabel( "ZZ Set-point" );

      xPositionText = new JTextField( 8 );
      xPositionText.setEnabled( false );

      yPositionText = new JTextField( 8 );
      yPositionText.setEnabled( false );

      psiPositionText = new JTextField( 8 );
      psiPositionText.setEnabled( false );

      JLabel xPositionLabel = new JLabel( "X Position" );
      JLabel yPositionLabel = new JLabel( "Y Position" );
      JLabel psiPositionLabel = new JLabel( "ZZ Position" );

      // Create the containers and arrange the controls.

      Container takeGiveContainer = new Container();
      takeGiveContainer.setLayout( new BorderLayout( 10, 10 ) );

      Container buttonsContainer = new Container();
      buttonsContainer.setLayout( new FlowLayout() );

      buttonsContainer.add( takeButton );
      buttonsContainer.add( giveButton );

      takeGiveContainer.add( buttonsContainer, BorderLayout.CENTER );

      Container setPointContainer = new Container();
      // Four rows by two columns hold seven components, so Set sits in the first column of the
      // last row.
      setPointContainer.setLayout( new GridLayout( 4, 2, 7, 7 ) );
      setPointContainer.add( xSetPointLabel );
      setPointContainer.add( xSetPointText );
      setPointContainer.add( ySetPointLabel );
      setPointContainer.add( ySetPointText );
      setPointContainer.add( psiSetPointLabel );
      setPointContainer.add( psiSetPointText );
      setPointContainer.add( setButton );

      Container positionContainer = new Container();
      positionContainer.setLayout( new GridLayout( 3, 2, 7, 7 ) );
      positionContainer.add( xPositionLabel );
      positionContainer.add( xPositionText );
      positionContainer.add( yPositionLabel );
      positionContainer.add( yPositionText );
      positionContainer.add( psiPositionLabel );
      positionContainer.add( psiPositionText );

      JPanel setPointPanel = new JPanel();
      setPointPanel.setBorder( BorderFactory.createTitledBorder( "Set-point" ) );
      setPointPanel.add(setPointContainer);

      JPanel deviationPanel = new JPanel();
      deviationPanel.setBorder( BorderFactory.createTitledBorder( "Deviation" ) );
      deviationPanel.add( positionContainer );

      Container controlPanelContainer = new Container();
      controlPanelContainer.setLayout( new GridLayout( 1, 3 ) );
      controlPanelContainer.add( takeGiveContainer );
      controlPanelContainer.add( setPointPanel );
      controlPanelContainer.add( deviationPanel );
      // A quarter of the usable height, matching the bottom part of mainSplitPane below.
      controlPanelContainer.setPreferredSize( new Dimension( ScreenWidth, ( ScreenHeight - InsetCorrectionBottom ) / 4 ) );

      // Create the graphics panels.
      leftGraphicsPanel = new JFXPanel();
      leftGraphicsPanel.setBackground( Color.WHITE );

      rightGraphicsPanel = new JFXPanel();
      rightGraphicsPanel.setBackground( Color.WHITE );

      JSplitPane sceneSplitPane = new JSplitPane();
      // The two JavaFX panels share the top three quarters side by side, each starting at half the
      // width. A resize weight of 0.5 splits any extra width evenly.
      sceneSplitPane.setSize( ScreenWidth, 3 * ( ScreenHeight - InsetCorrectionBottom ) / 4 );
      sceneSplitPane.setDividerSize( 1 );
      sceneSplitPane.setDividerLocation( ScreenWidth / 2 );
      sceneSplitPane.setOrientation( JSplitPane.HORIZONTAL_SPLIT );
      sceneSplitPane.setLeftComponent( leftGraphicsPanel );
      sceneSplitPane.setRightComponent( rightGraphicsPanel );
      sceneSplitPane.setResizeWeight( 0.5 );

      JSplitPane mainSplitPane = new JSplitPane();
      mainSplitPane.setSize( ScreenWidth, ScreenHeight - InsetCorrectionBottom );
      // A zero-width divider and a resize weight of 1.0 give any extra height to the graphics and
      // none to the control panel.
      mainSplitPane.setDividerSize( 0 );
      mainSplitPane.setDividerLocation( 3 * ( ScreenHeight - InsetCorrectionBottom ) / 4 );
      mainSplitPane.setOrientation( JSplitPane.VERTICAL_SPLIT );
      mainSplitPane.setTopComponent( sceneSplitPane );
      mainSplitPane.setBottomComponent( controlPanelContainer );
      mainSplitPane.setResizeWeight( 1.0 );

      // Create status statusLabel.
      statusLabel = new JLabel( "Disconnected" );
      statusLabel.setHorizontalAlignment( SwingConstants.LEFT );
      statusLabel.setForeground( Color.red );

      JPanel statusPanel = new JPanel();
      statusPanel.setBorder( new BevelBorder( BevelBorder.LOWERED) );
      statusPanel.setLayout( new BoxLayout( statusPanel, BoxLayout.X_AXIS ) );
      statusPanel.setPreferredSize( new Dimension( ScreenWidth, 16 ) );
      statusPanel.add( statusLabel );

      // Add all components to the main frame.

      frame = new JFrame();

      frame.setJMenuBar( menuBar );

      frame.setTitle( "In-house DP" );
      frame.setSize( ScreenWidth, ScreenHeight - InsetCorrectionBottom );
      frame.setLayout( new BorderLayout() );
      frame.add( mainSplitPane );
      frame.add( statusPanel, BorderLayout.SOUTH );
      frame.setVisible( true );

      // The listener below saves the parameters on closing. The Close menu item reaches it by
      // dispatching a closing event.
      frame.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );

      frame.addWindowListener( new WindowAdapter() {
         @Override
         public void windowClosing( WindowEvent e )
         {
            // Writes the current connectionParameters object so the next start reads it back. A
            // write failure only shows a warning.
            try( FileOutputStream fileOutputStream = new FileOutputStream( "params.dat" );
                 ObjectOutputStream objectOutputStream = new ObjectOutputStream( fileOutputStream ) )
            {
               objectOutputStream.writeObject( connectionParameters );
            }

            catch( IOException ex ) {

               JOptionPane.showMessageDialog( null, ex.getMessage(), "Warning", JOptionPane.WARNING_MESSAGE );

            }
         }         
      }
            );

      this.connect();

   }

   /**
    * Dispatches on the identity of the event source. Each branch runs on the Swing event thread
    * that delivers the action.
    */
   @Override
   @SuppressWarnings("deprecation")
   public void actionPerformed( ActionEvent event ) {

      if( event.getSource() == connectMenuItem ) {

         this.connect();

      } else if( event.getSource() == loadMenuItem ) {

         this.load();

      } else if( event.getSource() == disconnectMenuItem ) {

         this.disconnect();

      } else if( event.getSource() == connectionParametersMenuItem )
      {
         // Passes the same parameters object that connect, manualLoad and loadData read.
         new ConnectionDialog( this, connectionParameters );
      }

      else if( event.getSource() == newRuntimeComponentMenuItem )
      {
         // A runtime component is added only while a session exists and the dialog's parameters
         // hold a non-empty id. Its name comes from the same parameters.
         if( mSession != null )
         {
            RuntimeComponentParameters runtimeComponentParameters = new RuntimeComponentParameters();
            new RuntimeComponentDialog( this, runtimeComponentParameters );

            if( !runtimeComponentParameters.id.isEmpty() )
            {
               runtime_component tRuntimeComponent = buzz_java.get_element_factory().build_runtime_component( runtimeComponentParameters.id );
               tRuntimeComponent.set_name( runtimeComponentParameters.name );
               mSession.add( tRuntimeComponent );
            }
         }

         else
         {
            JOptionPane.showMessageDialog( this, "Not connected.", "Warning", JOptionPane.WARNING_MESSAGE );
         }
      }

      else if( event.getSource() == closeMenuItem )
      {
         // Disconnects first, then sends a closing event so the window listener saves params.dat.
         this.disconnect();
         frame.dispatchEvent( new WindowEvent( frame, WindowEvent.WINDOW_CLOSING ) );
      }

      else if( event.getSource() == giveThrusterMenuItem ) {

         // Opens PropulsionControl with the live controller maps and the current session, which is
         // null before connecting.
         new PropulsionControl( this, thrustersControl, ruddersControl, connectionParameters.processID, mSession );

      } else if( event.getSource() == aboutMenuItem )
      {
         JOptionPane.showMessageDialog( frame, "DP Console ver. 2.0.0\nBuzz ver. " + buzz_java.get_version() );
      }

      else if( event.getSource() == takeButton ) {

         // Take uses mVessel, the thruster map and the session, which is why only loadData enables
         // this button. The buttons swap so that Give and Set become usable.
         giveButton.setEnabled( true );
         setButton.setEnabled( true );
         takeButton.setEnabled( false );

         xSetPointText.setEnabled( true );
         ySetPointText.setEnabled( true );
         psiSetPointText.setEnabled( true );

         // Taking control holds the vessel's current position as the set-point, read as each time
         // step reads it. The copy keeps later position updates from moving the set-point.
         mSession.update( mVessel );
         position[ 0 ] = mVessel.get_linear_position().get( 0 );
         position[ 1 ] = mVessel.get_linear_position().get( 1 );
         position[ 2 ] = ( 90 - mVessel.get_angular_position().get( 2 ) ) * Math.PI / 180;
         setPoint = Arrays.copyOf( position, position.length );

         xSetPointText.setText( "" + setPoint[ 0 ] );
         ySetPointText.setText( "" + setPoint[ 1 ] );
         // Shown in degrees, so a stored 1.5708 rad appears as about 90.
         psiSetPointText.setText( "" + setPoint[ 2 ] * 180 / Math.PI );

         // The console's own runtime component, found by its process id, becomes the controller of
         // every mapped thruster and every rudder of the vessel.
         runtime_component runtimeComponent = mSession.get_runtime_component( connectionParameters.processID );

         for( Map.Entry<thruster, Thruster> entry : thrusters.entrySet() ) {

            thruster thruster = entry.getKey();

            BuzzUtils.sendThrusterControlTakenEvent( thruster, runtimeComponent, mSession );

            addThrusterController( mVessel.get_id(), thruster.get_id(), runtimeComponent.get_id() );

            // Demands are zeroed and published before control is switched on, so the first control
            // step starts from rest.
            thruster.set_demanded_rotation( 0 );
            thruster.set_demanded_pitch_over_diameter( 0 );
            thruster.set_demanded_angle( 0 );
            mSession.update( thruster );
         }

         // Rudders come straight from the vessel, not from the thruster map, so every rudder is
         // taken even without P3D data for it.
         rudder_vector rudderVector = mVessel.get_rudders();

         for( int index = 0; index < rudderVector.size(); index++ )
         {
            rudder rudder = rudderVector.get( index );

            BuzzUtils.sendRudderControlTakenEvent( rudder, runtimeComponent, mSession );

            addRudderController( mVessel.get_id(), rudder.get_id(), runtimeComponent.get_id() );

            rudder.set_demanded_angle( 0 );
            mSession.update( rudder );
         }

         // Set last, after the set-point and controller records are in place, so the control step
         // starts from the held set-point.
         controlActivated = true;

      }

      else if( event.getSource() == giveButton )
      {
         // Cleared first, once a time step under way has ended, so that no step overwrites the
         // zeroed demands.
         synchronized( this ) {
            controlActivated = false;
         }

         giveButton.setEnabled( false );
         setButton.setEnabled( false );
         takeButton.setEnabled( true );

         xSetPointText.setEnabled( false );
         ySetPointText.setEnabled( false );
         psiSetPointText.setEnabled( false );

         xSetPointText.setText( "" );
         ySetPointText.setText( "" );
         psiSetPointText.setText( "" );          

         // Control is handed back to the runtime component BuzzUtils returns, if any. With none,
         // demands are still zeroed, but no control-taken event is sent and the maps keep naming
         // this console.
         runtime_component controller = BuzzUtils.getControllerRuntimeComponents( mSession );

         for( Map.Entry<thruster, Thruster> entry : thrusters.entrySet() ) {

            thruster thruster = entry.getKey();

            thruster.set_demanded_rotation( 0 );
            thruster.set_demanded_pitch_over_diameter( 0 );
            thruster.set_demanded_angle( 0 );
            mSession.update( thruster );

            if( controller != null ) {

               BuzzUtils.sendThrusterControlTakenEvent( thruster, controller, mSession );

               addThrusterController( mVessel.get_id(), thruster.get_id(), controller.get_id() );
            }
         }

         rudder_vector rudderVector = mVessel.get_rudders();

         for( int index = 0; index < rudderVector.size(); index++ )
         {
            rudder rudder = rudderVector.get( index );

            rudder.set_demanded_angle( 0 );
            mSession.update( rudder );

            if( controller != null ) {

               BuzzUtils.sendRudderControlTakenEvent( rudder, controller, mSession );

               addRudderController( mVessel.get_id(),  rudder.get_id(), controller.get_id() );
            }
         }
      }

      else if( event.getSource() == setButton )
      {
         // Non-numeric text throws NumberFormatException before any axis changes.
         double[] tSetPoint = new double[ 3 ];
         tSetPoint[ 0 ] = Double.parseDouble( xSetPointText.getText() );
         tSetPoint[ 1 ] = Double.parseDouble( ySetPointText.getText() );
         // The heading is typed in degrees and stored in radians, so 45 becomes about 0.785.
         tSetPoint[ 2 ] = Double.parseDouble( psiSetPointText.getText() ) * Math.PI / 180;
         setPoint = tSetPoint;
      }
   }

   @Override
   public void errorReportedEvent( BuzzErrorReportedEvent event )
   {
      // Shows each reported error in a modal error dialog.
      JOptionPane.showMessageDialog( this, event.getErrorMessage(), "Error", JOptionPane.ERROR_MESSAGE );
   }

   @Override
   public void networkConnectionChangedEvent( BuzzNetworkConnectionChangedEvent event )
   {
      // Only a lost connection is reported; regaining one shows nothing.
      if( !event.isConnected() )
      {
         JOptionPane.showMessageDialog( this, "Disconnected.", "Network", JOptionPane.WARNING_MESSAGE );
      }
   }

   @Override
   public void rudderControlTakenEvent( BuzzRudderControlTakenEvent event )
   {
      // Keeps ruddersControl in step with control changes announced on the network. It uses the
      // rudder's own vessel id, which need not be mVessel's.
      rudder_control_taken_event rudderControlTakenEvent = event.getBuzzRudderControlTakenEvent();

      rudder tRudder = rudderControlTakenEvent.get_rudder();

      runtime_component tController = rudderControlTakenEvent.get_controller();

      addRudderController( tRudder.get_vessel().get_id(), tRudder.get_id(), tController.get_id() );      
   }

   @Override
   public void scenarioEvent( BuzzScenarioEvent event )
   {
      // Adds the scenario only when its dirty flag equals SMH_P3D exactly. Any other value,
      // including one combining SMH_P3D with other bits, is ignored.
      scenario tScenario = event.getBuzzScenario();

      if( tScenario.get_dirty_flag() == scenario_tag.SMH_P3D ) {

         mSession.add( tScenario );
      }
   }

   @Override
   public void stateEvent( BuzzStateEvent event )
   {
      // On shutdown, the old session reference is dropped without stop or terminate, both control
      // maps are emptied, and connect() opens a new session because mSession is now null. The
      // thruster map, vessel and display thread stay as they are.
      if( event.getBuzzState() == state_type.SHUTTING_DOWN ) {

         controlActivated = false;

         mSession = null;

         thrustersControl.clear();

         ruddersControl.clear();

         connect();
      }
   }

   @Override
   public void thrusterControlTakenEvent( BuzzThrusterControlTakenEvent event )
   {
      // Thruster counterpart of rudderControlTakenEvent.
      thruster_control_taken_event thrusterControlTakenEvent = event.getBuzzThrusterControlTakenEvent();

      thruster tThruster = thrusterControlTakenEvent.get_thruster();

      runtime_component tController = thrusterControlTakenEvent.get_controller();

      addThrusterController( tThruster.get_vessel().get_id(), tThruster.get_id(), tController.get_id() );

   }

   /**
    * Time-advance requests need no action here.
    */
   @Override
   public void timeAdvRequestedEvent( BuzzTimeAdvRequestedEvent event ) {

   }

   /**
    * Runs one control step per time advance, but only while controlActivated is set. mVessel,
    * pids, notchs, allocation and the thruster map must come from a completed loadData. Being
    * synchronized, a step and Give's clearing of the flag do not overlap.
    */
   @Override
   public synchronized void timeAdvancedEvent( BuzzTimeEvent event ) {

      if( controlActivated ) {

         mSession.update( mVessel );
         float_vec3 tLinearPosition = mVessel.get_linear_position();
         float_vec3 tAngularPosition = mVessel.get_angular_position();

         // Each thruster model is refreshed with the effective values before allocation. Rotation
         // is divided by 60, and the angle is negated and turned into radians. For example, an
         // effective 120 and 30 degrees give 2 and about -0.524.
         for( Map.Entry<thruster, Thruster> entry : thrusters.entrySet() ) {

            thruster tThruster = entry.getKey();
            Thruster thruster = entry.getValue();

            mSession.update( tThruster );
            thruster.setEffectiveRps( tThruster.get_effective_rotation() / 60 );
            thruster.setEffectivePod( tThruster.get_effective_pitch_over_diameter() );
            thruster.setEffectiveAzimuth( - tThruster.get_effective_angle() * Math.PI / 180 );
         }

         position[ 0 ] = tLinearPosition.get( 0 );
         position[ 1 ] = tLinearPosition.get( 1 );
         // Heading is stored in radians as 90 minus the reported angle. For example, a reported
         // angle of 30 degrees becomes 60 degrees, about 1.047 rad. run() undoes this for the
         // graph.
         position[ 2 ] = ( 90 - tAngularPosition.get( 2 ) ) * Math.PI / 180;

         // Each axis passes through its own filter from notchs, in x, y, heading order.
         filteredPosition[ 0 ] = notchs[ 0 ].nextState( position[ 0 ] );
         filteredPosition[ 1 ] = notchs[ 1 ].nextState( position[ 1 ] );
         filteredPosition[ 2 ] = notchs[ 2 ].nextState( position[ 2 ] );

         // The error is taken in the fixed frame against the filtered position. globalError is
         // also what run() draws.
         globalError[ 0 ] = setPoint[ 0 ] - filteredPosition[ 0 ];
         globalError[ 1 ] = setPoint[ 1 ] - filteredPosition[ 1 ];
         globalError[ 2 ] = setPoint[ 2 ] - filteredPosition[ 2 ];

         double[] bodyError = new double[3];
         double[] controlOutput = new double[3];

         // Rotates the error into the vessel frame using the unfiltered heading. For a heading of
         // pi/2 (reported angle 0) and a global error of (10, 0), bodyError is (0, -10).
         bodyError[ 0 ] = globalError[ 0 ] * Math.cos( position[ 2 ] ) + globalError[ 1 ] * Math.sin( position[ 2 ] );
         bodyError[ 1 ] = - globalError[ 0 ] * Math.sin( position[ 2 ] ) + globalError[ 1 ] * Math.cos( position[ 2 ] );
         bodyError[ 2 ] = globalError[ 2 ];

         // One PID per vessel axis, each with the anti-windup range set from the summed thruster
         // forces in loadData.
         controlOutput[ 0 ] = pids[ 0 ].nextState( bodyError[ 0 ] );
         controlOutput[ 1 ] = pids[ 1 ].nextState( bodyError[ 1 ] );
         controlOutput[ 2 ] = pids[ 2 ].nextState( bodyError[ 2 ] );

         // Bits 0 to 2 are set, so allocation works on all three axes.
         BitSet axis = new BitSet( 3 );
         axis.set( 0, 3 );

         // The loop below reads each model's demanded values after allocation and publishes them.
         allocation.allocate( axis, controlOutput, thrusters.values() );

         for( Map.Entry<thruster, Thruster> entry : thrusters.entrySet() ) {

            thruster tThruster = entry.getKey();
            Thruster thruster = entry.getValue();

            // The values are scaled back for the platform: rotation times 60 and azimuth from
            // radians to degrees. So 2 and 0.524 give 120 and about 30.
            tThruster.set_demanded_rotation( thruster.getDemandedRps() * 60 );
            tThruster.set_demanded_pitch_over_diameter( thruster.getDemandedPod() );
            tThruster.set_demanded_angle( thruster.getDemandedAzimuth() * 180 / Math.PI );
            mSession.update( tThruster );
         }
      }
   }

   @Override
   public void vesselAssignedEvent( BuzzVesselAssignedEvent event ) {

      // Accepts only a vessel assigned to this console's process id; assignments to other
      // components are ignored.
      if( event.getBuzzRuntimeComponent().get_id().equals( connectionParameters.processID ) ) {

         mVessel = event.getBuzzVessel();
      }
   }

   private void connect() {

      // A session that exists but is no longer connected is replaced by a new one opened without a
      // scenario name.
      if( ( mSession != null ) && mSession.is_connected() )
      {
         JOptionPane.showMessageDialog( this, "Already connected to: " + connectionParameters.chatServerIP, "Information", JOptionPane.INFORMATION_MESSAGE );
      }

      else
      {
         // The MongoDB address is stored without a scheme, so the URI prefix is added here and in
         // manualLoad.
         mSession = BuzzUtils.getSimulationSession( "mongodb://" + connectionParameters.mongoDBAddress,
               connectionParameters.dbName,
               connectionParameters.processID,
               connectionParameters.chatServerIP );

         buzzSubscriber = new BuzzSubscriber( mSession );
         buzzSubscriber.addBuzzEventListener( this );

         // Subscribes to the three event kinds handled by tag. The listener registered just above
         // receives them.
         mSession.is_subscriber( new rudder_control_taken_event_tag(), true );
         mSession.is_subscriber( new thruster_control_taken_event_tag(), true );
         mSession.is_subscriber( new vessel_assigned_event_tag(), true );

         statusLabel.setText( "Connected to: " + connectionParameters.chatServerIP );
         statusLabel.setForeground( Color.BLACK );
      }
   }

   private void load() {

      if( mSession == null )
      {
         JOptionPane.showMessageDialog( this, "Not connected.", "Warning", JOptionPane.WARNING_MESSAGE );
      }

      else
      {
         // With no scenario name, the user picks a scenario. With a scenario but no vessel, the
         // user either picks a vessel in the current session or falls back to picking a scenario.
         // With both present, a reload picks a scenario again.
         if( mSession.get_scenario().get_name().isEmpty() )
         {
            manualLoad();
         }

         else
         {
            if( mVessel == null )
            {
               int dialogResult = JOptionPane.showConfirmDialog ( this, "No vessel for scenario " + mSession.get_scenario().get_name() + " selected. Select Vessel?","Warning", JOptionPane.YES_NO_OPTION );

               if( dialogResult == JOptionPane.YES_OPTION )
               {                  
                  // If selectVessel returns null, nothing is loaded.
                  mVessel = BuzzUtils.selectVessel( mSession );

                  if( mVessel != null )
                  {
                     loadData();
                  }
               }

               else
               {
                  manualLoad();
               }
            }

            else
            {
               int dialogResult = JOptionPane.showConfirmDialog ( this, "Scenario " + mSession.get_scenario().get_name() + " already loaded. Reload?","Warning", JOptionPane.YES_NO_OPTION );

               if( dialogResult == JOptionPane.YES_OPTION )
               {
                  manualLoad();
               }
            }
         }
      }
   }

   private void manualLoad() {

      // The scenario is picked from the database named in the connection parameters.
      String tScenarioName = MongoDBUtils.getScenarioName( connectionParameters.mongoDBAddress, connectionParameters.dbName );

      if( tScenarioName != null )
      {
         // The session is replaced with one opened on the chosen scenario; the current one is
         // stopped and left first, its callbacks no longer reaching this console. If no name comes
         // back, the current session stays.
         if( mSession != null ) {

            buzzSubscriber.removeBuzzEventListener( this );
            mSession.stop();
            mSession.disconnect();
            mSession.terminate();
         }

         // The new session is bound to the chosen scenario name, unlike the one from connect().
         mSession = BuzzUtils.getSimulationSession( "mongodb://" + connectionParameters.mongoDBAddress,
               connectionParameters.dbName,
               connectionParameters.processID,
               connectionParameters.chatServerIP,
               tScenarioName );

         buzzSubscriber = new BuzzSubscriber( mSession );
         buzzSubscriber.addBuzzEventListener( this );

         mSession.is_subscriber( new rudder_control_taken_event_tag(), true );
         mSession.is_subscriber( new thruster_control_taken_event_tag(), true );
         mSession.is_subscriber( new vessel_assigned_event_tag(), true );

         statusLabel.setText( "Connected to: " + connectionParameters.chatServerIP );
         statusLabel.setForeground( Color.BLACK );

         // A vessel already chosen is kept across the session change; only a missing one is asked
         // for.
         if( mVessel == null )
         {
            mVessel = BuzzUtils.selectVessel( mSession );
         }

         if( mVessel != null )
         {
            loadData();
         }
      }
   }

   @SuppressWarnings("unchecked")
   private void loadData() {

      // The session is built before its scenario name is used to fetch the P3D data.
      mSession.build();

      String tP3D = MongoDBUtils.getP3DFromScenario( connectionParameters.mongoDBAddress, connectionParameters.dbName, mSession.get_scenario().get_name() );

      if( tP3D != null ) {

         p3d_driver p3dDriver = new p3d_driver( tP3D );

         RealMatrixOperators matrixOperator = new RealMatrixOperators();

         // The vessel id must parse as an integer, and it is passed to every P3D read for the
         // PIDs, filters and thrusters. A non-numeric id throws NumberFormatException here.
         int vessel_id = Integer.parseInt( mVessel.get_id() );

         pids = P3DUtils.readPIDFromP3D( matrixOperator, p3dDriver, vessel_id );
         notchs = P3DUtils.readNotchFromP3D( matrixOperator, p3dDriver, vessel_id );

         allocation = new Allocation<RealMatrix>( matrixOperator );

         Map<String, Thruster> thrustersTmp = P3DUtils.readThrustersFromP3D( p3dDriver, vessel_id );

         // Calculate the total maximum propulsion force of this configuration.

         double[] totalMaxForce = new double[ 3 ];

         Arrays.fill( totalMaxForce, 0.0 );

         // Sums each axis separately. For two thrusters with maximum forces (100, 40, 500) and
         // (50, 40, 300), the sum is (150, 80, 800), so the x PID gets an anti-windup range of
         // -150 to 150.
         for( Map.Entry<String, Thruster> entry : thrustersTmp.entrySet() ) {

            double[] maxForce = entry.getValue().getMaxForce();

            totalMaxForce[ 0 ] += maxForce[ 0 ];
            totalMaxForce[ 1 ] += maxForce[ 1 ];
            totalMaxForce[ 2 ] += maxForce[ 2 ];
         }

         // Set up the Anti-Windup.

         pids[ 0 ].setAntiWindup( - totalMaxForce[ 0 ], totalMaxForce[ 0 ] );
         pids[ 1 ].setAntiWindup( - totalMaxForce[ 1 ], totalMaxForce[ 1 ] );
         pids[ 2 ].setAntiWindup( - totalMaxForce[ 2 ], totalMaxForce[ 2 ] );

         // Declares this session as publisher of the thruster demanded rotation, pitch over
         // diameter and angle, and of the demanded rudder angle. These are the fields that Take,
         // Give and the control step write.
         mSession.is_publisher( new thruster_tag(), thruster_tag.SMH_DEMANDED_ROTATION | thruster_tag.SMH_DEMANDED_POD | thruster_tag.SMH_DEMANDED_ANGLE );
         mSession.is_publisher( new rudder_tag(), rudder_tag.SMH_DEMANDED_ANGLE );

         thruster_vector thrusterVector = mVessel.get_thrusters();

         // The map holds the thrusters of this load only, and control is off until Take.
         controlActivated = false;
         thrusters.clear();

         for( int index = 0; index < thrusterVector.size(); index++ ) {

            thruster thruster = thrusterVector.get( index );

            // A vessel thruster is only controlled if the P3D data has a thruster with the same
            // id. Others are left out of allocation and of take/give.
            Thruster tThruster = thrustersTmp.get( thruster.get_id() );

            if( tThruster != null ) {

               thrusters.put( thruster, tThruster );
            }
         }

         // The set-point is reset to the origin with zero heading. Take replaces it with the
         // vessel's position before control runs.
         Arrays.fill( setPoint, 0.0 );

         positioningGraph = new PositioningGraph();

         // The power graph gets the live thruster map, so it sees the models the control step
         // updates.
         thrusterPowerGraph = new ThrusterPowerGraph( thrusters );         

         // Each load starts a new display thread, and assigning it to display ends any earlier
         // loop at its next check.
         display = new Thread( this );
         display.start();

         takeButton.setEnabled( true );
         giveButton.setEnabled( false );
         setButton.setEnabled( false );
         xPositionText.setEnabled( true );
         yPositionText.setEnabled( true );
         psiPositionText.setEnabled( true );

         // The session is started only after all control objects and the display exist.
         mSession.start();          
      }

      else
      {
         // Records the failure on the session as well as showing it. No control objects are built,
         // and the buttons stay as they were.
         mSession.set_error( "Failed to load P3D data." );
         JOptionPane.showMessageDialog( this, "Failed to load P3D data." , "", JOptionPane.ERROR_MESSAGE );
      }

   }

   /**
    * Stops display and control, ends the session and the simulation runtime, and returns every
    * control to its disabled state. With no session, only the session steps are skipped.
    */
   @SuppressWarnings("deprecation")
   private void disconnect() {

      // Clearing display ends run(), since drawing can swallow the interrupt that wakes its sleep.
      if( ( display != null ) && display.isAlive() ) {

         display.interrupt();

      }

      display = null;

      // Control ends with the session, so a later load does not run it without Take.
      controlActivated = false;

      if( mSession != null ) {

         mSession.stop();
         mSession.disconnect();
         mSession.terminate();
         buzz_java.terminate_simco();

         mSession = null;
      }

      buzzSubscriber = null;
      // Vessel and thruster map are cleared, so the next load must choose a vessel again.
      mVessel = null;

      thrusters.clear();

      giveButton.setEnabled( false );
      setButton.setEnabled( false );
      takeButton.setEnabled( false );
      xSetPointText.setEnabled( false );
      ySetPointText.setEnabled( false );
      psiSetPointText.setEnabled( false );
      xPositionText.setEnabled( false );
      yPositionText.setEnabled( false );
      psiPositionText.setEnabled( false );

      statusLabel.setText( "Disconected" );
      statusLabel.setForeground( Color.red );      
   }

   @Override
   public void run() {

      // Redraws twice a second until display is cleared or replaced. Work is only posted to the
      // two UI threads, and the values read there are whatever the control step or Take last
      // wrote.
      while( display == Thread.currentThread() ) {

         // The text fields are set on Swing's event thread and the scenes built on JavaFX's.
         SwingUtilities.invokeLater( () -> {
            xPositionText.setText( "" + position[ 0 ] );
            yPositionText.setText( "" + position[ 1 ] );
            psiPositionText.setText( "" + position[ 2 ] * 180 / Math.PI );
         } );

         Platform.runLater( () -> {
            // The y error is negated for the drawing, and the heading is turned back into the
            // reported angle: 1.047 rad is 60 degrees, drawn as 30.
            positioningGraph.setVesselPositioning( globalError[ 0 ], - globalError[ 1 ], 90 - ( position[ 2 ] * 180 / Math.PI ) );
            leftGraphicsPanel.setScene( positioningGraph.draw( leftGraphicsPanel.getSize() ) );

            rightGraphicsPanel.getSize();
            rightGraphicsPanel.setScene( thrusterPowerGraph.draw() );
         } );

         try
         {
            // An interrupt during the sleep ends the thread at once.
            Thread.sleep( 500 );
         }
         catch( InterruptedException e )
         {
            return;
         }
      }
   }

   /**
    * Building the console shows the window and connects at once. The program ends through the
    * frame's exit-on-close operation.
    */
   public static void main( String[] args ) {

      new DPLightConsole();
   }

}
