/*
 * Starts the server as a separate process with various settings and checks what it prints, how it
 * exits, and what a GUI client sees. One test covers the version option and another the ways a
 * start is stopped. A third walks every GUIServices operation against a running server fed by the
 * collection-agent simulator. The last edits the configuration files while the server polls them.
 * The rule is per method, so each test gets a fresh rig.
 */
package com.fendalia.trinetwatch.server;

import static com.fendalia.trinetwatch.SystemRig.waitFor;
import static com.fendalia.trinetwatch.SystemRig.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fendalia.trinetwatch.SystemRig;
import com.fendalia.trinetwatch.server.gui_acceptor.GUIAcceptor;
import com.fendalia.trinetwatch.server.gui_services.GUIServices;
import org.junit.Rule;
import org.junit.Test;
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
  public final SystemRig rig = new SystemRig();

  /** "-v" prints the version line and ends. */
  @Test
  public void versionOption() throws Exception
  {
    final SystemRig.Proc proc = rig.start(SERVER, "-c", "conf/NSI.conf", "-v");
    assertEquals(Integer.valueOf(0), proc.exitCode(30000));
    assertEquals("SeisNetWatch Server, Version 1.74", proc.output().trim());
  }

  /** A bad setting, a missing stations file, a broken rule-set file or an IOR file that can't be
   * written stops the start. */
  @Test
  public void badSettingsOrFilesStopTheStart() throws Exception
  {
    // The first two failures happen before any channel is needed, so no manager is started for
    // them.
    SystemRig.Proc proc = rig.start(SERVER, "-c", "conf/NSI.conf", "-S", "conf/none.ini");
    // A stopped start still exits with 0; only the printed message tells the cause.
    assertEquals(Integer.valueOf(0), proc.exitCode(30000));
    assertTrue(proc.output(),
               proc.output().contains("Ruleset file or stations file can not be found"));

    // The block opened here is never closed.
    rig.write("conf/broken.ini", "[Usages]\n  Offline\n  {\n");
    proc = rig.start(SERVER, "-c", "conf/NSI.conf", "-R", "conf/broken.ini");
    assertEquals(Integer.valueOf(0), proc.exitCode(30000));
    assertTrue(proc.output(), proc.output().contains("Error reading configuration files"));

    // the channels are joined, but the IOR file can't be written: the server shuts down
    rig.startManager();
    // From here the manager runs, because writing the IOR file comes only after the channels are
    // joined; 60 s allows for that.
    proc = rig.start(SERVER, "-c", "conf/NSI.conf", "--guiAcceptorIORFile", "run/none/ior.ref");
    assertEquals(proc.output(), Integer.valueOf(0), proc.exitCode(60000));
    assertTrue(proc.output(), proc.output().contains("Error registering CORBA services"));

    // A non-numeric inactivityTimeout is rejected while the settings file is read, so no IOR file
    // is written.
    rig.append("conf/NSI.conf", "\ninactivityTimeout=soon\n");
    proc = rig.start(SERVER, "-c", "conf/NSI.conf");
    assertEquals(Integer.valueOf(0), proc.exitCode(30000));
    assertTrue(proc.output(), proc.output().contains(
            "Error in '.conf' file (\"conf/NSI.conf\"):  Bad value for \"inactivityTimeout\""));
    assertFalse(rig.file("run/gui_acceptor_ior.ref").exists());
  }

  /**
   * The server joins the channels and writes the GUIAcceptor IOR file; a GUI client
   * that reads it gets a GUIServices, and all 29 operations answer from the server's tables (the
   * shipped rule set and stations, the settings, and what the collection agent sent); a
   * disconnected or idle client is swept.
   */
  @Test
  public void servesGuiClients() throws Exception
  {
    // programName and generalHelpString are read back below by getNSIVersionString and
    // getHelpString.
    rig.append("conf/NSI.conf", "\nprogramName=TestNet\ngeneralHelpString=Ask the operator\n");
    rig.startManager();
    // -n sets the name getServerName returns, and -i 2 sets the 2 s inactivity timeout that the
    // sweep at the end relies on.
    final GUIAcceptor acceptor = rig.guiAcceptor(
        rig.start(SERVER, "-c", "conf/NSI.conf", "-n", "Test server", "-i", "2", "-s", "1"));
    rig.start(AGENT, "-c", "conf/CASim.conf");
    final GUIServices gs = rig.connectGui(acceptor, "client1");
    final String st = "XX-STA1";
    final LongHolder minTime = new LongHolder();
    final LongHolder maxTime = new LongHolder();
    final IntHolder numVals = new IntHolder();
    //wait for the agent's static and dynamic parameters
    assertTrue("no parameters from the agent", waitUntil(20000, () -> {
      // Fills the holders with the oldest and newest value times and the count; at least two
      // values are needed for minTime < maxTime to be a real check.
      gs.getParameterInformation(st, "DataLatency", minTime, maxTime, numVals);
      return numVals.value >= 2 && gs.getStationInfo(st).contains("Sensor");
    }));
    assertTrue(minTime.value < maxTime.value);

    // Each level reads name:number, a second number, then the quoted help text, lowest level
    // number first.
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
    // The backreference \1 requires the Performance value to repeat after the comma.
    assertMatches("\\d+;XX-STA1;\"Performance\":\"(\\w+)\",\\1;\"Usage Level\":\"Operational\";.*",
                                                                                       update);
    // Parameters are labelled with the agent's installation, host, type and name from its ID
    // message, then the value and its rating.
    assertTrue(update, update.contains(";\"[Test installation;Test host;Simulator;CASim]: " +
                                                                 "DataLatency\":\"12\",Good"));
    assertMatches("\\d+;XX-STA1.*", gs.getStationChgdParams(st, 0));
    assertEquals("\"Group\",\"Network\",\"Agent\",\"Performance\",\"Votable\"",
                                                                      gs.getPropertyList());
    assertEquals("36;\"Broadband\",\"North\",\"South\",\"StrongMotion\"",
                                                              gs.getPropValuesList("Group"));
    assertEquals("36;\"XX\",\"YY\"", gs.getPropValuesList("Network"));
    // Group subsets follow the stations' group entries, and the XX network holds the stations
    // whose names begin XX.
    assertEquals("XX-STA1,YY-STA3", gs.getSubsetStationsList("Group", 0, "North"));
    assertEquals("XX-STA1,XX-STA2", gs.getSubsetStationsList("Network", 0, "XX"));
    assertEquals("-92;\"Good\",\"Fair\",\"Bad\",\"Unknown\"",
                                                        gs.getPropValuesList("Performance"));
    // A Votable value pairs a status level with a parameter name.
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
    // Snapshots take a time in whole seconds since the epoch.
    final int now = (int)(System.currentTimeMillis() / 1000);
    assertMatches("XX-STA1;\"Performance\":\"(\\w+)\",\\1;\"Usage Level\":\"Operational\";.*" +
                  "DataLatency\":\"12\",Good.*", gs.getStationSnapshot(st, now));
    assertMatches(STATIONS_RE, gs.getAllStationsSnapshot(now));
    // disconnect ends the first client, which the sweep check below must then reject.
    gs.disconnect();

    //the disconnected client and an idle one (over the 2 s inactivity timeout) are swept:
    final GUIServices idle = rig.connectGui(acceptor, "client2");
    // 5 s exceeds the 2 s timeout, leaving margin for the sweep to run.
    Thread.sleep(5000);
    for(GUIServices swept : new GUIServices[] {gs, idle})
    {
      try
      {
        // A swept client's object no longer exists, so any call throws OBJECT_NOT_EXIST; a reply
        // means the client was kept.
        swept.getServerName();
        fail("client not swept");
      }
      catch(OBJECT_NOT_EXIST ex) {}
    }
  }

  /**
   * Changed rule-set and stations files are re-read while the server runs; a broken
   * stations file leaves the tables as they were.
   */
  @Test
  public void rereadsChangedFiles() throws Exception
  {
    // A 200 ms polling interval lets the edits below be picked up within the waits.
    rig.append("conf/NSI.conf", "\nconfigFilePollingIntervalMS=200\n");
    rig.startManager();
    final SystemRig.Proc server = rig.start(SERVER, "-c", "conf/NSI.conf", "-C", "WARNING");
    final GUIServices gs = rig.connectGui(server, "c");
    assertEquals("36;\"XX\",\"YY\"", gs.getPropValuesList("Network"));

    // ZZ-STA5 has no network entry, so the new ZZ network comes from its name; with no agent data
    // it reads Unknown,Undefined.
    rig.append("conf/stations_info.ini", "\n[ZZ-STA5]\n  longName = \"Station Five\"\n" +
               "  helpString = \"Call the site\"\n  ruleSet = DefaultRuleSet\n  group = North\n");
    // Adds a Temperature parameter with a help string to the rule set.
    rig.append("conf/ruleset.ini", "\n  Temperature\n  {\n" +
               "    helpString = \"Vault temperature\"\n" +
               "    Normal\n    {\n      Good >= 0\n    }\n  }\n");
    assertEquals("36;\"XX\",\"YY\",\"ZZ\"",
                 waitFor(() -> gs.getPropValuesList("Network"), "36;\"XX\",\"YY\",\"ZZ\""));
    assertMatches("\\d+;" + STATIONS_RE + ";ZZ-STA5:Unknown,Undefined", gs.getAllStationsUpdate(0));
    assertEquals("XX-STA1,YY-STA3,ZZ-STA5", gs.getSubsetStationsList("Group", 0, "North"));
    assertEquals("Call the site", gs.getStationHelpString("ZZ-STA5"));
    assertEquals("Vault temperature",
                 waitFor(() -> gs.getParameterHelpString("Temperature"), "Vault temperature"));

    // The replacement stations file names an unknown rule set and is refused as a whole, so the
    // five stations read before remain.
    rig.write("conf/stations_info.ini", "[QQ-STA9]\n  ruleSet = NoSuchRuleSet\n");
    assertTrue(server.output(), server.waitFor("Error in modified file", 10000));
    assertMatches("\\d+;" + STATIONS_RE + ";ZZ-STA5:Unknown,Undefined", gs.getAllStationsUpdate(0));
  }

  /**
   * String.matches needs the pattern to cover the whole string, and the actual string is used as
   * the failure message.
   */
  private static void assertMatches(String regex, String actual)
  {
    assertTrue(actual, actual.matches(regex));
  }
}
