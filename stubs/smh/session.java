// Stand-in for the simulation middleware (package smh), which cannot be had: see README.
package smh;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A simulation session in this process: this process's runtime component and those added, the
 * scenario's vessels, and the subscribers it calls back. While started, simulated time advances
 * by the scenario's time step in real time. update() of a thruster or rudder prints its id and
 * demanded values, which is what the program sends to the simulation; no motion is simulated.
 */
public class session {

    private final runtime_component_vector mRuntimeComponents = new runtime_component_vector();
    private final List<session_subscriber> mSubscribers = new CopyOnWriteArrayList<session_subscriber>();
    private final Map<class_tag, Boolean> mSubscriptions = new IdentityHashMap<class_tag, Boolean>();
    private final Map<class_tag, Long> mPublications = new IdentityHashMap<class_tag, Long>();
    private scenario mScenario = new scenario("", "", 0, new vessel_vector());
    private volatile boolean mConnected;
    private volatile Thread mClock;
    private double mTime;

    session(String processID) {
        mRuntimeComponents.add(new runtime_component(processID));
    }

    void subscribe(session_subscriber subscriber) {
        mSubscribers.add(subscriber);
    }

    public void add(scenario scenario) {
        mScenario = scenario;
    }

    public void add(runtime_component runtimeComponent) {
        mRuntimeComponents.add(runtimeComponent);
    }

    /** The scenario's elements are built as it is read, so nothing is left to build. */
    public void build() {
    }

    public scenario get_scenario() {
        return mScenario;
    }

    public vessel_vector get_vessels() {
        return mScenario.mVessels;
    }

    public vessel get_vessel(String id) {
        return mScenario.mVessels.stream().filter(v -> v.get_id().equals(id)).findFirst().orElse(null);
    }

    public runtime_component_vector get_runtime_components() {
        return mRuntimeComponents;
    }

    public runtime_component get_runtime_component(String id) {
        return mRuntimeComponents.stream().filter(r -> r.get_id().equals(id)).findFirst().orElse(null);
    }

    public void is_subscriber(class_tag tag, boolean subscribe) {
        mSubscriptions.put(tag, subscribe);
    }

    public void is_publisher(class_tag tag, long fields) {
        mPublications.put(tag, fields);
    }

    public boolean is_connected() {
        return mConnected;
    }

    public void connect(String address) {
        mConnected = true;
        mSubscribers.forEach(s -> s.on_network_connection_changed(true));
    }

    public void disconnect() {
        mConnected = false;
        mSubscribers.forEach(s -> s.on_network_connection_changed(false));
    }

    public void standby() {
        report(state_type.STANDBY);
    }

    public void start() {
        report(state_type.RUNNING);
        if (mClock == null) {
            mClock = new Thread(this::advance, "simulation clock");
            mClock.setDaemon(true);
            mClock.start();
        }
    }

    public void stop() {
        mClock = null;
        report(state_type.STOPPED);
    }

    public void terminate() {
        mClock = null;
        report(state_type.SHUTTING_DOWN);
    }

    public void publish_event(smh_event event) {
        mSubscribers.forEach(s -> s.on_user_event(event));
    }

    public void set_error(String message) {
        mSubscribers.forEach(s -> s.on_error_reported(message));
    }

    /** Nothing moves the vessel here, so there is nothing new to read. */
    public void update(vessel vessel) {
    }

    public void update(thruster thruster) {
        System.out.println(thruster);
    }

    public void update(rudder rudder) {
        System.out.println(rudder);
    }

    private void report(state_type state) {
        if (mConnected)
            mSubscribers.forEach(s -> s.on_state_changed(state));
    }

    /** Runs until stop() or terminate() replaces this thread as the clock. */
    private void advance() {
        while (mClock == Thread.currentThread()) {
            try {
                Thread.sleep(Math.round(mScenario.mTimeStep * 1000));
            } catch (InterruptedException e) {
                return;
            }
            mTime += mScenario.mTimeStep;
            if (mClock == Thread.currentThread())
                mSubscribers.forEach(s -> s.on_time_advanced(mTime));
        }
    }
}
