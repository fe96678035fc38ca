// Stand-in for the simulation middleware (package smh), which cannot be had: see README.
package smh;

public class element_factory {

    public runtime_component build_runtime_component(String id) {
        return new runtime_component(id);
    }
}
