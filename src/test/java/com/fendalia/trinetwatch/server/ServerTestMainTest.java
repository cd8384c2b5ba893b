package com.fendalia.trinetwatch.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fendalia.trinetwatch.SystemRig;
import java.io.File;
import org.junit.Rule;
import org.junit.Test;

/** The ServerTest main, run from conf/ as the README says. */
public class ServerTestMainTest
{
  @Rule
  public final SystemRig rig = new SystemRig();

  /**
   * It reads ruleset.ini and stations_info.ini from the current directory and feeds dynamic
   * parameters to each station under each usage level; the rule-set parameters of each station
   * (by the rule set the stations file gives it) land in the archive under the base directory.
   */
  @Test
  public void exercisesTheTables() throws Exception
  {
    // startIn makes conf the working directory, where the ini files are read from.
    final SystemRig.Proc proc = rig.startIn("conf", ServerTest.class.getName());
    assertEquals(Integer.valueOf(0), proc.exitCode(30000));
    // Any printed message at all counts as a failure.
    assertEquals("", proc.output());                 //no errors
    for(String station : new String[] {"XX-STA1", "XX-STA2", "YY-STA3"})
    {
      final String values = archived(station + "/DataLatency");
      // Each value is matched with a leading space and a trailing newline, so " 100\n" cannot
      // match inside " 1000\n" and " 50\n" cannot match inside " 150\n".
      assertTrue(values, values.contains(" 100\n") && values.contains(" 50\n") &&
                                                                  values.contains(" 75\n"));
    }
    assertTrue(archived("XX-STA1/ClockQuality").contains(" 3\n"));
    assertFalse(rig.file("history/YY-STA3/ClockQuality").exists());   //not in BasicK2RuleSet
    assertFalse(rig.file("history/YY-STA4/DataLatency").exists());    //not in DefaultRuleSet
  }

  /** The archive files of a station's parameter, joined. */
  private String archived(String stationParam) throws Exception
  {
    final StringBuilder buff = new StringBuilder();
    final File[] files = rig.file("history/" + stationParam).listFiles();
    // listFiles returns null when the directory is missing, so a missing directory and an empty
    // one both fail with the parameter name.
    assertTrue(stationParam + " not archived", files != null && files.length > 0);
    // listFiles gives no set order, but callers only test containment, so the order does not
    // matter.
    for(File f : files)
      buff.append(SystemRig.read(f));
    return buff.toString();
  }
}
