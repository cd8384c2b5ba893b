package com.fendalia.trinetwatch.ruleset;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Class CriteriaTable is used to hold a list of criteria for measured
 * values for a station-parameter for doing comparisons against usage levels.
 */
public class CriteriaTable
{
  /**
   * Usage values 0..255 are also stored in critArray for direct indexing. Other values are reached
   * only through critTable.
   */
  private static final int CRIT_ARRAY_SIZE = 256;      //size of critArray
  private Hashtable critTable = new Hashtable();
  //Criteria array for high-speed lookup by usage-level value
  private Criteria[] critArray = new Criteria[CRIT_ARRAY_SIZE];
  private int minUsageValue = Integer.MAX_VALUE;
  private int maxUsageValue = Integer.MIN_VALUE;
  private Class classObj = null;

  /**
   * Constructor.
   */
  public CriteriaTable()
  {
  }

  /**
   * Add the Criteria for the given usage level to this object.
   * @param usageLevel the UsageLevelTag for this criteria.
   * @param criteriaObj the Criteria for the given usage level.
   * @return true if the criteria was added successfully; false if
   * adding the criteria caused a problem.
   */
  public boolean add(UsageLevelTag usageLevel, Criteria criteriaObj)
  {
    // Each usage level may hold only one Criteria. An equal tag (same name and value) is refused
    // and the existing entry is kept.
    if(critTable.containsKey(usageLevel))
      return false;          //already contains criteria
    if(classObj != null)
    {  //not first time
      // Every Criteria in the table must have the same number class as the first one stored, so
      // one measured value can be compared at any usage level.
      if(criteriaObj.getNumbersClass() != classObj)
        return false;        //number class mismatch
    }
    else
    {  //first time
      classObj = criteriaObj.getNumbersClass();
    }
    critTable.put(usageLevel,criteriaObj);
    int val;
    // A value outside 0..255 is still kept in critTable and in the min/max range, but it gets no
    // array slot.
    if((val=usageLevel.getValue()) >= 0 && val < critArray.length)
      critArray[val] = criteriaObj;       //copy criteria to array
    if(val < minUsageValue)
      minUsageValue = val;
    if(val > maxUsageValue)
      maxUsageValue = val;
    return true;
  }

  /**
   * Get the criteria for the given usage level.
   * @param usageLevel the UsageLevelTag for the desired criteria.
   * @return the criteria associated with the given usage level, or
   * null if there is no associated criteria.
   */
  public Criteria get(UsageLevelTag usageLevel)
  {
    Object obj;
    if(usageLevel == null ||
              (obj=critTable.get(usageLevel)) == null ||
                                !(obj instanceof Criteria))
      return null;
    return (Criteria)obj;
  }

  /**
   * Get the criteria for the given usage level.
   * @param usageValue the usage-level value for the desired criteria.
   * @return the criteria associated with the given usage level, or
   * null if there is no associated criteria.
   */
  public Criteria get(int usageValue)
  {
    // Array fast path for 0..255. Other values fall back to a linear search of the keys for a tag
    // with that value.
    if(usageValue >= 0 && usageValue < critArray.length)
      return critArray[usageValue];
    //handle value out of range by using Tag object:
    return get(getUsageLevelTag(usageValue));
  }

  /**
   * Get the UsageLevelTag object with the given value.
   * @param usageValue the usage-level value.
   * @return the UsageLevelTag object with the given value, or null if
   * no matching value is found.
   */
  public UsageLevelTag getUsageLevelTag(int usageValue)
  {
    // Linear scan that returns the first key with a matching value. Tags with different names may
    // share a value, and Hashtable key order is unspecified.
    Object obj;
    Enumeration e = critTable.keys();
    while(e.hasMoreElements())
    {
      if((obj=e.nextElement()) instanceof UsageLevelTag)
      {  //object type is what we expect
        if(((UsageLevelTag)obj).getValue() == usageValue)
          return (UsageLevelTag)obj;        //match found; return UsageLevelTag
      }
    }
    return null;
  }

  /**
   * Return the StatusLevelTag related to the given value.
   * @param usageLevel the usage-level tag for the station-parameter.
   * @param value the measured value for a station-parameter.
   * @return the StatusLevelTag related to the given value, or null if
   * no StatusLevelTag is found (generally this means that no Criteria
   * was entered for the given usage level, or the needed 'total'
   * StatusLevelTag was not included in the criteria).
   */
  public StatusLevelTag useValToStatus(UsageLevelTag usageLevel,
                                                           Number value)
  {
    Criteria cObj;
    if((cObj=get(usageLevel)) == null)
      return null;
    return cObj.valueToStatus(value);
  }

  /**
   * Return the StatusLevelTag related to the given value.
   * @param usageValue the usage-level value for the station-parameter.
   * @param value the measured value for a station-parameter.
   * @return the StatusLevelTag related to the given value, or null if
   * no StatusLevelTag is found (generally this means that no Criteria
   * was entered for the given usage level, or the needed 'total'
   * StatusLevelTag was not included in the criteria).
   */
  public StatusLevelTag useValToStatus(int usageValue, Number value)
  {
    Criteria cObj;
    if((cObj=get(usageValue)) == null)
      return null;
    return cObj.valueToStatus(value);
  }

  /**
   * Returns the minimum usage-level value stored in the criteria table.
   * @return the minimum usage-level value stored in the criteria table, or
   * Integer.MAX_VALUE if the table is empty.
   */
  public int getMinUsageValue()
  {
    return minUsageValue;
  }

  /**
   * Returns the maximum usage-level value stored in the criteria table.
   * @return the maximum usage-level value stored in the criteria table, or
   * Integer.MIN_VALUE if the table is empty.
   */
  public int getMaxUsageValue()
  {
    return maxUsageValue;
  }

  /**
   * Returns the 'class' object for the values stored in the criteria set.
   * @return the 'class' object for the values stored in the criteria set.
   */
  public Class getNumbersClass()
  {
    return classObj;
  }

  /**
   * Returns a string representing this criteria table object.
   * @return a string representing this criteria table object.
   */
  public String toString()
  {
    ByteArrayOutputStream btOutStream = new ByteArrayOutputStream();
    PrintWriter out = new PrintWriter(btOutStream);
    UsageLevelTag uLevel;
    Criteria cObj;
    // Visits every integer from min to max, including gaps, and prints a line for each missing
    // value. On an empty table min is greater than max, so nothing is printed.
    for(int val = getMinUsageValue();val <= getMaxUsageValue();val++)
    {  //for each possible usage level value
      if((uLevel=getUsageLevelTag(val)) != null)
      {  //UsageLevelTag found for value
        out.println("Usage:  " + uLevel + " (" + val + "):");
        if((cObj=get(val)) != null)  //get criteria
          out.println(cObj);           //get Criteria string
        else
          out.println("????????");
      }
      else  //no UsageLevelTag found for value
        out.println("No usage-level for value '" +
                                             val + "'");
      out.println();
    }
    out.flush();
    return btOutStream.toString();
  }
}
