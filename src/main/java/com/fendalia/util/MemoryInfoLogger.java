/*
 * Logs the JVM heap figures from Runtime on its own daemon thread, started by the constructor.
 * Each pass writes one line to the shared LogFile and then sleeps. The loop checks isTerminated
 * between entries, and an interrupt during the sleep also ends it.
 */
package com.fendalia.util;

/**
 * Writes the JVM memory use to a log file at a fixed interval. Logging
 * starts when the object is created (on a daemon thread) and ends with
 * {@link #terminate()}; the log file is not closed here.
 */
public class MemoryInfoLogger extends IstiThread
{
  private final LogFile logFileObj;
  private final long intervalMs;

  /**
   * Creates the logger and starts logging.
   * @param logFileObj the log file to write to.
   * @param intervalSecs the time between entries, in seconds.
   */
  public MemoryInfoLogger(LogFile logFileObj, int intervalSecs)
  {
    super("MemoryInfoLogger");
    this.logFileObj = logFileObj;
    // Multiplying by 1000L makes the product a long, so large second counts cannot overflow int.
    intervalMs = intervalSecs * 1000L;
    setDaemon(true);
    start();
  }

  /**
   * Logs the memory use until terminated.
   */
  public void run()
  {
    final Runtime rtObj = Runtime.getRuntime();
    while(!isTerminated())
    {
      // Used memory is the allocated heap minus its free part, all shown in whole kilobytes.
      final long totalKb = rtObj.totalMemory() / 1024;
      final long freeKb = rtObj.freeMemory() / 1024;
      logFileObj.info("Memory (KB):  used=" + (totalKb - freeKb) + ", free=" +
              freeKb + ", total=" + totalKb + ", max=" + (rtObj.maxMemory() / 1024));
      try
      {
        Thread.sleep(intervalMs);
      }
      catch(InterruptedException ex)
      {
        break;
      }
    }
  }
}
