package LansaRen;

/**
 * A script node that is told of each child element as the script is read, once the child's own
 * node is made.
 */
public interface XmlEvaluable {
    void addChild(XmlElement child);
}
