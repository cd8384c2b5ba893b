/*
 * Gives IstiThread an interruptible pause: waitForNotify sleeps, terminate's interrupt cuts the
 * sleep short, and the caller then tests isTerminated.
 */
package com.fendalia.util;

/**
 * Thread that waits between passes with {@link #waitForNotify(long)}; the
 * wait ends early when the thread is terminated.
 */
public class IstiNotifyThread extends IstiThread
{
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
    if(isTerminated())
      return;
    try
    {
      // The caught exception clears the interrupt status, so only the isTerminated check above
      // stops later waits from sleeping.
      Thread.sleep(waitTimeMs);
    }
    catch(InterruptedException ex)
    {  //interrupted by terminate; caller checks isTerminated
    }
  }
}
