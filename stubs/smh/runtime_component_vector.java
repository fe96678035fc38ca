// Stand-in for the simulation middleware (package smh), which cannot be had: see README.
package smh;

import java.util.ArrayList;

@SuppressWarnings("serial")
public class runtime_component_vector extends ArrayList<runtime_component> {
}
