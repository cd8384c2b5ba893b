package com.fendalia.trinetwatch.common;

import com.veltania.CORBA.ORB;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CosEventChannelAdmin.AlreadyConnected;
import org.omg.CosEventChannelAdmin.EventChannel;
import org.omg.CosEventChannelAdmin.EventChannelHelper;
import org.omg.CosEventChannelAdmin.ProxyPushConsumer;
import org.omg.CosEventChannelAdmin.SupplierAdmin;
import org.omg.CosEventComm.Disconnected;

/**
 * Class EvtChSupplier provides a method of connecting to an event channel
 * service as a supplier and provides methods to publish messages onto
 * that event channel service.
 */
public class EvtChSupplier
{
  final ORB orbObj;
  /**
   * As in EvtChConsumer, this is assigned inside the setup condition, and every path that leaves
   * it unassigned throws.
   */
  final ProxyPushConsumer pushConsumerObj;

  /**
   * Constructor.
   * @param orbObj the ORB reference object.
   * @param serviceName of event channel to connect to.
   * @throws InvalidName if the service name cannot be resolved.
   * @throws EvtChSetupException if an error occurs during setup.
   * @throws AlreadyConnected if the service is already connected.
   */
  public EvtChSupplier(ORB orbObj,String serviceName) throws InvalidName,
                                    EvtChSetupException,AlreadyConnected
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
    SupplierAdmin supplierAdminObj;
           //connect to event channel as supplier
    if((supplierAdminObj=evtChchObj.for_suppliers()) == null ||
         (pushConsumerObj=supplierAdminObj.obtain_push_consumer()) == null)
    {     //error obtaining proxy push consumer object
      throw new EvtChSetupException(
                      "Error obtaining proxy push object for event channel " +
                                    "\"" + serviceName + "\"");
    }
    // A null supplier reference registers no callback object, so the channel has nothing to notify
    // if it disconnects this supplier.
    pushConsumerObj.connect_push_supplier(null);
  }

  /**
   * Disconnects the supplier from the event channel service.
   */
  public void disconnectImpl()
  {
    try
    {
      pushConsumerObj.disconnect_push_consumer();
    }
    catch(Exception ex)
    {      // ignore exception since we're finished with the pushConsumerObj
    }
  }

  /**
   * This operation will be invoked to publish a message onto the event channel.
   * @param anyObj message to be published to event channel
   * @throws Disconnected if disconnected from event channel.
   */
  public void push(Any anyObj) throws Disconnected
  {
    // Throws Disconnected once disconnectImpl() has run or the channel has dropped this proxy.
    pushConsumerObj.push(anyObj);
  }

  /**
   * This operation will be invoked to publish a message onto the event channel.
   * @param msgStr message to be published to event channel
   * @throws Disconnected if disconnected from event channel.
   */
  public void push(String msgStr) throws Disconnected
  {
    // The Any comes from this ORB and holds a plain string, which is the form
    // EvtChConsumer.push(Any) reads back with extract_string().
    Any anyObj = orbObj.create_any();  //create Any object
    anyObj.insert_string(msgStr);      //put message into Any object
    pushConsumerObj.push(anyObj);
  }
}
