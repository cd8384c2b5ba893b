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
 * Class LevelTagTable provides a hash table for storing LevelTag
 * objects.
 */
public abstract class LevelTagTable implements Serializable {

  /**
   * Tags valued 0..255 also get a direct array slot. Other values are kept only in hTable and
   * found by scanning.
   */
  protected static final int LT_ARRAY_SIZE = 256;

  /**
   * Keyed by tag name. hTable is also the lock guarding every change to the table, the array and
   * the min/max values.
   */
  protected final FifoHashtable hTable = new FifoHashtable();
  protected final LevelTag[] levelTagArray = new LevelTag[LT_ARRAY_SIZE];
  
  /**
   * The sentinels make min greater than max while the table is empty, so value-range loops run
   * zero times.
   */
  protected int minTagValue = Integer.MAX_VALUE;
  protected int maxTagValue = Integer.MIN_VALUE;

  /**
   * Add a LevelTag to the table.
   * @param lTag the LevelTag
   * @return true if it was added
   */
  protected boolean add(LevelTag lTag) {
    synchronized(hTable)
    {
      int tagValue = -1;
      // Both the name and the value must be unused; the value check goes through getTag(int).
      if (lTag == null || lTag.getName() == null
          || hTable.containsKey(lTag.getName())
          || getTag(tagValue=lTag.getValue()) != null) return false;
      hTable.put(lTag.getName(), lTag);
      // Out-of-range values skip the array and are later found by the scan in getTag(int).
      if(tagValue >= 0 && tagValue < LT_ARRAY_SIZE)
          levelTagArray[tagValue] = lTag;   //add to array to speed things up
      if (tagValue < minTagValue) minTagValue = tagValue;
      if (tagValue > maxTagValue) maxTagValue = tagValue;
    }
    return true;
  }

  /**
   * Add a LevelTag to the table.
   * @param lTag the LevelTag
   * @return true if it was added
   */
  public boolean addLevelTag(LevelTag lTag) {
    return add(lTag);
  }
  
  /**
   * Get an LevelTag by name or null if it is not found.
   * @param name the tag-name
   * @return the LevelTag, or null if not found.
   */
  public LevelTag getTag(String name) {
    Object obj;
    return (name != null &&
            (obj = hTable.get(name)) != null && obj instanceof LevelTag)
        ? (LevelTag)obj : null;
  }

  /**
   * Get an LevelTag by digital value, or null if it is not found.
   * @param num the numeric value to be matched
   * @return the LevelTag, or null if not found.
   */
  public LevelTag getTag(int num) {
    Object obj;
    synchronized(hTable)
    {
      // An in-range value is answered from the array alone, which add and removeTag keep in step
      // with hTable.
      if(num >= 0 && num < LT_ARRAY_SIZE)
          return levelTagArray[num];    //get tag from array to speed things up
      // Linear scan, used only for values outside 0..255.
      for (Enumeration elements = hTable.elements(); elements.hasMoreElements();) {
        if ((obj = elements.nextElement()) instanceof LevelTag
                                      && ((LevelTag)obj).getValue() == num) {
          return (LevelTag)obj;
        }
      }
    }
    return null;
  }

  /**
   * Remove a specific LevelTag object.
   * @param lTag the LevelTag object to be removed
   * @return the removed LevelTag object
   */
  protected LevelTag removeTag(LevelTag lTag) {
    synchronized(hTable)
    {
      String nameStr;
      Object obj;
      if (lTag != null && (nameStr=lTag.getName()) != null
                  && (obj=hTable.remove(nameStr)) instanceof LevelTag) {
        int tagVal;
        if((tagVal=lTag.getValue()) >= 0 && tagVal < LT_ARRAY_SIZE)
            levelTagArray[tagVal] = null;   //also clear array entry
        // Removing an interior value leaves min and max unchanged, so they are recomputed only
        // when the removed value was at a bound. An emptied table returns to the sentinels.
        if(tagVal <= minTagValue || tagVal >= maxTagValue) { //if val may be same as current min or max
          // recalc min and max values to be safe (since removal may have changed them)
          int newMinVal = Integer.MAX_VALUE;
          int newMaxVal = Integer.MIN_VALUE;
          Object elemObj;
          for (Enumeration elements = hTable.elements(); elements.hasMoreElements();) {
            if ((elemObj = elements.nextElement()) instanceof LevelTag) {
              int val;
              if ((val = ((LevelTag) elemObj).getValue()) < newMinVal) {
                newMinVal = val;
              }
              if (val > newMaxVal) {
                newMaxVal = val;
              }
            }
          }
          minTagValue = newMinVal;
          maxTagValue = newMaxVal;
        }
        return (LevelTag)obj;
      }
    }
    return null;
  }

  /**
   * Remove the specified LevelTag object.
   * @param name the tag-name
   * @return the removed LevelTag object
   */
  protected LevelTag removeTag(String name) {
    // The lock covers both lookup and removal so nothing changes in between; Java monitors are
    // reentrant, so the nested lock in removeTag is fine.
    synchronized(hTable)
    {  return removeTag(getTag(name));  }
  }

  /**
   * Remove the specified LevelTag object.
   * @param num the digital-value
   * @return the removed LevelTag object
   */
  protected LevelTag removeTag(int num) {
    synchronized(hTable)
    {  return removeTag(getTag(num));  }
  }

  /**
   * Clear the LevelTag table.
   */
  public void clear() {
    synchronized(hTable)
    {  
       hTable.clear();
       minTagValue = Integer.MAX_VALUE;
       maxTagValue = Integer.MIN_VALUE;
       // The array must be cleared too, or getTag(int) would keep returning removed tags.
       for(int p=0;p<LT_ARRAY_SIZE;++p)
         levelTagArray[p] = null;
    }
  }

  /**
   * @param lTag the LevelTag to look for
   * @return true if the table contains the specified LevelTag
   */
  protected boolean containsValue(LevelTag lTag) {
    if (lTag == null) return false;
    return hTable.contains(lTag);
  }

  /**
   * @param name
   * @return true if the table contains the name
   */
  public boolean containsKey(String name) {
    if (name == null) return false;
    return hTable.containsKey(name);
  }

  /**
   * @return an enumeration of the values in the table
   */
  public Enumeration elements() {
    return hTable.elements();
  }

  /**
   * @return the number of elements in the table
   */
  public int size() {
    return hTable.size();
  }

  /**
   * @return an vector of the values in the hash table
   * @see java.util.Hashtable#values()
   */
  public Vector getValuesVector( ) {
    return hTable.getValuesVector( );
  }

  /**
   * @return the minTagValue
   */
  public int getMinTagValue() { return minTagValue; }

  /**
   * @return the maxTagValue
   */
  public int getMaxTagValue() { return maxTagValue; }

  /**
   * @return a string listing the components of this level-tag table
   * @see Object#toString()
   */
  public String toString() {
    ByteArrayOutputStream btOutStream = new ByteArrayOutputStream();
    PrintWriter out = new PrintWriter(btOutStream);
    // Walks every integer from min to max and prints only the values that have a tag, so output is
    // in value order.
    LevelTag lTag;
    // iterate through the source table and print entries in value order
    for(int p = getMinTagValue(); p <= getMaxTagValue(); ++p)
    {
      if((lTag=getTag(p)) != null)    //if entry found for given level then
        out.println(lTag.getDisplayString());
    }
    out.flush();
    return btOutStream.toString();
  }
  
  /**
   * Encode a LevelTagTable's contents as a formatted string.
   * @return String containing the formatted string representation
   * of the LevelTagTable.
   */
  public String encodeFormattedString()
  {
    synchronized(hTable)
    {
      StringBuffer buff = new StringBuffer();   //append entries to string buffer
      if(hTable.size() > 0)
      {     //entries exist in table
        Vector sortVec = hTable.getValuesVector();   //get the item-info objects
        // Sorting by value makes the encoded order independent of insertion order.
        Collections.sort(sortVec, new Comparator()  //sort by tag value
                                       {
                                          public int compare(Object obj1, Object obj2)
                                          {  return ((LevelTag)obj1).getValue() -
                                                             ((LevelTag)obj2).getValue();  }
                                       });
        Iterator iterObj = sortVec.iterator();  //get iterator
        Object obj;
        if(iterObj.hasNext())
        {     //at least one entry available
          while(true)
          {
            if ( (obj = iterObj.next()) instanceof LevelTag)
              buff.append(((LevelTag)obj).encodeFormattedString());  //add encoded LevelTag string
            // Entries are joined by ';' with none trailing, e.g. "LOW:0,255;HIGH:5,65280",
            // matching what decodeFormattedLTagString expects.
            if(iterObj.hasNext())
              buff.append(';');       //add de-limeter
            else break;     //exit loop if no more entries found
          }
        }
      }
      return buff.toString();
    }
  }
  
  /**
   * Get a color-object corresponding to a tag-name string.
   * @param tagStr tag-name string
   * @param defaultObj color-object to be returned if no match
   * @return color-object corresponding to the tag-name string
   */
  public Color getTagColorObj(String tagStr, Color defaultObj)
  {
    LevelTag lTag;
    if(tagStr != null && ((lTag=getTag(tagStr)) != null))
      return new Color(lTag.getColorRGB());
    return defaultObj;
  }
  
  /**
   * Get a symbol character corresponding to a tag-name string.
   * @param tagStr tag-name string
   * @param defaultChar character to be returned if no match
   * @return symbol character corresponding to the tag-name string
   */
  public char getTagSymbolChar(String tagStr, char defaultChar)
  {
    int colorVal;
    LevelTag lTag;
    // A color in 0x20..0x7E doubles as a printable symbol character.
    if(tagStr != null && ((lTag=getTag(tagStr)) != null) &&
          (colorVal=lTag.getColorRGB()) >= 0x20 && colorVal < 0x7F)
      return (char)colorVal;
    return defaultChar;
  }
  
  /**
   * Get the object to be synchronized on when doing operations on this table.
   * @return the object to be synchronized on when doing operations on this table
   */
  public Object getTableSyncObj()
  {  return hTable;  }
  
  /**
   * Replace table contents with a shallow copy of the contents of the given table.
   * This table is locked (synchronized) during the copying operation.
   * @param srcTableObj source object (or a derived type) to copy table data from
   */
  public void replaceTableData(LevelTagTable srcTableObj)
  {
    // Only this table's lock is held; the source table is read without taking its lock.
    synchronized(hTable)
    {
      hTable.clear();
      hTable.putAll(srcTableObj.hTable);
      // The whole array is copied, so it matches the source's hTable, including empty slots.
      System.arraycopy(srcTableObj.levelTagArray, 0, levelTagArray, 0, srcTableObj.levelTagArray.length);
      // min and max are taken from the source rather than recomputed.
      minTagValue = srcTableObj.minTagValue;
      maxTagValue = srcTableObj.maxTagValue;
    }
  }
}
