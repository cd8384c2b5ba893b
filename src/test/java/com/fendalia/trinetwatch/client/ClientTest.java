/*
 * Runs ExampleViewer as a separate program, as a user would, and checks its exit code and printed
 * lines. The first test starts the manager and a server named TestNet, then connects twice:
 * through the IOR file named in Client.ini and through an HTTP URL behind basic login. The second
 * test runs with no server and checks the retry count and the failure exit.
 */
package com.fendalia.trinetwatch.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fendalia.trinetwatch.SystemRig;
import com.sun.net.httpserver.BasicAuthenticator;
import org.junit.Rule;
import org.junit.Test;

/** The base client, used as the README's example viewer uses it. */
public class ClientTest
{
  @Rule
  public final SystemRig rig = new SystemRig();

  @Test
  public void viewerConnectsThroughIorFileOrUrlWithLogin() throws Exception
  {
    rig.startManager();
    final SystemRig.Proc server = rig.start("com.fendalia.trinetwatch.server.Server",
                                            "-c", "conf/NSI.conf", "-n", "TestNet");
    // The viewer starts only after the IOR file exists, so its first attempt can succeed.
    rig.waitForIor(server);

    // Up to five attempts, half a second apart; exit 0 is ExampleViewer's success path.
    final SystemRig.Proc viewer = rig.start(ExampleViewer.class.getName(), "-c", "conf/Client.ini",
                                  "--maxConnAttempts", "5", "--connectionDelaySeconds", "0.5");
    assertEquals(viewer.output(), Integer.valueOf(0), viewer.exitCode(30000));
    assertTrue(viewer.output(), viewer.output().contains("Server name: TestNet"));
    // ";XX-STA1:" comes from the station list that the viewer prints.
    assertTrue(viewer.output(), viewer.output().contains(";XX-STA1:"));

    // the IOR file behind a URL that asks for a user name and password
    final String url = rig.serve("run/gui_acceptor_ior.ref", new BasicAuthenticator("snw") {
      // Only this user and password pass, so the URL viewer's success shows it sent the given
      // credentials.
      public boolean checkCredentials(String user, String pwd)
      {
        return user.equals("viewer") && pwd.equals("secret");
      }
    });
    // One attempt only: the URL fetch with login must work the first time.
    final SystemRig.Proc urlViewer = rig.start(ExampleViewer.class.getName(),
        "-c", "conf/Client.ini", "--maxConnAttempts", "1", "--GUIAcceptorRefFile", url,
        "--username", "viewer", "--password", "secret");
    assertEquals(urlViewer.output(), Integer.valueOf(0), urlViewer.exitCode(30000));
    assertTrue(urlViewer.output(), urlViewer.output().contains("Server name: TestNet"));
  }

  @Test
  public void wrongIorFileGivesErrorUntilRetryLimit() throws Exception
  {
    // No manager or server is started, and the ref file does not exist; the asserted messages must
    // still print with the console level at WARNING.
    final SystemRig.Proc viewer = rig.start(ExampleViewer.class.getName(), "-c", "conf/Client.ini",
        "--GUIAcceptorRefFile", "run/missing.ref", "--maxConnAttempts", "2",
        "--connectionDelaySeconds", "0.5", "--consoleLogLevel", "WARNING");
    // Exit 1 is ExampleViewer's no-connection path.
    assertEquals(viewer.output(), Integer.valueOf(1), viewer.exitCode(30000));
    final String out = viewer.output();
    assertTrue(out, out.contains("Error reading from \"run/missing.ref\""));
    // Attempts are counted from 1, so with a limit of 2 the (2) message appears and (3) never
    // does.
    assertTrue(out, out.contains("Failed attempt to connect to server (2)"));
    assertFalse(out, out.contains("Failed attempt to connect to server (3)"));
    assertTrue(out, out.contains("No connection to the server"));
  }
}
