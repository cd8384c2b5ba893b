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
import com.fendalia.util.FifoHashtable;
import com.fendalia.util.IstiNotifyThread;
import com.fendalia.util.UtilFns;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Holds Station objects keyed by their short names. Also tracks whether all stations share one
 * status level, and can run a thread that purges old levels-cache entries.
 */
public class StationTable {
  private FifoHashtable stationsTable = new FifoHashtable();
  private StatusLevelTag sameStatusLevel = null;
  private long sameStatusTime = 0;
  private final StationNameComp sNameCompObj =  // station name comparison object.
                                                 new StationNameComp();
  private PurgeLevelsCacheThread purgeLevelsCacheThreadObj = null;

  public static final String LAT_LON_PREFIX_TEXT = "LL=";  // prefix for lat/lon

  /**
   * Only a non-empty short name is accepted as a key. A duplicate name returns false and leaves
   * the stored station unchanged. New entries are inserted in the order set by sNameCompObj.
   */
  public boolean add(Station stationObj) {
    String str;
    if((str=stationObj.getShortName()) != null && str.length() >= 1)
    {  //station obj key ok
      if(stationsTable.containsKey(str))   //if station name already in table
        return false;                 //if so, do not modify it
      stationsTable.putSort(str,stationObj,true,sNameCompObj);
      return true;                            //return successful
    }
    return false;
  }

  public Station get(String name) {
    Object obj;
    if(name != null && (obj = stationsTable.get(name)) instanceof Station)
      return (Station)obj;
    return null;
  }

  public Station remove(String name) {
    Object obj;
    if(name != null && (obj = stationsTable.remove(name)) instanceof Station)
      return (Station)obj;
    return null;
  }

  /**
   * Callers synchronize on this object to hold the same lock that addAll, removeAll and
   * enterTableData hold for the whole operation.
   */
  public Object getThreadSyncObj()
  {
    return stationsTable;
  }

  /**
   * Returns false if any station was rejected. The other stations are still added.
   */
  public boolean addAll(StationTable srcTableObj)
  {
    boolean retFlag = true;
      // make sure table locked for duration:
    synchronized(stationsTable)
    {
      Enumeration e = srcTableObj.elements();
      while(e.hasMoreElements())
      {
        Object obj;
        if((obj=e.nextElement()) instanceof Station)
        {
          if(!add((Station)obj))
            retFlag = false;
        }
      }
    }
    return retFlag;
  }

  public boolean removeAll(StationTable srcTableObj)
  {
    boolean retFlag = true;
      // make sure table locked for duration:
    synchronized(stationsTable)
    {
      Enumeration e = srcTableObj.elements();
      while(e.hasMoreElements())
      {
        Object obj;
        if((obj=e.nextElement()) instanceof Station)
        {
          // Returns false if any station's short name was not present in this table. The others
          // are still removed.
          if(!(remove(((Station)obj).getShortName()) instanceof Station))
            retFlag = false;
        }
      }
    }
    return retFlag;
  }

  /**
   * This makes the table match srcTableObj in two passes. First it removes stations whose names
   * are not in the source. Then it updates existing stations in place or adds new ones. Updating
   * in place keeps the existing Station objects and their histories.
   */
  public void enterTableData(StationTable srcTableObj,boolean closeRemFlag)
  {
      // make sure table locked for duration:
    synchronized(stationsTable)
    {
                    // remove items not in source table:
      Enumeration e = stationsTable.elements();
      while(e.hasMoreElements())
      {
        Object obj;
        if((obj=e.nextElement()) instanceof Station)
        {
          if(!srcTableObj.containsKey(((Station)obj).getShortName()))
          {  //station not in new hashtbl
            Station stationObj;
          //---Remove station from hashtable---
            stationObj = remove(((Station)obj).getShortName());
            // Histories are closed only for stations removed here, and only when closeRemFlag is
            // set.
            if(closeRemFlag && stationObj != null)
              stationObj.closeParamHistories();
          }
        }
      }
                    // add new stations:
      e = srcTableObj.elements();
      while(e.hasMoreElements())
      {
        Object obj;
        if((obj=e.nextElement()) instanceof Station)
        {
          Station stationObj;
          // A station found here receives the source's info through enterStationInfo; the source
          // object itself is not stored.
          if((stationObj=get(((Station)obj).getShortName())) != null)
            stationObj.enterStationInfo((Station)obj);   //update station info
          else      // was not previously in
            add((Station)obj);               //add station to the hashtable
        }
      }
    }
  }

  public void enterTableData(StationTable srcTableObj)
  {
    enterTableData(srcTableObj,false);
  }

  public boolean containsKey(String name)
  {
    if(name == null)
      return false;
    return stationsTable.containsKey(name);
  }

  public boolean containsValue(Station stationObj)
  {
    if(stationObj == null)
      return false;
    return stationsTable.containsValue(stationObj);
  }

  public Enumeration keys()
  {
    return stationsTable.keys();
  }

  public Enumeration elements()
  {
    return stationsTable.elements();
  }

  public int stationCount()
  {
    return stationsTable.size();
  }

  public Vector getKeysVector()
  {
    return stationsTable.getKeysVector();
  }

  public Vector getValuesVector()
  {
    return stationsTable.getValuesVector();
  }

  /**
   * Function to return concatenated status strings levels for stations
   * updated after given time.
   * @param timeVal the threshold time value to use for data updates.
   * @return a String representing the stations with updated status levels.
   */
  public String getUpdateString(String agentName,long timeVal)
  {
    return getUpdateString(agentName,timeVal,false);
  }

  /**
   * Function to return concatenated status strings levels for stations
   * updated after given time.
   * @param timeVal the threshold time value to use for data updates.
   * @param extendedFlag true to append station lat/lon to data
   * @return a String representing the stations with updated status levels.
   */
  public String getUpdateString(String agentName,long timeVal,
                                                    boolean extendedFlag)
  {
    // Each station's entry starts with ';', including the first one. An entry looks like
    // ";name:status,usage", optionally followed by ":LL=lat,lon". For example:
    // ";ABC:s,u:LL=34.1,-118.2".
    StringBuffer retBuff = new StringBuffer();
    Enumeration sTableEnum = stationsTable.elements();
    StaticParameter latParam,lonParam;
    while(sTableEnum.hasMoreElements())
    {
      Object obj;
      if((obj=sTableEnum.nextElement()) instanceof Station)
      {
        Station stationObj = (Station)obj;
        // The threshold is inclusive. A station updated exactly at timeVal is still reported.
        if(stationObj.getStatusUsageTimeValue(agentName) >= timeVal)
        {  //station has updated status
      //---Append station and levels---
          retBuff.append(new StringBuffer().append(";").
                         append(stationObj.getShortName()).append(":").
                         append(stationObj.getStatusLevel(agentName)).
                         append(",").append(stationObj.
                                                getUsageLevel()).toString());
          if(extendedFlag)
          {     // get and append latitude and longitude:
            // Lat/lon is appended only when both configuration parameters exist.
            latParam = stationObj.getCfgParam(GUIServicesDefines.
                                          STATION_LATITUDE_TEXT);
            lonParam = stationObj.getCfgParam(GUIServicesDefines.
                                          STATION_LONGITUDE_TEXT);
            if(latParam != null && lonParam != null)
              retBuff.append(new StringBuffer().append(":").
                                  append(LAT_LON_PREFIX_TEXT).
                                  append(latParam.getData()).
                                  append(",").
                                  append(lonParam.getData()).toString());
          }
        }
      }
    }
    return retBuff.toString();
  }

  /**
   * Function to return concatenated status strings levels for stations
   * updated after given time.
   * @param timeVal the threshold time value to use for data updates.
   * @return a String representing the stations with updated status levels.
   */
  public String getUpdateString(long timeVal)
  {
    // A null agent name is passed through to each station's status lookups.
    return getUpdateString(null,timeVal);
  }

  /**
   * Get a snapshot of station levels for the given data and prefetch times.
   * Uses StatusLevelTable and UsageLevelTable objects to speed translation
   * @param dataTimeVal the "ideal" system time value for the data.
   * @param prefetchTimeVal the time difference to use for prefetch, in
   * milliseconds, or 0 to return last update.
   * @param sLevelTableObj the StatusLevelTable to use.
   * @param uLevelTableObj the UsageLevelTable to use.
   * @return a String representing the stations and their status levels.
   */
  public String getSnapshotString(long dataTimeVal,long prefetchTimeVal,
                         StatusLevelTable sLevelTableObj,
                                              UsageLevelTable uLevelTableObj)
  {
    // Unlike getUpdateString, ';' goes only between entries, with none at the start. The lat/lon
    // suffix is added whenever both parameters exist, with no flag needed.
    Enumeration sTableEnum = stationsTable.elements();
    if(!sTableEnum.hasMoreElements())
      return "";
    StringBuffer retBuff = new StringBuffer();
    StaticParameter latParam,lonParam;
    while(true)
    {
      Object obj;
      if((obj=sTableEnum.nextElement()) instanceof Station)
      {
        Station stationObj = (Station)obj;
        DynamicParamHolder paramHldrObj;
        DataStatusBlock dStatBlkObj;
        StatusLevelTag sLevelObj;
        if((paramHldrObj=stationObj.getStatusParamHolder()) != null &&
              (dStatBlkObj=paramHldrObj.getDataSnapshot(dataTimeVal,
                            prefetchTimeVal,null)) != null &&
                              dStatBlkObj.dataObj instanceof String)
        {  //dyn param holder cnstct ok; data snapshot retrieved ok
          sLevelObj = sLevelTableObj.get((String)dStatBlkObj.dataObj);
        }
        else     //error getting dyn param holder or data snapshot
          sLevelObj = StatusLevelTag.getUnknownStatusTag();   //error
        UsageLevelTag uLevelObj;
        if((paramHldrObj=stationObj.getUsageParamHolder()) != null &&
              (dStatBlkObj=paramHldrObj.getDataSnapshot(dataTimeVal,
                            prefetchTimeVal,null)) != null &&
                              dStatBlkObj.dataObj instanceof String)
        {  //dyn param holder cnstct ok; data snapshot retrieved ok
          uLevelObj = uLevelTableObj.get((String)dStatBlkObj.dataObj);
        }
        else     //error getting dyn param holder or data snapshot
          uLevelObj = UsageLevelTag.getUndefinedUsageTag();   //undefined
      //---Append station and levels---
        retBuff.append(new StringBuffer().append(stationObj.
                                        getShortName()).append(":").
                                           append(sLevelObj).append(",").
                                           append(uLevelObj).toString());
      //---get and append latitude and longitude:---
        latParam = stationObj.getCfgParam(GUIServicesDefines.
                                    STATION_LATITUDE_TEXT);
        lonParam = stationObj.getCfgParam(GUIServicesDefines.
                                    STATION_LONGITUDE_TEXT);
        if(latParam != null && lonParam != null)
          retBuff.append(new StringBuffer().append(":").
                                                  append(LAT_LON_PREFIX_TEXT).
                                                  append(latParam.getData()).
                                                  append(",").
                                                  append(lonParam.getData()).
                                                              toString());
      }
      // The next element is tested before writing ';', so the string never ends with a separator.
      if(!sTableEnum.hasMoreElements())
        break;
      retBuff.append(';');
    }
    return retBuff.toString();
  }

  /**
   * Loads archived status and usage dynamic parameters history data into
   * this table.
   * @param paramValuesObj the ParamValues object to use.
   * @param sLevelTableObj the StatusLevelTable to use.
   * @param uLevelTableObj the UsageLevelTable to use.
   * @param agentsTable the GroupTable containing the agents.
   * @param minTimeVal the lowest time-bin value to use for loading data.
   */
  public void loadDynParamsFromArchive(ParamValues paramValuesObj,
                                   StatusLevelTable sLevelTableObj,
                                   UsageLevelTable uLevelTableObj,
                                   GroupTable agentsTable,long minTimeVal)
  {
    Enumeration enumObj = stationsTable.elements();
    while(enumObj.hasMoreElements())
    {
      Object obj;
      if((obj=enumObj.nextElement()) instanceof Station)
        ((Station)obj).loadDynParamsFromArchive(paramValuesObj,
                                                sLevelTableObj,
                                                uLevelTableObj,
                                                agentsTable,minTimeVal);
    }
  }

  /**
   * Preloads and enables levels cache for each station in this table.
   * @param paramValuesObj the ParamValues object to use for data queries.
   * @param baseTimeVal the time value to use to determine how much historical
   * status/usage/latency data to process.
   * @param sLevelTableObj the StatusLevelTable to use.
   * @param uLevelTableObj the UsageLevelTable to use.
   */
  public void preloadAndEnableLevelsCaches(ParamValues paramValuesObj,
                        long baseTimeVal,StatusLevelTable sLevelTableObj,
                                         UsageLevelTable uLevelTableObj)
  {
    Enumeration enumObj = stationsTable.elements();
    while(enumObj.hasMoreElements())
    {
      Object obj;
      if((obj=enumObj.nextElement()) instanceof Station)
        ((Station)obj).preloadAndEnableLevelsCache(paramValuesObj,
                              baseTimeVal,sLevelTableObj,uLevelTableObj);
    }
  }

  /**
   * Starts thread that purges old entries from the levels caches.
   * @param levelsCacheSecs the number of seconds worth of status and
   * usage data to retain in each station's cache.
   */
  public void startLevelsCachesPurgeThread(long levelsCacheSecs)
  {
    // A running purge thread is terminated before a new one replaces it, so only one is kept.
    if(purgeLevelsCacheThreadObj != null)      //if thread running then
      purgeLevelsCacheThreadObj.terminate();        //stop it
    purgeLevelsCacheThreadObj =                    //create/start new
              new PurgeLevelsCacheThread(this,levelsCacheSecs);
    purgeLevelsCacheThreadObj.start();
  }

  /**
   * Stops thread that purges old entries from the levels caches.
   */
  public void stopLevelsCachesPurgeThread()
  {
    if(purgeLevelsCacheThreadObj != null)
    {  //levels-cache purge thread is active
      purgeLevelsCacheThreadObj.terminate();
      purgeLevelsCacheThreadObj = null;
    }
  }

  /**
   * Gets a string representing a snapshot of station levels from the cache
   * at the given data time.
   * @param dataTimeVal the "ideal" system time value for the data.
   * @return a String representing the stations and their status levels.
   * The string will be empty if an error occurs reading the data.
   */
  public String getSnapshotStrFromCache(long dataTimeVal)
  {
    final Enumeration sTableEnum = stationsTable.elements();
    if(!sTableEnum.hasMoreElements())
      return "";
    final StringBuffer retBuff = new StringBuffer();
    StaticParameter latParam,lonParam;
    while(true)
    {
      Object obj;
      if((obj=sTableEnum.nextElement()) instanceof Station)
      {  //next object is a station
        final Station stationObj = (Station)obj;
        final String str;
        // An empty string means the cache has no levels for this station at that time. The station
        // is left out, and no separator is written for it while more stations follow.
        if((str=stationObj.getCacheLevelsAtTimeStr(dataTimeVal)).length() > 0)
        {  //data retrieved from cache
          retBuff.append(str);
          latParam = stationObj.getCfgParam(GUIServicesDefines.
                                      STATION_LATITUDE_TEXT);
          lonParam = stationObj.getCfgParam(GUIServicesDefines.
                                      STATION_LONGITUDE_TEXT);
          if(latParam != null && lonParam != null)
          {     //latitude and longitude parameter objects obtained
            retBuff.append(new StringBuffer().append(":").
                                  append(LAT_LON_PREFIX_TEXT).
                                  append(latParam.getData()).
                                  append(",").
                                  append(lonParam.getData()).toString());
          }
        }
        else if(sTableEnum.hasMoreElements())    //if more then skip separator
          continue;
      }
      if(!sTableEnum.hasMoreElements())
        break;      //if none left then terminate loop
      retBuff.append(';');
    }
    return retBuff.toString();
  }

  /**
   * This is a linear scan that returns the first station holding dParam, or null if none does.
   */
  public Station getStationForDParam(DynamicParamHolder dParam)
  {
    Enumeration e = stationsTable.elements();
    while(e.hasMoreElements())
    {
      Object obj;
      if((obj=e.nextElement()) instanceof Station)
      {
        if(((Station)obj).containsDynamicParam(dParam))
          return (Station)obj;
      }
    }
    return null;
  }

  /**
   * Checks whether every station with a known raw status shares one level. The result is that
   * level, the unknown tag when no station has a known level, or null when two known levels
   * differ. Null and unknown levels never count as a difference. An empty table gives null.
   */
  public void procSameStatusLevel()
  {
    StatusLevelTag sLevelObj,sUnknownObj = StatusLevelTag.getUnknownStatusTag();
    sLevelObj = null;
    Object obj;
    Enumeration e = stationsTable.elements();
    StatusLevelTag slObj;
    if(e.hasMoreElements() && (obj=e.nextElement()) instanceof Station)
    {
      // This skips leading stations whose status is null or unknown, to find the first known level
      // to compare the rest against.
      while((sLevelObj=((Station)obj).getRawStatusLevel()) == null ||
                                                  sLevelObj.equals(sUnknownObj))
      {  //status for this station is undefined; try another station
        if(!e.hasMoreElements() || !((obj=e.nextElement()) instanceof Station))
        {  //no more stations to try
          sLevelObj = sUnknownObj;
          break;
        }
      }
      while(e.hasMoreElements())
      {
        if((obj=e.nextElement()) instanceof Station)
        {
          if((slObj=((Station)obj).getRawStatusLevel()) != null &&
                                           !slObj.equals(sLevelObj) &&
                                           !slObj.equals(sUnknownObj))
          {
            sLevelObj = null;
            break;
          }
        }
      }
    }
    // sameStatusTime changes only when the result changes, including changes to or from null. A
    // repeated value returns early, so the time marks when the current value began.
    if(sLevelObj != null)
    {
      if(sLevelObj.equals(sameStatusLevel))
        return;
    }
    else if(sameStatusLevel == null)
      return;
    sameStatusLevel = sLevelObj;
    sameStatusTime = UtilFns.getSystemTimeSec();
  }

  public StatusLevelTag getSameStatusLevel()
  {
    return sameStatusLevel;
  }

  public long getSameStatusTime()
  {
    return sameStatusTime;
  }

  public String toString()
  {
    String returnString = "";
    Object obj;
    Station stationObj;
    Enumeration e = stationsTable.keys();
    while(e.hasMoreElements())
    {
      if((obj=e.nextElement()) instanceof String &&
                               (stationObj=get((String)obj)) != null)
      {   //key and station ok
        returnString = new StringBuffer().
                                       append(returnString).
                                       append(stationObj.toString()).
                                       append(" ").
                                       toString();
      }
    }
    // Entries are joined by single spaces. The trim removes the trailing space, so an empty table
    // gives "".
    return returnString.trim();   //clear off trailing space
  }

  /**
   * Writes one line per station in key order. When cfgParamsFlag is true, it is passed to each
   * station's display string.
   */
  public String getDisplayString(boolean cfgParamsFlag)
  {
    ByteArrayOutputStream btOutStream = new ByteArrayOutputStream();
    PrintWriter out = new PrintWriter(btOutStream);
    Object obj;
    Station stationObj;
    Enumeration e = stationsTable.keys();
    while(e.hasMoreElements())
    {
      if((obj=e.nextElement()) instanceof String &&
                               (stationObj=get((String)obj)) != null)
      {   //key and station ok
        out.println(stationObj.getDisplayString(cfgParamsFlag));
      }
    }
    out.flush();
    return (new String(btOutStream.toString()));
  }

  public String getDisplayString()
  {
    return getDisplayString(false);
  }

  /**
   * Class PurgeLevelsCacheThread represents thread that purges old entries
   * from the levels caches.
   */
  protected static class PurgeLevelsCacheThread extends IstiNotifyThread
  {
    protected final long stationLevelsCacheSecs;
    private final StationTable outerTableObj;

    /**
     * Creates the thread.
     * @param table the parent StationTable object.
     * @param levelsCacheSecs the number of seconds worth of status and
     * usage data to retain in each station's cache.
     */
    public PurgeLevelsCacheThread(StationTable table,long levelsCacheSecs)
    {
      super("PurgeStationLevelsCacheThread");
      outerTableObj = table;
      int priorityVal;
      // The priority is lowered only when that stays at or above Thread.MIN_PRIORITY.
      if((priorityVal=getPriority()-1) >= Thread.MIN_PRIORITY)
        setPriority(priorityVal);         //make priority a bit lower
      stationLevelsCacheSecs = levelsCacheSecs;
    }

    /**
     * Each pass purges, from every station, cache entries older than the current time minus
     * stationLevelsCacheSecs. For example, with 86400 seconds, entries older than one day before
     * the pass are removed.
     */
    public void run()
    {
      Object obj;
      int tableIdx;
      long purgeTimeVal;
      while(true)
      {     //loop forever
        try                             //run in exception safe mode
        {
          // Passes run at most one hour apart (1*60*60*1000 = 3,600,000 ms), or sooner when
          // notified. Termination is checked after each wait.
          waitForNotify(1L*60*60*1000);      //wait for notify or timeout
          if(isTerminated())
            return;
          purgeTimeVal = UtilFns.getSystemTimeSec() - stationLevelsCacheSecs;
          // The loop indexes by position and re-reads size() on every step, so the bound follows
          // stations added or removed during a pass.
          for(tableIdx=0;tableIdx<outerTableObj.stationsTable.size();++tableIdx)
          {     //for each element in hashtable
            if((obj=outerTableObj.stationsTable.elementAt(tableIdx)) instanceof
                                                                       Station)
              ((Station)obj).purgeOldLevelsCacheEntries(purgeTimeVal);
            // The short pause between stations spreads the work out and gives a terminate request
            // a chance to end the pass early.
            waitForNotify(5L);           //wait a bit between stations
            if(isTerminated())
              return;
          }
        }
        catch(Exception ex)
        {     //some kind of exception error
          System.err.println(getName()+" error:  "+ex);
          ex.printStackTrace();
        }
      }
    }
  }
}
