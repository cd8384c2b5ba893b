package com.fendalia.trinetwatch.station;

import com.fendalia.trinetwatch.common.GUIServicesDefines;
import com.fendalia.trinetwatch.params.DataStatusBlock;
import com.fendalia.trinetwatch.params.DynamicParamHolder;
import com.fendalia.trinetwatch.params.ParamValues;
import com.fendalia.trinetwatch.params.StaticParameter;
import com.fendalia.trinetwatch.ruleset.StatusLevelTable;
import com.fendalia.trinetwatch.ruleset.StatusLevelTag;
import com.fendalia.trinetwatch.ruleset.UsageLevelTable;
import com.fendalia.trinetwatch.ruleset.UsageLevelTag;
import com.fendalia.util.CfgPropValidator;
import com.fendalia.util.FifoHashtable;
import com.fendalia.util.IstiNotifyThread;
import com.fendalia.util.UtilFns;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Table of Station objects keyed by short name and kept in StationNameComp order. Callers
 * synchronize on getThreadSyncObj(); only addAll, removeAll and enterTableData take that lock
 * themselves.
 */
public class StationTable
{
  /**
   * Text to be used as prefix for latitude and longitude coordinates
   * included in the status string.
   */
  public static final String LAT_LON_PREFIX_TEXT = "LL=";

  /**
   * This table is also the lock object returned by getThreadSyncObj().
   */
  private FifoHashtable stationsTable = new FifoHashtable();
  /**
   * Null means no common level was found. sameStatusTime holds system seconds of the last change
   * and stays 0 until the first change.
   */
  private StatusLevelTag sameStatusLevel = null;
  private long sameStatusTime = 0L;
  private final StationNameComp sNameCompObj = new StationNameComp();
  private PurgeLevelsCacheThread purgeLevelsCacheThreadObj = null;

  /**
   * Maximum value for '<i>sameStatusPercent</i>'.
   */
  private static final int MAX_SAME_STATUS_PERCENT = 100;

  /**
   * Maximum and default value for 'sameStatusPercent' settings.
   */
  private static final Integer DEFAULT_SAME_STATUS_PERCENT =
                                new Integer(MAX_SAME_STATUS_PERCENT);

  /**
   * Validator for configurable 'sameStatusPerecent' setting.
   */
  private static final CfgPropValidator sameStatusPerecentValidator =
                                   new CfgPropValidator(new Integer(51),
                                          DEFAULT_SAME_STATUS_PERCENT);

  /**
   * The percentage of stations (as a single integer value, i.e. '75'
   * for 75%) that must have the same status for a same-status level
   * to be found.
   */
  private static int sameStatusPercent = DEFAULT_SAME_STATUS_PERCENT.intValue();

  /**
   * Returns the default and maximum value for 'sameStatusPercent' settings.
   * @return A <code>Integer</code> object containing the value.
   * @see #getSameStatusPerecentValidator
   */
  public static Integer getDefaultSameStatusPercent()
  {
    return DEFAULT_SAME_STATUS_PERCENT;
  }

  /**
   * Returns the validator for configurable '<i>sameStatusPerecent</i>' setting.
   * @return A <code>CfgPropValidator</code> object that can be used to
   * validate like-named properties configuration file entries.
   * @see #getDefaultSameStatusPercent
   * @see #setSameStatusPercent
   */
  public static CfgPropValidator getSameStatusPerecentValidator()
  {
    return sameStatusPerecentValidator;
  }

  /**
   * Sets the percentage of stations (as a single integer value, i.e. '75'
   * for 75%) that must have the same status for a same-status level
   * to be found.  Values rejected by the validator are ignored.
   * @param percentVal an integer value indicating a percentage.
   * @see #getSameStatusPerecentValidator
   */
  public static void setSameStatusPercent(int percentVal)
  {
    // An unchanged value skips validation, and a rejected value leaves the current one in place.
    if(sameStatusPercent != percentVal &&
              sameStatusPerecentValidator.validateValue(new Integer(percentVal)))
    {
      sameStatusPercent = percentVal;
    }
  }

  /**
   * Adds a station to the table.  If a station with the same
   * short name already exists then this station is not added.
   * @param stationObj the Station object to be added to the table.
   * @return <code>true</code> if the station was added, <code>false</code>
   * if a station with the same short name already exists or the short
   * name is invalid.
   */
  public boolean add(Station stationObj)
  {
    final String str;
    // Null or empty short names are refused, since the short name is the table key.
    if(!((str=stationObj.getShortName()) != null && str.length() >= 1))
      return false;
    // An existing entry is never replaced here; enterTableData updates existing stations.
    if(stationsTable.containsKey(str))
      return false;
    // Inserted in StationNameComp order, so enumeration follows the station code after any region
    // prefix.
    stationsTable.putSort(str,stationObj,true,sNameCompObj);
    return true;
  }

  /**
   * Returns the station for the specified name.
   * @param name the station name.
   * @return Station object, or null if none found with specified name.
   */
  public Station get(String name)
  {
    final Object obj;
    if(name != null && (obj=stationsTable.get(name)) instanceof Station)
      return (Station)obj;
    return null;
  }

  /**
   * Removes a station from the table.  If the station is not found
   * then nothing is done.
   * @param name the name of the station to be removed from the table.
   * @return Station object, or null if not found and removed.
   */
  public Station remove(String name)
  {
    final Object obj;
    if(name != null && (obj=stationsTable.remove(name)) instanceof Station)
      return (Station)obj;
    return null;
  }

  /**
   * Returns the internal table object which should be used for thread
   * synchronization of all methods in this class.
   * @return the internal table object which should be used for thread
   * synchronization of all methods in this class.
   */
  public Object getThreadSyncObj()
  {
    return stationsTable;
  }

  /**
   * Adds entries from another table to this table.
   * @param srcTableObj the source <code>StationTable</code> object.
   * @return true if all entries added successfully; false if at least
   * one entry failed to be added.
   */
  public boolean addAll(StationTable srcTableObj)
  {
    boolean retFlag = true;
    // The whole merge runs under one hold of the table lock; add() itself does not lock.
    synchronized(stationsTable)
    {
      Object obj;
      Enumeration e = srcTableObj.elements();
      while(e.hasMoreElements())
      {
        if((obj=e.nextElement()) instanceof Station)
        {
          if(!add((Station)obj))
            retFlag = false;       //if error then set return flag
        }
      }
    }
    return retFlag;
  }

  /**
   * Removes any entries included in another table from this table.
   * @param srcTableObj the source <code>StationTable</code> object.
   * @return true if all entries removed successfully; false if at least
   * one entry failed to be removed.
   */
  public boolean removeAll(StationTable srcTableObj)
  {
    boolean retFlag = true;
    synchronized(stationsTable)
    {
      Object obj;
      Enumeration e = srcTableObj.elements();
      while(e.hasMoreElements())
      {
        if((obj=e.nextElement()) instanceof Station)
        {
          // A source station that is absent here makes the result false, but the remaining
          // stations are still removed.
          if(!(remove(((Station)obj).getShortName()) instanceof Station))
            retFlag = false;       //if error then set return flag
        }
      }
    }
    return retFlag;
  }

  /**
   * Enters (or updates) stations in table data from another table.
   * @param srcTableObj the source <code>StationTable</code> object.
   * @param closeRemFlag true to close removed stations (params); false
   * to not to.
   */
  public void enterTableData(StationTable srcTableObj,boolean closeRemFlag)
  {
    synchronized(stationsTable)
    {     // remove any entries not in other table:
      Object obj;
      Station stationObj;
      // Stations missing from the source are removed first, so the adding pass below only sees
      // names that remain or are new.
      Enumeration e = stationsTable.elements();
      while(e.hasMoreElements())
      {
        if((obj=e.nextElement()) instanceof Station &&
                       !srcTableObj.containsKey(((Station)obj).getShortName()))
        {
          // Histories are closed only when requested, and only for a station this call actually
          // removed.
          stationObj = remove(((Station)obj).getShortName());
          if(closeRemFlag && stationObj != null)
            stationObj.closeParamHistories();
        }
      }
           // enter all elements into table (updating any existing entries):
      e = srcTableObj.elements();
      while(e.hasMoreElements())
      {
        if((obj=e.nextElement()) instanceof Station)
        {
          // A station already present keeps its object and takes the source's info through
          // enterStationInfo. Only new names insert the source object itself.
          if((stationObj=get(((Station)obj).getShortName())) != null)
            stationObj.enterStationInfo((Station)obj);
          else
            add((Station)obj);
        }
      }
    }
  }

  /**
   * Enters (or updates) stations in table data from another table.
   * @param srcTableObj the source <code>StationTable</code> object.
   */
  public void enterTableData(StationTable srcTableObj)
  {
    enterTableData(srcTableObj,false);
  }

  /**
   * Returns whether a station for the given name currently exists.
   * @param name the station name.
   * @return true if a station for the given name currently exists.
   */
  public boolean containsKey(String name)
  {
    if(name == null)
      return false;
    return stationsTable.containsKey(name);
  }

  /**
   * Returns whether the given station currently exists.
   * @param stationObj the station to be tested.
   * @return true if the given station currently exists.
   */
  public boolean containsValue(Station stationObj)
  {
    if(stationObj == null)
      return false;
    return stationsTable.containsValue(stationObj);
  }

  /**
   * Returns an enumeration of the station names in this table.
   * @return an enumeration of the keys in the table.
   */
  public Enumeration keys()
  {
    return stationsTable.keys();
  }

  /**
   * Returns an enumeration of the stations in this table.
   * @return an enumeration of the values in the table.
   */
  public Enumeration elements()
  {
    return stationsTable.elements();
  }

  /**
   * Returns the number of stations in this table.
   * @return the number of stations in this table.
   */
  public int stationCount()
  {
    return stationsTable.size();
  }

  /**
   * Returns a Vector of the keys in this table.
   * @return a Vector of the keys in this table.
   */
  public Vector getKeysVector()
  {
    return stationsTable.getKeysVector();
  }

  /**
   * Returns a Vector of the values in this table.
   * @return a Vector of the values in this table.
   */
  public Vector getValuesVector()
  {
    return stationsTable.getValuesVector();
  }

  /**
   * Returns a string containing raw updated information.
   * @param agentName name of agent (group) to be used, or null to
   * use the maximum value of all agents (groups).
   * @param timeVal timestamp to be used (in seconds).
   * @return the new table information.
   */
  public String getUpdateString(String agentName,long timeVal)
  {
    return getUpdateString(agentName,timeVal,false);
  }

  /**
   * Returns a string containing raw updated information.
   * @param agentName name of agent (group) to be used, or null to
   * use the maximum value of all agents (groups).
   * @param timeVal timestamp to be used (in seconds).
   * @param extendedFlag true to use extended data format that includes
   * station latitude and longitude coordinates; false to use non-extended
   * data format.
   * @return the new table information.
   */
  public String getUpdateString(String agentName,long timeVal, boolean extendedFlag)
  {
    final StringBuffer retBuff = new StringBuffer();
    final Enumeration sTableEnum = stationsTable.elements();
    while(sTableEnum.hasMoreElements())
    {
      final Object obj;
      if((obj=sTableEnum.nextElement()) instanceof Station)
      {
        final Station stationObj = (Station)obj;
        // Only stations whose status/usage time for this agent is at or after timeVal are
        // included, so the result holds what changed since then.
        if(stationObj.getStatusUsageTimeValue(agentName) >= timeVal)
        {
          // Every entry starts with ';', so a non-empty result begins with a separator, e.g.
          // ";NAME:status,usage". getSnapshotString puts ';' only between entries.
          retBuff.append(";" + stationObj.getShortName() + ":" +
                          stationObj.getStatusLevel(agentName) + "," + stationObj.getUsageLevel());
          if(extendedFlag){
            final StaticParameter latParam =
                    stationObj.getCfgParam(GUIServicesDefines.STATION_LATITUDE_TEXT);
            final StaticParameter lonParam =
                    stationObj.getCfgParam(GUIServicesDefines.STATION_LONGITUDE_TEXT);
            // Coordinates are appended as ":LL=lat,lon" only when both parameters exist.
            if(latParam!=null && lonParam!=null) {
              retBuff.append(":" + LAT_LON_PREFIX_TEXT + latParam.getData() +
                              "," + lonParam.getData());
            }
          }
        }
      }
    }
    return retBuff.toString();
  }

  /**
   * Returns a string containing raw updated information.
   * @param timeVal timestamp to be used (in seconds).
   * @return the new table information.
   */
  public String getUpdateString(long timeVal)
  {
    return getUpdateString(null,timeVal);
  }

  /**
   * Converts the table to a status snapshot string.
   * @param dataTimeVal data timestamp value (in unix seconds).
   * @param prefetchTimeVal maximum prefetch-time value (in seconds).
   * @param sLevelTableObj 'StatusLevelTable' set to use.
   * @param uLevelTableObj 'UsageLevelTable' set to use.
   * @return the status snapshot string.
   */
  public String getSnapshotString(long dataTimeVal,long prefetchTimeVal,
                                  StatusLevelTable sLevelTableObj,
                                  UsageLevelTable uLevelTableObj)
  {
    final Enumeration sTableEnum = stationsTable.elements();
    // An empty table returns "" before the do-while, which needs at least one element.
    if(!sTableEnum.hasMoreElements())     //if no elements then
      return "";                          //return empty string
                                          //containers for level tags:
    StatusLevelTag sLevelObj;
    UsageLevelTag uLevelObj;
    final StringBuffer retBuff = new StringBuffer();
    Object obj;
    Station stationObj;
    DynamicParamHolder paramHldrObj;
    DataStatusBlock dStatBlkObj;
    StaticParameter latParam;
    StaticParameter lonParam;
    do
    {
      if((obj=sTableEnum.nextElement()) instanceof Station)
      {             //is entry for 'Station' object
        stationObj = (Station)obj;
        // A missing holder, no snapshot at that time, or non-String data all fall back to the
        // unknown status tag.
        if((paramHldrObj=stationObj.getStatusParamHolder()) != null &&
                (dStatBlkObj=paramHldrObj.getDataSnapshot(dataTimeVal,
                prefetchTimeVal,null)) != null &&
                                dStatBlkObj.dataObj instanceof String)
        {     //got entry; look up 'StatusLevelTag' object for it
          sLevelObj = sLevelTableObj.get((String)dStatBlkObj.dataObj);
        }
        else
        {     //got no entry; use 'unknown' status level
          sLevelObj = StatusLevelTag.getUnknownStatusTag();
        }
        // The usage lookup works the same way, falling back to the undefined usage tag.
        if((paramHldrObj=stationObj.getUsageParamHolder()) != null &&
                (dStatBlkObj=paramHldrObj.getDataSnapshot(dataTimeVal,
                prefetchTimeVal,null)) != null &&
                                dStatBlkObj.dataObj instanceof String)
        {     //got entry; look up 'UsageLevelTag' object for it
          uLevelObj = uLevelTableObj.get((String)dStatBlkObj.dataObj);
        }
        else
        {     //got no entry; use 'undefined' usage level
          uLevelObj = UsageLevelTag.getUndefinedUsageTag();
        }
                     //build and append status string for station data
        retBuff.append(stationObj.getShortName()+":" + sLevelObj + "," + uLevelObj);
                     //get station latitude and longitude values:
        latParam =
            stationObj.getCfgParam(GUIServicesDefines.STATION_LATITUDE_TEXT);
        lonParam =
            stationObj.getCfgParam(GUIServicesDefines.STATION_LONGITUDE_TEXT);
        if(latParam!=null && lonParam!=null)
        {
          retBuff.append(":" + LAT_LON_PREFIX_TEXT + latParam.getData() + "," + lonParam.getData());
        }
      }
      // ';' is appended only when more elements follow, so the last entry has no trailing
      // separator.
      if(sTableEnum.hasMoreElements())
        retBuff.append(';');
    }
    while(sTableEnum.hasMoreElements());  //repeat until end of enumeration
    return retBuff.toString();            //return built string
  }

  /**
   * Loads the dynamic parameters for all stations in this table with
   * historical data from the given '<i>ParamValues</i>' object.
   * @param paramValuesObj the ParamValues object to be used.
   * @param sLevelTableObj For parsing status data values.
   * @param uLevelTableObj For parsing usage data values.
   * @param agentsTable For associating group tags with agents.
   * @param minTimeVal the minimum timestamp value to use (in seconds).
   */
  public void loadDynParamsFromArchive(ParamValues paramValuesObj,
                StatusLevelTable sLevelTableObj,UsageLevelTable uLevelTableObj,
                        GroupTable agentsTable,long minTimeVal)
  {
    Object obj;
    final Enumeration enumObj = stationsTable.elements();
    while(enumObj.hasMoreElements())
    {
      if((obj=enumObj.nextElement()) instanceof Station)
      {
        ((Station)obj).loadDynParamsFromArchive(paramValuesObj,sLevelTableObj,
                                      uLevelTableObj,agentsTable,minTimeVal);
      }
    }
  }

  /**
   * Loads the levels cache for the stations in this table.
   * @param paramValuesObj the ParamValues object to be used.
   * @param baseTimeVal base timestamp to start cache from (in seconds).
   * @param sLevelTableObj For parsing status data values.
   * @param uLevelTableObj For parsing usage data values.
   */
  public void preloadAndEnableLevelsCaches(ParamValues paramValuesObj,
                   long baseTimeVal,StatusLevelTable sLevelTableObj,
                                       UsageLevelTable uLevelTableObj)
  {
    final Enumeration enumObj = stationsTable.elements();
    while(enumObj.hasMoreElements())
    {
      final Object obj;
      if((obj=enumObj.nextElement()) instanceof Station)
      {
        ((Station)obj).preloadAndEnableLevelsCache(paramValuesObj,
                                    baseTimeVal,sLevelTableObj,uLevelTableObj);
      }
    }
  }

  /**
   * Allocates and starts a background thread to periodically purge
   * old entries from the stations' levels caches.
   * @param levelsCacheSecs the station levels cache length, in seconds.
   */
  public void startLevelsCachesPurgeThread(long levelsCacheSecs)
  {
    if(purgeLevelsCacheThreadObj != null)          //if thread running then
      purgeLevelsCacheThreadObj.terminate();     //shut down current thread
    // Any previous thread is terminated first, so only one purge thread runs per table.
    purgeLevelsCacheThreadObj = new PurgeLevelsCacheThread(levelsCacheSecs);
    purgeLevelsCacheThreadObj.start();         //start new thread
  }

  /**
   * Stops the background thread that periodically purges old entries
   * from the stations' levels caches.
   */
  public void stopLevelsCachesPurgeThread()
  {
    if(purgeLevelsCacheThreadObj != null)
    {
      purgeLevelsCacheThreadObj.terminate();
      purgeLevelsCacheThreadObj = null;
    }
  }

  /**
   * Converts the table to a status snapshot string, using information
   * from the levels caches.
   * @param dataTimeVal data timestamp value (in unix seconds).
   * @return the status snapshot string, or an empty string if the
   * table contains no stations.
   */
  public String getSnapshotStrFromCache(long dataTimeVal)
  {
    final Enumeration sTableEnum = stationsTable.elements();
    if(!sTableEnum.hasMoreElements())     //if no elements then
      return "";                          //return empty string
    final StringBuffer retBuff = new StringBuffer();
    Object obj;
    String dataStr;
    Station stationObj;
    StaticParameter latParam;
    StaticParameter lonParam;
    do
    {
      if((obj=sTableEnum.nextElement()) instanceof Station)
      {             //is entry for 'Station' object
        stationObj = (Station)obj;
        // Stations with an empty cached level string are left out of the snapshot.
        if((dataStr=stationObj.getCacheLevelsAtTimeStr(dataTimeVal)).
                                                             length() > 0)
        {     //got data string for station data
          retBuff.append(dataStr);
                        //get station latitude and longitude values:
          latParam = stationObj.getCfgParam(
                      GUIServicesDefines.STATION_LATITUDE_TEXT);
          lonParam = stationObj.getCfgParam(
                      GUIServicesDefines.STATION_LONGITUDE_TEXT);
          if(latParam!=null && lonParam!=null)
          {
            retBuff.append(":" + LAT_LON_PREFIX_TEXT + latParam.getData() + "," + lonParam.getData());
          }
        }
        else if(sTableEnum.hasMoreElements())
        {   //no data for station; skip it without adding a separator
          // Inside a do-while, continue jumps to the loop condition, so the next station is read
          // without appending a separator.
          continue;
        }
      }
      if(sTableEnum.hasMoreElements())
        retBuff.append(';');
    }
    while(sTableEnum.hasMoreElements());  //repeat until end of enumeration
    return retBuff.toString();            //return built string
  }

  /**
   * Returns the station containing the specified parameter.
   * @param dParam the parameter to test for.
   * @return Station object found, or null if not found.
   */
  public Station getStationForDParam(DynamicParamHolder dParam)
  {
    final Enumeration e = stationsTable.elements();
    Object obj;
    do
    {
      // Non-Station entries and stations without the parameter are skipped. Returns null once the
      // enumeration runs out.
      if(!e.hasMoreElements())
        return null;
    } while(!((obj=e.nextElement()) instanceof Station) ||
                              !((Station)obj).containsDynamicParam(dParam));
    return (Station)obj;
  }

  /**
   * Processes the station status-levels table to determine if a
   * minimum percentage of the stations have the same status level.
   * After calling this method the method <code>getSameStatusLevel</code>
   * can be used to determine if there is a common level found and getting
   * the status value.
   */
  public void procSameStatusLevel()
  {
    final StatusLevelTag newSameStatusLevel = findSameStatusLevel();
    // The identity check covers both-null and same-object cases; a change to or from null counts
    // as a change. sameStatusTime moves only on an actual change, so it reports when the level
    // last changed, not when it was last checked.
    if(newSameStatusLevel != sameStatusLevel &&
                 (newSameStatusLevel == null ||
                          !newSameStatusLevel.equals(sameStatusLevel)))
    {      // variable changed
      sameStatusLevel = newSameStatusLevel;
      sameStatusTime = UtilFns.getSystemTimeSec();
    }
  }

  /**
   * Finds if a configurable minimum percentage of the stations
   * have the same status level and returns that level.
   * @return A <code>StatusLevelTag</code> object indicating the common
   * status level found, or <code>null</code> if a common status level
   * was not found.
   */
  private StatusLevelTag findSameStatusLevel()
  {
    // Walks stations in table order, counting runs of equal levels. The first run is checked
    // against the whole table, so an all-same table returns without building a map. After that,
    // run counts are summed per level in countMap.
    StatusLevelTag sLevelObj;
    StatusLevelTag nLevelObj;
    int count;
    Integer prevCount;
    Map countMap = null;
    final Enumeration e = stationsTable.elements();
    // Starts at the full station count, so the first run must cover every station to match.
    int minSameStatusCount = stationsTable.size();
    // An empty table has no common level.
    if((sLevelObj=nextStatusLevelTag(e)) == null)
    {
      return null;
    }
    for(;;)
    {
      count = 1;
      // nextStatusLevelTag returns null at the end, which ends the run. nLevelObj then holds the
      // first differing level, or null.
      while(sLevelObj.equals(nLevelObj=nextStatusLevelTag(e)))
      {
        ++count;
      }
      if(count >= minSameStatusCount)
      {
        return sLevelObj;
      }
      if(countMap == null)
      {
        // At 100% only an all-same table qualifies, and the first run already showed this table is
        // not.
        if(sameStatusPercent >= MAX_SAME_STATUS_PERCENT)
        {    //if percent is 100 then exit (no same status level)
          return null;
        }
        countMap = new HashMap();
        // Integer ceiling of size*percent/100. Example: 7 stations at 51% gives (357+99)/100 = 4,
        // since 3.57 stations rounds up to 4.
        minSameStatusCount = (stationsTable.size()*sameStatusPercent +
                         (MAX_SAME_STATUS_PERCENT-1)) / MAX_SAME_STATUS_PERCENT;
      }
      else
      {
        if((prevCount=(Integer)countMap.get(sLevelObj)) != null)
        {
          count += prevCount.intValue();
        }
      }
      // Checked again against the lowered threshold, which the first run alone may now meet.
      if(count >= minSameStatusCount)
      {
        return sLevelObj;
      }
      // Stores the running total for this level, so later runs of the same level add to it.
      countMap.put(sLevelObj,new Integer(count));
      // All stations were read and no level reached the threshold.
      if(nLevelObj == null)
      {
        return null;
      }
      sLevelObj = nLevelObj;
    }
  }

  /**
   * Returns the raw status level of the next station in the given
   * enumeration.
   * @param e the enumeration of stations.
   * @return A <code>StatusLevelTag</code> object (the 'unknown' status
   * tag if none available), or <code>null</code> if the enumeration
   * has no more elements.
   */
  private StatusLevelTag nextStatusLevelTag(Enumeration e)
  {
    StatusLevelTag sLevelObj = null;
    if(e.hasMoreElements())
    {
      Object obj;
      // A non-Station entry, or a station with no raw level, counts as unknown, so every element
      // takes part in the count. Null only means the enumeration is exhausted.
      if((obj=e.nextElement()) instanceof Station)
        sLevelObj = ((Station)obj).getRawStatusLevel();
      if(sLevelObj == null)
        sLevelObj = StatusLevelTag.getUnknownStatusTag();
    }
    return sLevelObj;
  }

  /**
   * Returns the same status level that the specified percentage of
   * stations have.
   * @return the same station status level, or null if none was found.
   */
  public StatusLevelTag getSameStatusLevel()
  {
    return sameStatusLevel;
  }

  /**
   * Returns the time when the same-status level last changed.
   * @return the time of the last same-status level change.
   */
  public long getSameStatusTime()
  {
    return sameStatusTime;
  }

  /**
   * Converts the current object to a String object.
   * @return A new String object containing the data content of the
   * current object.
   */
  public String toString()
  {
    String returnString = "";
    final Enumeration e = stationsTable.keys();
    Object obj;
    Station stationObj;
    while(e.hasMoreElements())
    {
      if((obj=e.nextElement()) instanceof String &&
                           (stationObj=get((String)obj)) != null)
      {
        returnString += stationObj.toString() + " ";
      }
    }
    return returnString.trim();
  }

  /**
   * Returns a display string of table information, one line per station.
   * @param cfgParamsFlag true if config parameters replace dynamic params.
   * @return a display string.
   */
  public String getDisplayString(boolean cfgParamsFlag)
  {
    final ByteArrayOutputStream btOutStream = new ByteArrayOutputStream();
    final PrintWriter out = new PrintWriter(btOutStream);
    final Enumeration e = stationsTable.keys();
    Object obj;
    Station stationObj;
    while(e.hasMoreElements())
    {
      if((obj=e.nextElement()) instanceof String &&
                              (stationObj=get((String)obj)) != null)
      {
        out.println(stationObj.getDisplayString(cfgParamsFlag));
      }
    }
    // PrintWriter buffers its output, so it must be flushed before the byte buffer is read.
    out.flush();
    return btOutStream.toString();
  }

  /**
   * Returns a display string of table information, one line per station.
   * @return a display string.
   */
  public String getDisplayString()
  {
    return getDisplayString(false);
  }

  /**
   * Class PurgeLevelsCacheThread is used to periodically purge old
   * entries from the stations' levels caches.
   */
  protected class PurgeLevelsCacheThread extends IstiNotifyThread
  {
    protected final long stationLevelsCacheSecs;

    public PurgeLevelsCacheThread(long levelsCacheSecs)
    {
      super("PurgeStationLevelsCacheThread");
      int priorityVal;
      // Runs one priority step below the creating thread, unless that would go below MIN_PRIORITY.
      if((priorityVal=getPriority()-1) >= MIN_PRIORITY)
        setPriority(priorityVal);
      stationLevelsCacheSecs = levelsCacheSecs;
    }

    public void run()
    {
      while(true)
      {
        try
        {
          // Purges at most about once an hour, and termination is checked right after each wait.
          waitForNotify(3600000L);   //wait one hour
          if(isTerminated())
            break;
          // Cutoff in system seconds. Example: a cache length of 86400 at time 1000000 gives a
          // cutoff of 913600 for each station.
          final long purgeTimeVal = (UtilFns.getSystemTimeSec() -
                                                stationLevelsCacheSecs);
          int tableIdx = 0;
          // An indexed walk that re-reads the size each step and holds no table lock. The short
          // wait between stations lets other threads use the table during a long pass.
          while(tableIdx < stationsTable.size())
          {
            final Object obj;
            if((obj=stationsTable.elementAt(tableIdx++)) instanceof Station)
              ((Station)obj).purgeOldLevelsCacheEntries(purgeTimeVal);
            waitForNotify(5L);       //yield to other threads
            if(isTerminated())
              return;
          }
        }
        catch(Exception ex)
        {
          // Errors are logged and the loop resumes, so one failing pass does not end purging.
          System.err.println(getName() + " error:  " + ex);
          ex.printStackTrace();
        }
      }
    }
  }
}
