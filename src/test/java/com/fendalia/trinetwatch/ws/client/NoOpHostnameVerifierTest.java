/*
 * Uses the JDK's keytool to generate a key pair into a temporary PKCS12 store. The certificate's
 * alternative names are one DNS name, one wildcard DNS name and one IP address. The test then
 * checks which host names the verifier accepts for a session presenting that certificate. It
 * expects acceptance of the exact DNS name in any letter case, a single label under the wildcard,
 * and the listed IP. It expects refusal of other names, two labels under the wildcard, the
 * wildcard's bare parent domain, and a different IP.
 */
package com.fendalia.trinetwatch.ws.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.security.KeyStore;
import java.security.cert.Certificate;
import javax.net.ssl.SSLSession;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** TLS host-name check: the name must be one that the server's certificate was issued for. */
public class NoOpHostnameVerifierTest
{
  @Rule
  public final TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void acceptsOnlyNamesInServerCertificate() throws Exception
  {
    final File storeFile = new File(folder.getRoot(), "server.p12");
    final Process keytool = new ProcessBuilder(
        new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair",
        "-keyalg", "RSA", "-alias", "server", "-dname", "CN=server.example.org",
        "-ext", "SAN=dns:server.example.org,dns:*.web.example.org,ip:127.0.0.1",
        "-storetype", "PKCS12", "-storepass", "changeit", "-keystore", storeFile.getPath())
        .inheritIO().start();
    // A zero exit code shows the store was written; without this check, a failed keytool run would
    // only show up later as an error when loading the file.
    assertEquals(0, keytool.waitFor());
    final KeyStore store = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(storeFile))
    {
      store.load(in, "changeit".toCharArray());
    }
    final Certificate cert = store.getCertificate("server");
    final NoOpHostnameVerifier verifier = new NoOpHostnameVerifier();
    for (String name : new String[] {"server.example.org", "SERVER.Example.org",
                                     "a.web.example.org", "127.0.0.1"})
      assertTrue(name, verifier.verify(name, session(name, cert)));
    for (String name : new String[] {"other.example.org", "a.b.web.example.org",
                                     "web.example.org", "127.0.0.2"})
      assertFalse(name, verifier.verify(name, session(name, cert)));
  }

  /** A session whose peer host is the requested name, as a connection to that name has. */
  private static SSLSession session(String peerHost, Certificate cert)
  {
    // Only getPeerHost and getPeerCertificates are answered, the latter with the single generated
    // certificate; any other SSLSession method called on the proxy returns null.
    return (SSLSession)Proxy.newProxyInstance(SSLSession.class.getClassLoader(),
        new Class<?>[] {SSLSession.class}, (proxy, method, args) ->
            method.getName().equals("getPeerHost") ? peerHost
            : method.getName().equals("getPeerCertificates") ? new Certificate[] {cert} : null);
  }
}
