/*
 * Holds the state one request runs with and turns its handlers' output into rows. execute(handler,
 * parameters) swaps in the record that getParameter reads. The Retrieve calls send parameter
 * records through the object stored under the "connection" property, paging when asked.
 * setAttribute and its aliases fill the current item, which commitRow copies to the output and
 * then replaces with an empty record.
 */
package LansaRen;

import java.util.Hashtable;

/**
 * The engine's RequestContext: parameters, filters, attached objects, the output row being built,
 * and API calls through the attached "connection". A subclass says where the settings and the
 * output are.
 */
public abstract class ContextBase implements RequestContext {
    private final Hashtable<String, Object> properties = new Hashtable<String, Object>();
    private final DataRecord filters = new DataRecord();
    private final VariableScope scope = new VariableScope();
    private DataRecord metadata = new DataRecord();
    private DataRecord item = new DataRecord();
    private OutputTarget redirect;

    public abstract StreamSource getWriter();

    public abstract StreamSource getReader();

    public Object getProperty(String name) {
        return properties.get(name);
    }

    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    public DataRecord createRecord() {
        return new DataRecord();
    }

    public DataRecord getMetadata() {
        return metadata;
    }

    public String getParameter(String name) {
        return metadata.getValue(name);
    }

    public DataRecord getFilters() {
        return filters;
    }

    public VariableScope getScope() {
        return scope;
    }

    public void execute(RequestHandler handler, DataRecord parameters) throws ApiException {
        // Saving and restoring in finally lets handler calls nest: after an inner call returns or
        // throws, the outer handler reads its own parameters again.
        DataRecord saved = metadata;
        metadata = parameters;
        try {
            handler.execute(this);
        } finally {
            metadata = saved;
        }
    }

    public DataRecord[] execute(RetrieveRequest statement, DataRecord parameters) throws ApiException {
        // Only the parameters record is sent, through the SoapConnection stored as the
        // "connection" property.
        return ((SoapConnection) getProperty("connection")).call(parameters);
    }

    public DataRecord[] retrieve(RetrieveRequest statement, DataRecord parameters) throws ApiException {
        return execute(statement, parameters);
    }

    /**
     * Follows the pages of a Retrieve: while a page reports MoreDataAvailable, the next one is asked
     * for with its request id as the QueryLocator.
     */
    public void execute(RetrieveRequest statement, DataRecord parameters, Describable receiver) throws ApiException {
        DataRecord[] rows = execute(statement, parameters);
        try {
            while (true) {
                for (DataRecord row : rows) {
                    receiver.addField(row);
                }
                // An empty page ends the loop, and the status must equal the lowercase text
                // exactly.
                if (rows.length == 0 || !"moredataavailable".equals(rows[0].getValue("_responsestatus"))) {
                    return;
                }
                parameters.setValue("QueryLocator", rows[0].getValue("_requestid"));
                rows = execute(statement, parameters);
            }
        } finally {
            // Clearing the locator even on failure keeps a later call with the same parameters
            // from resuming an old page chain.
            parameters.setValue("QueryLocator", null);
        }
    }

    public void executeWithHandler(RetrieveRequest statement, DataRecord parameters, Describable receiver, OutputTarget output) throws ApiException {
        OutputTarget saved = redirect;
        redirect = output;
        try {
            execute(statement, parameters, receiver);
        } finally {
            redirect = saved;
        }
    }

    public DataRecord getCurrentItem() {
        return item;
    }

    public void put(String name, String value) {
        setAttribute(name, value);
    }

    public void setAttribute(String name, String value) {
        item.setValue(name, value);
    }

    public void setIndexedAttribute(String name, String value, int index) {
        item.setValue(name, index, value);
    }

    public void commitRow() throws ApiException {
        // While executeWithHandler runs, rows go to the target it set; otherwise they go to
        // getOutput().
        OutputTarget output = redirect != null ? redirect : getOutput();
        DataRecord source = item.getSource();
        // Each name the item holds no value for takes the source's first value, e.g. source {id=7,
        // name=a} and item {name=b} write id=7 and name=b.
        if (source != null) {
            for (String name : source.names()) {
                if (item.getCount(name) == 0) {
                    item.setValue(name, source.getValue(name));
                }
            }
        }
        // Only the first value of each name is written; indexed values after it are not.
        for (String name : item.names()) {
            output.setValue(name, item.getValue(name));
        }
        output.addRow();
        // The new record also has no source, so the next row starts without one.
        item = new DataRecord();
    }

    public void commitColumn(String name, String internalName) throws ApiException {
        // Values the handler already set for ColumnName or other:InternalName are kept; the
        // arguments only fill what is missing.
        if (item.getValue("ColumnName") == null) {
            item.setValue("ColumnName", name);
        }
        if (item.getValue("other:InternalName") == null) {
            item.setValue("other:InternalName", internalName);
        }
        commitRow();
    }
}
