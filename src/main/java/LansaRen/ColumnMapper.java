package LansaRen;

/**
 * Pairs each column of the rows to write with the object's column of the same name.
 */
public class ColumnMapper {
    public final String[] names;
    public final PropertyDefinition[] properties;

    public ColumnMapper(RowReader rows, QueryDefinition query, PropertyCatalog object, ConnectionInfo connection) throws ApiException {
        names = rows.getColumnNames();
        properties = new PropertyDefinition[names.length];
        for (int i = 0; i < names.length; i++) {
            properties[i] = object.require(names[i]);
        }
    }
}
