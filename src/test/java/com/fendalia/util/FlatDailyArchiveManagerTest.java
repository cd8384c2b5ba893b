package com.fendalia.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Daily archive files: writing, reading back by range, newest item and purging. */
public class FlatDailyArchiveManagerTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private static final long DAY_SECS = 86400;
  /** 2026-01-10 12:00:00 GMT. */
  private static final long T0 = Instant.parse("2026-01-10T12:00:00Z").getEpochSecond();

  private static FlatDailyArchiveManager newManager(File dir)
  {
    return new FlatDailyArchiveManager(ArchivableData.class, dir.getPath(), "params.txt");
  }

  private static String[] fileNames(File dir)
  {
    final String[] names = dir.list();
    Arrays.sort(names);
    return names;
  }

  private static List<Object> dataOf(Vector<?> vec)
  {
    final List<Object> list = new ArrayList<>();
    for(Object obj : vec)
      list.add(((ValueTimeBlock)obj).data);
    return list;
  }

  @Test
  public void queuedItemsGoToDailyFilesAndReadBackByRange() throws Exception
  {
    final File dir = new File(tmp.getRoot(), "STA/Agent/param");
    final FlatDailyArchiveManager am = newManager(dir);
    am.setArchiveItemQueueEnabled(true);
    am.setLeaveOutputStreamsOpenFlag(true);
    am.archiveItem(new ArchivableData("Good", T0));
    am.archiveItem(new ArchivableData("two\nlines \\ x", T0 + 3600));
    am.archiveItem(new ArchivableData(Integer.valueOf(42), T0 + DAY_SECS));
    am.archiveItem(new ArchivableData(null, T0 + DAY_SECS + 1));
    am.archiveItem(new ArchivableData(Double.valueOf(1.5), T0 + 2 * DAY_SECS));
    // stopping the workers writes everything queued
    FlatDailyArchiveManager.terminateWorkerThreads();

    assertArrayEquals(new String[] {"params20260110.txt", "params20260111.txt",
        "params20260112.txt"}, fileNames(dir));
    // each line reads back through ArchivableData(String), as ParamHistoryCopy does
    final List<Object> firstDay = new ArrayList<>();
    try(BufferedReader rdr = new BufferedReader(
                                  new FileReader(new File(dir, "params20260110.txt"))))
    {
      String line;
      while((line=rdr.readLine()) != null)
      {
        final ArchivableData ad = new ArchivableData(line);
        firstDay.add(ad.timestamp + "=" + ad.data);
      }
    }
    assertEquals(Arrays.asList(T0 + "=Good", (T0 + 3600) + "=two\nlines \\ x"), firstDay);

    // all items, in time order and with their types
    final Vector<?> all = am.getArchivedItemsVector(null, null);
    assertEquals(Arrays.asList("Good", "two\nlines \\ x", 42, null, 1.5), dataOf(all));
    assertEquals(T0 + 2 * DAY_SECS, ((ValueTimeBlock)all.lastElement()).timestamp);
    // open start, inclusive end
    assertEquals(Arrays.asList("Good", "two\nlines \\ x"),
        dataOf(am.getArchivedItemsVector(null, new Date((T0 + 3600) * 1000))));
    // inclusive start, open end
    assertEquals(Arrays.asList(42, null, 1.5),
        dataOf(am.getArchivedItemsVector(new Date((T0 + DAY_SECS) * 1000), null)));

    // an item queued later (new worker) is seen by the newest-item query
    am.archiveItem(new ArchivableData("Bad", T0 + 2 * DAY_SECS + 60));
    final ArchivableData newest = am.getNewestItemInEntireArchive();
    assertEquals("Bad", newest.data);
    assertEquals(T0 + 2 * DAY_SECS + 60, newest.timestamp);
    am.closeArchive();
    FlatDailyArchiveManager.terminateWorkerThreads();
  }

  @Test
  public void purgeDeletesOldFilesButKeepsNewestWhenAsked() throws Exception
  {
    final long nowSecs = System.currentTimeMillis() / 1000;
    final long oldSecs = nowSecs - 10 * DAY_SECS;
    final long lessOldSecs = nowSecs - 9 * DAY_SECS;

    // newest file kept although older than the purge age
    final File keepDir = tmp.newFolder("keep");
    final FlatDailyArchiveManager keepAm = newManager(keepDir);
    keepAm.setDontPurgeLastFileFlag(true);
    keepAm.setArchivePurgeAge(DAY_SECS * 1000);
    keepAm.archiveItem(new ArchivableData("a", oldSecs));
    keepAm.archiveItem(new ArchivableData("b", lessOldSecs));
    keepAm.closeArchive();
    assertEquals(1, keepDir.list().length);
    assertEquals(Arrays.asList("b"), dataOf(keepAm.getArchivedItemsVector(null, null)));

    // without the flag only files within the age stay
    final File ageDir = tmp.newFolder("age");
    final FlatDailyArchiveManager ageAm = newManager(ageDir);
    ageAm.setArchivePurgeAge(DAY_SECS * 1000);
    ageAm.archiveItem(new ArchivableData("a", oldSecs));
    ageAm.archiveItem(new ArchivableData("c", nowSecs));
    ageAm.closeArchive();
    assertEquals(Arrays.asList("c"), dataOf(ageAm.getArchivedItemsVector(null, null)));

    // purge age 0 keeps everything
    final File allDir = tmp.newFolder("all");
    final FlatDailyArchiveManager allAm = newManager(allDir);
    allAm.archiveItem(new ArchivableData("a", oldSecs));
    allAm.archiveItem(new ArchivableData("b", lessOldSecs));
    allAm.closeArchive();
    assertEquals(2, allDir.list().length);
  }
}
