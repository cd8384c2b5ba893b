package com.fendalia.trinetwatch.ruleset;

import com.fendalia.trinetwatch.params.ArchiveParameterFlag;
import com.fendalia.util.FifoHashtable;
import com.fendalia.util.LogFile;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;

/**
 * Class RuleSet contains a rule set for use in converting archive data
 * to status values.  A rule set is created with a name and the rule set
 * data is added for specific parameter names.  Once the rule set
 * data has been added then the status value for a parameter and usage-level
 * and value can be determined with the toStatus() method.
 */
public class RuleSet
{
    /**
     * The log object is shared, so debug output from every rule set goes to the same global log.
     */
    private final LogFile logFileObj =            //log file object
                                              LogFile.getGlobalLogObj(false);
    private final String name;                         //name for this rule set
                                              //table of CriteriaTable objects,
                                              //for storing each rule-set,
                                              //with param names as keys:
    private final FifoHashtable ruleTable = new FifoHashtable();
                                              //set of param names to be given
                                              //an ArchiveParameterFlag value of
                                              //"TRUE"; null if set is empty:
    private HashSet archiveParameterTrueSet = null;
                                              //set of param names to be given
                                              //an ArchiveParameterFlag value of
                                              //"FALSE"; null if set is empty:
    private HashSet archiveParameterFalseSet = null;
                            //flag set true to use regular expressions:
    private boolean useCriteriaRegExFlag = false;

    /**
     * Creates an empty rule set with no rules added.
     * @param name sets the name for this rule set
     */
    public RuleSet(String name)
    {
        this.name = name;
    }

    /**
     * Add a rule set for the given parameter name.<br>
     * Note: This method should only be used if the parameter name
     * is not already in the RuleSet.
     * @param paramName the parameter name to use as key
     * @param cTable the CriteriaTable to enter in the RuleSet for the
     * given parameter name
     * @return true if added, false if already present
     * @see #add(String,UsageLevelTag,Criteria)
     */
    public boolean add(final String paramName,final CriteriaTable cTable)
    {
        // This checks exact keys only. With the regex flag on, a name that merely matches an
        // existing pattern key is still added as its own entry.
        if(ruleTable.containsKey(paramName))   //check if already in table
            return false;                      //if so then return failure
                                              //enter rule set with name:
        ruleTable.put(paramName,cTable);
        return true;                           //return success
    }

    /**
     * Add a criteria for the given parameter name and a usage level.
     * <ul><li>
     * Note: If the parameter name is already used for the RuleSet, its
     * existing CriteriaTable will be modified.
     * </li><li>
     * Note: If the CriteriaTable rejects the criteria, it will not be added.
     * </li></ul>
     * @param paramName the parameter name to use as key
     * @param usageLevel the usage level of the criteria to be add
     * @param criteriaObj the Criteria to enter in the CriteriaTable for
     * the RuleSet
     * @return true if added, false if already present
     */
    public boolean add(final String paramName,
                       final UsageLevelTag usageLevel,final Criteria criteriaObj)
    {
        CriteriaTable cTable;                 //get existing CriteriaTable
        // The lookup goes through indexOfParam. With the regex flag on, a name that matches an
        // existing pattern key adds the criteria to that key's table instead of making a new
        // entry. The result is whatever CriteriaTable.add reports.
        if((cTable=get(paramName)) == null)   //check if already in table
        { //not in table; make new CriteriaTable
            ruleTable.put(paramName,cTable=new CriteriaTable());
        }
                                              //enter rule set with name:
        return cTable.add(usageLevel,criteriaObj);
    }

    /**
     * Get the rule set for the given parameter name.
     * @param paramName the parameter name to use as key
     * @return the CriteriaTable for the given parameter name
     * or null if not found
     */
    public CriteriaTable get(final String paramName)
    {
        // Only a CriteriaTable element is returned. Any other element type, or a null value, gives
        // null as if the name were absent.
        final int index;
        final Object obj;
                                              //find parameter name in table:
        if((index=indexOfParam(paramName)) != -1 &&
                  (obj=ruleTable.elementAt(index)) instanceof CriteriaTable)
        { //successful; if element is a CriteriaTable then
            return (CriteriaTable)obj;        //cast and return it
        }
        return null;                          //else not found; return null
    }

    /**
     * Checks if the given parameter name is in the table.
     * @param paramName the parameter name to use as key
     * @return true if present, false if not
     */
    public boolean containsParam(final String paramName)
    {
        // This is also true when the name only matches a pattern key with the regex flag on.
        if(indexOfParam(paramName) != -1)          //check if in table
            return true;                      //if so then return success
        return false;                          //else return failure
    }

    /**
     * Returns the index of the given parameter name.  If no exact key
     * match is found and the use-regular-expression flag is set then
     * the first key that matches as a regular expression is used.
     * @param paramName the parameter name to use as key
     * @return the index, or -1 if not found
     */
    public int indexOfParam(final String paramName)
    {
        int index = -1;
        // A null name is never matched, even against patterns, and gives -1.
        if(paramName != null)
        {
            index = ruleTable.indexOfKey(paramName);
            // An exact match always wins, so an exact key shadows any pattern key entered before
            // it.
            if(index == -1 && useCriteriaRegExFlag)
            { //parameter name not found and use-regular-expression flag set
                // Patterns are tried in table order and the first match wins, so a broad pattern
                // entered earlier hides a narrower one entered later.
                for(int idx=0; idx<ruleTable.size(); idx++)
                {
                    final String key = ruleTable.keyAt(idx).toString();
                    // String.matches needs the whole name to match: key "BH.*" matches "BHZ" but
                    // key "BH" does not. A key that is not valid regex syntax throws
                    // PatternSyntaxException here.
                    if(paramName.matches(key))
                    {
                        // Checking the level first avoids building the message string when debug
                        // output is off.
                        if(logFileObj.isLoggable(0))
                            logFileObj.debug("RuleSet.indexOfParam(" +
                                              paramName +")=\"" + key + "\"");
                        return idx;
                    }
                }
            }
        }
        return index;
    }

    /**
     * Gets the status level tag for the given parameter name, usage level,
     * and current value.
     * @param paramName the parameter name
     * @param usageLevel the usage level to check
     * @param value the value to use
     * @return the status level tag, or null if undefined
     */
    public StatusLevelTag toStatus(final String paramName,
                                   final UsageLevelTag usageLevel,
                                   final Object value)
    {
        final CriteriaTable cTable;
        // Null means the name has no rule set; the usage level and value are then not looked at.
        if((cTable=get(paramName)) == null)     //get rule set for param name
            return null;                      //if undefined return null
        if(logFileObj.isLoggable(0))
            logFileObj.debug("RuleSet.toStatus(\"" + paramName + "\"," +
                                   usageLevel + "," + value + ")");
                                         //convert to status level tag:
        return cTable.useValToStatus(usageLevel,value);
    }

    /**
     * Enter the given collection of parameter names as "TRUE" for their
     * ArchiveParameterFlag attribute.  The previous set is "added to" if
     * present.
     * @param paramList the list (or other Collection) of parameter name
     * Strings to be entered for the "TRUE" ArchiveParameterFlag setting.
     */
    public void enterArchiveParameterTrueSet(final Collection paramList)
    {                                     //if needed then set up new set:
        // The collection is copied into a HashSet, so later changes to paramList are not seen. A
        // null paramList throws NullPointerException in either branch.
        if(archiveParameterTrueSet == null)
            archiveParameterTrueSet = new HashSet(paramList);
        else   //previous set present
          //add the given list to existing set:
            archiveParameterTrueSet.addAll(paramList);
    }

    /**
     * Enter the given collection of parameter names as "FALSE" for their
     * ArchiveParameterFlag attribute.  The previous set is "added to" if
     * present.
     * @param paramList the list (or other Collection) of parameter name
     * Strings to be entered for the "FALSE" ArchiveParameterFlag setting.
     */
    public void enterArchiveParameterFalseSet(final Collection paramList)
    {                                     //if needed then set up new set:
        // A name may end up in both this set and the TRUE set; getArchiveParameterFlag then
        // reports FALSE.
        if(archiveParameterFalseSet == null)
            archiveParameterFalseSet = new HashSet(paramList);
        else   //previous set present
          //add the given list to existing set:
            archiveParameterFalseSet.addAll(paramList);
    }

    /**
     * Gets the ArchiveParameterFlag value for the given parameter name.
     * @param paramName the parameter name
     * @return the ArchiveParameterFlag object for the given parameter name
     * (never null)
     */
    public ArchiveParameterFlag getArchiveParameterFlag(
                                                      final String paramName)
    {
        // FALSE is checked first, so a name in both sets gives FALSE. Matching is exact only and
        // ignores the regex flag; unlisted or null names give NORMAL.
        if(archiveParameterFalseSet != null &&
                             archiveParameterFalseSet.contains(paramName))
            return ArchiveParameterFlag.FALSE;
        if(archiveParameterTrueSet != null &&
                              archiveParameterTrueSet.contains(paramName))
            return ArchiveParameterFlag.TRUE;
        return ArchiveParameterFlag.NORMAL;
    }

    /**
     * Gets the list of parameter names for this rule set.
     * @return the list of parameter names for this rule set
     */
    public List getParamNamesList()
    {
        return ruleTable.getKeysVector();
    }

    /**
     * Gets the name for this rule set.
     * @return the name for this rule set
     */
    public String getName()
    {
        return name;
    }

    /**
     * Sets the flag to use regular expressions to match parameter
     * names for Criteria information, instead of only an exact match.
     * @param enabled true to use regular expressions, false to use textual
     * comparisons
     */
    public void setUseCriteriaRegExFlag(boolean enabled)
    {
        // This only changes how later lookups match; existing keys are not altered.
        useCriteriaRegExFlag = enabled;
    }

    /**
     * Return a String that contains all of the rule set definitions
     * for this rule set.
     * @return a String that contains all of the rule set definitions
     */
    public String toString()
    {
        final ByteArrayOutputStream btOutStream = new ByteArrayOutputStream();
        final PrintWriter out = new PrintWriter(btOutStream);
        final Enumeration e = ruleTable.keys();
        if(e.hasMoreElements())
        { //another name entry found
            final String SEPSTR = ":  ";
            do
            {
                final Object obj;
                if((obj=e.nextElement()) instanceof String)
                { //param name found
                    out.println("Param=" + ((String)obj) + ":");
                    out.println();
                    final CriteriaTable cTable;
                    // The exact key is found before any pattern, so each key prints its own table
                    // even with the regex flag on.
                    if((cTable=get((String)obj)) != null)
                        out.print(cTable);       //generate rule set data
                    else
                        out.print("CriteriaTable not found");
                }
                else                          //else !String param name
                    out.print("Rule-set key is not a String" +
                                                       SEPSTR + obj);
                // A blank line goes only between entries, not after the last one.
                if(e.hasMoreElements())       //if next entry then add NL
                    out.println();
            }
            while(e.hasMoreElements());       //continue if more entries
        }
        // PrintWriter buffers its output, so without this flush the returned string could be empty
        // or cut short.
        out.flush();
        return btOutStream.toString(); //return String of data
    }
}
