/*
 * Keeps user-defined views in a JSON file that maps each view name to an object holding its query.
 * Every read goes back to the file, so changes written by others are seen on the next call.
 * Create, alter and drop each read the file, change the map and write the whole map back. Name
 * lookups scan the stored keys, either exactly or ignoring case. getColumns runs a view's query
 * through the session to learn the columns it gives.
 */
package LansaRen;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONObject;

/**
 * The user-defined views of a JSON file, {"Name": {"query": "SELECT ..."}, ...}, read on each use
 * and written back when a view is created, altered or dropped. A file that does not exist holds no
 * views. A view's columns are those its query gives.
 */
public class UserViewProvider {
    private final ProviderConnection session;
    private final Path file;
    /**
     * Schema that ViewExpander compares a table's qualifier with; it stays null until
     * setSchemaName is called.
     */
    private String schemaName;

    public UserViewProvider(ProviderConnection session, String file) {
        this.session = session;
        this.file = Path.of(file);
    }

    public void setSchemaName(String schemaName) {
        this.schemaName = schemaName;
    }

    public String getSchemaName() {
        return schemaName;
    }

    private JSONObject views() throws ApiException {
        try {
            // A missing file reads as an empty map, so a file that has never been written holds no
            // views; content that is not a JSON object ends in a 500 error.
            return Files.exists(file) ? new JSONObject(Files.readString(file, StandardCharsets.UTF_8)) : new JSONObject();
        } catch (Exception e) {
            throw ErrorFactory.create("500", "Cannot read the user-defined views of {0}: {1}", file, ExceptionFormatter.format(e));
        }
    }

    private void save(JSONObject views) throws ApiException {
        try {
            // Overwrites the whole file with the map indented by two spaces; nothing is merged
            // with what the file held before.
            Files.writeString(file, views.toString(2), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw ErrorFactory.create("500", "Cannot write the user-defined views to {0}: {1}", file, ExceptionFormatter.format(e));
        }
    }

    /**
     * The names of the views, in order, for the kind VIEWS; none for another kind.
     */
    public String[] getNames(String kind) throws ApiException {
        // The TreeSet sorts the keys in natural String order, which is case-sensitive, so "b" and
        // "A" come out as "A", "b".
        return "VIEWS".equalsIgnoreCase(kind) ? new TreeSet<String>(views().keySet()).toArray(new String[0]) : new String[0];
    }

    public boolean hasViews() throws ApiException {
        return !views().isEmpty();
    }

    /**
     * The query of the view of that name, null when there is none.
     */
    public String getQuery(String name, boolean caseSensitive) throws ApiException {
        JSONObject views = views();
        // Returns the stored spelling of the name, so the JSON lookup below uses the exact key.
        String view = find(views, name, caseSensitive);
        return view == null ? null : views.getJSONObject(view).getString("query");
    }

    private static String find(JSONObject views, String name, boolean caseSensitive) {
        // With caseSensitive false and keys "Sales" and "SALES", the first key the map yields
        // wins.
        for (String view : views.keySet()) {
            if (caseSensitive ? view.equals(name) : view.equalsIgnoreCase(name)) {
                return view;
            }
        }
        return null;
    }

    /**
     * The columns the view's query gives, listed under the catalog and schema.
     */
    public PropertyDefinition[] getColumns(String catalog, String schema, String view) throws Exception {
        // The view is looked up case-sensitively here, unlike in createView, alterView and
        // dropView.
        ParsedStatement statement = SqlParser.parseCommand(getQuery(view, true), null);
        SPResultData result = session.getDataContext().executeStatement(new StatementContext(new ParsedCommand(statement)), new QueryOptions(1), 1).getData();
        List<PropertyDefinition> columns = new ArrayList<PropertyDefinition>();
        for (PropertyDefinition field : result.getColumns()) {
            // Each result column's label names the view column, so an aliased expression appears
            // under its alias.
            PropertyDefinition column = new PropertyDefinition(field.getLabel(), field.getLabel());
            column.setAttribute("datatype", field.getAttribute("datatype"));
            // The same datatype value is stored under both attribute names.
            column.setAttribute("DataTypeName", field.getAttribute("datatype"));
            column.setAttribute("BaseCatalogName", catalog);
            column.setAttribute("BaseSchemaName", schema);
            column.setAttribute("BaseTableName", view);
            columns.add(column);
        }
        return columns.toArray(new PropertyDefinition[0]);
    }

    public void createView(String name, String query) throws ApiException {
        JSONObject views = views();
        // The duplicate check ignores case, so "sales" is refused while "Sales" exists.
        if (find(views, name, false) != null) {
            throw ErrorFactory.create("500", "The view {0} exists already.", name);
        }
        // put returns the same JSONObject, so the saved map includes the new view.
        save(views.put(name, new JSONObject().put("query", query)));
    }

    public void alterView(String name, String query) throws ApiException {
        JSONObject views = views();
        // Only the query changes; the name keeps the spelling it was created with.
        views.getJSONObject(existing(views, name)).put("query", query);
        save(views);
    }

    public void dropView(String name) throws ApiException {
        JSONObject views = views();
        views.remove(existing(views, name));
        save(views);
    }

    /**
     * Resolves a name without regard to case to the stored key, so alterView and dropView act on
     * the existing entry; an unknown name ends in a 500 error.
     */
    private static String existing(JSONObject views, String name) throws ApiException {
        String view = find(views, name, false);
        if (view == null) {
            throw ErrorFactory.create("500", "There is no view {0}.", name);
        }
        return view;
    }
}
