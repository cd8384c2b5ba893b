/*
 * Runs the server as a separate process beside a manager and checks that terminate messages pushed
 * on the terminate channel stop it with exit code 0 and an acknowledgement on the same channel.
 * startServer must come first in each test: it starts the manager, subscribes to the channel
 * before launching the server, and hands the process back through a one-element array while
 * returning the captured messages.
 */
package com.fendalia.trinetwatch.server;

import static com.fendalia.trinetwatch.SystemRig.take;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fendalia.trinetwatch.SystemRig;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;

/** The server stops on a terminate message from the terminate channel and acknowledges it. */
public class ServerTerminateTest
{
  /** The first event channel of orb.config carries the terminate messages. */
  private static final String TERM_CH = "CaRequestEventService";

  @Rule
  public final SystemRig rig = new SystemRig();

  /** Starts the manager and a server (logging at INFO); the terminate channel's messages. */
  private List<String> startServer(SystemRig.Proc[] server) throws Exception
  {
    rig.startManager();
    // Listening before the server starts means the list is already collecting when the server
    // later sends TERM_SERVER_ACK.
    final List<String> termMsgs = rig.listen(TERM_CH);
    server[0] = rig.start(Server.class.getName(), "-c", "conf/NSI.conf", "-C", "INFO");
    // If the start line does not appear within 30 seconds, the test fails with the process output
    // as its message.
    assertTrue(server[0].output(), server[0].waitFor("Server started successfully", 30000));
    return termMsgs;
  }

  /** TERMINATE_SERVER stops the server, which answers TERM_SERVER_ACK. */
  @Test
  public void terminateServerMessageStopsServer() throws Exception
  {
    // A one-element array lets startServer hand back the process alongside the message list it
    // returns.
    final SystemRig.Proc[] server = new SystemRig.Proc[1];
    final List<String> termMsgs = startServer(server);
    rig.push(TERM_CH, "TERMINATE_SERVER");
    assertNotNull(take(termMsgs, "TERM_SERVER_ACK"));
    // exitCode waits up to 20 seconds, and 0 marks an orderly shutdown.
    assertEquals(Integer.valueOf(0), server[0].exitCode(20000));
  }

  /** With a site ID in orb.config only the terminate messages naming that site count. */
  @Test
  public void terminateMessageMustNameTheSite() throws Exception
  {
    // Appended before startServer so that the server has the site ID when it starts.
    rig.append("conf/orb.config", "terminateSiteID=SITE1\n");
    final SystemRig.Proc[] server = new SystemRig.Proc[1];
    final List<String> termMsgs = startServer(server);
    // While a site ID is set, both a message naming another site and one naming no site are
    // rejected.
    rig.push(TERM_CH, "TERMINATE_SERVER(SITE2)");
    rig.push(TERM_CH, "TERMINATE_SERVER");
    assertTrue(server[0].waitFor("Received terminate message with invalid site-ID", 10000));
    // A null exit code after one second shows the server is still running after the two rejected
    // messages.
    assertNull(server[0].exitCode(1000));
    rig.push(TERM_CH, "TERMINATE_SERVER(SITE1)");
    assertNotNull(take(termMsgs, "TERM_SERVER_ACK"));
    assertEquals(Integer.valueOf(0), server[0].exitCode(20000));
  }
}
