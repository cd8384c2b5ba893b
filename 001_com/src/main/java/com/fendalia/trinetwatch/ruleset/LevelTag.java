package com.fendalia.trinetwatch.ruleset;

import com.fendalia.util.UtilFns;

import java.awt.Color;
import java.io.Serializable;

/**
 * LevelTag provides a data container for level types.
 */

public class LevelTag implements Comparable, Serializable {
  private String name;
  private int value;
  private int colorRGB;  // basic color in RGB format
  private String description;
  private int parsePos = 0;

  /**
   * Construct a LevelTag.
   * @param name (used as key in hash table)
   * @param value (used in conditional tests)
   * @param colorRGB (basic color in RGB format)
   * @param description (for help text, etc.) may be null
   */
  public LevelTag(String name, int value, int colorRGB, String description) {
    // ':' separates name from value in the encoded form, so it cannot appear in a name. A null
    // name becomes "".
    this.name = (name!=null ? name.replace(':', '_') : "");
    this.value = value;
    this.colorRGB = colorRGB;
    // The encoded description is wrapped in double quotes and the decoder stops at the first one,
    // so quotes inside are turned into apostrophes.
    this.description = (description!=null ? description.replace('"','\'') : "");
  }

  /**
   * Return the name of this LevelTag
   * @return the name of this LevelTag
   */
  public String getName() {
    return name;
  }

  /**
   * Return the value of this LevelTag
   * @return the value of this LevelTag
   */
  public int getValue() {
    return value;
  }
  
  /**
   * Return the color of this LevelTag
   * @return the color of this LevelTag
   */
  public int getColorRGB() {
    return colorRGB;
  }

  /**
   * Return the description of this LevelTag
   * @return the description of this LevelTag
   */
  public String getDescription() {
    return description;
  }

  /**
   * Return a string representation of this object
   * @return a string representation of this object
   * @see Object#toString()
   */
  public String toString() {
    return name;
  }

  /**
   * Return if this object equals another
   * @param obj the object to compare against
   * @return if this object equals another
   * @see Object#equals(Object)
   */
  public boolean equals(Object obj) {
    if (!(obj instanceof LevelTag)) { return false; }
    // Equality needs both name and value; hashCode combines the same two fields, so equal tags
    // hash alike.
    if (name.equals(((LevelTag)obj).getName()) && value == ((LevelTag)obj).getValue()) { return true; }
    return false;
  }

  /**
   * Return if this object's decimal tag value equals the specified
   *  integer number
   * @param num the number to check against
   * @return if this object's decimal tag value equals the specified
   *  integer number
   */
  public boolean equalsNum(int num) {
    if(num == value)
      return true;
    return false;
  }

  /**
   * Return if this object's name equals another object's name
   * @param obj the object to compare names against
   * @return if this object's name equals another object's name
   */
  public boolean equalsName(Object obj) {
    if (!(obj instanceof LevelTag)) { return false; }
    return name.equals(((LevelTag)obj).getName());
  }

  /**
   * Return if this object's name equals the given name string
   * @param otherName the name to compare with
   * @return if this object's name equals the given name string
   */
  public boolean equalsName(String otherName) {
    return name.equals(otherName);
  }

  /**
   * Return if this object's name is equal to another object's
   *  name, ignoring case when doing the comparison
   * @param otherName another object's name to compare against
   * @return if this object's name is equal to another object's
   *  name, ignoring case when doing the comparison
   */
  public boolean equalsIgnoreCase(String otherName) {
    return name.equalsIgnoreCase(otherName);
  }

  /**
   * Return the hash-code of this object
   * @return the hash-code of this object
   * @see Object#hashCode()
   */
  public int hashCode() {
    return name.hashCode() + value;
  }

  /**
   * @see Comparable#compareTo(java.lang.Object)
   */
  public int compareTo(Object obj) {
    // Orders by value only, so a result of 0 does not imply equals. A non-LevelTag argument throws
    // ClassCastException.
    return value - ((LevelTag)obj).getValue();
  }

  /**
   * @see Comparable#compareTo(java.lang.Object)
   */
  public int compareTo(LevelTag lTag) {
    return value - lTag.getValue();
  }
  
  /**
   * @return the parse position after decoding this tag from a string
   */
  public int getParsePos() {
    return parsePos;
  }
  
  /**
   * @param pos the parse position
   */
  protected void setParsePos(int pos) {
    parsePos = pos; //is set by decode method
  }
  
  /**
   * Encode a LevelTag as a formatted string (used to build formatted
   *  string representation of a LevelTagTable via its
   *  'encodeFormattedString()' method).  Info returned is of the form
   *  "NAME:VALUE,COLOR", followed by ",\"DESC\"" when a description
   *  is present.
   * @return a string with the desired data for inclusion
   *  in a formatted string representation of a LevelTagTable
   */
  public String encodeFormattedString()
  {
    // For example, name "RED", value 2 and color 255 give "RED:2,255". A description adds
    // ",\"text\"".
    String retStr = name + ":" + value + "," + colorRGB;
    if(description != null && description.length() > 0)
      retStr += ",\"" + description + "\"";
    return retStr;
  }
  
  /**
   * Decode a LevelTag from the beginning of a string of the form
   * "NAME:VALUE,COLOR" or "NAME:VALUE,COLOR,\"DESC\"".
   * The parsePos of the returned LevelTag is set to the position
   * just past the decoded entry.
   * @param str the string to be decoded
   * @return LevelTag result, or null if error
   */
  protected static LevelTag decodeFormattedLTagString(String str)
  {
    // A position below 1 rejects both a missing ':' and an empty name.
    int pos = str.indexOf(':');
    if(pos < 1)    //if no name delimiter then error
      return null;
    String nameStr = str.substring(0,pos);
    int startPos = pos+1;
    // The value must be non-empty and sit between ':' and the next ','.
    if((pos = str.indexOf(',',startPos)) <= startPos)     //if no value delimiter then error
      return null;
    String descStr;
    int colorValue, tagValue;
    try
    {  
       tagValue = Integer.parseInt(str.substring(startPos,pos));
       startPos = pos+1;
       // A comma after the color, and before any ';' ending this entry, is taken as the start of a
       // quoted description.
       int semiPos = str.indexOf(';',startPos);
       if((pos=str.indexOf(',',startPos)) > startPos &&
                 (semiPos < 0 || pos < semiPos))  //if delimeter found
       {
          colorValue = Integer.parseInt(str.substring(startPos,pos));
          // The description's opening quote must come right after the comma.
          if(str.charAt(++pos) != '"')    //if no opening quote char then error
            return null;
          startPos = pos+1;
          // An empty quoted description is refused; the encoder never writes one.
          if((pos=str.indexOf('"',startPos)) <= startPos)  //if no closing quote char then error
            return null;
          descStr = str.substring(startPos,pos);
          // Leaves pos on the character after the closing quote, normally ';' or the end of the
          // string.
          ++pos;
       }
       else
       {
          // The color ends at the next ';' when another entry follows, otherwise at the end of the
          // string.
          if((pos=str.indexOf(';',startPos)) <= startPos &&
                    (pos=str.length()) <= startPos)  //if no delimeter then error
            return null;
          colorValue = Integer.parseInt(str.substring(startPos,pos));
          //(pos points to next item or is at end of string)
          descStr = "";   //empty string for no desciption
       }
    }
    catch (NumberFormatException ex)
    {  return null;  }
    LevelTag lTagObj = new LevelTag(nameStr,tagValue,colorValue,descStr);
    // Callers resume from here: for "RED:2,255;..." this is the index of the ';'.
    lTagObj.parsePos = pos;   //save position value up to end for de-limeter
    return lTagObj;
  }

  /**
   * @return a string listing the components of this level-tag
   */
  public String getDisplayString() {
    String str;
    if ((str=UtilFns.colorRGBToString(colorRGB)) == null) {
      // Colors in the printable ASCII range are shown as a quoted character, e.g. 0x41 as 'A'.
      if(colorRGB >= 0x20 && colorRGB < 0x80) {
        str = new String(new char[] { '\'', (char)colorRGB, '\'' });
      } else str = new Color(colorRGB).toString();
    }

    return "{" + name + "," + value + "," + str + ",\"" + description + "\"}";
  }
}
