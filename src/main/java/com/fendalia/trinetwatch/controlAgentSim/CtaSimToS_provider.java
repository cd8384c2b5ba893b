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
 * Class CtaSimToS_provider is the channel provider class that is used to
 * supply result messages to the ToS.
 *
 */

public class CtaSimToS_provider extends _PushSupplierImplBase
{

  private ORB orb_;   // Reference to the ORB.
  private BOA boa_;  // Reference to the BOA.
  private PushConsumer sConsumer_;  // Reference to the ToS Event Channel
                                    // PushConsumer.
  private ControlAgentSim ctaObj_;  // Reference to the initiating object.

  /**
   * Creates a new CtaSimToS_provider to offer services.
   * @param orb ORB that will be used to create the message that is to be
   *            transmitted.
   * @param boa BOA used to manage the requests and action on the object
   *            reference.
   * @param sConsumer PushConsumer reference to the ToS channel.  This is
   *                  then used to push the change messages down the channel.
   * @param ctaObj ControlAgentSim Reference to the ControlAgentSim object
   *               that created this channel provider.
   */
  CtaSimToS_provider(ORB orb, BOA boa, PushConsumer sConsumer,
                    ControlAgentSim ctaObj)
  {
    orb_ = orb;
    boa_ = boa;
    sConsumer_ = sConsumer;
    ctaObj_ = ctaObj;
  }

  /**
   *  Callback method for when the supplier is no longer required by the tos.
   *  Disconnects the supplier from the consumer and sets the sConsumer_
   *  reference correspondingly.
   */
  public void disconnect_push_supplier()
  {
    // sendMessage dereferences sConsumer_, so it must not be called after this.
    sConsumer_.disconnect_push_consumer();
    sConsumer_ = null;
  }

  /**
   * Sends a message on the channel after converting it to an Any.
   * @param message String containing the information associated to the control
   *                message that is to be transmitted.  This string is
   *                expected to have all of the correct formating.
   */

  private void sendMessage(String message)
  {
    // Create the Message.
    Any any = orb_.create_any();
    // Insert the message text string.
    any.insert_string(message);
    // Disconnected is logged and swallowed, so callers are not told the message was lost.
    // COMM_FAILURE deactivates the object and then propagates.
    try
    {
      // Now just push it.
      sConsumer_.push(any);
      LogFile.getGlobalLogObj().info(
                 "CtaSimToS_provider.sendMessage:  Transmitted:  " +
                 message);
    }
    // Look for some nasty exceptions.
    catch (Disconnected ex)
    {
      LogFile.getGlobalLogObj().warning(
                  "CtaSimToS_provider.sendMessage:  No longer connected to " +
                  "the event channel.  " + ex.toString());
      // Deactivate the provider object.
      boa_.deactivate_impl(null);
    }
    catch (COMM_FAILURE ex)
    {
      // Deactivate the provider object.
      boa_.deactivate_impl(null);

      // Throw the communications failure again.
      throw new COMM_FAILURE();
    }
  }

  /**
   * Method to construct and send the Ack message to the event channel.
   * @param stationName String station name for the station that is being
   *                    processed.
   * @param msgManId String message manifest id.
   * @param uLevel int requested new usage level.
   * @param timeoutLen int The timeout value in seconds.  This value should be
   *                   in accordance with the timeout value in the CONTROL file
   *                   enter during parsing.  This value is to let the
   *                   requesting agent know how long to wait for a Done or
   *                   Failure message.
   */

  public void sendAckMessage(String stationName, String msgManId, int uLevel,
                             int timeoutLen)
  {
    // Method to acknowledge a change request.
    // CTRL_RESULT:STATION_1:msgId_1:CtaSim:ACK:2:45
    // Start with the message header.
    StringBuffer msg = new StringBuffer("CTRL_RESULT:" + stationName + ":");
    // Now add the rest of the information.
    msg.append(msgManId + ":" + ctaObj_.agentName() + ":" + "ACK:" +
               Integer.toString(uLevel) + ":" + Integer.toString(timeoutLen));
    // Every public sender goes through sendMessage, so all of them share its exception handling.
    sendMessage(msg.toString());
  }

  /**
   * Method to construct and send the Done message to the event channel.
   * @param stationName String station name for the station that is being
   *                    processed.
   * @param msgManId String message manifest id.
   */

  public void sendDoneMessage(String stationName, String msgManId)
  {
    // Method to send a done message.
    // CTRL_RESULT:STATION_1:msgId_1:CtaSim:DONE
    // Start with the message header.
    StringBuffer msg = new StringBuffer("CTRL_RESULT:" + stationName + ":");
    // Add the rest of the information.
    msg.append(msgManId + ":" + ctaObj_.agentName() + ":" + "DONE");
    // DONE is sent only when the script exited with value 0 before its timeout.
    sendMessage(msg.toString());
  }

  /**
   * Method to construct and send the Failure message to the event channel.
   * @param stationName String station name for the station that is being
   *                    processed.
   * @param msgManId String message manifest id.
   */

  public void sendFailureMessage(String stationName, String msgManId)
  {
    // Send a failure message.
    // CTRL_RESULT:STATION_1:msgId_1:CtaSim:FAILURE
    // Start with the standard message header.
    StringBuffer msg = new StringBuffer("CTRL_RESULT:" + stationName + ":");
    // Now add the remaining information to the header.
    msg.append(msgManId + ":" + ctaObj_.agentName() + ":" + "FAILURE");
    sendMessage(msg.toString());
  }

  /**
   * Method to construct and send the Timeout message to the event channel.
   * @param stationName String station name for the station that is being
   *                    processed.
   * @param msgManId String message manifest id.
   */
  public void sendTimeoutMessage(String stationName, String msgManId)
  {
    // Send the "TIMEOUT" Message.
    // CTRL_RESULT:STATION_1:msgId_1:CtaSim:TIMEOUT
    // The header.
    StringBuffer msg = new StringBuffer("CTRL_RESULT:" + stationName + ":");
    // The remaining part of the message.
    msg.append(msgManId + ":" + ctaObj_.agentName() + ":" + "TIMEOUT");
    // TIMEOUT does not stop the script. A late exit is only logged.
    sendMessage(msg.toString());
  }

  /**
   * Method to construct and send the In Progress message to the event channel.
   * @param stationName String station name for the station that is being
   *                    processed.
   * @param msgManId String message manifest id.
   */
  public void sendInProgressMessage(String stationName, String msgManId)
  {
    // Send the "INPROGRESS" Message.
    // CTRL_RESULT:STATION_1:msgId_1:CtaSim:INPROGRESS
    // The header.
    StringBuffer msg = new StringBuffer("CTRL_RESULT:" + stationName + ":");
    // The remaining part of the message.
    msg.append(msgManId + ":" + ctaObj_.agentName() + ":" + "INPROGRESS");
    sendMessage(msg.toString());
  }
}
