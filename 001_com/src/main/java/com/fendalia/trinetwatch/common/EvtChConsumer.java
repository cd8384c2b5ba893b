package com.fendalia.trinetwatch.common;

import com.veltania.CORBA.ORB;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CosEventChannelAdmin.AlreadyConnected;
import org.omg.CosEventChannelAdmin.ConsumerAdmin;
import org.omg.CosEventChannelAdmin.EventChannel;
import org.omg.CosEventChannelAdmin.EventChannelHelper;
import org.omg.CosEventChannelAdmin.ProxyPushSupplier;
import org.omg.CosEventChannelAdmin.TypeError;
import org.omg.CosEventComm._PushConsumerImplBase;

/**
 * Class EvtChConsumer implements a CORBA Event Channel consumer to read
 * incoming messages from the Event Channel via a "push" interface.
 */
public abstract class EvtChConsumer extends _PushConsumerImplBase
{
  /** Application's ORB object. */
  final ORB orbObj;
  /** Proxy-push-supplier object from the Event Channel. */
  final ProxyPushSupplier pushSupplierObj;

  /**
   * Creates an Event Channel consumer object.
   * @param orbObj the 'ORB' object to be used.
   * @param serviceName String the CORBA service name used to resolve
   * the Event Channel.
   * @throws InvalidName if the given service name is not known.
   * @throws TypeError if the event data type is illegal.
   * @throws EvtChSetupException if an error occurrs during setup.
   * @throws AlreadyConnected if already connected to the Event Channel.
   */
  public EvtChConsumer(ORB orbObj, String serviceName)
                  throws InvalidName,EvtChSetupException,
                  AlreadyConnected,TypeError
  {
    // The ORB is kept for the life of this consumer.
    this.orbObj = orbObj;         //store application's ORB object

    //get Event Channel object:
    final org.omg.CORBA.Object cObj =
                            orbObj.resolve_initial_references(serviceName);
    final EventChannel evtChchObj;
    // narrow returns null for a null reference, so a missing channel ends in EvtChSetupException
    // rather than in a NullPointerException further on.
    if((evtChchObj = EventChannelHelper.narrow(cObj)) == null)
      throw new EvtChSetupException("Unable to narrow event channel \"" +
                                                     serviceName + "\"");
    // The short-circuit skips obtain_push_supplier when for_consumers returns null. Any null ends
    // construction with an exception, so a constructed consumer always holds a non-null proxy.
    final ConsumerAdmin consumerAdminObj;
                    //get consumer object from Event Channel:
    if((consumerAdminObj = evtChchObj.for_consumers()) == null ||
       (pushSupplierObj = consumerAdminObj.obtain_push_supplier()) == null)
      throw new EvtChSetupException("Error obtaining proxy push object for "
                               +"event channel \"" + serviceName + "\"");
    // Connecting comes last, after every lookup has succeeded. It throws AlreadyConnected or
    // TypeError, and once it returns the channel may call push before a subclass constructor has
    // finished.
    pushSupplierObj.connect_push_consumer(this);         //connect consumer
  }

  /**
   * Disconnect consumer from the Event Channel.
   */
  public void disconnectImpl()
  {
    try
    {
      // Exceptions are swallowed, so disconnecting an already-disconnected or unreachable channel
      // does nothing visible to the caller.
      pushSupplierObj.disconnect_push_supplier();   //disconnect supplier
    }
    catch(Exception ex)
    {
    }
  }

  /**
   * Callback method called when the Event Channel orders this consumer
   * to disconnect.  This method does nothing.
   */
  public void disconnect_push_consumer()
  {
  }

  /**
   * Implementation for method for receiving  a message from the Event
   * Channel.  Only String messages are handled.  If the message received
   * is successfully extracted it is passed to the "push(String msgStr)"
   * method.
   * @param  anyObj Any object containing the pushed event data.
   */
  public void push(Any anyObj)
  {
    try
    {
      // extract_string throws BAD_OPERATION when the Any does not hold a string. Such events, and
      // any exception from a push(String) override, are dropped silently.
      push(anyObj.extract_string());   //get string from Any
    }
    catch(Exception ex)
    {
    }
  }
  
  /**
   * Callback method called when a message is received from the Event Channel.
   * This default method does nothing; but can be overridden by a subclass.
   * @param msgStr String object received.
   */
  public void push(String msgStr)
  {
  }
}
