/*
 * Archives timed ArchivableData items with separate FlatDailyArchiveManagers, one per directory,
 * and checks which daily files survive purging. Each case archives an item from ten days back and
 * a newer one, closes the archive, then looks at the directory listing or reads the items back
 * with getArchivedItemsVector(null, null).
 */
package com.fendalia.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Daily archive files: purging old files. */
public class FlatDailyArchiveManagerTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Item times are in seconds, so a day is 86400 of them.
   */
  private static final long DAY_SECS = 86400;

  private static FlatDailyArchiveManager newManager(File dir)
  {
    return new FlatDailyArchiveManager(ArchivableData.class, dir.getPath(), "params.txt");
  }

  private static List<Object> dataOf(Vector<?> vec)
  {
    final List<Object> list = new ArrayList<>();
    for(Object obj : vec)
      list.add(((ValueTimeBlock)obj).data);
    return list;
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
    // The purge age is in milliseconds: 86400 seconds times 1000 is one day.
    keepAm.setArchivePurgeAge(DAY_SECS * 1000);
    keepAm.archiveItem(new ArchivableData("a", oldSecs));
    keepAm.archiveItem(new ArchivableData("b", lessOldSecs));
    keepAm.closeArchive();
    // The ten-day and nine-day items go into separate daily files, and both are past the one-day
    // age, yet the newer file is kept, leaving one.
    assertEquals(1, keepDir.list().length);
    assertEquals(Arrays.asList("b"), dataOf(keepAm.getArchivedItemsVector(null, null)));

    // without the flag only files within the age stay
    final File ageDir = tmp.newFolder("age");
    final FlatDailyArchiveManager ageAm = newManager(ageDir);
    ageAm.setArchivePurgeAge(DAY_SECS * 1000);
    ageAm.archiveItem(new ArchivableData("a", oldSecs));
    ageAm.archiveItem(new ArchivableData("c", nowSecs));
    ageAm.closeArchive();
    // Only the item stamped nowSecs is within the one-day age, so only c remains.
    assertEquals(Arrays.asList("c"), dataOf(ageAm.getArchivedItemsVector(null, null)));

    // purge age 0 keeps everything
    final File allDir = tmp.newFolder("all");
    final FlatDailyArchiveManager allAm = newManager(allDir);
    // No purge age is set on this manager, and both files stay.
    allAm.archiveItem(new ArchivableData("a", oldSecs));
    allAm.archiveItem(new ArchivableData("b", lessOldSecs));
    allAm.closeArchive();
    assertEquals(2, allDir.list().length);
  }
}
