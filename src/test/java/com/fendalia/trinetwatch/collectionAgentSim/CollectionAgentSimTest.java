package com.fendalia.trinetwatch.collectionAgentSim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fendalia.trinetwatch.SystemRig;
import com.fendalia.trinetwatch.common.EvtChSupplier;
import com.fendalia.trinetwatch.manager.Run;
import com.fendalia.trinetwatch.server.Server;
import com.fendalia.trinetwatch.server.gui_acceptor.GUIAcceptorHelper;
import com.fendalia.trinetwatch.server.gui_services.GUIServices;
import com.fendalia.trinetwatch.server.gui_services.GUIServicesHelper;
import com.veltania.CORBA.ORB;
import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Properties;
import java.util.function.Supplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The collection agent simulator, started as the README says (with the manager's channels and
 * the server where the result shows at the server).
 */
public class CollectionAgentSimTest
{
  private static final String CASIM = CollectionAgentSim.class.getName();

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();
  private SystemRig rig;

  @Before
  public void setUp() throws Exception
  {
    rig = new SystemRig(tmp.getRoot());
  }

  @After
  public void tearDown()
  {
    rig.close();
  }

  /** Job 15: -v, and CASim.conf names the log directory and the stations ini it reads. */
  @Test
  public void versionAndStartupFiles() throws Exception
  {
    final SystemRig.Proc ver = rig.start(CASIM, "-v");
    assertEquals(Integer.valueOf(0), ver.exitCode(30000));
    assertTrue(ver.output(), ver.output().contains("Collection Agent Sim version:  1.09"));

    // the stations ini ends inside a station's entries: the run stops before joining channels
    Files.write(rig.file("conf/CASimStations.ini").toPath(),
                "[XX-STA1]\n  dynamicParam = UsageLevel,".getBytes(StandardCharsets.US_ASCII));
    final SystemRig.Proc sim = rig.start(CASIM, "-c", "conf/CASim.conf");
    assertEquals(Integer.valueOf(1), sim.exitCode(30000));
    final String log = new String(Files.readAllBytes(rig.file("run/log/CASim.log").toPath()),
                                  StandardCharsets.UTF_8);
    assertTrue(log, log.contains("Unexpected end of file at line 2"));
  }

  /**
   * Job 16: the server gathers the simulator's stations with their static parameters, takes its
   * dynamic-parameter passes and ID messages; USAGE_CHANGE and the console word "s" show there.
   */
  @Test
  public void stationsAndParametersReachServer() throws Exception
  {
    // the server asks again for missing static parameters after a second, not 30 s
    final Path nsiConf = rig.file("conf/NSI.conf").toPath();
    Files.write(nsiConf, "staticParamsNap=1\n".getBytes("US-ASCII"), StandardOpenOption.APPEND);
    rig.startManager();
    final SystemRig.Proc server = rig.start(Server.class.getName(), "-c", "conf/NSI.conf");
    final File iorFile = rig.file("run/gui_acceptor_ior.ref");
    assertTrue(server.output(), SystemRig.waitForFile(iorFile, 30000));
    assertTrue(waitUntil(() -> iorFile.length() > 0));
    final SystemRig.Proc sim = rig.start(CASIM, "-c", "conf/CASim.conf");
    assertTrue(sim.output(), sim.waitFor("Enter \"s\"", 30000));

    final org.omg.CORBA.ORB clientOrb = org.omg.CORBA.ORB.init(new String[0], null);
    final ORB chOrb = channelOrb();
    try
    {
      final GUIServices gs = GUIServicesHelper.narrow(clientOrb.string_to_object(
          GUIAcceptorHelper.narrow(clientOrb.string_to_object(
              new String(Files.readAllBytes(iorFile.toPath()), "US-ASCII").trim()))
                                                           .newConnection("casimTest")));
      assertTrue(waitUntil(() -> gs.getStationInfo("XX-STA1")
                                   .contains("\"Location\":\"Northfield\";\"Sensor\":\"Broadband\"")));
      assertTrue(waitUntil(() -> gs.getStationSnapshot("XX-STA1", 0).contains(
                                   "DataLatency\":\"12\"")));
      assertTrue(gs.getAgentNames(true), gs.getAgentNames(true).contains("Simulator;CASim"));
      assertTrue(gs.getStationSnapshot("XX-STA1", 0).contains("\"Usage Level\":\"Operational\""));

      new EvtChSupplier(chOrb, "LevChangeEventService").push("USAGE_CHANGE:XX-STA1:1");
      assertTrue(waitUntil(() -> gs.getStationSnapshot("XX-STA1", 0).contains(
                                   "\"Usage Level\":\"Offline\"")));

      try(OutputStream in = sim.process.getOutputStream())
      {
        in.write("s\n".getBytes("US-ASCII"));
      }
      assertTrue(waitUntil(() -> gs.getAllStationsSnapshot(0).contains("XX-D00:") &&
                                 gs.getStationInfo("XX-D00").contains(
                                   "\"Name\":\"Dynamically Created Test Station 0\"")));
      gs.disconnect();
    }
    finally
    {
      chOrb.shutdown(false);
      clientOrb.shutdown(false);
    }
  }

  /** Job 17: the console word "terminate", and a terminate message answered with TERM_CA_ACK. */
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
    assertEquals(Integer.valueOf(0), sim1.exitCode(15000));
    assertTrue(sim1.output(), sim1.output().contains("CASim:  Correct exit."));

    final SystemRig.Proc sim2 = rig.start(CASIM, "-c", "conf/CASim.conf");
    assertTrue(sim2.output(), sim2.waitFor("Enter \"s\"", 30000));
    final SystemRig.Proc term = rig.start(Run.class.getName(), "-c", "conf/snwManager.ini",
                                                               "-tca", "-v");
    assertEquals(term.output(), Integer.valueOf(0), term.exitCode(30000));
    assertTrue(term.output(), term.output().contains(
                       "Received terminate-acknowledge message from collection agents"));
    assertEquals(Integer.valueOf(0), sim2.exitCode(15000));
  }

  /** An ORB on the rig's event channels, made as the programs make it. */
  private ORB channelOrb()
  {
    final Properties props = new Properties();
    props.setProperty("org.omg.CORBA.ORBClass", "com.veltania.CORBA.ORB");
    props.setProperty("ooc.config", rig.file("conf/orb.config").getPath());
    props.setProperty("ooc.boa.host", "127.0.0.1");
    return (ORB)org.omg.CORBA.ORB.init(new String[0], props);
  }

  /** Polls the condition for up to 15 s. */
  private static boolean waitUntil(Supplier<Boolean> cond) throws InterruptedException
  {
    for(long end=System.currentTimeMillis()+15000; !cond.get(); Thread.sleep(200))
      if(System.currentTimeMillis() > end)
        return false;
    return true;
  }
}
