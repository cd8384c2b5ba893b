package com.fendalia.trinetwatch.ruleset;

import com.fendalia.util.FifoHashtable;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;

/**
 * Class RuleSetTable contains a table of <code>RuleSet</code> objects
 * keyed by station name.
 */
public class RuleSetTable
{
                                 //table of RuleSet objects:
    private FifoHashtable rSetTable = new FifoHashtable();

    /**
     * Add a RuleSet for the given station name.
     * @param name the station name to use as key
     * @param rSetObj the RuleSet to enter in rule set table with
     * given station name
     * @return true if added, false if already present
     */
    public boolean add(final String name,final RuleSet rSetObj)
    {
        // Duplicates are rejected rather than replaced, so the first RuleSet added for a station
        // stays in place.
        if(rSetTable.containsKey(name))        //check if already in table
            return false;                      //if so then return failure
                                     //enter rule set with station name:
        rSetTable.put(name,rSetObj);
        return true;                 //return success
    }

    /**
     * Get a RuleSet for the given station name.
     * @param name the station name to use as key
     * @return the RuleSet for the given station name or
     * null if not found
     */
    public RuleSet get(final String name)
    {
        final Object obj;
        // A null name returns null without a table lookup.
        if(name != null)                       //do get and check for obj type
        {
            if((obj=rSetTable.get(name)) != null && obj instanceof RuleSet)
                return (RuleSet)obj;           //if ok then return obj
        }
        return null;
    }

    /**
     * Tests if the specified object is a key in this hashtable.
     * @param name the key to use.
     * @return true if station name is in table, false otherwise.
     */
    public boolean containsKey(final String name)
    {
        // Null is reported as absent instead of being passed to the table.
        if(name == null)                  //if name is null then
            return false;                      //return not found
                                     //find station name in table:
        return rSetTable.containsKey(name); //return find result
    }

    /**
     * Returns an enumeration of the station name keys in the RuleSet table.
     * @return an enumeration of the station name keys in the RuleSet table.
     */
    public Enumeration keys()
    {
        // The enumeration is not guarded. Callers iterating while replaceTableData may run should
        // hold the lock from getThreadSyncObj.
        return rSetTable.keys();
    }

    /**
     * Returns an enumeration of the table's RuleSet values.
     * @return an enumeration of the table's RuleSet values.
     */
    public Enumeration elements()
    {
        return rSetTable.elements();
    }

    /**
     * Return a String that contains all of the rule set definitions
     * for this rule set table.
     * @return a String that contains all of the rule set definitions
     */
    public String toString()
    {
        final ByteArrayOutputStream btOutStream = new ByteArrayOutputStream();
        final PrintWriter out = new PrintWriter(btOutStream);
        final Enumeration e = rSetTable.keys();
        while(e.hasMoreElements())             //cycle through all keys
        {
            final Object obj;                       //check for key type
            final RuleSet rSetObj;
            // Keys that are not Strings, or have no RuleSet, are skipped without output.
            if((obj=e.nextElement()) instanceof String &&
                                        (rSetObj=get((String)obj)) != null)
            {
                out.println("StationName = " + ((String)obj));
                out.println(rSetObj);       //generate rule set table data
                out.println();
            }
        }
        // The flush is needed before reading the bytes, or the buffered text is lost.
        out.flush();
        return btOutStream.toString(); //return String of data
    }

    /**
     * Gets the synchronization object to be used for thread access.
     * @return the synchronization object to be used for thread access.
     */
    public Object getThreadSyncObj()
    {
        // This is the same object replaceTableData locks on, so holding it keeps a replacement
        // from happening in the middle of a read.
        return rSetTable;
    }

    /**
     * Replace the current rule-set table data with the data in the given table.
     * The data is replaced in a thread-safe manner.
     * @param srcTableObj the source RuleSetTable object from which
     * data will be copied to replace current table data.
     */
    public void replaceTableData(final RuleSetTable srcTableObj)
    {
        // Clear and refill happen under one lock, so a reader holding the same lock never sees an
        // empty or half-filled table. The source table is read without taking its lock.
        synchronized(rSetTable)
        {
            rSetTable.clear();
            rSetTable.putAll(srcTableObj.rSetTable);
        }
    }
}
