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
 * Class EvtChSupplier provides a CORBA Event Channel supplier to allow
 * sending messages to the Event Channel via a "push" interface.
 */
public class EvtChSupplier
{
  /** Application's ORB object. */
  final ORB orbObj;
  /** Proxy-push-consumer object from the Event Channel. */
  final ProxyPushConsumer pushConsumerObj;

  /**
   * Creates an Event Channel supplier object.
   * @param orbObj the 'ORB' object to be used.
   * @param serviceName String the CORBA service name used to resolve
   * the Event Channel.
   * @throws InvalidName if the given service name is not known.
   * @throws EvtChSetupException if an error occurrs during setup.
   * @throws AlreadyConnected if already connected to the Event Channel.
   */
  public EvtChSupplier(ORB orbObj, String serviceName)
                  throws InvalidName,EvtChSetupException,AlreadyConnected
  {
    this.orbObj = orbObj;         //store application's ORB object
    org.omg.CORBA.Object cObj;    //get Event Channel object:
    // resolve_initial_references throws InvalidName when the ORB has no reference under
    // serviceName.
    cObj = orbObj.resolve_initial_references(serviceName);
    EventChannel evtChchObj;
    // narrow returns null for a null reference, which is reported as a setup error here.
    if((evtChchObj = EventChannelHelper.narrow(cObj)) == null)
      throw new EvtChSetupException("Unable to narrow event channel \"" +
                                                     serviceName + "\"");
                    //get supplier object from Event Channel:
    SupplierAdmin supplierAdminObj;
    // The short-circuit skips obtain_push_consumer when for_suppliers returns null. A constructed
    // supplier always holds a non-null proxy.
    if((supplierAdminObj = evtChchObj.for_suppliers()) == null ||
       (pushConsumerObj = supplierAdminObj.obtain_push_consumer()) == null)
      throw new EvtChSetupException("Error obtaining proxy push object for "
                               +"event channel \"" + serviceName + "\"");
    // Passing null is allowed by the push model, but it leaves the channel no supplier to call
    // back when it disconnects this one.
    pushConsumerObj.connect_push_supplier(null);    //connect supplier
  }

  /**
   * Disconnect supplier from the Event Channel.
   */
  public void disconnectImpl()
  {
    try
    {
      // Exceptions are swallowed, so repeated or failed disconnects are silent.
      pushConsumerObj.disconnect_push_consumer();        //disconnect consumer
    }
    catch(Exception ex)
    {
    }
  }

  /**
   * Implementation for method for sending  a message to the Event Channel.
   * @param  anyObj Any : Any object containing the event data to be pushed.
   */
  public void push(Any anyObj)
          throws Disconnected
  {
    // Throws Disconnected once the proxy has been disconnected, for example after disconnectImpl.
    pushConsumerObj.push(anyObj);
  }

  /**
   * Implementation for method for sending a string message to the Event
   * Channel.
   * @param  str String object to be used as the event data to be pushed.
   */
  public void push(String str)
          throws Disconnected
  {
    // Each call builds a new Any from the stored ORB. EvtChConsumer reads it back with
    // extract_string.
    Any anyObj = orbObj.create_any();  //make Any object to hold event data
    anyObj.insert_string(str);      //insert string into Any object
    pushConsumerObj.push(anyObj);      //add string to Event Channel
  }
}
