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
 * Class LevChange_provider sends out messages on the 
 * CtaSimToS (CS) event channel informing outside players of the
 * individual station result of 
 * changing a group of stations to a certain usage level.  The message
 * look like this:<br>
 * USAGE_CHANGE:SOD:36<br>
 * This means the usage level setting of SOD was changed to level
 * 36.  Note that each station must be sent in a separate message, i.e., this
 * is not a batch update.
 * 
 */
public class LevChange_provider extends _PushSupplierImplBase
{
    /** The ORB for CORBA functions */
    private ORB               orb_;               
    
    /** The Basic Object Adaptor for CORBA functions */
    private BOA               boa_;               
    
    /** The CORBA consumer the messages are pushed to */
    private PushConsumer      sConsumer_; 
    
    /**
     *  Creates a new LevChange_provider.
     *  @param orb the ORB for CORBA functions
     *  @param boa the Basic Object Adaptor for CORBA functions
     * @param sConsumer the CORBA consumer the messages are pushed to
     */
    LevChange_provider( ORB orb, BOA boa, 
                        PushConsumer sConsumer )
    {
    
        orb_       = orb;
        boa_ = boa;
        sConsumer_ = sConsumer;

    } // Constructor( ORB, BOA, PushConsumer )

    
    /**
     * Clears the consumer reference after disconnecting it, so sendMessage must not be called
     * again on this object once this has run.
     */
    public void disconnect_push_supplier()
    {
    
        // Since the server is going down or the administrator has
        //    torn down the connection, we disconnect the consumer
        //    and get rid of the reference to it.
        sConsumer_.disconnect_push_consumer();
        sConsumer_ = null;


    } // disconnect_push_supplier()


    /**
     * This function sends a message on the 
     * CtaSimToS (CS) event channel sometime after the CtaSimToS channel has
     * been initialized.  It create the outgoing message.  The
     * format of the message is:  USAGE_CHANGE:<stationName>:<level>
     * @param stationName a String containing the station name to send.
     * @param uLev the usage level to send
     */
    public void sendMessage(String stationName, int uLev)
    {
    
        // Logs the raw arguments before anything is built, so a failed push still leaves a trace
        // of what was being sent.
        LogFile.getGlobalLogObj().debug(
                                   "LevChange_provider.sendMessage:  Method " +
                                   "entered.  StationName = '" + stationName +
                                   "'  Usage level = '" + 
                                   Integer.toString(uLev) + "'");


        // The format of the message I will be sending is:
        // USAGE_CHANGE:<stationName>:<level>
        StringBuffer msg = new StringBuffer("USAGE_CHANGE:" +
                                          stationName + ":");
        
        // Append the usage level
        msg.append( Integer.toString(uLev) );

        // The message goes out as a plain CORBA string; for example stationName "SOD" and uLev 36
        // give USAGE_CHANGE:SOD:36, and a negative level keeps its sign, as in
        // USAGE_CHANGE:SOD:-5.
        Any any = orb_.create_any();
        
        // Put the message on the event channel
        any.insert_string(msg.toString());
        try {
            sConsumer_.push(any);
            LogFile.getGlobalLogObj().info("LevChange_provider.sendMessage:" +
                                     "  Transmitted:  " + msg.toString());
        } catch(Disconnected d) {
            // A lost channel is logged and the implementation is deactivated; the message is
            // dropped and the caller gets no exception.
            LogFile.getGlobalLogObj().warning(
                    "LevChange_provider.sendMessage:  No longer connected to " +
                    "event channel.  " + d.toString());
            boa_.deactivate_impl(null);
        } catch(COMM_FAILURE commfail) {
            // Deactivates first, then throws a fresh COMM_FAILURE with no arguments, so the caller
            // sees the failure but not the original exception's details.
            boa_.deactivate_impl(null);
            throw new COMM_FAILURE( );
        }
        
    } // sendMessage()
   
} // Class LevChange_provider
