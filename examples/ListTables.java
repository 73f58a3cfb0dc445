import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;

/**
 * Connects through DriverManager, prints every table and view, then the columns of the tables named
 * after the URL. Usage: ListTables JDBC_URL [TABLE ...]
 */
public class ListTables {
    public static void main(String[] args) throws Exception {
        try (Connection connection = DriverManager.getConnection(args[0])) {
            DatabaseMetaData metadata = connection.getMetaData();
            try (ResultSet tables = metadata.getTables(null, null, "%", null)) {
                while (tables.next()) {
                    System.out.println(tables.getString("TABLE_TYPE") + "\t" + tables.getString("TABLE_SCHEM") + "." + tables.getString("TABLE_NAME"));
                }
            }
            for (int i = 1; i < args.length; i++) {
                System.out.println();
                System.out.println(args[i] + ":");
                try (ResultSet columns = metadata.getColumns(null, null, args[i], "%")) {
                    while (columns.next()) {
                        System.out.println("  " + columns.getString("COLUMN_NAME") + "\t" + columns.getString("TYPE_NAME")
                            + (columns.getObject("COLUMN_SIZE") != null ? "(" + columns.getInt("COLUMN_SIZE") + ")" : ""));
                    }
                }
            }
        }
    }
}
