/*
 * Defines the integer log levels, ordered from finest to none, and maps a level back to its
 * configuration name through two parallel arrays. ALL_MSGS and NO_MSGS lie far below and above the
 * real levels, so under the at-or-above rule an output set to them passes everything or nothing.
 */
package com.fendalia.util.logging;

/**
 * Base class of the loggers: the log-level values and their names.
 * A message is output when its level is at or above the output's level.
 */
public abstract class AbstractIstiLogger
{
  /** Level that passes all messages. */
  protected static final int ALL_MSGS = -999;
  /** Level of 'debug3' messages (finest). */
  protected static final int DEBUG3 = -2;
  /** Level of 'debug2' messages. */
  protected static final int DEBUG2 = -1;
  /** Level of 'debug' messages. */
  protected static final int DEBUG = 0;
  /** Level of 'info' messages. */
  protected static final int INFO = 1;
  /** Level of 'warning' messages. */
  protected static final int WARNING = 2;
  /** Level of 'error' messages. */
  protected static final int ERROR = 3;
  /** Level that passes no messages. */
  protected static final int NO_MSGS = 999;

  /** Level values, in the same order as LEVEL_NAMES. */
  protected static final int [] LEVEL_VALUES =
      { ALL_MSGS, DEBUG3, DEBUG2, DEBUG, INFO, WARNING, ERROR, NO_MSGS };
  /** Level names, as written in the configuration files. */
  protected static final String [] LEVEL_NAMES =
      { "ALL_MSGS", "DEBUG3", "DEBUG2", "DEBUG", "INFO", "WARNING", "ERROR", "NO_MSGS" };

  /**
   * Returns the name of the given level (e.g. 3 gives "ERROR").
   * @param level the level value.
   * @return the level name, or the number as a string if the value has no name.
   */
  public static String getLevelString(int level)
  {
    // Linear scan of the parallel arrays, so both must keep the same order and length; for
    // example, 3 is found at index 6, giving "ERROR".
    for(int i=0; i<LEVEL_VALUES.length; ++i)
    {
      if(LEVEL_VALUES[i] == level)
        return LEVEL_NAMES[i];
    }
    // No match gives the decimal text, for example 5 gives "5".
    return Integer.toString(level);
  }
}
