/*
 * Builds a status table and a usage table, fills a StationLevelsCache with timed entries, and
 * checks which levels getLevelsAtTimeStr reports for a given time.
 */
package com.fendalia.trinetwatch.station;

import static org.junit.Assert.assertEquals;

import com.fendalia.trinetwatch.ruleset.StatusLevelTable;
import com.fendalia.trinetwatch.ruleset.StatusLevelTag;
import com.fendalia.trinetwatch.ruleset.UsageLevelTable;
import com.fendalia.trinetwatch.ruleset.UsageLevelTag;
import org.junit.Test;

/** The levels in effect at a time: of several entries with that time, the last one added. */
public class StationLevelsCacheTest
{
  @Test
  public void levelsAtTimeTakeLastEntryOfThatTime()
  {
    final StatusLevelTag good = new StatusLevelTag("Good", 1, 0, ""),
                         bad = new StatusLevelTag("Bad", 2, 0, "");
    final UsageLevelTag on = new UsageLevelTag("On", 1, 0, "");
    final StatusLevelTable statusTable = new StatusLevelTable();
    statusTable.add(good);
    statusTable.add(bad);
    final UsageLevelTable usageTable = new UsageLevelTable();
    usageTable.add(on);
    // The tables hold every tag that is later passed to addEntry.
    final StationLevelsCache cache = new StationLevelsCache(1000, statusTable, usageTable);
    cache.addEntry(1010, good, on);
    cache.addEntry(1020, good, on);
    // A second entry at 1020, added after the Good one, so a query at exactly 1020 must return
    // Bad.
    cache.addEntry(1020, bad, on);
    // 1015 lies between 1010 and 1020, so the entry at 1010 (Good) is still in effect.
    assertEquals("Good,On", cache.getLevelsAtTimeStr(1015));
    assertEquals("Bad,On", cache.getLevelsAtTimeStr(1020));
  }
}
