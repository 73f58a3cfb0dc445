/*
 * Turns one parsed SQL command into a REST request: an endpoint path with a query string, an HTTP
 * method and a JSON body. setTable (run by initialize) resolves the table kind through
 * RestApiTables and sets the matching kind flags, and configure sets the JSON path prefix used for
 * filter nodes. addWhere, addComparison, addOrderBy, addColumns and addCommand then add parameters
 * to filters and values to jsonBody, and record in unsupportedClauses what cannot be expressed.
 * buildUrl must come after them: it picks the endpoint, adds system and paging parameters and
 * formats the URL, and getHttpMethod, isRequestBodyNeeded and getFieldFlags only hold values once
 * it has run.
 */
package LansaRen;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class RestQueryBuilder extends QueryBuilder
{
  /**
   * Query parameters in insertion order; WHERE comparisons, addFilter, sorting, paging and system
   * filters all append here, and buildUrl uses them first for the endpoint path, then for the
   * query string.
   */
  private List<QueryParameter> filters = new ArrayList<QueryParameter>();
  /**
   * Set when an EQUAL comparison hits a property whose other:selectsingle attribute is true;
   * isSingleSelect combines it with orSeen.
   */
  private boolean singleSelect = false;
  private String httpMethod;
  /**
   * Stack of JSON path segments for asset filter nodes; buildPath joins it, e.g. [json, query,
   * leftOperand] gives "json/query/leftOperand/".
   */
  private Vector<String> propertyPath = new Vector<String>();
  private JsonBuilder jsonBody = new JsonBuilder();
  /**
   * Set by getEndpoints from the per-table insert or update maps in RestApiTables; false when the
   * table has no entry.
   */
  private boolean requestBodyNeeded = false;
  
  /**
   * One flag per table kind; setTable recomputes all of them from tableType, so at most one is
   * true afterwards.
   */
  private boolean assets;
  private boolean categories;
  private boolean eventDefinitions;
  private boolean journeys;
  private boolean journeyActivities;
  private boolean callbacks;
  private boolean subscriptions;
  private boolean journeyAuditLogs;
  private boolean contacts;
  private boolean sendDefinitions;
  private RestApiTables.TableKind tableType; 
  private boolean journeyHistory;
  private boolean transactionalMessages;

  // False for tables that don't support AND
  private boolean andAllowed = true;
  /**
   * Count of ORDER BY columns seen, used as the asset sort array index and to accept only the
   * first sort column on other tables.
   */
  private int sortIndex = 0;
  /**
   * Set when an OR node is met while OR is allowed; from then on isSingleSelect reports false,
   * unless the table is journey activities.
   */
  private boolean orSeen = false;
  
  /**
   * Per-field flags for the table's request body, taken from RestApiTables when an insert or
   * update needs a body.
   */
  private Hashtable<String, Boolean> fieldFlags;
  
  public RestQueryBuilder()
  {
  }
  
  /**
   * Compares the name case-insensitively and sets only four of the kind flags; tableType stays
   * null until setTable runs.
   */
  public RestQueryBuilder(String table)
  {
    assets = XmlUtils.equalsIgnoreCase(table, "Assets");
    categories = XmlUtils.equalsIgnoreCase(table, "Categories");
    sendDefinitions = XmlUtils.equalsIgnoreCase(table, "SendDefinitions");
    journeyHistory = XmlUtils.equalsIgnoreCase(table, "JourneyHistory");    

    // Asset queries can express OR in their JSON body, and Categories is limited to single
    // conditions.
    if (assets)
      orAllowed = true;
    else if (categories)
      // Categories doesn't support AND
      andAllowed = false;
  }

  public boolean isCallbacks()
  {
    return callbacks;
  }

  public boolean isSubscriptions()
  {
    return subscriptions;
  }

  /**
   * Initializes RestApiTables before the lookup. An unknown name raises a 500 ApiException that
   * names the current command.
   */
  public void setTable(String table) throws ApiException
  {
    RestApiTables.initialize();
    tableType = RestApiTables.lookup(table);
    if (tableType == null)
      throw ErrorFactory.create("500", "'{0}' is not supported by this table", new String[]{FilterBuilder.commandName(commandType)});
      
    assets = (tableType == RestApiTables.TableKind.ASSETS) ;
    categories  = (tableType == RestApiTables.TableKind.CATEGORIES);
    eventDefinitions = (tableType == RestApiTables.TableKind.EVENT_DEFINITIONS);
    journeys = (tableType == RestApiTables.TableKind.JOURNEYS);
    journeyActivities = (tableType == RestApiTables.TableKind.JOURNEY_ACTIVITIES); 
    contacts = (tableType == RestApiTables.TableKind.CONTACTS);
    callbacks = (tableType == RestApiTables.TableKind.CALLBACKS);
    subscriptions = (tableType == RestApiTables.TableKind.SUBSCRIPTIONS);
    journeyAuditLogs = (tableType == RestApiTables.TableKind.JOURNEY_AUDIT_LOGS);
    journeyHistory = (tableType == RestApiTables.TableKind.JOURNEY_HISTORY);
    sendDefinitions = (tableType == RestApiTables.TableKind.SEND_DEFINITIONS);
    transactionalMessages = (tableType == RestApiTables.TableKind.TRANSACTIONAL_MESSAGES);
  }

  @Override
  public void initialize() throws ApiException
  {
    // tableName is resolved into the kind flags before the superclass initializes.
    setTable(tableName);
    
    super.initialize();
  }
  
  @Override
  public void configure(ObjectRequest request) throws ApiException
  {
    // The path prefix is set before super.configure, so comparisons written into jsonBody
    // afterwards land under it: asset conditions under json/query/ and journey-history date ranges
    // under json/.
    if (assets == true)
    {
      orAllowed = true;
      propertyPath.add("json");
      propertyPath.add("query");
    }
    else if (categories == true)
      // Categories doesn't support AND
      andAllowed = false;
    else if (journeyHistory == true)
      propertyPath.add("json");      
    
    super.configure(request);

    // An asset query the API cannot do as a whole is not sent: the rows are filtered locally.
    if (assets == true && isUnsupported())
      jsonBody.remove("/json/query");
  }

  @Override
  public String buildUrl() throws ApiException
  {
    String path;
    String qs;

    // getEndpoints also sets httpMethod, requestBodyNeeded and fieldFlags as a side effect.
    String[] pieces = getEndpoints();

    if (journeyAuditLogs && !hasFilter("action"))
      // For Journey Audit Logs object, we pass an action filter
      // even if it's all
      filters.add(new QueryParameter("action", "all"));

    // Get standard filters that have been added to filters
    // Manually by addFilter or inline via the where clause
    try
    {
      // Only WHERE parameters and those from addFilter exist at this point, because system and
      // paging parameters are added below.
      path = FilterBuilder.formatEndpoint(filters, pieces, schema);
    }
    catch (Exception e)
    {
      // A formatting failure becomes an ApiException carrying the original message plus a hint
      // about operators.
      throw ErrorFactory.create("", XmlUtils.getErrorMessage(e) + " If specified, try a supported operator.");
    }

    // Runs after the path is formatted; for assets and journey history it empties filters, so
    // their conditions reach the server only through the body.
    addSystemFilters();

    // Skip page filters for single selects
    if (commandType == CommandType.SELECT && !isSingleSelect())
    {
      // For example, a page size of 50 gives "/json/page/pageSize": 50 for assets and
      // "$pageSize=50" for other tables.
      if (assets)
      {
        // For Asset queries, the page size and page value go in the body of the request
        jsonBody.set("/json/page/pageSize", XmlUtils.intToString(pageSize), JsonType.NUMBER);
      }
      else
      {
        // For other entities, the pageSize and page values are query string parameters
        filters.add(new QueryParameter("$pageSize", XmlUtils.intToString(pageSize)));
      }      

      if (assets)
      {
        // For Asset queries, the page size and page value go in the body of the request
        jsonBody.set("/json/page/page", page, JsonType.NUMBER);
      }
      else
      {
        // For other entities, the pageSize and page values are query string parameters
        filters.add(new QueryParameter("$page", page));
      }
    }

    // Get filters that have been added to filters by above calls
    if (commandType == CommandType.SELECT || (commandType == CommandType.DELETE && journeys))
      qs = path + FilterBuilder.formatQueryString(filters);
    else
      qs = path;    

    // Every '+' in the finished URL, in the path or the query string, is rewritten as %20.
    return XmlUtils.replace(qs, "+", "%20");
  }
  
  /**
   * Walks the WHERE tree recursively and returns true only if the whole subtree was expressed as
   * API filters. Unsupported leaves are added to unsupportedClauses and return false.
   */
  @Override
  public boolean addWhere(WhereNode where, ArrayList<ColumnCommand> commands, boolean negate) throws ApiException
  {
    boolean result = false;
    boolean rightResult = false;

    if (where instanceof CompoundFilter)
    {
      CompoundFilter cf = (CompoundFilter)where;
      LogicalOperator logicalOperator = cf.getOperator();
      ArrayList<ColumnCommand> leftCommands = new ArrayList<ColumnCommand>();

      // Recorded before the operands are visited, so even an OR that fails turns off single
      // select.
      if (logicalOperator == LogicalOperator.Or && orAllowed == true)
        orSeen = true;

      // The left operand is visited only when the operator is allowed on this table; otherwise
      // both sides are skipped and the result stays false.
      if (logicalOperator == LogicalOperator.And && andAllowed   || logicalOperator == LogicalOperator.Or && orAllowed == true)
      {
        // Pushing leftOperand makes the left leaf write, e.g., "json/query/leftOperand/property".
        if (assets == true)
          // OR support for /asset
          propertyPath.add("leftOperand");

        result = addWhere(cf.getLeft(), leftCommands, negate);
        
        if (assets == true)
          // OR support for /asset
          popPath();
      }
      // For OR the right side is tried only if the left succeeded; for an allowed AND it is always
      // tried.
      if (logicalOperator == LogicalOperator.And && andAllowed  || result == true && orAllowed == true)
      {
        if (assets == true)
        {
          // The logical operator is written at the current node, e.g.
          // "json/query/logicalOperator", before descending into the right side.
          jsonBody.set(buildPath() + "logicalOperator", FilterBuilder.operatorName(cf), JsonType.STRING);
          // OR support for /asset
          propertyPath.add("rightOperand");
        }
        rightResult = addWhere(cf.getRight(), commands, negate);
        if (assets == true)
        {
          // OR support for /asset
          popPath();
        }
      }

      // Both sides must succeed, e.g. "a = 1 OR b LIKE 'x'" returns false when the LIKE is
      // unsupported.
      result = (rightResult && result);
    }
    else if (where instanceof FilterWrapper)
    {
      // A parenthesised condition is a FilterWrapper
      result = addWhere(((FilterWrapper)where).getInner(), commands, negate);
    }
    else
    {
      // Any node that is neither compound nor wrapped is treated as a simple comparison.
      SimpleFilter sf = (SimpleFilter)where;

      WhereNode left = sf.getLeft();
      // A Contains function on the left takes the column as its first argument and the searched
      // constant as its second; the right side is a string read as a boolean, default false, that
      // decides whether the call is sent.
      if (left instanceof ConstantColumn && XmlUtils.equalsIgnoreCase(((ConstantColumn)left).getName(), "Contains"))
      {
        PropertyValue property = FilterBuilder.resolveColumn((ColumnReference)((ConstantColumn)left).getParameters().get(0), new PropertyValue(), schema, "other:internalname");
        PropertyValue value = FilterBuilder.resolveConstant((ColumnExpression)((ConstantColumn)left).getParameters().get(1), new PropertyValue());

        boolean supported = XmlUtils.toBoolean((String)((ColumnExpression)sf.getRight()).getValue(), false);

        // Contains is always applied without negation, whatever the caller passed.
        if (supported == true)
          return applyWhereFilter(where, false, ComparisonOperator.CONTAINS, property, value);
        else
        {
          unsupportedClauses.add(new UnsupportedClause(where, ClauseType.Where));
          return false;
        }
      }
      else
      {
        ComparisonOperator oper = sf.getOperator();
        boolean supported;
        PropertyValue property = new PropertyValue();
        PropertyValue value = new PropertyValue();

        // Fills property and value from the filter and reports whether the pair maps to an API
        // property.
        supported = FilterBuilder.resolveFilter(sf, property, value, schema, oper, "other:internalname");

        if (supported == true)
        {
          // On callback or subscription updates, the WHERE value also becomes a column command
          // keyed by the lower-cased property name, with its path under /json, so the key is sent
          // in the body as well.
          if ((callbacks == true || subscriptions == true) && commandType == CommandType.UPDATE)
          {
            ColumnCommand cmd = new ColumnCommand(property.value, value.value, oper, property.definition);
            cmd.setPath("/json" + property.definition.getAttribute("other:insertUpdateXPath"));
            columnCommands.put(property.definition.getName().toLowerCase(), cmd);          
          }

          return applyWhereFilter(where, negate, oper, property, value);
        }
        else
        {
          unsupportedClauses.add(new UnsupportedClause(where, ClauseType.Where));
          return false;
        }
      }
    }

    return result;
  }
  
  /**
   * Returns whether the comparison was expressed. Every supported case except a slice IN also
   * appends a query parameter, even for assets and journey history, whose parameters buildUrl
   * later clears.
   */
  @Override
  public boolean addComparison(ComparisonOperator operator, PropertyValue property, PropertyValue value, boolean negate) throws ApiException
  {
    boolean supported;

    // A property whose other:sliceInOperator attribute is true takes IN as supported without
    // adding any filter.
    if (operator == ComparisonOperator.IN && property.getDefinition() != null && XmlUtils.toBoolean(property.getDefinition().getAttribute("other:sliceInOperator"), false) == true)
    {
      // Slice 'IN' operations do not result in REST API filters
      supported = true;
    }
    else
    {

      // Needs the property's other:filters list; a property without one supports no operator here.
      supported = supportsOperator(operator, property);
      if (supported)
      {
        String tag = getFilterName(property.definition);
        String val = getFilterValue(property, value);

        if (XmlUtils.toBoolean(property.definition.getAttribute("other:selectsingle"), false) && operator == ComparisonOperator.EQUAL)
          singleSelect = true;

        if (assets == true)
        {
          // op is null for operators without an asset name, such as CONTAINS, and the comparison
          // then fails before anything is written.
          String op = getOperatorName(operator, negate);

          if (op != null && jsonBody != null)
          {
            // Absolute path
            String path = buildPath();

            jsonBody.set(path + "property", tag, JsonType.STRING);
            jsonBody.set(path + "simpleOperator", op, JsonType.STRING);
            // The JSON type of the value comes from the property's SQL type, with STRING as the
            // default.
            jsonBody.set(path + "value", val, FilterBuilder.jsonType(property.definition.getSqlType(), JsonType.STRING));
          }
          else
          {
            return false;
          }
        }
        else if ((categories == true || sendDefinitions == true) && singleSelect == false)
        {
          String filter;

          filter = tag + " " + getOperatorName(operator, negate) + " " + val;

          tag = "$filter";
          val = filter;
        }
        else if (journeyHistory == true && property.definition.getSqlType() == Types.TIMESTAMP)
        {
          addDateRange(buildPath(), val, operator);
        }

        filters.add(new QueryParameter(tag, val));
      }
    }

    return supported;
  }
  
  @Override
  public boolean addOrderBy(OrderByColumn order) throws ApiException
  {
    boolean supported = false;
    String name;
    String dir;
    PropertyDefinition property;

    name = order.getColumnName();
    // Any direction other than Asc becomes DESC.
    dir = (order.getDirection() == SortDirection.Asc) ? "ASC" : "DESC";
    property = schema.getProperty(name);
    // Assets sort by their filter name; other tables keep the column name, lower-cased when
    // appended below.
    name = (assets == true) ? getFilterName(property) : name;

    // The sort is written even when the property lacks other:supportOrderBy; only the return value
    // reflects support.
    supported = XmlUtils.toBoolean(property.getAttribute("other:supportOrderBy"), false);

    // For example, a second sort column writes "/json/sort[1]/property" and
    // "/json/sort[1]/direction".
    if (assets == true)
    {
      // For Asset queries, the sort goes in the body of the request
      jsonBody.set("/json/sort[" + XmlUtils.intToString(sortIndex) + "]/property", name, JsonType.STRING);
      jsonBody.set("/json/sort[" + XmlUtils.intToString(sortIndex) + "]/direction", dir, JsonType.STRING);
    }
    else
    {
      filters.add(new QueryParameter("$orderBy", name.toLowerCase() + " " + dir));
    }

    sortIndex++;

    if (assets == true)
    {
      return supported;
    }
    else
    {
      // Only the first ORDER BY column is supported
      return supported && sortIndex == 1; 
    }
  }


  /**
   * Only asset and contact tables turn the selected columns into a field list in the body; other
   * tables ignore the column list.
   */
  @Override
  public void addColumns(ColumnCollection<RequestColumn> cols) throws ApiException
  {
    ArrayList<String> table_columns = new ArrayList<String>();

    for (RequestColumn rc : cols)
    {
      if (rc instanceof ColumnReference && !(rc instanceof NullColumn))
      {
        PropertyDefinition p;

        // Fails through schema.require when the column is not in the schema, before the property
        // is read.
        schema.require(rc.getName());
        p = schema.getProperty(rc.getName());

        // The name sent is other:filterName if present, otherwise other:internalname, otherwise
        // the column name.
        String s = !XmlUtils.isEmpty(p.getAttribute("other:filterName")) ? p.getAttribute("other:filterName") : 
                    (XmlUtils.isEmpty(p.getAttribute("other:internalname")) ? rc.getName() : p.getAttribute("other:internalname"));

        if (assets == true)
        {
          // Assets take only the top-level segment, e.g. "address.city" becomes "address", so
          // several sub-columns collapse into one field.
          if (!XmlUtils.isEmpty(s))
            // If the column is a sub column, only add the top parent
            s = XmlUtils.split(s, ".")[0].toLowerCase();
          else
            // Otherwise use the column's name
            s = rc.getName().toLowerCase();    

          // Don't allow duplicates
          if (table_columns.contains(s) == false)
            table_columns.add(s);
        }
        else if (contacts)
        {
          // Don't allow duplicates
          if (table_columns.contains(s) == false)
            table_columns.add(s);
        }
      }
    }

    // Indexes stay consecutive because duplicates were dropped, e.g. Name and Email give
    // attributes[0]/key and attributes[1]/key for contacts.
    if (table_columns.size() > 0)
    {
      int q = 0;
      for (String t : table_columns)
      {
        //json/fields/{column_name}
        //
        //json/request/attributes:{key/value}
        if (assets == true)
        {
          jsonBody.set("/json/fields[" + XmlUtils.intToString(q) + "]", t, JsonType.STRING);
        }
        else if (contacts)
        {
          jsonBody.set("/json/request/attributes[" + XmlUtils.intToString(q) + "]/key", t, JsonType.STRING);
        }

        q++;
      }

    }
  }
  
  @Override
  public void addCommand(ColumnCommand cmd) throws ApiException
  {
    super.addCommand(cmd);
    
    // The command's JSON body path is set immediately after the superclass registers it.
    resolvePath(cmd);
    
    // The check uses both the current command's name and the lower-cased keys already in
    // columnCommands, so a key passed earlier or now suppresses the default.
    boolean eventDef = (eventDefinitions == true && commandType == CommandType.INSERT && !XmlUtils.equalsIgnoreCase(cmd.getName(), "EventDefinitionKey") && !columnCommands.containsKey("eventdefinitionkey"));
    boolean journey = (journeys == true && commandType == CommandType.INSERT);
    
    if (eventDef)
      // If the insert is for event definition object and they've not passed EventDefinitionKey,
      // we pass a value for EventDefinitionKey
      setDefaultField("EventDefinitionKey", StringUtils.newGuid());
    
    if (journey)
    {
      // If the insert is for Journey object and they've not passed key or version number
      // we pass values for both
      if (!XmlUtils.equalsIgnoreCase(cmd.getName(), "key") && !columnCommands.containsKey("key"))
        setDefaultField("Key", StringUtils.newGuid());

      // A journey insert without workflowApiVersion is sent with version "1".
      if (!XmlUtils.equalsIgnoreCase(cmd.getName(), "workflowApiVersion") && !columnCommands.containsKey("workflowapiversion"))
        setDefaultField("workflowApiVersion", "1");      
    }    
  }
  
  /**
   * Chooses the call name from the command type and looks up its endpoint pieces for the table
   * kind, raising a 500 ApiException when the table or the call has no entry. It also sets
   * httpMethod and, for insert and update, requestBodyNeeded and fieldFlags; DELETE leaves
   * httpMethod as it was.
   */
  private String[] getEndpoints() throws ApiException
  {
    String call = null;

    if (commandType == CommandType.SELECT)
    {
      call = RestApiTables.selectCall;
      // The single-record endpoint is used only when the table defines one; otherwise the list
      // call is kept.
      if (isSingleSelect() && RestApiTables.endpoints.get(tableType).containsKey(RestApiTables.selectSingleCall))
          call = RestApiTables.selectSingleCall;
      
      // List selects on assets, contacts and journey history use POST because their conditions
      // travel in the JSON body.
      if (!isSingleSelect() && (tableType == RestApiTables.TableKind.ASSETS || tableType == RestApiTables.TableKind.CONTACTS || tableType == RestApiTables.TableKind.JOURNEY_HISTORY))
        httpMethod = "post";
      else
        httpMethod = "get";
      
    }
    else if (commandType == CommandType.INSERT)
    {
      call = RestApiTables.insertCall;
      httpMethod = "post";
      
      
      requestBodyNeeded = (RestApiTables.insertBodyNeeded.containsKey(tableType)) ? RestApiTables.insertBodyNeeded.get(tableType) : false; 
      if (requestBodyNeeded)
      {
        fieldFlags = RestApiTables.fieldFlags.get(tableType);
        // An insert that needs a body uses the table's configured method in place of post.
        httpMethod = RestApiTables.httpMethods.get(tableType);
      }
    }
    else if (commandType == CommandType.UPDATE)
    {
      call = RestApiTables.updateCall;
      httpMethod = RestApiTables.httpMethods.get(tableType);

      requestBodyNeeded = (RestApiTables.updateBodyNeeded.containsKey(tableType)) ? RestApiTables.updateBodyNeeded.get(tableType) : false; 
      if (requestBodyNeeded )
        fieldFlags = RestApiTables.fieldFlags.get(tableType);
    }
    else if (commandType == CommandType.DELETE)
      call = RestApiTables.deleteCall;
    
    if (!RestApiTables.endpoints.containsKey(tableType))
      throw ErrorFactory.create("500", "'{0}' is not supported by this table", new String[]{call});

    String[] endpoints = RestApiTables.endpoints.get(tableType).get(call);    
    if(endpoints == null)
      throw ErrorFactory.create("500", "'{0}' is not supported by this table", new String[]{call});
    
    return endpoints;
  }
  
  /**
   * Matches parameter names case-insensitively and stops at the first hit.
   */
  private boolean hasFilter(String name)
  {
    boolean found = false;

    for (QueryParameter f : filters)
    {
      if (XmlUtils.equalsIgnoreCase(name, f.name))
      {
        found = true;
        break;
      }
    }
      
    return found;
  }

  /**
   * Records the whole WHERE node as unsupported when the comparison cannot be expressed, so the
   * rows are then filtered by the caller's local evaluation.
   */
  private boolean applyWhereFilter(WhereNode where, boolean negate, ComparisonOperator operator, PropertyValue property, PropertyValue value)
      throws ApiException
  {
    boolean supported = addComparison(operator, property, value, negate);

    if (supported == false)
      unsupportedClauses.add(new UnsupportedClause(where, ClauseType.Where));

    return supported;
  }

  /**
   * Reads other:filters as a comma list of operator symbols, e.g. "=,!=" allows EQUAL and
   * NOT_EQUAL. CONTAINS is accepted whenever the list is non-empty, and every other operator, or
   * an empty list, gives false.
   */
  private boolean supportsOperator(ComparisonOperator operator, PropertyValue property)
  {
    String allowed = property.definition.getAttribute("other:filters");

    if (!XmlUtils.isEmpty(allowed))
    {
      boolean supported = false;
      String[] symbols = XmlUtils.split(allowed, ",");
      
      for (String s : symbols)
      {
        if (operator == ComparisonOperator.EQUAL && s.equals("="))
        {
          supported = true;
          break;
        }
        else if (operator == ComparisonOperator.NOT_EQUAL && s.equals("!="))
        {
          supported = true;
          break;
        }
        else if (operator == ComparisonOperator.BIGGER && s.equals(">"))
        {
          supported = true;
          break;
        }
        else if (operator == ComparisonOperator.BIGGER_EQUAL && s.equals(">="))
        {
          supported = true;
          break;
        }
        else if (operator == ComparisonOperator.SMALLER && s.equals("<"))
        {
          supported = true;
          break;
        }
        else if (operator == ComparisonOperator.SMALLER_EQUAL && s.equals("<="))
        {
          supported = true;
          break;
        }
        else if (operator == ComparisonOperator.CONTAINS)
        {
          supported = true;
          break;
        }
      }

      return supported;
    }
    else
    {
      return false;
    }
  }
  
  /**
   * Adds parameters each table kind needs regardless of the query. It runs after the path is
   * built, so these only affect the query string.
   */
  private void addSystemFilters()
  {
    if (assets || journeyHistory)
    {
      // Get rid of all filters from the where/filter directive list
      // as in assets, they're in the JSON body
      filters.clear();
    }
    else if (journeys && commandType == CommandType.SELECT)
    {
      boolean versions = false;
      boolean mostRecent = false;

      // Otherwise, we default this flag ('extras) to "all" for journeys
      filters.add(new QueryParameter("extras", "all"));

      // The scan also sees WHERE-derived parameters, so a condition on versionNumber is detected
      // here.
      for (QueryParameter f : filters)
      {
        if (XmlUtils.equalsIgnoreCase(f.name, "mostRecentVersionOnly"))
        {
          mostRecent = true;
        }
        else if (XmlUtils.equalsIgnoreCase(f.name, "versionNumber"))
        {
          versions = true;
        }
      }

      // If they pass versionNumber but not mostRecentVersionOnly, set it to false
      if (versions && !isSingleSelect() && mostRecent == false)
      {
        filters.add(new QueryParameter("mostRecentVersionOnly", "false"));
      }
    }
    else if (journeyActivities)
    {
      filters.add(new QueryParameter("extras", "activities"));
    }
    else if(transactionalMessages)
    {
      filters.add(new QueryParameter("type", "notSent"));
    }
  }
  
  /**
   * Negation returns the complementary operator, e.g. SMALLER negated gives greaterThanOrEqual or
   * gte. Send definitions have names only for EQUAL and NOT_EQUAL, and any case without a name
   * returns null.
   */
  private String getOperatorName(ComparisonOperator oper, boolean negate)
  {
    // Set the operator name
    if (oper == ComparisonOperator.EQUAL)
    {
      if (assets == true)
        return negate ? "notEqual" : "equal";
      else if (categories == true || sendDefinitions == true)
        return negate ? "neq" : "eq";
    }
    else if (oper == ComparisonOperator.NOT_EQUAL)
    {
      if (assets == true)
        return negate ? "equal" : "notEqual";
      else if (categories == true || sendDefinitions == true)
        return negate ? "eq" : "neq";
    }
    else if (oper == ComparisonOperator.SMALLER)
    {
      if (assets == true)
        return negate ? "greaterThanOrEqual" : "lessThan";
      else if (categories == true)
        return negate ? "gte" : "lt";
    }
    else if (oper == ComparisonOperator.SMALLER_EQUAL)
    {
      if (assets == true)
        return negate ? "greaterThan" : "lessThanOrEqual";
      else if (categories == true)
        return negate ? "gt" : "lte";
    }
    else if (oper == ComparisonOperator.BIGGER)
    {
      if (assets == true)
        return negate ? "lessThanOrEqual" : "greaterThan";
      else if (categories == true)
        return negate ? "lte" : "gt";
    }
    else if (oper == ComparisonOperator.BIGGER_EQUAL)
    {
      if (assets == true)
        return negate ? "lessThan" : "greaterThanOrEqual";
      else if (categories == true)
        return negate ? "lt" : "gte";
    }

    return null;
  }
  
  private String getFilterName(PropertyDefinition property)
  {
    return XmlUtils.isEmpty(property.getAttribute("other:filterName")) ? property.getName() : property.getAttribute("other:filterName");
  }
  
  /**
   * other:filterValuesMap holds comma-separated keyword:override pairs, e.g. "Active:1,Inactive:0"
   * maps the value "active" to "1"; matching ignores case and the first match wins.
   */
  private String getFilterValue(PropertyValue property, PropertyValue value)
  {
    // Check if there's a mapping on values to destination values
    String val = value.getValue();
    String map = property.definition.getAttribute("other:filterValuesMap");

    if (!XmlUtils.isEmpty(map))
    {
      String[] all = XmlUtils.split(map, ",");
      for (String m : all)
      {
        String[] s = XmlUtils.split(m, ":");
        String keyword = s[0];
        String override = s[1];

        if (XmlUtils.equalsIgnoreCase(value.value, keyword))
        {
          val = override;
          break;
        }
      }
    }

    return val;
  }

  /**
   * Returns an empty string when no prefix was pushed, giving root-level keys such as "property".
   */
  private String buildPath()
  {
    StringBuilder sb = new StringBuilder();
    for(String s : propertyPath)
    {
      sb.append(s).append("/");
    }
    return sb.toString();
  }
  
  /**
   * Does nothing on an empty stack.
   */
  private void popPath()
  {
    if (propertyPath.size() > 0)
      propertyPath.remove(propertyPath.size() - 1);
  }

  /**
   * An explicit other:insertUpdateXPath is used as written under /json. Otherwise the aggregate
   * path or the internal name (or the name) is used, with underscores turned into separators and
   * the result lower-cased, e.g. "Contact_FirstName" gives "/json/contact/firstname".
   */
  private void resolvePath(ColumnCommand cmd)
  {
    PropertyDefinition p = cmd.getDefinition();
    String uxp = p.getAttribute("other:insertUpdateXPath");

    if (!XmlUtils.isEmpty(uxp))
    {
      cmd.setPath("/json" + uxp);
    }
    else
    {
      String path;
      String tag = "";

      tag = XmlUtils.isEmpty(p.getAttribute("other:internalname")) ? p.getName() : p.getAttribute("other:internalname");

      String aggregate = p.getAttribute("other:aggregate");
      if (!XmlUtils.isEmpty(aggregate))
        path = "/json" + aggregate;
      else
        path = "/json" + "/" + XmlUtils.replace(tag, "_", "/");

      cmd.setPath(path.toLowerCase());
    }
  }
  
  /**
   * Builds a command for a schema property with a literal value and stores it under its
   * lower-cased name, the same key that addCommand's presence checks use.
   */
  private void setDefaultField(String fieldName, String val) throws ApiException
  {
    // Look up field
    PropertyDefinition p = schema.getProperty(fieldName);
    ColumnCommand cmd;

    cmd = new ColumnCommand();
    cmd.setName(p.getName());
    cmd.setDefinition(p);
    cmd.setValue(val);

    // Resolve Path
    resolvePath(cmd);

    // Add it to the commands
    columnCommands.put(cmd.getName().toLowerCase(), cmd);    
  }  
  
  /**
   * Journey activities are always single-record reads; otherwise an OR anywhere in the WHERE
   * cancels a selectsingle match.
   */
  public boolean isSingleSelect()
  {
    // Always single select for the journey activities table
    if (journeyActivities == true)
      return true;

    // An OR clause turns off single select
    return (!orSeen && singleSelect);
  }

  @Override
  public boolean isUnsupported()
  {
    // A single record's call applies no other condition, and a journey's audit log holds the rows
    // of all its versions: the WHERE is evaluated on the rows too.
    return super.isUnsupported() || isSingleSelect() || journeyAuditLogs;
  }
  
  @Override
  public void setPageSize(int p)
  {
    // Only the size is stored; buildUrl writes it into the URL or body.
    pageSize = p;
  }

  public String getBody()
  {
    // Serializes the body as built so far, so it should be read after buildUrl has added paging.
    return jsonBody.toString();
  }
    
  public String getHttpMethod()
  {
    // Null until getEndpoints has run through buildUrl.
    return httpMethod;
  }

  public boolean isRequestBodyNeeded()
  {
    return requestBodyNeeded;
  }
  
  public Hashtable<String, Boolean> getFieldFlags()
  {
    return fieldFlags;
  }

  public void addFilter(PropertyDefinition p, String val)
  {
    // Appended directly, with no operator or support check, under the property's filter name; it
    // can fill the endpoint path like a WHERE parameter.
    filters.add(new QueryParameter(getFilterName(p), val));    
  }
  
  /**
   * Parses the value as a date and writes start and/or end in the fixed pattern
   * yyyy-MM-dd'T'HH:mm:ss.SSSZ. EQUAL brackets the value by moving one step earlier and one step
   * later. The inclusive operators widen their single bound by one step, while strict ones use the
   * value itself. Any other operator writes nothing.
   */
  private void addDateRange(String path, String val, ComparisonOperator operator) throws ApiException
  {
    DateFormatter date = DateFormatter.parse(val, false, true);
    
    if (operator == ComparisonOperator.EQUAL)
    {
      DateFormatter start = date.copy();
      DateFormatter end = date.copy();

      start.increment(-1);
      end.increment(1);

      jsonBody.set(path + "start", start.format("yyyy-MM-dd'T'HH:mm:ss.SSSZ"), JsonType.STRING);
      jsonBody.set(path + "end", end.format("yyyy-MM-dd'T'HH:mm:ss.SSSZ"), JsonType.STRING);
    }
    else if (operator == ComparisonOperator.BIGGER)
    {
      jsonBody.set(path + "start", date.format("yyyy-MM-dd'T'HH:mm:ss.SSSZ"), JsonType.STRING); 
    }
    else if (operator == ComparisonOperator.SMALLER)
    {
      jsonBody.set(path + "end", date.format("yyyy-MM-dd'T'HH:mm:ss.SSSZ"), JsonType.STRING);      
    }    
    else if (operator == ComparisonOperator.BIGGER_EQUAL)
    {
      date.increment(-1);
      jsonBody.set(path + "start", date.format("yyyy-MM-dd'T'HH:mm:ss.SSSZ"), JsonType.STRING);
    }
    else if (operator == ComparisonOperator.SMALLER_EQUAL)
    {
      date.increment(1);
      jsonBody.set(path + "end", date.format("yyyy-MM-dd'T'HH:mm:ss.SSSZ"), JsonType.STRING);
    }
  }
}
