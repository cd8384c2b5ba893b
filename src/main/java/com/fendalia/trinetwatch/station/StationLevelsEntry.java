package com.fendalia.trinetwatch.station;

import com.fendalia.trinetwatch.ruleset.StatusLevelTag;
import com.fendalia.trinetwatch.ruleset.UsageLevelTag;

/**
 * Class StationLevelsEntry holds a status entry for use with
 * 'StationLevelsCache'.
 */
public class StationLevelsEntry implements Comparable
{
  /** time-value for this entry. */
  public final int timeValue;
  /** status-level index (fits in a short) for this entry. */
  public final short statusLevelIndex;
  /** usage-level index (fits in a short) for this entry. */
  public final short usageLevelIndex;

  /**
   * Creates a 'StationLevelsEntry' object.
   * @param timeVal the entry time value.
   * @param sLevelObj the status-level tag object, or null for tag
   * with index zero.
   * @param uLevelObj the usage-level tag object, or null for tag
   * with index zero.
   * @throws IllegalArgumentException if either status-level or
   * usage-level index does not fit into 16 bits.
   */
  public StationLevelsEntry(int timeVal,
            StatusLevelTag sLevelObj,UsageLevelTag uLevelObj)
                                         throws IllegalArgumentException
  {
    timeValue = timeVal;
    int idxVal;       //save/check/assign status level:
    if(sLevelObj != null)
    {
      // The check comes before the narrowing cast, which would otherwise truncate silently.
      // Example: 40000 would become -25536.
      if((idxVal=sLevelObj.getValue()) < Short.MIN_VALUE ||
                                         idxVal > Short.MAX_VALUE)
      {
        throw new IllegalArgumentException(
                    "Status-level index out of range for " +
                              "'StationLevelsEntry':  " + idxVal + " (\"" +
                                               sLevelObj.getName() + "\")");
      }
      // Null tags store index 0, matching how valuesEquals() treats null.
      statusLevelIndex = (short)idxVal;
    }
    else
      statusLevelIndex = 0;
         //save/check/assign usage level:
    if(uLevelObj != null)
    {
      if((idxVal=uLevelObj.getValue()) < Short.MIN_VALUE ||
                                         idxVal > Short.MAX_VALUE)
      {
        throw new IllegalArgumentException(
                    "Usage-level index out of range for " +
                              "'StationLevelsEntry':  " + idxVal + " (\"" +
                                               uLevelObj.getName() + "\")");
      }
      usageLevelIndex = (short)idxVal;
    }
    else
      usageLevelIndex = 0;
  }

  /**
   * Compares this object with the specified object for order.
   * @return A negative number if this object occurs before the
   * specified object, zero if they are equal, or a positive number
   * if this object occurs after the specified object.
   */
  public int compareTo(Object obj)
  {
    // Orders entries by time only. The result is correct only while the two times differ by less
    // than the int range, since the subtraction can overflow.
    return (timeValue - ((StationLevelsEntry)obj).timeValue);
  }

  /**
   * Determines if this object's time value is equal to that of
   * another 'StationLevelsEntry' object.
   * @param obj the object to be compared with this one.
   * @return true if the objects are equal, false if not.
   */
  public boolean equals(Object obj)
  {
    // Compares time only, consistent with compareTo(); two entries at the same time with different
    // levels are equal.
    return(obj instanceof StationLevelsEntry &&
                  timeValue == ((StationLevelsEntry)obj).timeValue);
  }

  /**
   * Checks if all values in this entry equal the passed values.
   * @param timeVal the time value to check against.
   * @param sLevelObj the status-level object to check against, or
   * null for tag with index zero.
   * @param uLevelObj the usage-level object to check against, or
   * null for tag with index zero.
   * @return true if all values match this entry's values; false
   * if any are different.
   */
  public boolean valuesEquals(int timeVal,
                 StatusLevelTag sLevelObj,UsageLevelTag uLevelObj)
  {
    // Null tags compare as index 0, the same as in the constructor. The stored shorts are widened
    // to int before comparing.
    return(timeValue == timeVal &&
           statusLevelIndex == (sLevelObj != null ? sLevelObj.getValue() : 0) &&
                              usageLevelIndex == (uLevelObj != null ? uLevelObj.getValue() : 0));
  }

  /**
   * Returns a string representation of this entry.
   * @return a string representation of this entry.
   */
  public String toString()
  {
    // Example: offset 500, status 2, usage 1 gives "500 2 1".
    return timeValue + " " + statusLevelIndex + " " + usageLevelIndex;
  }
}
