package com.fendalia.trinetwatch.collectionAgentSim;

import com.fendalia.util.FifoHashtable;
import com.fendalia.util.LogFile;

import java.util.Enumeration;

/**
 * This class contains the static and dynamic parameter information
 * for one SNW station and manages access to it.
 */
public class StationInfo
{
  /**
   * The station code for this station.
   */
  private String stationName_;
  
  /**
   * A hash table of the dynamic parameters for this station, keyed by
   * the dynamic parameter name.
   */
  private FifoHashtable dParams_;
  
  /**
   * A hash table of the static parameters for this station, keyed by
   * the static parameter name.
   */
  private FifoHashtable sParams_;

  /**
   * Boolean that is used to control whether dynamic parameters are sent
   * for this station.
   */
  public boolean sendDPsFlag = true;

  /**
   * Constructs a station with the given station name and initializes
   * hash tables for static and dynamic parameters.
   * @param stationName String The desired station code for this station.
   */
  public StationInfo(String stationName)
  {
    // The name is stored as given, with no null or empty check; StationTable.addStation(String)
    // refuses those before it constructs a station.
    this.stationName_ = stationName;
    this.dParams_ = new FifoHashtable();
    this.sParams_ = new FifoHashtable();
  }//end StationInfo() with 1 parameter
  
  /**
   * Adds a static parameter with the given name and value to the static parameter table.
   * If the parameter name or value is null or empty, it will not be added, and a warning
   * is logged.  Also, if a static parameter with that name has already been added to the 
   * table, the parameter will not be added, and a warning is logged.  Synchronized in case
   * two threads try to add the same name to the table at the same time.
   * @param name String The static parameter name, which must be unique.
   * @param value String The static parameter value, the character data for the parameter.
   * @return boolean True if the static parameter was successfully added to the table, false
   * if it was not added for any reason.
   */
  public synchronized boolean addStaticParam(String name, String value)
  {
    // Empty values are refused here, while updateDynamicParam accepts an empty value and refuses
    // only null.
    if(name == null || name.length() <= 0 || value == null
                                                 || value.length() <= 0)
    {
      LogFile.getGlobalLogObj().warning("StationInfo.addStaticParam:  "+
          "Either the name or data string parameter is empty or null.  "+
          "Cannot add static parameter to station " + this.stationName_ + ".");
      return false;
    }
    
    // The lookup and the put run under the same lock, so only one caller adding a name can
    // succeed; the first value is kept and later ones are refused rather than replacing it.
    Object tmpObj = sParams_.get(name);

    if(tmpObj != null)
    {
      LogFile.getGlobalLogObj().warning("StationInfo.addStaticParam:  " +
          "Static parameter already exists.  Cannot add static parameter (" + 
          name + ") to station " + stationName_ + ".");
      return false;
    }
    else
    {
      this.sParams_.put(name, new StationStaticParam(name, value));
      return true;
    }
  }
  
  /**
   * Adds the given static parameter to the static parameter table.  If the given parameter
   * is null, it will not be added, and a warning is logged.  Also, if a static parameter with 
   * the same name has already been added to the table, this one will not be added, and a warning
   * is logged.  Synchronized in case two threads try to add a parameter with the same name to 
   * the table at the same time.
   * @param sParam StationStaticParam The static parameter to add to the table.
   * @return boolean True if the static parameter was successfully added to the table, false
   * if it was not added for any reason.
   */
  public synchronized boolean addStaticParam(StationStaticParam sParam)
  {
    if(sParam == null)
    {
      LogFile.getGlobalLogObj().warning("StationInfo.addStaticParam:  "+
          "The parameter of type StationStaticParam is null.  Cannot add " +
          "this to the static parameter table.");
      return false;
    }
    
    // getName() never returns null because the StationStaticParam constructor turns a null name
    // into "". The name can still be empty, and unlike the other overload no empty check is made
    // here.
    Object tmpObj = sParams_.get(sParam.getName());

    if(tmpObj != null)
    {
      LogFile.getGlobalLogObj().warning("StationInfo.addStaticParam:  " +
          "Static parameter already exists.  Cannot add static parameter (" + 
          sParam.toString() + ") to station " + stationName_ + ".");
      return false;
    }
    else
    {
      this.sParams_.put(sParam.getName(), sParam);
      return true;
    }
  }
  
  /**
   * Returns the static parameter in the table with the given parameter name.
   * Returns null if no match is found or the object found is not an instance
   * of StationStaticParam.  This method is synchronized because it gets an object from
   * a hash table.
   * @param paramName String The static parameter name to match.
   * @return StationStaticParam The static parameter with the given name.
   */
  public synchronized StationStaticParam getStaticParam(String paramName)
  {
    Object obj = sParams_.get(paramName);
    
    // A null result and an entry of another type both read as absent.
    if(obj != null && obj instanceof StationStaticParam)
    {
      return (StationStaticParam)obj;
    }
    else
    {
      return null;
    }
  }
  
  /**
   * Returns an Enumeration object of the elements in the static parameter table.
   * This method is synchronized because it gets an object from a hash table.
   * @return Enumeration of elements in the static parameter table.
   */
  public synchronized Enumeration getStaticParamsEnum()
  {
    // The lock is held only while the enumeration is created, not while the caller walks it, so
    // adds from other threads can run during the walk.
    return sParams_.elements();
  }
  
  /**
   * Gets the station code for this station object.
   * @return String The station code for this station.
   */
  public String getName()
  {
    return this.stationName_;
  }

  /**
   * Update the value of the given dynamic parameter name in the table.  If the
   * parameter is not already in the table, it is created and then added to the
   * table.  Otherwise the existing one's data value is updated with the one
   * passed into the method.  This method is synchronized in case two threads
   * are trying to update a parameter at the same time.
   * @param name String The parameter for which the value is to be updated.
   * @param value String The new value for the dynamic parameter.
   * @return True if the dynamic parameter value was successfully updated, false if it 
   * was not for any reason.
   */
  public synchronized boolean updateDynamicParam(String name, String value)
  {
    // Only a null value is refused, so a dynamic parameter can be set to an empty string.
    if(name == null || name.length() <= 0 || value == null)
    {
      LogFile.getGlobalLogObj().warning("StationInfo.updateDynamicParam:  " +
          "Cannot add static parameter to station " + this.stationName_ + 
          ".  Either the name or the data string parameter is null " +
          "or has a length less than 1.");
      return false;
    }
    if(dParams_.containsKey(name))
    {
      Object tmpObj = dParams_.get(name);
      // An entry under this name that is not a StationDynamicParam is replaced by a new one rather
      // than left in place.
      if(tmpObj instanceof StationDynamicParam)
      {
        StationDynamicParam tmpParam = (StationDynamicParam)tmpObj;
        // The existing object stays in the table and only its data is set, so references already
        // handed out by getDynamicParam or the enumeration still point at the table's entry.
        tmpParam.setData(value);
        return true;
      }
      else
      {
        this.dParams_.put(name, new StationDynamicParam(name, value));
        return true;
      }
    }
    else
    {
      this.dParams_.put(name, new StationDynamicParam(name, value));
      return true;
    }
  }
  
  /**
   * Returns the dynamic parameter in the table with the given parameter name.
   * Returns null if no match is found or the object found is not an instance
   * of StationDynamicParam.  This method is synchronized because it gets an object from
   * a hash table.
   * @param paramName String The dynamic parameter name to match.
   * @return StationDynamicParam The dynamic parameter with the given name.
   */
  public synchronized StationDynamicParam getDynamicParam(String paramName)
  {
    Object obj = dParams_.get(paramName);
    
    if(obj != null && obj instanceof StationDynamicParam)
    {
      return (StationDynamicParam)obj;
    }
    else
    {
      return null;
    }
  }
  
  /**
   * Returns an Enumeration object of the elements in the dynamic parameter table.
   * This method is synchronized because it gets an object from a hash table.
   * @return Enumeration of elements in the dynamic parameter table.
   */
  public synchronized Enumeration getDynamicParamsEnum()
  {
    // As with the static table, the lock covers only creating the enumeration, not walking it.
    return dParams_.elements();
  }
}//end class StationInfo
