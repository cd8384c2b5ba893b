package com.fendalia.trinetwatch.collectionAgentSim;

import com.fendalia.util.FifoHashtable;
import com.fendalia.util.LogFile;

import java.util.Enumeration;

/**
 * This class is a hash table of stations, keyed by station code.
 * The methods that add stations are synchronized because the table
 * can be used in more than one thread.
 */
public class StationTable
{
  /**
   * A hash table of the stations included in this connection, keyed by
   * the station name.
   */
  private FifoHashtable stationTable_;
  
  /**
   * Constructs the station table object and initializes the hash table.
   */
  public StationTable()
  {
    stationTable_ = new FifoHashtable();
  }
  
  /**
   * Adds the given station object to the table.  If the station's name is 
   * already in the table, the given object will not be added;  a message
   * is logged and the method returns false.  This method is synchronized
   * in case two threads are adding the same station at the same time.
   * @param station A StationInfo object to be added to the table.
   * @return boolean True if the station was successfully added to the table, false
   * if it was not added for any reason.
   */
  public synchronized boolean addStation(StationInfo station)
  {
    if(station == null)
    {
      LogFile.getGlobalLogObj().info("StationTable.addStation:  Could not " +
          "add station to station table.  StationInfo parameter was null.");
      return false;
    }

    // Only an existing StationInfo blocks the add; an entry of another type under this key is
    // overwritten by the put below.
    Object tmpStationObj = stationTable_.get(station.getName());

    if(tmpStationObj != null && tmpStationObj instanceof StationInfo)
    {
      LogFile.getGlobalLogObj().info("StationTable.addStation:  Could not " +
          "add station '" + station.getName() + "' to station table.  Station already" +
          " exists in the table.");
      return false;
    }

    // The check and the put share the object's lock, so a name is added at most once and the first
    // StationInfo added is kept.
    stationTable_.put(station.getName(), station);
    return true;
  }//end addStation() with 1 parameter
  
  /**
   * Adds a station with the given code to the table.  If the code is null
   * or empty, or if the station already exists in the table, the station will
   * not be added and a message will be logged.  This method is synchronized in
   * case two threads are trying to add the same station at the same time.
   * @param stationName The name of the station to be added.
   * @return boolean True if the station was successfully added to the table, false
   * if it was not added for any reason.
   */
  public synchronized boolean addStation(String stationName)
  {
    // Empty names are refused here, while addStation(StationInfo) accepts whatever name the object
    // holds.
    if(stationName == null || stationName.length() < 1)
    {
      LogFile.getGlobalLogObj().info("StationTable.addStation:  Could not " +
          "add station to station table.  String parameter is null or empty.");
      return false;
    }
    
    Object tmpStationObj = stationTable_.get(stationName);

    if(tmpStationObj != null && tmpStationObj instanceof StationInfo)
    {
      LogFile.getGlobalLogObj().info("StationTable.addStation:  Could not " +
          "add station '" + stationName + "' to station table.  Station already " +
          "exists in the table.");
      return false;
    }
    
    StationInfo tmpStation = new StationInfo(stationName);
    stationTable_.put(stationName, tmpStation);
    return true;
  }//end addStation()
  
  /**
   * Returns the station object matching the given name, or null if
   * the station does not yet exist in the table.
   * @param stationName String The name of the station to retrieve from the table.
   * @return StationInfo The station from the station table if it exists, otherwise null.
   */
  public StationInfo get(String stationName)
  {
    // get, getKeys and getStationsEnum take no lock, so they can run while an add on another
    // thread holds it.
    if(stationName == null)
    {
      return null;
    }
    
    Object tmpObj = stationTable_.get(stationName);
    if(tmpObj != null && tmpObj instanceof StationInfo)
    {
      return (StationInfo)tmpObj;
    }
    return null;
  }
  
  /**
   * Gets the station names for all of the stations in the table.
   * @return Enumeration An enumeration object for the keys in the hash table.
   */
  public Enumeration getKeys()
  {
    return stationTable_.keys();
  }
  
  /**
   * Gets an enumeration of the stations in the table.
   * @return Enumeration of the stations in the table.
   */
  public Enumeration getStationsEnum()
  {
    return stationTable_.elements();
  }
}//end class StationTable
