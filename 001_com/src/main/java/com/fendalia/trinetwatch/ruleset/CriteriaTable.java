package com.fendalia.trinetwatch.ruleset;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Class CriteriaTable implements a mapping of UsageLevelTag objects to Criteria
 * object. There is no ordering of Criteria in the hash table; therefore the
 * integer values associated with UsageLevelTags are irrelevant except for having
 * discrete values.
 */

public class CriteriaTable {
  /**
   * Usage values 0..255 get direct array lookup; any other value is found only by scanning the
   * hash table.
   */
  private static final int CRIT_ARRAY_SIZE = 256;

  private Hashtable critTable = new Hashtable();
  private Criteria[] critArray = new Criteria[CRIT_ARRAY_SIZE];
  private Class classObj = null; //class used for Criteria objects

  /**
   * Add a Criteria to the map.
   * @param usageLevel for the Criteria
   * @param criteriaObj to be added to the map
   * @return true if the data was added
   */
  public boolean add ( UsageLevelTag usageLevel, Criteria criteriaObj ) {
    // Each usage tag can hold only one Criteria; a second add for it is refused.
    if (critTable.containsKey(usageLevel)) return false;
    // Every Criteria must have the value class of the first one, compared by identity, so Integer
    // thresholds followed by Double ones are refused. An empty first Criteria leaves classObj
    // null, so the next add sets it.
    if(classObj != null)  //if first has been put then check
    {  if( criteriaObj.getValueClass() != classObj )
          return false;
    } else classObj = criteriaObj.getValueClass();  //save class if first put
    critTable.put ( usageLevel, criteriaObj );
    int arrayIndex;
    // Out-of-range usage values are stored only in the hash table.
    if((arrayIndex=usageLevel.getValue()) >= 0
                                   && arrayIndex < CRIT_ARRAY_SIZE)
      critArray[ arrayIndex ] = criteriaObj;
    return true;
  }
  
  /**
   * @param usageLevel for the desired Criteria.
   * @return the Criteria for a specific usage-level
   */
  public Criteria get (UsageLevelTag usageLevel) {
    Object obj;
    if (usageLevel != null && (obj = critTable.get ( usageLevel )) != null
            && obj instanceof Criteria)
      return (Criteria) obj;
    return null;
  }

  /**
   * @param usageValue for the desired Criteria.
   * @return the Criteria for a specific usage-level
   */
  public Criteria get (int usageValue) {
    // In-range values are answered from the array alone, which add keeps in step with the table.
    if(usageValue >= 0 && usageValue < CRIT_ARRAY_SIZE)
        return critArray[usageValue];
    // No matching tag gives get(null), which returns null.
    return get( getUsageLevelTag( usageValue ) );   //iterate table lookup
  }

  /**
   * @param usageValue for the desired UsageLevelTag.
   * @return the UsageLevelTag matching usageValue
   */
  public UsageLevelTag getUsageLevelTag (int usageValue) {
    Object obj;
    Enumeration keys = critTable.keys();
    while (keys.hasMoreElements()) {
      if ((obj = keys.nextElement()) instanceof UsageLevelTag
                         && ((UsageLevelTag)obj).getValue() == usageValue)
        return (UsageLevelTag) obj;
    }
    return null;
  }

  /**
   * @param usage for the criteria to be used
   * @param val to be matched by a comparison-value in the criteria
   * @return a StatusLevelTag from the first matching comparison-value
   */
  public StatusLevelTag useValToStatus (UsageLevelTag usage, Object val) {
    Criteria cObj;
    // Null means no criteria exists for this usage. A criteria with no match instead returns the
    // unknown status tag.
    if ((cObj = get(usage)) == null)
      return null;
    return cObj.valueToStatus(val);
  }

  /**
   * @param usageValue for the criteria to be used
   * @param val to be matched by a comparison-value in the criteria
   * @return a StatusLevelTag from the first matching comparison-value
   */
  public StatusLevelTag useValToStatus (int usageValue, Object val) {
    Criteria cObj;
    if ((cObj = get(usageValue)) == null)
      return null;
    return cObj.valueToStatus(val);
  }

  /**
   * @return a Class object for Comparison.ComparisonValue instances
   */
  public Class getValueClass()
  {  return classObj;  }

  /**
   * @return a string listing the components of this criteria-table
   * @see Object#toString()
   */
  public String toString() {
    ByteArrayOutputStream btOutStream = new ByteArrayOutputStream();
    PrintWriter out = new PrintWriter(btOutStream);
    UsageLevelTag uLevel;
    Criteria cObj;
    Object obj;
    // iterate through the criteria table
    Enumeration keys = critTable.keys();
    // Hashtable enumeration order, so entries are not listed by usage value.
    while (keys.hasMoreElements()) {
      if ((obj = keys.nextElement()) instanceof UsageLevelTag) {
        uLevel = (UsageLevelTag) obj;
        out.println("Usage:  " + uLevel + " (" + uLevel.getValue() + "):");
        if ((cObj = get(uLevel)) != null) {
          out.println(cObj);
        } else out.println("????????");
      } else out.println("No usage-level for value '" + obj + "'");
      out.println();
    }
    out.flush();
    return btOutStream.toString();
  }
}
