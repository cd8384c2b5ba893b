/*
 * Runs the control agent simulator as separate processes through SystemRig and checks it only from
 * outside. It covers the version switch, a settings file whose control ini fails to parse, a GUI
 * usage request passed from the server to the agent, the result messages sent for good and bad
 * control messages, and both ways of stopping. Every test that sends messages starts the manager
 * first, because the agent and the server talk over its channels. Each such test also waits for
 * READY before pushing anything. The last test runs the ini parser's own test program from the
 * conf directory.
 */
package com.fendalia.trinetwatch.controlAgentSim;

import static com.fendalia.trinetwatch.SystemRig.take;
import static com.fendalia.trinetwatch.SystemRig.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fendalia.trinetwatch.SystemRig;
import com.fendalia.trinetwatch.server.gui_services.GUIServices;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.Rule;
import org.junit.Test;

/** The control agent simulator run as the README starts it, with the manager's channels. */
public class ControlAgentSimTest
{
  /**
   * Class name handed to rig.start; the parser test program's name is derived from it by replacing
   * the simple class name.
   */
  private static final String CTA = ControlAgentSim.class.getName();
  /**
   * Printed once the agent is listening; tests wait for it so that no message is pushed before the
   * agent has subscribed.
   */
  private static final String READY = "Enter \"terminate\" to shutdown agent";

  @Rule
  public final SystemRig rig = new SystemRig();

  @Test
  public void versionAndSettingsFiles() throws Exception
  {
    final SystemRig.Proc ver = rig.start(CTA, "-v");
    assertEquals(Integer.valueOf(0), ver.exitCode(30000));
    assertTrue(ver.output(), ver.output().contains("Control Agent Sim version:  1.04"));
    // a CTASim.conf naming a control ini that does not parse: the agent logs why and stops
    rig.write("conf/bad.ini", "[USAGES]\n  numbers = 1 2\n");
    // The copy differs from the shipped conf only in the control ini it names, so any startup
    // failure comes from bad.ini.
    rig.write("conf/bad.conf",
              rig.read("conf/CTASim.conf").replace("conf/control.ini", "conf/bad.ini"));
    final SystemRig.Proc bad = rig.start(CTA, "-c", "conf/bad.conf");
    // Exit code 0 even on a bad config, so the failure is seen only through the log lines checked
    // below.
    assertEquals(Integer.valueOf(0), bad.exitCode(30000));
    final String log = rig.read("run/log/CTASim.log");
    assertTrue(log, log.contains("Illegal string (\"2\") at line 2 (',' expected)"));
    assertTrue(log, log.contains("CTASim:  Error reading configuration file"));
  }

  @Test
  public void guiUsageRequestRunsScriptAndChangesStation() throws Exception
  {
    rig.startManager();
    final SystemRig.Proc server = rig.start("com.fendalia.trinetwatch.server.Server",
                                            "-c", "conf/NSI.conf");
    // The collection agent simulator gives the server the station statuses that pollStations waits
    // on.
    rig.start("com.fendalia.trinetwatch.collectionAgentSim.CollectionAgentSim",
              "-c", "conf/CASim.conf");
    final SystemRig.Proc cta = rig.start(CTA, "-c", "conf/CTASim.conf");
    assertTrue(cta.output(), cta.waitFor(READY, 30000));
    final GUIServices gs = rig.connectGui(server, "ctaTest");
    // XX-STA1 must be listed as Operational before the request, so the later Maintenance match can
    // only come from this request.
    assertTrue(pollStations(gs, "XX-STA1:[^;]*,Operational"));
    // An empty string means the request was accepted; the outcome arrives later and is polled
    // through getUsageResult until it is non-empty.
    assertEquals("", gs.setStationUsage("XX-STA1", "Maintenance"));
    waitUntil(15000, () -> !gs.getUsageResult("XX-STA1").isEmpty());
    assertEquals("Usage-control change successful", gs.getUsageResult("XX-STA1"));
    assertTrue(pollStations(gs, "XX-STA1:[^;]*,Maintenance"));
    gs.disconnect();
  }

  @Test
  public void requestOutcomesOnChannels() throws Exception
  {
    // fail.sh exits 1 to give FAILURE, and slow.sh sleeps past the timeout of 1 that the ini gives
    // it, to give TIMEOUT.
    rig.write("conf/ctasim/fail.sh", "#!/bin/sh\nexit 1\n");
    rig.write("conf/ctasim/slow.sh", "#!/bin/sh\nsleep 10\n");
    rig.file("conf/ctasim/fail.sh").setExecutable(true);
    rig.file("conf/ctasim/slow.sh").setExecutable(true);
    // Replaces the shipped control ini: Broadband stations get the two scripts, StrongMotion gets
    // setlevel.sh, and ZZ-NONE is in no station list.
    rig.write("conf/control.ini", "[USAGES]\n  numbers = 1, 3\n[CONTROL]\n" +
              "  type = Broadband\n    usage = 1, conf/ctasim/fail.sh, 30\n" +
              "    usage = 3, conf/ctasim/slow.sh, 1\n" +
              "  type = StrongMotion\n    usage = 1, conf/ctasim/setlevel.sh, 30\n" +
              "    usage = 3, conf/ctasim/setlevel.sh, 30\n" +
              "[STATIONS]\n  control = Broadband stations = XX-STA1, XX-STA2\n" +
              "  control = StrongMotion stations = YY-STA3\n");
    rig.startManager();
    final SystemRig.Proc cta = rig.start(CTA, "-c", "conf/CTASim.conf");
    assertTrue(cta.output(), cta.waitFor(READY, 30000));
    // Subscribes before any push so that no early result is missed.
    final List<String> recv = rig.listen("CtaResultEventService", "DynAgentEventService",
                                         "LevChangeEventService");
    // Traced against expected: CTRL_MSX, the message with no id and level, and level "x" have no
    // entry there. XX-STA1 level 1 gives ACK:1:30 then FAILURE from fail.sh; XX-STA2 level 3 gives
    // ACK:3:1 then TIMEOUT; id 3 arrives while slow.sh runs, giving INPROGRESS; ZZ-NONE gives
    // ACK:3:10 then FAILURE; YY-STA3 gives DONE plus a DP_MSG and USAGE_CHANGE.
    for(String msg : new String[] {"CTRL_MSX:XX-STA1:9:1", "CTRL_MSG:XX-STA1",
                "CTRL_MSG:XX-STA1:9:x", "CTRL_MSG:XX-STA1:1:1", "CTRL_MSG:XX-STA2:2:3",
                "CTRL_MSG:XX-STA2:3:1", "CTRL_MSG:ZZ-NONE:4:3", "CTRL_MSG:YY-STA3:5:3"})
      rig.push("CtaMsgEventService", msg);
    final Set<String> expected = new HashSet<>(Arrays.asList(
        "CTRL_RESULT:XX-STA1:1:CTASim:ACK:1:30", "CTRL_RESULT:XX-STA1:1:CTASim:FAILURE",
        "CTRL_RESULT:XX-STA2:2:CTASim:ACK:3:1", "CTRL_RESULT:XX-STA2:2:CTASim:TIMEOUT",
        "CTRL_RESULT:XX-STA2:3:CTASim:INPROGRESS",
        "CTRL_RESULT:ZZ-NONE:4:CTASim:ACK:3:10", "CTRL_RESULT:ZZ-NONE:4:CTASim:FAILURE",
        "CTRL_RESULT:YY-STA3:5:CTASim:ACK:3:30", "CTRL_RESULT:YY-STA3:5:CTASim:DONE",
        "DP_MSG:CTASim:YY-STA3:1:UsageLevel=3", "USAGE_CHANGE:YY-STA3:3"));
    final Set<String> got = new HashSet<>();
    // Collects until as many distinct messages as expected have arrived or take returns null. A
    // set makes the order across the three channels irrelevant, but any unexpected message makes
    // the sets differ.
    for(String msg; got.size() < expected.size() && (msg=take(recv, "")) != null; )
      got.add(msg);
    assertEquals(expected, got);
  }

  @Test
  public void stopsOnConsoleWordAndTerminateMessage() throws Exception
  {
    rig.startManager();
    final SystemRig.Proc first = rig.start(CTA, "-c", "conf/CTASim.conf");
    assertTrue(first.output(), first.waitFor(READY, 30000));
    // The agent's stdin, where it reads the console word.
    final OutputStream in = first.process.getOutputStream();
    in.write("terminate\n".getBytes(StandardCharsets.US_ASCII));
    in.flush();
    assertEquals(Integer.valueOf(0), first.exitCode(30000));

    final SystemRig.Proc second = rig.start(CTA, "-c", "conf/CTASim.conf");
    assertTrue(second.output(), second.waitFor(READY, 30000));
    // Second way to stop: the manager program in terminate mode with -tcta asks the control agents
    // to stop, and -v prints the acknowledgement checked below.
    final SystemRig.Proc term = rig.start("com.fendalia.trinetwatch.manager.Run",
                                          "-c", "conf/snwManager.ini", "-tcta", "-v");
    assertEquals(term.output(), Integer.valueOf(0), term.exitCode(30000));
    assertTrue(term.output(), term.output().contains(
                           "Received terminate-acknowledge message from control agents"));
    // The second agent must itself exit with 0 after acknowledging.
    assertEquals(Integer.valueOf(0), second.exitCode(30000));
  }

  @Test
  public void testControlIniParserPrintsTables() throws Exception
  {
    // Runs testControlIniParser, a class in the same package, with conf as its working directory.
    final SystemRig.Proc proc = rig.startIn("conf", CTA.replace("ControlAgentSim",
                                                                "testControlIniParser"));
    assertEquals(Integer.valueOf(0), proc.exitCode(30000));
    final String out = proc.output();
    assertTrue(out, out.contains("For Type 'StrongMotion' we have:"));
    assertTrue(out, out.contains("Level 3;  Timeout 30; Script Path 'conf/ctasim/setlevel.sh'"));
    assertTrue(out, out.contains("Station name 'XX-STA2';  Station type 'Broadband'"));
    assertTrue(out, out.contains("Station name 'YY-STA4';  Station type 'StrongMotion'"));
  }

  /** Polls the server's station list (up to 20 s) until it matches the pattern. */
  private static boolean pollStations(GUIServices gs, String regex) throws Exception
  {
    final java.util.regex.Pattern pat = java.util.regex.Pattern.compile(regex);
    // find() lets the pattern match anywhere in the list; [^;]* keeps a match from running past a
    // ';' into the next entry.
    return waitUntil(20000, () -> pat.matcher(gs.getAllStationsUpdate(0)).find());
  }
}
