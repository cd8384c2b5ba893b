/*
 * Serves one GUI client's requests by reading the shared Server's station, status-level,
 * usage-level, subset-property and agent tables and formatting the results as semicolon-delimited
 * records with quoted names and values. Every request method first checks disPendingFlag_ and
 * returns an empty string, an error message or -1 once a disconnect is pending; otherwise it
 * refreshes lastUsageTime. checkInactivityTimeout compares lastUsageTime with the configured
 * timeout and sets that same flag, so the two fields together drive automatic disconnection.
 * Usage-level changes go out through a CTA_Msg_Manager and the server's S2CTA_impl request object,
 * and clients then poll getUsageResult and getUsageTimeout. Integer time arguments are widened
 * with UtilFns.intTimeToLong before use.
 */
package com.fendalia.trinetwatch.server;

import com.fendalia.trinetwatch.params.AgentInfo;
import com.fendalia.trinetwatch.params.DataStatusBlock;
import com.fendalia.trinetwatch.params.DynamicParamHolder;
import com.fendalia.trinetwatch.params.StaticParameter;
import com.fendalia.trinetwatch.ruleset.Comparison;
import com.fendalia.trinetwatch.ruleset.Criteria;
import com.fendalia.trinetwatch.ruleset.CriteriaTable;
import com.fendalia.trinetwatch.ruleset.StatusLevelTable;
import com.fendalia.trinetwatch.ruleset.StatusLevelTag;
import com.fendalia.trinetwatch.ruleset.UsageLevelTable;
import com.fendalia.trinetwatch.ruleset.UsageLevelTag;
import com.fendalia.trinetwatch.server.gui_services._GUIServicesImplBase;
import com.fendalia.trinetwatch.station.GroupTable;
import com.fendalia.trinetwatch.station.Station;
import com.fendalia.trinetwatch.station.StationTable;
import com.fendalia.util.FifoHashtable;
import com.fendalia.util.LogFile;
import com.fendalia.util.UtilFns;
import com.fendalia.util.ValueTimeBlock;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import org.omg.CORBA.IntHolder;
import org.omg.CORBA.LongHolder;

public class GUIServices_impl extends _GUIServicesImplBase {
   /**
    * Characters escaped by insertQuoteChars in every name and value written between double quotes,
    * so embedded quotes, line breaks, tabs and backslashes cannot break the delimited record
    * format.
    */
   private static final String QUOTABLE_CHARS = "\"\r\n\t\\";
   private static final String US_CHARSET_STR = "US-ASCII";
   /**
    * Shared by all instances and incremented on each construction, so the first connection gets ID
    * 1, the second 2, and so on.
    */
   private static int numConnCount_ = 0;

   private int connID_;
   private String clientID_;
   private boolean connectedFlag_;
   /**
    * Set by disconnect() or by checkInactivityTimeout(); once true, every request method
    * short-circuits, and nothing in this class clears it again.
    */
   private boolean disPendingFlag_;
   private String lastTimeString_ = null;
   private Server serverObj_;
   /**
    * Seconds of allowed idleness; zero or a negative value disables the timeout check.
    */
   private long inactivityTimeout;
   private final FifoHashtable subsetPropTable;
   /**
    * Time of the last request in seconds; besides timing out idle clients it is the timestamp
    * prefix of update replies and the "now" reference in getParameterHistory.
    */
   private long lastUsageTime;

   /**
    * Caches the server's subset-property table once and starts the inactivity clock at creation,
    * so a client that never calls anything still times out.
    */
   public GUIServices_impl(Server server, String clientID,
                           long inactivityTimeout_) {
      serverObj_ = server;
      clientID_ = clientID;
      inactivityTimeout = inactivityTimeout_;
      subsetPropTable = serverObj_.getSubsetPropTable();
      connectedFlag_ = false;
      disPendingFlag_ = false;
      connID_ = ++numConnCount_;
      lastUsageTime = UtilFns.getSystemTimeSec();
   }

   /**
    * Returns the server's usage-level table in its encoded text form; the usage time is refreshed
    * only after the table has been encoded.
    */
   public String getUsageLevelTable() {
      String msgRet = "";
      if (disPendingFlag_)
         return "";

      msgRet = serverObj_.getUsageLevelTable().encodeFormattedString();
      lastUsageTime = UtilFns.getSystemTimeSec();
      return msgRet;
   }

   public String getStatusLevelTable() {
      String msgRet = "";
      if (disPendingFlag_)
         return "";

      msgRet = serverObj_.getStatusLevelTable().encodeFormattedString();
      lastUsageTime = UtilFns.getSystemTimeSec();
      return msgRet;
   }

   /**
    * Public entry points; the extended form only passes true through to the station table's update
    * string.
    */
   public String getAllStationsUpdate(int timeVal) {
      return getAllStationsUpdate(timeVal, false);
   }

   public String getExtendedAllStationsUpdate(int timeVal) {
      return getAllStationsUpdate(timeVal, true);
   }

   /**
    * The reply is the current server time in seconds followed directly by the station table's
    * update string for changes since timeVal, with no separator added here; a null update string
    * leaves just the time, e.g. "1000" at time 1000 with no changes.
    */
   private String getAllStationsUpdate(int timeVal, boolean extendedFlag) {
      StationTable sTable;
      String updateStr;

      if (disPendingFlag_)
         return "";
      if ((sTable = serverObj_.getStationsTable()) == null)
         return "";

      return Long.toString(lastUsageTime = UtilFns.getSystemTimeSec()) +
             ((updateStr =
                   sTable.getUpdateString(null, UtilFns.intTimeToLong(timeVal),
                                          extendedFlag)) != null ?
              updateStr : "");
   }

   /**
    * Builds a record with no timestamp: short name, then "Name", then an optional "Group(s)", then
    * every configuration parameter and every static parameter, each as ;"key":"value". Elements
    * that are not StaticParameter are skipped.
    */
   public String getStationInfo(String stationName) {
      StringBuffer retBuff = new StringBuffer();
      String longName, groupNamesStr;

      if (disPendingFlag_)
         return "";
      lastUsageTime = UtilFns.getSystemTimeSec();

      Station stationObj = serverObj_.getStationsTable().get(stationName);
      if (stationObj == null)
         return "";

      // Falls back to the short name when the long name is null or empty, so "Name" is always
      // present.
      if ((longName = stationObj.getLongName()) == null || longName.length() <= 0)
         longName = stationObj.getShortName();
      retBuff.append(stationObj.getShortName() + ";\"Name\":\"" +
                     UtilFns.insertQuoteChars(longName, QUOTABLE_CHARS) +
                     "\"");

      if ((groupNamesStr = stationObj.getGroupNamesString()) != null &&
          groupNamesStr.length() > 0) {
         retBuff.append(";\"Group(s)\":\"" +
                        UtilFns.insertQuoteChars(groupNamesStr, QUOTABLE_CHARS) +
                        "\"");
      }

      Enumeration cfgParamEnum = stationObj.getCfgParamsEnum();
      Enumeration statParamEnum = stationObj.getStaticParamsEnum();
      while (cfgParamEnum.hasMoreElements()) {
         Object cfgHoldObj = cfgParamEnum.nextElement();
         if (cfgHoldObj instanceof StaticParameter) {
            StaticParameter cfgHold = (StaticParameter)cfgHoldObj;
            String quotedName = UtilFns.insertQuoteChars(cfgHold.getName(), QUOTABLE_CHARS);
            String quotedData = UtilFns.insertQuoteChars(cfgHold.getData(), QUOTABLE_CHARS);
            retBuff.append(";\"" + quotedName + "\":\"" + quotedData + "\"");
         }
      }

      while (statParamEnum.hasMoreElements()) {
         Object spHoldObj = statParamEnum.nextElement();
         if (spHoldObj instanceof StaticParameter) {
            StaticParameter spHold = (StaticParameter)spHoldObj;
            String quotedName = UtilFns.insertQuoteChars(spHold.getName(), QUOTABLE_CHARS);
            String quotedData = UtilFns.insertQuoteChars(spHold.getData(), QUOTABLE_CHARS);
            retBuff.append(";\"" + quotedName + "\":\"" + quotedData + "\"");
         }
      }

      return retBuff.toString();

   }

   /**
    * The reply starts "time;shortName" and gains content only when the station changed at or after
    * timeVal. A status or usage change adds ;"Performance":"level",level;"Usage Level":"ulevel",
    * and each dynamic parameter changed since timeVal adds ;"name":"data" plus ",level" when it
    * has a status level under the current usage level.
    */
   public String getStationUpdate(String stationName, int timeVal) {
      if (disPendingFlag_)
         return "";

      Station stationObj = serverObj_.getStationsTable().get(stationName);
      if (stationObj == null || stationObj.getShortName() == null)
         return "";

      long longTimeVal = UtilFns.intTimeToLong(timeVal);
      StringBuffer retBuff =
          new StringBuffer(
              Long.toString(lastUsageTime = UtilFns.getSystemTimeSec()) + ";" +
              stationObj.getShortName());

      // A station unchanged since timeVal yields just the time and short name, which the client
      // can take as "nothing new".
      if (stationObj.getStationTimeValue() >= longTimeVal) {

         if (stationObj.getStatusUsageTimeValue() >= longTimeVal) {

            retBuff.append(";\"Performance\":\"" +
                           stationObj.getStatusLevel() + "\"," +
                           stationObj.getStatusLevel() + ";\"" +
                           "Usage Level" + "\":\"" +
                           stationObj.getUsageLevel() + "\"");
         }

         Vector vec;
         if ( (vec = stationObj.getDynamicParamsVec(longTimeVal)) != null) {

            UsageLevelTag uLevel = stationObj.getUsageLevel();
            Object obj;
            StatusLevelTag sLevel;
            for (Enumeration e = vec.elements(); e.hasMoreElements(); ) {
               if (! ( (obj = e.nextElement()) instanceof DynamicParamHolder))
                  continue;

               DynamicParamHolder dParam = (DynamicParamHolder)obj;
               String nameStr =
                   UtilFns.insertQuoteChars(dParam.getName(), QUOTABLE_CHARS);
               // Null data is sent as "?" so every entry keeps the same shape.
               String dataStr = (obj = dParam.getData()) != null ?
                   UtilFns.insertQuoteChars(obj.toString(), QUOTABLE_CHARS) : "?";
               retBuff.append(";\"" + nameStr + "\":\"" + dataStr + "\"");

               if ( (uLevel != null) &&
                   (sLevel = dParam.getStatusLevel(uLevel)) != null)
                  retBuff.append("," + sLevel);
            }
         }

      }

      return retBuff.toString();

   }

   /**
    * Like getStationUpdate, but lists only dynamic parameters whose status level under the current
    * usage level differs from their previous level, each as
    * ;"name":"prevData",prevLevel,"curData",curLevel; a missing previous level is written as the
    * unknown-status tag.
    */
   public String getStationChgdParams(String stationName, int timeVal) {
      if (disPendingFlag_)
         return "";

      Station stationObj = serverObj_.getStationsTable().get(stationName);
      if (stationObj == null || stationObj.getShortName() == null)
         return "";

      long longTimeVal = UtilFns.intTimeToLong(timeVal);
      StringBuffer retBuff =
          new StringBuffer(
              Long.toString(lastUsageTime = UtilFns.getSystemTimeSec()) + ";" +
              stationObj.getShortName());

      if (stationObj.getStationTimeValue() >= longTimeVal) {
         Vector vec;
         if ( (vec = stationObj.getDynamicParamsVec(longTimeVal)) != null) {

            UsageLevelTag uLevel = stationObj.getUsageLevel();
            Object obj;
            StatusLevelTag curSLevel;
            for (Enumeration e = vec.elements(); e.hasMoreElements(); ) {
               if (! ( (obj = e.nextElement()) instanceof DynamicParamHolder))
                  continue;

               DynamicParamHolder dParam = (DynamicParamHolder)obj;
               StatusLevelTag prevSLevel;
               // A parameter with no current level, or whose level equals the previous one, is
               // left out; the previous level is captured here for the output below.
               if ( (curSLevel = dParam.getStatusLevel(uLevel)) != null &&
                   !curSLevel.equals(prevSLevel =
                                     dParam.getPrevStatusLevel(uLevel))) {

                  String nameStr =
                      UtilFns.insertQuoteChars(dParam.getName(), QUOTABLE_CHARS);
                  String prevDataStr = (obj = dParam.getPrevDataValue()) !=
                      null ?
                      UtilFns.insertQuoteChars(obj.toString(), QUOTABLE_CHARS) :
                      "?";
                  String curDataStr = (obj = dParam.getData()) != null ?
                      UtilFns.insertQuoteChars(obj.toString(), QUOTABLE_CHARS) :
                      "?";
                  retBuff.append(";\"" + nameStr + "\":\"" + prevDataStr +
                                 "\"," + (prevSLevel != null ? prevSLevel :
                                          StatusLevelTag.
                                          getUnknownStatusTag()) + ",\"" +
                                 curDataStr + "\"," + curSLevel);
               }
            }
         }
      }

      return retBuff.toString();

   }

   /**
    * Lists the subset-property names, the keys of the shared table, as quoted strings after the
    * ASCII pass of fixStr.
    */
   public String getPropertyList() {
      if (disPendingFlag_)
         return "";
      lastUsageTime = UtilFns.getSystemTimeSec();

      return fixStr(UtilFns.enumToQuotedStrings(subsetPropTable.keys()));
   }

   /**
    * Replies with the property's code mask byte, a semicolon, then its quoted group keys; an
    * unknown name or a non-SubsetPropInfo entry yields "".
    */
   public String getPropValuesList(String propString) {
      Object obj;
      SubsetPropInfo sInfo;

      if (disPendingFlag_)
         return "";
      lastUsageTime = UtilFns.getSystemTimeSec();

      if (! ( (obj = subsetPropTable.get(propString)) instanceof SubsetPropInfo))
         return "";
      sInfo = (SubsetPropInfo)obj;

      return fixStr(Byte.toString(sInfo.getPropCodeMask()) + ";" +
                    UtilFns.enumToQuotedStrings(sInfo.getGroupKeys()));
   }

   /**
    * Hands the comparison code and value string to the property's SubsetPropInfo; unlike the list
    * methods, this reply does not go through fixStr.
    */
   public String getSubsetStationsList(String propString, int compCode,
                                       String valueString) {
      Object obj;
      SubsetPropInfo sInfo;

      if (disPendingFlag_)
         return "";
      lastUsageTime = UtilFns.getSystemTimeSec();

      if (! ( (obj = subsetPropTable.get(propString)) instanceof SubsetPropInfo))
         return "";
      sInfo = (SubsetPropInfo)obj;

      return sInfo.getStationsString(compCode, valueString);
   }

   /**
    * Prefixes the time only when the subset has an update string; a null update gives "" here,
    * whereas getAllStationsUpdate would still return the bare time.
    */
   public String getSubsetStationsUpdate(int timeVal, String propString,
                                         int compCode, String valueString) {
      Object obj;
      SubsetPropInfo sInfo;
      String updateStr;

      if (disPendingFlag_)
         return "";
      lastUsageTime = UtilFns.getSystemTimeSec();

      if (! ( (obj = subsetPropTable.get(propString)) instanceof SubsetPropInfo))
         return "";
      sInfo = (SubsetPropInfo)obj;

      return (updateStr = sInfo.getSubsetUpdateString(
          UtilFns.intTimeToLong(timeVal), compCode, valueString)) != null ?
             Long.toString(lastUsageTime) + updateStr : "";

   }

   /**
    * Returns "" once the request has been sent, otherwise an error text that is also logged. Steps
    * run in order: validate the station, validate the level name, claim the station's control flag
    * (false means a change is already pending), then create the message manager and send. The
    * outcome is read later through getUsageResult.
    */
   public String setStationUsage(String stationName, String uLevelStr) {
      UsageLevelTag uLevel;

      if (disPendingFlag_) {
         LogFile.getGlobalLogObj().debug("GUIServices_impl.setStationUsage():  " + "Could not complete request.  Connection is closing down.");
         return "Could not complete request.  Connection is closing down.";
      }
      lastUsageTime = UtilFns.getSystemTimeSec();

      Station ctrlStation = serverObj_.getStationsTable().get(stationName);
      if (ctrlStation == null) {
         LogFile.getGlobalLogObj().debug("GUIServices_impl.setStationUsage():  " + "Error:  Station name \"" + stationName + "\" is invalid.  No station by this name exists.");
         return "Error:  Station name \"" + stationName + "\" is invalid.  No station by this name exists.";
      }

      if ( (uLevel = serverObj_.getUsageLevelTable().get(uLevelStr)) == null) {
         LogFile.getGlobalLogObj().warning("GUIServices_impl.setStationUsage():  " + "Error:  Requested usage level \"" + uLevelStr + "\" is not a valid usage level name.");
         return "Error:  Requested usage level \"" + uLevelStr + "\" is not a valid usage level name.";
      }

      if (! (ctrlStation.checkSetControlFlag())) {
         LogFile.getGlobalLogObj().warning("GUIServices_impl.setStationUsage():  " + "Error:  A change usage request is already pending on station \"" + stationName + "\"");
         return "Error:  A change usage request is already pending on station \"" + stationName + "\"";
      }

      // The manager is created before sending because its ID string travels with the request to
      // the control agent.
      CTA_Msg_Manager msgManager = new CTA_Msg_Manager(serverObj_, ctrlStation);

      S2CTA_impl ctaReqObj = serverObj_.getCTARequestObj();
      if (!ctaReqObj.sendRequest(ctrlStation.getShortName(), msgManager.getIdString(),
                                 uLevel.getValue())) {
         // On a failed send, the manager is terminated with the same error text before that text
         // is returned.
         msgManager.terminateThread("Error:  Could not successfully send message to control agent.");
         LogFile.getGlobalLogObj().warning("GUIServices_impl.setStationUsage():  " + "Error:  Could not successfully send message to control agent.");
         return "Error:  Could not successfully send message to control agent.";
      }

      return "";
   }

   /**
    * Returns the station's stored usage-change result message, or an error text when closing or
    * when the station name is unknown.
    */
   public String getUsageResult(String stationName) {
      if (disPendingFlag_) {
         LogFile.getGlobalLogObj().debug("GUIServices_impl.getUsageResult():  Could not complete request.  " + "Connection is closing down.");
         return "Could not complete request.  Connection is closing down.";
      }
      lastUsageTime = UtilFns.getSystemTimeSec();

      Station stationObj = serverObj_.getStationsTable().get(stationName);
      if (stationObj == null) {
         LogFile.getGlobalLogObj().debug("GUIServices_impl.getUsageResult():  Error:  Unable to match station " +
                       "name \"" + stationName + "\".");
         return "Error:  Unable to match station name \"" + stationName + "\".";
      }

      return stationObj.getUsageResultMsg();
   }

   /**
    * -1 is returned both when closing and when the station is unknown; otherwise the station's
    * control timeout in seconds.
    */
   public int getUsageTimeout(String stationName) {
      if (disPendingFlag_) {
         LogFile.getGlobalLogObj().debug("GUIServices_impl.getUsageTimeout():  " +
                       "Could not complete request.  " + "Connection is closing down.");
         return -1;
      }
      lastUsageTime = UtilFns.getSystemTimeSec();
      Station stationObj = serverObj_.getStationsTable().get(stationName);
      if (stationObj == null) {
         LogFile.getGlobalLogObj().debug("GUIServices_impl.getUsageTimeout():  Error:  Unable to match " +
                       "station name \"" + stationName + "\".");
         return -1;
      }

      return stationObj.getControlTimeoutSec();
   }

   /**
    * This and the following plain getters return a server value through fixStr, or "" while
    * closing.
    */
   public String getNSIVersionString() {
      if (disPendingFlag_)
         return "";
      lastUsageTime = UtilFns.getSystemTimeSec();

      return fixStr(Server.getVersion());
   }

   public String getNSIStartTime() {
      if (disPendingFlag_)
         return "";
      lastUsageTime = UtilFns.getSystemTimeSec();

      return fixStr(serverObj_.getServerStartTimeString());
   }

   public String getHelpString() {
      if (disPendingFlag_)
         return "";
      lastUsageTime = UtilFns.getSystemTimeSec();

      return fixStr(serverObj_.getGeneralHelpString());
   }

   public String getStationHelpString(String stationName) {
      if (disPendingFlag_)
         return "";
      lastUsageTime = UtilFns.getSystemTimeSec();

      Station stationObj = serverObj_.getStationsTable().get(stationName);
      if (stationObj == null)
         return "";

      return fixStr(stationObj.getHelpString());
   }

   public String getParameterHelpString(String paramName) {
      if (disPendingFlag_)
         return "";
      lastUsageTime = UtilFns.getSystemTimeSec();

      String helpStr;
      // A null server or a null help string yields "".
      if (serverObj_ == null ||
          (helpStr = serverObj_.getParamHelpString(paramName)) == null)
         return "";

      return fixStr(helpStr);
   }

   public String getServerName() {
      if (disPendingFlag_)
         return "";
      lastUsageTime = UtilFns.getSystemTimeSec();

      return fixStr(serverObj_.getServerName());
   }

   /**
    * Results come back through the CORBA holders, which are zeroed first so every early return
    * reports 0, 0, 0. The full history is fetched with 0, 0, and only when both ends are
    * ValueTimeBlocks are their timestamps and the count filled in. Example: entries at 100, 160
    * and 220 give start 100, end 220 and 3 points.
    */
   public void getParameterInformation(String stationName, String paramName,
                                       LongHolder startSecs,
                                       LongHolder endSecs,
                                       IntHolder numPoints) {
      startSecs.value = 0;
      endSecs.value = 0;
      numPoints.value = 0;

      if (disPendingFlag_)
         return;
      lastUsageTime = UtilFns.getSystemTimeSec();

      Station stationObj = serverObj_.getStationsTable().get(stationName);
      if (stationObj == null)
         return;

      Vector historyVec = stationObj.getParamHistoryVec(paramName, 0, 0);
      if (historyVec == null)
         return;

      int historySize = historyVec.size();
      if (historySize == 0)
         return;

      Object startSecsObj = historyVec.firstElement();
      Object endSecsObj = historyVec.lastElement();
      if (startSecsObj instanceof ValueTimeBlock &&
          endSecsObj instanceof ValueTimeBlock) {
         startSecs.value = ( (ValueTimeBlock)startSecsObj).timestamp;
         endSecs.value = ( (ValueTimeBlock)endSecsObj).timestamp;
         numPoints.value = historySize;
      }
   }

   public String getParameterHistory(String stationName, String paramName,
                                     int startSecs, int endSecs) {

      if (disPendingFlag_)
         return "";
      lastUsageTime = UtilFns.getSystemTimeSec();

      Station stationObj = serverObj_.getStationsTable().get(stationName);
      if (stationObj == null)
         return "";

      // start and end are given as seconds before the current time (0 = unbounded)
      long longStartSecs = UtilFns.intTimeToLong(startSecs);
      long longEndSecs = UtilFns.intTimeToLong(endSecs);
      // Rejects negative offsets and a start offset smaller than the end offset, since a start
      // nearer to now would fall after the end. Example: start 3600, end 600 is accepted; start
      // 600, end 3600 gives "".
      if (longStartSecs < 0 || longEndSecs < 0 ||
          (longStartSecs > 0 && longEndSecs > 0 &&
           longStartSecs < longEndSecs))
         return "";

      // Turns the offsets into absolute seconds against lastUsageTime, set just above; an offset
      // of 0 stays 0, meaning unbounded.
      long startTime = (longStartSecs > 0) ? lastUsageTime - longStartSecs : 0;
      long endTime = (longEndSecs > 0) ? lastUsageTime - longEndSecs : 0;

      Vector historyVec = stationObj.getParamHistoryVec(paramName, startTime, endTime);
      if (historyVec == null)
         return "";

      StringBuffer buff = new StringBuffer();
      Object obj;
      // Each entry is written as "value",timestamp; and entries that are not ValueTimeBlocks are
      // skipped.
      for (Enumeration e = historyVec.elements(); e.hasMoreElements(); ) {
         if ( (obj = e.nextElement()) instanceof ValueTimeBlock) {
            // instanceof Object is false only for null, so entries with null data are skipped.
            if (!( ( (ValueTimeBlock)obj).data instanceof Object))
               continue;
            buff.append("\"" +
                        UtilFns.insertQuoteChars(
                            ( (ValueTimeBlock)obj).data.toString(), QUOTABLE_CHARS) + "\"," +
                        ( (ValueTimeBlock)obj).timestamp + ";");
         }
      }

      // Drops the trailing semicolon; an empty buffer keeps length 0 and gives "". Example:
      // "\"5\",100;\"6\",160;" becomes "\"5\",100;\"6\",160".
      int len = 0;
      if ( (len = buff.length()) > 0)
         --len;
      return buff.substring(0, len);
   }

   /**
    * Follows station, then dynamic parameter, then criteria table, then the criteria for the
    * station's current usage level, then its comparison set; any missing link gives "". Each
    * comparison becomes "threshold",statusName; and the last semicolon is trimmed below.
    */
   public String getParameterCompSet(String stationName, String paramName) {
      if (disPendingFlag_)
         return "";
      lastUsageTime = UtilFns.getSystemTimeSec();

      Station stationObj = serverObj_.getStationsTable().get(stationName);
      if (stationObj == null)
         return "";

      DynamicParamHolder dParam = stationObj.getDynamicParamHolder(paramName);
      if (dParam == null)
         return "";

      CriteriaTable critTableObj = dParam.getCriteriaTable();
      if (critTableObj == null)
         return "";

      Criteria criteriaObj = critTableObj.get(stationObj.getUsageLevel());
      if (criteriaObj == null)
         return "";

      Vector compSetVec = criteriaObj.getComparisonSet();
      if (compSetVec == null)
         return "";

      StringBuffer buff = new StringBuffer();
      Number numObj;
      StatusLevelTag sLevel;
      Object obj;
      for (Enumeration e = compSetVec.elements(); e.hasMoreElements(); ) {
         // Comparisons with a null number or a null status level are skipped.
         if ( (obj = e.nextElement()) instanceof Comparison &&
             (numObj = ( (Comparison)obj).getValue().getNumber()) != null &&
             (sLevel = ( (Comparison)obj).getStatusLevel()) != null) {
            buff.append("\"" +
                        UtilFns.insertQuoteChars(numObj.toString(), QUOTABLE_CHARS) +
                        "\"," +
                        UtilFns.insertQuoteChars(sLevel.getName(), QUOTABLE_CHARS) + ";");
         }
      }

      int len = 0;
      if ( (len = buff.length()) > 0)
         --len;
      return buff.substring(0, len);
   }

   /**
    * Short names are the agent table's keys; long names come from each AgentInfo value, skipping
    * other entries. Both are returned as comma-separated quoted strings.
    */
   public String getAgentNames(boolean longNamesFlag) {
      GroupTable agentsTable;

      if (disPendingFlag_)
         return "";
      lastUsageTime = UtilFns.getSystemTimeSec();

      if ( (agentsTable = serverObj_.getAgentsTable()) == null)
         return "";

      if (!longNamesFlag)
         return fixStr(UtilFns.enumToQuotedStrings(agentsTable.keys(), ',', true));

      Vector<String> longNamesVec = new Vector<String>();
      Object obj;
      for (Enumeration e = agentsTable.elements(); e.hasMoreElements(); ) {
         if ( (obj = e.nextElement()) instanceof AgentInfo)
            longNamesVec.add( ( (AgentInfo)obj).getLongName());
      }

      return fixStr(UtilFns.enumToQuotedStrings(longNamesVec.elements(),
                                                     ',', true));
   }

   /**
    * Looks the agent up by key first and then by long name, returning "" when neither matches.
    * timeVal only chooses a flag: any nonzero value passes true to getPropsAsQuotedStrings, and
    * its size is not used.
    */
   public String getAgentInfo(String agentName, int timeVal) {
      if (disPendingFlag_)
         return "";
      lastUsageTime = UtilFns.getSystemTimeSec();

      if (agentName == null)
         return "";

      GroupTable agentsTable;
      if ( (agentsTable = serverObj_.getAgentsTable()) == null)
         return "";

      AgentInfo aInfo;
      StationTable sTable;
      // The key lookup returns a StationTable, and only an AgentInfo result is accepted.
      if ( (sTable = agentsTable.get(agentName)) instanceof AgentInfo)
         aInfo = (AgentInfo)sTable;
      else {
         // no match by key; search agents by long name
         for (Enumeration e = agentsTable.elements(); ; ) {
            // The loop ends only here, with "", or at the break on a long-name match.
            if (! e.hasMoreElements())
               return "";
            Object obj;
            if ( (obj = e.nextElement()) instanceof AgentInfo &&
                (agentName.equals( ( (AgentInfo)obj).getLongName()))) {
               aInfo = (AgentInfo)obj;
               break;
            }
         }
      }

      return fixStr(aInfo.getPropsAsQuotedStrings(timeVal != 0));
   }

   /**
    * An unknown status-level name gives "". Otherwise the reply is the time followed by the
    * same-status strings of every subset property flagged for checking, but only while the
    * server's same-status flag is on; when it is off, the reply is just the time.
    */
   public String getSameStatusSubsets(int timeVal, String statusLevelStr) {
      if (disPendingFlag_)
         return "";
      lastUsageTime = UtilFns.getSystemTimeSec();

      StatusLevelTable sTable = serverObj_.getStatusLevelTable();
      if (!sTable.containsKey(statusLevelStr))
         return "";
      StatusLevelTag sLevelObj = sTable.get(statusLevelStr);
      StringBuffer buff = new StringBuffer(Long.toString(lastUsageTime));
      if (serverObj_.getSameStatusThreadFlag()) {
         Object obj;
         SubsetPropInfo sPropObj;
         for (Enumeration e = subsetPropTable.elements(); e.hasMoreElements(); ) {
            if ((obj = e.nextElement()) instanceof SubsetPropInfo) {
               sPropObj = (SubsetPropInfo)obj;
               if (sPropObj.getCheckSameStatusFlag()) {
                  buff.append(sPropObj.getSameStatusString(UtilFns.intTimeToLong(
                      timeVal), sLevelObj));
               }
            }
         }
      }

      return fixStr(buff.toString());
   }

   /**
    * Rebuilds the station's state as it was at timeVal rather than the changes since then, with no
    * time prefix. Performance and usage come from their parameter holders' snapshots and are
    * written only when the snapshot value names a known level. Each dynamic parameter's snapshot
    * is then evaluated against the station's current usage level.
    */
   public String getStationSnapshot(String stationName, int timeVal) {
      if (disPendingFlag_)
         return "";
      lastUsageTime = UtilFns.getSystemTimeSec();

      Station stationObj = serverObj_.getStationsTable().get(stationName);
      if (stationObj == null || stationObj.getShortName() == null)
         return "";

      UsageLevelTag uLevelTagObj = stationObj.getUsageLevel();
      long longTimeVal = UtilFns.intTimeToLong(timeVal);

      Calendar calObj = Calendar.getInstance(UtilFns.GMT_TIME_ZONE_OBJ);
      calObj.setTime(new Date( (longTimeVal) * 1000));
      calObj.set(Calendar.HOUR_OF_DAY, 0);
      calObj.set(Calendar.MINUTE, 0);
      calObj.set(Calendar.SECOND, 0);
      calObj.set(Calendar.MILLISECOND, 0);
      // Midnight GMT of timeVal's day, passed as the prefetch start for snapshots. Example:
      // timeVal 90000 falls on the day starting at 86400000 ms, and (86400000+999)/1000 gives
      // 86400. The +999 rounds any leftover milliseconds up.
      long prefetchTimeVal = (calObj.getTime().getTime() + 999) / 1000;

      StringBuffer retBuff = new StringBuffer(stationObj.getShortName());
      DynamicParamHolder paramHldrObj;
      DataStatusBlock dStatBlkObj;
      // Status and usage snapshots are taken with a null level tag, because their data is the
      // level name itself.
      if ( (paramHldrObj = stationObj.getStatusParamHolder()) != null &&
          (dStatBlkObj = paramHldrObj.getDataSnapshot(longTimeVal, prefetchTimeVal,
          null)) != null && dStatBlkObj.dataObj instanceof String) {
         StatusLevelTable sTable = serverObj_.getStatusLevelTable();
         if (sTable.containsKey( (String)dStatBlkObj.dataObj)) {
            StatusLevelTag sLevelObj = sTable.get( (String)dStatBlkObj.dataObj);
            retBuff.append(";\"Performance\":\"" + sLevelObj +
                           "\"," + sLevelObj);
         }
      }

      DataStatusBlock usageStatBlkObj;
      if ( (paramHldrObj = stationObj.getUsageParamHolder()) != null &&
          (usageStatBlkObj = paramHldrObj.getDataSnapshot(longTimeVal, prefetchTimeVal,
           null)) != null && usageStatBlkObj.dataObj instanceof String) {
         UsageLevelTable uTable = serverObj_.getUsageLevelTable();
         if (uTable.containsKey( (String)usageStatBlkObj.dataObj)) {
            UsageLevelTag uLevelObj = uTable.get( (String)usageStatBlkObj.dataObj);
            retBuff.append(";\"Usage Level\":\"" + uLevelObj + "\"");
         }
      }

      Vector vec;
      // Passing 0 as the since-time asks for the dynamic parameters without filtering by change
      // time, as a snapshot needs all of them.
      if ( (vec = stationObj.getDynamicParamsVec(0)) != null) {
         for (Enumeration e = vec.elements(); e.hasMoreElements(); ) {
            Object obj;
            if ( (obj = e.nextElement()) instanceof DynamicParamHolder) {
               paramHldrObj = (DynamicParamHolder)obj;
               DataStatusBlock snapStatBlkObj;
               if ( (snapStatBlkObj = paramHldrObj.getDataSnapshot(
                   longTimeVal, prefetchTimeVal, uLevelTagObj)) != null) {
                  String nameStr =
                      UtilFns.insertQuoteChars(paramHldrObj.getName(), QUOTABLE_CHARS);
                  String dataStr = snapStatBlkObj.dataObj != null ?
                      UtilFns.insertQuoteChars(snapStatBlkObj.dataObj.toString(), QUOTABLE_CHARS) :
                      "?";
                  retBuff.append(";\"" + nameStr + "\":\"" + dataStr + "\"");
                  if (snapStatBlkObj.levelTagObj != null)
                     retBuff.append("," + snapStatBlkObj.levelTagObj);
               }
            }
         }
      }

      return retBuff.toString();

   }

   /**
    * Serves from the station table's cache when caching is enabled, timeVal lies no more than
    * cacheSecs before now, and the cache returns a non-empty string. Example: cache 300, now
    * 10000, timeVal 9800 gives a difference of 200, so the cache is tried. Otherwise the snapshot
    * is built from the day-start prefetch time, as in getStationSnapshot.
    */
   public String getAllStationsSnapshot(int timeVal) {
      if (disPendingFlag_)
         return "";
      long curTimeVal;
      lastUsageTime = curTimeVal = UtilFns.getSystemTimeSec();

      StationTable sTableObj;
      if ( (sTableObj = serverObj_.getStationsTable()) == null)
         return "";

      long longTimeVal = UtilFns.intTimeToLong(timeVal);
      long cacheSecs;
      String retStr;
      if ( (cacheSecs = serverObj_.getStationLevelsCacheSeconds()) > 0 &&
          (curTimeVal - longTimeVal) <= cacheSecs &&
          (retStr = sTableObj.getSnapshotStrFromCache(longTimeVal)).length() > 0)
         return retStr;

      Calendar calObj = Calendar.getInstance(UtilFns.GMT_TIME_ZONE_OBJ);
      calObj.setTime(new Date( (longTimeVal) * 1000));
      calObj.set(Calendar.HOUR_OF_DAY, 0);
      calObj.set(Calendar.MINUTE, 0);
      calObj.set(Calendar.SECOND, 0);
      calObj.set(Calendar.MILLISECOND, 0);
      long prefetchTimeVal = (calObj.getTime().getTime() + 999) / 1000;
      return sTableObj.getSnapshotString(longTimeVal, prefetchTimeVal,
                                         serverObj_.getStatusLevelTable(),
                                         serverObj_.getUsageLevelTable());
   }

   /**
    * Only marks the connection as closing, so the methods here stop serving; the flag is exposed
    * through getDisPendingFlag.
    */
   public void disconnect() {
      disPendingFlag_ = true;
   }

   public void setConnectedFlag(boolean flagVal) {
      connectedFlag_ = flagVal;
   }

   public boolean getConnectedFlag() {
      return connectedFlag_;
   }

   public boolean getDisPendingFlag() {
      return disPendingFlag_;
   }

   public String getIDString() {
      return clientID_;
   }

   /**
    * Must be called periodically by the owner; the comparison is strict. Example: last use 1000
    * and timeout 600 trip at 1601 but not at 1600. Once expired, every further call sets the flag
    * again and logs again.
    */
   public void checkInactivityTimeout() {
      if (inactivityTimeout > 0) {
         if (UtilFns.getSystemTimeSec() > lastUsageTime + inactivityTimeout) {
            disPendingFlag_ = true;
            LogFile.getGlobalLogObj().info("Client \"" + clientID_ +
                            "\" automatically disconnected after inactivity timeout.");
         }
      }
   }

   /**
    * Round-trips the text through US-ASCII, so characters outside ASCII come back as the charset's
    * replacement character. Any exception, including one from null text, returns the input
    * unchanged, so null in gives null out.
    */
   private String fixStr(String text) {
      try {
        return new String(text.getBytes(US_CHARSET_STR), US_CHARSET_STR);
      } catch(Exception ex) {
        return text;
      }
   }
}
