/*
 * Handles usage-level change events of the form USAGE_CHANGE:station:level by writing the level
 * into that station's "UsageLevel" dynamic parameter in the CollectionAgentSim station table.
 * Messages that cannot be unmarshalled, are too short, have the wrong prefix, have no second colon
 * or name an unknown station are dropped, some with a log entry, and leave the table unchanged.
 */
package com.fendalia.trinetwatch.collectionAgentSim;

import com.fendalia.util.LogFile;
import com.veltania.CORBA.BOA;

import org.omg.CORBA.Any;
import org.omg.CORBA.MARSHAL;
import org.omg.CosEventComm.PushSupplier;
import org.omg.CosEventComm._PushConsumerImplBase;

public class LevChange_consumer extends _PushConsumerImplBase {
  private BOA boa_;
  private PushSupplier supplier_;
  private CollectionAgentSim caObj_;

  LevChange_consumer(BOA boa, PushSupplier supplier,
                            CollectionAgentSim caObj){
    boa_ = boa;
    supplier_ = supplier;
    caObj_ = caObj;
  }

  /**
   * This method disconnects the push consumer from the push supplier.
   */
  public void disconnect_push_consumer() {
    supplier_.disconnect_push_supplier();
    boa_.deactivate_impl(null);
  }

  public void push(Any any) {
    String s = "";

    try{
      s = any.extract_string();
    }
    catch(MARSHAL ex){
      LogFile.getGlobalLogObj().debug(
                          "LevChange_consumer.push:  Unable to unmarshal " +
                          "usage level change event channel message.");
      return;
    }
    // Needs at least 16 characters: the 13-character prefix "USAGE_CHANGE:" plus 3 more, as in
    // "USAGE_CHANGE:A:1".
    if(s == null || s.length() < "USAGE_CHANGE".length() + 4){
      LogFile.getGlobalLogObj().warning(
               "LevChange_consumer.push:  No string or bad message on " +
               "usage change event channel.");
      return;
    }
    // The prefix is compared case-insensitively.
    String leadMsg = s.substring(0, "USAGE_CHANGE".length() + 1).toUpperCase();
    if(!leadMsg.equals("USAGE_CHANGE:")) {
      LogFile.getGlobalLogObj().debug(
                          "LevChange_consumer.push:  Bad message on " +
                          "LevChange event channel.");
      return;
    }

    LogFile.getGlobalLogObj().info(
                    "LevChange_consumer.push:  Level change message " +
                    "received.");

    // The first colon is the one that ends the prefix. The station name runs to the second colon
    // and the level is everything after it, so "USAGE_CHANGE:STA:4" gives "STA" and "4"; further
    // colons stay in the level, and an empty level is accepted.
    int sIndex1 = s.indexOf(":");
    int sIndex2 = s.indexOf(":", sIndex1 + 1);
    if(sIndex2 < 0) {
      LogFile.getGlobalLogObj().debug(
                          "LevChange_consumer.push:  Bad message on " +
                          "LevChange event channel.");
      return;
    }
    String sStationName = s.substring(sIndex1 + 1, sIndex2);
    String uLevel = s.substring(sIndex2 + 1);
    StationInfo tmpStation = caObj_.getStationsTable().get(sStationName);
    if(tmpStation == null) {
      // An unknown station is dropped without a log entry.
      return;
    }

    tmpStation.updateDynamicParam("UsageLevel", uLevel);
    // The two strings read the same parameter, once through the local reference and once through a
    // fresh table lookup, and are used only for the debug log.
    String tmpStr1 = tmpStation.getDynamicParam("UsageLevel").getName() + "  " +
                     tmpStation.getDynamicParam("UsageLevel").getData();
    String tmpStr2 = caObj_.getStationsTable().get(sStationName)
                     .getDynamicParam("UsageLevel").getName() + "  " +
                     caObj_.getStationsTable().get(sStationName)
                     .getDynamicParam("UsageLevel").getData();
    LogFile.getGlobalLogObj().debug(
                    "LevChange_consumer.push:  The data in the " +
                    "'updated' stationInfo object is '" + tmpStr1 + "' " +
                    "and the data in the 'original' stationInfo object " +
                    "is '" + tmpStr2 + ".");

  }
}
