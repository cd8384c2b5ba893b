package com.fendalia.trinetwatch.controlAgentSim;

/**
 * Class StationInfo <br>
 * This class holds information about an individual station.
 * The StationInfo objects can be stored and manipulated
 * within Vectors, Hashtables, tables, etc.
 */
public class StationInfo
{
   private String stationName_;     //station name within the instruments table
   private String stationType_;     //what type of station is this?  AS, etc.
                               //MUST MATCH A STATION TYPE in the control ini file.

   /**
    * Public constructor.  Sets stationName_ to the value supplied, and
    * stationType_ to an empty string.
    *
    * @param stationName name of the station within the instruments table
    */
   public StationInfo(String stationName)
   {
      stationName_ = stationName;
      stationType_ = "";
   }

   /**
    * Public constructor.  Sets stationName_ to the value supplied, and
    * stationType_ to the value supplied.
    *
    * @param stationName name of the station within the instruments table
    * @param stationType type of the station
    */
   public StationInfo(String stationName, String stationType)
   {
      stationName_ = stationName;
      stationType_ = stationType;
   }

   /**
    * Get a copy of the station name
    *
    * @return copy of stationName_ or null pointer
    */
   public String getName()
   {
      // Unlike getType(), this can return null, which only the constructors can set because
      // setName() refuses null.
      return stationName_;
   }

   /**
    * Get a copy of the station type
    *
    * @return copy of stationType_ or an empty string if it is not set
    */
   public String getType()
   {
      // A null type can only come from the two-argument constructor, since setType() refuses null.
      if (stationType_ == null)
      {
         return "";
      }

      return stationType_;
   }

   /**
    * Set the station name.  Returns the previous value, or an empty
    * string if unable to set the new value or if there was no
    * previous value.
    *
    * @param newName new station name
    *
    * @return old station name
    */
   public String setName(String newName)
   {
      // A null name is refused and the current name kept. The empty return then looks the same as
      // replacing a null name, so callers cannot tell the two cases apart.
      if (newName == null)
      {
         return "";
      }

      String oldName = stationName_;
      stationName_ = newName;

      if (oldName == null)
      {
         return "";
      }

      return oldName;
   }

   /**
    * Set the station type.  Returns the previous value, or an empty
    * string if unable to set the new value or if there was no
    * previous value.
    *
    * @param newType new type for the station
    *
    * @return old station type
    */
   public String setType(String newType)
   {
      // Same rule as setName(): null is refused and the old type kept.
      if (newType == null)
      {
         return "";
      }

      String oldType = stationType_;
      stationType_ = newType;

      if (oldType == null)
      {
         return "";
      }

      return oldType;
   }

}
