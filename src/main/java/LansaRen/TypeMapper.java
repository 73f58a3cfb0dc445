package LansaRen;

/**
 * The java.sql.Types code of a column datatype name.
 */
public class TypeMapper {
    public static int toSqlType(String dataType) {
        PropertyDefinition column = new PropertyDefinition(dataType, dataType);
        column.setAttribute("datatype", dataType);
        return column.getSqlType();
    }
}
