/*
 * Runs one server against the rig's event channels and drives it by pushing agent messages: static
 * and dynamic parameters, agent-ID messages and control-agent results. The test then reads the
 * effect back through a GUIServices client. Messages the server sends out are captured from the
 * CaRequestEventService and CtaMsgEventService channels and picked out with take. Each push is
 * handled asynchronously, so waitFor is given the text the test expects to see. The server, the
 * client and the captured lists are static and shared, so the tests keep to separate stations
 * wherever their state would clash.
 */
package com.fendalia.trinetwatch.server;

import static com.fendalia.trinetwatch.SystemRig.take;
import static com.fendalia.trinetwatch.SystemRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fendalia.trinetwatch.SystemRig;
import com.fendalia.trinetwatch.server.gui_services.GUIServices;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * The server working with the agents through the event channels: static and dynamic parameters,
 * agent information, usage control and same-status subsets, as a GUI client then sees them. One
 * server runs for all tests; the messages are pushed on the channels as the simulators push them,
 * and each test works on its own stations.
 */
public class ServerAgentsTest
{
  /**
   * Input channels: static-parameter and dynamic-parameter messages from collection agents, and
   * results from the control agent.
   */
  private static final String STAT_CH = "StatAgentEventService";
  private static final String DYN_CH = "DynAgentEventService";
  private static final String CTA_RESULT_CH = "CtaResultEventService";

  @ClassRule
  public static final SystemRig rig = new SystemRig();
  /**
   * Messages the server sends to the collection agent and to the control agent, as captured by
   * rig.listen.
   */
  private static List<String> caRequests, ctaMsgs;
  private static SystemRig.Proc server;
  private static GUIServices gui;

  @BeforeClass
  public static void startSystem() throws Exception
  {
    // Started first so that the channels exist for the captures and for the server to join.
    rig.startManager();
    // Listening before the server starts keeps its first requests, such as SP_GET_ALL, from being
    // lost.
    caRequests = rig.listen("CaRequestEventService");
    ctaMsgs = rig.listen("CtaMsgEventService");
    // -u Group,Network names the properties whose same-status subsets are reported, as
    // reportsSameStatusSubsets checks.
    server = rig.start(Server.class.getName(), "-c", "conf/NSI.conf", "-s", "1",
                       "-u", "Group,Network", "-U", "1", "-C", "WARNING");
    // The client connects as "test". The ID message that follows is pushed once for all tests:
    // until it arrives, an agent's DP_MSG parameters other than UsageLevel are not taken, as
    // dynamicParamMessageRules shows for NewAgent.
    gui = rig.connectGui(server, "test");
    // the collection agent's ID message (as CollectionAgentSim sends it on its first cycle)
    rig.push(DYN_CH, "ID_MSG:\"CASim\":\"version\"=\"1.09\";\"type\"=\"Simulator\";" +
                     "\"host\"=\"Test host\";\"installation\"=\"Test installation\"");
  }

  /** SP_GET_ALL, then SP_GET_STATION for the silent stations; SP_MSG fills a station. */
  @Test
  public void gathersStaticParameters() throws Exception
  {
    // XX-STA1 has had no SP_MSG yet, so the server follows SP_GET_ALL with a request for that
    // station by name.
    assertNotNull(take(caRequests, "SP_GET_ALL"));
    assertNotNull(take(caRequests, "SP_GET_STATION:XX-STA1"));
    // The fields are agent, station, parameter count, then name=value pairs split on ';'; the
    // count 2 matches the two pairs given.
    rig.push(STAT_CH, "SP_MSG:CASim:XX-STA1:2:Location=Northfield;Sensor=Broadband");
    final String info = waitFor(() -> gui.getStationInfo("XX-STA1"), "Broadband\"");
    // Station info quotes each name and each value and joins the pairs with ';'.
    assertTrue(info, info.contains("\"Location\":\"Northfield\";\"Sensor\":\"Broadband\""));
  }

  /** DP_MSG gives parameters, status level from the criteria and usage level; ID_MSG
   *  gives the agent's information; a DP_MSG for an unlisted station adds it. */
  @Test
  public void takesDynamicParametersAndAgentInfo() throws Exception
  {
    rig.push(DYN_CH, "DP_MSG:\"CASim\":XX-STA2:4:UsageLevel=4;DataLatency=90;" +
                     "ClockQuality=95;ChangingParamOne=1200");
    // getAllStationsUpdate lists each station as name:status,usage, and UsageLevel=4 shows as
    // Operational.
    final String all = waitFor(() -> gui.getAllStationsUpdate(0), "XX-STA2:Fair,Operational");
    assertTrue(all, all.contains("XX-STA2:Fair,Operational"));
    final String agent = gui.getAgentInfo("CASim", 0);
    assertTrue(agent, agent.contains("\"host\"=\"Test host\""));

    // ZZ-STA9 is not a known station, so this DP_MSG adds it with usage 3 (Maintenance); with no
    // rated parameter its status is Unknown.
    rig.push(DYN_CH, "DP_MSG:\"CASim\":ZZ-STA9:1:UsageLevel=3");
    final String all2 = waitFor(() -> gui.getAllStationsUpdate(0), "ZZ-STA9:Unknown,Maintenance");
    assertTrue(all2, all2.contains("ZZ-STA9:Unknown,Maintenance"));
    // Having added the station, the server asks the agent for its static parameters.
    assertNotNull(take(caRequests, "SP_GET_STATION:ZZ-STA9"));
  }

  /** Status levels follow the rule set's criteria for the station's usage level. */
  @Test
  public void statusLevelsFollowCriteria() throws Exception
  {
    // a station the agent adds gets DefaultRuleSet: ChangingParamOne.Normal while Operational
    // (Bad >= 0, Fair >= 1100, Good >= 1190) and ChangingParamOne.Relaxed under Maintenance
    final String[][] steps = {
      {"2:UsageLevel=4;ChangingParamOne=1099", "QQ-STA1:Bad,Operational"},
      {"1:ChangingParamOne=1100", "QQ-STA1:Fair,Operational"},
      {"1:ChangingParamOne=1190", "QQ-STA1:Good,Operational"},
      {"1:ChangingParamOne=1099", "QQ-STA1:Bad,Operational"},
      {"1:UsageLevel=3", "QQ-STA1:Fair,Maintenance"},
      {"1:ChangingParamOne=-5", "QQ-STA1:Unknown,Maintenance"},
    };
    // Each step is the DP_MSG tail and the entry expected after it. Traced: 1099 is below the Fair
    // bound of 1100, so Bad; 1100 reaches Fair; 1190 reaches Good; dropping back to 1099 gives Bad
    // again, so levels follow the latest value in both directions. UsageLevel=3 switches to the
    // Relaxed criteria, under which the same 1099 rates Fair. -5 is below the Bad bound of 0 and
    // matches no level, so Unknown.
    for(String[] step : steps)
    {
      rig.push(DYN_CH, "DP_MSG:\"CASim\":QQ-STA1:" + step[0]);
      final String all = waitFor(() -> gui.getAllStationsUpdate(0), step[1]);
      assertTrue(step[0] + " -> " + all, all.contains(step[1]));
    }
  }

  /** setStationUsage sends CTRL_MSG; the CTRL_RESULT replies show in the results. */
  @Test
  public void usageControlFollowsControlAgent() throws Exception
  {
    // An empty string means the request was accepted and sent on to the control agent.
    assertEquals("", gui.setStationUsage("XX-STA1", "Maintenance"));
    final String ctrlMsg = take(ctaMsgs, "CTRL_MSG:XX-STA1:");
    assertNotNull(ctrlMsg);
    // Split on ':', the message gives CTRL_MSG, the station, the request id and the usage level; 3
    // is Maintenance's number in the usage-level table. The id must be echoed in each CTRL_RESULT.
    final String[] fields = ctrlMsg.split(":");
    assertEquals(ctrlMsg, "3", fields[3]);
    final String id = fields[2];
    // ACK carries the level and a timeout of 20, which getUsageTimeout then reports.
    rig.push(CTA_RESULT_CH, "CTRL_RESULT:XX-STA1:" + id + ":CTASim:ACK:3:20");
    assertEquals("20", waitFor(() -> "" + gui.getUsageTimeout("XX-STA1"), "20"));
    rig.push(CTA_RESULT_CH, "CTRL_RESULT:XX-STA1:" + id + ":CTASim:DONE");
    assertEquals("Usage-control change successful",
                 waitFor(() -> gui.getUsageResult("XX-STA1"), "successful"));
    // DONE ends the request, so the timeout is back to -1, as it is when no request was made.
    assertEquals(-1, gui.getUsageTimeout("XX-STA1"));
  }

  /** Groups and networks whose stations share a status level are reported. */
  @Test
  public void reportsSameStatusSubsets() throws Exception
  {
    // Both stations go Bad, YY-STA3 through ChangingParamFour=0 and YY-STA4 through
    // ChangingParamOne=0, and their group StrongMotion and network YY are expected among the Bad
    // subsets.
    rig.push(DYN_CH, "DP_MSG:\"CASim\":YY-STA3:2:UsageLevel=4;ChangingParamFour=0");
    rig.push(DYN_CH, "DP_MSG:\"CASim\":YY-STA4:2:UsageLevel=4;ChangingParamOne=0");
    // Each entry reads ;"property",number,"value". waitFor is given both entries because the two
    // pushes are handled separately.
    final String bad = waitFor(() -> gui.getSameStatusSubsets(0, "Bad"),
                               ";\"Group\",0,\"StrongMotion\"", ";\"Network\",0,\"YY\"");
    assertTrue(bad, bad.contains(";\"Group\",0,\"StrongMotion\""));
    assertTrue(bad, bad.contains(";\"Network\",0,\"YY\""));
    // The same group is absent from the Good list.
    assertFalse(gui.getSameStatusSubsets(0, "Good").contains("StrongMotion"));
  }

  /** The same-status subsets list (-u) may name only the subsets; else the server won't start. */
  @Test
  public void sameStatusSubsetsMustBeKnown() throws Exception
  {
    // "group" differs from the property Group only in case and is refused. -G gives this server
    // its own IOR file so that the shared server's file is untouched, and the file's absence shows
    // the start stopped.
    final SystemRig.Proc badServer = rig.start(Server.class.getName(), "-c", "conf/NSI.conf",
                           "-u", "Group,group", "-G", "run/bad_server_ior.ref");
    // The refused start still exits with code 0, so the output message is what tells the failure
    // apart.
    assertEquals(Integer.valueOf(0), badServer.exitCode(20000));
    assertTrue(badServer.output(), badServer.output().contains(
                          "Invalid item in list for \"sameStatusSubsets\" parameter (group)"));
    assertFalse(rig.file("run/bad_server_ior.ref").exists());
  }

  /** SP_MSG parsing: its error paths, and a station that the agent adds with it. */
  @Test
  public void staticParamMessageRules() throws Exception
  {
    // Each message is paired with the warning that must appear in the server output: a count of 3
    // with only two pairs; a Location that differs from the one already held; a count that is not
    // a number; an unknown rule set; and a trailing item with no '='.
    final String[][] msgWarnings = {
      {"SP_MSG:CASim:YY-STA3:3:Location=Southport;Sensor=None", "The message received is not well"},
      {"SP_MSG:CASim:YY-STA3:1:Location=Elsewhere", "Can't add duplicate static parameter"},
      {"SP_MSG:CASim:YY-STA3:x:Sensor=StrongMotion", "Bad number format in static parameter"},
      {"SP_MSG:CASim:YY-STA3:1:ruleSet=NoSuchRuleSet", "Unable to match rule set"},
      {"SP_MSG:CASim:YY-STA3:1:Sensor=StrongMotion;extra", "Extra data after last expected"},
    };
    for(String[] msgWarning : msgWarnings)
    {
      rig.push(STAT_CH, msgWarning[0]);
      assertTrue(msgWarning[0], server.waitFor(msgWarning[1], 10000));
    }
    // the parameters before an error are kept; a differing repeat does not replace a value
    final String info = gui.getStationInfo("YY-STA3");
    // Location=Southport from the first message survives the later Location=Elsewhere.
    assertTrue(info, info.contains("\"Location\":\"Southport\";"));
    assertTrue(info, info.contains("\"Sensor\":\"StrongMotion\""));

    // a new station takes its long name and rule set from the message
    rig.push(STAT_CH, "SP_MSG:CASim:QQ-STA5:2:longName=Station Five;ruleSet=BasicK2RuleSet");
    // The test expects DataLatency=700 to rate Bad under the rule set the SP_MSG named.
    rig.push(DYN_CH, "DP_MSG:\"CASim\":QQ-STA5:2:UsageLevel=4;DataLatency=700");
    final String all = waitFor(() -> gui.getAllStationsUpdate(0), "QQ-STA5:Bad,Operational");
    assertTrue(all, all.contains("QQ-STA5:Bad,Operational"));
    // longName shows as the Name field.
    assertTrue(gui.getStationInfo("QQ-STA5").contains("\"Name\":\"Station Five\""));
  }

  /** DP_MSG and ID_MSG parsing: the agent must have sent its ID_MSG; the error paths. */
  @Test
  public void dynamicParamMessageRules() throws Exception
  {
    // before its ID_MSG an agent's DP_MSG counts only if it holds just the UsageLevel
    rig.push(DYN_CH, "DP_MSG:NewAgent:QQ-STA2:2:UsageLevel=4;ChangingParamOne=0");
    // NewAgent has sent no ID_MSG. Its first message carries a changing parameter and is not
    // taken, while this one, with only UsageLevel, is taken and gives Operational with no status.
    rig.push(DYN_CH, "DP_MSG:NewAgent:QQ-STA2:1:UsageLevel=4");
    String all = waitFor(() -> gui.getAllStationsUpdate(0), "QQ-STA2:Unknown,Operational");
    assertTrue(all, all.contains("QQ-STA2:Unknown,Operational"));

    // a count above the parameters given: those given are taken, with a warning
    rig.push(DYN_CH, "DP_MSG:\"CASim\":QQ-STA2:3:ChangingParamOne=1200;ChangingParamThree=1200");
    // Both given values count even though three were announced; 1200 on ChangingParamOne rates
    // Good, as in statusLevelsFollowCriteria where 1190 is already Good.
    all = waitFor(() -> gui.getAllStationsUpdate(0), "QQ-STA2:Good,Operational");
    assertTrue(all, all.contains("QQ-STA2:Good,Operational"));
    assertTrue(server.waitFor("The number of parameters indicated in the message is not", 10000));
    // The miscounted message must not appear in the changed-parameters text.
    assertFalse(gui.getStationChgdParams("QQ-STA2", 0).contains("DP_MSG"));

    // malformed messages change nothing (ChangingParamOne=0 would make the station Bad)
    final String[][] msgWarnings = {
      {"DP_MSG:\"CASim\":QQ-STA2:2:ChangingParamThree;ChangingParamOne=0", "Equals-sign ('=')"},
      {"DP_MSG:\"CASim\":QQ-STA2:x:ChangingParamOne=0", "Bad number format in dynamic parameter"},
      {"DP_MSG:\"CASim\":QQ-STA2", "Bad message on dynamic parameter event channel"},
      {"DP_MS", "No string or bad message on dynamic parameter event channel"},
      {"ID_MSG:\"Other\":\"version\"", "Error in agent-ID message"},
    };
    // The expected warnings cover a pair without '=', a count that is not a number, a message cut
    // off after the station, an unknown message type, and an ID_MSG whose field has no value.
    for(String[] msgWarning : msgWarnings)
    {
      rig.push(DYN_CH, msgWarning[0]);
      assertTrue(msgWarning[0], server.waitFor(msgWarning[1], 10000));
    }
    // The move from Good to Fair comes from ChangingParamThree=1100; had a malformed message set
    // ChangingParamOne=0, the station would read Bad.
    rig.push(DYN_CH, "DP_MSG:\"CASim\":QQ-STA2:1:ChangingParamThree=1100");
    all = waitFor(() -> gui.getAllStationsUpdate(0), "QQ-STA2:Fair,Operational");
    assertTrue(all, all.contains("QQ-STA2:Fair,Operational"));
    // The malformed ID_MSG did not register Other as an agent.
    assertFalse(gui.getAgentNames(false).contains("Other"));
  }

  /** Usage control: requests refused, CTRL_RESULT messages ignored, and the other outcomes. */
  @Test
  public void usageControlRules() throws Exception
  {
    // Refusals come back as strings starting "Error:".
    assertTrue(gui.setStationUsage("YY-STA4", "Bogus").startsWith(
                                       "Error:  Requested usage level \"Bogus\" is not a valid"));
    assertTrue(gui.setStationUsage("NO-STA", "Offline").startsWith("Error:  Station name"));

    // while a request is pending another is refused; an ACK without its timeout,
    // a result for another request id and an unknown result are ignored
    assertEquals("", gui.setStationUsage("YY-STA4", "Offline"));
    // Field 2 of the CTRL_MSG is the request id.
    final String id = take(ctaMsgs, "CTRL_MSG:YY-STA4:").split(":")[2];
    // A second request for the same station is refused while the first is pending.
    assertTrue(gui.setStationUsage("YY-STA4", "Offline").contains("already pending"));
    // ACK:1 lacks the timeout field, id + "0" is a different request id, and BOGUS is no known
    // result. Each only logs a warning and leaves the request pending, which the full ACK that
    // follows proves.
    final String[][] msgWarnings = {
      {"CTRL_RESULT:YY-STA4:" + id + ":CTASim:ACK:1", "Near timeout section"},
      {"CTRL_RESULT:YY-STA4:" + id + "0:CTASim:DONE", "The ID strings do not match"},
      {"CTRL_RESULT:YY-STA4:" + id + ":CTASim:BOGUS", "is not a valid message"},
    };
    for(String[] msgWarning : msgWarnings)
    {
      rig.push(CTA_RESULT_CH, msgWarning[0]);
      assertTrue(msgWarning[0], server.waitFor(msgWarning[1], 10000));
    }
    rig.push(CTA_RESULT_CH, "CTRL_RESULT:YY-STA4:" + id + ":CTASim:ACK:1:20");
    assertEquals("20", waitFor(() -> "" + gui.getUsageTimeout("YY-STA4"), "20"));
    // FAILURE after ACK ends the request with the failure text.
    rig.push(CTA_RESULT_CH, "CTRL_RESULT:YY-STA4:" + id + ":CTASim:FAILURE");
    assertEquals("Unable to fulfill usage-control change request (control agent reports " +
           "'failure').", waitFor(() -> gui.getUsageResult("YY-STA4"), "failure"));

    // a result other than ACK first ends the request
    final String[][] resultMsgs = {
      {"INPROGRESS",
       "Error:  Control agent reports that a usage change request is already pending."},
      {"DONE", "Error:  Control Done message received before Control Ack message."},
    };
    // Each round can start a new request only because the previous one ended. INPROGRESS or DONE
    // arriving before any ACK ends the request with the given error.
    for(String[] resultMsg : resultMsgs)
    {
      assertEquals("", gui.setStationUsage("YY-STA4", "Offline"));
      final String id2 = take(ctaMsgs, "CTRL_MSG:YY-STA4:").split(":")[2];
      rig.push(CTA_RESULT_CH, "CTRL_RESULT:YY-STA4:" + id2 + ":CTASim:" + resultMsg[0]);
      assertEquals(resultMsg[1], waitFor(() -> gui.getUsageResult("YY-STA4"), resultMsg[1]));
    }
  }
}
