/*
 * Runs the manager program through SystemRig. The help and version words must print and exit with
 * 0. A manager started by startManager must exit with 0 once a second run with -tchans -v asks the
 * event channels to stop. That second run's output must show the acknowledgement and the channels'
 * end.
 */
package com.fendalia.trinetwatch.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fendalia.trinetwatch.SystemRig;
import org.junit.Rule;
import org.junit.Test;

/** The manager: its help and version words, hosting the event channels, and terminate mode. */
public class RunTest
{
  @Rule
  public final SystemRig rig = new SystemRig();

  @Test
  public void helpAndVersionWords() throws Exception
  {
    final SystemRig.Proc help = rig.start(Run.class.getName(), "help");
    assertEquals(Integer.valueOf(0), help.exitCode(30000));
    assertTrue(help.output(), help.output().contains("-tall"));
    final SystemRig.Proc ver = rig.start(Run.class.getName(), "version");
    assertEquals(Integer.valueOf(0), ver.exitCode(30000));
    assertTrue(ver.output(), ver.output().contains("Version 1.0"));
  }

  @Test
  public void hostsChannelsUntilTerminated() throws Exception
  {
    final SystemRig.Proc manager = rig.startManager();
    // -tchans addresses the event channels, and -v prints the messages checked below.
    final SystemRig.Proc term = rig.start(Run.class.getName(), "-c", "conf/snwManager.ini",
                                                               "-tchans", "-v");
    // The terminate run gets a longer wait than the others.
    assertEquals(term.output(), Integer.valueOf(0), term.exitCode(60000));
    assertTrue(term.output(), term.output().contains(
                         "Received terminate-acknowledge message from event channels"));
    assertTrue(term.output(), term.output().contains("Event channels terminated"));
    // The hosting manager must then exit with 0 on its own.
    assertEquals(Integer.valueOf(0), manager.exitCode(30000));
  }
}
