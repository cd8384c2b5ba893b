package com.fendalia.trinetwatch.emailer;

import com.fendalia.trinetwatch.ruleset.StatusLevelTag;
import com.fendalia.trinetwatch.ruleset.UsageLevelTag;
import com.fendalia.util.FifoHashtable;
import com.fendalia.util.UtilFns;

import java.util.Enumeration;

/**
 * Class StationDataTable holds a table of StationDataBlock objects.
 */
public class StationDataTable
{
  /** Table of objects, mapped by station name. */
  private final FifoHashtable hTable = new FifoHashtable();

  /**
   * Updates the table with new data.
   * @param name the station name.
   * @param statusLevel the status level.
   * @param usageLevel the usage level.
   * @param timeVal the time value for this data block.
   * @return true if the table was changed; false if passed parameters are
   * invalid or no change was made.
   */
  public boolean update(String name,StatusLevelTag statusLevel,
                                    UsageLevelTag usageLevel,long timeVal)
  {
    // Empty names and null levels are rejected, so every block stored through this method has both
    // levels set.
    if(name==null || name.length()<=0 || statusLevel==null ||
                                                          usageLevel==null)
      return false;

    final Object obj;
    // A missing key returns null, which fails instanceof and takes the add path.
    if((obj=hTable.get(name)) instanceof StationDataBlock)
    {  //station/channel name value found in table; update
      // An existing block is updated in place. The result reports whether either level actually
      // changed.
      return((StationDataBlock)obj).updateStatusUsage(
                                           statusLevel,usageLevel,timeVal);
    }
    else      //station/channel name value not found in table; add
    {
      // A new entry always counts as a change.
      hTable.put(name,new StationDataBlock(
                                     name,statusLevel,usageLevel,timeVal));
      return true;
    }
  }

  /**
   * Adds a station data block to the table if it does not already exist.
   * @param sBlock the StationDataBlock to add.
   * @return true if successful; false if the station data block already
   * exists in the table or the parameter is invalid.
   */
  public boolean add(StationDataBlock sBlock)
  {
    final String name = (sBlock != null) ? sBlock.getName() : null;
    // A block whose name is already present is not replaced, and a block with a null name is
    // rejected.
    if(sBlock != null && name!=null && !hTable.containsKey(name))
    {    //block not found, so add
      hTable.put(name,sBlock);
      return true;
    }
    return false;
  }

  /**
   * Gets the StationDataBlock for the given station name.
   * @param name the station name.
   * @return the StationDataBlock for the station, or null if not found.
   */
  public StationDataBlock get(String name)
  {
    final Object obj;
    // A missing key gives null, which fails instanceof, so null is returned.
    if(!((obj=hTable.get(name)) instanceof StationDataBlock))
      return null;
    return (StationDataBlock)obj;
  }

  /**
   * Removes the StationDataBlock for the given station name.
   * @param name the station name.
   * @return the StationDataBlock for the station, or null if not found.
   */
  public StationDataBlock remove(String name)
  {
    final Object obj;
    if(!((obj=hTable.remove(name)) instanceof StationDataBlock))
      return null;
    return (StationDataBlock)obj;
  }

  /**
   * Removes the given StationDataBlock.
   * @param sBlock the StationDataBlock to be removed (or null).
   * @return the StationDataBlock for the station, or null if not found.
   */
  public StationDataBlock remove(StationDataBlock sBlock)
  {
    final Object obj;
    // Removal goes by the block's name, so whatever block is stored under that name is removed and
    // returned, even if it is a different object.
    if(sBlock != null &&
                   (obj=hTable.remove(sBlock.getName())) instanceof StationDataBlock)
      return (StationDataBlock)obj;
    return null;
  }

  /**
   * Returns true if the given key is contained in the table.
   * @param key possible key.
   * @return true if the given key is contained in the table;
   * false if not.
   */
  public boolean containsKey(String key)
  {
    return hTable.containsKey(key);
  }

  /**
   * Gets an enumeration of the StationDataBlocks in this object.
   * @return Enumeration of the StationDataBlocks in this object.
   */
  public Enumeration elements()
  {
    return hTable.elements();
  }

  /**
   * Gets the number of station/channels in this object.
   * @return the number.
   */
  public int size()
  {
    return hTable.size();
  }

  /**
   * Empties this object.
   */
  public void clear()
  {
    hTable.clear();
  }

  /**
   * Gets a string containing the display for this object's data.
   * @return the display string.
   */
  public String getDisplayString()
  {
    final StringBuffer buff = new StringBuffer();
    final Enumeration e = hTable.elements();
    // An empty table gives an empty string.
    if(e.hasMoreElements())
    {
      Object obj;
      do
      {  //loop through all objects in table
        obj = e.nextElement();
        if(obj instanceof StationDataBlock)
        {  //object found; append its display string
          buff.append(((StationDataBlock)obj).getDisplayString());
        }
        // The newline goes only between entries, so the result has no trailing newline.
        if(!e.hasMoreElements())
          break;
        buff.append(UtilFns.newline);   //more objects available; add newline
      }
      while(true);
    }
    return buff.toString();
  }
}
