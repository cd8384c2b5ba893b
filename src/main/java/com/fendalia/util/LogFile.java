/*
 * Writes log messages to the console and, when a file name is given, to an append-mode file,
 * filtering each output by its own level threshold. Every level method funnels into the
 * synchronized write. write prints to System.out, then time-stamps the message in GMT or local
 * time, appends it to the file, and flushes it. In dated mode the file name carries the day, files
 * switch after switchIntervalDays, and deleteOldLogFiles removes old dated files of the same base
 * name. A process-wide instance sits in globalLogObj, with a console-only fallback until
 * initGlobalLogObj runs.
 */
package com.fendalia.util;

import com.fendalia.util.logging.AbstractIstiLogger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.regex.Pattern;

/**
 * Log output to a file and to the console, each with its own level.
 * A message goes to an output when its level is at or above that output's
 * level (-999 passes all messages, 999 passes none).
 */
public class LogFile extends AbstractIstiLogger
{
  /**
   * With this pattern, app.log becomes app_ plus eight digits plus .log.
   */
  private static final String DATE_FNAME_PATTERN = "yyyyMMdd";
  /**
   * 86,400,000 ms; a long, so maxLogFileAgeDays * MS_PER_DAY does not overflow int.
   */
  private static final long MS_PER_DAY = 24L * 60 * 60 * 1000;

  private static LogFile globalLogObj = null;
  private static LogFile consoleDefaultObj = null;

  private final String fileName;
  private final int logFileLevel;
  private final int consoleLevel;
  private final boolean useDateInFnameFlag;
  private final ZoneId zoneId;
  private final DateTimeFormatter timeStampFormatter;
  private PrintWriter fileOut = null;
  /**
   * False after a failed open, a failed switch or close; console-only objects start true.
   */
  private boolean openFlag;
  /**
   * Day number, in zoneId, of the open file; write compares against it to decide when to switch.
   */
  private long fileDay;
  private String currentFileName = null;
  private int switchIntervalDays = 1;
  /**
   * Zero keeps dated files forever.
   */
  private int maxLogFileAgeDays = 0;

  /**
   * Creates a log object.
   * @param fileName name of the log file, or null (or "") for console output only.
   * @param logFileLevel level for the file output.
   * @param consoleLevel level for the console output.
   * @param gmtFlag true for GMT time stamps and dates, false for local time.
   * @param useDateInFnameFlag true to put the date into the file name
   * (name_yyyyMMdd.ext) and switch to a new file as the date moves on.
   */
  public LogFile(String fileName, int logFileLevel, int consoleLevel,
                 boolean gmtFlag, boolean useDateInFnameFlag)
  {
    // An empty name is treated like null, giving a console-only logger.
    this.fileName = (fileName != null && fileName.length() > 0) ? fileName : null;
    this.logFileLevel = logFileLevel;
    this.consoleLevel = consoleLevel;
    this.useDateInFnameFlag = useDateInFnameFlag;
    // The zone sets both the time stamps and the day used in dated file names.
    zoneId = gmtFlag ? ZoneOffset.UTC : ZoneId.systemDefault();
    timeStampFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS").withZone(zoneId);
    if(this.fileName != null)
      openFlag = openFile(System.currentTimeMillis());
    else
      openFlag = true;            //console only; nothing to open
  }

  /**
   * Creates a log object using local time and an undated file name.
   * @param fileName name of the log file, or null for console output only.
   * @param logFileLevel level for the file output.
   * @param consoleLevel level for the console output.
   */
  public LogFile(String fileName, int logFileLevel, int consoleLevel)
  {
    this(fileName, logFileLevel, consoleLevel, false, false);
  }

  /**
   * Creates the global log object.
   * @param fileName name of the log file, or null for console output only.
   * @param logFileLevel level for the file output.
   * @param consoleLevel level for the console output.
   * @param gmtFlag true for GMT time stamps and dates.
   * @param useDateInFnameFlag true to put the date into the file name.
   * @return the new global log object (check isOpen()).
   */
  public static synchronized LogFile initGlobalLogObj(String fileName, int logFileLevel,
            int consoleLevel, boolean gmtFlag, boolean useDateInFnameFlag)
  {
    // Replaces any earlier global object without closing it.
    return globalLogObj = new LogFile(fileName, logFileLevel, consoleLevel, gmtFlag,
                                      useDateInFnameFlag);
  }

  /**
   * Creates the global log object, using local time and an undated file name.
   * @param fileName name of the log file, or null for console output only.
   * @param logFileLevel level for the file output.
   * @param consoleLevel level for the console output.
   * @return the new global log object (check isOpen()).
   */
  public static LogFile initGlobalLogObj(String fileName, int logFileLevel, int consoleLevel)
  {
    return initGlobalLogObj(fileName, logFileLevel, consoleLevel, false, false);
  }

  /**
   * Returns the global log object; before initGlobalLogObj is called this is a
   * console-only object with console level INFO.
   * @return the global log object (never null).
   */
  public static synchronized LogFile getGlobalLogObj()
  {
    if(globalLogObj != null)
      return globalLogObj;
    if(consoleDefaultObj == null)
      consoleDefaultObj = new LogFile(null, NO_MSGS, INFO);
    return consoleDefaultObj;
  }

  /**
   * Converts a level name ("ALL_MSGS", "DEBUG3", "DEBUG2", "DEBUG", "INFO",
   * "WARNING", "ERROR", "NO_MSGS"; any case) or a number string to a level value.
   * @param str the level string.
   * @return the level value, or null if the string is not a level.
   */
  public static Integer levelStringToValue(String str)
  {
    if(str == null)
      return null;
    str = str.trim();
    // Names are tried before numbers, so a level name maps through LEVEL_VALUES and "300" is
    // parsed as an integer; surrounding spaces are trimmed first.
    for(int i=0; i<LEVEL_NAMES.length; ++i)
    {
      if(LEVEL_NAMES[i].equalsIgnoreCase(str))
        return Integer.valueOf(LEVEL_VALUES[i]);
    }
    try
    {
      return Integer.valueOf(str);
    }
    catch(NumberFormatException ex)
    {
      return null;
    }
  }

  /**
   * Returns the list of level names, for help and error messages.
   * @return the level names separated by ", ".
   */
  public static String getLevelNamesDisplayStr()
  {
    return String.join(", ", LEVEL_NAMES) + " (or a number)";
  }

  /**
   * Logs a message at DEBUG3 level (below DEBUG2).
   * @param str the message.
   */
  public void debug3(String str)
  {
    write(DEBUG3, "DEBUG3: ", str);
  }

  /**
   * Logs a message at DEBUG2 level (below DEBUG).
   * @param str the message.
   */
  public void debug2(String str)
  {
    write(DEBUG2, "DEBUG2: ", str);
  }

  /**
   * Logs a message at DEBUG level.
   * @param str the message.
   */
  public void debug(String str)
  {
    write(DEBUG, "DEBUG: ", str);
  }

  /**
   * Logs a message at INFO level.
   * @param str the message.
   */
  public void info(String str)
  {
    write(INFO, "INFO: ", str);
  }

  /**
   * Logs a message at WARNING level.
   * @param str the message.
   */
  public void warning(String str)
  {
    write(WARNING, "WARNING: ", str);
  }

  /**
   * Logs a message at ERROR level.
   * @param str the message.
   */
  public void error(String str)
  {
    write(ERROR, "ERROR: ", str);
  }

  /**
   * Logs a message and the stack trace of a throwable at ERROR level.
   * @param str the message.
   * @param throwObj the throwable.
   */
  public void error(String str, Throwable throwObj)
  {
    // Message and stack trace form one string, so the file gets one time stamp for both.
    write(ERROR, "ERROR: ", str + UtilFns.newline + UtilFns.getStackTraceString(throwObj));
  }

  /**
   * @return the console level.
   */
  public int getConsoleLevel()
  {
    return consoleLevel;
  }

  /**
   * Tells whether the log object is usable: false if its file could not be
   * opened or it was closed.
   * @return true if open.
   */
  public synchronized boolean isOpen()
  {
    return openFlag;
  }

  /**
   * Closes the log file. Console output goes on.
   */
  public synchronized void close()
  {
    if(fileOut != null)
    {
      fileOut.close();
      fileOut = null;
    }
    // With fileOut null, write skips the file, but console output continues.
    openFlag = false;
  }

  /**
   * Sets the number of days after which a dated log file is replaced by a
   * new one (default 1).
   * @param days the switch interval in days.
   */
  public synchronized void setLogFileSwitchIntervalDays(int days)
  {
    // Zero or negative falls back to 1.
    switchIntervalDays = (days > 0) ? days : 1;
  }

  /**
   * Sets the maximum age of dated log files of this name; older ones are
   * deleted now and whenever the file is switched.
   * @param days maximum age in days, 0 = keep forever.
   */
  public synchronized void setMaxLogFileAge(int days)
  {
    maxLogFileAgeDays = days;
    // Purges at once, but only dated loggers with a file name delete anything.
    deleteOldLogFiles(System.currentTimeMillis());
  }

  /** Writes a message to the outputs whose level it reaches. */
  private synchronized void write(int level, String prefix, String str)
  {
    // Console lines carry the prefix but no time stamp.
    if(level >= consoleLevel)
      System.out.println(prefix + str);
    if(fileOut != null && level >= logFileLevel)
    {
      final long timeMs = System.currentTimeMillis();
      // With switchIntervalDays 3 and a file opened on day 100, the first message on day 103 or
      // later opens a file named for that day.
      if(useDateInFnameFlag && toDay(timeMs) >= fileDay + switchIntervalDays)
      {  //time to switch to a new dated file
        fileOut.close();
        fileOut = null;
        // If the new file fails to open, fileOut stays null, so file output stops and isOpen turns
        // false.
        if(!openFile(timeMs))
        {
          openFlag = false;
          return;
        }
        deleteOldLogFiles(timeMs);
      }
      fileOut.println(timeStampFormatter.format(Instant.ofEpochMilli(timeMs)) + " " +
                                                                          prefix + str);
      // Flushed every line, so the file is current even if the process ends abruptly.
      fileOut.flush();
    }
  }

  /** Opens (appends to) the log file for the given time; returns false on error. */
  private boolean openFile(long timeMs)
  {
    // fileDay is the open day itself, so intervals count from when each file was opened.
    fileDay = toDay(timeMs);
    currentFileName = useDateInFnameFlag ? datedFileName(LocalDate.ofEpochDay(fileDay)) :
                                                                              fileName;
    try
    {
      // The absolute path gives a bare name its working directory as parent; mkdirs creates any
      // missing directories.
      final File parentObj = new File(currentFileName).getAbsoluteFile().getParentFile();
      if(parentObj != null)
        parentObj.mkdirs();
      // Append mode, so a restart on the same day continues the same file.
      fileOut = new PrintWriter(new BufferedWriter(new FileWriter(currentFileName, true)));
      return true;
    }
    catch(IOException ex)
    {
      System.err.println("Unable to open log file \"" + currentFileName + "\":  " + ex);
      fileOut = null;
      return false;
    }
  }

  /** Returns the day number (days since 1970-01-01) of the given time. */
  private long toDay(long timeMs)
  {
    return LocalDate.ofInstant(Instant.ofEpochMilli(timeMs), zoneId).toEpochDay();
  }

  /** Returns the file name with "_yyyyMMdd" put before the extension. */
  private String datedFileName(LocalDate date)
  {
    final File fileObj = new File(fileName);
    final String [] parts = splitName(fileObj.getName());
    final String nameStr = parts[0] + "_" +
                   date.format(DateTimeFormatter.ofPattern(DATE_FNAME_PATTERN)) + parts[1];
    // Keeps the directory part: logs/app.log becomes logs/app_ plus the date plus .log.
    return (fileObj.getParent() != null) ? new File(fileObj.getParent(), nameStr).getPath() :
                                                                                   nameStr;
  }

  /** Splits a file name into base and extension (with its '.'). */
  private static String [] splitName(String nameStr)
  {
    final int pos = nameStr.lastIndexOf('.');
    // pos > 0, so a name such as ".log" is all base with no extension.
    return (pos > 0) ? new String [] { nameStr.substring(0, pos), nameStr.substring(pos) } :
                       new String [] { nameStr, "" };
  }

  /** Deletes dated log files of this name last changed more than the maximum age ago. */
  private void deleteOldLogFiles(long timeMs)
  {
    if(maxLogFileAgeDays <= 0 || !useDateInFnameFlag || fileName == null)
      return;
    final File fileObj = new File(fileName).getAbsoluteFile();
    final File dirObj = fileObj.getParentFile();
    final String [] parts = splitName(fileObj.getName());
    // Quoting makes dots in the name literal; only base_ plus eight digits plus extension matches.
    final Pattern namePattern = Pattern.compile(Pattern.quote(parts[0]) + "_\\d{8}" +
                                                Pattern.quote(parts[1]));
    final File [] filesArr;
    if(dirObj == null || (filesArr = dirObj.listFiles()) == null)
      return;
    // The file in use is never deleted, however old.
    final File currentObj = new File(currentFileName).getAbsoluteFile();
    // Age comes from the last-modified time, not the date in the name: with 7 days, files
    // untouched for over 7 × 86,400,000 ms go.
    final long oldestMs = timeMs - maxLogFileAgeDays * MS_PER_DAY;
    for(File f : filesArr)
    {
      if(f.isFile() && namePattern.matcher(f.getName()).matches() && !f.equals(currentObj) &&
                                                              f.lastModified() < oldestMs)
      {
        // The result is ignored; a file that stays is tried again at the next purge.
        f.delete();
      }
    }
  }
}
