package LansaRen;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * The stored procedures, each a handler run against the connection: GetSalutations (the default
 * header and footer content of emails) and GetSmsHistory (the history of the MO SMS queued under a
 * TokenId). EXEC and CALL run them; their rows come back as the procedure's result.
 */
public final class StoredProcedures {
    static final class Procedure {
        final String name;
        final String description;
        final Supplier<RequestHandler> handler;
        final List<String> parameters;

        Procedure(String name, String description, Supplier<RequestHandler> handler, String... parameters) {
            this.name = name;
            this.description = description;
            this.handler = handler;
            this.parameters = List.of(parameters);
        }
    }

    static final List<Procedure> ALL = List.of(
        new Procedure("GetSalutations", "The default header and footer content of emails.", SalutationsFetcher::new),
        new Procedure("GetSmsHistory", "The status and history of the MO SMS queued under the TokenId.", SmsHistoryRetriever::new, "TokenId"));

    private StoredProcedures() {
    }

    /**
     * Runs the procedure with its parameters, given by name or, where the name is null, in the
     * order the procedure declares them; each is required.
     */
    static SPResultData run(ProviderConnection provider, SqlParser.ProcedureCall call) throws ApiException {
        Procedure procedure = null;
        for (Procedure p : ALL) {
            procedure = p.name.equalsIgnoreCase(call.name) ? p : procedure;
        }
        if (procedure == null) {
            throw ErrorFactory.create("500", "The stored procedure '{0}' does not exist.", call.name);
        }
        DataRecord parameters = new DataRecord();
        for (int i = 0; i < call.values.size(); i++) {
            String name = call.names.get(i);
            if (name == null && i < procedure.parameters.size()) {
                name = procedure.parameters.get(i);
            }
            if (name == null || procedure.parameters.stream().noneMatch(name::equalsIgnoreCase)) {
                throw ErrorFactory.create("500", "The stored procedure {0} takes no parameter {1}.", procedure.name, name == null ? "#" + (i + 1) : name);
            }
            parameters.setValue(name, call.values.get(i));
        }
        for (String name : procedure.parameters) {
            if (StringUtils.isEmpty(parameters.getValue(name))) {
                throw ErrorFactory.create("500", "The stored procedure {0} requires the parameter {1}.", procedure.name, name);
            }
        }
        List<DataRecord> rows = provider.run(procedure.handler.get(), parameters, null, null);
        List<String> names = new ArrayList<String>();
        for (DataRecord row : rows) {
            for (String name : row.names()) {
                if (!names.contains(name)) {
                    names.add(name);
                }
            }
        }
        PropertyDefinition[] columns = new PropertyDefinition[names.size()];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = new PropertyDefinition(names.get(i), names.get(i));
            columns[i].setAttribute("datatype", "string");
        }
        List<Object[]> values = new ArrayList<Object[]>();
        for (DataRecord row : rows) {
            Object[] value = new Object[columns.length];
            for (int i = 0; i < value.length; i++) {
                value[i] = row.getValue(names.get(i));
            }
            values.add(value);
        }
        return new SPResultData(procedure.name, columns, values);
    }
}
