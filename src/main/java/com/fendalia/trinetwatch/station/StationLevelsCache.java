package com.fendalia.trinetwatch.station;

import com.fendalia.trinetwatch.ruleset.StatusLevelTable;
import com.fendalia.trinetwatch.ruleset.StatusLevelTag;
import com.fendalia.trinetwatch.ruleset.UsageLevelTable;
import com.fendalia.trinetwatch.ruleset.UsageLevelTag;

import java.util.Collections;
import java.util.Vector;

/**
 * Class StationLevelsCache holds a cache containing
 * 'StationLevelsEntry' objects.
 */
public class StationLevelsCache
{
  /** base time value for limiting entry time values. */
  protected final long cacheBaseTimeVal;
  /** StatusLevelTable object to use. */
  protected final StatusLevelTable statusLevelTableObj;
  /** UsageLevelTable object to use. */
  protected final UsageLevelTable usageLevelTableObj;
  /** list holding 'StationLevelsEntry' objects. */
  protected final Vector entriesListObj = new Vector();

  /**
   * Creates a 'StationLevelsCache' object.
   * @param baseTimeVal base time value for limiting entry time values.
   * @param sLevelTableObj the StatusLevelTable object to use.
   * @param uLevelTableObj the UsageLevelTable object to use.
   * @throws NullPointerException if the table parameter(s) are null.
   */
  public StationLevelsCache(long baseTimeVal,
            StatusLevelTable sLevelTableObj,UsageLevelTable uLevelTableObj)
  {
    // Checked up front because getLevelsAtTimeStr() dereferences both tables.
    if(sLevelTableObj == null || uLevelTableObj == null)
    {     //one of table objects is null
      throw new NullPointerException(
                                     "Null status or usage level table parameter");
    }
    cacheBaseTimeVal = baseTimeVal;
    statusLevelTableObj = sLevelTableObj;
    usageLevelTableObj = uLevelTableObj;
  }

  /**
   * Adds an entry to this cache, unless its values equal those of
   * the last entry in the cache.
   * @param timeVal the entry time value.
   * @param sLevelObj the status-level tag object, or null for tag
   * with index zero.
   * @param uLevelObj the usage-level tag object, or null for tag
   * with index zero.
   * @throws IllegalArgumentException if either status-level or
   * usage-level index does not fit into 16 bits.
   */
  public void addEntry(long timeVal,
                  StatusLevelTag sLevelObj,UsageLevelTag uLevelObj)
                                              throws IllegalArgumentException
  {
         //create entry time value:
    final int offsTimeVal = (int)(timeVal-cacheBaseTimeVal);
    // Entries are appended, never inserted, so callers must add them in non-decreasing time order
    // for the binary search in getLevelsAtTimeStr() to work.
    synchronized(entriesListObj)
    {  //only allow one thread at a time
      int sizeVal;
      // An entry is skipped only when its time and both levels all equal the last entry's. A level
      // change at the same time is still appended.
      if((sizeVal=entriesListObj.size()) <= 0 ||
        !(((StationLevelsEntry)entriesListObj.get(sizeVal-1)).
                                         valuesEquals(offsTimeVal,sLevelObj,uLevelObj)))
      {  //first entry for list, or levels differs from last one for list
        entriesListObj.add(new StationLevelsEntry(offsTimeVal,
                                                           sLevelObj,uLevelObj));
      }
    }
  }

  /**
   * Returns the string representation of the status level and
   * usage level in effect at the given time.
   * @param timeVal the time value to get entry for.
   * @return The string containing the comma-separated status
   * level and usage level, or a string containing an 'unknown'
   * status and 'undefined' usage level tags if no entry is found
   * or an error occurs.
   */
  public String getLevelsAtTimeStr(long timeVal)
  {
    try
    {      //create entry with given time value to search for:
      // Times are kept as int offsets from the base. Example: base 1000 and time 1500 give offset
      // 500. Offsets outside the int range wrap in the cast.
      StationLevelsEntry searchEntryObj =
                          new StationLevelsEntry((int)(timeVal-cacheBaseTimeVal),null,null);
      synchronized(entriesListObj)
      {  //only allow one thread at a time
        int listIdx;
            //search list for entry w/given time value:
        if((listIdx=Collections.binarySearch(entriesListObj,
                                                  searchEntryObj)) < 0)    //if exact match not found then
          listIdx = -listIdx-2;             //get list index of previous entry
        else
        {     //exact match found; move to last entry with same time value
          while(listIdx+1 < entriesListObj.size() &&
                ((StationLevelsEntry)entriesListObj.get(listIdx+1)).timeValue ==
                                  ((StationLevelsEntry)entriesListObj.get(listIdx)).timeValue)
          {
            ++listIdx;
          }
        }
        if(listIdx >= 0 && listIdx < entriesListObj.size())
        {     //index valid; create and return string
          final StationLevelsEntry entryObj =
                              (StationLevelsEntry)entriesListObj.get(listIdx);
          return statusLevelTableObj.get(entryObj.statusLevelIndex) +
                 "," + usageLevelTableObj.get(entryObj.usageLevelIndex);
        }
      }
    }
    catch(Exception ex)
    {
    }
         //create and return default return value:
    return StatusLevelTag.getUnknownStatusTag() + "," +
                                         UsageLevelTag.getUndefinedUsageTag();
  }

  /**
   * Removes all entries from the cache that are older than the given
   * time value, except for one entry containing the status and usage
   * levels that were in effect at the given time value.
   * @param timeVal the time value to purge old entries from;
   * entries are not removed if no entries are older than this value.
   */
  public void purgeOldEntries(long timeVal)
  {
    // Keeps the newest entry older than the time, because it still gives the levels in effect
    // then. Example: times [10,20,30] purged at 25 leave [20,30].
    final int offsTimeVal = (int)(timeVal-cacheBaseTimeVal);
    synchronized(entriesListObj)
    {  //only allow one thread at a time
      if(entriesListObj.size() > 0 &&                    //if not empty and first
        ((StationLevelsEntry)entriesListObj.get(0)).timeValue < offsTimeVal)
      {  //and first entry is older than time
          //while size > 1 and second-entry time < time
        while(entriesListObj.size() > 1 &&
                    ((StationLevelsEntry)entriesListObj.get(1)).timeValue < offsTimeVal)
        {
          entriesListObj.remove(0);        //remove first entry
        }
      }
    }
  }

  /**
   * Returns the number of entries in this cache.
   * @return the number of entries in this cache.
   */
  public int size()
  {
    return entriesListObj.size();
  }

  /**
   * Returns the entry at the given index.
   * @param idx index of entry to be returned.
   * @return the entry at the given index, or null if the index
   * is not valid.
   */
  public StationLevelsEntry get(int idx)
  {
    synchronized(entriesListObj)
    {  //only allow one thread at a time
      final Object obj;
      // Returns null for an index out of range instead of throwing.
      return(idx >= 0 && idx < entriesListObj.size() &&
         (obj=entriesListObj.get(idx)) instanceof StationLevelsEntry) ?
                                               (StationLevelsEntry)obj : null;
    }
  }
}
