package com.fendalia.trinetwatch.emailer;

/**
 * Interface ReportDataBlock defines the methods used to access QA
 * data blocks for station update/change reports.
 */
public interface ReportDataBlock extends Comparable
{
  /**
   * Gets the name of the station, or station/channel combination.
   * @return The station, or station/channel combination name (may be null).
   */
  public String getName();

  /**
   * Gets time value for this object's data.
   * @return the time value for this object's data.
   */
  public long getTimeVal();

  /**
   * Gets display string for this object's data.
   * @param showTimeFlag true to append time value.
   * @param noNameFlag true to exclude name from string.
   * @return the new string.
   */
  public String getDisplayString(boolean showTimeFlag,boolean noNameFlag);

  /**
   * Gets display string for this object's data.
   * @param showTimeFlag true to append time value.
   * @return the new string.
   */
  public String getDisplayString(boolean showTimeFlag);

  /**
   * Gets short display string for this object's data.
   * @return the new string.
   */
  public String getShortDisplayString();

  /**
   * Gets additional data for this object in detail display string.
   * @param shortFlag true for short string (no trailing newline).
   * @param indentStr String to put at beginning of report blocks,
   * or null for default.
   * @return the new string.
   */
  public String getDetailDisplayString(boolean shortFlag,String indentStr);

  /**
   * Compares this object with another object.
   * @param cmpObj the object to be compared.
   * @return A value that is less than zero if this object is less than the
   * given object, greater than zero if this object is greater than the given
   * object, or zero if the objects are equal.
   */
  public int compareTo(Object cmpObj);
}
