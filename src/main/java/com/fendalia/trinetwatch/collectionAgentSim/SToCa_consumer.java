/*
 * Dispatches requests from the static-parameter event channel to a CaToS_statp. "SP_GET_ALL" sends
 * every station and an "SP_GET_STATION" request sends one. Terminate messages are accepted without
 * action, and anything else is logged at debug level.
 */
package com.fendalia.trinetwatch.collectionAgentSim;

import com.fendalia.util.LogFile;
import com.veltania.CORBA.BOA;

import org.omg.CORBA.Any;
import org.omg.CORBA.MARSHAL;
import org.omg.CosEventComm.PushSupplier;
import org.omg.CosEventComm._PushConsumerImplBase;

class SToCa_consumer extends _PushConsumerImplBase {
  private BOA boa_;
  private PushSupplier supplier_;
  private CaToS_statp statp_;

  SToCa_consumer(BOA boa, PushSupplier supplier, CaToS_statp sp){
    boa_ = boa;
    supplier_ = supplier;
    statp_ = sp;
  }

  /**
   * This method disconnects the push consumer from the push supplier.
   */
  public void disconnect_push_consumer () {
    supplier_.disconnect_push_supplier();
    boa_.deactivate_impl(null);
  }

  public void push(Any any) {
    // Only MARSHAL is caught, so a COMM_FAILURE rethrown by CaToS_statp propagates out of push.
    try {
      String s = any.extract_string();
      int sLen;
      if (s == null || (sLen = s.length()) <= 0) {
          LogFile.getGlobalLogObj().warning(
                   "No string or bad message on static parameter event channel.");
          return;
      }
      // Exact, case-sensitive match, checked before the prefix test.
      if (s.equals("SP_GET_ALL")) {
        statp_.sendAllStations();
        return;
      }
      else if (sLen >= "SP_GET_STATION".length() &&
          s.substring(0, "SP_GET_STATION".length()).toUpperCase().equals("SP_GET_STATION")) {
          // The name is everything after the first colon, so "SP_GET_STATION:STA1" gives "STA1".
          // Without a colon indexOf returns -1 and the whole string is passed on as the name.
          int sIndex1 = s.indexOf(":");
          String sStationName = s.substring(sIndex1 + 1);
          statp_.sendStation(sStationName);
          return;
      }
      // Terminate messages are accepted without any action or log entry.
      if (s.startsWith("TERMINATE_ALL") || s.startsWith("TERMINATE_CA")) {
          return;
      }
      LogFile.getGlobalLogObj().debug(
               "Bad message on SToCa event channel.");
      return;
    }
    catch(MARSHAL ex){
      LogFile.getGlobalLogObj().debug(
               "Unable to unmarshal dynamic parameter" +
               "event channel message.");
      return;
    }
  }
}
