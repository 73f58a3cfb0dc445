/*
 * Tests wrappers that read a setting given as "Name", set one given as "Name=value", and report
 * changes to a listener. Each listener is a recording proxy that appends one line per call to
 * events, so a test checks both the returned values and the exact calls made. It also covers a
 * certificate store, an XML event forwarder, a block-sized stream buffer and an item list.
 */
package LansaRen;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProtocolWrappersTest {
    /** A self-signed certificate (CN=Test) made with keytool. */
    static final String CERT = "-----BEGIN CERTIFICATE-----\n"
            + "MIIBNTCB3aADAgECAgg09QnZ5uc+kjAKBggqhkjOPQQDAjAPMQ0wCwYDVQQDEwRU\n"
            + "ZXN0MCAXDTI2MTIxNjE2MjMzNVoYDzIxMjYxMTIyMTYyMzM1WjAPMQ0wCwYDVQQD\n"
            + "EwRUZXN0MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEOz07q/vaHBJJjLJ6Nez0\n"
            + "PIXxGfdLcnDt8OlKXHlvwWzKd2QKP/WTDvgXG7KiRj3kwOBFpJV9c95BIGGf7Y1R\n"
            + "PaMhMB8wHQYDVR0OBBYEFPYmpKHcA1r7YQ6lrnLGCDSH2paJMAoGCCqGSM49BAMC\n"
            + "A0cAMEQCIHyT4Y193abCHljnBJ39AeiZSjiFSm+oOs8YPBSzyn0OAiAB4rH0tHQy\n"
            + "K4WZC2IT72CY1Tt1CZq/dhwv4B8ZWgUTDQ==\n"
            + "-----END CERTIFICATE-----\n";

    /**
     * JUnit Jupiter makes a new test instance for each test method by default, so each test starts
     * with an empty list.
     */
    final List<String> events = new ArrayList<>();

    /** A listener of the given type that records each call as "method args". */
    <T> T recorder(Class<T> type) {
        // The handler returns null for every call, so it suits listener methods that return
        // nothing or an object; a method with a primitive return type would fail on the null.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> {
                    events.add(method.getName() + " " + Arrays.deepToString(args));
                    return null;
                }));
    }

    @Test
    void certStoreWritesAddedCertificatesAndReportsProgressAndErrors() {
        CertStoreWrapper store = new CertStoreWrapper(recorder(CertStoreListener.class));
        assertEquals("2", store.getConfigValue("KeyType"));
        store.setStoreTypeName("pemkey_blob");
        store.addCertificateBytes(99, CERT.getBytes(StandardCharsets.US_ASCII), "", "");
        // The second add is not a certificate, and the wrapper reports it through onError with
        // code 301 instead of throwing.
        store.addCertificateBytes(99, "not a certificate".getBytes(StandardCharsets.US_ASCII), "", "");
        // getBytes gives the valid certificate's PEM text exactly as it was added, with nothing
        // from the invalid one.
        assertEquals(CERT, new String(store.getBytes(), StandardCharsets.US_ASCII));
        // The error is the first event, so the valid first add reported nothing of its own; the
        // progress event, 1 of 100, comes after.
        assertTrue(events.get(0).startsWith("onError [301, "), events.get(0));
        assertEquals("onProgress [1, 100]", events.get(1));
        // DERFILE is refused as a store type, and unknown settings throw too.
        assertThrows(WrappedException.class, () -> store.setStoreTypeName("DERFILE"));
        assertThrows(WrappedException.class, () -> store.getConfigValue("NoSuchSetting"));
    }

    @Test
    void certStoreSavesAKeyStoreWithTheStorePasswordOnClose(@TempDir Path dir) throws Exception {
        CertStoreWrapper store = new CertStoreWrapper();
        store.setStoreTypeName("PFXBLOB");
        store.setStorePassword("pw");
        // The certificate goes in under the alias "test", which the written keystore must hold as
        // a certificate entry.
        store.addCertificateBytes(99, CERT.getBytes(StandardCharsets.US_ASCII), "test", "");
        store.setFilePath(dir.resolve("store.p12").toString());
        // Closing writes the store to the file path as PKCS12, and it must open with the store
        // password.
        store.close();
        KeyStore written = KeyStore.getInstance("PKCS12");
        written.load(Files.newInputStream(dir.resolve("store.p12")), "pw".toCharArray());
        assertTrue(written.isCertificateEntry("test"));
    }

    @Test
    void forwardingConnectionAnswersConfigAndReportsChanges() {
        ForwardingConnection connection = new ForwardingConnection(recorder(EngineListener.class));
        assertEquals("-1", connection.resolve("Index"));
        assertEquals("60", connection.resolve("timeout"));
        // Setting a value returns an empty string, and reading it back gives the new value.
        assertEquals("", connection.resolve("Title=Inbox"));
        assertEquals("Inbox", connection.resolve("Title"));
        // Only the change fires an event; the reads before and after it do not.
        assertEquals(List.of("onDetail [1, Title, Inbox]"), events);
        assertThrows(WrappedException.class, () -> connection.resolve("NoSuchSetting"));
    }

    @Test
    void forwardingClientAnswersConfigAndReportsChanges() {
        ForwardingClient client = new ForwardingClient(recorder(SmsListener.class));
        assertEquals("0", client.resolve("Count"));
        client.resolve("Enabled=true");
        assertEquals("true", client.resolve("Enabled"));
        // This listener gets the whole assignment text rather than the name and value apart.
        assertEquals(List.of("onStatus [1, Enabled=true]"), events);
        assertThrows(WrappedException.class, () -> client.resolve("NoSuchSetting"));
    }

    @Test
    void forwardingSessionAnswersConfigAndReportsChanges() {
        ForwardingMailSession session = new ForwardingMailSession(recorder(MailListener.class));
        assertEquals("false", session.resolve("Enabled"));
        session.resolve("Path=/in");
        // The value /in reaches the listener as its bytes.
        assertEquals(List.of("onPayload [1, Path, [47, 105, 110]]"), events);
        assertThrows(WrappedException.class, () -> session.resolve("NoSuchSetting"));
    }

    @Test
    void forwardingListenerAnswersConfigAndReportsChanges() {
        ForwardingListener relay = new ForwardingListener(recorder(ServerListener.class));
        assertEquals("false", relay.getConfigValue("Strict"));
        relay.getConfigValue("Mode=2");
        assertEquals("2", relay.getConfigValue("Mode"));
        assertEquals(List.of("onPropertyChanged [ServerComponent, Mode]"), events);
        // Mode takes a number, so "two" is refused while "2" was accepted.
        assertThrows(WrappedException.class, () -> relay.getConfigValue("Mode=two"));
        assertThrows(WrappedException.class, () -> relay.getConfigValue("NoSuchSetting"));
    }

    @Test
    void forwardingHandlerResolvesPrefixes() {
        ForwardingHandler handler = new ForwardingHandler(recorder(ParseListener.class));
        // The empty prefix maps to an empty namespace and xml to the fixed XML namespace; any
        // other undeclared prefix throws.
        assertEquals("", handler.lookup(""));
        assertEquals("http://www.w3.org/XML/1998/namespace", handler.lookup("xml"));
        assertThrows(WrappedException.class, () -> handler.lookup("soap"));
    }

    @Test
    void parserEventForwarderParsesAndForwardsEvents() {
        ParserEventForwarder forwarder = new ParserEventForwarder(recorder(EventSink.class));
        // parse returns the name of the root element.
        assertEquals("a", forwarder.parse("<a x='1'>\n <b>hi</b></a>"));
        // Start and end events carry the depth and a start flag that is true or false. The third
        // argument is 1 only at a's start, the one element with an attribute, and the whitespace
        // between a and b produces no text event.
        assertEquals(List.of("onEvent [1, a, 1, , true]", "onEvent [2, b, 0, , true]", "onText [b, 2, hi]",
                "onEvent [2, b, 0, , false]", "onEvent [1, a, 0, , false]"), events);
        WrappedException malformed = assertThrows(WrappedException.class, () -> forwarder.parse("<a><b></a>"));
        // A mismatched end tag surfaces as a WrappedException whose cause is the ParserException.
        assertInstanceOf(ParserException.class, malformed.getCause());
        // The forwarder limits nesting to 60 levels.
        String deep = "<e>".repeat(61) + "</e>".repeat(61);
        WrappedException tooDeep = assertThrows(WrappedException.class, () -> forwarder.parse(deep));
        assertEquals(XmlParser.TOO_DEEP, ((ProtocolException) tooDeep.getCause()).getCode());
    }

    @Test
    void xmlParserWrapperSetsAndReadsSettingsAndLogsThroughItsOwner() {
        XmlParserWrapper parser = new XmlParserWrapper(null,
                new SmimeLogAdapter((DlLog) (type, entry) -> events.add(type + " " + entry)));
        assertEquals("3", parser.getAttribute("MaxNesting"));
        assertEquals("", parser.getAttribute("UseManagedSecurityAPI=true"));
        assertEquals("true", parser.getAttribute("UseManagedSecurityAPI"));
        parser.setLevel(1);
        assertEquals("1", parser.getAttribute("Level"));
        // Both the assignment and setLevel log through the adapter, which puts SMIME: XmlParser:
        // before each entry.
        assertEquals(List.of("1 SMIME: XmlParser: UseManagedSecurityAPI=true", "1 SMIME: XmlParser: Level=1"), events);
        assertThrows(WrappedException.class, () -> parser.getAttribute("NoSuchSetting"));
    }

    @Test
    void streamWrapperMovesFullBlocksAndFlushesTheRest() {
        StreamWrapper stream = new StreamWrapper();
        // Only whole 16-byte blocks pass through; the trailing XY stays buffered until flush.
        assertEquals("0123456789abcdef", stream.processString("0123456789abcdefXY"));
        assertEquals("0123456789abcdef", new String(stream.getBytes(), StandardCharsets.UTF_8));
        stream.flush();
        assertEquals("0123456789abcdefXY", new String(stream.getBytes(), StandardCharsets.UTF_8));
        assertThrows(WrappedException.class, () -> stream.setSize(0));
    }

    @Test
    void tempFileWrapperKeepsUseTempFileAndHandsSecurityKeysOn() throws Exception {
        TempFileWrapper component = new TempFileWrapper(null, null);
        assertEquals("false", component.config("UseTempFile"));
        assertEquals("", component.config("UseTempFile=true"));
        assertEquals("true", component.config("UseTempFile"));
        assertEquals("", component.config("UseCryptoAPI=true"));
        assertEquals("true", component.config("UseCryptoAPI"));
        assertEquals("SHA-1", component.config("OAEPRSAHashAlgorithm"));
        // Unlike the other wrappers, this one throws a ProtocolException directly for an unknown
        // setting, without wrapping it.
        ProtocolException unknown = assertThrows(ProtocolException.class, () -> component.config("NoSuchSetting"));
        assertEquals(ComponentBase.UNKNOWN_SETTING, unknown.getCode());
    }

    @Test
    void itemListGetsItemsByIndex() {
        ItemList list = new ItemList();
        Item first = new Item("a", "1");
        list.add(first);
        // add takes any object, and the wrong type only shows when getItem casts it.
        list.add("not an item");
        assertSame(first, list.getItem(0));
        assertThrows(ClassCastException.class, () -> list.getItem(1));
    }
}
