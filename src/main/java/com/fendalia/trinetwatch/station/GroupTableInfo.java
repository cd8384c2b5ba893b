package com.fendalia.trinetwatch.station;

import java.util.Enumeration;

/**
 * Interface GroupTableInfo is what a subset (see server.SubsetPropInfo)
 * needs from a table of station groups: the group names and the stations
 * of each group.
 */
public interface GroupTableInfo
{
  /**
   * Returns the keys (group names) of this table.
   * @return an 'Enumeration' of the keys (strings).
   */
  public Enumeration keys();

  /**
   * Returns the data elements of this table.
   * @return an 'Enumeration' of the data elements.
   */
  public Enumeration elements();

  /**
   * Returns a station table for the given group.
   * @param compCode the caller's compatibility code: 0 - stations of the
   * given group; 3 - stations not in the given group.
   * @param groupName the group identifier.
   * @return the station-table object, or null if no stations are found.
   */
  public StationTable getStationsTable(int compCode,String groupName);

  /**
   * Returns a quoted (comma separated) list of the stations in the
   * station table returned by 'getStationsTable()'.
   * @param compCode the caller's compatibility code (see
   * 'getStationsTable()').
   * @param groupName the group identifier.
   * @return a quoted (comma separated) list of the stations, or an
   * empty string if no stations are found.
   */
  public String getStationsString(int compCode,String groupName);
}
