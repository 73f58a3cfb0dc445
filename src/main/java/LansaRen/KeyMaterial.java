/*
 * Groups an alias and password with certificate and private-key data, empty or null by default.
 */
package LansaRen;

class KeyMaterial {
	String alias = "";
    String password = "";
    CertificateData certificate = null;
    PrivateKeyData privateKey = null;
}
