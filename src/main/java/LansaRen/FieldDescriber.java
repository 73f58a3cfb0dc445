/*
 * Describes the columns of a table by sending a describe request and committing one column per
 * field to the request context, together with its type, size, key, nullability and read-only
 * attributes. initialize configures the writer, looks up the table's session and then takes one of
 * two paths: a data extension field retrieval keyed by customer key and client id, or a generic
 * Describe request for the session's object type, with a pseudo column committed first for four
 * object types. In the generic path this object is passed as the handler of the request, and
 * addColumn turns one field record into a committed column. Dotted field names are typed from
 * preset types or from a cached describe of the referenced object. The object type and primary key
 * stored by initialize are read later by addColumn and its helper checks, so initialize has to run
 * first.
 */
package LansaRen;

import java.util.Hashtable;

public class FieldDescriber extends DataExtensionBatchWriter implements RequestHandler, Describable {

    /**
     * Describe results of referenced objects, keyed by lower-cased object name, so repeated dotted
     * fields on the same object reuse one retrieval for the life of this instance.
     */
    private Hashtable<String, DataRecord[]> describeCache = new Hashtable<>();
    private RequestContext requestContext;
    /**
     * The connection's "columnsize" setting; when it is non-empty it replaces MaxLength as
     * ColumnSize for every non-numeric column.
     */
    private String columnSize;
    /**
     * Set only in the generic path of initialize, from the session name; it selects the pseudo
     * column and the excluded-field list.
     */
    private String objectType;
    /**
     * Comma separated list of key field names from the session's other:PrimaryKey attribute; set
     * only in the generic path, otherwise it stays null and no column is marked as a key.
     */
    private String primaryKey;

    @Override
    public String getPrefix() {
        return "";
    }

    @Override
    public void initialize(RequestContext context) throws RequestException {
        // requestContext must be set before configure and sendRequest, which both use it.
        requestContext = context;
        configure(requestContext);
        columnSize = this.connection.getSetting("columnsize");
        // The session found for the tableName parameter supplies both the path choice and the
        // attributes sent with the request.
        UserSession session = FilterBuilder.findTable(this.context, requestContext.getParameter("tableName"), true);
        // A session flagged other:isdataextension is described by its customer key and client id;
        // false is the default when the flag cannot be read as a boolean.
        if (StringUtils.toBoolean(session.getAttribute("other:isdataextension"), false)) {
            request.put("dataextensioncustomerkey", session.getAttribute("other:customerkey"));
            request.put("businessunitidentifier", session.getAttribute("other:clientid"));
            sendRequest(true);
        } else {
            // The object type and primary key are kept in fields because addColumn and the
            // exclusion and key checks read them for every field.
            objectType = session.getName();
            primaryKey = session.getAttribute("other:PrimaryKey");
            request.put("ObjectType", objectType);
            request.put("RequestType", "Describe");
            // The pseudo column is committed here, before the request is sent, so it is in place
            // ahead of the described fields.
            if (needsPseudoColumns()) {
                addPseudoColumns();
            }
            sendRequest(false);
        }
    }

    /**
     * The data extension path runs a DataExtensionFieldRetriever; the generic path runs a
     * RetrieveRequest with this object as handler and the context's output as target.
     */
    private void sendRequest(boolean isDataExtension) throws RequestException {
        try {
            // Sending it to RequestContext;
			if(isDataExtension) {
                requestContext.execute(new DataExtensionFieldRetriever(), request);
            } else {
                requestContext.executeWithHandler(new RetrieveRequest(), request, this, requestContext.getOutput());
            }
        }
        // A timeout is rethrown as a retryable "500" error.
        catch (RequestException re) {
            // A ServiceException is rethrown as it is even if its message mentions a timeout; any
            // other RequestException whose message contains "timeout", ignoring case, is replaced
            // without keeping the original as cause.
            if (!(re instanceof ServiceException) &&
                StringUtils.contains(StringUtils.getMessage(re), "timeout", true)) {
                ServiceException newEx = new ServiceException("500", "Request timeout.");
                newEx.setRetryDelay(1000);
                throw newEx;

            }
            throw re;
        }
    }

    /**
     * Commits at most one extra string column whose internal name depends on the object type:
     * Fields for DataExtension, Source.URN for PortFolio, List.Id for Send and List.CustomerKey
     * for SubscriberList; only the DataExtension one is also marked other:isSpecialCase. The
     * column name is derived as for regular fields, so with useSimpleNames off "Source.URN"
     * becomes "Source_URN".
     */
    private void addPseudoColumns() throws RequestException {
        String pseudoColumnName = "";
        // adding pseudo columns
        if (StringUtils.equalsIgnoreCase(objectType, "DataExtension")) {
            pseudoColumnName = "Fields";
            requestContext.setAttribute("IsPseudoColumn", "true");
            requestContext.setAttribute("other:InternalName", pseudoColumnName);
            String colName = useSimpleNames ? (collapseSimpleNames ?
                                               StringUtils.toCompactName(pseudoColumnName) :
                                               NameUtils.toSafeName(pseudoColumnName)) :
                             pseudoColumnName.replace('.', '_');
            requestContext.setAttribute("ColumnName", colName);
            requestContext.setAttribute("DataTypeName", "string");
            requestContext.setAttribute("datatype", "string");
            requestContext.setAttribute("other:isSpecialCase", "true");
        } else if (StringUtils.equalsIgnoreCase(objectType, "PortFolio")) {
            pseudoColumnName = "Source.URN";
            requestContext.setAttribute("IsPseudoColumn", "true");
            requestContext.setAttribute("other:InternalName", pseudoColumnName);
            String colName = useSimpleNames ? (collapseSimpleNames ?
                                               StringUtils.toCompactName(pseudoColumnName) :
                                               NameUtils.toSafeName(pseudoColumnName)) :
                             pseudoColumnName.replace('.', '_');
            requestContext.setAttribute("ColumnName", colName);
            requestContext.setAttribute("DataTypeName", "string");
            requestContext.setAttribute("datatype", "string");
        } else if (StringUtils.equalsIgnoreCase(objectType, "Send")) {
            pseudoColumnName = "List.Id";
            requestContext.setAttribute("IsPseudoColumn", "true");
            requestContext.setAttribute("other:InternalName", pseudoColumnName);
            String colName = useSimpleNames ? (collapseSimpleNames ?
                                               StringUtils.toCompactName(pseudoColumnName) :
                                               NameUtils.toSafeName(pseudoColumnName)) :
                             pseudoColumnName.replace('.', '_');
            requestContext.setAttribute("ColumnName", colName);
            requestContext.setAttribute("DataTypeName", "string");
            requestContext.setAttribute("datatype", "string");
        } else if (StringUtils.equalsIgnoreCase(objectType, "SubscriberList")) {
            pseudoColumnName = "List.CustomerKey";
            requestContext.setAttribute("IsPseudoColumn", "true");
            requestContext.setAttribute("other:InternalName", pseudoColumnName);
            String colName = useSimpleNames ? (collapseSimpleNames ?
                                               StringUtils.toCompactName(pseudoColumnName) :
                                               NameUtils.toSafeName(pseudoColumnName)) :
                             pseudoColumnName.replace('.', '_');
            requestContext.setAttribute("ColumnName", colName);
            requestContext.setAttribute("DataTypeName", "string");
            requestContext.setAttribute("datatype", "string");
        }
        // An object type matching no branch leaves the name empty, so nothing is committed.
        if (!StringUtils.isNullOrEmpty(pseudoColumnName)) {
            requestContext.setAttribute("BaseSchemaName", clientId);
            requestContext.setAttribute("BaseCatalogName", clientName);
            requestContext.commitColumn(pseudoColumnName, pseudoColumnName);
        }
    }

    @Override
    public void addColumn(DataRecord innerItem) throws RequestException {
        requestContext.getCurrentItem().setSource(null);
        // setting item properties
        String colName = innerItem.getValue("name");
        String dataType = innerItem.getValue("datatype");
        String nullable = innerItem.getValue("IsNullable");
        String retrivable = innerItem.getValue("IsRetrievable");
        String viewable = innerItem.getValue("IsViewable");
        String maxLength = innerItem.getValue("MaxLength");
        String createAble = innerItem.getValue("IsCreatable");
        String updateAble = innerItem.getValue("IsUpdatable");
        String editable = innerItem.getValue("IsEditable");

        boolean required = StringUtils.toBoolean(innerItem.getValue("IsRequired"),
                                         false);

        // The number of picklist values sets how many indexed picklist entries are written further
        // down; the other picklist lists are read at the same indices.
        int valueLen = innerItem.getCount("picklistitems_picklistitem_value");
        // Excluded fields and fields whose IsRetrievable is "false" in any case leave before any
        // attribute is set, so no column is committed for them; a missing or empty IsRetrievable
        // keeps the field.
        if (isExcludedField(colName)) {
            return;
        }
        if (!StringUtils.isNullOrEmpty(retrivable)) {
            if (StringUtils.equalsIgnoreCase(retrivable, "false")) {
                return;
            }
        }

        // A dotted name other than Client.ID and Client.ClientID1 names a field of a referenced
        // object: the second-to-last segment, passed through mapObjectType, is the object and the
        // last segment is the field. For example "DeliveryProfile.HeaderContentArea.ID" gives
        // object "ContentArea" and field "ID".
        if (colName.contains(".") && !StringUtils.equalsIgnoreCase(colName, "Client.ID") &&
            !StringUtils.equalsIgnoreCase(colName, "Client.ClientID1")) {
            String[] tempCols = null;
            String objectName = null;
            String columnName = null;

            tempCols = StringUtils.split(colName, ".");

            objectName = mapObjectType(tempCols[tempCols.length - 2]);

            columnName = tempCols[tempCols.length - 1];

            // The preset types are used when known, otherwise the
            // referenced object is described (and cached).

            ObjectTypeRegistry.ensureLoaded();

            // Preset types take precedence over a describe call; when the object is preset but the
            // field is not listed, the reported type is kept and MaxLength is not changed.
            if (ObjectTypeRegistry.presetTypes.containsKey(objectName)) {

                Hashtable innerTable = ObjectTypeRegistry.presetTypes.get(objectName);

                if (innerTable.containsKey(columnName)) {
                    dataType = (String) innerTable.get(columnName);
                }

            } else {

                // The ObjectType and RequestType entries of the shared request map are overwritten
                // with the referenced object before the retrieval.
                request.put("ObjectType", objectName);
                request.put("RequestType", "Describe");

                DataRecord[] dObjects = null;
                // Lower-casing the key lets "Email" and "email" share one cached describe result.
                if (!describeCache.containsKey(objectName.toLowerCase())) {
                    dObjects = requestContext.retrieve(new RetrieveRequest(),
                                          request);
                    describeCache.put(objectName.toLowerCase(), dObjects);
                } else {
                    dObjects = describeCache.get(objectName.toLowerCase());
                }

                // The loop does not stop at the first match, so the last field with a matching
                // name sets type and length; with no match the reported values stay.
                for (DataRecord item : dObjects) {
                    if (StringUtils.equalsIgnoreCase(columnName, item.getValue("name"))) {
                        dataType = item.getValue("datatype");
                        maxLength = item.getValue("MaxLength");
                    }
                }

            }
        }
        // These name overrides run after the dotted lookup, so they win over preset and described
        // types; "DataSource.ListName" ends as int32 whatever the lookup found.
        if (StringUtils.equalsIgnoreCase(colName, "UnsubscribedDate")) {
            dataType = "datetime";
        }
        if (StringUtils.equalsIgnoreCase(colName, "IsAction")) {
            dataType = "boolean";
        }
        if (StringUtils.equalsIgnoreCase(colName, "IsActive")) {
            dataType = "boolean";
        }
        if (StringUtils.equalsIgnoreCase(colName, "DataSource.ListName")) {
            dataType = "int32";
        }
        requestContext.setAttribute("other:InternalName", colName);
        requestContext.setAttribute("required", required + "");
        requestContext.setAttribute("other:IsUpdatable", updateAble);
        requestContext.setAttribute("other:IsCreatable", createAble);
        requestContext.setAttribute("other:IsRetrievable", retrivable);

        // With useSimpleNames off, dots become underscores, so "List.Id" becomes "List_Id"; with
        // it on, collapseSimpleNames picks the compact name over the safe name.
        String tempName = useSimpleNames ? (collapseSimpleNames ?
                                            StringUtils.toCompactName(colName) :
                                            NameUtils.toSafeName(colName)) :
                          colName.replace('.', '_');

        requestContext.setAttribute("ColumnName", tempName);

        // A field is a key when its name equals one of the comma separated primary key entries,
        // ignoring case.
        String isKey = (isPrimaryKeyField(colName,
                                          primaryKey)) ? "true" : "false";
        requestContext.setAttribute("IsKey", isKey);
        // Index i runs from 0 to valueLen - 1, writing active, default, label and value for each
        // picklist entry at the same index.
        for (int i = 0; i < valueLen; i++) {
            requestContext.setIndexedAttribute("picklist_isactive",
                        innerItem.getIndexedValue("picklistitems_picklistitem_active", i),
                        i);
            requestContext.setIndexedAttribute("picklist_isdefault",
                        innerItem.getIndexedValue("picklistitems_picklistitem_isdefaultvalue",
                                                      i), i);
            requestContext.setIndexedAttribute("picklist_label",
                        innerItem.getIndexedValue("picklistitems_picklistitem_label", i),
                        i);
            requestContext.setIndexedAttribute("picklist_value",
                        innerItem.getIndexedValue("picklistitems_picklistitem_value", i),
                        i);
        }

        // Numeric types get no column size.
        if (StringUtils.equalsIgnoreCase(dataType, "double") ||
            StringUtils.equalsIgnoreCase(dataType, "int32") ||
            StringUtils.equalsIgnoreCase(dataType, "int64")) {
            // do nothing
        } else {
            // With columnsize set, for example to "4000", every non-numeric column reports
            // ColumnSize "4000" regardless of its MaxLength.
            if (columnSize == null || columnSize.equals("")) {
                requestContext.setAttribute("ColumnSize", maxLength);
            } else {
                requestContext.setAttribute("ColumnSize", "" + columnSize);
            }
        }
        // Service type names are mapped to column types, int32 to int and int64 to long; double,
        // int and long also carry precision and scale from the record.
        if (dataType.equalsIgnoreCase("double")) {
            requestContext.setAttribute("DataTypeName", "double");
            requestContext.setAttribute("datatype", "double");
            requestContext.setAttribute("NumericPrecision", innerItem.getValue("precision"));
            requestContext.setAttribute("NumericScale", innerItem.getValue("scale"));
        } else if (dataType.equalsIgnoreCase("boolean")) {
            requestContext.setAttribute("DataTypeName", "boolean");
            requestContext.setAttribute("datatype", "boolean");
        } else if (dataType.equalsIgnoreCase("int32")) {
            requestContext.setAttribute("DataTypeName", "int");
            requestContext.setAttribute("datatype", "int");
            requestContext.setAttribute("NumericPrecision", innerItem.getValue("precision"));
            requestContext.setAttribute("NumericScale", innerItem.getValue("scale"));
        } else if (dataType.equalsIgnoreCase("int64")) {
            requestContext.setAttribute("DataTypeName", "long");
            requestContext.setAttribute("datatype", "long");
            requestContext.setAttribute("NumericPrecision", innerItem.getValue("precision"));
            requestContext.setAttribute("NumericScale", innerItem.getValue("scale"));
        } else if (dataType.equalsIgnoreCase("date")) {
            requestContext.setAttribute("DataTypeName", "date");
            requestContext.setAttribute("datatype", "date");
        } else if (dataType.equalsIgnoreCase("datetime")) {
            requestContext.setAttribute("DataTypeName", "datetime");
            requestContext.setAttribute("datatype", "datetime");
        } else {
            // Any type not matched above, including a missing match in the presets, is reported as
            // string.
            requestContext.setAttribute("DataTypeName", "string");
            requestContext.setAttribute("datatype", "string");
            // We set ColumnSize to 65535 if it comes as "0"
            if ("0".equals(maxLength)) {
                requestContext.setAttribute("ColumnSize", "65535");
            }
        }

        // A field is writable when IsUpdatable, IsEditable or IsCreatable is "true" in any case; a
        // missing flag counts as not true.
        if ((updateAble != null && updateAble.equalsIgnoreCase("true")) ||
            (editable != null && editable.equalsIgnoreCase("true"))) {
            requestContext.setAttribute("IsReadOnly", "false");
        } else {
            if (createAble != null && createAble.equalsIgnoreCase("true")) {
                requestContext.setAttribute("IsReadOnly", "false");
            } else {
                requestContext.setAttribute("IsReadOnly", "true");
            }
        }
        // The fixed lists override the flags; the always-writable list is checked first, so a name
        // on both lists ends up writable.
        if (isAlwaysWritable(colName)) {
            requestContext.setAttribute("IsReadOnly", "false");
        } else if (isSystemReadOnly(colName)) {
            requestContext.setAttribute("IsReadOnly", "true");
        }
        // A missing IsNullable is treated as nullable.
        if (nullable != null) {
            if (nullable.equalsIgnoreCase("true")) {
                requestContext.setAttribute("IsNullable", "true");
            } else {
                requestContext.setAttribute("IsNullable", "false");
            }
        } else {
            requestContext.setAttribute("IsNullable", "true");
        }
        // Only an explicit "false" for IsViewable hides the column; otherwise IsHidden is not set
        // here.
        if (StringUtils.equalsIgnoreCase(viewable, "false")) {
            context.setAttribute("IsHidden", "true");
        }
        // Fields reported under an ExtendedProperty repeat element are marked as extended
        // properties.
        if (innerItem.getValue("xml:repeatelementname").equals("ExtendedProperty")) {
            context.setAttribute("other:IsExtendedProperty", "true");
        }

        // A label "First Name" yields the description "Label First Name corresponds to this
        // field."
        String label = "Label " + innerItem.getValue("label") +
                       " corresponds to this field.";

        requestContext.setAttribute("Description", label);
        requestContext.setAttribute("BaseSchemaName", clientId);
        requestContext.setAttribute("BaseCatalogName", clientName);
        // The commit comes last, after every attribute of the column is set, with the raw field
        // name as both arguments.
        requestContext.commitColumn(colName, colName);
    }

    /**
     * Per object type, lists fields that are left out of the description; object types not listed
     * here exclude nothing. Names are compared ignoring case.
     */
    private boolean isExcludedField(String name) {
        if (StringUtils.equalsIgnoreCase(objectType, "BusinessUnit")) {
            // If is from BusinessUnit object
            return (StringUtils.equalsIgnoreCase(name, "ParentAccount.ParentID") ||
                    StringUtils.equalsIgnoreCase(name, "ParentAccount.CustomerKey") ||
                    StringUtils.equalsIgnoreCase(name, "ParentAccount.AccountType") ||
                    StringUtils.equalsIgnoreCase(name, "MasterUnsubscribeBehavior") ||
                    StringUtils.equalsIgnoreCase(name, "Roles") ||
                    StringUtils.equalsIgnoreCase(name, "SubscriberFilter"));
        } else if (StringUtils.equalsIgnoreCase(objectType, "DataExtension")) {
            // If is from DataExtension object
            return (StringUtils.equalsIgnoreCase(name, "DataRetentionPeriod"));
        } else if (StringUtils.equalsIgnoreCase(objectType, "EmailSendDefinition")) {
            // If is from EmailSendDefinition object
            return (StringUtils.equalsIgnoreCase(name, "DeliveryProfile.CustomerKey") ||
                    StringUtils.equalsIgnoreCase(name, "DeliveryProfile.HeaderContentArea.ID") ||
                    StringUtils.equalsIgnoreCase(name, "DeliveryProfile.FooterContentArea.ID") ||
                    StringUtils.equalsIgnoreCase(name, "SendWindowOpen") ||
                    StringUtils.equalsIgnoreCase(name, "SendWindowCloses") ||
                    StringUtils.equalsIgnoreCase(name, "SendDefinitionList") ||
                    StringUtils.equalsIgnoreCase(name, "DeliveryProfile.CusomterKey"));
        } else if (StringUtils.equalsIgnoreCase(objectType, "FilterDefinition")) {
            // If is from FilterDefinition object
            return (StringUtils.equalsIgnoreCase(name, "Owner.ID"));
        } else if (StringUtils.equalsIgnoreCase(objectType, "SenderProfile")) {
            // If is from SenderProfile object
            return (StringUtils.equalsIgnoreCase(name, "DataRetentionPeriodUnitOfMeasure"));
        }
        return false;
    }

    /**
     * Maps the segment naming a referenced object to the object type that is described or looked
     * up in the presets, ignoring case; unmatched names are returned unchanged, so "Subscriber"
     * stays "Subscriber".
     */
    private String mapObjectType(String tempColumn) {
        // look up the map for exceptional objects
        if (StringUtils.equalsIgnoreCase(tempColumn, "ParentAccount")) {
            return "Account";
        } else if (StringUtils.equalsIgnoreCase(tempColumn, "LanguageLocale")) {
            return "Locale";
        } else if (StringUtils.equalsIgnoreCase(tempColumn, "ParentFolder")) {
            return "DataFolder";
        } else if (StringUtils.equalsIgnoreCase(tempColumn, "PrimarySMSAddress")) {
            return "SMSAddress";
        } else if (StringUtils.equalsIgnoreCase(tempColumn, "AutomatedEmail")) {
            return "Email";
        } else if (StringUtils.equalsIgnoreCase(tempColumn, "Schedule")) {
            return "ScheduleDefinition";
        } else if (StringUtils.equalsIgnoreCase(tempColumn, "DefaultPublication")) {
            return "List";
        } else if (StringUtils.equalsIgnoreCase(tempColumn, "Notification")) {
            return "AsyncResponse";
        } else if (StringUtils.equalsIgnoreCase(tempColumn, "Definition")) {
            return "SuppressionListDefinition";
        } else if (StringUtils.equalsIgnoreCase(tempColumn, "HeaderContent") 
			|| StringUtils.equalsIgnoreCase(tempColumn, "HeaderContentArea")
            || StringUtils.equalsIgnoreCase(tempColumn, "FooterContentArea")
            || StringUtils.equalsIgnoreCase(tempColumn, "Content")) {
            return "ContentArea";
        } else if (StringUtils.equalsIgnoreCase(tempColumn, "DefaultSendClassification")) {
            return "SendClassification";
        } else if (StringUtils.equalsIgnoreCase(tempColumn, "RetrieveFileTransferLocation")) {
            return "FileTransferLocation";
        } else if (StringUtils.equalsIgnoreCase(tempColumn, "SendableDataExtensionField")) {
            return "DataExtensionField";
        } else if (StringUtils.equalsIgnoreCase(tempColumn, "DateFormattingLocale")) {
            return "Locale";
        } else if (StringUtils.equalsIgnoreCase(tempColumn, "DestinationObject") ||
                   StringUtils.equalsIgnoreCase(tempColumn, "ReplyManagementRuleSet") ||
                   StringUtils.equalsIgnoreCase(tempColumn, "DataSource") ||
                   StringUtils.equalsIgnoreCase(tempColumn, "PrivateDomain") ||
                   StringUtils.equalsIgnoreCase(tempColumn, "NextMOKeyword") ||
                   StringUtils.equalsIgnoreCase(tempColumn, "AnonymousRuleSet") ||
                   StringUtils.equalsIgnoreCase(tempColumn, "ResponderConversationRuleSet") ||
                   StringUtils.equalsIgnoreCase(tempColumn, "InitiatorConversationRuleSet")) {
            return "APIObject";
        } else if (StringUtils.equalsIgnoreCase(tempColumn, "AutoForwardTriggeredSend") ||
                   StringUtils.equalsIgnoreCase(tempColumn, "AutoReplyTriggeredSend") ||
                   StringUtils.equalsIgnoreCase(tempColumn, "TriggeredSend")) {
            return "TriggeredSendDefinition";
        } else if (StringUtils.equalsIgnoreCase(tempColumn, "DataExtensionTarget")) {
            return "InteractionBaseObject";
        } else if (StringUtils.equalsIgnoreCase(tempColumn, "MultiUseViolationTriggeredSend") ||
                   StringUtils.equalsIgnoreCase(tempColumn, "ConversationExpirationTriggeredSend") ||
                   StringUtils.equalsIgnoreCase(tempColumn, "InitiatorConversationForwardTriggeredSend") ||
                   StringUtils.equalsIgnoreCase(tempColumn, "InitiatorConversationAckTriggeredSend") ||
                   StringUtils.equalsIgnoreCase(tempColumn, "ResponderConversationForwardTriggeredSend") ||
                   StringUtils.equalsIgnoreCase(tempColumn, "ResponderConversationAckTriggeredSend") ||
                   StringUtils.equalsIgnoreCase(tempColumn, "AnonymousForwardTriggeredSend") ||
                   StringUtils.equalsIgnoreCase(tempColumn, "AnonymousAckTriggeredSend")) {
            return "TriggeredSendDefinition";
        }
        // not an exceptional object, return the name unchanged
        return tempColumn;
    }

    /**
     * The four names match the branches of addPseudoColumns ignoring case, so "Portfolio" here
     * selects the "PortFolio" branch there.
     */
    private boolean needsPseudoColumns() {
        // DataExtension, Portfolio, Send and SubscriberList
        // objects get a pseudo column
        String[] pseudoObjectTypes = { "DataExtension", "Portfolio", "Send",
                                     "SubscriberList" };

        // check if object type is one of the pseudo objects
        for (String tempObj : pseudoObjectTypes) {
            if (StringUtils.equalsIgnoreCase(tempObj, objectType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Names are compared ignoring case; a match sets IsReadOnly to false whatever the field's own
     * flags say.
     */
    private boolean isAlwaysWritable(String name) {
        // Fields that are always reported as writable.
        String[] writableFields = { "CustomerKey", "Client.ID",
                                    "SendClassification.CustomerKey",
                                    "Subscriber.Id", "Email.Id" };

        for (String depName : writableFields) {
            if (StringUtils.equalsIgnoreCase(depName, name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checked only when isAlwaysWritable did not match.
     */
    private boolean isSystemReadOnly(String name) {
        // Fields that are always reported as read only.
        String[] systemReadOnly = { "CreatedDate", "ListClassification",
                                    "AutoForwardToName",
                                    "AutoForwardToEmailAddress" };

        // check if object is systemReadOnly and return true
        for (String depName : systemReadOnly) {
            if (StringUtils.equalsIgnoreCase(depName, name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * For example, primaryKeys "ID,CustomerKey" and name "customerkey" give true; a null list
     * gives false.
     */
    private boolean isPrimaryKeyField(String name, String primaryKeys) {
        // The primary key may be a comma separated list or null.
        if (primaryKeys != null) {

            String[] depNames = StringUtils.split(primaryKeys, ",");

            for (String depName : depNames) {
                if (StringUtils.equalsIgnoreCase(name, depName)) {
                    return true;
                }
            }
        }

        return false;
    }

}
