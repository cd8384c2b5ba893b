package com.fendalia.trinetwatch.ruleset;

import com.fendalia.util.FifoHashtable;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;

/**
 * Class RuleSetTable is used to hold a set of station-parameter
 * rule sets.
 */
public class RuleSetTable
{
  /**
   * Keys are the names passed to add; toString prints them as station names.
   */
  private FifoHashtable rSetTable = new FifoHashtable();   //empty

  /**
   * Constructor.
   */
  public RuleSetTable()
  {
  }

  /**
   * Add the RuleSet object w/name to this object.
   * @param name the name of the RuleSet object to be added.
   * @param rSetObj RuleSet object to be added.
   * @return true if adding RuleSet was successful; false if
   * adding the RuleSet caused a problem.
   */
  public boolean add(String name, RuleSet rSetObj)
  {
    // The first RuleSet stored under a name is kept, and later adds with that name are refused.
    if(rSetTable.containsKey(name))
      return false;          //already contains RuleSet
    rSetTable.put(name,rSetObj);
    return true;
  }

  /**
   * Get the RuleSet for the given name.
   * @param name the name of the RuleSet to get.
   * @return RuleSet associated with the given name or
   * null if there is no associated RuleSet.
   */
  public RuleSet get(String name)
  {
    Object obj;
    if(name == null ||
             (obj=rSetTable.get(name)) == null ||
                                !(obj instanceof RuleSet))
      return null;
    return (RuleSet)obj;
  }

  /**
   * Check if this Table contains an entry for the given name
   * @param name the name to test for.
   * @return true if this Table contains an entry for the given
   * name; false if not.
   */
  public boolean containsKey(String name)
  {
    if(name == null)
      return false;
    return rSetTable.containsKey(name);
  }

  /**
   * Get the enumeration of keys stored in this object.
   * @return the enumeration of keys stored in this object.
   */
  public Enumeration keys()
  {
    return rSetTable.keys();
  }

  /**
   * Get the enumeration of elements stored in this object.
   * @return the enumeration of elements stored in this object.
   */
  public Enumeration elements()
  {
    return rSetTable.elements();
  }

  /**
   * Returns a string representing this ruleset table object.
   * @return a string representing this ruleset table object.
   */
  public String toString()
  {
    ByteArrayOutputStream btOutStream = new ByteArrayOutputStream();
    PrintWriter out = new PrintWriter(btOutStream);
    Object obj;
    RuleSet rSetObj;
    Enumeration e = rSetTable.keys();
    // Non-String keys and entries that are not RuleSets are skipped with no output, unlike
    // RuleSet.toString, which reports them.
    while(e.hasMoreElements())
    {  //for each object:
      if((obj=e.nextElement()) instanceof String)
      {  //key is a String
        if((rSetObj=get((String)obj)) != null)
        {  //object found for key
          out.println("StationName = " + (String)obj);
          out.println(rSetObj);             //print RuleSet object
          out.println();
        }
      }
    }
    out.flush();
    return btOutStream.toString();
  }

  /**
   * Get the object used for thread synchronization for this table.
   * @return the object used for thread synchronization for this table.
   */
  public Object getThreadSyncObj()
  {
    // replaceTableData locks this object. Callers iterating keys() or elements() should hold the
    // same lock so they do not see the table while it is cleared and refilled.
    return rSetTable;
  }

  /**
   * Replaces the data in this table with data from the given table object.
   * @param srcTableObj source table for replacement data.
   */
  public void replaceTableData(RuleSetTable srcTableObj)
  {
    synchronized(rSetTable)
    {
      // Clearing and refilling happen under one lock, so a reader holding it sees either the old
      // contents or the new ones. The source table is not locked.
      rSetTable.clear();            //empty contents
      rSetTable.putAll(srcTableObj.rSetTable);      //copy table data
    }
  }
}
