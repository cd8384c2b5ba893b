/*
 * Writes a snapshot of every live thread, one line each with its state, priority and daemon flag,
 * to a private LogFile that this object creates. The constructor sets up the file and starts the
 * daemon thread. run then alternates logThreads with a sleep until isTerminated is true or the
 * sleep is interrupted. The file is closed when the loop ends, so it belongs to this thread alone.
 */
package com.fendalia.util;

import java.util.Map;
import java.util.TreeMap;

/**
 * Writes a list of the live threads of this program to its own log file
 * at a fixed interval. Logging starts when the object is created (on a
 * daemon thread) and ends with {@link #terminate()}, after which the log
 * file is closed.
 */
public class ThreadLogger extends IstiThread
{
  private final LogFile logFileObj;
  private final long intervalMs;

  /**
   * Creates the logger and starts logging.
   * @param logFileName the log file (a date is put into the name).
   * @param intervalMs the time between thread lists, in milliseconds.
   */
  public ThreadLogger(String logFileName, int intervalMs)
  {
    this(logFileName, intervalMs, 0);
  }

  /**
   * Creates the logger and starts logging.
   * @param logFileName the log file (a date is put into the name).
   * @param intervalMs the time between thread lists, in milliseconds.
   * @param maxAgeDays the maximum age for the log files, in days
   * (0 = keep all).
   */
  public ThreadLogger(String logFileName, int intervalMs, int maxAgeDays)
  {
    super("ThreadLogger");
    //all messages to the file, none to the console:
    logFileObj = new LogFile(logFileName, -999, 999, false, true);
    // Zero or a negative value leaves the LogFile's own age setting unchanged.
    if(maxAgeDays > 0)
      logFileObj.setMaxLogFileAge(maxAgeDays);
    this.intervalMs = intervalMs;
    setDaemon(true);
    start();
  }

  /**
   * Logs the thread list until terminated, then closes the log file.
   */
  public void run()
  {
    while(!isTerminated())
    {
      logThreads();
      try
      {
        Thread.sleep(intervalMs);
      }
      catch(InterruptedException ex)
      {
        break;
      }
    }
    // Reached both after termination and after an interrupt, so the file is always closed when the
    // thread ends.
    logFileObj.close();
  }

  /**
   * Writes one list of the live threads, sorted by name.
   */
  private void logThreads()
  {
    final Map<String,Thread> threadsMap = new TreeMap<>();
    for(Thread thrObj : Thread.getAllStackTraces().keySet())
      threadsMap.put(thrObj.getName() + "#" + thrObj.getId(), thrObj);
    final StringBuilder buff = new StringBuilder("Threads (" + threadsMap.size() + "):");
    for(Thread thrObj : threadsMap.values())
    {
      buff.append(UtilFns.newline).append("  \"").append(thrObj.getName()).append(
          "\" state=").append(thrObj.getState()).append(", priority=").append(
            thrObj.getPriority()).append(thrObj.isDaemon() ? ", daemon" : "");
    }
    logFileObj.info(buff.toString());
  }
}
