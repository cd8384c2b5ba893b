package com.fendalia.trinetwatch.server;

import com.fendalia.trinetwatch.ruleset.StatusLevelTag;
import com.fendalia.trinetwatch.station.GroupTable;
import com.fendalia.trinetwatch.station.GroupTableInfo;
import com.fendalia.trinetwatch.station.StationTable;

import java.util.Enumeration;

/**
 * Class SubsetPropInfo stores properties information for a
 * subset for gateway options.
 */
public class SubsetPropInfo
{
  /** Utility interface, for use with 'SubsetPropInfo'.
      Used to retrieve a subset update string. */
  public interface StationsUpdatable
  {
    /**
     * Returns information on all stations in the subset-table that have
     * been updated since the specified time value.
     * @param sPropObj the 'SubsetPropInfo' object to query.
     * @param timeVal the time value.
     * @param compCode the caller's compatibility code, or zero if
     * none specified.
     * @param agentName the name of the SOAP agent requesting the
     * update string, or null if none specified.
     * @return A String of information for each station in the group
     * that has been updated since the time given, in the format:
     * "'stationName',dynVarCnt,status,'dynParam1','dynParam2',...";
     * "'Unknown'" returned for null status objects, or empty (not null)
     * string if an error occurred.
     */
    public String getStationsUpdateString(SubsetPropInfo sPropObj,
                                   long timeVal,int compCode,String agentName);
  }


  /** Utility class, for use with 'SubsetPropInfo'.
      Used to retrieve a subset update string. */
  public static class AgentStationsUpdater implements StationsUpdatable
  {
    /**
     * Returns information on all stations in the subset-table that have
     * been updated since the specified time value.
     * @param sPropObj the 'SubsetPropInfo' object to query.
     * @param timeVal the time value.
     * @param compCode the caller's compatibility code, or zero if
     * none specified.
     * @param agentName the name of the SOAP agent requesting the
     * update string, or null if none specified.
     * @return A String of information for each station in the group
     * that has been updated since the time given, in the format:
     * "'stationName',dynVarCnt,status,'dynParam1','dynParam2',...";
     * "'Unknown'" returned for null status objects, or empty (not null)
     * string if an error occurred.
     */
    public String getStationsUpdateString(SubsetPropInfo sPropObj,
                                   long timeVal,int compCode,String agentName)
    {
      StationTable sTable;
      // The agent name is used as the group name for the lookup. A null sPropObj or no matching
      // table gives an empty string, not null.
      if(sPropObj != null &&  //got object
         (sTable=sPropObj.getStationsTable(compCode,agentName)) != null)
      {  //got stations table
        // The agent name is also passed through to the update-string builder.
        return sTable.getUpdateString(agentName,timeVal);
      }
      return "";     //no station table found; return empty string
    }
  } //end class AgentStationsUpdater


  /** Name for subset. */
  private final String name;
  /** Byte used to mask the property code. */
  private final byte propCodeMask;
  /** 'GroupTableInfo' object for this subset. */
  private final GroupTableInfo groupTableObj;
  /** Interface used to retrieve subset update string. */
  private final StationsUpdatable stationUpdater;
  /** Flags if "same state" processing is needed for this subset. */
  private boolean checkSameStatusFlag=false;

  /**
   * Constructs an object for storing subset properties information.
   * @param name name for subset.
   * @param propCodeMask byte used to mask the property code.
   * @param groupTableObj 'GroupTableInfo' object for this subset,
   * or null if none is needed.
   * @param stationUpdater interface used to retrieve subset update
   * string.
   */
  public SubsetPropInfo(String name,byte propCodeMask,
                        GroupTableInfo groupTableObj,
                        StationsUpdatable stationUpdater)
  {
    this.name = name;
    this.propCodeMask = propCodeMask;
    // A null group table is replaced by an empty GroupTable, so the methods below never see null;
    // keys and elements are then just empty.
    this.groupTableObj =
                  (groupTableObj != null) ? groupTableObj : new GroupTable();
    // The updater may be null; getSubsetUpdateString then returns null.
    this.stationUpdater = stationUpdater;
  }

  /**
   * Returns the name associated with this subset properties object.
   * @return A 'String' containing a name for this subset.
   */
  public String getName()
  {
    return name;
  }

  /**
   * Returns the byte which is used to mask the property code.
   * @return the byte which is used to mask the property code.
   */
  public byte getPropCodeMask()
  {
    return propCodeMask;
  }

  /**
   * Returns an enumeration of the group-name keys for this
   * subset's group table.
   * @return An enumeration of the keys (strings).
   */
  public Enumeration getGroupKeys()
  {
    return groupTableObj.keys();
  }

  /**
   * Returns the station names in the 'StationTable' object specified
   * by the group name in the specified object, as a comma-separated
   * list in single quotes.  The group name can be qualified by a
   * compatibility code.
   * @param compCode the caller's compatibility code, or zero if
   * none specified.
   * @param groupName group identifier.
   * @return a comma-separated string of string values, or
   * an empty string if the given group does not exist or if null
   * or empty-string is given.
   */
  public String getStationsString(int compCode,String groupName)
  {
    return groupTableObj.getStationsString(compCode,groupName);
  }

  /**
   * Returns the 'StationTable' object specified by the group name
   * in the specified object.  The group name can be qualified by
   * a compatibility code.
   * @param compCode the caller's compatibility code, or zero if
   * none specified.
   * @param groupName group identifier.
   * @return The associated 'StationTable' object, or null if null
   * or empty-string is given, or no match is found, or an error occurred.
   */
  public StationTable getStationsTable(int compCode,String groupName)
  {
    return groupTableObj.getStationsTable(compCode,groupName);
  }

  /**
   * Returns information on all stations in this table that have
   * been updated since the specified time value.
   * @param timeVal the time value.
   * @param compCode the caller's compatibility code, or zero if
   * none specified.
   * @param agentName the name of the SOAP agent requesting the
   * update string, or null if none specified.
   * @return A String of information for each station in the group
   * that has been updated since the time given, in the format:
   * "'stationName',dynVarCnt,status,'dynParam1','dynParam2',...";
   * "'Unknown'" returned for null status objects, or empty (not null)
   * string if an error occurred; null if no updater is set.
   */
  public String getSubsetUpdateString(long timeVal,int compCode,
                                                     String agentName)
  {
    // Null here tells "no updater" apart from the updater's empty-string error result.
    if(stationUpdater == null)
      return null;
    return stationUpdater.getStationsUpdateString(this,timeVal,compCode,
                                                                  agentName);
  }

  /**
   * Sets the flag that indicates whether "same state" processing
   * is needed for this subset.
   * @param flg true if "same state" processing is needed; false
   * if "same state" processing is not needed.
   */
  public void setCheckSameStatusFlag(boolean flg)
  {
    // SameStatusThread reads this flag on every pass; while it is true, that thread calls
    // procSameStatusGroups.
    checkSameStatusFlag = flg;
  }

  /**
   * Returns the flag that indicates whether "same state" processing
   * is needed for this subset.
   * @return true if "same state" processing is needed; false if
   * "same state" processing is not needed.
   */
  public boolean getCheckSameStatusFlag()
  {
    return checkSameStatusFlag;
  }

  /**
   * Processes the "same status" tests for the 'StationTable' objects
   * in this subset-table, so the "same status" information can be
   * updated for their stations.
   */
  public void procSameStatusGroups()
  {
    Object obj;
    // Only StationTable elements are processed. A group table whose elements are other objects,
    // such as the Station objects from VotableGroupTable, yields nothing here.
    final Enumeration e = groupTableObj.elements();
    while(e.hasMoreElements())
    {     //for each object in group-table
      if((obj=e.nextElement()) instanceof StationTable)
      {   //object is a station-table
        ((StationTable)obj).procSameStatusLevel();
      }
    }
  }

  /**
   * Returns a string containing information on all of the
   * groups that have a same-status level of the given
   * level that has occurred since the given time.
   * @param timeVal time value to use.
   * @param sLevel the status level.
   * @return A string with an entry for each matching group, each
   * entry preceded by a semicolon, or an empty string if no
   * matching groups were found.
   */
  public String getSameStatusString(long timeVal, StatusLevelTag sLevel)
  {
    final StringBuffer buff = new StringBuffer();
    Object obj;
    String valStr;
    StationTable sTableObj;
    StatusLevelTag propSLevelObj;
    final Enumeration e = groupTableObj.keys();
    while(e.hasMoreElements())
    {     //for each object in group-table
      // Keys that are not strings, and empty names, are skipped.
      if((obj=e.nextElement()) instanceof String &&
         (valStr=(String)obj).length() > 0)
      {   //object is a string
        // The lookup uses compatibility code 0, the default match.
        if((obj=groupTableObj.getStationsTable(0,valStr)) instanceof
           StationTable)
        {  //object is a station-table
          sTableObj = (StationTable)obj;
          // A group matches only when its same-status level equals sLevel and its same-status time
          // is at or after timeVal; a null level never matches.
          if((propSLevelObj=sTableObj.getSameStatusLevel()) != null &&
             propSLevelObj.equals(sLevel) &&
             sTableObj.getSameStatusTime() >= timeVal)
          {   //this group's "same status" value matches the given value
              // and occurred since the given time; add to string
            buff.append(";\"" + name + "\"," + 0 + ",\"" + valStr + "\"");
          }
        }
      }
    }
    // The result is empty when no group matches.
    return buff.toString();
  }

  /**
   * Returns the subset-table name string associated with this station
   * information object.
   * @return the subset-table name string associated with this station
   * information object.
   */
  public String toString()
  {
    return name;
  }
}
