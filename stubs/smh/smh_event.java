// Stand-in for the simulation middleware (package smh), which cannot be had: see README.
package smh;

/**
 * An event published on a session about one element.
 */
public class smh_event {

    private final class_tag mClassTag;
    private final element mElement;

    smh_event(class_tag classTag, element element) {
        mClassTag = classTag;
        mElement = element;
    }

    public class_tag get_class_tag() {
        return mClassTag;
    }

    public element get_element() {
        return mElement;
    }
}
