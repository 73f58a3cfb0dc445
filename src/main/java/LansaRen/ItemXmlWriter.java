package LansaRen;

import java.util.Hashtable;

/**
 * Writes an item (or the channel's values) as RSS elements: rss: names as RSS's own elements,
 * every other name as an element of that name, one per value. Names starting with '_' are the
 * call's own and are not written. A prefix the rss element does not declare is declared on the
 * element itself.
 */
public class ItemXmlWriter {
    public boolean indent = true;
    private final Hashtable declared;
    private final boolean channel;
    private final ItemElement item;

    public ItemXmlWriter(Hashtable declared, boolean channel, ItemElement item) {
        this.declared = declared;
        this.channel = channel;
        this.item = item;
    }

    public String write() {
        String newLine = indent ? "\n" : "";
        StringBuilder xml = new StringBuilder(channel ? "" : "<item>" + newLine);
        for (Object name : item.getNames()) {
            String tag = ((String) name).startsWith("rss:") ? ((String) name).substring(4) : (String) name;
            if (tag.startsWith("_")) {
                continue;
            }
            int colon = tag.indexOf(':');
            String declaration = colon > 0 && declared.get(tag.substring(0, colon)) == null
                    ? " xmlns:" + tag.substring(0, colon) + "=\"" + ColumnLookup.namespaceOf(item, tag.substring(0, colon)) + "\"" : "";
            for (Object value : item.getValues((String) name, true)) {
                xml.append(indent ? "  " : "").append("<" + tag + declaration + ">" + ColumnLookup.escapeXml((String) value)
                        + "</" + tag + ">" + newLine);
            }
        }
        return xml.append(channel ? "" : "</item>" + newLine).toString();
    }
}
