package com.fendalia.trinetwatch.ruleset;

/**
 * Class Comparison holds a data-value and a status-tag.
 */

public class Comparison {
  private final StatusLevelTag statusLevel;
  private final IComparisonValue value;

  /**
   * Construct a comparison object with a status-tag and a data-value.
   * @param statusLevel
   * @param value
   */
  public Comparison(StatusLevelTag statusLevel, Object value) {
    this.statusLevel = statusLevel;
    // valueOf passes an IComparisonValue through unchanged and gives null when the value is
    // neither a string nor a Comparable, so value can be null.
    this.value = ComparisonValue.valueOf(value);
  }

  /**
   * @return StatusLevelTag
   */
  public StatusLevelTag getStatusLevel() {
    return statusLevel;
  }
  
  /**
   * @return IComparisonValue
   */
  public IComparisonValue getValue() {
    return value;
  }
  
  /**
   * Overrides toString method from Object.
   * @return the status-level tag followed by the comparison value.
   * @see Object#toString()
   */
  public String toString() {
    return statusLevel + " " + value;
  }
}
