package com.fendalia.trinetwatch.server;

import com.fendalia.util.LogFile;

import org.omg.CORBA.Any;
import org.omg.CORBA.MARSHAL;
import org.omg.CosEventComm.PushSupplier;
import org.omg.CosEventComm._PushConsumerImplBase;

/**
 * Consumer for the CTRL_RESULT event channel. Each result goes to the CTA_Msg_Manager of the named
 * station, but only when the message carries that manager's current ID.
 */
class CTA2S_impl extends _PushConsumerImplBase
{
	private Server serverObj_;
	private PushSupplier ctaSupplier_;
	
	public CTA2S_impl(Server servObj,PushSupplier ctaSupplier)
	{
		serverObj_ = servObj;
		ctaSupplier_ = ctaSupplier;
	}
	
	public void disconnect_push_consumer()
	{
		// The supplier is only held and dropped. Nothing else in this class uses it.
		ctaSupplier_ = null;
	}
	
	/**
	 * Expected layout is CTRL_RESULT:<station>:<manager id>:<agent>:<command>[:<usage
	 * level>:<timeout>]. In the sample below the station is CIBO-HL, the id is 33, the agent is
	 * CIBO-HL, the command is ACK, the usage level is 120 and the timeout is 30.
	 */
	public void push(Any data)
	{
		// if the server is terminating, we don't care
		if(serverObj_.getServerTerminatingFlag())
			return;
		// pull it out and start parsing
		String dataString = null;
	
		try
		{
			dataString = data.extract_string();
		}
		catch(MARSHAL ex)
		{
			LogFile.getGlobalLogObj().warning("CTA2S_impl.push:  Unable to unmarshal message from CTRL_RESULT event channel.");
			return;
		}
		
		// check to make sure that we got good data back
		if(dataString != null && dataString.length() >= Server.minCtrlResultMsgLength)	
		{
			// 12 is the length of "CTRL_RESULT:". Both TERMINATE labels are longer, so they reach
			// these checks.
			if(!dataString.startsWith("CTRL_RESULT:"))
			{
				if(!dataString.startsWith("TERMINATE_ALL"))
				{
					if(!dataString.startsWith("TERMINATE_SERVER"))
					{
						LogFile.getGlobalLogObj().warning("CTA2S_impl.push:  Bad message on CTRL_RESULT event channel.  The message is:  '" + dataString + "'");
						return;
					}				}
				// TERMINATE_ALL and TERMINATE_SERVER are dropped without a warning.
				return;
			}
				
			
			// SAMPLE MESSAGE:  "CTRL_RESULT:CIBO-HL:33:CIBO-HL:ACK:120:30"
			int colonSearchStart = 13;
			
			// we have a winner, find the name of the station and stuff
			int firstColon = dataString.indexOf(":", colonSearchStart);
			int secondColon = dataString.indexOf(":", firstColon+1);
			int thirdColon = dataString.indexOf(":", secondColon+1);
			String stationName = null;
			String msgManId = null;
			String ctrlAgentName = null;
			String ctrlCommand = null;
			
			// get the station name
			if(firstColon < 0)
			{
				LogFile.getGlobalLogObj().warning("CTA2S_impl.push:  Bad message format.  Near stationName section.");
				LogFile.getGlobalLogObj().debug("CTA2S_impl.push:  Message is:  '" + dataString + "'");
				return;
			}
			// The name runs from index 12, just after the label, to firstColon. The colon search
			// began at 13, so the name is at least one character long.
			stationName = dataString.substring(Server.minCtrlResultMsgLength, firstColon);
			
			// get the ID string
			if(secondColon < 0)	// firstColon is already known to be > 0
			{
				LogFile.getGlobalLogObj().warning("CTA2S_impl.push:  Bad message format.  Near NSI message manager id section.");
				LogFile.getGlobalLogObj().debug("CTA2S_impl.push:  Message is:  '" + dataString + "'");
				return;
			}
			msgManId = dataString.substring(firstColon+1, secondColon);
			
			// get the agent name
			if(thirdColon < 0)	// second colon is already known to be > 0
			{
				LogFile.getGlobalLogObj().warning("CTA2S_impl.push:  Bad message format.  Near agent name section.");
				LogFile.getGlobalLogObj().debug("CTA2S_impl.push:  Message is:  '" + dataString + "'");
				return;
			}
			ctrlAgentName = dataString.substring(secondColon+1, thirdColon);
			
			// grab the control string
		
			int fourthColon = dataString.indexOf(":", thirdColon+1);
			int fifthColon = -1;
			int ackUsageLevel = 0;
			int ctrlTimeout = 0;
			
			// Without a further colon the command runs to the end of the string, as for DONE,
			// FAILURE, TIMEOUT and INPROGRESS.
			if(fourthColon < 0)
				ctrlCommand = dataString.substring(thirdColon+1, dataString.length());
			else
				ctrlCommand = dataString.substring(thirdColon+1, fourthColon);
			
			// now that we have the station name, look up the CTA_Msg_Manager for
			// the station name
			
			CTA_Msg_Manager stationMsgMan = serverObj_.getStationCtrlThread(stationName);
			
			if(stationMsgMan == null)
			{
				LogFile.getGlobalLogObj().warning("CTA2S_impl.push:  No CTA Message Manager exists for " +
					"station " + stationName + " with id.  Nowhere to pass message \"" + ctrlCommand + "\" on to.");
				
				return;
			}
			else
			{
				// make sure the message is meant for the current message manager
				if(!stationMsgMan.getIdString().equals(msgManId))
				{				
					// Results carrying another ID for the same station belong to a manager that
					// has been replaced and are dropped.
					LogFile.getGlobalLogObj().warning("CTA2S_impl.push:  The cta message manager for this " +
						"result message no longer exists.  The ID strings do not match.");
					return;
				}
			}
			
			// hand the control string off to the station's message manager
	
			// check for "DONE" command
			if(ctrlCommand.equals("DONE"))
			{
				// if it is done, pass it on and get out of this method
				LogFile.getGlobalLogObj().debug("CTA2S_impl.push:  DONE message received.");
				// DONE returns straight away. Every other command falls through to the end of
				// push.
				stationMsgMan.reportDoneMsg();
				return;
			}
			// check for "ACK" command
			else if(ctrlCommand.equals("ACK"))
			{
				// find the usage level and timeout values that go with the ACK message
				
				LogFile.getGlobalLogObj().debug("CTA2S_impl.push:  ACK message received.");
				
				// ACK must carry two more fields, usage level then timeout: ":120:30" gives 120
				// and 30.
				fifthColon = dataString.indexOf(":", fourthColon+1);
				if(fifthColon < 0)
				{
					LogFile.getGlobalLogObj().warning("CTA2S_impl.push:  Bad message format.  Near timeout section.");
					LogFile.getGlobalLogObj().debug("CTA2S_impl.push:  Message is:  '" + dataString + "'");
					return;
				}
				
				String ackUsageLevelStr =
					dataString.substring(fourthColon+1, fifthColon);
				String ctrlTimeoutStr =
					dataString.substring(fifthColon+1, dataString.length());
				
				try
				{
					ackUsageLevel = Integer.parseInt(ackUsageLevelStr);
					ctrlTimeout = Integer.parseInt(ctrlTimeoutStr);
				}
				catch(NumberFormatException nfe)
				{
					LogFile.getGlobalLogObj().warning("CTA2S_impl.push:  The timeout string or usage level string in " +
						"the ACK message for station " + stationName + " is not formatted correctly.  " +
						"The exception message:  \"" + nfe + "\"");
					return;
				}
				
				stationMsgMan.reportAckMsg(ackUsageLevel, ctrlTimeout);	
			}
			// check for "FAILURE" command
			else if(ctrlCommand.equals("FAILURE"))
			{
				// if it is a Failure or a Timeout, pass that information on to the
				// station's message manager
				
				LogFile.getGlobalLogObj().debug("CTA2S_impl.push:  FAILURE message received.");
				stationMsgMan.reportFailureMsg();
			}
			// check for "TIMEOUT" command
			else if(ctrlCommand.equals("TIMEOUT"))
			{
				// see above
				LogFile.getGlobalLogObj().debug("CTA2S_impl.push:  TIMEOUT message received.");
				stationMsgMan.reportTimeoutMsg();
			}
			// check for "INPROGRESS" command
			else if(ctrlCommand.equals("INPROGRESS"))
			{
				LogFile.getGlobalLogObj().debug("CTA2S_impl.push:  INPROGRESS message received.");
				stationMsgMan.reportInProgressMsg();
			}
			// otherwise, bad command, warn
			else
			{				
				LogFile.getGlobalLogObj().warning("CTA2S_impl.push:  The message received from the control " +
					"agent, '" + ctrlAgentName + "', is not a valid message." +
					"  It must be one of the following:  ACK, DONE, FAILURE, or TIMEOUT." +
					"  The entire message was:  '" + dataString + "'");	
			}
		}
		else
		{
			// bad message, warn
			LogFile.getGlobalLogObj().warning("CTA2S_impl.push:  No string or bad " +
				"message on dynamic parameter event channel.");
		}
	} // end of push function
	
} // class
