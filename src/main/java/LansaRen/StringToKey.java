package LansaRen;

import java.security.MessageDigest;
import java.util.Arrays;

/**
 * An OpenPGP string-to-key specifier (RFC 4880, 3.7): how a passphrase becomes a key. Types 0
 * (simple), 1 (salted) and 3 (iterated and salted); a new one is iterated and salted with SHA-1 and
 * a random salt.
 */
class StringToKey {
    private int type = 3;
    private int hashAlgorithm = 2;
    private byte[] salt = RandomBytes.generate(8);
    private int count = 96;

    void read(BinaryMessage message) throws ProtocolException {
        type = message.readUnsigned(1);
        hashAlgorithm = message.readUnsigned(1);
        if (type == 1 || type == 3) {
            ProtocolString saltBytes = new ProtocolString();
            message.readBytes(saltBytes, 8);
            salt = saltBytes.toBytes();
        }
        if (type == 3) {
            count = message.readUnsigned(1);
        }
    }

    void write(BinaryMessage message, ProtocolString output) throws ProtocolException {
        message.writeUnsigned(output, type, 1);
        message.writeUnsigned(output, hashAlgorithm, 1);
        if (type == 1 || type == 3) {
            output.write(salt, salt.length);
        }
        if (type == 3) {
            message.writeUnsigned(output, count, 1);
        }
    }

    /** Derives a key of keySize bits from the passphrase into output's key source. */
    void deriveKey(PacketOutput output, String passphrase, int keySize) throws CipherException {
        MessageDigest digest = PgpUtils.getDigest(hashAlgorithm);
        byte[] pass = TextEncoding.toBytes(passphrase);
        byte[] saltedPass = type == 0 ? pass : concat(salt, pass);
        long total = type == 3 ? Math.max((16L + (count & 15)) << ((count >> 4) + 6), saltedPass.length)
                : saltedPass.length;
        ProtocolString key = new ProtocolString();
        // Each further hash starts with one more zero byte, until the key is long enough.
        for (int zeros = 0; key.length() < keySize / 8; zeros++) {
            digest.reset();
            digest.update(new byte[zeros]);
            for (long done = 0; done < total; done += saltedPass.length) {
                digest.update(saltedPass, 0, (int) Math.min(saltedPass.length, total - done));
            }
            byte[] hash = digest.digest();
            key.write(hash, hash.length);
        }
        output.setKeySource(Arrays.copyOf(key.toBytes(), keySize / 8));
    }

    private static byte[] concat(byte[] first, byte[] second) {
        byte[] both = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, both, first.length, second.length);
        return both;
    }

    @Override
    public String toString() {
        ProtocolString text = new ProtocolString();
        text.append("Type " + type + ", Hash " + hashAlgorithm);
        if (type == 1 || type == 3) {
            text.append(", Salt ");
            PgpUtils.appendHex(salt, salt.length, text);
        }
        if (type == 3) {
            text.append(", Count " + count);
        }
        return text.toText();
    }
}
