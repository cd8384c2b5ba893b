package com.fendalia.trinetwatch.controlAgentSim;

import com.fendalia.util.LogFile;
import com.fendalia.util.UtilFns;

import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Class CtaSimRequestManager runs a script that changes the usage level of a
 * station and reports the result of the request.
 */
public class CtaSimRequestManager implements Runnable
{
    private String stationName_;
    private int uLevel_;
    private CtaSimToS_provider result_; // To report the control operations.
    private LevChangeUpdate levChUpdate_; // A message to put on the QDDS.
    private LevChange_provider levChange_; // An update to go to CtAs other than this one.
    private ControlAgentSim ctaObj_;
    private String msgManId_;
    private Runtime runtimeObj_;
    private Vector curCtrlVec_;

    /**
     * Construct a CtaSimRequestManager.
     * @param stationName the SCNL used to reference the station that is to
     * change its usage level.
     * @param msgManId the message ID used frequently to identify the request.
     * @param uLevel the usage level to change the station to.
     * @param ctaObj a reference to the parent agent.
     */
    public CtaSimRequestManager( String stationName, String msgManId, int uLevel, ControlAgentSim ctaObj )
    {
        stationName_ = stationName;
        msgManId_ = msgManId;
        uLevel_ = uLevel;
        ctaObj_ = ctaObj;
        result_ = ctaObj_.getResultChan();
        runtimeObj_ = ctaObj.getRuntime();
        levChUpdate_ = ctaObj_.getLevChUpdate();
        levChange_ = ctaObj_.getLevChangeChan();
        curCtrlVec_ = ctaObj_.getCurrentControlVec();
    }

    /**
     * Every path out of run removes the station from the shared current-control vector. After a
     * timeout, that happens only once the script finally exits.
     */
    public void run()
    {
        LogFile.getGlobalLogObj().debug( "CtaSimRequestManager.run:  Entered method." );

        // Get the timeout for the station level from the station table.
        Integer tmpInt = ctaObj_.getTimeout( stationName_, uLevel_ );
        // Receivers always see an ACK before the outcome, even when no timeout is known. Here a
        // 10-second ACK is followed half a second later by FAILURE.
        if ( tmpInt == null )
        {
            LogFile.getGlobalLogObj().warning( "CtaSimRequestManager.run:  The timeout for station '"
             + stationName_ + "' could not be determined, i.e. the station does not exist, the station type did not exist, or tehre was no timeout for the given level." );
            // Report an ACK with a timeout of 10 seconds.
            result_.sendAckMessage( stationName_, msgManId_, uLevel_, 10 );
            // Wait a little while and then return a FAILURE.
            try
            {
                Thread.sleep( 500 );
            }
            catch ( InterruptedException ex )
            {
            }
            result_.sendFailureMessage( stationName_, msgManId_ );
            curCtrlVec_.remove( stationName_ );
            return;
        }

        int timeout = tmpInt.intValue();
        // Times are in whole seconds. With beginTime 1000 and timeout 60, the deadline is 1060.
        long beginTime = UtilFns.getSystemTimeSec();
        // Report that we got the request, what the timeout length is, etc.
        result_.sendAckMessage( stationName_, msgManId_, uLevel_, timeout );

        // Get the path of the script that is to change the usage level.
        String pathStr = ctaObj_.getScriptPath( stationName_, uLevel_ );
        // The ACK has already been sent, so an unusable path is reported as FAILURE rather than
        // silently dropped.
        if ( pathStr.equals( "" ) )
        {
            // The script path is not good.  This request can not be completed.
            LogFile.getGlobalLogObj().warning( "CtaSimRequestManager.run:  The script path requested to change station '"
             + stationName_ + "' to level " + Integer.toString( uLevel_ ) + " is not good.  Could not complete change." );
            result_.sendFailureMessage( stationName_, msgManId_ );
            curCtrlVec_.remove( stationName_ );
            return;
        }

        // Execute the script.
        StringTokenizer pathTokens = new StringTokenizer( pathStr );
        // The path is split on whitespace, so it may carry its own arguments. The station name and
        // level are always the last two arguments. For example, "/x/set.sh -v", "AB.CD" and level
        // 2 become {"/x/set.sh", "-v", "AB.CD", "2"}.
        String[] cmdArray = new String[ pathTokens.countTokens() + 2 ];
        int cmdIdx = 0;
        while ( pathTokens.hasMoreTokens() )
        {
            cmdArray[ cmdIdx++ ] = pathTokens.nextToken();
        }
        cmdArray[ cmdIdx++ ] = stationName_;
        cmdArray[ cmdIdx ] = Integer.toString( uLevel_ );
        Process scriptProc = null;
        try
        {
            scriptProc = runtimeObj_.exec( cmdArray );
            UtilFns.drainStream( scriptProc.getInputStream() );
            UtilFns.drainStream( scriptProc.getErrorStream() );
        }
        catch ( IOException ioe )
        {
            LogFile.getGlobalLogObj().warning( "CtaSimRequestManager.run:  Error running script '"
             + pathStr + "' to change station '" + stationName_ + "' to usage level "
             + Integer.toString( uLevel_ ) + ".  IOException thrown:  " + ioe.toString() );
            result_.sendFailureMessage( stationName_, msgManId_ );
            curCtrlVec_.remove( stationName_ );
            return;
        }

        // Set up to follow the progress of the process.
        ProcessWait procWatcher = new ProcessWait( scriptProc );
        // The process is watched from its own thread, so this thread only polls and never blocks
        // on the script.
        Thread procWatcherThread = new Thread( procWatcher );
        procWatcherThread.start();

        // Wait for the script to finish or the timeout time to be reached.
        int procExitVal = -1;
        boolean done = false;
        boolean finishedOnTime = false;
        // With a deadline of 1060, the loop polls every 5 s while the time is before 1050, then
        // every second. The first check at or past 1060 counts as a timeout even if the script has
        // just finished. A timeout of about 5 s or less therefore always ends in TIMEOUT.
        long timeoutTime = beginTime + timeout;
        long sleepingTime = 5000; // Number of milliseconds to sleep between inquiries.
        do
        {
            try
            {
                Thread.sleep( sleepingTime );
            }
            catch ( InterruptedException ex )
            {
            }

            // The time is checked before the process state, so a finish seen only after the
            // deadline is not counted as on time.
            if ( UtilFns.getSystemTimeSec() < timeoutTime - 10 )
            {
                // It's more than 10 seconds to the timeout, so sleep a long time between
                // inquiries regarding whether the process is still running.
                if ( procWatcher.hasProcessFinished() )
                {
                    // The process has finished on time.
                    done = true;
                    finishedOnTime = true;
                }
                continue; // Still on time, so it's ok.
            }
            else if ( UtilFns.getSystemTimeSec() < timeoutTime )
            {
                // It's less than 10 seconds to the timeout time.  Shorten the sleeping
                // period between inquiries into the running state of the session.
                if ( procWatcher.hasProcessFinished() )
                {
                    // The process has finished on time.
                    done = true;
                    finishedOnTime = true;
                }
                sleepingTime = 1000;
                continue; // It's soon to time out, but still on time, so it's ok.
            }
            // We should hit this point only when the timeout time is reached.

            done = true;
            finishedOnTime = false;

        } while ( done == false );

        // The process stops running for one of two reasons.  It timed out, or it
        // finished.
        if ( finishedOnTime )
        {
            // See if it finished correctly.
            procExitVal = procWatcher.exitValue();
            if ( procExitVal == 0 )
            {
                // Finished correctly.
                result_.sendDoneMessage( stationName_, msgManId_ );
                levChUpdate_.reportUpdate( stationName_, uLevel_ );
                levChange_.sendMessage( stationName_, uLevel_ );
                curCtrlVec_.remove( stationName_ );
                return;
            }
            else
            {
                // The script returned a bad code; down here because value 0 is ok.
                result_.sendFailureMessage( stationName_, msgManId_ );
                LogFile.getGlobalLogObj().warning( "CtaSimRequestManager.run:  The script '" + pathStr
                 + "' did not correctly change the usage level for station '"
                 + stationName_ + "' to level " + Integer.toString( uLevel_ )
                 + ".  The exit value returned by the script was "
                 + Integer.toString( procExitVal ) + "." );
                curCtrlVec_.remove( stationName_ );
                return;
            }
        }
        else
        {
            result_.sendTimeoutMessage( stationName_, msgManId_ );
            LogFile.getGlobalLogObj().warning( "CtaSimRequestManager.run:  The script '"
             + pathStr + "' has continued beyond the specified timeout when changing station '"
             + stationName_ + "' to usage level " + Integer.toString( uLevel_ ) );

            // This thread stays alive, polling every 5 s, until the script exits. The exit sends
            // no further message; it only logs and frees the station.
            done = false;
            do
            {
                if ( done )
                {
                    return;
                }
                try
                {
                    Thread.sleep( 5000 );
                }
                catch ( InterruptedException ex )
                {
                }
                // The delay reported is now - beginTime - timeout. With beginTime 1000, timeout 60
                // and an exit at 1075, that is 15 seconds.
                if ( procWatcher.hasProcessFinished() )
                {
                    // It finally finished.  Finally.
                    LogFile.getGlobalLogObj().warning( "CtaSimRequestManager.run:  The script '"
                     + pathStr + "' who was to change station '" + stationName_
                     + "' to usage level " + Integer.toString( uLevel_ )
                     + " has finally exited with an exit value of "
                     + Integer.toString( procWatcher.exitValue() ) + ".  This script finished "
                     + Long.toString( UtilFns.getSystemTimeSec() - beginTime - timeout )
                     + " seconds after its timeout." );

                    curCtrlVec_.remove( stationName_ );
                    return;
                }
            } while ( done == false );
        }
    }
}
