package com.fendalia.trinetwatch.common;

import com.fendalia.util.UtilFns;

import java.text.DateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Class SnwFns provides several static methods that are common for
 * SNW servers and clients.
 */
public class SnwFns
{
  /**
   * Private constructor to prevent instantiation.
   */
  private SnwFns()
  {
  }

  /**
   * Creates a 'java.text.DateFormat' object for US, ASCII date/time format.
   * It returns a formatter object that uses the display format
   * "MMM dd yyyy HH:mm:ss z" in the GMT time zone.
   *
   * @return the 'DateFormat' object.
   */
  public static DateFormat getUsAsciiDateFormatter()
  {
                      //get date/time format object for US, ASCII:
    final DateFormat df = DateFormat.getDateTimeInstance(
                                            DateFormat.MEDIUM,DateFormat.MEDIUM,Locale.US);
    // The pattern replaces the MEDIUM style's layout and adds the year and time-zone fields.
    UtilFns.setDateFormatPattern(df,"MMM dd yyyy HH:mm:ss z");     //add year and time zone
    // Without this the formatter uses the JVM's default zone, and both the time and the z field
    // would vary by host.
    df.setTimeZone(TimeZone.getTimeZone("GMT"));           //set time zone to GMT
    return df;    //return the formatter object
  }

  /**
   * Returns a code-string for the given property-code value.  If there is
   * no one-to-one mapping between the given code and one of the
   * 'GUIServicesDefines.PROP_CODE_VALUES' codes then a string of
   * "???" is returned.
   * @param codeVal property-code value (one of the
   * 'GUIServicesDefines.PROP_CODE_VALUES' codes).
   * @return code-string corresponding to the given code value (one of the
   * 'GUIServicesDefines.PROP_CODE_STRINGS' strings).
   */
  public static String propCodeToString(int codeVal)
  {
    // The two arrays are matched by index and the first matching code wins. A match whose index
    // lies past the strings array gives "???" rather than an exception.
    for(int i=0;i<GUIServicesDefines.PROP_CODE_VALUES.length;++i)
    {        //for each value in array
      if (GUIServicesDefines.PROP_CODE_VALUES[i]==codeVal)
      {
        if(i < GUIServicesDefines.PROP_CODE_STRINGS.length)       //if no array error then return
          return GUIServicesDefines.PROP_CODE_STRINGS[i];     //string corresponding to value
        break;
      }        //if no match then do error return below
    }
          //match not found; return error string
    return "???";
  }

  /**
   * Returns the property-code value for the given code-string.  If
   * there is no one-to-one mapping between the given string and one of
   * the 'GUIServicesDefines.PROP_CODE_STRINGS' strings then a value of
   * zero is returned.
   * @param str code-string (one of the
   * 'GUIServicesDefines.PROP_CODE_STRINGS' strings).
   * @return property-code value corresponding to the given string
   * (one of the 'GUIServicesDefines.PROP_CODE_VALUES' codes).
   */
  public static int stringToPropCode(String str)
  {
    if(str != null)
    {        //given string not null
      // The match is case-sensitive. Because 0 is also the not-found result, a miss cannot be told
      // apart from a code whose value is 0.
      final int numCodes = GUIServicesDefines.PROP_CODE_STRINGS.length;
      for(int i=0;i<numCodes;++i)
      {        //for each string in array
        if(str.equals(GUIServicesDefines.PROP_CODE_STRINGS[i]))
        {      //equals match
          if(i < GUIServicesDefines.PROP_CODE_VALUES.length)    //if no array error then return
            return GUIServicesDefines.PROP_CODE_VALUES[i];    //code corresponding to string
          break;
        }      //if no match then do error return below
      }
    }
    return 0;
  }

   /**
    * Constructs criteria string from given property-name,
    * comparison-code value and property-value.
    * @param nameStr name of property.
    * @param codeVal comparison-code value.
    * @param valueStr property value.
    * @return criteria-from-parts string.
    */
   public static String buildCriteriaString(String nameStr,int codeVal,
                                                                     String valueStr)
   {
     // A null part or an unknown code shows as "???". For example, a null name with value "x"
     // gives "??? <code-string> x".
     return ((nameStr != null) ? nameStr : "???") + " " +
                 propCodeToString(codeVal) + " " +
                      ((valueStr != null) ? valueStr : "???");
   }
}
