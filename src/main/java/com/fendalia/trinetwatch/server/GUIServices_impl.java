/*
 * Serves one GUI client connection over a CORBA skeleton, answering requests about stations,
 * parameters, agents, subsets and the usage and status level tables by reading from the shared
 * Server object and formatting the results as semicolon-separated entries of quoted names and
 * values. Each query method first checks disPendingFlag_ and, once a disconnect is pending,
 * answers with an empty string, an error message or -1 instead of touching server data. Most
 * queries also stamp lastUsageTime, which checkInactivityTimeout compares against
 * inactivityTimeout to mark an idle connection for disconnect. Int time arguments are widened with
 * UtilFns.intTimeToLong, and several replies begin with the current system time in seconds.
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

public class GUIServices_impl extends _GUIServicesImplBase
{
  /**
   * Characters escaped by UtilFns.insertQuoteChars in every quoted name or value written into a
   * reply: double quote, carriage return, line feed, tab and backslash.
   */
  private static final String QUOTABLE_CHARS = "\"\r\n\t\\";
  private static final String US_CHARSET_STR = "US-ASCII";
  /**
   * Shared by all instances and incremented once per construction; each connection takes the
   * incremented value as its connID_, so the first connection gets 1.
   */
  private static int numConnCount_ = 0;
  private int connID_;
  private String clientID_;
  private boolean connectedFlag_;
  private boolean disPendingFlag_;
  private String lastTimeString_ = null;
  private Server serverObj_;
  /**
   * Idle limit in seconds; checkInactivityTimeout does nothing while this is zero or negative.
   */
  private long inactivityTimeout;
  /**
   * The server's own subset property table, fetched once at construction; lookups expect
   * SubsetPropInfo values and treat any other value as no match.
   */
  private final FifoHashtable subsetPropTable;
  /**
   * System time in seconds of the latest request served; also reused as the time prefix in some
   * replies.
   */
  private long lastUsageTime;
  


  /**
   * The connection starts neither connected nor disconnecting, and lastUsageTime is set here so
   * the inactivity countdown runs even if the client never makes a request.
   */
  public GUIServices_impl(Server sObj, String clientID, long inactivityTimeout)
  {
    serverObj_ = sObj;
    clientID_ = clientID;
    this.inactivityTimeout = inactivityTimeout;
    subsetPropTable = serverObj_.getSubsetPropTable();
    connectedFlag_ = false;
    disPendingFlag_ = false;
    connID_ = (++numConnCount_);
    lastUsageTime = UtilFns.getSystemTimeSec();
  }
  



  /**
   * The disconnect check comes before lastUsageTime is refreshed, so requests on a closing
   * connection never reset its idle timer.
   */
  public String getUsageLevelTable()
  {
    String msgRet = "";
    if (disPendingFlag_)
      return "";
    msgRet = serverObj_.getUsageLevelTable().encodeFormattedString();
    lastUsageTime = UtilFns.getSystemTimeSec();
    return msgRet;
  }
  



  public String getStatusLevelTable()
  {
    String msgRet = "";
    if (disPendingFlag_)
      return "";
    msgRet = serverObj_.getStatusLevelTable().encodeFormattedString();
    lastUsageTime = UtilFns.getSystemTimeSec();
    return msgRet;
  }
  



  public String getAllStationsUpdate(int timeVal)
  {
    return getAllStationsUpdate(timeVal, false);
  }
  



  public String getExtendedAllStationsUpdate(int timeVal)
  {
    return getAllStationsUpdate(timeVal, true);
  }
  



  /**
   * The reply is the current time in seconds with the station table's update string for changes
   * since timeVal appended directly; e.g. a time of 5000 and an update string S give "5000"
   * followed by S, and a null S gives just "5000". An empty string means the connection is closing
   * or the table is missing.
   */
  private String getAllStationsUpdate(int timeVal, boolean extendedFlag)
  {
    if (disPendingFlag_)
    {
      return "";
    }
    StationTable sTable;
    if ((sTable = serverObj_.getStationsTable()) == null)
    {
      return "";
    }
    long txTimeVal;
    lastUsageTime = (txTimeVal = UtilFns.getSystemTimeSec());
    String str;
    return Long.toString(txTimeVal) + ((str = sTable.getUpdateString(null, UtilFns.intTimeToLong(timeVal), extendedFlag)) != null ? str : "");
  }
  


  /**
   * Builds "short;"Name":"long"" followed by an optional group entry, then one quoted name/value
   * entry per config parameter and per static parameter, configs first; elements of either
   * enumeration that are not StaticParameter are skipped.
   */
  public String getStationInfo(String stationName)
  {
    StringBuffer retBuff = new StringBuffer();
    if (disPendingFlag_)
    {
      return "";
    }
    lastUsageTime = UtilFns.getSystemTimeSec();
    Station stationObj = serverObj_.getStationsTable().get(stationName);
    if (stationObj == null)
    {
      return "";
    }
    String longName;
    // A null or empty long name falls back to the short name, so the Name entry is never empty for
    // a station that has a short name.
    if (((longName = stationObj.getLongName()) == null) || (longName.length() <= 0))
      longName = stationObj.getShortName();
    retBuff.append(stationObj.getShortName() + ";\"Name\":\"" + UtilFns.insertQuoteChars(longName, QUOTABLE_CHARS) + "\"");
    
    String groupNamesStr;
    // The group entry is written only when the station has a non-empty group names string.
    if (((groupNamesStr = stationObj.getGroupNamesString()) != null) && (groupNamesStr.length() > 0))
    {
      retBuff.append(";\"Group(s)\":\"" + UtilFns.insertQuoteChars(groupNamesStr, QUOTABLE_CHARS) + "\"");
    }
    
    Enumeration cfgParamEnum = stationObj.getCfgParamsEnum();
    Enumeration statParamEnum = stationObj.getStaticParamsEnum();
    

    while (cfgParamEnum.hasMoreElements())
    {
      Object cfgHoldObj;
      if ((cfgHoldObj = cfgParamEnum.nextElement()) instanceof StaticParameter)
      {
        StaticParameter cfgHold = (StaticParameter)cfgHoldObj;
        String quotedName = UtilFns.insertQuoteChars(cfgHold.getName(), QUOTABLE_CHARS);
        String quotedData = UtilFns.insertQuoteChars(cfgHold.getData(), QUOTABLE_CHARS);
        retBuff.append(";\"" + quotedName + "\":\"" + quotedData + "\"");
      }
    }
    

    while (statParamEnum.hasMoreElements())
    {
      Object spHoldObj;
      if ((spHoldObj = statParamEnum.nextElement()) instanceof StaticParameter)
      {
        StaticParameter spHold = (StaticParameter)spHoldObj;
        String quotedName = UtilFns.insertQuoteChars(spHold.getName(), QUOTABLE_CHARS);
        String quotedData = UtilFns.insertQuoteChars(spHold.getData(), QUOTABLE_CHARS);
        retBuff.append(";\"" + quotedName + "\":\"" + quotedData + "\"");
      }
    }
    return retBuff.toString();
  }
  


  /**
   * Reply starts "time;short"; nothing more is added unless the station has changed at or after
   * the requested time. Performance and usage entries follow only when status or usage changed at
   * or after it, and the performance entry gives the level inside quotes and again after a comma.
   */
  public String getStationUpdate(String stationName, int timeVal)
  {
    if (disPendingFlag_)
    {
      return "";
    }
    Station stationObj = serverObj_.getStationsTable().get(stationName);
    
    if ((stationObj == null) || (stationObj.getShortName() == null))
      return "";
    long longTimeVal = UtilFns.intTimeToLong(timeVal);
    
    // lastUsageTime is refreshed only here, after the station is found, so a request for an
    // unknown station does not count as activity.
    StringBuffer retBuff = new StringBuffer(Long.toString(lastUsageTime = UtilFns.getSystemTimeSec()) + ";" + stationObj.getShortName());
    

    if (stationObj.getStationTimeValue() >= longTimeVal)
    {

      if (stationObj.getStatusUsageTimeValue() >= longTimeVal)
        retBuff.append(";\"Performance\":\"" + stationObj.getStatusLevel() + "\"," + stationObj.getStatusLevel() + ";\"" + "Usage Level" + "\":\"" + stationObj.getUsageLevel() + "\"");
      Vector vec;
      // Each dynamic parameter returned for the requested time yields ";"name":"data"", with "?"
      // for null data and ",level" appended when both the station's usage level and the
      // parameter's status level for it are known.
      if ((vec = stationObj.getDynamicParamsVec(longTimeVal)) != null)
      {
        UsageLevelTag uLevel = stationObj.getUsageLevel();
        
        Enumeration e = vec.elements();
        
        while (e.hasMoreElements())
        {
          Object obj;
          if ((obj = e.nextElement()) instanceof DynamicParamHolder)
          {
            DynamicParamHolder dParam = (DynamicParamHolder)obj;
            String nameStr = UtilFns.insertQuoteChars(dParam.getName(), QUOTABLE_CHARS);
            
            String dataStr = (obj = dParam.getData()) != null ? UtilFns.insertQuoteChars(obj.toString(), QUOTABLE_CHARS) : "?";
            
            retBuff.append(";\"" + nameStr + "\":\"" + dataStr + "\"");
            StatusLevelTag sLevel;
            if (uLevel != null)
            {
              if ((sLevel = dParam.getStatusLevel(uLevel)) != null)
                retBuff.append("," + sLevel);
            } } } } }
    return retBuff.toString();
  }
  


  /**
   * Like getStationUpdate, but lists only dynamic parameters whose status level for the current
   * usage level is known and differs from the previous one, and adds no performance or usage
   * entries.
   */
  public String getStationChgdParams(String stationName, int timeVal)
  {
    if (disPendingFlag_)
    {
      return "";
    }
    Station stationObj = serverObj_.getStationsTable().get(stationName);
    
    if ((stationObj == null) || (stationObj.getShortName() == null))
      return "";
    long longTimeVal = UtilFns.intTimeToLong(timeVal);
    
    StringBuffer retBuff = new StringBuffer(Long.toString(lastUsageTime = UtilFns.getSystemTimeSec()) + ";" + stationObj.getShortName());
    

    if (stationObj.getStationTimeValue() >= longTimeVal)
    {
      Vector vec;
      if ((vec = stationObj.getDynamicParamsVec(longTimeVal)) != null)
      {
        UsageLevelTag uLevel = stationObj.getUsageLevel();
        
        Enumeration e = vec.elements();
        
        while (e.hasMoreElements())
        {
          Object obj;
          
          if ((obj = e.nextElement()) instanceof DynamicParamHolder)
          {
            DynamicParamHolder dParam = (DynamicParamHolder)obj;
            StatusLevelTag curSLevel;
            StatusLevelTag prevSLevel;
            
            // prevSLevel is assigned only when curSLevel is non-null, because of the
            // short-circuit; it is read only inside this branch, where that assignment has run.
            if (((curSLevel = dParam.getStatusLevel(uLevel)) != null) && (!curSLevel.equals(prevSLevel = dParam.getPrevStatusLevel(uLevel))))
            {

              String nameStr = UtilFns.insertQuoteChars(dParam.getName(), QUOTABLE_CHARS);
              


              String prevDataStr = (obj = dParam.getPrevDataValue()) != null ? UtilFns.insertQuoteChars(obj.toString(), QUOTABLE_CHARS) : "?";
              




              String curDataStr = (obj = dParam.getData()) != null ? UtilFns.insertQuoteChars(obj.toString(), QUOTABLE_CHARS) : "?";
              

              // Entry form is ;"name":"prevData",prevLevel,"curData",curLevel; e.g. a parameter
              // moving from level L1 at value 10 to L2 at value 20 gives ;"P":"10",L1,"20",L2, and
              // a missing previous level is written as the unknown status tag.
              retBuff.append(";\"" + nameStr + "\":\"" + prevDataStr + "\"," + (prevSLevel != null ? prevSLevel : StatusLevelTag.getUnknownStatusTag()) + ",\"" + curDataStr + "\"," + curSLevel);
            }
          }
        }
      }
    }
    return retBuff.toString();
  }
  


  public String getPropertyList()
  {
    if (disPendingFlag_)
      return "";
    lastUsageTime = UtilFns.getSystemTimeSec();
    // Returns every subset property name as quoted strings, reduced to ASCII by fixStr.
    return fixStr(UtilFns.enumToQuotedStrings(subsetPropTable.keys()));
  }
  



  /**
   * Returns the property's code mask byte in decimal, a semicolon, then its group keys as quoted
   * strings; an unknown property name gives an empty string.
   */
  public String getPropValuesList(String propString)
  {
    if (disPendingFlag_)
      return "";
    lastUsageTime = UtilFns.getSystemTimeSec();
    

    Object obj;
    
    if (!((obj = subsetPropTable.get(propString)) instanceof SubsetPropInfo))
    {
      return "";
    }
    
    SubsetPropInfo sInfo = (SubsetPropInfo)obj;
    
    return fixStr(Byte.toString(sInfo.getPropCodeMask()) + ";" + UtilFns.enumToQuotedStrings(sInfo.getGroupKeys()));
  }
  



  /**
   * compCode and valueString are passed to SubsetPropInfo unchanged and this reply does not go
   * through fixStr.
   */
  public String getSubsetStationsList(String propString, int compCode, String valueString)
  {
    if (disPendingFlag_)
      return "";
    lastUsageTime = UtilFns.getSystemTimeSec();
    

    Object obj;
    
    if (!((obj = subsetPropTable.get(propString)) instanceof SubsetPropInfo))
    {
      return "";
    }
    
    SubsetPropInfo sInfo = (SubsetPropInfo)obj;
    return sInfo.getStationsString(compCode, valueString);
  }
  


  /**
   * The reply is prefixed with the lastUsageTime just set; a null update string from
   * SubsetPropInfo gives an empty reply rather than a bare timestamp.
   */
  public String getSubsetStationsUpdate(int timeVal, String propString, int compCode, String valueString)
  {
    if (disPendingFlag_)
      return "";
    lastUsageTime = UtilFns.getSystemTimeSec();
    

    Object obj;
    
    if (!((obj = subsetPropTable.get(propString)) instanceof SubsetPropInfo))
    {
      return "";
    }
    
    SubsetPropInfo sInfo = (SubsetPropInfo)obj;
    String str;
    if ((str = sInfo.getSubsetUpdateString(UtilFns.intTimeToLong(timeVal), compCode, valueString)) != null)
    {

      return Long.toString(lastUsageTime) + str;
    }
    return "";
  }
  



  /**
   * Returns an empty string when the usage change request was sent, otherwise an error message
   * that is also logged. The checks run in order: closing connection, unknown station, invalid
   * level name, request already pending; the result is read later through getUsageResult.
   */
  public String setStationUsage(String stationName, String uLevelStr)
  {
    if (disPendingFlag_)
    {
      LogFile.getGlobalLogObj().debug("GUIServices_impl.setStationUsage():  Could not complete request.  Connection is closing down.");
      return "Could not complete request.  Connection is closing down.";
    }
    
    lastUsageTime = UtilFns.getSystemTimeSec();
    Station ctrlStation = serverObj_.getStationsTable().get(stationName);
    
    if (ctrlStation == null)
    {
      LogFile.getGlobalLogObj().debug("GUIServices_impl.setStationUsage():  Error:  Station name \"" + stationName + "\" is invalid.  No station by this name exists.");
      
      return "Error:  Station name \"" + stationName + "\" is invalid.  No station by this name exists.";
    }
    
    UsageLevelTag uLevel;
    
    // The level table signals an unknown name by returning the undefined usage tag, which is
    // compared by identity here.
    if ((uLevel = serverObj_.getUsageLevelTable().get(uLevelStr)) == UsageLevelTag.getUndefinedUsageTag())
    {
      LogFile.getGlobalLogObj().warning("GUIServices_impl.setStationUsage():  Error:  Requested usage level \"" + uLevelStr + "\" is not a valid usage level name.");
      
      return "Error:  Requested usage level \"" + uLevelStr + "\" is not a valid usage level name.";
    }
    
    // This call is reached only after the station and level name have been validated, so a
    // rejected request never reaches it; it returns false while a change request is already
    // pending on the station.
    if (!ctrlStation.checkSetControlFlag())
    {
      LogFile.getGlobalLogObj().warning("GUIServices_impl.setStationUsage():  Error:  A change usage request is already pending on station \"" + stationName + "\"");
      
      return "Error:  A change usage request is already pending on station \"" + stationName + "\"";
    }
    

    CTA_Msg_Manager msgManager = new CTA_Msg_Manager(serverObj_, ctrlStation);
    S2CTA_impl ctaReqObj = serverObj_.getCTARequestObj();
    // The station's short name, the message manager's ID string and the numeric level value are
    // what the control agent request carries; if sending fails, the manager's thread is ended with
    // the same error text.
    if (!ctaReqObj.sendRequest(ctrlStation.getShortName(), msgManager.getIdString(), uLevel.getValue()))
    {
      msgManager.terminateThread("Error:  Could not successfully send message to control agent.");
      LogFile.getGlobalLogObj().warning("GUIServices_impl.setStationUsage():  Error:  Could not successfully send message to control agent.");
      
      return "Error:  Could not successfully send message to control agent.";
    }
    return "";
  }
  


  /**
   * Unlike most queries, a closing connection or an unknown station yields a readable message here
   * rather than an empty string.
   */
  public String getUsageResult(String stationName)
  {
    if (disPendingFlag_)
    {
      LogFile.getGlobalLogObj().debug("GUIServices_impl.getUsageResult():  Could not complete request.  Connection is closing down.");
      return "Could not complete request.  Connection is closing down.";
    }
    lastUsageTime = UtilFns.getSystemTimeSec();
    Station stationObj = serverObj_.getStationsTable().get(stationName);
    
    if (stationObj == null)
    {
      LogFile.getGlobalLogObj().debug("GUIServices_impl.getUsageResult():  Error:  Unable to match station name \"" + stationName + "\".");
      
      return "Error:  Unable to match station name \"" + stationName + "\".";
    }
    
    return stationObj.getUsageResultMsg();
  }
  


  /**
   * Returns -1 when the connection is closing or the station is unknown, otherwise the station's
   * control timeout in seconds.
   */
  public int getUsageTimeout(String stationName)
  {
    if (disPendingFlag_)
    {
      LogFile.getGlobalLogObj().debug("GUIServices_impl.getUsageTimeout():  Could not complete request.  Connection is closing down.");
      return -1;
    }
    lastUsageTime = UtilFns.getSystemTimeSec();
    Station stationObj = serverObj_.getStationsTable().get(stationName);
    
    if (stationObj == null)
    {
      LogFile.getGlobalLogObj().debug("GUIServices_impl.getUsageTimeout():  Error:  Unable to match station name \"" + stationName + "\".");
      
      return -1;
    }
    
    return stationObj.getControlTimeoutSec();
  }
  


  public String getNSIVersionString()
  {
    if (disPendingFlag_)
      return "";
    lastUsageTime = UtilFns.getSystemTimeSec();
    return fixStr(Server.getVersion());
  }
  


  public String getNSIStartTime()
  {
    if (disPendingFlag_)
      return "";
    lastUsageTime = UtilFns.getSystemTimeSec();
    return fixStr(serverObj_.getServerStartTimeString());
  }
  


  public String getHelpString()
  {
    if (disPendingFlag_)
      return "";
    lastUsageTime = UtilFns.getSystemTimeSec();
    return fixStr(serverObj_.getGeneralHelpString());
  }
  


  public String getStationHelpString(String stationName)
  {
    if (disPendingFlag_)
      return "";
    lastUsageTime = UtilFns.getSystemTimeSec();
    
    Station stationObj = serverObj_.getStationsTable().get(stationName);
    
    if (stationObj == null)
    {
      return "";
    }
    
    return fixStr(stationObj.getHelpString());
  }
  


  public String getParameterHelpString(String paramName)
  {
    if (disPendingFlag_)
      return "";
    lastUsageTime = UtilFns.getSystemTimeSec();
    String str;
    // An unknown parameter, for which the server returns null help, gives an empty string.
    if ((serverObj_ != null) && ((str = serverObj_.getParamHelpString(paramName)) != null))
    {
      return fixStr(str);
    }
    return "";
  }
  
  public String getServerName()
  {
    if (disPendingFlag_)
      return "";
    lastUsageTime = UtilFns.getSystemTimeSec();
    return fixStr(serverObj_.getServerName());
  }
  



  /**
   * The three out values are zeroed before any check, so every early return leaves start, end and
   * count at 0. On success they hold the timestamps of the first and last history entries and the
   * number of entries, taken from the history requested with both bounds at 0L.
   */
  public void getParameterInformation(String stationName, String paramName, LongHolder startSecs, LongHolder endSecs, IntHolder numPoints)
  {
    startSecs.value = 0L;
    endSecs.value = 0L;
    numPoints.value = 0;
    if (disPendingFlag_)
      return;
    lastUsageTime = UtilFns.getSystemTimeSec();
    Station stationObj = serverObj_.getStationsTable().get(stationName);
    
    if (stationObj == null)
    {
      return;
    }
    Vector historyVec = stationObj.getParamHistoryVec(paramName, 0L, 0L);
    
    if (historyVec == null)
    {
      return;
    }
    int historySize = historyVec.size();
    
    if (historySize == 0)
    {
      return;
    }
    Object startSecsObj = historyVec.firstElement();
    Object endSecsObj = historyVec.lastElement();
    // Values are filled only when both end entries are ValueTimeBlock; otherwise the zeros stand.
    if ((startSecsObj instanceof ValueTimeBlock) && ((endSecsObj instanceof ValueTimeBlock)))
    {
      startSecs.value = ((ValueTimeBlock)startSecsObj).timestamp;
      endSecs.value = ((ValueTimeBlock)endSecsObj).timestamp;
      numPoints.value = historySize;
    }
  }
  



  /**
   * startSecs and endSecs are offsets in seconds back from now, and a zero offset leaves that
   * bound at 0L. Each history entry with data becomes "data",timestamp; and the last semicolon is
   * dropped.
   */
  public String getParameterHistory(String stationName, String paramName, int startSecs, int endSecs)
  {
    if (disPendingFlag_)
      return "";
    lastUsageTime = UtilFns.getSystemTimeSec();
    Station stationObj = serverObj_.getStationsTable().get(stationName);
    
    if (stationObj == null)
    {
      return "";
    }
    long longStartSecs = UtilFns.intTimeToLong(startSecs);
    long longEndSecs = UtilFns.intTimeToLong(endSecs);
    
    // Negative offsets are rejected, and when both are positive the start must reach at least as
    // far back as the end; e.g. start 600 with end 3600 gives an empty reply.
    if ((longStartSecs < 0L) || (longEndSecs < 0L) || ((longStartSecs > 0L) && (longEndSecs > 0L) && (longStartSecs < longEndSecs)))
    {

      return "";
    }
    long startTime = 0L;
    long endTime = 0L;
    
    // e.g. with now at 10000, start 3600 and end 600, the window passed on is 6400 to 9400.
    if (longStartSecs > 0L)
      startTime = lastUsageTime - longStartSecs;
    if (longEndSecs > 0L)
      endTime = lastUsageTime - longEndSecs;
    Vector historyVec = stationObj.getParamHistoryVec(paramName, startTime, endTime);
    
    if (historyVec == null)
    {
      return "";
    }
    
    StringBuffer buff = new StringBuffer();
    Enumeration e = historyVec.elements();
    
    while (e.hasMoreElements())
    {
      Object obj;
      
      // The instanceof Object test on data only excludes null data, since any non-null value
      // passes it.
      if (((obj = e.nextElement()) instanceof ValueTimeBlock) && ((((ValueTimeBlock)obj).data instanceof Object)))
      {
        buff.append("\"" + UtilFns.insertQuoteChars(((ValueTimeBlock)obj).data.toString(), QUOTABLE_CHARS) + "\"," + ((ValueTimeBlock)obj).timestamp + ";");
      }
    }
    // Drops the trailing semicolon; an empty buffer keeps length 0 and yields an empty string.
    int len;
    if ((len = buff.length()) > 0)
      len--;
    return buff.substring(0, len);
  }
  



  /**
   * Looks up the criteria for the station's current usage level and lists each comparison that has
   * both a minimum value and a status level as "min",levelName; with the last semicolon dropped.
   * Any missing link in the chain, from station to comparison set, gives an empty string.
   */
  public String getParameterCompSet(String stationName, String paramName)
  {
    if (disPendingFlag_)
      return "";
    lastUsageTime = UtilFns.getSystemTimeSec();
    Station stationObj = serverObj_.getStationsTable().get(stationName);
    
    if (stationObj == null)
    {
      return "";
    }
    DynamicParamHolder dParam = stationObj.getDynamicParamHolder(paramName);
    
    if (dParam == null)
    {
      return "";
    }
    CriteriaTable critTableObj = dParam.getCriteriaTable();
    
    if (critTableObj == null)
    {
      return "";
    }
    
    Criteria criteriaObj = critTableObj.get(stationObj.getUsageLevel());
    
    if (criteriaObj == null)
    {
      return "";
    }
    
    Vector compSetVec = criteriaObj.getComparisonSet();
    
    if (compSetVec == null)
    {
      return "";
    }
    
    StringBuffer buff = new StringBuffer();
    Enumeration e = compSetVec.elements();
    
    while (e.hasMoreElements())
    {
      Object obj;
      
      if (((obj = e.nextElement()) instanceof Comparison))
      {
        Number numObj;
        StatusLevelTag sLevel;
        
        if (((numObj = ((Comparison)obj).getMinValue()) != null) && ((sLevel = ((Comparison)obj).getStatusLevel()) != null))
        {


          buff.append("\"" + UtilFns.insertQuoteChars(numObj.toString(), QUOTABLE_CHARS) + "\"," + UtilFns.insertQuoteChars(sLevel.getName(), QUOTABLE_CHARS) + ";");
        }
      }
    }
    int len;
    if ((len = buff.length()) > 0)
      len--;
    return buff.substring(0, len);
  }
  


  public String getAgentNames(boolean longNamesFlag)
  {
    if (disPendingFlag_)
      return "";
    lastUsageTime = UtilFns.getSystemTimeSec();
    
    GroupTable agentsTable;
    
    if ((agentsTable = serverObj_.getAgentsTable()) == null)
    {
      return "";
    }
    
    // Short names are the agent table's keys; long names are gathered from the AgentInfo values,
    // skipping any other entries.
    if (!longNamesFlag)
      return fixStr(UtilFns.enumToQuotedStrings(agentsTable.keys(), ',', true));
    Vector longNamesVec = new Vector();
    
    Enumeration e = agentsTable.elements();
    
    while (e.hasMoreElements())
    {
      Object obj;
      if ((obj = e.nextElement()) instanceof AgentInfo)
        longNamesVec.add(((AgentInfo)obj).getLongName());
    }
    return fixStr(UtilFns.enumToQuotedStrings(longNamesVec.elements(), ',', true));
  }
  



  /**
   * The agent is found by key first, then by a linear search of AgentInfo entries for a matching
   * long name; with no match the reply is empty. A non-zero timeVal is passed on only as a true
   * flag.
   */
  public String getAgentInfo(String agentName, int timeVal)
  {
    if (disPendingFlag_)
      return "";
    lastUsageTime = UtilFns.getSystemTimeSec();
    if (agentName == null)
      return "";
    
    GroupTable agentsTable;
    if ((agentsTable = serverObj_.getAgentsTable()) == null)
    {
      return "";
    }
    
    StationTable sTable;
    AgentInfo aInfo;
    if ((sTable = agentsTable.get(agentName)) instanceof AgentInfo)
    {


      aInfo = (AgentInfo)sTable;
    }
    else
    {
      // no match by key; search for an agent with a matching long name
      Enumeration e = agentsTable.elements();
      Object obj;
      for (;;)
      {
        if (!e.hasMoreElements())
        {
          return "";
        }
        if (((obj = e.nextElement()) instanceof AgentInfo)) {
          if (agentName.equals(((AgentInfo)obj).getLongName()))
            break;
        }
      }
      aInfo = (AgentInfo)obj;
    }
    return fixStr(aInfo.getPropsAsQuotedStrings(timeVal != 0));
  }
  


  /**
   * An unknown status level name gives an empty string. Otherwise the reply is the current time
   * followed by the same-status string of each subset property flagged for it; when the server's
   * same-status thread flag is off, only the timestamp is returned.
   */
  public String getSameStatusSubsets(int timeVal, String statusLevelStr)
  {
    if (disPendingFlag_)
      return "";
    lastUsageTime = UtilFns.getSystemTimeSec();
    StatusLevelTable sTable = serverObj_.getStatusLevelTable();
    
    if (!sTable.containsKey(statusLevelStr))
      return "";
    StatusLevelTag sLevelObj = sTable.get(statusLevelStr);
    StringBuffer buff = new StringBuffer(Long.toString(lastUsageTime));
    
    if (serverObj_.getSameStatusThreadFlag())
    {
      Enumeration e = subsetPropTable.elements();
      
      while (e.hasMoreElements())
      {
        Object obj;
        if (((obj = e.nextElement()) instanceof SubsetPropInfo))
        {
          SubsetPropInfo sPropObj = (SubsetPropInfo)obj;
          
          if (sPropObj.getCheckSameStatusFlag())
            buff.append(sPropObj.getSameStatusString(UtilFns.intTimeToLong(timeVal), sLevelObj));
        }
      }
    }
    return fixStr(buff.toString());
  }
  


  /**
   * Builds a snapshot of the station at the requested time: performance and usage from their
   * parameter holders when the recorded value names a known level, then every dynamic parameter's
   * value and level, evaluated with the station's present usage level.
   */
  public String getStationSnapshot(String stationName, int timeVal)
  {
    if (disPendingFlag_)
    {
      return "";
    }
    lastUsageTime = UtilFns.getSystemTimeSec();
    Station stationObj = serverObj_.getStationsTable().get(stationName);
    if ((stationObj == null) || (stationObj.getShortName() == null))
      return "";
    UsageLevelTag uLevelTagObj = stationObj.getUsageLevel();
    long longTimeVal = UtilFns.intTimeToLong(timeVal);
    // start of the (GMT) day containing the requested time
    Calendar calObj = Calendar.getInstance(UtilFns.GMT_TIME_ZONE_OBJ);
    calObj.setTime(new Date(longTimeVal * 1000L));
    calObj.set(Calendar.HOUR_OF_DAY, 0);
    calObj.set(Calendar.MINUTE, 0);
    calObj.set(Calendar.SECOND, 0);
    calObj.set(Calendar.MILLISECOND, 0);
    long prefetchTimeVal;
    prefetchTimeVal = (calObj.getTime().getTime() + 999L) / 1000L;
    StringBuffer retBuff = new StringBuffer(stationObj.getShortName());
    



    DynamicParamHolder paramHldrObj;
    


    DataStatusBlock dStatBlkObj;
    


    if ((paramHldrObj = stationObj.getStatusParamHolder()) != null)
    {
      // The status snapshot is used only when its data is a String that names an entry in the
      // status level table.
      if (((dStatBlkObj = paramHldrObj.getDataSnapshot(longTimeVal, prefetchTimeVal, null)) != null) && ((dStatBlkObj.dataObj instanceof String)))
      {
        StatusLevelTable sTable = serverObj_.getStatusLevelTable();
        
        if (sTable.containsKey((String)dStatBlkObj.dataObj))
        {
          StatusLevelTag sLevelObj = sTable.get((String)dStatBlkObj.dataObj);
          




          retBuff.append(";\"Performance\":\"" + sLevelObj + "\"," + sLevelObj);
        }
      }
      
    }
    

    DataStatusBlock usageStatBlkObj;
    
    if ((paramHldrObj = stationObj.getUsageParamHolder()) != null)
    {
      // The usage snapshot is likewise used only when its data is a String that names a known
      // usage level.
      if (((usageStatBlkObj = paramHldrObj.getDataSnapshot(longTimeVal, prefetchTimeVal, null)) != null) && ((usageStatBlkObj.dataObj instanceof String)))
      {
        UsageLevelTable uTable = serverObj_.getUsageLevelTable();
        
        if (uTable.containsKey((String)usageStatBlkObj.dataObj))
        {
          UsageLevelTag uLevelObj = uTable.get((String)usageStatBlkObj.dataObj);
          


          retBuff.append(";\"Usage Level\":\"" + uLevelObj + "\"");
        }
      }
    }
    
    Vector vec;
    
    // A time of 0L fetches all dynamic parameters, not just those changed since a time; those with
    // no snapshot at the requested time are left out.
    if ((vec = stationObj.getDynamicParamsVec(0L)) != null)
    {
      Enumeration e = vec.elements();
      
      while (e.hasMoreElements())
      {
        Object obj;
        
        if ((obj = e.nextElement()) instanceof DynamicParamHolder)
        {
          paramHldrObj = (DynamicParamHolder)obj;
          DataStatusBlock paramStatBlkObj;
          if ((paramStatBlkObj = paramHldrObj.getDataSnapshot(longTimeVal, prefetchTimeVal, uLevelTagObj)) != null)
          {
            String nameStr = UtilFns.insertQuoteChars(paramHldrObj.getName(), QUOTABLE_CHARS);
            
            String dataStr = paramStatBlkObj.dataObj != null ? UtilFns.insertQuoteChars(paramStatBlkObj.dataObj.toString(), QUOTABLE_CHARS) : "?";
            
            retBuff.append(";\"" + nameStr + "\":\"" + dataStr + "\"");
            if (paramStatBlkObj.levelTagObj != null)
            {
              retBuff.append("," + paramStatBlkObj.levelTagObj);
            }
          }
        } } }
    return retBuff.toString();
  }
  


  /**
   * Returns the server's cached snapshot when caching is on, the requested time lies within the
   * cache window of now and the cache string is non-empty; e.g. with 300 cache seconds, now 10000
   * and request 9800, the difference of 200 allows the cache. Otherwise the snapshot is built from
   * the table using the GMT day start as prefetch time.
   */
  public String getAllStationsSnapshot(int timeVal)
  {
    if (disPendingFlag_)
    {
      return "";
    }
    long curTimeVal;
    
    lastUsageTime = (curTimeVal = UtilFns.getSystemTimeSec());
    StationTable sTableObj;
    
    if ((sTableObj = serverObj_.getStationsTable()) == null)
    {
      return "";
    }
    long longTimeVal = UtilFns.intTimeToLong(timeVal);
    long cacheSecs;
    
    String retStr;
    if (((cacheSecs = serverObj_.getStationLevelsCacheSeconds()) > 0L) && (curTimeVal - longTimeVal <= cacheSecs) && ((retStr = sTableObj.getSnapshotStrFromCache(longTimeVal)).length() > 0))
    {


      return retStr;
    }
    Calendar calObj = Calendar.getInstance(UtilFns.GMT_TIME_ZONE_OBJ);
    calObj.setTime(new Date(longTimeVal * 1000L));
    calObj.set(Calendar.HOUR_OF_DAY, 0);
    calObj.set(Calendar.MINUTE, 0);
    calObj.set(Calendar.SECOND, 0);
    calObj.set(Calendar.MILLISECOND, 0);
    
    long prefetchTimeVal = (calObj.getTime().getTime() + 999L) / 1000L;
    


    return sTableObj.getSnapshotString(longTimeVal, prefetchTimeVal, serverObj_.getStatusLevelTable(), serverObj_.getUsageLevelTable());
  }
  




  /**
   * Only marks the connection as closing; later queries then answer empty or with an error, and
   * nothing else is released here.
   */
  public void disconnect()
  {
    disPendingFlag_ = true;
  }
  



  public void setConnectedFlag(boolean flagVal)
  {
    connectedFlag_ = flagVal;
  }
  



  public boolean getConnectedFlag()
  {
    return connectedFlag_;
  }
  



  public boolean getDisPendingFlag()
  {
    return disPendingFlag_;
  }
  



  public String getIDString()
  {
    return clientID_;
  }
  


  /**
   * Marks the connection for disconnect once the idle limit has passed; e.g. a timeout of 600 with
   * last use at 1000 triggers from time 1601 on, since the test is strictly greater.
   */
  public void checkInactivityTimeout()
  {
    if ((inactivityTimeout > 0L) && (UtilFns.getSystemTimeSec() > lastUsageTime + inactivityTimeout))
    {

      disPendingFlag_ = true;
      LogFile.getGlobalLogObj().info("Client \"" + clientID_ + "\" automatically disconnected after inactivity timeout.");
    }
  }
  














  /**
   * Encodes to US-ASCII and decodes again, so each character outside ASCII becomes the encoder's
   * replacement byte, usually '?'. Any exception, including a null argument, returns the input
   * unchanged, so null passes through as null.
   */
  private String fixStr(String str)
  {
    try
    {
      return new String(str.getBytes("US-ASCII"), "US-ASCII");
    }
    catch (Exception ex) {}
    
    return str;
  }
}
