/*
 * Takes one server through its full archive cycle. DataLatency values pushed for XX-STA1 are read
 * back as history, the server is stopped from its console, and the archive directory is inspected.
 * A second server started with --loadDynParamsFromArchiveFlag must then return the same history
 * and status. The rule is per test, so each run gets its own rig.
 */
package com.fendalia.trinetwatch.server;

import static com.fendalia.trinetwatch.SystemRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fendalia.trinetwatch.SystemRig;
import com.fendalia.trinetwatch.server.gui_services.GUIServices;
import java.io.File;
import java.io.OutputStream;
import org.junit.Rule;
import org.junit.Test;

/** The server archives dynamic parameters, answers history queries, and loads the archive. */
public class ServerHistoryTest
{
  private static final String DYN_CH = "DynAgentEventService";

  @Rule
  public final SystemRig rig = new SystemRig();

  /** History from the archive, before and after a restart that loads the archive. */
  @Test
  public void archivesDynamicParamsAndLoadsThemAtStart() throws Exception
  {
    rig.startManager();
    final SystemRig.Proc server = rig.start(Server.class.getName(), "-c", "conf/NSI.conf");
    final GUIServices gui = rig.connectGui(server, "test");
    rig.push(DYN_CH, "ID_MSG:\"CASim\":\"version\"=\"1.09\";\"type\"=\"Simulator\";" +
                     "\"host\"=\"Test host\";\"installation\"=\"Test installation\"");
    // 12, 90 and 700 fall in the Good (from 0), Fair (from 60) and Bad (from 600) bands of
    // DataLatency's comparison set, so the derived Performance history reads Good, Fair, Bad.
    rig.push(DYN_CH, "DP_MSG:\"CASim\":XX-STA1:2:UsageLevel=4;DataLatency=12");
    rig.push(DYN_CH, "DP_MSG:\"CASim\":XX-STA1:1:DataLatency=90");
    rig.push(DYN_CH, "DP_MSG:\"CASim\":XX-STA1:1:DataLatency=700");
    final String hist = waitFor(() ->
                     gui.getParameterHistory("XX-STA1", "DataLatency", 0, 0), "\"700\"");
    // History entries are "value",time joined by ';', oldest first.
    assertTrue(hist, hist.matches("\"12\",\\d+;\"90\",\\d+;\"700\",\\d+"));
    final String perfHist = gui.getParameterHistory("XX-STA1", "Performance", 0, 0);
    assertTrue(perfHist, perfHist.matches("\"Good\",\\d+;\"Fair\",\\d+;\"Bad\",\\d+"));
    // offsets back from now: the start must lie at least as far back as the end
    assertEquals(hist, gui.getParameterHistory("XX-STA1", "DataLatency", 3600, 0));
    // A start 600 s back with an end 3600 s back puts the start after the end, so nothing is
    // returned; 3600 and 0 span the whole short run.
    assertEquals("", gui.getParameterHistory("XX-STA1", "DataLatency", 600, 3600));
    assertEquals("", gui.getParameterHistory("XX-STA1", "NoSuchParam", 0, 0));

    // stopped on the console word, the server leaves the values in the archive directory
    final OutputStream console = server.process.getOutputStream();
    // Writing terminate to the server's standard input ends it with exit code 0 and leaves its
    // values in the archive.
    console.write("terminate\n".getBytes("US-ASCII"));
    console.flush();
    assertEquals(Integer.valueOf(0), server.exitCode(20000));
    final File[] agentDirs = rig.file("run/history/XX-STA1").listFiles(
                                     f -> new File(f, "DataLatency").isDirectory());
    assertEquals(1, agentDirs.length);
    final String[] files = new File(agentDirs[0], "DataLatency").list();
    // All three values went into a single params file, named with eight digits, under the one
    // agent directory of the station.
    assertTrue(files.length == 1 && files[0].matches("params\\d{8}\\.txt"));

    // a server started with the archive loaded has the parameters, their history and levels
    rig.file("run/gui_acceptor_ior.ref").delete();
    final SystemRig.Proc server2 = rig.start(Server.class.getName(), "-c", "conf/NSI.conf",
                                             "--loadDynParamsFromArchiveFlag");
    final GUIServices gui2 = rig.connectGui(server2, "test");
    assertEquals(hist, gui2.getParameterHistory("XX-STA1", "DataLatency", 0, 0));
    final String all = gui2.getAllStationsUpdate(0);
    // The latest loaded DataLatency, 700, gives Bad again.
    assertTrue(all, all.contains("XX-STA1:Bad,Operational"));
  }
}
