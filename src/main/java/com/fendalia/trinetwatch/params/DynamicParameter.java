package com.fendalia.trinetwatch.params;

import java.io.Serializable;

/**
 * <p>DynamicParameter encapsulates the data used to store a received parameter
 * value in a <code>{@link DynamicParamTable}</code> object.  Data stored
 * is the name of the parameter as indicated in XML files, and the value of
 * the parameter as of when it was received.
 */
public class DynamicParameter implements Serializable
{
	/** Name of the parameter. */
	private String name; 

	/** Data stored in the parameter. */
	private Object data;

	/**
	 * Creates an instance of a DynamicParameter object.  
	 * @param name Name of the parameter.
	 * @param data Data to store in the parameter.
	 */
	public DynamicParameter(String name, Object data)
	{
		this.name = name;
		this.data = data;
	}

	/**
	 * Return the name of this dynamic parameter.
	 * @return the name of this dynamic parameter.
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Return the data held for this dynamic parameter.
	 * @return the data held for this dynamic parameter.
	 */
	public Object getData()
	{
		return data;
	}

	/**
	 * Stores the given data in the parameter.
	 * @param newData The data to store in the parameter.
	 */
	public void setData(Object newData)
	{
		this.data = newData;
	}

	/**
	 * Compare the data held by this dynamic parameter with the given object.
	 * @param o Object to compare against data currently held in the
	 * parameter.
	 * @return true if the given object is equal to the data held by this
	 * parameter, false otherwise.
	 */
	public boolean dataEquals(Object o)
	{
		// A null data value matches only a null argument; otherwise the data's own equals decides,
		// so the result follows the data type's equality rules.
		if((data == null) ? (o == null) : data.equals(o))
			return true;
		return false;
	}

	/**
	 * Returns a string representation of the data in the parameter.
	 * @return a string containing the data held by this parameter.
	 */
	public String toString()
	{
		return data.toString();
	}

	/**
	 * "Pass through" the comparison method for the data stored in the
	 * parameter.
	 * @return the result of the call to the underlying data's compareTo
	 * method. 
	 */
	public int compareTo(Object o)
	{
		// The argument goes to the data's compareTo as is, so pass a value of the data's type, not
		// another DynamicParameter. Data that is not Comparable throws ClassCastException.
		return (((Comparable) data).compareTo(o));
	}
}
