package com.fendalia.trinetwatch.params;

import java.io.Serializable;

/**
 * StaticParameter encapsulates the data used to store a received parameter
 * value in a StaticParamTable object.  Data stored is the name of the
 * parameter as indicated in XML files, and the value of the parameter
 * as of when it was received.
 */
public class StaticParameter implements Serializable
{
	/** Name of the parameter. */
	private String name;

	/** Data stored in the parameter. */
	private String data;

	/**
	 * Creates an instance of a StaticParameter object.  A StaticParameter
	 * object stores a single static parameter value.
	 * @param name Name of the parameter.
	 * @param data Data to store in the parameter.
	 */
	public StaticParameter(final String name, final String data)
	{
		// The setters are used so that null becomes "". That way name and data are never null,
		// which equals relies on when it dereferences them.
		setName(name);
		setData(data);
	}

	/**
	 * Returns the name of this static parameter.
	 * @return the name of this static parameter.
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Sets the 'name' of this parameter.
	 * @param newName the new name of this parameter (null is stored as
	 * an empty string).
	 */
	public void setName(final String newName)
	{
		name = ((newName != null) ? newName : "");
	}

	/**
	 * Return the data held for this static parameter.
	 * @return the data held for this static parameter.
	 */
	public String getData()
	{
		return data;
	}

	/**
	 * Sets the 'data' of this parameter.
	 * @param newData the new data of this parameter (null is stored as
	 * an empty string).
	 */
	public void setData(final String newData)
	{
		data = ((newData != null) ? newData : "");
	}

	/**
	 * Overrides the <code>equals(Object)</code> method of
	 * {@link Object}; compares two StaticParameter objects to
	 * determine if they're equal.
	 * @param obj the reference object with which to compare.
	 * @return <code>true</code> if they are equal; <code>false</code>
	 * otherwise.  If the given object is from a class other than
	 * that of StaticParameter, false is returned.
	 */
	public boolean equals(Object obj) {
		// Two parameters are equal only when both name and data match exactly and
		// case-sensitively. No null check is needed, because the setters never store null.
		if(obj instanceof StaticParameter && name.equals(((StaticParameter)obj).name) &&
				data.equals(((StaticParameter)obj).data)) {
			return true;
		}
		return false;
	}
}
