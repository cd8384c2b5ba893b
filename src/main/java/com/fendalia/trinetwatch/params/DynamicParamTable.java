/*
 * Keeps one DynamicParamHolder per parameter name for a station and keeps a cached minimum status
 * level in step with those holders. Incoming values go through updateParameter, which creates or
 * updates a holder, converts the data string to the criteria table's number class and then
 * recomputes the minimum. Changing the rule set or the usage level also recomputes it.
 * statusUsageTimeValue moves only when that minimum changes, except that setTableUsageLevel always
 * moves it. Every public method is synchronized on the table, and the private helpers run only
 * inside those methods.
 */
package com.fendalia.trinetwatch.params;

import com.fendalia.trinetwatch.ruleset.CriteriaTable;
import com.fendalia.trinetwatch.ruleset.RuleSet;
import com.fendalia.trinetwatch.ruleset.StatusLevelTag;
import com.fendalia.trinetwatch.ruleset.UsageLevelTag;
import com.fendalia.trinetwatch.station.Station;
import com.fendalia.util.FifoHashtable;
import com.fendalia.util.UtilFns;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Class DynamicParamTable holds the DynamicParamHolder objects of one
 * agent for a station, keyed by parameter name, and tracks the minimum
 * (worst) status level of its parameters under the station's usage level.
 */
public class DynamicParamTable
{
    /** Holders keyed by parameter name, in the order they were added. */
  private final FifoHashtable hTable = new FifoHashtable();
    /** Rule set giving the criteria table of each parameter (may be null). */
  private RuleSet ruleSetObj;
    /** Usage level used to get the status levels (may be null). */
  private UsageLevelTag tableUsageLevel;
    /** Minimum status level of the parameters, or null if none. */
  private StatusLevelTag minStatusLevel = null;
    /** Time (seconds) of the last status/usage change of this table. */
  private long statusUsageTimeValue;

  /**
   * Creates an empty dynamic-parameter table.
   * @param ruleSetObj the rule set to take the parameters' criteria
   * tables from (may be null).
   * @param usageLevel the usage level of the station (may be null).
   * @param timeVal the creation time in seconds, which is the first
   * status/usage time of this table.
   */
  public DynamicParamTable(RuleSet ruleSetObj,UsageLevelTag usageLevel,
                                                               long timeVal)
  {
    this.ruleSetObj = ruleSetObj;
    tableUsageLevel = usageLevel;
    statusUsageTimeValue = timeVal;
  }

  /**
   * Updates the value of the named parameter, creating its holder when it
   * is not yet in this table.  The data string is turned into the number
   * class of the parameter's criteria table (or of its earlier values)
   * when it can be; otherwise it is kept as a string.
   * @param stationObj the station of this table (may be null).
   * @param paramValues the ParamValues object for a new holder.
   * @param nameStr the parameter name.
   * @param dataStr the data string, or null for no value.
   * @param timeVal the time the value was received, in seconds.
   * @param agentObj the agent that sent the value (may be null).
   * @return true if the parameter was updated; false if the name is
   * null or empty.
   */
  public synchronized boolean updateParameter(Station stationObj,
                  ParamValues paramValues,String nameStr,String dataStr,
                                          long timeVal,AgentInfo agentObj)
  {
    // A null or empty name is rejected before any lookup, leaving the table and its time
    // unchanged.
    if(nameStr == null || nameStr.length() <= 0)
      return false;                      //no parameter name
    final DynamicParamHolder holderObj = get(nameStr);
    if(holderObj == null)
    {    //new parameter; create holder with its criteria table
      // The criteria table is looked up once and handed to the new holder; its number class
      // decides how the first value is stored, e.g. Integer turns "42" into the number 42.
      final CriteriaTable critTable = getCriteriaTable(nameStr);
      hTable.put(nameStr,new DynamicParamHolder(stationObj,paramValues,
                nameStr,toDataObject(dataStr,(critTable != null) ?
                                       critTable.getNumbersClass() : null),
                                          agentObj,critTable,timeVal));
    }
    else
    {    //existing parameter; the criteria table's class goes first
      final CriteriaTable critTable = holderObj.getCriteriaTable();
      Class classObj;
      // The criteria table's number class takes priority. Only when there is no table, or the
      // table has no class, does the holder's current data class decide, so a parameter without a
      // table keeps the type its values already have.
      if(critTable == null || (classObj=critTable.getNumbersClass()) == null)
        classObj = holderObj.getDataClass();
      holderObj.updateParamValue(toDataObject(dataStr,classObj),timeVal);
    }
    // Runs after every accepted update, because the new value may change this parameter's status
    // and therefore the table's minimum; a change is stamped with the value's receive time.
    updateMinStatusLevel(timeVal);
    return true;
  }

  /**
   * Enters the given parameter holder (for example one loaded from the
   * history archive) into this table.  If a holder for the same parameter
   * is already present then its value is updated from the given holder.
   * @param stationObj the station of this table (may be null).
   * @param paramValues the ParamValues object in use.
   * @param dParamHolderObj the parameter holder.
   * @return true if the parameter was entered; false if the holder or
   * its parameter name is null or empty.
   */
  public synchronized boolean updateParameter(Station stationObj,
                 ParamValues paramValues,DynamicParamHolder dParamHolderObj)
  {
    final String nameStr;
    // A null holder, a null name or an empty name returns false and does nothing else.
    if(dParamHolderObj == null || (nameStr=dParamHolderObj.getParamName())
                                     == null || nameStr.length() <= 0)
    {
      return false;
    }
    final DynamicParamHolder holderObj = get(nameStr);
    if(holderObj == null)
    {    //new parameter; use given holder with the rule set's criteria table
      // The incoming holder's own criteria table is replaced by this table's rule-set table, so
      // every holder in one table follows the same rule set.
      dParamHolderObj.changeCriteriaTable(getCriteriaTable(nameStr));
      hTable.put(nameStr,dParamHolderObj);
    }
    else if(holderObj != dParamHolderObj)
    {    //parameter already present; take over value and time
      holderObj.updateParamValue(dParamHolderObj.getData(),
                                     dParamHolderObj.getTimeLastChanged());
    }
    // The time used is the given holder's last-change time, which for a holder loaded from the
    // archive may be older than now.
    updateMinStatusLevel(dParamHolderObj.getTimeLastChanged());
    return true;
  }

  /**
   * Returns the holder for the given parameter name.
   * @param paramName the parameter name.
   * @return the DynamicParamHolder object, or null if none found.
   */
  public synchronized DynamicParamHolder get(String paramName)
  {
    final Object obj;
    // Anything that is not a holder, including a missing entry, gives null.
    return (paramName != null && (obj=hTable.get(paramName)) instanceof
                       DynamicParamHolder) ? (DynamicParamHolder)obj : null;
  }

  /**
   * Checks if the given holder is in this table.
   * @param dParam the holder to look for.
   * @return true if the holder is in this table.
   */
  public synchronized boolean containsValue(DynamicParamHolder dParam)
  {
    return (dParam != null) ? hTable.containsValue(dParam) : false;
  }

  /**
   * Returns the minimum (worst) status level of the parameters in this
   * table under the current usage level.
   * @return the minimum status level, or null if no parameter has one.
   */
  public synchronized StatusLevelTag getMinStatusLevel()
  {
    return minStatusLevel;
  }

  /**
   * Returns the time of the last status/usage change of this table.
   * @return the time in seconds.
   */
  public synchronized long getStatusUsageTimeValue()
  {
    return statusUsageTimeValue;
  }

  /**
   * Sets the usage level used for the status levels of this table.
   * @param usageLevel the new usage level.
   */
  public synchronized void setTableUsageLevel(UsageLevelTag usageLevel)
  {
    tableUsageLevel = usageLevel;
    // The time passed here has no lasting effect, because the next statement always sets the time
    // to now.
    updateMinStatusLevel(0);
    // The station's usage level is part of this table's status/usage data, so the time moves
    // whether or not the minimum status level changed.
    statusUsageTimeValue = UtilFns.getSystemTimeSec();
  }

  /**
   * Changes the rule set of this table, giving each parameter the
   * criteria table the new rule set has for it.
   * @param ruleSetObj the new rule set (may be null).
   */
  public synchronized void changeRuleSet(RuleSet ruleSetObj)
  {
    this.ruleSetObj = ruleSetObj;
    // Every holder, not only new ones, gets the new rule set's table for its name; that table is
    // null when the new rule set is null or has no entry for the name.
    final Enumeration e = hTable.elements();
    Object obj;
    while(e.hasMoreElements())
    {
      if((obj=e.nextElement()) instanceof DynamicParamHolder)
      {
        ((DynamicParamHolder)obj).changeCriteriaTable(getCriteriaTable(
                                   ((DynamicParamHolder)obj).getParamName()));
      }
    }
    // New criteria can change status levels, so the minimum is recomputed and any change is
    // stamped with the current time.
    updateMinStatusLevel(UtilFns.getSystemTimeSec());
  }

  /**
   * Returns the holders whose values changed at or after the given time.
   * @param timeVal the time in seconds (0 for all holders).
   * @return a new Vector of DynamicParamHolder objects.
   */
  public synchronized Vector getTableVec(long timeVal)
  {
    final Vector vec = new Vector();
    final Enumeration e = hTable.elements();
    Object obj;
    while(e.hasMoreElements())
    {
      // The comparison is >=, so a holder changed exactly at timeVal is included; a timeVal of 0
      // includes every holder whose time is not negative.
      if((obj=e.nextElement()) instanceof DynamicParamHolder &&
            ((DynamicParamHolder)obj).getTimeLastChanged() >= timeVal)
      {
        vec.add(obj);
      }
    }
    return vec;
  }

  /**
   * Closes the parameter histories of all holders in this table.
   */
  public synchronized void closeParamHistories()
  {
    final Enumeration e = hTable.elements();
    Object obj;
    while(e.hasMoreElements())
    {
      // Only the holders' histories are closed; the table keeps all its entries afterwards.
      if((obj=e.nextElement()) instanceof DynamicParamHolder)
        ((DynamicParamHolder)obj).closeHistory();
    }
  }

  /**
   * Returns the rule set's criteria table for the given parameter.
   * @param paramName the parameter name.
   * @return the criteria table, or null if none.
   */
  private CriteriaTable getCriteriaTable(String paramName)
  {
    return (ruleSetObj != null) ? ruleSetObj.get(paramName) : null;
  }

  /**
   * Finds the minimum status level of the holders again; if it changed
   * then the status/usage time is set to the given time.
   * @param timeVal the time of the change, in seconds.
   */
  private void updateMinStatusLevel(long timeVal)
  {
    // Scans every holder and keeps the lowest status level under the current usage level, where
    // compareTo below 0 means worse. Holders with no level are skipped, so a table in which every
    // holder returns null ends with null.
    StatusLevelTag minLevel = null;
    StatusLevelTag sLevel;
    final Enumeration e = hTable.elements();
    Object obj;
    while(e.hasMoreElements())
    {
      if((obj=e.nextElement()) instanceof DynamicParamHolder &&
          (sLevel=((DynamicParamHolder)obj).getStatusLevel(tableUsageLevel))
                                                             != null &&
                         (minLevel == null || sLevel.compareTo(minLevel) < 0))
      {
        minLevel = sLevel;
      }
    }
    // This test handles null on both sides: level to null, null to level and one level to a
    // different level all count as changes, while an equal level does not, so the time stays put.
    if(minLevel != null ? !minLevel.equals(minStatusLevel) :
                                                   minStatusLevel != null)
    {    //minimum status level changed
      minStatusLevel = minLevel;
      statusUsageTimeValue = timeVal;
    }
  }

  /**
   * Turns a data string into a value of the given class when that class
   * is a Number class with a String constructor (such as Integer or
   * Double) and the string parses; otherwise the string itself is
   * returned.
   * @param dataStr the data string (may be null).
   * @param classObj the expected class (may be null).
   * @return the data value, or null if the string is null.
   */
  private static Object toDataObject(String dataStr,Class classObj)
  {
    // Null data, a null class or a class that is not a Number returns the string unchanged; a null
    // string stays null.
    if(dataStr == null || classObj == null ||
                                 !Number.class.isAssignableFrom(classObj))
    {
      return dataStr;
    }
    try
    {
      // Reflection calls the class's String constructor on the trimmed text, e.g. Double with "
      // 2.5 " gives 2.5. A parse failure, a class with no such constructor or an abstract class
      // all throw and fall through to the catch.
      return classObj.getConstructor(String.class).newInstance(dataStr.trim());
    }
    catch(Exception ex)
    {    //not a number of that class; keep the string
      // The original, untrimmed string is kept, e.g. Integer with "4.2" gives the string "4.2".
      return dataStr;
    }
  }
}
