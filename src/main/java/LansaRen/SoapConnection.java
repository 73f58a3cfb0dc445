package LansaRen;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A connection to the Marketing Cloud SOAP API: open authenticates through
 * MarketingCloudConfigurer, and call sends the Retrieve or Describe a request record describes to
 * https://{SubDomain}.soap.marketingcloudapis.com/Service.asmx and returns the rows of the reply.
 */
public class SoapConnection implements ConnectionInfo, DataConnection {
    private static final String PARTNER_NS = "http://exacttarget.com/wsdl/partnerAPI";
    private static final Pattern SELECTED = Pattern.compile("<(?:\\w+:)?Properties>([^<]*)</");
    private final ConnectionProperties settings;
    private final DataRecord key = new DataRecord();
    private final List<FilterConstant> constants = new ArrayList<FilterConstant>();
    private QueryEngine queryEngine;

    public SoapConnection(ConnectionProperties settings) {
        this.settings = settings;
    }

    public void open() throws ApiException {
        new MarketingCloudConfigurer().configure(null, settings, key);
    }

    /**
     * Forgets the access token.
     */
    public void close() {
        key.setValue("OAuthAccessToken", null);
    }

    public void addFilterConstant(FilterConstant constant) {
        constants.add(constant);
    }

    public String getSetting(String name) {
        return settings.get(name);
    }

    public String getClientName() {
        return ProductInfo.get("Datasource");
    }

    public String getClientId() {
        return settings.get("Schema");
    }

    /**
     * The local SQL engine statements on this connection run in; the first provider connection opened over it sets it.
     */
    public QueryEngine getQueryEngine() {
        return queryEngine;
    }

    public void setQueryEngine(QueryEngine queryEngine) {
        this.queryEngine = queryEngine;
    }

    /**
     * Sends the call of the request's RequestType; a Retrieve reads the business unit the request's
     * businessunitidentifier names, when it names one. A Retrieve row starts with the SelectedFields in
     * order ("Client.ID" as client_id), holds each leaf element of the result under its path joined
     * by "_", and carries _requestid and _responsestatus (the OverallStatus, lower case). A Describe
     * row is one property of the object, with xml:repeatelementname telling Properties from
     * ExtendedProperty.
     */
    public DataRecord[] call(DataRecord request) throws ApiException {
        renewExpiredToken();
        for (FilterConstant constant : constants) {
            if (request.getValue(constant.getName()) == null) {
                request.setValue(constant.getName(), constant.getValue());
            }
        }
        String type = request.getValue("RequestType");
        String body;
        if ("Retrieve".equalsIgnoreCase(type)) {
            body = "<RetrieveRequestMsg xmlns=\"" + PARTNER_NS + "\"><RetrieveRequest>"
                + (StringUtils.isEmpty(request.getValue("businessunitidentifier")) ? ""
                    : "<ClientIDs><ClientID>" + XmlUtils.escapeXml(request.getValue("businessunitidentifier")) + "</ClientID></ClientIDs>")
                + "<ObjectType>" + XmlUtils.escapeXml(request.getValue("ObjectType")) + "</ObjectType>"
                + fragment(request.getValue("SelectedFields"))
                + StringUtils.defaultIfBlank(request.getValue("CriteriaFilters"), "")
                + (StringUtils.isEmpty(request.getValue("QueryLocator")) ? ""
                    : "<ContinueRequest>" + XmlUtils.escapeXml(request.getValue("QueryLocator")) + "</ContinueRequest>")
                + (StringUtils.toBoolean(request.getValue("QueryAllAccounts"), false) ? "<QueryAllAccounts>true</QueryAllAccounts>" : "")
                + "</RetrieveRequest></RetrieveRequestMsg>";
        } else if ("Describe".equalsIgnoreCase(type)) {
            body = "<DefinitionRequestMsg xmlns=\"" + PARTNER_NS + "\"><DescribeRequests><ObjectDefinitionRequest><ObjectType>"
                + XmlUtils.escapeXml(request.getValue("ObjectType")) + "</ObjectType></ObjectDefinitionRequest></DescribeRequests></DefinitionRequestMsg>";
        } else if (type != null && type.matches("Create|Update|Delete")) {
            return write(type, request);
        } else {
            throw ErrorFactory.create("500", "The {0} API call is not supported.", type);
        }
        Element reply = send("Retrieve".equalsIgnoreCase(type) ? "Retrieve" : "Describe", body, request);
        List<DataRecord> rows = new ArrayList<DataRecord>();
        if ("Retrieve".equalsIgnoreCase(type)) {
            String status = text(reply, "OverallStatus");
            if (status.toLowerCase().startsWith("error")) {
                throw new ApiException("500", status);
            }
            for (Element result : children(reply, "Results")) {
                DataRecord values = new DataRecord();
                flatten(result, "", values);
                DataRecord row = new DataRecord();
                Matcher m = SELECTED.matcher(StringUtils.defaultIfBlank(request.getValue("SelectedFields"), ""));
                while (m.find()) {
                    row.setValue(m.group(1).trim().replace('.', '_'), null);
                }
                StringUtils.copyFields(values, row, true);
                row.setValue("_requestid", text(reply, "RequestID"));
                row.setValue("_responsestatus", status.toLowerCase());
                rows.add(row);
            }
        } else {
            for (Element definition : children(reply, "ObjectDefinition")) {
                for (Element property : children(definition, "Properties")) {
                    rows.add(propertyRow(property));
                }
                for (Element group : children(definition, "ExtendedProperties")) {
                    for (Element property : children(group, "ExtendedProperty")) {
                        rows.add(propertyRow(property));
                    }
                }
            }
        }
        return rows.toArray(new DataRecord[0]);
    }

    /**
     * A token this connection requested is requested again once its lifetime is over; the
     * registry shares the connection for as long as the program runs.
     */
    private synchronized void renewExpiredToken() throws ApiException {
        int lifetime = StringUtils.parseInt(key.getValue("OAuthExpiresIn"), 0);
        if (lifetime > 0 && System.currentTimeMillis() >= Long.parseLong(key.getValue("OAuthTokenTimestamp")) + lifetime * 1000L) {
            key.setValue("OAuthAccessToken", null);
            open();
        }
    }

    /**
     * A copy of what authentication found: BaseUrl, SubDomain and the token.
     */
    public DataRecord getKey() {
        DataRecord copy = new DataRecord();
        StringUtils.copyFields(key, copy, true);
        return copy;
    }

    /**
     * Sends a REST call with the access token as bearer and returns its JSON answer; an answer
     * of status 400 or more is an error with the answer's message.
     */
    public Object rest(String method, String url, Map<String, String> headers, String body) throws ApiException {
        renewExpiredToken();
        Map<String, String> all = new LinkedHashMap<String, String>(headers);
        all.put("Authorization", "Bearer " + key.getValue("OAuthAccessToken"));
        ConnectionUtils.Reply reply = ConnectionUtils.send(method.toUpperCase(), url, "application/json", all, body, settings);
        Object answer;
        try {
            answer = reply.body().isBlank() ? new JSONObject() : new JSONTokener(reply.body()).nextValue();
        } catch (JSONException e) {
            answer = null;
        }
        if (reply.status() >= 400 || answer == null) {
            throw new ApiException(String.valueOf(reply.status()), answer instanceof JSONObject
                ? ((JSONObject) answer).optString("message", reply.body()) : "Unexpected REST reply (HTTP " + reply.status() + "): " + reply.body());
        }
        return answer;
    }

    private static DataRecord propertyRow(Element property) {
        DataRecord row = new DataRecord();
        flatten(property, "", row);
        row.setValue("xml:repeatelementname", property.getLocalName());
        return row;
    }

    /**
     * Posts the body in a SOAP envelope, with the access token (or, for AuthScheme=Basic, User and
     * Password) in its header, and returns the body's first element. A fault is an error with its
     * message, read from the element the request's FaultStringPaths end in.
     */
    private Element send(String action, String body, DataRecord request) throws ApiException {
        String header = "Basic".equalsIgnoreCase(settings.get("AuthScheme"))
            ? "<wsse:Security xmlns:wsse=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\">"
                + "<wsse:UsernameToken><wsse:Username>" + XmlUtils.escapeXml(settings.get("User")) + "</wsse:Username><wsse:Password>"
                + XmlUtils.escapeXml(settings.get("Password")) + "</wsse:Password></wsse:UsernameToken></wsse:Security>"
            : "<fueloauth xmlns=\"http://exacttarget.com\">" + XmlUtils.escapeXml(key.getValue("OAuthAccessToken")) + "</fueloauth>";
        String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
            + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soap:Header>" + header + "</soap:Header><soap:Body>"
            + body + "</soap:Body></soap:Envelope>";
        String url = XmlUtils.format("https://{0}.soap.marketingcloudapis.com/Service.asmx", key.getValue("SubDomain"));
        ConnectionUtils.Reply reply = ConnectionUtils.post(url, "text/xml; charset=utf-8", action, envelope, settings);
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(reply.body())));
        } catch (Exception e) {
            throw new ApiException(String.valueOf(reply.status()), "Unexpected SOAP reply (HTTP " + reply.status() + "): " + reply.body());
        }
        String[] faultPath = StringUtils.defaultIfBlank(request.getValue("FaultStringPaths"), "faultstring").split("[,/]");
        NodeList fault = document.getElementsByTagNameNS("*", faultPath[faultPath.length - 1]);
        if (fault.getLength() > 0) {
            throw new ApiException(String.valueOf(reply.status()), fault.item(0).getTextContent());
        }
        Element bodyElement = children(document.getDocumentElement(), "Body").get(0);
        return children(bodyElement, null).get(0);
    }

    private static List<Element> children(Element parent, String localName) {
        List<Element> found = new ArrayList<Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
                found.add((Element) n);
            }
        }
        return found;
    }

    private static String text(Element parent, String localName) {
        List<Element> found = children(parent, localName);
        return found.isEmpty() ? "" : found.get(0).getTextContent().trim();
    }

    private static void flatten(Element element, String path, DataRecord row) {
        for (Element child : children(element, null)) {
            String name = path + child.getLocalName();
            if (children(child, null).isEmpty()) {
                row.add(name, child.getTextContent());
            } else {
                flatten(child, name + "_", row);
            }
        }
    }

    // --- INSERT, UPSERT, UPDATE and DELETE ---

    /**
     * Sends a Create, Update or Delete. The request's InsertFields (for Create), UpdateFields or
     * DeleteFields hold a whole CreateRequest, UpdateRequest or DeleteRequest, as a batch writer
     * builds it, or the elements of one object of the request's ObjectType, sent with its Options.
     * Each Results entry is a row of its leaf elements by path, with _responsestatus (its
     * StatusCode, lower case), _responsestatusmessage, _responsekeyerrormessage,
     * _responsevalueerrormessage, object_id, _requestid and the request's conversationid.
     */
    private DataRecord[] write(String type, DataRecord request) throws ApiException {
        String fields = fragment(request.getValue(type.equals("Create") ? "InsertFields" : type + "Fields"));
        String body = fields.startsWith("<" + type + "Request") ? fields : "<" + type + "Request xmlns=\"" + PARTNER_NS + "\">"
            + StringUtils.defaultIfBlank(request.getValue("Options"), "") + "<Objects xsi:type=\"" + XmlUtils.escapeXml(request.getValue("ObjectType"))
            + "\">" + fields + "</Objects></" + type + "Request>";
        Matcher conversation = Pattern.compile("<ConversationID>([^<]*)</ConversationID>").matcher(body);
        String conversationId = conversation.find() ? conversation.group(1) : null;
        Element reply = send(type, body, request);
        List<DataRecord> rows = new ArrayList<DataRecord>();
        for (Element result : children(reply, "Results")) {
            DataRecord row = new DataRecord();
            flatten(result, "", row);
            row.setValue("_responsestatus", StringUtils.defaultIfBlank(row.getValue("StatusCode"), "").toLowerCase());
            row.setValue("_responsestatusmessage", row.getValue("StatusMessage"));
            row.setValue("_responsekeyerrormessage", row.getValue("KeyErrors_KeyError_ErrorMessage"));
            row.setValue("_responsevalueerrormessage", row.getValue("ValueErrors_ValueError_ErrorMessage"));
            row.setValue("object_id", StringUtils.defaultIfBlank(row.getValue("Object_ObjectID"), row.getValue("Object_ID")));
            row.setValue("_requestid", text(reply, "RequestID"));
            row.setValue("conversationid", conversationId);
            rows.add(row);
        }
        return rows.toArray(new DataRecord[0]);
    }

    /**
     * XML without its declaration, to go inside the request's body; none is empty.
     */
    private static String fragment(String xml) {
        return xml == null ? "" : xml.replaceFirst("^<\\?xml[^>]*\\?>", "");
    }
}
