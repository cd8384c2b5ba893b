package com.fendalia.util;

/**
 * Writes the JVM memory use to a log file at a fixed interval. Logging
 * starts when the object is created (on a daemon thread) and ends with
 * {@link #terminate()}; the log file is not closed here.
 */
public class MemoryInfoLogger
{
  private final LogFile logFileObj;
  private final long intervalMs;
  private final Thread threadObj;
  private volatile boolean terminateFlag = false;

  /**
   * Creates the logger and starts logging.
   * @param logFileObj the log file to write to.
   * @param intervalSecs the time between entries, in seconds.
   */
  public MemoryInfoLogger(LogFile logFileObj, int intervalSecs)
  {
    this.logFileObj = logFileObj;
    intervalMs = intervalSecs * 1000L;
    threadObj = new Thread(this::runLogger, "MemoryInfoLogger");
    threadObj.setDaemon(true);
    threadObj.start();
  }

  /**
   * Stops the logging.
   */
  public void terminate()
  {
    terminateFlag = true;
    threadObj.interrupt();
  }

  /**
   * Logs the memory use until terminated.
   */
  private void runLogger()
  {
    final Runtime rtObj = Runtime.getRuntime();
    while(!terminateFlag)
    {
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
