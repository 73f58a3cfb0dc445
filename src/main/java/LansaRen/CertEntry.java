package LansaRen;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * A source of certificates to add to a CertManager: a file or a blob of the given store type, with
 * the alias (user name) to give its entries, its password and the password of its private keys.
 * An entry with neither path nor content stands for the manager's own Certificate setting.
 */
class CertEntry {
    final int type;
    final String path;
    final byte[] content;
    final String userName;
    final String password;
    final String keyPassword;

    CertEntry() {
        this(0, null, null, "", "", "");
    }

    CertEntry(int type, String path, String userName, String password) {
        this(type, path, null, userName, password, password);
    }

    CertEntry(int type, String path, String userName, String password, String keyPassword) {
        this(type, path, null, userName, password, keyPassword);
    }

    CertEntry(int type, byte[] content, String userName, String password) {
        this(type, null, content, userName, password, password);
    }

    CertEntry(int type, byte[] content, String userName, String password, String keyPassword) {
        this(type, null, content, userName, password, keyPassword);
    }

    private CertEntry(int type, String path, byte[] content, String userName, String password, String keyPassword) {
        this.type = type;
        this.path = path;
        this.content = content;
        this.userName = userName;
        this.password = password;
        this.keyPassword = keyPassword;
    }

    boolean isEmpty() {
        return path == null && content == null;
    }

    byte[] read() throws IOException {
        return content != null ? content : Files.readAllBytes(Paths.get(path));
    }
}
