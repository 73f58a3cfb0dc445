/*
 * Exercises the script engine. Each script body is wrapped in an rsb:script root and compiled into
 * a CommandScript located in a temporary directory. ScriptRunner then runs it with a map of input
 * parameters and writes an RSS document to a byte stream. The tests cover rsb:map and api:map
 * copying inputs into output items, rsb:match branching, and rsb:import finding a library beside
 * the script. They also cover the RSS layout and its error form, column restriction, parse-time
 * messages, the ApiClient settings file, and a handler that calls an HTTP server through the
 * call's context.
 */
package LansaRen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScriptEngineTest {
    /**
     * Each test gets a fresh directory; script places the script there, so rsb:import looks for
     * tools.jar in it.
     */
    @TempDir
    File dir;

    private CommandScript script(String body) {
        return new CommandScript("test.rsb", "<rsb:script xmlns:rsb=\"urn:rsb\" xmlns:api=\"urn:api\">\n" + body + "\n</rsb:script>",
                dir.getPath());
    }

    /**
     * Arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException on the
     * last key.
     */
    private static Map<String, Object> params(Object... pairs) {
        Map<String, Object> params = new HashMap<String, Object>();
        for (int i = 0; i < pairs.length; i += 2) {
            params.put((String) pairs[i], pairs[i + 1]);
        }
        return params;
    }

    private String run(String body, Map<String, Object> params) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The client has no settings file and no server URL; error output goes to a separate
        // stream that is dropped, so only the RSS written to out is returned, decoded as UTF-8.
        ScriptRunner.run(new ApiClient(null, null), script(body), params, out, new ByteArrayOutputStream());
        return out.toString(StandardCharsets.UTF_8);
    }

    private static int count(String text, String part) {
        // Splitting with limit -1 keeps trailing empty pieces, so the number of pieces minus one
        // counts the occurrences: "a<item>b<item>" splits into three pieces, giving 2.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    void mapCopiesAttributesIntoTheItemWritten() {
        // In a map pair the left name is the element written and the right is the input read. A
        // list value gives one element per entry, and attr:* -> x:* copies each x: input under the
        // attr: prefix, so x:size is written as attr:size.
        String rss = run("<rsb:map from=\"_input\" to=\"out\" map=\"who -> name, tags -> tag\"/>\n"
                + "<api:map from=\"_input\" to=\"out\" map=\"attr:* -> x:*\"/>",
                params("name", "Ann", "tag", List.of("red", "blue"), "x:size", "3"));
        assertTrue(rss.contains("<who>Ann</who>"), rss);
        assertTrue(rss.contains("<tags>red</tags>") && rss.contains("<tags>blue</tags>"), rss);
        assertTrue(rss.contains("<attr:size>3</attr:size>"), rss);
    }

    @Test
    void matchRunsItsChildrenOrItsDefault() {
        // {ATTR:{PARAM:field}} expands from the inside out: PARAM:field gives k, then ATTR:k gives
        // the value tested against the pattern.
        String body = "<rsb:match value=\"{ATTR:{PARAM:field}}\" pattern=\"^a.c$\" type=\"regex\">\n"
                + "  <rsb:map from=\"_input\" to=\"out\" map=\"branch -> ATTR:k\"/>\n"
                + "  <rsb:default><rsb:map from=\"_input\" to=\"out\" map=\"fallback -> ATTR:k\"/></rsb:default>\n"
                + "</rsb:match>";
        // abc matches ^a.c$, so the children run and the default does not.
        String matched = run(body, params("PARAM:field", "k", "ATTR:k", "abc"));
        assertTrue(matched.contains("<branch>abc</branch>") && !matched.contains("<fallback>"), matched);
        // xabcx fails the anchored regex, so only rsb:default runs.
        String other = run(body, params("PARAM:field", "k", "ATTR:k", "xabcx"));
        assertTrue(other.contains("<fallback>xabcx</fallback>") && !other.contains("<branch>"), other);
        // As a glob, x*x matches the whole of xabcx, so the branch runs.
        String glob = run(body.replace("^a.c$", "x*x").replace("regex", "glob"), params("PARAM:field", "k", "ATTR:k", "xabcx"));
        assertTrue(glob.contains("<branch>xabcx</branch>"), glob);
    }

    @Test
    void importRegistersTheLibraryFoundBesideTheScript() throws Exception {
        // The jar holds one byte; only its presence beside the script matters for lib="tools" to
        // resolve to tools.jar.
        Files.write(new File(dir, "tools.jar").toPath(), new byte[] {1});
        ApiClient client = new ApiClient(null, null);
        // startCall is used instead of run so the EvalContext can still be reached after the
        // script runs; the parameters are added before context.run so that {lib} can expand.
        RequestContext request = client.startCall(script("<rsb:import lib=\"{lib}\" ns=\"urn:tools\" prefix=\"t\"/>"),
                new ByteArrayOutputStream(), null, null, 0);
        EvalContext context = ((EvalRequestContext) request).getEvalContext();
        ApiClient.addInputParameters(context, params("lib", "tools"));
        context.run();
        // find gives the library path at index 0 and the namespace at index 1.
        String[] library = context.getLibraryRegistry().find("t");
        assertEquals(new File(dir, "tools.jar").getPath(), library[0]);
        assertEquals("urn:tools", library[1]);
    }

    @Test
    void rssHasTheHeaderOnceAnItemPerOutputItemAndTheFooter() throws Exception {
        // Two maps to different output items give two item elements under a single header.
        String rss = run("<rsb:map from=\"_input\" to=\"first\" map=\"a -> v\"/>\n<rsb:map from=\"_input\" to=\"second\" map=\"b -> v\"/>",
                params("v", "1"));
        assertEquals(1, count(rss, "<rss version=\"2.0\""));
        assertEquals(2, count(rss, "<item>"));
        assertTrue(rss.contains("<rsb:info title=\"test.rsb\">") && rss.endsWith("</channel>\n</rss>\n"), rss);
        // Parsing the whole output with a DOM builder checks that it is well-formed XML; a parse
        // error throws and fails the test.
        javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new java.io.ByteArrayInputStream(rss.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    void aFailedCallWritesItsError() throws Exception {
        // Mapping from a missing input item makes the run write an error instead of items: the
        // title holds the message with the script location, and rsb:ecode holds the element name.
        String rss = run("<rsb:map from=\"nothing\" to=\"out\" map=\"a -> b\"/>", params());
        assertTrue(rss.contains("<title>Error: The input item nothing could not be found. (test.rsb:2)</title>"), rss);
        assertTrue(rss.contains("<rsb:ecode>rsb:map</rsb:ecode>") && rss.endsWith("</rss>\n"), rss);
        assertFalse(rss.contains("<item>"), rss);
        // The writer is used outside a run, so its outputStream field is set by hand; with a null
        // first argument it still writes the exception's code.
        RssResponseWriter writer = new RssResponseWriter();
        writer.outputStream = new java.io.ByteArrayOutputStream();
        writer.writeError(null, new RequestException("rsb:x", "failed"));
        assertTrue(writer.outputStream.toString().contains("<rsb:ecode>rsb:x</rsb:ecode>"), writer.outputStream.toString());
    }

    @Test
    void restrictColumnsWritesOnlyTheSelectedColumns() {
        String body = "<rsb:map from=\"_input\" to=\"out\" map=\"A -> a, B -> b\"/>";
        // odata:select names only b, yet all columns are written until odata:restrictcolumns is
        // true; then A, which is not selected, is dropped.
        Map<String, Object> params = params("a", "1", "b", "2", "priv:columninfo", "a@A@string,b@B@string", "odata:select", "b");
        String all = run(body, params);
        assertTrue(all.contains("<A>1</A>") && all.contains("<B>2</B>"), all);
        params.put("odata:restrictcolumns", "true");
        String restricted = run(body, params);
        assertTrue(restricted.contains("<B>2</B>") && !restricted.contains("<A>"), restricted);
    }

    @Test
    void elementsRejectWhatIsWrittenWrong() {
        // Each of these is rejected while the script is parsed, before any run, with the element's
        // location appended. type is case-sensitive, so Regex fails.
        assertMessage("Unknown attribute \"size\".", "<rsb:map from=\"a\" to=\"b\" map=\"x -> y\" size=\"c\"/>");
        assertMessage("The \"from\", \"to\" and \"map\" attributes must be specified.", "<rsb:map from=\"a\" to=\"b\"/>");
        assertMessage("The attribute 'value' & 'pattern' must be specified for a rsb:match.", "<rsb:match value=\"x\"/>");
        assertMessage("The attribute 'type' can only be 'exact', 'glob' or 'regex'.", "<rsb:match value=\"x\" pattern=\"y\" type=\"Regex\"/>");
        assertMessage("Attribute 'lib' must be specified for rsb:import.", "<rsb:import ns=\"urn:x\"/>");
        assertMessage("Attribute 'ns' must be specified with the 'prefix' attribute in rsb:import.", "<rsb:import lib=\"x\" prefix=\"p\"/>");
        assertMessage("Missing '}' in \"{a\".", "<rsb:map from=\"{a\" to=\"b\" map=\"x -> y\"/>");
        // These two map errors appear only at run time and are written into the RSS rather than
        // thrown: a pair with no right side, and a :* destination paired with a single source.
        String rss = run("<rsb:map from=\"_input\" to=\"out\" map=\"a -> b, c ->\"/>", params("b", "1"));
        assertTrue(rss.contains("Invalid map string."), rss);
        rss = run("<rsb:map from=\"_input\" to=\"out\" map=\"a -> b:*\"/>", params("b:x", "1"));
        assertTrue(rss.contains("the destination cannot be a single attribute."), rss);
    }

    private void assertMessage(String message, String body) {
        // Building the script alone triggers the parse, so the exception comes from the
        // CommandScript constructor.
        XmlParseException e = assertThrows(XmlParseException.class, () -> script(body));
        assertEquals(message + " (test.rsb:2)", e.getMessage());
    }

    @Test
    void theClientReadsItsSettingsFileAndTheDefaultsForWhatItLacks() throws Exception {
        File config = new File(dir, "client.conf");
        // The file holds name=value lines and # comments; settings it does not list, such as the
        // platform, keep their defaults.
        Files.write(config.toPath(), "# proxy\nproxy_server=localhost\nparse_querystring_for_post_request=false\n".getBytes(StandardCharsets.UTF_8));
        try {
            // The constructor sets the static parseQuerystringForPost from the file, so the
            // finally block resets it to keep the change from reaching other tests.
            ApiClient client = new ApiClient(config.getPath(), "http://localhost:1/");
            assertFalse(ApiClient.parseQuerystringForPost);
            assertEquals("Java", ApiClient.platform);
            RequestContext request = client.startCall(script(""), new ByteArrayOutputStream(), null, null, 0);
            // The proxy comes from the file, while the server URL comes from the constructor
            // argument.
            EvalContext.Settings settings = ((EvalRequestContext) request).getEvalContext().settings;
            assertEquals("localhost", settings.proxyServer);
            assertEquals("http://localhost:1/", settings.serverUrl);
        } finally {
            ApiClient.parseQuerystringForPost = true;
        }
    }

    @Test
    void aHandlerRunInTheCallsContextCallsTheServerAndWritesItsRows() throws Exception {
        // Port 0 lets the system choose a free port. The handler echoes the request body inside an
        // item's id, so the test can see the form the client sent.
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] reply = ("<rss><channel><item><id>" + form + "</id></item></channel></rss>").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        try {
            ApiClient client = new ApiClient(null, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
            RequestContext request = client.startCall(script(""), new ByteArrayOutputStream(), null, null, 0);
            DataRecord params = new DataRecord();
            params.setValue("ObjectType", "Subscriber");
            // The handler runs in the call's context: context.execute posts the request to the
            // server, and each returned row is copied into the output with put and committed with
            // commitRow.
            request.execute(new RequestHandler() {
                @Override
                public void handle(RequestContext context) throws ApiException {
                    for (DataRecord row : context.execute(new RetrieveRequest(), context.getMetadata())) {
                        context.put("id", row.getValue("id"));
                        context.commitRow();
                    }
                }
            }, params);
            ScopeData item = ((EvalRequestContext) request).getEvalContext().getOutputItems().iterator().next();
            // The ObjectType parameter reached the server as the lowercase form field
            // objecttype=Subscriber.
            assertEquals("objecttype=Subscriber", item.get("id"));
        } finally {
            server.stop(0);
        }
    }
}
