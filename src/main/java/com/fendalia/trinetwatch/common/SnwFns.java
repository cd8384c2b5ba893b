package com.fendalia.trinetwatch.common;

import com.fendalia.util.UtilFns;

import java.text.DateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Class SnwFns holds static functions used with classes in the package
 * 'com.fendalia.trinetwatch.common'.
 */
public class SnwFns
{
     /** Private constructor to disable instantiation of class. */
  private SnwFns()
  {
  }

  /**
   * Returns a 'DateFormat' object for the 'US' Locale with a
   * format of "MMM dd yyyy HH:mm:ss z" in the 'GMT' timezone.
   * @return A 'DateFormat' object for the 'US' Locale with a
   * format of "MMM dd yyyy HH:mm:ss z" in the 'GMT' timezone.
   */
  public static DateFormat getUsAsciiDateFormatter()
  {
    // A new formatter is built on each call. DateFormat objects are not synchronized, so a fresh
    // one lets each caller use it without locking.
    final DateFormat dtfmObj = DateFormat.getDateTimeInstance(
                  DateFormat.MEDIUM,DateFormat.MEDIUM,Locale.US);
    UtilFns.setDateFormatPattern(dtfmObj,"MMM dd yyyy HH:mm:ss z");
    // Fixed to GMT so the output and its "z" zone text do not depend on the host's default time
    // zone.
    dtfmObj.setTimeZone(TimeZone.getTimeZone("GMT"));
    return dtfmObj;
  }

  /**
   * Converts a '*_PROP_CODE' value to the corresponding displayable
   * property-checking code string.
   * @param codeVal *_PROP_CODE value to be converted.
   * @return Displayable property-checking code string that corresponds to
   * the '*_PROP_CODE' value passed in, or "???" if none.
   */
  public static String propCodeToString(int codeVal)
  {
    // Codes run from -2 to 3 and are not indexes. The position found in PROP_CODE_VALUES selects
    // the string; for example, PROP_CODE_GE (1) sits at index 3, "greater than or equals".
    for(int p=0;p<GUIServicesDefines.PROP_CODE_VALUES.length;p++)
    {  //for each defined check-code value
      if(GUIServicesDefines.PROP_CODE_VALUES[p] == codeVal)
      {     //matching value is found; is there a matching String?
        // If the two arrays differ in length, a code with no string falls through to "???".
        if(p < GUIServicesDefines.PROP_CODE_STRINGS.length)
               //get matching String
          return GUIServicesDefines.PROP_CODE_STRINGS[p];
        break;
      }
    }
    return "???";
  }

  /**
   * Converts a string containing text for property checking to a code value.
   * @param text the string to be converted.
   * @return The code value if convertable, else 0.
   */
  public static int stringToPropCode(String text)
  {
    if(text != null)
    {  //text String not null
      int numCodes = GUIServicesDefines.PROP_CODE_STRINGS.length;
      for(int i=0; i<numCodes; i++)
      {     //for each check-code String
        if(text.equals(GUIServicesDefines.PROP_CODE_STRINGS[i]))
        {    //match found; return corresponding check-code value
          if(i < GUIServicesDefines.PROP_CODE_VALUES.length)
            return GUIServicesDefines.PROP_CODE_VALUES[i];
          break;
        }
      }
    }
    // 0 is also PROP_CODE_EQ, so "equals", null text and unmatched text all return the same value.
    return 0;
  }

  /**
   * Takes the component services criteria String data and builds a string
   * using a format of "'nameStr' 'propCodeString' 'valueStr'".
   * @param nameStr name of criteria.
   * @param codeVal code value for string.
   * @param valueStr value for string.
   * @return String built from the following format of
   * "'nameStr' 'propCodeString' 'valueStr'".
   */
  public static String buildCriteriaString(String nameStr,int codeVal,
                                           String valueStr)
  {
    // For example, ("depth", PROP_CODE_GT, "10") gives "depth greater than 10". A null name or
    // value becomes "???".
    return ((nameStr!=null) ? nameStr : "???") + " " +
           propCodeToString(codeVal) + " " +
           ((valueStr!=null) ? valueStr : "???");
  }
}
