/*
 * Picks the catalog name for the statement set through withSource, falling back to the session's
 * default catalog or to INFORMATION_SCHEMA. The checks run in a fixed order: statements with no
 * cursor or of kind OTHERS, DESCRIBE statements, qualified cursors, table-less or DUAL queries,
 * and last a walk over the cursor. That walk keeps only the first table reference that names a
 * schema or catalog.
 */
package LansaRen;

/**
 * Resolves the catalog name used by a statement.
 */
final class CatalogNameResolver {
	private final SessionContext context;
	private StatementSource currentSource;
	
	public CatalogNameResolver(SessionContext context) {
		this.context = context;
	}
	
	/**
	 * Returns this so the source can be set and resolved in one chain; it must be set before
	 * resolveCatalog, which reads the source at once.
	 */
	public CatalogNameResolver withSource(StatementSource src) {
		this.currentSource = src;
		
		return this;
	}
	
	/**
	 * resolve the catalog name for the given statement.
	 * @return the catalog name for the given statement
	 */
	public String resolveCatalog() {
		final CursorSource cur = currentSource.getCursor();
		
		// An empty default catalog string counts as unset, so "" falls back to INFORMATION_SCHEMA
		// just like null.
		if(cur == null || currentSource.getKind() == StatementKind.OTHERS)
			return (context.getDefaultCatalog() != null && context.getDefaultCatalog().length() > 0) ? context.getDefaultCatalog() : "INFORMATION_SCHEMA";
		
		if(currentSource.getKind() == StatementKind.DESCRIBE) {
			return cur.getTable().getCatalog() != null ? cur.getTable().getCatalog() : (context.getDefaultCatalog() != null && context.getDefaultCatalog().length() > 0) ? context.getDefaultCatalog() : "INFORMATION_SCHEMA";
		}
		
		if(cur instanceof QualifiedCursor) {
			// A qualified cursor with no catalog, when the context does not use its default, drops
			// through to the table checks below.
			if(((QualifiedCursor)cur).getCatalog() != null)
				return ((QualifiedCursor)cur).getCatalog();
			else if(context.useDefaultCatalog())
				return context.getDefaultCatalog();
		}
		
		// A cursor with no table, or one over DUAL, gives INFORMATION_SCHEMA without looking at
		// the default catalog.
		if(cur.getTable() == null)
			return "INFORMATION_SCHEMA";
		
		// if "select * from dual;"
		if(StringUtils.equalsIgnoreCase("DUAL", cur.getTableName()))
			return "INFORMATION_SCHEMA";
		
		ColumnCollection<TableReference> tables = new ColumnCollection<TableReference>();
		
		// Any failure during the walk is swallowed and leaves tables empty, which selects the
		// default-catalog fallback.
		try {
			tables = CursorWalker.collect(cur, new TableCatalogVisitor());
		} catch (Exception e) {
		}
		
		// When the first table found has no catalog, its schema is returned in its place.
		if(tables.size() == 0)
			return (context.getDefaultCatalog() != null && context.getDefaultCatalog().length() > 0) ? context.getDefaultCatalog() : "INFORMATION_SCHEMA";
		else
			return (tables.get(0).getCatalog() != null) ? tables.get(0).getCatalog() : tables.get(0).getSchema();
	}
	
	/**
	 * Keeps the first copied table as firstMatch; once it is set, both accept methods return
	 * false.
	 */
	class TableCatalogVisitor implements TableVisitor {
		private TableReference firstMatch;

		private TableCatalogVisitor() {}

		@Override
		public TableReference copyNode(TableReference node, NodeType parentType) {
			final TableReference copy = new TableReference(node.getCatalog(), node.getSchema(), node.getName(), node.getAlias());
			if (firstMatch != null)
				;
			else
				firstMatch = copy;
			return copy;
		}

		/**
		 * A plain table is accepted only directly under a SimpleTable node and only if it names a
		 * schema or a catalog.
		 */
		@Override
		public boolean acceptSimpleTable(TableReference node, NodeType parentType) {
			if (firstMatch != null)
				return false;
			else
				return ((NodeType.SimpleTable == parentType) && (node.getSchema() != null || node
						.getCatalog() != null));
		}

		/**
		 * Nested queries and simple tables are descended into only until a match has been
		 * recorded.
		 */
		@Override
		public boolean acceptNested(TableReference node, NodeType parentType) {
			if (firstMatch != null) {
				return false;
			} else if (NodeType.NestedQuery == parentType) {
				return true;
			} else if (NodeType.SimpleTable == parentType) {
				return true;
			} else
				return false;
		}
	}
}
