/*
 * Extends the server's GUIServices interface with methods that query stations, parameters, agents,
 * subsets, help text and server details, and that set station usage levels. Nearly every result
 * comes back as a String. Many queries take an int timeVal alongside the station or parameter
 * name.
 */
package com.fendalia.trinetwatch.common;

import com.fendalia.trinetwatch.server.gui_services.GUIServices;

import org.omg.CORBA.IntHolder;
import org.omg.CORBA.LongHolder;

public interface SnwGUIServices extends GUIServices
{
  public void disconnect();
  public String getAgentInfo(String agentName, int timeVal);
  public String getAgentNames(boolean longNamesFlag);
  public String getAllStationsSnapshot(int timeVal);
  public String getAllStationsUpdate(int timeVal);
  public String getExtendedAllStationsUpdate(int timeVal);
  public String getHelpString();
  public String getNSIStartTime();
  public String getNSIVersionString();
  public String getParameterCompSet(String stationName, String paramName);
  public String getParameterHelpString(String paramName);
  public String getParameterHistory(String stationName, String paramName,
      int startSecs, int endSecs);
  /**
   * Returns nothing directly; the start time, end time and point count are written into the
   * caller's CORBA holder objects.
   */
  public void getParameterInformation(String stationName, String paramName,
      LongHolder startSecs, LongHolder endSecs, IntHolder numPoints);
  public String getPropertyList();
  public String getPropValuesList(String propString);
  public String getSameStatusSubsets(int timeVal, String statusLevelStr);
  public String getServerName();
  public String getStationChgdParams(String stationName, int timeVal);
  public String getStationHelpString(String stationName);
  public String getStationInfo(String stationName);
  public String getStationSnapshot(String stationName, int timeVal);
  public String getStationUpdate(String stationName, int timeVal);
  public String getStatusLevelTable();
  public String getSubsetStationsList(String propString, int compCode,
      String valueString);
  public String getSubsetStationsUpdate(int timeVal, String propString, int compCode,
      String valueString);
  public String getUsageLevelTable();
  public String getUsageResult(String stationName);
  public int getUsageTimeout(String stationName);
  public String setStationUsage(String stationName, String uLevelStr);
}
