package com.fendalia.trinetwatch.station;

import com.fendalia.trinetwatch.ruleset.StatusLevelTag;
import com.fendalia.trinetwatch.ruleset.UsageLevelTag;

/**
 * One status/usage reading for a station at one time. Ordering and equality use only timeValue, so
 * two entries at the same time with different levels are equal; valuesEquals compares all three
 * fields.
 */
public class StationLevelsEntry implements Comparable
{
  public final int timeValue;
  public final short statusLevelIndex;
  public final short usageLevelIndex;

  public StationLevelsEntry(int timeVal,StatusLevelTag sLevelObj,
                                UsageLevelTag uLevelObj)
                                            throws IllegalArgumentException
  {
    timeValue = timeVal;
    // A null tag is stored as index 0, the same as a tag whose value is 0.
    if(sLevelObj != null)
    {
      final int idxVal;
      // The level value is an int but is stored as a short. Values outside -32768..32767 are
      // rejected here rather than wrapped by the cast below.
      if((idxVal=sLevelObj.getValue()) < Short.MIN_VALUE ||
                                          idxVal > Short.MAX_VALUE)
      {
        throw new IllegalArgumentException(
                       "Status-level index out of range for " +
                       "'StationLevelsEntry':  " +
                       idxVal + " (\"" + sLevelObj.getName() + "\")");
      }
      statusLevelIndex = (short)idxVal;
    }
    else
      statusLevelIndex = 0;
    if(uLevelObj != null)
    {
      final int idxVal;
      if((idxVal=uLevelObj.getValue()) < Short.MIN_VALUE ||
                                          idxVal > Short.MAX_VALUE)
      {
        throw new IllegalArgumentException(
                       "Usage-level index out of range for " +
                       "'StationLevelsEntry':  " +
                       idxVal + " (\"" + uLevelObj.getName() + "\")");
      }
      usageLevelIndex = (short)idxVal;
    }
    else
      usageLevelIndex = 0;
  }

  /**
   * Compares the time value in this <code>StationLevelsEntry</code>
   * object with another object
   * @param obj the other object to be compared with.
   * @return an int value of 0 if the values are equal, an int value
   * less than 0 if the time value in this <code>StationLevelsEntry</code>
   * object is less than the time value in <code>obj</code>, or an
   * int value greater than 0 if the time value in this
   * <code>StationLevelsEntry</code> object is greater than the time
   * value in <code>obj</code>.
   */
  public int compareTo(Object obj)
  {
    return timeValue-((StationLevelsEntry)obj).timeValue;
  }

  /**
   * Compares the time value in this <code>StationLevelsEntry</code>
   * object with another object
   * @param obj the other object to be compared with.
   * @return <code>true</code> if <code>obj</code> has the same
   * time value in this <code>StationLevelsEntry</code> object,
   * <code>false</code> otherwise.
   */
  public boolean equals(Object obj)
  {
    return (obj instanceof StationLevelsEntry &&
                          timeValue == ((StationLevelsEntry)obj).timeValue);
  }

  /**
   * Compares the values in this <code>StationLevelsEntry</code>
   * object with another object
   * @param timeVal the time value to compare.
   * @param sLevelObj the status level to compare.
   * @param uLevelObj the usage level to compare.
   * @return <code>true</code> if the time, status and usage values
   * match; <code>false</code> if not.
   */
  public boolean valuesEquals(int timeVal,StatusLevelTag sLevelObj,
                                                UsageLevelTag uLevelObj)
  {
    // Each tag's int value is compared to the stored short, so a tag the constructor accepted
    // matches its own entry.
    return (timeValue == timeVal && statusLevelIndex == sLevelObj.getValue() &&
                                    usageLevelIndex == uLevelObj.getValue());
  }

  public String toString()
  {
    // The format is "time status usage", separated by spaces, e.g. "1000 3 1".
    return timeValue + " " + statusLevelIndex + " " + usageLevelIndex;
  }
}
