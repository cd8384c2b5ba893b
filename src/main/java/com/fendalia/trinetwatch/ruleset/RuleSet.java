package com.fendalia.trinetwatch.ruleset;

import com.fendalia.util.FifoHashtable;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;

/**
 * Class RuleSet is used to hold entire rule set for a station.
 */
public class RuleSet
{
  private final String name;
  //main table for lookup by station-parameter string name:
  private final FifoHashtable ruleTable = new FifoHashtable();
  private HashSet archiveOverrideParamSet = null;

  /**
   * Constructor.
   * @param name the name of the RuleSet.
   */
  public RuleSet(String name)
  {
    this.name = name;
  }

  /**
   * Add the given CriteriaTable object for the given parameter to this object.
   * @param paramName the name of the station-parameter for the criteria table.
   * @param cTable the CriteriaTable object to be added.
   * @return true if the criteria table was added successfully; false if
   * adding the criteria table caused a problem.
   */
  public boolean add(String paramName, CriteriaTable cTable)
  {
    // An existing parameter is never replaced. The call returns false and the table already stored
    // stays in place.
    if(ruleTable.containsKey(paramName))
      return false;          //already contains criteria table
    ruleTable.put(paramName,cTable);
    return true;
  }

  /**
   * Add the criteria for the given station-parameter and
   * usage-level to this object.  If a CriteriaTable object for the
   * given parameter is not found in this object then one is created
   * and added.
   * @param paramName the name of the station-parameter for the criteria.
   * @param usageLevel the UsageLevelTag for this criteria.
   * @param criteriaObj the Criteria for the given usage level.
   * @return true if the criteria was added successfully; false if
   * adding the criteria caused a problem.
   */
  public boolean add(String paramName, UsageLevelTag usageLevel,
                                                 Criteria criteriaObj)
  {
    CriteriaTable cTable;
    // The CriteriaTable is created and stored before cTable.add runs, so it stays in the rule set
    // even if that add is refused.
    if((cTable=get(paramName)) == null)
      ruleTable.put(paramName,cTable=new CriteriaTable());
    return cTable.add(usageLevel,criteriaObj);
  }

  /**
   * Get the criteria table for the given parameter.
   * @param paramName the name of the station-parameter for the desired criteria.
   * @return the criteria table associated with the given parameter, or
   * null if there is no associated criteria table.
   */
  public CriteriaTable get(String paramName)
  {
    Object obj;
    if(paramName == null ||
             (obj=ruleTable.get(paramName)) == null ||
                                !(obj instanceof CriteriaTable))
      return null;
    return (CriteriaTable)obj;
  }

  /**
   * Check if this ruleset contains a definition for the given parameter name.
   * @param paramName the name of the station-parameter to test for.
   * @return true if this ruleset contains a definition for the given
   * parameter name; false if not.
   */
  public boolean containsParam(String paramName)
  {
    return (paramName != null) ?
                        ruleTable.containsKey(paramName) : false;
  }

  /**
   * Get the index of the given parameter name in the ruleset.
   * @param paramName the name of the station-parameter to test for.
   * @return the index of the given parameter name, or -1 if the given
   * parameter name is not currently in the ruleset.
   */
  public int indexOfParam(String paramName)
  {
    return (paramName != null) ?
                         ruleTable.indexOfKey(paramName) : -1;
  }

  /**
   * Return the StatusLevelTag related to the given parameter name,
   * usage level, and value.
   * @param paramName the name of the station-parameter.
   * @param usageLevel the UsageLevelTag for the station-parameter.
   * @param value the measured value for the station-parameter.
   * @return the StatusLevelTag related to the given parameter name,
   * usage level, and value, or null if no StatusLevelTag is found (generally
   * this means that no CriteriaTable was entered for the given parameter,
   * no Criteria was entered for the given usage level, or the needed
   * 'total' StatusLevelTag was not included in the criteria).
   */
  public StatusLevelTag toStatus(String paramName, UsageLevelTag usageLevel,
                                                              Number value)
  {
    CriteriaTable cTable;
    if((cTable=get(paramName)) == null)
      return null;
    // Returns null when the parameter has no table or the usage level has no Criteria. Otherwise
    // Criteria.valueToStatus supplies the unknown tag rather than null.
    return cTable.useValToStatus(usageLevel,value);
  }

  /**
   * Adds the given parameter names to the list of names of station
   * parameters for which old values should not be archived.
   * @param paramList a List (or other Collection) object containing
   * the parameter names.
   */
  public void enterParamArchiveOverrideList(Collection paramList)
  {
    // The set is created on the first call, and later calls add to it; duplicate names collapse. A
    // null collection throws NullPointerException, either from the HashSet constructor or from
    // addAll.
    if(archiveOverrideParamSet == null)
      archiveOverrideParamSet = new HashSet(paramList);
    else
      archiveOverrideParamSet.addAll(paramList);
  }

  /**
   * Returns a boolean flag indicating whether old values for the given
   * station parameter should not be archived.
   * @param paramName the name of the parameter for which the check is
   * to be made.
   * @return true if old values for the given station parameter should
   * not be archived; false if they should be.
   */
  public boolean isParamArchiveOverrideFlag(String paramName)
  {
    // Until a list is entered, every parameter reports false.
    return (archiveOverrideParamSet != null) ?
                 archiveOverrideParamSet.contains(paramName) : false;
  }

  /**
   * Gets a List containing the parameter names stored in this object.
   * @return a List containing the parameter names stored in this object.
   */
  public List getParamNamesList()
  {
    return ruleTable.getKeysVector();
  }

  /**
   * Returns the name of this rule-set.
   * @return the name of this rule-set.
   */
  public String getName()
  {
    return name;
  }

  /**
   * Returns a string representing this ruleset object.
   * @return a string representing this ruleset object.
   */
  public String toString()
  {
    ByteArrayOutputStream btOutStream = new ByteArrayOutputStream();
    PrintWriter out = new PrintWriter(btOutStream);
    CriteriaTable cTable;
    Object obj;
    Enumeration e = ruleTable.keys();
    if(e.hasMoreElements())
    {  //at least one parameter in this ruleset
      // The blank line is printed only between parameters. Keys that are not Strings are reported
      // in the output, not skipped.
      while(true)
      {  //for each parameter object in this object:
        if((obj=e.nextElement()) instanceof String)
        {  //key is a String
          out.println("Param=" + (String)obj + ":");
          out.println();
          if((cTable=get((String)obj)) != null)  //get CriteriaTable
            out.print(cTable);          //get CriteriaTable string
          else
            out.print("CriteriaTable not found");
        }
        else    //key is not a String
          out.print("Rule-set key is not a String:  " + obj);
        if(!e.hasMoreElements())
          break;
        out.println();
      }
    }
    out.flush();
    return btOutStream.toString();
  }
}
