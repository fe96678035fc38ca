package tpn.p3d;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Reader of the vessel model file (P3D): an XML document whose root is MODEL. A path such as
 * "/MODEL/VESSEL[1]/SPD/PROPULSION/PROP[0]/ID" walks child elements by name, "[i]" picking the
 * i-th of that name from 0 and no index the first. A matrix holds one row per line, numbers
 * separated by blanks.
 */
public class p3d_driver {

    private final Element mRoot;

    /**
     * A file that is missing or not XML throws IllegalArgumentException.
     */
    public p3d_driver(String path) {
        try {
            mRoot = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new File(path)).getDocumentElement();
        } catch (ParserConfigurationException | SAXException | IOException e) {
            throw new IllegalArgumentException("Cannot read P3D file " + path + ": " + e.getMessage(), e);
        }
    }

    /**
     * The element's text trimmed, or "" where there is no such element.
     */
    public String get(String path) {
        Element element = find(path);
        return (element == null) ? "" : element.getTextContent().trim();
    }

    /**
     * Number of elements named by the last step of the path.
     */
    public long count(String path) {
        int last = path.lastIndexOf('/');
        Element parent = find(path.substring(0, last));
        return (parent == null) ? 0 : children(parent, path.substring(last + 1)).size();
    }

    /**
     * Number of non-blank lines of a matrix.
     */
    public long rows(String path) {
        return get(path).lines().filter(line -> !line.isBlank()).count();
    }

    /**
     * Number of values on the first line of a matrix.
     */
    public long cols(String path) {
        String text = get(path);
        return text.isEmpty() ? 0 : text.lines().findFirst().get().trim().split("\\s+").length;
    }

    private Element find(String path) {
        String[] steps = path.substring(path.indexOf('/') + 1).split("/");
        if (!path.startsWith("/") || !mRoot.getTagName().equals(steps[0]))
            return null;
        Element element = mRoot;
        for (int i = 1; i < steps.length && element != null; i++) {
            int bracket = steps[i].indexOf('[');
            String name = (bracket < 0) ? steps[i] : steps[i].substring(0, bracket);
            int index = (bracket < 0) ? 0
                    : Integer.parseInt(steps[i].substring(bracket + 1, steps[i].length() - 1));
            List<Element> named = children(element, name);
            element = (index < named.size()) ? named.get(index) : null;
        }
        return element;
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> named = new ArrayList<Element>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
            if (node instanceof Element && ((Element) node).getTagName().equals(name))
                named.add((Element) node);
        return named;
    }
}
