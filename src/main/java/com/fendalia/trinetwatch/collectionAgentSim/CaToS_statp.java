/*
 * Sends a station's static parameters as an SP_MSG string to the event-channel consumer, either
 * for one named station or for every key of the CollectionAgentSim station table. A station is
 * looked up by name, its StationStaticParam entries are joined into a counted list, and the string
 * is pushed. A send that is not ended by a communication failure also marks the station so that
 * CaToS_dynp sends its dynamic parameters next.
 */
package com.fendalia.trinetwatch.collectionAgentSim;

import com.fendalia.util.LogFile;
import com.veltania.CORBA.BOA;

import java.util.Enumeration;

import org.omg.CORBA.Any;
import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.ORB;
import org.omg.CosEventComm.Disconnected;
import org.omg.CosEventComm.PushConsumer;
import org.omg.CosEventComm._PushSupplierImplBase;

class CaToS_statp extends _PushSupplierImplBase{
  private ORB orb_;
  private BOA boa_;
  private PushConsumer sConsumer_;
  private CollectionAgentSim caSim_;

  public CaToS_statp(ORB orb, BOA boa, PushConsumer sConsumer,
                                        CollectionAgentSim caSim){
    orb_ = orb;
    boa_ = boa;
    sConsumer_ = sConsumer;
    caSim_ = caSim;
  }

  /**
   * This method disconnects the static parameter push consumer from the push supplier.
   */
  public void disconnect_push_supplier () {
    sConsumer_.disconnect_push_consumer();
    sConsumer_ = null;
  }

  /**
   * Keys that are not Strings are skipped and a failed station is only logged, so the method
   * returns true whenever it returns. A COMM_FAILURE thrown by sendStation propagates and stops
   * the remaining stations.
   */
  public boolean sendAllStations() {
    Enumeration stationNamesEnum =
                                  caSim_.getStationsTable().getKeys();
    Object stationNameObj;
    while(stationNamesEnum.hasMoreElements())
    {
      if((stationNameObj=stationNamesEnum.nextElement())
                                              instanceof String)
      {
        final String stationName = (String)stationNameObj;
        if(!sendStation(stationName))
        {  // problem sending for named station
          LogFile.getGlobalLogObj().warning(
                    "CaToS_statp.sendAllStations:  The static parameters " +
                    "for station \"" + stationName + "\" were not sent.");
        }
      }
    }
    return true;
  }

  public boolean sendStation(String stationName) {
    // Null or empty names are rejected before the table lookup.
    if(stationName == null || stationName.equals("")) {
      LogFile.getGlobalLogObj().warning(
                    "CaToS_statp.sendStation:  Nothing in station " +
                    "name string.");
      return false;
    }

     StationInfo station =
                                 caSim_.getStationsTable().get(stationName);
     if(station == null) {
       LogFile.getGlobalLogObj().warning(
                    "CaToS_statp.sendStation:  Station name \""
                    + stationName + "\" not a valid station name.  No "
                    + "station object associated with this name.");
          return false;
     }

    // Format is SP_MSG:agent:station:count:entries; unlike DP_MSG, the agent name is not quoted.
    StringBuffer msg = new StringBuffer("SP_MSG" + ":" + caSim_.agentName() +
                                      ":" + stationName + ":");
    StringBuffer tmpSb = new StringBuffer("");
    int i=0;
    Object obj;
    Enumeration statParamsEnum = station.getStaticParamsEnum();
    while(statParamsEnum.hasMoreElements()) {
      if((obj=statParamsEnum.nextElement()) instanceof StationStaticParam) {
        StationStaticParam ssp = (StationStaticParam)obj;
        // Each entry gets a trailing ';' that is removed below, so a=1 and b=2 give "2:a=1;b=2"
        // and a station with no parameters gives "0:".
        tmpSb.append(ssp.getName() + "=" + ssp.getData() + ";");
        ++i;
      }
      else {
        // Unexpected objects are logged and not counted.
        LogFile.getGlobalLogObj().warning(
                    "CaToS_statp.sendStation:  An unexpected object has " +
                    "been found in the static params for station " +
                    stationName + ".");
      }
    }
    if(tmpSb.length() > 0)      // remove trailing ';' separator
      tmpSb.deleteCharAt(tmpSb.length() - 1);
    msg.append(Integer.toString(i) + ":" + tmpSb.toString());
    Any any = orb_.create_any();
    any.insert_string(msg.toString());

    try {
      sConsumer_.push(any);
    }
    catch(Disconnected ex) {
      // If the consumer is disconnected, the implementation is deactivated, but the method still
      // goes on to set the flag and return true.
      boa_.deactivate_impl(null);
    }
    catch(COMM_FAILURE ex) {
      // Rethrowing here means the flag below is not set for this station.
      boa_.deactivate_impl(null);
      throw new COMM_FAILURE();
    }
    // Set the flag so the push dynamic parameters thread sends the
    // dynamic parameters for this station on its next cycle. The flag
    // is set back to false by that thread once it has sent them.
    station.sendDPsFlag = true;

    return true;
  }
}
