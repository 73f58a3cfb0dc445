package LansaRen;

import java.util.Vector;

/**
 * An operation a script call runs, with the columns its info element declares: selectList holds
 * them as declared ("*" for all columns), columns the named ones.
 */
public class Operation {
    public final String name;
    public final Vector<ColumnDefinition> columns = new Vector<ColumnDefinition>();
    public final Vector<ColumnDefinition> selectList = new Vector<ColumnDefinition>();

    public Operation(String name) {
        this.name = name;
    }

    /**
     * The operation's info element, as the RSS channel carries it.
     */
    public String getInfoXml() {
        StringBuilder xml = new StringBuilder("<rsb:info title=\"" + XmlUtils.escapeXml(name) + "\">");
        for (ColumnDefinition column : columns) {
            xml.append("<rsb:attr name=\"" + XmlUtils.escapeXml(column.name) + "\" alias=\""
                    + XmlUtils.escapeXml(column.alias) + "\" type=\"" + XmlUtils.escapeXml(column.type) + "\"/>");
        }
        return xml.append("</rsb:info>\n").toString();
    }
}
