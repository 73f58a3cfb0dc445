/*
 * Retrieves the field definitions of one data extension and emits them as column metadata rows.
 * buildRequest sets up a Retrieve request for DataExtensionField objects, filtered by the
 * dataextensioncustomerkey request value, and runs it with this object as the handler. addField
 * turns each returned record into a ColumnDefinition, filing it under its ordinal or, on a clash,
 * in a pending list. Once the call returns, the columns are written in ordinal order, then the
 * pending ones, then an optional CustomObjectKey column and a ClientId column. fieldNames is
 * shared across these steps through XmlUtils.registerName.
 */
package LansaRen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataExtensionFieldRetriever extends DataExtensionBatchWriter implements RequestHandler, Describable {

	/**
	 * Receives every name passed through XmlUtils.registerName, and is checked at the end to
	 * decide whether a ClientId column is needed.
	 */
	private List<String> fieldNames = new ArrayList<String>();
	/**
	 * The first field seen for each ordinal.
	 */
	private HashMap<Integer,ColumnDefinition> fieldsByOrdinal = new HashMap<Integer,ColumnDefinition>();
	/**
	 * Fields whose ordinal was already taken by a field with a different internal name, kept in
	 * the order they arrived.
	 */
	private ArrayList<ColumnDefinition> pendingFields = new ArrayList<ColumnDefinition>();
	 

	@Override
	public void buildRequest(RequestContext session) throws ApiException {
		configure(session);
		String properties = 
				"<Properties>ObjectID</Properties>\n" + 
				"<Properties>PartnerKey</Properties>\n" + 
				"<Properties>CustomerKey</Properties>\n" + 
				"<Properties>Name</Properties>\n" + 
				"<Properties>DefaultValue</Properties>\n" + 
				"<Properties>MaxLength</Properties>\n" + 
				"<Properties>IsRequired</Properties>\n" + 
				"<Properties>Ordinal</Properties>\n" + 
				"<Properties>IsPrimaryKey</Properties>\n" + 
				"<Properties>FieldType</Properties>\n" + 
				"<Properties>CreatedDate</Properties>\n" + 
				"<Properties>ModifiedDate</Properties>\n" + 
				"<Properties>Scale</Properties>\n" + 
				"<Properties>Client.ID</Properties>\n" + 
				"<Properties>DataExtension.CustomerKey</Properties>\n" + 
				"<Properties>StorageType</Properties>";
		String criteria =
				"<Filter xsi:type=\"SimpleFilterPart\">\n" + 
				"  <Property>DataExtension.CustomerKey</Property>\n" + 
				"  <SimpleOperator>equals</SimpleOperator>\n" + 
				"  <Value>{0}</Value>\n" + 
				"</Filter>";

		request.set("ObjectType","DataExtensionField");
		request.set("RequestType","Retrieve");
		request.set("SelectedFields",properties);
		// The {0} placeholder in the filter takes the customer key of the data extension being
		// described.
		request.set("CriteriaFilters",XmlUtils.format(criteria, request.get("dataextensioncustomerkey")));
		session.execute(new RetrieveRequest(), request, this);
		
		// write the collected fields in ordinal order
		int ordinalNumber = 0;
		int totalFieldsFound = 0;

		// Ordinals are scanned upward from 0 until as many fields have been written as the map
		// holds. With ordinals {0, 2, 5}, the loop checks 0 through 5 and writes three columns.
		while (totalFieldsFound < fieldsByOrdinal.size()) {
			if (fieldsByOrdinal.containsKey(ordinalNumber)) {
				writeColumn(fieldsByOrdinal.get(ordinalNumber));
				totalFieldsFound++;
			}
			ordinalNumber++;
		}

		for(ColumnDefinition column: pendingFields) {
			writeColumn(column);
		}

		// optionally expose a read-only key column for CustomObjectKey
		if (XmlUtils.toBoolean(settings.get("IncludeCustomObjectKey"), false)) {
			writeColumn(new ColumnDefinition(XmlUtils.registerName(fieldNames, "CustomObjectKey", true),
					"_CustomObjectKey", "long", true, false, true));
		}
		
		// The exact string "clientid" is compared against the registered names. If it is absent, a
		// non-key varchar pseudo column named ClientId is added.
		if (!fieldNames.contains("clientid")) {
			writeColumn( new ColumnDefinition("ClientId", "ClientId", "varchar", false, true) );
		}
	}
	
	@Override
	public void addField(DataRecord record) throws ApiException {
		
		String name = XmlUtils.cleanName(record.get("name"));
		String internalName = XmlUtils.registerName(fieldNames, name, true);
		String scale = record.get("Scale");
		String maxLength =  record.get("MaxLength");

		// Decimal fields with no scale or maximum length get 4 and 38, so a bare decimal is
		// described as precision 38, scale 4.
		if (XmlUtils.equalsIgnoreCase(mapFieldType(record.get("fieldtype")), "decimal")) {
			scale = XmlUtils.defaultIfEmpty(scale,"4");
			maxLength = XmlUtils.defaultIfEmpty(maxLength,"38");
		}

		// The maximum length becomes the column's size, which writeColumn reports as precision or
		// column size depending on the type.
		ColumnDefinition field =  new ColumnDefinition(internalName, name, 
				mapFieldType(record.get("fieldtype")),
				XmlUtils.toBoolean(record.get("isprimarykey"),false),
				scale,
				maxLength
				);

		// The first field at an ordinal claims the slot. A later field at the same ordinal goes to
		// pendingFields only if its internal name differs, ignoring case; a same-named repeat is
		// dropped.
		if(!fieldsByOrdinal.containsKey(XmlUtils.toInt(record.get("ordinal"),-1))) {
			fieldsByOrdinal.put(Integer.parseInt(record.get("ordinal")), field);
		}
		else if (fieldsByOrdinal.containsKey(XmlUtils.toInt(record.get("ordinal"),-1)) && 
				!XmlUtils.equalsIgnoreCase(fieldsByOrdinal.get(XmlUtils.toInt(record.get("ordinal"),-1)).name,internalName)) {
			pendingFields.add(field);
		}

	}	

	public void writeColumn(ColumnDefinition column) throws ApiException {


		String columnName = "";
		// Without simple names, the raw field name is used. Otherwise it is converted by
		// NameUtils, or by XmlUtils.collapseName when collapseSimpleNames is set.
		if (useSimpleNames) {
			if(!collapseSimpleNames) {
				columnName = NameUtils.toSimpleName(column.name);
			}
			else {
				columnName = XmlUtils.collapseName(column.name);
			}
		} else {
			columnName = column.name;
		}

		context.put("ColumnName", columnName);
		context.put("other:InternalName", column.internalName);
		context.put("IsKey", column.isKey+"");
		context.put("DataTypeName", column.dataType);
		// A pseudo column is also flagged as the business-unit identifier.
		if (column.isPseudoColumn) {
			context.put("IsPseudoColumn", "true");
			context.put("other:isbusinessunitidentifier", "true");
		}
		if (column.isReadOnly) {
			context.put("IsReadOnly", "true");
		}

		// For decimal or integer types, size is reported as NumericPrecision. For every other type
		// it is reported as ColumnSize; for example, a string of size 50 gives ColumnSize 50.
		if (XmlUtils.equalsIgnoreCase(column.dataType, "decimal") || XmlUtils.equalsIgnoreCase(column.dataType, "integer")) {
			if (!XmlUtils.isEmpty(column.size)) {
				context.put("NumericPrecision", column.size);
			}
		}
		else { 
			if (!XmlUtils.isEmpty(column.size)) {
				context.put("ColumnSize", column.size);
			}
		}

		if (!XmlUtils.isEmpty(column.scale)) {
			context.put("NumericScale", column.scale);
		}
		context.put("BaseSchemaName", clientId);
		context.put("BaseCatalogName", clientName);
		// Each call commits exactly one metadata row built from the values put above.
		context.commitRow();
	}


	private String mapFieldType(String fieldType){

		String mappedFieldType = "";


		// The match ignores case. Date becomes datetime and number becomes integer, and any type
		// not listed, text included, becomes string.
		String lowerCaseType = fieldType.toLowerCase();
		if (lowerCaseType.equals( "boolean" )) {
			mappedFieldType = "boolean";
		} else if (lowerCaseType.equals( "date" )) {
			mappedFieldType = "datetime";
		} else if (lowerCaseType.equals( "decimal")) {
			mappedFieldType = "decimal";
		} else if (lowerCaseType.equals( "number" )) {
			mappedFieldType = "integer";
		} else {
			mappedFieldType = "string";
		}

		return mappedFieldType;
	}

	@Override
	public String getDescription() {
		return null;
	}

	/**
	 * Each constructor sets a different subset of fields. Scale and size are set only by the
	 * six-argument form that takes strings, and isReadOnly only by the form with three booleans;
	 * the rest keep their defaults.
	 */
	public static class ColumnDefinition {
		public String name;
		public String internalName;
		public String dataType;
		public boolean isKey;
		public boolean isPseudoColumn;
		public boolean isReadOnly;
		public String scale;
		public String size;

		public ColumnDefinition(String name, String internalName, String dataType, boolean isKey, boolean isPseudoColumn ) {
			this.name = name;
			this.internalName = internalName;
			this.dataType = dataType;
			this.isKey = isKey;
			this.isPseudoColumn = isPseudoColumn;
		}

		public ColumnDefinition(String name, String internalName, String dataType, boolean isKey, boolean isPseudoColumn, boolean isReadOnly ) {
			this.name = name;
			this.internalName = internalName;
			this.dataType = dataType;
			this.isKey = isKey;
			this.isPseudoColumn = isPseudoColumn;
			this.isReadOnly = isReadOnly;
		}

		public ColumnDefinition(String name, String internalName, String dataType, boolean isKey, String scale, String size) {
			this.name = name;
			this.internalName = internalName;
			this.dataType = dataType;
			this.isKey = isKey;
			this.scale = scale;
			this.size = size;
		}
	}

}
