/*
 * Sends the rows produced by a query to a SOAP service as create, update or update-add requests
 * for data extension objects, either one row per call or many rows packed into one XML request.
 * configure(), reached through initialize(), must run first: it reads connection settings and
 * builds the shared request record. When a query is present, it also builds the mapping, object
 * definition and filter builder that the row methods use. processRows() and saveRows() run a
 * statement, turn each row into XML and hand full batches to the request context.
 * processResponse() either adds result records to batchResults or, in asynchronous wait mode,
 * queues request IDs that retrieveResults() later polls.
 */
package LansaRen;

import java.util.ArrayList;
import java.util.Vector;

public class DataExtensionBatchWriter {
    /**
     * These are XPath locations of the SOAP fault string and fault code; configure() registers
     * them on the request record.
     */
    public static final String[] FAULT_STRING_PATHS = new String[]{"/soap:Envelope/soap:Body/soap:Fault/faultstring"};
    public static final String[] FAULT_CODE_PATHS = new String[]{"/soap:Envelope/soap:Body/soap:Fault/faultcode"};
    protected String timeZone = null;
    protected Vector results = new Vector();
    protected RequestContext context = null;
    protected DataRecord request = null;
    protected String clientId;
    protected String clientName;
    protected boolean useSimpleNames = false;
    /**
     * This is overwritten from the collapsesimplenames setting only when usesimplenames is true;
     * otherwise it stays true.
     */
    public boolean collapseSimpleNames = true;
    protected QueryDefinition queryDefinition = null;
    protected ConnectionInfo connection = null;
    protected PropertyCatalog objectDefinition = null;
    protected FilterXmlBuilder queryWrapper = null;
    protected UserSession mapping = null;
    protected String dataExtensionPrefixValue = "";
    protected String dataExtensionPrefix;
    /**
     * Objects per batched request; a value of 0 or below disables mid-stream flushing, so all rows
     * go into one request.
     */
    protected int batchSize = 100;
    protected boolean useAsyncBatch = true;
    protected boolean waitForBulkResults = false;
    protected QueryEngine queryEngine = null;
    /**
     * Request IDs still waiting for a final status; processResponse() fills the list and
     * retrieveResults() empties it.
     */
    protected ArrayList<String> pendingRequestIds = new ArrayList();
    protected Vector<DataRecord> batchResults = new Vector();
    /**
     * Index of the last object written into the current batch XML, where -1 means the batch is
     * empty. appendObjectRow() increments it before writing, so the first object lands at index 0.
     */
    protected int currentBatchCount = -1;
    protected boolean closed = false;
    protected OutputTarget output = null;
    protected OutputTarget row = null;
    protected ConnectionProperties settings = null;

    protected void configure(RequestContext context) throws ApiException {
        this.context = context;
        this.output = this.row = context.getOutput();
        this.settings = context.getProperties();
        this.connection = (ConnectionInfo)context.getProperty("connection");
        // A blank DataExtensionObjectPrefix setting falls back to DataExtensionObject.
        this.dataExtensionPrefix = StringUtils.defaultIfBlank(this.connection.getSetting("DataExtensionObjectPrefix"), "DataExtensionObject");
        this.clientName = this.connection.getClientName();
        this.clientId = this.connection.getClientId();
        this.useSimpleNames = StringUtils.parseBoolean(this.connection.getSetting("usesimplenames"), false);
        if(this.useSimpleNames) {
            this.collapseSimpleNames = StringUtils.parseBoolean(this.connection.getSetting("collapsesimplenames"), true);
        }

        this.batchSize = StringUtils.parseInt(this.connection.getSetting("batchsize"), 100);
        this.useAsyncBatch = StringUtils.parseBoolean(this.connection.getSetting("UseAsyncBatch"), true);
        this.waitForBulkResults = StringUtils.parseBoolean(this.connection.getSetting("WaitForBulkResults"), false);
        this.queryDefinition = (QueryDefinition)this.context.getProperty("query");
        // Without a non-empty query, mapping, objectDefinition and queryWrapper stay null, so the
        // row methods that use them must not be called.
        if(this.queryDefinition != null && !this.queryDefinition.isEmpty()) {
            this.mapping = FilterBuilder.findStatementTable(this.context, this.queryDefinition.getQuery().getXml(), true);
            this.dataExtensionPrefixValue = this.mapping.getPrefix();
            this.objectDefinition = FilterBuilder.createObjectDefinition(this.context, this.queryDefinition.getQuery().getXml());
            this.queryWrapper = new FilterXmlBuilder(this.queryDefinition.getQuery(), this.objectDefinition);
            this.queryWrapper.setSession(this.mapping);
        }

        // The request record is filled from the context metadata and then given the fault paths
        // and batch defaults. This writer reuses it for every call it makes.
        this.request = context.createRecord();
        StringUtils.copyFields(context.getMetadata(), this.request, false);
        StringUtils.setFaultPaths(this.request, FAULT_STRING_PATHS, FAULT_CODE_PATHS);
        BatchDefaults.apply(context, this.request);
        this.timeZone = this.request.getValue("TimeZone");
        // The connection property must be a SoapConnection; any other type fails this cast.
        this.queryEngine = ((SoapConnection)this.connection).getQueryEngine();
    }

    public void initialize(RequestContext context) throws ApiException {
        this.configure(context);
    }

    /**
     * Joins the status message with any non-blank error message, key error message and, if asked,
     * value error message, each preceded by a space. For status "Error" and key error "Bad key",
     * the result is "Error Bad key".
     */
    protected String buildStatusMessage(DataRecord record, boolean includeValueError) throws ApiException {
        StringBuilder message = new StringBuilder();
        message.append(record.getValue("_responseStatusMessage"));
        if(!StringUtils.isBlank(record.getValue("_responseErrorMessage"))) {
            message.append(" ").append(record.getValue("_responseErrorMessage"));
        }

        if(!StringUtils.isBlank(record.getValue("_responseKeyErrorMessage"))) {
            message.append(" ").append(record.getValue("_responseKeyErrorMessage"));
        }

        if(includeValueError && !StringUtils.isBlank(record.getValue("_responseValueErrorMessage"))) {
            message.append(" ").append(record.getValue("_responseValueErrorMessage"));
        }

        return message.toString();
    }

    protected XmlRequest createRequestBase(String action) throws ApiException {
        XmlRequest xml = new XmlRequest();
        xml.setOmitDeclaration(false);
        // The root element name comes from the action; for example, Create gives CreateRequest.
        xml.setValue(action + "Request@xmlns", "http://exacttarget.com/wsdl/partnerAPI");
        // In asynchronous mode every request gets its own new conversation ID.
        if(this.useAsyncBatch) {
            xml.setValue(action + "Request/Options/RequestType", "Asynchronous");
            xml.setValue(action + "Request/Options/ConversationID", StringUtils.newGuid());
        }

        return xml;
    }

    protected void retrieveResults() throws ApiException {
        // Polling happens only when waiting for bulk results with IDs pending; otherwise only the
        // results collected so far are published.
        if(this.waitForBulkResults && this.pendingRequestIds.size() > 0) {
            String[] propertiesToRetrieve = new String[]{"RequestID", "StatusCode", "StatusMessage", "ConversationID", "OverallStatusCode", "CreatedDate"};
            XmlRequest properties = new XmlRequest();
            properties.setOmitDeclaration(false);

            for(int i = 0; i < propertiesToRetrieve.length; ++i) {
                properties.setValue("/Properties[" + i + "]", propertiesToRetrieve[i]);
            }

            // The shared request record is switched to a Retrieve of ResultMessage objects with
            // the six listed properties, which overwrites its earlier settings.
            this.request.setValue("SelectedFields", properties.toString());
            this.request.setValue("RequestType", "Retrieve");
            this.request.setValue("ObjectType", "ResultMessage");

            ArrayList completed = new ArrayList();
            // poll until every pending request has finished
            while(this.pendingRequestIds.size() != 0) {
                // Each pass queries every pending ID once. An ID is finished only when the first
                // returned record's overall status is ok or error, and then every returned entry
                // becomes a result record.
                for(String reqId : this.pendingRequestIds) {
                    this.request.setValue("CriteriaFilters", StringUtils.format("<Filter xsi:type=\"ns1:SimpleFilterPart\" xmlns:ns1=\"http://exacttarget.com/wsdl/partnerAPI\"><Property>RequestID</Property><SimpleOperator>equals</SimpleOperator><Value>{0}</Value></Filter>", reqId));
                    DataRecord[] status = this.context.retrieve(new RetrieveRequest(), this.request);

                    if(status.length > 0 && (StringUtils.equals("ok", status[0].getValue("overallstatuscode")) || StringUtils.equals("error", status[0].getValue("overallstatuscode")))) {
                        for(DataRecord entry : status) {
                            DataRecord result = RecordFactory.newRecord();
                            if(StringUtils.equals(entry.getValue("statuscode"), "ok")) {
                                result.setValue("Success", "true");
                                result.setValue("successmessage", entry.getValue("statusmessage"));
                            } else {
                                result.setValue("Success", "false");
                                result.setValue("ErrorStatusCode", entry.getValue("statuscode"));
                                result.setValue("ErrorMessage", entry.getValue("statusmessage"));
                            }

                            result.setValue("requestid", entry.getValue("requestid"));
                            result.setValue("conversationid", entry.getValue("conversationid"));
                            this.batchResults.add(result);
                        }

                        // Finished IDs are collected and removed after the loop over
                        // pendingRequestIds, because removing inside the for-each would break its
                        // iteration.
                        completed.add(reqId);
                    }
                }

                if(completed.size() > 0) {
                    for(Object doneId : completed) {
                        this.pendingRequestIds.remove((String)doneId);
                    }

                    completed = new ArrayList();
                }
            }
        }

        // Results are published with a fixed set of five properties, whatever mode produced them.
        PropertyDefinition[] resultProperties = new PropertyDefinition[]{new PropertyDefinition("SuccessMessage", "SuccessMessage"), new PropertyDefinition("Id", "Id"), new PropertyDefinition("RequestId", "RequestId"), new PropertyDefinition("ConversationId", "ConversationId"), new PropertyDefinition("OrdinalId", "OrdinalId")};
        FilterBuilder.addResults(resultProperties, this.queryEngine, this.batchResults);
    }

    protected void processResponse(DataRecord current, DataRecord result, boolean isUpdate) throws ApiException {
        // In asynchronous wait mode the result record is left untouched. Only the response's
        // request ID is queued, once per distinct ID, and a blank ID is not queued.
        if(this.useAsyncBatch && this.waitForBulkResults) {
            if(!StringUtils.isBlank(current.getValue("_requestid")) && !this.pendingRequestIds.contains(current.getValue("_requestid"))) {
                this.pendingRequestIds.add(current.getValue("_requestid"));
            }
        } else {
            // Any status other than ok is treated as a failure.
            if(StringUtils.equals(current.getValue("_responseStatus"), "ok")) {
                result.setValue("Success", "true");
                result.setValue("successmessage", current.getValue("_responseStatusMessage"));
            } else {
                String message = this.buildStatusMessage(current, true);
                result.setValue("Success", "false");
                result.setValue("ErrorStatusCode", current.getValue("_responseStatus"));
                result.setValue("ErrorMessage", current.getValue("_responseStatusMessage"));
                result.setValue("ErrorDescription", message);
            }

            // Updates report the existing object_id, and creates report the newid returned by the
            // service.
            result.setValue("id", isUpdate?current.getValue("object_id"):current.getValue("newid"));
            result.setValue("requestid", current.getValue("_requestid"));
            result.setValue("ordinalid", current.getValue("ordinalid"));
            result.setValue("conversationid", current.getValue("conversationid"));
            this.batchResults.add(result);
        }

    }

    protected void processResponse(DataRecord current, DataRecord result) throws ApiException {
        this.processResponse(current, result, false);
    }

    protected void processRows(String action, Describable callback, boolean batch) throws ApiException {
        // Any action other than Create uses the update statement.
        boolean isCreate = StringUtils.equals(action, "Create");
        String xml = isCreate?this.queryDefinition.getInsert().getStatement().getXml():this.queryDefinition.getUpdate().getStatement().getXml();
        XmlRequest requestXml = null;
        // A blank statement makes the call do nothing.
        if(!StringUtils.isBlank(xml)) {
            RowReader rows;
            try {
                rows = this.queryEngine.execute(new QueryRequest(xml));
            } catch (Exception ex) {
                // Query failures are rethrown as a BatchException carrying a description of the
                // cause.
                throw new BatchException(ErrorMessages.describe(ex));
            }

            ColumnMapper mapping = new ColumnMapper(rows, this.queryDefinition, this.objectDefinition, this.connection);
            String[] columnNames = mapping.names;
            PropertyDefinition[] properties = mapping.properties;
            if(batch) {
                requestXml = this.createRequestBase(action);
                this.request.setValue("isBulkRequest", "true");
            } else {
                // Non-batch mode turns off asynchronous requests and result waiting for this
                // writer from now on, which also changes later createRequestBase and
                // processResponse calls.
                this.waitForBulkResults = false;
                this.useAsyncBatch = false;
            }

            while(rows.hasNext()) {
                if(batch) {
                    this.appendObjectRow(rows, requestXml, action, columnNames, properties, false);
                    // Trace with batchSize 100: rows 1 to 100 fill indexes 0 to 99. At index 99
                    // the batch is executed and the counter returns to -1, so row 101 starts a
                    // fresh request at index 0.
                    if(this.batchSize > 0 && this.currentBatchCount == this.batchSize - 1) {
                        this.request.setValue(isCreate?"InsertFields":"UpdateFields", requestXml.toString());
                        this.currentBatchCount = -1;
                        this.context.execute(new RetrieveRequest(), this.request, callback);
                        requestXml = this.createRequestBase(action);
                    }
                } else {
                    this.sendRows(rows, columnNames, properties, isCreate, callback);
                }
            }

            // The last, possibly partial, batch is stored in the request record without an execute
            // call in this method. If the row count is a multiple of batchSize, it holds no
            // objects.
            if(batch) {
                this.request.setValue(isCreate?"InsertFields":"UpdateFields", requestXml.toString());
            }
        }

    }

    /**
     * Appends the current row as one object of the batch request, naming each column by
     * other:internalname or else by the property name. When updateOrAdd is set, key properties go
     * under Keys and the rest under Properties, with separate counters k and p; otherwise every
     * column is a Property.
     */
    private void appendObjectRow(RowReader reader, XmlRequest requestXml, String action, String[] columnNames, PropertyDefinition[] properties, boolean updateOrAdd) throws ApiException {
        ++this.currentBatchCount;
        requestXml.setValue(action + "Request/Objects[" + this.currentBatchCount + "]@xsi:type", "DataExtensionObject");
        requestXml.setValue(action + "Request/Objects[" + this.currentBatchCount + "]/CustomerKey", this.mapping.getValue("other:customerkey"));
        int k = 0;
        int p = 0;

        for(int i = 0; i < columnNames.length; ++i) {
            String value = "";
            // A column with no value is written as an empty string.
            if(reader.hasValue(reader.columnIndex(columnNames[i]))) {
                value = reader.getValue(reader.columnIndex(columnNames[i]));
            }

            if(updateOrAdd && properties[i].isKey()) {
                requestXml.setValue(action + "Request/Objects[" + this.currentBatchCount + "]/Keys/Key[" + k + "]/Name", StringUtils.defaultIfBlank(properties[i].getAttribute("other:internalname"), properties[i].getName()));
                requestXml.setValue(action + "Request/Objects[" + this.currentBatchCount + "]/Keys/Key[" + k + "]/Value", value);
                ++k;
            } else {
                requestXml.setValue(action + "Request/Objects[" + this.currentBatchCount + "]/Properties/Property[" + p + "]/Name", StringUtils.defaultIfBlank(properties[i].getAttribute("other:internalname"), properties[i].getName()));
                requestXml.setValue(action + "Request/Objects[" + this.currentBatchCount + "]/Properties/Property[" + p + "]/Value", value);
                ++p;
            }
        }

    }

    /**
     * Sends a single row: each column value is paired with its property definition, and the filter
     * builder turns the list into insert or update XML for one execute call. Unlike
     * appendObjectRow, the value is read without a hasValue check.
     */
    private void sendRows(RowReader reader, String[] columnNames, PropertyDefinition[] properties, boolean isCreate, Describable callback) throws ApiException {
        ArrayList row = new ArrayList();

        for(int i = 0; i < columnNames.length; ++i) {
            PropertyValue pv = new PropertyValue();
            pv.setValue(reader.getValue(reader.columnIndex(columnNames[i])));
            pv.setProperty(properties[i]);
            row.add(pv);
        }

        String fieldsXml;
        if(isCreate) {
            fieldsXml = this.queryWrapper.getPropertiesFor(row);
            this.request.setValue("InsertFields", fieldsXml);
        } else {
            fieldsXml = this.queryWrapper.getPartnerValuesXml(row);
            this.request.setValue("UpdateFields", fieldsXml);
        }

        // Each single-row call sends an empty Options element.
        this.request.setValue("Options", "<Options/>");
        this.context.execute(new RetrieveRequest(), this.request, callback);
    }

    /**
     * Sends the rows of the save statement as batched update-add requests, with key columns placed
     * under Keys. It always turns off asynchronous mode first, so createRequestBase adds no
     * request type or conversation ID.
     */
    protected void saveRows(String action, Describable callback) throws ApiException {
        String statement = this.queryDefinition.getSave().getStatement().getXml();
        if(!StringUtils.isBlank(statement)) {
            RowReader rows;
            try {
                rows = this.queryEngine.execute(new QueryRequest(statement));
            } catch (Exception ex) {
                throw new BatchException(ErrorMessages.describe(ex));
            }

            ColumnMapper mapper = new ColumnMapper(rows, this.queryDefinition, this.objectDefinition, this.connection);
            String[] columnNames = mapper.names;
            PropertyDefinition[] properties = mapper.properties;
            this.waitForBulkResults = false;
            this.useAsyncBatch = false;
            XmlRequest batchXml = this.createRequestBase(action);
            this.request.setValue("isBulkRequest", "true");

            while(rows.hasNext()) {
                this.appendObjectRow(rows, batchXml, action, columnNames, properties, true);
                if(this.batchSize > 0 && this.currentBatchCount == this.batchSize - 1) {
                    // Every executed batch and the final stored one carry the same save option,
                    // with save action UpdateAdd.
                    batchXml.setValue(action + "Request/Options/SaveOptions/SaveOption/PropertyName", "DataExtensionObject");
                    batchXml.setValue(action + "Request/Options/SaveOptions/SaveOption/SaveAction", "UpdateAdd");
                    this.request.setValue("UpdateFields", batchXml.toString());
                    this.currentBatchCount = -1;
                    this.context.execute(new RetrieveRequest(), this.request, callback);
                    batchXml = this.createRequestBase(action);
                }
            }

            batchXml.setValue(action + "Request/Options/SaveOptions/SaveOption/PropertyName", "DataExtensionObject");
            batchXml.setValue(action + "Request/Options/SaveOptions/SaveOption/SaveAction", "UpdateAdd");
            this.request.setValue("UpdateFields", batchXml.toString());
        }

    }

    /**
     * A plain holder of column options; as an inner class, it needs an enclosing
     * DataExtensionBatchWriter instance to be created.
     */
    public class ColumnOptions {
        public String name;
        public boolean isQueryable;
        public boolean isUpdatable;
        public boolean isDeletable;
        public boolean isCreatable;
        public String primaryKey;
        public String updateColumns;
        public String deleteColumns;
        public boolean isDataExtension;
        public String realName;
        public String customerKey;
        public String clientId;

        public ColumnOptions(String name, boolean isQueryable, boolean isUpdatable, boolean isDeletable, boolean isCreatable, String primaryKey, String updateColumns, String deleteColumns) {
            // isDataExtension is false, and realName, customerKey and clientId are empty strings.
            this(name, isQueryable, isUpdatable, isDeletable, isCreatable, primaryKey, updateColumns, deleteColumns, false, "", "", "");
        }

        public ColumnOptions(String name, boolean isQueryable, boolean isUpdatable, boolean isDeletable, boolean isCreatable, String primaryKey, String updateColumns, String deleteColumns, boolean isDataExtension, String realName, String customerKey, String clientId) {
            this.name = name;
            this.isQueryable = isQueryable;
            this.isUpdatable = isUpdatable;
            this.isDeletable = isDeletable;
            this.isCreatable = isCreatable;
            this.primaryKey = primaryKey;
            this.updateColumns = updateColumns;
            this.deleteColumns = deleteColumns;
            this.isDataExtension = isDataExtension;
            this.realName = realName;
            this.customerKey = customerKey;
            this.clientId = clientId;
        }

        /**
         * Fields other than name and primary key keep Java defaults: false for flags and null
         * for strings.
         */
        public ColumnOptions(String name, String primaryKey) {
            this.name = name;
            this.primaryKey = primaryKey;
        }
    }
}
