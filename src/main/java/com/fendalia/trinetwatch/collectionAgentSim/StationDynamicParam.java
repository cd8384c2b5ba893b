package com.fendalia.trinetwatch.collectionAgentSim;

/**
 * Class StationDynamicParam is the data structure used to store
 * the name and data for a station dynamic parameter.  It is usually
 * stored in a StationInfo object.
 */
public class StationDynamicParam
{
  private String name_;
  private String data_;

  /**
   * Creates a StationDynamicParam to hold information about a station
   * dynamic parameter.
   * @param name a string representing the name of the dynamic parameter.
   * @param data a string representing the data of the dynamic parameter.
   */
  public StationDynamicParam(String name, String data)
  {
    // Unlike the setters, the constructor stores its arguments without any checks.
    name_ = name;
    data_ = data;
  }

  /**
   * Method setName set the station's stored dynamic parameters name
   * variable to the passed in string name if it passes some simple
   * checks.
   * @param name a string representing the new name to store.
   * @return true if the new name was stored and false otherwise.
   */
  public boolean setName(String name)
  {
    // Null or empty names are refused, and the stored name is left unchanged.
    if(name == null || name.length() <= 0) return false;
    name_ = name;

    return true;
  }

  /**
   * Method to set the stations stored dynamic parameter data value.
   * The only check made by this method is to be sure the string passed
   * in is not null.  If you want the data to be disregarded, pass in
   * and empty string.
   * @param dataStr a string representing the new data value for this
   * parameter.
   * @return true if the valued passed in was stored; false if not.
   */
  public boolean setData(String dataStr)
  {
    // An empty string is accepted. Only null is refused, and it leaves the old value in place.
    if(dataStr == null) return false;
    data_ = dataStr;

    return true;
  }

  /**
   * Method getName returns the name of the station's dynamic parameter.
   * @return a string representing the station's dynamic parameter's name.
   */
  public String getName()
  {
    return name_;
  }

  /**
   * Method getData returns the value of the dynamic parameter.
   * @return a string representing the value of the dynamic parameter.
   */
  public String getData()
  {
    return data_;
  }
}
