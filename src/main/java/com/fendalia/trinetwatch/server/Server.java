package com.fendalia.trinetwatch.server;

import com.fendalia.trinetwatch.common.SnwFns;
import com.fendalia.trinetwatch.common.TerminateMsgListener;
import com.fendalia.trinetwatch.params.ParamHistoryTable;
import com.fendalia.trinetwatch.params.ParamValues;
import com.fendalia.trinetwatch.ruleset.LevelTag;
import com.fendalia.trinetwatch.ruleset.RuleSet;
import com.fendalia.trinetwatch.ruleset.RuleSetParser;
import com.fendalia.trinetwatch.ruleset.RuleSetTable;
import com.fendalia.trinetwatch.ruleset.StatusLevelTable;
import com.fendalia.trinetwatch.ruleset.StatusLevelTag;
import com.fendalia.trinetwatch.ruleset.UsageLevelTable;
import com.fendalia.trinetwatch.ruleset.UsageLevelTag;
import com.fendalia.trinetwatch.station.GroupTable;
import com.fendalia.trinetwatch.station.StationInfoParser;
import com.fendalia.trinetwatch.station.StationTable;
import com.fendalia.util.CfgPropItem;
import com.fendalia.util.CfgProperties;
import com.fendalia.util.FifoHashtable;
import com.fendalia.util.FileMonPollingThread;
import com.fendalia.util.LogFile;
import com.fendalia.util.MemoryInfoLogger;
import com.fendalia.util.ThreadLogger;
import com.fendalia.util.UtilFns;
import com.veltania.CORBA.BOA;
import com.veltania.CORBA.ORB;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.omg.CosEventChannelAdmin.ConsumerAdmin;
import org.omg.CosEventChannelAdmin.EventChannel;
import org.omg.CosEventChannelAdmin.EventChannelHelper;
import org.omg.CosEventChannelAdmin.ProxyPushConsumer;
import org.omg.CosEventChannelAdmin.ProxyPushSupplier;
import org.omg.CosEventChannelAdmin.SupplierAdmin;

/**
 * Class Server -- This class is the class that is run when the server is started.  it parses all the
 * parameters given from the start up command and then registers and starts the corba services.  this class
 * instantiates a GUIAcceptor_impl object to listen for and accept connections from GUI clients, and a
 * GatherStations object to get static Parameters from the Agents.
 *
 */
public class Server implements ParamValues
{
  /**
   * Reported by getVersion and by the --version option.
   */
  final static private String VERSION_STRING = "1.74";  //version String

  private static String DEF_PROGRAM_NAME = "SeisNetWatch";
  private static String programName = DEF_PROGRAM_NAME;

  /**
   * While the event channels cannot be resolved, failures are logged at most once per this many
   * ms.
   */
  private static final long NREADY_REPORT_TIMEMS = 10000;  //milliseconds
  /**
   * initCORBAservices gives up after this many ms of failed attempts (10 minutes).
   */
  private static final long NREADY_ABORT_TIMEMS = 600000;  //milliseconds

  /**
   * The rule-set name looked up first when picking the default rule set.
   */
  private static final String DEF_RULESET_NAME = "DefaultRuleSet";

  /**
   * These names are the keys of subsetPropTable and the only names accepted in the
   * sameStatusSubsets list.
   */
  private static final String GROUP_PROPERTY_STRING = "Group";
  private static final String NETWORK_PROPERTY_STRING = "Network";
  private static final String AGENT_PROPERTY_STRING = "Agent";
  private static final String PERFORMANCE_PROPERTY_STRING = "Performance";
  private static final String VOTABLE_PROPERTY_STRING = "Votable";

       //Sub-directory names:
  private static final String BIN_DIRECTORY = "bin/";
  private static final String CLASS_DIRECTORY = "class/";
  /**
   * Appended to the base directory, which always ends in "/" once main has run.
   */
  private static final String CONF_DIRECTORY = "conf/";
  private static final String LOG_DIRECTORY = "log/";

       //terminate-message strings:
  public static final String TERM_ALL_MSG = "TERMINATE_ALL";
  public static final String TERM_SERVER_MSG = "TERMINATE_SERVER";
  public static final String ACK_SERVER_MSG = "TERM_SERVER_ACK";

  private final long serverStartTimeMS;
  private final String serverStartTimeString;

  private UsageLevelTable uLevelTable = null;
  private StatusLevelTable sLevelTable = null;
  private RuleSetTable ruleSetTable = null;
  private StationTable stationsTable = null;
      //hash for help strings; key = parameter name, data = help string:
  private final Hashtable helpStrTable = new Hashtable();
  private RuleSet defRuleSetObj = null;

  private PrintStream consoleRedirectStream = null;  //for redirected console out
  private static final boolean logFileGmtFlag = false;  //use local time
  private static final boolean logFileUseDateInFnameFlag = true;  //use date in fnames

  /**
   * Assigned exactly once in the constructor: either the global log or a console-only fallback.
   */
  final LogFile log;

  /**
   * Set at the start of shutdown and never cleared.
   */
  private boolean serverTerminatingFlag = false;

  //file-monitor polling thread for updating levels
  private FileMonPollingThread ruleSetCfgPollingThreadObj = null;
  //file-monitor polling thread for stations
  private FileMonPollingThread stationInfoPollingThreadObj = null;
  /**
   * Kept so the polling callbacks can reparse into the same tables. Null until readConfigFiles
   * creates them.
   */
  private RuleSetParser ruleSetParserObj = null;
  private StationInfoParser stationInfoParserObj = null;
  //group table for "Group" item
  private GroupTable groupsTable = null;
  //group table for "Network" item
  private GroupTable networksTable = null;
  //group table for agent-specific station lists
  private final GroupTable agentsTable = new GroupTable();
  //SubsetPropInfo hash; key=subset name (String), data=SubsetPropInfo object
  private final FifoHashtable subsetPropTable = new FifoHashtable();
  /**
   * The desired state of the same-status thread. The thread object exists only while started.
   */
  private boolean sameStatusThreadFlag = false;
  private SameStatusThread sameStatusThreadObj = null;
  /**
   * Both are set by setHiLoUsageLevs after each rule-set parse, and both are 0 when no usage
   * levels exist.
   */
  private int lowestUseLev;  //lowest usage level
  private int highestUseLev;  //highest usage level

  private TerminateMsgListener tMsgListenerObj = null;
  private final String bDirStr;

  //stores a set of insances of CTA_Msg_Manager and stores
  //them by station name
  private final Hashtable ctaMsgManHash = new Hashtable();

  /**
   * Both stay null until initCORBAservices runs.
   */
  private ORB orb;
  private BOA boa;

  /**
   * Null until initCORBAservices. Unless a separate ORB is configured, it then refers to 'orb'.
   */
  private ORB evtChOrbObj = null;  //ORB for event channels (or = 'orb')

  private CA2S_dp_impl dpReceive;
  private CA2S_sp_impl spReceive;
  private S2CA_impl spRequest;
  private GatherStations gatherStations;
  private Thread gStationsThread;

  private GUIAcceptor_impl gAccept;
  private Thread gAcceptThread;
  private CTA2S_impl ctaResult;
  private S2CTA_impl ctaMsg;

  public static final int ControlAckTimeout = 30;
  public static final int minEanDpMsgLength = 7;
  public static final int minEanSpMsgLength = 7;
  public static final int minCtrlResultMsgLength = 12;

  //config-file-properties object for general NSI 'conf' file:
  private static final CfgProperties cfgProps = new CfgProperties();

  /** Program name for NSI property. */
  private static final CfgPropItem programNameProp =
                        cfgProps.add("programName", DEF_PROGRAM_NAME, false);

  /** Static app nap property. */
  private static final CfgPropItem staticParamsNapProp =
                                  cfgProps.add("staticParamsNap", new Integer(30), false);

  /** Gather static parameters timeout property. */
  private static final CfgPropItem gatherSPTimeoutProp =
                                cfgProps.add("gatherSPTimeout", new Integer(300), false);

  /** GUI acceptor thread inactivity timeout property. */
  private static final CfgPropItem inactivityTimeoutProp =
                         cfgProps.add("inactivityTimeout", new Integer(5 * 60), false);

  /** History timespan property (in hours). */
  private static final CfgPropItem historyLengthHoursProp =
                               cfgProps.add("historyLengthHours", new Double(4.0), false);

  /** Console redirect file name property. */
  private static final CfgPropItem consoleRedirectFileNameProp =
                                 cfgProps.add("consoleRedirectFileName", "", false);

  /** Global log file name property. */
  private static final CfgPropItem globalLogFileNameProp =
                              cfgProps.add("globalLogFileName", "NSIserver.log", false);

  /** Maximum age for logfiles. */
  private static final CfgPropItem logFilesMaxAgeDaysProp =
      cfgProps.add("logFilesMaxAgeDays", new Integer(90),
                                                          null, "Maximum age for log files (days, 0=infinite)");

  /** Log file log-level property. */
  private static final CfgPropItem logfileLogLevelProp =
                                    cfgProps.add("logfileLogLevel", "ERROR", false);

  /** Console log-level property. */
  private static final CfgPropItem consoleLogLevelProp =
                                    cfgProps.add("consoleLogLevel", "ERROR", false);

  /** Config. file parsing log-flag property. */
  private static final CfgPropItem configFileParsingLogFlagProp =
                            cfgProps.add("configFileParsingLogFlag", Boolean.FALSE, false);

  /** Config. file parsing log name property. */
  private static final CfgPropItem configFileParsingLogfileProp =
                            cfgProps.add("configFileParsingLogfile", "NSIparsing.log", false);

  /** Periodic file-monitor polling interval property. */
  private static final CfgPropItem configFilePollingIntervalMSProp =
         cfgProps.add("configFilePollingIntervalMS", new Integer(10000));

  /** Config. file access-timeout property. */
  private static final CfgPropItem configFileAccessTimeoutMSProp =
         cfgProps.add("configFileAccessTimeoutMS", new Integer(30000));

  /** Daemon mode switch property. */
  private static final CfgPropItem daemonMode =
                                          cfgProps.add("daemon", Boolean.FALSE, false);

  /** Rule-set file name property. */
  private static final CfgPropItem rulesetFileNameProp =
                                cfgProps.add("rulesetFileName", "ruleset.ini", false);

  /** Stations file name property. */
  private static final CfgPropItem stationsFileNameProp =
                          cfgProps.add("stationsFileName", "stations_info.ini", false);

  /** GUI-acceptor IOR file name property. */
  private static final CfgPropItem guiAcceptorIORFileProp =
                        cfgProps.add("guiAcceptorIORFile", "gui_acceptor_ior.ref", false);

  /** Host IP address property. */
  private static final CfgPropItem hostIPAddressProp =
                                       cfgProps.add("hostIPAddress", "", false);

  /** ORB port number property. */
  private static final CfgPropItem orbPortNumProp =
                             cfgProps.add("orbPortNum", new Short((short)1045), false);

  /** Use separate ORB for event channel property (false=same as main ORB). */
  private static final CfgPropItem useSepEvtChOrbFlagProp =
                            cfgProps.add("useSepEvtChOrbFlag", Boolean.FALSE, false);

  /** IP address for ORB event-channel property. */
  private static final CfgPropItem evtChOrbIPAddressProp =
                                    cfgProps.add("evtChOrbIPAddress", "", false);

  /** ORBacus configuration file property. */
  private static final CfgPropItem orbAcusConfFileProp =
                             cfgProps.add("orbConfig", "orb.config", false);

  /** Server name property (empty if not set). */
  private static final CfgPropItem serverNameProp =
                                          cfgProps.add("serverName", "", false);

  /** No-dynamic-stations mode flag property. */
  private static final CfgPropItem noDynStationsFlagProp =
                            cfgProps.add("noDynStationsFlag", Boolean.FALSE, false);

  /** General help string property. */
  private static final CfgPropItem generalHelpStringProp =
                          cfgProps.add("generalHelpString", "", false);

  /** List of same-status station subsets property (csv). */
  private static final CfgPropItem sameStatusSubsetsProp =
                                    cfgProps.add("sameStatusSubsets", "");

  /** Same-status checking polling period property (seconds). */
  private static final CfgPropItem sameStatusPollDelayProp =
                                  cfgProps.add("sameStatusPollDelay", new Integer(2));

  /** Flag for ignoring "UNKNOWN" status-levels. */
  private static final CfgPropItem ignoreUnknownFlagProp =
                            cfgProps.add("ignoreUnknownFlag", Boolean.FALSE, false);

  /** Flag to load dynamic parameters from archive. */
  private static final CfgPropItem loadDynParamsFromArchiveFlagProp =
                                      cfgProps.add("loadDynParamsFromArchiveFlag",
                                                                          Boolean.FALSE, false);

  /** Maximum time span for loading dynamic parameters from archive. */
  private static final CfgPropItem maxDynParamsFromArchiveHoursProp =
       cfgProps.add("maxDynParamsFromArchiveHours", new Double(24.0), false);

  /** Time span for station-levels caches. */
  private static final CfgPropItem stationLevelsCacheHoursProp =
       cfgProps.add("stationLevelsCacheHours", new Double(0.0), false);

  /** Name of NSI conf file. */
  private static final CfgPropItem nsiConfFileProp =
                                       cfgProps.add("nsiConfFile", "NSI.conf");

  /** Base directory for program items. */
  private static final CfgPropItem baseDirProp =
                                            cfgProps.add("baseDir", "../", false);

  /** Archive directory name. */
  private static final CfgPropItem archiveDirectoryNameProp =
                                 cfgProps.add("archiveDirectoryName", "history");

  /** Keep archive files open flag property. */
  private static final CfgPropItem keepArchiveFilesOpenFlagProp =
                                     cfgProps.add("keepArchiveFilesOpenFlag", Boolean.FALSE);

  /** Archive non-voting parameters flag property. */
  private static final CfgPropItem archiveNonVotingParamsFlagProp =
                                       cfgProps.add("archiveNonVotingParamsFlag", Boolean.FALSE);

  /** Archive poll time property (seconds). */
  private static final CfgPropItem archivePollTimeProp =
                                      cfgProps.add("archivePollTime", new Long(0));

  /**
   * Created only when memoryLogIntervalSecs is positive.
   */
  private LogFile memoryLogFileObj = null;  //LogFile for memory info
  private MemoryInfoLogger memoryInfoLoggerObj = null;  //object for memory info logs

  /** Thread-log logging-interval property (seconds; 0=disabled). */
  private static final CfgPropItem threadLogIntervalSecsProp =
      cfgProps.add("threadLogIntervalSecs", new Integer(0), null,
                                "Interval for thread-info logs (seconds, 0=none)");

  /** Memory-info logging-interval property (seconds; 0=disabled). */
  private static final CfgPropItem memoryLogIntervalSecsProp =
      cfgProps.add("memoryLogIntervalSecs", new Integer(0), null,
                                "Interval for memory-info logs (seconds, 0=none)");

  /** Memory-info logging maximum age property (days). */
  private static final CfgPropItem memoryLogMaxAgeInDaysProp =
      cfgProps.add("memoryLogMaxAgeInDays",
                      new Integer(180), null,
                          "Maximum age for memory-info logs (days)");

  /** Memory-info logging switch-interval property (days). */
  private static final CfgPropItem memoryLogSwitchDaysProp =
      cfgProps.add("memoryLogSwitchDays", new Integer(30), null,
                                "Switch interval for memory-info logs (days)");

  /**
   * Relative names like these are placed under the base directory's log/ folder.
   */
  private static final String THREAD_LOGGER_FNAME = "NSIServerThreads.log";
  private static final String MEMINFO_LOGGER_FNAME = "NSIServerMemInfo.log";

  /**
   * Stays null when threadLogIntervalSecs is 0 or less.
   */
  private ThreadLogger threadLoggerObj = null;

  /** Use agent station-locations flag property. */
  private static final CfgPropItem useAgentLocationsFlagProp =
                            cfgProps.add("useAgentLocationsFlag", Boolean.FALSE);

  /** Default usage level property. */
  private static final CfgPropItem defaultUsageLevelProp =
                          cfgProps.add("defaultUsageLevel", "", false);

  /** Flag for 'hard' historical query. */
  private static final CfgPropItem hardHistoryFlagProp =
                            cfgProps.add("hardHistoryFlag", Boolean.FALSE, false);

  /**
   * Server constructor.
   */
  public Server()
  {
    // Taken first so the start time comes before config parsing. main preloads the station-levels
    // caches from this time, in seconds.
    serverStartTimeMS = System.currentTimeMillis();
    serverStartTimeString =
                        SnwFns.getUsAsciiDateFormatter().format(new Date(serverStartTimeMS));

    String str;
    // The program name is replaced only by a non-empty value.
    if((str=programNameProp.stringValue()) != null && str.length() > 0)
      programName = str;

    // The base directory is captured once. main has already made sure it ends with "/", which
    // getLogFilePath relies on.
    bDirStr = baseDirProp.stringValue();

    final int memoryLogInterval;
    // A zero or negative interval disables memory logging.
    if((memoryLogInterval=memoryLogIntervalSecsProp.intValue()) > 0)  //need memory logging
    {  //interval value has been set in property
      // Levels follow the propLogLevel scale, where -999 passes all messages and 999 passes none.
      memoryLogFileObj = new LogFile(getLogFilePath(MEMINFO_LOGGER_FNAME),
                                      -999, 999, false,true);
      memoryLogFileObj.setLogFileSwitchIntervalDays(memoryLogSwitchDaysProp.intValue());
      final int memLogMaxAgeInDays;
      // The maximum age is applied only when positive.
      if((memLogMaxAgeInDays=memoryLogMaxAgeInDaysProp.intValue()) > 0)
      {  //non-zero value given for maximum age for memory log files
        memoryLogFileObj.setMaxLogFileAge(memLogMaxAgeInDays);  //set on log-file object
      }
      //create memory-info logger object using given interval
      memoryInfoLoggerObj = new MemoryInfoLogger(memoryLogFileObj,memoryLogInterval);
    }

    String consoleFileName = consoleRedirectFileNameProp.stringValue();
    // A null or empty name leaves console output as it is.
    if(consoleFileName != null && consoleFileName.length() > 0)  //name given
    {  //parameter has been set in property
      consoleFileName = getLogFilePath(consoleFileName);
      try
      {    //open file for redirected console output:
        // Opened in append mode. The PrintStream flushes on println, so each line goes through the
        // buffer at once.
        consoleRedirectStream = new PrintStream(new BufferedOutputStream(
                                          new FileOutputStream(consoleFileName,true)),true);
      }
      catch(Exception ex)
      {
        // Still goes to the original stderr because redirection has not happened yet.
        System.err.println("Server:  Error opening console redirect " +
                                    "output file (\"" + consoleFileName + "\") for output:  " + ex);
        consoleRedirectStream = null;
      }

      if(consoleRedirectStream != null)
      {  //redirect-file output stream was successfully opened
        consoleRedirectStream.println();
        consoleRedirectStream.println("Console output redirect " +
                                  "file for NSI Server opened " +
                  UtilFns.timeMillisToString(System.currentTimeMillis()));
        // PrintStream never throws on a write, so checkError is the only way to detect that the
        // header could not be written.
        if(consoleRedirectStream.checkError())
        {  //problem writing to print-stream
          System.err.println("Server:  Error writing to redirected console output file (\"" +
                                                                    consoleFileName + "\")");
          consoleRedirectStream.close();
          consoleRedirectStream = null;
        }
        else
        {   // no problem writing to file.
            // redirect output to file:
          try
          {
            // Both stdout and stderr go to the same file from here on, including later console
            // messages from the log object.
            System.setOut(consoleRedirectStream);
            System.setErr(consoleRedirectStream);
          }
          catch(Exception ex)
          {
            System.err.println("Server:  Error redirecting console " +
                                        "output to file (\"" + consoleFileName + "\"):  " + ex);
            consoleRedirectStream.close();
            consoleRedirectStream = null;
          }
        }
      }
    }

    final String gLogFileNameStr = globalLogFileNameProp.stringValue();
    // An existing file is found first: absolute, as given, or under baseDir/log. Otherwise the
    // path is built under the log directory, so "NSIserver.log" with base "../" becomes
    // "../log/NSIserver.log".
    final String logFilePath = doesFileExist(gLogFileNameStr,bDirStr,"log");
    final String logFileNameStr;
    if(logFilePath.equals(""))  //log-file doesn't exist
    {
      logFileNameStr = getLogFilePath(gLogFileNameStr);
    }
    else
    {  //file exists complete path is the same
      logFileNameStr = logFilePath;
    }
    // Levels come from the property strings through propLogLevel. The file level is passed before
    // the console level.
    final LogFile logFileObj = LogFile.initGlobalLogObj(
                                    logFileNameStr,propLogLevel(logfileLogLevelProp),
                                      propLogLevel(consoleLogLevelProp),
                                        logFileGmtFlag,logFileUseDateInFnameFlag);
    //set log object for this object if no error
    if(logFileObj != null && logFileObj.isOpen())  //open successful
      log = logFileObj;
    else    //error opening specified log file
    {
      System.err.println("Error opening log file.");
      //create stdout-only log object:
      log = new LogFile(null,999,1,logFileGmtFlag,
                                                                    logFileUseDateInFnameFlag);
    }

    // 0 means no age limit, as the property's description says.
    log.setMaxLogFileAge(logFilesMaxAgeDaysProp.intValue());

    // Thread logging runs only for a positive interval, converted to ms. For example 60 s becomes
    // 60000.
    if(threadLogIntervalSecsProp.intValue() > 0)  //need thread logging
    {
      final int logFilesMaxAgeDays = logFilesMaxAgeDaysProp.intValue();
      final int threadLogIntervalMSecs = threadLogIntervalSecsProp.intValue() * 1000;
      final String threadLogFile = getLogFilePath(THREAD_LOGGER_FNAME);
      // The maximum age is passed only when positive. Otherwise the two-argument constructor is
      // used.
      if(logFilesMaxAgeDays > 0)
        threadLoggerObj = new ThreadLogger(threadLogFile,threadLogIntervalMSecs,
                                    logFilesMaxAgeDays);
      else
        threadLoggerObj = new ThreadLogger(threadLogFile,threadLogIntervalMSecs);
    }
  }

  /**
   * Gets the path of a log file; relative names are placed in the
   * log directory under the base directory.
   * @param logFile The name of the log file.
   * @return The path to the log file.
   */
  private String getLogFilePath(String logFile)
  {
    // Only a leading "/" counts as absolute. For example "x.log" with base "../" becomes
    // "../log/x.log".
    if (!logFile.startsWith("/"))
      logFile = bDirStr + LOG_DIRECTORY + logFile;
    return logFile;
  }

  /**
   * Creates the file-monitor objects and parsers associated with the
   * configuration files and performs the initial read of the 'ruleset'
   * property file and "station info" property file.
   * @param ruleSetFileName The name of the rule set file.
   * @param stationInfoFileName The name of the station info file.
   * @param parsingLog If true, the parsing messages will be logged.
   * @return True if the files could be read, otherwise false.
   */
  public boolean readConfigFiles(final String ruleSetFileName,
      final String stationInfoFileName, final boolean parsingLog)
  {
  //create LogFile for parsing messages:
    LogFile parsingLogObj = null;
    if(parsingLog)
    {
      final String nsiParsingFileStr = configFileParsingLogfileProp.stringValue();
      final String bDirPath = baseDirProp.stringValue();
      String nsiParsFilePath;
      nsiParsFilePath = doesFileExist(nsiParsingFileStr,bDirPath,"log");
      if(nsiParsFilePath.equals(""))    //doesn't exist
      {
        nsiParsFilePath = getLogFilePath(nsiParsingFileStr);
      }
      // Levels use the propLogLevel scale in the same order as initGlobalLogObj: file 0 (DEBUG)
      // and console 999 (none). Parsing messages therefore go only to the file.
      parsingLogObj = new LogFile(nsiParsFilePath,0,
                                  999, logFileGmtFlag,
                                                          logFileUseDateInFnameFlag);
      parsingLogObj.setMaxLogFileAge(logFilesMaxAgeDaysProp.intValue());
      // If the file cannot be opened, parsing goes on and the parser is given null instead of a
      // log.
      if(!parsingLogObj.isOpen())
      {  //error opening log file
        log.warning("Server.readConfigFiles:  Unable to open " +
                                                      "\"NSIparsing.log\" log file");
        parsingLogObj = null;
      }
    }

  //create tables for usage levels and status levels:
    uLevelTable = new UsageLevelTable();
    // New tables are made on every call, and both callbacks parse into whichever tables the fields
    // hold at that moment.
    sLevelTable = new StatusLevelTable();
    ruleSetTable = new RuleSetTable();

  //stop ruleset-file monitoring thread if already running:
    if(ruleSetCfgPollingThreadObj != null)
      ruleSetCfgPollingThreadObj.terminate();
  //create file-monitoring polling thread for rule-set file:
    ruleSetCfgPollingThreadObj = new FileMonPollingThread(
        ruleSetFileName,configFilePollingIntervalMSProp.intValue(),
            configFileAccessTimeoutMSProp.intValue(),0,true,
                                                    new FileMonPollingThread.FileDataCallBack()
        {
          // Runs on the polling thread. flagVal false means byteArr holds an error message, not
          // file data. flagVal true with a null array means the file became readable again without
          // changing.
          public void callBackMethod(final boolean flagVal, final byte [] byteArr)
          {
            if(flagVal)
            {  //data successfully read; continue processing
              if(byteArr != null)
              {   //data bytes array returned; parsing enabled
                if(ruleSetParserObj != null)   //parser object instance created
                {  //do re-parsing of modified file data:
                  // The parser is reused and re-pointed at the new bytes. It parses into the same
                  // table objects, so anything holding these tables sees the update.
                  ruleSetParserObj.resetInput(new InputStreamReader(
                                                  new ByteArrayInputStream(byteArr)));
                  //parse data, 'no parsing' message display flag set
                  if(ruleSetParserObj.parseStream(uLevelTable,sLevelTable,
                                              ruleSetTable,helpStrTable,null))
                  {
                    log.info("Server.readConfigFiles:  Update of rule-set file " +
                                "\"" + ruleSetFileName + "\" data processed");
                    // Recomputes the default rule set and the usage-level range. Then it forces a
                    // re-read of the stations file, because that parser was built against
                    // ruleSetTable and uses the default usage level.
                    doPostRuleSetUpdateSetups();
                  //force a re-read of the stations-info file:
                    if (stationInfoPollingThreadObj != null)
                      stationInfoPollingThreadObj.fireForceFileRead();
                  }
                  else
                  {
                    // A failed reparse only logs a warning. The server keeps running with whatever
                    // the tables now hold.
                    log.warning("Server.readConfigFiles:  Error in modified file \"" +
                             ruleSetFileName + "\":" + UtilFns.newline +
                                                    ruleSetParserObj.getErrorMessage());
                  }
                }
                else
                {
                  log.warning("Server.readConfigFiles:  Error reading modified " +
                                            "configuration file \"" + ruleSetFileName +
                                                   "\":  Parser not allocated");
                }
              }
              else
              {  //byte-array is null; no update but fixed earlier error
                log.info("Server.readConfigFiles:  Successfully checked rule-set " +
                                        "file \"" + ruleSetFileName + "\" after access error");
              }
            }
            else
            {  //error reading file; byte-array not used and contains error message
              // On a read error the byte array carries the error text, so it is logged as a
              // string.
              log.warning("Server.readConfigFiles:  Error reading modified " +
                            "configuration file \"" + ruleSetFileName + "\":  " +
                                                           new String(byteArr));
            }
          }
        }
    );

  //read and parse rule-set file:
    byte[] fileDataByteArr;
    try
    {  //read data from file; force fresh read:
      // Forces a fresh read. ERROR_ARRAY is a sentinel checked by identity, not by content.
      fileDataByteArr = ruleSetCfgPollingThreadObj.checkReadFileData(true);
      if(fileDataByteArr == FileMonPollingThread.ERROR_ARRAY ||
                                                        fileDataByteArr == null)
      {  //error reading file data
        log.error("Server.readConfigFiles:  Error reading configuration file \"" +
                        ruleSetFileName + "\":  " +
                        ruleSetCfgPollingThreadObj.getErrorMessageString());
        // Every early return closes the parsing log opened above.
        if (parsingLogObj != null)
          parsingLogObj.close();
        return false;
      }
    }
    catch(Exception ex)
    {  //error reading file data
      log.error("Server.readConfigFiles:  Error reading configuration file \"" +
                    ruleSetFileName + "\":  " + ex);
      if (parsingLogObj != null)
        parsingLogObj.close();
      return false;
    }

         //create parser object:
    ruleSetParserObj = new RuleSetParser(
                              new InputStreamReader(new ByteArrayInputStream(fileDataByteArr)));
    //parse data using parser object obtained earlier
    if(!ruleSetParserObj.parseStream(uLevelTable,sLevelTable,ruleSetTable,
                                            helpStrTable,parsingLogObj))
    {
      log.error("Server.readConfigFiles:  Error in file \"" + ruleSetFileName +
                                                      "\":" + UtilFns.newline +
                                                 ruleSetParserObj.getErrorMessage());
      if (parsingLogObj != null)
        parsingLogObj.close();
      return false;
    }

    // The rule-set file must be handled before the stations file. The stations parser takes
    // ruleSetTable, and getDefaultUsageLevel looks names up in uLevelTable.
    doPostRuleSetUpdateSetups();
    //data processing successful
    log.info("Server.readConfigFiles:  Rule-set file \"" +
             ruleSetFileName + "\" processed");

  //stop stations-file monitoring thread if already running:
    if(stationInfoPollingThreadObj != null)
      stationInfoPollingThreadObj.terminate();
  //create file-monitoring polling thread for stations-info file:
    stationInfoPollingThreadObj = new FileMonPollingThread(
        stationInfoFileName,configFilePollingIntervalMSProp.intValue(),
            configFileAccessTimeoutMSProp.intValue(),0,true,
                                                    new FileMonPollingThread.FileDataCallBack()
        {
          // Same callback protocol as the rule-set monitor. A successful reparse rebuilds the
          // subset table and applies same-status changes right away, since the server is running.
          public void callBackMethod(final boolean flagVal, final byte [] byteArr)
          {
            if(flagVal)
            {  //data successfully read; continue processing
              if(byteArr != null)
              {   //data bytes array returned; parsing enabled
                if(stationInfoParserObj != null)   //parser object instance created
                {  //do re-parsing of modified file data:
                  stationInfoParserObj.resetInput(new InputStreamReader(
                                                  new ByteArrayInputStream(byteArr)));
                  //parse data, 'no parsing' message display flag set
                  if(stationInfoParserObj.parseStream(null,getDefaultUsageLevel()))
                  {
                    log.info("Server.readConfigFiles:  Update of stations-info file \"" +
                                stationInfoFileName + "\" data processed; station count:  " +
                                                           stationsTable.stationCount());
                    // Passing true turns list errors into warnings and starts or stops the
                    // same-status thread at once.
                    doPostReadConfigSetups(true);
                  }
                  else
                  {
                    log.warning("Server.readConfigFiles:  Error in modified file \"" +
                             stationInfoFileName + "\":" + UtilFns.newline +
                                          stationInfoParserObj.getErrorMessage());
                  }
                }
                else
                {
                  log.warning("Server.readConfigFiles:  Error reading modified " +
                                            "configuration file \"" + stationInfoFileName +
                                                   "\":  Parser not allocated");
                }
              }
              else
              {  //byte-array is null; no update but fixed earlier error
                log.info("Server.readConfigFiles:  Successfully checked stations-info " +
                                        "file \"" + stationInfoFileName + "\" after access error");
              }
            }
            else
            {  //error reading file; byte-array not used and contains error message
              log.warning("Server.readConfigFiles:  Error reading modified " +
                            "configuration file \"" + stationInfoFileName + "\":  " +
                                                           new String(byteArr));
            }
          }
        }
    );

  //read and parse stations-info file:
    try
    {  //read data from file; force fresh read:
      fileDataByteArr = stationInfoPollingThreadObj.checkReadFileData(true);
      if(fileDataByteArr == FileMonPollingThread.ERROR_ARRAY ||
                                                        fileDataByteArr == null)
      {  //error reading file data
        log.error("Server.readConfigFiles:  Error reading configuration file \"" +
                        stationInfoFileName + "\":  " +
                        stationInfoPollingThreadObj.getErrorMessageString());
        if (parsingLogObj != null)
          parsingLogObj.close();
        return false;
      }
    }
    catch(Exception ex)
    {  //error reading file data
      log.error("Server.readConfigFiles:  Error reading configuration file \"" +
                              stationInfoFileName + "\":  " + ex);
      if (parsingLogObj != null)
        parsingLogObj.close();
      return false;
    }

         //create parser object:
    stationInfoParserObj = new StationInfoParser(
                              new InputStreamReader(new ByteArrayInputStream(fileDataByteArr)),
                                                                            ruleSetTable);
    // These tables are taken from the parser before parsing because the parser fills them in
    // place. Later reparses update the same objects.
    stationsTable = stationInfoParserObj.getStationsTable();
    groupsTable = stationInfoParserObj.getGroupsTable();
    networksTable = stationInfoParserObj.getNetworksTable();
    // agentsTable is final and reused across reloads. Here it is re-pointed at the current
    // stations table.
    agentsTable.setMainStationsTable(stationsTable);        //set rel. station table ref
    //parse data using parser object obtained earlier
    if(!stationInfoParserObj.parseStream(parsingLogObj,getDefaultUsageLevel()))
    {
      log.error("Server.readConfigFiles:  Error in file \"" + stationInfoFileName +
                                                      "\":" + UtilFns.newline +
                                           stationInfoParserObj.getErrorMessage());
      if (parsingLogObj != null)
        parsingLogObj.close();
      return false;
    }
    //data processing successful
    log.info("Server.readConfigFiles:  Initial stations-info " +
                "file \"" + stationInfoFileName + "\" data processed; station count:  " +
                                                              stationsTable.stationCount());
    // The parsing log only covers the initial parse. Reparses from the callbacks pass null.
    if (parsingLogObj != null)
      parsingLogObj.close();

    // The monitors start only after both initial parses succeed, so no callback runs against
    // half-built tables. On any earlier failure they are created but never started.
    ruleSetCfgPollingThreadObj.start();       //start config monitoring thread
    stationInfoPollingThreadObj.start();      //start stationInfo monitoring thread

    // Returns false if the same-status subset list is invalid, which also fails startup.
    return doPostReadConfigSetups(false);
  }

  /**
   * Performs the post configuration file setups after parsing the rule set file.
   */
  private void doPostRuleSetUpdateSetups()
  {
    // Moves UNKNOWN above all other status levels before anything reads the tables again.
    if(ignoreUnknownFlagProp.booleanValue())  //ignore UNKNOWN status levels
      setupIgnoreUnknownStatusLevel();
  //gather lowest and highest usage levels:
    setHiLoUsageLevs();

    //default rule set object:
    defRuleSetObj = ruleSetTable.get(DEF_RULESET_NAME);
    // With no rule set named DefaultRuleSet, the enumeration of ruleSetTable is consulted instead.
    // With an empty table defRuleSetObj stays null.
    if(defRuleSetObj == null)
    {    //rule set table does not have default rule set by default name;
         // just take the first rule set in the table:
      Object obj;
      for(Enumeration e=ruleSetTable.elements(); e.hasMoreElements();)
      {
        if((obj=e.nextElement()) instanceof RuleSet)  //element is RuleSet obj
          defRuleSetObj = (RuleSet)obj;
        break;
      }
    }
  }

  /**
   * Performs the post configuration file setups after parsing the stations info
   * file.
   * @param serverRunningFlag true if the server is running, otherwise false.
   * @return true if successful; false if the same-status subsets list
   * is invalid.
   */
  private boolean doPostReadConfigSetups(boolean serverRunningFlag)
  {
  //setup Property Table so that the ServerGUIPropertyCtrl
  //and possibly others can create their stuff
    setupSubsetPropTable();

    //if we have a list for sameStatusSets lets use the SubsetPropInfo
    // to mark the appropriate ones and then use the flag for the hash to set
    // the SrvPropInf.checkForSameStatus;
    String str;
    // An empty or missing list changes nothing. This method never clears the same-status flag.
    if((str=sameStatusSubsetsProp.stringValue()) != null && str.length() > 0)
    { //create vector from list
      final Vector vec;
      // quotedStringsToVector returns null when the comma-separated list is malformed.
      if((vec=UtilFns.quotedStringsToVector(str,',',false)) == null)
      {  //illegal format in comma-separated list item
        final String errStr = "Illegal list format in value for \"" +
                                       sameStatusSubsetsProp.getName() +
                                    "\" parameter (" + sameStatusSubsetsProp.stringValue() + ")";
        // While running (reload) this is a warning. At startup it is an error and fails the start.
        if(serverRunningFlag)
          log.warning(errStr);
        else
          log.error(errStr);
        return false;
      }
      for(Enumeration e=vec.elements(); e.hasMoreElements();)
      {   //parse list items
        final Object nameObj;
        final Object tableObj;
        // Names must match the subset table keys exactly (Group, Network, Agent, Performance,
        // Votable). For example "Group,Network" is accepted and "group" is not.
        if(!((tableObj=subsetPropTable.get(nameObj=e.nextElement()))
                                                 instanceof SubsetPropInfo))
        {
          final String errStr = "Invalid item in list for \"" +
                sameStatusSubsetsProp.getName() + "\" parameter (" + nameObj + ")";
          if(serverRunningFlag)
            log.warning(errStr);
          else
            log.error(errStr);
          return false;
        }
        ((SubsetPropInfo)tableObj).setCheckSameStatusFlag(true);
        // After the first true, repeated calls do nothing. At startup the thread is started later
        // by initCORBAservices.
        setSameStatusThreadFlag(true,serverRunningFlag);
      }
    }
    return true;
  }

  /**
   * Initializes the CORBA Services.  If successful it writes the GUIAcceptor
   * reference to an IOR text file so it can be used by the clients.
   * If successful it creates all the local objects needed to receive,
   * send and manage requests.
   * @param args The command line string array.
   * @param daemonFlag whether to print message prompting for terminate, etc.
   * @return True if services are started properly, false otherwise.
   */
  private boolean initCORBAservices(String[] args,final boolean daemonFlag)
  {
    log.debug2("Entered 'initCORBAservices()' method");
    String boaHostStr = "ooc.boa.host";
    String tmpStr;
    log.info("Registering CORBA Services...");
    //first set up Properties structure
    final Properties props = System.getProperties();  //gets Java Props
    // Selects the com.veltania ORB classes through the standard OMG ORB class properties.
    props.setProperty("org.omg.CORBA.ORBClass", "com.veltania.CORBA.ORB");
    props.setProperty("org.omg.CORBA.ORBSingletonClass",
                                                    "com.veltania.CORBA.ORBSingleton");
    //set config file for build
    props.setProperty("ooc.config", getOrbCfgFilePath());
    if(useSepEvtChOrbFlagProp.booleanValue())  //use separate ORB for event-channel
    {
      try
      {  //init ORB and BOA for event-channel; use separate ORB address if given
        // The clone keeps the event-channel host setting out of 'props'. The clone is installed
        // system-wide only until 'props' replaces it below.
        final Properties evtChProps = (Properties)props.clone();
        if((tmpStr=evtChOrbIPAddressProp.stringValue()) !=null && tmpStr.length() > 0)
        {
          evtChProps.setProperty(boaHostStr, tmpStr);  //use given ORB IP address
        }
        else    // no event channel orb address specified
        {
          // With no event-channel address configured, the local host IP is used.
          evtChProps.setProperty(boaHostStr, UtilFns.getLocalHostIP());
        }

        System.setProperties(evtChProps);
        evtChOrbObj = (ORB)org.omg.CORBA.ORB.init(args, evtChProps);
        final BOA evtChBoaObj =
                              (BOA) evtChOrbObj.BOA_init(args, evtChProps);
        evtChBoaObj.init_servers();
        log.debug("evtChORB 'ooc.boa.host' = " +
                                      evtChProps.getProperty(boaHostStr));
      }
      catch(Exception ex)
      {
        log.error("initCORBAservices evtChORB error:  " + ex);
        ex.printStackTrace();
        return false;
      }
    }
    else
    {  //use same orb for all event channels
      evtChOrbObj = null;
    }
  // set host and port for BOA

    if((tmpStr=hostIPAddressProp.stringValue()) != null && tmpStr.length() > 0)
    {
      if(!tmpStr.equals("0.0.0.0"))
      {
        // An address that is not a valid IP address stops startup instead of being ignored.
        if(UtilFns.isIPAddress(tmpStr))
        {
          props.setProperty(boaHostStr, tmpStr);
        }
        else
        {
          log.error("Invalid IP address value (\"" + tmpStr +
              "\") for \"" + hostIPAddressProp.getName() + "\" parameter");
          return false;
        }
      }
    }
    else if((tmpStr=props.getProperty(boaHostStr)) == null ||
                                                      tmpStr.length() <= 0)
    {
      // With no configured address and no existing ooc.boa.host, the local IP is used only if it
      // parses as an IP address. Otherwise the property stays unset.
      if(UtilFns.isIPAddress(tmpStr = UtilFns.getLocalHostIP()))
        props.setProperty(boaHostStr,tmpStr);
    }
    log.debug("Property \"" + boaHostStr + "\" = \"" +
                                props.getProperty(boaHostStr,"(null)") + "\"");
    // Example: the default short 1045 becomes the string "1045".
    props.setProperty("ooc.boa.port",
                                Short.toString(orbPortNumProp.shortValue()));
    // Installs the main properties system-wide, replacing the event-channel clone installed above.
    System.setProperties(props);

    // The station-name enumeration is taken from the table as loaded now and handed to
    // GatherStations once the channels are up.
    final Vector sVec = stationsTable.getKeysVector();
    final Enumeration stationNamesEnum = sVec.elements();
      //hashtable of complete SensorParameters
    Hashtable completeStations;
    try
    {
      log.debug2("Creating CORBA ORB and BOA");
      orb = (ORB) org.omg.CORBA.ORB.init(args, props);
      boa = (BOA) orb.BOA_init(args, props);
      // Without a separate event-channel ORB, all channel lookups below go through the main ORB.
      if(evtChOrbObj == null)     //if no separate event channel orb, use same orb
        evtChOrbObj = orb;

      int errorCount = 0;
      String errorMsgStr = null;
      long currTime;
      long lastRepTime = currTime = System.currentTimeMillis();
      final long startTime = currTime;

      org.omg.CORBA.Object supplierObj;
      org.omg.CORBA.Object dynamicObj;
      org.omg.CORBA.Object staticObj;
      org.omg.CORBA.Object ctaMsgObj;
      org.omg.CORBA.Object ctaResultObj;
      // Retry loop: each pass tries to resolve, narrow and connect all five event channels. Any
      // failure stores a message and starts the next pass, which waits 500 ms first, so attempts
      // run about twice a second until one pass gets through or the abort time is reached.
      while(true)
      {
        // Cleared on every pass so the null checks below only reflect references resolved in this
        // attempt.
        supplierObj = null;
        dynamicObj = null;
        staticObj = null;
        ctaMsgObj = null;
        ctaResultObj = null;

        if(errorMsgStr != null)   // have a error prior?
        {
          // A report is logged at most once per NREADY_REPORT_TIMEMS (10 s). The second test makes
          // sure the last message is still logged once the abort time has passed.
          if((currTime=System.currentTimeMillis()) > lastRepTime+NREADY_REPORT_TIMEMS ||
                  currTime > startTime+NREADY_ABORT_TIMEMS)
          {  //error reporting interval
            // errorCount counts logged reports, not attempts. With a 500 ms retry and a 10 s
            // report interval, each report covers about 20 failed attempts.
            log.error(errorMsgStr + " (count=" + ++errorCount + ")");
            lastRepTime = currTime;
          }
          // Gives up once NREADY_ABORT_TIMEMS (600000 ms, 10 minutes) has passed since the first
          // pass. That is roughly 1200 attempts.
          if(currTime > startTime+NREADY_ABORT_TIMEMS)      //timeout reached
            return(false);
          errorMsgStr = null;      //clear error message
          try
          {
            Thread.sleep(500);        //wait half a second
          }
          catch(InterruptedException ex) {} //continue anyway
        }

        try         //resolve supplier and request reference
        {
          log.debug2(
                   "Resolving initial reference to \"CaRequestEventService\"");
          supplierObj = evtChOrbObj.resolve_initial_references(
                                                    "CaRequestEventService");

          log.debug2(
                   "Resolving initial reference to \"DynAgentEventService\"");
          dynamicObj = evtChOrbObj.resolve_initial_references(
                                                     "DynAgentEventService");

          log.debug2(
                 "Resolving initial reference to \"StatAgentEventService\"");
          staticObj = evtChOrbObj.resolve_initial_references(
                                                     "StatAgentEventService");

          log.debug2("Resolving initial reference to \"CtaMsgEventService\"");
          ctaMsgObj = evtChOrbObj.resolve_initial_references(
                                                          "CtaMsgEventService");

          log.debug2("Resolving initial reference to \"CtaResultEventService\"");
          ctaResultObj = evtChOrbObj.resolve_initial_references(
                                                       "CtaResultEventService");
        }
        catch(Exception ex)
        {
          errorMsgStr =
              "initCORBAservices error:  Unable to resolve event channels; msg: " +
                                                                               ex;
          log.debug2(errorMsgStr);
          log.debug3(UtilFns.getStackTraceString(ex));
          continue;
        }

        if(supplierObj != null && dynamicObj != null &&
                                  staticObj != null && ctaMsgObj != null &&
                                                          ctaResultObj != null)
        {
          final EventChannel supplierE;
          final EventChannel dynamicE;
          final EventChannel staticE;
          final EventChannel ctaMsgE;
          final EventChannel ctaResultE;
          try    //narrow supplier and request references
          {
            log.debug2("Narrowing event-channel object for \"CaRequestEventService\"");
            supplierE = EventChannelHelper.narrow(supplierObj);
            log.debug2("Narrowing event-channel object for \"DynAgentEventService\"");
            dynamicE = EventChannelHelper.narrow(dynamicObj);
            log.debug2("Narrowing event-channel object for \"StatAgentEventService\"");
            staticE = EventChannelHelper.narrow(staticObj);
            log.debug2("Narrowing event-channel object for \"CtaMsgEventService\"");
            ctaMsgE = EventChannelHelper.narrow(ctaMsgObj);
            log.debug2(
                "Narrowing event-channel object for \"CtaResultEventService\"");
            ctaResultE = EventChannelHelper.narrow(ctaResultObj);
          }
          catch(Exception ex)
          {
            errorMsgStr = "initCORBAservices error:  Unable to narrow " +
                        "event channel objects; msg: " + ex;
            log.debug2(errorMsgStr);
            log.debug3(UtilFns.getStackTraceString(ex));
            continue;
          }

          if(supplierE != null && dynamicE != null &&
                                 staticE != null && ctaMsgE != null &&
                                                         ctaResultE != null)
          {
            //get the references from the channels and create admin obj
            final SupplierAdmin supplierAdmin = supplierE.for_suppliers();
            final SupplierAdmin ctaMsgAdmin = ctaMsgE.for_suppliers();

            final ProxyPushConsumer sToCaConsumer;
            final ProxyPushConsumer ctaMsgConsumer;
            sToCaConsumer = supplierAdmin.obtain_push_consumer();
            ctaMsgConsumer = ctaMsgAdmin.obtain_push_consumer();
            // The implementation objects are made before connecting. If a later connect fails, the
            // next pass builds new ones and overwrites these fields.
            spRequest = new S2CA_impl(this,sToCaConsumer);
            ctaMsg = new S2CTA_impl(this,ctaMsgConsumer);
            try    //now connect the consumer to supplier
            {
              log.debug2(
                        "Connecting consumer object for \"CaRequestEventService\"");
              // The push consumer is connected with no supplier callback object.
              sToCaConsumer.connect_push_supplier(null);
              log.debug2(
                        "Connecting consumer object for \"CtaMsgEventService\"");
              ctaMsgConsumer.connect_push_supplier(null);
            }
            catch(Exception ex)
            {
              errorMsgStr = "initCORBAservices error:  " + ex;
              log.debug2(errorMsgStr);
              log.debug3(UtilFns.getStackTraceString(ex));
              continue;
            }

            //get the channels for the data with consumer admin
            final ConsumerAdmin dynamicConsumerAdmin = dynamicE.for_consumers();
            final ConsumerAdmin staticConsumerAdmin = staticE.for_consumers();
            final ConsumerAdmin ctaResultConsumerAdmin = ctaResultE.for_consumers();

            //get the references for the suppliers of data
            final ProxyPushSupplier dynamicSupplier;
            final ProxyPushSupplier staticSupplier;
            final ProxyPushSupplier ctaResultSupplier;
            dynamicSupplier = dynamicConsumerAdmin.obtain_push_supplier();
            staticSupplier = staticConsumerAdmin.obtain_push_supplier();
            ctaResultSupplier = ctaResultConsumerAdmin.obtain_push_supplier();
            //hashtable of complete SensorParameters
            completeStations=new Hashtable();
            //create connection for consumer class
            spReceive = new CA2S_sp_impl(this,staticSupplier,completeStations);
            dpReceive = new CA2S_dp_impl(this,dynamicSupplier);
            ctaResult = new CTA2S_impl(this,ctaResultSupplier);

            try
            {
              //now connect the consumer to supplier
              log.debug2(
                    "Connecting supplier object for \"DynAgentEventService\"");
              dynamicSupplier.connect_push_consumer(dpReceive);
              log.debug2(
                    "Connecting supplier object for \"StatAgentEventService\"");
              staticSupplier.connect_push_consumer(spReceive);
              log.debug2(
                  "Connecting supplier object for \"CtaResultEventService\"");
              ctaResultSupplier.connect_push_consumer(ctaResult);
            }
            catch(Exception ex)
            {
              errorMsgStr = "initCORBAservices error:  " + ex;
              log.debug2(errorMsgStr);
              log.debug3(UtilFns.getStackTraceString(ex));
              //error stops initialization:
              continue;
            }

            //create server implementation objects and activate them
            log.debug2("Creating GUIAcceptor implementation object");
            // The inactivity timeout comes from the property (default 5*60 = 300).
            gAccept = new GUIAcceptor_impl(this,
                                                                      inactivityTimeoutProp.longValue());
            //write the IOR to file
            PrintWriter out;
            try
            {
              log.debug2("Opening GUIAcceptor IOR file for writing");
              // The IOR file name is used exactly as configured. A relative name is taken from the
              // working directory, not from the base directory.
              out = new PrintWriter(new FileOutputStream(
                      guiAcceptorIORFileProp.stringValue()));
              log.debug2("Writing reference to GUIAcceptor IOR file");
              // Clients read this stringified object reference to find the GUI acceptor.
              out.println(orb.object_to_string(gAccept));
              out.flush();
              out.close();
            }
            catch(Exception ex)
            {
              // Failing to write the IOR file ends startup with no retry, even though the
              // event-channel connections are already made.
              log.error(
                "initCORBAservices:  Error creating GUI Acceptor IOR file:  " + ex);
              gAccept = null;     //never connected to the ORB; nothing for shutdown to disconnect
              return(false);
            }

            log.debug2("Starting the GUIAcceptor manager thread");
            // The loop is only left through this break, after every channel is connected and the
            // acceptor thread is running. So completeStations and spReceive are always set when
            // the code below runs.
            gAcceptThread = new Thread(gAccept);
            gAcceptThread.start();
            break;
          }
          else
          {
            errorMsgStr =
                "initCORBAservices error:  Unable to narrow event channel objects; " +
                                                                  "null object(s)";
            log.debug2(errorMsgStr);
            continue;
          }
        }
        else
        {
          errorMsgStr =
              "initCORBAservices error:  Unable to resolve event channels; " +
                                                                 "null object(s)";
          log.debug2(errorMsgStr);
        }
      }
    }
    catch(Exception ex)
    {
      // Exceptions thrown outside the per-step try blocks end startup at once with no retry. This
      // covers ORB/BOA init, for_suppliers, for_consumers and obtain_push_*.
      log.error("initCORBAservices error:  " + ex);
      ex.printStackTrace();
      return(false);
    }
    log.debug2("Starting the gather-stations thread");
    // The gather-stations thread starts only after all channels are connected. It shares
    // completeStations with spReceive.
    gatherStations = new GatherStations(this,spReceive,
        spRequest,stationNamesEnum,completeStations);
    gStationsThread = new Thread(gatherStations);
    gStationsThread.start();
    // Starts the same-status thread if the startup config enabled it. At startup,
    // doPostReadConfigSetups only sets the flag.
    doSameStatusStartStop();     //start or stop same-status thread

    log.debug2("Starting the terminate-message listener");
    // When a TERMINATE_ALL or TERMINATE_SERVER message arrives, the listener acknowledges it,
    // runs shutdown and then exits the JVM.
    tMsgListenerObj = new ServerTerminateListener(this,TERM_ALL_MSG,
        TERM_SERVER_MSG,getOrbCfgFilePath());
    // A failing terminate listener is not fatal. The server keeps running without remote
    // termination and the field stays null.
    if(!tMsgListenerObj.getErrorFlag())
    {  //no error; try connecting to event channel for receiving 'terminate-all' msg
      if(!tMsgListenerObj.connectToEventChannel(evtChOrbObj))
      {  //error connecting
        log.warning("Error connecting terminate-message listener:  " +
                                      tMsgListenerObj.getErrorMessage());
        tMsgListenerObj = null;
      }
    }
    else
    {  //error occurred
      log.warning("Error creating terminate-message listener:  " +
                                              tMsgListenerObj.getErrorMessage());
      tMsgListenerObj = null;
    }

    log.info("Server started successfully");
    // Daemon mode hands control to the BOA with impl_is_ready. Non-daemon mode calls init_servers
    // so main can go on to read console commands.
    if(daemonFlag)      //daemon mode enabled
    {
      boa.impl_is_ready(null);
    }
    else     //regular (non-daemon) mode
    {
      boa.init_servers();
    }
    log.debug2("Exiting 'initCORBAservices()' method");
    return(true);                    //services successfully started
  }

  /**
   * This method sets the unknownStatusTag in the StatusLevelTag class to
   * a new tag value greater than all the other Status Levels.  This allows
   * the server and the clients to ignore the UNKNOWN status levels that
   * are generated by agents which have not received the current rule-set
   * yet.
   */
  private void setupIgnoreUnknownStatusLevel()
  {
    // With no status levels defined, the UNKNOWN tag is left as it is.
    if(sLevelTable.size() > 0)
    {
      final StatusLevelTag tagObj = StatusLevelTag.getUnknownStatusTag();
      // The new UNKNOWN tag keeps its name, color and description but takes one more than the
      // highest value. For example, a max of 3 gives UNKNOWN the value 4.
      final StatusLevelTag newTagObj = new StatusLevelTag(tagObj.getName(),
          sLevelTable.getMaxTagValue()+1,tagObj.getColorRGB(),tagObj.getDescription());
      // This replaces a static tag, so every user of getUnknownStatusTag sees the new value.
      StatusLevelTag.setUnknownStatusTag(newTagObj);
      // Removing by name first leaves the table with a single UNKNOWN entry.
      sLevelTable.remove(newTagObj.getName());
      sLevelTable.add(newTagObj);
    }
  }

  /**
   * Sets the highest and lowest usage level in the fields
   * lowestUseLev and highestUseLev
   */
  private void setHiLoUsageLevs()
  {
    int tmpLev;
    LevelTag lTag;
    Object lTagObj;
    int lowLev = 0;
    int highLev = 0;
    // The first LevelTag seeds both bounds and other element types are skipped. For example,
    // values 2, 5, 1 give low 1 and high 5. An empty table leaves both at 0.
    boolean firstThrough = true;

    for(Enumeration lTagEnum = uLevelTable.elements();
                                          lTagEnum.hasMoreElements();)
    {
      lTagObj = lTagEnum.nextElement();
      if(lTagObj instanceof LevelTag)
      {
        lTag = (LevelTag)lTagObj;
        tmpLev = lTag.getValue();
        if(firstThrough)
        {
          highLev = tmpLev;
          lowLev = tmpLev;
          firstThrough = false;
        }
        if(tmpLev < lowLev)
          lowLev = tmpLev;
        if(tmpLev > highLev)
          highLev = tmpLev;
      }
    }
    lowestUseLev = lowLev;
    highestUseLev = highLev;
  }

  /**
   * Sets up the subset-properties table with the group, network, agent,
   * performance and votable entries.
   */
  private void setupSubsetPropTable()
  {
  //Clear the current entries if any:
    subsetPropTable.clear();
    // groups
    SubsetPropInfo sPInfo = new SubsetPropInfo(GROUP_PROPERTY_STRING,
          (byte)36, groupsTable, null);
         //add item to table:
    subsetPropTable.put(GROUP_PROPERTY_STRING, sPInfo);

    //networks
    sPInfo = new SubsetPropInfo(NETWORK_PROPERTY_STRING,
        (byte)36, networksTable, null);
         //add item to table:
    subsetPropTable.put(NETWORK_PROPERTY_STRING, sPInfo);

    //agent only subsets
    final SubsetPropInfo.AgentStationsUpdater agStationsUpdater;
    // The whole table is cleared and refilled on every stations reload, in FIFO order Group,
    // Network, Agent, Performance, Votable. Same-status flags set on the old entries are lost and
    // must be set again, which doPostReadConfigSetups does right after. Only the Agent entry gets
    // an updater object. Performance and Votable are built from the current stations table and
    // status levels, so both files must already be parsed.
    agStationsUpdater = new SubsetPropInfo.AgentStationsUpdater();
    sPInfo = new SubsetPropInfo(AGENT_PROPERTY_STRING,
                                         (byte)100,
                                                agentsTable, agStationsUpdater);
         //add item to table:
    subsetPropTable.put(AGENT_PROPERTY_STRING, sPInfo);

    //performance
    sPInfo = new SubsetPropInfo(PERFORMANCE_PROPERTY_STRING,
                                          (byte)-92,
                                               new PerformanceGroupTable(stationsTable,
                                                                             sLevelTable.elements()),
                                                                      null);
         //add item to table:
    subsetPropTable.put(PERFORMANCE_PROPERTY_STRING,sPInfo);

    //votable
    sPInfo = new SubsetPropInfo(VOTABLE_PROPERTY_STRING,
                                          (byte)-92,
                                                new VotableGroupTable(stationsTable,
                                                      sLevelTable.elements()), null);
       //add item to table:
    subsetPropTable.put(VOTABLE_PROPERTY_STRING,sPInfo);
   }

  /**
   * Sets the same-status-checking thread on or off.
   * @param flgVal true to turn on same-status-checking
   * thread; false to turn off.
   * @param performNowFlag true to start or stop same-status thread
   * now; false to just set the value of the thread-enabled flag.
   */
  private void setSameStatusThreadFlag(final boolean flgVal,
                                                      final boolean performNowFlag)
  {
    // Nothing happens when the value does not change, so repeated enable calls never restart a
    // running thread.
    if(flgVal != sameStatusThreadFlag)
    {  //same-status thread status has changed; perform it now (if enabled)
      sameStatusThreadFlag = flgVal;
      // With performNowFlag false only the flag is stored. doSameStatusStartStop must be called
      // later to act on it.
      if(performNowFlag)
        doSameStatusStartStop();     //start or stop same-status thread
    }
  }

  /**
   * Performs the start or stop of the same-status-checking
   * thread depending on the current thread-enabled flag.
   */
  private void doSameStatusStartStop()
  {
    // When enabled, any live thread is terminated and a new one is started. The period is
    // seconds*1000, so the default of 2 gives 2000 ms.
    if(sameStatusThreadFlag)
    {    //same-stations-status thread enabled
      if(sameStatusThreadObj != null)     //if thread running, terminate it
      {
        if(sameStatusThreadObj.isAlive())
          sameStatusThreadObj.terminate();
      }
         //create and start same-status thread with given period (in ms):
      log.debug2("Starting the same-stations-status thread");
      sameStatusThreadObj = new SameStatusThread(
          this,sameStatusPollDelayProp.intValue()*1000);
      sameStatusThreadObj.start();
    }
    else
    {    //same-status thread not enabled
      // When disabled, the thread object is terminated and dropped. A later enable creates a new
      // one.
      if(sameStatusThreadObj != null)
      {  //thread object exists
        sameStatusThreadObj.terminate();
        sameStatusThreadObj = null;
      }
    }
  }

  /**
   * Closes the global log file and the console redirect stream if they are open.
   */
  private void closeLogFiles()
  {
    if(log != null)
    {
      if(log.isOpen())
        log.close();    //close global log file if open
    }
         //if console output was redirected, close output stream:
    if(consoleRedirectStream != null)
    {
      consoleRedirectStream.println("Console output redirect " +
                                "file for NSI Server closed " +
                 UtilFns.timeMillisToString(System.currentTimeMillis()));
      consoleRedirectStream.close();
      consoleRedirectStream = null;
    }
  }

  /**
   * Shuts down the server threads, CORBA connections and log files.
   */
  final void shutdown()
  {
    // Set first so threads polling getServerTerminatingFlag see termination before their resources
    // are torn down.
    serverTerminatingFlag = true;
    // The config monitors stop first so no reload runs during teardown.
    if (stationInfoPollingThreadObj != null)
    {
      stationInfoPollingThreadObj.terminate();
      stationInfoPollingThreadObj = null;
    }
    if (ruleSetCfgPollingThreadObj != null)
    {
      ruleSetCfgPollingThreadObj.terminate();
      ruleSetCfgPollingThreadObj = null;
    }
    if (sameStatusThreadObj != null)
    {
      sameStatusThreadObj.terminate();
      sameStatusThreadObj = null;
    }
    if(gatherStations != null)
    {
      // Ask the thread to stop, then interrupt it and wait at most 1 s. It may still be alive
      // afterwards.
      gatherStations.terminateThread();
    }
    if(gStationsThread != null)
    {
      if(gStationsThread.isAlive())
      {
        gStationsThread.interrupt();
        try
        {
          gStationsThread.join(1000);
        }
        catch(InterruptedException ie) {}
      }
    }
    gStationsThread = null;
    gatherStations = null;
    if(gAccept != null)
    {
      // The acceptor thread gets the same stop, interrupt and 1 s join. Its servant is
      // disconnected from the ORB whether or not the thread was still alive.
      gAccept.terminateThread();
    }
    if(gAcceptThread != null)
    {
      if(gAcceptThread.isAlive())
      {
        gAcceptThread.interrupt();
        try
        {
          gAcceptThread.join(1000);
        }
        catch(InterruptedException ie) {}
        orb.disconnect(gAccept);	
        gAcceptThread = null;
        gAccept = null;
      }
    }
    if(gAccept != null)
    {
      orb.disconnect(gAccept);	
    }

    gAcceptThread = null;
    gAccept = null;

    //Shutdown helper threads for parameter-history tables:
    ParamHistoryTable.terminateArchiveWorkerThreads();

    //loop through hashtable listing ctrl threads and tell them to terminate
    final Enumeration msgManThreadsEnum = ctaMsgManHash.elements();
    // Each CTA_Msg_Manager is told to stop. The hash itself is not cleared.
    Object msgManThreadObj;
    CTA_Msg_Manager msgManThread;
    while(msgManThreadsEnum.hasMoreElements())   //for each entry in hash
    {
      if((msgManThreadObj=msgManThreadsEnum.nextElement()) instanceof
                                                            CTA_Msg_Manager)
      {    //reference popped off hash is for a CTA_Msg_Manager
        msgManThread = (CTA_Msg_Manager)msgManThreadObj;
               //tell thread to stop:
        msgManThread.terminateThread("Terminating Thread.");
      }
    }	

    // The CORBA consumers and suppliers are disconnected only after the worker threads that use
    // them have been stopped.
    if(dpReceive != null)
    {
      dpReceive.disconnect_push_consumer();
      dpReceive = null;
    }
    if(spReceive != null)
    {
      spReceive.disconnect_push_consumer();
      spReceive = null;
    }
    if(spRequest != null)
    {
      spRequest.disconnect_push_supplier();
      spRequest = null;
    }
    if(ctaMsg != null)
    {
      ctaMsg.disconnect_push_supplier();
      ctaMsg = null;
    }
    if(ctaResult != null)
    {
      ctaResult.disconnect_push_consumer();
      ctaResult = null;
    }

  //stop station-levels cache purge thread:
    if(isStationLevelsCacheEnabled() && stationsTable != null)
      stationsTable.stopLevelsCachesPurgeThread();

    if(memoryInfoLoggerObj != null)      //memory info logger object created
      memoryInfoLoggerObj.terminate();
    if(memoryLogFileObj != null)
      memoryLogFileObj.close();
    if(threadLoggerObj != null)
      threadLoggerObj.terminate();

    // The log files are closed last so every step above can still log.
    closeLogFiles();    //close log files

    try
    {
      // Pauses 500 ms before returning. In the terminate paths System.exit follows right after.
      Thread.sleep(500);
    }
    catch(InterruptedException ex) {}
  }

  /**
   * Gets the ORB.
   * @return The ORB for this Server.
   */
  public ORB getORB()
  {
    return orb;
  }

  /**
   * Gets the ORB used for event channels.
   * @return The 'ORB' object for event channels.
   */
  public ORB getEvtChORB()
  {
    return(evtChOrbObj);
  }

  /**
   * Gets the station information parser object for this application.
   * @return The station information parser object for this application.
   */
  public StationInfoParser getStationInfoParser()
  {
    return stationInfoParserObj;
  }

  /**
   * Gets the groups table.
   * @return The groups table.
   */
  public GroupTable getGroupsTable()
  {
    return groupsTable;
  }

  /**
   * Gets the networks table.
   * @return The networks table.
   */
  public GroupTable getNetworksTable()
  {
    return networksTable;
  }

  /**
   * Gets the agents table.
   * @return The agents table.
   */
  public GroupTable getAgentsTable()
  {
    return agentsTable;
  }

  /**
   * Gets the subset properties table.
   * @return The subset properties table.
   */
  public FifoHashtable getSubsetPropTable()
  {
    return subsetPropTable;
  }

  /**
   * Gets the same-status-checking thread flag.
   * @return The same-status-checking thread flag.
   */
  public boolean getSameStatusThreadFlag()
  {
    return(sameStatusThreadFlag);
  }

  /**
   * Gets the stations table.
   * @return The stations table.
   */
  public StationTable getStationsTable()
  {
    return(stationsTable);
  }

  /**
   * Gets the usage levels table.
   * @return The usage levels table
   */
  public UsageLevelTable getUsageLevelTable()
  {
    return(uLevelTable);
  }

  /**
   * Gets the status levels table.
   * @return The status levels table.
   */
  public StatusLevelTable getStatusLevelTable()
  {
    return(sLevelTable);
  }

  /**
   * Gets the rule sets table.
   * @return The rule sets table.
   */
  public RuleSetTable getRuleSetTable()
  {
    return(ruleSetTable);
  }

  /**
   * Gets the default RuleSet object found in the ruleset.ini file.
   * @return The default RuleSet object found in the ruleset.ini file.
   */
  public RuleSet getDefRuleSetObj()
  {
    return(defRuleSetObj);
  }

  /**
   * Gets the LogFile object.
   * @return The LogFile object for error/debug output.
   */
  public LogFile getLogFileObj()
  {
    return(log);
  }

  /**
   * Gets the default usage level text.
   * @return The default usage level text.
   */
  public String getDefaultUsageLevelText()
  {
    return(defaultUsageLevelProp.stringValue());
  }

  /**
   * Gets the default usage level object.
   * @return The default usage level object, or null if there is a problem.
   */
  public UsageLevelTag getDefaultUsageLevel()
  {
    try
    {
      final String defaultUsageLevelText = getDefaultUsageLevelText();
      // An empty setting means no default usage level.
      if(defaultUsageLevelText.length() <= 0)
        return(null);
      UsageLevelTag uLev;

      // Looked up by name first, then by numeric value. For example "3" finds the tag whose value
      // is 3.
      uLev = uLevelTable.get(defaultUsageLevelText);

      if(uLev == UsageLevelTag.getUndefinedUsageTag())  //no such tag found
      {
        // Non-numeric names that matched no tag throw here, and the catch below turns that into
        // null. A null uLevelTable before config loading gives null the same way.
        int lev = Integer.parseInt(defaultUsageLevelText);
        uLev = uLevelTable.get(lev);
      }
      if(uLev == UsageLevelTag.getUndefinedUsageTag())  //no such tag found
        return(null);
      return(uLev);
    }
    catch(Exception ex)
    {
      return(null);
    }
  }

  /**
   * Gets the lowest usage level value.
   * @return The lowest usage level value.
   */
  public int getLowestUsageLev()
  {
    return(lowestUseLev);
  }

  /**
   * Gets the highest usage level value.
   * @return The highest usage level value.
   */
  public int getHighestUsageLev()
  {
    return(highestUseLev);
  }

  /**
   * Gets the S2CTA_impl CORBA connection.
   * @return The S2CTA_impl CORBA connection.
   */
  public S2CTA_impl getCTARequestObj()
  {
    return ctaMsg;
  }

  /**
   * Gets the static-parameters nap value.
   * @return The staticParamsNap value.
   */
  public int getSPNapLength()
  {
    return(staticParamsNapProp.intValue());
  }

  /**
   * Gets the gatherSPTimeout value.
   * @return The gatherSPTimeout value.
   */
  public int gatherSPTimeout()
  {
    return(gatherSPTimeoutProp.intValue());
  }

  /**
   * Gets the history timespan length (in seconds).
   * @return The history timespan length (in seconds).
   */
  public long getHistoryLengthSeconds()
  {
    // Hours to seconds, rounded. 4.0 gives 14400 and 1.5 gives 5400. main keeps the hours within 0
    // to 32767.
    return((long)(historyLengthHoursProp.doubleValue()*3600.+0.5));
  }

  /**
   * Gets flag indicating whether to load dynamic parameters from archive.
   * @return Flag indicating whether to load dynamic parameters from archive.
   */
  public boolean getLoadDynParamsFromArchiveFlag()
  {
    return(loadDynParamsFromArchiveFlagProp.booleanValue());
  }

  /**
   * Gets the maximum time span for loading dynamic parameters from archive (in seconds).
   * @return The maximum time span for loading dynamic parameters from archive (in seconds).
   */
  public long getMaxDynParamsFromArchiveSeconds()
  {
    // 24.0 gives 86400. A result of 0 makes main load the archive with no lower time limit.
    return((long)(maxDynParamsFromArchiveHoursProp.doubleValue()*3600.+0.5));
  }

  /**
   * Gets the time span for station-levels caches (in seconds).
   * @return The time span for station-levels caches (in seconds).
   */
  public long getStationLevelsCacheSeconds()
  {
    // For example 0.25 h gives 900 s.
    return((long)(stationLevelsCacheHoursProp.doubleValue()*3600.+0.5));
  }

  /**
   * Queries whether station-levels caches are enabled.
   * @return true if station-levels caches are enabled; false if not.
   */
  public boolean isStationLevelsCacheEnabled()
  {
    // 0 disables the caches. main rejects negative values.
    return(stationLevelsCacheHoursProp.doubleValue() > 0.0);
  }

  /**
   * Gets the general help string.
   * @return The general help string.
   */
  public String getGeneralHelpString()
  {
    // Never returns null, so callers can use the result directly.
    final String tmpStr = generalHelpStringProp.stringValue();
    if(tmpStr == null)
      return("");
    return(tmpStr);
  }

  /**
   * Gets the Server name.
   * @return The Server name, or empty if none given.
   */
  public String getServerName()
  {
    final String tmpStr = serverNameProp.stringValue();
    if(tmpStr == null)
      return("");
    return(tmpStr);
  }

  /**
   * Checks the flag to see if we are running in no dynamic stations mode
   * @return True if no dynamic stations mode is on, otherwise returns false
   */
  public boolean getNoDynStationsFlag()
  {
    return(noDynStationsFlagProp.booleanValue());
  }

  /**
   * Requests the static parameters for the given station.
   * @param stationName The name of the station to get from the agent.
   * @return true if the request is accepted, otherwise false.
   */
  public boolean requestStationSPs(String stationName)
  {
    try
    {
      // Before initCORBAservices there is no request channel, so requests are refused.
      if(spRequest == null)
        return(false);
      return(spRequest.getStation(stationName));
    }
    catch(Exception ex)
    {
      // Any exception is logged through the global log and reported as a refused request.
      LogFile.getGlobalLogObj().warning("problem with Server.requestStationSPs for Station " +
                                        stationName);
      LogFile.getGlobalLogObj().warning(UtilFns.getStackTraceString(ex));
      LogFile.getGlobalLogObj().warning("continuing anyway");
    }
    return(false);
  }

  /**
   * Gets the Server Terminating Flag
   * @return True if the server is terminating, otherwise returns false
   */
  public boolean getServerTerminatingFlag()
  {
    return(serverTerminatingFlag);
  }

  /**
   * Stores the newly created controller thread that is listening
   * for messages for the specific station to control its agent's
   * parameters.  This controller thread is used to send messages
   * from the GUI_Client to the Agent for controling the agent/
   * station.
   * @param stationName The name of the station associated with the agent to
   * control.
   * @param ctrlThread The control thread for the station.
   */
  public void addStationCtrlThread(String stationName,
      CTA_Msg_Manager ctrlThread)
  {
    log.debug(
        "Server.addStationCtrlThread:  New cta_msg_manager added to hash.");
    // An existing manager for the same station is replaced without being terminated. Null names or
    // threads throw, as Hashtable allows no nulls.
    ctaMsgManHash.put(stationName,ctrlThread);
  }

  /**
   * Gets the enumeration of control threads.
   * @return The enumeration of currently existing controller threads for the
   * agents that have been requested.
   */
  public Enumeration getStationCtrlThreadsEnum()
  {
    // This enumerates the live table values, not a copy.
    return(ctaMsgManHash.elements());
  }

  /**
   * Gets the control thread for a station.
   * @param stationName The station name by which to fetch the control thread.
   * @return The station control thread.
   */
  public CTA_Msg_Manager getStationCtrlThread(String stationName)
  {
    final Object obj;
    // Returns null for unknown names.
    return(((obj=ctaMsgManHash.get(stationName)) != null &&
                              obj instanceof CTA_Msg_Manager)?(CTA_Msg_Manager)obj : null);
  }

  /**
   * Deletes the station control thread for the station specified.
   * @param ctrledStationName The name of the station controlled.
   * @return The station control thread, or null if not found.
   */
  public CTA_Msg_Manager deleteStationCtrlThread(String ctrledStationName)
  {
    final Object obj;
    return(((obj=ctaMsgManHash.remove(ctrledStationName)) != null
                                    && obj instanceof CTA_Msg_Manager)?(CTA_Msg_Manager)obj : null);
  }

  /**
   * Gets the full path to the ORB config file.
   * @return the full path to the ORBacus configuration file used by the Server.
   */
  public String getOrbCfgFilePath()
  {
    // After main resolves it, this is the path found under the base directory. If -ORBconfig is on
    // the command line, it is the value as configured.
    return(orbAcusConfFileProp.stringValue());
  }

  /**
   * Gets the Server start-time as a string.
   * @return The Server start-time as a string.
   */
  public String getServerStartTimeString()
  {
    return(serverStartTimeString);
  }

  /**
   * Gets the help string for the specified parameter from
   * the server.  The string may be null if it is not found.
   * @param paramName The parameter name for which to fetch help.
   * @return The help String.
   */
  public String getParamHelpString(String paramName)
  {
    final Object obj;
    return(((obj=helpStrTable.get(paramName)) instanceof String)?(String)obj : null);
  }

  /**
   * Gets the version of the program we are running.
   * @return The version of the program we are running.
   */
  public static String getVersion()
  {
    // Before the constructor runs, for example with --version, this uses the default program name.
    return(programName + " Server, Version " + VERSION_STRING);
  }

  /**
   * Gets the Archive Directory Name
   * @return The Archive Directory Name
   */
  public String getArchiveDirectoryName()
  {
    final String archiveDirectoryName = archiveDirectoryNameProp.stringValue();
    // Relative names are joined without a separator, so this relies on baseDir ending in "/". The
    // default "history" with base "../" gives "../history".
    if(archiveDirectoryName.startsWith("/"))
    {  //path already absolute
      return(archiveDirectoryName);
    }

    return(baseDirProp.stringValue() + archiveDirectoryNameProp.stringValue());
  }

  /**
   * Gets the Keep Archive Files Open Flag
   * @return The Keep Archive Files Open Flag
   */
  public boolean getKeepArchiveFilesOpenFlag()
  {
    return(keepArchiveFilesOpenFlagProp.booleanValue());
  }

  /**
   * Gets the Archive Non-Voting Parameters Flag
   * @return The Archive Non-Voting Parameters Flag
   */
  public boolean getArchiveNonVotingParamsFlag()
  {
    return(archiveNonVotingParamsFlagProp.booleanValue());
  }

  /**
   * Gets the Archive Poll Time
   * @return The Archive Poll Time (in milliseconds)
   */
  public long getArchivePollTime()
  {
    // Seconds to milliseconds, so 5 gives 5000. The default 0 stays 0.
    return(archivePollTimeProp.longValue() * 1000L);
  }

  /**
   * Converts a property's log-level string value to a LogFile log-level value.
   * @param tmpProp the property to get the level value from.
   * @return The LogFile log-level value.
   */
  public static int propLogLevel(final CfgPropItem tmpProp)
  {
    // Matching is case-sensitive. The scale runs -999 (all), 0 DEBUG, 1 INFO, 2 WARNING, 3 ERROR,
    // 999 (none). Any other text, such as "warning", maps to 3.
    final String tmpPropLev = tmpProp.stringValue();
    if(tmpPropLev.equals("NO_MSGS"))
      return(999);
    else if(tmpPropLev.equals("INFO"))
      return(1);
    else if(tmpPropLev.equals("WARNING"))
      return(2);
    else if(tmpPropLev.equals("ERROR"))
      return(3);
    else if(tmpPropLev.equals("DEBUG"))
      return(0);
    else if(tmpPropLev.equals("ALL_MSGS"))
      return(-999);
    else    //value not recognized
      return(3);
  }

  /**
   * This method checks to see if a file exists.
   * @param fileName The name of the file to be checked.
   * @return a String of the filename with the correct path if found. If file
   * is not found an empty string is the result.
   */
  public static String doesFileExist(final String fileName)
  {
    FileInputStream fInstream;
    try
    {
      // Existence is tested by opening the file for reading. Unreadable files and directories
      // count as missing and give "".
      fInstream = new FileInputStream(fileName);
      try
      {
        fInstream.close();
      }
      catch(IOException ioe) {} //handles closing strams
      return(fileName);
    }
    catch(FileNotFoundException fnfe) {} //we can ignore since we have other checks
    return("");
  }

  /**
   * This method checks to see if a file exists.
   * @param fileName The name of the file to be checked.
   * @param baseDir String representation of base directory for program.
   * @param specialDir The name of special sub-directory for certain file
   * types:  "bin" = directory for executables; "class" = directory for
   * classes; "conf" = directory for configuration files; "log" = directory
   * for log files.
   * @return a String of the filename with the correct path if found. If file
   * is not found an empty string is the result.
   */
  private static String doesFileExist(String fileName,final String baseDir,
                                                                   final String specialDir)
  {
    FileInputStream fInstream;
    // An absolute name is returned unchanged only if it can be opened.
    if(fileName.startsWith("/"))
    {  //path already absolute
      try
      {
        fInstream = new FileInputStream(fileName);
        try
        {
          fInstream.close();
        }
        catch(IOException ioe) {} //handles closing stream
      }
      catch(FileNotFoundException fnfe)
      {    //we can ignore since we have other checks
        return("");
      }
    }
    else
    {  //file-path not absolute
      try
      {
        // A relative name is tried against the working directory first and returned unchanged if
        // found there.
        fInstream = new FileInputStream(fileName);
        try
        {
          fInstream.close();
        }
        catch(IOException ioe) {} //handles closing stream
      }
      catch(FileNotFoundException fnfe)
      {    //not found directly; check under base directory
        // A slash is added if missing. For example "ruleset.ini", base ".." and "conf" give
        // "../conf/ruleset.ini".
        String basePathStr = baseDir;
        if(!basePathStr.endsWith("/"))
          basePathStr += "/";
        try
        {
          // Any specialDir other than bin, class, conf or log gives "".
          if(specialDir.equals("bin"))
            fInstream = new FileInputStream(basePathStr + BIN_DIRECTORY + fileName);
          else if(specialDir.equals("class"))
            fInstream = new FileInputStream(basePathStr + CLASS_DIRECTORY + fileName);
          else if(specialDir.equals("conf"))
            fInstream = new FileInputStream(basePathStr + CONF_DIRECTORY + fileName);
          else if(specialDir.equals("log"))
            fInstream = new FileInputStream(basePathStr + LOG_DIRECTORY + fileName);
          else  //unknown type of special directory
            return("");
          try
          {
            fInstream.close();
          }
          catch(IOException ioe) {}     //handles closing stream
          if(specialDir.equals("bin"))
            fileName = basePathStr + BIN_DIRECTORY + fileName;
          else if(specialDir.equals("class"))
            fileName = basePathStr + CLASS_DIRECTORY + fileName;
          else if(specialDir.equals("conf"))
            fileName = basePathStr + CONF_DIRECTORY + fileName;
          else    // (specialDir.equals("log"))
            fileName = basePathStr + LOG_DIRECTORY + fileName;
        }
        catch(FileNotFoundException fnfe2)
        {        //we can ignore since we have other checks
          return("");
        }
      }
    }
    return(fileName);
  }

  /**
   * Searches the command line for arguments to set the properties and then
   * runs the program as defined.
   * @param args The command line arguments.
   */
  public static void main(String[] args)
  {
    FileInputStream fin;

    boolean orbConfigParamOnCLI = false;   // search args for -ORBconfig
    // The first pass only reads -c, -b and -v so the conf file can be found. Everything else is
    // applied in the second pass, after the conf file loads, so the command line wins.
    for(int i=0; i < args.length; i++)
    {  //loop through command line arguments
           // check for config-file and base-directory command line arguments:
      if(args[i].equals("-c") ||
                                args[i].equals("--configFile"))
      {
        nsiConfFileProp.setValue(args[i+1]);
        nsiConfFileProp.setLoadedFlag(true);
        i++;
      }
      else if(args[i].equals("-b") ||
                                args[i].equals("--baseDir"))
      {
        // -b is applied in both passes. The first locates the conf file and the second overrides
        // any baseDir set inside it.
        baseDirProp.setValue(args[i+1]);
        baseDirProp.setLoadedFlag(true);
        i++;
      }
      else if(args[i].equals("-v") ||
                                args[i].equals("--version"))
      {
        // The conf file is not loaded yet, so this prints the default program name.
        System.out.println(getVersion());
        System.exit(0);
      }
    }
    // The conf file is looked up as absolute, then in the working directory, then under
    // baseDir/conf/.
    final String nsiConfPath =
                       doesFileExist(nsiConfFileProp.stringValue(),
                                   baseDirProp.stringValue(),"conf");
    // This stays true when no conf file exists, so defaults are used. It turns false only when
    // loading reports an error.
    boolean confFileFlag = true;
    if(nsiConfPath.equals(""))
    {  //NSI.conf is not found
      System.out.println("Warning:  No NSI.conf file found.  " +
          "Using parameter defaults and command line switches.");
    }
    else    //NSI.conf parameters file exists
    {
      try
      {    //read parameters into java-properties list
        fin = new FileInputStream(nsiConfPath);
        confFileFlag = cfgProps.load(fin);
        try
        {
          fin.close();
        }
        catch(IOException ioe) {} //handles closing strams
      }
      catch(FileNotFoundException fnfe)
      {    //we can ignore since we have other checks
        System.out.println("Warning:  No NSI.conf file found.  " +
                                "Using Parameter defaults and command line switches.");
      }
    }
    fin = null;    //clear current reference to file-input-stream object

    // search command line for double dash or single dash as the prefix
    for(int i=0; i<args.length; i++)
    {
      if(args[i].equals("-b") ||
                                args[i].equals("--baseDir"))
      {
        baseDirProp.setValue(args[i+1]);
        baseDirProp.setLoadedFlag(true);
        i++;
      }
      else if(args[i].equals("-s") ||
                                args[i].equals("--staticParamsNap"))
      {
        try
        {
          // On a bad number a message is printed and the earlier value is kept. The value token is
          // still skipped.
          staticParamsNapProp.setValue(new Integer(args[i+1]));
          staticParamsNapProp.setLoadedFlag(true);
        }
        catch(NumberFormatException nfe)
        {
          if(args[i].equals("-s"))
            System.err.println("Bad value with parameter '-s'.  Must be an integer.");
          else
            System.err.println("Bad value with parameter '--staticParamsNap'.  Must be an integer.");
        }
        i++;
      }
      else if(args[i].equals("-g") ||
                                args[i].equals("--gatherSPTimeout"))
      {
        try
        {
          gatherSPTimeoutProp.setValue(new Integer(args[i+1]));
          gatherSPTimeoutProp.setLoadedFlag(true);
        }
        catch(NumberFormatException nfe)
        {
          if(args[i].equals("-g"))
            System.err.println("Bad value with parameter '-g'.  Must be an integer.");
          else
            System.err.println(
                          "Bad value with parameter '--gatherSPTimeout'.  Must be an integer.");
        }
        i++;
      }
      else if(args[i].equals("-i") ||
                                args[i].equals("--inactivityTimeout"))
      {
        try
        {
          inactivityTimeoutProp.setValue(new Integer(args[i+1]));
          inactivityTimeoutProp.setLoadedFlag(true);
        }
        catch(NumberFormatException nfe)
        {
          if(args[i].equals("-i"))
            System.err.println("Bad value with parameter '-i'.  Must be an integer.");
          else
            System.err.println("Bad value with parameter '--inactivityTimeout'.  Must be an integer.");
        }
        i++;
      }
      else if(args[i].equals("-y") ||
                                args[i].equals("--historyLengthHours"))
      {
        try
        {
          historyLengthHoursProp.setValue(new Double(args[i+1]));
          historyLengthHoursProp.setLoadedFlag(true);
        }
        catch(NumberFormatException nfe)
        {
              System.err.println("Bad value with parameter '" +
                                      args[i] + "'");
        }
        i++;
      }
      else if(args[i].equals("-a") ||
                                args[i].equals("--hardHistoryFlag"))
      {
        // Flag options take no value, so the index is not advanced.
        hardHistoryFlagProp.setValue(true);
        hardHistoryFlagProp.setLoadedFlag(true);
      }
      else if(args[i].equals("-r") ||
                                args[i].equals("--consoleRedirectFileName"))
      {
        consoleRedirectFileNameProp.setValue(args[i+1]);
        consoleRedirectFileNameProp.setLoadedFlag(true);
        i++;
      }
      else if(args[i].equals("-l") ||
                                args[i].equals("--globalLogFileName"))
      {
        globalLogFileNameProp.setValue(args[i+1]);
        globalLogFileNameProp.setLoadedFlag(true);
        i++;
      }
      else if(args[i].equals("--logFilesMaxAgeDays"))
      {
        try
        {
          logFilesMaxAgeDaysProp.setValue(new Integer(args[i+1]));
          logFilesMaxAgeDaysProp.setLoadedFlag(true);
        }
        catch(NumberFormatException ex)
        {
          System.err.println("Bad value with parameter '--logFilesMaxAgeDays'.  Must be an integer.");
        }
      }
      else if(args[i].equals("-L") ||
                                args[i].equals("--logfileLogLevel"))
      {
        logfileLogLevelProp.setValue(args[i+1]);
        logfileLogLevelProp.setLoadedFlag(true);
        i++;
      }
      else if(args[i].equals("-C") ||
                                args[i].equals("--consoleLogLevel"))
      {
        consoleLogLevelProp.setValue(args[i+1]);
        consoleLogLevelProp.setLoadedFlag(true);
        i++;
      }
      else if(args[i].equals("-p") ||
                                args[i].equals("--configFileParsingLogFlag"))
      {
        configFileParsingLogFlagProp.setValue(true);
        configFileParsingLogFlagProp.setLoadedFlag(true);
      }
      else if(args[i].equals("-P") ||
                                args[i].equals("--configFileParsingLogfile"))
      {
        configFileParsingLogfileProp.setValue(args[i+1]);
        configFileParsingLogfileProp.setLoadedFlag(true);
      }
      else if(args[i].equals("--configFilePollingIntervalMS"))
      {
        try
        {
          configFilePollingIntervalMSProp.setValue(
                               Integer.parseInt(args[i+1]));
          configFilePollingIntervalMSProp.setLoadedFlag(true);
        }
        catch(NumberFormatException nfe)
        {
          System.err.println("Bad value with parameter '" +
                                        args[i] + "'");
        }
        i++;
      }
      else if(args[i].equals("--configFileAccessTimeoutMS"))
      {
        try
        {
          configFileAccessTimeoutMSProp.setValue(
                               Integer.parseInt(args[i+1]));
          configFileAccessTimeoutMSProp.setLoadedFlag(true);
        }
        catch(NumberFormatException nfe)
        {
          System.err.println("Bad value with parameter '" +
                                        args[i] + "'");
        }
        i++;
      }
      else if(args[i].equals("-d") ||
                                args[i].equals("--daemon"))
      {
        daemonMode.setValue(true);
        daemonMode.setLoadedFlag(true);
      }
      else if(args[i].equals("-R") ||
                                args[i].equals("--rulesetFileName"))
      {
        rulesetFileNameProp.setValue(args[i+1]);
        rulesetFileNameProp.setLoadedFlag(true);
        i++;
      }
      else if(args[i].equals("-S") ||
                                args[i].equals("--stationsFileName"))
      {
        stationsFileNameProp.setValue(args[i+1]);
        stationsFileNameProp.setLoadedFlag(true);
        i++;
      }
      else if(args[i].equals("-G") ||
                                args[i].equals("--guiAcceptorIORFile"))
      {
        guiAcceptorIORFileProp.setValue(args[i+1]);
        guiAcceptorIORFileProp.setLoadedFlag(true);
        i++;
      }
      else if(args[i].equals("-n") ||
                                args[i].equals("--serverName"))
      {
        serverNameProp.setValue(args[i+1]);
        serverNameProp.setLoadedFlag(true);
        i++;
      }
      else if(args[i].equals("-D") ||
                                args[i].equals("--noDynStationsFlag"))
      {
        noDynStationsFlagProp.setValue(true);
        noDynStationsFlagProp.setLoadedFlag(true);
      }
      else if(args[i].equals("-H") ||
                                args[i].equals("--generalHelpString"))
      {
        generalHelpStringProp.setValue(args[i+1]);
        generalHelpStringProp.setLoadedFlag(true);
        i++;
      }
      else if(args[i].equals("-I") ||
                                args[i].equals("--hostIPAddress"))
      {
        // An invalid address is rejected and the earlier value kept. The token is still consumed.
        if(UtilFns.isIPAddress(args[i+1]))
        {
          hostIPAddressProp.setValue(args[i+1]);
          hostIPAddressProp.setLoadedFlag(true);
        }
        else
        {
          System.err.println("Invalid IP address value for parameter '" +
                                                           args[i] + "'");
        }
        i++;
      }
      else if(args[i].equals("-o") ||
                                args[i].equals("--orbPortNum"))
      {
        short tmpShort = 0;
        try
        {
          // parseShort accepts -32768 to 32767, so for example 40000 is rejected.
          tmpShort = Short.parseShort(args[i+1]);
          orbPortNumProp.setValue(new Short(tmpShort));
          orbPortNumProp.setLoadedFlag(true);
        }
        catch(NumberFormatException nfe)
        {
          if(args[i].equals("-o"))
            System.err.println("Bad value with parameter '-o'.  Must be a " +
                                          "signed 16-bit integer.");
          else
            System.err.println("Bad value with parameter '--orbPortNum'.  Must be a " +
                                          "signed 16-bit integer.");
        }
        i++;
      }
      else if(args[i].equals("--useSepEvtChOrbFlag"))
      {
        useSepEvtChOrbFlagProp.setValue(true);
        useSepEvtChOrbFlagProp.setLoadedFlag(true);
      }
      else if(args[i].equals("--evtChOrbIPAddress"))
      {
        if(UtilFns.isIPAddress(args[i+1]))
        {
          evtChOrbIPAddressProp.setValue(args[i+1]);
          evtChOrbIPAddressProp.setLoadedFlag(true);
        }
        else
        {
          System.err.println(
              "Invalid IP address value for parameter '" + args[i] + "'");
        }
        i++;
      }
      else if(args[i].equals("-u") ||
                                args[i].equals("--sameStatusSubsets"))
      {
        sameStatusSubsetsProp.setValue(args[i+1]);
        sameStatusSubsetsProp.setLoadedFlag(true);
        i++;
      }
      else if(args[i].equals("-U") ||
                                args[i].equals("--sameStatusPollDelay"))
      {
        try
        {
          sameStatusPollDelayProp.setValue(Integer.parseInt(args[i+1]));
          sameStatusPollDelayProp.setLoadedFlag(true);
        }
        catch(NumberFormatException nfe)
        {
          System.err.println("Bad value with parameter '" +
                                        args[i] + "'");
        }
        i++;
      }
      else if(args[i].equals("-ORBconfig"))
      {
        // Only marks the option as present. args is later passed whole to ORB.init, which reads
        // it, and its value falls through this loop unmatched.
        orbConfigParamOnCLI = true;
      }
      else if(args[i].equals("--archiveDirectoryName"))
      {
        archiveDirectoryNameProp.setValue(args[i+1]);
        archiveDirectoryNameProp.setLoadedFlag(true);
        i++;
      }
      else if(args[i].equals("--keepArchiveFilesOpenFlag"))
      {
        keepArchiveFilesOpenFlagProp.setValue(true);
        keepArchiveFilesOpenFlagProp.setLoadedFlag(true);
      }
      else if(args[i].equals("--archiveNonVotingParamsFlag"))
      {
        archiveNonVotingParamsFlagProp.setValue(true);
        archiveNonVotingParamsFlagProp.setLoadedFlag(true);
      }
      else if(args[i].equals("--archivePollTime"))
      {
        archivePollTimeProp.setValue(Long.parseLong(args[i+1]));
        archivePollTimeProp.setLoadedFlag(true);
      }
      else if(args[i].equals("--threadLogIntervalSecs"))
      {
        threadLogIntervalSecsProp.setValue(Integer.parseInt(args[i+1]));
        threadLogIntervalSecsProp.setLoadedFlag(true);
      }
      else if(args[i].equals("--memoryLogIntervalSecs"))
      {
        memoryLogIntervalSecsProp.setValue(Integer.parseInt(args[i+1]));
        memoryLogIntervalSecsProp.setLoadedFlag(true);
      }
      else if(args[i].equals("--useAgentLocationsFlag"))
      {
        useAgentLocationsFlagProp.setValue(true);
        useAgentLocationsFlagProp.setLoadedFlag(true);
      }
      else if(args[i].equals("--loadDynParamsFromArchiveFlag"))
      {
        loadDynParamsFromArchiveFlagProp.setValue(true);
        loadDynParamsFromArchiveFlagProp.setLoadedFlag(true);
      }
      else if(args[i].equals("--maxDynParamsFromArchiveHours"))
      {
        maxDynParamsFromArchiveHoursProp.setValue(Double.parseDouble(args[i+1]));
        maxDynParamsFromArchiveHoursProp.setLoadedFlag(true);
      }
      else if(args[i].equals("--stationLevelsCacheHours"))
      {
        stationLevelsCacheHoursProp.setValue(Double.parseDouble(args[i+1]));
        stationLevelsCacheHoursProp.setLoadedFlag(true);
      }
      else if(args[i].equals("--defaultUsageLevel"))
      {
        defaultUsageLevelProp.setValue(args[i+1]);
        defaultUsageLevelProp.setLoadedFlag(true);
        i++;
      }
    }
  //append trailing slash to base directory path if not present:
    if(!baseDirProp.stringValue().endsWith("/"))
    {
      // Ensures a trailing slash before the constructor captures the base directory. "/opt/snw"
      // becomes "/opt/snw/".
      baseDirProp.setValueString(baseDirProp.stringValue() + "/");
    }

    // Must follow argument parsing, since the constructor opens the logs from the final property
    // values.
    final Server serverObj = new Server();
    final LogFile logFileObj = serverObj.getLogFileObj();
    logFileObj.info(Server.getVersion());

    // Conf file errors are reported only now, once a log exists to receive them.
    if(!confFileFlag)
    {  //configuration values not loaded from NSI.conf or not complete
      logFileObj.error("Server:  Error in '.conf' file (\"" +
                            nsiConfFileProp.stringValue() + "\"):  " + cfgProps.getErrorMessage());
      // Safe before CORBA init, since shutdown null-checks each resource it stops.
      serverObj.shutdown();
      return;
    }

  //make sure number of history hours is in valid range:
    if(historyLengthHoursProp.doubleValue() < 0.0 ||
                              historyLengthHoursProp.doubleValue() > 32767.0)
    {
      logFileObj.error("Value out of range for \"" + historyLengthHoursProp.getName() +
                                "\" parameter (" + historyLengthHoursProp.doubleValue() + ")");
      serverObj.shutdown();
      return;
    }

    //make sure cache-hours is in valid range:
      if(stationLevelsCacheHoursProp.doubleValue() < 0.0 ||
                                stationLevelsCacheHoursProp.doubleValue() > 32767.0)
      {
        logFileObj.error("Value out of range for \"" + stationLevelsCacheHoursProp.getName() +
                                           "\" parameter (" + stationLevelsCacheHoursProp.doubleValue() + ")");
        serverObj.shutdown();
        return;
      }

    //do base-directory path substitution:
    final String rSetFileName = doesFileExist(rulesetFileNameProp.stringValue(),
                              baseDirProp.stringValue(),"conf");
    final String statFileName = doesFileExist(stationsFileNameProp.stringValue(),
                                baseDirProp.stringValue(),"conf");
    if(rSetFileName.equals("") || statFileName.equals(""))
    {  //file location details not ascertained
      logFileObj.error("Server.main():  Ruleset file or stations file can not be found.");
      serverObj.shutdown();
      return;
    }
              //read and parse configuration files:
    if(!serverObj.readConfigFiles(rSetFileName,statFileName,
                                 configFileParsingLogFlagProp.booleanValue()))
    {
      logFileObj.error("Server.main():  Error reading configuration files");
      serverObj.shutdown();
      return;
    }

    // When -ORBconfig is absent, the ORB config must exist. Its resolved path is stored back so
    // initCORBAservices (ooc.config) and the terminate listener get the full path.
    if(!orbConfigParamOnCLI)
    {   // "orb.config" config file full path determination.
      String orbCfgFileNameStr = orbAcusConfFileProp.stringValue();
      String orbCfgFilePath;
      orbCfgFilePath = doesFileExist(orbCfgFileNameStr,
          baseDirProp.stringValue(),"conf");
      if(orbCfgFilePath.equals(""))
      {  // 'orb.config' file not found.
        logFileObj.error("No ORB config file not found!  (supposed name: '" +
            orbCfgFileNameStr + "')");
        serverObj.shutdown();
        return;
      }
      orbAcusConfFileProp.setValueString(orbCfgFilePath);
    }

          //log debug messages of parameter values:
    logFileObj.debug("confFile: " + nsiConfFileProp.stringValue());
    logFileObj.debug("baseDir:  " + baseDirProp.getValue());
    logFileObj.debug("guiAcceptorIORFile:  " + guiAcceptorIORFileProp.stringValue());
    logFileObj.debug("staticParamsNap:  " + staticParamsNapProp.intValue());
    logFileObj.debug("gatherSPTimeout:  " + gatherSPTimeoutProp.intValue());
    logFileObj.debug("inactivityTimeout:  " + inactivityTimeoutProp.intValue());
    logFileObj.debug("historyLengthHours:  " + historyLengthHoursProp.doubleValue());
    logFileObj.debug("consoleRedirectFileName:  " + consoleRedirectFileNameProp.stringValue());
    logFileObj.debug("globalLogFileName:  " + globalLogFileNameProp.stringValue());
    logFileObj.debug("logFilesMaxAgeDays:  " + logFilesMaxAgeDaysProp.intValue());
    logFileObj.debug("logfileLogLevel:  " + logfileLogLevelProp.stringValue());
    logFileObj.debug("consoleLogLevel:  " + consoleLogLevelProp.stringValue());
    logFileObj.debug("configFileParsingLogFlag:  " + configFileParsingLogFlagProp.stringValue());
    logFileObj.debug("configFileParsingLogfile:  " + configFileParsingLogfileProp.stringValue());
    logFileObj.debug("configFilePollingIntervalMS:  " + configFilePollingIntervalMSProp.intValue());
    logFileObj.debug("configFileAccessTimeoutMS:  " + configFileAccessTimeoutMSProp.intValue());
    logFileObj.debug("run as daemon:  " + daemonMode.stringValue());
    logFileObj.debug("rulesetFileName:  " + rulesetFileNameProp.stringValue());
    logFileObj.debug("stationsFileName:  " + stationsFileNameProp.stringValue());
    logFileObj.debug("hostIPAddress:  " + hostIPAddressProp.stringValue());
    logFileObj.debug("orbPortNum:  " + orbPortNumProp.shortValue());
    logFileObj.debug("useSepEvtChOrbFlag: " +
                                                      useSepEvtChOrbFlagProp.booleanValue());
    logFileObj.debug("evtChOrbIPAddress:  " +
                                                         evtChOrbIPAddressProp.stringValue());
    logFileObj.debug("orbConfig:  " + orbAcusConfFileProp.stringValue());
    logFileObj.debug("noDynStationsFlag:  " + noDynStationsFlagProp.stringValue());
    logFileObj.debug("sameStatusSubsets:  " +
                                                         sameStatusSubsetsProp.stringValue());
    logFileObj.debug("sameStatusPollDelay:  " +
                                                      sameStatusPollDelayProp.intValue());
    logFileObj.debug("ignoreUnknownFlag:  " + ignoreUnknownFlagProp.stringValue());
    logFileObj.debug("loadDynParamsFromArchiveFlag:  " +
                                                    loadDynParamsFromArchiveFlagProp.stringValue());
    logFileObj.debug("maxDynParamsFromArchiveHours:  " +
                                                  maxDynParamsFromArchiveHoursProp.doubleValue());
    logFileObj.debug("stationLevelsCacheHours:  " +
                                                        stationLevelsCacheHoursProp.doubleValue());
    logFileObj.debug("archiveDirectoryName: " +
                                                archiveDirectoryNameProp.stringValue());
    logFileObj.debug("keepArchiveFilesOpenFlag: " + keepArchiveFilesOpenFlagProp.booleanValue());
    logFileObj.debug("archiveNonVotingParamsFlag: " + archiveNonVotingParamsFlagProp.booleanValue());
    logFileObj.debug("Stations:  " + serverObj.stationsTable);
    logFileObj.debug("Station info:" + UtilFns.newline +
                                                 serverObj.stationsTable.getDisplayString());
    logFileObj.debug("threadLogIntervalSecs: " + threadLogIntervalSecsProp.intValue());
    logFileObj.debug("memoryLogIntervalSecs: " + memoryLogIntervalSecsProp.intValue());
    logFileObj.debug("useAgentLocationsFlag: " + useAgentLocationsFlagProp.booleanValue());
    logFileObj.debug("defaultUsageLevel: " + defaultUsageLevelProp.stringValue());

      //load dynamic parameters from archive files if flag set:
    if(serverObj.stationsTable != null)
    {  //stations table has been initialized
      if(serverObj.getLoadDynParamsFromArchiveFlag())
      {  //loading dynamic parameters from archive files enabled
        logFileObj.debug("Starting load of dynamic parameters from archive files");
        long minTimeVal;
        // With the default 24 h the earliest time loaded is now minus 86400 s. A value of 0 loads
        // everything from time 0.
        if((minTimeVal=serverObj.getMaxDynParamsFromArchiveSeconds()) > 0)
        {  //maximum seconds set
          minTimeVal = UtilFns.getSystemTimeSec() - minTimeVal;  //calc. earliest time
        }
        else    //no maximum
          minTimeVal = 0;
        serverObj.stationsTable.loadDynParamsFromArchive(serverObj,
                           serverObj.getStatusLevelTable(),
                                           serverObj.getUsageLevelTable(),
                                                 serverObj.getAgentsTable(),minTimeVal);
        logFileObj.debug("Finished load of dynamic parameters from archive files");
      }
  
      //enable station-levels caches if time-span value is non-zero:
      if(serverObj.isStationLevelsCacheEnabled())
      {  //station-levels caches should be enabled
        // The caches are preloaded from the server start time in seconds. Then the purge thread
        // starts with the cache span in seconds.
        logFileObj.debug("Starting preload of station-levels caches from archive files");
      //pre-load caches from archive starting at server start time:
        serverObj.stationsTable.preloadAndEnableLevelsCaches(serverObj,
                      serverObj.serverStartTimeMS/1000,serverObj.getStatusLevelTable(),
                                                    serverObj.getUsageLevelTable());
        logFileObj.debug("Finished preload of station-levels caches from archive files");
        serverObj.stationsTable.startLevelsCachesPurgeThread(
                                              serverObj.getStationLevelsCacheSeconds());
      }
    }

    //start the CORBA services; in non-daemon mode wait for "terminate" from console
    if(!serverObj.initCORBAservices(args, daemonMode.booleanValue()))
    {
      logFileObj.error("Server.main():  Error registering CORBA services");
      serverObj.shutdown();
    }
    else if(!daemonMode.booleanValue())
    {
      // Only the exact, case-sensitive text "terminate" shuts down. When no input is available the
      // loop sleeps 3 s.
      System.out.println("Enter \"terminate\" to shutdown server");
      String str;
      while(true)
      {
        if((str=UtilFns.getUserConsoleString()) != null)    //read from terminal
        {
          if(str.equals("terminate"))
          {    //terminate command entered; shut down and exit
            serverObj.shutdown();
            System.exit(0);
          }
        }
        else
        {  //no string available from user input; take a nap
          try
          {
            Thread.sleep(3000);
          }
          catch(InterruptedException ex) {}  //continue anyway
        }
      }
    }
  }
}
