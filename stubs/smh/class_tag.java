// Stand-in for the simulation middleware (package smh), which cannot be had: see README.
package smh;

/**
 * Names the class of an element or event; tags are compared with equal().
 */
public class class_tag {

    private final String mName;

    class_tag(String name) {
        mName = name;
    }

    public boolean equal(class_tag other) {
        return mName.equals(other.mName);
    }
}
