/*
 * Answers a schema request by writing one table row per object type: a fixed list of types, plus
 * one more when the isCreateSchema global reads as true. writeSchema returns early unless schemas
 * were requested. Otherwise it calls configure with the context, opens the request element on the
 * output and calls writeTableEntry once per type, so rows appear in call order. writeTableEntry
 * fills the shared row with table name, primary key, catalog, schema and table type, then commits
 * it.
 */
package LansaRen;

/**
 * Writes the schema table entries for the fixed set of object types.
 */
public class SchemaTableWriter extends DataExtensionBatchWriter
    implements RequestHandler
{
 
    /**
     * Responds to requests for reading of table schema.
     */
    //-------------------------------------------------------------------------
    @Override
    public void writeSchema( RequestContext context )
        throws ApiException
    {
        // If table schemas was not requested exits.
        if( !FilterBuilder.isSchemaRequested( context ) )
        {
            // Returns before configure and before any output is written, so a request without a
            // schema part produces nothing here.
            return;
        }
        
        // Configure the current handler.
        configure( context );
        
        // Opens the request element on the context output before the first row is written.
        XmlUtils.startElement( context.getOutput(), request, false );
        
        // Global variables of the request.
        VariableScope scope = GlobalVariables.getScope( context );
        
        // Each entry pairs a type name with its primary key column. An empty string, as for
        // DoubleOptInMOKeyword below, is passed on as the PrimaryKey value unchanged.
        writeTableEntry( new ColumnOptions( "Automation", "ObjectID" ) );
        writeTableEntry( new ColumnOptions( "BounceEvent", "ID" ) );
        writeTableEntry( new ColumnOptions( "ClickEvent", "ID" ) );
        writeTableEntry( new ColumnOptions( "DataExtensionField", "ObjectID" ) );
        writeTableEntry( new ColumnOptions( "DataExtensionTemplate", "ObjectID" ) );
        writeTableEntry( new ColumnOptions( "DataFolder", "ID" ) );
        writeTableEntry( new ColumnOptions( "DoubleOptInMOKeyword", "" ) );
        writeTableEntry( new ColumnOptions( "FileTriggerTypeLastPull", "ObjectID" ) );
        writeTableEntry( new ColumnOptions( "ForwardedEmailEvent", "ID" ) );
        writeTableEntry( new ColumnOptions( "ForwardedEmailOptInEvent", "ID" ) );
        writeTableEntry( new ColumnOptions( "HelpMOKeyword", "" ) );
        writeTableEntry( new ColumnOptions( "ImportResultsSummary", "ObjectID" ) );
        writeTableEntry( new ColumnOptions( "LinkSend", "ID" ) );
        writeTableEntry( new ColumnOptions( "ListSend", "" ) );
        writeTableEntry( new ColumnOptions( "ListSubscriber", "ID" ) );
        writeTableEntry( new ColumnOptions( "MessagingVendorKind", "ID" ) );
        writeTableEntry( new ColumnOptions( "NotSentEvent", "" ) );
        writeTableEntry( new ColumnOptions( "OpenEvent", "ID" ) );
        writeTableEntry( new ColumnOptions( "PrivateIP", "ID" ) );
        writeTableEntry( new ColumnOptions( "Publication", "ID" ) );   
        writeTableEntry( new ColumnOptions( "PublicKeyManagement", "ID" ) );
        writeTableEntry( new ColumnOptions( "PublicationSubscriber", "" ) );
        writeTableEntry( new ColumnOptions( "ResultItem", "" ) );
        writeTableEntry( new ColumnOptions( "ResultMessage", "" ) );
        writeTableEntry( new ColumnOptions( "Role", "ObjectID") );
        writeTableEntry( new ColumnOptions( "SendEmailMOKeyword", "ObjectID") );
        writeTableEntry( new ColumnOptions( "SendSMSMOKeyword", "ObjectID") );
        writeTableEntry( new ColumnOptions( "SendSummary", "" ) );
        writeTableEntry( new ColumnOptions( "SentEvent", "" ) );
        writeTableEntry( new ColumnOptions( "SMSMTEvent", "ObjectID" ) );
        writeTableEntry( new ColumnOptions( "SMSSharedKeyword", "" ) );
        writeTableEntry( new ColumnOptions( "SMSTriggeredSendDefinition", "ObjectID" ) );
        writeTableEntry( new ColumnOptions( "SubscriberList", "" ) );
        writeTableEntry( new ColumnOptions( "SubscriberSendResult", "ID" ) );
        writeTableEntry( new ColumnOptions( "SuppressionListContext", "ObjectID" ) );
        writeTableEntry( new ColumnOptions( "SurveyEvent", "ID" ) );
        writeTableEntry( new ColumnOptions( "Template", "ID" ) );
        writeTableEntry( new ColumnOptions( "TimeZone", "ID" ) );
        writeTableEntry( new ColumnOptions( "TriggeredSendSummary", "ObjectID" ) );
        // This type's key column is UnsubEvent_ID rather than a plain ID.
        writeTableEntry( new ColumnOptions( "UnsubEvent", "UnsubEvent_ID" ) );
        writeTableEntry( new ColumnOptions( "UnsubscribeFromSMSPublicationMOKeyword", "" ) );
        
        // Only when the "isCreateSchema" variable is set; the variable is removed afterwards.
        if(XmlUtils.toBoolean( (String)GlobalVariables.get(context, "isCreateSchema"), false ))
        {
             // toBoolean with a false default decides this, so the extra row is written only for a
             // value it reads as true. The flag is then removed through the scope fetched at the
             // start of the method.
             writeTableEntry( new ColumnOptions( "MobileConnectSendSMSActivity", "ID" ) );
             scope.remove("isCreateSchema");
         }
    }
    
    /**
     * Writes a specific table schema entry according to a set of column options
     * supplied as an argument.
     * 
     * @param column The table attributes to write into the reply / output.
     * @throws ApiException
     */
    //-------------------------------------------------------------------------      
    private void writeTableEntry( ColumnOptions column ) throws ApiException
    {
        // TableName has three cases. With useSimpleNames off, the name is used as given. With it
        // on, collapseSimpleNames chooses XmlUtils.collapseName, and otherwise
        // NameUtils.toSimpleName is used. For example, ClickEvent with useSimpleNames off is
        // written as ClickEvent.
        row.set (
                                    "TableName",
                                    useSimpleNames ? ( collapseSimpleNames ?
                                                            XmlUtils.collapseName( column.name ) : 
                                                                NameUtils.toSimpleName( column.name ) ) :
                                                                    column.name);
                                row.set( "other:PrimaryKey", column.primaryKey );
                                // Catalog and schema take clientName and clientId, so every row
                                // written in one call carries the same pair.
                                row.set( "BaseCatalogName", clientName );
                                row.set( "BaseSchemaName", clientId );
                                row.set( "TableType", "VIEW" );
                                // commit runs once per entry, and the same row object is filled
                                // again for the next type.
                                row.commit();
    }
    
    @Override
    public String getSourceName()
    {
        // Returns null, so this handler names no source.
        return null;
    }
}
