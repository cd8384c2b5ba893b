/*
 * Runs a FileMonPollingThread on a temporary file and collects each callback's flag and byte array
 * in a blocking queue that the test polls. The file is deleted to make reads fail, then restored
 * with its old modification time to check the recovery callback. stop terminates the monitor after
 * every test so that no polling thread outlives it.
 */
package com.fendalia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** File monitor callbacks: read errors and recovery. */
public class FileMonPollingThreadTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** Callback results: Boolean flag, then the byte array (or a null marker). */
  private final LinkedBlockingQueue<Object[]> results = new LinkedBlockingQueue<>();
  private FileMonPollingThread monitor;

  private FileMonPollingThread startMonitor(File file)
  {
    // The callback runs on the monitor thread, which is why results is a thread-safe queue.
    monitor = new FileMonPollingThread(file.getPath(), 50, 100, 0, true,
        (flagVal, byteArr) -> results.add(new Object[] {flagVal, byteArr}));
    return monitor;
  }

  private Object[] nextResult() throws InterruptedException
  {
    // Waits up to 3 seconds, and null means no callback arrived in that time.
    final Object[] res = results.poll(3, TimeUnit.SECONDS);
    assertNotNull("no callback", res);
    return res;
  }

  /** Replaces the file in one step, so the monitor never sees it half written. */
  private void replaceFile(File file, String content, long modTime) throws Exception
  {
    // The file is written beside the target so the move stays in one directory, which ATOMIC_MOVE
    // needs.
    final File newFile = new File(file.getPath() + ".new");
    Files.write(newFile.toPath(), content.getBytes());
    // Setting the time before the move makes the file look unchanged from the one that was
    // deleted.
    if(modTime > 0)
      assertTrue(newFile.setLastModified(modTime));
    Files.move(newFile.toPath(), file.toPath(), StandardCopyOption.ATOMIC_MOVE);
  }

  @After
  public void stop()
  {
    if(monitor != null)
      monitor.terminate();
  }

  @Test
  public void unreadableFileGivesErrorThenRecovers() throws Exception
  {
    final File file = tmp.newFile("stations_info.ini");
    Files.write(file.toPath(), "data".getBytes());
    final long modTime = file.lastModified();
    final FileMonPollingThread mon = startMonitor(file);
    // The first direct read happens before start; the same call returns ERROR_ARRAY once the file
    // is gone.
    mon.checkReadFileData(true);
    mon.start();

    // Deleting the file makes the next poll fail, and the callback carries false and a message
    // naming the file.
    assertTrue(file.delete());
    Object[] res = nextResult();
    assertEquals(Boolean.FALSE, res[0]);
    assertTrue(new String((byte[])res[1]).contains("stations_info.ini"));
    // While the file is missing, a direct read returns the shared ERROR_ARRAY instance itself, so
    // assertSame holds.
    assertSame(FileMonPollingThread.ERROR_ARRAY, mon.checkReadFileData(true));
    assertNotNull(mon.getErrorMessageString());

    // the same file back, unchanged: readable-again callback without data
    replaceFile(file, "data", modTime);
    res = nextResult();
    assertEquals(Boolean.TRUE, res[0]);
    // The data is null because the content and time match the last good read.
    assertNull(res[1]);
    // Any further callback arriving within 200 ms fails the test.
    assertFalse("only one callback per event", results.poll(200, TimeUnit.MILLISECONDS) != null);
  }
}
