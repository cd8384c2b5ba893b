/*
 * Pairs a value with a time in whole seconds; toString turns that time into GMT text through
 * UtilFns.
 */
package com.fendalia.util;

/**
 * A data value with its time.
 */
public class ValueTimeBlock
{
  /** The data value (may be null). */
  public Object data;
  /** The time of the value, in seconds since 1/1/1970. */
  public long timestamp;

  /**
   * Creates a block.
   * @param data the data value (may be null).
   * @param timestamp the time of the value, in seconds since 1/1/1970.
   */
  public ValueTimeBlock(Object data, long timestamp)
  {
    this.data = data;
    this.timestamp = timestamp;
  }

  /**
   * @return the time (GMT) and the value, as "time: value".
   */
  public String toString()
  {
    // The seconds are multiplied by 1000 to give the milliseconds that timeMillisToString expects.
    return UtilFns.timeMillisToString(timestamp * 1000, true) + ": " + data;
  }
}
