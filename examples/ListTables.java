import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Connects through DriverManager, prints every table and view, then the columns of the tables named
 * after the URL; an argument that starts with SELECT (or EXEC or CALL, a stored procedure) is run as a
 * query and its rows are printed, one that starts with CREATE, ALTER or DROP (a local view), INSERT,
 * UPSERT, UPDATE or DELETE is run.
 * Usage: ListTables JDBC_URL [TABLE | QUERY ...]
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
                if (args[i].trim().toUpperCase().matches("(CREATE|ALTER|DROP|INSERT|UPSERT|UPDATE|DELETE) .*")) {
                    try (Statement statement = connection.createStatement()) {
                        statement.execute(args[i]);
                        System.out.println(statement.getUpdateCount() > 0 ? "  rows written: " + statement.getUpdateCount() : "  done");
                    }
                    continue;
                }
                if (args[i].trim().toUpperCase().matches("(SELECT|EXEC|CALL) .*")) {
                    try (Statement statement = connection.createStatement(); ResultSet rows = statement.executeQuery(args[i])) {
                        int count = rows.getMetaData().getColumnCount();
                        for (int c = 1; c <= count; c++) {
                            System.out.print((c > 1 ? "\t" : "  ") + rows.getMetaData().getColumnLabel(c));
                        }
                        System.out.println();
                        while (rows.next()) {
                            for (int c = 1; c <= count; c++) {
                                System.out.print((c > 1 ? "\t" : "  ") + rows.getString(c));
                            }
                            System.out.println();
                        }
                    }
                    continue;
                }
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
