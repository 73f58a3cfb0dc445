package LansaRen;

import java.security.cert.Certificate;

/** A certificate and the chain that issued it, leaf first. */
record CertificateData(Certificate[] chain) {
}
