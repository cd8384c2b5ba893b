package com.fendalia.trinetwatch.server;

import com.fendalia.trinetwatch.station.Station;
import com.fendalia.util.LogFile;
import com.fendalia.util.UtilFns;

/**
 * <p>Title: TriNetWatch Client-Server Software</p>
 *
 * <p>Description: This class manages AddPar messages.  An object of this class
 * tracks Ack, Done, Failure, and Timeout messages from the control agents.
 * Only one object of this class will exist for a station.  It will be created
 * with the reception of an AddPar message or its methods will be called when
 * channels need to be added to the control agent.
 */

class CTA_Msg_Manager implements Runnable{

	private boolean requestThreadTermination_;
	private final Server serverObj_;
	private final Station stationObj_;
	private int ackULevel_;
	private int ackTimeout_;
	private boolean ackMsg_;
	private boolean doneMsg_;
	private boolean failureMsg_;
	private boolean timeoutMsg_;
	private boolean inProgressMsg_;
	private final Thread msgManThread_;
	private String objId_;		//used to identify a CTA_Msg_Manager object for removal from hashtable
	private String termMessage_;	//message sent by the calling program used to explain the reason
					//for termination of the thread

	public CTA_Msg_Manager(Server servObj, Station tmpStation){
		serverObj_ = servObj;
		stationObj_ = tmpStation;
		requestThreadTermination_ = false;
		ackTimeout_ = 0;
		ackULevel_ = 0;
		inProgressMsg_ = false;
		timeoutMsg_ = false;
		failureMsg_ = false;
		doneMsg_ = false;
		ackMsg_ = false;
		// The id is the creation time in whole seconds, so it only tells apart managers created in
		// different seconds.
		objId_ = Long.toString(UtilFns.getSystemTimeSec());
		//Add the station name and this object to the Server hashtable
		//This hashtable keeps track of all stations that currently have AddPar
		//messages waiting to be acknowledged.
		serverObj_.addStationCtrlThread(stationObj_.getShortName(), this);

		// This object is handed to the server before msgManThread_ is assigned. A report call made
		// through that table in the meantime can see a null thread, which is why every report
		// method checks for null.
		msgManThread_ = new Thread(this, stationObj_.getShortName());
		msgManThread_.start();
	}

	/**
	 * This method returns the name of this station associated with this object.
	 * @return The short name of the station.
	 */
	public String getStationName(){
		return stationObj_.getShortName();
	}


	/**
	 * This method returns the unique id string for this particular object.
	 * @return The id string for this object.
	 */
	public String getIdString(){
		return objId_;
	}



	/**
	 * This method is available should this object be instructed to terminate the thread
	 * while it is running.  After termination, the reason for termination will be passed
	 * to the station object's clearControlFlag method in order to inform the client
	 * as to why the usage change could not be made.
	 * @param message A message describing why this thread has been requested to terminate.
	 */
	public void terminateThread(String message){
		// The flag and termMessage_ are set before the interrupt so the woken thread already sees
		// them when it checks its flags.
		requestThreadTermination_ = true;
		// clearControlFlag always receives non-null text, even when the caller passes null.
		if(message == null) termMessage_ = "(null)";
		else termMessage_ = message;
		if (msgManThread_ != null) {
			msgManThread_.interrupt();	//if the thread is "sleeping" this will wake it up.
		}
		else {
      LogFile.getGlobalLogObj().debug("CTA_Msg_Manager.terminateThread:  No thread to interrupt.  " + stationObj_.getShortName());
    }
	}


	/**
	 * This method is available to report that the control agent has received an AddPar
	 * message.
	 * @param uLevel The uLevel received from the control agent.
	 * @param timeout The timeout value received from the control agent.
	 */
	public void reportAckMsg(int uLevel, int timeout){
		// The uLevel and timeout are stored before ackMsg_ is set and the thread is interrupted,
		// so run() reads the new ackTimeout_ once it sees the Ack.
		ackULevel_ = uLevel;
		ackTimeout_ = timeout;
		ackMsg_ = true;
		if (msgManThread_ != null) {
			msgManThread_.interrupt(); //if the thread is "sleeping" this will wake it up.
		}
		else{
      LogFile.getGlobalLogObj().debug("CTA_Msg_Manager.reportAckMsg:  No thread to interrupt.  " + stationObj_.getShortName());
    }
	}



	/**
	 * This method is available to report that the control agent's Done message has been
	 * received.
	 */
	public void reportDoneMsg(){
		doneMsg_ = true;
		if (msgManThread_ != null) {
			msgManThread_.interrupt(); //if the thread is "sleeping" this will wake it up.
		}
		else{
      LogFile.getGlobalLogObj().debug("CTA_Msg_Manager.reportDoneMsg:  No thread to interrupt.  " + stationObj_.getShortName());
    }
	}

	/**
	 * This method is available to report that the control agent's Failure message has
	 * been received.
	 */
	public void reportFailureMsg(){
		failureMsg_ = true;
		if (msgManThread_ != null) {
			msgManThread_.interrupt(); //if the thread is "sleeping" this will wake it up.
		}
		else {
      LogFile.getGlobalLogObj().debug("CTA_Msg_Manager.reportFailureMsg:  No thread to interrupt.  " + stationObj_.getShortName());
    }
	}

	/**
	 * This method is available to report that the control agent's Timeout message has
	 * been received.
	 */
	public void reportTimeoutMsg(){
		timeoutMsg_ = true;
		if (msgManThread_ != null) {
			msgManThread_.interrupt(); //if the thread is "sleeping" this will wake it up.
		}
		else {
      LogFile.getGlobalLogObj().debug("CTA_Msg_Manager.reportTimeoutMsg:  No thread to interrupt.  " + stationObj_.getShortName());
    }
	}

	/**
	 * This method is available to report that the control agent is still processing
	 * a usage change request.
	 */
	public void reportInProgressMsg(){
		inProgressMsg_ = true;
		if (msgManThread_ != null) {
			msgManThread_.interrupt(); //if the thread is "sleeping" this will wake it up.
		}
		else {
      LogFile.getGlobalLogObj().debug("CTA_Msg_Manager.reportInProgressMsg:  No thread to interrupt.  " + stationObj_.getShortName());
    }
	}

  /**
   * This method handles the communication between the server and the control
   * agents.  When an AddPar message is received, it essentially becomes an
   * "AddPar Message Object" for a particular station.
   */
  public void run() {

    LogFile.getGlobalLogObj().debug("CTA_Msg_Manager.run:  Method entered.  New thread started for station " + stationObj_.
                                    getShortName() + ".");
    // Ack wait in seconds; run() converts it to milliseconds for sleep.
    int naptime = Server.ControlAckTimeout;   //number of seconds to wait for the Ack message
    boolean finnishedWhile = false;
    long startTime = UtilFns.getSystemTimeSec();   //elapsed time is measured from here
    long totalElapsedTime = 0;
    boolean receivedInterrupt = false;

    while (finnishedWhile == false) {
      // The sleep covers only what is left of the 30 seconds, counted from startTime. Example: an
      // unexplained interrupt at 12 s gives a next sleep of 30 - 12 = 18 s.
      try {
        //This thread will wait for an Ack message from the control agent.  If this
        //is the first pass through the loop, the Ack is the initial response from the
        //control agent.  The purpose of this loop is to wait until an Ack message
        //has been received.  If an Ack message has not been received, the rest of this
        //thread will not continue.  Several boolean variables are used to track
        //incoming control messages which indicate the status of the AddPar:
        //1) Done -- successfully finished change request; 2) Failure -- the control
        //agent rejected the request; 3) Timeout -- the request has timed out;
        //4) In-progress -- the control agent reports that a request is already
        //pending and a second request cannot be accepted; 5) Terminate -- the calling
        //program has requested to terminate this thread.
        Thread.sleep((naptime - (int) totalElapsedTime) * 1000);
      }
      catch (InterruptedException ie) {
        // An interrupt is the only wake-up signal from the report methods; the flags below decide
        // what it meant.
        receivedInterrupt = true;
      }

      //If the thread hasn't been interrupted, the naptime has expired and it is time to terminate
      //the thread.  The Ack hasn't been received in time.
      if (receivedInterrupt == false) {
        // Reaching here without an interrupt means the full Ack wait ran out.
        serverObj_.deleteStationCtrlThread(stationObj_.getShortName());
        stationObj_.clearControlFlag("Unable to access the control agent for this station.");
        LogFile.getGlobalLogObj().warning("CTA_Msg_Manager.run:  ControlAckTimeout reached for station " +
                                          stationObj_.getShortName() + ".  No Ack received from Control Agent.");
        return;
      }
      else {
        // Ack is checked first, so if Ack and another message both arrived before this wake-up,
        // the Ack wins and the other flags are examined in the second loop.
        if (ackMsg_ == true) finnishedWhile = true; //an Ack message has been received.  Exit the loop.
        else {
          //The Ack message hasn't been received and another message was instead.  Since the
          //Ack is always received first, this is problematic, and there is no hope of
          //success at this point.  Manage it according to which message was received.
          if (doneMsg_ == true) {
            serverObj_.deleteStationCtrlThread(stationObj_.getShortName());
            stationObj_.clearControlFlag("Error:  Control Done message received before Control Ack message.");
            LogFile.getGlobalLogObj().warning(
                "CTA_Msg_Manager.run:  Done message received from control agent before Ack message for station " +
                stationObj_.getShortName() + ".");
            return;
          }
          else if (failureMsg_ == true) {
            serverObj_.deleteStationCtrlThread(stationObj_.getShortName());
            stationObj_.clearControlFlag("Error:  Control Failure message received before Control Ack message.");
            LogFile.getGlobalLogObj().warning(
                "CTA_Msg_Manager.run:  Failure message received from control agent before Ack message for station " +
                stationObj_.getShortName() + ".");
            return;
          }
          else if (timeoutMsg_ == true) {
            //This thread has received the Timeout message from the control agent before Ack.
            serverObj_.deleteStationCtrlThread(stationObj_.getShortName());
            stationObj_.clearControlFlag("Error:  Control Timeout message received before Control Ack message.");
            LogFile.getGlobalLogObj().warning(
                "CTA_Msg_Manager.run:  Timeout message received from control agent before Ack message for station " +
                stationObj_.getShortName() + ".");
            return;
          }
          else if (inProgressMsg_ == true) {
            serverObj_.deleteStationCtrlThread(stationObj_.getShortName());
            stationObj_.clearControlFlag("Error:  Control agent reports that a usage change request is already pending.");
            LogFile.getGlobalLogObj().warning(
                "CTA_Msg_Manager.run:  Control agent reports that a usage change request is already pending for station " +
                stationObj_.getShortName() + ".");
            return;
          }
          else if (requestThreadTermination_ == true) {
            serverObj_.deleteStationCtrlThread(stationObj_.getShortName());
            stationObj_.clearControlFlag(termMessage_);
            LogFile.getGlobalLogObj().info(
                "CTA_Msg_Manager.run:  Thread termination request received for station " +
                stationObj_.getShortName() + ".  Terminating thread.");
            return;
          }
          else receivedInterrupt = false; //the thread has been interrupted but it isn't clear why
        }
      }
      // Elapsed time is always taken from startTime, so repeated interrupts never extend the 30 s
      // window.
      totalElapsedTime = UtilFns.getSystemTimeSec() - startTime;
    }

    //At this point an AddPar Ack message has been received.  The boolean variable
    //ackMsg_ is re-initialized and the method continues.  The next message
    //from the control agent will be either Done, Timeout or Failure confirming
    //whether or not the request has been processed or not.
    ackMsg_ = false;  //re-initialize the boolean variable

    // ackMsg_ was cleared above so that in the next loop only a second Ack sets it again.
    receivedInterrupt = doneMsg_ || failureMsg_ || timeoutMsg_ || inProgressMsg_ || requestThreadTermination_;
    finnishedWhile = false;
    // Only the first sleep of the next loop uses the full ackTimeout_. Later passes subtract time
    // since startTime, which includes the Ack wait. Example: Ack at 10 s, ackTimeout_ 60, an
    // interrupt at 30 s after start gives a next sleep of 60 - 30 = 30 s.
    totalElapsedTime = 0;
    // Zero passes this check. sleep(0) then returns at once, and the request times out unless an
    // interrupt is already pending.
    if (ackTimeout_ < 0) {
      //This is a weak method of checking the validity of the control agent's reported
      //timeout length.
      serverObj_.deleteStationCtrlThread(stationObj_.getShortName());
      stationObj_.clearControlFlag("Error:  The received Acknowledge timeout value is a negative number.");
      LogFile.getGlobalLogObj().warning(
          "CTA_Msg_Manager.run:  The Ack timeout received in the Ack message from the control agent is a negative number for station " +
          stationObj_.getShortName() + ".");
      return;
    }
    else stationObj_.setControlTimeoutSec(ackTimeout_); //add it to the Station object

    // ackTimeout_ is in seconds, as reported by the control agent.
    naptime = ackTimeout_;   //naptime is the length of time this thread will wait until it quits and reports
    //a Timeout to the client.
    while (finnishedWhile == false) {
      try {
        if (receivedInterrupt == false) Thread.sleep((naptime - (int) totalElapsedTime) * 1000);
      }
      catch (InterruptedException ie) {
        receivedInterrupt = true;
      }

      //If the thread hasn't been interrupted, the naptime has expired and it is time to terminate
      //the thread.  A valid Done, Failure, or Timeout message has not been received in time.
      if (receivedInterrupt == false) {
        serverObj_.deleteStationCtrlThread(stationObj_.getShortName());
        stationObj_.clearControlFlag(
            "Error:  No confirmation response received from control agent (ackTimeout reached).");
        LogFile.getGlobalLogObj().warning(
            "CTA_Msg_Manager.run:  The timeout length specified in the Control Ack message has been exceeded with no Done, Failure, or Timeout message received from the control agent for station " +
            stationObj_.getShortName() + ".");
        return;
      }
      else {
        //the control agent should never send a second Ack message; if it does, the thread ends
        if (ackMsg_ == true) {
          stationObj_.clearControlFlag("Error:  Usage-control ack received a second time");
          LogFile.getGlobalLogObj().warning("CTA_Msg_Manager.run:  Usage-control ack received a second time for station " +
                                            stationObj_.getShortName() + ".");
          return;
        }
        else if (doneMsg_ == true) {
          serverObj_.deleteStationCtrlThread(stationObj_.getShortName());
          stationObj_.clearControlFlag("Usage-control change successful");
          LogFile.getGlobalLogObj().info("CTA_Msg_Manager.run:  Usage-control change successful for station " +
                                         stationObj_.getShortName() + ".");
          return;
        }
        else if (failureMsg_ == true) {
          serverObj_.deleteStationCtrlThread(stationObj_.getShortName());
          stationObj_.clearControlFlag("Unable to fulfill usage-control change request (control agent reports 'failure').");
          LogFile.getGlobalLogObj().warning("CTA_Msg_Manager.run:  Usage-control failure received after ack for station " +
                                            stationObj_.getShortName() + ".");
          return;
        }
        else if (timeoutMsg_ == true) {
          serverObj_.deleteStationCtrlThread(stationObj_.getShortName());
          stationObj_.clearControlFlag("Unable to fulfill usage-control change request (control agent reports 'timeout').");
          LogFile.getGlobalLogObj().warning("CTA_Msg_Manager.run:  Usage-control timeout received after ack for station " +
                                            stationObj_.getShortName() + ".");
          return;
        }
        else if (inProgressMsg_ == true) {
          serverObj_.deleteStationCtrlThread(stationObj_.getShortName());
          stationObj_.clearControlFlag("Error:  Control agent reports that a usage change request is already pending (after Ack msg).");
          LogFile.getGlobalLogObj().warning(
              "CTA_Msg_Manager.run:  Control agent reports that a usage change request is already pending for station " +
              stationObj_.getShortName() + " (after Ack msg).");
          return;
        }
        else if (requestThreadTermination_ == true) {
          serverObj_.deleteStationCtrlThread(stationObj_.getShortName());
          stationObj_.clearControlFlag(termMessage_);
          LogFile.getGlobalLogObj().warning(
              "CTA_Msg_Manager.run:  Request for thread termination received for station " +
              stationObj_.getShortName() + ".  Thread terminated.");
          return;
        }
      }
      // An interrupt matching no flag falls through to here, and the thread sleeps again for the
      // remaining time.
      receivedInterrupt = false;
      totalElapsedTime = UtilFns.getSystemTimeSec() - startTime;
    }
  }
}
