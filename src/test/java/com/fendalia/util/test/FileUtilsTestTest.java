/*
 * Checks FileUtilsTest.main against a temporary folder: it creates files with back-dated
 * modification times, runs main with a directory, an age in days and an optional name filter, then
 * compares the names left in the directory.
 */
package com.fendalia.util.test;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;
import java.util.TreeSet;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** FileUtilsTest deletes the files of a directory older than the given days that match its filter. */
public class FileUtilsTestTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private File file(String name, long ageDays) throws Exception
  {
    final File f = new File(tmp.getRoot(), name);
    f.getParentFile().mkdirs();
    f.createNewFile();
    // 86400000 ms is one day, so an age of 3 sets the time three days back.
    f.setLastModified(System.currentTimeMillis() - ageDays * 86400000L);
    return f;
  }

  private TreeSet<String> left(File dir)
  {
    return new TreeSet<>(Arrays.asList(dir.list()));
  }

  @Test
  public void deletesOnlyOldMatchingFiles() throws Exception
  {
    final File dir = tmp.getRoot();
    file("old.log", 3);
    file("old.txt", 3);
    file("new.log", 0);
    file("sub/old.log", 3);
    // With a limit of 1.5 days, the 3-day-old old.log must go while new.log and the non-matching
    // old.txt stay, and sub/old.log must survive because subdirectories are not searched.
    FileUtilsTest.main(new String[] {dir.getPath(), "1.5", ".log"});
    assertEquals(new TreeSet<>(Arrays.asList("new.log", "old.txt", "sub")), left(dir));
    assertEquals(new TreeSet<>(Arrays.asList("old.log")), left(new File(dir, "sub")));
    // Without a filter every old file of the directory goes.
    FileUtilsTest.main(new String[] {dir.getPath(), "1"});
    assertEquals(new TreeSet<>(Arrays.asList("new.log", "sub")), left(dir));
  }
}
