package com.fendalia.trinetwatch.controlAgentSim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fendalia.trinetwatch.SystemRig;
import com.fendalia.trinetwatch.common.EvtChConsumer;
import com.fendalia.trinetwatch.common.EvtChSupplier;
import com.fendalia.trinetwatch.server.gui_acceptor.GUIAcceptorHelper;
import com.fendalia.trinetwatch.server.gui_services.GUIServices;
import com.fendalia.trinetwatch.server.gui_services.GUIServicesHelper;
import com.veltania.CORBA.ORB;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The control agent simulator run as the README starts it, with the manager's channels. */
public class ControlAgentSimTest
{
  private static final String CTA = ControlAgentSim.class.getName();
  private static final String READY = "Enter \"terminate\" to shutdown agent";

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

  @Test
  public void versionAndSettingsFiles() throws Exception
  {
    final SystemRig.Proc ver = rig.start(CTA, "-v");
    assertEquals(Integer.valueOf(0), ver.exitCode(30000));
    assertTrue(ver.output(), ver.output().contains("Control Agent Sim version:  1.04"));
    // a CTASim.conf naming a control ini that does not parse: the agent logs why and stops
    write("conf/bad.ini", "[USAGES]\n  numbers = 1 2\n");
    write("conf/bad.conf", read("conf/CTASim.conf").replace("conf/control.ini", "conf/bad.ini"));
    final SystemRig.Proc bad = rig.start(CTA, "-c", "conf/bad.conf");
    assertEquals(Integer.valueOf(0), bad.exitCode(30000));
    final String log = read("run/log/CTASim.log");
    assertTrue(log, log.contains("Illegal string (\"2\") at line 2 (',' expected)"));
    assertTrue(log, log.contains("CTASim:  Error reading configuration file"));
  }

  @Test
  public void guiUsageRequestRunsScriptAndChangesStation() throws Exception
  {
    rig.startManager();
    final SystemRig.Proc server = rig.start("com.fendalia.trinetwatch.server.Server",
                                            "-c", "conf/NSI.conf");
    rig.start("com.fendalia.trinetwatch.collectionAgentSim.CollectionAgentSim",
              "-c", "conf/CASim.conf");
    final SystemRig.Proc cta = rig.start(CTA, "-c", "conf/CTASim.conf");
    assertTrue(cta.output(), cta.waitFor(READY, 30000));
    assertTrue(server.output(),
               SystemRig.waitForFile(rig.file("run/gui_acceptor_ior.ref"), 30000));
    Thread.sleep(200);
    final org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init(new String[0], null);
    try
    {
      final GUIServices gs = GUIServicesHelper.narrow(orb.string_to_object(GUIAcceptorHelper
         .narrow(orb.string_to_object(read("run/gui_acceptor_ior.ref").trim()))
         .newConnection("ctaTest")));
      assertTrue(pollStations(gs, "XX-STA1:[^;]*,Operational"));
      assertEquals("", gs.setStationUsage("XX-STA1", "Maintenance"));
      String result = "";
      for(int i=0; i<150 && result.isEmpty(); ++i, Thread.sleep(100))
        result = gs.getUsageResult("XX-STA1");
      assertEquals("Usage-control change successful", result);
      assertTrue(pollStations(gs, "XX-STA1:[^;]*,Maintenance"));
      gs.disconnect();
    }
    finally
    {
      orb.shutdown(false);
    }
  }

  @Test
  public void requestOutcomesOnChannels() throws Exception
  {
    write("conf/ctasim/fail.sh", "#!/bin/sh\nexit 1\n");
    write("conf/ctasim/slow.sh", "#!/bin/sh\nsleep 10\n");
    rig.file("conf/ctasim/fail.sh").setExecutable(true);
    rig.file("conf/ctasim/slow.sh").setExecutable(true);
    write("conf/control.ini", "[USAGES]\n  numbers = 1, 3\n[CONTROL]\n" +
          "  type = Broadband\n    usage = 1, conf/ctasim/fail.sh, 30\n" +
          "    usage = 3, conf/ctasim/slow.sh, 1\n" +
          "  type = StrongMotion\n    usage = 1, conf/ctasim/setlevel.sh, 30\n" +
          "    usage = 3, conf/ctasim/setlevel.sh, 30\n" +
          "[STATIONS]\n  control = Broadband stations = XX-STA1, XX-STA2\n" +
          "  control = StrongMotion stations = YY-STA3\n");
    rig.startManager();
    final SystemRig.Proc cta = rig.start(CTA, "-c", "conf/CTASim.conf");
    assertTrue(cta.output(), cta.waitFor(READY, 30000));
    final ORB orb = initOrb();
    try
    {
      final BlockingQueue<String> recv = new LinkedBlockingQueue<>();
      for(String ch : new String[] {"CtaResultEventService", "DynAgentEventService",
                                    "LevChangeEventService"})
      {
        new EvtChConsumer(orb, ch) {
          public void push(String msgStr) { recv.add(msgStr); }
        };
      }
      final EvtChSupplier sup = new EvtChSupplier(orb, "CtaMsgEventService");
      for(String msg : new String[] {"CTRL_MSX:XX-STA1:9:1", "CTRL_MSG:XX-STA1",
                  "CTRL_MSG:XX-STA1:9:x", "CTRL_MSG:XX-STA1:1:1", "CTRL_MSG:XX-STA2:2:3",
                  "CTRL_MSG:XX-STA2:3:1", "CTRL_MSG:ZZ-NONE:4:3", "CTRL_MSG:YY-STA3:5:3"})
        sup.push(msg);
      final Set<String> expected = new HashSet<>(Arrays.asList(
          "CTRL_RESULT:XX-STA1:1:CTASim:ACK:1:30", "CTRL_RESULT:XX-STA1:1:CTASim:FAILURE",
          "CTRL_RESULT:XX-STA2:2:CTASim:ACK:3:1", "CTRL_RESULT:XX-STA2:2:CTASim:TIMEOUT",
          "CTRL_RESULT:XX-STA2:3:CTASim:INPROGRESS",
          "CTRL_RESULT:ZZ-NONE:4:CTASim:ACK:3:10", "CTRL_RESULT:ZZ-NONE:4:CTASim:FAILURE",
          "CTRL_RESULT:YY-STA3:5:CTASim:ACK:3:30", "CTRL_RESULT:YY-STA3:5:CTASim:DONE",
          "DP_MSG:CTASim:YY-STA3:1:UsageLevel=3", "USAGE_CHANGE:YY-STA3:3"));
      final Set<String> got = new HashSet<>();
      for(String msg; got.size() < expected.size() &&
                          (msg=recv.poll(15, TimeUnit.SECONDS)) != null; )
        got.add(msg);
      assertEquals(expected, got);
    }
    finally
    {
      orb.shutdown(false);
    }
  }

  @Test
  public void stopsOnConsoleWordAndTerminateMessage() throws Exception
  {
    rig.startManager();
    final SystemRig.Proc first = rig.start(CTA, "-c", "conf/CTASim.conf");
    assertTrue(first.output(), first.waitFor(READY, 30000));
    final OutputStream in = first.process.getOutputStream();
    in.write("terminate\n".getBytes(StandardCharsets.US_ASCII));
    in.flush();
    assertEquals(Integer.valueOf(0), first.exitCode(30000));

    final SystemRig.Proc second = rig.start(CTA, "-c", "conf/CTASim.conf");
    assertTrue(second.output(), second.waitFor(READY, 30000));
    final SystemRig.Proc term = rig.start("com.fendalia.trinetwatch.manager.Run",
                                          "-c", "conf/snwManager.ini", "-tcta", "-v");
    assertEquals(term.output(), Integer.valueOf(0), term.exitCode(30000));
    assertTrue(term.output(), term.output().contains(
                           "Received terminate-acknowledge message from control agents"));
    assertEquals(Integer.valueOf(0), second.exitCode(30000));
  }

  @Test
  public void testControlIniParserPrintsTables() throws Exception
  {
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
  private static boolean pollStations(GUIServices gs, String regex) throws InterruptedException
  {
    final java.util.regex.Pattern pat = java.util.regex.Pattern.compile(regex);
    for(int i=0; i<200; ++i, Thread.sleep(100))
      if(pat.matcher(gs.getAllStationsUpdate(0)).find())
        return true;
    return false;
  }

  /** An ORB as the programs make it, reading the rig's orb.config. */
  private ORB initOrb()
  {
    final Properties props = new Properties();
    props.setProperty("org.omg.CORBA.ORBClass", "com.veltania.CORBA.ORB");
    props.setProperty("ooc.config", rig.file("conf/orb.config").getPath());
    props.setProperty("ooc.boa.host", "127.0.0.1");
    return (ORB)org.omg.CORBA.ORB.init(new String[0], props);
  }

  private String read(String name) throws Exception
  {
    return new String(Files.readAllBytes(rig.file(name).toPath()), StandardCharsets.UTF_8);
  }

  private void write(String name, String text) throws Exception
  {
    Files.write(rig.file(name).toPath(), text.getBytes(StandardCharsets.UTF_8));
  }
}
