package com.fendalia.trinetwatch.controlAgentSim;

/**
 * Class StationTypeLevelInfo contains the attributes for a particular 
 * usage level of a station type.  Different station types contain diffent
 * usage levels.  For one station type, a usage level of 80 might mean
 * the station is in standby.  For another station type, its usage level of 80
 * might mean it is in streaming.  This class allows these differences 
 * to be codified.<br>
 * The real control agent works just like this.  Except that all of the
 * associations are the way described in
 * the preceeding paragraph is twisted just a little bit.  The Station
 * Type is an attribute of a particular edge device.  A level is an attribute
 * of a particular edge device.  However, the situation works out
 * so that these level to script associations can be made.
 * 
 */
public class StationTypeLevelInfo
{
    /** The level number of this level */
    private int levelNumber_;
    
    /** The number of seconds to give the edge device to accomplish a 
     * transition to this level */
    private int levelTimeout_;
    
    /** The full script path and file name for this usage level */
    private String levelScriptPath_;
    
    
    /**
     * This is the constructor for StationTypeLevelInfo.
     * @param levelNum the level number (sometimes called
     * the usage level or system level) of this station type.
     * @param levelTimeout this is the number of seconds to allow
     * a station's control script to run. 
     * @param scriptPath this is the full path to the control script
     * file to run when an edge device is asked to change to this
     * level.
     */
    public StationTypeLevelInfo(int levelNum, int levelTimeout, 
                                String scriptPath)
    {
    
        levelNumber_ = levelNum;
        // The timeout is in seconds and is not range-checked; zero or negative values are stored
        // as given.
        levelTimeout_ = levelTimeout;
        // A null path is stored as an empty string, so the getters and toString never hand out
        // null.
        if ( scriptPath == null )
        {
            levelScriptPath_ = "";
        } // if
        else {
            levelScriptPath_ = scriptPath;
        }  // else
        
    } // Constructor( int, int, String )
    
    
    /** 
     * This function returns the number of this level
     * @return the level number
     */
    public int getLevelNumber() 
    {
        return levelNumber_;
    } // getLevelNumber()
    
    
    /**
     * This function returns the timeout value associated 
     * with this level
     * @return the timeout value
     */
    public int getTimeout()
    {
        return levelTimeout_;
    } // getTimeout()
    
    
    /**
     * This function returns the path to the control script
     * associated with this level.
     * @return the script path
     */
    public String getScriptPath()
    {
        
        // The constructor never stores null, so this branch only guards the getter itself.
        if ( levelScriptPath_ == null )
        {
            return "";
        } // if...
        
        return levelScriptPath_;
        
    } // getScriptPath()


    /**
     *  This function is for writing values for debugging.
     */
    public String toString()
    {
        // For example, level 80 with timeout 30 and script run.sh prints "Level 80;  Timeout 30;
        // Script Path 'run.sh'"; with no script the quotes are empty.
        return ( "Level " + 
                 Integer.toString(levelNumber_) + ";  Timeout " +
                 Integer.toString(levelTimeout_) + "; Script Path '" +
                 levelScriptPath_ + "'" );
        
    } // toString()
            
            
    
} // class StationTypeLevelInfo
