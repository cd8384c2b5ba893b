package com.fendalia.trinetwatch.emailer;

import com.fendalia.mail.MailAddress;
import com.fendalia.mail.MailConstants;
import com.fendalia.mail.MailMessage;
import com.fendalia.mail.MailSession;
import com.fendalia.mail.MailUtilFns;
import com.fendalia.trinetwatch.common.SameStatusSubsetFetcher;
import com.fendalia.trinetwatch.common.SubsetSpecifierBlk;
import com.fendalia.trinetwatch.ruleset.StatusLevelTable;
import com.fendalia.trinetwatch.ruleset.StatusLevelTag;
import com.fendalia.trinetwatch.ruleset.UsageLevelTable;
import com.fendalia.trinetwatch.ruleset.UsageLevelTag;
import com.fendalia.trinetwatch.server.gui_acceptor.GUIAcceptor;
import com.fendalia.trinetwatch.server.gui_acceptor.GUIAcceptorHelper;
import com.fendalia.trinetwatch.server.gui_services.GUIServices;
import com.fendalia.trinetwatch.server.gui_services.GUIServicesHelper;
import com.fendalia.util.CfgPropItem;
import com.fendalia.util.CfgProperties;
import com.fendalia.util.FifoHashtable;
import com.fendalia.util.LogFile;
import com.fendalia.util.UtilFns;
import com.sun.mail.handlers.image_gif;
import com.sun.mail.handlers.image_jpeg;
import com.sun.mail.handlers.message_rfc822;
import com.sun.mail.handlers.multipart_mixed;
import com.sun.mail.handlers.text_html;
import com.sun.mail.handlers.text_plain;
import com.sun.mail.handlers.text_xml;
import com.sun.mail.smtp.DigestMD5;
import com.sun.mail.smtp.SMTPMessage;
import com.sun.mail.smtp.SMTPOutputStream;
import com.sun.mail.smtp.SMTPTransport;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;

import org.omg.CORBA.ORB;

/**
 * Class Emailer fetches station status information from the server via
 * CORBA and sends station reports and alerts via email.
 */
public class Emailer extends ConfigManager implements MailConstants,
                                                                 Runnable
{
    /**
     * Length of the "]: " that ends an agent broadcast-name prefix (3). It is used to cut "[x]:
     * gain" down to "gain".
     */
    private static int AGENT_SUFFIX_LEN = "]: ".length();
    private static final String DEF_CONFIG_FILENAME = "emailer.ini";
    private static final DigestMD5 digDummyObj = null;
          //delay between connection attempts
    private static final long GUI_INIT_SLEEP_MS = 500;
    private static final image_gif igifDummyObj = null;
    private static final image_jpeg ijpegDummyObj = null;
    private static final SMTPMessage mesDummyObj = null;
    private static final multipart_mixed mixDumObj = null;
    private static final message_rfc822 msgDumObj = null;
    private static final SMTPOutputStream outDummyObj = null;
    private static final String REVISION_STR = "SeisNetWatch Emailer, Version 1.30";
             //date formatter for short-format alert messages
    private static final DateFormat shortDateFormatter =
                                                DateFormat.getDateInstance();
    private static final text_html texthDumObj = null;
    private static final text_plain textpDumObj = null;
    private static final text_xml textxDumObj = null;
    private static final SMTPTransport tranDummyObj = null;
    private static final String VER1_STR = "version";
    private static final String VER2_STR = "ver";
    static
    {
        // The pattern gives month, day, year, time and zone with no spaces, for the compact alert
        // lines.
        UtilFns.setDateFormatPattern(shortDateFormatter, "MMMd,yyyy,HH:mm:ssz");
        // Short alert dates are always shown in GMT, whatever the host time zone.
        shortDateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
    }
    private MailAddress alertAddresses;     //parsed alert addresses
    private final Vector alertIgnoreSubsetsVec;        //ignore all subsets containing these
    private final FifoHashtable alertItemsTable =
                                                   new FifoHashtable();  //items to be alerted
    private final Vector alertSelectSubsetsVec;    //only report subsets containing these
    private final boolean alertShortMsgFlag;        //if 'true' then 
                                        //use short format for alerts
    private final String alertSubjectStr;           //subject line for alerts
    private boolean alertSubsetLevelsFlag;      //'true' if status-level same-subset requests
                                              //to the server will be made
    private final Vector alertSubsetLevelsVec;     //status levels for same-subset requests
    private final Vector alertTriggerLevelsVec;        //status levels for sending alerts
    private final int alertTriggerSecs;       //number of seconds between status update 
                        //time and sending alert message
    private PrintStream consoleRedirectStream;  //redirect console output stream
    private long firstServerTime;     //first time value received from server
    private final LogFile gLogFileObj;               //log file for this object
    private GUIServices gServices;  //interface object to server for GUI
    private long lastServerTime;      //last time received from server
    private MailSession mailSession;            //mail session object
    private String monitoringName;  //monitoring (server) name string
    private final boolean noChangeReportFlag;   //if 'true' then do not
                                              //report stations status changes
    private final boolean noDetailReportFlag;   //if 'true' then do not
                                              //report parameter changes
    private ORB orb;     //orb object for CORBA communication
    private Vector prevStationsAtVec;        //list of previous set of "at" status level stations
    private MailAddress reportAddresses;    //parsed report addresses
    private final Vector reportAtLevelsVec;      //status levels for listing stations
    private int reportCount;                    //number of reports processed
    private final Vector reportFromLevelsVec;    //only for stations transitioning from these
    private final Vector reportIgnoreLevelsVec;  //ignore all items containing these
    private final Vector reportItemsVec;         //items to be reported
    //reports output file stream
    private PrintStream reportsFileStream;  //may be null
    private long reportStartTime;     //start time for current station report
    private final String reportSubjectStr;           //subject line for reports
    private final Vector reportToLevelsVec;      //only for stations transitioning to these
    private SameStatusSubsetFetcher sameStatusSubsetFetcherObj; //same-status-level subsets fetcher
    private final FifoHashtable sameStatusSubsetTableObj;
    private boolean sendAlertsFlag;             //send alert email messages
    private boolean sendRepsFlag;               //send regular email reports
    private String serverStartTimeString; //time string of server startup
    private String serverVersionString;   //server version string
    private final boolean skipNoChgRepsFlag;    //if 'true' then do not
                                              //send reports if no changes
    private StatusLevelTable sLevelTable;    //status level table object
    private boolean stationsChangedFlag;     //'true' if 'updateAllStations' 
                                           //processed station items
    //stations data table
    private final StationDataTable stationsDataTable;
    private UsageLevelTable uLevelTable;     //usage level table object

    /**
     * Constructs an Application object.
     * @param args command-line parameters.
     * @param defConfigFnameStr default configuration properties filename.
     */
    public Emailer(String[] args, String defConfigFnameStr)
    {
        gServices = null;
        sLevelTable = null;
        uLevelTable = null;
        firstServerTime = 0;
        lastServerTime = 0;
        stationsDataTable = new StationDataTable();        //create table objects
        alertSubsetLevelsVec = new Vector();
        alertTriggerLevelsVec = new Vector();
        reportAtLevelsVec = new Vector();
        reportFromLevelsVec = new Vector();
        reportIgnoreLevelsVec = new Vector();
        reportItemsVec = new Vector();
        reportToLevelsVec = new Vector();
        sameStatusSubsetTableObj = new FifoHashtable();
        sendRepsFlag = true;
        sendAlertsFlag = true;
        sameStatusSubsetFetcherObj = null;
        alertSubsetLevelsFlag = false;
        reportCount = 0;
        monitoringName = null;
        serverVersionString = null;
        serverStartTimeString = null;
        reportStartTime = 0;

        prevStationsAtVec = null;
        
        reportsFileStream = null;
        consoleRedirectStream = null;
        // process command-line parameters:
        boolean cmdLnProcFlag = cfgProps.processCmdLnParams(args,
                                                    true, "configFileName",
                                   "c", defConfigFnameStr,
                                                      VER1_STR, VER2_STR);
        Vector extraParamsVec;
        Object firstParamObj;
        String paramStr;
        // Only the first extra parameter is examined. Help and version requests are handled before
        // the processing-error check below.
        if((extraParamsVec = cfgProps.getExtraCmdLnParamsVec()) != null &&
                               !extraParamsVec.isEmpty() &&  //if in help or version mode then
          (firstParamObj=extraParamsVec.firstElement()) instanceof String &&
                        ((String)firstParamObj).length() > 0)    //indicate it and then exit
        {          //remove any leading switch characters
          paramStr = CfgProperties.removeSwitchChars((String)firstParamObj);
          // After switch characters are removed, "help" or "h" in any case, or anything starting
          // with "?", shows the help screen.
          if(paramStr.equalsIgnoreCase("help") || paramStr.equalsIgnoreCase("h")
                                                  || paramStr.startsWith("?"))
          {
            System.out.println("Emailer:  Command-line parameters:");
            System.out.println(cfgProps.getHelpScreenData());
            terminateProgram(0);        // indicate OK completion
          }
          else if(paramStr.equalsIgnoreCase(VER1_STR) || paramStr.equalsIgnoreCase(VER2_STR))
          {       //version-information request
            System.out.println(REVISION_STR);
            terminateProgram(0);        // indicate OK completion
          }
          else
          {
            System.err.println("Invalid parameter \"" + ((String)firstParamObj) + "\"");
            terminateProgram(1);        // indicate error completion
          }
        }
        if(!cmdLnProcFlag)                       // if command-line processing had error
        {
            System.err.println(cfgProps.getErrorMessage());
            terminateProgram(1);        // indicate error completion
        }
        // convert log-level names to values:
        boolean logLevelErrFlag = false;
        CfgPropItem errPropObj = null;
        int consoleLevel;
        int logfileLevel;
        Integer levelValueObj;                //save error condition and prop item

        // The console level is read only when the logfile level is valid, so at most one bad
        // property is reported. The placeholder levels on the error paths are never used, because
        // the program ends below.
        if((levelValueObj=LogFile.levelStringToValue(
                 logfileLogLevelProp.stringValue())) != null)
        {
            logfileLevel = levelValueObj.intValue();    // get logfile level value
            if((levelValueObj=LogFile.levelStringToValue(
                                   consoleLogLevelProp.stringValue())) != null)
            {
                consoleLevel = levelValueObj.intValue();  //get console level
            }           // get console level value
            else
            {     //console level had error
                consoleLevel = 0;      //dummy value
                logLevelErrFlag = true;
                errPropObj = consoleLogLevelProp;
            }
        }
        else
        {   //logfile level had error
            logfileLevel = 0;      //dummy value
            consoleLevel = 0;      //dummy value
            logLevelErrFlag = true;
            errPropObj = logfileLogLevelProp;
        }
        if(logLevelErrFlag)
        {              // if log-level error then show error message
            System.err.println("Error interpreting \"" +
                            errPropObj.getName() + "\" property value:  \"" +
                                                errPropObj.stringValue() +
                                                 "\"");
            System.err.println("  Available values:  " +
                                             LogFile.getLevelNamesDisplayStr());
            terminateProgram(1);    // print error message and exit program
        }
        final String consoleFileName = consoleRedirectFileNameProp.stringValue();
        // Opened in append mode with autoflush. This happens before the log object exists, so
        // failures here can only go to System.err.
        if(consoleFileName != null && consoleFileName.length() > 0)
        {
            // redirect console file was given
            try
            {   //open output stream for redirect file:
                consoleRedirectStream = new PrintStream(new BufferedOutputStream(
                                  new FileOutputStream(consoleFileName, true)), true);
            }
            catch(Exception ex)
            {  //error opening redirect output file
                System.err.println("Error opening console redirect output file (\"" +
                                            consoleFileName + "\") for output:  " + ex);
                consoleRedirectStream = null;
            }

            if(consoleRedirectStream != null)              // if file opened OK then
            {     // write start date/time to file
                consoleRedirectStream.println();
                consoleRedirectStream.println(
                         "Console output redirect file for Emailer opened " +
                                       UtilFns.timeMillisToString(System.currentTimeMillis()));
                // checkError also flushes, so a failed write of the first line is caught here and
                // redirection is dropped.
                if(!consoleRedirectStream.checkError())
                {        //stream open OK
                    try
                    {      // set console output stream to redirected file:
                        System.setOut(consoleRedirectStream);
                        System.setErr(consoleRedirectStream);
                    }
                    catch(Exception ex)
                    {    // error creating output stream
                        System.err.println("Error redirecting console output to file (\"" +
                                                consoleFileName + "\"):  " + ex);
                        consoleRedirectStream.close();         //close redirect stream
                        consoleRedirectStream = null;   // indicate redirection not in use
                    }
                }
                else
                {      // error opening stream
                    System.err.println("Error writing to redirected console output" +
                                                               " file (\"" + consoleFileName + "\")");
                    consoleRedirectStream.close();         //close redirect stream
                    consoleRedirectStream = null;       // indicate redirection not in use
                }
            }
        }
        LogFile logObj;       // create logfile object for this instance:
        // gLogFileObj is final, so both branches must assign it.
        if((logObj=LogFile.initGlobalLogObj(logFileNameProp.stringValue(),
                                        logfileLevel, consoleLevel)) != null &&
                                                                logObj.isOpen())
        {
            gLogFileObj = logObj;
        }
        else
        {          //error opening logfile for output
            System.err.println("Error opening log file \"" +
                                             logFileNameProp.stringValue() + "\"");
            // This fallback without a file keeps gLogFileObj usable for every later call, so no
            // log call needs a null check.
            gLogFileObj = new LogFile(null, 999, 1);
        }
        if(cfgProps.getLoadedCfgFname() != null)  // show config info read from file
        {
            gLogFileObj.debug("Loaded configuration file \"" +
                                      cfgProps.getLoadedCfgFname() + "\"");
        }
        else
        {     // no configuration filename loaded
            gLogFileObj.debug("No configuration file loaded");
        }
        alertSelectSubsetsVec = UtilFns.listStringToVector(
                                        alertSelectSubsetsProp.stringValue());
        alertIgnoreSubsetsVec = UtilFns.listStringToVector(
                                        alertIgnoreSubsetsProp.stringValue());
        final String reportsFileName = reportsFileNameProp.stringValue();
        if(reportsFileName != null && reportsFileName.length() > 0)
        {
            // reports output file was given
            try         //open output stream for reports file:
            {
                // Opened in append mode with autoflush. A failure to open or write only logs a
                // warning and leaves reportsFileStream null, which turns file output off.
                reportsFileStream = new PrintStream(new BufferedOutputStream(
                                 new FileOutputStream(reportsFileName, true)), true);
            }
            catch(Exception ex)
            {  //error opening reports output file
                gLogFileObj.warning("Error opening reports output file (\"" +
                                            reportsFileName + "\") for output:  " + ex);
                reportsFileStream = null;
            }
            if(reportsFileStream != null)              // if file opened OK then
            {     // write start date/time to file
                reportsFileStream.println();
                reportsFileStream.println(
                           "Reports output file for Emailer opened " +
                                      UtilFns.timeMillisToString(System.currentTimeMillis()));
                if(reportsFileStream.checkError())   //error opening stream
                {
                    gLogFileObj.warning("Error writing to reports output file (\"" +
                                            reportsFileName + "\")");
                    reportsFileStream.close();         //close reports stream
                    reportsFileStream = null;   // indicate reports file not in use
                }
            }
        }
        if(reportsFileStream != null)
        {
            gLogFileObj.debug("Reports output file (\"" +
                                     reportsFileName + "\") in use.");
        }
        skipNoChgRepsFlag = skipNoChgRepsFlagProp.booleanValue();
        noChangeReportFlag = noChangeReportFlagProp.booleanValue();
        noDetailReportFlag = noDetailReportFlagProp.booleanValue();
        alertTriggerSecs = alertTriggerSecsProp.intValue();
        alertShortMsgFlag = alertShortMsgFlagProp.booleanValue();
        // An empty subject is stored as null, so each send builds its own subject with the count
        // and monitoring name.
        reportSubjectStr = (reportSubjectProp.stringValue() != null &&
                  reportSubjectProp.stringValue().length() > 0) ?
                  reportSubjectProp.stringValue() : null;
        alertSubjectStr = (alertSubjectProp.stringValue() != null &&
                  alertSubjectProp.stringValue().length() > 0) ?
                  alertSubjectProp.stringValue() : null;
        gLogFileObj.info(REVISION_STR);
        gLogFileObj.info("Configuration property items:" + UtilFns.newline +
                                                 cfgProps.getDisplayString());
        // An empty TO list turns the matching kind of mail off before any mail setup.
        if(emailToAddressesProp.stringValue().length() <= 0)
        {    //no TO addresses for reports
            sendRepsFlag = false;    //indicate that reports will not be sent
        }
        if(alertToAddressesProp.stringValue().length() <= 0)
        {    //no TO addresses for alerts
            sendAlertsFlag = false;    //indicate that alerts will not be sent
        }
        // create Properties objects (default, normal and
        // initialization properties):
        Properties defaultProps = new Properties();
        // Lookup falls back from initProps to normalProps to defaultProps. Values loaded from the
        // mail properties file into normalProps override the defaults set below. initProps adds
        // only a connect timeout for the startup test.
        Properties normalProps = new Properties(defaultProps);
        Properties initProps = new Properties(normalProps);
        MailAddress fromAddress = null;
        File propsFile;
        MailMessage mailMessage = null;
        MailAddress mailAddress = null;
        if(sendRepsFlag || sendAlertsFlag)
        {    //doing reports or alerts
            // set SMTP server name:
            setProperty(defaultProps, "mail.smtp.host",
                                                smtpServerNameProp.stringValue());
            // Both SMTP timeouts use sendSMTPTimeoutSec; for example, 20 becomes "20000". A
            // negative value leaves the setting out.
            setPropertySecondsToMs(defaultProps,
                            "mail.smtp.connectiontimeout",   // set SMTP
                                    sendSMTPTimeoutSecProp.intValue());
            setPropertySecondsToMs(defaultProps,
                                "mail.smtp.timeout", // connection and send timeouts
                                    sendSMTPTimeoutSecProp.intValue());
            // sendpartial is the inverse of dontSendPartialFlag, written as "true" or "false".
            setProperty(         //set property flag to send message to all valid
                                defaultProps, "mail.smtp.sendpartial",
                            // TO addresses even if some are invalid
                                   (new Boolean(!dontSendPartialFlagProp.
                                                           booleanValue())).toString());
            // This applies only to the test session created below; the real session built on
            // normalProps does not see it.
            setPropertySecondsToMs(
                        initProps, "mail.smtp.connectiontimeout",// SMTP temp. initial connect timeout
                                           initSMTPTimeoutSecProp.intValue());
            if(!(emailFromAddressProp.stringValue().length() == 0))
            {    //from-address property is defined
                try
                {    //set default "from" address for SMTP messages:
                    fromAddress = new MailAddress(
                                        emailFromAddressProp.stringValue());
                }
                catch(Exception ex)
                {     // error then log error message and exit
                    gLogFileObj.error("Invalid \"From\" address (\"" +
                             emailFromAddressProp.stringValue() + "\"):  " + ex);
                    // exitProgram ends the process, so fromAddress is never used unparsed.
                    exitProgram(1);
                }
            }
            // mail properties filename specified
            if(!(mailPropsFileNameProp.stringValue().length() == 0))
            { //create File object:
                propsFile = new File(mailPropsFileNameProp.stringValue());
                try               //load mail properties file into the
                {     // normal properties object
                    MailUtilFns.loadProperties(propsFile, normalProps);
                    gLogFileObj.debug("Loaded mail properties file \"" +
                                                               propsFile + "\"");
                }
                catch(IOException ex)          //error loading properties
                {
                    gLogFileObj.error("Error loading mail properties", ex);
                }
            }
            else
            {    // mail properties filename not specified
                // These checks run only without a mail properties file. With a file, an empty
                // server name or From address leaves sending enabled.
                if(smtpServerNameProp.stringValue().length() <= 0)
                {          //SMTP server name property is empty
                    gLogFileObj.info("\"" +
                              smtpServerNameProp.getName() + "\" property is empty;" +
                                                   " reports and alerts will not be emailed");
                    sendRepsFlag = false;    //indicate no reports to be sent
                    sendAlertsFlag = false;    //indicate no alerts to be sent
                }
                else if(fromAddress == null)
                {     //"from" address is empty
                  //log info message and indicate no reports to be sent:
                    gLogFileObj.info("\"" +
                                emailFromAddressProp.getName() + "\" property is empty;" +
                                                   " reports and alerts will not be emailed");
                    sendRepsFlag = false;    //indicate no reports to be sent
                    sendAlertsFlag = false;    //indicate no alerts to be sent
                }
            }
        }
        if(sendRepsFlag || sendAlertsFlag)
        {    //doing reports or alerts
            try
            {        //create mail session with temp. initial properties:
                // This session with initProps only checks that the server can be reached; it is
                // replaced below.
                mailSession = new MailSession(initProps);
                if(fromAddress != null)       //if defined then set SMTP "from" address
                {
                    mailSession.setDefaultAddressesFrom(fromAddress);
                }
                mailSession.setDefaultMailerName(REVISION_STR);
            }
            catch(Exception ex)
            {     // error creating mail session object
                gLogFileObj.error(   //log error message and exit
                        "Error setting up email session object:  " + ex);
                exitProgram(1);
            }
            mailSession.setDebug(mailDebugFlagProp.booleanValue());
            try               //create "dummy" message object (for testing)
            {
                // This message only parses and holds the TO lists; it is never sent.
                // setAddressesTo returns the parsed list kept for later messages.
                mailMessage = mailSession.createMailMessage();
            }
            catch(Exception ex)
            {
                gLogFileObj.error("Error creating message" + ex);
                exitProgram(1);
            }
            if(sendAlertsFlag) //if alerts are to be emailed
            {
                try               //set dummy message's "TO" addresses
                {          // (used only for testing connection)
                    mailAddress = mailMessage.setAddressesTo(new MailAddress(
                                                 alertToAddressesProp.stringValue()));
                    alertAddresses = mailAddress;
                }        // save for sending alert messages
                catch(Exception ex)          //error on alerts addresses conversion
                {     // log error message and exit:
                    gLogFileObj.error("Invalid alert \"To\" address(es) (\"" +
                              alertToAddressesProp.stringValue() + "\"):  " + ex);
                    exitProgram(1);
                }
            }       //alerts are to be emailed
            if(sendRepsFlag) //if reports are to be emailed
            {
                try               //set dummy message's "TO" addresses
                {          // (used only for testing connection)
                    mailAddress = mailMessage.setAddressesTo(new MailAddress(
                                                 emailToAddressesProp.stringValue()));
                    reportAddresses = mailAddress;
                }        // save for sending report messages
                catch(Exception ex)                   //error on report address conv.
                {     // log error message and exit:
                    gLogFileObj.error("Invalid report \"To\" address(es) (\"" +
                              emailToAddressesProp.stringValue() + "\"):  " + ex);
                    exitProgram(1);
                }
            }       //reports are to be emailed
            try      //connect to SMTP server
            {
                // mailAddress is the last list set above: the report list when reports are on,
                // otherwise the alert list.
                mailSession.connect(mailAddress);      //initial temp. connection timeout
            }
            catch(Exception ex)
            {     // error from temp. connect attempt: log error & exit
                gLogFileObj.error("JavaMail transport provider config error (check" +
                                                           " \"javamail.providers\" file):  " + ex);
                exitProgram(1);
            }
            try      //close connection to SMTP server
            {
                // Both connect and close must succeed; any failure in this test ends the program.
                mailSession.close();
            }
            catch(Exception ex)
            {     // error from session close attempt: log error & exit
                gLogFileObj.error("Unable to connect to email server (\"" +
                               smtpServerNameProp.stringValue() + "\"):  " + ex);
                exitProgram(1);
            }
            try               //create real mail session with normal properties:
            {
                // Replaces the test session. normalProps lacks the startup connect timeout, so the
                // regular values apply to real sends.
                mailSession = new MailSession(normalProps);
                if(fromAddress != null)       //if defined then set SMTP "from" address
                {
                    mailSession.setDefaultAddressesFrom(fromAddress);
                }
                mailSession.setDefaultMailerName(REVISION_STR);
            }
            catch(Exception ex)
            {     // error creating mail session object
                gLogFileObj.error(   //log error message and exit
                        "Error setting up email session object:  " + ex);
                exitProgram(1);
            }
            // The debug setting belongs to each session, so it is applied again to the new one.
            mailSession.setDebug(mailDebugFlagProp.booleanValue());
        }      //reports or alerts are to be emailed
    }

    /**
     * Closes this object's log-file streams and any redirected console
     * output stream.
     */
    private void closeLogFiles()
    {
        if(reportsFileStream != null)      //if reports file currently open then
        {     // close reports output stream
            reportsFileStream.println();
            reportsFileStream.println(
                           "Reports output file for Emailer closed " +
                                           UtilFns.timeMillisToString(System.currentTimeMillis()));
            reportsFileStream.close();
            reportsFileStream = null;
        }
        if(gLogFileObj != null && gLogFileObj.isOpen())
        {   //this object's log-file logObj is open
            gLogFileObj.close();          //close log-file object
        }
        // The redirect is closed last, after the log file has been closed.
        if(consoleRedirectStream != null)     //if console out rerouted then
        {     // close console redirect output stream
            consoleRedirectStream.println(
                            "Console output redirect file for Emailer closed " +
                                        UtilFns.timeMillisToString(System.currentTimeMillis()));
            consoleRedirectStream.close();   // close redirect stream
            consoleRedirectStream = null;       // indicate redirection not in use
        }
    }

    /**
     * Exits the program, first disconnecting from the server, if necessary,
     * and closing the log-file stream.
     * @param exitCode code to be used for exiting the program.
     */
    private void exitProgram(int exitCode)
    {
        if(gServices != null)
        {          //connected to server
            gLogFileObj.debug("Disconnecting from server");
            try     //disconnect from server
            {
                // The disconnect happens before the log files close, so its warning can still be
                // logged.
                gServices.disconnect();
            }
            catch(Exception ex)
            {     // error when disconnecting
                gLogFileObj.warning(  //show warning message
                        "Unable to communicate with server for disconnect:  " +
                                            ex);
            }
        }
        closeLogFiles();    //close this object's log files and console redirect
        terminateProgram(exitCode);
    }

    /**
     * Generates a station report and sends via email, if the "send reports"
     * flag is true.
     */
    private void generateStationReport()
    {
        String lastDateStr;
        int newCount;
        Enumeration itemsEnum;
        Object elemObj;
        int subsetTableSize;
        SubsetReportBlock repBlockObj;
        boolean newAtFlag;            //'true' if new list of items at "at" levels
        Vector stationsAtVec = new Vector();   //stations with specified "at" levels
        StationDataBlock sBlock;
        if(reportAtLevelsVec.size() > 0 && stationsDataTable != null)
        {    //more than one entry
            itemsEnum = stationsDataTable.elements();
            while(itemsEnum.hasMoreElements())
            {    //for each item found
                if((elemObj = itemsEnum.nextElement())
                        instanceof StationDataBlock)
                {          // it is a StationDataBlock object
                    sBlock = (StationDataBlock)elemObj;   //cast item handle
                    if(reportAtLevelsVec.contains(sBlock.getStatusLevel()))
                    {     //data-block status level matches for "at" list
                        stationsAtVec.add(sBlock);     //add item to vector
                    }
                }
            }
            // True only when some station is at an "at" level and was not in the previous list;
            // stations leaving the list do not count. Example: previous {A,B} and now {A} gives
            // false, while now {A,C} gives true. The comparison uses StationDataBlock equality.
            newAtFlag = (stationsAtVec.size() > 0 &&   //anything and difference from last time
                       (prevStationsAtVec == null || !prevStationsAtVec.containsAll(stationsAtVec)));
            // Stored even when empty, so after an empty pass any later "at" station counts as new.
            // The sorted copy made below replaces stationsAtVec only, not this saved list.
            prevStationsAtVec = stationsAtVec;   //save list for next update
        }
        else
        {          //no "at" levels defined for reporting
            newAtFlag = false;       //indicate no "at" items to report
        }
        // A report is skipped only when skipping is enabled, there are no change items and there
        // are no new "at" stations. Same-status subsets alone do not prevent skipping.
        final int chgItemsCount = reportItemsVec.size();
          //if skipping no-change reports with no items and no new "at" items
        if(skipNoChgRepsFlag && !newAtFlag && chgItemsCount <= 0)
        {
            gLogFileObj.debug("No new station information items to report");
            return;       //return without generating a report
        }
        // Counts only reports actually produced; skipped cycles do not use a number.
        ++reportCount;
        ByteArrayOutputStream btOutStream = new ByteArrayOutputStream();
        PrintWriter outStm = new PrintWriter(btOutStream);
        // Server times are in seconds; *1000 gives milliseconds for display.
        outStm.println("Emailer Stations Report (#" + reportCount +
                       ") for " + UtilFns.timeMillisToString(reportStartTime*1000, true));
        outStm.println("                         through " +
                           (lastDateStr=UtilFns.timeMillisToString(lastServerTime*1000, true)));
        outStm.println("  Monitoring server:  " + monitoringName);
        if((subsetTableSize=sameStatusSubsetTableObj.size()) > 0)
        {
            outStm.println();
            outStm.println("  " + subsetTableSize + " Subset" + ((subsetTableSize != 1) ? ("s") : ("")) +
                            " with Performance " +
                            UtilFns.enumToQuotedStrings(alertSubsetLevelsVec.elements(), ", ", false) +
                            " at " + lastDateStr + ":");
            itemsEnum = sameStatusSubsetTableObj.elements();
            while(itemsEnum.hasMoreElements())
            {    //for each item found
                if((elemObj = itemsEnum.nextElement())
                        instanceof SubsetReportBlock)
                {          // it is a SubsetReportBlock object
                    repBlockObj = (SubsetReportBlock)elemObj;   //read data block handle
                    // A timeVal of 0 marks subsets found at startup, shown as earlier than the
                    // first server time.
                    outStm.println("    \"" +
                            repBlockObj.getName() + "\" performance " +
                            repBlockObj.statusLevelName + " since " +
                            ((repBlockObj.timeVal > 0) ?
                            UtilFns.timeMillisToString(repBlockObj.timeVal*1000, true) :
                            ("< " + UtilFns.timeMillisToString(firstServerTime*1000, true))));
                }
            }
        }
        final int atItemsCount = stationsAtVec.size();
        if(atItemsCount > 0)
        {         //at least one station to report at specified "at" level
            outStm.println();
            outStm.println("  " + atItemsCount + " Station" + ((atItemsCount != 1) ? ("s") : ("")) +
                            " with Performance " + UtilFns.enumToQuotedStrings(reportAtLevelsVec.elements(),
                                                                     ", ", false) + " at " + lastDateStr + ":");
            StationDataBlock[] stationsArr;
            try
            {     //create array of StationDataBlock objects and sort:
                stationsArr = (StationDataBlock[])stationsAtVec.
                                   toArray(new StationDataBlock[atItemsCount]);
                // The counting pass below expects the newest status times first, because it stops
                // at the first station older than reportStartTime. If sorting fails, table order
                // is used instead.
                Arrays.sort(stationsArr);
            }
            catch(Exception ex)
            {     // error sorting stations
                gLogFileObj.warning(  //log error message (will do unsorted output)
                        "Error sorting stations array:  " + ex);
                stationsArr = null;
            }
            if(stationsArr != null)
            {    //sort OK; convert array-of-elements to Vector
                stationsAtVec = new Vector(Arrays.asList(stationsArr));
            }
            itemsEnum = stationsAtVec.elements();
          //init count of new items for "at" report:
            newCount = 0;
            while(itemsEnum.hasMoreElements())
            {    //for each item found
                if(!((elemObj = itemsEnum.nextElement())
                                            instanceof StationDataBlock))
                {
                    continue;   //if not StationDataBlock; then skip item
                }
                if(((StationDataBlock)elemObj).getStatusTimeValue() <
                                reportStartTime)        //if time earlier than report partition
                {
                    // Every station after the first older one counts as carried over, whatever its
                    // own time.
                    break;     //if done counting new items then exit loop
                }
                ++newCount;    //bump "new" item count
            }
            // The second enumeration is shared. The new-item loop stops after newCount stations,
            // and the carried-over loop continues from there. Example: 5 "at" stations with 2 new
            // print 2 as new and 3 as carried over.
            itemsEnum = stationsAtVec.elements();      //reset for 2nd pass at items
            int itemCount = 0;
            if(newCount > 0)
            {    //one or more items exist that are new for this report
                outStm.println("    " + newCount + " station" + ((newCount != 1) ? ("s") : ("")) +
                                                                      " new in this report:");
                while(itemsEnum.hasMoreElements())
                {    //for each item found
                    if((elemObj = itemsEnum.nextElement())
                                                instanceof StationDataBlock)
                    {  //if StationDataBlock then print displayable representation:
                        sBlock = (StationDataBlock)elemObj; //read data block handle
                        outStm.println("      " + sBlock.getName() +
                             " Performance: " + sBlock.getStatusLevel() + " (Usage: " +
                             sBlock.getUsageLevel() + ") since " + UtilFns.timeMillisToString(
                             sBlock.getStatusTimeValue()*1000, true));
                        ++itemCount;     //add to count of items output
                        if(itemCount >= newCount)
                        {     //if all new items output then
                            break;       //exit loop processing items
                        }
                    }
                }
            }
            // itemCount is reused here as the carried-over count.
            if((itemCount=(atItemsCount-newCount)) > 0)          //if any old items exist
            {
                outStm.println("    " + itemCount + " station" + ((itemCount != 1) ? ("s") : ("")) +
                                           " carried over from previous report(s):");
                while(itemsEnum.hasMoreElements())
                {    //for each item found
                    if((elemObj = itemsEnum.nextElement())
                                                    instanceof StationDataBlock)
                    {  //if StationDataBlock then print displayable representation:
                        sBlock = (StationDataBlock)elemObj; //read data block handle
                        // A time of 0 means no status time is known; it is shown as earlier than
                        // the first server time.
                        final long timeVal = sBlock.getStatusTimeValue();
                        outStm.println("      " + sBlock.getName() +
                             " Performance: " + sBlock.getStatusLevel() + " (Usage: " +
                             sBlock.getUsageLevel() + ") since " +
                             ((timeVal > 0) ? UtilFns.timeMillisToString(timeVal*1000, true) :
                                    ("< " + UtilFns.timeMillisToString(firstServerTime*1000, true))));
                    }
                }
            }
        }
        if(chgItemsCount > 0)
        {                  //one or more items exist to be printed
            if(!noChangeReportFlag)
            {
                outStm.println();
                outStm.println("  Station Performance Change Events:");
                itemsEnum = reportItemsVec.elements();
                while(itemsEnum.hasMoreElements())
                {    //for each item found
                    if((elemObj = itemsEnum.nextElement())
                            instanceof ReportDataBlock)
                    {        //it is a ReportDataBlock item
                        outStm.println("    " +
                                ((ReportDataBlock)elemObj).getDisplayString(true));
                    }
                }
            }
            if(!noDetailReportFlag)
            {
                ReportDataBlock[] repItemsArr;
                try
                {     //create array of ReportDataBlock objects and sort:
                    repItemsArr = (ReportDataBlock[])reportItemsVec.
                                   toArray(new ReportDataBlock[chgItemsCount]);
                    Arrays.sort(repItemsArr);
                }
                catch(Exception ex)
                {     // error sorting report items
                  //log error message (will do unsorted output):
                    gLogFileObj.warning("Error sorting report items:  " + ex);
                    repItemsArr = null;
                }
                String sNameStr;
                if(repItemsArr != null)
                {    //sort OK; convert array-of-elements to Vector
                    itemsEnum = (new Vector(Arrays.asList(repItemsArr))).elements();
                }
                else   //sort failed; use unsorted Vector
                {
                    itemsEnum = reportItemsVec.elements();
                }
                outStm.println();
                outStm.println("  Station Performance Change Events " +
                                            "(sorted by station name, with detail):");
                ReportDataBlock rBlock;
                sNameStr = "";
                while(itemsEnum.hasMoreElements())
                {    //for each item found
                    if((elemObj = itemsEnum.nextElement())
                                                    instanceof ReportDataBlock)
                    {  //it is a ReportDataBlock item
                        rBlock = (ReportDataBlock)elemObj;
                        // The sort is expected to group blocks by station name. A header is
                        // printed each time the name changes, so unsorted output can repeat a
                        // station header.
                        if(rBlock.getName() != null &&
                                            !(rBlock.getName().equals(sNameStr)))
                        {  //has station name but not same as previous
                            sNameStr = rBlock.getName();   //save new name
                            outStm.println();   //put out blank line
                            outStm.println("    " + sNameStr + ":");
                        }
                        outStm.println("      " +
                                                rBlock.getDisplayString(true, true));
                        outStm.println(rBlock.getDetailDisplayString(
                                                                    false, "        "));
                    }
                }
            }
        }
        else if(atItemsCount <= 0)
        {       //no items exist to be printed
            outStm.println();
            outStm.println("  No station items to report");
        }
        outStm.flush();
        // Items are cleared whether or not the email below is sent, so a failed send loses them
        // for later reports.
        reportItemsVec.clear();     //clear items for this report
        if(reportsFileStream != null)
        {                   //output file writer available
            reportsFileStream.println();
            // The file copy is written even when email reports are off.
            reportsFileStream.println(btOutStream.toString());
            reportsFileStream.println("----------------------------------------------------------------------------");
            if(!reportsFileStream.checkError())
            {     //writer written OK
                gLogFileObj.info("Update (#" +
                                  reportCount + ") sent to reports output file \"" +
                                                reportsFileNameProp.stringValue() + "\"");
            }
            else
            {     // error during file writing
                gLogFileObj.warning(
                             "Error detected writing to reports output file \"" +
                                                reportsFileNameProp.stringValue() + "\"");
            }
        }
        if(sendRepsFlag)
        {                 //flag set to send email report messages
            try      //create message object
            {
                MailMessage mailMessage = mailSession.createMailMessage();
                mailMessage.setAddressesTo( //set "to" address(es)
                                                                 reportAddresses);
//generate Subject field string (display monitoring name if available):
                mailMessage.setSubject((reportSubjectStr != null) ? reportSubjectStr :
                     ("Emailer Report #" + reportCount +
                               ((monitoringName != null && monitoringName.length() > 0) ?
                                                           (" from " + monitoringName) : "")));
                mailMessage.setSentDate();          //today's date
                mailMessage.setText(      //set message text to string from 'btOutStream'
                                                            btOutStream.toString());
                mailMessage.send();           //send the message
                gLogFileObj.info("Update (#" +
                                 reportCount + ") emailed successfully");
            }
            catch(Exception ex)
            {
                gLogFileObj.warning("Error sending email report message:  " + ex);
            }
        }
        outStm.close();   //close output stream and free resources
    }

    /**
     * Initializes the CORBA GUIServices object.
     * @param acceptorIORStr the IOR string for the CORBA GUIAcceptor
     * object.
     * @return true if successful, false on error.
     */
    private boolean initGUIServices(String acceptorIORStr)
    {
        int attemptCount = 0;
        // This host's address is sent to the acceptor with each connection request.
        final String localHostStr = UtilFns.getLocalHostIP();
        gLogFileObj.debug("Local host ID:  " + localHostStr);
        // orb is created in run before this is called.
        if(orb != null)
        {       //CORBA ORB object created OK
            while(true)
            {    //for each attempt
                GUIAcceptor gAcceptor = null;
                try
                {    //convert "string" reference to "object" reference:
                    gAcceptor = GUIAcceptorHelper.narrow(
                                       orb.string_to_object(acceptorIORStr));
                    if(gAcceptor == null)
                    {      //conversion returned a null object
                        gLogFileObj.warning("Unable to convert GUIAcceptor " +
                                                     "IOR reference to object (null)");
                    }
                }
                catch(Exception ex)
                {     // error converting GUIAcceptor IOR reference
                    gAcceptor = null;
                    gServices = null;
                    gLogFileObj.warning("Unable to convert GUIAcceptor " +
                                             "IOR reference to object:  " + ex);
                }
                if(gAcceptor != null)
                {       //GUIAcceptor object created OK
                    try
                    {    // convert GUIServices IOR reference:
                        gServices = GUIServicesHelper.narrow(
                                       orb.string_to_object(
                                              gAcceptor.newConnection(localHostStr)));
                        if(gServices == null)
                        {      //conversion returned a null object
                            gLogFileObj.warning("Unable to convert GUIServices " +
                                                     "IOR reference to object (null)");
                        }
                    }
                    catch(Exception ex)
                    {     // error converting GUIServices IOR reference
                        gAcceptor = null;
                        gServices = null;
                        gLogFileObj.warning("Unable to convert GUIServices " +
                                                 "IOR reference to object:  " + ex);
                    }
                    if(gServices != null)
                    {     //GUIAcceptor and GUIServices objects created OK
                        gLogFileObj.debug("Connection to server established");
                        return true;
                    }
                }
                gLogFileObj.warning("Failed attempt to connect to " +
                                           "server (" + (++attemptCount) + ")");
                // A limit of 0 or less retries forever. Example: a limit of 3 gives three attempts
                // with two 500 ms pauses between them.
                if(maxConnAttemptsProp.intValue() > 0)
                {    //max connection-attempt count property set > 0
                    if(attemptCount >= maxConnAttemptsProp.intValue())
                    {       //max number of attempts made
                        break;       //exit attempts loop
                    }
                }
                try
                {     //sleep a while before next attempt:
                    // An interrupt only cuts the pause short; the attempts go on.
                    Thread.sleep(GUI_INIT_SLEEP_MS);
                }
                catch(InterruptedException ex)
                {     // error while sleeping; ignore
                }
            }
//for each attempt
        }
//CORBA ORB object created OK
        else
        {       //ORB object not created OK
            gLogFileObj.error(   //show error message
                    "CORBA ORB object not properly initialized");
        }
        return false;       //return value indicating error
    }

    /**
     * Initializes this object with data received from the server.
     * @return true if successful (no errors), false if any error.
     */
    private boolean initServerInfo()
    {
        if(gServices == null)
        {
            gLogFileObj.error("GUIServices object not properly initialized");
            return false;
        }
        try
        {      //load server name
            // Name, version and start time are optional. A failure is only logged at debug level
            // and leaves the field null, so monitoringName may be null in messages.
            monitoringName = gServices.getServerName();
            gLogFileObj.info("Monitoring server:  \"" + monitoringName + "\"");
        }
        catch(Exception ex)
        {     // error loading server name
            gLogFileObj.debug("Unable to load server name:  " + ex);
        }
        try
        {      //load server NSI version string:
            serverVersionString = gServices.getNSIVersionString();
            gLogFileObj.info("Server version string:  \"" + serverVersionString + "\"");
        }
        catch(Exception ex)
        {     // error loading NSI version string
            gLogFileObj.debug("Unable to load version string:  " + ex);
        }
        try
        {      //load server component-startup time:
            serverStartTimeString = gServices.getNSIStartTime();
            gLogFileObj.info("Server start time:  \"" + serverStartTimeString + "\"");
        }
        catch(Exception ex)
        {     // error loading component-startup time
            gLogFileObj.debug("Unable to load start time string:  " + ex);
        }
        try
        {      //load status level table object from server:
            sLevelTable =
                       StatusLevelTable.decodeFormattedString(
                                        gServices.getStatusLevelTable());
            if(sLevelTable == null)
            {      //loading error
                gLogFileObj.debug("Error decoding status level table");
            }
            else
            {    //got table OK
                gLogFileObj.debug("Status level table loaded OK");
            }
        }
        catch(Exception ex)
        {     // error loading status level table
            gLogFileObj.debug("Unable load status level table:  " + ex);
        }

        try               //load usage level table object from server:
        {
            uLevelTable =
                       UsageLevelTable.decodeFormattedString(
                                        gServices.getUsageLevelTable());
            if(uLevelTable == null)
            {      //loading error
                gLogFileObj.debug("Error decoding usage level table");
            }
            else
            {    //got table OK
                gLogFileObj.debug("Usage level table loaded OK");
            }
        }
        catch(Exception ex)
        {     // error loading usage level table
            gLogFileObj.debug("Unable load usage level table:  " + ex);
        }

        lastServerTime = 0;    // to force initial request to return all data
        // Only the two level tables are required; updateAllStations and the level-name conversions
        // need them.
        if(sLevelTable == null || uLevelTable == null)
        {      //has null status-level or usage-level table
            gLogFileObj.error(   //show error message
                    "Unable to load status/usage tables");
            return false;        //return value indicating error
        }
        return true;
    }

    /**
     * Converts a config. property string with status level tag names to
     * an equivalent Vector of StatusLevelTag objects.
     * @param itemObj config. property item to convert.
     * @param sLevelVec Vector to put converted StatusLevelTag objects in.
     * @return true if successful (no errors), false if any error.
     */
    private boolean itemStrToSLevelVec(CfgPropItem itemObj,
                                                       Vector sLevelVec)
    {
        final String itemsStr = itemObj.stringValue();
        if(itemObj == null || sLevelVec == null || itemsStr == null
                                                      || sLevelTable == null)
        {
            gLogFileObj.warning("itemStrToSLevelVec:  Null handle(s)");
            return false;          //null handle(s)
        }
        boolean retFlag = true;
        final int len = itemsStr.length();
        int pos = 0;
        int ePos;
        StatusLevelTag sLevel;
        String nameStr;
        // The value is a comma-separated list of names, each trimmed and stripped of quote
        // characters: "S1, \"S2\"" adds S1 and S2. An empty value adds nothing and returns true.
        while(pos < len)
        {    //for each entry found
            if((ePos=UtilFns.findCharPos(itemsStr, ',', pos)) < 0)
            {   //comma separator not found
                ePos = len;    //set pos for end of string
            }
            nameStr = UtilFns.removeQuoteChars(
                                        itemsStr.substring(pos, ePos).trim(), true).trim();
            if(sLevelTable.containsKey(nameStr) &&
                                (sLevel=sLevelTable.get(nameStr)) != null)
            {   //token is a valid status-level name
                if(!sLevelVec.contains(sLevel))
                {        //item not previously in list
                    sLevelVec.add(sLevel);          //add item to list
                }
                else
                {     // error: item duplicated in list
                    gLogFileObj.warning("Duplicate status level name \"" +
                                                                    nameStr + "\"");
                    // Parsing continues after an error, so every bad or duplicate name is logged
                    // in one pass.
                    retFlag = false;
                }
            }
            else
            {     // error: no status-level name match
                gLogFileObj.warning(
                                "No status level name match for \"" + nameStr + "\"");
                retFlag = false;
            }
            // Steps past the comma. At the end of the string pos becomes len+1, which ends the
            // loop.
            pos = ePos + 1;
        }
        if(!retFlag)
        {     //error flag set
            gLogFileObj.error("Error in status level name(s) in property \"" +
                                                     itemObj.getName() + "\"");
            gLogFileObj.debug("Valid status level names:  " +
                               UtilFns.enumToString(sLevelTable.elements()));
        }
        return retFlag;
    }

    /**
     * Processes the "items to alert" table.  Alerts are emailed for
     * items that have been last updated long enough ago, where the
     * time period is defined by the 'alertTriggerSecs' value.
     */
    private void processAlertItems()
    {
        final Enumeration itemsEnum = alertItemsTable.elements();
        final ArrayList itemsList = new ArrayList();  //items to be alerted now
        Object elemObj;
        ReportDataBlock rBlock;
        while(itemsEnum.hasMoreElements())
        {    //for each item in "items to alert" table
            if((elemObj=itemsEnum.nextElement())
                        instanceof ReportDataBlock)
            {          // it is a ReportDataBlock object
                rBlock = (ReportDataBlock)elemObj;
                // Times are server seconds. Example: with alertTriggerSecs 60 and an item time of
                // 1000, the item is held while lastServerTime is 1059 and sent once it reaches
                // 1060.
                if((lastServerTime-rBlock.getTimeVal()) >= alertTriggerSecs)
                {  //item has been last updated long enough ago
                    itemsList.add(rBlock);   //add item to items list
                    // Removed before sending, so an item whose email fails is not retried.
                    alertItemsTable.remove(rBlock.getName());   //remove item from table
                }
            }
        }
        if(itemsList.size() > 0)
        {  //at least one entry exists in items list
            final ByteArrayOutputStream btOutStream =
                                            new ByteArrayOutputStream(); //string stream
            final PrintWriter outStm = new PrintWriter(
                                             btOutStream);
            // The short format puts one line per item with the GMT short date and sets no sent
            // date on the message.
            if(alertShortMsgFlag)
            {      //short message format enabled
                outStm.print("ALERT " + monitoringName);
            }
            else
            {            //normal message format
                outStm.println("Emailer Alert Message     " +
                                         UtilFns.timeMillisToString(lastServerTime*1000, true));
                outStm.println("  Monitoring server:  " +
                                                                     monitoringName);
                outStm.print("  Alert trigger time: " +
                               alertTriggerSecs + " second" + ((alertTriggerSecs != 1) ? ("s") : ("")));
            }
            String detailStr;
            ReportDataBlock reportBlock;
            final Iterator itemsIter = itemsList.iterator();
            boolean subsetFlag = false;
            while(itemsIter.hasNext())
            {    //for each item in list
                reportBlock = (ReportDataBlock)itemsIter.next();
//if subset report then use special subject line:
                if(reportBlock instanceof SubsetReportBlock)
                {   //same-status-level subset report block
                    subsetFlag = true;          //indicate subset in alert msg
                }
                outStm.println();
                if(alertShortMsgFlag)
                {      //short message format enabled
                    // Item times are seconds, while Date takes milliseconds.
                    final Date dateObj = new Date(
                                                   reportBlock.getTimeVal()*1000);
                    outStm.print(
                                    reportBlock.getShortDisplayString() + " " +
                                                       shortDateFormatter.format(dateObj));
                }
                else
                {            //normal message format
                    outStm.println();
                    outStm.print(reportBlock.getDisplayString(false) + " at " +
                             UtilFns.timeMillisToString(reportBlock.getTimeVal()*1000, true));
                }
                detailStr = reportBlock.getDetailDisplayString(
                                                                 alertShortMsgFlag, null);
                if(detailStr != null && detailStr.trim().length() > 0)
                {    //detail string exists
                    outStm.println();
                    outStm.print(detailStr);
                }
            }
            if(!alertShortMsgFlag)
                outStm.println();
            outStm.flush();
            try      //create message object
            {
                final MailMessage mailMessage = mailSession.createMailMessage();
                mailMessage.setAddressesTo( //set "to" address(es)
                                                                  alertAddresses);
//add monitoring name to subject line if available:
                String subjectStr;
                if(alertSubjectStr != null)
                {     //properties file specified subject line
                    subjectStr = alertSubjectStr;  //use specified subject line
                }
                else
                {     // no subject line in properties file; generate subject line
                    // One subset block anywhere in the batch switches the whole message to the
                    // subset subject.
                    subjectStr = (subsetFlag) ?
                        "Emailer Subset Alert Msg" : "Emailer Alert Message";
                    if(monitoringName != null && monitoringName.length() > 0)
                    {
                        subjectStr = subjectStr + " from " + monitoringName;
                    }
                }
                mailMessage.setSubject(subjectStr);
                if(!alertShortMsgFlag)
                {      //normal message format
                    mailMessage.setSentDate();        //today's date
                }
                mailMessage.setText(btOutStream.toString());
                mailMessage.send();            //send the message
                gLogFileObj.info("Alert message emailed successfully");
            }
            catch(Exception ex)
            {
                gLogFileObj.warning("Error sending email alert message:  " + ex);
            }
            outStm.close();   //close output stream and free resources
        }
    }

    /**
     * Processes the data received from the same-status-level-subset
     * fetcher object.
     * @param serverTimeVal the server time value for the current update;
     * or zero if the initial update.
     */
    private void processSameStatusSubsets(long serverTimeVal)
    {
        try
        {
            if(sameStatusSubsetFetcherObj == null)
            {    //fetcher object is null
                return;
            }
            sameStatusSubsetFetcherObj.setSameStatusSubsetsTime(0);
            Vector fetchedVec;
            if((fetchedVec=sameStatusSubsetFetcherObj.fetchSameStatusSubsets()) ==
                                                                         null)
            {   //error fetching same-status-levelsubsets
                gLogFileObj.warning("'processSameSubsets' error:  Unable to " +
                      "fetch same-status-subsets update:  " +
                      sameStatusSubsetFetcherObj.getErrorMessageString());
                return;     //return without processing
            }
            if(!fetchedVec.isEmpty())
            {    //same-status-level subsets received from server
              //make vector of new same-status-level subsets:
                Iterator iterObj = fetchedVec.iterator();
                Object elemObj;
                SubsetSpecifierBlk specBlkObj;
                SubsetReportBlock repBlkObj;
                String critStr;
                final FifoHashtable newSubsetTableObj = new FifoHashtable();
                final Vector newSubsetsVec = new Vector();
                while(iterObj.hasNext())
                {     //for each item in list
                    if((elemObj=iterObj.next()) instanceof SubsetSpecifierBlk)
                    {       //it is a SubsetSpecifierBlk item
                        specBlkObj = (SubsetSpecifierBlk)elemObj;
                        critStr = specBlkObj.getCriteriaString();
                      //check subset against 'select' or 'ignore' list:
                        if(alertSelectSubsetsVec.size() > 0)
                        {  //'select' list has entries
                            // When the select list has entries, the ignore list is not consulted
                            // at all. Matching is by substring: entry "ab" matches criteria
                            // "xaby".
                            if(!isEntryMatch(alertSelectSubsetsVec, critStr))
                            {       //no 'select' match found for subset
                                gLogFileObj.debug3("processSameStatusSubsets:  " +
                                        "Rejected same-status subset \"" +
                                            critStr + "\"; no 'alertSelectSubsets' match");
                                continue;
                            }
                        }
                        else if(alertIgnoreSubsetsVec.size() > 0 &&
                            isEntryMatch(alertIgnoreSubsetsVec, critStr))
                        {     // 'ignore' list has entries and match found
                            gLogFileObj.debug3("processSameStatusSubsets:  " +
                                    "Rejected same-status subset \"" +
                                    critStr + "\"; 'alertIgnoreSubsets' match");
                            continue;
                        }
                        // A known subset keeps its existing block and original since-time. Only
                        // subsets not seen before get serverTimeVal.
                        if((elemObj=sameStatusSubsetTableObj.get(
                                                           critStr)) != null)
                        {   //this subset match exists in current list
                            gLogFileObj.debug3("processSameStatusSubsets:  " +
                                                     "Kept existing same-status subset \"" + critStr + "\"");
                            newSubsetTableObj.put(critStr, elemObj);
                        }
                        else
                        {   //this subset match not previously in current list
                            gLogFileObj.debug3("processSameStatusSubsets:  " +
                                               "Added new same-status subset \"" + critStr + "\"");
                            repBlkObj = new SubsetReportBlock(
                                                     critStr, specBlkObj.sLevelObj, serverTimeVal);
                            newSubsetTableObj.put(critStr, repBlkObj);
                            newSubsetsVec.add(repBlkObj);
                        }
                    }
                }
//for each item in list
                sameStatusSubsetTableObj.clear();
                // The table is rebuilt from this fetch, so subsets the server no longer returns,
                // or that are now filtered out, drop out of reports.
                sameStatusSubsetTableObj.putAll(newSubsetTableObj);
                // With serverTimeVal 0 (the initial call), new subsets are stored silently, with
                // no log line, console message or alert.
                if(serverTimeVal > 0 && newSubsetsVec.size() > 0)
                {    //new same-status-level subsets that were not there last update
                    iterObj = newSubsetsVec.iterator();
                    while(iterObj.hasNext())
                    {     //for each item in list
                        if((elemObj=iterObj.next()) instanceof
                                                                 SubsetReportBlock)
                        {       //it is a SubsetReportBlock item
                        //log and display same-subset message if not redundant
                            final SubsetReportBlock rDataBlk =
                                                            (SubsetReportBlock)elemObj;
                            gLogFileObj.info(rDataBlk.getDisplayString(false));
                            // A console level of 1 or less means the info line above was already
                            // shown on the console.
                            boolean displayedFlag =
                                            (gLogFileObj.getConsoleLevel() <= 1);
                            if(sendAlertsFlag)
                            {     //if alert emails enabled then
                        //add subset blk to table of items to alert:
                                alertItemsTable.put(
                                                               rDataBlk.getName(), rDataBlk);
                            }
                            if(!displayedFlag && consoleMonitorProp.booleanValue())
                            {   //item not displayed via log object above
                            //                   //if console monitor flag set then
                                System.out.println(    //display msg for subset
                              "[Subset \"" + rDataBlk.getName() +
                                          "\" at level " + rDataBlk.statusLevelName + "]");
                            }
                        }
//if SubsetReportBlock
                    }
//for each item in list
                }
            }
//has same-status-level subsets
            else             //no same-status-level subsets received
            {
                // An empty reply clears all subsets. A null reply returns early above and leaves
                // the table unchanged.
                if(!sameStatusSubsetTableObj.isEmpty())
                {    //there were subsets but they are now removed
                    sameStatusSubsetTableObj.clear();  //clear the subset table
                }
            }
        }
        catch(Exception ex)
        {     // some misc error; log error message
            gLogFileObj.warning("processSameSubsets() error:  " + ex);
        }
    }

    /**
     * Fetches and reports individual detector changed-parameter items for
     * the station given by the ReportDataBlock object.
     * @param rDataBlk ReportDataBlock to fetch data for.
     * @return true if items successfully fetched; false if error.
     */
    private boolean reportChgdStaDetParams(StationReportBlock rDataBlk)
    {
        if(rDataBlk == null || rDataBlk.getName() == null)
        {
            gLogFileObj.debug("'reportChgdStaDetParams' error:  " +
                                                             "null handle(s)");
            return false;
        }
        String recvStr;
        try      //fetch parameter items changed since last check:
        {
            // When called from reportStationChange, lastServerTime is still the previous update's
            // time, so this asks for changes since that update. The int cast narrows the value as
            // for the station request.
            recvStr = gServices.getStationChgdParams(rDataBlk.getName(),
                                                          (int)lastServerTime);
        }
        catch(Exception ex)
        {     // some misc error; log error message
            gLogFileObj.debug("'reportChgdStaDetParams' error:  " +
                                   "Unable to fetch changed-parameters update:  " + ex);
            return false;
        }
        if(recvStr == null)
        {     //null string received from server
            gLogFileObj.debug("'reportChgdStaDetParams' error:  " +
                                                       "Received null string");
            return false;
        }
        final int recvStrLen = recvStr.length();
        if(recvStrLen < 1)
        {     //zero-length string received from server
            gLogFileObj.debug("'reportChgdStaDetParams' error:  " +
                                                     "Received empty string");
            return false;
        }
        int epos;
        // The reply has the form "time;field;name:prevVal,prevStat,curVal,curStat;name:...". The
        // time is only checked as a number, and the second field is skipped. Example:
        // "900;F;gain:1.0,S1,2.5,S2" adds one item, gain, from 1.0 at S1 to 2.5 at S2.
        if((epos=recvStr.indexOf(';')) < 0)
        {    //semicolon separator not found
            epos = recvStrLen;      //set pos for end of string
        }
        int spos;
        try
        {      //check time value
            Long.parseLong(recvStr.substring(0, epos));
        }
        catch(NumberFormatException ex)
        {     // error while converting 'string' to 'long'
            gLogFileObj.debug("'reportChgdStaDetParams' error:  " +
                                                              "Bad time value");
            return false;
        }
        if((epos=recvStr.indexOf(';', epos+1)) < 0)
        {    //semicolon separator not found
            epos = recvStrLen;      //set pos for end of string
        }
        String paramName;
        String prevValStr;
        String prevStatStr;
        String curStatStr;
        String curValStr;
        ParameterDataBlock pBlock;
        // A reply with nothing after the second field returns true with no items.
        if(++epos < recvStrLen)
        {     //not empty string
            do
            {
                spos = epos;
                // "<= spos" also rejects an empty field, such as a colon directly at spos.
                if((epos=UtilFns.findCharPos(recvStr, ':', spos)) <= spos ||
                                  (paramName=UtilFns.removeQuoteChars(
                                recvStr.substring(spos, epos), true)) == null ||
                                                              paramName.length() <= 0)
                {    //colon separator or param name not found
                    gLogFileObj.debug("'reportChgdStaDetParams' error:  " +
                                                       "Colon or param name not found");
                    // Any malformed item ends parsing with false, but items already added to
                    // rDataBlk.paramsVec stay there.
                    return false;
                }
                //check for agent broadcast-name prefix and remove if found:
                if(paramName.startsWith("["))
                {   //possible agent broadcast-name prefix found
                  //check for suffix:
                    if((spos=paramName.indexOf("]: ")) > 0)
                    {      //prefix and suffix found
                    //remove broadcast-name prefix:
                        paramName = paramName.substring(spos+AGENT_SUFFIX_LEN);
                    }
                }
                // The name above had any "[agent]: " prefix cut off. Example: "[x]: gain" becomes
                // "gain". A name starting with "[" but with no "]: " after its first character is
                // kept as it is.
                spos = epos + 1;
                if((epos=UtilFns.findCharPos(recvStr, ',', spos)) <= spos ||
                                     (prevValStr=UtilFns.removeQuoteChars(
                                    recvStr.substring(spos, epos), true)) == null ||
                                                                  prevValStr.length() <= 0)
                {    //comma separator or prevValue not found
                    gLogFileObj.debug("'reportChgdStaDetParams' error:  " +
                                                            "Comma or param value not found");
                    return false;
                }
                spos = epos + 1;
                // Status names are not stripped of quote characters, unlike names and values.
                if((epos=recvStr.indexOf(',', spos)) <= spos ||
                                      (prevStatStr=recvStr.substring(spos, epos)) == null ||
                                                                 prevStatStr.length() <= 0)
                {    //comma separator or prevStatus not found
                    gLogFileObj.debug("'reportChgdStaDetParams' error:  " +
                                                    "Comma or status level name not found");
                    return false;
                }
                spos = epos + 1;
                if((epos=UtilFns.findCharPos(recvStr, ',', spos)) <= spos ||
                                      (curValStr=UtilFns.removeQuoteChars(
                                    recvStr.substring(spos, epos), true)) == null ||
                                                                   curValStr.length() <= 0)
                {    //second comma separator or curValue not found
                    gLogFileObj.debug("'reportChgdStaDetParams' error:  " +
                                                            "Comma or param value not found");
                    return false;
                }
                spos = epos + 1;
                if((epos=recvStr.indexOf(';', spos)) < 0)
                {    //semicolon separator not found
                    epos = recvStrLen;     //set pos for end of string
                }
                if((curStatStr=recvStr.substring(spos, epos)) == null ||
                                                                   curStatStr.length() <= 0)
                {    //semicolon separator or curStatus not found
                    gLogFileObj.debug("'reportChgdStaDetParams' error:  " +
                                                        "Status level name not found");
                    return false;
                }
                rDataBlk.paramsVec.add(pBlock = new ParameterDataBlock(
                                     paramName, prevValStr, prevStatStr, curValStr, curStatStr));
                gLogFileObj.info(pBlock.getDisplayString());
            }
            while(++epos < recvStrLen);
        }
        return true;
    }

    /**
     * Reports an action due to a station state change, by printing it to
     * the screen (if enabled) and writing it to the log file.
     * @param oldSBlock station data block before update.
     * @param newSLevel new status level of the station.
     * @param newULevel new usage level of the station.
     */
    private void reportStationChange(StationDataBlock oldSBlock,
                 StatusLevelTag newSLevel, UsageLevelTag newULevel)
    {
        String stationName;
        StatusLevelTag oldSLevel;
        UsageLevelTag oldULevel;
        // A null block means the station was not in the table before this update; nothing is
        // reported or shown for it.
        if(oldSBlock != null)
        {
            boolean loggedFlag = false;
            boolean displayedFlag = false;
            StationReportBlock rDataBlk = null;
            boolean detailFlag = false;
            stationName = oldSBlock.getName();
            oldSLevel = oldSBlock.getStatusLevel();
            oldULevel = oldSBlock.getUsageLevel();
            // Only a status-level change can produce a report or an alert. A usage-level change
            // alone reaches only the console line below.
            if(oldSLevel != null && newSLevel != null &&
                                                       !(newSLevel.equals(oldSLevel)))
            {   //status level changed
                // The ignore list overrides the from and to lists. Example: from {A} and to {}
                // reports every change leaving A, unless the new level is in the ignore list.
                if(!reportIgnoreLevelsVec.contains(oldSLevel) &&
                                      !reportIgnoreLevelsVec.contains(newSLevel) &&
                                      (reportFromLevelsVec.contains(oldSLevel) ||
                                       reportToLevelsVec.contains(newSLevel)))
                {   //neither 'old' nor 'new' status levels are in 'ignore' param list
                    //and "from" levels or "to" levels contain old/new levels
                    rDataBlk = new StationReportBlock(
                                           stationName, oldSLevel, newSLevel,
                                           oldULevel, newULevel, lastServerTime);
                    // lastServerTime still holds the previous update's server time here, since
                    // updateAllStations advances it only after calling this method.
                    gLogFileObj.info(rDataBlk.getDisplayString(false));
                    loggedFlag = true;
                  //if console shows info messages then item was displayed:
                    if(gLogFileObj.getConsoleLevel() <= 1)
                        displayedFlag = true;
                    reportItemsVec.add(rDataBlk);            //add item for report
                    if(!noDetailReportFlag)
                    {  //detail reporting enabled
                        detailFlag = true;
                      //fetch changed-parameter items for this station:
                        if(!reportChgdStaDetParams(rDataBlk))
                        {   //detail parameter-items fetch error
                        //log error message:
                            gLogFileObj.warning("Error fetching parameter change" +
                                                     " items for station \"" + stationName + "\"");
                        }
                    }
                }
                // The alert decision uses only alertTriggerLevelsVec; the report ignore, from and
                // to lists do not apply to alerts.
                if(sendAlertsFlag)
                {      //if alert emails enabled then
                    if(alertTriggerLevelsVec.contains(newSLevel))
                    {    //new status level triggers an alert
                        if(rDataBlk == null)
                        {   //data block not created previously
                            //create new data block with new status:
                            rDataBlk = new StationReportBlock(
                                           stationName, oldSLevel, newSLevel,
                                           oldULevel, newULevel, lastServerTime);
                            gLogFileObj.info(rDataBlk.getDisplayString(false));
                        }
                        // detailFlag stops a second parameter fetch into a block that was already
                        // filled for the report.
                        if(!detailFlag && !reportChgdStaDetParams(rDataBlk))
                        {   //detail parameter-items fetch error
                        //log error message:
                            gLogFileObj.warning("Error fetching parameter change" +
                                                     " items for station \"" + stationName + "\"");
                        }
                        // Keyed by station name, so a newer change replaces a pending alert and
                        // restarts its trigger time.
                        alertItemsTable.put(stationName, rDataBlk);
                    }
                    else
                    {      //do not alert; make sure removed from table
                        // A status change to a non-trigger level cancels a pending alert. Example:
                        // a station that moves to a trigger level and back before alertTriggerSecs
                        // have passed is never alerted.
                        alertItemsTable.remove(stationName);
                    }
//"to-new-status" email alert triggered
                }
//if alert emails enabled
            }
//oldSLevel,newSLevel exist &&  oldSLevel != newSLevel
            if(!displayedFlag && consoleMonitorProp.booleanValue()  &&
                ((oldSLevel != null && !oldSLevel.equals(newSLevel)) ||
                                    (oldSLevel == null && newSLevel != null) ||
                                   (oldULevel != null && !oldULevel.equals(newULevel)) ||
                                                (oldULevel == null && newULevel != null)))
            {        //something changed for station
//if status or usage has changed show abbreviated station old/new info:
                System.out.println("[Update to " + oldSBlock.getName() +
                          ":  old=(" + oldSLevel + "," + oldULevel + "), new=(" + newSLevel +
                           "," + newULevel + ")" + (loggedFlag ? "" : "; not logged") + "]");
            }
        }
//oldSBlock != null
    }

    /**
     * Run method; Main operating loop.
     */
    public void run()
    {
        String acceptorIORStr = null;
        final String refFileName =
                          GUIAcceptorRefFileProp.stringValue();
        if(refFileName == null || refFileName.length() <= 0)
        {
            gLogFileObj.error("No GUIAcceptor IOR refererence filename given");
            exitProgram(1);
        }
        // The ORB gets no command-line arguments and no properties.
        orb = ORB.init(new String[]{}, null);  //allows passing of command-line args if desired
        if(orb == null)
        {         //ORB initialization failed
            gLogFileObj.error("Unable to initialize CORBA ORB object");
            exitProgram(1);
        }
        // Only these two prefixes are read as URLs; any other value, including other URL schemes,
        // is opened as a local file. In both cases only the first line is used as the IOR.
        if(refFileName.startsWith("http://") ||
                                         refFileName.startsWith("ftp://"))
        {      //remote web-server file specified
            BufferedReader in = null;
            try
            {     //connect to web-server access to text file
                in = new BufferedReader(new InputStreamReader(
                                (new URL(refFileName)).openConnection().getInputStream()));
                acceptorIORStr = in.readLine();     //read GUIAcceptor IOR string from file
                in.close();               //close input stream
            }
            catch(MalformedURLException ex)
            {     // error on URL open; log error and exit
                gLogFileObj.error(
                           "Error opening URL address \"" + refFileName + "\":  " + ex);
                exitProgram(1);
            }
            catch(Exception ex)
            {     // error on read from file; log error & exit
                gLogFileObj.error(
                                "Error reading from \"" + refFileName + "\":  " + ex);
                exitProgram(1);
            }
        }
        else
        {                  //no "http://" or "ftp://" portion to filename
            try
            {     // open reference filename with GUIAcceptor IOR string:
                BufferedReader in = new BufferedReader(
                                                  new FileReader(refFileName));
                acceptorIORStr = in.readLine();     //read GUIAcceptor IOR string from file
                in.close();               //close input stream
            }
            catch(Exception ex)
            {     // error on read from file; log error & exit
                gLogFileObj.error(
                                "Error reading from \"" + refFileName + "\":  " + ex);
                exitProgram(1);
            }
        }
    //sets "gServices" handle
        if(!initGUIServices(acceptorIORStr) || !initServerInfo())
        {
            // initGUIServices runs first because it sets gServices, which initServerInfo reads.
            // The || skips initServerInfo when connecting failed.
            exitProgram(1);      //initialization failed (error has been shown)
        }
        //if status level name conversion config props invalid:
        if(!itemStrToSLevelVec(reportToLevelsProp, reportToLevelsVec) ||
                       !itemStrToSLevelVec(reportFromLevelsProp, reportFromLevelsVec) ||
                       !itemStrToSLevelVec(reportIgnoreLevelsProp, reportIgnoreLevelsVec) ||
                       !itemStrToSLevelVec(reportAtLevelsProp, reportAtLevelsVec) ||
                       !itemStrToSLevelVec(alertTriggerLevelsProp, alertTriggerLevelsVec) ||
                                 !itemStrToSLevelVec(alertSubsetLevelsProp, alertSubsetLevelsVec))
        {
            // The conversions above need sLevelTable from initServerInfo. The || stops at the
            // first property with a bad name, so later level properties are not checked in that
            // run.
            exitProgram(1);                  // exit program (error has been shown)
        }
        //create fetcher object for getting same-status-level subsets:
        if(gServices != null)
        {
            sameStatusSubsetFetcherObj =
                                      new SameStatusSubsetFetcher(gServices);
//same-status-level vector
            sameStatusSubsetFetcherObj.setSameStatusLevels(
                                      alertSubsetLevelsVec);
//vector for requests with server
            final boolean emptyFlag =
                       sameStatusSubsetFetcherObj.isSameStatusLevelsVecEmpty();
//(if not empty then use setting)
            if(!emptyFlag && alertSubsetLevelsFlagProp.getLoadedFlag())
            {  //not empty set and property directed flag
                // When levels are given and the flag property was loaded from configuration, the
                // property decides. Otherwise fetching is on exactly when levels are given.
                // Example: empty levels give false even if the property says true.
                alertSubsetLevelsFlag = alertSubsetLevelsFlagProp.booleanValue();
            }
            else   //fetcher set is empty or flag not directed
            {
                alertSubsetLevelsFlag = !emptyFlag; //enable if vector not empty
            }
        }
        else               //gServices handle is null
        {
            alertSubsetLevelsFlag = false;  //indicate same-status-level subsets not to be fetched
        }
        // Taken before the initial load, so the first update and the first report are scheduled
        // from the start of loading, not its end.
        long timeVal = System.currentTimeMillis();
        // lastServerTime is 0 here, so this fills stationsDataTable without reporting any changes.
        if(!updateAllStations())
        {  //initial load of station data failed
            gLogFileObj.error("Unable to perform initial load of station information");
            exitProgram(1);
        }
        gLogFileObj.debug("Loaded stations:" + UtilFns.newline +
                                                 stationsDataTable.getDisplayString());
        if(alertSubsetLevelsFlag)            //if status-level same-subset requests enabled then
        {                          //perform initial same-status-level subset request
            // Called with 0, so subsets present at startup are stored with time 0 but never logged
            // or alerted. Reports show them as present since before the first server time.
            processSameStatusSubsets(0);  //fetch initial same-status-level subsets from server
        }
//setup for handling of interactive keyboard input:
    //null if daemon mode
        final BufferedReader systemIn = daemonModeProp.booleanValue() ?
                        null : (new BufferedReader(new InputStreamReader(System.in)));
        // systemIn is null in daemon mode. The loop then never reads input and runs until
        // exitProgram is called from inside it.
        if(systemIn != null)
        {            //running interactively
            System.out.println(REVISION_STR);
            System.out.println("Hit \"t<Enter>\" to exit program");
        }
        final int updateSleepMS = updateSleepMSProp.intValue();
//convert hours to milliseconds, rounded to nearest integer value
        final long cycleTimeMS = (long)(cycleTimeHoursProp.doubleValue()*3600000. + 0.5);
    //used to control when updates and station reports are done
        long nextUpdateTime = timeVal + updateSleepMS;
        // cycleTimeMS is hours converted to milliseconds, rounded to the nearest value for
        // non-negative inputs. Example: 0.5 h gives 1800000 and 1.25 h gives 4500000.
        long nextReportTime = timeVal + cycleTimeMS;
        String inputStr;
        final int errorLimitVal = maxCommLimitProp.intValue();
        int errorCount = 0;
        try
        {
            while(true)
            {        //operating loop
                try
                {     // sleep a while between cycles:
                    // Polling interval: updates and reports may start up to about 100 ms after
                    // they are due.
                    Thread.sleep(100);
                }
                catch(Exception ex)
                {
                }
                if((timeVal=System.currentTimeMillis()) >= nextUpdateTime)
                {     //station-info update due
                    // reportStartTime is 0 at start and after each report. It takes the server
                    // time of the last completed update before this update runs, so changes found
                    // in this update fall inside the new report period.
                    if(reportStartTime <= 0)            //if none selected then
                    {     //use start time of current update values
                        reportStartTime = lastServerTime;
                    }
                    if(consoleMonitorProp.booleanValue())
                    {
                        System.out.println();
                    }
                    if(updateAllStations())
                    {  //on this update the station data was retrieved successfully
                        errorCount = 0;
                    }
                    else
                    {     //communication error for station data update
                        gLogFileObj.warning(
                                        "Communications error during stations update");
                        // errorCount counts consecutive failures only, since a success resets it.
                        // Example: a limit of 3 exits on the 4th failure in a row. A limit of 0 or
                        // less never exits.
                        if(errorLimitVal > 0 &&
                                                   ++errorCount > errorLimitVal)
                        {  //too many comm errors in a row
                            gLogFileObj.error("Too many comm errors in a row (" +
                                                                   errorCount + "); aborting program");
                            exitProgram(1);
                        }
                    }
                    if(alertSubsetLevelsFlag)
                    {   //using same-status-level subsets
                        // Runs after the station update, so newly seen subsets are stamped with
                        // the new lastServerTime.
                        processSameStatusSubsets(lastServerTime);
                    }
                    // Alerts are checked once per update, so alertTriggerSecs is honored only to
                    // the resolution of updateSleepMS.
                    if(sendAlertsFlag && alertItemsTable.size() > 0)
                    {    //if alert emails enabled and items to alert
                        processAlertItems();          //process data for email alerts
                    }
                    // Advances in whole steps past the current time, so missed slots are skipped
                    // rather than run in a burst. Example: a step of 10000 ms, next at 50000 and
                    // now at 73000 gives 80000. Requires updateSleepMS greater than 0; with 0 or
                    // less this loop does not end.
                    while((nextUpdateTime += updateSleepMS) < timeVal)
                    {
                    }
//find next time that is past current time
                    if(timeVal >= nextReportTime)
                    {  //timeframe is ended
                        // Reports are checked only inside an update pass. A report therefore goes
                        // out on the first update at or after nextReportTime.
                        generateStationReport();
                        // Same stepping as for updates; requires cycleTimeMS greater than 0.
                        while((nextReportTime += cycleTimeMS) < timeVal)
                        {
                        }
//find next time that is past current time
                        reportStartTime = 0;          //indicate need for new start time
                    }
                }
//time to do update
                if(systemIn != null && systemIn.ready())
                {     // input data waiting
                    // ready() keeps the loop from blocking on the keyboard. Only a line equal to
                    // "t" after trimming, in any case, ends the loop.
                    if((inputStr=systemIn.readLine()) != null &&
                                             inputStr.trim().equalsIgnoreCase("t"))
                    {  //request for exit from user
                        break;           //exit loop
                    }
                }
            }
//end of operating loop
        }
        catch(IOException ex)
        {     // ignore
        }
        // Also reached when reading the keyboard throws IOException, which ends the loop with exit
        // code 0.
        exitProgram(0);
    }

    /**
     * Sets a specified property in the given properties set; if the
     * property value is null or zero length then no action is taken.
     * @param props properties object to set property in.
     * @param key key for property value.
     * @param value property value.
     */
    protected void setProperty(Properties props, String key, String value)
    {
        // A null or empty value leaves the key unset, so a value from a parent Properties object
        // still shows through.
        if(value != null && value.length() != 0)
        {
            props.setProperty(key, value);
        }
    }

    /**
     * Sets a specified property in the given properties set, with a
     * value in milliseconds that is specified in seconds; if the
     * property value is negative then no action is taken.
     * @param props properties object to set property in.
     * @param key key for property value.
     * @param seconds property value in seconds.
     */
    protected void setPropertySecondsToMs(Properties props, String key,
                                                               int seconds)
    {
        // seconds * 1000 uses int arithmetic, which gives correct results for 0 to 2147483
        // seconds. Example: 30 becomes "30000"; 0 is kept and written as "0".
        if(seconds >= 0)
        {       //property value is valid
            setProperty(props, key, Integer.toString(seconds * 1000));
        }
    }

    /**
     * Terminates the program.
     * @param exitCode code to be used for exiting.
     */
    protected void terminateProgram(int exitCode)
    {
        System.exit(exitCode);
    }

    /**
     * Updates all station data.
     * @return true if successful (no errors), false if any error.
     */
    private boolean updateAllStations()
    {
        String recvStr;
        // Cleared on every call, so it reflects only this call. It is set below only when the
        // reply contained station entries.
        stationsChangedFlag = false;    //clear changed flag
        if(stationsDataTable == null ||
                                  sLevelTable == null || uLevelTable == null)
        {
            gLogFileObj.debug("'updateAllStations' error:  null handle(s)");
            return false;
        }
        try      //fetch updates for all stations since last check:
        {
            // The server call takes an int, so lastServerTime is narrowed by the cast.
            recvStr = gServices.getAllStationsUpdate((int)lastServerTime);
        }
        catch(Exception ex)
        {     // some misc error; log error message
            gLogFileObj.debug("'updateAllStations' error:  Unable to fetch" +
                                                " all-stations update:  " + ex);
            return false;
        }
        if(recvStr == null)
        {     //null string received from server
            gLogFileObj.debug("'updateAllStations' error:  Received null string");
            return false;
        }
        final int recvStrLen = recvStr.length();
        if(recvStrLen < 1)
        {     //zero-length string received from server
            gLogFileObj.debug("'updateAllStations' error:  Received empty string");
            return false;
        }
        int epos;
        // The reply has the form "time;name:status,usage;name:status,usage", with the time in
        // server seconds. Example: "5000;STA1:S1,U1;STA2:S2,U2" gives time 5000 and two stations.
        // A reply holding only a time, such as "5000", applies no stations but still advances
        // lastServerTime.
        if((epos=recvStr.indexOf(';')) < 0)
        {    //semicolon separator not found
            epos = recvStrLen;      //set pos for end of string
        }
        long recvTimeVal;
        try
        {      //decode and save time value
            recvTimeVal = Long.parseLong(recvStr.substring(0, epos));
        }
        catch(NumberFormatException ex)
        {     // error while converting 'string' to 'long'
            gLogFileObj.debug("'updateAllStations' error:  Bad time value");
            return false;
        }
        int spos;
        StatusLevelTag sLevel;
        UsageLevelTag uLevel;
        String stationName;
        String levelNameStr;
        // Every entry is parsed into a temporary table first. A malformed reply therefore returns
        // false before stationsDataTable, lastServerTime or firstServerTime change, and no partial
        // update is ever applied.
        if(++epos < recvStrLen)
        {     //not empty string
          //create temp. table:
            final StationDataTable tempStationsTable =
                                                new StationDataTable();
            StationDataBlock oldSBlock;
            do
            {
                spos = epos;
                // A colon found at spos itself (an empty name) counts as a failure, just as a
                // missing colon does.
                if((epos=recvStr.indexOf(':', spos)) <= spos)
                {    // colon separator not found
                    gLogFileObj.debug("'updateAllStations' error:  Colon not found");
                    return false;
                }
                stationName = recvStr.substring(spos, epos);
                spos = epos + 1;
                if((epos=recvStr.indexOf(',', spos)) <= spos ||
                                    (levelNameStr=recvStr.substring(spos, epos)) == null ||
                                                                  levelNameStr.length() <= 0)
                {    //comma separator or status level name not found
                    gLogFileObj.debug("'updateAllStations' error:  " +
                                                      "Comma or status level name not found");
                    return false;
                }
                // An unknown name gives null here; the check after the insert below decides
                // whether that aborts the update.
                sLevel = sLevelTable.get(levelNameStr);
                spos = epos + 1;
                if((epos=recvStr.indexOf(';', spos)) < 0)
                {    //semicolon separator not found
                    epos = recvStrLen;     //set pos for end of string
                }
                if(epos <= spos ||
                                    (levelNameStr=recvStr.substring(spos, epos)) == null ||
                                                                  levelNameStr.length() <= 0)
                {    //epos at same as 'spos' or zero-length level name
                    gLogFileObj.debug("'updateAllStations' error:  " +
                                                        "No valid usage level name found");
                    return false;
                }
                uLevel = uLevelTable.get(levelNameStr);
                // A failed insert aborts the whole update only when a level name was not found in
                // the level tables. When both levels are known, parsing goes on with the next
                // entry.
                if(!tempStationsTable.update(stationName, sLevel, uLevel,
                                                                              lastServerTime))
                {    //error adding station data item into temp table
                    gLogFileObj.debug("'updateAllStations':  Error adding \"" +
                                            stationName + " (" + sLevel + "," + uLevel +
                                                            ")\" into temp table");
                    if(sLevel == null || uLevel == null)
                    {
                        return false;                 //if level not valid then abort
                    }
                }
            }
            while(++epos < recvStrLen);
            final Enumeration tempEnum = tempStationsTable.elements();
            StationDataBlock tempSBlock;
            Object elemObj;
            while(tempEnum.hasMoreElements())
            {    //for each item in temp. table
                if((elemObj=tempEnum.nextElement()) instanceof
                                                                  StationDataBlock)
                {       //it is a StationDataBlock item
                    tempSBlock = (StationDataBlock)elemObj; //cast item handle
                    stationName = tempSBlock.getName();
                  //save current status levels:
                    sLevel = tempSBlock.getStatusLevel();
                    uLevel = tempSBlock.getUsageLevel();
                    // On the first load lastServerTime is 0, so stations are only stored; no
                    // change is reported or alerted.
                    if(lastServerTime > 0)
                    {     //not initial update
                  //get station data block with old status levels:
                        oldSBlock = stationsDataTable.get(stationName);
                        // This runs before lastServerTime is advanced at the end of this method,
                        // so change reports and parameter fetches use the time of the previous
                        // update. A station not yet in stationsDataTable gives a null block here,
                        // and reportStationChange ignores it.
                        reportStationChange(oldSBlock, sLevel, uLevel);
                    }
                    stationsDataTable.update(stationName, sLevel, uLevel,
                                                                                  lastServerTime);
                }
            }
            stationsChangedFlag = true;
        }
        // Set only after the whole reply has been applied. This is also the time sent in the next
        // request, so the next reply covers changes since this one. firstServerTime below takes
        // the first value once and keeps it; reports show times earlier than it with "< ".
        lastServerTime = recvTimeVal;
      //if first time received then set this value as 1st status:
        if(firstServerTime <= 0)
            firstServerTime = recvTimeVal;
        return true;
    }

    /**
     * Checks if any strings in a vector is within a given target string.
     * @param vec vector containing strings.
     * @param targetStr the target string.
     * @return true if at least one string is matched within the target
     * string; false if no string matches.
     */
    public static boolean isEntryMatch(Vector vec, String targetStr)
    {
      //for each entry in vector:
        Object elemObj;
        for(Iterator iterObj=vec.iterator();iterObj.hasNext();)
        {
            if((elemObj=iterObj.next()) instanceof String)
            {       //is a string
                // Plain substring test: entry "ab" matches target "xaby". An empty entry matches
                // any target, non-String entries are skipped, and an empty vector gives false.
                if(targetStr.indexOf((String)elemObj) >= 0)
                {
                    return true;            //if found then return 'true'
                }
            }
        }
        return false;              //if no match found then return 'false'
    }

    /**
     * Creates an Emailer object using the given command-line parameters
     * and the default configuration filename, and then runs it.
     * @param args Array of command-line parameters.
     */
    public static void main(String[] args)
    {
        (new Emailer(args, DEF_CONFIG_FILENAME)).run();
    }
}
