package com.fendalia.trinetwatch.params;

import com.fendalia.util.FifoHashtable;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Class StaticParamTable encapsulates a list of StaticParameter objects
 * used to store static (i.e. unchaning) parameters for the receipt of a
 * message from a TriNet agent.  The keys for parameters are Strings.
 *
 * StaticParamTable is implemented in a separate file from other
 * parameter tables because static tables don't require the overhead
 * of having to handle watches or other complications of dynamic tables.
 */
public class StaticParamTable
{
	/* The list of entries stored in this table. */
	protected final FifoHashtable hTable = new FifoHashtable();

	/**
	 * Adds a new StaticParameter to this table, if it wasn't already there.
	 * @param sParam StaticParameter object to add.
	 * @return true if the object was added, false if an object with the given
	 * name was already present.
	 */
	public boolean add(final StaticParameter sParam)
	{
		//if parameter not null and doesn't already exist in table
		if(sParam != null && sParam.getName() != null &&
					hTable.get(sParam.getName()) == null)
		{
			//add to table using parameter name as key
			hTable.put(sParam.getName(),sParam);
			return true;
		}
		// This is reached for a null parameter, a null name, or a name already present. The
		// existing entry is kept, not replaced.
		return false;
	}

	/**
	 * Returns the StaticParameter associated with the given name, or null
	 * if none is present.
	 * @param name Name of the StaticParameter to retrieve.
	 * @return StaticParameter containing data for the given name, or null
	 * if a StaticParameter with the given name does not exist in the table.
	 */
	public StaticParameter get(final String name)
	{
		final Object obj;
		// Entries that are not StaticParameter objects read as absent.
		if(name != null && (obj=hTable.get(name)) != null &&
				(obj instanceof StaticParameter))
		{
			return (StaticParameter)obj;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Removes the StaticParameter object with the given name from the table,
	 * if it is present.
	 * @param name Name of the StaticParameter to remove from the table.
	 * @return StaticParameter that was removed from the table, or null if
	 * no parameter with the given name was found.
	 */
	public StaticParameter remove(final String name)
	{
		final Object obj;
		// The entry is removed before its type is checked. A value of another type is still taken
		// out, but null is returned.
		if(name != null && (obj=hTable.remove(name)) != null &&
				(obj instanceof StaticParameter))
		{
			return (StaticParameter)obj;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Indicates whether or not a StaticParameter with the given name is in
	 * this table.
	 * @param name Name of the StaticParameter to look for.
	 * @return true if a StaticParameter with the given name exists in the
	 * table, false otherwise.
	 */
	public boolean containsKey(final String name)
	{
		if(name == null)
		{
			return false;
		}
		return hTable.containsKey(name);
	}

	/**
	 * Checks if the given StaticParameter is contained in this table.
	 * @param sParam The StaticParameter to look for.
	 * @return true if the sParam is in the table, false otherwise.
	 */
	public boolean containsValue(final StaticParameter sParam)
	{
		if(sParam == null)
		{
			return false;
		}
		return hTable.containsValue(sParam);
	}

	/**
	 * Returns an unsyncrhonized enumeration of the values contained in this
	 * table.  Since this method is unsynchronized, it is the caller's
	 * responsibility to ensure no objects are disturbed during access.
	 * @return an Enumeration of the StaticParameters in the table, in 
	 * first-in-first-out order (the order in which they were added).
	 */
	public Enumeration elements()
	{
		return hTable.elements();
	}

	/**
	 * @return the number of entries in the table.
	 */
	public int size()
	{
		return hTable.size();
	}

	/**
	 * Overrides the <code>equals(Object)</code> method of
	 * {@link Object}; compares two StaticParamTable objects to
	 * determine if they're equal.
	 * @param obj the reference object with which to compare.
	 * @return <code>true</code> if they are equal; <code>false</code>
	 * otherwise.  If the given object is from a class other than
	 * that of StaticParamTable, false is returned.
	 */
	public boolean equals(Object obj) {
		// Equality depends on order: the same parameters added in a different order compare
		// unequal. Each pair is compared with StaticParameter.equals, which matches both name and
		// data.
		if(obj instanceof StaticParamTable) {
			final StaticParamTable cmpTableObj = (StaticParamTable)obj;
			final Vector valsVec = hTable.getValuesVector();
			final Vector cmpValsVec = cmpTableObj.hTable.getValuesVector();
			final int valsVecSize;
			if((valsVecSize=valsVec.size()) == cmpValsVec.size()) {
				for(int i=0; i<valsVecSize; ++i) {
					if(!valsVec.elementAt(i).equals(cmpValsVec.elementAt(i))) {
						return false;
					}
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Replaces all the items in this table with those in the given table.
	 * This method clears all previous items from this table and adds
	 * all the items from the given table into this table.
	 * @param srcTableObj the StaticParamTable to be copied into this table.
	 * @return true if the tables are not identical and the table was changed
	 * by this method; false if the tables were identical and no action was
	 * needed to synchronize them.
	 */
	public boolean replaceTableItems(final StaticParamTable srcTableObj) {
		boolean retFlag = false;
		if(srcTableObj != null) {
			// Identical tables are left untouched so that false can report "no change".
			if(!equals(srcTableObj)) {
				hTable.clear();
				hTable.putAll(srcTableObj.hTable);
				retFlag = true;
			}
		}
		else if(!hTable.isEmpty()) {
			// A null source empties this table, and a table that is already empty reports no
			// change.
			hTable.clear();
			retFlag = true;
		}
		return retFlag;
	}
}
