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
 * Class CtaSimToS_provider is a CORBA server implementation that is used to publish
 * messages for control agent management customers via a specified CORBA event
 * channel.
 */
public class CtaSimToS_provider extends _PushSupplierImplBase
{
    private ORB orb_;
    private BOA boa_;
    private PushConsumer sConsumer_;
    private ControlAgentSim ctaObj_;

    /**
     * Construct a CtaSimToS_provider.
     * @param orb ORB for application.
     * @param boa BOA for application.
     * @param sConsumer PushConsumer for application.
     * @param ctaObj a reference to the parent agent.
     */
    CtaSimToS_provider( ORB orb, BOA boa, PushConsumer sConsumer, ControlAgentSim ctaObj )
    {
        orb_ = orb;
        boa_ = boa;
        sConsumer_ = sConsumer;
        ctaObj_ = ctaObj;
    }

    /**
     * Controls the disconnection from a push consumer.
     */
    @Override
    public void disconnect_push_supplier()
    {
        // The consumer is told to disconnect before this supplier drops its reference to it.
        sConsumer_.disconnect_push_consumer();
        sConsumer_ = null ;
    }

    /**
     * Publishes a message on the event channel to avoid repeating code.
     * @param message
     * Message string.
     */
    private void sendMessage( String message )
    {
        // Create the Any object to hold the message.
        Any any = orb_.create_any();   
        any.insert_string( message );

        // Publish the message.
        try
        {
            // Any event-channel consumer receives the message as a single string in an Any.
            sConsumer_.push( any );
            LogFile.getGlobalLogObj().info( "CtaSimToS_provider.sendMessage:  Transmitted:  " + message );
        }
        catch ( Disconnected ex )
        {
            LogFile.getGlobalLogObj().warning( "CtaSimToS_provider.sendMessage:"
             + "  No longer connected to the event channel.  " + ex.toString() );
            // A lost consumer is only logged and the BOA deactivated. The caller gets no exception
            // and carries on.
            boa_.deactivate_impl( null );
        }
        catch ( org.omg.CORBA.COMM_FAILURE ex )
        {
            // Probably lost connection to the event server.  Shutdown the application.
            // Try to end this application gracefully.
            boa_.deactivate_impl( null );
            // The BOA is deactivated and COMM_FAILURE is thrown again, so the calling request
            // thread is unwound. None of the caught exception's detail is carried over.
            throw new org.omg.CORBA.COMM_FAILURE();
        }
    }

    /**
     * Report on the request to change usage level status.
     * @param stationName the SCNL used to reference the station that is to
     * change its usage level.
     * @param msgManId the message ID used frequently to identify the request.
     * @param uLevel the usage level that the station is to change to.
     * @param timeoutLen the timeout time for the changing process.
     */
    public void sendAckMessage( String stationName, String msgManId, int uLevel, int timeoutLen )
    {
        // Fields are joined with ':' and not escaped. Station "AB.CD", id "42", agent "cta1",
        // level 2 and timeout 60 give "CTRL_RESULT:AB.CD:42:cta1:ACK:2:60". DONE, FAILURE, TIMEOUT
        // and INPROGRESS messages drop the last two fields.
        StringBuffer msg = new StringBuffer( "CTRL_RESULT:" + stationName + ":" );
        msg.append( msgManId + ":" + ctaObj_.agentName() + ":ACK:"
         + Integer.toString( uLevel ) + ":" + Integer.toString( timeoutLen ) );
        sendMessage( msg.toString() );
    }

    /**
     * Report that the request to change usage level has finished.
     * @param stationName the SCNL used to reference the station that is to
     * change its usage level.
     * @param msgManId the message ID used frequently to identify the request.
     */
    public void sendDoneMessage( String stationName, String msgManId )
    {
        StringBuffer msg = new StringBuffer( "CTRL_RESULT:" + stationName + ":" );
        msg.append( msgManId + ":" + ctaObj_.agentName() + ":DONE" );
        sendMessage( msg.toString() );
    }

    /**
     * Report that the request to change usage level has failed.
     * @param stationName the SCNL used to reference the station that is to
     * change its usage level.
     * @param msgManId the message ID used frequently to identify the request.
     */
    public void sendFailureMessage( String stationName, String msgManId )
    {
        StringBuffer msg = new StringBuffer( "CTRL_RESULT:" + stationName + ":" );
        msg.append( msgManId + ":" + ctaObj_.agentName() + ":FAILURE" );
        sendMessage( msg.toString() );
    }

    /**
     * Report that the request to change usage level has timed out.
     * @param stationName the SCNL used to reference the station that is to
     * change its usage level.
     * @param msgManId the message ID used frequently to identify the request.
     */
    public void sendTimeoutMessage( String stationName, String msgManId )
    {
        StringBuffer msg = new StringBuffer( "CTRL_RESULT:" + stationName + ":" );
        msg.append( msgManId + ":" + ctaObj_.agentName() + ":TIMEOUT" );
        sendMessage( msg.toString() );
    }

    /**
     * Report that the request to change usage level is in progress.
     * @param stationName the SCNL used to reference the station that is changing
     * its usage level.
     * @param msgManId the message ID used frequently to identify the request.
     */
    public void sendInProgressMessage( String stationName, String msgManId )
    {
        StringBuffer msg = new StringBuffer( "CTRL_RESULT:" + stationName + ":" );
        msg.append( msgManId + ":" + ctaObj_.agentName() + ":INPROGRESS" );
        sendMessage( msg.toString() );
    }
}
