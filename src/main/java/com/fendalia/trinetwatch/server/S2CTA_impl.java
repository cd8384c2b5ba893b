package com.fendalia.trinetwatch.server;

import com.fendalia.util.LogFile;
import com.veltania.CORBA.ORB;

import org.omg.CORBA.Any;
import org.omg.CORBA.COMM_FAILURE;
import org.omg.CosEventComm.Disconnected;
import org.omg.CosEventComm.PushConsumer;
import org.omg.CosEventComm._PushSupplierImplBase;

/**
 * Implementation of the Server->Client control push supplier skeleton.
 */
class S2CTA_impl 
    extends _PushSupplierImplBase 
{

  /** The Server that is managing this push supplier. */
  private Server serverObj_;
  /** The ORB managing this push supplier. */
  private ORB orb_;
  /** The corresponding push consumer (on the client).  This is the
      variable that we use to send data to the consumer. */
  private PushConsumer ctaConsumer_;
  
  /** Constructor for the push supplier.  Saves the Server and ORB
      variables for later use.  Also saves the given corresponding
      push consumer for later use in sending messages to the client.
      @param servObj the server owning the event channel being used.
      @param ctaConsumer the corresponding push-consumer (from the client).
  */
  public S2CTA_impl(Server servObj, 
                    PushConsumer ctaConsumer) 
    {
      serverObj_ = servObj;
      // The ORB comes from the server's event channel, and the Any values in sendRequest are
      // created from it.
      orb_ = servObj.getEvtChORB();
      ctaConsumer_ = ctaConsumer;
      //access-connection-keep-alive agent to register object
      LogFile.getGlobalLogObj().debug("adding Push Consumer to Keep Alive agent");
      // The consumer is registered with the shared keep-alive instance as soon as the supplier is
      // built.
      PushConsumerKeepAlive ppcka=PushConsumerKeepAlive.getInstance();
      ppcka.addConsumer(ctaConsumer_,orb_);
    }
  
  /**
   * Implementation of PushSupplierOperations method.  Disconnects
   * the corresponding push consumer and clears the reference to it.
   */
  public void disconnect_push_supplier() 
    {
      try 
      {
        // Any exception from the remote call is logged and swallowed, so the field below is always
        // cleared.
        ctaConsumer_.disconnect_push_consumer();
      }
      catch(Exception ex) 
      {
        LogFile.getGlobalLogObj().error(
                              "S2CTA_impl.disconnect_push_supplier:  " + ex);
      }
      ctaConsumer_ = null;
    }



  /** Sends a control message to the update consumer asking to set the
   * usage level of a particular station to the usage level with the
   * given value.
   * @param stationName the name of the station whose usage level is
   * changing.
   * @param msgManId the ID of the client requesting the change of
   * usage level.
   * @param newLevel the new usage level for the specified station.
   * @return true if the client was notified of the request; false if
   * the client was not notified.
   */
  public boolean sendRequest(String stationName, String msgManId,
			  int newLevel)
    {
      LogFile.getGlobalLogObj().debug("S2CTA_impl.sendRequest:  Method Entered.");
      
      StringBuffer message = new StringBuffer("");
      // add the message header
      message.append("CTRL_MSG" + ":" + stationName + 
		     ":" + msgManId);
      // The level must lie within the server's lowest..highest usage level, inclusive. With a
      // range of 0..3, a request for 2 gives "CTRL_MSG:STA:id:2", while 4 is rejected.
      if ((newLevel >= serverObj_.getLowestUsageLev()) &&
	  (newLevel <= serverObj_.getHighestUsageLev())) {
	message.append(":" + Integer.toString(newLevel));
      }
      else
	{
	  LogFile.getGlobalLogObj().warning(
	   "S2CTA_impl.sendRequest:  The requested usage level (" +
	   Integer.toString(newLevel) + ") is not a valid usage level.");
	  // An out-of-range level returns false before anything is sent to the client.
	  return false;
	}

      // alloc an Any to hold a string for the push
      Any any = orb_.create_any();
      // set the string in the Any
      any.insert_string(message.toString());
      PushConsumer consumer = ctaConsumer_;
      if (consumer == null) {
        LogFile.getGlobalLogObj().error("S2CTA_impl.sendRequest:  No push consumer connected.");
        return false;
      }
      // Of the exceptions from the push, only Disconnected and COMM_FAILURE become false; others
      // reach the caller.
      try {
	// push the new data into the event channel
	consumer.push(any);
      }
      catch(Disconnected ex) {
        LogFile.getGlobalLogObj().error("S2CA_supplier_impl.getStation:  Disconnected.");
        return false;
      }
      catch(COMM_FAILURE cf) {
        LogFile.getGlobalLogObj().error("S2CA_supplier_impl.getStation:  Comm Failure.");
        return false;
      }
      // succeed
      return true;
    }  
}
