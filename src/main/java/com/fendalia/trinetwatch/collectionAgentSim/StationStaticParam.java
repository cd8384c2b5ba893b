package com.fendalia.trinetwatch.collectionAgentSim;

/**
 * This class holds information for a single static parameter
 * for one SNW station.
 */
public class StationStaticParam
{
  /**
   * The name of the static parameter.
   */
  private String name_;
  
  /**
   * A string containing the values for this parameter.
   */
  private String data_;
  
  /**
   * Creates a StationStaticParam object with the given parameter
   * name and data string.
   * @param name String The name of this parameter.
   * @param data String The character data for this parameter.
   */
  public StationStaticParam(String name, String data)
  {
    // Null name and data become "", so getName and getData never return null. An empty name is
    // accepted here, although setName refuses one.
    if(name == null)
    {
      name_ = "";
    }
    else
    {
      name_ = name;
    }
    
    if(data == null)
    {
      data_ = "";
    }
    else
    {
      data_ = data;
    }
  }
  
  /**
   * Sets the name of this parameter to the given String.
   * @param name String The name of the parameter to set.
   * @return boolean True if the name was set successfully, false if the parameter
   * name passed in was empty or null.
   */
  public boolean setName(String name)
  {
    // On false the old name is kept. Renaming a parameter already held in a StationInfo table does
    // not change the key it is stored under.
    if(name != null && name.length() > 0)
    {
      this.name_ = name;
      return true;
    }
    else
    {
      return false;
    }
  }
  
  /**
   * Sets the data of this parameter to the given String.
   * @param data String The data for the parameter to set.
   * @return boolean True if the data was set successfully, false if the parameter
   * data passed in was null.
   */
  public boolean setData(String data)
  {
    // Unlike setName, an empty string is accepted.
    if(data == null)
    {
      return false;
    }
    else
    {
      this.data_ = data;
      return true;
    }
  }
  
  /**
   * Returns the name of this parameter.
   * @return The name of the parameter.
   */
  public String getName()
  {
    return name_;
  }
  
  /**
   * Returns the data for this parameter.
   * @return The data for this parameter.
   */
  public String getData()
  {
    return data_;
  }
  
  /**
   * Returns the name of this parameter when calling the toString method.
   * @return the name of the parameter.
   */
  public String toString()
  {
    // StationInfo puts this in its duplicate-parameter warning.
    return name_;
  }
  
}//end class StationStaticParam
