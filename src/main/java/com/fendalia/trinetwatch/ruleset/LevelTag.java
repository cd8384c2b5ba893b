package com.fendalia.trinetwatch.ruleset;

import com.fendalia.util.UtilFns;

import java.awt.Color;
import java.io.Serializable;

/**
 * Class LevelTag defines an object that stores information
 * for a level tag (name-string and corresponding integer value), and
 * some optional attributes, such as color and description-string.
 */
public class LevelTag implements Comparable,Serializable
{
  private String name = "";            //level-tag name string
  private int value;                   //level-tag integer value
  private int colorRGB;                //color information
  private String description = "";     //description string
  private int parsePos = 0;            //parser position after decoding

  /**
   * Constructor.
   * @param name the level name-string for this object.
   * @param value the level integer value for this object.
   * @param colorRGB the RGB-color value for this object.
   * @param description a description string for this object, or null
   * if no description.
   */
  public LevelTag(String name, int value, int colorRGB,
                                              String description)
  {
    // ':' separates the name from the value in the encoded form, so it is replaced; e.g. "a:b" is
    // stored as "a_b". A null name becomes "".
    this.name = (name != null) ? name.replace(':','_') : "";
    this.value = value;
    this.colorRGB = colorRGB;
    // Double quotes become single quotes so the description cannot close its quoted field early
    // when encoded.
    this.description = (description != null) ? description.
                                       replace('"','\'') : "";
  }

  /**
   * Returns the level-tag name.
   * @return the level-tag name.
   */
  public String getName()
  {
    return name;
  }

  /**
   * Returns the level-tag value.
   * @return the level-tag value.
   */
  public int getValue()
  {
    return value;
  }

  /**
   * Returns the level-tag color (in RGB format).
   * @return the level-tag color, in RGB format.
   */
  public int getColorRGB()
  {
    return colorRGB;
  }

  /**
   * Returns the level-tag description.
   * @return the level-tag description.
   */
  public String getDescription()
  {
    return description;
  }

  /**
   * Returns the level-tag name.
   * @return the level-tag name.
   */
  public String toString()
  {
    return name;
  }

  /**
   * Returns a boolean value indicating whether this object matches the
   * given object.  Returns true if both the name string and the value
   * match.
   * @param obj The object to compare with this LevelTag.
   * @return A boolean value indicating whether this object matches the
   * given object.
   */
  public boolean equals(Object obj)
  {
    if(!(obj instanceof LevelTag))
      return false;
    // Requires both the name and the value to match. hashCode combines both, so equal tags always
    // hash alike.
    return (name.equals(((LevelTag)obj).getName()) &&
                      value == ((LevelTag)obj).getValue());
  }

  /**
   * Returns a boolean value indicating whether this object matches the
   * given integer value.
   * @param num The integer value to compare with this LevelTag object.
   * @return A boolean value indicating whether this object matches the
   * given integer value.
   */
  public boolean equalsNum(int num)
  {
    return (num == value);
  }

  /**
   * Returns a boolean value indicating whether the name string of this
   * object matches the name string of the given object.
   * @param obj The object to compare with this LevelTag.
   * @return A boolean value indicating whether the name of this object
   * matches the name of the given object.
   */
  public boolean equalsName(Object obj)
  {
    if(!(obj instanceof LevelTag))
      return false;
    return name.equals(((LevelTag)obj).getName());
  }

  /**
   * Returns a boolean value indicating whether this object matches the
   * given string.
   * @param str The string value to compare with this LevelTag object.
   * @return A boolean value indicating whether this object matches the
   * given string.
   */
  public boolean equalsName(String str)
  {
    return name.equals(str);
  }

  /**
   * Returns a boolean value indicating whether this object matches the
   * given name-string (ignoring case).
   * @param str The string value to compare with this LevelTag object.
   * @return A boolean value indicating whether this object matches the
   * given name-string.
   */
  public boolean equalsIgnoreCase(String str)
  {
    return name.equalsIgnoreCase(str);
  }

  /**
   * Method hashCode is here for completeness, because we overrode the
   * <code>equals</code> method (needed for <code>Vector.contains()</code>)
   * above<br>
   * Copied from the docs: "<i>If two objects are equal according to the
   * <code>equals</code> method, then calling the <code>hashCode</code>
   * method on each of the two objects must produce the same integer
   * result.</i>"<br>
   *
   * @return the hash code
   */
  public int hashCode()
  {
    // Equal tags have the same name and value, so this sum is always equal for them.
    return name.hashCode() + value;
  }

  /**
   * Compares the value in this object with the given object for order.
   * Throws a ClassCastException if the given object's type prevents it
   * from being compared to this object.
   * @param obj The object to be compared with this object.
   * @return A negative integer, zero, or a positive integer if this
   * object is less than, equal to, or greater than the given object.
   */
  public int compareTo(Object obj)
  {
    // Orders by value only. Tags with different names and the same value compare as 0 even though
    // equals is false. A non-LevelTag argument throws ClassCastException.
    return value - ((LevelTag)obj).getValue();
  }

  /**
   * Compares the value in this object with the given object for order.
   * @param lTag The LevelTag object to be compared with this object.
   * @return A negative integer, zero, or a positive integer if this
   * object is less than, equal to, or greater than the given object.
   */
  public int compareTo(LevelTag lTag)
  {
    return value - lTag.getValue();
  }

  /**
   * Returns the parser position after decoding a string.
   * @return the parser position after decoding a string.
   */
  public int getParsePos()
  {
    return parsePos;
  }

  /**
   * Sets the parser position after decoding a string.
   * @param pos the parser position after decoding a string.
   */
  protected void setParsePos(int pos)
  {
    parsePos = pos;
  }

  /**
   * Encode this object formatted into a string.  The format for the returned
   * string is:
   * <pre>
   *    {name}:{levelvalue},{rgbcolor}[,"{description}"]
   * </pre>
   * @return the formatted string.
   */
  public String encodeFormattedString()
  {
    // The description field is left out when empty; decodeFormattedLTagString treats a missing
    // description as "".
    String retStr = name + ":" + value + "," + colorRGB;
    if(description != null && description.length() > 0)
      retStr += ",\"" + description + "\"";
    return retStr;
  }

  /**
   * Create a LevelTag object from a string containing a formatted
   * tag definition.  The format for the string should be:
   * <pre>
   *    {name}:{levelvalue},{rgbcolor}[,"{description}"]
   * </pre>
   * @param str the string to use.  Beginning whitespace is not allowed.
   * @return the newly created LevelTag object, or null if the string
   * contains an error.
   */
  protected static LevelTag decodeFormattedLTagString(String str)
  {
    int p;
    //parse tag-name:
    if((p=str.indexOf(':')) < 1)
      return null;
    String nameStr = str.substring(0,p);
    int sPos = p+1;
    //parse level-value (int):
    if((p=str.indexOf(',',sPos)) <= sPos)
      return null;
    int val;
    int clr;
    String descStr;
    try
    {
      val = Integer.parseInt(str.substring(sPos,p));
      sPos = p+1;
      //parse color (int):
      final int semiPos = str.indexOf(';',sPos);
      if((p=str.indexOf(',',sPos)) > sPos && (semiPos < 0 || p < semiPos))
      {  //comma found (description exists)
        clr = Integer.parseInt(str.substring(sPos,p));
        if(str.charAt(++p) != '"')   //advance past comma; check for '"'
          return null;
        //parse description (quoted string):
        if((p=str.indexOf('"',(sPos=p+1))) <= sPos)
          return null;
        descStr = str.substring(sPos,p);
        ++p;         //advance past quote
      }
      else
      {
        // With no description, the color ends at the next ';' (the list separator) or at the end
        // of the string. An empty color field is rejected.
        if((p=str.indexOf(';',sPos)) <= sPos && //semicolon found?
                                   (p=str.length()) <= sPos)  //EOF?
          return null;
        clr = Integer.parseInt(str.substring(sPos,p));
        descStr = "";        //desc. defaults to empty string
      }
    }
    catch(NumberFormatException ex)
    {
      return null;
    }
    LevelTag lTagObj = new LevelTag(nameStr,val,clr,descStr);
    // parsePos ends up just after the closing quote, or at the ';' or end of string, so a caller
    // can resume parsing a ';'-separated list from there.
    lTagObj.setParsePos(p);
    return lTagObj;
  }

  /**
   * Gets the LevelTag values formatted as a string suitable for
   * display.  The format is:
   *    {<tag-name>,<tag-value>,<color-string>,"<desc-string>"}
   * where <color-string> is a color-name (if known) or a color-
   * information string.
   * @return the LevelTag values formatted as a string.
   */
  public String getDisplayString()
  {
    String str;
    if((str=UtilFns.colorRGBToString(colorRGB)) == null)
    {  //not a known color
      // An unnamed color in the printable range 32..127 is shown as a quoted character, because
      // the color value also serves as a symbol character (see getTagSymbolChar).
      if(colorRGB >= 32 && colorRGB < 128)
        str = new String(new char[]{
                                '\'',(char)colorRGB,'\''});
      else
        str = new Color(colorRGB).toString();
    }
    return "{" + name + "," + value + "," + str + ",\"" +
                                         description + "\"}";
  }
}
