package com.fendalia.trinetwatch.server;

import com.fendalia.trinetwatch.common.GUIServicesDefines;
import com.fendalia.trinetwatch.params.AgentInfo;
import com.fendalia.trinetwatch.ruleset.UsageLevelTag;
import com.fendalia.trinetwatch.station.GroupTable;
import com.fendalia.trinetwatch.station.Station;
import com.fendalia.trinetwatch.station.StationInfoParser;
import com.fendalia.trinetwatch.station.StationTable;
import com.fendalia.util.LogFile;
import com.fendalia.util.UtilFns;

import org.omg.CORBA.Any;
import org.omg.CORBA.MARSHAL;
import org.omg.CosEventComm.PushSupplier;
import org.omg.CosEventComm._PushConsumerImplBase;

/**
 * Provides an implementation for the PushConsumer interface. It allows
 * push-type CORBA Event Communications with the C Application Programs.
 * The dynamic parameter messages are in the following general format:
 * DP_MSG:<AGENTNAME>:<STATIONNAME>:<nDPs>:<DPNAME1>=<DPVALUE1>;...;<DPNAMEn>=<DPVALUEn>
 *
 * An example of a operational segment of this message would be:
 *   DP_MSG:TriNetBroker:TS05-NJS:2:Date=10/31/1999;Time=2000.01;
 *
 * The ID messages:
 *     ID_MSG:<AGENTNAME>:<NAME1>=<VALUE1>;...;<NAMEn>=<VALUEn>
 *
 * The special parameter with name "UsageLevel" and value "?" can also be sent in a
 * DP_MSG message.  This will cause the usage-level tag for the station to be reset to the
 * default value.
 */
class CA2S_dp_impl extends _PushConsumerImplBase
{
    /** Server object */
    private final Server serverObj;

    /** Stations table */
    private final StationTable stationsTable;

    /** Networks table */
    private final GroupTable networksTable;

    /** Known agents table */
    private final GroupTable agentsTable;

    /** Flag set true if dynamically-created stations are not allowed. */
    private final boolean noDynStationsFlag;

    /**
     * Creates the object.
     *
     * @param serverObj  Server object
     * @param supplier   push supplier (not used)
     */
    CA2S_dp_impl(Server serverObj, PushSupplier supplier)
    {
        this.serverObj = serverObj;
        stationsTable = serverObj.getStationsTable();
        networksTable = serverObj.getNetworksTable();
        GroupTable tableObj;
        // Falls back to an empty table so agent lookups never meet a null table.
        this.agentsTable = ((tableObj=serverObj.getAgentsTable()) != null) ?
                                                           tableObj: new GroupTable();
        noDynStationsFlag = serverObj.getNoDynStationsFlag();
    }

    /**
     * Called to disconnect from the event channel
     */
    public void disconnect_push_consumer()
    {
    }

    /**
     * Allow the push supplier to send a value, the event, to the PushConsumer
     *
     * @param any The event transmitted by the supplier
     */
    public void push(Any any)
    {
        // This is checked before anything else, so no message of any kind is handled once the
        // server is terminating.
        if(serverObj.getServerTerminatingFlag())
            return;             //if server terminating then ignore message
        //get message content as String
        String msg = null;
        try
        {
            // If the Any does not hold a string, MARSHAL is caught and msg stays null, which the
            // length check below reports.
            msg = any.extract_string();
        }
        catch (MARSHAL e1)
        {
            LogFile.getGlobalLogObj().warning(
                "CA2S_dp_impl.push:  Unable to unmarshal dynamic "+
                                        "parameter event channel message.");
        }
        //save current time for later use
        final long timeVal = System.currentTimeMillis();
        //check if message was received or not (must hold at least a header)
        if(msg == null || msg.length() < Server.minEanDpMsgLength)
        {   //message not received or truncated early
            // Seven characters is the length of the 'DP_MSG:' or 'ID_MSG:' header, so shorter text
            // cannot be a valid message.
            LogFile.getGlobalLogObj().warning(
                "CA2S_dp_impl.push:  No string or bad message on dynamic "+
                                                    "parameter event channel.");
        }
        else
        {   //message received normally
            final int sLen = msg.length();

            final boolean dpMsgFlag = msg.startsWith("DP_MSG:");
            if(!dpMsgFlag && !msg.startsWith("ID_MSG:"))
            {   //message not from agent (check for termination message)
                // TERMINATE_ALL and TERMINATE_SERVER are dropped quietly here; every other unknown
                // prefix is logged.
                if(!msg.startsWith("TERMINATE_ALL") &&
                                          !msg.startsWith("TERMINATE_SERVER"))
                {   //not termination message; log warning and debug messages
                    LogFile.getGlobalLogObj().warning("CA2S_dp_impl.push:  "+
                                        "Bad message on dynamic parameter event channel.");
                    LogFile.getGlobalLogObj().debug("CA2S_dp_impl.push:  "+
                        "Does not begin correctly.  The bad message is:  '"+msg+"'");
                }
                return;
            }

            //get agent name (between first and second ':')
            int sId;
            int eId;
            if((sId=msg.indexOf(':')) <= 0 ||
                                (eId=UtilFns.findCharPos(msg, ':', sId+1)) <= 0)
            {
                // With no second ':', the agent name runs to the end of the message.
                eId = sLen;
            }
            final String agentName = UtilFns.removeQuoteChars(
                                            msg.substring(sId+1, eId), true);
            AgentInfo agentObj;
            StationTable sTableObj;

            if(dpMsgFlag)
            {   //is DP_MSG msg; get station name
                sId = eId + 1;
                if((eId=UtilFns.findCharPos(msg, ':', sId)) < 0)
                {
                    LogFile.getGlobalLogObj().warning("CA2S_dp_impl.push:  "+
                                        "Bad message on dynamic parameter event channel.");
                    LogFile.getGlobalLogObj().debug("CA2S_dp_impl.push:  "+
                        "No third ':'.  The bad message is:  '"+msg+"'");
                    return;
                }
                final String stationName = msg.substring(sId, eId);
                // The count field must follow the station name, so a ':' as the last character is
                // rejected.
                if(eId+1 >= sLen)
                {
                    LogFile.getGlobalLogObj().warning("CA2S_dp_impl.push:  "+
                                        "Bad message on dynamic parameter event channel.  ");
                    LogFile.getGlobalLogObj().debug("CA2S_dp_impl.push:  "+
                        "Nothing after station name field.  The bad message is:  '"+
                                                                          msg+"'");
                    return;
                }
                //get number of parameters
                sId = eId + 1;
                if((eId=UtilFns.findCharPos(msg, ':', sId)) < 0)
                {
                    LogFile.getGlobalLogObj().warning("CA2S_dp_impl.push:  "+
                                        "Bad message on dynamic parameter event channel.  ");
                    LogFile.getGlobalLogObj().debug("CA2S_dp_impl.push:  "+
                        "Number of parameters field is not correctly terminated.  "+
                                            "The bad message is:  '"+msg+"'");
                    return;
                }
                int pNumb = 0;
                // A count of zero or less makes the parameter loop below do nothing.
                try { pNumb = Integer.parseInt(msg.substring(sId, eId)); }
                catch(NumberFormatException ex)
                {
                    LogFile.getGlobalLogObj().warning("CA2S_dp_impl.push:  "+
                        "Bad number format in dynamic parameter event channel message.");
                    return;
                }

                //check if an ID message from this agent was received
                if((sTableObj=agentsTable.get(agentName)) instanceof AgentInfo &&
                        (agentObj=(AgentInfo)sTableObj).getFirstIDMsgTime() > 0)
                {   //set time of most recent dynamic parameters message for agent
                    // Only an agent whose first ID_MSG has been seen (first-ID time > 0) gets its
                    // DP time updated and its full parameter list processed.
                    agentObj.setDPMsgTime(timeVal);
                }
                else
                {   //no ID message received; only a single usage-level parameter is allowed
                    // Before the agent's first ID_MSG, a message gets through only if its count is
                    // at most one and its first parameter is UsageLevel. msg.substring(eId) starts
                    // at the ':' that closes the count field, which is why the prefix begins with
                    // ':'. For example 'DP_MSG:A:TS05-NJS:1:UsageLevel=2' passes, while a count of
                    // 2 is dropped.
                    if(pNumb > 1 ||
                              !msg.substring(eId).startsWith(":UsageLevel="))
                    {
                        LogFile.getGlobalLogObj().debug("CA2S_dp_impl.push:  "+
                                "Ignoring DP_MSG for station \"" + stationName +
                                                  "\" because ID_MSG from agent \"" +
                                                  agentName + "\" not yet received");
                        return; //return without adding station
                    }
                    // With no agent object, the station is not linked to any agent, and parameters
                    // are updated with a null agent.
                    agentObj = null;
                }

                //check if station is already listed
                boolean newStationFlag = false;
                Station stationObj;
                if((stationObj=stationsTable.get(stationName))==null)
                {   //station not listed; check if dynamically-created stations not allowed
                    if(noDynStationsFlag)
                    {
                        LogFile.getGlobalLogObj().debug("CA2S_dp_impl.push:  "+
                                "Ignoring DP_MSG for unknown station \"" +
                               stationName + "\" (noDynStationsFlag==true)");
                        return;
                    }
                    //try to add station to list
                    try
                    {
                        stationObj = new Station(stationName,
                                    serverObj.getDefaultUsageLevel(),
                                        serverObj.getDefRuleSetObj());
                        // If the table refuses the station, no parameters are applied and no
                        // static parameters are requested.
                        if(!stationsTable.add(stationObj))
                        {   //unable to add this station for some reason; log msg and quit method
                            LogFile.getGlobalLogObj().warning("CA2S_dp_impl.push:  "+
                                                "Error adding new station (" +
                                              stationName + ") to station table");
                            return;
                        }
                        // The station is marked and flagged only after the add succeeded.
                        // newStationFlag drives the static-parameter request below.
                        stationObj.setDynamicCreatedFlag();     //mark as dynamically-created
                        newStationFlag = true;
                        //add station to networks table also (network is prefix before '-')
                        int index = stationName.indexOf('-');
                        // index > 0 skips names with no '-' or with a leading '-'. For example,
                        // 'TS05-NJS' joins network 'TS05'.
                        if (index > 0) {
                            networksTable.add(stationObj,
                                              stationName.substring(0, index));
                        }
                        LogFile.getGlobalLogObj().info(
                                "CA2S_dp_impl.push:  New dynamically-created station (" +
                                 stationName + ") added to station table");
                    }
                    catch(Exception ex) {
                        // Creation failures are logged and processing continues. newStationFlag
                        // stays false if the failure comes before it is set, so no static
                        // parameters are requested.
                        ex.printStackTrace();
                        LogFile.getGlobalLogObj().warning("problem with the creation of a dynamic" +
                        " station");
                        LogFile.getGlobalLogObj().warning(UtilFns.getStackTraceString(ex));
                        LogFile.getGlobalLogObj().warning("continuing anyway");
                    }
                }
                // An exception from any parameter stops the remaining ones, but the extra-data
                // check and the static-parameter request below still run.
                try
                {
                    //save station object reference to list for the agent
                    if(agentObj != null &&
                                !agentObj.containsStationName(stationName))
                        agentObj.addStation(stationObj);    //add to list for agent

                    // eId enters at the ':' that closes the count field. Each pass starts one
                    // character after eId and leaves eId at the next ';', or negative when the
                    // parameter ran to the end of the message.
                    for(int pCount=0; pCount<pNumb; ++pCount) //for each param.
                    {
                        if(eId < 0 || eId+1 >= sLen)
                        {   //message ended before all indicated params were found
                            if (pNumb==0) {
                                LogFile.getGlobalLogObj().info("CA2S_dp_impl.push:  No dynamic "+
                                    "parameters included in this message.  It ends with a ':'.");
                                LogFile.getGlobalLogObj().debug("CA2S_dp_impl.push:  "+
                                    "The message is:  '"+msg+"'");
                            } else {
                                LogFile.getGlobalLogObj().warning("CA2S_dp_impl.push:  "+
                                    "The number of parameters indicated in the message is not " +
                                    "the correct number of parameters in the message.  " +
                                    "The message ends in a ';'.");
                                LogFile.getGlobalLogObj().debug("CA2S_dp_impl.push:  "+
                                    "The message is:  '"+msg+"'");
                            }
                            // Setting eId to 0 suppresses the extra-data warning after the loop,
                            // which needs eId > 0.
                            eId = 0;
                            break;
                        }
                        sId = eId + 1;      //start of parameter
                        eId = UtilFns.findCharPos(msg, ';', sId);
                        String subStr;
                        if(eId < 0)         //last parameter; to end of msg
                            subStr = msg.substring(sId);
                        else                //not last parameter; up to ';'
                            subStr = msg.substring(sId, eId);
                        //get index of '=' separator in parameter
                        int sIdx = UtilFns.findCharPos(subStr, '=');
                        if(sIdx < 0)
                        {   //param. name/value separator not found
                            LogFile.getGlobalLogObj().warning(
                                "CA2S_dp_impl.push:  Equals-sign ('=') not found in message.");
                            LogFile.getGlobalLogObj().debug(
                                "CA2S_dp_impl.push:  The message is:  '"+msg+"'");
                            eId = 0;
                            break;
                        }
                        //get parameter name
                        String paramName = UtilFns.removeQuoteChars(
                                            subStr.substring(0,sIdx), true);
                        //get parameter data value
                        String paramData = UtilFns.removeQuoteChars(
                                            subStr.substring(sIdx+1), true);
                        // '?' stands for no value and is passed on as null.
                        if(paramData.equals("?")) //if null value sent
                            paramData = null; //then set string reference to null
                        //check for UsageLevel parameter
                        if(paramName.equals("UsageLevel"))
                        {   //UsageLevel parameter; save new usage level value
                            if(paramData == null)     //if null datavalue then
                            {   //reset to default usage level
                                // A null tag resets the station to the default usage level.
                                stationObj.setUsageLevel(serverObj, null);
                            }
                            else        //data value available; get usage level object
                            {   //get number from data value string
                                // An unparsable level falls back to 0, which is still looked up
                                // and applied.
                                int lev = 0;
                                try  { lev = Integer.parseInt(paramData); }
                                catch(NumberFormatException ex)
                                {   //bad number in data value string; debug
                                    LogFile.getGlobalLogObj().
                                        debug("CA2S_dp_impl.push:  Could not parse level " +
                                                                "out of usage level data string.");
                                }
                                //get usage-level object for level number
                                UsageLevelTag uLev = serverObj.getUsageLevelTable().get(lev);
                                stationObj.setUsageLevel(serverObj, uLev);
                            }
                        }
                        //else any other non-UsageLevel parameter
                        else
                        {
                            if (paramName.startsWith("stationInfo.")) {
                                // The 'stationInfo.' prefix is cut off by a fixed length and the
                                // rest of the name goes to the parser. Tables are updated only
                                // when parsing succeeded.
                                String name = paramName.substring(GUIServicesDefines.STATION_INFO_STR_LEN);
                                LogFile.getGlobalLogObj().info("CA2S_dp_impl.push():  Update station info parameter." +
                                                               "  name: " + name + ", data: " + paramData);

                                StationInfoParser sInfoParser = serverObj.getStationInfoParser();
                                if (sInfoParser == null) {
                                    LogFile.getGlobalLogObj().warning("CA2S_dp_impl.push():  Station information parser is not available." +
                                                                      "  name: " + name + ", data: " + paramData);

                                } else if (sInfoParser.parseStationInfo(stationObj, name, paramData, true, LogFile.getGlobalLogObj()) == null) {
                                    LogFile.getGlobalLogObj().warning("CA2S_dp_impl.push():  Unable to update station information." +
                                                                      "  name: " + name + ", data: " + paramData);

                                } else if (!sInfoParser.updateTables(stationObj, LogFile.getGlobalLogObj())) {
                                    LogFile.getGlobalLogObj().warning("CA2S_dp_impl.push():  Unable to update tables." +
                                                                      "  name: " + name + ", data: " + paramData);
                                }
                            }
                            // Every non-UsageLevel parameter, including the stationInfo ones
                            // handled above, is also applied as a dynamic parameter.
                            if(!stationObj.updateDynamicParam(serverObj, paramName,
                                                                paramData, agentObj))
                            {   //dynamic parameter not updated (could be bad name)
                                LogFile.getGlobalLogObj().warning("CA2S_dp_impl.push():"+
                                                "  Unable to update dynamic parameter."+
                                                "  name: "+paramName+", data: "+paramData);
                            }
                        }
                    }       //for(int pCount=0; pCount<pNumb; ++pCount) - for each param.
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                    LogFile.getGlobalLogObj().warning("problem with the creation of a dynamic" +
                            " station");
                    LogFile.getGlobalLogObj().warning(UtilFns.getStackTraceString(ex));
                    LogFile.getGlobalLogObj().warning("continuing anyway");
                }

                // eId is positive here only when the last parameter ended at a ';', and ++eId
                // steps past that ';'. Any character left after it is extra data. A single
                // trailing ';', as in 'Date=10/31/1999;Time=2000.01;', gives ++eId == sLen and no
                // warning. When the last parameter ran to the end of the message, eId is negative
                // and the check is skipped.
                if(eId > 0 && ++eId < sLen) //if extra after last parameter
                {       //log warning and debug messages
                    LogFile.getGlobalLogObj().warning("CA2S_dp_impl.push:  "+
                            "Extra data after last expected parameter.");
                    LogFile.getGlobalLogObj().debug("CA2S_dp_impl.push:  "+
                            "The message is:  '"+msg+"'");
                }

                //new station added, so request its static parameters
                try
                {
                    // Static parameters are requested only for a station created by this message.
                    if(newStationFlag)
                    {
                        LogFile.getGlobalLogObj().debug("CA2S_dp_impl.push:  "+
                            "Requesting static parameters for station "+stationName);

                        if(!serverObj.requestStationSPs(stationName))
                            LogFile.getGlobalLogObj().debug("CA2S_dp_impl.push:  "+
                                    "Error requesting static parameters for station "+
                                                                stationName);
                    }
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                    LogFile.getGlobalLogObj().warning(
                        "problem with requesting Static Parameters for Station "+
                         stationName);
                    LogFile.getGlobalLogObj().warning(UtilFns.getStackTraceString(ex));
                    LogFile.getGlobalLogObj().warning("continuing anyway");
                }
            }
            else
            {   //is ID_MSG msg; check if new agent
                final boolean newAgentFlag;
                final boolean firstIDFlag;
                // An agent can be in the table without having sent an ID message. Its first-ID
                // time is then not positive, and this message counts as its first.
                if((sTableObj=agentsTable.get(agentName)) instanceof AgentInfo)
                {   //agent already known; get existing agent object
                    agentObj = (AgentInfo)sTableObj;
                    newAgentFlag = false;
                    firstIDFlag = agentObj.getFirstIDMsgTime() <= 0;
                    if(firstIDFlag)
                    {   //first ID message now received; clear static parameters and save them
                        // Saving and clearing happens before this message's parameters are set.
                        // The saved properties are put back only after the parameters are stored
                        // and the long name is built.
                        agentObj.saveClearStaticProps();
                    }
                }
                else
                {   //agent not known; make new agent object
                    agentObj = new AgentInfo(agentName);
                    newAgentFlag = firstIDFlag = true;
                }
                // eId enters at the ':' after the agent name, or at sLen if there was none, which
                // skips the loop. Each pass leaves eId on the ';' that ends a parameter or at
                // sLen, and the pre-increment steps over that delimiter. A parameter with an empty
                // value, such as 'Name=;', is not stored.
                while(++eId < sLen)
                {      //for each ID message parameter
                    sId = eId;
                    //get name of parameter
                    if((eId=UtilFns.findCharPos(msg, '=', sId)) < 0)
                    {   //equals sign not found; bad message; log warnings
                        LogFile.getGlobalLogObj().warning(
                            "CA2S_dp_impl.push:  Error in agent-ID message");
                        LogFile.getGlobalLogObj().debug(
                            "CA2S_dp_impl.push:  Equals sign not found; the message is:  '"+
                                                                                msg+"'");
                        // Returning here skips the table add and setIDMsgTime. A new agent is not
                        // recorded, and parameters already set on a known agent stay set.
                        return;
                    }
                    String nameStr = UtilFns.removeQuoteChars(
                                            msg.substring(sId, eId),true).trim();
                    //get data-value string for parameter
                    sId = eId+1;
                    //check if not last parameter in message
                    if((eId=UtilFns.findCharPos(msg, ';', sId)) < 0)
                        eId = sLen;
                    //add to parameters if data value present
                    if(sId < eId)
                        agentObj.setProperty(nameStr,
                                UtilFns.removeQuoteChars(msg.substring(sId, eId),true).trim());
                }
                if(firstIDFlag)
                {   //first ID message for agent; build agent info display string
                    // This runs before restoreSavedStaticProps below, so the long name is built
                    // from the properties left by saveClearStaticProps plus this message's
                    // parameters.
                    agentObj.buildLongName();
                    LogFile.getGlobalLogObj().debug("CA2S_dp_impl.push:  "+
                            "New agent:  "+agentObj.getDisplayString());
                }
                // A new agent is added to the table only after all of its parameters were parsed.
                if(newAgentFlag)    //if new agent then
                    agentsTable.add(agentName, agentObj);   //add to table
                else if(firstIDFlag)    //if old agent receiving 1st ID message
                    agentObj.restoreSavedStaticProps(); //then restore static props.
                //set time of most recent ID message for agent
                agentObj.setIDMsgTime(timeVal);
            }
        }
    }
}
