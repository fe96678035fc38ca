// Stand-in for the simulation middleware (package smh), which cannot be had: see README.
package smh;

/**
 * Anything a session holds: scenario, vessel, thruster, rudder or runtime component.
 */
public class element {

    private final class_tag mClassTag;
    private final String mId;
    protected String mName;

    element(class_tag classTag, String id, String name) {
        mClassTag = classTag;
        mId = id;
        mName = name;
    }

    public class_tag get_class_tag() {
        return mClassTag;
    }

    public String get_id() {
        return mId;
    }

    public String get_name() {
        return mName;
    }
}
