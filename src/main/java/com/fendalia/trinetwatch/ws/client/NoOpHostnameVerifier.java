package com.fendalia.trinetwatch.ws.client;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * <code>NoOpHostnameVerifier</code> provides a hostname verifier
 * that only checks the host name against the peer host of the session.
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
     * Verify that the host name matches the peer host of the session.
     *
     * @param hostname the host name to verify
     * @param session the ssl session
     * @return true if the host name matches the peer host of the session
     */
    @Override
    public boolean verify(String hostname, SSLSession session) {
		// Returns false when either argument is null. The comparison is exact and case-sensitive,
		// so a name differing only in letter case from the session's peer host is rejected.
		if (hostname != null && session != null
				&& hostname.equals(session.getPeerHost())) {
			return true;
		}
        return false;
    }
}
