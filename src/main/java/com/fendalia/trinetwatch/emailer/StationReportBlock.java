package com.fendalia.trinetwatch.emailer;

import com.fendalia.trinetwatch.ruleset.StatusLevelTag;
import com.fendalia.trinetwatch.ruleset.UsageLevelTag;
import com.fendalia.util.UtilFns;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Class StationReportBlock is used to hold changes in level values that
 * have occurred for a station, or station/channel combination.
 */
public class StationReportBlock implements ReportDataBlock
{
  /** Used to indicate unset/'none' state. */
  public static final String noneStr = "none";
  /** Name of station. */
  public final String stationName;
  /** 'Previous' value name of status level. */
  public final String oldSLevelName;
  /** 'Current' value of status level. */
  public final String newSLevelName;
  /** 'Previous' value name of usage level. */
  public final String oldULevelName;
  /** 'Current' value of usage level. */
  public final String newULevelName;
  /** Time value representing when this object was updated,
      in seconds since 1/1/1970. */
  public final long timeVal;
  /** Vector of ParameterDataBlock objects. */
  public final Vector paramsVec = new Vector();

  /**
   * Creates StationReportBlock object.
   * @param stationName the name of the station.
   * @param oldSLevelName 'previous' value name of status level.
   * @param newSLevelName 'current' value of status level.
   * @param oldULevelName 'previous' value name of usage level.
   * @param newULevelName 'current' value of usage level.
   * @param timeVal time value representing when this object was
   * updated, in seconds since 1/1/1970.
   */
  public StationReportBlock(String stationName,String oldSLevelName,
                            String newSLevelName,String oldULevelName,
                            String newULevelName,long timeVal)
  {
    this.stationName = stationName;
    // Null level names become "none".
    this.oldSLevelName = (oldSLevelName != null) ? oldSLevelName : noneStr;
    this.newSLevelName = (newSLevelName != null) ? newSLevelName : noneStr;
    this.oldULevelName = (oldULevelName != null) ? oldULevelName : noneStr;
    this.newULevelName = (newULevelName != null) ? newULevelName : noneStr;
    this.timeVal = timeVal;
  }

  /**
   * Creates StationReportBlock object.
   * @param stationName the name of the station.
   * @param oldSLevelTag 'previous' value of status level.
   * @param newSLevelTag 'current' value of status level.
   * @param oldULevelTag 'previous' value of usage level.
   * @param newULevelTag 'current' value of usage level.
   * @param timeVal time value representing when this object was
   * updated, in seconds since 1/1/1970.
   */
  public StationReportBlock(String stationName,StatusLevelTag oldSLevelTag,
          StatusLevelTag newSLevelTag,UsageLevelTag oldULevelTag,
                                UsageLevelTag newULevelTag,long timeVal)
  {
    // Tags are turned into names with toString(). A null tag ends up as "none".
    this(stationName,(oldSLevelTag != null) ? oldSLevelTag.toString() : null,
         (newSLevelTag != null) ? newSLevelTag.toString() : null,
         (oldULevelTag != null) ? oldULevelTag.toString() : null,
         (newULevelTag != null) ? newULevelTag.toString() : null,timeVal);
  }

  /**
   * Gets the name of the station/channel combination.
   * @return The station/channel combination name (may be null).
   */
  public String getName()
  {
    return stationName;
  }

  /**
   * Gets time value for this object's data.
   * @return the time value for this object's data.
   */
  public long getTimeVal()
  {
    return timeVal;
  }

  /**
   * Gets display string for this object's data.
   * @param showTimeFlag true to append time value.
   * @param noNameFlag true to exclude name from string.
   * @return the new string.
   */
  public String getDisplayString(boolean showTimeFlag,boolean noNameFlag)
  {
    // Usage shows the old value only when it differs: "Usage: Used,Unused" for a change, just
    // "Usage: Used" when unchanged.
    String dataStr = (noNameFlag ? "Performance " :
                                stationName+" performance ")+"went from "+
                           oldSLevelName+" to "+newSLevelName+"; Usage: "+
             (newULevelName.equals(oldULevelName) ? "" :
                                                (oldULevelName+","))+
                                                         newULevelName;
    if(showTimeFlag)
    {  //append time value
      // timeVal is in seconds, so it is scaled to milliseconds: 1000 s becomes 1000000 ms.
      String timeStr = UtilFns.timeMillisToString(timeVal*1000,true);
      // Without the name, the time follows the text. With the name, the time leads, separated by
      // two spaces.
      return (noNameFlag ? (dataStr+" at "+timeStr) :
                                                   (timeStr+":  "+dataStr));
    }
    return dataStr;
  }

  /**
   * Gets display string for this object's data.
   * @param showTimeFlag true to append time value.
   * @return the new string.
   */
  public String getDisplayString(boolean showTimeFlag)
  {
    return getDisplayString(showTimeFlag,false);
  }

  /**
   * Gets short display string for this object's data.
   * @return the new string.
   */
  public String getShortDisplayString()
  {
    return stationName+":"+oldSLevelName+"->"+newSLevelName;
  }

  /**
   * Gets additional data for this object in detailed display string.
   * @param shortFlag true for short string (no trailing newline).
   * @param indentStr String to put at beginning of report blocks,
   * or null for default.
   * @return the new string.
   */
  public String getDetailDisplayString(boolean shortFlag,String indentStr)
  {
    // The default indent is one space for the short form and two for the long form.
    if(indentStr == null)
      indentStr = (shortFlag) ? " " : "  ";
    final StringBuffer buff = new StringBuffer();
    // An empty parameter vector gives a single placeholder line instead.
    if(paramsVec.size() > 0)
    {    //parameter block(s) have been set for this object
      final Enumeration e = paramsVec.elements();
      Object obj;
      do
      {  //loop through all objects in table
        obj = e.nextElement();
        if(obj instanceof ParameterDataBlock)
        {  //string found; append to display string
          buff.append(indentStr+
                     ((ParameterDataBlock)obj).getDisplayString(shortFlag));
        }
        // The long form puts newlines only between entries. The short form joins entries with just
        // their indent between them.
        if(e.hasMoreElements())
        {  //more objects available; add newline
          if(!shortFlag)
            buff.append(UtilFns.newline);
        }
        else  //no more objects available; break out of loop
          break;
      }
      while(true);
    }
    else
      buff.append(indentStr+"Unable to retrieve any changed parameter items");
    return buff.toString();
  }

  /**
   * Compares this object with another object.
   * @param cmpObj the object to be compared.
   * @return A value that is less than zero if this object is less than the
   * given object, greater than zero if this object is greater than the given
   * object, or zero if the objects are equal.
   * @throws ClassCastException if the given object is not a StationReportBlock.
   */
  public int compareTo(Object cmpObj)
  {
    // A named block sorts after null. A nameless block compares equal to null.
    if(cmpObj == null)             //compare with null
      return (stationName!=null) ? 1 : 0;    //not null if name not null
    if(!(cmpObj instanceof StationReportBlock))
      throw new ClassCastException();
    StationReportBlock rBlock = (StationReportBlock)cmpObj;
    if(rBlock.stationName == null) //compare object name null
      return (stationName!=null) ? 1 : 0;    //not null if name not null
    if(stationName == null)        //this object's name is null (other is not)
      return -1;
    int pos1,pos2;
    // The '-' must be past index 0 and not the last character. Then comparison starts after it:
    // "ABC-BHZ" compares on "BHZ", while "-BHZ" and "ABC-" compare whole.
    if(!((pos1=stationName.indexOf('-'))<1 || pos1>=(stationName.length()-1)))
      ++pos1;        //location separator found and not at start or end
    else             //location/channel separator _not_ found or at start or end
      pos1 = 0;      //set position 1
    if(!((pos2=rBlock.stationName.indexOf('-'))<1 ||
                                   pos2>=(rBlock.stationName.length()-1)))
      ++pos2;        //location separator found and not at start or end
    else             //location/channel separator _not_ found or at start or end
      pos2 = 0;      //set position 2
    //compare the parts after the separators first, then the full names
    int result = ((stationName.substring(pos1)).compareTo(
                                              (rBlock.stationName).substring(pos2)));
    // Names are ordered by the part after the separator first, so "ABC-BHZ" sorts after "XYZ-BHE".
    // Ties fall back to the full name, so distinct names never compare equal.
    if(result != 0)
      return result;
    return ((stationName).compareTo((rBlock.stationName)));
  }
}
