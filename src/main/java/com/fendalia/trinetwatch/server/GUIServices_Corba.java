/*
 * Exposes the GUI services as a CORBA servant. The class extends the generated
 * _GUIServicesImplBase skeleton so that remote calls reach it. Every operation forwards its
 * arguments unchanged to one private GUIServices_impl instance, except fixStr, which calls the
 * static SnwFns helper instead. All state lives in that single delegate, so connecting,
 * disconnecting, timeout checks and queries made through one servant all act on the same session
 * data. Because it also implements SnwGUIServicesServer, the servant can be used through that
 * interface as well as through the skeleton.
 */
package com.fendalia.trinetwatch.server;

import com.fendalia.trinetwatch.common.SnwFns;
import com.fendalia.trinetwatch.server.gui_services._GUIServicesImplBase;

import org.omg.CORBA.IntHolder;
import org.omg.CORBA.LongHolder;

/**
 * CORBA specific version of GUIServices_impl
 */
public class GUIServices_Corba extends _GUIServicesImplBase implements org.omg.CORBA.Object, SnwGUIServicesServer {
  /**
   * Created once with the servant and never replaced, so each servant owns one delegate whose
   * state persists across every remote call made on it.
   */
  private final GUIServices_impl gs = new GUIServices_impl();

  public GUIServices_Corba() {
    // Only runs the skeleton's constructor; the delegate is already built by the field
    // initializer.
    super();
  }

  @Override
  public void checkInactivityTimeout() {
    gs.checkInactivityTimeout();
  }

  @Override
  public void connect(Server sObj, String clientID, long inactivityTimeout) {
    // Arguments pass straight through; the delegate decides how the client ID and inactivity
    // timeout are kept and when checkInactivityTimeout acts on them.
    gs.connect(sObj, clientID, inactivityTimeout);
  }

  @Override
  public void disconnect() {
    gs.disconnect();
  }

  @Override
  public String fixStr(String str) {
    // Uses the shared static helper rather than the delegate, so the result does not depend on any
    // connection state held in gs.
    return SnwFns.fixStr(str);
  }

  @Override
  public String getAgentInfo(String agentName, int timeVal) {
    return gs.getAgentInfo(agentName, timeVal);
  }

  @Override
  public String getAgentNames(boolean longNamesFlag) {
    return gs.getAgentNames(longNamesFlag);
  }

  @Override
  public String getAllStationsSnapshot(int timeVal) {
    return gs.getAllStationsSnapshot(timeVal);
  }

  @Override
  public String getAllStationsUpdate(int timeVal) {
    return gs.getAllStationsUpdate(timeVal);
  }

  @Override
  public boolean getDisPendingFlag() {
    return gs.getDisPendingFlag();
  }

  @Override
  public String getExtendedAllStationsUpdate(int timeVal) {
    return gs.getExtendedAllStationsUpdate(timeVal);
  }

  @Override
  public String getHelpString() {
    return gs.getHelpString();
  }

  @Override
  public String getIDString() {
    return gs.getIDString();
  }

  @Override
  public String getNSIStartTime() {
    return gs.getNSIStartTime();
  }

  @Override
  public String getNSIVersionString() {
    return gs.getNSIVersionString();
  }

  @Override
  public String getParameterCompSet(String stationName, String paramName) {
    return gs.getParameterCompSet(stationName, paramName);
  }

  @Override
  public String getParameterHelpString(String parameterName) {
    return gs.getParameterHelpString(parameterName);
  }

  @Override
  public String getParameterHistory(String stationName, String parameterName, int startSecs, int endSecs) {
    return gs.getParameterHistory(stationName, parameterName, startSecs, endSecs);
  }

  @Override
  public void getParameterInformation(String stationName, String parameterName,
      LongHolder startSecs, LongHolder endSecs, IntHolder numPoints) {
    // The CORBA holders act as out parameters: the delegate fills startSecs, endSecs and numPoints
    // in place, and the ORB returns their values to the caller, which is why the method returns
    // void.
    gs.getParameterInformation(stationName, parameterName, startSecs, endSecs, numPoints);
  }

  @Override
  public String getPropertyList() {
    return gs.getPropertyList();
  }

  @Override
  public String getPropValuesList(String propName) {
    return gs.getPropValuesList(propName);
  }

  @Override
  public String getSameStatusSubsets(int timeVal, String statusLevelStr) {
    return gs.getSameStatusSubsets(timeVal, statusLevelStr);
  }

  @Override
  public String getServerName() {
    return gs.getServerName();
  }

  @Override
  public String getStationChgdParams(String stationName, int timeVal) {
    return gs.getStationChgdParams(stationName, timeVal);
  }

  @Override
  public String getStationHelpString(String stationName) {
    return gs.getStationHelpString(stationName);
  }

  @Override
  public String getStationInfo(String stationName) {
    return gs.getStationInfo(stationName);
  }

  @Override
  public String getStationSnapshot(String stationName, int timeVal) {
    return gs.getStationSnapshot(stationName, timeVal);
  }

  @Override
  public String getStationUpdate(String stationName, int timeVal) {
    return gs.getStationUpdate(stationName, timeVal);
  }

  @Override
  public String getStatusLevelTable() {
    return gs.getStatusLevelTable();
  }

  @Override
  public String getSubsetStationsList(String propName, int compCode, String valStr) {
    return gs.getSubsetStationsList(propName, compCode, valStr);
  }

  @Override
  public String getSubsetStationsUpdate(int timeVal, String propName, int compCode, String valStr) {
    return gs.getSubsetStationsUpdate(timeVal, propName, compCode, valStr);
  }

  @Override
  public String getUsageLevelTable() {
    return gs.getUsageLevelTable();
  }

  @Override
  public String getUsageResult(String stationName) {
    return gs.getUsageResult(stationName);
  }

  @Override
  public int getUsageTimeout(String stationName) {
    return gs.getUsageTimeout(stationName);
  }

  @Override
  public String setStationUsage(String stationName, String usageStr) {
    return gs.setStationUsage(stationName, usageStr);
  }
}
