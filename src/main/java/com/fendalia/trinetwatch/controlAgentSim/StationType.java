package com.fendalia.trinetwatch.controlAgentSim;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Class StationType <br>
 * This object holds information about a station type, and a set of
 * contained station type level info objects.
 */
public class StationType
{
   private String type_;           //the type (e.g. AS, CS, etc.) that this object holds
   /**
    * Keys are Integer level numbers and values are StationTypeLevelInfo objects.
    */
   private Hashtable levelsInfo_;  //holds the levels objects

   /**
     * Public constructor.
     * <p>
     * @param type The name of this type (i.e. 'AS', 'CS', etc)
     */
   public StationType(String type)
   {
      type_ = type;
      levelsInfo_ = new Hashtable();
   }  // end constructor

   /**
     * Add a level.
     * <p>
     * @param levNum Number of the level to be added.
     * @param timeout Timeout for the level to be added.
     * @param scriptPath Full path to the script to be used at this level.
     * @return True if the level was added successfully, false if the level
     *                already exists or there was a failure adding the level.
     */
   public boolean addLevel(int levNum, int timeout, String scriptPath)
   {
      //try to get this level object, see if it already exists
      Object tmpValue;
      // Levels are boxed to Integer because Hashtable keys must be objects; equal numbers give
      // equal keys.
      if (levelsInfo_.containsKey(new Integer(levNum)))
      {
         //just return false;  the user should remove the level, then add
         //  the new level info
         return false;
      }
      //add the new object to the levelsinfo_ hashtable
      if ((tmpValue =
           levelsInfo_.put(new Integer(levNum),
                           new StationTypeLevelInfo(levNum, timeout,
            scriptPath))) != null)
      {
         //something got returned, that's not good.  put back the original
         //  and return false.
         levelsInfo_.put(new Integer(levNum), tmpValue); //put back
         // Only reached if the level appeared between the containsKey check and put(). The earlier
         // object is restored and the new one dropped.
         return false;
      }
      //if we make it here, everything went as expected, return true
      return true;
   }  // end addLevel

   /**
     * Get the script path for a certain level.
     * <p>
     * @param level Level for the script path to be returned.
     * @return The script path if everything goes ok, or an empty string if there
     *               is a problem getting the script path.
     */
   public String getLevelScriptPath(int level)
   {
      //get the levels object
      Object tmpLevelObj = levelsInfo_.get(new Integer(level));

      //make sure we got the object and that it's of the right type
      if ((tmpLevelObj != null) && (tmpLevelObj instanceof StationTypeLevelInfo))
      {
         // A level added with a null script path holds an empty string, so an empty result means
         // either no such level or no script.
         return ((StationTypeLevelInfo)tmpLevelObj).getScriptPath();
      }
      else
      {
         return "";
      }
   }  // end getLevelScriptPath

   /**
     * Get the full Enumeration of levels to which this type of station can be
     * set via the setStatus command.
     * <p>
     * @return The levels Enumeration object.
     */
   public Enumeration getLevelsEnum()
   {
      // Values come out in hashtable order, not sorted by level number.
      return levelsInfo_.elements();
   }  // end getLevelsEnum


   /**
     * Get the timeout for a certain level.
     * <p>
     * @param level The level for which the timeout is requested.
     * @return The timeout if everything goes ok, or 0 if there was a
     *                problem getting the timeout.
     */
   public int getLevelTimeout(int level)
   {
      //get the levels object
      Object tmpLevelObj = levelsInfo_.get(new Integer(level));

      //make sure we got the object and that it's of the right type.
      //  if not, return 0.
      if ((tmpLevelObj != null) && (tmpLevelObj instanceof StationTypeLevelInfo))
      {
         return ((StationTypeLevelInfo)tmpLevelObj).getTimeout();
      }
      else
      {
         // A configured timeout of 0 cannot be told apart from a missing level.
         return 0;
      }
   }  // end getLevelTimeout

   /**
     * Get the name of this type of station
     * <p>
     * @return type_ The name of the type that this object holds.
     */
   public String getTypeName()
   {
      if (type_ == null)
      {
         // StationTypeTable.addType(StationType) refuses the empty name returned here.
         return "";
      }

      return type_;
   }  // end getTypeName

   /**
     * Remove a level from the object
     * <p>
     * @param levelNumber Number of the level to be removed
     * @return The removed level info object, or null if there was none.
     */
   public StationTypeLevelInfo removeLevel(int levelNumber)
   {
      // Returns null when the level was absent. A value of another type would still be removed but
      // reported as null.
      Object tmpObj = null;
      //try to remove the level
      if (((tmpObj = levelsInfo_.remove(new Integer(levelNumber))) != null) &&
             (tmpObj instanceof StationTypeLevelInfo))
      {
         //if successful, return the stlevinfo object
         return (StationTypeLevelInfo)tmpObj;
      }
      else
      {
         //if not, just exit and return null.
         return null;
      }
   }  // end removeLevel

}  // end class StationType
