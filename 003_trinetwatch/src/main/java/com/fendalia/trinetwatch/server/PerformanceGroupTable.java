package com.fendalia.trinetwatch.server;

import com.fendalia.trinetwatch.ruleset.StatusLevelTag;
import com.fendalia.trinetwatch.station.GroupTableInfo;
import com.fendalia.trinetwatch.station.Station;
import com.fendalia.trinetwatch.station.StationTable;
import com.fendalia.util.UtilFns;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Class PerformanceGroupTable is a 'GroupTableInfo' implementation
 * for performance groups:  one group per status level, holding the
 * stations whose station status level ("Performance") is that level.
 */
public class PerformanceGroupTable implements GroupTableInfo
{
  /**
   * Level names, filled by the constructor; they are the group keys.
   */
  private final Vector levelNameKeysVec = new Vector();
  private final StationTable mainStationsTable;

  /**
   * Constructs a 'PerformanceGroupTable' object.
   * @param mainStationsTable Main 'StationTable' object to use.
   * @param levelObjsEnum an enumeration of 'StatusLevelTag' objects,
   * in order from worst status to best status.
   */
  public PerformanceGroupTable(StationTable mainStationsTable,
                               Enumeration levelObjsEnum)
  {
    this.mainStationsTable = mainStationsTable;
    // The keys are kept from best to worst, with "Unknown" last, as in VotableGroupTable.
    if(levelObjsEnum != null && levelObjsEnum.hasMoreElements())
    {  //status-levels enumeration is good
      boolean addUnknownFlag = false; //no "unknown" level found yet
      String str;
      do
      {     //for each 'StatusLevelTag' object in vector
        str = levelObjsEnum.nextElement().toString();
        if(!(StatusLevelTag.UNKNOWN_TAG_STR.equals(str)))
        {   //not "unknown" level string
          levelNameKeysVec.insertElementAt(str,0);  //insert at beginning
        }
        else   //"unknown" level found
        {   //set flag for adding "unknown" at end
          addUnknownFlag = true;
        }
      }
      while(levelObjsEnum.hasMoreElements()); //for each level object
      if(addUnknownFlag)     //if "unknown" level was found then add
        levelNameKeysVec.add(StatusLevelTag.UNKNOWN_TAG_STR);   // it last
    }
    else   //status-levels enumeration not good
    {      //use default status levels
      levelNameKeysVec.add(StatusLevelTag.BAD_TAG_STR);
      levelNameKeysVec.add(StatusLevelTag.FAIR_TAG_STR);
      levelNameKeysVec.add(StatusLevelTag.GOOD_TAG_STR);
    }
  }

  /**
   * Returns an enumeration of the station objects in the main
   * stations table.
   * @return An enumeration of the station objects.
   */
  public Enumeration elements()
  {
    return mainStationsTable.elements();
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
    return (retTableObj.stationCount() > 0) ? retTableObj : null;
  }

  /**
   * Returns the station names in the 'StationTable' object specified
   * by the group name, as a comma-separated list in quotes.
   * @param compCode the caller's compatibility code (see
   * 'getStationsTable()').
   * @param groupName group identifier.
   * @return a comma-separated string of string values, or
   * an empty string if no stations match.
   */
  public String getStationsString(int compCode,String groupName)
  {
    final StationTable tableObj;
    return ((tableObj=getStationsTable(compCode,groupName)) != null) ?
          UtilFns.enumToQuotedStrings(tableObj.elements(),',',false) : "";
  }

  /**
   * Returns an enumeration of the performance groups (status-level
   * names) for this table.
   * @return An enumeration of the keys (strings).
   */
  public Enumeration keys()
  {
    return levelNameKeysVec.elements();
  }
}
