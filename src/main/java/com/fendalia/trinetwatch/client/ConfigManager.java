package com.fendalia.trinetwatch.client;

import com.fendalia.util.CfgPropItem;
import com.fendalia.util.CfgProperties;
import com.fendalia.util.logging.AbstractIstiLogger;

/**
 * class: ConfigManager
 * This class purpose is to use CfgProperties to parse the configuration file and command line parameters, and hold
 * on the results as a collection of properties.
 */
public class ConfigManager
{
    /** Default configuration file name for loading properties */
    public static final String DEF_CONFIG_FILENAME = "Client.ini";
    //default properties config file name

    /** Default file name for server CORBA referemce */
    public static final String DEF_REF_FILENAME = "gui_acceptor_ior.ref";
    // default filename for gui_acceptor reference

    /** CfgProperties object to hold configuration property items */
    private final CfgProperties cfgProps = new CfgProperties();

    /** Delay between connection attempts to the server, in seconds */
    protected final CfgPropItem connectionDelaySecondsProp;

    /** Level of log data send to console */
    protected final int consoleLogLevelDefault = 3;
    /**
     * The int default is also turned into the default level string. Client falls back to the int
     * if the configured string cannot be parsed.
     */
    protected final CfgPropItem consoleLogLevelProp;

    /** WebServices baseurl for communications */
    protected final CfgPropItem wsBaseURIProp;

    /** Location of file holding GUIAcceptor IOR string */
    protected final CfgPropItem guiAcceptorRefFileProp;

    /** Level of log data send to log file */
    protected final int logfileLogLevelDefault = 1;
    protected final CfgPropItem logfileLogLevelProp;

    /** Filename for log data output */
    protected final CfgPropItem logFileNameProp;

    /** Max # of connect-to-server attempts allowed; 0 for no max. */
    protected final CfgPropItem maxConnAttemptsProp;

    /** password for server authentication */
    protected final CfgPropItem passwordProp;

    /** login name for server authentication */
    protected final CfgPropItem usernameProp;


    /**
     * Creates a ConfigManager, and initializes it all of its property items.
     */
    public ConfigManager() {
        //set separator string to newline:
        cfgProps.setDescriptionSeparatorString("\n");


        // add the configuration properties (are read from file & populated in "processCmdLnParams")

        connectionDelaySecondsProp = cfgProps.add("connectionDelaySeconds", 60.0, null,
                "Delay between connection attempts to the server, in seconds")
                .setValidator(0.5, 86400.0);

        // Built from the int default, so an unedited setting parses back to 3.
        consoleLogLevelProp = cfgProps.add("consoleLogLevel", AbstractIstiLogger.getLevelString(consoleLogLevelDefault),
                null, "Level of log data send to console");

        wsBaseURIProp = cfgProps.add(new CfgPropItem("wsBaseURI", ""));

        guiAcceptorRefFileProp = cfgProps.add("GUIAcceptorRefFile", DEF_REF_FILENAME,
                null, "Loc of file holding GUIAcceptor IOR string");

        logfileLogLevelProp = cfgProps.add("logfileLogLevel", AbstractIstiLogger.getLevelString(logfileLogLevelDefault),
                null, "Level of log data send to log file");

        logFileNameProp = cfgProps.add("logFileName", "Client.log", null,
                "Filename for log data output");

        // Zero means no limit: Client.establishConnection retries until it connects.
        maxConnAttemptsProp = cfgProps.add("maxConnAttempts", 0, null,
                "Max # of connect-to-server attempts allowed");

        passwordProp = cfgProps.add(new CfgPropItem("password", ""));

        // An empty username means Client installs no password authenticator.
        usernameProp = cfgProps.add(new CfgPropItem("username", ""));
    }


    /**
     * Get the CfgProperties object being used.
     *
     * @return CfgProperties object being used
     */
    public CfgProperties getCfgProperties() { return cfgProps; }


    /**
     * Parses the user command line parameters, then reloads the configuration file.
     *
     * @param paramsArr  params to be interpreted (from command line)
     * @param dfltPropOptionStr default name of configuration file (to use if no name provided on command line)
     * @return  Error message in case of failure, null upon success
     */
    public String processCmdLnParams(String[] paramsArr, String dfltPropOptionStr) {
        // The config file name comes from the "configFileName" or "c" option, or else from
        // dfltPropOptionStr. The result is null on success and an error message otherwise.
        String errStr = null;
        //parse the user command line parameters:
        if(!cfgProps.processCmdLnParams(paramsArr,true,"configFileName","c", dfltPropOptionStr)) {
            //error parsing args or auto-load config props; get error message
            errStr = cfgProps.getErrorMessage();
        }
        return errStr;
    }
}
