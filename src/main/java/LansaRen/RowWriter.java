package LansaRen;

/**
 * The writer the SQL engine runs a write statement through. Rows of a data extension go as
 * DataExtensionObject entries in requests of BatchSize rows (asynchronously with UseAsyncBatch,
 * their ResultMessage rows polled with WaitForBulkResults); rows of a standard object are created
 * one request each, and an object's UPDATE or DELETE sends the keys its WHERE names.
 */
final class RowWriter extends DataExtensionBatchWriter {

    /**
     * Runs the statement the context holds as "query" and returns how many rows the API reports
     * written; a row the API refused fails it with the API's message.
     */
    int write(RequestContext context, WriteRequest statement) throws ApiException {
        initialize(context);
        boolean dataExtension = StringUtils.toBoolean(mapping.getAttribute("other:isdataextension"), false);
        boolean update = statement instanceof UpdateRequest;
        String action = statement.getKind().equals("INSERT") ? "Create" : statement instanceof DeleteRequest ? "Delete" : "Update";
        Describable callback = new Describable() {
            public void addField(DataRecord row) throws ApiException {
                processResponse(row, RecordFactory.newRecord(), update);
            }
        };
        request.setValue("RequestType", action);
        request.setValue("ObjectType", dataExtension ? "DataExtensionObject" : mapping.getName());
        if (statement.getKind().equals("UPSERT")) {
            saveRows(action, callback);
        } else if (action.equals("Create") || dataExtension && update) {
            if (update) {
                RetrieveRequest keys = new RetrieveRequest();
                keys.setTable(statement.getTable());
                keys.setWhere(statement.getWhere());
                for (PropertyDefinition column : objectDefinition.getProperties()) {
                    if (column.isKey()) {
                        keys.getColumns().add(new ColumnReference(null, column.getName()));
                    }
                }
                String[] names = new String[keys.getColumns().size()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = keys.getColumns().get(i).getName();
                }
                try {
                    statement.setKeys(names, ((SqlQueryEngine) queryEngine).select(keys, 0).getRows());
                } catch (Exception ex) {
                    throw new BatchException(ErrorMessages.describe(ex));
                }
            }
            processRows(action, callback, dataExtension);
        } else {
            // one request, sent synchronously, for the object or the row the WHERE names
            useAsyncBatch = false;
            request.setValue(action + "Fields", update ? queryWrapper.getUpdateXml() : !dataExtension ? queryWrapper.getDeleteXml()
                : "<CustomerKey>" + XmlUtils.escapeXml(mapping.getValue("other:customerkey")) + "</CustomerKey>" + queryWrapper.getKeys());
            context.execute(new RetrieveRequest(), request, callback);
        }
        // the last batch, which processRows and saveRows leave in the request unsent
        if (currentBatchCount >= 0) {
            currentBatchCount = -1;
            context.execute(new RetrieveRequest(), request, callback);
        }
        retrieveResults();
        for (DataRecord result : batchResults) {
            if (!StringUtils.toBoolean(result.getValue("Success"), false)) {
                throw new BatchException(StringUtils.defaultIfBlank(result.getValue("ErrorDescription"), result.getValue("ErrorMessage")));
            }
        }
        return batchResults.size();
    }
}
