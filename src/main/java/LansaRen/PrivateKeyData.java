package LansaRen;

import java.security.PrivateKey;

/** The private key of an entry. */
record PrivateKeyData(PrivateKey key) {
}
