package com.fendalia.trinetwatch.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fendalia.trinetwatch.SystemRig;
import com.fendalia.trinetwatch.server.gui_acceptor.GUIAcceptor;
import com.fendalia.trinetwatch.server.gui_acceptor.GUIAcceptorHelper;
import com.fendalia.trinetwatch.server.gui_services.GUIServices;
import com.fendalia.trinetwatch.server.gui_services.GUIServicesHelper;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.omg.CORBA.IntHolder;
import org.omg.CORBA.LongHolder;
import org.omg.CORBA.OBJECT_NOT_EXIST;

/**
 * The server started as the README says: its version option and settings, reading the rule-set
 * and stations files (and re-reading them), joining the event channels and serving GUI clients
 * through the GUIAcceptor IOR file.
 */
public class ServerRunTest
{
  private static final String SERVER = Server.class.getName();
  private static final String AGENT =
                        "com.fendalia.trinetwatch.collectionAgentSim.CollectionAgentSim";
  /** One entry per station of conf/stations_info.ini: "name:status,usage". */
  private static final String STATIONS_RE =
                      "XX-STA1:\\w+,\\w+;XX-STA2:\\w+,\\w+;YY-STA3:\\w+,\\w+;YY-STA4:\\w+,\\w+";

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();
  private SystemRig rig;
  private org.omg.CORBA.ORB clientOrb;

  @Before
  public void setUp() throws Exception
  {
    rig = new SystemRig(tmp.getRoot());
  }

  @After
  public void tearDown()
  {
    if(clientOrb != null)
      clientOrb.shutdown(false);
    rig.close();
  }

  /** Job 4: "-v" prints the version line and ends. */
  @Test
  public void versionOption() throws Exception
  {
    final SystemRig.Proc proc = rig.start(SERVER, "-c", "conf/NSI.conf", "-v");
    assertEquals(Integer.valueOf(0), proc.exitCode(30000));
    assertEquals("SeisNetWatch Server, Version 1.74", proc.output().trim());
  }

  /** A bad setting, a missing stations file or a broken rule-set file stops the start. */
  @Test
  public void badSettingsOrFilesStopTheStart() throws Exception
  {
    SystemRig.Proc proc = rig.start(SERVER, "-c", "conf/NSI.conf", "-S", "conf/none.ini");
    assertEquals(Integer.valueOf(0), proc.exitCode(30000));
    assertTrue(proc.output(),
               proc.output().contains("Ruleset file or stations file can not be found"));

    Files.write(rig.file("conf/broken.ini").toPath(), "[Usages]\n  Offline\n  {\n".getBytes());
    proc = rig.start(SERVER, "-c", "conf/NSI.conf", "-R", "conf/broken.ini");
    assertEquals(Integer.valueOf(0), proc.exitCode(30000));
    assertTrue(proc.output(), proc.output().contains("Error reading configuration files"));

    append("conf/NSI.conf", "inactivityTimeout=soon");
    proc = rig.start(SERVER, "-c", "conf/NSI.conf");
    assertEquals(Integer.valueOf(0), proc.exitCode(30000));
    assertTrue(proc.output(), proc.output().contains(
            "Error in '.conf' file (\"conf/NSI.conf\"):  Bad value for \"inactivityTimeout\""));
    assertFalse(rig.file("run/gui_acceptor_ior.ref").exists());
  }

  /**
   * Jobs 6 and 9: the server joins the channels and writes the GUIAcceptor IOR file; a GUI client
   * that reads it gets a GUIServices, and all 29 operations answer from the server's tables (the
   * shipped rule set and stations, the settings, and what the collection agent sent); a
   * disconnected or idle client is swept.
   */
  @Test
  public void servesGuiClients() throws Exception
  {
    append("conf/NSI.conf", "programName=TestNet\ngeneralHelpString=Ask the operator");
    rig.startManager();
    rig.start(SERVER, "-c", "conf/NSI.conf", "-n", "Test server", "-i", "2", "-s", "1");
    final GUIAcceptor acceptor = acceptor();
    rig.start(AGENT, "-c", "conf/CASim.conf");
    final GUIServices gs = GUIServicesHelper.narrow(
                               clientOrb.string_to_object(acceptor.newConnection("client1")));
    final String st = "XX-STA1";
    final LongHolder minTime = new LongHolder();
    final LongHolder maxTime = new LongHolder();
    final IntHolder numVals = new IntHolder();
    for(long end=System.currentTimeMillis()+20000;
        numVals.value < 2 || !gs.getStationInfo(st).contains("Sensor"); Thread.sleep(200))
    {  //wait for the agent's static and dynamic parameters
      assertTrue("no parameters from the agent", System.currentTimeMillis() < end);
      gs.getParameterInformation(st, "DataLatency", minTime, maxTime, numVals);
    }
    assertTrue(minTime.value < maxTime.value);

    assertEquals("Undefined:0,8421504,\"Usage level not known\";" +
                 "Offline:1,16762880,\"Station switched off\";" +
                 "Maintenance:3,255,\"Station under maintenance\";" +
                 "Operational:4,65280,\"Station in normal use\"", gs.getUsageLevelTable());
    assertEquals("Unknown:0,8421504,\"No status available\";" +
                 "Bad:1,16711680,\"Station needs attention\";" +
                 "Fair:2,16776960,\"Station degraded\";" +
                 "Good:3,65280,\"Station working well\"", gs.getStatusLevelTable());
    assertMatches("\\d+;" + STATIONS_RE, gs.getAllStationsUpdate(0));
    assertMatches("\\d+;" + STATIONS_RE, gs.getExtendedAllStationsUpdate(0));
    assertEquals("XX-STA1;\"Name\":\"Station One\";" +
                 "\"Group(s)\":\"\\\"Broadband\\\", \\\"North\\\"\"" +
                 ";\"Location\":\"Northfield\";\"Sensor\":\"Broadband\"", gs.getStationInfo(st));
    final String update = gs.getStationUpdate(st, 0);
    assertMatches("\\d+;XX-STA1;\"Performance\":\"(\\w+)\",\\1;\"Usage Level\":\"Operational\";.*",
                                                                                       update);
    assertTrue(update, update.contains(";\"[Test installation;Test host;Simulator;CASim]: " +
                                                                 "DataLatency\":\"12\",Good"));
    assertMatches("\\d+;XX-STA1.*", gs.getStationChgdParams(st, 0));
    assertEquals("\"Group\",\"Network\",\"Agent\",\"Performance\",\"Votable\"",
                                                                      gs.getPropertyList());
    assertEquals("36;\"Broadband\",\"North\",\"South\",\"StrongMotion\"",
                                                              gs.getPropValuesList("Group"));
    assertEquals("36;\"XX\",\"YY\"", gs.getPropValuesList("Network"));
    assertEquals("XX-STA1,YY-STA3", gs.getSubsetStationsList("Group", 0, "North"));
    assertEquals("XX-STA1,XX-STA2", gs.getSubsetStationsList("Network", 0, "XX"));
    assertEquals("-92;\"Good\",\"Fair\",\"Bad\",\"Unknown\"",
                                                        gs.getPropValuesList("Performance"));
    assertEquals("XX-STA1,YY-STA3", gs.getSubsetStationsList("Votable", 0, "Good;DataLatency"));
    assertMatches("\\d+;" + STATIONS_RE, gs.getSubsetStationsUpdate(0, "Agent", 0, "CASim"));
    assertEquals("Error:  Station name \"NOPE\" is invalid.  No station by this name exists.",
                                                     gs.setStationUsage("NOPE", "Offline"));
    assertEquals("Error:  Requested usage level \"Bogus\" is not a valid usage level name.",
                                                        gs.setStationUsage(st, "Bogus"));
    assertEquals("No usage-control change requested", gs.getUsageResult(st));
    assertEquals(-1, gs.getUsageTimeout(st));
    assertEquals("TestNet Server, Version 1.74", gs.getNSIVersionString());
    assertMatches("\\w{3} \\d\\d \\d{4} \\d\\d:\\d\\d:\\d\\d \\w+", gs.getNSIStartTime());
    assertEquals("Ask the operator", gs.getHelpString());
    assertEquals("", gs.getStationHelpString(st));
    assertEquals("Age of the newest data in seconds", gs.getParameterHelpString("DataLatency"));
    assertEquals("Test server", gs.getServerName());
    assertMatches("\"12\",\\d+(;\"12\",\\d+)+", gs.getParameterHistory(st, "DataLatency", 0, 0));
    assertEquals("\"0\",Good;\"60\",Fair;\"600\",Bad", gs.getParameterCompSet(st, "DataLatency"));
    assertEquals("\"CASim\"", gs.getAgentNames(false));
    assertEquals("\"Test installation;Test host;Simulator;CASim\"", gs.getAgentNames(true));
    assertTrue(gs.getAgentInfo("CASim", 0).startsWith(
                                           "\"version\"=\"1.09\";\"type\"=\"Simulator\""));
    assertMatches("\\d+", gs.getSameStatusSubsets(0, "Good"));
    final int now = (int)(System.currentTimeMillis() / 1000);
    assertMatches("XX-STA1;\"Performance\":\"(\\w+)\",\\1;\"Usage Level\":\"Operational\";.*" +
                  "DataLatency\":\"12\",Good.*", gs.getStationSnapshot(st, now));
    assertMatches(STATIONS_RE, gs.getAllStationsSnapshot(now));
    gs.disconnect();

    //the disconnected client and an idle one (over the 2 s inactivity timeout) are swept:
    final GUIServices idle = GUIServicesHelper.narrow(
                               clientOrb.string_to_object(acceptor.newConnection("client2")));
    Thread.sleep(5000);
    for(GUIServices swept : new GUIServices[] {gs, idle})
    {
      try
      {
        swept.getServerName();
        fail("client not swept");
      }
      catch(OBJECT_NOT_EXIST ex) {}
    }
  }

  /**
   * Job 5: changed rule-set and stations files are re-read while the server runs; a broken
   * stations file leaves the tables as they were.
   */
  @Test
  public void rereadsChangedFiles() throws Exception
  {
    append("conf/NSI.conf", "configFilePollingIntervalMS=200");
    rig.startManager();
    final SystemRig.Proc server = rig.start(SERVER, "-c", "conf/NSI.conf", "-C", "WARNING");
    final GUIServices gs = GUIServicesHelper.narrow(
                               clientOrb().string_to_object(acceptor().newConnection("c")));
    assertEquals("36;\"XX\",\"YY\"", gs.getPropValuesList("Network"));

    append("conf/stations_info.ini", "[ZZ-STA5]\n  longName = \"Station Five\"\n" +
               "  helpString = \"Call the site\"\n  ruleSet = DefaultRuleSet\n  group = North");
    append("conf/ruleset.ini", "  Temperature\n  {\n    helpString = \"Vault temperature\"\n" +
               "    Normal\n    {\n      Good >= 0\n    }\n  }");
    waitForAnswer("36;\"XX\",\"YY\",\"ZZ\"", () -> gs.getPropValuesList("Network"));
    assertMatches("\\d+;" + STATIONS_RE + ";ZZ-STA5:Unknown,Undefined", gs.getAllStationsUpdate(0));
    assertEquals("XX-STA1,YY-STA3,ZZ-STA5", gs.getSubsetStationsList("Group", 0, "North"));
    assertEquals("Call the site", gs.getStationHelpString("ZZ-STA5"));
    waitForAnswer("Vault temperature", () -> gs.getParameterHelpString("Temperature"));

    Files.write(rig.file("conf/stations_info.ini").toPath(),
                                   "[QQ-STA9]\n  ruleSet = NoSuchRuleSet\n".getBytes());
    assertTrue(server.output(), server.waitFor("Error in modified file", 10000));
    assertMatches("\\d+;" + STATIONS_RE + ";ZZ-STA5:Unknown,Undefined", gs.getAllStationsUpdate(0));
  }

  /** Waits for the server to write the IOR file and returns the GUIAcceptor that it names. */
  private GUIAcceptor acceptor() throws Exception
  {
    final File iorFile = rig.file("run/gui_acceptor_ior.ref");
    String ior = "";
    for(long end=System.currentTimeMillis()+30000; !ior.startsWith("IOR:"); Thread.sleep(100))
    {
      assertTrue("no GUIAcceptor IOR file", System.currentTimeMillis() < end);
      if(iorFile.exists())
        ior = new String(Files.readAllBytes(iorFile.toPath()), StandardCharsets.US_ASCII).trim();
    }
    return GUIAcceptorHelper.narrow(clientOrb().string_to_object(ior));
  }

  /** The client ORB, made as the emailer and the client library make it. */
  private org.omg.CORBA.ORB clientOrb()
  {
    if(clientOrb == null)
      clientOrb = org.omg.CORBA.ORB.init(new String[0], null);
    return clientOrb;
  }

  private void append(String name, String lines) throws Exception
  {
    Files.write(rig.file(name).toPath(), ("\n" + lines + "\n").getBytes(StandardCharsets.UTF_8),
                                                                     StandardOpenOption.APPEND);
  }

  private static void waitForAnswer(String expected, java.util.concurrent.Callable<String> op)
                                                                               throws Exception
  {
    String answer = op.call();
    for(long end=System.currentTimeMillis()+10000; !answer.equals(expected); Thread.sleep(100))
    {
      if(System.currentTimeMillis() > end)
        assertEquals(expected, answer);
      answer = op.call();
    }
  }

  private static void assertMatches(String regex, String actual)
  {
    assertTrue(actual, actual.matches(regex));
  }
}
