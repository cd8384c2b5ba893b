package com.fendalia.trinetwatch.controlAgentSim;

import com.fendalia.util.LogFile;
import com.veltania.CORBA.BOA;

import java.util.Vector;

import org.omg.CORBA.Any;
import org.omg.CORBA.MARSHAL;
import org.omg.CosEventComm.PushSupplier;
import org.omg.CosEventComm._PushConsumerImplBase;

/**
 * Class SToCtaSim_consumer <br>
 * Implements communication from the message router to
 * the Control Agent Simulator.
 */

public class SToCtaSim_consumer extends _PushConsumerImplBase {
  private BOA boa_;     //boa object for consumer
  private PushSupplier supplier_;     //pushSupplier for consumer
  private CtaSimToS_provider result_;    //hold a ref to the provider object for handling results
  private ControlAgentSim ctaObj_;    //we need to pass a reference to the parent object
                                 //  to new providers and the request manager

  SToCtaSim_consumer(BOA boa, PushSupplier supplier, ControlAgentSim ctaObj) {
     boa_ = boa;
     supplier_ = supplier;
     ctaObj_ = ctaObj;
     // The result provider is looked up once here and reused for every push.
     result_ = ctaObj_.getResultChan();
  }

  /**
   * Disconnect the consumer from the channel
   */
  public void disconnect_push_consumer() {
    //tell the supplier to disconnect
    supplier_.disconnect_push_supplier();
    //shutdown ourself
    boa_.deactivate_impl(null);
  }

  /**
   * Receive the push from the system
   */
  public void push(Any any) {
    // Expected form is CTRL_MSG:<station>:<manager id>:<level>; for example "CTRL_MSG:ABC:7:2"
    // gives station ABC, manager id 7 and level 2.
    try {
       //extract string from the "any" object.
       String s = any.extract_string();
       // Strings under 12 characters are dropped: the 9-character tag plus at least three more.
       LogFile.getGlobalLogObj().debug("SToCtaSim_consumer.push:  CTRL_MSG message received.");

       //make sure we got one with content
       //  we can also abort if the message is too short to contain a station name
       if ((s == null) || (s.length() < 12)) {
          LogFile.getGlobalLogObj().warning("SToCtaSim_consumer.push:  " +
                   "No string or bad message on CTRL_MSG event channel.");
          return;
       }

       //get a substring with the CTRL_MSG tag in it
       String msg = s.substring(0, 9);
       //if it's not there, log a warning and abort
       if (!msg.equals("CTRL_MSG:")) {
          LogFile.getGlobalLogObj().warning("SToCtaSim_consumer.push:  " +
                   "Hey, this message that came over the CTRL_MSG event channel " +
                   "is not acceptable.  It does not begin correctly.  " +
                   "The message is:  \"" + s + "\".");
          return;
       }

       //so far so good.  seek the first two ":" delimiters
       int sIndex1 = s.indexOf(":");
       // With the tag already checked, sIndex1 is always 8, so only the sIndex2 test can fail
       // here, when the second colon is missing.
       int sIndex2 = s.indexOf(":", sIndex1 + 1);
       //if either is not found, log a warning and error out.
       if ((sIndex1 < 1) || (sIndex2 < 1)) {
          LogFile.getGlobalLogObj().warning("SToCtaSim_consumer.push:  " +
                   "Bad message on the event channel.  " +
                   "The message is:  \"" + s + "\".");
          return;
       }

       //get a substring with the station name in it
       String stationName = s.substring(sIndex1 + 1, sIndex2);

       //seek the next ":" delimiter
       sIndex1 = s.indexOf(":", sIndex2 + 1);
       if (sIndex1 < 1) {
          LogFile.getGlobalLogObj().warning("SToCtaSim_consumer.push:  " +
                   "Bad message on the event channel.  " +
                   "The message is:  \"" + s + "\".");
          return;
       }

       //get a substring with the Message Manager ID in it
       String msgManId = s.substring(sIndex2 + 1, sIndex1);
       //get a substring with the usage level that should be sent in it
       String newUsageLevStr = s.substring(sIndex1 + 1, s.length());

       //it should be numeric with nothing behind it
       int newUsageLevInt = 0;
       try {
          // Everything after the third colon must parse as an int, so a fourth colon, spaces or
          // trailing text fail here; a leading minus sign is accepted.
          newUsageLevInt = Integer.parseInt(newUsageLevStr);
       } catch (NumberFormatException nfe) {
          LogFile.getGlobalLogObj().warning("SToCtaSim_consumer.push:  " +
                   "The usage level sent in the message is not correctly formatted.  " +
                   "The message is:  \"" + s + "\"." + stationName + "   " + newUsageLevStr);
          return;
       }

       //before passing this control request on to the request manager,
       //  we must check for control already in progress with this station
       //if it's already in progress, or if we have already accepted
       //  control of this station's control and are currently executing,
       //  don't allow execution.
       Vector curCtrlVec = ctaObj_.getCurrentControlVec();
       // A station already in the in-progress vector gets an in-progress reply for this manager id
       // instead of a second request.
       if (curCtrlVec.contains(stationName)) {
          result_.sendInProgressMessage(stationName, msgManId);
          return;
       }
       //add the station name to the station_control_inprogress vector
       curCtrlVec.add(stationName);

       //fire up a thread for this push request
       CtaSimRequestManager reqMan =
             new CtaSimRequestManager(stationName, msgManId, newUsageLevInt, ctaObj_);
       // Each accepted request runs on its own thread, so push() returns to the event channel
       // without waiting for control to finish.
       Thread reqManThread = new Thread(reqMan);
       reqManThread.start();


    } catch(MARSHAL ex) {
        //log the error, but do nothing else
        LogFile.getGlobalLogObj().debug("SToCtaSim_consumer.push:  " +
               "Unable to unmarshal dynamic parameter event channel message.");
        // MARSHAL means the Any did not hold a string; the message is dropped and only a debug
        // line is logged.
        return;
    }

  } // end push method

}
