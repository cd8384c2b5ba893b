package com.fendalia.trinetwatch.emailer;

import com.fendalia.trinetwatch.ruleset.StatusLevelTag;
import com.fendalia.trinetwatch.ruleset.UsageLevelTag;

/**
 * Class StationDataBlock is used to hold QA data for a particular
 * station, or station/channel combination.
 */
public class StationDataBlock implements Comparable
{
  /** The station name of this object. */
  private final String name;
  /** The status level of this object. */
  private StatusLevelTag statusLevel;
  /** The usage level of this object. */
  private UsageLevelTag usageLevel;
  /** Time value for last status level change. */
  private long statusTimeValue;
  /** Time value for last usage level change. */
  private long usageTimeValue;

  /**
   * Creates a StationDataBlock for the given station name and levels.
   * @param name the Station name.
   * @param statusLevel the status level.
   * @param usageLevel the usage level.
   * @param timeVal the time value for this block.
   */
  public StationDataBlock(String name,StatusLevelTag statusLevel,
                          UsageLevelTag usageLevel,long timeVal)
  {
    this.name = name;
    this.statusLevel = statusLevel;
    this.usageLevel = usageLevel;
    // Both change times start at the creation time.
    usageTimeValue = statusTimeValue = timeVal;
  }


  /**
   * Get the name of this object.
   * @return the name.
   */
  public String getName()
  {
    return name;
  }

  /**
   * Gets the status level of this object.
   * @return the status level.
   */
  public StatusLevelTag getStatusLevel()
  {
    return statusLevel;
  }

  /**
   * Gets the usage level of this object.
   * @return the usage level.
   */
  public UsageLevelTag getUsageLevel()
  {
    return usageLevel;
  }

  /**
   * Updates both the status and usage levels of this object.
   * @param sLevel the new status level (null for no change).
   * @param uLevel the new usage level (null for no change).
   * @param timeVal the time value for this block.
   * @return true if any changed made; false if no changes made.
   */
  public boolean updateStatusUsage(StatusLevelTag sLevel,
                                                         UsageLevelTag uLevel,
                                                               long timeVal)
  {
    boolean rFlag = false;
    // Levels are compared by numeric value, so an equal-valued tag counts as no change. A null
    // argument leaves that level and its time untouched.
    if(sLevel != null && (statusLevel == null ||
                                   !sLevel.equalsNum(statusLevel.getValue())))
    {  //status level changed or not yet set
      statusLevel = sLevel;  //set new status value
      // The time changes only when the level changes, so it records the last level change, not the
      // last update.
      statusTimeValue = timeVal;    //set new update time
      rFlag = true;
    }
    if(uLevel != null && (usageLevel == null ||
                                   !uLevel.equalsNum(usageLevel.getValue())))
    {  //usage level changed or not yet set
      usageLevel = uLevel;  //set new usage value
      usageTimeValue = timeVal;   //set new update time
      rFlag = true;
    }
    // True if either level changed.
    return rFlag;
  }

  /**
   * Gets the time value of this object's last status level change.
   * @return the time value of this object's last status level change.
   */
  public long getStatusTimeValue()
  {
    return statusTimeValue;
  }

  /**
   * Gets the time value of this object's last usage level change.
   * @return the time value of this object's last usage level change.
   */
  public long getUsageTimeValue()
  {
    return usageTimeValue;
  }

  /**
   * Returns a string description of this object.
   * @return the name.
   */
  public String toString()
  {
    return name;
  }

  /**
   * Returns a string display describing this object.
   * @return A string display describing this object.
   */
  public String getDisplayString()
  {
    return "{"+name+", "+statusLevel+", "+usageLevel+"}";
  }

  /**
   * Compares this object with another object.
   * @param cmpObj the object to be compared.
   * @return A value that is less than zero if this object is less than the
   * given object, greater than zero if this object is greater than the given
   * object, or zero if the objects are equal.
   * @throws ClassCastException if the given object is not a StationDataBlock.
   */
  public int compareTo(Object cmpObj)
  {
    if(!(cmpObj instanceof StationDataBlock))
      throw new ClassCastException();
    long val;
    // Orders by status time, with later times first. Example: this=200, other=100 gives val=-100
    // and returns -1. Usage time is ignored.
    if((val=((StationDataBlock)cmpObj).statusTimeValue-statusTimeValue) < 0)
      return -1;
    if(val > 0)
      return 1;
    return 0;
  }
}
