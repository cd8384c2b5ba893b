package com.fendalia.trinetwatch.controlAgentSim;

import com.fendalia.util.LogFile;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Class StationTable <br>
 * This class holds info about multiple Station objects in an internal hashtable, and
 * is synchronized to allow safe manipulation by multiple threads.
 * <p>
 * @see StationInfo
 */
public class StationTable
{
   /**
    * Keys are station names and values are StationInfo objects. Hashtable rejects null keys, hence
    * the null checks before lookups.
    */
   private Hashtable stationTable_ = new Hashtable(); //hashtable that holds the StationInfo objects

   /**
     * Add station to station table.
     * <p>
     * @param station StationInfo object to be added to the ControlAgentSim station table
     * @return bool - true if the station was added successfully, false if the station
     *                was a NULL pointer, or if it already existed in the station table
     */
   public synchronized boolean addStation(StationInfo station)
   {
       //make sure there's something in the StationInfo object parameter
       if (station == null)
       {
          // Only the object is checked here. The station's name must also be non-null, because
          // Hashtable throws NullPointerException on a null key.
          LogFile.getGlobalLogObj().info("StationTable.addStation:  " +
                   "Could not add station to station table.  " +
                   "StationInfo parameter was null.");
          return false;
       }
       // Any entry under the name that is not a StationInfo is overwritten by the put below.
       Object tmpStationObj;
       //see if a station by the specified name already exists
       //  if the hashtable value for the specified key isn't null
       //  and if it is of type "StationInfo", then it should not
       //  be added again
       if (((tmpStationObj = stationTable_.get(station.getName())) != null) &&
               (tmpStationObj instanceof StationInfo))
       {
          LogFile.getGlobalLogObj().info("StationTable.addStation:  " +
                   "Could not add station to station table.  " +
                   "Station already exists in the table.");
          return false;
       }
       //if it doesn't exist, add this one
       stationTable_.put(station.getName(), station);

       //return true to indicate successful add
       return true;
   }  // end addStation

    /**
     * Add station to station table.
     * <p>
     * @param stationName name of the station to be added
     * @return bool - true if the station was added successfully, false if the station
     *                was a null pointer, or if it already existed in the station table
     */
   public synchronized boolean addStation(String stationName)
   {
      //before we even bother looking up the station to see if we have it,
      //  make sure the station name makes sense.  must not be null or 0-length.
      if ((stationName == null) || (stationName.length() < 1))
      {
         // Unlike the StationInfo overload, this one also refuses an empty name.
         LogFile.getGlobalLogObj().info("StationTable.addStation:  " +
                  "Could not add station to station table.  " +
                  "String parameter is null or empty.");
         return false;
      }

      Object tmpStationObj;
      //see if a station by the specified name already exists
      //  if the hashtable value for the specified key isn't null
      //  and if it is of type "StationInfo", then it should not
      //  be added again
      if (((tmpStationObj = stationTable_.get(stationName)) != null) &&
            (tmpStationObj instanceof StationInfo))
      {
         LogFile.getGlobalLogObj().info("StationTable.addStation:  " +
                  "Could not add station to station table.  " +
                  "Station already exists in the table.");
         return false;
      }

      //if it doesn't exist, add this one
      //create the new stationinfo object
      StationInfo tmpStation = new StationInfo(stationName);
      // The new entry gets an empty type; setType() on the stored object can fill it in later.
      stationTable_.put(stationName, tmpStation);

      //return true to indicate successful add
      return true;

   }  // end addStation

    /**
     * Add station to station table, given a Station Name and a Station Type.
     * <p>
     * @param stationName name of the station to be added
     * @param stationType type of the station to be added
     * @return bool - true if the station was added successfully, false if the station
     *                was a null pointer, or if it already existed in the station table
     */
   public synchronized boolean addStation(String stationName, String stationType)
   {
      //before we even bother looking up the station to see if we have it,
      //  make sure the station name makes sense.  must not be null or 0-length.
      if ((stationName == null) || (stationName.length() < 1) ||
            (stationType == null))
      {
         // An empty type is allowed here; only a null type is refused.
         LogFile.getGlobalLogObj().info("StationTable.addStation:  " +
                  "Could not add station to station table.  " +
                  "The stationName or stationType parameter is null " +
                  "or the stationName parameter is empty.");
         return false;
      }

      Object tmpStationObj;
      //see if a station by the specified name already exists
      //  if the hashtable value for the specified key isn't null
      //  and if it is of type "StationInfo", then it should not
      //  be added again
      if (((tmpStationObj = stationTable_.get(stationName)) != null) &&
            (tmpStationObj instanceof StationInfo))
      {
         LogFile.getGlobalLogObj().info("StationTable.addStation:  " +
                  "Could not add station to station table.  " +
                  "Station already exists in the table.");
         // A duplicate name leaves the existing entry, including its type, unchanged.
         return false;
      }

      //if it doesn't exist, add this one
      //create the new stationinfo object
      StationInfo tmpStation = new StationInfo(stationName, stationType);
      stationTable_.put(stationName, tmpStation);

      //return true to indicate successful add
      return true;

   }  // end addStation

   /**
     * Get a station from the table.
     * <p>
     * @param stationName name of the station to be retrieved
     * @return the StationInfo object for the station, or null if the name
     *                was null or no such station is in the table
     */
   public synchronized StationInfo get(String stationName)
   {
      // Checked here because Hashtable.get(null) throws NullPointerException.
      if (stationName == null)
      {
         return null;
      }

      Object tmpObj = stationTable_.get(stationName);
      if ((tmpObj != null) && (tmpObj instanceof StationInfo))
      {
         return (StationInfo)tmpObj;
      }

      return null;
   }

   /**
     * Get an Enumeration of the table hashkeys.
     * <p>
     * @return Enumeration containing hashtable keys
     */
   public Enumeration getKeys()
   {
      // Not synchronized; the Enumeration reads the live table rather than a copy.
      return stationTable_.keys();
   }

   /**
     * Get an Enumeration of the table entries.
     * <p>
     * @return Enumeration containing hashtable entries
     */
   public Enumeration getStationsEnum()
   {
      return stationTable_.elements();
   }

}  // end class StationTable
