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
 * This class is in charge of posting usage level changes to the QDDS.
 */
public class LevChangeUpdate extends _PushSupplierImplBase
{
    private ORB orb_;
    private BOA boa_;
    private PushConsumer sConsumer_;
    private ControlAgentSim ctaSim_;

    /**
     * Constructs a LevChangeUpdate object.
     * @param orb to be used for publishing events.
     * @param boa to be deactivated when the connection is lost.
     * @param sConsumer to be used for pushing events.
     * @param ctaSim the parent agent.
     */
    public LevChangeUpdate( ORB orb, BOA boa, PushConsumer sConsumer,
                            ControlAgentSim ctaSim )
    {
        orb_ = orb;
        boa_ = boa;
        sConsumer_ = sConsumer;
        ctaSim_ = ctaSim;
    }

    /**
     * Controls the disconnection from a push consumer.
     */
    @Override
    public void disconnect_push_supplier()
    {
        sConsumer_.disconnect_push_consumer();
        sConsumer_ = null ;
    }

    /**
     * Method reportUpdate reports a change to the Quake Data Distribution System (QDDS).
     * @param stationName the station's SCNL.
     * @param uLevel the new usage level.
     * @return true.
     */
    public boolean reportUpdate( String stationName, int uLevel )
    {
        // Message format:  DP_MSG:[agent name]:[stationName]:1:UsageLevel=[level]
        StringBuffer sb = new StringBuffer( "DP_MSG:" + ctaSim_.agentName() + ":" + stationName
         + ":1:" + "UsageLevel=" + Integer.toString( uLevel ) );

        // Create the Any object to hold the message.
        Any any = orb_.create_any();   
        // Agent "cta1", station "AB.CD" and level 2 give "DP_MSG:cta1:AB.CD:1:UsageLevel=2".
        any.insert_string( sb.toString() );

        // Publish the message.
        try
        {
            // A lost consumer deactivates the BOA without any log entry. COMM_FAILURE deactivates
            // it and is thrown again to the caller.
            sConsumer_.push( any );
            LogFile.getGlobalLogObj().debug( "LevChangeUpdate.reportUpdate:  Transmitted:  " + sb.toString() );
        }
        catch ( Disconnected ex )
        {
            // Shutdown the application.
            boa_.deactivate_impl( null );
        }
        catch ( org.omg.CORBA.COMM_FAILURE ex )
        {
            // Probably lost connection to the event server.  Shutdown the application.
            boa_.deactivate_impl( null );
            throw new org.omg.CORBA.COMM_FAILURE();
        }

        // The result is always true. A failure shows up only as deactivation or the rethrown
        // COMM_FAILURE.
        return true;
    }
}
