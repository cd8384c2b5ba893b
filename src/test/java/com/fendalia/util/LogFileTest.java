/*
 * Drives LogFile with two thresholds, one for the file and one for the console, and checks what
 * each output receives. logAllLevels sends one message per level from debug3 up to error while
 * SystemRig.printed captures the console. The second test covers the date inserted into the file
 * name and the deletion of older files with the same base name once a maximum age is set.
 */
package com.fendalia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fendalia.trinetwatch.SystemRig;
import java.io.File;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Log levels per output, dated file names and old-file purging. */
public class LogFileTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** Logs one message at each level and returns what reached the console. */
  private static String logAllLevels(LogFile log)
  {
    // printed captures what the block writes to the console and returns it as a string.
    return SystemRig.printed(() -> {
      log.debug3("m-3");
      log.debug2("m-2");
      log.debug("m0");
      log.info("m1");
      log.warning("m2");
      log.error("m3", new IllegalStateException("boom"));
    });
  }

  @Test
  public void eachOutputGetsMessagesAtOrAboveItsLevel() throws Exception
  {
    final File f = new File(tmp.getRoot(), "a.log");
    // A message passes when its level is at or above the threshold: with 1, debug is dropped and
    // info kept; with 2, info is dropped too.
    final LogFile log = new LogFile(f.getPath(), 1, 2);     //file INFO, console WARNING
    assertTrue(log.isOpen());
    final String console = logAllLevels(log);
    // Closing before reading ensures that everything written has reached the file.
    log.close();
    assertFalse(log.isOpen());
    final String file = SystemRig.read(f);
    assertFalse(file.contains("m0"));
    assertTrue(file.contains("INFO: m1"));
    assertTrue(file.contains("WARNING: m2"));
    assertTrue(file.contains("ERROR: m3"));
    // The exception passed to error is written to the file as well, with its class and message.
    assertTrue(file.contains("IllegalStateException: boom"));
    assertFalse(console.contains("m1"));
    assertTrue(console.contains("WARNING: m2"));
    assertTrue(console.contains("ERROR: m3"));

    // -999 passes everything, debug3 included; 999 passes nothing
    final File allF = new File(tmp.getRoot(), "all.log");
    final LogFile allLog = new LogFile(allF.getPath(), -999, 999);
    // The console threshold of 999 lets nothing through, so the capture is empty.
    assertEquals("", logAllLevels(allLog));
    allLog.close();
    final String all = SystemRig.read(allF);
    assertTrue(all.contains("m-3") && all.contains("m-2") && all.contains("DEBUG: m0"));

    // a file that cannot be opened (its "directory" is a plain file)
    final LogFile bad = new LogFile(new File(f, "x.log").getPath(), 0, 999);
    assertFalse(bad.isOpen());
  }

  @Test
  public void datedFileNameAndOldFilesDeleted() throws Exception
  {
    final File dir = tmp.newFolder("log");
    final File old = new File(dir, "srv_20000101.log");
    // young keeps the current time given by createNewFile.
    final File young = new File(dir, "srv_20000102.log");      //changed just now
    final File other = new File(dir, "other_20000101.log");
    assertTrue(old.createNewFile() && young.createNewFile() && other.createNewFile());
    // Ten days back, in milliseconds.
    old.setLastModified(System.currentTimeMillis() - 10L * 86400000L);
    other.setLastModified(System.currentTimeMillis() - 10L * 86400000L);

    // Dates taken on both sides of the write cover a run that crosses midnight.
    final String before = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
    // With these arguments the log goes to srv_<yyyyMMdd>.log, and srv.log itself is never
    // created.
    final LogFile log = new LogFile(new File(dir, "srv.log").getPath(), 0, 999, false, true);
    log.info("hello");
    final String after = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
    File dated = new File(dir, "srv_" + before + ".log");
    if(!dated.exists())
      dated = new File(dir, "srv_" + after + ".log");
    assertTrue(SystemRig.read(dated).contains("INFO: hello"));
    assertFalse(new File(dir, "srv.log").exists());

    // Setting the age runs the purge at once, as the next checks show, and an age of 0 deletes
    // nothing.
    log.setMaxLogFileAge(0);                       //0 keeps everything
    assertTrue(old.exists());
    // At five days, old (ten days) is deleted, young and the current file stay, and
    // other_20000101.log survives because only files with the srv base name are purged.
    log.setMaxLogFileAge(5);
    assertFalse(old.exists());
    assertTrue(young.exists());
    assertTrue(other.exists());
    assertTrue(dated.exists());
    log.close();
  }
}
