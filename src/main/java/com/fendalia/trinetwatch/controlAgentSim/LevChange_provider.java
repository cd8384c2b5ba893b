package com.fendalia.trinetwatch.controlAgentSim;

import com.fendalia.util.LogFile;
import com.veltania.CORBA.BOA;

import org.omg.CORBA.Any;
import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.ORB;
import org.omg.CosEventComm.Disconnected;
import org.omg.CosEventComm.PushConsumer;
import org.omg.CosEventComm._PushSupplierImplBase;

/**
 * Class LevChange_provider<br>
 * Implements communication from the Control Agent Simulator to the
 * Transition Log Agent.
 */
public class LevChange_provider extends _PushSupplierImplBase {
  private ORB orb_;     //orb object for the LevChange_provider
  private BOA boa_;     //boa object for the LevChange_provider
  private PushConsumer sConsumer_;    //the pushConsumer for this supplier

  /**
   * Package-private, so only classes in this package can create a provider and choose the ORB, BOA
   * and consumer it pushes to.
   */
  LevChange_provider(ORB orb, BOA boa, PushConsumer sConsumer)
  {
    orb_ = orb;
    boa_ = boa;
    sConsumer_ = sConsumer;
  }

  /**
   * Disconnect the supplier from the channel
   */
  public void disconnect_push_supplier() {
    //send request to push consumer to disconnect
    sConsumer_.disconnect_push_consumer();
    //set the supplier variable to null
    sConsumer_ = null;
  }

  /**
   * Called from the ControlAgentSim object.  Sends a usage level
   * change message to the Transition Log Agent.
   * 
   * @param stationName the name of the station that has had a control command
   *                    executed against it
   * @param uLevel usage level to which the station was set
   */
  public void sendMessage(String stationName, int uLevel)
  {
    LogFile.getGlobalLogObj().debug(
             "LevChange_provider.sendMessage:  Method entered.  " +
             "StationName = '" + stationName + "'  Usage level = '" +
             Integer.toString(uLevel) + "'");

    //construct the message.  we will have the ubiquitous USAGE_CHANGE tag for
    //starters, followed by the station name, followed by the usage level to
    //which the station has been set.
    StringBuffer msg =
        new StringBuffer("USAGE_CHANGE:" + stationName + ":");
    // Worked example: station "ABC" set to level 2 gives "USAGE_CHANGE:ABC:2".
    msg.append(Integer.toString(uLevel));

    //make an "any" object.  insert message into the "any".
    Any any = orb_.create_any();
    // The text travels as a string inside a CORBA Any, the untyped event body the push interface
    // takes.
    any.insert_string(msg.toString());

    //push to the event channel
    try {
      sConsumer_.push(any);
      LogFile.getGlobalLogObj().info(
               "LevChange_provider.sendMessage:  " + "Transmitted:  " +
               msg.toString());
    } catch (Disconnected ex) {
      LogFile.getGlobalLogObj().warning(
               "LevChange_provider.sendMessage:  " +
               "No longer connected to event channel.  " + ex.toString());
      // A lost channel is logged and this object is deactivated, but unlike COMM_FAILURE nothing
      // is thrown back to the caller.
      boa_.deactivate_impl(null);
    } catch (COMM_FAILURE ex) {
      //there was a network problem
      //deactivate this object so it can be re-made by the parent
      boa_.deactivate_impl(null);
      //rethrow the exception
      throw new COMM_FAILURE();
    }
  }
}
