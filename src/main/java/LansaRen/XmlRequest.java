/*
 * Builds XML from path and value pairs into a tree of Nodes under a nameless root, whose children
 * become the top-level elements. setValue walks or creates one node per path step and sets that
 * node's text or an attribute. toString writes the top-level elements in the order they were first
 * created, preceded by an XML declaration only when setOmitDeclaration(false) was called.
 */
package LansaRen;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds an XML document from paths: "A/B[1]/C" sets the text of C in the second B of A, and
 * "A/B@name" an attribute of B. A path starting with "/" adds top-level elements, which makes the
 * result a fragment.
 */
public class XmlRequest {
    /**
     * The root is never written itself; only its children are.
     */
    private final Node root = new Node("");
    private boolean omitDeclaration = true;

    public void setOmitDeclaration(boolean omit) {
        this.omitDeclaration = omit;
    }

    public void setValue(String path, String value) {
        // A leading "/" is stripped, so "/A" and "A" reach the same node.
        String elementPath = path.startsWith("/") ? path.substring(1) : path;
        String attribute = null;
        // Everything after the last "@" is the attribute name, so "A/B@id" sets id on B.
        int at = elementPath.lastIndexOf('@');
        if (at >= 0) {
            attribute = elementPath.substring(at + 1);
            elementPath = elementPath.substring(0, at);
        }
        Node node = root;
        for (String step : elementPath.split("/")) {
            int bracket = step.indexOf('[');
            String name = bracket < 0 ? step : step.substring(0, bracket);
            // A zero-based index in brackets: "B[1]" gives name B and index 1. Text in the
            // brackets that is not a number throws NumberFormatException.
            int index = bracket < 0 ? 0 : Integer.parseInt(step.substring(bracket + 1, step.length() - 1));
            node = node.child(name, index);
        }
        if (attribute != null) {
            node.attributes.put(attribute, value);
        } else {
            node.text = value;
        }
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder(omitDeclaration ? "" : "<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        for (Node child : root.children) {
            child.write(out);
        }
        return out.toString();
    }

    private static class Node {
        final String name;
        final Map<String, String> attributes = new LinkedHashMap<String, String>();
        final List<Node> children = new ArrayList<Node>();
        String text;

        Node(String name) {
            this.name = name;
        }

        /**
         * Returns the child at that index among the children with that name, or appends children
         * until one exists. With no B children and index 2, three B nodes are added and the last
         * is returned.
         */
        Node child(String childName, int index) {
            int seen = 0;
            for (Node c : children) {
                if (c.name.equals(childName) && seen++ == index) {
                    return c;
                }
            }
            Node added = null;
            for (; seen <= index; seen++) {
                added = new Node(childName);
                children.add(added);
            }
            return added;
        }

        /**
         * Attributes are written in insertion order, then the escaped text, then the children, so
         * text set on a node with children comes before them.
         */
        void write(StringBuilder out) {
            out.append('<').append(name);
            for (Map.Entry<String, String> a : attributes.entrySet()) {
                out.append(' ').append(a.getKey()).append("=\"").append(XmlUtils.escapeXml(a.getValue())).append('"');
            }
            out.append('>');
            if (text != null) {
                out.append(XmlUtils.escapeXml(text));
            }
            for (Node c : children) {
                c.write(out);
            }
            out.append("</").append(name).append('>');
        }
    }
}
