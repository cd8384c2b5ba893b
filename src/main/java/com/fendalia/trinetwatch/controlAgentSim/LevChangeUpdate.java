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
 * Class LevChangeUpdate is the supplier for the channel that is used to report
 * the new usage level for a station.
 *
 */

public class LevChangeUpdate extends _PushSupplierImplBase
{

  private ORB orb_;  // Reference to the ORB.
  private BOA boa_;  // Reference to the BOA.
  private PushConsumer sConsumer_;  // Reference to the TOS Event Channel
                                    // Consumer.
  private ControlAgentSim ctaSim_;  // Reference to the initiating object.

  public LevChangeUpdate(ORB orb, BOA boa, PushConsumer sConsumer,
                         ControlAgentSim ctaSim)
  {
    // Initialize everything.
    orb_ = orb;
    boa_ = boa;
    sConsumer_ = sConsumer;
    ctaSim_ = ctaSim;
  }
  /**
   *  Callback method for when the supplier is no longer required by the tos.
   *  Disconnects the supplier from the consumer and sets the sConsumer_
   *  reference correspondingly.
   */
  public void disconnect_push_supplier()
  {
    // reportUpdate dereferences sConsumer_, so it must not be called after this.
    sConsumer_.disconnect_push_consumer();
    sConsumer_ = null;
  }

  /**
   * Example: station "STA1" at level 2 gives "DP_MSG:<agent>:STA1:1:UsageLevel=2".
   */
  public boolean reportUpdate(String stationName, int uLevel)
  {
    StringBuffer sb;
    sb = new StringBuffer("DP_MSG:" + ctaSim_.agentName() + ":" + stationName +
                          ":1:UsageLevel=" + Integer.toString(uLevel));
    Any any = orb_.create_any();
    any.insert_string(sb.toString());
    try
    {
      sConsumer_.push(any);
      LogFile.getGlobalLogObj().debug(
                  "LevChangeUpdate.reportUpdate:  Transmitted:  " +
                  sb.toString());
    }
    catch (Disconnected ex)
    {
      boa_.deactivate_impl(null);
    }
    catch (COMM_FAILURE ex)
    {
      boa_.deactivate_impl(null);
      throw new COMM_FAILURE();
    }
    // This always returns true, even after Disconnected. Only COMM_FAILURE reaches the caller, as
    // an exception.
    return true;
  }


}
