package com.fendalia.trinetwatch.controlAgentSim;

import com.fendalia.util.LogFile;
import com.veltania.CORBA.BOA;

import java.util.Vector;

import org.omg.CORBA.Any;
import org.omg.CORBA.MARSHAL;
import org.omg.CosEventComm.PushSupplier;
import org.omg.CosEventComm._PushConsumerImplBase;

/**
 * Class SToCtaSim_consumer processes requests
 * that were sent on the event channel.  It does this by calling
 * CtaSimRequestManager.
 * 
 */
public class SToCtaSim_consumer extends _PushConsumerImplBase
{
    /** The Basic Object Adaptor for CORBA functions */
    private BOA          boa_;         
    
    /** The CORBA supplier of structured events */
    private PushSupplier supplier_; 
    
    /** The result channel provider used to report in-progress requests */
    private CtaSimToS_provider result_;
    
    /** A pointer to my parent so I can access its data and functions */
    private ControlAgentSim ctaObj_;
    
    /**
     *  The constructor creates this consumer from parameters
     *  created in mainline.
     *  
     * @param boa the Basic Object Adaptor for CORBA functions
     * @param supplier the CORBA supplier of structured events
     * @param ctaObj an object to represent this object's parent
     */
    SToCtaSim_consumer( BOA boa, 
                        PushSupplier supplier,
                        ControlAgentSim ctaObj )
    {
    
        boa_ = boa;
        supplier_ = supplier;
        ctaObj_ = ctaObj;
        
        // The result channel is fetched once here, so the parent must have created it before this
        // consumer is built.
        result_ = ctaObj_.getResultChan();

    } // Constructor( BOA, PushSupplier, ControlAgentSim )

    
    /** 
     * This function is called when the supplier disconnects.  We need 
     * to disconnect and deactivate the implementation.
     * 
     * */
    public void disconnect_push_consumer()
    {
    
        // Tells the supplier first, then deactivates this implementation, so no further pushes
        // reach this object.
        supplier_.disconnect_push_supplier();
        boa_.deactivate_impl(null);

    } // disconnect_push_consumer()


    /** 
     * This is the function that gets called when we receive a dynamic
     * request on the event channel.  If the string passed is properly
     * formed, it is passed to the request
     *  manager.
     *     
     * @param any an Any object that should contain a String like
     * CTRL_MSG:<stationName>:<msgManagerID>:<usage level>
     */
     public void push( Any any ) 
     {
    
        try {
        
            // Throws MARSHAL if the Any does not hold a string; that case is caught at the bottom.
            String s = any.extract_string();
            CtaSimRequestManager reqMan = null;

            LogFile.getGlobalLogObj().debug("SToCtaSim_consumer.push:  " +
                    "CTRL_MSG message received.");
			
            // "CTRL_MSG:" is 9 characters, so this check also keeps substring(0,9) in range;
            // anything shorter than 12 characters is rejected.
            if ( (s == null) || (s.length() < 12) ) 
            {
               LogFile.getGlobalLogObj().warning("SToCtaSim_consumer.push:  " +
                       "No string or bad message on CTRL_MSG event channel." );
               return;
            }
                
            String msg = s.substring(0,9);
            if ( !msg.equals("CTRL_MSG:") )
            {
                LogFile.getGlobalLogObj().warning("SToCtaSim_consumer.push:  " +
                    "Hey, this message that came over the CTRL_MSG event " +
                    "channel is not acceptable.  It does not begin correctly" +
                    ".  The message is:  \"" + s + "\".");
                return;
            } // if
                    
            // Because the prefix has already matched, the first colon is always at index 8, so the
            // test below really catches a missing second colon.
            int sIndex1 = s.indexOf(":");
            int sIndex2 = s.indexOf(":", sIndex1+1);
            if ( ( sIndex1 < 1 ) || ( sIndex2 < 1 ) )
            {
                LogFile.getGlobalLogObj().warning(
                        "SToCtaSim_consumer.push:  Bad message on the " +
                        "event channel.  The message is:  \"" + s + "\".");
                return;
            } // if
            
            // stationName is the thing between sIndex1 and sIndex2
            String stationName = s.substring(sIndex1+1,sIndex2);
        
            // Empty fields are accepted; for example "CTRL_MSG::x:5" gives an empty station name.
            // Any further colons after this one end up in the level text and make the parse fail.
            sIndex1 = s.indexOf(":", sIndex2+1);
            if ( sIndex1 < 1 )
            {
                LogFile.getGlobalLogObj().warning(
                        "SToCtaSim_consumer.push:  Bad message on the " +
                        "event channel.  The message is:  \"" + s + "\".");
                return;
            } // if
            
            // msgManId is the thing between sIndex2 and sIndex1
            String msgManId = s.substring(sIndex2+1,sIndex1);
            
            // What remains is the new usage level
            String newUsageLevStr = s.substring(sIndex1+1,s.length());
            int newUsageLevInt = 0;
            try {
                // For example "CTRL_MSG:SOD:mm1:36" gives station "SOD", manager ID "mm1" and
                // level 36. A sign is accepted, but spaces cause the request to be rejected.
                newUsageLevInt = Integer.parseInt(newUsageLevStr);
            } catch (NumberFormatException nfe) {
                LogFile.getGlobalLogObj().warning(
                        "SToCtaSim_consumer.push:  The usage level sent in " +
                        "the message is not correctly formatted.  The " +
                        "message is:  \"" + s + "\"." + stationName +
                        "   " + newUsageLevStr );
                return;
            } // catch
            
            // See if this request is currently in progress.
            // The vector is used to determine if an entry corresponding
            //   to this station name is already there, implying another thread
            // is currently acting on it.  If it is not in there, then
            // add it to the vector.
            Vector curCtrlVec = ctaObj_.getCurrentControlVec();
            // The station name is the busy marker. While it remains in the shared vector, repeat
            // requests only get an in-progress reply and start no new work.
            if ( curCtrlVec.contains(stationName) )
            {
                // The requested station is currently being acted upon.
                result_.sendInProgressMessage( stationName, msgManId );
                return;
            } // if...
            else {
                curCtrlVec.add(stationName);
            } // else
                
            
            // reqMan just figures out the type of request and does it.
            reqMan = new CtaSimRequestManager(stationName,
                                              msgManId,
                                              newUsageLevInt,
                                              ctaObj_);
            // Each accepted request runs on its own thread, so push returns to the event channel
            // without waiting for the control action.
            Thread reqManThread = new Thread(reqMan);
            
            reqManThread.start();
            
        } // try
        catch (MARSHAL ex) {
            // A non-string Any is logged at debug level only and dropped; nothing is sent back on
            // the result channel.
            LogFile.getGlobalLogObj().debug(
                    "SToCtaSim_consumer.push:  Unable to unmarshal dynamic " +
                    "parameter event channel message.");
        }
        
        
    } // push()

} // Class SToCtaSim_consumer
