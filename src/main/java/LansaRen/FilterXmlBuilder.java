/*
 * Turns a parsed SQL-like request and its property catalog into XML fragments for a SOAP-style
 * service. getFilterXml walks the WHERE tree through appendFilter and appendSimpleFilter, building
 * nested LeftOperand/RightOperand parts, then renames the outermost part to Filter. While walking,
 * it records in fields whether any condition was dropped and any business unit id it saw, so
 * isUnsupported and getBusinessUnitId mean something only after getFilterXml has run. The other
 * public methods build Keys, Properties, update, delete and retrieve-list XML from the request's
 * columns, resolving each column against the catalog. getUpdateXml and getDeleteXml read the
 * session, so setSession must be called before them.
 */
package LansaRen;

import java.sql.Types;
import java.util.ArrayList;

public class FilterXmlBuilder {
    private ObjectRequest statement = null;
    private PropertyCatalog metadata = null;
    private UserSession session = null;
    /**
     * Set by appendSimpleFilter whenever a condition cannot be expressed and is left out of the
     * filter XML. Nothing resets it, so it covers every getFilterXml call made on this instance.
     */
    private boolean unsupported = false;
    /**
     * Stays empty until appendSimpleFilter meets a condition on a property flagged
     * other:isbusinessunitidentifier; it then holds that condition's value, and a later such
     * condition overwrites it.
     */
    private String businessUnitId = "";
    public FilterXmlBuilder(ObjectRequest request, PropertyCatalog metadata) {
        this.statement = request;
        this.metadata = metadata;
    }

    /**
     * getUpdateXml and getDeleteXml read the user type from this session, and appendWhereClause
     * reads the allowed-column settings from it, so those paths need it to be set first.
     */
    public void setSession(UserSession session) {
        this.session = session;
    }

    public boolean isUnsupported() {
        return this.unsupported;
    }

    /**
     * @throws ApiException
     - if fails to build XML for this filter
     */
    public String getFilterXml() throws ApiException {

        StringBuilder filterStringBuilder = new StringBuilder();
        FilterNode rootFilter = this.statement.getWhere();

        // Only retrieve requests get a filter; any other request type, or a retrieve without
        // WHERE, yields an empty string.
        if (this.statement instanceof RetrieveRequest && rootFilter != null) {
            appendFilter(rootFilter, filterStringBuilder, false, true);
        }

        String finalString = filterStringBuilder.toString();

        // The root call passes isLeftOperand=true, so a compound root comes back wrapped in a
        // LeftOperand tag. That outer tag is swapped for Filter, keeping its xsi:type, and
        // lastIndexOf picks the final closing tag rather than a nested one. A single simple
        // condition comes back bare, as Property/SimpleOperator/Value, and falls to the last
        // branch: "a = 1" becomes <Filter
        // xsi:type="SimpleFilterPart"><Property>…</Property><SimpleOperator>equals</SimpleOperator><Value>1</Value></Filter>.
        if (finalString.startsWith("<LeftOperand xsi:type=\"SimpleFilterPart\">")) {
            finalString = "<Filter xsi:type=\"SimpleFilterPart\">" + finalString.substring("<LeftOperand xsi:type=\"SimpleFilterPart\">".length(), finalString.lastIndexOf("</LeftOperand>")) + "</Filter>";
        } else if (finalString.startsWith("<LeftOperand xsi:type=\"ComplexFilterPart\">")) {
            finalString = "<Filter xsi:type=\"ComplexFilterPart\">" + finalString.substring("<LeftOperand xsi:type=\"ComplexFilterPart\">".length(), finalString.lastIndexOf("</LeftOperand>")) + "</Filter>";
        } else if (finalString.startsWith("<RightOperand xsi:type=\"SimpleFilterPart\">")) {
            finalString = "<Filter xsi:type=\"SimpleFilterPart\">" + finalString.substring("<RightOperand xsi:type=\"SimpleFilterPart\">".length(), finalString.lastIndexOf("</RightOperand>")) + "</Filter>";
        } else if (finalString.startsWith("<RightOperand xsi:type=\"ComplexFilterPart\">")) {
            finalString = "<Filter xsi:type=\"ComplexFilterPart\">" + finalString.substring("<RightOperand xsi:type=\"ComplexFilterPart\">".length(), finalString.lastIndexOf("</RightOperand>")) + "</Filter>";
        } else if (finalString.length() > 0) {
            finalString = XmlUtils.format("<{0} xsi:type=\"{1}\">", new String[]{ "Filter", "SimpleFilterPart" }) + finalString + "</Filter>";
        }
        return finalString;
    }

    /**
     * @throws ApiException
     - if fails to build XML for this properties listed in filter
     */
    public String getProperties() throws ApiException {
        // Builds one element per requested column, using the column's resolved value, through the
        // same rules as update values.
        return buildValueXml(getRetrieveColumns());
    }

    /**
     * @throws ApiException
     - if fails to build XML for the specified filter
     */
    public String getPropertiesFor(
            ArrayList<PropertyValue> requestedValues) throws ApiException {
        return buildValueXml(requestedValues);
    }

    /**
     * @throws ApiException
     - if fails to build XML for this filter
     */
    public String getPropertyXml() throws ApiException {
        return buildPropertyList();
    }

    /**
     * @throws ApiException
     - if fails to build XML for this filter
     */
    public String getKeys() throws ApiException {
        // Only the equality conditions reachable through AND nodes become Key elements, as
        // filtered by appendKeyFilters; the rest of the tree is ignored.
        WhereNode where = this.statement.getWhere();
        if (where == null) {
            throw ErrorFactory.create("500", "A WHERE condition is required to perform this statement.");
        }

        StringBuilder buff = new StringBuilder("<Keys>");

        appendKeyFilters(buff, this.statement.getWhere());

        buff.append("</Keys>");
        return buff.toString();
    }

    /**
     * @throws ApiException
     - if fails to build XML for this filter
     */
    public String getKeysAndProperties() throws ApiException {

        WhereNode where = this.statement.getWhere();
        if (where == null) {
            throw ErrorFactory.create("500", "A WHERE condition is required to perform this statement.");
        }

        StringBuilder buff = new StringBuilder("<Keys>");
        appendKeyFilters(buff, this.statement.getWhere());
        buff.append("</Keys>");

        // The Keys block and the Properties block are separated by a newline.
        buff.append("\n");
        buff.append(buildPropertyList());

        return buff.toString();
    }

    /**
     * Splits the request's columns by the isKey flag of their definitions: key columns go under
     * Keys and the rest under Properties. Both lists pass addXSIAttrib=true, so a null value is
     * marked NullAPIProperty instead of getting a Value child.
     */
    public String getKeyAndPropertyXml() throws ApiException {
        StringBuilder filterStringBuilder = new StringBuilder();
        ArrayList<PropertyValue> requestedValues = getRetrieveColumns();

        filterStringBuilder.append("<Keys>");
        for (PropertyValue propertyValue : requestedValues) {
            if (propertyValue.getDefinition().isKey()) {
                appendElement(filterStringBuilder, propertyValue.getDefinition().getName(), propertyValue.value, "Key", true);
            }
        }
        filterStringBuilder.append("</Keys>");

        filterStringBuilder.append("<Properties>");
        for (PropertyValue propertyValue : requestedValues) {
            if (!propertyValue.getDefinition().isKey()) {
                appendElement(filterStringBuilder, propertyValue.getDefinition().getName(), propertyValue.value, "Property", true);
            }
        }
        filterStringBuilder.append("</Properties>");
        return filterStringBuilder.toString();
    }

    /**
     * @throws ApiException
     - if fails to build XML for this properties listed in filter
     */
    public String getUpdateXml() throws ApiException {
        StringBuilder builder = new StringBuilder();

        if (this.statement instanceof UpdateRequest) {
            boolean accountUser = false;
            // An AccountUser may join conditions with AND and may use Client_ID as a key;
            // appendWhereClause enforces both rules.
            if (XmlUtils.equalsIgnoreCase(this.session.getUserType(), "AccountUser")) {
                accountUser = true;
            }

            // Without a WHERE the update XML is just the value elements. getDeleteXml has no such
            // guard, so a delete without WHERE ends in appendWhereClause's error.
            if (this.statement.getWhere() != null) {
                appendWhereClause(this.statement.getWhere(), builder, accountUser);
            }

            builder.append(buildValueXml(getRetrieveColumns()));
        }
        return builder.toString();
    }

    /**
     * @throws ApiException
     - if fails to build XML for this properties listed in filter
     */
    public String getPartnerValuesXml(ArrayList<PropertyValue> values) throws ApiException {
        StringBuilder builder = new StringBuilder();
        for (PropertyValue value : values) {
            PropertyDefinition pd = value.getDefinition();
            String textValue = value.getValue();
            String internalName = pd.getAttribute("other:InternalName");

            // The first value alone writes the nil PartnerKey header, plus a nil ObjectID unless
            // that first value is ObjectID itself. An empty list writes no header.
            if (builder.length() == 0)
            {
                builder.append(XmlUtils.format("<{0} xsi:nil=\"true\"/>", new String[] { "PartnerKey" }));
                if (!XmlUtils.equalsIgnoreCase(pd.getName(), "ObjectID"))
                    builder.append(XmlUtils.format("<{0} xsi:nil=\"true\"/>", new String[] { "ObjectID" }));
            }

            // Identifier properties are written here because buildValueXml skips them. Client_ID
            // is nested as Client/ID, and other identifiers use their other:InternalName as the
            // element name.
            if (pd.isIdentifier())
            {
                if (XmlUtils.equalsIgnoreCase(pd.getName(), "Client_ID"))
                {
                    builder.append("<Client>").append("<ID>").append(XmlUtils.escapeXml(textValue)).append("</ID>").append("</Client>");
                }
                else
                {
                    builder.append(XmlUtils.format("<{0}>{1}</{0}>", new String[] { internalName, XmlUtils.escapeXml(textValue) }));
                }
            }
        }

        builder.append(buildValueXml(values));
        return builder.toString();
    }

    /**
     * @throws ApiException
     - if fails to build XML for this filter
     */
    public String getDeleteXml() throws ApiException {
        StringBuilder builder = new StringBuilder();
        if (this.statement instanceof DeleteRequest)
        {
            boolean accountUser = false;
            if (XmlUtils.equalsIgnoreCase(this.session.getUserType(), "AccountUser"))
            {
                accountUser = true;
            }

            // A null WHERE reaches appendWhereClause, which rejects it with a 500 error.
            appendWhereClause(this.statement.getWhere(), builder, accountUser);
        }
        return builder.toString();
    }

    /**
     * @throws ApiException
     - if fails to build XML for this properties in filter
     */
    public String getRetrievableProperties() throws ApiException {
        StringBuilder builder = new StringBuilder();
        ColumnCollection<RequestColumn> columns = this.statement.getColumns();
        
        // Explicit columns are used only for retrieve requests that list some.
        if (this.statement instanceof RetrieveRequest && columns.size() > 0)
        {
            // Holds lower-cased names so a column listed twice in different case, such as Name and
            // name, is emitted once.
            ArrayList<String> checkedColumns = new ArrayList<String>();
            for (RequestColumn column : columns) {
                // Computed, constant and NULL columns have no catalog property to fetch.
                if (column instanceof ExpressionColumn)
                    continue;
                if (column instanceof ConstantColumn)
                    continue;
                if (column instanceof NullColumn)
                    continue;

                String colName = column.getName();
                PropertyDefinition propDef = this.metadata.getProperty(colName);
                if (isRetrievable(propDef) && !checkedColumns.contains(colName.toLowerCase()))
                {
                    checkedColumns.add(colName.toLowerCase());
                    // This branch uses the internal name with no fallback, whereas the catalog
                    // loop below falls back to the property name when the internal name is null or
                    // empty.
                    String retrievalName = propDef.getAttribute("other:InternalName");
                    builder.append("<Properties>").append(retrievalName).append("</Properties>");
                }
            }
        }

        // Also reached when columns were listed but none was retrievable; the result then lists
        // every retrievable property in the catalog.
        if (builder.length() == 0)
        {
            for (PropertyDefinition property : this.metadata.getProperties())
            {
                if (isRetrievable(property))
                {
                    String retrievalName = property.getAttribute("other:InternalName");
                    if (XmlUtils.isNullOrEmpty(retrievalName))
                    {
                        retrievalName = property.getName();
                    }
                    builder.append("<Properties>").append(retrievalName).append("</Properties>");
                }
            }
        }
        return builder.toString();
    }

    /**
     * Get Business Unit Id value that was in WHERE clause
     */
    public String getBusinessUnitId() {
        return this.businessUnitId;
    }

    /**
     * A property is excluded if it is extended, marked non-retrievable, a business unit
     * identifier, or a pseudo column. A missing attribute defaults to retrievable for
     * other:IsRetrievable and to false for the other three flags. The pseudo-column attribute is
     * read without the other: prefix.
     */
    private boolean isRetrievable(PropertyDefinition pd) throws ApiException {
        String value = pd.getAttribute("other:IsExtendedProperty");
        if (XmlUtils.toBoolean(value, false)) {
            return false;
        }
        value = pd.getAttribute("other:IsRetrievable");
        if (!XmlUtils.toBoolean(value, true)) {
            return false;
        }
        value = pd.getAttribute("other:isbusinessunitidentifier");
        if (XmlUtils.toBoolean(value, false)) {
            return false;
        }
        value = pd.getAttribute("IsPseudoColumn");
        if (XmlUtils.toBoolean(value, false)) {
            return false;
        }
        return true;
    }

    /**
     * Produces one PropertyValue per request column, in column order. FilterBuilder.resolveColumn
     * fills in the value from the column's expression, which must be a ColumnExpression for the
     * cast to succeed. The definition is then looked up by column name.
     */
    private ArrayList<PropertyValue> getRetrieveColumns() throws ApiException {
        PropertyValue pv = null;
        ArrayList<PropertyValue> pvc = new ArrayList<PropertyValue>();
        ColumnCollection<RequestColumn> columns = this.statement.getColumns();
        for (RequestColumn column : columns) {
            pv = new PropertyValue();
            FilterBuilder.resolveColumn((ColumnExpression) column.getExpression(), pv);
            pv.setDefinition(this.metadata.getProperty(column.getName()));
            pvc.add(pv);
        }
        return pvc;
    }

    private String buildValueXml(ArrayList<PropertyValue> propertyValues) throws ApiException {
        StringBuilder builder = new StringBuilder();
        String value = "";

        for (PropertyValue pv : propertyValues)
        {
            String element = "";
            PropertyDefinition propertyDefinition = pv.getDefinition();
            String textValue = pv.getValue();
            //Ensure that correct fetchable field name is used for e.g. "other:InternalName"
            String internalName = propertyDefinition.getAttribute("other:InternalName");
            boolean extendedProperty = XmlUtils.toBoolean(propertyDefinition.getAttribute("other:IsExtendedProperty"), false);
            boolean specialCase = XmlUtils.toBoolean(propertyDefinition.getAttribute("other:isSpecialCase"), false);

            // Identifiers are written by the caller that needs them; non-creatable properties are
            // left out, and a missing other:IsCreatable counts as creatable.
            if (propertyDefinition.isIdentifier()) { continue; }


            if (!XmlUtils.toBoolean(propertyDefinition.getAttribute("other:IsCreatable"), true))
            {
                continue;
            }
            
            
            StringBuilder openingTags = new StringBuilder();
            StringBuilder closingTags = new StringBuilder();
            
            // A dotted internal name becomes nested elements, with closing tags prepended so they
            // come out reversed. For example, "A.B.C" gives <A><B>, then the C element, then
            // </B></A>. Special-case properties keep their name whole.
            if (internalName != null && internalName.contains(".") && !specialCase)
            {
                String[] items = XmlUtils.split(internalName, ".");
                for (int i = 0; i < items.length - 1; i++)
                {
                    openingTags.append("<").append(items[i]).append(">");
                    closingTags.insert(0, "</"+items[i]+">");
                }
                internalName = items[items.length - 1];
            }

            // A null value becomes a nil element, or an Attributes entry without a Value child.
            // Dates and timestamps are reformatted through formatDate, and booleans become 1 or 0.
            if (textValue == null) {
                value = null;
            }
            else if (propertyDefinition.getSqlType() == Types.DATE || propertyDefinition.getSqlType() == Types.TIMESTAMP) {
                value = formatDate(propertyDefinition, textValue);
            } 
            else if (propertyDefinition.getSqlType() == Types.BOOLEAN) {
                // Booleans are sent as "1" or "0": "false" and "0" are false, anything else true.
                value = XmlUtils.isFalse(textValue) ? "0" : "1";
            } else {
                value = textValue;
            }

            String escapedValue = value == null ? null : XmlUtils.escapeXml(value);
            // Extended properties are sent as an Attributes Name/Value pair rather than as an
            // element named after the property.
            if (extendedProperty) {
                String valueFormat = "";
                if (escapedValue == null) {
                    valueFormat = "";
                } else {
                    valueFormat = XmlUtils.format("<{0}>{1}</{0}>", new String[]{"Value", escapedValue});
                }
                element = XmlUtils.format("<Attributes><Name>{0}</Name>{1}</Attributes>", new String[]{internalName, valueFormat});
            } else if (specialCase && internalName!=null && XmlUtils.equalsIgnoreCase(internalName, "fields")) {
                StringBuilder fieldsSB = new StringBuilder();
                String[] values = XmlUtils.split(escapedValue, ";");
                for (String fieldVal: values) {
                    fieldsSB.append("<Field>");
                    fieldsSB.append(XmlUtils.format("<{0}>{1}</{0}>", new String[]{"Name", fieldVal}));
                    fieldsSB.append("</Field>");
                }
                element = XmlUtils.format("<Fields>{0}</Fields>", new String[]{fieldsSB.toString()});            
            } else {
                if (escapedValue == null) {
                    element = XmlUtils.format("<{0} xsi:nil=\"true\"/>", new String[]{internalName});
                } else {
                    element = XmlUtils.format("<{0}>{1}</{0}>", new String[]{internalName, escapedValue});
                }
            }
            
            // The wrapper tags built from a dotted name surround the element; for an undotted name
            // both are empty.
            builder.append(openingTags);
            builder.append(element);
            builder.append(closingTags);

        }

        return builder.toString();
    }

    /**
     * Unlike buildValueXml, this uses the definition's name rather than other:InternalName and
     * does not skip identifiers or non-creatable properties.
     */
    private String buildPropertyList() throws ApiException {
        StringBuilder builder = new StringBuilder();
        ArrayList<PropertyValue> requestedValues = getRetrieveColumns();
        builder.append("<Properties>");
        for (PropertyValue propertyValue : requestedValues) {
            appendElement(builder, propertyValue.getDefinition().getName(), propertyValue.value, "Property", true);
        }
        builder.append("</Properties>");
        return builder.toString();
    }

    /**
     * Recurses only through AND nodes, so an OR subtree adds no keys. A simple condition is
     * skipped when its operator is NOT_EQUAL or FilterBuilder cannot resolve it. Otherwise its
     * resolved name and value become a Key with no xsi attribute.
     */
    private void appendKeyFilters(StringBuilder builder, WhereNode where)
            throws ApiException {
        if (where instanceof CompoundFilter) {
            CompoundFilter cf = (CompoundFilter) where;
            if (cf.getOperator() == LogicalOperator.And) {
                appendKeyFilters(builder, cf.getLeft());
                appendKeyFilters(builder, cf.getRight());
            }
        } else if (where instanceof SimpleFilter) {
            SimpleFilter sf = (SimpleFilter) where;
            ComparisonOperator op = sf.getOperator();
            PropertyValue property = new PropertyValue(), value = new PropertyValue();
            if (op == ComparisonOperator.NOT_EQUAL
                    || !FilterBuilder.resolveFilter(
                    sf, property, value, this.metadata, op, "")) {
                return;
            }
            appendElement(builder, property.value,
                    value.value, "Key", false);
        }
    }

    /**
     * The name is appended unescaped; only the value goes through escapeXml. When addXSIAttrib is
     * false a null value still yields a plain element, holding just the Name child.
     */
    private void appendElement(StringBuilder builder, String name, String value,
                               String nodeName, boolean addXSIAttrib) {
        if (value == null && addXSIAttrib) {
            builder.append("<").append(nodeName).append(" xsi:type=\"NullAPIProperty\">");
        } else {
            builder.append("<").append(nodeName).append(">");
        }
        builder.append("<Name>").append(name).append("</Name>");
        if (value != null) {
            builder.append("<Value>").append(XmlUtils.escapeXml(value)).append("</Value>");
        }
        builder.append("</").append(nodeName).append(">");
    }

    /**
     * Validates a WHERE tree for UPDATE or DELETE and, for each accepted condition, appends the
     * key element that identifies the target row. The statement type picks both the wording of the
     * error messages and which session setting lists the allowed columns.
     */
    private void appendWhereClause(WhereNode where, StringBuilder builder, boolean isAccountUser)
            throws ApiException {
        if (where == null) {
            throw ErrorFactory.create("500", "A WHERE condition is required to perform this statement.");
        }

        String clauseDesc = "UPDATE";
        if (!(this.statement instanceof UpdateRequest)) {
            clauseDesc = "DELETE";
        }

        if (where instanceof CompoundFilter) {
            CompoundFilter cf = (CompoundFilter) where;
            // A compound node without an operator contributes nothing and raises no error.
            if (cf.getOperator() == null) {
                return;
            }
            // Only an AccountUser may combine conditions, and only with AND; any OR, and any AND
            // from another user type, is rejected with the operator named in the message.
            if (isAccountUser && cf.getOperator().equals(LogicalOperator.And)) {
                appendWhereClause(cf.getLeft(), builder, isAccountUser);
                appendWhereClause(cf.getRight(), builder, isAccountUser);
            } else {
                throw ErrorFactory.create("500", "{0} logical operator is not supported in this {1} statement.",
                        new Object[]{cf.getOperator().toString(), clauseDesc});
            }
        } else if (where instanceof SimpleFilter) { // Simple Filter
            SimpleFilter sf = (SimpleFilter) where;

            // now get and resolve the metadata for this filter statement
            String strOp = sf.getOperatorText();
            // Only equality conditions can identify the rows to change.
            if(!strOp.equals("=")) {
                throw ErrorFactory.create("500", "{0} operator is not supported in this {1} statement.",
                        new Object[]{strOp, clauseDesc});
            }
            ValueHolder property = new PropertyValue();
            ValueHolder value = new PropertyValue();

            // A condition that FilterBuilder cannot map to a catalog property is rejected outright
            // rather than skipped.
            if (!FilterBuilder.resolveFilter(sf, property, value, this.metadata, sf.getOperator(), "")) {
                throw ErrorFactory.create("500", "Performed query is invalid.");
            }
            PropertyDefinition pd = property.getDefinition();
            String externalName = pd.getAttribute("other:InternalName");
            String fieldName = pd.getName();

            // Check if column is allowed in where clause
            String allowedList = session.getSetting(clauseDesc.equals("UPDATE")?"other:UpdateColumns":"other:DeleteColumns");
            // The allowed-column list comes from the other:UpdateColumns or other:DeleteColumns
            // session setting and is matched case-insensitively against the property name.
            String[] allowedColumns = XmlUtils.splitList(allowedList, true, ",");
            
            // The value is checked before the column, so an empty value on a disallowed column
            // reports the empty value.
            if (XmlUtils.isNullOrEmpty(value.getValue())){
            	throw ErrorFactory.create("500", "{0} column value cannot be empty or null.", new Object[]{fieldName});
            }

            // sub checking for simple filter for update or delete statement
            boolean isAllowedCol = false;
            if (allowedColumns != null) {
                for (String column : allowedColumns) {
                    if (!XmlUtils.equalsIgnoreCase(column, fieldName))
                        continue;
                    isAllowedCol = true;
                    break;
                }
            }
            // For account user, if Client_ID is used as the external key, it should be allowed in the WHERE clause
            if (!isAllowedCol && isAccountUser && XmlUtils.equalsIgnoreCase(fieldName, "Client_ID")) {
                isAllowedCol = true;
            }
            if (!isAllowedCol) {
                // The error lists the allowed columns only when a list is configured.
                if (XmlUtils.isNullOrEmpty(allowedList)) {
                    throw ErrorFactory.create("500", "{0} column is not allowed in the WHERE clause of this {1} statement.",
                            new Object[]{fieldName, clauseDesc, allowedList});
                } 
                throw ErrorFactory.create("500",
                        "{0} column is not allowed in the WHERE clause of this {1} statement. Please specify one of the following columns: {2}",
                        new Object[]{fieldName, clauseDesc, allowedList}
                        );
            }
            
            // Append XML like "<PartnerKey xsi:nil = \"true\" />"            
            if ( builder.length() == 0){
            	// Written only while the builder is still empty, so in an AND chain the nil header
            	// comes once, decided by the first accepted condition. For example, "WHERE Name =
            	// 'x'" gives a nil PartnerKey, a nil ObjectID, then the element named by Name's
            	// internal name holding x.
            	builder.append(XmlUtils.format("<{0} xsi:nil=\"true\"/>", new String[]{"PartnerKey"}));
            	if (!XmlUtils.equalsIgnoreCase(fieldName, "ObjectID")){
            		builder.append(XmlUtils.format("<{0} xsi:nil=\"true\"/>", new String[]{"ObjectID"}));
            	}
            }
            
            // If Client_ID is used as the external key, then use Client Wrapper in the soap sequence
            if (XmlUtils.equalsIgnoreCase(fieldName, "Client_ID")) {
                // A Client_ID condition is written as Client/ID, as in getPartnerValuesXml.
                builder.append("<Client>").append("<ID>").append(XmlUtils.escapeXml(value.getValue())).append("</ID>").append("</Client>");
            } else {
                builder.append(XmlUtils.format("<{0}>{1}</{0}>", new String[]{externalName, XmlUtils.escapeXml(value.getValue())}));            
            }
        }
    }

    /**
     * Renders a filter subtree as a LeftOperand or RightOperand part, according to isLeftOperand.
     * Each side of a compound node is rendered into its own buffer so the code can tell whether a
     * side came out empty because all its conditions were dropped.
     */
    private void appendFilter(FilterNode filter, StringBuilder builder, boolean nested, boolean isLeftOperand) throws ApiException {
        if (filter == null) {
            return;
        }

        if (filter instanceof CompoundFilter) {
            CompoundFilter cf = (CompoundFilter) filter;
            StringBuilder buff = new StringBuilder();
            StringBuilder sbLeft = new StringBuilder();
            StringBuilder sbRight = new StringBuilder();

            appendFilter(cf.getLeft(), sbLeft, false, true);
            appendFilter(cf.getRight(), sbRight, false, false);

            String logicalOper = "";
            if (cf.getOperator() == LogicalOperator.And) {
                logicalOper = "<LogicalOperator>AND</LogicalOperator>";
            } else if (cf.getOperator() == LogicalOperator.Or) {
                logicalOper = "<LogicalOperator>OR</LogicalOperator>";
            }

            // With one side missing there is nothing for the logical operator to join.
            if (sbLeft.length() == 0 || sbRight.length() == 0) {
                logicalOper = "";
            }

            // For example, "a = 1 AND b = 2" at the root gives a ComplexFilterPart holding a
            // SimpleFilterPart LeftOperand for a, the AND operator, and a SimpleFilterPart
            // RightOperand for b. A side is wrapped only if it contains no SimpleFilterPart
            // anywhere, which is true only of a bare simple condition.
            if (sbLeft.length() > 0 && sbRight.length() > 0) {
                buff.append(XmlUtils.format("<{0} xsi:type=\"{1}\">", new String[]{isLeftOperand ? "LeftOperand" : "RightOperand", "ComplexFilterPart"}));

                if (!sbLeft.toString().contains("xsi:type=\"SimpleFilterPart\"")) {
                    sbLeft.insert(0, XmlUtils.format("<{0} xsi:type=\"{1}\">", new String[]{"LeftOperand", "SimpleFilterPart"}));
                    sbLeft.append("</LeftOperand>");
                }

                if (!sbRight.toString().contains("xsi:type=\"SimpleFilterPart\"")) {
                    sbRight.insert(0, XmlUtils.format("<{0} xsi:type=\"{1}\">", new String[]{"RightOperand", "SimpleFilterPart"}));
                    sbRight.append("</RightOperand>");
                }

                buff.append(sbLeft);
                buff.append(logicalOper);
                buff.append(sbRight);
                buff.append(isLeftOperand ? "</LeftOperand>" : "</RightOperand>");
            } else if (sbRight.length() > 0 || sbLeft.length() > 0) {
                // the side kept stands in this part's place, under this part's operand tag
                String operand = isLeftOperand ? "LeftOperand" : "RightOperand";
                // The surviving side takes this node's place: its outer operand tag is renamed to
                // this node's tag, and the regex anchors keep inner tags untouched. A bare simple
                // condition has no outer tag and stays bare.
                buff.append(sbLeft.append(sbRight).toString().replaceFirst("^<(Left|Right)Operand", "<" + operand)
                    .replaceFirst("</(Left|Right)Operand>$", "</" + operand + ">"));
            }

            // An OR that lost a side is omitted entirely, whereas an AND keeps its remaining side.
            // Keeping one branch of an OR would match only part of what the condition allows.
            if (!(cf.getOperator() == LogicalOperator.Or && XmlUtils.isNullOrEmpty(logicalOper))) {
                builder.append(buff);
            }
        } else if (filter instanceof FilterWrapper) {
            FilterWrapper wrapper = (FilterWrapper) filter;
            // A wrapped node is rendered with nested=true, so a simple condition directly inside
            // it is dropped and flagged. A compound inside passes nested=false to its own
            // children.
            appendFilter(wrapper.getInner(), builder, true, isLeftOperand);
        } else {
            appendSimpleFilter((SimpleFilter) filter, builder, nested);
        }
    }

    /**
     * Each rejection below sets the unsupported flag and returns without writing anything, which
     * appendFilter then sees as an empty side.
     */
    private void appendSimpleFilter(SimpleFilter filter, StringBuilder builder, boolean nested) throws ApiException {
        if (filter == null) {
            return;
        }
        String operator = filter.getOperatorText();
        ComparisonOperator comparison = filter.getOperator();
        PropertyValue property = new PropertyValue();
        PropertyValue value = new PropertyValue();

        if (nested) {
            this.unsupported = true;
            return;
        }

        if (!FilterBuilder.resolveFilter(filter, property, value, this.metadata, comparison, null)) {
            this.unsupported = true;
            return;
        }

        PropertyDefinition pd = property.getDefinition();

        String result = pd.getAttribute("other:IsRetrievable");
        if (!XmlUtils.toBoolean(result, true)) {
            this.unsupported = true;
            return;
        }

        // A business unit condition is not sent as a filter; its value is kept for
        // getBusinessUnitId instead.
        result = pd.getAttribute("other:isbusinessunitidentifier");
        if (XmlUtils.toBoolean(result, false)) {
            this.unsupported = true;
            this.businessUnitId = value.getValue();
            return;
        }

        int type = pd.getSqlType();
        // The range lists cover LIKE on VARCHAR and comparisons on TIMESTAMP. A VARCHAR LIKE sets
        // the flag yet is still written out with the like operator.
        if (containsValue(operator, getRangeOperators(type))) {
            if (type != Types.TIMESTAMP) {
                this.unsupported = true;
            }

            if (type == Types.TIMESTAMP &&
                    (comparison == ComparisonOperator.SMALLER || comparison == ComparisonOperator.SMALLER_EQUAL)) {
                // For a timestamp upper bound, the parsed value is advanced with increment(1) and
                // reformatted before being sent as lessThan or lessThanOrEqual.
                DateFormatter formatter = DateFormatter.parse(value.getValue(), false, true);
                formatter.increment(1);
                String newValue = formatter.format("yyyy-MM-dd'T'HH:mm:sszzz");
                value.setValue(newValue);
            }
        } else if (!containsValue(operator, getOperators(type))) {
            this.unsupported = true;
            return;
        }

        operator = toSoapOperator(operator);
        String internalName = pd.getAttribute("other:InternalName");

        // Extended properties cannot be filtered on; this check runs after operator validation, so
        // they are dropped at this point.
        boolean extendedProperty = XmlUtils.toBoolean(pd.getAttribute("other:IsExtendedProperty"), false);
        if (extendedProperty) {
            this.unsupported = true;
            return;
        }

        StringBuilder buff = new StringBuilder();
        // A list value, as in IN, becomes one Value or DateValue per element.
        if (value.getValueKind().equals(FilterBuilder.ValueKind.LIST)) {
            appendListValues(property, value, buff);
        } else {
            String text = value.getValue();
            if (XmlUtils.isNullOrEmpty(text)) // handle "", "null" value is not supported
            {
                this.unsupported = true;
                return;
            }

            String formattedValue = text;

            if (type == Types.BOOLEAN) {
                // A case-insensitive "false" and "0" become "false", every other value "true".
                formattedValue = XmlUtils.isFalse(text) ? "false" :
                        "true";
            }

            // Dates and timestamps go in DateValue; formatDate's output is appended without
            // escaping.
            if (type == Types.DATE || type == Types.TIMESTAMP) {
                formattedValue = formatDate(pd, formattedValue);
                buff.append("<DateValue>").append(formattedValue).append("</DateValue>");
            } else {
                buff.append("<Value>").append(XmlUtils.escapeXml(formattedValue)).append("</Value>");
            }
        }

        // Writes the bare Property, SimpleOperator and value parts; appendFilter and getFilterXml
        // add the wrapping operand or Filter element.
        builder.append("<Property>").append(internalName).append("</Property>");
        builder.append("<SimpleOperator>").append(operator).append("</SimpleOperator>");
        builder.append(buff);
    }

    /**
     * For example, IN ('a','b') on a VARCHAR gives <Value>a</Value><Value>b</Value>, while date
     * and timestamp elements are reformatted into DateValue.
     */
    private void appendListValues(PropertyValue property, PropertyValue value, StringBuilder buff) throws ApiException {
        String[] list = value.getValues();
        for (String element : list) {
            if (property.getDefinition().getSqlType() == Types.DATE || property.getDefinition().getSqlType() == Types.TIMESTAMP) {
                buff.append("<DateValue>")
                        .append(XmlUtils.escapeXml(formatDate(property.getDefinition(), element)))
                        .append("</DateValue>");
                continue;
            }

            buff.append("<Value>").append(XmlUtils.escapeXml(element)).append("</Value>");
        }
    }

    /**
     * Parses the text with DateFormatter and prints it as a date for DATE or a date-time with zone
     * for TIMESTAMP. Any other SQL type yields an empty string.
     */
    private String formatDate(PropertyDefinition pd, String value) throws ApiException {
        DateFormatter formatter = DateFormatter.parse(value, false, true);
        if (pd.getSqlType() == Types.DATE) {
            return formatter.format("yyyy-MM-dd");
        }
        if (pd.getSqlType() == Types.TIMESTAMP) {
            return formatter.format("yyyy-MM-dd'T'HH:mm:sszzz");
        }
        return "";
    }

    /**
     * The comparison is exact and case-sensitive, unlike toSoapOperator, so operator text must
     * match the listed spelling.
     */
    private boolean containsValue(String value, String[] values) {
        for (String item : values) {
            if (value.equals(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lists the plain operators allowed for each SQL type: BOOLEAN allows only "=", numeric types
     * and VARCHAR allow the full set including IN, and DATE lacks ">=" and "<=". Every other type,
     * TIMESTAMP included, gets an empty list, so its only route is getRangeOperators.
     */
    private String[] getOperators(int type) {
        if (type == Types.BOOLEAN) {
            return (new String[]{"="});
        } else if (type == Types.BIGINT || type == Types.INTEGER || type == Types.DOUBLE
                || type == Types.FLOAT || type == Types.DECIMAL) {
            return new String[]{"=", "!=", "<>", ">", ">=", "<", "<=", "IN"};
        } else if (type == Types.VARCHAR) {
            return new String[]{"=", "!=", "<>", ">", ">=", "<", "<=", "IN"};
        } else if (type == Types.DATE) {
            return new String[]{"=", "!=", "<>", ">", "<", "IN"};
        } else {
            return new String[]{};
        }
    }

    /**
     * Lists the operators that appendSimpleFilter handles as ranges: LIKE for VARCHAR and the four
     * comparisons for TIMESTAMP. Every other type gets an empty list.
     */
    private String[] getRangeOperators(int type) {
        if (type == Types.VARCHAR)
            return new String[]{"LIKE"};
        else if (type == Types.TIMESTAMP)
            return new String[]{">", "<", "<=", ">="};
        else
            return new String[]{};
    }


    /**
     * Maps SQL operator text to the service's operator names; "!=" and "<>" both become notEquals,
     * and unknown text is returned unchanged.
     */
    private String toSoapOperator(String operator) {
        String str = operator;
        if (XmlUtils.equalsIgnoreCase(str, "=")) {
            str = "equals";
        } else if (XmlUtils.equalsIgnoreCase(str, "!=") || XmlUtils.equalsIgnoreCase(str, "<>")) {
            str = "notEquals";
        } else if (XmlUtils.equalsIgnoreCase(str, ">")) {
            str = "greaterThan";
        } else if (XmlUtils.equalsIgnoreCase(str, ">=")) {
            str = "greaterThanOrEqual";
        } else if (XmlUtils.equalsIgnoreCase(str, "<")) {
            str = "lessThan";
        } else if (XmlUtils.equalsIgnoreCase(operator, "<=")) {
            str = "lessThanOrEqual";
        } else if (XmlUtils.equalsIgnoreCase(operator, "IN")) {
            str = "IN";
        } else if (XmlUtils.equalsIgnoreCase(operator, "LIKE")) {
            str = "like";
        }
        return str;
    }
}
