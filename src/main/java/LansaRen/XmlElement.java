package LansaRen;

import java.util.Vector;

/**
 * An element of a parsed script: its qualified name, attributes and children as written, where
 * it stands, and the node that runs it (null for an element the script does not run).
 */
public class XmlElement {
    private final String qualifiedName;
    public final Vector<XmlAttribute> attributes = new Vector<XmlAttribute>();
    private final Vector<XmlElement> children = new Vector<XmlElement>();
    public final int line;
    /**
     * The script's name and the line, as errors report it.
     */
    public final String location;
    /**
     * The script the element stands in.
     */
    public final CommandScript script;
    public XmlNode node;

    public XmlElement(String qualifiedName, CommandScript script, int line) {
        this.qualifiedName = qualifiedName;
        this.script = script;
        this.line = line;
        this.location = script.name + ":" + line;
    }

    /**
     * The local name, without the prefix.
     */
    public String getName() {
        return qualifiedName.substring(qualifiedName.indexOf(':') + 1);
    }

    /**
     * The prefix, or "" without one.
     */
    public String getScheme() {
        int colon = qualifiedName.indexOf(':');
        return colon < 0 ? "" : qualifiedName.substring(0, colon);
    }

    public String getQualifiedName() {
        return qualifiedName;
    }

    public CommandScript getDocument() {
        return script;
    }

    public Vector<XmlElement> getChildren() {
        return children;
    }

    void addChild(XmlElement child) {
        children.add(child);
    }

    public void detachChild(XmlElement child) {
        children.remove(child);
    }
}
