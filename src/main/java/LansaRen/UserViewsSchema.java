/*
 * Adds user-defined views to a data context. Each UserViewProvider supplies view names and columns
 * under one catalog and schema of its own, and the metadata methods merge those entries with what
 * the inner context returns. executeStatement expands view references in SELECTs and runs the
 * result as a nested query. It turns user-view CREATE, ALTER and DROP into calls on every provider
 * and passes anything else to the parent. The schema name comes from the UserViewsSchemaName
 * property and is cached, defaulting to UserViews; the catalog name is read from the
 * CustomizedDefaultCatalogName property on each call and has its own default.
 */
package LansaRen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UserViewsSchema extends DelegatingDataContext {

	private List<UserViewProvider> views;
	private CursorFactory connection;
	/**
	 * Read once at construction; when set, getTableColumns normalizes the schema and table names
	 * before matching them.
	 */
	private boolean supportMetaQueryFilter;
	private String schemaName;
	
	public UserViewsSchema(CursorFactory factory, ContextSettings inner) {
		super(factory, inner);
		connection = factory;
		views = new ArrayList<UserViewProvider>();
		
		supportMetaQueryFilter = factory.getBoolean(ConnectionOption.SupportMetaQueryFilter, false);
	}
	
	/**
	 * Each provider is given the schema name when added, and that first call also caches the name
	 * from the connection property.
	 */
	public void addView(UserViewProvider view) {
		view.setSchemaName(getSchemaName());
		views.add(view);
	}

	/**
	 * Inner catalogs come first; the view catalog is appended only when some provider has views
	 * and no catalog of that name is listed yet.
	 */
	@Override
	public CatalogEntry[] getCatalogs() throws Exception {
		CatalogList list = null;
		if(inner != null) {
			list = new CatalogList(inner.getCatalogs());
		} 

		if(list == null) list = new CatalogList();

		CatalogEntry[] entries = this.catalogEntries();
		for(CatalogEntry cEntry : entries) {
			if(list.indexOf(cEntry.getName()) == -1) {
				list.add(cEntry);
			}
		}

		return list.toArray();
	}

	@Override
	public SchemaEntry[] getSchemas(String catalog) throws Exception {
		// Without an inner context, only the view schema is returned, even when catalog names some
		// other catalog.
		SchemaList list = null;
		if(inner != null)
			list = new SchemaList(inner.getSchemas(catalog));

		if(list != null) {
			String catalogName = getCatalogName();
			// A null catalog means every catalog, so the view schema is merged in for it as well
			// as for a matching name.
			if(catalog == null || StringUtils.equalsIgnoreCase(catalog, catalogName)) {
				SchemaEntry[] entries = this.schemaEntries();
				for(SchemaEntry cEntry : entries) {
					if(list.indexOf(cEntry.getCatalogName(), cEntry.getSchemaName()) == -1) {
						list.add(cEntry);
					}
				}
			}

			return list.toArray();
		}

		return this.schemaEntries();
	}

	@Override
	public PropertyDefinition[] getTableColumns(String catalog, String schema, String table, String tableType) throws Exception {
		String catalogName = getCatalogName();
		String schemaName = getSchemaName();

		// if supportMetaQueryFilter is true
		if(supportMetaQueryFilter) {
			// Normalization is applied only when the request targets the view catalog and schema,
			// and then both schema and table are replaced by their normalized forms.
			String normalizedSchema = StringUtils.normalizeName(schema);
			if((catalog == null || StringUtils.equalsIgnoreCase(catalog, catalogName)) && StringUtils.equalsIgnoreCase(normalizedSchema, schemaName)) {
				schema = normalizedSchema;
				table = StringUtils.normalizeName(table);
			}
		}

		// Get the view out.
		List<PropertyDefinition> mList = new ArrayList<PropertyDefinition>();
		PropertyDefinition[] mArr = null;
		if((catalog == null || StringUtils.equalsIgnoreCase(catalog, catalogName)) 
		   && (schema == null || StringUtils.equalsIgnoreCase(schema, schemaName))) {
			// For a named table, the first provider that lists it answers alone and the inner
			// context is not asked; if no provider lists it, the inner context answers.
			if(!StringUtils.isNullOrEmpty(table)) {
				for(UserViewProvider viewDriver : views) {
					String[] viewNames = viewDriver.getNames("VIEWS");
					int idx = StringUtils.indexOf(viewNames, table);
					if(idx >= 0) {
						mArr = viewDriver.getColumns(catalogName, schemaName, viewNames[idx]);
						break;
					}
				}

				if(mArr != null)
					return mArr;
			} else {
				// With no table name, the columns of every view of every provider are gathered and
				// later placed ahead of the inner context's columns.
				for(UserViewProvider viewDriver : views) {
					String[] viewNames = viewDriver.getNames("VIEWS");
					for(String viewName : viewNames) 
						mList.addAll(Arrays.asList(viewDriver.getColumns(catalogName, schemaName, viewName)));
				}
			}
		}

		if(inner == null)
			return mList.toArray(new PropertyDefinition[mList.size()]);

		// With no view columns gathered, the inner result is returned unchanged.
		if(mList.size() == 0)
			return inner.getTableColumns(catalog, schema, table, tableType);

		mList.addAll(Arrays.asList(inner.getTableColumns(catalog, schema, table, tableType)));
		return mList.toArray(new PropertyDefinition[mList.size()]);
	}

	@Override
	public UserSession[] getTableDescriptors(String catalog, String schema, String table, String[] types) throws Exception {
		TableList list = new TableList();

		String catalogName = getCatalogName();
		String schemaName = getSchemaName();

		// Views are listed only when types is null or contains VIEW, and each catalog and schema
		// filter is null or matches the view names without regard to case.
		boolean includeViews = (types == null || StringUtils.contains(types, "VIEW")) 
			&& (catalog == null || StringUtils.equalsIgnoreCase(catalog, catalogName))
			&& (schema == null || StringUtils.equalsIgnoreCase(schema, schemaName));

		// Get the view out.
		if(includeViews && views != null) {
			for(int i = 0; i < views.size(); i++) {
				UserViewProvider viewDriver = views.get(i);

				String[] viewNames = viewDriver.getNames("VIEWS");

				// With upper-case naming, the catalog and schema names are converted inside the
				// provider loop and each view name is converted as it is added.
				boolean toUpper = connection.getNamingSettings().isUpperCase();
				if(toUpper) {
					catalogName = StringUtils.toUpperCase(catalogName);
					schemaName = StringUtils.toUpperCase(schemaName);
				}
				for(String viewName : viewNames) {
					// A null table lists every view; otherwise names are compared without regard
					// to case.
					if(table == null || StringUtils.equalsIgnoreCase(table, viewName)) {
						String vName = viewName;
						if(toUpper)
							vName = StringUtils.toUpperCase(vName);

						list.add(new UserSession(catalogName, schemaName, vName, "VIEW", null, null, false, null));
					}
				}
			}
		}

		// The inner context is asked unless the request names the view catalog and schema,
		// compared against the names as they stand after any upper-casing above.
		if(!StringUtils.equalsIgnoreCase(catalog, catalogName) || !StringUtils.equalsIgnoreCase(schema, schemaName)) {
		
			if(inner != null) {
				list.addAll(inner.getTableDescriptors(catalog, schema, table, types));
			}
		}

		return list.toArray();
	}

	@Override
	public QueryResult executeStatement(StatementContext context, QueryOptions options, int maxRecords) throws Exception {
		ParsedCommand command = context.getCommand();
		ParsedStatement statement = command.getStatement(); 

		// evaluate the select
		if (statement.getSelect() != null) {
			ViewExpander expander = new ViewExpander(false, false);
			// When expand reports success, the command's statement runs as a nested query at depth
			// 1 on the connection's session, and its result is returned in place of the parent's.
			if(expander.expand(views, command.getStatement())) {
				NestedQueryRunner runner = new NestedQueryRunner();
				runner.setSession(connection.getSession());
				runner.setStatement(command.getStatement());
				runner.setDepth(1);
				runner.prepare();
				return runner.execute(options);
			}
		} else if (statement.getCreateView() != null) {
			CreateViewStatement createView = statement.getCreateView();
			// A user-view definition is sent to every provider and reported as an update count of
			// 0; a column list is refused with an error before any provider is called.
			if(createView.isUserView()) {
				if(createView.getColumns() != null && createView.getColumns().size() > 0) 
					throw ErrorFactory.create("CustomizedSchemaDataContext", "The user defined view does not support create view with columns.", new Object[0]);

				for(UserViewProvider view : views) {
					view.createView(createView.getTable().getName(), createView.getQuery());
				}

				return new UpdateResultBuilder(connection, null).setUpdateCount(0).build();
			} 
		} else if (statement.getAlterView() != null) {
			AlterViewStatement alterView = statement.getAlterView();
			if(alterView.isUserView()) {
				if(alterView.getColumns() != null && alterView.getColumns().size() > 0) 
					throw ErrorFactory.create("CustomizedSchemaDataContext", "The user defined view does not support alter view with columns.", new Object[0]);

				for(UserViewProvider view : views) {
					view.alterView(alterView.getTable().getName(), alterView.getQuery());
				}

				return new UpdateResultBuilder(connection, null).setUpdateCount(0).build();
			} 
		} else if(statement.getDropView() != null) {
			DropStatement dropView = statement.getDropView();
			// A drop counts as a user-view drop only for object type LOCAL VIEW, compared without
			// regard to case.
			if(StringUtils.equalsIgnoreCase(dropView.getObjectType(), "LOCAL VIEW")) {
				if(dropView.getColumns() != null && dropView.getColumns().size() > 0) 
					throw ErrorFactory.create("CustomizedSchemaDataContext", "The user defined view does not support drop view with columns.", new Object[0]);

				for(UserViewProvider view : views) {
					view.dropView(dropView.getTable().getName());
				}

				return new UpdateResultBuilder(connection, null).setUpdateCount(0).build();
			} 
		}

		// Everything not handled above, including SELECTs that expand does not accept and views
		// that are not user views, goes to the parent context.
		return super.executeStatement(context, options, maxRecords);
	}

	public CatalogEntry[] catalogEntries() {
		if(hasViews()){
			return new CatalogEntry[]{new CatalogEntry(getCatalogName(), null)};
		}

		return new CatalogEntry[0];
	}

	public SchemaEntry[] schemaEntries() {
		if(hasViews()) {
			return new SchemaEntry[]{
				new SchemaEntry(getCatalogName(), getSchemaName(), null)
			};
		}
    	return new SchemaEntry[0];
	}
	
	/**
	 * True as soon as any provider reports views; with no providers it is false, and the catalog
	 * and schema entries are then empty.
	 */
	public boolean hasViews() {
		for(UserViewProvider view : views) {
			if(view.hasViews()) return true;
		}

		return false;
	}

	/**
	 * A missing or empty property falls back to UserViews; the result is cached in the field, so
	 * later property changes are not seen.
	 */
	private String getSchemaName() {
		// the schema should be configurable. 
		if(StringUtils.isNullOrEmpty(schemaName)) {
			schemaName = connection.getProperty("UserViewsSchemaName");
			if(StringUtils.isNullOrEmpty(schemaName)) 
				schemaName = "UserViews";
		}

		return schemaName;
	}

	/**
	 * Unlike the schema name, this is read from the connection on every call and not cached.
	 */
	private String getCatalogName(){
		String s = connection.getProperty("CustomizedDefaultCatalogName");
		if(StringUtils.isNullOrEmpty(s))
			return "Examplesoft";

		return s;
	}
}
