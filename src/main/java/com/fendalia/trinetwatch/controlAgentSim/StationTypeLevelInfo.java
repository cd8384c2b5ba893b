package com.fendalia.trinetwatch.controlAgentSim;

/**
 * Class StationTypeLevelInfo <br>
 * This class holds info about a certain instrument level type.  Uses
 * levels and timeouts.
 */
public class StationTypeLevelInfo
{
   private int levelNumber_;  //the arbitrary, configurable level for this system
   private int levelTimeout_; //the timeout for this level
   private String levelScriptPath_;  //if there is a script associated with this level

  /**
    * Public constructor.
    * <p>
    * @param levelNum Number for the level.
    * @param levelTimeout Timeout for the level.
    * @param scriptPath Optional full path for the script to execute
    *                when implementing this level.
    */
   public StationTypeLevelInfo(int levelNum, int levelTimeout, String scriptPath)
   {
      levelNumber_ = levelNum;
      levelTimeout_ = levelTimeout;
      // A null path is stored as empty, so empty means this level has no script.
      if (scriptPath == null)
      {
         levelScriptPath_ = "";
      }
      else
      {
         levelScriptPath_ = scriptPath;
      }
   }

  /**
    * Get the number of the level.
    * <p>
    * @return The level number.
    */
   public int getLevelNumber()
   {
      return levelNumber_;
   }  // end getLevelNumber

  /**
    * Get the timeout for the level.
    * <p>
    * @return The timeout value.
    */
   public int getTimeout()
   {
      return levelTimeout_;
   }  // end getTimeout

  /**
    * Get a copy of the script path.
    * <p>
    * @return Returns a string defining the full script path and name.
    */
   public String getScriptPath()
   {
      // Only the constructor sets the path and it never stores null, so this branch does not fire.
      if (levelScriptPath_ == null)
      {
         return "";
      }

      return levelScriptPath_;
   }  // end getScriptPath

  /**
    * Override the toString() method so we can get a nice human readable
    * description when we need it.
    * <p>
    * @return String String describing this levels information object.
    */
   public String toString()
   {
     // Example output: "Level 2;  Timeout 30; Script Path ''", with two spaces after the first
     // semicolon.
     return "Level " + Integer.toString(levelNumber_) + ";  Timeout " +
              Integer.toString(levelTimeout_) + "; Script Path '" +
              levelScriptPath_ + "'";
   }  // end toString

}
