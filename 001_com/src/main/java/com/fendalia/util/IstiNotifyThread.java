package com.fendalia.util;

/**
 * Thread that waits between passes with {@link #waitForNotify(long)}; the
 * wait ends early when the thread is terminated.
 */
public class IstiNotifyThread extends IstiThread
{
  /** Object waited on. */
  private final Object waitLockObj = new Object();

  /**
   * Creates a thread.
   * @param name the thread name.
   */
  public IstiNotifyThread(String name)
  {
    super(name);
  }

  /**
   * Waits for the given time, or less if the thread is terminated
   * (terminate interrupts the wait). Returns at once when already
   * terminated.
   * @param waitTimeMs the maximum time to wait, in milliseconds.
   */
  public void waitForNotify(long waitTimeMs)
  {
    synchronized(waitLockObj)
    {
      if(isTerminated())
        return;
      try
      {
        waitLockObj.wait(waitTimeMs);
      }
      catch(InterruptedException ex)
      {  //interrupted by terminate; caller checks isTerminated
      }
    }
  }
}
