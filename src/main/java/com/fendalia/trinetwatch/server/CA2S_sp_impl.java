package com.fendalia.trinetwatch.server;

import com.fendalia.trinetwatch.params.AgentInfo;
import com.fendalia.trinetwatch.params.StaticParameter;
import com.fendalia.trinetwatch.ruleset.RuleSet;
import com.fendalia.trinetwatch.ruleset.RuleSetTable;
import com.fendalia.trinetwatch.station.GroupTable;
import com.fendalia.trinetwatch.station.Station;
import com.fendalia.trinetwatch.station.StationTable;
import com.fendalia.util.LogFile;
import com.fendalia.util.UtilFns;

import java.util.Hashtable;

import org.omg.CORBA.Any;
import org.omg.CORBA.MARSHAL;
import org.omg.CosEventComm.PushSupplier;
import org.omg.CosEventComm._PushConsumerImplBase;

/**
 * Class CA2S_sp_impl
 * Implement the static parameter event channel object of the CORBA interface.
 * Receives static parameter messages and processes them.
 */
class CA2S_sp_impl extends _PushConsumerImplBase
{
	private final Server serverObj;	// the link to the server class
	
	private final StationTable stationsTable;	// shortcut
	/**
	 * Shared with the initialization classes. push puts a station name here, mapped to itself,
	 * only after that station's whole message has been processed without an early return.
	 */
	private final Hashtable completedStaticParams;	//keep track of parameters that have been completed
	private final GroupTable networksTable;	// shortcut
	private final GroupTable agentsTable;	// shortcut
	/**
	 * Read once in the constructor, so a later change of this setting on the server is not seen
	 * here.
	 */
	private final boolean noDynStationsFlag;
	
	/**Constructor for the CA2S_sp_impl class.
	 * @param serverObj The Server Class that both the push and instance of
	 * the CA2S_sp_impl have access to
	 * @param client the client side of the channel (unused at the moment)
	 * @param completedStaticParams hashtable used by the initialization
	 * classes to keep track of all of the static parameter messages that
	 * were received.
	 */
	public CA2S_sp_impl(Server serverObj, PushSupplier client, Hashtable completedStaticParams)
	{
		this.serverObj = serverObj;
		
		stationsTable = serverObj.getStationsTable();
		networksTable = serverObj.getNetworksTable();
		
		this.completedStaticParams = completedStaticParams;
		GroupTable agentsTableObj = serverObj.getAgentsTable();
		// When the server has no agents table, a private empty one is used so push needs no null
		// check. Agents recorded in it are held only by this object.
		this.agentsTable = agentsTableObj != null? agentsTableObj : new GroupTable();
		
		this.noDynStationsFlag = serverObj.getNoDynStationsFlag();
	}

	/**Required function by the CosEventComm.PushConsumer interface, but
	 * not used at this time.
	 */
	public void disconnect_push_consumer()
	{
		
	}
	
	/**Processes the static parameter messages, adds new parameters to the
	 * appropriate stations, and checks previously declared parameters
	 * for changed values.
	 */
	public void push(Any data)
	{
		StationTable sTableObj;
		Station stationObj = null;
		AgentInfo agentObj;
		StaticParameter sParam;
		
		// if the server is terminating, we don't care
		
		if(serverObj.getServerTerminatingFlag())
			return;

		// pull it out and start parsing

		int colonPos = -1;
		String dataString = null;

		try
		{

			dataString = data.extract_string();

			// Taken before parsing. It becomes the agent's message time once the station and count
			// have parsed, even if a later parameter is malformed.
			long timeVal = System.currentTimeMillis();

			if (dataString != null)
			{
				int length = dataString.length();
				// Expected layout is
				// SP_MSG:<agent>:<station>:<count>:<name>=<value>;<name>=<value>... For
				// "SP_MSG:agentA:CIBO-HL:2:longName=Foo;ruleSet=rs1" the agent is agentA, the
				// station is CIBO-HL and two parameters follow.
				String messageLabel = "SP_MSG:";

				// 7 is the length of "SP_MSG:". Shorter strings are rejected outright, while both
				// TERMINATE labels are longer and pass this test.
				if (length >= Server.minEanSpMsgLength)
				{
					if (!dataString.startsWith(messageLabel))
					{
						messageLabel = "TERMINATE_ALL";
						if(!dataString.startsWith(messageLabel))
						{
							messageLabel = "TERMINATE_SERVER";
							if(!dataString.startsWith(messageLabel))
							{
								LogFile.getGlobalLogObj().warning(
									"CA2S_sp_impl.push:  Bad message on "
									+ "static parameter event channel.  "
									+ "It does not begin with a vaild message "
									+ "indicator.");
								LogFile.getGlobalLogObj().debug(
									"CA2S_sp_impl.push:  The message is:  '"
									+ dataString.toString() + "'");
							}
						}
						// Termination messages also end here, without a warning. This consumer
						// takes no action on them.
						return;
					}
					else
					{

						// now find the required colons

						colonPos = UtilFns.findCharPos(dataString, ':', 
							messageLabel.length());
						if (colonPos < 0)
						{
							LogFile.getGlobalLogObj().warning(
								"CA2S_sp_impl.push:  The message received is not "
								+ "well formed.");
							LogFile.getGlobalLogObj().debug(
								"CA2S_sp_impl.push:  There is no 2nd ':'.  "
								+ "The bad message is:  '" + dataString 
								+ "'");
							return;
						}
										
						int secondColonPos = UtilFns.findCharPos(
							dataString, ':', colonPos+1);
						if (secondColonPos < 0)
						{
							LogFile.getGlobalLogObj().warning(
								"CA2S_sp_impl.push:  The message received is not "
								+ "well formed.");
							LogFile.getGlobalLogObj().debug(
								"CA2S_sp_impl.push:  There is no 3rd ':'.  "
								+ "The bad message is:  '" 
								+ dataString + "'");
							return;
						}

						// Quote characters are stripped from the agent name and from parameter
						// names and values, but not from the station name.
						String agentName = UtilFns.removeQuoteChars(
							dataString.substring(messageLabel.length(), 
							colonPos), true);
						String stationNameStr = dataString.substring(colonPos+1,
							secondColonPos);

						// make sure that there is more than just these elements there

						if (secondColonPos+1 > length)
						{
							LogFile.getGlobalLogObj().warning(
								"CA2S_sp_impl.push:  The message received is not "
								+ "well formed.");
							LogFile.getGlobalLogObj().debug(
								"CA2S_sp_impl.push:  After 3rd ':' there is nothing "
								+ "else.  The bad message is:  '" 
								+ dataString + "'");
							return;
						}

						// now the number of parameters to expect
						int startIndex = secondColonPos + 1;
						int thirdColonPos = UtilFns.findCharPos(dataString, ':', startIndex);
						if (thirdColonPos < 0)
						{
							LogFile.getGlobalLogObj().warning("CA2S_sp_impl.push:  The message received is not well formed.");
							LogFile.getGlobalLogObj().debug(
								"CA2S_sp_impl.push:  There is no 4th ':'.  "
								+ "The bad message is:  '" + dataString + "'");
							return;
						}

						int numOfParams = 0;
						String numOfParamsStr = dataString.substring(startIndex, thirdColonPos);

						try
						{
							// A count of zero or less skips the parameter loop. Any text after the
							// fourth colon is then reported as extra data.
							numOfParams = Integer.parseInt(numOfParamsStr);
						}
						catch (NumberFormatException nfe)
						{
							LogFile.getGlobalLogObj().warning(
								"CA2S_sp_impl.push:  Bad number format in static "
								+ "parameter event channel message. " + numOfParamsStr);
							return;
						}

						// go dig for the station

						if ((stationObj = stationsTable.get(stationNameStr)) == null)
						{
							// ...there was none, create it
							
							if(noDynStationsFlag)
							{
								LogFile.getGlobalLogObj().debug(
									"CA2S_sp_impl.push:  Ignoring SP_MSG for "
									+ "unknown station \"" + stationNameStr 
									+ "\" (noDynStationsFlag==true)");
								return;
							}
							// The station is added before its parameters are parsed, so it stays
							// in the table even if the rest of the message is malformed.
							stationObj = new Station(stationNameStr, 
								serverObj.getDefaultUsageLevel(), 
								serverObj.getDefRuleSetObj());
							
							if (!stationsTable.add(stationObj))
							{
								LogFile.getGlobalLogObj().warning(
									"CA2S_sp_impl.push:  Error adding new "
									+ "station (" + stationNameStr 
									+ ") to station table");
								return;
							}
							
							// Set only on stations created here. Later messages for the same
							// station also take the longName/helpString path below.
							stationObj.setDynamicCreatedFlag();
							
							// A network is made from the text before the first hyphen, e.g.
							// "CIBO-HL" joins network "CIBO". A hyphen at index 0 makes no
							// network.
							int dashPos;
							// if the station name has a hyphen in it, then
							//  create a network for it
							if((dashPos=stationNameStr.indexOf('-')) > 0)
								networksTable.add(stationObj, stationNameStr.substring(0, dashPos));
							
							LogFile.getGlobalLogObj().info(
								"CA2S_sp_impl.push:  New dynamically-created "
								+ "station (" + stationNameStr
								+ ") added to station table");
						}

						// now retrieve/create the agent object to hold the ctrl time value
						if((sTableObj = agentsTable.get(agentName)) instanceof AgentInfo)
							agentObj = (AgentInfo)sTableObj;
						else
						{
							// Created when there is no entry for the agent or the entry is not an
							// AgentInfo.
							agentObj = new AgentInfo(agentName);
							agentsTable.add(agentName, agentObj);
						}

						agentObj.setSPMsgTime(timeVal);

						// before we start adding parameters, we remember to
						// look for the rule set entry, but we don't put it 
						// in as we're looping through them, if it is there, 
						// complete it's setup after we're done
						
						String proposedRuleSetName = null;
						
						int i=0;
						// Each pass starts one past the previous separator: the fourth colon
						// first, then each ';' in turn.
						int semiColonPos = thirdColonPos;
						while (i < numOfParams)
						{
							// if there are no more semi-colons, then it isn't right

							if (semiColonPos > length)
							{
								LogFile.getGlobalLogObj().warning(
									"CA2S_sp_impl.push:  The message received is not "
									+ "well formed.");
								LogFile.getGlobalLogObj().debug(
									"CA2S_sp_impl.push:  The number of parameters said "
									+ "to be sent is not the number received.  The bad "
									+ "message is:  '" + dataString + "'");
								return;
							}

							// now drop to the next segment and deal with it
							startIndex = semiColonPos + 1;
							semiColonPos = UtilFns.findCharPos(dataString, ';', startIndex);
							// A missing ';' is accepted only for the last expected parameter.
							if (semiColonPos < 0 && i+1 != numOfParams)
							{
								LogFile.getGlobalLogObj().warning(
									"CA2S_sp_impl.push:  The message received is not "
									+ "well formed.");
								LogFile.getGlobalLogObj().debug(
									"CA2S_sp_impl.push:  The number of parameters said "
									+ "to be sent is not the number received.  The bad "
									+ "message is:  '" + dataString + "'");
								return;
							}

							String paramName = null;
							String paramData = null;
							String paramStr = null;

							// Only the last parameter may run to the end of the string. If it ends
							// with ';' instead, it stops there and the check after the loop looks
							// for trailing text.
							if (numOfParams-1 == i && semiColonPos <= 0)
							{
								paramStr = dataString.substring(startIndex);
							}
							else
							{
								paramStr = dataString.substring(startIndex, semiColonPos);
							}

							// find the '='

							int equalsPos = UtilFns.findCharPos(paramStr, '=');

							if (equalsPos < 0)
							{
								LogFile.getGlobalLogObj().warning(
									"CA2S_sp_impl.push:  The message received is not "
									+ "well formed.");
								LogFile.getGlobalLogObj().debug(
									"CA2S_sp_impl.push:  Missing '=' in one of the "
									+ "parameters.  The bad message is:  '" 
									+ dataString + "'");
								return;
							}

							paramName = paramStr.substring(0, equalsPos);
							paramData = paramStr.substring(equalsPos+1);

							// Parameters handled before a later parse error stay on the station. A
							// name repeated within one message is compared against its first
							// value, just as one from an earlier message would be.
							paramName = UtilFns.removeQuoteChars(paramName, true);
							paramData = UtilFns.removeQuoteChars(paramData, true);

							// now check to see if this parameter has already been added
							// to this station.
							if ((sParam = stationObj.getStaticParam(paramName)) == null)
							{
								// add it to the station
								if (paramName != null && paramData != null)
								{
									// rule set
									if (paramName.equals("ruleSet"))
									{										
										// save it for later
										proposedRuleSetName = paramData;
									}
									else if(stationObj.getDynamicCreatedFlag())
									{
										// for dynamically created stations, we
										// treat certain SP's differently
										if(paramName.equals("longName"))
										{
											// For dynamically created stations these two set
											// station fields and are never passed to
											// addStaticParam.
											stationObj.setLongName(paramData);										
											paramName = null; // don't add this one
										}
										else if(paramName.equals("helpString"))
										{
											stationObj.setHelpString(paramData);
											paramName = null; // don't add this one
										}
									}

									// if it was one of the above SP's, we don't
									// want to add it regular style to the
									// SP tables
									if(paramName != null && !stationObj.addStaticParam(new StaticParameter(paramName, paramData)))
									{
										LogFile.getGlobalLogObj().warning(
											"CA2S_sp_impl.push:  Error adding static "
											+ "parameter \"" + paramName
											+ "\" to station " 
											+ stationNameStr);
									}
								}
								else
								{
									LogFile.getGlobalLogObj().warning(
										"CA2S_sp_impl.push:  Error adding static "
										+ "parameter \"" + paramName
										+ "\" to station " + stationNameStr);
								}
							}
							else // well, it has been added to the station
							{
								// check for the same data
								if(paramData != null && paramData.equals(sParam.getData()))
								{
									// no problem
								}
								else // problem, new data is null or isn't the same data
								{
									// the existing data value is not updated

									LogFile.getGlobalLogObj().warning(
										"CA2S_sp_impl.push:  Can't add duplicate static "
										+ "parameter \"" + paramName
										+ "\" with different value to station " 
										+ stationNameStr);

									LogFile.getGlobalLogObj().debug(
										"CA2S_sp_impl.push:    Old value = \""
										+ sParam.getData() + "\", new value = \""
										+ paramData + "\"");
								}
							}
							i++;
						}	// end while loop

						// Pre-increment moves past the final ';', or past the fourth colon when no
						// parameters were read. Any character beyond it is extra data, which is
						// warned about but does not stop processing. A last parameter that ran to
						// the end leaves this at -1 and skips the check.
						if (semiColonPos > 0)
						{
							if (++semiColonPos < length)
							{
								LogFile.getGlobalLogObj().warning(
									"CA2S_sp_impl.push:  Extra data after last expected "
									+ "parameter.");
								LogFile.getGlobalLogObj().debug(
									"CA2S_sp_impl.push:  The message is:  '"
									+ dataString + "'");
							}
						}

						// check on the rule set, if the proposal is
						// different than the current rule set, look up the
						// new rule set and assign that
						
						if(proposedRuleSetName != null)
						{
							// If ruleSet appears more than once in a message, the last value is
							// the one used here.
							if(!stationObj.compRuleSetName(proposedRuleSetName))
							{
								// they are different, lookup the set and assign
								RuleSetTable ruleTablePtr;
								RuleSet tempSet;
								// if the table disappeared or the lookup
								// failed, the change isn't happening
								if((ruleTablePtr = serverObj.getRuleSetTable()) != null
									&& (tempSet = ruleTablePtr.get(proposedRuleSetName)) != null)
								{
									stationObj.changeRuleSet(tempSet);

									LogFile.getGlobalLogObj().debug(
										"CA2S_sp_impl.push:  Station " 
										+ stationNameStr 
										+ " rule set changed to \"" 
										+ proposedRuleSetName + "\"");
								}
								else
								{
									// ERROR:  rule set didn't match
									LogFile.getGlobalLogObj().warning(
										"CA2S_sp_impl.push:  Unable to match rule set "
										+ "to 'ruleSet = " + proposedRuleSetName+"'"
										+ " param on station " + stationNameStr);
								}
							}
						}						
						
						// add completed SP msg to the hashtable
						completedStaticParams.put(stationNameStr, stationNameStr);
					}
				}
				else	// length
				{
					LogFile.getGlobalLogObj().warning(
						"CA2S_sp_impl.push:  No string or bad message on "
						+ "static parameter event channel.");
					return;
				}
			}
			else	// data.extracted_string
			{
				LogFile.getGlobalLogObj().warning(
					"CA2S_sp_impl.push:  No string or bad message on "
					+ "static parameter event channel.");
				return;
			}
		}
		catch (MARSHAL ex)
		{
			// A MARSHAL raised anywhere in this block ends the message with only this warning.
			LogFile.getGlobalLogObj().warning(
				"CA2S_sp_impl.push:  Unable to unmarshal static parameter "
				+ "event channel message.");
		}

		return;
	}

}
