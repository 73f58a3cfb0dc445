package LansaRen;

import java.util.Hashtable;

public class TableMirrorTransform extends TransformBase {
	private PropertyCatalog cache = new PropertyCatalog();
	private Hashtable mirrorMap;
	private boolean mirrored;
	private QueryInfo query;

	@Override
	public void begin(RequestContext context) throws ApiException {
		String tablename = context.getString("transform:tableName");
		query = (QueryInfo)context.getObject("query");

		// Build the cache for the table
		cache = FilterBuilder.buildCache(context, tablename);
		// A new map and flag are created on each run, so the mapping is rebuilt per transform.
		mirrorMap = new Hashtable();
		mirrored = false;
	}

	@Override
	public void processRow(DataRecord akey) throws ApiException {
		// Set up the mirror mapping once, on the first row
		if (!mirrored) {
			// Built from the first row's columns and reused for every later row, so later rows
			// must share that layout. The query must already be set by then.
			FilterBuilder.mirror(akey.getColumns(), cache, query.getSelectList(), mirrorMap, "other:mirror");
			mirrored = true;
		}

		// Map the row through the mirror mapping
		FilterBuilder.applyMirror(akey.getColumns(), akey.getValues(), mirrorMap);
	}
}
