package com.fendalia.trinetwatch.server;

import com.fendalia.util.LogFile;
import com.fendalia.util.UtilFns;
import com.veltania.CORBA.ORB;

import org.omg.CORBA.Any;
import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CosEventComm.Disconnected;
import org.omg.CosEventComm.PushConsumer;
import org.omg.CosEventComm._PushSupplierImplBase;

/**
 * Implementation of the Server->Client station push supplier skeleton.
 */
class S2CA_impl extends _PushSupplierImplBase {
  /** The Server that is managing this push supplier. */
  private Server serverObj_;
  /** The ORB managing this push supplier. */
  private ORB orb_;
  /** The corresponding push consumer (on the client).  This is the
      variable that we use to send data to the consumer. */
  private PushConsumer caConsumer_;

  /** Constructor for the push supplier.  Saves the Server and ORB
      variables for later use.  Also saves the given corresponding
      push consumer for later use in sending messages to the client.
      Adds consumer to the keep-connection-alive agent.
      @param serverObj the server owning the event channel being used.
      @param cConsumer the corresponding push-consumer (from the client).
  */
  public S2CA_impl(Server serverObj,
                   PushConsumer cConsumer) {
    // The ORB is taken from the server's event channel, so the Any values built by the send
    // methods come from that same ORB.
    this.serverObj_ = serverObj;
    this.orb_ = serverObj.getEvtChORB();
    this.caConsumer_ = cConsumer;
    //access-connection-keep-alive agent to register object
    LogFile.getGlobalLogObj().debug("adding Push Consumer to Keep Alive agent");
    // Registration happens at construction, so every supplier built here hands its consumer and
    // ORB to the shared keep-alive instance.
    PushConsumerKeepAlive ppcka=PushConsumerKeepAlive.getInstance();
    ppcka.addConsumer(caConsumer_,orb_);
  } // end S2CA_impl() constructor.


  /**
   * Implementation of PushSupplierOperations method.  Disconnects
   * the corresponding push consumer and clears the reference to it.
   */
  public void disconnect_push_supplier() {
    // A null consumer means this supplier is already disconnected, so a second call does nothing.
    if (caConsumer_!=null) { //if push consumer handle
                             //then tell of site termination
      try {
        //disconnect consumer from push supplier
        caConsumer_.disconnect_push_consumer();
      }
      catch(Exception ex) {
        // Any failure from the remote disconnect is logged and swallowed, so the reference below
        // is still cleared.
        LogFile.getGlobalLogObj().error(
                                  "S2CA_supplier_impl.disconnect_push_supplier:  " + ex);
      }
      // From here on, getStation and getAll return false without pushing.
      caConsumer_=null;  //clear object reference
    }
  } // end disconnect_push_supplier().


  /** Sends a message to the client consumer asking for an update
      of the given station.
      @param stationName the name of the station to update.
      @return true if the message was sent; false if not.
   */
  public boolean getStation(String stationName)
    {
      LogFile.getGlobalLogObj().debug("S2CA_impl.getStation for ************* " + stationName);
      // if no consumer (disconnected)
      if(caConsumer_ == null)
	{
	  // fail
	  return false;
	}
      // alloc an Any to hold a string for the push
      Any any = orb_.create_any();
      // build the message
      // set the string in the Any
      any.insert_string("SP_GET_STATION:" + stationName);
      // The payload is the prefix followed by the name, e.g. "SP_GET_STATION:ABC". Only the three
      // exceptions below are turned into a false result; any other exception from the push reaches
      // the caller.
      try {
	// push the new data into the event channel
	caConsumer_.push(any);
      }
      catch(Disconnected ex) {
        LogFile.getGlobalLogObj().error("S2CA_supplier_impl.getStation:  Disconnected.");
        return false;
      }
      catch(COMM_FAILURE cf) {
        LogFile.getGlobalLogObj().error("S2CA_supplier_impl.getStation:  Comm Failure.");
        return false;
      }
      catch(OBJECT_NOT_EXIST one)
      {
        // This case also logs the stack trace. The consumer reference is kept, so a later call
        // will try the push again.
        LogFile.getGlobalLogObj().error("S2CA_supplier_impl.getStation:  CORBA Object Not Exist Failure.");
        LogFile.getGlobalLogObj().error(UtilFns.getStackTraceString(one));
        LogFile.getGlobalLogObj().error("continuing anyway, info not available at this time.");
	return false;
      }
      LogFile.getGlobalLogObj().debug("S2CA_supplier_impl.getStation:  Success.");      
      // succeed
      return true;
    }

  /** Sends a message to the client consumer asking to do a full
      update of all stations in all the groups that it is subscribed
      to.
      @return true if the message was sent; false if not.
   */
  public boolean getAll()
    {
      // if no consumer (disconnected)
      if(caConsumer_ == null)
	{
	  // fail
	  return false;
	}
      // alloc an Any to hold a string for the push
      Any any = orb_.create_any();
      // build the message
      // set the string in the Any
      any.insert_string("SP_GET_ALL");
      // The payload is the bare string "SP_GET_ALL". Only Disconnected and COMM_FAILURE become
      // false here; other exceptions from the push reach the caller.
      try {
	// push the new data into the event channel
	caConsumer_.push(any);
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

} // end class S2CA_impl
