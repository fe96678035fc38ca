// Stand-in for the simulation middleware (package smh), which cannot be had: see README.
package smh;

/**
 * A process taking part in the simulation, such as this console.
 */
public class runtime_component extends element {

    runtime_component(String id) {
        super(new class_tag("runtime_component"), id, id);
    }

    public void set_name(String name) {
        mName = name;
    }
}
