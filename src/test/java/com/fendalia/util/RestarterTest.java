/*
 * Runs Restarter as a child process over a shell script that fails on its first run and succeeds
 * on the next, and checks that it restarts after the non-zero exit and stops after the clean one.
 * A second Restarter started meanwhile under the same name must refuse to run its command and exit
 * with 0.
 */
package com.fendalia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fendalia.trinetwatch.SystemRig;
import java.io.File;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;

/** The Restarter program (its own polling times: 3 s, and 10 s before a restart). */
public class RestarterTest
{
  @Rule
  public final SystemRig rig = new SystemRig();
  /**
   * nanoTime makes the name unique, so the lock file cannot clash with other runs.
   */
  private final String name = "RestarterTest" + System.nanoTime();

  @After
  public void tearDown()
  {
    // Deletes the lock file named after this run from the temp directory.
    new File(System.getProperty("java.io.tmpdir"), name + ".lock").delete();
  }

  @Test
  public void restartsOnNonZeroExitAndRefusesSecondCopy() throws Exception
  {
    // fails (exit 3) on its first run, after more output than a pipe holds; ends cleanly on
    // its second
    rig.write("run/flaky.sh", "if [ -f run/ran1 ]; then touch run/ran2; exit 0; fi\n" +
                              "touch run/ran1\nseq 1 100000\nexit 3\n");
    // The script path is relative to the rig directory, and run/ran1 marks that the first run
    // happened.
    final SystemRig.Proc restarter = rig.start(Restarter.class.getName(), name, "sh run/flaky.sh");
    assertTrue(restarter.output(), restarter.waitFor("Starting " + name, 10000));

    final SystemRig.Proc second = rig.start(Restarter.class.getName(), name, "touch run/second");
    // The refusing copy still exits with 0.
    assertEquals(Integer.valueOf(0), second.exitCode(10000));
    assertTrue(second.output(), second.output().contains(name + " is already running"));
    // The refused copy never ran its command.
    assertFalse(rig.file("run/second").exists());

    // The 30 seconds cover the first run, the wait before the restart and the second run.
    assertEquals(restarter.output(), Integer.valueOf(0), restarter.exitCode(30000));
    final String out = restarter.output();
    assertTrue(out, out.contains("need to restart. " + name + ", retVal was 3"));
    assertTrue(out, out.contains("Clean exit of " + name + ", retVal was 0"));
    assertTrue(rig.file("run/ran2").exists());
  }
}
