/*
 * Collects entries through addEntry, merges them with the entries held in the Store, and
 * serializes the result through getOutput or close. Settings live in the ComponentBase properties
 * and are read during addEntry, so they must be set before the entries they should affect. Added
 * entries accumulate until close clears them. Each write rereads the store's content, so getOutput
 * can be called repeatedly, and progress is reported to the events once per written entry.
 */
package LansaRen;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

/**
 * The certificate store behind CertStoreWrapper. Entries are read from key stores (PKCS#12, JKS)
 * or certificate data (PEM, DER, PKCS#7) into KeyMaterial, filtered by Subject, checked when
 * Validate is set and cut to the leaf unless IncludeChain is set. The output is the store's own
 * content with the entries added, written in the store's type: PKCS#12 or JKS, PKCS#7, or PEM
 * (the PEM types and AUTO). A failing entry raises an error when Strict is set and is otherwise
 * reported to handleError and skipped. close() saves the output to the key path, when one is set.
 */
class CertManager extends ComponentBase {
    static final int ENTRY_FAILED = 301;
    static final int UNSUPPORTED_STORE_TYPE = 302;
    static final int NO_CERTIFICATE = 303;
    static final int SAVE_FAILED = 304;
    /**
     * As a read type it has no key store mapping and is parsed as certificate data; as a store
     * type it is written as PEM.
     */
    static final int AUTO = 99;

    private final CertStoreEvents events;
    private final Store store = new Store();
    /**
     * Only the added entries are kept here; the store's own entries are reread at each write.
     */
    private final List<KeyMaterial> entries = new ArrayList<>();

    CertManager(CertStoreEvents events, Object logOwner) {
        super(events, logOwner);
        this.events = events;
        define("Charset", "UTF-8");
    }

    /** The store the entries are added to: its content, type and password. */
    class Store {
        private byte[] content = new byte[0];
        private int storeType = AUTO;
        private String storePassword = "";

        void setContentBytes(byte[] content) throws ProtocolException {
            this.content = content;
        }

        void setContent(String content) throws ProtocolException {
            this.content = TextEncoding.toBytes(content, getCharset());
        }

        void setStoreType(int storeType) throws ProtocolException {
            this.storeType = storeType;
        }

        void setStorePassword(String storePassword) throws ProtocolException {
            this.storePassword = storePassword;
        }

        /** The entries already in the store; for the file types the content is the file's path. */
        private List<KeyMaterial> read() throws GeneralSecurityException, IOException {
            if (content.length == 0)
                return new ArrayList<>();
            // For the file types the content is decoded with the Charset into a path and that file
            // is read. For example, type 2 reads a PKCS#12 file while type 3 takes PKCS#12 bytes
            // directly.
            byte[] data = isFileType(storeType)
                    ? Files.readAllBytes(Paths.get(new String(content, Charset.forName(getCharset()))))
                    : content;
            // The store password unlocks both the store and its keys, and the empty alias makes
            // certificate entries take their subject name.
            return CertManager.this.read(storeType, data, storePassword, storePassword, "");
        }
    }

    Store getStore() {
        return store;
    }

    String getCharset() {
        return get("Charset");
    }

    void addEntry(CertEntry entry) throws ProtocolException {
        try {
            // An entry with neither path nor content uses the Certificate property, read as AUTO
            // with the Subject setting as alias.
            byte[] data = entry.isEmpty() ? getData("Certificate") : entry.read();
            if (data.length == 0)
                throw new ProtocolException(NO_CERTIFICATE, "No certificate was given.");
            // A non-empty KeyPassword property overrides the entry's own key password for every
            // key read from it.
            String keyPassword = get("KeyPassword").isEmpty() ? entry.keyPassword : get("KeyPassword");
            for (KeyMaterial material : read(entry.isEmpty() ? AUTO : entry.type, data, entry.password,
                    keyPassword, entry.isEmpty() ? get("Subject") : entry.userName)) {
                // The first certificate of each chain is taken as the leaf; filtering, validation
                // and trimming look only at it.
                X509Certificate leaf = (X509Certificate) material.certificate.chain()[0];
                String subject = get("Subject");
                // Case-insensitive substring test on the leaf's distinguished name; an empty
                // Subject or '*' keeps every entry. For example, Subject 'cn=test' keeps 'CN=Test
                // Server,O=Unit'.
                if (!subject.isEmpty() && !subject.equals("*")
                        && !leaf.getSubjectX500Principal().getName().toLowerCase().contains(subject.toLowerCase()))
                    continue;
                // A leaf outside its validity period throws into the catch below, ending the loop;
                // materials from the same source that were added before it stay in the list.
                if (getBoolean("Validate"))
                    leaf.checkValidity();
                // The chain is cut to the leaf, while the private key is kept.
                if (!getBoolean("IncludeChain"))
                    material.certificate = new CertificateData(new Certificate[] {leaf});
                entries.add(material);
            }
        } catch (GeneralSecurityException | IOException e) {
            ProtocolException failure = new ProtocolException(e, ENTRY_FAILED, "The entry could not be read: " + e);
            // With Strict the failure reaches the caller; otherwise it goes to handleError and
            // addEntry returns normally.
            if (getBoolean("Strict"))
                throw failure;
            events.handleError(failure.getCode(), failure.getMessage());
        }
    }

    /**
     * Returns one KeyMaterial per key store alias, or per certificate when the type maps to no key
     * store.
     */
    private List<KeyMaterial> read(int type, byte[] data, String password, String keyPassword, String alias)
            throws GeneralSecurityException, IOException {
        List<KeyMaterial> read = new ArrayList<>();
        String keyStoreType = keyStoreType(type);
        if (keyStoreType != null) {
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            keyStore.load(new ByteArrayInputStream(data), password.toCharArray());
            for (String name : Collections.list(keyStore.aliases())) {
                Key key = keyStore.isKeyEntry(name) ? keyStore.getKey(name, keyPassword.toCharArray()) : null;
                // A private key keeps its full chain; any other entry keeps only the alias's own
                // certificate.
                read.add(material(name, keyPassword, key instanceof PrivateKey ? keyStore.getCertificateChain(name)
                        : new Certificate[] {keyStore.getCertificate(name)}, key));
            }
        } else {
            for (Certificate certificate : CertificateFactory.getInstance("X.509")
                    .generateCertificates(new ByteArrayInputStream(data)))
                read.add(material(alias.isEmpty() ? ((X509Certificate) certificate).getSubjectX500Principal()
                        .getName() : alias, keyPassword, new Certificate[] {certificate}, null));
        }
        return read;
    }

    private static KeyMaterial material(String alias, String password, Certificate[] chain, Key key) {
        KeyMaterial material = new KeyMaterial();
        material.alias = alias;
        material.password = password;
        material.certificate = new CertificateData(chain);
        // Only private keys are carried over; any other key leaves privateKey null.
        material.privateKey = key instanceof PrivateKey ? new PrivateKeyData((PrivateKey) key) : null;
        return material;
    }

    private static String keyStoreType(int storeType) {
        // Types 2 and 3 map to PKCS12 and 4 and 5 to JKS. Any other type, AUTO included, returns
        // null.
        switch (storeType) {
            case 2: case 3: return "PKCS12";
            case 4: case 5: return "JKS";
            default: return null;
        }
    }

    private static boolean isFileType(int storeType) {
        switch (storeType) {
            case 2: case 4: case 6: case 8: case 11: case 13: case 14: case 16: case 18: case 21: return true;
            default: return false;
        }
    }

    /** The store's content with the added entries, in the store's type; null when it cannot be written. */
    byte[] getOutput() {
        // A failed write returns null instead of an error.
        try {
            return writeOutput();
        } catch (ProtocolException e) {
            return null;
        }
    }

    private byte[] writeOutput() throws ProtocolException {
        try {
            // The store's own entries come first and the added entries follow, so entries itself
            // is left unchanged.
            List<KeyMaterial> all = store.read();
            all.addAll(entries);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            String keyStoreType = keyStoreType(store.storeType);
            if (keyStoreType != null) {
                KeyStore keyStore = KeyStore.getInstance(keyStoreType);
                // load(null, null) creates an empty key store for the merged entries to fill.
                keyStore.load(null, null);
                for (int i = 0; i < all.size(); i++) {
                    KeyMaterial m = all.get(i);
                    // A repeated alias gets '-' and the list index appended; for example, two
                    // entries named 'server' at positions 0 and 3 become 'server' and 'server-3'.
                    String alias = keyStore.containsAlias(m.alias) ? m.alias + "-" + i : m.alias;
                    // A key entry is protected with the password its material was read with; an
                    // entry without a key stores only its first certificate as a trusted entry.
                    if (m.privateKey != null)
                        keyStore.setKeyEntry(alias, m.privateKey.key(), m.password.toCharArray(), m.certificate.chain());
                    else
                        keyStore.setCertificateEntry(alias, m.certificate.chain()[0]);
                    progress(i, all.size());
                }
                keyStore.store(out, store.storePassword.toCharArray());
            } else if (store.storeType == 11 || store.storeType == 12) {
                List<Certificate> certificates = new ArrayList<>();
                for (int i = 0; i < all.size(); i++) {
                    Collections.addAll(certificates, all.get(i).certificate.chain());
                    progress(i, all.size());
                }
                out.write(CertificateFactory.getInstance("X.509").generateCertPath(certificates).getEncoded("PKCS7"));
            } else if (store.storeType == 6 || store.storeType == 7 || store.storeType == AUTO) {
                for (int i = 0; i < all.size(); i++) {
                    KeyMaterial m = all.get(i);
                    if (m.privateKey != null)
                        pem(out, "PRIVATE KEY", m.privateKey.key().getEncoded());
                    for (Certificate certificate : m.certificate.chain())
                        pem(out, "CERTIFICATE", certificate.getEncoded());
                    progress(i, all.size());
                }
            } else {
                throw new ProtocolException(UNSUPPORTED_STORE_TYPE, "Store type " + store.storeType
                        + " cannot be written.");
            }
            return out.toByteArray();
        } catch (GeneralSecurityException | IOException e) {
            throw new ProtocolException(e, ENTRY_FAILED, "The store could not be written: " + e);
        }
    }

    private void progress(int index, int count) {
        // Reports the one-based count and the integer percentage; for example, index 0 of 3
        // reports 1 and 33.
        events.handleProgress(index + 1, (index + 1) * 100 / count);
    }

    private static void pem(ByteArrayOutputStream out, String label, byte[] der) throws IOException {
        // The MIME encoder breaks the Base64 into 64-character lines separated by newlines.
        out.write(("-----BEGIN " + label + "-----\n"
                + Base64.getMimeEncoder(64, new byte[] {'\n'}).encodeToString(der)
                + "\n-----END " + label + "-----\n").getBytes(StandardCharsets.US_ASCII));
    }

    /** Saves the output to the key path when one is set, then empties the store. */
    void close() throws ProtocolException {
        byte[] path = getData("KeyPath");
        // An empty or missing KeyPath skips saving; otherwise its bytes are decoded with the
        // Charset into the file path.
        if (path != null && path.length > 0) {
            try {
                Files.write(Paths.get(new String(path, Charset.forName(getCharset()))), writeOutput());
            } catch (IOException e) {
                throw new ProtocolException(e, SAVE_FAILED, "The store could not be saved: " + e);
            }
        }
        // This clearing happens only after a successful save; if saving throws, the entries and
        // the store content remain.
        entries.clear();
        store.content = new byte[0];
        put("Active", false);
    }

    void setActive(boolean active) { put("Active", active); }
    void setKeyType(int keyType) throws ProtocolException { put("KeyType", keyType); }
    void setPublicKey(byte[] publicKey) { put("PublicKey", publicKey); }
    void setCertificate(byte[] certificate) { put("Certificate", certificate); }
    void setSubject(String subject) { put("Subject", subject); }
    void setKeyPath(byte[] keyPath) { put("KeyPath", keyPath); }
    void setKeyPassword(String keyPassword) { put("KeyPassword", keyPassword); }
    void setIncludeChain(boolean includeChain) { put("IncludeChain", includeChain); }
    void setUseCryptoApi(boolean useCryptoApi) { put("UseCryptoAPI", useCryptoApi); }
    void setStrict(boolean strict) { put("Strict", strict); }
    void setValidate(boolean validate) { put("Validate", validate); }
}
