package com.fendalia.trinetwatch.controlAgentSim;

import com.fendalia.trinetwatch.common.TerminateMsgListener;
import com.fendalia.util.BaseProperties;
import com.fendalia.util.CfgFileParser;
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

/**
 * <p>Title: Control Agent Simulator	</p>
 * <p>Description: Simulates communication with controlTool and plays back
 * scripts of various tasks and their results.
 * The settings for the Control Agent Simulator are contained in the
 * CTASim.conf file, in the conf directory under the base directory.
 * The configuration file that the ControlAgentSim uses to prepare scripts
 * before playing them back is 'controlSim.ini'.</p>
 */

public class ControlAgentSim
{
    /**
     * Failure reports from the CORBA retry loop are logged at most once per 10000 ms (10 s).
     */
    private static final String VERSION_STR = "1.04";
    private static final long NREADY_REPORT_TIMEMS = 10000;
    /**
     * Startup gives up on the event channels after 60 * 10 * 1000 = 600000 ms, which is 10
     * minutes.
     */
    private static final long NREADY_ABORT_TIMEMS = (60 * 10 * 1000);

    /**
     * The three providers and the consumer are set only by a successful pass of initCORBAservices,
     * so their getters return null until then.
     */
    private CtaSimToS_provider result_;
    private LevChangeUpdate levChUpdate_;
    private LevChange_provider levChange_;
    private SToCtaSim_consumer msgConsumer_;
    private StationTable stationsTable_;
    private StationTypeTable typesTable_;
    private CfgProperties cfgPropObj_;
    LogFile log_;
    private Runtime runtime_;
    /**
     * Shared with other classes through getCurrentControlVec, which returns this same Vector.
     */
    private Vector currentControl_;

    public ControlAgentSim(LogFile log, CfgProperties cfgPropObj)
    {
        /**
         * <p>Create a control agent simulator.</p>
         */
        log_ = log;
        cfgPropObj_ = cfgPropObj;
        stationsTable_ = new StationTable();
        typesTable_ = new StationTypeTable();
        runtime_ = Runtime.getRuntime();
        currentControl_ = new Vector();
    }

    /**
     * Fills typesTable_ and stationsTable_ from the control file, so it must run before any script
     * path or timeout lookup. Returns false if the file cannot be opened or the parser reports an
     * error.
     */
    public boolean readConfigFiles(String controlFileName)
    {
        /**
         * <p>Reads and parses the configuration files.</p>
         */
        FileInputStream inStm = null;
        try
        {
            inStm = new FileInputStream(controlFileName);
        }
        catch (IOException ex)
        {
            log_.error("readConfigFiles:  Unable to open file '" +
                 controlFileName + "'.");
            return false;
        }
        if (inStm == null)
        {
            log_.error("readConfgiFiles:  Unable to open file '" +
                 controlFileName + "'.");
            return false;
        }
        ControlIniParser ctiParser = new ControlIniParser
            (new BufferedReader(new InputStreamReader(inStm)));
        boolean didItSucceed = ctiParser.parseStream(typesTable_, stationsTable_);
        if (!didItSucceed)
        {
            // The parser's own message is logged so the cause of the failure is recorded.
            LogFile.getGlobalLogObj().error(ctiParser.getErrorMessage());
            return false;
        }
        return true;
    } //readConfigFiles()

    /**
     * Connects to four event channels. Three of them (result, update and level change) receive
     * pushes from this agent. The request channel pushes control messages to it. Returns false if
     * a channel is not ready within 10 minutes.
     */
    public boolean initCORBAservices(String[] args, boolean daemonFlag)
    {
        /**
         * <p>Connects and binds this agent to object broker.</p>
         * @param args argument list from command line
         */
        Properties props = System.getProperties();
        // These properties must be set before ORB.init so that the ORBacus classes and the ORB
        // config file are used. System.setProperties makes them apply to the whole JVM.
        props.put ("org.omg.CORBA.ORBClass", "com.veltania.CORBA.ORB");
        props.put ("org.omg.CORBA.ORBSingletonClass","com.veltania.CORBA.ORBSingleton");
        props.put ("ooc.config", getOrbCfgFilePath());
        System.setProperties (props);

        try  {
            //  initialize the ORB.
            ORB orb =  (ORB) org.omg.CORBA.ORB.init(args,props);

            //  initialize the BOA.
            BOA boa =  (BOA) orb.BOA_init(args,props);

            // errorCount counts the failure reports that were logged, not the attempts made.
            int errorCount = 0;
            String errorMsgStr = null;
            long startTime,lastRepTime,timeVal;
            startTime = lastRepTime = System.currentTimeMillis();
            while(true)         //loop until resolve and narrow successful
            {                   //or time limit has been exceeded
                org.omg.CORBA.Object levelChangeObj = null;
                org.omg.CORBA.Object levChUpdateObj = null;
                org.omg.CORBA.Object resultObj = null;
                org.omg.CORBA.Object requestObj = null;

                // A non-null message means the previous pass failed. The first pass therefore runs
                // at once, and each retry waits about 500 ms.
                if(errorMsgStr != null)
                {       //know last pass failed; report error msg if
                        //haven't done so in a while
                    if((timeVal=System.currentTimeMillis()) > lastRepTime+
                                    NREADY_REPORT_TIMEMS ||
                                    timeVal > startTime+NREADY_ABORT_TIMEMS)
                    {   //last error report was long ago; report error
                        log_.error(errorMsgStr + " (count=" + (++errorCount) + ")");
                        lastRepTime = timeVal;
                    }
                    if(timeVal > startTime+NREADY_ABORT_TIMEMS)
                    {   //error reporting time limit has been exceeded
                        return false;
                    }
                    // Cleared so that only a failure in the coming pass sets it again.
                    errorMsgStr = null;
                    try
                    {
                        Thread.sleep(500);   //delay before next attempt
                    }
                    catch(InterruptedException ex)
                    {
                    }
                }

                try     //get remote references to Event Channels
                {
                    requestObj = orb.resolve_initial_references("CtaMsgEventService");
                    resultObj = orb.resolve_initial_references("CtaResultEventService");
                    levChUpdateObj = orb.resolve_initial_references("DynAgentEventService");
                    levelChangeObj = orb.resolve_initial_references("LevChangeEventService");
                }
                catch(Exception ex)
                {                     //unable to resolve event channel references
                    errorMsgStr = "initCORBAservices error:  Unable to resolve event channels; " +
                                  "msg: " + ex.toString();
                    // Goes back to the top of the loop, where the failure is reported and the
                    // delay is applied.
                    continue;       //go try again
                }

                // A null reference does not throw, so it is caught here and the loop retries it
                // like an exception.
                if(requestObj != null && resultObj != null &&   //have object references
                        levChUpdateObj != null && levelChangeObj != null)
                {
                    EventChannel requestE;
                    EventChannel resultE;
                    EventChannel levChUpdateE;
                    EventChannel levChangeE;
                    try     //narrow event channel object references
                    {
                        requestE = EventChannelHelper.narrow(requestObj);
                        resultE = EventChannelHelper.narrow(resultObj);
                        levChUpdateE = EventChannelHelper.narrow(levChUpdateObj);
                        levChangeE = EventChannelHelper.narrow(levelChangeObj);
                    }
                    catch(Exception ex)
                    {                 //problem narrowing object references
                        errorMsgStr = "initCORBAservices error:  Unable to narrow event channel " +
                                      "objects; msg: " + ex.toString();
                        continue;       //go try again
                    }

                    if(requestE != null && resultE != null &&
                            levChUpdateE != null && levChangeE != null)
                    {            //get supplier admins for result, update and level change admins
                        // The calls from here up to connect_push_supplier, and the request admin
                        // calls below, are outside the inner try blocks. An exception there
                        // reaches the outer catch and returns false at once, without a retry.
                        SupplierAdmin resultSupplierAdmin = resultE.for_suppliers();
                        SupplierAdmin levChUpdateSupplierAdmin = levChUpdateE.for_suppliers();
                        SupplierAdmin levChangeSupplierAdmin = levChangeE.for_suppliers();

                        //get push consumers for result, update, and level change agents
                        ProxyPushConsumer resultProxyConsumer = resultSupplierAdmin.obtain_push_consumer();
                        ProxyPushConsumer levChUpdateProxyConsumer = levChUpdateSupplierAdmin.obtain_push_consumer();
                        ProxyPushConsumer levChangeProxyConsumer = levChangeSupplierAdmin.obtain_push_consumer();

                        //create objects for result, update, and level change providers
                        result_ = new CtaSimToS_provider(orb, boa, resultProxyConsumer, this);
                        levChUpdate_ = new LevChangeUpdate
                                            (orb, boa, levChUpdateProxyConsumer, this);
                        levChange_ = new LevChange_provider(orb, boa, levChangeProxyConsumer);

                        //connect the proxy consumers to event channel
                        try
                        {
                            // Connecting with a null supplier follows the CosEventChannelAdmin
                            // rule that the channel then has no supplier to notify on disconnect.
                            resultProxyConsumer.connect_push_supplier(null);
                            levChUpdateProxyConsumer.connect_push_supplier(null);
                            levChangeProxyConsumer.connect_push_supplier(null);
                        }
                        catch(Exception ex)
                        {
                            errorMsgStr = "initCORBAservices error:  " + ex.toString();
                            continue;       //go try again
                        }

                        //get consumer admin for control request message
                        ConsumerAdmin requestAdmin = requestE.for_consumers();

                        //get push supplier for control request message
                        ProxyPushSupplier requestSupplier = requestAdmin.obtain_push_supplier();

                        // The request consumer is created and connected only after the providers
                        // are assigned. By the time a request arrives, getResultChan,
                        // getLevChUpdate and getLevChangeChan all return non-null.
                        msgConsumer_ = new SToCtaSim_consumer(boa, requestSupplier, this);

                        //connect the message consumer to event channel
                        try
                        {
                            requestSupplier.connect_push_consumer(msgConsumer_);
                        }
                        catch(Exception ex)
                        {
                            errorMsgStr = "initCORBAservices error:  " + ex.toString();
                            continue;       //go try again
                        }

                        //create a terminate message listener object to listen on event channel
                        TerminateMsgListener tMsgListenerObj = new TerminateMsgListener(
                                                    "TERMINATE_ALL", "TERMINATE_CTA",
                                                    getOrbCfgFilePath())
                        {
                            // Sends the acknowledgement, then closes the log and ends the JVM with
                            // status 0. Nothing after this runs, including main's console loop.
                            public void terminateMsgReceived(String msgStr)
                            {    //process terminate message from event channel
                                log_.info("Received terminate message from event channel");
                                if(!sendEvtChMessage("TERM_CTA_ACK"))    //send response
                                {   //if error sending terminate acknowledge
                                    log_.warning("Error sending terminate-acknowledge message:  " +
                                                getErrorMessage());
                                }
                                log_.close();               //close log file
                                System.exit(0);             //exit program
                            }
                            public void badSiteTerminateMsgReceived(String msgStr)
                            {   //log terminate message with invalid site-ID
                                log_.info("Received terminate message with invalid " +
                                         "site-ID from event channel");
                            }
                        };

                        //connect terminate message listener to event channel
                        if(!tMsgListenerObj.getErrorFlag())
                        {
                            if(!tMsgListenerObj.connectToEventChannel(orb))
                            {
                                log_.warning("Error connecting terminate-message " +
                                        "listener:  " + tMsgListenerObj.getErrorMessage());
                            }
                        }
                        else
                        {
                            log_.warning("Error creating terminate-message " +
                                    "listener:  " + tMsgListenerObj.getErrorMessage());
                        }

                        log_.info("Control agent simulator started OK");

                        // In daemon mode the thread is handed to the BOA. Otherwise init_servers
                        // is used, and main goes on to its console loop.
                        if (daemonFlag)
                        {
                            boa.impl_is_ready(null);
                        }
                        else
                        {
                            boa.init_servers();
                        }

                        return true;    //init process successfully completed
                    }
                    else
                    {           //null event channel object(s)
                        errorMsgStr = "initCORBAservices error:  Unable to narrow event channel " +
                                      "objects; null object(s)";
                    }
                }
                else
                {       //null object(s) in resolve call
                    errorMsgStr = "initCORBAservices error:  Unable to resolve event channels; " +
                                  "null object(s)";
                }
            } //while(true)
        }
        catch (Exception ex)
        {
            log_.error("initCORBAservices error:  " + ex.toString());
            ex.printStackTrace();
            return false;
        }
    } //initCORBAservices()

    public Runtime getRuntime()
    {
        /**
         * <p>Accessor method to return the Runtime object of this class.</p>
         * @return Runtime object of this class
         */
        return runtime_;
    } //getRuntime()

    /**
     * Returns null if the station is not in the table or its entry is not a StationInfo. Otherwise
     * it returns what the type table holds for that station's type and level.
     */
    public String getScriptPath(String stationName, int level)
    {
        /**
         * <p>Returns the string that represents the path of the script
         * associated with stationName and level.</p>
         * @param stationName the name of the station as either a site code
         * or a unique site host
         * @param level an integer representing the task event level
         */
        Object tmpStationObj = stationsTable_.get(stationName);
        StationInfo tmpStation;
        String tmpTypeStr;

        if (tmpStationObj != null && tmpStationObj instanceof StationInfo)
        {
            tmpStation = (StationInfo)tmpStationObj;
            tmpTypeStr = tmpStation.getType();
            return typesTable_.getScriptPath(level, tmpTypeStr);
        }
        else
        {
            return null;
        }
    } //getScriptPath()

    /**
     * Same lookup as getScriptPath. Returns null for an unknown station. Otherwise it returns the
     * type table's value for the type and level.
     */
    public Integer getTimeout(String stationName, int level)
    {
        /**
         * <p>Returns an Integer object that represents the timeout value
         * associated with a station and level.</p>
         * @param stationName the name of the station as either a site code
         * or a unique site host
         * @param level an integer representing the task event level
         */
        Object tmpStationObj = stationsTable_.get(stationName);
        StationInfo tmpStation;
        String tmpTypeStr;

        if (tmpStationObj != null && tmpStationObj instanceof StationInfo)
        {
            tmpStation = (StationInfo)tmpStationObj;
            tmpTypeStr = tmpStation.getType();
            return typesTable_.getTimeout(level, tmpTypeStr);
        }
        else
        {
            return null;
        }
    } //getTimeout()

    /**
     * The live Vector is returned, not a copy, so changes made by callers are seen here. Vector
     * methods are each synchronized, but a sequence of calls is not.
     */
    public Vector getCurrentControlVec()
    {
        /**
         * <p>Returns a Vector reference to the private field currentControl_.
         * This enables objects of other classes to add or remove elements
         * in the Vector.</p>
         * @return the Vector reference that represents currentControl_
         */
        return currentControl_;
    } //getCurrentControlVec()

    public LevChangeUpdate getLevChUpdate()
    {
        /**
         * <p>Returns the LevChangeUpdate object used in this class</p>
         */
        return levChUpdate_;
    }

    public LevChange_provider getLevChangeChan()
    {
        /**
         * <p>Returns the LevChange_provider object used in this class</p>
         */
        return levChange_;
    }

    public CtaSimToS_provider getResultChan()
    {
        /**
         * <p>Returns the result channel object used in this class</p>
         */
        return result_;
    }

    /**
     * main replaces this value with the resolved path unless -ORBconfig appears on the command
     * line. The same value feeds ooc.config and the terminate listener.
     */
    public String getOrbCfgFilePath()
    {
        /**
         * <p>Returns the path & filename of the ORB config file.
         */
        return cfgPropObj_.get("orbConfig").stringValue();
    }

    public String agentName()
    {
        /**
         * <p>Returns agent name as stored in the configuration properties.</p>
         * @return agent name
         */
        return cfgPropObj_.get("ctaSimName").stringValue();
    }

    public static String getVersion()
    {
                return VERSION_STR;
    }

    /**
     * The match is case-sensitive. Any unknown string gives 3, the same as "ERROR". The order is
     * ALL_MSGS (-999) < DEBUG (0) < INFO (1) < WARNING (2) < ERROR (3) < NO_MSGS (999).
     */
    public static int propLogLevel(CfgPropItem tmpProp) //Properties log level
    {                                       //convert from string to int
        final String tmpPropLev = tmpProp.stringValue();
        if (tmpPropLev.equals("NO_MSGS"))
            return(999);
        else if (tmpPropLev.equals("INFO"))
            return(1);
        else if (tmpPropLev.equals("WARNING"))
            return(2);
        else if (tmpPropLev.equals("ERROR"))
            return(3);
        else if (tmpPropLev.equals("DEBUG"))
            return(0);
        else if (tmpPropLev.equals("ALL_MSGS"))
            return(-999);
        return(3);
    } //propLogLevel()

    /**
     * Existence is tested by opening the file for reading. A file that exists but cannot be opened
     * is reported as missing ("").
     */
    public static String doesFileExist(String fileName)
    {
        /**
         * <p>Checks to see if the file named by fileName exists in the
         * current directory.  If so, return fileName; if not, return an
         * empty string object.</p>
         * @param fileName a String representing the path & filename
         * @return if fileName exists in the current directory, return
         * fileName; if not, return an empty string object
         */
        FileInputStream fInstream;

        try  {
            fInstream = new FileInputStream(fileName);
            try {
                fInstream.close();
            }
            catch (IOException ioe) {;}     //ignore any errors
            return fileName;
        }
        catch (FileNotFoundException fnfe1) {
            return "";
        }
    } //doesFileExist (String)

    /**
     * An absolute name is returned unchanged, or "" if it cannot be opened. A relative name found
     * in the current directory is also returned unchanged. Otherwise it is looked up under
     * baseDir/specialDir. Example: "orb.config" with "/usr/local/TSOI" and "conf" gives
     * "/usr/local/TSOI/conf/orb.config". Any specialDir other than bin, class, conf or log gives
     * "".
     */
    public static String doesFileExist(String fileName,
            String baseDir, String specialDir)
    {
        /**
         * <p>Checks to see if the file named by fileName exists in
         * one of two locations.
         * <p>The first location to check is the path given by the file name
         * (an absolute path starting with "/", or else relative to the
         * current directory).</p>
         * <p>The second location to check (for relative names only) is a
         * sub-directory of baseDir.  The name of the sub-directory is stored
         * in specialDir.
         * <p>If the file exists in either place, return the file name
         * plus the path that was attached.</p>
         * <p>If the file exists nowhere, return "" (an empty String object).</p>
         * @param fileName the file name to check
         * @param baseDir the base directory of the system (i.e. "/usr/local/TSOI")
         * @param specialDir the sub-directory to check ("bin", "class", "conf" or "log")
         * @return if the fileName exists in one of two locations, return the
         * file name plus the path that was attached; if not, return "" (an empty String).
         */
        FileInputStream fInstream;

        if (fileName.startsWith("/"))        //absolute path
        {
            try {
                fInstream = new FileInputStream(fileName);
                try {
                    fInstream.close();
                }
                catch (IOException ioe) {;}     //ignore any errors
            }
            catch (FileNotFoundException fnfe1) {
                return "";
            }
        }
        else                            //relative path
        {
            try {                       //check current directory
                fInstream = new FileInputStream(fileName);
                try {
                    fInstream.close();
                }
                catch (IOException ioe) {;}     //ignore any errors
            }
            catch (FileNotFoundException fnfe1) {
            //if the File does not exist in the current directory, try baseDir
                if (!baseDir.endsWith("/"))
                {
                    // The slash is added so that "/usr/local/TSOI" and "/usr/local/TSOI/" build
                    // the same path. Only the local copy changes.
                    baseDir = baseDir + "/";
                }
                try {
                    if (specialDir.equals("bin"))
                    {
                        fInstream = new FileInputStream(baseDir + "bin/" + fileName);
                    }
                    else if (specialDir.equals("class"))
                    {
                        fInstream = new FileInputStream(baseDir + "class/" + fileName);
                    }
                    else if (specialDir.equals("conf"))
                    {
                        fInstream = new FileInputStream(baseDir + "conf/" + fileName);
                    }
                    else if (specialDir.equals("log"))
                    {
                        fInstream = new FileInputStream(baseDir + "log/" + fileName);
                    }
                    else
                        return "";
                    try {
                        fInstream.close();
                    }
                    catch (IOException ioe) {;}     //ignore any errors
                    // Any specialDir outside the four names has already returned "", so the final
                    // else can only be "log".
                    if (specialDir.equals("bin"))
                    {
                        fileName = baseDir + "bin/" + fileName;
                        return fileName;
                    }
                    else if (specialDir.equals("class"))
                    {
                        fileName = baseDir + "class/" + fileName;
                        return fileName;
                    }
                    else if (specialDir.equals("conf"))
                    {
                        fileName = baseDir + "conf/" + fileName;
                        return fileName;
                    }
                    else
                    {
                        fileName = baseDir + "log/" + fileName;
                        return fileName;
                    }
                }
                catch (FileNotFoundException fnfe2) {
                    return "";
                }
            }
        }
        return fileName;
    } //doesFileExist (String, String, String)

    /**
     * Command-line switches are read twice. The first pass takes -c and -b, which are needed to
     * find CTASim.conf. The second pass runs after the file is loaded, so switches override file
     * values. -c is not read again because the conf file is loaded only once.
     */
    public static void main(String[] args)
    {
        CfgProperties cfgPropObj = new CfgProperties();

        //----Define properties----//
        final CfgPropItem globalLogFileNameProp = cfgPropObj.add(
                "globalLogFileName", "CTASim.log", true);
        final CfgPropItem logfileLogLevelProp = cfgPropObj.add(
                "logfileLogLevel", "ERROR", true);
        final CfgPropItem consoleLogLevelProp = cfgPropObj.add(
                "consoleLogLevel", "ERROR", true);
        final CfgPropItem controlFileNameProp = cfgPropObj.add(
                "controlFileName", "controlSim.ini", true);
        final CfgPropItem orbacusConfFileProp = cfgPropObj.add(
                "orbConfig", "orb.config", true);
        // Set when -ORBconfig is given. The ORB config search below is then skipped, and the
        // orbConfig property keeps its unresolved value.
        boolean orbConfigParamOnCLI = false;
        final CfgPropItem ctaSimNameProp = cfgPropObj.add(
                "ctaSimName", "", true);
        final CfgPropItem daemonModeProp = cfgPropObj.add("daemon", new Boolean(false), true);
        final CfgPropItem ctaSimConfFileProp = cfgPropObj.add(
                "ctaSimConfig", "CTASim.conf");
        final CfgPropItem baseDirProp = cfgPropObj.add("baseDir", "/usr/local/TSOI", true);
        //----End defining properties----//

        //----Loop through command line args & set values of properties----//
        for(int i=0; i<args.length; i++)
        {
            if(args[i].equals("-c") || args[i].equals("--ctaSimConfig"))
            {
                ctaSimConfFileProp.setValue(args[i+1]);
                ctaSimConfFileProp.setLoadedFlag(true);
                i++;
            }
            else if(args[i].equals("-b") || args[i].equals("--baseDir"))
            {                                          // base directory
                baseDirProp.setValue(args[i+1]);
                baseDirProp.setLoadedFlag(true);
                i++;
            }
            else if(args[i].equals("-v") || args[i].equals("--version"))
            {                          //print version number
                // -v prints the version and exits before any file is read.
                System.out.println("Control Agent Sim version:  " + getVersion());
                System.exit(0);
            }
        }

        //----Load items from CTASim.conf----//
        final String ctaSimConfPath = doesFileExist(ctaSimConfFileProp.stringValue(),
                baseDirProp.stringValue(), "conf");

        boolean confFileFlag = true;
        FileInputStream fin;
        // A missing conf file is not fatal. Defaults and switches are used instead.
        if (ctaSimConfPath.equals(""))
            System.out.println("Warning:  No CTASim.conf file found.  Using parameter defaults and command line switches.");
        else {
            /* ok, got a config file; read properties from it */
            try {
                // The resolved path is stored so that a later load-error message names the file
                // actually read.
                ctaSimConfFileProp.setValueString(ctaSimConfPath);   // save adjusted config file path
                fin = new FileInputStream(ctaSimConfFileProp.stringValue());
                // A load failure is kept in confFileFlag and reported only once the log file is
                // open.
                confFileFlag = cfgPropObj.load(fin);
                try {
                    fin.close();
                }
                catch (IOException ioe) {;}     //ignore any errors
            }
            catch (FileNotFoundException fnfe) {
                System.out.println("Warning:  No CTASim.conf file found.  Using parameter defaults and command line switches.");
            }
        }
        fin = null;

        /* read the command line items again to overwrite the CTASim.conf file settings */
        for(int i=0; i<args.length; i++)
        {
            // Second pass. The values given here win over CTASim.conf.
            if(args[i].equals("-b") || args[i].equals("--baseDir"))
            {
                baseDirProp.setValue(args[i+1]);
                baseDirProp.setLoadedFlag(true);
                i++;
            }
            else if(args[i].equals("-l") || args[i].equals("--globalLogFileName"))
            {
                globalLogFileNameProp.setValue(args[i+1]);
                globalLogFileNameProp.setLoadedFlag(true);
                i++;
            }
            else if(args[i].equals("-o") || args[i].equals("--logfileLogLevel"))
            {
                logfileLogLevelProp.setValue(args[i+1]);
                logfileLogLevelProp.setLoadedFlag(true);
                i++;
            }
            else if(args[i].equals("-O") || args[i].equals("--consoleLogLevel"))
            {
                consoleLogLevelProp.setValue(args[i+1]);
                consoleLogLevelProp.setLoadedFlag(true);
                i++;
            }
            else if(args[i].equals("-C") || args[i].equals("--controlFileName"))
            {
                controlFileNameProp.setValue(args[i+1]);
                controlFileNameProp.setLoadedFlag(true);
                i++;
            }
            else if(args[i].equals("-n") || args[i].equals("--ctaSimName"))
            {
                ctaSimNameProp.setValue(args[i+1]);
                ctaSimNameProp.setLoadedFlag(true);
                i++;
            }
            else if(args[i].equals("-d") || args[i].equals("--daemon"))
            {
                // -d takes no value, so i is not advanced.
                daemonModeProp.setValue(new Boolean(true));
                daemonModeProp.setLoadedFlag(true);
            }
            else if(args[i].equals("-ORBconfig"))
            {           //remember if path to orb cfg file on cmd line
                // Only recorded here. The whole args array is passed unchanged to ORB.init and
                // BOA_init in initCORBAservices.
                orbConfigParamOnCLI = true;
            }
        }

        //----Tack on a slash at the end of the baseDir----//
        if (!baseDirProp.stringValue().endsWith("/"))
        {
            String tmpBdir = baseDirProp.stringValue();
            tmpBdir = tmpBdir + "/";
            baseDirProp.setValueString(tmpBdir);
        }
        final String gLogFileNameStr = globalLogFileNameProp.stringValue();
        final String bDirStr = baseDirProp.stringValue();
        // An existing log file is opened where it was found. If it is not found, an absolute name
        // is used as given, and a relative one is placed under baseDir/log. Example: "CTASim.log"
        // becomes "/usr/local/TSOI/log/CTASim.log".
        final String gLogFilePath = doesFileExist(gLogFileNameStr, bDirStr, "log");
        final LogFile gLogFileObj;
        if(gLogFilePath.equals(""))
        {                             //couldn't find log file in either place
            if (gLogFileNameStr.startsWith("/"))
            {
                gLogFileObj = LogFile.initGlobalLogObj(gLogFileNameStr,
                        propLogLevel(logfileLogLevelProp), propLogLevel(consoleLogLevelProp));
                if(!gLogFileObj.isOpen())
                {
                    System.err.println("CTASim:  Error opening log file.");
                    gLogFileObj.close();
                    return;
                }
            }
            else
            {
                final String gLogFileName = bDirStr + "log/" + gLogFileNameStr;
                gLogFileObj = LogFile.initGlobalLogObj(gLogFileName,
                        propLogLevel(logfileLogLevelProp), propLogLevel(consoleLogLevelProp));
                if(!gLogFileObj.isOpen())
                {
                    System.err.println("CTASim:  Error opening log file.");
                    gLogFileObj.close();
                    return;
                }
            }
        }
        else
        {             //found log file
            gLogFileObj = LogFile.initGlobalLogObj(gLogFilePath,
                    propLogLevel(logfileLogLevelProp), propLogLevel(consoleLogLevelProp));
            if(!gLogFileObj.isOpen())
            {
                System.err.println("CTASim:  Error opening log file.");
                gLogFileObj.close();
                return;
            }
        }

        //----Look for orbConfig file (if needed)----//
        if(!orbConfigParamOnCLI)
        {                    //don't have path specified on command line
            final String orbCfgFileNameStr = orbacusConfFileProp.stringValue();
            final String orbCfgFilePath = doesFileExist(orbCfgFileNameStr, bDirStr, "conf");
            if(orbCfgFilePath.equals(""))
            {          //if unable to find ORB config file
                gLogFileObj.error("CTASim:  ORB config file not found!" +
                           "  (supposed name: '" + orbCfgFileNameStr + "')");
                gLogFileObj.close();
                return;
            }
            orbacusConfFileProp.setValueString(orbCfgFilePath);
        }

        //----Print version string to log----//
        gLogFileObj.info("Control Agent Sim version:  " + getVersion());

        // Exits with status 1 for a conf file parse error, after the version line is logged.
        if (!confFileFlag)
        {
            gLogFileObj.error("CTASim:  Error in '.conf' file (\"" +
                    ctaSimConfFileProp.stringValue() + "\"):  " +
                    cfgPropObj.getErrorMessage());
            gLogFileObj.close();
            System.exit(1);
        }

        //----Create an instance of ControlAgentSim----//
        final ControlAgentSim ctaSimObj = new ControlAgentSim(gLogFileObj, cfgPropObj);

        //----Locate the controlSim.ini file----//
        final String controlSimIniFilePath = doesFileExist(
            controlFileNameProp.stringValue(), baseDirProp.stringValue(), "conf");
        // The control file is required, and it is searched in the current directory and then
        // baseDir/conf.
        if (controlSimIniFilePath.equals(""))
        {
            gLogFileObj.error("CTASim:  Control configuration file can not be found.");
            gLogFileObj.close();
            return;
        }
        else
        {
            controlFileNameProp.setValueString(controlSimIniFilePath);
        }
        //----Move all information from controlSim.ini into data structures----//
        if (!ctaSimObj.readConfigFiles(controlSimIniFilePath))
        {
            gLogFileObj.error("CTASim:  Error reading configuration file");
            gLogFileObj.close();
            return;
        }

        //----Initialize the CORBA services----//
        if (!ctaSimObj.initCORBAservices(args, daemonModeProp.booleanValue()))
        {
            gLogFileObj.info("CTASim:  CORBA initialization error");
            gLogFileObj.close();
            System.exit(1);
        }

        //----If not in server mode, wait for user input to stop----//
        if (!daemonModeProp.booleanValue())
        {
            String str;
            System.out.println("Enter \"terminate\" to shutdown agent");
            while (true)
            {
                if((str = UtilFns.getUserConsoleString())!=null)
                {
                    if (str.equals("terminate"))
                        break;
                }
                else
                {
                    try
                    {
                        Thread.sleep(3000);
                    }
                    catch(InterruptedException ex)
                    {;}     //ignore error
                }
            }
            gLogFileObj.info("Exit:  Control agent simulator has finished.");
            gLogFileObj.close();
            System.exit(0);
        }
    } //main()

} //class ControlAgentSim
