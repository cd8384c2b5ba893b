package com.fendalia.trinetwatch.collectionAgentSim;

import com.fendalia.trinetwatch.common.TerminateMsgListener;
import com.fendalia.util.CfgPropItem;
import com.fendalia.util.CfgProperties;
import com.fendalia.util.LogFile;
import com.fendalia.util.UtilFns;
import com.veltania.CORBA.BOA;
import com.veltania.CORBA.ORB;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

import org.omg.CosEventChannelAdmin.ConsumerAdmin;
import org.omg.CosEventChannelAdmin.EventChannel;
import org.omg.CosEventChannelAdmin.EventChannelHelper;
import org.omg.CosEventChannelAdmin.ProxyPushConsumer;
import org.omg.CosEventChannelAdmin.ProxyPushSupplier;
import org.omg.CosEventChannelAdmin.SupplierAdmin;

/**
 * <p>Title: CollectionAgentSim</p>
 * <p>Description: Software simulator for CollectionAgent data feed.
 *
 * <p>Standard log file level defs: (these are in
 * com.fendalia.util.LogFileInterface)<tt>
 *   private static final int LOG_DEBUGONLY = 0;
 *   public static final int LOG_INFO = 1;
 *   public static final int LOG_WARN = 2;
 *   public static final int LOG_ERROR = 3;
 *   public static final int LOG_NOLOG = 999;
 *   public static final int LOG_ALLLOG = -999;
 *   private static final String LOG_LEVEL_STRS[] =
 *       { "DEBUG: ", "INFO: ", "WARNING: ", "ERROR: " };</tt><br>
 *<br>
 * Standard command-line args:<tt>
 *    [-c|  --configFile (Default: CASim.conf)]
 *    [-b|  --baseDir <example: /usr/local/SeisNetWatch/>]
 *    [-l|  --globalLogFileName (Default: CASim.log)]
 *    [-o|  --logfileLogLevel (Default: ERROR; NO_MSGS, ALL_MSGS, INFO, WARNING, ERROR, DEBUG)]
 *    [-O|  --consoleLogLevel (Default: ERROR; NO_MSGS, ALL_MSGS, INFO, WARNING, ERROR, DEBUG)]
 *    [-C|  --caSimStationsFileName (Default: CASimStations.ini)]
 *    [-n|  --caSimName (Default: CASim)]
 *    [-d|  --daemon (Default: runs in interactive mode)]
 *    [-s|  --sendIDFlag (Default: on)]
 *    [-f|  --fastModeFlag (Default: off)]
 *    [-ORBconfig &lt;filename&gt;]
 *    [-v|  --version]</tt>
 *
 * <br>The following configuration file parameters are recognized:<br>
 * <tt>globalLogFileName, caSimStationsFileName, orbConfig, caSimName,
 * logfileLogLevel, consoleLogLevel, daemon, sendIDFlag, fastModeFlag,
 * and timeStampParamName</tt>
 *<br>
 * */
public class CollectionAgentSim
{
  private static final String VERSION_STR = "1.09";  //version string (xx.yy)

  //delay values for orb-not-ready messages / aborting:
  private static final long NREADY_REPORT_TIMEMS = 10000;   //10 seconds
  /**
   * The abort limit counts from the first attempt, not from the last error report.
   */
  private static final long NREADY_ABORT_TIMEMS = 600000;   //10 minutes

    //true if dynamic stations will be created
  private static final boolean createDynStationsFlag = true;

  /**ID Message strings, given as name/value pairs.
   */
  public static final String ID_MSG_STRARR[] = { "type", "Simulator",
      "host","Test host", "installation", "Test installation",
      "region", "Test region", "extra_item1", "Test extra item1",
      "extra_item2", "Test extra item2" };

  /**
   * Terminate message texts: the listener reacts to TERM_ALL_MSG and TERM_CA_MSG, and sends
   * ACK_CA_MSG back before exiting.
   */
  public static final String TERM_ALL_MSG = "TERMINATE_ALL";
  public static final String TERM_CA_MSG = "TERMINATE_CA";
  public static final String ACK_CA_MSG = "TERM_CA_ACK";

  private CaToS_statp staticSupplier_;
  private CaToS_dynp  dynamicSupplier_;
  private SToCa_consumer  consumer_;
  private LevChange_consumer levChange_;

  private StationTable stationsTable_;
  private CfgProperties cfgPropObj_;
  private LogFile log_;

  /**
   * Counts dynamically created stations; it also drives each station's name and parameter pattern.
   */
  private int dynStationCount = 0;

  /**
   * Constructor.
   * @param log LogFile object
   * @param cfgPropObj CfgProperties
   */
  public CollectionAgentSim(LogFile log, CfgProperties cfgPropObj)
  {
    stationsTable_ = new StationTable();
    cfgPropObj_ = cfgPropObj;
    log_ = log;
  } // end constructor


  /**
   * Fills stationsTable_ from the stations file. Returns false, after logging the reason, if the
   * file cannot be opened or parsed.
   */
  public boolean readConfigFiles(String collectFileName)
  {
     FileInputStream inStm = null;
     try {
       inStm = new FileInputStream(collectFileName);
     } catch (IOException ex) {
       log_.error(
           "CollectionAgentSim.readConfigFiles:  Unable to open file '" +
           collectFileName + "'.");
       return false;
     }

     CollectIniParser ciParser =
         new CollectIniParser(new BufferedReader(new InputStreamReader(inStm)));

     if (false == ciParser.parseStream(stationsTable_))
     {
       LogFile.getGlobalLogObj().error(
           "CollectionAgentSim.readConfigFiles:  " +
           ciParser.getErrorMessage());
       return false;
     }

     return true;
  } // end readConfigFiles


  /**
   * Initializes the "ORB" for CORBA
   * @param args command line arguments of main
   * @param daemonFlag true to run in daemon mode
   * @return true on success else false
   */
  public boolean initCORBAservices(String args[], boolean daemonFlag)
  {
    //get global default properties object:
    Properties props = System.getProperties();

    //put values needed by orbacus in properties:
    props.put("org.omg.CORBA.ORBClass", "com.veltania.CORBA.ORB");
    props.put("org.omg.CORBA.ORBSingletonClass",
        "com.veltania.CORBA.ORBSingleton");
    // The ORB takes its configuration file name from this property, so orbConfig must already hold
    // a usable path; main resolves it before calling this method unless -ORBconfig was given.
    props.put("ooc.config", getOrbCfgFilePath());

    // This installs the changed properties for the whole process, not just for this ORB.
    System.setProperties(props);

    try
    {
       ORB orb = (ORB) ORB.init(args, props);
       BOA boa = (BOA) orb.BOA_init(args, props);

       int errorCount = 0;
       String errorMsgStr = null;
       long tmpTime;
       // lastRepTime starts at the start time, so failures stay silent for the first 10 seconds.
       // After that an error is logged at most every 10 seconds, so with 500 ms pauses about 20
       // failed attempts share one log line.
       long lastRepTime = tmpTime = System.currentTimeMillis();
       long startTime = tmpTime;

       // Retries until every channel is resolved, narrowed and connected. The loop leaves only by
       // a return: true after one full pass, false once NREADY_ABORT_TIMEMS has passed since
       // startTime.
       while (true)
       {
         org.omg.CORBA.Object objConsChannel = null;
         org.omg.CORBA.Object objDynEventChannel = null;
         org.omg.CORBA.Object objStatEventChannel = null;
         org.omg.CORBA.Object objLevChangeEventChannel = null;

         if(errorMsgStr != null)
         {  //previous attempt hit an error:
           tmpTime = System.currentTimeMillis();
           // The abort test is also part of the report condition, so the last error is logged with
           // its count before the method gives up.
           if(tmpTime > (lastRepTime + NREADY_REPORT_TIMEMS) ||
                         tmpTime > (startTime + NREADY_ABORT_TIMEMS))
           {  //time to report error message
             ++errorCount;
             log_.error(errorMsgStr +" (count="+errorCount+")");
             lastRepTime = tmpTime;
           }
           if(tmpTime > (startTime + NREADY_ABORT_TIMEMS))  //max wait time
             return false;   //abort attempt, return failure flag
           // Cleared so that each attempt reports only its own failure.
           errorMsgStr = null;   //clear error-message string
           try
           { Thread.sleep(500); }    //wait a while before trying again
           catch(InterruptedException ex)
           {
           }
         }

         try
         {
           objConsChannel = orb.resolve_initial_references(
               "CaRequestEventService");
           objDynEventChannel = orb.resolve_initial_references(
           "DynAgentEventService");
           objStatEventChannel  = orb.resolve_initial_references(
           "StatAgentEventService");
           objLevChangeEventChannel = orb.resolve_initial_references(
               "LevChangeEventService");
         }
         catch (Exception ex)
         {
           errorMsgStr =
               "initCORBAservices error:  Unable to resolve event channels; " +
               "msg: " + ex.toString();
           continue;
         }

         if((objConsChannel == null) || (objDynEventChannel == null) ||
            (objStatEventChannel == null) ||
            (objLevChangeEventChannel == null))
         {
           errorMsgStr =
               "initCORBAservices error:  Unable to resolve event channels; " +
               "null object(s)";
           continue;
         }

         EventChannel consumerE = null;
         EventChannel dynamicE = null;
         EventChannel staticE = null;
         EventChannel levChangeE = null;

         try
         {
           consumerE = EventChannelHelper.narrow(objConsChannel);
           dynamicE = EventChannelHelper.narrow(objDynEventChannel);
           staticE = EventChannelHelper.narrow(objStatEventChannel);
           levChangeE = EventChannelHelper.narrow(objLevChangeEventChannel);
         }
         catch (Exception ex)
         {
           errorMsgStr =
               "initCORBAservices error:  Unable to narrow event channel " +
               "objects; msg: " + ex.toString();
           continue;
         }

         if((consumerE == null) || (dynamicE == null) || (staticE == null) ||
            (levChangeE == null))
         {
           errorMsgStr =
               "initCORBAservices error:  Unable to narrow event channel " +
               "objects; null object(s)";
           continue;
         }

         SupplierAdmin dynamicAdmin = dynamicE.for_suppliers();
         SupplierAdmin staticAdmin = staticE.for_suppliers();

         ProxyPushConsumer dynamicProxy = dynamicAdmin.obtain_push_consumer();
         ProxyPushConsumer staticProxy = staticAdmin.obtain_push_consumer();

         // New supplier objects are built on every attempt, so after a retry these fields hold the
         // ones from the last pass.
         staticSupplier_ = new CaToS_statp(orb, boa, staticProxy, this);
         dynamicSupplier_ = new CaToS_dynp(orb, boa, dynamicProxy, this);

         try
         {
           // Under the CORBA Event Service, a nil supplier reference means the channel will not
           // call back when it disconnects this proxy.
           staticProxy.connect_push_supplier(null);
           dynamicProxy.connect_push_supplier(null);
         }
         catch (Exception ex)
         {
           errorMsgStr = "initCORBAservices error:  " + ex.toString();
           continue;
         }

         ConsumerAdmin serviceAdmin = consumerE.for_consumers();
         ConsumerAdmin levChangeAdmin = levChangeE.for_consumers();

         ProxyPushSupplier serviceProxy = serviceAdmin.obtain_push_supplier();
         ProxyPushSupplier levChangeProxy = levChangeAdmin.obtain_push_supplier();

         // Requests arriving on the CaRequestEventService channel are handed to the static
         // supplier, so it must exist before this consumer is connected.
         consumer_ = new SToCa_consumer(boa, serviceProxy, staticSupplier_);
         levChange_ = new LevChange_consumer(boa, levChangeProxy, this);

         try
         {
           serviceProxy.connect_push_consumer(consumer_);
           levChangeProxy.connect_push_consumer(levChange_);
         }
         catch (Exception ex)
         {
           errorMsgStr = "initCORBAservices error:  " + ex.toString();
           continue;
         }

         //create terminate message listener on event channel:
         TerminateMsgListener tMsgListenerObj = new TerminateMsgListener(
             TERM_ALL_MSG,TERM_CA_MSG,getOrbCfgFilePath())
         {
           @Override
           public void terminateMsgReceived(String msgStr)
           {
             CollectionAgentSim.this.log_.info(
                 "Received terminate message from event channel");
             // The acknowledge goes out before the log is closed so a send failure can still be
             // logged. The process then exits with status 0 whether or not the ACK was sent.
             if(!sendEvtChMessage(ACK_CA_MSG))       //send ACK message
               CollectionAgentSim.this.log_.warning(
                   "Error sending terminate-acknowledge " +
                   "message:  " + getErrorMessage());
             CollectionAgentSim.this.log_.close();
             System.exit(0);
           }

           @Override
           public void badSiteTerminateMsgReceived(String msgStr)
           {
             // A terminate message with another site ID is only logged, and the simulator keeps
             // running.
             CollectionAgentSim.this.log_.info(
                 "Received terminate message with invalid " +
                 "site-ID from event channel");
           }
         };
         if(!tMsgListenerObj.getErrorFlag())
         {  //no error creating objects; connect to destination
           if(!tMsgListenerObj.connectToEventChannel(orb))
             log_.warning("Error connecting terminate-message listener:  " +
                 tMsgListenerObj.getErrorMessage());
         }
         else
         {  //error creating terminate-message listener
           log_.warning("Error creating terminate-message listener:  " +
               tMsgListenerObj.getErrorMessage());
         }

         // Run the dynamic-parameter supplier in its own thread.
         new Thread(dynamicSupplier_).start();

         log_.info("Collection agent simulator started OK");

         // Interactive mode needs this call to return so main can run its console loop. Daemon
         // mode returns true only once impl_is_ready has returned.
         if (daemonFlag)
         {  //in daemon mode
           boa.impl_is_ready(null);
           return true;
         }
         else //not in daemon mode
         {
           boa.init_servers();
           return true;
         }
       } //end while()
     }
     catch (Exception ex)
     {
       log_.error("initCORBAservices error:  " + ex.toString());
       ex.printStackTrace();
       return false;
     }
  } // end initCORBAservices

  public StationTable getStationsTable() { return stationsTable_; }

  /**
   * Returns whatever orbConfig holds: the resolved path once main has looked it up, or the
   * configured value when -ORBconfig was given.
   */
  public String getOrbCfgFilePath()
  {
    return cfgPropObj_.get("orbConfig").stringValue();
  }

  public String agentName()
  {
    return cfgPropObj_.get("caSimName").stringValue();
  }

  /**
   * Used for testing ID messages when the CollectionAgentSim is sending
   * these messages.
   * @return boolean
   */
  public boolean getSendIDFlag()
  {
    return cfgPropObj_.get("sendIDFlag").booleanValue();
  }

  /**
   * Returns the fast-mode flag.
   * @return boolean
   */
  public boolean getFastModeFlag()
  {
    return cfgPropObj_.get("fastModeFlag").booleanValue();
  }

  /**
   * Creates a new station and places this into the station table.
   */
  public void createNewStation()
  {
    // Names are padded to two digits: count 3 gives "XX-D03" and count 12 gives "XX-D12". The
    // first station is "XX-D00", because the counter rises only at the end.
    StationInfo stationObj = new StationInfo(
        "XX-D" + (dynStationCount < 10 ? "0" : "") + dynStationCount);
    int val;
    // Station number 1 is left without longName and helpString.
    if(dynStationCount != 1)
    {
      stationObj.addStaticParam("longName",
          "Dynamically Created Test Station " + dynStationCount);
      stationObj.addStaticParam("helpString","http://www.vendor.example");
    }
    // Even counts send static params first, and odd counts leave the DPs to go first. Example:
    // count 4 gives "XX-D04", SPs first, BasicQuanterraRuleSet (4 % 3 = 1) and ChangingParamOne
    // "1204".
    boolean spFirstFlag = (dynStationCount % 2) == 0;
    stationObj.addStaticParam("Location Description",(spFirstFlag?"SP":"DP") +
        "s sent first");
    String str;
    // The rule set cycles with count % 3: 1 gives Quanterra, 2 gives K2 and 0 gives Default.
    if((val=(dynStationCount % 3)) == 1)
      str = "BasicQuanterraRuleSet";
    else if(val == 2)
      str = "BasicK2RuleSet";
    else
      str = "DefaultRuleSet";
    stationObj.addStaticParam("ruleSet",str);
    stationObj.addStaticParam("Static Param", "From Simulator");
    stationObj.updateDynamicParam("UsageLevel", "4");
    stationObj.updateDynamicParam("ChangingParamOne",
        Integer.toString(1200+dynStationCount));
    stationObj.updateDynamicParam("ChangingParamTwo", "Rumble");
    stationObj.updateDynamicParam("ChangingParamThree",
        Integer.toString(1220+dynStationCount));
    stationObj.updateDynamicParam("ChangingParamFour",
        Integer.toString(1230+dynStationCount));
    stationObj.sendDPsFlag = !spFirstFlag;  //if DPs not sent now then send later
    stationsTable_.addStation(stationObj);
    // staticSupplier_ is set only by initCORBAservices, so this method needs that call to have
    // succeeded first.
    if(spFirstFlag)   //SP(s) should be sent first
      staticSupplier_.sendStation(stationObj.getName());
    log_.debug("createNewStation:  Dynamically created station " +
        stationObj.getName() + " added, " +
        (spFirstFlag?"SP":"DP") + "s sent first");
    ++dynStationCount;
  }


  /**
   * Returns the current version number.
   * Returns value of VERSION_STR string.
   * @return the current version number
   */
  public static String getVersion()
  {
    return VERSION_STR;
  }

  /**
   * Converts log file level string from configuration property to numeric value.
   * @param tmpProp CfgPropItem specifying log file level string
   * @return log file level numeric value;
   * similar to com.fendalia.util.LogFileInterface.LOG_INFO, etc
   */
  public static int propLogLevel(CfgPropItem tmpProp)
  {
    // Matching is case-sensitive, and any other text, e.g. "warning", falls back to 3 (ERROR). The
    // returned numbers follow the levels listed in the class comment.
    String tmpPropLev = tmpProp.stringValue();
    if(tmpPropLev.equals("NO_MSGS"))
      return 999;
    if(tmpPropLev.equals("INFO"))
      return 1;
    if(tmpPropLev.equals("WARNING"))
      return 2;
    if(tmpPropLev.equals("ERROR"))
      return 3;
    if(tmpPropLev.equals("DEBUG"))
      return 0;
    if(tmpPropLev.equals("ALL_MSGS"))
      return -999;
      //default is error level:
    return 3;
  }

  /**
   * Check to see if this file exists and is readable.
   * @param fileName the name of the file to check
   * @return "" if this file cannot be opened, file name if it can
   */
  public static String doesFileExist(String fileName)
  {
    //try to open file:
    FileInputStream fInstream;
    try
    {
      // Opening and closing the stream is the whole test. "" means it could not be opened, and
      // callers compare against "".
      fInstream = new FileInputStream(fileName);
      //close file-input stream:
      try{ fInstream.close(); }
      catch(IOException ex1) {}
      return fileName;
    }
    catch(FileNotFoundException fnfe) {}
    return "";
  }

  /**
   * Check to see if this file exists and is readable.
   * @param fileName the name of the file to check
   * @param baseDirStr the base directory for the file if it cannot be found
   * with the path info specified in the filename string.
   * Example: /usr/local/SeisNetWatch/
   * @param specialDir one of these : bin, conf, or log
   * @return "" if this file cannot be opened, file name if it can
   */
  public static String doesFileExist(String fileName,
                                     String baseDirStr, String specialDir)
  {
    //first, try to open file using only file-name info;
    //if filename starts with '/' then always try only filename
    FileInputStream fInstream;
    // Absolute names are checked only as given, never under baseDirStr.
    if(fileName.startsWith("/"))
    {  //file name starts with '/'
      try
      {
        fInstream = new FileInputStream(fileName);
        //close file-input stream:
        try{ fInstream.close(); }
        catch(IOException ex1) {}
      }
      catch(FileNotFoundException fnfe)
      {  //check failed if file name starts with '/'
        return "";
      }
    }
    else
    {
      //try to open file:
      FileInputStream fInstream1;
      // A relative name is first tried as given, relative to the working directory, and is
      // returned unchanged if it opens.
      try
      {
        fInstream1 = new FileInputStream(fileName);
        //close file-input stream:
        try{ fInstream1.close(); }
        catch(IOException ex1) {}
      }
      //see if need to check set up directory, else return filename
      catch(FileNotFoundException fnfe)   //file not found
      {  //file not found with base name; check set up path

        //Make sure there is a slash before the fileName
        if(!baseDirStr.endsWith("/"))
          baseDirStr = baseDirStr + "/";
        //try to open file:
        FileInputStream fInstream2;
        // Otherwise the file is looked for under baseDirStr plus the special directory. For
        // example, "CASim.conf" with "/usr/local/SeisNetWatch" and "conf" becomes
        // "/usr/local/SeisNetWatch/conf/CASim.conf". Any specialDir other than bin, conf or log
        // gives "".
        try
        {
                //file not found, try bin directory:
          if(specialDir.equals("bin"))
            fInstream2 = new FileInputStream(
                baseDirStr + "bin/" + fileName);
                //file not found, try conf directory:
          else if(specialDir.equals("conf"))
            fInstream2 = new FileInputStream(
                baseDirStr + "conf/" + fileName);
          else if(specialDir.equals("log"))
            fInstream2 = new FileInputStream(
                baseDirStr + "log/" + fileName);
          else
          {
            return "";
          }
          //close file-input stream:
          try{ fInstream2.close(); }
          catch(IOException ex2) {}
          //if we get here, all is well; set full path

            //found in bin directory:
          if(specialDir.equals("bin"))
          {
            // The returned name carries the base path only when the file was found there.
            fileName = baseDirStr + "bin/" + fileName;
          }
            //found in conf directory:
          else if(specialDir.equals("conf"))
          {
            fileName = baseDirStr + "conf/" + fileName;
          }
            //found in log directory:
          else
          {
            fileName = baseDirStr + "log/" + fileName;
          }
        }
        catch(FileNotFoundException fnfe2) {
          return "";
        }
      }
    }
    return fileName;
  }

  /**
   * Main method.
   * @param args String[] command line arguments/parameters
   */
  public static void main(String[] args)
  {
    // Defaults are registered first. Values loaded from the .conf file replace them, and
    // command-line values replace both.
    CfgProperties cfgPropObj = new CfgProperties();
    //create property with default value attached:
    CfgPropItem globalLogFileNameProp = cfgPropObj.add("globalLogFileName",
        "CASim.log", false);
    CfgPropItem logfileLogLevelProp =
        cfgPropObj.add("logfileLogLevel","ERROR",false);
    CfgPropItem consoleLogLevelProp =
        cfgPropObj.add("consoleLogLevel","ERROR",false);
    CfgPropItem caSimStationsFileNameProp =
        cfgPropObj.add("caSimStationsFileName",
                        "CASimStations.ini",false);
    CfgPropItem orbacusConfFileProp =
        cfgPropObj.add("orbConfig", "orb.config", false);
    // Set when -ORBconfig appears. The orbConfig file lookup is then skipped, and the option stays
    // in args for ORB.init.
    boolean orbConfigParamOnCLI = false;
    CfgPropItem caSimNameProp =
        cfgPropObj.add("caSimName","CASim", false);
    CfgPropItem daemonModeProp =
        cfgPropObj.add("daemon", new Boolean(false), false);
    CfgPropItem caSimConfFileProp =
        cfgPropObj.add("caSimConfFile","CASim.conf");
    CfgPropItem baseDirProp =
        cfgPropObj.add("baseDir","/usr/local/SeisNetWatch",false);
    CfgPropItem sendIDFlagProp =
        cfgPropObj.add("sendIDFlag", new Boolean(true), false);
    CfgPropItem fastModeFlagProp =
        cfgPropObj.add("fastModeFlag", new Boolean(false), false);
    CfgPropItem timeStampParamNameProp =
        cfgPropObj.add("timeStampParamName","");

    //read command-line params required for :
    //  "baseDir"
    //  and ability to print version:
    //(prioritize params from command line (parameters not in properties
    //  file have already been set to default values, which in turn would
    //  by superceded by values from properties file (if non-default),
    //  which is then superceded by non-default values from command line)
    for(int cnt=0; cnt<args.length; ++cnt)
    {
      // This first pass reads only what is needed before loading the .conf file: its name, the
      // base directory used to find it, and the version request, which exits at once.
      if(args[cnt].equals("-c") || args[cnt].equals("--configFile"))
      {
        // Value options take the next argument and skip past it, so each must be followed by a
        // value.
        caSimConfFileProp.setValue(args[cnt+1]);
        caSimConfFileProp.setLoadedFlag(true);
        ++cnt;    //%%% increment to skip 'other' part
      }
      //check for "baseDir" command-line parameters:
      else if(args[cnt].equals("-b") || args[cnt].equals("--baseDir"))
      {
        baseDirProp.setValue(args[cnt+1]);
        baseDirProp.setLoadedFlag(true);
        ++cnt;    //%%% increment to skip 'other' part
      }
      else if(args[cnt].equals("-v") || args[cnt].equals("--version") || args[cnt].equals("-version")){
        System.out.println("Collection Agent Sim version:  " + getVersion());
        System.exit(0);
      }
    }

    String bDirStr;

    //read properties file:
    //find file for CASim.conf file:
    String caSimConfPath;
    // The .conf file is looked for as given, then under baseDir/conf/.
    caSimConfPath =
        doesFileExist(caSimConfFileProp.stringValue(),
                      baseDirProp.stringValue(), "conf");

    //attempt to read properties file:
    FileInputStream fin = null;
    boolean confFileFlag = true;
    // A missing .conf file is not fatal; defaults and command-line values are used instead.
    if (caSimConfPath.equals("")) //file not found
    {
      System.out.println(
          "Warning:  No CASim.conf file found.  " +
          "Using parameter defaults and command line switches.");
    }
    else
    {//file exists; try to open it and read data:
      try
      {
        caSimConfFileProp.setValueString(caSimConfPath);
        //to open file:
        fin = new FileInputStream(caSimConfFileProp.stringValue());
        // A load error is only remembered here. It is reported, and ends the run, once the log
        // file is open.
        confFileFlag = cfgPropObj.load(fin);
        //close .conf file:
        try{ fin.close(); }
        catch(IOException ex){}
      }
      catch(FileNotFoundException fnfe)
      {
        System.out.println(
            "Warning:  No CASim.conf file found.  Using Parameter defaults "+
            "and command line switches.");
      }
    }

    //Override .conf file properties from command line
    fin = null;
    //read optional command-line params:
    //(prioritize params from command line (parameters not in properties
    //  file have already been set to default values, which in turn would
    //  by superceded by values from properties file (if non-default),
    //  which is then superceded by non-default values from command line)
    for (int cnt=0; cnt<args.length; ++cnt) { //parse args passed into main
      //check for "baseDir" command-line parameters:
      if (args[cnt].equals("-b") ||
          args[cnt].equals("--baseDir")) {
        // This second pass runs after the .conf load, so these options override file values. -b is
        // read again because loading the file may have replaced it.
        baseDirProp.setValue(args[cnt+1]);
        baseDirProp.setLoadedFlag(true);
        ++cnt;    //%%% increment to skip 'other' part
      }
      else if(args[cnt].equals("-l") || args[cnt].equals("--globalLogFileName"))
      {
        globalLogFileNameProp.setValue(args[cnt+1]);
        globalLogFileNameProp.setLoadedFlag(true);
        ++cnt;    //%%% increment to skip 'other' part
      }
      else if(args[cnt].equals("-o") || args[cnt].equals("--logfileLogLevel"))
      {
        logfileLogLevelProp.setValue(args[cnt+1]);
        logfileLogLevelProp.setLoadedFlag(true);
        ++cnt;    //%%% increment to skip 'other' part
      }
      else if(args[cnt].equals("-O") || args[cnt].equals("--consoleLogLevel"))
      {
        consoleLogLevelProp.setValue(args[cnt+1]);
        consoleLogLevelProp.setLoadedFlag(true);
        ++cnt;    //%%% increment to skip 'other' part
      }
      else if(args[cnt].equals("-C") || args[cnt].equals("--caSimStationsFileName"))
      {
        caSimStationsFileNameProp.setValue(args[cnt+1]);
        caSimStationsFileNameProp.setLoadedFlag(true);
        ++cnt;    //%%% increment to skip 'other' part
      }
      //check for "daemon" command-line parameter (requires no value)
      else if (args[cnt].equals("-d") || args[cnt].equals("--daemon")) {
        // -d, -s and -f take no value and can only switch their flag on.
        daemonModeProp.setValue(new Boolean(true));
        daemonModeProp.setLoadedFlag(true);
      }
      else if(args[cnt].equals("-n") || args[cnt].equals("--caSimName"))
      {
        caSimNameProp.setValue(args[cnt+1]);
        caSimNameProp.setLoadedFlag(true);
        ++cnt;    //%%% increment to skip 'other' part
      }
      //check for "sendIDFlag" command-line parameter (requires no value)
      else if (args[cnt].equals("-s") || args[cnt].equals("--sendIDFlag"))
      {
        sendIDFlagProp.setValue(new Boolean(true));
        sendIDFlagProp.setLoadedFlag(true);
      }
      //check for "fastModeFlag" command-line parameter (requires no value)
      else if (args[cnt].equals("-f") || args[cnt].equals("--fastModeFlag"))
      {
        fastModeFlagProp.setValue(new Boolean(true));
        fastModeFlagProp.setLoadedFlag(true);
      }
      //look for ORB config file param (ooc part):
      else if(args[cnt].equals("-ORBconfig"))
        orbConfigParamOnCLI = true;
    }

    //set base directory and add final separator, if needed:
    bDirStr = baseDirProp.stringValue();
    // The trailing slash lets later joins such as bDirStr + "log/" form valid paths.
    if(!bDirStr.endsWith("/"))
    {
      bDirStr = bDirStr + "/";
      baseDirProp.setValueString(bDirStr);
    }

    //set up global log file first, before further checks
    //look for file with only user-specified name:
    String gLogFileNameStr = globalLogFileNameProp.stringValue();
    String gLogFilePath;
    LogFile gLogFileObj;

    //Find out if global log file exists
    gLogFilePath = doesFileExist(gLogFileNameStr, bDirStr, "log");
    // If the log file is not found, an absolute name is used as given and a relative one is
    // created under the base log directory. For example, "CASim.log" becomes
    // "/usr/local/SeisNetWatch/log/CASim.log".
    if (gLogFilePath.equals("")) //file not found
    {
      //to open file with only user-specified name:
      if(gLogFileNameStr.startsWith("/"))
      {
        gLogFileObj = LogFile.initGlobalLogObj(gLogFileNameStr,
            propLogLevel(logfileLogLevelProp),
            propLogLevel(consoleLogLevelProp));
        if (!gLogFileObj.isOpen())
        {
          System.err.println("CASim:  Error opening log file.");
          gLogFileObj.close();
          System.exit(1);
        }
      }
      else
      {//not startWith '/' - try user-specified name concat with dir:
        gLogFilePath = bDirStr + "log/" + gLogFileNameStr;
        gLogFileObj = LogFile.initGlobalLogObj(gLogFilePath,
            propLogLevel(logfileLogLevelProp),
            propLogLevel(consoleLogLevelProp));
        if (!gLogFileObj.isOpen())
        {
          System.err.println("CASim:  Error opening log file.");
          gLogFileObj.close();
          System.exit(1);
        }
        globalLogFileNameProp.setValueString(
            gLogFilePath);
      }
    }
    else
    { //file exists, user-specified path works:
      gLogFileObj = LogFile.initGlobalLogObj(gLogFilePath,
          propLogLevel(logfileLogLevelProp),
          propLogLevel(consoleLogLevelProp));
      if (!gLogFileObj.isOpen())
      {
        System.err.println("CASim:  Error opening log file.");
        gLogFileObj.close();
        System.exit(1);
      }
      globalLogFileNameProp.setValueString(gLogFilePath);
    }

    //report version string:
    gLogFileObj.info("Collection Agent Sim version:  " + getVersion());

    //if error from '.conf' file load then show it on log file and abort:
    if(!confFileFlag)
    {
      // Reported only now so that the error reaches the log file.
      gLogFileObj.error("CASim:  Error in '.conf' file (\"" +
          caSimConfFileProp.stringValue() + "\"):  " +
          cfgPropObj.getErrorMessage());
      gLogFileObj.close();
      System.exit(1);
    }

    // Only a non-empty name replaces the CaToS_dynp setting.
    if (timeStampParamNameProp.stringValue().length() != 0) {
      CaToS_dynp.setTimeStampParamName(timeStampParamNameProp.stringValue());
    }

    //create the collection agent sim object for running the sim
    CollectionAgentSim caSim = new CollectionAgentSim(gLogFileObj, cfgPropObj);

    //read in station data file:

    //Find out if the station file exists
    String caStationsFileNameStr = caSimStationsFileNameProp.stringValue();
    String caStationsFilePath;
    caStationsFilePath = doesFileExist(caStationsFileNameStr, bDirStr, "conf");

    // The station file is required; without it the run ends with status 1.
    if (caStationsFilePath.equals("")) //file not found
    {
      gLogFileObj.error("CASim:  The station data file '" +
               caStationsFileNameStr + "' does not exist.  Cannot continue.");
      gLogFileObj.close();
      System.exit(1);
    }
    else
    { //file exists; set up param
      caSimStationsFileNameProp.setValueString(caStationsFilePath);
    }

    if(!caSim.readConfigFiles(caStationsFilePath))
    {
      gLogFileObj.error("CASim:  Error reading configuration file");
      gLogFileObj.close();
      System.exit(1);
    }


    // Check for the ORB config file
    String orbCfgFileNameStr;
    String orbCfgFilePath;

    //If ORB config wasn't specified from command line
    if (!orbConfigParamOnCLI)
    {
      //Find out if the orb config file exists
      orbCfgFileNameStr = orbacusConfFileProp.stringValue();
      // The resolved path is stored back into orbConfig, because initCORBAservices and the
      // terminate listener read it from there.
      orbCfgFilePath = doesFileExist(orbCfgFileNameStr, bDirStr, "conf");
      if (orbCfgFilePath.equals("")) //file not found
      {
        gLogFileObj.error(
            "CASim:  No ORB config file not found!  (supposed name: '"+
            orbCfgFileNameStr+"')");
        gLogFileObj.close();
        return;
      }
      else
      { //file exists; set up param
        orbacusConfFileProp.setValueString(orbCfgFilePath);
      }
    }

    //if error initing orbacus then display message and exit
    if (!caSim.initCORBAservices(args, daemonModeProp.booleanValue()))
    {
      System.out.println("CASim:  CORBA initialization did not go well.");
      gLogFileObj.close();
      System.exit(1);
    }
    if(!daemonModeProp.booleanValue()) {  //in interactive mode
      System.out.println("Enter \"terminate\" to shutdown agent");
      System.out.println("Enter \"s\" to dynamically create station");
      // Polls the console, waiting 3 seconds whenever no input is available. "terminate" must
      // match exactly, "s" ignores case, and any other input is ignored.
      while(true) {
        String str;
        if((str = UtilFns.getUserConsoleString()) != null) {
          if(str.equals("terminate")) { //should terminate
            System.out.println("CASim:  Correct exit.");
            gLogFileObj.close();
            System.exit(0);
            return;
          }
          else if(str.equalsIgnoreCase("s"))    //create new station
          {
            caSim.createNewStation();
          }
        }
        else {    //no input from console available
          try{ Thread.sleep(3000); }
          catch(InterruptedException ex) {
          }
        }
      }
    } //end if interactive mode

  } // end main()

} // end class CollectionAgentSim
