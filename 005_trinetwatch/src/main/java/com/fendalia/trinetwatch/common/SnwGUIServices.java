package com.fendalia.trinetwatch.common;

import com.fendalia.trinetwatch.server.gui_services.GUIServices;

import org.omg.CORBA.IntHolder;
import org.omg.CORBA.LongHolder;

/**
 * Adds plain Java methods to GUIServices; most of them return their data as a single string.
 */
public interface SnwGUIServices extends GUIServices
{
  public void disconnect();
  public String getAgentInfo(String agent, int maxAge);
  public String getAgentNames(boolean ignoreDisabled);
  public String getAllStationsSnapshot(int seqNum);
  public String getAllStationsUpdate(int lastSeqNum);
  public String getExtendedAllStationsUpdate(int lastSeqNum);
  public String getHelpString();
  public String getNSIStartTime();
  public String getNSIVersionString();
  public String getParameterCompSet(String parameter, String station);
  public String getParameterHelpString(String parameter);
  /**
   * Times go in as ints here but come back as longs in getParameterInformation.
   */
  public String getParameterHistory(String parameter, String station,
      int starttime, int period);
  /**
   * Returns nothing directly; the caller supplies the three holders and reads their value fields
   * afterwards.
   */
  public void getParameterInformation(String parameter, String station,
      LongHolder starttime, LongHolder lastupdatetime, IntHolder expectedperiod);
  public String getPropertyList();
  public String getPropValuesList(String provider);
  public String getSameStatusSubsets(int provider, String station);
  public String getServerName();
  public String getStationChgdParams(String station, int lastSeqNum);
  public String getStationHelpString(String station);
  public String getStationInfo(String station);
  public String getStationSnapshot(String station, int seqNum);
  public String getStationUpdate(String station, int lastSeqNum);
  public String getStatusLevelTable();
  public String getSubsetStationsList(String subsetType, int lastSeqNum,
      String provider);
  public String getSubsetStationsUpdate(int lastSeqNum, String subsetType, int subsetSeqNum,
      String provider);
  public String getUsageLevelTable();
  public String getUsageResult(String username);
  public int getUsageTimeout(String username);
  public String setStationUsage(String station, String usageStr);
}
