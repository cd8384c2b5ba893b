package com.fendalia.util;

/**
 * Checks that a configuration value lies within a range (min &lt;= value &lt;= max).
 */
public class CfgPropValidator
{
  private final Object minValueObj;
  private final Object maxValueObj;

  /**
   * Creates a range validator.
   * @param minValueObj the lowest valid value (a Number or Comparable), or null for no minimum.
   * @param maxValueObj the highest valid value (a Number or Comparable), or null for no maximum.
   */
  public CfgPropValidator(Object minValueObj, Object maxValueObj)
  {
    this.minValueObj = minValueObj;
    this.maxValueObj = maxValueObj;
  }

  /**
   * Checks a value against the range. Numbers of any type are compared by value.
   * @param valueObj the value.
   * @return true if the value is within the range.
   */
  public boolean validateValue(Object valueObj)
  {
    if(valueObj == null)
      return false;
    return (minValueObj == null || compare(minValueObj, valueObj) <= 0) &&
           (maxValueObj == null || compare(valueObj, maxValueObj) <= 0);
  }

  /** Compares two values: Numbers by value, others through Comparable. */
  @SuppressWarnings("unchecked")
  private static int compare(Object obj1, Object obj2)
  {
    if(obj1 instanceof Number && obj2 instanceof Number)
      return Double.compare(((Number)obj1).doubleValue(), ((Number)obj2).doubleValue());
    return ((Comparable)obj1).compareTo(obj2);
  }
}
