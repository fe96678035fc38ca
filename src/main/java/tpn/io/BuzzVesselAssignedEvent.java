/*
 * Carries a runtime component and a vessel as a standard Java event from a given source; both are
 * set once in the constructor and the getters return them unchanged.
 */
package tpn.io;

import java.util.EventObject;

import smh.runtime_component;
import smh.vessel;

public class BuzzVesselAssignedEvent extends EventObject {

    protected final runtime_component mRuntimeComponent;
    protected final vessel mVessel;

    public runtime_component getBuzzRuntimeComponent() {

        return this.mRuntimeComponent;
    }

    public vessel getBuzzVessel() {

        return this.mVessel;
    }

    public BuzzVesselAssignedEvent(Object source, runtime_component component, vessel vessel) {

        super(source);
        this.mRuntimeComponent = component;
        this.mVessel = vessel;
    }
}
