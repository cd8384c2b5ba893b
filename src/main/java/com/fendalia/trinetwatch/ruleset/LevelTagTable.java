package com.fendalia.trinetwatch.ruleset;

import com.fendalia.util.FifoHashtable;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * LevelTagTable class is used to hold a table of LevelTag objects,
 * mapping the level-names to the level-values and color information.
 */
public abstract class LevelTagTable implements Serializable
{
  /**
   * Values 0..255 are also indexed in levelTagArray. Tags with other values are found only by
   * scanning hTable.
   */
  protected static final int LT_ARRAY_SIZE = 256;      //size of levelTagArray
  protected final FifoHashtable hTable = new FifoHashtable();
  //LevelTag array for high-speed lookup by integer level value
  protected final LevelTag[] levelTagArray = new LevelTag[LT_ARRAY_SIZE];
  protected int minTagValue = Integer.MAX_VALUE;
  protected int maxTagValue = Integer.MIN_VALUE;

  /**
   * Adds the given LevelTag object to this table.  The return value
   * will be true if the LevelTag was added successfully;<br>
   * false if adding the LevelTag caused a problem, for example, if
   * the LevelTag is null or its name is the same as the name of an
   * object already in this table, or its value is the same as the
   * value of an object already in this table.
   * @param lTag the LevelTag to be added.
   * @return true if the LevelTag was added successfully; false if adding
   * the LevelTag caused a problem.
   */
  protected boolean add(LevelTag lTag)
  {
    // Every change and every lookup by value holds the hTable lock. getTagTableSyncObj exposes the
    // same object so outside code can hold the same lock.
    synchronized(hTable)
    {
      int val = -1;
      // Both the name and the value must be unique in the table, so a duplicate of either is
      // refused. val is assigned only when the earlier checks pass.
      if(lTag == null || lTag.getName() == null ||
          hTable.containsKey(lTag.getName()) ||
                                 getTag(val=lTag.getValue()) != null )
        return false;                    //return failure
      hTable.put(lTag.getName(),lTag);
      if(val >= 0 && val < LT_ARRAY_SIZE)
        levelTagArray[val] = lTag;   //copy tag to levelTagArray
      if(val < minTagValue)
        minTagValue = val;
      if(val > maxTagValue)
        maxTagValue = val;
      return true;
    }
  }

  /**
   * Adds the given LevelTag object to this table.
   * @param lTag the LevelTag to be added.
   * @return true if the LevelTag was added successfully; false if adding
   * the LevelTag caused a problem.
   * @see #add
   */
  public boolean addLevelTag(LevelTag lTag)
  {
    return add(lTag);
  }

  /**
   * Get the LevelTag object corresponding to the given string.
   * @param str the string to use for retrieval.
   * @return the LevelTag object corresponding to the given string, or
   * null if the given string is not found in the table.
   */
  public LevelTag getTag(String str)
  {
    Object obj;
    if(str == null || (obj=hTable.get(str)) == null ||
                               !(obj instanceof LevelTag))
      return null;
    return (LevelTag)obj;
  }

  /**
   * Get the LevelTag object corresponding to the given integer value.
   * @param num the integer value to use for retrieval.
   * @return the LevelTag object corresponding to the given integer value,
   * or null if the given integer value is not found in the table.
   */
  public LevelTag getTag(int num)
  {
    synchronized(hTable)
    {
      // Array fast path. Any other value needs a full linear scan of hTable.
      if(num >= 0 && num < LT_ARRAY_SIZE)
        return levelTagArray[num];
      //handle value out of range by searching table:
      Object obj;
      Enumeration e = hTable.elements();
      while(e.hasMoreElements())
      {
        if((obj=e.nextElement()) instanceof LevelTag)
        {  //object type is what we expect
          if(((LevelTag)obj).getValue() == num)
            return (LevelTag)obj;        //match found; return object
        }
      }
      return null;
    }
  }

  /**
   * Removes the given LevelTag value from this table.
   * @param lTag the LevelTag value to be removed.
   * @return the LevelTag that was removed, or null if the given object is
   * not in this table.
   */
  protected LevelTag removeTag(LevelTag lTag)
  {
    synchronized(hTable)
    {
      String nameStr;
      Object obj;
      // Removal is by name. The array slot is cleared using the value of the tag passed in.
      if(lTag == null || (nameStr=lTag.getName()) == null ||
                         !((obj=hTable.remove(nameStr)) instanceof LevelTag))
        return null;
      int tagVal;
      if((tagVal=lTag.getValue()) >= 0 && tagVal < LT_ARRAY_SIZE)
        levelTagArray[tagVal] = null;
      // Min and max are recomputed with a full scan only when the removed value was at or beyond
      // an edge. Removing the last tag restores MAX_VALUE and MIN_VALUE.
      if(tagVal <= minTagValue || tagVal >= maxTagValue)
      {  //was min or max value; recalculate
        int newMinVal = Integer.MAX_VALUE;
        int newMaxVal = Integer.MIN_VALUE;
        Object elemObj;
        Enumeration enumObj = hTable.elements();
        while(enumObj.hasMoreElements())
        {
          if((elemObj=enumObj.nextElement()) instanceof LevelTag)
          {
            int val;
            if((val=((LevelTag)elemObj).getValue()) < newMinVal)
              newMinVal = val;
            if(val > newMaxVal)
              newMaxVal = val;
          }
        }
        minTagValue = newMinVal;     //store values
        maxTagValue = newMaxVal;
      }
      return (LevelTag)obj;
    }
  }

  /**
   * Removes the LevelTag corresponding to the given name-string from this table.
   * @param str the name-string to use for removal.
   * @return the LevelTag object that was removed, or null if the given name-string
   * is not found in the table.
   */
  protected LevelTag removeTag(String str)
  {
    synchronized(hTable)
    {
      return removeTag(getTag(str));
    }
  }

  /**
   * Removes the LevelTag corresponding to the given integer value from this table.
   * @param num the integer value to use for removal.
   * @return the LevelTag object that was removed, or null if the given integer value
   * is not found in the table.
   */
  protected LevelTag removeTag(int num)
  {
    synchronized(hTable)
    {
      return removeTag(getTag(num));
    }
  }

  /**
   * Clears all tags from this table.
   */
  public void clear()
  {
    synchronized(hTable)
    {
      hTable.clear();
      minTagValue = Integer.MAX_VALUE;
      maxTagValue = Integer.MIN_VALUE;
      // The array is cleared too; otherwise getTag(int) would still return tags removed from
      // hTable.
      for(int i=0; i<LT_ARRAY_SIZE; i++)
        levelTagArray[i] = null;
    }
  }

  /**
   * Returns true if this table contains the given LevelTag object.
   * @param lTag the LevelTag object to be looked for.
   * @return true if this table contains the given LevelTag object.
   * @see #containsKey
   */
  protected boolean containsValue(LevelTag lTag)
  {
    if(lTag == null)
      return false;
    return hTable.contains(lTag);
  }

  /**
   * Returns true if this table contains the given name-string.
   * @param str the name-string to be looked for.
   * @return true if this table contains the given name-string.
   * @see #containsValue
   */
  public boolean containsKey(String str)
  {
    if(str == null)
      return false;
    return hTable.containsKey(str);
  }

  /**
   * Returns the LevelTag elements of this 'LevelTagTable' object.
   * @return An enumeration of the LevelTag elements of this 'LevelTagTable'
   * object.
   */
  public Enumeration elements()
  {
    return hTable.elements();
  }

  /**
   * Returns number of LevelTag elements in this 'LevelTagTable' object.
   * @return The number of LevelTag elements in this 'LevelTagTable' object.
   */
  public int size()
  {
    return hTable.size();
  }

  /**
   * Get the elements in this table as a Vector.
   * @return the elements in this table as a Vector.
   */
  public Vector getValuesVector()
  {
    return hTable.getValuesVector();
  }

  /**
   * Returns the minimum level value stored in this table.
   * @return the minimum level value stored in this table, or
   * Integer.MAX_VALUE if the table is empty.
   */
  public int getMinTagValue()
  {
    return minTagValue;
  }

  /**
   * Returns the maximum level value stored in this table.
   * @return the maximum level value stored in this table, or
   * Integer.MIN_VALUE if the table is empty.
   */
  public int getMaxTagValue()
  {
    return maxTagValue;
  }

  /**
   * Returns a string representing this object.
   * @return a string representing this object.
   */
  public String toString()
  {
    ByteArrayOutputStream btOutStream = new ByteArrayOutputStream();
    PrintWriter out = new PrintWriter(btOutStream);
    LevelTag lTag;
    // Visits every integer between min and max and skips values with no tag. An empty table prints
    // nothing, because min is greater than max.
    for(int p=getMinTagValue();p<=getMaxTagValue();++p)
    {  //for each possible level value
      if((lTag=getTag(p)) != null)
      {  //LevelTag found for value
        out.println(lTag.getDisplayString());
      }
    }
    out.flush();
    return btOutStream.toString();
  }

  /**
   * Returns the contents of this object and the objects that it is linked to as
   * formatted strings.  If no data was defined then an empty string is returned.
   * @return the contents of this object and the objects that it is linked to as
   * formatted strings.
   */
  public String encodeFormattedString()
  {
    synchronized(hTable)
    {
      StringBuffer buff = new StringBuffer();
      if(hTable.size() > 0)
      {  //at least one definition in list
        final Vector sortVec = hTable.getValuesVector();
        // Sorted by level value so the encoded string lists tags in ascending order, whatever the
        // insertion order. The ';' separators match the ';' that decodeFormattedLTagString accepts
        // as the end of a color field.
        Collections.sort(sortVec,new Comparator()
        {  //sort by level number
          public int compare(Object obj1, Object obj2)
          {
            return (((LevelTag)obj1).getValue() -
                                  ((LevelTag)obj2).getValue());
          }
        });
        Object obj;
        Iterator iterObj = sortVec.iterator();
        if(iterObj.hasNext())
        {  //at least one definition in list
          while(true)
          {  //for each object:
            if((obj=iterObj.next()) instanceof LevelTag)
              buff.append(((LevelTag)obj).encodeFormattedString());
            if(!iterObj.hasNext())
              break;
            buff.append(';');
          }
        }
      }
      return buff.toString();
    }
  }

  /**
   * Gets a 'java.awt.Color' object for the specified tag name
   * string.
   * @param name the tag name-string to use.
   * @param defaultObj the default color object to return if the
   * tag is not found in this table.
   * @return a 'java.awt.Color' object for the specified tag,
   * or the color-value from 'defaultObj' if the tag is not found.
   */
  public Color getTagColorObj(String name, Color defaultObj)
  {
    LevelTag lTag;
    if(name != null && (lTag=getTag(name)) != null)
      return (new Color(lTag.getColorRGB()));
    return defaultObj;
  }

  /**
   * Gets a character object for the specified tag name
   * string.
   * @param name the tag name-string to use.
   * @param defaultChar the default character to return if the
   * tag is not found in this table.
   * @return a character object for the specified tag,
   * or the character defined in 'defaultChar' if the tag is
   * not found.
   */
  public char getTagSymbolChar(String name, char defaultChar)
  {
    LevelTag lTag;
    int val;
    // Color values 32..126 double as a printable symbol character. Missing tags and any other
    // color value return defaultChar.
    if(name != null && (lTag=getTag(name)) != null &&
                 (val=lTag.getColorRGB())>=32 && val<127)
      return ((char)val);          //return tag-color value as symbol char
    return defaultChar;
  }

  /**
   * Get the object used for thread synchronization for this table.
   * @return the object used for thread synchronization for this table.
   */
  public Object getTableSyncObj()
  {
    // Code that iterates elements() or getValuesVector() from outside should synchronize on this
    // object to stay consistent with add and remove.
    return hTable;
  }

  /**
   * Replaces the data in this table with data from the given table object.
   * @param srcTableObj source table for replacement data.
   */
  public void replaceTableData(LevelTagTable srcTableObj)
  {
    // Only this table is locked, not the source. Clearing and refilling happen under one lock, so
    // readers that also lock hTable never see a half-replaced table.
    synchronized(hTable)
    {
      hTable.clear();            //empty contents
      hTable.putAll(srcTableObj.hTable);      //copy hTable data
      // Copies all 256 slots, so stale entries in this table's array are overwritten, including
      // with nulls.
      System.arraycopy(srcTableObj.levelTagArray,0,   //copy levelTagArray
                   levelTagArray,0,srcTableObj.levelTagArray.length);
                              //update min/max values
      minTagValue = srcTableObj.minTagValue;
      maxTagValue = srcTableObj.maxTagValue;
    }
  }
}
