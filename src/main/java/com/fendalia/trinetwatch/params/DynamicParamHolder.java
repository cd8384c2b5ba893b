package com.fendalia.trinetwatch.params;

import com.fendalia.trinetwatch.ruleset.CriteriaTable;
import com.fendalia.trinetwatch.ruleset.StatusLevelTag;
import com.fendalia.trinetwatch.ruleset.UsageLevelTag;
import com.fendalia.trinetwatch.station.Station;
import com.fendalia.util.UtilFns;
import com.fendalia.util.ValueTimeBlock;

import java.io.Serializable;
import java.util.Vector;

/**
 * Class DynamicParamHolder holds a DynamicParameter object, its CriteriaTable
 * rule set, and a ParamValues object.
 */
public class DynamicParamHolder implements Serializable,Comparable
{
    /** Station object for this holder object (may be null). */
  private final Station stationObj;
    /** ParamValues (lookup-table) object for this holder object. */
  private final ParamValues paramValues;
    /** DynamicParameter object for this holder object. */
  private final DynamicParameter dParameter;
    /** AgentInfo object for this holder object (may be null). */
  private final AgentInfo agentObj;
    /** Name of this dynamic-parameter holder object (includes agent name). */
  private final String holderName;
    /** Class of number values to be expected. */
  private Class dataClass;
    /** CriteriaTable object for this holder object (may be null). */
  private CriteriaTable critTable;
    /** True to override archiving for this parameter via station contour. */
  private final boolean archiveOverrideFlag;
    /** Time new data last received. */
  private long timeLastReceived;
    /** Time value last changed. */
  private long timeLastChanged;
    /** Previous data value (if any). */
  private Object prevDataValue;
    /** Previous usage-level tag (if any) for status-level query. */
  private UsageLevelTag lastUsageLevel;
    /** Previous status-level tag (if any) for status-level query. */
  private StatusLevelTag lastStatusLevel;
    /** Previous usage-level tag (if any) for prev status-level query. */
  private UsageLevelTag lastPrevUsageLevel;
    /** Previous status-level tag (if any) for prev status-level query. */
  private StatusLevelTag lastPrevStatusLevel;
    /** Object for tracking the parameter history of this holder object. */
  private final ParamHistory paramHistory;

    /** The "hard history" flag value. */
  private static boolean hardHistoryFlag = false;

  /**
   * Configures the holder name object.
   * @param name name of dynamic parameter.
   * @param agentObj AgentInfo object for agent that sent the information
   * (may be null).
   * @return the holder name.
   */
  protected static String getHolderName(String name,AgentInfo agentObj)
  {
    // The result is "[<agent long name>]: <name>", or just the name when there is no agent.
    return buildHolderName(name,agentObj);
  }

  /**
   * Configures the holder name object.
   * @param dParam dynamic parameter object.
   * @param agentObj AgentInfo object for agent that sent the information
   * (may be null).
   * @param critTable criteria-table object (may be null).
   * @param timeReceived time value received.
   * @return the holder name.
   */
  protected static String getHolderName(DynamicParameter dParam,
                AgentInfo agentObj,CriteriaTable critTable,long timeReceived)
  {
    final String holderName;
    // With no parameter object, "(null)" stands in for the parameter name.
    if (dParam != null)
      holderName = buildHolderName(dParam.getName(),agentObj);
    else
      holderName = buildHolderName("(null)",agentObj);
    return holderName;
  }

  /**
   * Gets the data class to use.
   * @param critTable criteria-table object (may be null).
   * @return the data class to use.
   */
  protected static Class getDataClass(CriteriaTable critTable)
  {
    return (critTable != null) ? critTable.getNumbersClass() : null;
  }

  /**
   * Gets the data class to use.
   * @param dParam dynamic parameter object.
   * @param critTable criteria-table object (may be null).
   * @return the data class to use.
   */
  protected static Class getDataClass(DynamicParameter dParam,
                                                CriteriaTable critTable)
  {
    final Class dataClass;
    // The class of the data value is preferred; the criteria table's numbers class is used only
    // when there is no data value.
    if (dParam != null && dParam.getData() != null)
      dataClass = dParam.getData().getClass();
    else
      dataClass = getDataClass(critTable);
    return dataClass;
  }

  /**
   * Gets the data class to use.
   * @param data parameter data value (may be null).
   * @param critTable criteria-table object (may be null).
   * @return the data class to use.
   */
  protected static Class getDataClass(Object data,CriteriaTable critTable)
  {
    final Class dataClass;
    if (data != null)
      dataClass = data.getClass();
    else
      dataClass = getDataClass(critTable);
    return dataClass;
  }

  /**
   * Creates a dynamic-parameter holder object.
   * @param stationObj station object (may be null) for this holder.
   * @param paramValues ParamValues object for this holder.
   * @param dParam dynamic parameter object.
   * @param agentObj AgentInfo object for the agent that sent the information
   * (may be null).
   * @param critTable criteria-table object (may be null).
   * @param timeReceived time value received.
   * @param holderName name of dynamic-parameter holder object.
   * @param dataClass data class for parameter (may be null).
   * @param archiveOverrideFlag true to override archiving for this
   * parameter via station contour, false to use setting from config file.
   */
  protected DynamicParamHolder(Station stationObj,ParamValues paramValues,
      DynamicParameter dParam,AgentInfo agentObj,CriteriaTable critTable,
                long timeReceived,String holderName,Class dataClass,
                                                boolean archiveOverrideFlag)
  {
    this.stationObj = stationObj;
    this.paramValues = paramValues;
    dParameter = dParam;
    this.agentObj = agentObj;
    this.critTable = critTable;
    this.holderName = holderName;
    this.dataClass = dataClass;
    // A time value of zero or less is replaced by UtilFns.getSystemTimeSec(). Both timestamps
    // start out equal.
    timeLastChanged = timeLastReceived =
        (timeReceived > 0) ? timeReceived : UtilFns.getSystemTimeSec();
    prevDataValue = null;
    lastUsageLevel = null;
    lastStatusLevel = null;
    lastPrevUsageLevel = null;
    lastPrevStatusLevel = null;
      //if needed then get override flag from station config settings:
    if(!archiveOverrideFlag && stationObj != null &&
                stationObj.isParamArchiveOverrideFlag(dParameter.getName()))
      archiveOverrideFlag = true;                //override flag is set
    // A station setting can only turn the override on; a true argument skips the station lookup.
    this.archiveOverrideFlag = archiveOverrideFlag;
       //create parameter history object:
    paramHistory = new ParamHistoryTable(paramValues,archiveOverrideFlag ?
                      ArchiveParameterFlag.TRUE : ArchiveParameterFlag.NORMAL);
      //if time value provided then add this value to parameter history:
    if(timeReceived > 0)
      addToHistory();
    else
    {  //no time value provided
      // When a time is given, the current value goes straight into history; otherwise there is
      // nothing to record, and only an archive manager is set up. The window start is
      // timeLastChanged minus the history length, and it must be positive; e.g. 1000 - 600 = 400.
      long minTime;
      if(paramValues != null && paramHistory.isHistoryEnabled() &&
                          (minTime=paramValues.getHistoryLengthSeconds()) > 0
                     && (minTime=(timeLastChanged-minTime)) > 0)
      {        //set up archive of parameter history
        // An archive manager is set up only when this parameter gets archived by override, by the
        // non-voting setting, by having a criteria table, or by being named in the station's rule
        // set.
        if(archiveOverrideFlag || paramValues.getArchiveNonVotingParamsFlag() ||
           getCriteriaTable() != null ||
           (stationObj != null && dParam != null &&
            stationObj.isParamInRuleSet(dParam.getName())))
             //setup archive-manager object for this holder:
          paramHistory.setupArchiveManager(this,stationObj,dParameter,
                                                              timeLastReceived);
      }
    }
  }

  /**
   * Creates a dynamic-parameter holder object.
   * @param stationObj station object (may be null) for this holder.
   * @param paramValues ParamValues object for this holder.
   * @param dParam dynamic parameter object.
   * @param agentObj AgentInfo object for the agent that sent the information
   * (may be null).
   * @param critTable criteria-table object (may be null).
   * @param timeReceived time value received.
   * @param archiveOverrideFlag true to override archiving for this
   * parameter via station contour, false to use setting from config file.
   */
  public DynamicParamHolder(Station stationObj,ParamValues paramValues,
                            DynamicParameter dParam,AgentInfo agentObj,
                            CriteriaTable critTable,long timeReceived,
                            boolean archiveOverrideFlag)
  {
    this(stationObj,paramValues,dParam,agentObj,critTable,timeReceived,
         getHolderName(dParam,agentObj,critTable,timeReceived),
         getDataClass(dParam,critTable),archiveOverrideFlag);
  }

  /**
   * Creates a dynamic-parameter holder object.
   * @param stationObj station object (may be null) for this holder.
   * @param paramValues ParamValues object for this holder.
   * @param dParam dynamic parameter object.
   * @param agentObj AgentInfo object for the agent that sent the information
   * (may be null).
   * @param critTable criteria-table object (may be null).
   * @param timeReceived time value received.
   */
  public DynamicParamHolder(Station stationObj,ParamValues paramValues,
        DynamicParameter dParam,AgentInfo agentObj,CriteriaTable critTable,
                                                          long timeReceived)
  {
    this(stationObj,paramValues,dParam,agentObj,critTable,timeReceived,
         getHolderName(dParam,agentObj,critTable,timeReceived),
                 getDataClass(dParam,critTable),false);
  }

  /**
   * Creates a dynamic-parameter holder object.
   * @param stationObj station object (may be null) for this holder.
   * @param paramValues ParamValues object for this holder.
   * @param name name of dynamic parameter.
   * @param data parameter data value (may be null).
   * @param agentObj AgentInfo object for the agent that sent the information
   * (may be null).
   * @param critTable criteria-table object (may be null).
   * @param timeReceived time value received.
   * @param archiveOverrideFlag true to override archiving for this
   * parameter via station contour, false to use setting from config file.
   */
  public DynamicParamHolder(Station stationObj,ParamValues paramValues,
                            String name,Object data,AgentInfo agentObj,
                            CriteriaTable critTable,long timeReceived,
                            boolean archiveOverrideFlag)
  {
    this(stationObj,paramValues,new DynamicParameter(name,data),agentObj,
         critTable,timeReceived,getHolderName(name,agentObj),
             getDataClass(data,critTable),archiveOverrideFlag);
  }

  /**
   * Creates a dynamic-parameter holder object.
   * @param stationObj station object (may be null) for this holder.
   * @param paramValues ParamValues object for this holder.
   * @param name name of dynamic parameter.
   * @param data parameter data value (may be null).
   * @param agentObj AgentInfo object for the agent that sent the information
   * (may be null).
   * @param critTable criteria-table object (may be null).
   * @param timeReceived time value received.
   */
  public DynamicParamHolder(Station stationObj,ParamValues paramValues,
                            String name,Object data,AgentInfo agentObj,
                            CriteriaTable critTable,long timeReceived)
  {
    this(stationObj,paramValues,new DynamicParameter(name,data),agentObj,
         critTable,timeReceived,getHolderName(name,agentObj),
             getDataClass(data,critTable),false);
  }

  /**
   * Changes the criteria-table object used by this holder object.
   * @param critTable the new criteria-table object (may be null).
   * @return true if the status level changed due to the new criteria
   * table; false if not or if new criteria table is equivalent to old.
   */
  public synchronized boolean changeCriteriaTable(CriteriaTable critTable)
  {
    // An equal table returns early and leaves the cached status values in place.
    if((critTable != null && critTable.equals(this.critTable)) ||
                         (critTable == null && this.critTable == null))
      return false;          //new table same or both null; return not changed
    // The new table must be stored before the status is computed again, because the result
    // compares the cached status from the old table with the status under the new one.
    this.critTable = critTable;                    //save new criteria table
    Class classObj;
           //if no data class yet and new CriteriaTable then set up class:
    if(dataClass == null && critTable != null)
    {  //no data class determined yet and criteria table supplied
      // The data class is set once only; later tables never replace an existing class.
      if((classObj=critTable.getNumbersClass()) != null)
        dataClass = classObj;       //if not null then save as num-values class
    }
           //determine if status-level changed due to new criteria table:
    final boolean retFlag = (lastStatusLevel != null) ?
                           !lastStatusLevel.equals(
                        doGetStatusLevel(lastUsageLevel)) :
                         doGetStatusLevel(lastUsageLevel) != null;
      //clear values used to track last status-level query:
    lastUsageLevel = null;
    // The caches are cleared only after the comparison above, so the next getStatusLevel queries
    // the new table.
    lastStatusLevel = null;
    lastPrevUsageLevel = null;
    lastPrevStatusLevel = null;
    return retFlag;                      //return if status-level changed
  }

  /**
   * Updates the parameter value for this object.
   * @param data new data value (may be null).
   * @param timeReceived time value received.
   * @return true if the new value is different than the previous value,
   * false if the new value is the same as the previous value.
   */
  public synchronized boolean updateParamValue(Object data,long timeReceived)
  {
    // The receive time is updated on every call, but timeLastChanged only when the value differs.
    timeLastReceived = timeReceived;
    // An equal value, or null followed by null, counts as unchanged. The data class is taken from
    // the first non-null value and then kept.
    boolean changedFlag = true;
    if(data != null)
    {
                      //check if new value is same as old value:
      if(data.equals(dParameter.getData()))
        changedFlag = false;                  //if same then not changed
               //if no data class yet then get from new data object:
      if(dataClass == null)
        dataClass = data.getClass();      //save data object's class
    }
    else
    {             //new data value is null
      //check if previous value was also null:
      if(dParameter.getData() == null)
        changedFlag = false;                  //if prev also null then not new value
    }
    if(changedFlag)
    {          //parameter value has changed
      // The old value must be read before setData overwrites it.
      prevDataValue = dParameter.getData();  //save old value
      dParameter.setData(data);                        //save new value
      // The current cached status moves to the "previous" slots, so getPrevStatusLevel can answer
      // without a new query. Clearing the current slots forces the next getStatusLevel to query
      // again.
      lastPrevUsageLevel = lastUsageLevel;      //save last usage level
      lastPrevStatusLevel = lastStatusLevel;  //save last status level
         //clear values used to track last status-level query:
      lastUsageLevel = null;
      lastStatusLevel = null;
      timeLastChanged = timeReceived;          //save time of new value
    }
    // History is added even when the value is unchanged, so each receipt is recorded.
    addToHistory();                  //add new value to parameter history
    return changedFlag;
  }

  /**
   * Returns the data class to be expected.
   * @return the data class to be expected.
   */
  public synchronized Class getDataClass()
  {
    return dataClass;
  }

  /**
   * Returns the StatusLevelTag (status) object for this holder object.
   * @param uLevel UsageLevelTag (usage) object to use.
   * @return the status object; or null if none found.
   */
  public synchronized StatusLevelTag getStatusLevel(UsageLevelTag uLevel)
  {
    // A cache hit is tested by identity (==), not equals.
    if(uLevel == null)
      return null;            //if null usage level then return null
    else if(uLevel == lastUsageLevel)
      return lastStatusLevel;            //if same as last query then return prev value
    // The cache is cleared before querying, so a missing table or a failed cast leaves no stale
    // hit for this usage level.
    lastUsageLevel = null;        //clear last value
    if(critTable == null)         //if no criteria table then
      return null;                //return null
         //perform actual query and save result:
    try
    {
      // Data that is not a Number raises ClassCastException and gives null; a null value passes
      // the cast.
      lastStatusLevel = critTable.useValToStatus(uLevel,
                          (Number)dParameter.getData());
    }
    catch(ClassCastException ex)
    {
      return null;        //if error then return null now
    }
    lastUsageLevel = uLevel;              //save newly used usage level
    return lastStatusLevel;               //and return result
  }

  /**
   * Returns the StatusLevelTag (status) object for this holder object.
   * @param uLevel UsageLevelTag (usage) object to use.
   * @return the status object; or null if none found.
   */
  private StatusLevelTag doGetStatusLevel(UsageLevelTag uLevel)
  {
    // This form reads and writes no cached values; changeCriteriaTable relies on that to compare
    // old and new results.
    try
    {        //perform and return query result
      return (critTable != null) ? critTable.useValToStatus(uLevel,
                              (Number)dParameter.getData()) : null;
    }
    catch(ClassCastException ex)
    {
      return null;        //if error then return null
    }
  }

  /**
   * Returns the DynamicParameter (data) object for this holder object.
   * @return the data object.
   */
  public synchronized DynamicParameter getDParameter()
  {
    return dParameter;
  }

  /**
   * Returns the name of this holder object.  The returned string includes the
   * name of the AgentInfo object given.
   * @return the name of this holder object.
   */
  public synchronized String getName()
  {
    return holderName;
  }

  /**
   * Gets the parameter name.
   * @return the parameter name.
   */
  public synchronized String getParamName()
  {
    return dParameter.getName();
  }

  /**
   * Returns the parameter data object.
   * @return the data object.
   */
  public synchronized Object getData()
  {
    return dParameter.getData();
  }

  /**
   * Returns the AgentInfo object for this holder object.
   * @return the AgentInfo object for this holder object.
   */
  public synchronized AgentInfo getAgentObj()
  {
    return agentObj;
  }

  /**
   * Returns the Station object for this holder object.
   * @return the Station object for this holder object (may be null).
   */
  public Station getStation()
  {
    return stationObj;
  }

  /**
   * Returns the ParamValues object for this holder object.
   * @return the ParamValues object for this holder object.
   */
  public ParamValues getParamValues()
  {
    return paramValues;
  }

  /**
   * Returns the history key ("station/agent/parameter") for this holder.
   * @return the history key for this holder.
   */
  public String getKey()
  {
    return ParamHistoryUtils.getKey(this);
  }

  /**
   * Returns the CriteriaTable object for this holder object.
   * @return the CriteriaTable object for this holder object.
   */
  public synchronized CriteriaTable getCriteriaTable()
  {
    return critTable;
  }

  /**
   * Returns a String representation of this object.
   * @return a String representation of this object.
   */
  public synchronized String toString()
  {
    return dParameter.toString();
  }

  /**
   * Compares this object with the specified object for order (negative
   * values returned if this object is less than the specified object,
   * positive values returned if this object is greater).
   * @see DynamicParameter#compareTo
   * @param obj the Object to be compared.
   * @return a negative integer, zero, or a positive integer as this object
   * is less than, equal to, or greater than the specified object.
   */
  public synchronized int compareTo(Object obj)
  {
    // obj is passed on unchanged, so the ordering rules are those of DynamicParameter.compareTo.
    return dParameter.compareTo(obj);     //use DParameter object
  }

  /**
   * Gets the time that the data value last changed.
   * @return the time.
   */
  public synchronized long getTimeLastChanged()
  {
    return timeLastChanged;
  }

  /**
   * Sets the time that the data value changed.
   * @param timeVal the time.
   */
  public synchronized void setTimeLastChanged(long timeVal)
  {
    timeLastChanged = timeVal;
  }

  /**
   * Returns the previous data value for this object.
   * @return the previous data value for this object; or null if none.
   */
  public synchronized Object getPrevDataValue()
  {
    return prevDataValue;
  }

  /**
   * Returns the previous StatusLevelTag (status) object for this holder object.
   * @param uLevel UsageLevelTag (usage) object to use.
   * @return the previous status object; or null if none found.
   */
  public synchronized StatusLevelTag getPrevStatusLevel(UsageLevelTag uLevel)
  {
    if(uLevel == null)
      return null;            //if null usage level then return null
    else if(uLevel == lastPrevUsageLevel)
      return lastPrevStatusLevel;           //if same as last query then return prev value
    lastPrevUsageLevel = null;    //clear last value
    if(critTable == null)         //if no criteria table then
      return null;                //return null
         //perform actual query and save result:
    try
    {
      // prevDataValue is null until the value has changed at least once.
      lastPrevStatusLevel = critTable.useValToStatus(uLevel,
                                            (Number)prevDataValue);
    }
    catch(ClassCastException ex)
    {
      return null;        //if error then return null now
    }
    lastPrevUsageLevel = uLevel;          //save newly used usage level
    return lastPrevStatusLevel;           //and return result
  }

  /**
   * Adds the current data to the parameter history table.
   */
  private void addToHistory()
  {
    long minTime;
    // minTime becomes the oldest time to keep: timeLastChanged minus the history length; e.g. 5000
    // - 3600 = 1400. Nothing is recorded when that is not positive. The window is based on the
    // last change time, not the last receive time.
    if(paramValues == null || !paramHistory.isHistoryEnabled() ||
                       (minTime=paramValues.getHistoryLengthSeconds()) <= 0 ||
                                         (minTime=(timeLastChanged-minTime)) <= 0)
      return;
    paramHistory.add(this,stationObj,dParameter,timeLastChanged,
                                                 timeLastReceived,minTime);
  }

  /**
   * Returns a vector of value/time blocks for this parameter's history.
   * @param startTime the start time value.
   * @param endTime the end time value.
   * @return a Vector of ValueTimeBlock objects for this parameter's
   * history; or null if no history entries are available.
   */
  public synchronized Vector getHistoryVector(long startTime,long endTime)
  {
    return paramHistory.getHistoryVector(startTime,endTime);
  }

  /**
   * Updates the parameter value for this object from its newest item in
   * its parameter history (if its newest item is new enough).  If the
   * newest history item is not as new (or newer) than the given time value
   * then this method returns without updating the parameter value.
   * @param minTimeVal the minimum required older time value.
   * @return true if this parameter's newest history item was newer than or
   * as new as minTimeVal so the parameter's current value was updated from
   * this history item; false if the parameter's newest item was older than
   * minTimeVal so no update was performed.
   */
  public synchronized boolean updateFromNewestHistoryItem(long minTimeVal)
  {
    final ValueTimeBlock vtBlockObj;
    // An item exactly at minTimeVal is accepted; only an older one is rejected.
    if((vtBlockObj=paramHistory.getNewestHistoryItem()) == null ||
                               vtBlockObj.timestamp < minTimeVal)
      return false;        //newest history block is too old; do not use
                //save time that new data was received:
    timeLastReceived = vtBlockObj.timestamp;
    Object dataObj;
    // The change rules match updateParamValue, but the times come from the history item and
    // nothing is added back to history.
    boolean changedFlag = true;
      //if newest history item has an object then
      // get object and check if same as old object:
    if(vtBlockObj.data != null)
    {
      dataObj = vtBlockObj.data;           //get data object
           //check if new value is same as old value:
      if(dataObj.equals(dParameter.getData()))
        changedFlag = false;           //if same then not changed
           //if no data class yet then save class from new data object:
      if(dataClass == null)
        dataClass = dataObj.getClass();     //save data object's class
    }
    else           //newest history item is null object
    {
      dataObj = null;
           //check if previous value was also null:
      if(dParameter.getData() == null)
        changedFlag = false;      //if prev also null then not new value
    }
    if(changedFlag)
    {             //parameter value has changed
      prevDataValue = dParameter.getData();  //save old value
      dParameter.setData(dataObj);                   //save new value
      lastPrevUsageLevel = lastUsageLevel;  //save last usage level
      lastPrevStatusLevel = lastStatusLevel;  //save last status level
         //clear values used to track last status-level query:
      lastUsageLevel = null;
      lastStatusLevel = null;
      timeLastChanged = vtBlockObj.timestamp;  //save data-changed time
    }
    // True means a history item was used, even when the value did not change.
    return true;          //indicate parameter values were updated
  }

  /**
   * Returns a DataStatusBlock object containing a snapshot of the data
   * value for this object and an associated status object using the given
   * UsageLevelTag object.  If no data value is available then null is
   * returned.  If no status object is available then a DataStatusBlock
   * object is returned with a null status-object field.
   * @param dataTimeVal the time to get the data value.
   * @param prefetchTimeVal the earliest acceptable time to accept a data
   * value.
   * @param uLevelTagObj the UsageLevelTag object to use (may be null).
   * @return a DataStatusBlock object for the data value, or null if not
   * found.
   */
  public synchronized DataStatusBlock getDataSnapshot(long dataTimeVal,
                    long prefetchTimeVal,UsageLevelTag uLevelTagObj)
  {
    // History in [prefetchTimeVal, dataTimeVal] is tried first; if that is empty, anything up to
    // dataTimeVal is used. In both cases the last element of the vector is the value taken.
    StatusLevelTag sLevelObj;
        //get vector of items from history:
    Vector histVec = paramHistory.getHistoryVector(prefetchTimeVal,
                                                               dataTimeVal);
    int histVecSize;
    if(histVec == null || (histVecSize=histVec.size()) <= 0)
    {       //no history items newer than minimum time
         //get vector of older items and take last item:
      histVec = paramHistory.getHistoryVector(0, dataTimeVal);
      if(histVec == null || (histVecSize=histVec.size()) <= 0)
        return null;         //no item at all; return null
    }
    final Object obj;
       //if last item not a ValueTimeBlock then
       // treat snapshot as failed:
    if(!((obj=histVec.elementAt(histVecSize-1)) instanceof ValueTimeBlock))
      return null;
    // The status stays null when no usage level or table is given or the value is not a Number. A
    // null data value still yields a block.
    final Object dataValObj = ((ValueTimeBlock)obj).data;
              //if usage level and criteria table given then
    if(uLevelTagObj != null && critTable != null)
    {         //get status for data value:
      try
      {
        sLevelObj = critTable.useValToStatus(uLevelTagObj,
                                                  (Number)dataValObj);
      }
      catch(ClassCastException ex)
      {
        sLevelObj = null;
      }
    }
    else
      sLevelObj = null;
        //return DataStatusBlock with data and status:
    return new DataStatusBlock(dataValObj,sLevelObj);
  }

  /**
   * Attempts to close any current history file.
   */
  public synchronized void closeHistory()
  {
    paramHistory.closeHistory();
  }

  /**
   * Returns the archive override flag that turns parameter archiving on
   * or off regardless of the archiving settings hierarchy.
   * @return True to override archiving for this parameter via station
   * contour, false to use setting from config file.
   */
  public boolean getArchiveOverrideFlag()
  {
    return archiveOverrideFlag;
  }

  /**
   * Gets the value of the "hard history" flag.
   * @return the 'hard history' flag value.
   */
  public static boolean getHardHistoryFlag()
  {
    return hardHistoryFlag;
  }

  /**
   * Sets the value of the "hard history" flag.
   * @param flag the new 'hard history' flag value.
   */
  public static void setHardHistoryFlag(boolean flag)
  {
    // This flag is static, so it is shared by every holder.
    hardHistoryFlag = flag;
  }

  /**
   * Builds a holder name string.
   * @param name name of dynamic parameter.
   * @param agentObj AgentInfo object (or null).
   * @return the new holder name string.
   */
  public static String buildHolderName(String name,AgentInfo agentObj)
  {
    // The agent's long name is read once, when the holder is created; e.g. long name "A;h1;ag" and
    // parameter "cpu" give "[A;h1;ag]: cpu". A later long-name change does not rename existing
    // holders.
    final String agentNameStr = (agentObj != null) ?
      ("[" + agentObj.getLongName() + "]: ") : "";
    return agentNameStr + name;
  }
}
