package com.fendalia.trinetwatch.ruleset;

/**
 * Class Comparison is used to hold a comparison value for a station-parameter
 * status level.
 */
public class Comparison
{
  /**
   * Both fields are fixed at construction, so a Comparison never changes after it is built.
   */
  private final StatusLevelTag statusLevel;
  private final Number minValue;

  /**
   * Constructor.
   * @param statusLevel the StatusLevelTag object for this comparison.
   * @param minValue the minimum value for this comparison.
   */
  public Comparison(StatusLevelTag statusLevel, Number minValue)
  {
    this.statusLevel = statusLevel;
    this.minValue = minValue;
  }

  /**
   * Check if the given value is greater than or equal to the minimum value
   * for this object.
   * @param val the value to be checked.
   * @return true if the given value is acceptable; false otherwise.
   */
  public boolean checkMinValue(Number val)
  {
    // Casts minValue to Comparable, so val must be the same Number class; e.g. an Integer minimum
    // checked against a Double throws ClassCastException. This is true when val is greater than or
    // equal to minValue.
    return ((Comparable)minValue).compareTo(val) <= 0;
  }

  /**
   * Compare the minimum value in this object with the given value and
   * return a negative, zero, or positive integer if the minimum value is
   * less than, equal to, or greater than the given value.
   * @param obj the value to be compared with minValue.
   * @return negative, zero, or positive if the minimum value is less than,
   * equal to, or greater than the given value.
   */
  public int compareTo(Number obj)
  {
    // Same cast and same-class rule as checkMinValue. The sign is taken from minValue's side of
    // the comparison.
    return ((Comparable)minValue).compareTo(obj);
  }

  /**
   * Get the StatusLevelTag object for this comparison.
   * @return the StatusLevelTag object for this comparison.
   */
  public StatusLevelTag getStatusLevel()
  {
    return statusLevel;
  }

  /**
   * Get the minimum value for this comparison.
   * @return the minimum value for this comparison.
   */
  public Number getMinValue()
  {
    return minValue;
  }

  /**
   * Returns a string representing this comparison object.
   * @return a string representing this comparison object.
   */
  public String toString()
  {
    return new String(statusLevel + " >= " + minValue);
  }
}
