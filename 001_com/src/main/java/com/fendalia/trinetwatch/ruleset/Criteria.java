package com.fendalia.trinetwatch.ruleset;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

/**
 * class Criteria holds a sequence of comparisons.
 */
public class Criteria {
  /**
   * Insertion order is significant: valueToStatus checks comparisons in the order they were added.
   */
  private final Vector comparisonSet = new Vector();
  private IComparisonValue lastValue = null;
  
  /**
   * Construct an empty criteria.
   */
  public Criteria() {
  }
  
  /**
   * Add another comparison to this criteria.
   * @param statusLevel status-level tag
   * @param value the comparison value
   * @return true if this criteria was accepted
   */
  public boolean add(StatusLevelTag statusLevel, Object value) {
    return add(new Comparison(statusLevel, value));
  }

  /**
   * Add another comparison to this criteria.
   * @param cObj the comparison object
   * @return true if this criteria was accepted
   */
  public boolean add(Comparison cObj) {
    // A rejected comparison is neither stored nor recorded as lastValue.
    if (!checkValue(cObj.getValue())) {
      return false;
    }
    return comparisonSet.add(cObj);
  }
  
  /**
   * Check that the value of the new comparison array-element is greater
   * than the previous comparison array-element's value, or a numeric data type ...
   * @param value the wrapped criteria value
   * @return true if the value is accepted
   */
  private boolean checkValue(IComparisonValue value) {
    if (value == null) {
      return false; // a comparison without a value cannot be ordered or matched
    }
    // Only Comparable values enforce a strictly increasing order: after 10, a new 10 or 5 is
    // refused and 20 is accepted. A value that follows a regular expression is not checked.
    if (lastValue instanceof Comparable) {
      try {
        if (((Comparable)lastValue).compareTo(value.getValue()) >= 0) {
          return false; // disallow a non-increasing mapping of values to status
                        // whenever IComparisonValue objects implement Comparable
        }
      } catch (ClassCastException cce) {
        return false; // mixed data types encountered, should not happen but just in case let's disallow it
      }
    } //else allow value whenever [last] IComparisonValue objects do NOT implement Comparable
    // Only accepted values become the bound for the next add.
    lastValue = value;
    return true;
  }

  /**
   * @param value to be matched by a comparison-value
   * @return a StatusLevelTag for the first matching comparison-value
   */
  public StatusLevelTag valueToStatus(Object value) {
    // A null value skips the scan and yields the unknown status tag.
    StatusLevelTag rStatus = null;
    Object obj;
    
    if (value != null) {
      Enumeration elements = comparisonSet.elements();
      while (elements.hasMoreElements()) {
        if ((obj = elements.nextElement()) instanceof Comparison) {
          Comparison compObj = (Comparison) obj;
          IComparisonValue compValue = compObj.getValue();
          // Numeric thresholds ascend, so matches form a prefix and the last one wins. With 0, 10,
          // 20 and value 15, the tag for 10 is returned.
          if (compValue.matches(value)) {
            rStatus = compObj.getStatusLevel();
            // For non-numeric values the first match wins.
            if (compValue.getNumber() == null) {//if IComparisonValue does NOT wrap a Number object
              break; // no matter what other matches there are in the sequence, stop at the first match
            }
          } else if (compValue.getNumber() != null) {//if IComparisonValue wraps a Number object
            // Ascending thresholds mean no later entry can match once one fails.
            break; // no need to iterate any further within the table
          }
        }
      }
    }
    //return found tag or unknown tag if comparison failed
    return (rStatus != null) ? rStatus : StatusLevelTag.getUnknownStatusTag();
  }

  /**
   * @return a Class object for Comparison.ComparisonValue instances
   */
  public Class getValueClass() {
    // The class of the most recently accepted value, or null for an empty criteria; CriteriaTable
    // uses it to keep value types uniform.
    return (lastValue != null) ? lastValue.getValue().getClass() : null;
  }

  /**
   * @return the sequence of comparisons
   */
  public Vector getComparisonSet() {
    return comparisonSet;
  }

  /**
   * @return a string listing the components of this criteria
   * @see Object#toString()
   */
  public String toString() {
    ByteArrayOutputStream btOutStream = new ByteArrayOutputStream();
    PrintWriter out = new PrintWriter(btOutStream);
    // iterate through the comparison set
    Enumeration elements = comparisonSet.elements();
    Object obj;
    if (elements.hasMoreElements()) {
      // print the first one without a line separator
      out.print("    ");
      if ((obj = elements.nextElement()) instanceof Comparison) {
        out.print((Comparison)obj);
      } else out.print("????");
      // print the succeeding ones with a line separator
      while (elements.hasMoreElements()) {
        out.println();
        out.print("    ");
        if ((obj = elements.nextElement()) instanceof Comparison) {
          out.print((Comparison)obj);
        } else out.print("????");
      }
    }
    out.flush();
    return btOutStream.toString();
  }
}
