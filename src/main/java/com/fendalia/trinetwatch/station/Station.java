package com.fendalia.trinetwatch.station;

import com.fendalia.trinetwatch.params.AgentInfo;
import com.fendalia.trinetwatch.params.DynamicParamHolder;
import com.fendalia.trinetwatch.params.DynamicParamTable;
import com.fendalia.trinetwatch.params.ParamHistoryTable;
import com.fendalia.trinetwatch.params.ParamValues;
import com.fendalia.trinetwatch.params.StaticParamTable;
import com.fendalia.trinetwatch.params.StaticParameter;
import com.fendalia.trinetwatch.ruleset.RuleSet;
import com.fendalia.trinetwatch.ruleset.StatusLevelTable;
import com.fendalia.trinetwatch.ruleset.StatusLevelTag;
import com.fendalia.trinetwatch.ruleset.UsageLevelTable;
import com.fendalia.trinetwatch.ruleset.UsageLevelTag;
import com.fendalia.util.LogFile;
import com.fendalia.util.UtilFns;
import com.fendalia.util.ValueTimeBlock;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Class Station holds information about a single monitored site.
 */
public class Station
{
  /**
   * Reserved names for the station's own status and usage histories.
   */
  public static final String statusParamName = "Performance";
  public static final String usageParamName = "Usage Level";

  private final String shortName;               //short name of station
  private String longName;                      //long name of station
  private RuleSet ruleSetObj;                   //RuleSet object used by station
  private String helpString;                    //help string for station
  private Vector groupNamesVec;                 //names of groups for station
  /**
   * Seconds. Moves on almost every change, while statusUsageTimeValue moves only on status or
   * usage changes.
   */
  private long stationTimeValue = 0;            //time of last station data item
  private long statusUsageTimeValue = 0;        //time of last status/usage data item
  private StationLevelsCache stationLevelsCacheObj = null;  //station status cache
  private final StaticParamTable cfgParameters; //table of configuration params
  private final StaticParamTable sParameters =  //table of static params
                   new StaticParamTable();
  /**
   * Keyed by agent name, "" when there is none; the values are DynamicParamTable objects.
   */
  private final Hashtable dParamTables =        //table of DynamicParamTable objs.
                                         new Hashtable();
  /**
   * Lowest minimum status level over all agent tables, or null when none is known. Read and
   * written under stationStatLvlSyncObj.
   */
  private StatusLevelTag stationStatusLevel = null; //station status level
  private final Object stationStatLvlSyncObj = new Object();  //sync obj. for stationStatusLevel
  private UsageLevelTag stationUsageLevel = null;  //usage level for station
  private boolean controlFlag = false;          //control usage-level change flag
  private int controlTimeoutSec = -1;           //time-out in sec for control flag
  private String usageResultMsg =               //initial usage result message
                       "No usage-control change requested";
  private DynamicParamHolder statusParamHolder = null;  //status DynamicParamHolder obj.
  private DynamicParamHolder usageParamHolder = null;   //usage level DynamicParamHolder obj.
  private boolean dynamicCreatedFlag = false;

  /**
   * Creates a new Station object.
   *
   * @param shortName short name of station
   * @param defaultUsageLevel default usage level for station
   * @param ruleSetObj RuleSet object used by station
   * @param longName long name of station
   * @param helpString help string for station
   * @param groupNamesVec names of groups for station
   * @param cfgParams table of configuration parameters
   */
  public Station(String shortName, UsageLevelTag defaultUsageLevel,
                 RuleSet ruleSetObj, String longName, String helpString,
                 Vector groupNamesVec, StaticParamTable cfgParams)
  {
    this.shortName = shortName;
    stationUsageLevel = defaultUsageLevel;
    this.ruleSetObj = ruleSetObj;
    setLongName(longName);
    setHelpString(helpString);
    setGroupNamesVec(groupNamesVec);
    // Called after the setters, so the status/usage time starts equal to the station time.
    updateStationTime();
    syncStatusUsageTime();
    // cfgParameters is never null, so the table methods below need no null check.
    this.cfgParameters =          //set cfg param table; use empty table if null
             (cfgParams != null) ? cfgParams : new StaticParamTable();
  }

  /**
   * Creates a new Station object.
   *
   * @param shortName short name of station
   * @param defaultUsageLevel default usage level for station
   * @param ruleSetObj RuleSet object used by station
   * @param longName long name of station
   * @param helpString help string for station
   * @param groupNamesVec names of groups for station
   */
  public Station(String shortName, UsageLevelTag defaultUsageLevel,
                 RuleSet ruleSetObj, String longName, String helpString,
                 Vector groupNamesVec)
  {
    this(shortName,defaultUsageLevel,ruleSetObj,longName,helpString,
                                      groupNamesVec,null);
  }

  /**
   * Creates a new Station object.
   *
   * @param shortName short name of station
   * @param defaultUsageLevel default usage level for station
   * @param ruleSetObj RuleSet object used by station
   */
  public Station(String shortName, UsageLevelTag defaultUsageLevel,
                 RuleSet ruleSetObj)
  {
    this(shortName,defaultUsageLevel,ruleSetObj,null,null,null,null);
  }

  /**
   * Enters information from another instance of this class into this object.
   * @param srcStationObj another instance of this class
   */
  public void enterStationInfo(Station srcStationObj)
  {
    // The setters replace null with "", so longName and helpString are never null on either
    // station and equals cannot hit a null.
    if(!longName.equals(srcStationObj.longName))         //if diff. names then
    {    //copy name
      setLongName(srcStationObj.longName);
    }
    if(srcStationObj.ruleSetObj != null &&       //if diff. rule sets then
                         srcStationObj.ruleSetObj != ruleSetObj)
    {    //change to new rule set
      changeRuleSet(srcStationObj.ruleSetObj);
    }
    boolean updateFlag = false;                  //create update flag
    // Taken before the recompute so the old and new levels can be compared. getStatusLevel
    // substitutes the unknown tag when no level is set.
    final StatusLevelTag sLvlObj = getStatusLevel();
    determineStationStatusLevel();      //update status level object, if needed
    if(sLvlObj != null)                          //if previous status level then
    {                                            //check if diff. status level
      if(!sLvlObj.equals(getStatusLevel()))
      {
        updateFlag = true;
      }
    }
    else                                         //no previous status level
    {
      if(getStatusLevel() != null)               //if non-null current entry then
      {
        updateFlag = true;
      }
    }
    // Name, help and group changes move the station time through their setters. Only a
    // status-level or cfg-parameter change sets updateFlag and so moves the status/usage time, the
    // status history and the cache.
    if(!helpString.equals(srcStationObj.helpString))     //if diff. help strings
    {    //copy help string
      setHelpString(srcStationObj.helpString);
    }
    // Groups are compared by their formatted string, so order matters and non-String entries are
    // ignored. The source's Vector object itself is then shared, not copied.
    if(!getGroupNamesString().equals(srcStationObj.getGroupNamesString()))
    {    //if diff. group vectors then copy
      setGroupNamesVec(srcStationObj.groupNamesVec);
    }
    if(cfgParameters.replaceTableItems(srcStationObj.cfgParameters))
    {    //replaced cfg. parameter
      updateFlag = true;
    }
    if(updateFlag)               //if changes then
    {
      updateStationTime();       //update station time
      syncStatusUsageTime();     //synchronize status/usage time
             //update status-param history:
      updateStatusParamHolder(null,getStationTimeValue());
      updateLevelsCache(stationTimeValue);     //update levels cache
    }
  }

  /**
   * Adds a configuration-parameter item.
   * @param nameStr name of parameter
   * @param dataStr data for parameter
   * @return true if included; false if not
   */
  public boolean addCfgParam(String nameStr,String dataStr)
  {
    // Only a null or empty name or a null data string is rejected, so empty data is accepted. The
    // station time moves only on a successful add.
    if(nameStr == null || nameStr.length() <= 0 || dataStr == null)
      return false;                       //values not supplied
    if(!cfgParameters.add(              //add cfg parameter
                   new StaticParameter(nameStr,dataStr)))
      return false;                       //add failed
    updateStationTime();                  //update station time
    return true;
  }

  /**
   * Adds a configuration-parameter item.
   *
   * @param param a {@link StaticParameter} instance.
   * @return true if included; false if not
   */
  public boolean addCfgParam(StaticParameter param)
  {
    if(!cfgParameters.add(param))
      return false;                       //add failed
    updateStationTime();                  //update station time
    return true;
  }

  /**
   * Retrieves a configuration parameter.
   * @param paramName name of parameter
   * @return configuration parameter object or null if no match
   */
  public StaticParameter getCfgParam(String paramName)
  {
    return cfgParameters.get(paramName);
  }

  /**
   * Checks if a configuration-parameter key exists in table.
   * @param paramName name of parameter
   * @return true if key exists
   */
  public boolean containsCfgParamKey(String paramName)
  {
    return cfgParameters.containsKey(paramName);
  }

  /**
   * Removes a configuration-parameter item.
   * @param paramName name of parameter
   * @return parameter item object or null if not found
   */
  public StaticParameter removeCfgParam(String paramName)
  {
    StaticParameter sParam;
    if((sParam=cfgParameters.remove(paramName)) == null)
      return null;        //no match
    updateStationTime();  //update station time
    return sParam;
  }

  /**
   * Retrieves configuration parameter table.
   * @return StaticParamTable object
   */
  public StaticParamTable getCfgParams()
  {
    return cfgParameters;
  }

  /**
   * Returns an enumeration of the static parameters in the cfg-param. table.
   * @return enumeration of StaticParameter objects
   */
  public Enumeration getCfgParamsEnum()
  {
    return cfgParameters.elements();
  }

  /**
   * Adds a static-parameter item.
   * @param nameStr name of parameter
   * @param dataStr data for parameter
   * @return true if included; false if not
   */
  public boolean addStaticParam(String nameStr,String dataStr)
  {
    if(nameStr == null || nameStr.length() <= 0 || dataStr == null)
      return false;                       //values not supplied
    if(!sParameters.add(                  //add static parameter
                   new StaticParameter(nameStr,dataStr)))
      return false;                       //add failed
    updateStationTime();                  //update station time
    return true;
  }

  /**
   * Adds a static-parameter item.
   * @param param object
   * @return true if included; false if not
   */
  public boolean addStaticParam(StaticParameter param)
  {
    if(!sParameters.add(param))
      return false;                       //add failed
    updateStationTime();                  //update station time
    return true;
  }

  /**
   * Retrieves a static parameter.
   * @param paramName name of parameter
   * @return static parameter object or null if no match
   */
  public StaticParameter getStaticParam(String paramName)
  {
    return sParameters.get(paramName);
  }

  /**
   * Checks if a static-parameter key exists in table.
   * @param paramName name of parameter
   * @return true if key exists
   */
  public boolean containsStaticParamKey(String paramName)
  {
    return sParameters.containsKey(paramName);
  }

  /**
   * Removes a static-parameter item.
   * @param paramName name of parameter
   * @return parameter item object or null if not found
   */
  public StaticParameter removeStaticParam(String paramName)
  {
    StaticParameter sParam;
    if((sParam=sParameters.remove(paramName)) == null)
      return null;        //no match
    updateStationTime();  //update station time
    return sParam;
  }

  /**
   * Returns an enumeration of the static parameters in the static-param. table.
   * @return enumeration of StaticParameter objects
   */
  public Enumeration getStaticParamsEnum()
  {
    return sParameters.elements();
  }

  /**
   * Updates a dynamic-parameter item.
   * @param paramValues ParamValues object
   * @param nameStr name of parameter
   * @param dataStr data for parameter
   * @param agentObj the agent information
   * @param dParamHolderObj a holder object containing a dynamic parameter or
   * null if param. should be created
   * @return true if parameter modified, false otherwise
   */
  protected boolean updateDynamicParam(ParamValues paramValues,String nameStr,
               String dataStr,AgentInfo agentObj,DynamicParamHolder dParamHolderObj)
  {
    final long timeVal = UtilFns.getSystemTimeSec();        //get system time in secs
    // An agent already recorded on the holder takes precedence over the agentObj argument.
    if(dParamHolderObj != null && dParamHolderObj.getAgentObj() != null)
      agentObj = dParamHolderObj.getAgentObj();
    String agentName;
    if(agentObj != null && ((agentName=agentObj.getName()) != null))
    {         //agent string fetched
    }
    else      //agent or agent name is null
      agentName = "";
    Object obj;
    final DynamicParamTable dTable;
    // Tables are keyed by agent name, with "" for a missing agent or name, so all agentless
    // parameters share one table. A new table is registered before the update and stays registered
    // even if the update fails.
    if((obj = dParamTables.get(agentName)) instanceof DynamicParamTable)    //if table existing then
      dTable = (DynamicParamTable)obj;                                      //get table ref
    else  //no existing entry; create table
      dParamTables.put(agentName,dTable =
                new DynamicParamTable(ruleSetObj,stationUsageLevel,timeVal));
    // Captured before the update so that a change in this table's minimum can be detected
    // afterwards.
    final StatusLevelTag prevSLevel = dTable.getMinStatusLevel();

    if(dParamHolderObj != null)      //holder object supplied
    {
      // On a failed update neither the station time nor the status level changes.
      if(!dTable.updateParameter(this,paramValues,dParamHolderObj))
        return false;                //if update failed then return false
    }
    else  //use name & data strings to find/create holder object
    {
      if(!dTable.updateParameter(this,paramValues,nameStr,dataStr,timeVal,agentObj))
        return false;                //if update failed then return false
    }
    // Uses the same seconds value given to the table, not a fresh clock read.
    updateStationTime(timeVal);               //update station time
    final StatusLevelTag sLevel;
    // Only a change of this table's minimum to a non-null level updates the station. If the
    // minimum becomes null, the station level is left as it was.
    if((sLevel = dTable.getMinStatusLevel()) != null &&
                                !sLevel.equals(prevSLevel))       //if diff. status levels
    {  //update station status level
      synchronized(stationStatLvlSyncObj)
      {  //get synchronization on lock object
        // With no station level yet, -1 makes the table's level be taken directly. A lower table
        // level can simply replace the station level. A higher one means the table that held the
        // lowest level may have risen, so all tables are rescanned.
        final int val = (stationStatusLevel != null) ?
                                sLevel.compareTo(stationStatusLevel) : -1;
        if(val != 0)                    //if diff. status levels then
        {                               //update status-level object, if needed
          if(val < 0)                   //if lower station status level then
            stationStatusLevel = sLevel;
          else                          //old one was lowest; find new level
            determineStationStatusLevel();
          syncStatusUsageTime();        //synchronize status/usage time
                                   //update status-parameter history:
          updateStatusParamHolder(paramValues,timeVal);
          updateLevelsCache(timeVal);   //update levels cache
        }
      }  //end of 'synchronized(stationStatLvlSyncObj)'
    }
    return true;
  }

  /**
   * Updates a dynamic-parameter item.
   * @param paramValues ParamValues object
   * @param nameStr name of parameter
   * @param dataStr data for parameter
   * @param agentObj the agent information
   * @return true if parameter modified, false otherwise
   */
  public boolean updateDynamicParam(ParamValues paramValues,String nameStr,
                                       String dataStr,AgentInfo agentObj)
  {
    return updateDynamicParam(paramValues,nameStr,dataStr,agentObj,null);
  }

  /**
   * Updates a dynamic-parameter item.
   * @param paramValues ParamValues object
   * @param dParamHolderObj the DynamicParamHolder object containing the parameter
   * @return true if parameter modified, false otherwise
   */
  public boolean updateDynamicParam(ParamValues paramValues,
                                           DynamicParamHolder dParamHolderObj)
  {
    return updateDynamicParam(paramValues,null,null,null,dParamHolderObj);
  }

  /**
   * Determines station status level based on minimum status level of all dynamic
   * parameters from current agents.
   */
  private void determineStationStatusLevel()
  {    //update station status level
    synchronized(stationStatLvlSyncObj)
    {  //get synchronization on lock object
      // Starting from null means the result stays null when there are no tables or none has a
      // level. getStatusLevel then reports the unknown tag.
      stationStatusLevel = null;          //initialize to null (undefined) value
      Object obj;
      final Enumeration e = dParamTables.elements();
      while(e.hasMoreElements())               //for each param-table
      {
        if((obj = e.nextElement()) instanceof DynamicParamTable)      //if table then
        {
          final StatusLevelTag sLevel;
          if((sLevel = ((DynamicParamTable)obj).getMinStatusLevel()) != null &&
                         (stationStatusLevel == null ||
                          stationStatusLevel.compareTo(sLevel) > 0))   //if lower level then
          {  //update station status level object
            stationStatusLevel = sLevel;
          }
        }
      }
    }
  }

  /**
   * Updates status-parameter history holder object with current status level.
   * @param paramValuesObj instance of ParamValues (for debug messages)
   * @param timeVal time of update
   */
  private void updateStatusParamHolder(ParamValues paramValuesObj,
                                                            long timeVal)
  {    //update status-param history
    if(stationStatusLevel != null)                 //if status level then
    {
      // A holder is created only when ParamValues is supplied. Without one and with no holder, the
      // level is not recorded in history.
      if(statusParamHolder == null)                //holder object doesn't exist
      {
        if(paramValuesObj != null)                 //ParamValues supplied
        {    //create new holder for 'statusParamName' parameter
          statusParamHolder = new DynamicParamHolder(this,paramValuesObj,
                     statusParamName,stationStatusLevel.getName(),null,null,
                                                       timeVal,true);
        }
      }
      else                                         //holder already exists
      {    //update holder item
        statusParamHolder.updateParamValue(stationStatusLevel.getName(),
                                                                    timeVal);
      }
    }
  }

  /**
   * Retrieves a dynamic parameter. (Loops through all DynamicParamTable
   * objects to find a dynamic parameter matching the given name.)
   * @param paramName name of parameter
   * @return DynamicParamHolder object or null if no match
   */
  public DynamicParamHolder getDynamicParamHolder(String paramName)
  {
    DynamicParamHolder dParam = null;
    Object obj;
    final Enumeration e = dParamTables.elements();
    // The empty loop stops at the first table holding the name. Hashtable enumeration order is
    // unspecified, so when several agents report the same parameter, which holder is returned is
    // not fixed.
    while(e.hasMoreElements() && (!((obj=e.nextElement())
                       instanceof DynamicParamTable) ||
                    (dParam=((DynamicParamTable)obj).get(paramName)) == null))
    {     //loop until table dynamic-param found
    }
    return dParam;
  }

  /**
   * Checks if this station contains the given DynamicParamHolder item.
   * @param dParam DynamicParamHolder item to search for
   * @return true if item found
   */
  public boolean containsDynamicParam(DynamicParamHolder dParam)
  {
    Object obj;
    final Enumeration e = dParamTables.elements();
    while(e.hasMoreElements())
    {
      if((obj=e.nextElement()) instanceof DynamicParamTable &&
                         ((DynamicParamTable)obj).containsValue(dParam))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Determines and returns the station status level for the station; if agent-name
   * string supplied then the station status level for that agent is returned.
   *
   * @param agentName agent name string, or null for all agents
   * @return station status level
   */
  public StatusLevelTag getStatusLevel(String agentName)
  {
    synchronized(stationStatLvlSyncObj)
    {    //synchronize access to station-status-level field
      // With no usage level, the unknown tag is returned for every agent, whatever the tables
      // hold.
      if(stationUsageLevel == null)                 //no usage-level values
      {
        LogFile.getGlobalLogObj().debug2("Station.getStatusLevel:  "+
              "Usage level on station \""+getShortName()+"\" not set");
        return StatusLevelTag.getUnknownStatusTag();
      }
      if(agentName == null)                       //if agent-name string is null then
      {
        if(stationStatusLevel != null)            //if station-status level exists then
          return stationStatusLevel;              //return it
        else                                      //no status level
          return StatusLevelTag.getUnknownStatusTag();
      }
           //if table for agent exists then return its level; otherwise unknown level
      Object obj;
      // The table's minimum is returned as is, without the unknown-tag substitution done on the
      // all-agents path.
      return ((obj=dParamTables.get(agentName)) instanceof DynamicParamTable) ?
                     (((DynamicParamTable)obj).getMinStatusLevel()) :
                           StatusLevelTag.getUnknownStatusTag();
    }
  }

  /**
   * Determines and returns the station status level for the station.
   *
   * @return station status level
   */
  public StatusLevelTag getStatusLevel()
  {
    return getStatusLevel(null);
  }
  
  /**
   * Retrieves the un-adjusted station status level for the station.
   * For general uses, getStatusLevel should be called.
   *
   * @return station status level
   */
  public StatusLevelTag getRawStatusLevel()
  {
    synchronized(stationStatLvlSyncObj)
    {    //synchronize access to station-status-level field
      return stationStatusLevel;
    }  //end of 'synchronized(stationStatLvlSyncObj)'
  }

  /**
   * Compares the current rule set name with the supplied name.
   * @param name a rule set name
   * @return true of the supplied name matches the current rule set name
   */
  public synchronized boolean compRuleSetName(String name)
  {
    // A null name matches only when the station has no rule set.
    if(ruleSetObj == null)         //if no current rule set
      return (name == null);       //true if fed null name
    if(name == null)               //if null param. name (but has rule set) then
      return false;                //return false
    return name.equals(ruleSetObj.getName());
  }

  /**
   * Changes the {@link RuleSet} object for the station.
   * @param ruleSetObj an instance of {@link RuleSet}
   */
  public synchronized void changeRuleSet(RuleSet ruleSetObj)
  {
    // A null rule set is ignored, and the station and its tables keep the current one.
    if(ruleSetObj != null)         //if a rule-set object was specified
    {
      this.ruleSetObj = ruleSetObj;         //update rule set for station
      Object obj;
             //copy rule set to each parameter table:
      final Enumeration e = dParamTables.elements();
      while(e.hasMoreElements())
      {
        if((obj=e.nextElement()) instanceof DynamicParamTable)   //if table exists then
          ((DynamicParamTable)obj).changeRuleSet(ruleSetObj);    //set rule set
      }
    }
  }

  /**
   * Returns a vector of all dynamic parameters for this station.
   * @param timeVal time value used when building the table vectors
   * @return a Vector of {@link DynamicParamHolder} objects
   */
  public Vector getDynamicParamsVec(long timeVal)
  {
    Vector returnVec = null;     //initialize return vector to null
    Object obj;
    final Enumeration e = dParamTables.elements();
    while(e.hasMoreElements())
    {
      if((obj=e.nextElement()) instanceof DynamicParamTable)    //if table then
      {
        final Vector vec = ((DynamicParamTable)obj).
                                              getTableVec(timeVal);
        // The first table's vector becomes the result and later ones are appended to it. With no
        // tables an empty Vector is returned, never null.
        if(returnVec ==null)
          returnVec = vec;               //use first vector returned
        else                             //not first vector; append to previous
          returnVec.addAll(vec);
      }
    }
    return (returnVec != null) ? returnVec : new Vector();
  }

  /**
   * Retrieves the history of a parameter.
   * @param paramName the parameter name
   * @param startTime start-time value (seconds) or zero for oldest value
   * @param endTime end-time value (seconds) or zero for newest value
   * @return a Vector of {@link ValueTimeBlock} objects
   */
  public Vector getParamHistoryVec(String paramName,long startTime,long endTime)
  {
    if(paramName == null)    //name is null
      return null;
    DynamicParamHolder dParam;
    // The two reserved names are served from the station's own holders and hide any dynamic
    // parameter with the same name. Null is returned for a null name or for a holder not yet
    // created.
    if(paramName.equals(statusParamName))        //performance param.
      dParam = statusParamHolder;
    else if(paramName.equals(usageParamName))    //usage-level param.
      dParam = usageParamHolder;
    else                                         //general dynamic param.
      dParam = getDynamicParamHolder(paramName);

    if(dParam == null)               //if param not found then
      return null;
    return dParam.getHistoryVector(startTime,endTime);
  }

  /**
   * Returns the {@link com.fendalia.trinetwatch.params.DynamicParamHolder} object
   * that contains the status-level history.
   * @return the status-level {@link com.fendalia.trinetwatch.params.DynamicParamHolder}
   */
  public DynamicParamHolder getStatusParamHolder()
  {
    return statusParamHolder;
  }

  /**
   * Returns the {@link com.fendalia.trinetwatch.params.DynamicParamHolder} object
   * that contains the usage level history.
   * @return the usage-level {@link com.fendalia.trinetwatch.params.DynamicParamHolder}
   */
  public DynamicParamHolder getUsageParamHolder()
  {
    return usageParamHolder;
  }

  /**
   * Updates the station time with the current value.
   */
  private void updateStationTime()
  {
    stationTimeValue = UtilFns.getSystemTimeSec();    //set new station time
  }

  /**
   * Updates the station time with the supplied value.
   * @param timeVal new station time value
   */
  private void updateStationTime(long timeVal)
  {
    stationTimeValue = timeVal;    //set new station time
  }

  /**
   * Updates both the station time and status/usage time with the current values.
   */
  protected void updateTimeValues()
  {
    updateStationTime();
    syncStatusUsageTime();
  }

  /**
   * Retrieves the time value associated with the station.
   * @return time value (seconds) or zero if not set
   */
  public long getStationTimeValue()
  {
    return stationTimeValue;
  }

  /**
   * Synchronizes the status/usage time value with the general station time
   * value.
   */
  private void syncStatusUsageTime()
  {
    statusUsageTimeValue = stationTimeValue;    //set new status/usage time
  }

  /**
   * Retrieves the time of the last status/usage update.
   * @return time of the last status/usage update (or zero if not set)
   */
  public long getStatusUsageTimeValue()
  {
    return statusUsageTimeValue;
  }

  /**
   * Retrieves the time of the last status/usage update.
   * @param agentName the agent name string, or null for all agents
   * @return time of the last status/usage update (or zero if not set)
   */
  public long getStatusUsageTimeValue(String agentName)
  {
    Object obj;
    // Falls back to the station-wide value for a null or unknown agent.
    return (agentName != null && (obj=dParamTables.get(agentName)) instanceof
           DynamicParamTable) ? ((DynamicParamTable)obj).getStatusUsageTimeValue() :
                                                         statusUsageTimeValue;
  }

  /**
   * Checks if a parameter is present in the rule set used by this station.
   * @param paramNameStr name of parameter to check for
   * @return true if parameter is in assigned rule set
   */
  public boolean isParamInRuleSet(String paramNameStr)
  {
    return (ruleSetObj != null) ? ruleSetObj.containsParam(paramNameStr) : false;
  }

  /**
   * Used to determine if a particular parameter is flagged to override the default
   * archive behavior.
   *
   * @param paramNameStr The name associated with the parameter to be checked.
   * @return returns true if the parameter is flagged to override archive
   * behavior; false if there is no rule set or if the override flag is not set.
   */
  public boolean isParamArchiveOverrideFlag(String paramNameStr)
  {
    return (ruleSetObj != null) ? ruleSetObj.isParamArchiveOverrideFlag(paramNameStr) : false;
  }

  /**
   * Retrieves the short name for the station.
   * @return short name for station
   */
  public String getShortName()
  {
    return shortName;
  }

  /**
   * Retrieves the long name for the station.
   * @return long name for station
   */
  public String getLongName()
  {
    return longName;
  }

  /**
   * Indicates whether or not the station provides a help string.
   * @return true if a help string is assigned, false otherwise
   */
  public boolean hasHelpString()
  {
    return ((helpString != null) && (helpString.length() > 0));
  }

  /**
   * Indicates whether or not the station provides a long name.
   * @return true if a long name is provided, false otherwise
   */
  public boolean hasLongName()
  {
    return ((longName != null) && (longName.length() > 0));
  }

  /**
   * Indicates whether or not the station provides a RuleSet object.
   * @return true if a RuleSet object is provided, false otherwise
   */
  public boolean hasRuleSet()
  {
    return (ruleSetObj != null);
  }

  /**
   * Updates the long name for the station.
   * @param newLongName new long name
   */
  public void setLongName(String newLongName)
  {
    longName = (newLongName != null) ? newLongName : "";
    updateStationTime();           //update station time
  }

  /**
   * Retrieves the help string for the station.
   * @return help string for station
   */
  public String getHelpString()
  {
    return helpString;
  }

  /**
   * Updates the help string for the station.
   * @param newHelpString new help string
   */
  public void setHelpString(String newHelpString)
  {
    helpString = (newHelpString != null) ? newHelpString : "";
    updateStationTime();           //update station time
  }

  /**
   * Retrieves the group names vector for the station.
   * @return group names vector for station
   */
  public Vector getGroupNamesVec()
  {
    return groupNamesVec;
  }

  /**
   * Updates the group names vector for the station.
   * @param vec new group names vector
   */
  public void setGroupNamesVec(Vector vec)
  {
    groupNamesVec = vec;
    updateStationTime();           //update station time
  }

  /**
   * Returns a string formed by appending all group name entries in the
   * vector, separated by ", ".
   * @return a String containing the vector entries.
   */
  public String getGroupNamesString()
  {
    // For groups A and B the result is "A", "B" with the quotes included. The separator is added
    // whenever more elements follow, even if those are not Strings.
    final StringBuffer buff = new StringBuffer();
    if(groupNamesVec != null)
    {
      Object obj;
      final Enumeration e = groupNamesVec.elements();
      if(e.hasMoreElements())
      {
        do
        {
          if((obj=e.nextElement()) instanceof String)
          {
            buff.append('\"');
            buff.append((String)obj);
            buff.append('\"');
            if(e.hasMoreElements())
              buff.append(", ");
          }
        }
        while(e.hasMoreElements());
      }
    }
    return buff.toString();
  }

  /**
   * Retrieves the current usage level for this station.
   * @return the current usage level for this station
   */
  public UsageLevelTag getUsageLevel()
  {
    if(stationUsageLevel == null)
      return UsageLevelTag.getUndefinedUsageTag();
    return stationUsageLevel;
  }

  /**
   * Updates the usage level for this station.
   *
   * @param paramValuesObj instance of ParamValues (for debug messages)
   * @param uLevel the new station usage level object
   */
  public synchronized void setUsageLevel(ParamValues paramValuesObj,
                                                         UsageLevelTag uLevel)
  {
    if(uLevel == null)           //if null usage object then
      uLevel = UsageLevelTag.getUndefinedUsageTag();    //use undefined object
    // Compared by identity, so only the same tag object counts as no change. Null was already
    // turned into the undefined tag, so a null request when already undefined returns here.
    if(uLevel == stationUsageLevel)    //if no change then
      return;                          //just return
    stationUsageLevel = uLevel;        //update usage object
    Object obj;
    final Enumeration e = dParamTables.elements();
    boolean sStatusChangedFlag = false;
    // Lock order here is this station first, then stationStatLvlSyncObj. The scan starts from
    // null, so the station level is found anew under the new usage level.
    synchronized(stationStatLvlSyncObj)
    {    //synchronize access to station-status-level field
      final StatusLevelTag prevSLevel = stationStatusLevel;
      stationStatusLevel = null;
      while(e.hasMoreElements())
      {      //check each parameter table
        if((obj=e.nextElement()) instanceof DynamicParamTable)
        {
          final DynamicParamTable dTable = (DynamicParamTable)obj;
          dTable.setTableUsageLevel(stationUsageLevel);    //update table
                    //get current level for table:
          final StatusLevelTag sLevel;
          if((sLevel = dTable.getMinStatusLevel()) != null &&
             (stationStatusLevel == null ||
              stationStatusLevel.compareTo(sLevel) > 0))   //if lowest level then
          {   //update station status level values
            stationStatusLevel = sLevel;
          }
        }
      }
      sStatusChangedFlag = (stationStatusLevel != null &&
                                        !stationStatusLevel.equals(prevSLevel));
    }  //end of 'synchronized(stationStatLvlSyncObj)'
    // Both times move on every usage change, even when the status level stays the same.
    updateStationTime();                    //update station time
    syncStatusUsageTime();                  //synchronize status/usage time
          //update status-param history if status level changed:
    if(sStatusChangedFlag)
      updateStatusParamHolder(paramValuesObj,stationTimeValue);
          //update usage-param history:
    if(usageParamHolder == null)            //holder object doesn't exist
    {
      // The usage holder is created only when ParamValues is supplied.
      if(paramValuesObj != null)            //ParamValues supplied
      {    //create new holder for 'usageParamName' parameter
        usageParamHolder = new DynamicParamHolder(this,paramValuesObj,
                   usageParamName,stationUsageLevel.getName(),null,null,
                                                  stationTimeValue,true);
      }
    }
    else                                    //holder already exists
    {    //update holder item
      usageParamHolder.updateParamValue(stationUsageLevel.getName(),
                                                     stationTimeValue);
    }
    updateLevelsCache(stationTimeValue);   //update levels cache
  }

  /**
   * Sets the time-out interval in seconds for the change-control flag.
   * @param val new time interval (in seconds); if < 0 then no time-out
   */
  public synchronized void setControlTimeoutSec(int val)
  {
    controlTimeoutSec = val;
  }

  /**
   * Retrieves the time-out interval in seconds for the change-control flag.
   * @return time interval (in seconds); -1 if no time out
   */
  public synchronized int getControlTimeoutSec()
  {
    return controlTimeoutSec;
  }

  /**
   * Retrieves the usage level change-control flag for this station.
   * @return the current usage change-control flag (true for busy)
   */
  public synchronized boolean getControlFlag()
  {
    return controlFlag;
  }

  /**
   * Checks and sets the usage level change-control flag for this station.
   * @return true if flag transitioned from false to true; false if flag was
   * already true before this method call
   */
  public synchronized boolean checkSetControlFlag()
  {
    boolean rFlag;
    // Test-and-set under the object lock, so only one caller gets true until clearControlFlag
    // runs.
    if(!controlFlag)                    //if not busy then
    {
      controlFlag = true;                    //set busy flag
      rFlag = true;                     //indicate flag set
      usageResultMsg = "";                   //initialize result message
      updateStationTime();                //update station time
    }
    else                                //already busy
      rFlag = false;                    //indicate flag wasn't set
    return rFlag;
  }

  /**
   * Clears the usage level change-control flag for this station and sets the
   * result message.
   * @param message a short descriptive message about the result of the
   * command, or null for no message
   */
  public synchronized void clearControlFlag(String message)
  {
    // A null or empty message is recorded as "Done". The time-out is cleared together with the
    // flag.
    usageResultMsg = (message != null && message.length() > 0) ?
                                            message : "Done";  //set result
    controlFlag = false;             //clear change-control flag
    controlTimeoutSec = -1;          //set with no time-out
    updateStationTime();             //update station time
  }

  /**
   * Retrieves the usage result message.
   * @return the usage result message (never null)
   */
  public synchronized String getUsageResultMsg()
  {
    return (usageResultMsg != null) ? usageResultMsg : "";
  }

  /**
   * Returns the short name for the station (Object toString method override).
   * @return short name for station
   */
  public String toString()
  {
    return shortName;
  }

  /**
   * Flags this item as having been created dynamically.
   */
  public void setDynamicCreatedFlag()
  {
    dynamicCreatedFlag = true;
  }

  /**
   * Retrieves the dynamic-created-flag value.
   * @return true if this station was created dynamically
   */
  public boolean getDynamicCreatedFlag()
  {
    return dynamicCreatedFlag;
  }

  /**
   * Returns a string containing displayable information from this object's
   * fields.  The 'cfgParamsFlag' argument allows this to be used for displaying
   * configuration information.
   * @param cfgParamsFlag if true then configuration-parameter information
   * is displayed
   * @return a string containing information about this station
   */
  public String getDisplayString(boolean cfgParamsFlag)
  {
    // Gives for example {STA, longName="x", helpString="", groups="A", "B", name="data"} when cfg
    // parameters are shown.
    final String basicInfoStr = "{"+shortName+", longName=\""+longName+
          "\", helpString=\""+helpString+"\", groups="+getGroupNamesString();
    if(cfgParamsFlag && cfgParameters != null && cfgParameters.size() > 0)
    {  //configuration parameters table is not null and contains something
      StringBuffer buff = new StringBuffer(basicInfoStr);
      Enumeration e = cfgParameters.elements();
      Object obj;
      while(e.hasMoreElements())
      {
        if((obj=e.nextElement()) instanceof
                                      StaticParameter)
        {  //next element is a 'StaticParameter' object
          buff.append(", ");
          buff.append(((StaticParameter)obj).getName());
          buff.append("=\"");
          buff.append(((StaticParameter)obj).getData());
          buff.append("\"");
        }
      }
      buff.append("}");
      return buff.toString();
    }
    else
    {  //cfg. parameters not needed
      return basicInfoStr+"}";
    }
  }

  /**
   * Returns a string containing displayable information from this object's
   * fields.
   * @return a string containing information about this station
   */
  public String getDisplayString()
  {
    return getDisplayString(false);
  }

  /**
   * Loads station data from the history archive.
   *
   * @param paramValuesObj reference to the shared ParamValues object
   * @param sLevelTableObj reference to the status-level table
   * @param uLevelTableObj reference to the usage-level table
   * @param agentsTable the agents table
   * @param minTimeVal the oldest time to read history items from
   */
  public void loadDynParamsFromArchive(ParamValues paramValuesObj,
                                       StatusLevelTable sLevelTableObj,
                                       UsageLevelTable uLevelTableObj,
                                       GroupTable agentsTable,
                                       long minTimeVal)
  {
    try
    {      //check if history is available for station
      if(ParamHistoryTable.isStationHistoryAvail(
                                    paramValuesObj,this))
      {//set up status and usage level history holders:
        // Holders must exist before their history can be read into them.
        setupStatusUsageParams(paramValuesObj);
        if(usageParamHolder != null)
        {   //usage-level holder exists; update it from history archive
          // A zero minimum time takes the newest usage item whatever its age, unlike status and
          // parameters, which use minTimeVal.
          usageParamHolder.updateFromNewestHistoryItem(0);
          final UsageLevelTag usageTagObj;
          Object obj;
          // A non-String value gives the undefined tag. Otherwise the level is whatever the usage
          // table returns for that name.
          usageTagObj = ((obj=usageParamHolder.getData()) instanceof
              String) ? uLevelTableObj.get((String)obj) :
                                UsageLevelTag.getUndefinedUsageTag();
          stationUsageLevel = usageTagObj;
          // The usage change time sets the station time unconditionally. The status time below
          // only replaces it when newer.
          updateStationTime(usageParamHolder.getTimeLastChanged());
          syncStatusUsageTime();
        }
        Object obj;
        long timeVal;
        // A status level is taken only for a name found in the status table.
        if(statusParamHolder != null &&
               statusParamHolder.updateFromNewestHistoryItem(minTimeVal) &&
                                 (obj=statusParamHolder.getData()) instanceof String &&
                    sLevelTableObj.containsKey((String)obj))
        {     //status-level holder exists and has value set from history
              //get status level data value; only use valid status level:
          stationStatusLevel = sLevelTableObj.get((String)obj);
                   //if time from history is newest (ignoring usage time)
                   //then update station-time and status/usage-time values:
          if((timeVal=statusParamHolder.getTimeLastChanged()) >
                                                       stationTimeValue)
          {     //newer time value
            updateStationTime(timeVal);       //update time values
            syncStatusUsageTime();
          }
        }
        final List paramsList = ParamHistoryTable.getParamsListForStation(
                                    paramValuesObj,this,agentsTable);
        LogFile.getGlobalLogObj().debug("Station.loadDynParamsFromArchive:  "+
            "Found "+paramsList.size()+" dynamic-parameter(s) in "+
                  "history archive for station '"+shortName+'\'');
               //for each found dynamic parameter
        final Iterator iterObj = paramsList.iterator();
        while(iterObj.hasNext())
        {     //get next element; update parameter from history
          final DynamicParamHolder dParamHolderObj =
                         (DynamicParamHolder)iterObj.next();
          if(dParamHolderObj.updateFromNewestHistoryItem(minTimeVal))
          {     //value updated OK
            // Replays each parameter through the normal update path, which recomputes the status
            // level and sets the station time to the current clock.
            updateDynamicParam(paramValuesObj,dParamHolderObj);
          }
        }
      }
    }
    catch(Exception ex)
    {
      // Errors are logged and swallowed, and whatever was loaded before the failure stays in
      // place.
      System.err.println("Error loading dynamic parameters from archive " +
          "for station '" + shortName + "\":  " + ex);
      ex.printStackTrace();
    }
  }

  /**
   * Preloads and enables the cache for historical station-level values.
   * This method should be called, on startup, before the cache is used.
   * @param paramValuesObj an instance of {@link ParamValues}
   * @param baseTimeVal the base time, in seconds, of the items to cache
   * @param sLevelTableObj an instance of {@link StatusLevelTable}
   * @param uLevelTableObj an instance of {@link UsageLevelTable}
   */
  public void preloadAndEnableLevelsCache(ParamValues paramValuesObj,
                                          long baseTimeVal,
                                          StatusLevelTable sLevelTableObj,
                                          UsageLevelTable uLevelTableObj)
  {
    // The cache is created before the history check, so it is enabled even when no history exists
    // or loading fails partway.
    stationLevelsCacheObj = new StationLevelsCache(baseTimeVal,
                                                   sLevelTableObj,uLevelTableObj);
    try
    {      //check if history is available for station
      if(ParamHistoryTable.isStationHistoryAvail(paramValuesObj,this))
      {    //setup and load status and usage level history holders:
        setupStatusUsageParams(paramValuesObj);
        //if status-level history available then load all to cache:
        final Vector statusHistVec;          //get status-level history
        if(statusParamHolder != null && (statusHistVec=
                 statusParamHolder.getHistoryVector(0,0)) != null &&
                                                statusHistVec.size() > 0)
        {//load all usage entries before first status entry:
          final Iterator statusIterObj,usageIterObj;
          final Vector usageHistVec;         //get usage-level history
          ValueTimeBlock nextUsageBlock;
          Object obj;
          if(usageParamHolder != null &&
              (usageHistVec=usageParamHolder.getHistoryVector(0,0)) != null)
          {  //usage-level history available, get first usage item and iter.
            usageIterObj = usageHistVec.iterator();
            if(usageIterObj.hasNext() &&
                   (obj=usageIterObj.next()) instanceof ValueTimeBlock)
              nextUsageBlock = (ValueTimeBlock)obj;
            else  //no items in vector
              nextUsageBlock = null;
          }
          else  //no usage-level history
          {
            // usageIterObj is null only together with nextUsageBlock, so the loop below never
            // reaches the null iterator.
            usageIterObj = null;        //indicate no history iterator
            nextUsageBlock = null;      //indicate no history items
          }
          UsageLevelTag usageTagObj = getUsageLevel();
          ValueTimeBlock statusBlockObj;
          statusIterObj = statusHistVec.iterator();       //get status-level iter.
          StatusLevelTag statusTagObj = StatusLevelTag.getUnknownStatusTag();
          // Both histories are taken to be in ascending time order. Usage entries later than the
          // last status entry are never added. Status entries before the first usage entry carry
          // the current usage level.
          while(statusIterObj.hasNext())         //for each station-status history line
          {
            if((obj=statusIterObj.next()) instanceof ValueTimeBlock &&
                                 (statusBlockObj=(ValueTimeBlock)obj).data instanceof String)
            {  //status-level history item found; check if usage items earlier
              if(nextUsageBlock != null &&
                          statusBlockObj.timestamp >= nextUsageBlock.timestamp)
              {  //have usage entry(s) that match(es) or come before status time
                // Consumes every usage entry timed at or before this status entry. A usage entry
                // that is strictly earlier gets its own cache entry, paired with the previous
                // status. One at exactly the same time is folded into the status entry added
                // below. With status Good at 100 and Bad at 200, and usage Active at 50 and Maint
                // at 200, the cache gets 50 unknown/Active, 100 Good/Active and 200 Bad/Maint.
                do
                {     //get next usage-level string item
                  usageTagObj = (nextUsageBlock.data instanceof String) ?
                            (uLevelTableObj.get((String)nextUsageBlock.data)) :
                                              UsageLevelTag.getUndefinedUsageTag();
                  if(statusBlockObj.timestamp != nextUsageBlock.timestamp)
                  {     //times don't match, so add earlier usage item to cache
                    stationLevelsCacheObj.addEntry(nextUsageBlock.timestamp,
                                                   statusTagObj,usageTagObj);
                  }
                     //advance to next usage entry
                  if(!usageIterObj.hasNext() ||
                                 !((obj=usageIterObj.next()) instanceof ValueTimeBlock))
                  {  //no more usage-level items found
                    // A missing item or a non-ValueTimeBlock item also ends usage consumption for
                    // the rest of the walk.
                    nextUsageBlock = null;      //indicate no history items
                    break;
                  }
                     //save next usage-level block
                  nextUsageBlock = (ValueTimeBlock)obj;
                }
                while(statusBlockObj.timestamp >= nextUsageBlock.timestamp);
              }
                   //add next usage & status entries to cache:
              statusTagObj = sLevelTableObj.get((String)statusBlockObj.data);
              stationLevelsCacheObj.addEntry(statusBlockObj.timestamp,
                                             statusTagObj,usageTagObj);
            }
          }
        }
      }
    }
    catch(Exception ex)
    {
      System.err.println("Error preloading station-levels cache " +
          "for station '" + shortName + "\":  " + ex);
      ex.printStackTrace();
    }
  }

  /**
   * Initializes the status and usage {@link DynamicParamHolder} objects if needed.
   * @param paramValuesObj a {@link ParamValues} instance
   */
  private void setupStatusUsageParams(ParamValues paramValuesObj)
  {
    // Nothing is created without ParamValues. New holders start at time 0 with the current status
    // or usage name, or the unknown or undefined name when unset.
    if(paramValuesObj != null)
    {
      if(statusParamHolder == null)
        statusParamHolder = new DynamicParamHolder(this,paramValuesObj,
          statusParamName,
          (stationStatusLevel != null) ? stationStatusLevel.getName() :
              StatusLevelTag.getUnknownStatusTag().getName(),
          null,null,0,true);
      if(usageParamHolder == null)
        usageParamHolder = new DynamicParamHolder(this,paramValuesObj,
          usageParamName,
          (stationUsageLevel != null) ? stationUsageLevel.getName() :
              UsageLevelTag.getUndefinedUsageTag().getName(),
          null,null,0,true);
    }
  }

  /**
   * Adds a new entry to the station-levels cache.
   *
   * @param timeVal the time of the new entry in seconds.
   */
  private void updateLevelsCache(long timeVal)
  {
    try
    {
      // Entries are added only after preloadAndEnableLevelsCache has enabled the cache and while a
      // status level is known.
      if(stationLevelsCacheObj != null)
      {
        synchronized(stationStatLvlSyncObj)
        {
          if(stationStatusLevel != null)
            stationLevelsCacheObj.addEntry(timeVal,
                           stationStatusLevel,getUsageLevel());
        }
      }
    }
    catch(Exception ex)
    {
      System.err.println("Error updating station-levels cache " +
          "for station '" + shortName + "\":  " + ex);
      ex.printStackTrace();
    }
  }

  /**
   * Returns the station levels at the given time, as a string, or the
   * empty string if no status levels are found in the cache.
   *
   * @param timeVal the time in secs
   * @return the level string
   * @see StationLevelsCache#getLevelsAtTimeStr
   */
  public String getCacheLevelsAtTimeStr(long timeVal)
  {
    final String levelsStr;
    // For station STA this gives "STA:" followed by the levels string. The result is empty when
    // there is no cache or no levels for that time.
    if(stationLevelsCacheObj != null && (levelsStr=stationLevelsCacheObj.
                                               getLevelsAtTimeStr(timeVal)).length() > 0)
      return shortName+':'+levelsStr;
    return "";
  }

  /**
   * Purges old entries from the station-levels cache.  This
   * should be called from a timer.
   * @param timeVal use cache values older than this seconds value
   */
  public void purgeOldLevelsCacheEntries(long timeVal)
  {
    if(stationLevelsCacheObj != null)
      stationLevelsCacheObj.purgeOldEntries(timeVal);
  }

  /**
   * Closes the parameter histories for all parameter tables and for the
   * status and usage level holders.
   * This method should be called when closing the application.
   */
  public synchronized void closeParamHistories()
  {
    final Enumeration e = dParamTables.elements();
    Object obj;
    while(e.hasMoreElements())              //for each parameter table
    {
      if((obj=e.nextElement()) instanceof DynamicParamTable)
        ((DynamicParamTable)obj).closeParamHistories();
    }
    if(statusParamHolder != null)             //status-level holder exists
      statusParamHolder.closeHistory();       //have it close history
    if(usageParamHolder != null)              //usage-level holder exists
      usageParamHolder.closeHistory();        //have it close history
  }
}
