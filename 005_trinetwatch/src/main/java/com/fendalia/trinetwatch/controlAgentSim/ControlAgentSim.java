/*
 * Runs a control-agent simulator process that reads its settings, connects to CORBA event channels
 * and then waits to be told to stop. main builds a property set from built-in defaults, a .conf
 * file found under the base directory, and command-line switches, opens the global log, and
 * resolves the ORB config and control .ini paths. It then constructs a ControlAgentSim, whose
 * readConfigFiles fills the station and station-type tables and whose initCORBAservices connects
 * three supplier-side channels and one consumer-side channel. The provider and consumer objects
 * built there get a reference back to this instance and reach the tables and channels through its
 * getters. The process ends when a terminate message arrives on the event channel or when
 * "terminate" is typed on the console.
 */
package com.fendalia.trinetwatch.controlAgentSim;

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
import java.util.Vector;

import org.omg.CosEventChannelAdmin.ConsumerAdmin;
import org.omg.CosEventChannelAdmin.EventChannel;
import org.omg.CosEventChannelAdmin.EventChannelHelper;
import org.omg.CosEventChannelAdmin.ProxyPushConsumer;
import org.omg.CosEventChannelAdmin.ProxyPushSupplier;
import org.omg.CosEventChannelAdmin.SupplierAdmin;

public class ControlAgentSim
{
  /**
   * Printed by the -v switch and logged once the log file is open.
   */
  private static final String VERSION_STR = "1.04";
  /**
   * While initCORBAservices keeps failing, it logs the latest error at most once per this
   * 10-second interval instead of on every 500 ms retry.
   */
  private static final long NREADY_REPORT_TIMEMS = 10*1000l;//reporting interval
  /**
   * Once 10 minutes have passed since initCORBAservices started, it stops retrying and returns
   * false.
   */
  private static final long NREADY_ABORT_TIMEMS = 10*60*1000l;//max. time until abort
  /**
   * This field and the next three stay null until a pass of initCORBAservices reaches their
   * construction. Each retry pass replaces them with new objects.
   */
  private CtaSimToS_provider result_;
  private LevChangeUpdate levChUpdate_;
  private LevChange_provider levChange_;
  private SToCtaSim_consumer msgConsumer_;
  /**
   * Both tables are empty after construction and are filled only by readConfigFiles. getScriptPath
   * and getTimeout read them.
   */
  private StationTable stationsTable_;
  private StationTypeTable typesTable_;
  private CfgProperties cfgPropObj_;
  private LogFile log_;
  private Runtime runtime_;
  /**
   * Created empty here and handed out by reference through getCurrentControlVec, so all callers
   * share and change one Vector.
   */
  private Vector currentControl_;

  
  /**
   * Only stores the log and configuration and creates empty tables. No files are read and no CORBA
   * connections are made until readConfigFiles and initCORBAservices are called.
   */
  public ControlAgentSim(LogFile log,CfgProperties cfgPropObj)
  {
    log_ = log;
    cfgPropObj_ = cfgPropObj;
    stationsTable_ = new StationTable();
    typesTable_ = new StationTypeTable();
    runtime_ = Runtime.getRuntime();
    currentControl_ = new Vector();
  }
 /**
 * parse the initializing .ini file.
 */
  public boolean readConfigFiles(String controlFileName)
  { 
    FileInputStream inStm = null;
    try
    {
      inStm = new FileInputStream(controlFileName);
    }catch(IOException ex)
    {
      log_.error("readConfigFiles:  Unable to open file '" + 
						 controlFileName + "'.");
      return false;
    }
    ControlIniParser ctiParser = new ControlIniParser(new BufferedReader(new InputStreamReader(inStm)));
    boolean didItSucceed = ctiParser.parseStream(typesTable_,stationsTable_);
    if(!didItSucceed)
    {
      // Parse errors go to the global log object rather than log_, using the parser's own error
      // text.
      LogFile.getGlobalLogObj().error(ctiParser.getErrorMessage());
      return false;
    }
    else
    {
      return true;
    } 
  }

  /**
   * Returns true once every channel is connected. It returns false if any exception escapes the
   * retry loop or if retrying passes the 10-minute limit.
   */
  public boolean initCORBAservices(String[] args,boolean daemonFlag)
    {
      // The ORB class names and the ooc.config path must be in the properties before ORB.init
      // reads them. The path comes from the orbConfig property, which main has normally replaced
      // with a resolved full path.
      Properties  props = System.getProperties();
      props.put("org.omg.CORBA.ORBClass", "com.veltania.CORBA.ORB");
      props.put("org.omg.CORBA.ORBSingletonClass", "com.veltania.CORBA.ORBSingleton");
      props.put("ooc.config",getOrbCfgFilePath());
      System.setProperties(props);
      try
      {
        ORB orb = (ORB) ORB.init(args,props);
        BOA boa = (BOA) orb.BOA_init(args,props);
        int errorCount = 0;
        String errorMsgStr = null;
        long startTime,lastRepTime;
        startTime=lastRepTime=System.currentTimeMillis();
        // Each failing step stores a message in errorMsgStr and restarts the loop. The next pass
        // then handles the delay and reporting before trying again.
        while (true)
        { //loop until 'return' gets called
          org.omg.CORBA.Object levelChangeObj=null;
          org.omg.CORBA.Object levChUpdateObj=null;
          org.omg.CORBA.Object resultObj=null;
          org.omg.CORBA.Object requestObj=null;
          if (errorMsgStr != null)
          {  //there was an error last time around
            long timeVal;
            // Example: the first failure happens at startTime. Passes every ~500 ms log nothing
            // until more than 10 s have passed, then log "(count=1)" and reset lastRepTime. The
            // count therefore counts reports, not failed attempts.
            if ((timeVal=System.currentTimeMillis()) >
                lastRepTime + NREADY_REPORT_TIMEMS ||
                timeVal > startTime + NREADY_ABORT_TIMEMS)
            {  //time to report aggregated errors
              log_.error(errorMsgStr + " (count=" + (++errorCount) + ")");
                                   //report aggregated errors
              lastRepTime = timeVal;  //save last reporting time
            }
            // Once past 10 minutes, the report branch above has also fired, so the last error is
            // always logged before returning false.
            if (timeVal > startTime + NREADY_ABORT_TIMEMS)
            {  //time limit has elapsed; abort program
              return false;
            }
            errorMsgStr = null;  //clear error message
            try
            {
              Thread.sleep(500);      //wait a bit before next
            }
            catch(InterruptedException ex) {}     //attempt
          }
          try {                    //get references to event channels:
            // All four initial-reference names are looked up again on every pass. They must be
            // defined in the ORB configuration for the loop to get past this point.
            requestObj = orb.resolve_initial_references("CtaMsgEventService");
            resultObj = orb.resolve_initial_references("CtaResultEventService");
            levChUpdateObj = orb.resolve_initial_references("DynAgentEventService");
            levelChangeObj = orb.resolve_initial_references("LevChangeEventService");
          }
          catch(Exception ex)
          {
            errorMsgStr = "initCORBAservices error:  Unable to resolve " +
                             "event channels; msg: " + ex.toString();
            continue;
          }
          // A null reference is handled the same way as an exception: the message is stored and
          // the loop retries.
          if (requestObj == null || resultObj == null || levChUpdateObj == null
              || levelChangeObj == null)
          {        //object references are null
            errorMsgStr = "initCORBAservices error:  Unable to resolve " +
                             "event channels; null object(s)";
            continue;
          }
          EventChannel requestE;
          EventChannel resultE;
          EventChannel levChUpdateE;
          EventChannel levChangeE;
          try 
          {
            // narrow turns the generic references into EventChannel objects. A failure here also
            // leads to a retry.
            requestE = EventChannelHelper.narrow(requestObj);
            resultE = EventChannelHelper.narrow(resultObj);
            levChUpdateE = EventChannelHelper.narrow(levChUpdateObj);
            levChangeE = EventChannelHelper.narrow(levelChangeObj);
          }
          catch(Exception ex)
          {
            errorMsgStr = "initCORBAservices error:  Unable to narrow " +
                             "event channel objects; msg: " + ex.toString();
            continue;
          }
          if (requestE == null || resultE == null || levChUpdateE == null
              || levChangeE == null)
          {        //variables are null
            errorMsgStr = "initCORBAservices error:  Unable to narrow " +
                             "event channel objects; null object(s)";
            continue;
          }
       //connect suppliers to the result and level-change channels:
          SupplierAdmin resultSupplierAdmin = resultE.for_suppliers();
          SupplierAdmin levChUpdateSupplierAdmin = levChUpdateE.for_suppliers();
          SupplierAdmin levChangeSupplierAdmin = levChangeE.for_suppliers();
          ProxyPushConsumer resultProxyConsumer = 
                                    resultSupplierAdmin.obtain_push_consumer();
          ProxyPushConsumer levChUpdateProxyConsumer = 
                                    levChUpdateSupplierAdmin.obtain_push_consumer();
          ProxyPushConsumer levChangeProxyConsumer = 
                                    levChangeSupplierAdmin.obtain_push_consumer();
          // The providers are built before connect_push_supplier is called. A connect failure
          // therefore leaves these fields holding objects whose proxies may not be connected until
          // the next pass replaces them.
          result_ = new CtaSimToS_provider(orb,boa,resultProxyConsumer,this);  
          levChUpdate_ = new LevChangeUpdate(orb,boa,levChUpdateProxyConsumer,this);
          levChange_ = new LevChange_provider(orb,boa,levChangeProxyConsumer);
          try
          {
            // Passing a nil supplier to connect_push_supplier means the channel has no callback
            // for telling this side about a disconnect.
            resultProxyConsumer.connect_push_supplier(null);
            levChUpdateProxyConsumer.connect_push_supplier(null);
            levChangeProxyConsumer.connect_push_supplier(null);
          }catch(Exception ex)
          {
            errorMsgStr = "initCORBAservices error:  " + ex.toString();
            continue;
          }
          // The request channel is used in the other direction: msgConsumer_ is registered as a
          // push consumer so that the channel delivers incoming events to it.
          ConsumerAdmin requestAdmin = requestE.for_consumers();
          ProxyPushSupplier requestSupplier = requestAdmin.obtain_push_supplier();
          msgConsumer_ = new SToCtaSim_consumer(boa,requestSupplier,this);
          try
          {
            requestSupplier.connect_push_consumer(msgConsumer_);
          }catch(Exception ex)
          {
            errorMsgStr = "initCORBAservices error:  " + ex.toString();
            continue;
          }
 	                       //create terminate-message listener object:
          TerminateMsgListener tMsgListenerObj = new TerminateMsgListener(
                                     "TERMINATE_ALL","TERMINATE_CTA",getOrbCfgFilePath())
          {  //base within-class to handle messages received:
            public void terminateMsgReceived(String msgStr)
            {  //terminate-message received OK
                                                                       //log message received:
              ControlAgentSim.this.log_.info("Received terminate message from event channel");
              // An acknowledgement is sent before shutting down. A failed send is only logged and
              // does not stop the exit.
              if(!sendEvtChMessage("TERM_CTA_ACK"))
              {  //error sending terminate-acknowledge 
                                                                 //log message to internal & ec logs:
                ControlAgentSim.this.log_.warning("Error sending terminate-acknowledge message:  " +
                             getErrorMessage());
              }
              ControlAgentSim.this.log_.close();         //close internal log file
              // The log is closed first so that buffered entries are written before the JVM stops.
              System.exit(0);       //terminate this application
            }

            // A terminate message carrying an invalid site ID is only logged, and the process
            // keeps running.
            public void badSiteTerminateMsgReceived(String msgStr)
            {  //terminate-message received on bad chan w/invalid site ID
                                                                       //log message received:
              ControlAgentSim.this.log_.info("Received terminate message with invalid site-ID from " +
                        "event channel");
            }
          };
                       //setup listener for terminate messages:
          if(!tMsgListenerObj.getErrorFlag())
          {  //terminate-message-listener connection OK; connect event channel
            if(!tMsgListenerObj.connectToEventChannel(orb))
            {  //error setting message handler
                                                     //log message to internal & ec logs:
              log_.warning("Error connecting terminate-message listener:  " +
                           tMsgListenerObj.getErrorMessage());
            }
          }
          else
          {  //error allocating terminate-message-listener connections
                                                     //log message to internal & ec logs:
            log_.warning("Error creating terminate-message listener:  " +
                         tMsgListenerObj.getErrorMessage());
          }
          log_.info("Control agent simulator started OK");//report agent ready
          // In daemon mode, control is passed to impl_is_ready. Otherwise init_servers is called
          // and the method returns, so main can run its console loop.
          if (daemonFlag)
          {          //daemon mode
            boa.impl_is_ready(null);   //send message to CORBA impl & return
            return true;      //init. OK (but never gets here for daemon mode)
          }
          else
          {
            boa.init_servers();   //send message to CORBA implementation
            return true;
          }
        }
      }catch(Exception ex)
      {
        log_.error("initCORBAservices error:  " + ex.toString());
        ex.printStackTrace();
        return false;
      }
    }
  
// method to return current java runtime object
  public Runtime getRuntime()
  {
    return runtime_;
  }
// method to return current script path 
  public String getScriptPath(String stationName,int level)
  {
    // Looks up the station by name, takes its type string, and asks the type table for the script
    // path at the given level. It returns null when the station is missing or is not a
    // StationInfo.
    Object tmpStationObj = stationsTable_.get(stationName);
    if(tmpStationObj != null && tmpStationObj instanceof StationInfo)
    {
      StationInfo tmpStation = (StationInfo)tmpStationObj;
      String tmpTypeStr = tmpStation.getType();
      return typesTable_.getScriptPath(level,tmpTypeStr);
    }
    return null;    
  }
   // method to return current timeout
  public Integer getTimeout(String stationName,int level)
  {
    // Follows the same station-to-type lookup as getScriptPath but returns the type table's
    // timeout. It returns null for an unknown station.
    Object tmpStationObj = stationsTable_.get(stationName);
    if(tmpStationObj != null && tmpStationObj instanceof StationInfo)
    {
      StationInfo tmpStation = (StationInfo)tmpStationObj;
      String tmpTypeStr = tmpStation.getType();
      return typesTable_.getTimeout(level,tmpTypeStr);
    }
    return null;
  }
   /**
   * get currentControl object
   */
  public Vector getCurrentControlVec()
  {
    // The live Vector is returned, not a copy, so any changes made by callers are seen by every
    // other holder.
    return currentControl_;
  }
  
  // methond to return LevChangeUpdate of itself
  public LevChangeUpdate getLevChUpdate()
  {
    return levChUpdate_;
  }
   // method to return LevChange Provider of itself
  public LevChange_provider getLevChangeChan()
  {
    return levChange_;
  }
   // method to return Result Provider of itself
  public CtaSimToS_provider getResultChan()
  {
    return result_;
  }
   /**
   * get file path of 'orb.config' file.
   */
   public String getOrbCfgFilePath()
  {
     // After main has run, this holds the resolved path to the ORB config file, unless -ORBconfig
     // was given on the command line.
     return cfgPropObj_.get("orbConfig").stringValue();
  }
   /**
   * get simulator system name.
   */
  public String agentName()
  {
    // Returns an empty string unless ctaSimName was set in the .conf file or with -n/--ctaSimName.
    return cfgPropObj_.get("ctaSimName").stringValue();
  }
  
    public static String getVersion()
    {
      return VERSION_STR;
    }
    
    /**
    * convert String values to ints
    * @param tmpProp string value of logging levels
    * @return desired int value
    */
    public static int propLogLevel(CfgPropItem tmpProp)
    {
      // The match is exact and case-sensitive, so "debug" or an unknown level falls back to 3, the
      // same value as ERROR. NO_MSGS and ALL_MSGS map to the extremes 999 and -999.
      String tmpPropLev = tmpProp.stringValue();
      if(tmpPropLev.equals("NO_MSGS"))
        return 999;
      else if(tmpPropLev.equals("INFO"))
        return 1;
      else if(tmpPropLev.equals("WARNING"))
        return 2;
      else if(tmpPropLev.equals("ERROR"))
        return 3;
      else if(tmpPropLev.equals("DEBUG"))
        return 0;
      else if(tmpPropLev.equals("ALL_MSGS"))
        return -999;
      else
        return 3;
    }
    
    /**
     * Checks if a file exists in the given location.
     * @param fileName -- full path of file name
     * @return full path of file name, the file name, or "" 
     */
    public static String doesFileExist(String fileName)
    {
        // Existence is tested by opening the file for reading. A directory or an unreadable file
        // also raises FileNotFoundException and so yields "".
        try
        {
          FileInputStream fInstream = new FileInputStream(fileName);
          try
          {
            fInstream.close();
          }catch(IOException ex) {}
          return fileName;
        }catch(FileNotFoundException fnfe)
        {
          return "";
        }
    }
    
    /**
     * Checks if a file exists in the given location.
     * @param fileName -- full path of file name
     * @param baseDir -- base directory
     * @param specialDir -- special directory
     * @return full path of file name, the file name, or ""  
     */
    public static String doesFileExist(String fileName,String baseDir,String specialDir)
    {
      // An absolute name is checked only as given. A relative name is tried first against the
      // working directory and then under baseDir.
      if(fileName.startsWith("/"))
      {
        try
        {
          FileInputStream fInstream = new FileInputStream(fileName);
          try
          {
            fInstream.close();
          }catch(IOException ex) {}
        }catch(FileNotFoundException fnfe)
        {
          return "";
        }
      }
      else
      {
        try
        {
          FileInputStream fInstream = new FileInputStream(fileName);
          try
          {
            fInstream.close();
          }catch(IOException ex) {}
        }catch(FileNotFoundException fnfe)
        {
          // Example: "orb.config" with baseDir "/usr/local/TSOI" and specialDir "conf" becomes
          // "/usr/local/TSOI/conf/orb.config" if it is not found in the working directory. That
          // full path is returned.
          if(!baseDir.endsWith("/"))
            baseDir = baseDir + "/";
          try
          {
            FileInputStream fInstream;
            // Only bin, class, conf and log are accepted as subdirectories. Any other specialDir
            // returns "" without trying anything.
            if(specialDir.equals("bin"))
            {
              fInstream = new FileInputStream(baseDir + "bin/" + fileName);
            }
            else if(specialDir.equals("class"))
            {
              fInstream = new FileInputStream(baseDir + "class/" + fileName);
            }
            else if(specialDir.equals("conf"))
            {
              fInstream = new FileInputStream(baseDir + "conf/" + fileName);
            }
            else if (specialDir.equals("log"))
            {
              fInstream = new FileInputStream(baseDir + "log/" + fileName);
            }
            else
            {
              return "";
            }
            try
            {
              fInstream.close();
            }catch(IOException ex) {}
            if(specialDir.equals("bin"))
            {
              fileName = baseDir + "bin/" + fileName;
              return fileName;
            }
            else if(specialDir.equals("class"))
            {
              fileName = baseDir + "class/" + fileName;
              return fileName;
            }
            else if(specialDir.equals("conf"))
            {
              fileName = baseDir + "conf/" + fileName;
              return fileName;
            }
            else
            {
              fileName = baseDir + "log/" + fileName;
              return fileName;
            }
          }catch(FileNotFoundException fnfe2)
          {
            return "";
          }
        }
      }
      // Reached only when the file opened under the name as given, so the name is returned
      // unchanged.
      return fileName;
    }
    //main method
    public static void main(String [] args)
    {
      // Defaults are registered before any loading, so each property keeps its default unless the
      // .conf file or a switch sets it.
      CfgProperties cfgPropObj = new CfgProperties(); //create configuration parameters object
      boolean confFileFlag;                   
       //add configuration parameters:
      CfgPropItem globalLogFileNameProp = 
                cfgPropObj.add("globalLogFileName","CTASim.log",true);
      CfgPropItem logfileLogLevelProp = 
                cfgPropObj.add("logfileLogLevel","ERROR",true);
      CfgPropItem consoleLogLevelProp = 
                cfgPropObj.add("consoleLogLevel","ERROR",true);
      CfgPropItem controlFileNameProp = 
                cfgPropObj.add("controlFileName","controlSim.ini",true);
      CfgPropItem orbacusConfFileProp = 
                cfgPropObj.add("orbConfig","orb.config",true);
      boolean orbConfigParamOnCLI = false;
      CfgPropItem ctaSimNameProp = 
                cfgPropObj.add("ctaSimName","",true);
      CfgPropItem daemonModeProp = 
                cfgPropObj.add("daemon",new Boolean(false),true);
      CfgPropItem ctaSimConfFileProp = 
                cfgPropObj.add("ctaSimConfig","CTASim.conf");
      CfgPropItem baseDirProp = 
                cfgPropObj.add("baseDir","/usr/local/TSOI",true);
      //command line paramters
      for(int i = 0;i < args.length;i++)
      {
        if (args[i].equals("-c")||args[i].equals("--catSimConfig"))
        {
          ctaSimConfFileProp.setValue(args[i+1]);
          ctaSimConfFileProp.setLoadedFlag(true);
          i++;
        }
        else if(args[i].equals("-b")||args[i].equals("--baseDir"))
        {
          baseDirProp.setValue(args[i+1]);
          baseDirProp.setLoadedFlag(true);
          i++;
        }
        else if(args[i].equals("-v") || args[i].equals("--version"))
        {
          System.out.println("Control Agent Sim version:  " + getVersion());
          System.exit(0);
        }
      }
      // The .conf file is searched for as given, then under baseDir/conf.
      String ctaSimConfPath = doesFileExist(ctaSimConfFileProp.stringValue(),
                                         baseDirProp.stringValue(),"conf");
      if(ctaSimConfPath.equals(""))
      {
        System.out.println("Warning:  No CTASim.conf file found.  Using parameter " +
                                                    "defaults and command line switches.");                                           
        // A missing .conf file is not an error. The flag is set to true so the later check passes
        // and the defaults stay in effect.
        confFileFlag = true;
      }
      else
      {
        FileInputStream fin;
        try 
        {
          ctaSimConfFileProp.setValueString(ctaSimConfPath); //save path and name to prop
          fin = new FileInputStream(ctaSimConfFileProp.stringValue());  //create file input stream
          // The load result is checked only after the log file is open, so that a .conf error can
          // be written to the log.
          confFileFlag = cfgPropObj.load(fin);                          // for props file;
          try
          {
            fin.close();
          }catch(IOException ex) {}
        }
        catch (FileNotFoundException fnfe)      //catch FileNotFoundException,
        {
          System.out.println("Warning:  No CTASim.conf file found.  Using parameter " +
                                                    "defaults and command line switches.");  
          confFileFlag = true;
        }
      }
      FileInputStream fin = null; 
      // This second pass runs after the .conf file has loaded, so command-line values override
      // file values. -b is applied again because the file may have changed baseDir.
      for(int i = 0;i < args.length;i++)
      {
        if(args[i].equals("-b")||args[i].equals("--baseDir"))
        {
          baseDirProp.setValue(args[i+1]);
          baseDirProp.setLoadedFlag(true);
          i++;
        }
        else if(args[i].equals("-l")||args[i].equals("--globalLogFileName"))
        {
          globalLogFileNameProp.setValue(args[i+1]);
          globalLogFileNameProp.setLoadedFlag(true);
          i++;
        }
        else if(args[i].equals("-o")||args[i].equals("--logfileLogLevel"))
        {
          logfileLogLevelProp.setValue(args[i+1]);
          logfileLogLevelProp.setLoadedFlag(true);
          i++;
        }
        else if(args[i].equals("-O")||args[i].equals("--consoleLogLevel"))
        {
          consoleLogLevelProp.setValue(args[i+1]);
          consoleLogLevelProp.setLoadedFlag(true);
          i++;
        }
        else if(args[i].equals("-C")||args[i].equals("--controlFileName"))
        {
          controlFileNameProp.setValue(args[i+1]);
          controlFileNameProp.setLoadedFlag(true);
          i++;
        }
        else if(args[i].equals("-n")||args[i].equals("--ctaSimName"))
        {
          ctaSimNameProp.setValue(args[i+1]);
          ctaSimNameProp.setLoadedFlag(true);
          i++;
        }
        else if(args[i].equals("-d")||args[i].equals("--daemon"))
        {
          daemonModeProp.setValue(new Boolean(true));
          daemonModeProp.setLoadedFlag(true);
        }
        else if(args[i].equals("-ORBconfig"))
        {
          orbConfigParamOnCLI = true;
        }
      }
      // The trailing slash is needed because later paths are built by plain concatenation, such as
      // bDirStr + "log/".
      if(!baseDirProp.stringValue().endsWith("/"))
      {
        String tmpBdir = baseDirProp.stringValue();
        tmpBdir = tmpBdir + "/";
        baseDirProp.setValueString(tmpBdir);
      }
      String gLogFileNameStr = globalLogFileNameProp.stringValue();
      String bDirStr = baseDirProp.stringValue();
      // If the log file already exists, it is opened where found. Otherwise an absolute name is
      // used as-is, and a relative one is placed under baseDir/log. Example: "CTASim.log" becomes
      // "/usr/local/TSOI/log/CTASim.log".
      String gLogFilePath = doesFileExist(gLogFileNameStr,bDirStr,"log");
      LogFile gLogFileObj = null;
      if(gLogFilePath.equals(""))
      {
        if(gLogFileNameStr.startsWith("/"))
        {
          gLogFileObj = LogFile.initGlobalLogObj(gLogFileNameStr,
                                                 propLogLevel(logfileLogLevelProp),
                                                 propLogLevel(consoleLogLevelProp));
          if(!gLogFileObj.isOpen())
          {
            System.err.println("CTASim:  Error opening log file.");
            gLogFileObj.close();
            return;
          }
        }
        else
        {
          gLogFilePath = bDirStr + "log/" + gLogFileNameStr;
          gLogFileObj = LogFile.initGlobalLogObj(gLogFilePath,
                                                 propLogLevel(logfileLogLevelProp),
                                                 propLogLevel(consoleLogLevelProp));
          if(!gLogFileObj.isOpen())
          {
            System.err.println("CTASim:  Error opening log file.");
            gLogFileObj.close();
            return;
          }
        }
      }
      else
      {
        gLogFileObj = LogFile.initGlobalLogObj(gLogFilePath,
                                               propLogLevel(logfileLogLevelProp),
                                               propLogLevel(consoleLogLevelProp));
        if(!gLogFileObj.isOpen())
        {
          System.err.println("CTASim:  Error opening log file.");
          gLogFileObj.close();
          return;
        }
      }
      // When -ORBconfig was given, orbConfig keeps its configured value without a search.
      // initCORBAservices still writes that value into ooc.config.
      if(orbConfigParamOnCLI == false)
      { //get 'config directory' as it wasn't dealt with in
                                                  //"doesFileExist()" call
        String orbCfgFileNameStr = orbacusConfFileProp.stringValue();
                                                  //setup config dir' and chk valid:
        String orbCfgFilePath = doesFileExist(orbCfgFileNameStr,bDirStr,"conf");
        if(orbCfgFilePath.equals(""))
        {
          gLogFileObj.error("CTASim:  ORB config file not found!  " +
                            "(supposed name: '" + orbCfgFileNameStr + "')");
          gLogFileObj.close();
          return;
        }
        orbacusConfFileProp.setValueString(orbCfgFilePath);
      }
      gLogFileObj.info("Control Agent Sim version:  " + getVersion());
      // A failed .conf load is reported only now that logging works, and it ends the process with
      // exit status 1.
      if(!confFileFlag)
      {
        gLogFileObj.error("CTASim:  Error in '.conf' file (\"" + 
                          ctaSimConfFileProp.stringValue() + "\"):  " + 
                          cfgPropObj.getErrorMessage());
        gLogFileObj.close();
        System.exit(1);
      }
      ControlAgentSim ctaSimObj = new ControlAgentSim(gLogFileObj,cfgPropObj);
      //code to read the control documents
      String controlSimIniFilePath = doesFileExist(controlFileNameProp.stringValue(),
                                                   baseDirProp.stringValue(),"conf");   
      if(controlSimIniFilePath.equals(""))
      {
        gLogFileObj.error("CTASim:  Control configuration file can not be found.");
        gLogFileObj.close();
        return;
      }

      controlFileNameProp.setValueString(controlSimIniFilePath);
      if(!ctaSimObj.readConfigFiles(controlSimIniFilePath))
      {
        gLogFileObj.error("CTASim:  Error reading configuration file");
        gLogFileObj.close();
        return;
      }
      // Both the config tables and the log must be ready before this call, because the channel
      // objects it creates report through this instance.
      if(!ctaSimObj.initCORBAservices(args,daemonModeProp.booleanValue()))
      {
        gLogFileObj.info("CTASim:  CORBA initialization error");
        gLogFileObj.close();
        System.exit(1);
      }
      // Only the exact string "terminate" stops the process. Other input loops again at once,
      // while no input waits 3 seconds before polling again.
      if(!daemonModeProp.booleanValue())
      {  //not in daemon mode
        System.out.println("Enter \"terminate\" to shutdown agent");
        String str;
        while(true)
        {  //loop until terminate if entered
          if((str=UtilFns.getUserConsoleString()) != null)
          {  //keyboard input available
            if(str.equals("terminate"))
            {  //terminate string found
              gLogFileObj.info("Exit:  Control agent simulator has finished.");
              gLogFileObj.close();
              System.exit(0);
              return;
            }
          }
          else
          {  //no keyboard input
            try
            {
              Thread.sleep(3*1000);
            }
            catch(InterruptedException ex) {}
          }
        }
      }
    }
}
