package com.fendalia.trinetwatch.ruleset;

/**
 * Interface IComparisonValue provides a wrapper for comparison values defined within criteria
 * sets. The values may be numeric values (int or double), or they may be text
 * values (String or Regular Expression).
 */

public interface IComparisonValue {
  /**
   * @param val a value to be matched
   * @return true if this value matches val
   */
  boolean matches (Object val);

  /**
   * @return null if this ComparisonValue does not wrap a Number object; else
   *         the Number, for use in preventing further iteration of matching ComparisonValue
   *         objects.
   */
  public Number getNumber();
  
  /**
   * @return a wrapped value of ComparisonValue
   */
  public Object getValue();
}
