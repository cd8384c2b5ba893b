/*
 * Starts CollectionAgentSim as its own JVM under SystemRig, beside the manager's channels and, in
 * one test, the server. Results are checked through exit codes, the simulator's log and output,
 * the server's GUI view, and console words written to its stdin. The prompt line marks the
 * simulator ready before any test drives it. CASim.conf's file paths resolve against the rig's
 * working directory.
 */
package com.fendalia.trinetwatch.collectionAgentSim;

import static com.fendalia.trinetwatch.SystemRig.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fendalia.trinetwatch.SystemRig;
import com.fendalia.trinetwatch.manager.Run;
import com.fendalia.trinetwatch.server.Server;
import com.fendalia.trinetwatch.server.gui_services.GUIServices;
import java.io.OutputStream;
import org.junit.Rule;
import org.junit.Test;

/**
 * The collection agent simulator, started as the README says (with the manager's channels and
 * the server where the result shows at the server).
 */
public class CollectionAgentSimTest
{
  private static final String CASIM = CollectionAgentSim.class.getName();

  @Rule
  public final SystemRig rig = new SystemRig();

  /** -v, and CASim.conf names the log directory and the stations ini it reads. */
  @Test
  public void versionAndStartupFiles() throws Exception
  {
    final SystemRig.Proc ver = rig.start(CASIM, "-v");
    // -v prints the version line and exits 0.
    assertEquals(Integer.valueOf(0), ver.exitCode(30000));
    assertTrue(ver.output(), ver.output().contains("Collection Agent Sim version:  1.09"));

    // the stations ini ends before an entry's name: the run stops before joining channels
    rig.write("conf/CASimStations.ini", "[XX-STA1]\n  dynamicParam =");
    final SystemRig.Proc sim = rig.start(CASIM, "-c", "conf/CASim.conf");
    assertEquals(Integer.valueOf(1), sim.exitCode(30000));
    // The log is read after the exit, so the parse error has been written by then; the path shows
    // where CASim.conf puts the log.
    final String log = rig.read("run/log/CASim.log");
    assertTrue(log, log.contains("Unexpected end of file at line 2"));
  }

  /**
   * The server gathers the simulator's stations with their static parameters, takes its
   * dynamic-parameter passes and ID messages; USAGE_CHANGE and the console word "s" show there.
   */
  @Test
  public void stationsAndParametersReachServer() throws Exception
  {
    // the server asks again for missing static parameters after a second, not 30 s
    rig.append("conf/NSI.conf", "staticParamsNap=1\n");
    rig.startManager();
    // The server reads NSI.conf at start, so the append above must come before this line.
    final SystemRig.Proc server = rig.start(Server.class.getName(), "-c", "conf/NSI.conf");
    rig.waitForIor(server);
    final SystemRig.Proc sim = rig.start(CASIM, "-c", "conf/CASim.conf");
    // The simulator prints this prompt once it is ready for console words.
    assertTrue(sim.output(), sim.waitFor("Enter \"s\"", 30000));

    final GUIServices gs = rig.connectGui(server, "casimTest");
    // Static parameters arrive at the server as quoted name and value pairs joined by ';'.
    assertTrue(waitUntil(15000, () -> gs.getStationInfo("XX-STA1")
                                 .contains("\"Location\":\"Northfield\";\"Sensor\":\"Broadband\"")));
    assertTrue(waitUntil(15000, () -> gs.getStationSnapshot("XX-STA1", 0).contains(
                                 "DataLatency\":\"12\"")));
    assertTrue(gs.getAgentNames(true), gs.getAgentNames(true).contains("Simulator;CASim"));
    assertTrue(gs.getStationSnapshot("XX-STA1", 0).contains("\"Usage Level\":\"Operational\""));

    // The message goes through the manager's channel to the simulator, which sets UsageLevel to 1;
    // the server shows that value as Offline.
    rig.push("LevChangeEventService", "USAGE_CHANGE:XX-STA1:1");
    assertTrue(waitUntil(15000, () -> gs.getStationSnapshot("XX-STA1", 0).contains(
                                 "\"Usage Level\":\"Offline\"")));

    // Closing the stream after writing also ends the program's input, so only one console write is
    // possible per program.
    try(OutputStream in = sim.process.getOutputStream())
    {
      in.write("s\n".getBytes("US-ASCII"));
    }
    // The console word s makes the simulator create station XX-D00 with the shown Name.
    assertTrue(waitUntil(15000, () -> gs.getAllStationsSnapshot(0).contains("XX-D00:") &&
                               gs.getStationInfo("XX-D00").contains(
                                 "\"Name\":\"Dynamically Created Test Station 0\"")));
    gs.disconnect();
  }

  /** The console word "terminate", and a terminate message answered with TERM_CA_ACK. */
  @Test
  public void stopsOnTerminate() throws Exception
  {
    rig.startManager();
    final SystemRig.Proc sim1 = rig.start(CASIM, "-c", "conf/CASim.conf");
    assertTrue(sim1.output(), sim1.waitFor("Enter \"s\"", 30000));
    try(OutputStream in = sim1.process.getOutputStream())
    {
      in.write("terminate\n".getBytes("US-ASCII"));
    }
    // The console word terminate ends the simulator with exit 0.
    assertEquals(Integer.valueOf(0), sim1.exitCode(15000));
    assertTrue(sim1.output(), sim1.output().contains("CASim:  Correct exit."));

    final SystemRig.Proc sim2 = rig.start(CASIM, "-c", "conf/CASim.conf");
    assertTrue(sim2.output(), sim2.waitFor("Enter \"s\"", 30000));
    // The manager's program with -tca sends the terminate message to the collection agents and
    // exits 0 once their acknowledgement arrives.
    final SystemRig.Proc term = rig.start(Run.class.getName(), "-c", "conf/snwManager.ini",
                                                               "-tca", "-v");
    assertEquals(term.output(), Integer.valueOf(0), term.exitCode(30000));
    assertTrue(term.output(), term.output().contains(
                       "Received terminate-acknowledge message from collection agents"));
    // sim2 ends on the channel message alone, with no console word.
    assertEquals(Integer.valueOf(0), sim2.exitCode(15000));
  }
}
