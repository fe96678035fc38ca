// Stand-in for the simulation middleware (package smh), which cannot be had: see README.
package smh;

import java.util.ArrayList;

@SuppressWarnings("serial")
public class vessel_vector extends ArrayList<vessel> {
}
