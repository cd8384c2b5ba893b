package com.fendalia.trinetwatch.client;

import com.fendalia.trinetwatch.server.gui_acceptor.GUIAcceptor;
import com.fendalia.trinetwatch.server.gui_acceptor.GUIAcceptorHelper;
import com.fendalia.trinetwatch.server.gui_services.GUIServices;
import com.fendalia.trinetwatch.server.gui_services.GUIServicesHelper;
import com.fendalia.util.CfgPropItem;
import com.fendalia.util.LogFile;
import com.fendalia.util.PasswordAuthenticator;
import com.fendalia.util.UrlAuthenticator;
import com.fendalia.util.UtilFns;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;

import org.omg.CORBA.ORB;

/**
 * class Client:
 * This class purpose is to be the base class of various viewer (client) applications that connect to SNW.
 *
 * It reads the configuration file and sets up logging and the connection to the server, but doesn't
 * display anything.
 */
public class Client
{
    /** Revision number string for this class
     * <p> Force revision tracking */
    private static final String REVISION_STR = "SeisNetWatch Base Client, Version 1.00";
    /** Configuration Manager, ensures that the same configured parameters are available to all modules */
    private final ConfigManager cm;
    /** LogFile object for global logging. */
    private final LogFile gLogFileObj;
    // ORB object used for GUIAcceptor and GUIServices
    private ORB orb;

    /**
     * Creates and initializes a ConfigManager with the given command line parameters, and uses the default configuraiton
     * file name, defined in ConfigManager.
     *
     * @param args command line arguments
     * @return created ConfigManager
     * @throws IllegalArgumentException if the configuration manager throws a parameter exception
     */
    public static ConfigManager createConfigManager(String[] args)
    {
        return createConfigManager(args, ConfigManager.DEF_CONFIG_FILENAME);
    }

    /**
     * Creates and initializes a ConfigManager with the given command line parameters and the given
     * default configuration file name.
     *
     * @param args command line arguments
     * @param dfltCfgFname default configuration file name (if not provided on command line)
     * @return created ConfigManager
     * @throws IllegalArgumentException if the configuration manager throws a parameter exception
     */
    public static ConfigManager createConfigManager(String[] args, String dfltCfgFname)
    {
        ConfigManager cm = new ConfigManager();
        String errStr = cm.processCmdLnParams(args, dfltCfgFname);
        // A non-null string from processCmdLnParams is an error message, so the caller gets the
        // parse or load failure as this exception's message.
        if (errStr != null) throw new IllegalArgumentException(errStr);
        return cm;
    }

    /**
     * Writes to System.err because it runs before the global log file exists.
     */
    private static void displayError(CfgPropItem errPropObj)
    {
        System.err.println("Error interpreting \"" + errPropObj.getName() +
                           "\" property value: \"" + errPropObj.stringValue() + "\"");
    }

    /**
     * Creates a Client by creating a ConfigManager using the default configuration file name
     * (ConfigManager.DEF_CONFIG_FILENAME) and no program arguments.
     */
    public Client() {
        // An empty argument array means only the default configuration file can supply property
        // values.
        this(new String[0], ConfigManager.DEF_CONFIG_FILENAME);
    }

    /**
     * Creates a Client with the given ConfigManager. Load the properties and set up the logging.
     *
     * @param cm ConfigManager for this Client
     */
    public Client(ConfigManager cm) {
        this.cm = cm;

        // init the log file -----------------------------------------------------------------------
        int logfileLevel = cm.logfileLogLevelDefault;     //default to prop default
        int consoleLevel = cm.consoleLogLevelDefault;
        Integer intObj;                        //set log level from config properties:
        // levelStringToValue gives null for a level string it cannot parse; the int default from
        // ConfigManager is then kept and the bad value is reported.
        if ((intObj=LogFile.levelStringToValue(cm.logfileLogLevelProp.stringValue())) != null)
            logfileLevel = intObj.intValue();
        else    //interpretation error
            displayError(cm.logfileLogLevelProp);
        if ((intObj=LogFile.levelStringToValue(cm.consoleLogLevelProp.stringValue())) != null)
            consoleLevel = intObj.intValue();
        else    //interpretation error
            displayError(cm.consoleLogLevelProp);

        //init the LogFile object:
        LogFile lObj;
        // Both a null result and an object that failed to open fall through to the console-only
        // log below.
        if((lObj=LogFile.initGlobalLogObj(cm.logFileNameProp.stringValue(), logfileLevel, consoleLevel)) != null && lObj.isOpen()) {
            //LogFile opened OK
            gLogFileObj = lObj;
        }
        else {  //error opening the LogFile, direct everything to System.err
            System.err.println("Error opening log file \"" + cm.logFileNameProp.stringValue() + "\"");
            // Either branch assigns gLogFileObj, so every method after the constructor can log
            // without a null check.
            gLogFileObj = new LogFile(null,999,1);
        }
        if(cm.getCfgProperties().getLoadedCfgFname() != null)      //if config file loaded successfully
            gLogFileObj.debug("Loaded configuration file \"" + cm.getCfgProperties().getLoadedCfgFname() + "\"");
        else
            gLogFileObj.debug("No configuration file loaded");
        gLogFileObj.info(REVISION_STR);
        gLogFileObj.info("Configuration property items:" + UtilFns.newline + cm.getCfgProperties().getDisplayString());

        // Runs last, after cm is assigned, because the authenticator reads the username and
        // password from it.
        setupPasswordAuthenticator();
    }

    /**
     * Creates a Client with a new ConfigManager created with the given parameters.
     *
     * @param args command-line arguments for ConfigManager
     * @param dfltCfgFname name of configuration file to load
     */
    public Client(String[] args, String dfltCfgFname) {
        this(createConfigManager(args, dfltCfgFname));
    }

    /** Closes the global <code>LogFile</code> object. if open. */
    protected void closeLogFiles() {
        if(gLogFileObj != null && gLogFileObj.isOpen()) {
            gLogFileObj.close();
        }
    }

    /**
     * Attempts to initialize the GUIServices, retrying after the configured delay until it succeeds
     * or the configured maximum number of attempts is reached.
     */
    protected void establishConnection()
    {
        int attemptCount = 0;               //# of failed attempts to connect
        // initGUIServices returns null on any failure, and each null counts as one failed attempt.
        while(initGUIServices()==null)
        {   //init GUIServices failed; display message and quit if too many attempts
            gLogFileObj.warning("Failed attempt to connect to server (" + (++attemptCount) + ")");
            // A limit of zero or less means retry forever. With a limit of 3, the loop stops after
            // the third failure without waiting again.
            if (cm.maxConnAttemptsProp.intValue() > 0 && attemptCount >= cm.maxConnAttemptsProp.intValue())
                break;              //if retries limited and max count reached then quit looping
            try
            {   // wait until the next connection attempt (delay is configured in seconds)
                // The default of 60 seconds gives a 60000 ms wait.
                Thread.sleep(cm.connectionDelaySecondsProp.longValue() * 1000L);
            }
            catch(InterruptedException iex){}
        }
    }

    /**
     * Initializes the CORBA ORB.
     * @return true if the ORB is initialized successfully.
     */
    public synchronized boolean init() {
        // Must succeed before initGUIServices, which does nothing but log an error while orb is
        // null.
        if((orb=ORB.init(new String[0], null)) == null) {
            gLogFileObj.error("Unable to initialize CORBA ORB object");
            return false;
        }
        return true;
    }

    /**
     * Initializes the GUIServices object.
     * @return the initialized GUIServices object, or null if not initialized.
     */
    protected GUIServices initGUIServices() {
        GUIServices gServices;           //object to access server
        String acceptorIORStr = null;    //get IOR string from file
        String refFileName = cm.guiAcceptorRefFileProp.stringValue();
        // An empty name fails at once, without touching the network or the file system.
        if(refFileName == null || refFileName.length() <= 0) {
            gLogFileObj.error("No GUIAcceptor IOR reference filename given");
            return null;
        }
        // Only these two prefixes are read as URLs; anything else, including other schemes, is
        // opened as a local file path.
        if (refFileName.startsWith("http://") || refFileName.startsWith("ftp://")) {
            try {     //get IOR string from URL
            BufferedReader in = new BufferedReader(
                        new InputStreamReader(new URL(refFileName).openConnection().
                                                                   getInputStream()));
                // Only the first line is read, so the IOR string must be on the first line. An
                // empty source gives null, which the conversion below catches and logs.
                acceptorIORStr = in.readLine();
                in.close();
            }
            catch (MalformedURLException e) {
                gLogFileObj.error("Error opening URL address \"" + refFileName + "\": " + e);
                return null;
            }
            catch (Exception e) {
                gLogFileObj.error("Error reading from \"" + refFileName + "\"", e);
                return null;
            }
        }
        else {
            try {     //get IOR string from file
                BufferedReader in = new BufferedReader(new FileReader(refFileName));
                acceptorIORStr = in.readLine();
                in.close();
            }
            catch (Exception e) {
                gLogFileObj.error("Error reading from \"" + refFileName + "\": " + e);
                return null;
            }
        }
        // The local address is sent to the acceptor in newConnection to identify this client.
        String localHostStr = UtilFns.getLocalHostIP();     //get local host IP addr
        gLogFileObj.debug("Local host ID: " + localHostStr);
        if(orb != null)
        {           //ORB initialized OK in "init" method
            GUIAcceptor gAcceptor;
            try {   //convert IOR string to server acceptor object
                if((gAcceptor=GUIAcceptorHelper.narrow(
                                            orb.string_to_object(acceptorIORStr))) == null) {
                    gLogFileObj.warning("Unable to convert GUIAcceptor IOR reference to object (null)");
                }
            }
            catch (Exception e) {
                gLogFileObj.error("Unable to convert GUIAcceptor IOR reference to object", e);
                // Assigned in the catch so gAcceptor is definitely assigned for the test below.
                gAcceptor = null;
                gServices = null;
            }
            if(gAcceptor != null)
            {         //acceptor object returned OK
                try {   //request exclusive client services object
                    // The acceptor hands back an IOR string for a per-client services object,
                    // which is converted with the same ORB.
                    if((gServices=GUIServicesHelper.narrow(
                             orb.string_to_object(gAcceptor.newConnection(localHostStr)))) == null)
                        gLogFileObj.warning("Unable to convert GUIServices IOR reference to object (null)");
                }
                catch (Exception e) {
                    gLogFileObj.error("Unable to convert GUIServices IOR reference to object", e);
                    gAcceptor = null;
                    // Needed so gServices is definitely assigned when it is tested below.
                    gServices = null;
                }
                if(gServices != null)
                {      //exclusive services object returned OK
                    gLogFileObj.debug("Connection to server established");
                    return gServices;
                }
            }
        }
        else    //ORB not initialized - abort mission
            gLogFileObj.error("CORBA ORB object not properly initialized");
        // Every failure path ends here with null, which establishConnection counts as a failed
        // attempt.
        return null;
    }

    /**
     * Initializes (as necessary) the ORB, and then establishes the connection with the server.
     */
    public synchronized void run() {
        // Ensure ORB is ready to use:

        if(orb == null) {
            // If init fails, orb stays null and run returns without trying to connect; the failure
            // is only logged.
            init();
        }

        if(orb != null) {
            // Blocks the caller until a connection is made or the attempt limit is reached.
            establishConnection();
        }
    }

    /** Sets up the password authenticator */
    protected void setupPasswordAuthenticator()
    {
        // With an empty username no authenticator is installed, and the password is never read.
        if (cm.usernameProp.stringValue().length() > 0)
        {
            PasswordAuthenticator pauth = new PasswordAuthenticator()
            {
                // The properties are read on each request, so the values current at that moment
                // are used.
                public PasswordAuthentication getPasswordAuthentication()
                {
                    return new PasswordAuthentication(
                        cm.usernameProp.stringValue(),
                        cm.passwordProp.stringValue().toCharArray()
                    );
                }
            };

            UrlAuthenticator.setDefault(new UrlAuthenticator(pauth));
        }
    }
}
