package com.fendalia.trinetwatch.server;

import com.fendalia.trinetwatch.station.StationTable;
import com.fendalia.util.LogFile;
import com.fendalia.util.UtilFns;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * <p>Description: This class assists in gathering the information of all
 * the stations that the server is monitoring.  The thread sends out an
 * SP_GET_ALL request to all of the control agents and then waits for the
 * stations to respond.</p>
 *
 * <p>Stations that haven't responded are requested again individually.  If
 * all the stations are not gathered by the time the gathering timeout
 * (settable in the server parameters) is reached, the thread gives up.</p>
 */

class GatherStations implements Runnable{

	private final Server serverObj_;
	private CA2S_sp_impl spReceive_;
	private S2CA_impl spRequest_;
	/**
	 * The Enumeration can be walked only once, so run() builds its list of stations only on the
	 * first call.
	 */
	final Enumeration sNamesEnum;
	private Hashtable completeStations_;
	private final int takeANap_;
	private int gatherTimeout_;
	private boolean requestThreadTermination_;
	private final StationTable stationsTable_;


	public GatherStations(Server servObj, CA2S_sp_impl spRec, S2CA_impl spReq, Enumeration stationNamesEnum, Hashtable compStat){
		serverObj_ = servObj;
		spReceive_ = spRec;
		spRequest_ = spReq;
		takeANap_ = serverObj_.getSPNapLength();
		gatherTimeout_ = serverObj_.gatherSPTimeout();
		stationsTable_ = serverObj_.getStationsTable();
		sNamesEnum = stationNamesEnum;
		// This table is expected to be filled as static parameters arrive, and run() only reads
		// it. Its keys are the names of stations that have answered.
		completeStations_ = compStat;
		requestThreadTermination_ = false;
	}


    /**
     * This method is available should this object be instructed to terminate the thread
     * while it is running.
     */
    public void terminateThread(){
		requestThreadTermination_ = true;
	}




  public void run() {
    //get the initial time for keeping track of the timeout
    long beginTime = UtilFns.getSystemTimeSec();
    // Times are in whole seconds. A gatherTimeout_ of zero or less disables the deadline (see the
    // check below).
    long endTime = beginTime + gatherTimeout_;

    LogFile.getGlobalLogObj().info(
        "GatherStations.run:  Gathering static parameters from stations.");
    //Request all stations from the control agents.
    if (spRequest_.getAll() == false) {
      LogFile.getGlobalLogObj().error(
          "GatherStations.run:  Error submitting request SP_GET_ALL.");
      //clear local pointers
      spReceive_ = null;
      spRequest_ = null;
      completeStations_ = null;
      return;
    }

    //wait for all stations to respond.
    try {
      // takeANap_ is in seconds. An interrupt ends the wait early and the gather continues.
      Thread.sleep(takeANap_ * 1000);
    }
    catch (InterruptedException ex) {
    }

    //Loop through all of the stations and retrieve static parameters for
    //those that haven't responded yet.
    LogFile.getGlobalLogObj().debug(
        "GatherStations.run:  Nap time over after gathering all static parameters");

    //The contents of the table completeStations_ are the names of all
    //stations which have had their static parameters received.  The
    //Enumeration sNamesEnum contains the names of all stations that are
    //being monitored by this server.  Loop through both lists and see which
    //stations haven't completed.
    Object nameTmp;

    Hashtable incompleteStations = new Hashtable();

    while (sNamesEnum.hasMoreElements()) {
      if (! ((nameTmp = sNamesEnum.nextElement()) instanceof String)) {
        LogFile.getGlobalLogObj().debug(
            "GatherStations.run:  Table name is not a string.");
        continue;
      }
      if (! completeStations_.containsKey( (String) nameTmp)) {
        // The key is stored as its own value because the table is used only as a set of names.
        incompleteStations.put( (String) nameTmp, (String) nameTmp);
      }
    }

    //loop until all stations have responded
    while (incompleteStations.size() > 0) {
      //Send another SP_GET_STATION request out (for the few station that haven't
      //responded with static data).
      Enumeration e = incompleteStations.keys();
      while (e.hasMoreElements()) {
        if (! ((nameTmp = e.nextElement()) instanceof String)) {
          LogFile.getGlobalLogObj().debug(
              "GatherStations.run:  Name is not a string.");
          continue;
        }
        // A single failed SP_GET_STATION submission ends the whole gather.
        if (spRequest_.getStation( (String) nameTmp) == false) {
          LogFile.getGlobalLogObj().error(
              "GatherStations.run:  Error submitting request for SP_GET_STATION.");
          //clear local pointers
          spReceive_ = null;
          spRequest_ = null;
          completeStations_ = null;
          return;
        }
        LogFile.getGlobalLogObj().debug(
            "GatherStations.run:  Still no static parameters received for station " +
                                        (String) nameTmp);
      }

      //wait for station to respond.
      try {
        // Retry rounds wait half the initial nap. Example: takeANap_ 10 gives 10 s before the
        // first check and 5 s between retries.
        Thread.sleep(takeANap_ * 500);
      }
      catch (InterruptedException ex) {
      }

      //go through the incompleteStations hashtable and remove all stations
      //whose static parameters have been received.  completeStations_ should
      //have been updated each time a station's static_parameter update is received.
      e = incompleteStations.keys();
      // Removing the current key while walking a Hashtable key Enumeration does not throw.
      while (e.hasMoreElements()) {
        if (! ((nameTmp = e.nextElement()) instanceof String)) {
          continue;
        }
        if (completeStations_.containsKey( (String) nameTmp)) {
          incompleteStations.remove( (String) nameTmp);
        }
      }

      //Check to see if the timeout has been reached.
      if(gatherTimeout_ > 0){
        // The deadline is checked only after a full retry round, so the gather can run past
        // endTime by up to one round.
        if(UtilFns.getSystemTimeSec() > endTime){
          LogFile.getGlobalLogObj().info(
              "GatherStations.run:  The timeout for gathering static parameters has passed.  Most likely not all the stations have received their static parameters.");
          //clear local pointers
          spReceive_ = null;
          spRequest_ = null;
          completeStations_ = null;
          return;
        }
      }
      //between loops allow a thread termination request
      if(requestThreadTermination_ == true){
        LogFile.getGlobalLogObj().info("GatherStations.run:  Thread terminated.");
        //clear local pointers
        spReceive_ = null;
        spRequest_ = null;
        completeStations_ = null;
        return;
      }
    }//all stations have responded

    //clear local pointers
    spRequest_ = null;
    spReceive_ = null;
    completeStations_ = null;
  }

}
