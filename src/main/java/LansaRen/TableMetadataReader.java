package LansaRen;

import java.util.ArrayList;

/**
 * Lists the queryable object types as table metadata rows: first a fixed set of standard objects,
 * then one row per visible data extension, unless the listdataextensions setting is false. The
 * three loaders share this.request, so each one resets the parameters it relies on.
 */
public class TableMetadataReader extends DataExtensionBatchWriter
    implements RequestHandler {

  private ArrayList<String> sharedFolderIds = new ArrayList<String>();
  private boolean displayChildDataExtensions = false;
  private boolean includeDuplicateDataExtensions = false;
  private String enterpriseAccountId = null;
  private String parentAccountId = null;
  private String accountId = null;
  private boolean queryAllAccounts = false;


  @Override
  public void handle(RequestContext context) throws ApiException {

    // check whether this request can be handled before doing anything else
    if (!FilterBuilder.canHandle(context)) {
      // Nothing is written when the filter check fails, not even the standard tables.
      return;
    }

    // initialize the context, request, and some members variables
    initialize(context);

    // get any filters that may have been passed in
    StringUtils.applyFilters(context.getFilters(), request, false);

    // NOTE: for retrieve of metadata information, set the return columns in
    // the order required
    // tables - accounts
    this.addTable(new ColumnOptions("Account", true, true, true, true, "ID",
        "ID", "ID"));

    // tables - accountuser
    this.addTable(new ColumnOptions("AccountUser", true, true, false, true,
        "ID,Client.ID", "ID,Client_ID", ""));

    // tables - businessunits
    this.addTable(new ColumnOptions("BusinessUnit", true, true, false, false,
        "ID", "ID", ""));

    // tables - contentareas - Update, Delete by ID, CustomerKey, ObjectID
    this.addTable(new ColumnOptions("ContentArea", true, true, true, true, "ID",
        "ID,CustomerKey,ObjectID", "ID,CustomerKey,ObjectID"));

    // tables - dataextensions
    this.addTable(new ColumnOptions("DataExtension", true, true, true, true,
        "ObjectId", "ObjectID,CustomerKey, Name", "ObjectID,CustomerKey, Name"));

    // tables - emails
    this.addTable(new ColumnOptions("Email", true, true, true, true, "ID", "ID",
        "ID"));

    // tables - emailsenddefinitions
    this.addTable(new ColumnOptions("EmailSendDefinition", true, true, true,
        true, "ObjectID", "ObjectID,CustomerKey", "ObjectID,CustomerKey"));

    // tables - filetriggers
    this.addTable(new ColumnOptions("FileTrigger", true, true, false, true,
        "ObjectID", "ObjectID", "ObjectID"));

    // tables - filterdefinitions
    this.addTable(new ColumnOptions("FilterDefinition", true, true, true, false,
        "ObjectID", "ObjectID,CustomerKey", "ObjectID,CustomerKey"));

    // tables - importdefinitions
    this.addTable(new ColumnOptions("ImportDefinition", true, true, true, false,
        "ObjectID", "ObjectID", "ObjectID"));

    // tables - lists
    this.addTable(new ColumnOptions("List", true, true, true, true, "ID",
        "ID,CustomerKey", "ID,CustomerKey"));

    // tables - portfolios
    this.addTable(new ColumnOptions("Portfolio", true, true, true, true,
        "ObjectID", "ObjectID", "ObjectID"));

    // tables - programmanifesttemplates
    this.addTable(new ColumnOptions("ProgramManifestTemplate", true, true,
        false, false, "ObjectID", "", ""));

    // tables - querydefinitions - Delete by ObjectID
    this.addTable(new ColumnOptions("QueryDefinition", true, false, true, false,
        "ObjectID", "", "ObjectID"));

    // tables - replymailmanagementconfigurations
    this.addTable(new ColumnOptions("ReplyMailManagementConfiguration", true,
        true, false, true, "ID", "ID", ""));

    // tables - sends
    this.addTable(new ColumnOptions("Send", true, false, false, true, "ID",
        "ID", ""));

    // tables - senderprofiles
    this.addTable(new ColumnOptions("SenderProfile", true, true, true, true,
        "ObjectID", "ObjectID", "ObjectID"));

    // tables - sendclassifications
    this.addTable(new ColumnOptions("SendClassification", true, false, true,
        true, "ObjectId", "ObjectId,CustomerKey", "ObjectId,CustomerKey"));

    // tables - smstriggeredsends
    this.addTable(new ColumnOptions("SMSTriggeredSend", true, false, false,
        true, "ObjectID", "", ""));

    // tables - subscribers
    this.addTable(new ColumnOptions("Subscriber", true, true, true, true, "",
        "ID,SubscriberKey,CustomerKey", "ID,SubscriberKey,CustomerKey"));

    // tables - supressionlistdefinitions
    this.addTable(new ColumnOptions("SuppressionListDefinition", true, true,
        true, true, "ObjectID", "ObjectID", "ObjectID"));

    // tables - triggeredsenddefinitions
    this.addTable(new ColumnOptions("TriggeredSendDefinition", true, true, true,
        true, "ObjectID", "ObjectID,CustomerKey", "ObjectID,CustomerKey"));

    // flags for supporting data extensions
    String listdataextensionsFlag = this.connection.getSetting("listdataextensions");

    // A missing setting counts as true here, while the three flags below default to false.
    if (StringUtils.toBoolean(listdataextensionsFlag, true)) {

      // flag for supporting data extensions within a different account
      // (child account)
      String displayChildDataextensionsFlag = this.connection.getSetting("displaychilddataextensions");
      displayChildDataExtensions = StringUtils.toBoolean(displayChildDataextensionsFlag,
          false);

      // flag for also listing duplicate data extensions under a name
      // suffixed with the client id
      String includeDuplicateDataextensionsFlag = this.connection.getSetting("includeduplicatedataextensions");
      includeDuplicateDataExtensions = StringUtils.toBoolean(includeDuplicateDataextensionsFlag,
          false);

      // flag for querying the data extensions of all accounts
      String queryAllAccountsFlag = this.connection.getSetting("queryallaccounts");
      queryAllAccounts = StringUtils.toBoolean(queryAllAccountsFlag, false);

      // first, create a collection of the different account on the various
      // tiers.
      this.loadAccountHierarchy(context);

      // finally, if the account id for the datasource is not blank, then
      // get the associated data extensions for the account.
      if (!StringUtils.isEmpty(accountId)) {

        // before pulling the data extensions for the account, we need to
        // pull the shared folders.
        if ((StringUtils.isEqual(enterpriseAccountId, accountId))
            || (StringUtils.isEqual(parentAccountId, accountId) && queryAllAccounts)) {

          // Shared folders are loaded only on this path. Otherwise sharedFolderIds stays empty and
          // isInSharedFolder always returns false.
          this.loadSharedFolders(context);

          // get the data extensions for the MID
          this.loadDataExtensions(context, "true");
        }

        // we need one more check to ensure we run through this logic
        // a second time if the parent account is NOT blank.
        if (!StringUtils.isEmpty(parentAccountId)) {

          // get the data extensions for the parent
          this.loadDataExtensions(context, "false");
        }
      }

    }
  }


  /**
   * Writes one output row per table. Boolean flags are written as the strings "true" or "false",
   * and schema and catalog come from the current client id and name.
   */
  private void addTable(ColumnOptions columnOptions) throws ApiException {

    // Simple names are used only when useSimpleNames is set. collapseSimpleNames then picks the
    // compact form over the simple form.
    output.setValue("TableName",
        this.useSimpleNames ? !this.collapseSimpleNames
            ? NameUtils.toSimpleName(columnOptions.name)
            : StringUtils.toCompactName(columnOptions.name)
            : columnOptions.name);
    output.setValue("other:IsQueryable", columnOptions.isQueryable + "");
    output.setValue("other:IsUpdatable", columnOptions.isUpdatable + "");
    output.setValue("other:IsDeletable", columnOptions.isDeletable + "");
    output.setValue("other:IsCreatable", columnOptions.isCreatable + "");
    output.setValue("other:PrimaryKey", columnOptions.primaryKey);
    output.setValue("other:UpdateColumns", columnOptions.updateColumns);
    output.setValue("other:DeleteColumns", columnOptions.deleteColumns);
    output.setValue("other:isdataextension", columnOptions.isDataExtension + "");
    output.setValue("other:dataextensionrealname", columnOptions.realName);
    output.setValue("other:customerkey", columnOptions.customerKey);
    output.setValue("other:clientid", columnOptions.clientId);
    output.setValue("TableType", "TABLE");
    output.setValue("BaseSchemaName", this.clientId);
    output.setValue("BaseCatalogName", this.clientName);
    output.addRow();

  }

  /**
   * Pages through DataExtension retrieves and writes a table row for each one that passes the
   * account checks. queryAccounts, "true" or "false", is sent as the QueryAllAccounts parameter.
   */
  private void loadDataExtensions(RequestContext context, String queryAccounts) throws ApiException {
    String queryLocator = null;
    int nameColumn;
    String status = "moredataavailable";

    // Clears any locator left on the shared request by an earlier retrieve, so the first page
    // starts a new query.
    this.request.setParameter("QueryLocator", queryLocator);


    while (!StringUtils.isEmpty(status) &&
        StringUtils.isEqual(status, "moredataavailable")) {
      // Follow-up pages send only the locator. The object type, fields and filters stay as they
      // were set on the request for the first page.
      if (!StringUtils.isEmpty(queryLocator)) {
        this.request.setParameter("QueryLocator", queryLocator);
      } else {
        this.request.setParameter("ObjectType", "DataExtension");
        this.request.setParameter("SelectedFields",
            "<Properties>Client.ID</Properties>" +
                "<Properties>CategoryID</Properties>" +
                "<Properties>Name</Properties>" +
                "<Properties>CustomerKey</Properties>");
        this.request.setParameter("CriteriaFilters", "");


        // Set the query all accounts flag to the passed in value: "true" for
        // the data extensions of the MID, "false" for those of the parent
        // account.
        this.request.setParameter("QueryAllAccounts", queryAccounts);
      }

      this.request.setParameter("RequestType", "Retrieve");

      // Reset before each call, because paging continues only when a row reports
      // "moredataavailable". An empty result or any other status ends the loop.
      status = "OK";
      queryLocator = null;
      DataRecord[] rows = context.execute(new RetrieveRequest(), this.request);

      if (rows.length > 0) {
        nameColumn = rows[0].getColumnIndex("name");

        for (int i = 0; i < rows.length; i++) {
          DataRecord row = rows[i];

          // Locator and status are read once per page, from the first row.
          if (StringUtils.isEmpty(queryLocator)) {
            queryLocator = row.getValue("_requestid", 0);
            status = row.getValue("_responsestatus", 0);
          }

          // add the row to the table
          String name = row.getValue(nameColumn);
          String clientId = row.getValue("client_id");

          // data extensions of other accounts get the client id appended to
          // their name; those of this account are marked as duplicates.
          boolean isDuplicate = false;

          // data extensions whose name contains "_" are skipped.
          if (StringUtils.contains(name, "_", true)) {
            // This check runs before any suffix is added, so only the original name is tested, not
            // the appended "_" and client id.
            continue;
          }

          // With accountId "100", "Orders" from client "200" becomes "Orders_200". "Orders" from
          // client "100" keeps its name and is marked as a duplicate.
          if (!StringUtils.isEqual(this.accountId, clientId)) {
            name = name + "_" + clientId;
          } else {
            isDuplicate = true;
          }

          // When a parent account is known, only data extensions of the parent or in a shared
          // folder are listed, and the child display flag is not consulted.
          if (!StringUtils.isEmpty(this.parentAccountId)) {
            if (StringUtils.isEqual(clientId, this.parentAccountId) ||
                this.isInSharedFolder(row.getValue("categoryId"))) {
              // The real name is built from the unsuffixed name column, so a renamed table and its
              // duplicate both refer to the same data extension.
              this.addTable(
                  new ColumnOptions(this.dataExtensionPrefix + "_" + name, true,
                      true, true,
                      true, "", "", "",
                      true,
                      "DataExtensionObject[" + row.getValue(nameColumn) + "]",
                      row.getValue("customerkey"), clientId));

              // need to write out the table using the updated name if this
              // is one of the duplicates.
              if (this.includeDuplicateDataExtensions && isDuplicate) {
                // The duplicate gets the suffix that this account's own rows skipped, giving
                // prefix_Orders and prefix_Orders_100 for client "100".
                name = name + "_" + clientId;
                this.addTable(
                    new ColumnOptions(this.dataExtensionPrefix + "_" + name,
                        true, true, true,
                        true, "", "", "",
                        true,
                        "DataExtensionObject[" + row.getValue(nameColumn) + "]",
                        row.getValue("customerkey"), clientId));
              }
            }

          } else if (
          // If the clientId from a queried Data Extension matches the
          // enterprise account id, or...
              StringUtils.isEqual(clientId, this.enterpriseAccountId) ||
                  // the display DE of children account is checked, or...
                  this.displayChildDataExtensions ||
                  // the Data Extension is in a shared folder
                  this.isInSharedFolder(row.getValue("categoryId"))) {
            // then add the Data Extension to a table (view)
            this.addTable(
                new ColumnOptions(this.dataExtensionPrefix + "_" + name, true,
                    true, true,
                    true, "", "", "",
                    true,
                    "DataExtensionObject[" + row.getValue(nameColumn) + "]",
                    row.getValue("customerkey"), clientId));

            // need to write out the table using the updated name if this
            // is one of the duplicates.
            if (this.includeDuplicateDataExtensions && isDuplicate) {
              name = name + "_" + clientId;
              this.addTable(
                  new ColumnOptions(this.dataExtensionPrefix + "_" + name,
                      true, true, true,
                      true, "", "", "",
                      true,
                      "DataExtensionObject[" + row.getValue(nameColumn) + "]",
                      row.getValue("customerkey"), clientId));
            }
          }
        }
      }
    }
  }

  @Override
  public String getMessage() {
    return null;
  }

  /**
   * Reads the account rows and sets accountId, enterpriseAccountId and parentAccountId. Every row
   * overwrites accountId, so the last row read decides its value.
   */
  private void loadAccountHierarchy(RequestContext context) throws ApiException {
    String queryLocator = null;
    String status = "moredataavailable";

    this.request.setParameter("QueryLocator", queryLocator);


    while (!StringUtils.isEmpty(status) &&
        StringUtils.isEqual(status, "moredataavailable")) {
      if (!StringUtils.isEmpty(queryLocator)) {
        this.request.setParameter("QueryLocator", queryLocator);
      } else {
        this.request.setParameter("ObjectType", "Account");
        this.request.setParameter("SelectedFields",
            "<Properties>ID</Properties>" +
                "<Properties>ParentID</Properties>" +
                "<Properties>Client.ClientID1</Properties>" +
                "<Properties>Client.EnterpriseID</Properties>");

        this.request.setParameter("CriteriaFilters", "");
        this.request.setParameter("QueryAllAccounts", "false");
      }

      this.request.setParameter("RequestType", "Retrieve");

      status = "OK";
      queryLocator = null;

      // A failing retrieve is swallowed. Since status is already "OK", paging stops and the ids
      // keep the values from earlier pages, or null if none were read.
      try {
        DataRecord[] rows = context.execute(new RetrieveRequest(), this.request);

        if (rows.length > 0) {
          for (int i = 0; i < rows.length; i++) {
            DataRecord row = rows[i];

            if (StringUtils.isEmpty(queryLocator)) {
              queryLocator = row.getValue("_requestid", 0);
              status = row.getValue("_responsestatus", 0);
            }

            String enterpriseId = row.getValue("client_enterpriseId");
            String clientId = row.getValue("client_clientid1");

            this.accountId = row.getValue("id");

            // Checks if this entry is for the enterprise account
            if (StringUtils.isEqual(enterpriseId, clientId)) {
              // When the row's enterprise id equals its client id, this is the enterprise account,
              // and parentAccountId is left unchanged.
              this.enterpriseAccountId = this.accountId;
            } else {
              // Otherwise the row's parent becomes the enterprise account, and this account is
              // recorded as parentAccountId.
              this.enterpriseAccountId = row.getValue("parentid");
              this.parentAccountId = this.accountId;
            }
          }
        }
      } catch (Exception ex) {
        // failures while reading the accounts are ignored
      }
    }
  }

  /**
   * Collects, across all accounts, the ids of folders whose ContentType is shared_dataextension.
   * Ids are appended, so a second call would add them again.
   */
  private void loadSharedFolders(RequestContext context) throws ApiException {

    String queryLocator = null;
    String status = "moredataavailable";

    this.request.setParameter("QueryLocator", queryLocator);


    while (!StringUtils.isEmpty(status) &&
        StringUtils.isEqual(status, "moredataavailable")) {
      if (!StringUtils.isEmpty(queryLocator)) {
        this.request.setParameter("QueryLocator", queryLocator);
      } else {
        this.request.setParameter("ObjectType", "DataFolder");
        this.request.setParameter("SelectedFields",
            "<Properties>ContentType</Properties>" +
                "<Properties>ID</Properties>");
        this.request.setParameter("CriteriaFilters",
            "<ns1:Filter\n" +
                "                     xmlns:ns1=\"http://exacttarget.com/wsdl/partnerAPI\" xsi:type=\"ns1:SimpleFilterPart\">\n"
                +
                "                     <ns1:Property>ContentType</ns1:Property>\n" +
                "                     <ns1:SimpleOperator>equals</ns1:SimpleOperator>\n" +
                "                     <ns1:Value>shared_dataextension</ns1:Value>\n" +
                "                </ns1:Filter>");
        this.request.setParameter("QueryAllAccounts", "true");
      }

      this.request.setParameter("RequestType", "Retrieve");

      status = "OK";
      queryLocator = null;

      DataRecord[] rows = context.execute(new RetrieveRequest(), this.request);

      if (rows.length > 0) {
        rows[0].getColumnIndex("name");

        for (int i = 0; i < rows.length; i++) {
          DataRecord row = rows[i];

          if (StringUtils.isEmpty(queryLocator)) {
            queryLocator = row.getValue("_requestid", 0);
            status = row.getValue("_responsestatus", 0);
          }

          // add the folder id to the list
          this.sharedFolderIds.add(row.getValue("id"));
        }
      }
    }
  }

  /**
   * Linear search over the collected folder ids. Returns false when no folders were loaded.
   */
  private boolean isInSharedFolder(String categoryId) {
    boolean inSharedFolder = false;

    for (String sharedFolderId : this.sharedFolderIds) {
      if (StringUtils.isEqual(sharedFolderId, categoryId)) {
        inSharedFolder = true;
        break;
      }
    }

    return inSharedFolder;
  }

}
