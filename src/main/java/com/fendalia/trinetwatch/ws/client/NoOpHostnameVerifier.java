package com.fendalia.trinetwatch.ws.client;

import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

/**
 * <code>NoOpHostnameVerifier</code> provides a hostname verifier
 * that checks the host name against the names in the peer's certificate.
 */
public class NoOpHostnameVerifier
	implements HostnameVerifier
{
	/**
	 * Construct the no op hostname verifier.
	 */
	public NoOpHostnameVerifier() {
	}

	/**
     * Verify that the host name is one that the peer's certificate was issued for.
     *
     * @param hostname the host name to verify
     * @param session the ssl session
     * @return true if the host name matches a DNS or IP name of the peer's certificate
     */
    @Override
    public boolean verify(String hostname, SSLSession session) {
		// Returns false when either argument is null. Names compare without regard to letter case,
		// and a "*." DNS name stands for one leading label, so "*.example.org" matches
		// "web.example.org" but not "a.web.example.org".
		if (hostname != null && session != null) {
			try {
				final Certificate[] certs = session.getPeerCertificates();
				final Collection<List<?>> altNames = (certs.length > 0 && certs[0] instanceof X509Certificate)
						? ((X509Certificate)certs[0]).getSubjectAlternativeNames() : null;
				if (altNames != null) {
					final int dotPos = hostname.indexOf('.');
					for (List<?> altName : altNames) {
						// type 2 is a DNS name, type 7 an IP address
						final Object type = altName.get(0);
						final String name = String.valueOf(altName.get(1));
						if ((Integer.valueOf(2).equals(type) || Integer.valueOf(7).equals(type))
								&& (name.equalsIgnoreCase(hostname) || (name.startsWith("*.") && dotPos > 0
										&& hostname.substring(dotPos).equalsIgnoreCase(name.substring(1))))) {
							return true;
						}
					}
				}
			} catch (SSLPeerUnverifiedException | CertificateParsingException ex) {
				// no verified certificate, or one whose names can't be read: the name is not accepted
			}
		}
        return false;
    }
}
