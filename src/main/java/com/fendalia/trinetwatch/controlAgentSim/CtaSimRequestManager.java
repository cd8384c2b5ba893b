package com.fendalia.trinetwatch.controlAgentSim;

import com.fendalia.util.LogFile;
import com.fendalia.util.UtilFns;

import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Class CtaSimRequestManager is a thread class that is used as the controlling
 * mechanism to manage the requests to change station usage levels.  It
 * manages the communication through the channel providers, as well as,
 * controls the scripts on a separate thread.  It checks whether the scripts
 * return before the time out.
 *
 */

public class CtaSimRequestManager implements Runnable
{
  private String stationName_;  // Name of the station that is to be modified.
  private int uLevel_;          // Usage level that the station is to be
                                // changed to.
  private CtaSimToS_provider result_; // Channel provider for the result to the
                                      // original request to change the usage
                                      // level.
  private LevChangeUpdate levChUpdate_; // Channel provider for the update
                                        // message.
  private LevChange_provider levChange_; // Channel supplier that indicates
                                         // that a usage change request has
                                         // been received at the server end.
  private ControlAgentSim ctaObj_;    // Reference to the initiating object.
  private String msgManId_;           // Message manifest id.
  private Runtime runtimeObj_;        // Runtime object used for running
                                      // scripts.
  private Vector curCtrlVec_; // Vector containing the current stations that
                              // are being controlled.

  /**
   *
   * @param stationName String name of the station to be changed.
   * @param msgManId String message manifest id.
   * @param uLevel int new usage level.
   * @param ctaObj ControlAgentSim reference to the ControlAgentSim object
   *               that spawned this managing thread.
   */

  public CtaSimRequestManager(String stationName, String msgManId, int uLevel,
                              ControlAgentSim ctaObj)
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
   * Run method required by the Runnable interface that handles the
   * remainder of the work required to fulfill a station usage level change
   * request.
   */
  public void run()
  {
    // ACK is sent first, then exactly one of FAILURE, DONE or TIMEOUT. Each return path removes
    // stationName_ from curCtrlVec_.
    String pathStr;
    LogFile.getGlobalLogObj().debug(
        "CtaSimRequestManager.run:  Entered method.");

    // Get the timeout value for this station to this level.
    // This will be used to delineate the length of time a script is allowed to
    // run.

    Integer tmpInt = ctaObj_.getTimeout(stationName_, uLevel_);
    int timeout;
    if (tmpInt == null)
    {
      LogFile.getGlobalLogObj().warning(
                  "CtaSimRequestManager.run:  The timeout for station '" +
                  stationName_ + "' could not be determined, i.e. the " +
                  "station does not exist, the station type did not exist, " +
                  "or tehre was no timeout for the given level.");
      // Even with no timeout, the requester still gets an ACK, with 10 seconds, before the FAILURE
      // that follows 500 ms later.
      result_.sendAckMessage(stationName_, msgManId_, uLevel_, 10);
      try
      {
        Thread.sleep(500);
      }
      catch (InterruptedException ie)
      {
        // No problem.
      }
      result_.sendFailureMessage(stationName_, msgManId_);
      // Remove the station from curCtrlVec_.
      curCtrlVec_.remove(stationName_);
      return;
    }
    timeout = tmpInt.intValue();
    // The timeout is counted in seconds from here, just before the ACK goes out.
    long beginTime = UtilFns.getSystemTimeSec();

    // So far, so good.
    result_.sendAckMessage(stationName_, msgManId_, uLevel_, timeout);

    pathStr = ctaObj_.getScriptPath(stationName_, uLevel_);
    // An empty path means there is no script for this station and level.
    if (pathStr.equals(""))
    {
      LogFile.getGlobalLogObj().warning(
                  "CtaSimRequestManager.run:  The script path requested to " +
                  "change station '" + stationName_ + "' to level " +
                  Integer.toString(uLevel_) + " is not good.  Could not " +
                  "complete change.");
      result_.sendFailureMessage(stationName_, msgManId_);
      // Remove the station from curCtrlVec_.
      curCtrlVec_.remove(stationName_);
      return;
    }
    StringTokenizer pathTok = new StringTokenizer(pathStr);
    if (pathTok.countTokens() == 0)
      throw new IllegalArgumentException("Empty command");
    // Arguments are the whitespace-split path, then the station name, then the level. Example:
    // "/opt/lev.sh -v", "STA1", 2 gives {"/opt/lev.sh", "-v", "STA1", "2"}.
    String[] scriptCmd = new String[pathTok.countTokens() + 2];
    int cmdIdx = 0;
    while (pathTok.hasMoreTokens())
      scriptCmd[cmdIdx++] = pathTok.nextToken();
    scriptCmd[cmdIdx++] = stationName_;
    scriptCmd[cmdIdx] = Integer.toString(uLevel_);
    // Try and run the script.
    Process scriptProc = null;
    try
    {
      scriptProc = runtimeObj_.exec(scriptCmd);
      UtilFns.drainStream(scriptProc.getInputStream());
      UtilFns.drainStream(scriptProc.getErrorStream());
    }
    catch (IOException ioe)
    {
      LogFile.getGlobalLogObj().warning(
                 "CtaSimRequestManager.run:  Error running script '" + pathStr +
                 "' to change station '" + stationName_ + "' to usage level " +
                 Integer.toString(uLevel_) + ".  IOException thrown:  " +
                 ioe.toString());
      result_.sendFailureMessage(stationName_, msgManId_);
      // Remove the station from curCtrlVec_.
      curCtrlVec_.remove(stationName_);
      return;
    }
    // Spawn a thread to watch the process for death or completion.
    ProcessWait procWatcher = new ProcessWait(scriptProc);
    Thread procWatcherThread = new Thread(procWatcher);
    procWatcherThread.start();
    // Now wait until it finishes.  Be sure to check for the timeout.
    int procExitVal = -1;
    boolean done = false;
    boolean finishedOnTime = false;
    // Example: beginTime 1000 and timeout 45 give 1045. Polls run every 5 s until 1035, then every
    // 1 s.
    long timeoutTime = beginTime + (long)timeout;
    long sleepingTime = 5000L;
    // Completion is only noticed at a poll, so it can be seen up to 5 s late. A script that ends
    // after the last check before timeoutTime counts as timed out.
    while (!done)
    {
      try
      {
        Thread.sleep(sleepingTime);
      }
      catch (InterruptedException ie)
      {
        // No problem.
      }
      // Check here for 10 seconds from the timeout.
      if (UtilFns.getSystemTimeSec() < timeoutTime - 10)
      {
        // We still have more than 10 seconds, so go back to sleep.
        if (procWatcher.hasProcessFinished())
        {
          done = true;
          finishedOnTime = true;
        }
        continue;
      }

      // Only 10 seconds left.  So check.
      if (UtilFns.getSystemTimeSec() < timeoutTime)
      {
        // There is still time.
        if (procWatcher.hasProcessFinished())
        {
          done = true;
          finishedOnTime = true;
        }
        // Cut the sleep time down to 1 second.
        sleepingTime = 1000L;
        continue;
      }
      // The timeout has been reached.
      done = true;
      finishedOnTime = false;
    }
    if (finishedOnTime)
    {
      // The script finished before the timeout.
      procExitVal = procWatcher.exitValue();
      // Only an exit value of 0 counts as success.
      if (procExitVal == 0)  // 0 means success.
      {
        // Everything is perfect, report success.
        result_.sendDoneMessage(stationName_, msgManId_);
        levChUpdate_.reportUpdate(stationName_, uLevel_);
        levChange_.sendMessage(stationName_, uLevel_);
        curCtrlVec_.remove(stationName_);
        return;
      }
      else
      {
        // Oops, the script did not exit with exit value equal to zero.
        result_.sendFailureMessage(stationName_, msgManId_);
        LogFile.getGlobalLogObj().warning(
              "CtaSimRequestManager.run:  The script '" + pathStr +
              "' did not correctly change the usage level for station '" +
              stationName_ + "' to level " + Integer.toString(uLevel_) + "." +
              "  The exit value returned by the script was " +
              Integer.toString(procExitVal) + ".");
        curCtrlVec_.remove(stationName_);
        return;
      }
    }

    // If we have made it to this point in the method, then something has gone
    // wrong.  The timeout has expired.
    result_.sendTimeoutMessage(stationName_, msgManId_);
    LogFile.getGlobalLogObj().warning(
                "CtaSimRequestManager.run:  The script '" + pathStr +
                "' has continued beyond the specified timeout when changing " +
                "station '" + stationName_ + "' to usage level " +
                Integer.toString(uLevel_));

    // The request has timed out.  Keep checking for the process to finish
    // and then clean up.
    done = false;
    // The process is not destroyed on timeout. The station stays in curCtrlVec_ until the script
    // exits, however long that takes.
    while (!done)
    {
      try
      {
        Thread.sleep(5000L);
      }
      catch (InterruptedException ie)
      {
        // No problem
      }
      if (procWatcher.hasProcessFinished())
      {
        // Finally!
        LogFile.getGlobalLogObj().warning(
         "CtaSimRequestManager.run:  The script '" + pathStr +
         "' who was to change station '" + stationName_ + "' to usage level " +
         Integer.toString(uLevel_) + " has finally exited with an exit " +
         "value of " + Integer.toString(procWatcher.exitValue()) + ".  " +
         "This script finished " + Long.toString(
                                       UtilFns.getSystemTimeSec() - beginTime -
                                       (long)timeout) + " seconds after its " +
         "timeout."
                    );
        curCtrlVec_.remove(stationName_);
        return;
      }
    }
  }
}
