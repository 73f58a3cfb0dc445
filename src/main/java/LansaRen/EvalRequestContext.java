/*
 * Handlers fill a current item through setAttribute or put, and commitRow copies it into an
 * OutputTarget before starting an empty one. That target is the one set by executeWithHandler, or
 * else a fresh target whose row becomes a new output item of the EvalContext. Handler parameters
 * and the redirect target are each swapped in for the length of one call and restored in finally,
 * so nested calls see their own values. Every retrieve path ends in the client's connector, called
 * with the parameters and the call's settings.
 */
package LansaRen;

/**
 * The RequestContext of a script call, over its EvalContext: the parameters are the call's input,
 * the settings its variables, the attached objects the caller's streams; the rows a handler
 * commits become output items, and API calls go to the client's server.
 */
public class EvalRequestContext implements RequestContext {
    private final EvalContext eval;
    private final DataRecord filters = new DataRecord();
    private final VariableScope scope = new VariableScope();
    /** The parameters of the handler running, or null for the call's input. */
    private DataRecord parameters;
    /**
     * The row being built, replaced by an empty record after each commit.
     */
    private DataRecord item = new DataRecord();
    /**
     * Where commitRow writes while executeWithHandler runs; null means each commit becomes a new
     * output item.
     */
    private OutputTarget redirect;

    public EvalRequestContext(EvalContext eval) {
        this.eval = eval;
    }

    public EvalContext getEvalContext() {
        return eval;
    }

    public ConnectionProperties getProperties() {
        // Names are looked up in the call's variables at each get, so a variable set later is
        // still seen.
        return name -> eval.getVariables().get(name);
    }

    /**
     * Each row written is a new output item of the call.
     */
    public OutputTarget getOutput() {
        // Each call returns a new target with its own pending row, which addRow hands to the
        // EvalContext before starting another.
        return new OutputTarget() {
            private ScopeData row = eval.newItem();

            public void setValue(String name, String value) {
                row.setValue(name, value);
            }

            public void addRow() {
                // The EvalContext stores it under "_item" plus the count of items so far, so the
                // third row is "_item2".
                eval.addItem(row);
                row = eval.newItem();
            }

            public void clear() {
                row = eval.newItem();
            }
        };
    }

    public Object getProperty(String name) {
        return eval.getStream(name);
    }

    public DataRecord createRecord() {
        return new DataRecord();
    }

    public DataRecord getMetadata() {
        // While a handler runs, its parameters replace the call's input.
        if (parameters != null) {
            return parameters;
        }
        // Rebuilt from the _input scope on each call, with one entry for every value of a name.
        DataRecord input = new DataRecord();
        ScopeData scope = eval.getScope("_input");
        for (Object name : scope.getNames()) {
            for (Object value : scope.getValues((String) name, true)) {
                input.add((String) name, (String) value);
            }
        }
        return input;
    }

    public String getParameter(String name) {
        return getMetadata().getValue(name);
    }

    public DataRecord getFilters() {
        return filters;
    }

    public VariableScope getScope() {
        return scope;
    }

    public void execute(RequestHandler handler, DataRecord parameters) throws ApiException {
        // Saving and restoring in finally lets an inner handler run without losing the outer
        // handler's parameters, even when it throws.
        DataRecord saved = this.parameters;
        this.parameters = parameters;
        try {
            handler.execute(this);
        } finally {
            this.parameters = saved;
        }
    }

    public DataRecord[] execute(RetrieveRequest statement, DataRecord parameters) throws ApiException {
        return eval.client.getConnector().call(parameters, eval.settings);
    }

    public DataRecord[] retrieve(RetrieveRequest statement, DataRecord parameters) throws ApiException {
        return execute(statement, parameters);
    }

    public void execute(RetrieveRequest statement, DataRecord parameters, Describable receiver) throws ApiException {
        // Each returned row goes to addField, which by default passes it on to addColumn.
        for (DataRecord row : execute(statement, parameters)) {
            receiver.addField(row);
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
        // Without a redirect, getOutput gives a fresh target, so each commit adds exactly one
        // output item.
        OutputTarget output = redirect != null ? redirect : getOutput();
        for (String name : item.names()) {
            output.setValue(name, item.getValue(name));
        }
        output.addRow();
        // The next row starts empty, so values never carry over between rows.
        item = new DataRecord();
    }

    public void commitColumn(String name, String internalName) throws ApiException {
        // Values the handler set itself win; the name and internal name fill only missing ones.
        if (item.getValue("ColumnName") == null) {
            item.setValue("ColumnName", name);
        }
        if (item.getValue("other:InternalName") == null) {
            item.setValue("other:InternalName", internalName);
        }
        commitRow();
    }

    @Override
    public WebExchange getResponse() {
        return eval.getRequestInfo();
    }
}
