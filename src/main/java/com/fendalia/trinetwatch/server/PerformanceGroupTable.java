/*
 * Builds station groups on demand from the station table inherited from VotableGroupTable,
 * grouping stations by the name of their status level. The group keys are the inherited level
 * names. getStationsTable scans all stations on every call instead of keeping stored groups, so
 * each result reflects the levels the stations have at that moment.
 */
package com.fendalia.trinetwatch.server;

import com.fendalia.trinetwatch.station.Station;
import com.fendalia.trinetwatch.station.StationTable;

import java.util.Enumeration;

/**
 * Class PerformanceGroupTable is a 'GroupTableInfo' implementation
 * for performance groups:  one group per status level, holding the
 * stations whose station status level ("Performance") is that level.
 * The level names (the group keys) and the stations come from
 * VotableGroupTable.
 */
public class PerformanceGroupTable extends VotableGroupTable
{
  /**
   * Constructs a 'PerformanceGroupTable' object.
   * @param mainStationsTable Main 'StationTable' object to use.
   * @param levelObjsEnum an enumeration of 'StatusLevelTag' objects,
   * in order from worst status to best status.
   */
  public PerformanceGroupTable(StationTable mainStationsTable,
                               Enumeration levelObjsEnum)
  {
    super(mainStationsTable,levelObjsEnum);
  }

  /**
   * Returns a 'StationTable' object containing the stations of a
   * performance group.
   * @param compCode the caller's compatibility code: zero to match
   * stations whose status level equals the given level, 3 to match
   * stations whose status level does not equal the given level.
   * @param groupName group identifier:  a status-level name (the case
   * is ignored).
   * @return a 'StationTable' object containing the matching stations,
   * or null if no stations match or if the compatibility code or group
   * identifier is not valid.
   */
  public StationTable getStationsTable(int compCode,String groupName)
  {
    final boolean compCodeEQFlag;
    // Only codes 0 and 3 are recognised; any other code returns null before any station is
    // scanned.
    if(compCode == 0)        //default compatibility
      compCodeEQFlag = true;   //set "equal" flag
    else if(compCode == 3)   //"not-equal" compatibility
      compCodeEQFlag = false;  //set "not-equal" flag
    else          //compatibility does not match known value
      return null;   //return bad-compatibility value
    if(groupName == null)
      return null;
    Object obj;
    final StationTable retTableObj = new StationTable();
    final Enumeration sTableEnum = mainStationsTable.elements();
    while(sTableEnum.hasMoreElements())
    {     //for each station object in table
      // The match result is compared with compCodeEQFlag, so one test serves both codes. With 0, a
      // station at "Good" matches the name "good". With 3, a station is taken only when its level
      // differs, which includes stations at the "Unknown" level.
      if((obj=sTableEnum.nextElement()) instanceof Station)
      {   //station object; check if its status level matches
        // Station.getStatusLevel() gives the "Unknown" tag for a station with no level.
        if(((Station)obj).getStatusLevel().equalsIgnoreCase(groupName) ==
                                                           compCodeEQFlag)
        {
          retTableObj.add((Station)obj);
        }
      }
    }
    // An empty result comes back as null, not as an empty table, so callers must check for null. A
    // name that is not a level gives null for code 0 and every station for code 3.
    return (retTableObj.stationCount() > 0) ? retTableObj : null;
  }

  /**
   * Returns an enumeration of the performance groups (status-level
   * names) for this table.
   * @return An enumeration of the keys (strings).
   */
  public Enumeration keys()
  {
    // The keys come straight from the inherited level-name vector, in the order it holds them.
    return levelNameKeysVec.elements();
  }
}
