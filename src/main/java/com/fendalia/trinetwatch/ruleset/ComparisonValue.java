package com.fendalia.trinetwatch.ruleset;

import com.fendalia.util.UtilFns;

/**
 * Abstract class represents a data-value for a comparison.
 */

public abstract class ComparisonValue implements IComparisonValue {
  /**
   * Regular Expression value start text (allows NON-Regular Expression values).
   */
  public static final String REG_EX_VALUE_START_TEXT = "/";
  /**
   * Regular Expression value end text (allows NON-Regular Expression values).
   */
  public static final String REG_EX_VALUE_END_TEXT = REG_EX_VALUE_START_TEXT;
  
  /**
   * Set only through the private constructor, so the nested kinds below are the only
   * ComparisonValues; valueOf picks among them.
   */
  private final Object value;

  /**
   * Private constructor: Construct a comparison value.
   * @param value the actual value
   */
  private ComparisonValue(Object value) {
    this.value = value;
  }

  /**
   * @return null if this ComparisonValue does not wrap a Number object; else
   *         the Number, for use in preventing further iteration of matching ComparisonValue
   *         objects.
   * @see IComparisonValue#getNumber()
   */
  public Number getNumber() {
    return null;
  }

  /**
   * @return a wrapped value of ComparisonValue
   * @see IComparisonValue#getValue()
   */
  public Object getValue() {
    return value;
  }

  /**
   * Return a string representation of this object
   * @return a string representation of this object
   * @see Object#toString()
   */
  public String toString() {
    // Comparable values match any input at or above them (see matches), hence the ">= " prefix,
    // e.g. ">= 10".
    return new StringBuilder().append(">= ").append(getValue()).toString();
  }

  /**
   * Class ComparableComparisonValue provides an implementation of the ComparisonValue
   * for Comparable values.
   */
  private static class ComparableComparisonValue extends ComparisonValue
      implements Comparable {

    /**
     * Construct a comparison value with a Comparable value
     * @param value
     */
    public ComparableComparisonValue(Comparable value) {
      super(value);
    }

    /**
     * @see Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(Object val) {
      // unwrap the value if it is a comparison value: compare actual values
      if (val instanceof IComparisonValue) {
        // Unwrapping lets a threshold be compared with either a raw value or another wrapper.
        val = ((IComparisonValue) val).getValue();
      }
      // The wrapped value's compareTo throws ClassCastException for a different type, e.g. Integer
      // against Double; Criteria.checkValue catches it.
      return ((Comparable)getValue()).compareTo(val);
    }

    /**
     * @see IComparisonValue#matches(java.lang.Object)
     */
    public boolean matches(Object val) {
      // This value is a lower bound: threshold 5 matches 5 and 7 but not 4.
      return compareTo(val) <= 0;
    }
  }

  /**
   * Class NumberComparisonValue provides an implementation of a ComparisonValue
   * for Number values.
   */
  private static class NumberComparisonValue extends ComparableComparisonValue {

    /**
     * Construct a comparison value with a Number value
     * @param value
     */
    public NumberComparisonValue(Number value) {
      super((Comparable)value);
    }

    public Number getNumber() {
      // A non-null number tells Criteria.valueToStatus to keep scanning after a match and to stop
      // at the first miss.
      return (Number) getValue();
    }
  }

  /**
   * Class RegExComparisonValue provides an implementation of a ComparisonValue
   */
  private static class RegExComparisonValue extends ComparisonValue {

    /**
     * Construct a comparison value with a Regular Expression string value.
     * @param value Regular Expression string value
     */
    public RegExComparisonValue(String value) {
      super(value);
    }

    /**
     * @see IComparisonValue#matches(java.lang.Object)
     */
    public boolean matches(Object val) {
      // String.matches needs the whole string to fit the pattern, not just a substring; a null val
      // is tested as the text "null".
      return String.valueOf(val).matches((String)getValue());
    }

    /**
     * Overrides toString method from ComparisonValue.
     * @return this RegularExpression
     * @see ComparisonValue#toString()
     */
    public String toString() {
      return new StringBuilder()
        .append("= \"").append( getValue()).append("\"").toString();
    }
  }

  /**
   * main: Instantiates one or more ComparisonValue objects.
   * @param args regular expression strings, integers and/or non-numeric strings
   */
  public static void main(String[] args) {
    // With no arguments only the usage line is printed; the loop below does nothing.
    if (args.length == 0) {
      System.out.println("Usage: ComparisonValue value [...]");
    }
    for (String arg : args) {
      IComparisonValue value = valueOf(arg);
      System.out.println(value + ", Comparable=" + (value instanceof Comparable));
    }
  }
  
  /**
   * Parse a value to determine which kind of ComparisonValue should be constructed.
   * @param value data: an IComparisonValue, a string (number, regular expression,
   *        or other) or a Comparable object
   * @return an instance of a ComparisonValue-derived class, or null if none fits
   */
  public static IComparisonValue valueOf(Object value) {
    if (value instanceof IComparisonValue) {
      return (IComparisonValue)value;
    }
    if (value instanceof String) {
      String str = (String)value;
      // Requiring more than one character keeps a lone "/" from counting as both delimiters;
      // "/ab+/" becomes the pattern "ab+".
      if (str.length() > 1 && str.startsWith(REG_EX_VALUE_START_TEXT) && str.endsWith(REG_EX_VALUE_END_TEXT)) {
        return new RegExComparisonValue(str.substring(
                                                     REG_EX_VALUE_START_TEXT.length(), 
                                                     str.length() - REG_EX_VALUE_END_TEXT.length()));
      } //else try to convert the string into a numeric data type < a Comparable data type
      // From here only the parsed result is used; it goes through the Comparable checks below in
      // place of the string.
      value = UtilFns.parseNumber(str);
    }
    if (value instanceof Comparable) {
      // Number is tested before plain Comparable so numeric thresholds get a non-null getNumber
      // and the early-stop scan in Criteria.
      if (value instanceof Number) {
        return new NumberComparisonValue((Number) value);
      }
      return new ComparableComparisonValue((Comparable) value);
    }
    // Reached for null and for any non-string value that is not Comparable.
    return null;
  }
}
