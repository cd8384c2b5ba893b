package com.fendalia.trinetwatch.common;

/**
 * Class GUIServicesDefines contains definitions used with classes in
 * the package 'com.fendalia.trinetwatch.common'.
 */
public class GUIServicesDefines
{
     //constants for property checking code:

  /** Fall-through property checking code. */
  public static final int PROP_CODE_LT = -2;
  /** Fall-through property checking code. */
  public static final int PROP_CODE_LE = -1;
  /** Fall-through property checking code. */
  public static final int PROP_CODE_EQ = 0;
  /** Fall-through property checking code. */
  public static final int PROP_CODE_GE = 1;
  /** Fall-through property checking code. */
  public static final int PROP_CODE_GT = 2;
  /** Fall-through property checking code. */
  public static final int PROP_CODE_NE = 3;

  /**
   * An array of '*_PROP_CODE' values (fall-through), in the same order
   * as in 'PROP_CODE_STRINGS'.
   */
  public static final int PROP_CODE_VALUES[] =
  {PROP_CODE_LT,PROP_CODE_LE,PROP_CODE_EQ,PROP_CODE_GE,PROP_CODE_GT,
   PROP_CODE_NE};

     //constants for property-checking code bit-masks:

  /** Property-checking code bit-mask value for '<'. */
  public static final byte PROP_MASK_LT = 1;
  /** Property-checking code bit-mask value for '<='. */
  public static final byte PROP_MASK_LE = 1 << 1;
  /** Property-checking code bit-mask value for '='. */
  public static final byte PROP_MASK_EQ = 1 << 2;
  /** Property-checking code bit-mask value for '>='. */
  public static final byte PROP_MASK_GE = 1 << 3;
  /** Property-checking code bit-mask value for '>'. */
  public static final byte PROP_MASK_GT = 1 << 4;
  /** Property-checking code bit-mask value for '!='. */
  public static final byte PROP_MASK_NE = 1 << 5;
  /** Property-checking code bit-mask value for 'always update'. */
  public static final byte PROP_MASK_UPD = 1 << 6;
  /** Property-checking code bit-mask value for 'is dynamic property', */
  public static final byte PROP_MASK_DYN = (byte)(1 << 7);

  /**
   * Array of Strings for the '*_PROP_CODE' property checking codes,
   * Intended to be displayed on GUI windows.
   */
  public static final String PROP_CODE_STRINGS[] =
                {"less than","less than or equals","equals",
                 "greater than or equals","greater than","not equals"};

  /** Prefix String used to encode agent on front of message String. */
  public static final String AGENT_PREFIX_STR = "[";
  /** Suffix String used to encode agent on front of message String. */
  public static final String AGENT_SUFFIX_STR = "]: ";

  /** Separator String used to separate data fields in message Strings. */
  public static final String PROP_SEPARATOR_STR = ";";

  /** Prefix String for all 'stationInfo' files and packages. */
  public static final String STATION_INFO_STR = "stationInfo.";
  /** Length of 'STATION_INFO_STR' String. */
  public static final int STATION_INFO_STR_LEN = STATION_INFO_STR.length();

  /** Displayable String used for latitude label. */
  public static String STATION_LATITUDE_TEXT = "Station Latitude";
  /** Displayable String used for longitude label. */
  public static String STATION_LONGITUDE_TEXT = "Station Longitude";


    /** Private constructor to disable instantiation of class. */
  private GUIServicesDefines()
  {
  }
}
