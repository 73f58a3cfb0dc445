/*
 * Sends a request's values to one server URL through the transport and turns the XML reply into
 * rows. call encodes every value of every name as a form field and posts the body, then reads each
 * item element of the parsed reply as a row whose values are its child elements' names and text.
 */
package LansaRen;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Vector;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Makes API calls on the client's server over HTTP: the request's values are posted as a form,
 * and each item of the RSS reply is a row, its child elements the row's values.
 */
public class HttpConnector implements Connector {
    private final String serverUrl;
    private final ClientTransport transport;

    public HttpConnector(String serverUrl, ClientTransport transport) {
        this.serverUrl = serverUrl;
        this.transport = transport;
    }

    public DataRecord[] call(DataRecord request, EvalContext.Settings settings) throws ApiException {
        StringBuilder body = new StringBuilder();
        for (String name : request.names()) {
            // A name holding several values adds one name=value pair per value, in index order,
            // joined by '&' with none before the first.
            for (int i = 0; i < request.getCount(name); i++) {
                body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(name, StandardCharsets.UTF_8))
                        .append('=').append(URLEncoder.encode(XmlUtils.valueOrDefault(request.getValue(name, i), ""), StandardCharsets.UTF_8));
            }
        }
        byte[] reply = transport.post(serverUrl, body.toString(), settings);
        Vector<DataRecord> rows = new Vector<DataRecord>();
        try {
            NodeList items = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(reply)).getElementsByTagName("item");
            for (int i = 0; i < items.getLength(); i++) {
                DataRecord row = new DataRecord();
                // Only element children become values; text between them is skipped, and a
                // repeated child name is added to the row again.
                for (Node value = items.item(i).getFirstChild(); value != null; value = value.getNextSibling()) {
                    if (value.getNodeType() == Node.ELEMENT_NODE) {
                        row.add(value.getNodeName(), value.getTextContent());
                    }
                }
                rows.add(row);
            }
        } catch (Exception e) {
            throw new ApiException("rsb:http", "The reply of " + serverUrl + " is not RSS:" + ErrorText.describe(e));
        }
        return rows.toArray(new DataRecord[0]);
    }
}
