/*
 * Adds a cooperative stop to Thread: a volatile flag that the run loop polls, combined with an
 * interrupt that ends blocking calls. A class-wide counter supplies sequence numbers for naming
 * threads.
 */
package com.fendalia.util;

/**
 * Thread with a terminate request: {@link #terminate()} sets a flag that
 * the run loop tests with {@link #isTerminated()} and interrupts the
 * thread so that a pending sleep or wait ends at once.
 */
public class IstiThread extends Thread
{
  /** Counter for {@link #nextThreadNum()}. */
  private static int threadNumCounter = 0;
  /** Set by {@link #terminate()}. */
  private volatile boolean terminateFlag = false;

  /**
   * Creates a thread.
   * @param name the thread name.
   */
  public IstiThread(String name)
  {
    super(name);
  }

  /**
   * Creates a thread that runs the given target.
   * @param target the object whose run method is called.
   * @param name the thread name.
   */
  public IstiThread(Runnable target, String name)
  {
    super(target, name);
  }

  /**
   * Returns the next number for building unique thread names (1, 2, ...).
   * @return the next thread number.
   */
  public static synchronized int nextThreadNum()
  {
    // Synchronized on the class, so concurrent callers never get the same number.
    return ++threadNumCounter;
  }

  /**
   * Requests that this thread end: sets the terminated flag and
   * interrupts the thread.
   */
  public void terminate()
  {
    // The flag is set before the interrupt, so a thread woken by the interrupt already sees
    // isTerminated as true.
    terminateFlag = true;
    interrupt();
  }

  /**
   * Tells whether {@link #terminate()} has been called.
   * @return true once termination was requested.
   */
  public boolean isTerminated()
  {
    return terminateFlag;
  }
}
