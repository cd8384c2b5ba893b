package com.fendalia.trinetwatch.ruleset;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Class Criteria is used to hold a set of criteria for a station-parameter
 * usage level.
 */
public class Criteria
{
  /**
   * Comparisons stay in the order added, and add() forces that order to have strictly increasing
   * minimum values. valueToStatus depends on this ordering.
   */
  private final Vector comparisonSet = new Vector();
  private Number lastMinValue = null;
  private Class classObj = null;

  /**
   * Constructor.
   */
  public Criteria()
  {
  }

  /**
   * Add the status-level/min-value comparison to this object.
   * @param statusLevel the StatusLevelTag for this comparison.
   * @param minValue the minimum value for this comparison.
   * @return true if the comparison was added successfully; false if
   * adding the comparison caused a problem.
   */
  public boolean add(StatusLevelTag statusLevel, Number minValue)
  {
    if(!checkMinValue(minValue))
      return false;
    return comparisonSet.add(new Comparison(statusLevel,minValue));
  }

  /**
   * Add the given comparison value to this object.
   * @param cObj the Comparison value to be added.
   * @return true if the comparison was added successfully; false if
   * adding the comparison caused a problem.
   */
  public boolean add(Comparison cObj)
  {
    if(!checkMinValue(cObj.getMinValue()))
      return false;
    return comparisonSet.add(cObj);
  }

  /**
   * Check the given minimum value against previous minimum values to make
   * sure it is acceptable.
   * @param minValue the minimum value for a comparison.
   * @return true if the given value is acceptable; false if adding the
   * comparison could cause a problem.
   */
  private boolean checkMinValue(Number minValue)
  {
    // Each new minimum must be strictly greater than the previous one; e.g. after 5, adding 5 or 3
    // is refused. A value of a different Number class than the previous one throws
    // ClassCastException, which is caught and refused.
    if(lastMinValue != null)
    {  // not first time
      try
      {
        if(((Comparable)lastMinValue).compareTo(minValue) >= 0)
          return false;       // check that value increases
      }
      catch(ClassCastException ex)
      {
        return false;
      }
    }
    // Only accepted values become the reference for the next check. classObj keeps the class of
    // the first accepted value, and CriteriaTable compares it to reject tables of mixed number
    // types.
    lastMinValue = minValue;
    if(classObj == null)
      classObj = minValue.getClass();
    return true;
  }

  /**
   * Return the StatusLevelTag related to the given value.
   * @param value the measured value for a station-parameter.
   * @return the StatusLevelTag related to the given value, or the
   * 'unknown' StatusLevelTag if no StatusLevelTag is found (generally
   * the needed 'total' StatusLevelTag was not included in the criteria).
   */
  public StatusLevelTag valueToStatus(Number value)
  {
    StatusLevelTag rStatus = null;
    if(value != null)
    {  //value not null
      Object obj;
      Enumeration e = comparisonSet.elements();
      // Walks the comparisons from lowest to highest minimum and keeps the last one the value
      // reaches. E.g. with minimums 0, 10 and 20, a value of 15 yields the status for 10. A null
      // value, an empty set, or a value below the first minimum yields the unknown tag.
      while(e.hasMoreElements())
      {  //for each comparison object in this object
        if((obj=e.nextElement()) instanceof Comparison)
        {  //object type is what we expect
          if(!((Comparison)obj).checkMinValue(value))
            break;           //value too small; exit loop
          rStatus = ((Comparison)obj).getStatusLevel();
        }
      }
    }
    return (rStatus != null) ? rStatus :
                               StatusLevelTag.getUnknownStatusTag();
  }

  /**
   * Returns the 'class' object for the values stored in the criteria set.
   * @return the 'class' object for the values stored in the criteria set.
   */
  public Class getNumbersClass()
  {
    return classObj;
  }

  /**
   * Returns the Vector containing the Comparison objects added to this object.
   * @return the Vector containing the Comparison objects added to this object.
   */
  public Vector getComparisonSet()
  {
    return comparisonSet;
  }

  /**
   * Returns a string representing this criteria object.
   * @return a string representing this criteria object.
   */
  public String toString()
  {
    ByteArrayOutputStream btOutStream = new ByteArrayOutputStream();
    PrintWriter out = new PrintWriter(btOutStream);
    Object obj;
    Enumeration e = comparisonSet.elements();
    if(e.hasMoreElements())
    {  //at least one comparison in this criteria
      // The newline is printed only between entries, so the result has no trailing line break.
      while(true)
      {  //for each comparison object in this object
        out.print("    ");
        if((obj=e.nextElement()) instanceof Comparison)
          out.print((Comparison)obj);  //get Comparison string
        else
          out.print("????");
        if(!e.hasMoreElements())
          break;
        out.println();
      }
    }
    out.flush();
    return btOutStream.toString();
  }
}
