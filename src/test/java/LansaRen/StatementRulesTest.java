/*
 * Checks the pieces a SELECT relies on. These are the filter XML that FilterXmlBuilder makes from
 * a WHERE over a three-column table T, and the result type TypePrecedenceTable chooses for
 * arithmetic. They also include copying a mirrored column's value and the typed reading of values
 * by TypedRecordStream, where listed types turn conversion errors into NULL. table() is the shared
 * metadata: Name as string, ID as int and Created as datetime, each with other:InternalName set to
 * its own name.
 */
package LansaRen;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The rules SELECT rests on: the filter XML, type precedence, and typed values with IgnoreTypeErrors.
 */
class StatementRulesTest {
    static PropertyCatalog table() {
        PropertyCatalog catalog = new PropertyCatalog("T");
        for (String[] c : new String[][]{{"Name", "string"}, {"ID", "int"}, {"Created", "datetime"}}) {
            PropertyDefinition p = new PropertyDefinition(c[0], c[0]);
            p.setAttribute("datatype", c[1]);
            p.setAttribute("other:InternalName", c[0]);
            catalog.add(p);
        }
        return catalog;
    }

    static FilterXmlBuilder filter(String where) throws ApiException {
        FilterXmlBuilder builder = new FilterXmlBuilder(SqlParser.parse("SELECT * FROM T WHERE " + where, null), table());
        // The XML is built once before the builder is returned, so the tests read its state after
        // a build.
        builder.getFilterXml();
        return builder;
    }

    static String part(String property, String operator, String value) {
        return "<Property>" + property + "</Property><SimpleOperator>" + operator + "</SimpleOperator><Value>" + value + "</Value>";
    }

    @Test
    void filterXmlForAndOrNestedAndUnsupportedParts() throws ApiException {
        FilterXmlBuilder and = filter("Name = 'a' AND ID IN (1, 2)");
        // = becomes equals, and IN becomes a single IN operator with one Value element per listed
        // item.
        assertEquals("<Filter xsi:type=\"ComplexFilterPart\"><LeftOperand xsi:type=\"SimpleFilterPart\">" + part("Name", "equals", "a")
            + "</LeftOperand><LogicalOperator>AND</LogicalOperator><RightOperand xsi:type=\"SimpleFilterPart\"><Property>ID</Property>"
            + "<SimpleOperator>IN</SimpleOperator><Value>1</Value><Value>2</Value></RightOperand></Filter>", and.getFilterXml());
        assertFalse(and.isUnsupported());
        // The parenthesised OR becomes the left ComplexFilterPart of the AND, and LIKE keeps its
        // pattern as the value.
        String nested = filter("(Name = 'a' OR ID <> 3) AND Name LIKE 'b%'").getFilterXml();
        assertTrue(nested.startsWith("<Filter xsi:type=\"ComplexFilterPart\"><LeftOperand xsi:type=\"ComplexFilterPart\">"
            + "<LeftOperand xsi:type=\"SimpleFilterPart\">" + part("Name", "equals", "a")), nested);
        assertTrue(nested.contains("<LogicalOperator>OR</LogicalOperator>") && nested.contains(part("Name", "like", "b%")), nested);
        // An OR that loses a side is not sent; an AND keeps the side it can send.
        FilterXmlBuilder or = filter("Name = 'a' OR CONTAINS(Name, 'x')");
        assertEquals("", or.getFilterXml());
        assertTrue(or.isUnsupported());
        // ID + 1 > 2 and Name IS NULL cannot be sent, so only ID >= 5 remains, as a
        // SimpleFilterPart, and the builder reports the rest as unsupported.
        FilterXmlBuilder keep = filter("ID + 1 > 2 AND Name IS NULL AND ID >= 5");
        assertEquals("<Filter xsi:type=\"SimpleFilterPart\">" + part("ID", "greaterThanOrEqual", "5") + "</Filter>", keep.getFilterXml());
        assertTrue(keep.isUnsupported());
        // Even a single equality in parentheses is marked unsupported.
        assertTrue(filter("(ID = 1)").isUnsupported());
    }

    @Test
    void arithmeticTypesComeFromThePrecedenceTable() throws ApiException {
        // lookup gives the result type for two JDBC operand types: VARCHAR with INTEGER gives
        // INTEGER, BIGINT with DECIMAL gives DECIMAL, and BOOLEAN with INTEGER gives DOUBLE.
        assertEquals(Types.INTEGER, TypePrecedenceTable.lookup(Types.VARCHAR, Types.INTEGER));
        assertEquals(Types.DECIMAL, TypePrecedenceTable.lookup(Types.BIGINT, Types.DECIMAL));
        assertEquals(Types.DOUBLE, TypePrecedenceTable.lookup(Types.BOOLEAN, Types.INTEGER));
        ColumnCollection<RequestColumn> columns = SqlParser.parse("SELECT 7 / 2, 7 / 2.0, 'a' + 'b', ID * 3 FROM T", null).getColumns();
        // Every column reference reads 4, so ID * 3 evaluates to 12.
        RequestColumn.TypedRow row = column -> 4;
        List<Object> values = new ArrayList<Object>();
        for (RequestColumn c : columns) {
            // getSqlType runs before evaluate, with T's catalog so that ID resolves. 7 / 2 stays
            // integer and gives 3, 7 / 2.0 gives 3.5, and + on two strings concatenates them.
            c.getSqlType(table());
            values.add(c.evaluate(row));
        }
        assertEquals(List.of(3, new java.math.BigDecimal("3.5"), "ab", 12), values);
        // With a catalog that lacks ID, typing ID * 3 throws.
        assertThrows(ApiException.class, () -> columns.get(3).getSqlType(new PropertyCatalog("Empty")));
    }

    @Test
    void aMirroredColumnTakesTheValueOfTheColumnItMirrors() throws ApiException {
        PropertyCatalog catalog = table();
        PropertyDefinition copy = new PropertyDefinition("Copy", "Copy");
        copy.setAttribute("other:mirror", "ID");
        catalog.add(copy);
        DataRecord row = new DataRecord();
        row.setValue("ID", "7");
        row.setValue("Copy", null);
        Hashtable<Integer, Integer> map = new Hashtable<Integer, Integer>();
        // mirror records pairs of row positions for the selected columns whose other:mirror
        // attribute names another column; applyMirror then copies the values, so Copy receives
        // ID's 7.
        FilterBuilder.mirror(row.getColumns(), catalog, SqlParser.parse("SELECT Copy FROM T", null).getColumns(), map, "other:mirror");
        FilterBuilder.applyMirror(row.getColumns(), row.getValues(), map);
        assertEquals("7", row.getValue("Copy"));
    }

    @Test
    void valuesAreTypedByColumnAndIgnoredTypesGiveNull() throws Exception {
        Hashtable<String, String> settings = new Hashtable<String, String>();
        // Settings are read from the table, so putting ignoretypeerrors there later changes what a
        // newly made stream sees. Both streams are empty and there is no source context.
        CursorFactory factory = new CursorFactory() {
            public String get(String name) { return settings.get(name); }
            public List<DataRecord> getReadStream() { return new ArrayList<DataRecord>(); }
            public List<DataRecord> getWriteStream() { return new ArrayList<DataRecord>(); }
            public MetadataSource getSourceContext() { return null; }
        };
        PropertyDefinition[] fields = table().getProperties();
        DataRecord record = new DataRecord();
        record.setValue("Name", "x");
        record.setValue("ID", "not a number");
        record.setValue("Created", "2024-02-21T09:05:00");
        ColumnCollection<RequestColumn> columns = SqlParser.parse("SELECT Name, ID, Created FROM T", null).getColumns();
        // The binder serves the single record; select and initialize run before the stream wraps
        // it.
        CursorColumnBinder binder = new CursorColumnBinder(factory, null, List.of(record));
        binder.select(columns);
        binder.initialize(new Hashtable<String, PropertyCatalog>());
        TypedRecordStream stream = new TypedRecordStream(factory, new CursorOptions(binder), fields);
        assertTrue(stream.advance());
        assertEquals(1, stream.getMaxPosition());
        // Indexes follow table()'s property order, so 2 is Created, whose text is parsed into a
        // Timestamp.
        assertEquals(java.sql.Timestamp.valueOf("2024-02-21 09:05:00"), stream.getValue(2));
        // ID holds text that is not a number, so reading it throws, and the message names the
        // column.
        assertTrue(assertThrows(ApiException.class, () -> stream.getValue(1)).getMessage().contains("ID"));
        // The list may give type names or codes: VARCHAR, and 4, which is Types.INTEGER, so ID now
        // reads as NULL while DATE is not ignored.
        stream.setIgnoredTypes("VARCHAR,4");
        assertNull(stream.getValue(1));
        assertTrue(stream.isIgnoredType(Types.VARCHAR) && !stream.isIgnoredType(Types.DATE));
        // The ignoretypeerrors setting is read when a stream is created; with * in the list, DATE
        // also counts as ignored on the new stream.
        settings.put("ignoretypeerrors", "12,*");
        assertTrue(new TypedRecordStream(factory, new CursorOptions(binder), fields).isIgnoredType(Types.DATE));
        // so is the WHERE checked on the fetched rows: the unreadable ID is NULL there too
        assertFalse(SqlParser.parse("SELECT Name FROM T WHERE ID * 1 > 20", null).getWhere().test(new SqlQueryEngine.Row(record, table(), factory, stream)));
    }
}
