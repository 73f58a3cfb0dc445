package LansaRen;

/**
 * The result filter a script call writes its items through: with odata:restrictcolumns true and
 * an odata:select list, an item keeps only the selected columns (compared without prefix and
 * case); otherwise it is written whole.
 */
class SelectedColumnsFilter extends ODataColumnRestrictor {
    public ItemElement apply(ItemElement item) {
        if (!restrictColumns || selectedColumns.isEmpty()) {
            return item;
        }
        ScopeData written = new ScopeData();
        written.getNamespaces().putAll(item.getNamespaces());
        for (Object name : item.getNames()) {
            String column = ((String) name).substring(((String) name).indexOf(':') + 1).toLowerCase();
            if (selectedColumns.containsKey(column)) {
                written.putAll((String) name, item.getValues((String) name, true));
            }
        }
        return written;
    }
}
