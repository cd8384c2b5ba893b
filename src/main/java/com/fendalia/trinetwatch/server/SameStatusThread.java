package com.fendalia.trinetwatch.server;

import com.fendalia.util.FifoHashtable;
import com.fendalia.util.IstiThread;

import java.util.Enumeration;

/**
 * Class SameStatusThread is used to apply the "UpgradeSameStatus"
 * and "DowngradeSameStatus" threshold rule entries to station data.
 */
class SameStatusThread extends IstiThread
{
  /** Server object. */
  private final Server serverObj;
  /** Delay value in milliseconds between same-status threshold tests. */
  private final long pollDelayMS;

  /** Creates the same-status processing thread.
   * @param serverObj Server object to use for lists and flags.
   * @param pollDelayMS delay value in milliseconds between update
   * checks.
   */
  public SameStatusThread(Server serverObj, long pollDelayMS)
  {
    super("SameStatusThread-" + IstiThread.nextThreadNum());
    this.serverObj = serverObj;
    // A negative delay is clamped to zero, and the loop then polls without pausing.
    this.pollDelayMS = (pollDelayMS >= 0) ? pollDelayMS : 0;
    try
    {   //try to set thread to lower priority
      // Lowering the priority is best-effort; if setPriority throws, the thread runs at the
      // inherited priority.
      setPriority(getPriority() - 1);
    }
    catch(Exception ex)
    {
    }
  }

  /** Processes the subset same-status information until the
   * delay is interrupted or the thread-terminated flag is set.
   */
  public void run()
  {
    Object obj;
    SubsetPropInfo sPropObj;
    Enumeration e;
    final FifoHashtable subsetPropTable;
    // The table is fetched once. If it is missing at start, the thread exits at once and never
    // retries.
    if(serverObj == null ||  //no server object
       (subsetPropTable=serverObj.getSubsetPropTable()) == null)
    {     //no subset-properties table
      return;     //quit
    }
    //while thread not terminated:
    while(!isTerminated())
    {
      try
      {  //wait for poll delay:
        // The sleep comes before each pass, so the first check runs one delay after start.
        Thread.sleep(pollDelayMS);
      }
      catch(InterruptedException ex)
      {  //if interrupted then quit thread
        // An interrupt ends the thread without waiting for the terminated flag.
        return;
      }
      //for each subset table in hashtable:
      e = subsetPropTable.elements();
      while(e.hasMoreElements())
      {     //get next element in hashtable
        if((obj=e.nextElement()) instanceof SubsetPropInfo)
        {     //element is subset properties object
          sPropObj = (SubsetPropInfo)obj;
          // Only subsets whose flag is set are processed; the rest are skipped on every pass.
          if(sPropObj.getCheckSameStatusFlag())    //if needed
            sPropObj.procSameStatusGroups();       //do processing
        }
      }
    }
  }
}
