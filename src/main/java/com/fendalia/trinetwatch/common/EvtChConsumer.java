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
 * Class EvtChConsumer provides a method of subscribing to an event channel
 * service and provides a method to be subclassed to respond to messages
 * received on that event channel service.
 */
public abstract class EvtChConsumer extends _PushConsumerImplBase
{
  final ORB orbObj;
  /**
   * Assigned inside the constructor's setup condition. Every path that leaves it unassigned
   * throws, which lets the field stay final.
   */
  final ProxyPushSupplier pushSupplierObj;

  /**
   * Constructor.
   * @param orbObj the ORB reference object.
   * @param serviceName of event channel to connect to.
   * @throws InvalidName if the service name cannot be resolved.
   * @throws EvtChSetupException if an error occurs during setup.
   * @throws AlreadyConnected if the service is already connected.
   * @throws TypeError if there is a type error.
   */
  public EvtChConsumer(ORB orbObj,String serviceName) throws InvalidName,
                          EvtChSetupException,AlreadyConnected,TypeError
  {
    this.orbObj = orbObj;  //save ORB object
                    //get reference to event channel
    org.omg.CORBA.Object cObj = orbObj.resolve_initial_references(serviceName);
    EventChannel evtChchObj;
               //narrow event channel reference
    if((evtChchObj=EventChannelHelper.narrow(cObj)) == null)
    {     //unable to narrow event channel reference
      throw new EvtChSetupException("Unable to narrow event channel \"" +
                                    serviceName + "\"");
    }
    ConsumerAdmin consumerAdminObj;
                       //connect to event channel as consumer
    if((consumerAdminObj=evtChchObj.for_consumers()) == null ||
         (pushSupplierObj=consumerAdminObj.obtain_push_supplier()) == null)
    {     //error obtaining proxy push supplier object
      throw new EvtChSetupException(
                       "Error obtaining proxy push object for event channel " +
                                    "\"" + serviceName + "\"");
    }
    // Registering this object is the last step, so the channel can only call push() once the proxy
    // supplier exists. AlreadyConnected and TypeError come from this call.
    pushSupplierObj.connect_push_consumer(this);
  }

  /**
   * Disconnects the consumer from the event channel service.
   */
  public void disconnectImpl()
  {
    try
    {
      pushSupplierObj.disconnect_push_supplier();
    }
    catch(Exception ex)
    {      // ignore exception since we're finished with the pushSupplierObj
    }
  }

  /**
   * This operation will be invoked by the event channel when this
   * consumer is disconnected; does nothing.
   */
  public void disconnect_push_consumer()
  {
  }

  /**
   * This operation will be invoked by the event channel when a
   * message has been pushed to the consumer.
   * @param anyObj message "pushed" to consumer
   */
  public void push(Any anyObj)
  {
    // A payload that is not a string makes extract_string() throw. That error, and any exception
    // from a subclass push(String), is swallowed, so the channel never sees a failure.
    try{ push(anyObj.extract_string()); }
    catch(Exception ex) {}  // fail silently
  }

  /**
   * Method to be subclassed to process pushed message.
   * @param msgStr message "pushed" to consumer
   */
  public void push(String msgStr)
  {
  }
}
