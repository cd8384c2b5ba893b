package com.fendalia.trinetwatch.emailer;

/**
 * Class ParameterDataBlock is used to hold information about a parameter
 * change.
 */
public class ParameterDataBlock
{
  /** Used to indicate unset/'none' state. */
  public static final String noneStr = "(none)";
  /** Name of parameter. */
  public final String paramName;
  /** 'Previous' value for parameter. */
  public final String prevValueStr;
  /** 'Previous' value for status. */
  public final String prevStatusStr;
  /** 'Current' value for parameter. */
  public final String curValueStr;
  /** 'Current' value for status. */
  public final String curStatusStr;

  /**
   * Creates ParameterDataBlock object.
   * @param paramName param/channel/station name.
   * @param prevValueStr 'previous' value for parameter.
   * @param prevStatusStr 'previous' value for status.
   * @param curValueStr 'current' value for parameter.
   * @param curStatusStr 'current' value for status.
   */
  public ParameterDataBlock(String paramName,String prevValueStr,
                                  String prevStatusStr,String curValueStr,
                                                    String curStatusStr)
  {
    // Null values become "(none)" so display strings never show "null". paramName is kept as
    // given.
    this.paramName = paramName;
    this.prevValueStr = (prevValueStr != null) ? prevValueStr : noneStr;
    this.prevStatusStr = (prevStatusStr != null) ? prevStatusStr : noneStr;
    this.curValueStr = (curValueStr != null) ? curValueStr : noneStr;
    this.curStatusStr = (curStatusStr != null) ? curStatusStr : noneStr;
  }

  /**
   * Returns a display string for this object's data.
   * @param shortFlag true for short message; false for long message.
   * @return the new string.
   */
  public String getDisplayString(boolean shortFlag)
  {
    // Long form: Parameter "gain" went from 1 (Good) to 2 (Bad). Short form: gain:1=Good->2=Bad.
    return (!shortFlag) ? "Parameter \""+paramName+"\" went from "+
          prevValueStr+" ("+prevStatusStr+") to "+curValueStr+" ("+
                    curStatusStr+")" :
          paramName+":"+prevValueStr+"="+prevStatusStr+"->"+
          curValueStr+"="+curStatusStr;
  }

  /**
   * Returns a display string for this object's data.
   * @return the new string.
   */
  public String getDisplayString()
  {
    return getDisplayString(false);
  }
}
