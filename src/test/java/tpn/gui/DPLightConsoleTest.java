/*
 * Each test gets a new console from start(), which first writes a params.dat pointing at the
 * served address, and stop() ends its display thread, session, frame and any dialog left open.
 * Handlers are called directly through click() or actionPerformed, so a modal dialog blocks the
 * calling thread until the shared Dialogs answers it; answers are therefore queued before the
 * action and in the order the dialogs open. Every String or Integer answer records the pane's
 * message in dialogs.messages, which is how message indices are counted. Tests that step the
 * control by hand first call pause(), so the session's own steps no longer change the values
 * checked.
 */
package tpn.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.scene.canvas.Canvas;
import javafx.scene.chart.BarChart;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import mongo.MongoLauncher;
import smh.buzz_java;
import smh.runtime_component;
import smh.session;
import smh.vessel;
import tpn.Dialogs;
import tpn.io.BuzzTimeEvent;
import tpn.io.BuzzUtils;

/**
 * Drives the console as a user would, through its menu and button handlers, against the sample
 * scenario served by the MongoDB stand-in and the in-process middleware stand-in.
 */
public class DPLightConsoleTest {

    /**
     * Built from the basedir system property; if it is unset the path starts with "null/".
     */
    private static final String SAMPLE = System.getProperty("basedir") + "/stubs/sample/";
    /**
     * Boxed as an Integer so Dialogs presses it as an option instead of typing it as text.
     */
    private static final Integer OK = JOptionPane.OK_OPTION;
    /**
     * Static because its watcher thread runs for the whole class; start() clears it so answers one
     * test left unused never reach the next.
     */
    private static final Dialogs dialogs = new Dialogs();
    /**
     * Set once per class from what MongoLauncher.start returns, and written into the parameters
     * before each console is built.
     */
    private static String address;
    private DPLightConsole console;
    /**
     * Thread blocked in the propulsion dialog's modal call; tests join it after disposing the
     * dialog.
     */
    private Thread opener;

    /**
     * A dialog that never gets its answer blocks forever, so this limit turns it into a failed
     * test.
     */
    @Rule
    public Timeout timeout = Timeout.seconds(60);

    @BeforeClass
    public static void serveTheSampleScenario() throws IOException {
        // The same vessel in a scenario of its own that gives it no rudder.
        Path noRudder = Files.createTempFile("no_rudder", ".json");
        // Both replacements need the exact text in the sample file; the renamed copy is the
        // scenario later loaded as "No rudder".
        Files.writeString(noRudder, Files.readString(Paths.get(SAMPLE + "dp_trial.json"))
                .replace("DP trial", "No rudder").replace("{\"id\": \"1\", \"name\": \"Rudder\"}", ""));
        // Serves both scenarios and the vessel model file that loading reads.
        address = MongoLauncher.start(0, SAMPLE + "dp_trial.json", noRudder.toString(), SAMPLE + "supply.p3d");
        // Stops the JavaFX runtime from shutting down when its last window closes between tests,
        // since it cannot be started again in the same process.
        Platform.setImplicitExit(false);
    }

    /** Starts the console with the parameters a user set to this machine's MongoDB. */
    @Before
    public void start() throws IOException {
        ConnectionParameters parameters = new ConnectionParameters();
        parameters.mongoDBAddress = address;
        // The console reads this file while it is constructed, so it must be written and closed
        // before new DPLightConsole().
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream("params.dat"))) {
            out.writeObject(parameters);
        }
        // Clears before construction, since the constructor itself may open a dialog.
        dialogs.clear();
        console = new DPLightConsole();
    }

    @After
    public void stop() {
        // Read into a local before the field is cleared so it can still be interrupted; the null
        // check covers a console whose display thread was never set.
        Thread display = console.display;
        console.display = null;
        if (display != null)
            display.interrupt();
        // Null after a menu disconnect, as disconnectAndCloseWhichSavesTheParameters asserts.
        if (console.mSession != null)
            console.mSession.stop();
        console.frame.dispose();
        // A dialog left open by a failed test would take the next class's answers.
        for (Window window : Window.getWindows())
            if (window instanceof JDialog)
                window.dispose();
    }

    private void click(Object source) {
        // Runs the handler on the calling thread rather than the event thread, so a modal dialog
        // it opens holds this call until Dialogs answers it.
        console.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, ""));
    }

    private void load() {
        load("DP trial");
    }

    private void load(String scenario) {
        // Two choices open in turn: the scenario, then the vessel shown as name and id.
        dialogs.answer(scenario, "Supply (1)");
        click(console.loadMenuItem);
    }

    /** Adds a second runtime component, as File > New Runtime Component would. */
    private runtime_component bridge() {
        // Made through the middleware factory instead of the New Runtime Component dialog; its id
        // 300 is offered to choices as "Bridge (300)".
        runtime_component bridge = buzz_java.get_element_factory().build_runtime_component("300");
        bridge.set_name("Bridge");
        console.mSession.add(bridge);
        return bridge;
    }

    /** Stops the simulated time and lets a step under way end. */
    private void pause() throws InterruptedException {
        // After this, only the test's own timeAdvancedEvent calls step the control.
        console.mSession.stop();
        Thread.sleep(600);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 50 ms with no limit of its own; the class Timeout ends a wait that never
        // succeeds.
        while (!condition.getAsBoolean())
            Thread.sleep(50);
    }

    /** Opens Propulsion > Give to..., whose modal dialog blocks the thread opener until closed. */
    private PropulsionControl openPropulsionControl() throws InterruptedException {
        // Set by the Dialogs thread on the event thread and read here, so it must be shared safely
        // across threads.
        AtomicReference<PropulsionControl> shown = new AtomicReference<PropulsionControl>();
        dialogs.answer(on(PropulsionControl.class, shown::set));
        // Clicked on its own thread because the modal dialog holds the caller until disposed,
        // leaving the test thread free to drive it.
        opener = new Thread(() -> click(console.giveThrusterMenuItem));
        opener.start();
        waitFor(() -> shown.get() != null);
        return shown.get();
    }

    private static <T> Consumer<JDialog> on(Class<T> type, Consumer<T> action) {
        // A dialog of another type throws ClassCastException on the event thread, not in the test,
        // which then waits until the timeout.
        return dialog -> action.accept(type.cast(dialog));
    }

    private static String controllers(JTable table) {
        List<Object> ids = new ArrayList<Object>();
        // Column 4 holds the id of the component controlling that row's thruster or rudder.
        for (int row = 0; row < table.getRowCount(); row++)
            ids.add(table.getValueAt(row, 4));
        return ids.toString();
    }

    @Test
    public void startsConnectedWithTheSavedParametersOrTheDefaults() throws IOException {
        assertEquals("In-house DP", console.frame.getTitle());
        assertEquals("Propulsion", console.frame.getJMenuBar().getMenu(1).getText());
        assertTrue(console.leftGraphicsPanel.isShowing() && console.rightGraphicsPanel.isShowing());
        assertTrue(console.takeButton.isShowing() && console.xSetPointText.isShowing() && console.xPositionText.isShowing());
        assertEquals("Connected to: 127.0.0.1", console.statusLabel.getText());
        assertTrue(console.mSession.is_connected());
        assertEquals(address, console.connectionParameters.mongoDBAddress);
        console.frame.dispose();
        // Without the file the console uses a new ConnectionParameters' address.
        new File("params.dat").delete();
        console = new DPLightConsole();
        assertEquals(new ConnectionParameters().mongoDBAddress, console.connectionParameters.mongoDBAddress);
        // A file that can't be read gives a warning and the defaults too.
        console.frame.dispose();
        Files.writeString(Paths.get("params.dat"), "not parameters");
        // Queued before construction because the warning opens inside the constructor and would
        // block it.
        dialogs.answer(OK);
        console = new DPLightConsole();
        assertEquals(new ConnectionParameters().mongoDBAddress, console.connectionParameters.mongoDBAddress);
        assertTrue(console.mSession.is_connected());
    }

    @Test
    public void connectionParametersAreKeptOnOkOnly() {
        dialogs.answer(on(ConnectionDialog.class, d -> {
            d.dbNameTextField.setText("other");
            // Cancel must discard the typed name although the field was changed.
            d.cancelButton.doClick();
        }));
        click(console.connectionParametersMenuItem);
        // start() set only the address, so "smh" is ConnectionParameters' own default.
        assertEquals("smh", console.connectionParameters.dbName);
        dialogs.answer(on(ConnectionDialog.class, d -> {
            d.dbNameTextField.setText("other");
            d.okButton.doClick();
        }));
        click(console.connectionParametersMenuItem);
        assertEquals("other", console.connectionParameters.dbName);
    }

    @Test
    public void connectJoinsASessionUnlessConnected() {
        // The second OK answers the "Disconnected." notice that first.disconnect() raises.
        dialogs.answer(OK, OK);
        click(console.connectMenuItem);
        assertEquals("Already connected to: 127.0.0.1", dialogs.messages.get(0));
        session first = console.mSession;
        // Disconnecting the session object, not through the menu, leaves mSession set, so connect
        // finds it not connected and builds a new one.
        first.disconnect();
        click(console.connectMenuItem);
        assertNotSame(first, console.mSession);
        assertTrue(console.mSession.is_connected());
    }

    @Test
    public void loadReadsTheScenarioAndItsModel() {
        // One OK for the disconnect notice at index 0, one for "Not connected." at index 1.
        dialogs.answer(OK, OK);
        click(console.disconnectMenuItem);
        click(console.loadMenuItem);
        assertEquals("Not connected.", dialogs.messages.get(1));
        click(console.connectMenuItem);
        load();
        assertEquals("dp_trial", console.mSession.get_scenario().get_name());
        assertEquals("1", console.mVessel.get_id());
        assertArrayEquals(new double[] {20, 0.5, 200}, console.pids[0].getControlGains(), 0);
        // Beyond the thrusters' total force the anti-windup holds the integral.
        assertEquals(20 * 1e6, console.pids[0].nextState(1e6), 1e-6);
        assertEquals(3, console.notchs.length);
        assertEquals(4, console.thrusters.size());
        assertTrue(console.display.isAlive() && console.takeButton.isEnabled());
    }

    @Test
    public void takeClaimsTheControlsAndEachStepSendsDemands() throws InterruptedException {
        load();
        click(console.takeButton);
        // Keyed by vessel id, then thruster or rudder id to controlling component; 211 is the
        // component whose vessel assignment the console accepts.
        assertEquals("{1=211, 2=211, 3=211, 4=211}", console.thrustersControl.get("1").toString());
        assertEquals("{1=211}", console.ruddersControl.get("1").toString());
        assertTrue(console.controlActivated && console.giveButton.isEnabled());
        // The set-point is where the vessel lies; moved off it, the next step asks the tunnel to
        // push.
        assertEquals("12.5", console.xSetPointText.getText());
        assertEquals("-4.0", console.ySetPointText.getText());
        // The heading shows in degrees while setPoint holds radians.
        assertEquals(60, Double.parseDouble(console.psiSetPointText.getText()), 1e-9);
        console.xSetPointText.setText("0");
        click(console.setButton);
        // Rotation leaving 0.0 shows that a step after the new set-point sent a demand.
        waitFor(() -> !console.mVessel.get_thruster("1").toString().contains("rotation 0.0,"));
        // Disconnecting ends the control.
        dialogs.answer(OK);
        click(console.disconnectMenuItem);
        assertFalse(console.controlActivated);
    }

    @Test
    public void reloadLeavesTheOldSessionForTheNewOne() {
        load();
        click(console.takeButton);
        session old = console.mSession;
        // The middleware hands this process the vessel of another scenario.
        vessel assigned = BuzzUtils.getSimulationSession("mongodb://" + address, "smh", "211", "127.0.0.1", "No rudder").get_vessel("1");
        // Sent through the old session to component 211, the console's own.
        BuzzUtils.sendVesselAssignedEvent(assigned, old.get_runtime_component("211"), old);
        // An OK for a notice and the scenario choice; no answer is queued for a vessel choice.
        dialogs.answer(OK, "No rudder");
        click(console.loadMenuItem);
        // Loading again disconnects the old session and leaves control off.
        assertFalse(old.is_connected());
        assertEquals("No rudder", console.mSession.get_scenario().get_id());
        assertEquals(4, console.thrusters.size());
        assertFalse(console.controlActivated || console.giveButton.isEnabled());
    }

    @Test
    public void typedSetPointDrivesTheNextStep() throws InterruptedException {
        load();
        click(console.takeButton);
        pause();
        console.xSetPointText.setText("12.5");
        console.ySetPointText.setText("-4");
        console.psiSetPointText.setText("60");
        click(console.setButton);
        // 60 typed for ψ is stored as π/3 ≈ 1.0472 radians.
        assertArrayEquals(new double[] {12.5, -4, Math.PI / 3}, console.setPoint, 1e-12);
        // One step fired by hand so globalError is computed from the typed set-point and the
        // current filtered position.
        console.timeAdvancedEvent(new BuzzTimeEvent(this, 1));
        assertArrayEquals(new double[] {12.5 - console.filteredPosition[0], -4 - console.filteredPosition[1],
                Math.PI / 3 - console.filteredPosition[2]}, console.globalError, 1e-12);
    }

    @Test
    public void giveHandsTheControlsOverWithZeroDemands() throws InterruptedException {
        load();
        bridge();
        click(console.takeButton);
        pause();
        console.timeAdvancedEvent(new BuzzTimeEvent(this, 1));
        // Components are offered as name and id.
        dialogs.answer("Bridge (300)");
        click(console.giveButton);
        assertFalse(console.controlActivated);
        assertEquals("{1=300, 2=300, 3=300, 4=300}", console.thrustersControl.get("1").toString());
        assertEquals("{1=300}", console.ruddersControl.get("1").toString());
        // Giving sends rotation, pitch over diameter and angle as 0.
        assertTrue(console.mVessel.get_thruster("1").toString().endsWith("rotation 0.0, pitch over diameter 0.0, angle 0.0"));
    }

    @Test
    public void displayShowsThePositionAndBothGraphs() throws InterruptedException {
        load();
        click(console.takeButton);
        // Displayed values come from the vessel, which lies at 12.5, -4.0 with heading 60.
        waitFor(() -> console.xPositionText.getText().equals("12.5") && console.yPositionText.getText().equals("-4.0"));
        assertEquals(60, Double.parseDouble(console.psiPositionText.getText()), 1e-9);
        waitFor(() -> console.leftGraphicsPanel.getScene() != null && console.rightGraphicsPanel.getScene() != null);
        assertTrue(console.leftGraphicsPanel.getScene().getRoot().getChildrenUnmodifiable().get(0) instanceof Canvas);
        // One bar per thruster: 4.
        assertEquals(4, ((BarChart<?, ?>) console.rightGraphicsPanel.getScene().getRoot()).getData().get(0).getData().size());
        Thread display = console.display;
        dialogs.answer(OK);
        click(console.disconnectMenuItem);
        // Waits up to 2 s; disconnecting must end the display thread.
        display.join(2000);
        assertFalse(display.isAlive());
    }

    @Test
    public void newRuntimeComponentJoinsTheSession() {
        dialogs.answer(on(RuntimeComponentDialog.class, d -> {
            d.rtcIDTextField.setText("300");
            d.rtcNameTextField.setText("Bridge");
            d.okButton.doClick();
        }), on(RuntimeComponentDialog.class, d -> d.okButton.doClick()), OK, OK);
        click(console.newRuntimeComponentMenuItem);
        assertEquals("Bridge", console.mSession.get_runtime_component("300").get_name());
        click(console.newRuntimeComponentMenuItem);
        assertEquals(2, console.mSession.get_runtime_components().size());
        click(console.disconnectMenuItem);
        click(console.newRuntimeComponentMenuItem);
        assertEquals("Not connected.", dialogs.messages.get(1));
    }

    @Test
    public void propulsionDialogTakesAndGivesEachControl() throws InterruptedException {
        dialogs.answer(OK);
        click(console.giveThrusterMenuItem);
        // Index 0: before any load there are no thrusters to give.
        assertEquals("No mapped thrusters found.", dialogs.messages.get(0));
        load();
        bridge();
        click(console.takeButton);
        pause();
        PropulsionControl d = openPropulsionControl();
        List<String> seen = new ArrayList<String>();
        // The combo shows the vessel name; the five rows are four thrusters and one rudder.
        seen.add(d.comboBox.getSelectedItem() + " " + controllers(d.table));
        // One answer for each give action: the row 1 give, the row 4 give and give all; takes ask
        // nothing.
        dialogs.answer("Bridge (300)", "Bridge (300)", "Bridge (300)");
        d.table.setRowSelectionInterval(1, 1);
        d.actionPerformed(new ActionEvent(d.giveButton, ActionEvent.ACTION_PERFORMED, ""));
        seen.add(controllers(d.table));
        d.table.setRowSelectionInterval(4, 4);
        // Giving row 4 and taking it back leaves the list as after the first give.
        d.actionPerformed(new ActionEvent(d.giveButton, ActionEvent.ACTION_PERFORMED, ""));
        d.actionPerformed(new ActionEvent(d.takeButton, ActionEvent.ACTION_PERFORMED, ""));
        seen.add(controllers(d.table));
        d.actionPerformed(new ActionEvent(d.giveAllButton, ActionEvent.ACTION_PERFORMED, ""));
        seen.add(controllers(d.table));
        d.actionPerformed(new ActionEvent(d.takeAllButton, ActionEvent.ACTION_PERFORMED, ""));
        seen.add(controllers(d.table));
        d.dispose();
        // Disposing returns the modal call, so the opener thread ends.
        opener.join();
        assertEquals(List.of("Supply [211, 211, 211, 211, 211]", "[211, 300, 211, 211, 211]",
                "[211, 300, 211, 211, 211]", "[300, 300, 300, 300, 300]", "[211, 211, 211, 211, 211]"), seen);
    }

    @Test
    public void giveAllAndTakeAllServeAVesselWithoutRudders() throws InterruptedException {
        load("No rudder");
        bridge();
        click(console.takeButton);
        pause();
        PropulsionControl d = openPropulsionControl();
        dialogs.answer("Bridge (300)");
        d.actionPerformed(new ActionEvent(d.giveAllButton, ActionEvent.ACTION_PERFORMED, ""));
        // Four rows only, as this scenario has no rudder.
        assertEquals("[300, 300, 300, 300]", controllers(d.table));
        d.actionPerformed(new ActionEvent(d.takeAllButton, ActionEvent.ACTION_PERFORMED, ""));
        assertEquals("[211, 211, 211, 211]", controllers(d.table));
        d.dispose();
        opener.join();
    }

    @Test
    public void aboutShowsTheVersions() {
        dialogs.answer(OK);
        click(console.aboutMenuItem);
        assertEquals("DP Console ver. 2.0.0\nBuzz ver. stand-in", dialogs.messages.get(0));
    }

    @Test
    public void disconnectAndCloseWhichSavesTheParameters() {
        dialogs.answer(OK, OK);
        click(console.disconnectMenuItem);
        assertNull(console.mSession);
        assertEquals("Disconected", console.statusLabel.getText());
        click(console.connectMenuItem);
        console.connectionParameters.processID = "212";
        // Closing then only disposes the frame, and the test process keeps running.
        console.frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        click(console.closeMenuItem);
        assertFalse(console.frame.isDisplayable());
        console = new DPLightConsole();
        // Close saved the parameters changed after connecting, so a new console reads 212.
        assertEquals("212", console.connectionParameters.processID);
    }

    @Test
    public void middlewareCallbacksReachTheConsole() {
        load();
        session old = console.mSession;
        runtime_component bridge = bridge();
        vessel supply = console.mVessel;
        BuzzUtils.sendThrusterControlTakenEvent(supply.get_thruster("2"), bridge, old);
        BuzzUtils.sendRudderControlTakenEvent(supply.get_rudder("1"), bridge, old);
        // Each control-taken event moves that one thruster or rudder to component 300.
        assertEquals("300", console.thrustersControl.get("1").get("2"));
        assertEquals("300", console.ruddersControl.get("1").get("1"));
        console.mVessel = null;
        BuzzUtils.sendVesselAssignedEvent(supply, bridge, old);
        // An assignment to another component leaves the console's vessel unset.
        assertNull(console.mVessel);
        BuzzUtils.sendVesselAssignedEvent(supply, old.get_runtime_component("211"), old);
        assertSame(supply, console.mVessel);
        dialogs.answer(OK, OK);
        old.set_error("Thruster 3 tripped");
        // Index 2 because load's two choices were recorded first; Consumer answers record nothing.
        assertEquals("Thruster 3 tripped", dialogs.messages.get(2));
        click(console.takeButton);
        // Terminating ends control, empties the control maps and makes the console join a new
        // connected session.
        old.terminate();
        assertFalse(console.controlActivated);
        assertTrue(console.thrustersControl.isEmpty());
        assertNotSame(old, console.mSession);
        assertTrue(console.mSession.is_connected());
        console.mSession.disconnect();
        // Disconnecting the session shows its own notice at index 3.
        assertEquals("Disconnected.", dialogs.messages.get(3));
    }
}
