// Stand-in for the Salesforce Marketing Cloud API, for tests and tries: its SOAP endpoint, /Service.asmx.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

import com.sun.net.httpserver.HttpExchange;

/**
 * Answers the Body's message: RetrieveRequestMsg, DefinitionRequestMsg (Describe), or CreateRequest,
 * UpdateRequest and DeleteRequest (which SoapWrites serves). The caller shows
 * a token the stand-in issued (fueloauth header element or Authorization: Bearer) or a WS-Security
 * UsernameToken with the data file's user and password.
 */
final class SoapEndpoint {

    static final String PARTNER = "http://exacttarget.com/wsdl/partnerAPI";
    static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    /** A request the API refuses: a fault, or an Error status for Retrieve. */
    static final class Refusal extends Exception {
        Refusal(String message) {
            super(message);
        }
    }

    /** The rows of a Retrieve from the next one on, kept under its RequestID for ContinueRequest. */
    private record Pending(StandInData.ObjectType type, List<String> properties, List<JSONObject> rows, int next) {
    }

    private final MarketingCloudStandIn standIn;
    private final StandInData data;
    private final Map<String, Pending> pending = new ConcurrentHashMap<>();
    private final SoapWrites writes;

    SoapEndpoint(MarketingCloudStandIn standIn) {
        this.standIn = standIn;
        this.data = standIn.data;
        this.writes = new SoapWrites(this, data);
    }

    void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            Element envelope = parse(exchange.getRequestBody());
            Element message = child(child(envelope, "Body"), null);
            if (message == null) {
                throw new Refusal("The SOAP Body holds no request.");
            }
            MarketingCloudStandIn.Session session = authenticate(child(envelope, "Header"),
                    exchange.getRequestHeaders().getFirst("Authorization"));
            if (session == null) {
                throw new Refusal("Login Failed");
            }
            switch (message.getLocalName()) {
                case "RetrieveRequestMsg":
                    answer = retrieve(child(message, "RetrieveRequest"), session);
                    break;
                case "DefinitionRequestMsg":
                    answer = describe(message);
                    break;
                case "CreateRequest": case "UpdateRequest": case "DeleteRequest":
                    answer = writes.write(message, session);
                    break;
                // Any other message, such as a Perform, Configure, Schedule or Extract request,
                // gets a fault from this stub, unlike the Marketing Cloud SOAP API, which serves
                // those requests.
                default:
                    throw new Refusal("The stand-in does not serve " + message.getLocalName() + ".");
            }
        } catch (Refusal e) {
            status = 500;
            answer = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(e.getMessage())
                    + "</faultstring></soap:Fault>";
        }
        MarketingCloudStandIn.send(exchange, status, "text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"" + XSI
                + "\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>" + answer + "</soap:Body></soap:Envelope>");
    }

    private static Element parse(InputStream body) throws Refusal {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setErrorHandler(new DefaultHandler());
            return builder.parse(body).getDocumentElement();
        } catch (Exception e) {
            throw new Refusal("The request is not valid XML: " + e.getMessage());
        }
    }

    /** The caller's session, or null. */
    private MarketingCloudStandIn.Session authenticate(Element header, String authorization) {
        Element fuel = descendant(header, "fueloauth");
        if (fuel != null) {
            return standIn.session(fuel.getTextContent());
        }
        if (authorization != null && authorization.regionMatches(true, 0, "Bearer ", 0, 7)) {
            return standIn.session(authorization.substring(7));
        }
        Element login = descendant(header, "UsernameToken");
        JSONObject user = data.user;
        if (login != null && text(child(login, "Username")).equals(user.getString("user"))
                && text(child(login, "Password")).equals(user.getString("password"))) {
            return new MarketingCloudStandIn.Session(user.getString("accountId"), Long.MAX_VALUE);
        }
        return null;
    }

    /** A Retrieve or its ContinueRequest: one page, MoreDataAvailable while rows remain. */
    private String retrieve(Element request, MarketingCloudStandIn.Session session) throws Refusal {
        String requestId = UUID.randomUUID().toString();
        Pending page;
        try {
            String locator = text(child(request, "ContinueRequest"));
            if (locator.isEmpty()) {
                page = query(request, session);
            } else if ((page = pending.remove(locator)) != null) {
                requestId = locator;
            } else {
                throw new Refusal("The ContinueRequest " + locator + " names no retrieve with more data.");
            }
        } catch (Refusal e) {
            return "<RetrieveResponseMsg xmlns=\"" + PARTNER + "\"><OverallStatus>Error: " + escape(e.getMessage())
                    + "</OverallStatus><RequestID>" + requestId + "</RequestID></RetrieveResponseMsg>";
        }
        int end = Math.min(page.rows().size(), page.next() + data.pageSize);
        boolean more = end < page.rows().size();
        if (more) {
            pending.put(requestId, new Pending(page.type(), page.properties(), page.rows(), end));
        }
        StringBuilder out = new StringBuilder("<RetrieveResponseMsg xmlns=\"" + PARTNER + "\"><OverallStatus>")
                .append(more ? "MoreDataAvailable" : "OK").append("</OverallStatus><RequestID>").append(requestId)
                .append("</RequestID>");
        for (JSONObject row : page.rows().subList(page.next(), end)) {
            out.append("<Results xsi:type=\"").append(page.type().name).append("\">");
            if (page.type().name.equals(SoapWrites.ROW)) {
                SoapWrites.writeFields(out, row, page.properties());
            } else {
                writeProperties(out, row, page.properties());
            }
            out.append("</Results>");
        }
        return out.append("</RetrieveResponseMsg>").toString();
    }

    /** The rows a new Retrieve selects: its object type, business units and filter. */
    private Pending query(Element request, MarketingCloudStandIn.Session session) throws Refusal {
        String name = text(child(request, "ObjectType"));
        StandInData.ObjectType type = name.startsWith(SoapWrites.ROW + "[") ? writes.rowType(name, session) : objectType(name);
        List<String> properties = new ArrayList<>();
        List<String> unknown = new ArrayList<>();
        for (Element property : children(request, "Properties")) {
            String[] found = type.retrievable(text(property));
            (found == null ? unknown : properties).add(found == null ? text(property) : found[0]);
        }
        if (!unknown.isEmpty() || properties.isEmpty()) {
            throw new Refusal("The Request Property(s) " + String.join(", ", unknown)
                    + " do not match with the fields of " + type.name + " retrieve");
        }
        Element part = child(request, "Filter");
        Predicate<JSONObject> filter = part == null ? row -> true : filter(part, type);
        Set<String> enterprise = data.enterpriseAccounts(session.accountId());
        Set<String> accounts = new HashSet<>();
        for (Element clientId : children(request, "ClientIDs")) {
            accounts.add(text(clientId));
        }
        accounts.retainAll(enterprise);
        if (children(request, "ClientIDs").isEmpty()) {
            accounts = Boolean.parseBoolean(text(child(request, "QueryAllAccounts"))) ? enterprise
                    : Set.of(session.accountId());
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : type.rows) {
            // A data extension's rows belong to the business unit of the extension (SoapWrites.rowType).
            JSONObject owned = type.name.equals(SoapWrites.ROW) ? type.definition : row;
            if (accounts.contains(StandInData.ownerOf(owned)) && filter.test(row)) {
                rows.add(row);
            }
        }
        return new Pending(type, properties, rows, 0);
    }

    StandInData.ObjectType objectType(String name) throws Refusal {
        StandInData.ObjectType type = data.objects.get(name);
        if (type == null) {
            throw new Refusal("Unable to find ObjectType " + name + ".");
        }
        return type;
    }

    /** Writes the requested properties of a row; a dotted one such as Client.ID as nested elements. */
    static void writeProperties(StringBuilder out, JSONObject row, List<String> paths) {
        Map<String, List<String>> groups = new LinkedHashMap<>();
        for (String path : paths) {
            int dot = path.indexOf('.');
            List<String> rest = groups.computeIfAbsent(dot < 0 ? path : path.substring(0, dot), k -> new ArrayList<>());
            if (dot >= 0) {
                rest.add(path.substring(dot + 1));
            }
        }
        for (Map.Entry<String, List<String>> group : groups.entrySet()) {
            Object value = StandInData.value(row, group.getKey());
            if (value == null) {
                continue;
            }
            out.append('<').append(group.getKey()).append('>');
            if (value instanceof JSONObject) {
                writeProperties(out, (JSONObject) value, group.getValue());
            } else {
                out.append(escape(value.toString()));
            }
            out.append("</").append(group.getKey()).append('>');
        }
    }

    /** A SimpleFilterPart or ComplexFilterPart as a test of a row. */
    private static Predicate<JSONObject> filter(Element part, StandInData.ObjectType type) throws Refusal {
        String kind = part == null ? "" : part.getAttributeNS(XSI, "type").replaceFirst("^.*:", "");
        String logical = text(child(part, "LogicalOperator"));
        if (kind.equals("ComplexFilterPart") && (logical.equals("AND") || logical.equals("OR"))) {
            Predicate<JSONObject> left = filter(child(part, "LeftOperand"), type);
            Predicate<JSONObject> right = filter(child(part, "RightOperand"), type);
            return logical.equals("AND") ? left.and(right) : left.or(right);
        }
        String name = text(child(part, "Property"));
        String[] property = type.retrievable(name);
        String operator = text(child(part, "SimpleOperator"));
        String dataType = operator.equals("like") ? "String"
                : child(part, "DateValue") != null ? "DateTime" : property == null ? "" : property[1];
        List<String> values = new ArrayList<>();
        for (Element value : children(part, null)) {
            if (value.getLocalName().endsWith("Value")) {
                values.add(text(value));
            }
        }
        int expected = switch (operator) {
            case "isNull", "isNotNull" -> 0;
            case "between" -> 2;
            case "IN" -> Math.max(1, values.size());
            case "equals", "notEquals", "greaterThan", "greaterThanOrEqual", "lessThan", "lessThanOrEqual", "like" -> 1;
            default -> -1;
        };
        try {
            for (String value : values) {
                compare(dataType, value, value);
            }
        } catch (RuntimeException e) {
            expected = -1;
        }
        if (!kind.equals("SimpleFilterPart") || property == null || values.size() != expected) {
            throw new Refusal("Invalid filter part: " + kind + " " + name + " " + operator + " " + values + ".");
        }
        return row -> {
            Object raw = StandInData.value(row, property[0]);
            String value = raw == null ? "" : raw.toString();
            if (value.isEmpty() || values.isEmpty()) {
                return value.isEmpty() == operator.equals("isNull");
            }
            int order = compare(dataType, value, values.get(0));
            return switch (operator) {
                case "like" -> like(value, values.get(0));
                case "IN" -> values.stream().anyMatch(v -> compare(dataType, value, v) == 0);
                case "between" -> order >= 0 && compare(dataType, value, values.get(1)) <= 0;
                case "equals" -> order == 0;
                case "notEquals" -> order != 0;
                case "greaterThan" -> order > 0;
                case "greaterThanOrEqual" -> order >= 0;
                case "lessThan" -> order < 0;
                default -> order <= 0;
            };
        };
    }

    /** Orders two values as the property's data type does; text without regard to case. */
    static int compare(String dataType, String a, String b) {
        switch (dataType.toLowerCase()) {
            case "int32": case "int64": case "long": case "double": case "decimal":
                return new BigDecimal(a.trim()).compareTo(new BigDecimal(b.trim()));
            case "datetime": case "date":
                return time(a).compareTo(time(b));
            case "boolean":
                return Boolean.compare(Boolean.parseBoolean(a.trim()), Boolean.parseBoolean(b.trim()));
            default:
                return a.compareToIgnoreCase(b);
        }
    }

    /** A date and time; one with an offset is taken to UTC, one without is read as UTC. */
    private static LocalDateTime time(String text) {
        String value = text.trim().replace(' ', 'T');
        if (value.length() == 10) {
            return LocalDate.parse(value).atStartOfDay();
        }
        try {
            return LocalDateTime.parse(value);
        } catch (DateTimeParseException e) {
            return OffsetDateTime.parse(value).atZoneSameInstant(ZoneOffset.UTC).toLocalDateTime();
        }
    }

    /** SQL LIKE without regard to case: % for any run of characters, _ for one. */
    static boolean like(String value, String pattern) {
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(value).matches();
    }

    /** Describe: each ObjectDefinitionRequest's ObjectType with its properties. */
    private String describe(Element message) throws Refusal {
        StringBuilder out = new StringBuilder("<DefinitionResponseMsg xmlns=\"" + PARTNER + "\">");
        NodeList requests = message.getElementsByTagNameNS("*", "ObjectDefinitionRequest");
        for (int i = 0; i < requests.getLength(); i++) {
            StandInData.ObjectType type = objectType(text(child((Element) requests.item(i), "ObjectType")));
            out.append("<ObjectDefinition><ObjectType>").append(type.name).append("</ObjectType>");
            for (String[] property : type.properties) {
                String name = property[0];
                boolean required = type.is("required", name);
                out.append("<Properties><Name>" + name + "</Name><DataType>" + property[1] + "</DataType><IsUpdatable>"
                        + type.is("updatable", name) + "</IsUpdatable><IsRetrievable>" + !type.is("notRetrievable", name)
                        + "</IsRetrievable><IsRequired>" + required + "</IsRequired><IsNullable>" + !required
                        + "</IsNullable><IsCreatable>" + type.is("creatable", name) + "</IsCreatable></Properties>");
            }
            out.append("</ObjectDefinition>");
        }
        return out.append("<RequestID>").append(UUID.randomUUID()).append("</RequestID></DefinitionResponseMsg>").toString();
    }

    static String text(Element element) {
        return element == null ? "" : element.getTextContent().trim();
    }

    private static Element descendant(Element parent, String localName) {
        return parent == null ? null : (Element) parent.getElementsByTagNameNS("*", localName).item(0);
    }

    static Element child(Element parent, String localName) {
        List<Element> found = children(parent, localName);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The child elements with the given local name, or all child elements when it is null. */
    static List<Element> children(Element parent, String localName) {
        List<Element> found = new ArrayList<>();
        for (Node node = parent == null ? null : parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && (localName == null || localName.equals(node.getLocalName()))) {
                found.add((Element) node);
            }
        }
        return found;
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
