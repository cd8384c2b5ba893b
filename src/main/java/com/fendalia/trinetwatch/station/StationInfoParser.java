package com.fendalia.trinetwatch.station;

import com.fendalia.trinetwatch.ruleset.RuleSet;
import com.fendalia.trinetwatch.ruleset.RuleSetTable;
import com.fendalia.trinetwatch.ruleset.UsageLevelTag;
import com.fendalia.util.CfgFileParser;
import com.fendalia.util.LogFile;
import com.fendalia.util.UtilFns;
import com.fendalia.util.VectorSet;

import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Class StationInfoParser parses station configuration files.
 */
public class StationInfoParser extends CfgFileParser
{

    /** tag for long name element in file */
    public static final String LONGNAME_TAG_STR = "longName";

    /** tag for rule_set name element in file */
    public static final String RULESET_TAG_STR = "ruleSet";

    /** tag for station help string element in file */
    public static final String HELP_TAG_STR = "helpString";

    /** tag for station groups list string element in file */
    public static final String GROUP_TAG_STR = "group";

    /**
     * These main tables are filled only after a whole file parses OK. The getters return these
     * same objects, so references taken earlier see the new data.
     */
    private final StationTable stationsTable = new StationTable();
    private final GroupTable groupsTable = new GroupTable();
    private final GroupTable networksTable = new GroupTable();

    /**
     * Shared with parseStationInfo(): it leaves the token that ended its section (the next '['
     * header or EOF) here, and the outer loop examines that token without reading another.
     */
    private int tokenType;  //saved token type
    private final RuleSetTable rSetTable;   //RuleSet table for resolving references

    /**
     * Creates a StationInfoParser.
     * @param rdr contents of station configuration file as a Reader object
     * @param rSetTable the RuleSetTable (used for resolving references)
     */
    public StationInfoParser(Reader rdr,RuleSetTable rSetTable)
    {
        super(rdr);
        this.rSetTable = rSetTable;
    }

    /**
     * Returns the table of groups (and every station object in each group)
     * that was constructed by the last call to 'parseStream()'.
     * @return the table of groups/stations
     */
    public GroupTable getGroupsTable()
    {
        return groupsTable;
    }

    /**
     * Returns the LogFile object to use for logging.
     * @param logFileObj the LogFile object to get from;
     * null if not available.
     * @return the LogFile object to use for logging (never null).
     */
    private static LogFile getLogFile(LogFile logFileObj)
    {
        final LogFile log;
        // Never returns null, so callers can log without null checks.
        if(logFileObj != null)
            log = logFileObj;
        else
            log = new LogFile(null,999,999);
        return log;
    }

    /**
     * Gets the table of networks (and every station object in each network)
     * that was constructed by the last call to 'parseStream()'.
     * @return the table of networks/stations
     */
    public GroupTable getNetworksTable()
    {
        return networksTable;
    }

    /**
     * Gets the table of stations that was constructed by the last call
     * to 'parseStream()'.
     * @return the table of stations
     */
    public StationTable getStationsTable()
    {
        return stationsTable;
    }

    /**
     * Parses the station configuration file.
     * @param logFileObj the LogFile object to use for logging, or null.
     * @return true if stations, groups and networks parsed OK; false if an
     * error was encountered.
     */
    public boolean parseStream(LogFile logFileObj)
    {
        return parseStream(logFileObj,null);
    }

    /**
     * Parses the station configuration file.
     * @param logFileObj the LogFile object to use for logging, or null.
     * @param defaultUsageLevel the default usage level to use, or
     * null for default value.
     * @return true if stations, groups and networks parsed OK; false if an
     * error was encountered.
     */
    public boolean parseStream(LogFile logFileObj,UsageLevelTag defaultUsageLevel)
    {
        final LogFile log = getLogFile(logFileObj);
        if(inTokens != null && rSetTable != null)
        {  //'inTokens' and 'rSetTable' have object(s)
            // Parsing goes into local tables so that any failure part way through leaves the main
            // tables unchanged.
            final StationTable localStationsTable = new StationTable();
            final GroupTable localGroupsTable = new GroupTable();
            final GroupTable localNetworksTable = new GroupTable();
            try        //parse the file; loop for '[<stat-info>]' sections
            {
                // Only the first token is read here. Later tokens are read by parseStationInfo(),
                // which stops on the next section start.
                tokenType = inTokens.nextToken();
                while(true)
                {  //loop for each line until file ends
                    if(tokenType == StreamTokenizer.TT_EOF)     //if EOF token found then
                        break;                  //exit loop
                    if(tokenType != StreamTokenizer.TT_WORD)
                    {  //line does not begin with string or quote
                        setIllegalCharMsg(tokenType);
                        return false;
                    }
                    final String token;                 //save the token
                    final int len;
                    // A header needs at least three characters with brackets at both ends, so "[]"
                    // is rejected. Example: "[CI-PAS]" gives station name "CI-PAS".
                    if((len=(token=inTokens.getNonNullTokenString()).
                                                              length()) <= 2 ||
                               token.charAt(0) != '[' ||
                                                  token.charAt(len-1) != ']')
                    {     //incorrect station token string
                        errorMessage = "Illegal string (\"" + token +
                                      "\") on line " + inTokens.lineno();
                        return false;
                    }
                    log.debug("StationsParse:  Station '" +
                                                token +"' section found");
                         //create station-name string (strip brackets)
                    final String nameString = UtilFns.stripBrackets(token);
                    // Names are compared after the brackets are stripped, and only within this
                    // file.
                    if(localStationsTable.containsKey(nameString))
                    {   //duplicate station-name string found
                        errorMessage = "Duplicate instance of " +
                            "station-name (\"" + nameString + "\") on line " +
                                                      inTokens.lineno();
                        return false;
                    }
                    final Station stationObj;
                    // On return, 'tokenType' already holds the token that ended this section.
                    if((stationObj=parseStationInfo(nameString,
                                          defaultUsageLevel,log)) == null)
                    {     //error parsing station info (error message
                        return false;   // already written to 'errorMessage')
                    }
                         //add parsed station to local station table
                    if(!localStationsTable.add(stationObj))
                    {     //error adding station object to table
                        errorMessage = "Unable to add station \"" +
                                       stationObj.getShortName() + "\" to table";
                        return false;
                    }
                         //if group/network addition error then stop
                    if(!updateTables(stationObj,false,false,
                                               localGroupsTable,
                                                     localNetworksTable,log))
                    {
                        return false;
                    }
                }
            }
            catch(IOException ex)
            {    //trap any 'IOException' errors
                // The local tables are discarded, so the main tables keep their previous contents.
                errorMessage = "I/O error detected:  " + ex;
                return false;
            }
                 //lock all tables from access from other threads:
            synchronized(stationsTable.getThreadSyncObj())
            {
                synchronized(groupsTable.getThreadSyncObj())
                {
                    synchronized(networksTable.getThreadSyncObj())
                    {
                             //enter parsed station data into main station table
                        stationsTable.enterTableData(localStationsTable,true);
                             //enter parsed group data into main group table
                        groupsTable.enterTableData(localGroupsTable,
                                                            stationsTable);
                             //enter parsed network data into main network table
                        networksTable.enterTableData(localNetworksTable,
                                                            stationsTable);
                    }
                }
            }
                 //parsed OK; return flag indicating true
            return true;
        }
        else
        {     //'inTokens' or 'rSetTable' is null; signal parse error
            errorMessage = "Parameter error";
            return false;
        }
    }

    /**
     * Parses one station-information section of the config file.
     * @param shortName the station name (key) for this section.
     * @param defaultUsageLevel the default usage level to use, or null.
     * @param log the LogFile object to use for logging.
     * @return a new Station object if OK; null if error.
     * @throws IOException if there is an I/O error.
     */
    private Station parseStationInfo(String shortName,
                                  UsageLevelTag defaultUsageLevel,LogFile log) throws IOException
    {
        // The section ends at any token that is not a word, or at a word starting with '['. The
        // outer loop then handles that token.
        final Station stationObj = new Station(shortName,defaultUsageLevel,null);
        String leftString;
                 //get tokens until next '[' station line
        while((tokenType=inTokens.nextToken()) == StreamTokenizer.TT_WORD &&
                                       (leftString =
                                       inTokens.getNonNullTokenString()).
                                                          charAt(0) != '[')
        {
            // The value comes from parseEqualsString(), and null means the value could not be
            // parsed. allowChange is false, so a tag repeated within one section is an error.
            if(parseStationInfo(stationObj,leftString,parseEqualsString(),false,log) ==
                                                                          null)
            {
                return null;                   //error parsing entry
            }
        }
                 //create list to hold names of mandatory tags not found yet
        final Vector strVec = new Vector();
        // Both missing tags are reported together. Example: "Mandatory field(s) not found at line
        // 12:  longName, ruleSet", where stripBrackets removes the brackets from
        // Vector.toString().
        if(!stationObj.hasLongName())     //if "longName" tag not found
            strVec.add(LONGNAME_TAG_STR);       //add tag to list not found
        if(!stationObj.hasRuleSet())      //if "ruleSet" tag not found
            strVec.add(RULESET_TAG_STR);        //add tag to list not found
                 //if there are any mandatory tags not found then return error:
        if(strVec.size() > 0)
        {     //mandatory tag(s) not found
            errorMessage = "Mandatory field(s) not found at line " +
                      inTokens.lineno() + ":  " + UtilFns.stripBrackets(strVec.toString());
            return null;
        }
        return stationObj;               //return new station object
    }

    /**
     * Updates the fields in the given Station object using a name/value pair.
     * @param stationObj the Station object to update.
     * @param leftString name of tag to be parsed.
     * @param rightString value used for tag -OR- null to indicate that
     * there was an 'illegal value string at line ...' error.
     * @param allowChangeFlag true to allow changing existing value;
     * false to not allow change (fatal error displayed).
     * @param logFileObj the LogFile object to use for logging, or null.
     * @return the given Station object if OK; null if error.
     */
    public Station parseStationInfo(Station stationObj,String leftString,
                         String rightString,boolean allowChangeFlag,LogFile logFileObj)
    {
        final LogFile log = getLogFile(logFileObj);
        // Tag names are matched case-insensitively. Names that are not recognized fall through to
        // the generic config-parameter branch.
        if(leftString.equalsIgnoreCase(LONGNAME_TAG_STR))
        {     //found tag for long name
            // The duplicate check comes before the null-value check, so a repeated tag is reported
            // as a duplicate even when its value is also bad.
            if(stationObj.hasLongName() && !allowChangeFlag)
            {  //duplicate instance of tag
                setDupFieldMsg(LONGNAME_TAG_STR);
                return null;
            }
            // Returns null without setting 'errorMessage' in this method.
            if(rightString == null)
            {     //error parsing right-hand-side value
                return null;
            }
            stationObj.setLongName(rightString);   //set string for long name
            log.debug("StationsParse:  " + LONGNAME_TAG_STR +
                                                   " = " + rightString);
        }
        else if(leftString.equalsIgnoreCase(RULESET_TAG_STR))
        {     //found tag for rule_set name
            if(stationObj.hasRuleSet() && !allowChangeFlag)
            {  //duplicate instance of tag
                setDupFieldMsg(RULESET_TAG_STR);
                return null;
            }
            if(rightString == null)
            {     //error parsing right-hand-side value
                return null;
            }
            final RuleSet rSetObj;
                 //save RuleSet object
            if((rSetObj=rSetTable.get(rightString)) == null)
            {     //rule-set-table lookup failed
                errorMessage = "No station-template-name match " +
                   "for rule-set \"" + rightString + "\" at line " +
                                                      inTokens.lineno();
                return null;
            }
            stationObj.changeRuleSet(rSetObj);
                 //set rule-set string for station
            log.debug("StationsParse:  " + RULESET_TAG_STR +
                                                   " = " + rightString);
        }
        else if(leftString.equalsIgnoreCase(HELP_TAG_STR))
        {     //found tag for station help string
            if(stationObj.hasHelpString() && !allowChangeFlag)
            {  //duplicate instance of tag
                // The message uses the tag as spelled in the file, not the constant.
                setDupFieldMsg(leftString);
                return null;
            }
            if(rightString == null)
            {     //error parsing right-hand-side value
                return null;
            }
                 //set help string for station
            stationObj.setHelpString(rightString);
            log.debug("StationsParse:  " + HELP_TAG_STR +
                                                   " = " + rightString);
        }
        else if(leftString.equalsIgnoreCase(GROUP_TAG_STR))
        {     //found tag for group list string
            // 'group' may appear many times, with no duplicate check here; each occurrence adds
            // one name to the station's list.
            if(rightString == null)     //if parsing error then
                return null;                 //return error flag
                 //get group-names vector for station object
            Vector groupNamesVec = stationObj.getGroupNamesVec();
            if(groupNamesVec == null)
            {     //no group-names vector for station object yet
                    //create a new group-names vector and assign it
                stationObj.setGroupNamesVec(groupNamesVec=new VectorSet());
            }
                 //add group name to vector for station object
            groupNamesVec.add(rightString);
            log.debug("StationsParse:  " + GROUP_TAG_STR +
                                                   " = " + rightString);
        }
        else
        {     //no recognized tag; trap for others
                 //check if old tag with same name:
            if(stationObj.getCfgParam(leftString) != null)
            {     //tag found
                if(!allowChangeFlag)
                {  //change tags not allowed
                    setDupFieldMsg(leftString);
                    return null;
                }
                else     //change tag allowed
                    stationObj.removeCfgParam(leftString);
            }       //get corresponding right-hand-side token (if any)
            if(rightString == null)
            {     //error parsing right-hand-side value
                return null;
            }
                 //add entry to internal list (for unrecognized config params)
            if(!stationObj.addCfgParam(leftString,rightString))
            {     //error adding entry
                errorMessage = "Error adding (\"" + leftString +
                                "\") entry on line " + inTokens.lineno();
                return null;
            }
                 //log parsed-item-entry message:
            log.debug("StationsParse:  " + leftString +
                                                   " = " + rightString);
        }
        return stationObj;        //return the modified Station object
    }

    /**
     * Updates the group and network tables for the specified Station
     * object.
     * @param stationObj the Station object to update.
     * @param updateTimeFlag true to call 'updateTimeValues()' for the
     * Station object; false to not call.
     * @param allowChangeFlag true to allow changing existing Station
     * object (rather than writing error).
     * @param localGroupsTable the GroupTable object to update.
     * @param localNetworksTable the GroupTable object to update.
     * @param log the LogFile object to use for logging.
     * @return true if OK; false if error.
     */
    private boolean updateTables(Station stationObj,boolean updateTimeFlag,
                                 boolean allowChangeFlag,GroupTable localGroupsTable,
                                                        GroupTable localNetworksTable,LogFile log)
    {
        boolean retFlag = true;
        String nameString;
        if(stationObj.getGroupNamesVec() != null)
        {  //group(s) found for station object
                 // for each group-name string in vector:
            Enumeration e = stationObj.getGroupNamesVec().elements();
            while(e.hasMoreElements())     //loop through elements
            {       //add group name to groups table
                final Object obj;
                final int retVal;
                // Only a positive code (station already in the group) counts as an error, and only
                // when changes are not allowed. Negative codes are ignored. The loop still tries
                // the remaining groups after a failure.
                if((obj=e.nextElement()) instanceof String &&
                    (retVal=localGroupsTable.add(stationObj,
                                                        (String)obj)) != 0 && retVal > 0 &&
                                                                              !allowChangeFlag)
                {     //unable to add station to group-table
                    errorMessage = "Unable to add station \"" +
                                  stationObj.getShortName() + "\" to group \"" +
                                                  (String)obj + "\"";
                    retFlag = false;
                }
            }
        }
        final int dashPos;            //add station name to networks table:
        // The network name is the text before the first '-': "CI-PAS" goes into network "CI".
        // Names without '-' or starting with '-' get no network. The result of the network add is
        // not checked.
        if((nameString=stationObj.getShortName()) != null &&
                                      (dashPos=nameString.indexOf('-')) > 0)
        {      //station name has "-" character (for network-name prefix)
                 //add network info for station
            localNetworksTable.add(stationObj,
                                            nameString.substring(0,dashPos));
        }
        // Only the public overload sets this flag.
        if(updateTimeFlag)
        {     //time value update flag set
            log.debug("StationsParse:  updateTables \"" + nameString +
                                                                  "\"");
                 //perform required update in station object
            stationObj.updateTimeValues();
        }
        return retFlag;
    }

    /**
     * Updates the main group and network tables for the specified
     * Station object.  'updateTimeValues()' is also called for the
     * specified Station object.
     * @param stationObj the Station object to update.
     * @param logFileObj the LogFile object to use for logging, or null.
     * @return true if OK; false if error.
     */
    public boolean updateTables(Station stationObj,LogFile logFileObj)
    {
            //update Station object and its group and network table info:
        return updateTables(stationObj,true,true,groupsTable,
                                          networksTable,getLogFile(logFileObj));
    }
}
