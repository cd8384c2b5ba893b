package com.fendalia.trinetwatch.params;

import com.fendalia.trinetwatch.common.SnwFns;
import com.fendalia.trinetwatch.station.Station;
import com.fendalia.trinetwatch.station.StationTable;
import com.fendalia.util.FifoHashtable;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;

/**
 * Class AgentInfo extends StationTable and has two FifoHashtable objects for
 * storing properties.
 */
public class AgentInfo extends StationTable implements Serializable
{
  /**
   * A non-empty static property under this key is used as the long name as it stands, and the
   * per-field build below is skipped.
   */
  private final static String AGENT_LONGNAME_TAGSTR = "longName";
  /**
   * Order here is the order of the segments in a built long name. Each non-empty value is followed
   * by ';' and the agent name comes last; e.g. installation "A", host "h1", no type, name "ag"
   * gives "A;h1;ag".
   */
  private final static String[] AGENT_LONGNAME_STRARR =
                               {"installation","host","type"};

  /** Static property name for first SP message time. */
  private static final String SP_FIRST_NAME = "Time of first SP message";
  /** Dynamic property name for last SP message time. */
  private static final String SP_LAST_NAME = "Time of last SP message";
  /** Static property name for first DP message time. */
  private static final String DP_FIRST_NAME = "Time of first DP message";
  /** Dynamic property name for last DP message time. */
  private static final String DP_LAST_NAME = "Time of last DP message";
  /** Static property name for first ID message time. */
  private static final String ID_FIRST_NAME = "Time of first ID message";
  /** Dynamic property name for last ID message time. */
  private static final String ID_LAST_NAME = "Time of last ID message";
  /** Property name for the number of DP messages received. */
  private static final String DP_COUNT_NAME = "Number of DP messages received";

  /** Date formatter for time-values output. */
  private static final DateFormat usAsciiDateFormatter =
                                             SnwFns.getUsAsciiDateFormatter();

  /** The name of this agent. */
  private final String name;
  /** The long name of this agent. */
  private String longName;

  /** Table of static properties for this agent. */
  private final FifoHashtable staticPropsTable = new FifoHashtable();
  /** Table of dynamic properties for this agent. */
  private final FifoHashtable dynamicPropsTable = new FifoHashtable();
  /** Table used to save static properties for this agent. */
  private FifoHashtable saveStaticPropsTable = null;

  /** Time of first SP message received (millisec). */
  private long firstSPMsgTime = 0L;
  /** Time of first DP message received (millisec). */
  private long firstDPMsgTime = 0L;
  /** Time of first ID message received (millisec). */
  private long firstIDMsgTime = 0L;
  /** Number of DP messages received. */
  private long numberDPMsgs = 0L;

  /**
   * Creates an agent-info object.
   * @param name the name of this agent.
   */
  public AgentInfo(String name)
  {
    // The long name equals the plain name until buildLongName or setLongName replaces it.
    longName = name;
    this.name = name;
  }

  /**
   * Gets the name of this agent.
   * @return the name of this agent.
   */
  public String getName()
  {
    return name;
  }

  /**
   * Gets the long name of this agent.
   * @return the long name of this agent.
   */
  public String getLongName()
  {
    return longName;
  }

  /**
   * Sets the given static/dynamic properties entry.
   * @param name name to use.
   * @param value value to use (if null, "" is used).
   * @param dynamicFlag true for dynamic value entry.
   */
  public synchronized void setProperty(String name,String value,
                                                       boolean dynamicFlag)
  {
    // A null or empty name is ignored with no error.
    if(name != null && name.length() > 0)
    {             //some name supplied
      if(value == null)
        value = "";             //convert null to empty string
      Object obj;
      // Once a name is in the dynamic table it stays dynamic, whatever dynamicFlag says; an equal
      // value is not written again.
      if((obj=dynamicPropsTable.get(name)) instanceof String)
      {    //current value is a dynamic value
        if(!value.equals(obj))            //if diff value then put value
          dynamicPropsTable.put(name,value);
      }
      else if(dynamicFlag)           //A-priori dynamic value
        dynamicPropsTable.put(name,value);               //put value
      else if((obj=staticPropsTable.get(name)) instanceof String)
      {    //current value is a static value
        // A static value that is resent unchanged stays static; the first different value moves
        // the name to the dynamic table for good.
        if(!value.equals(obj))       //current value is different
        {    //current value is different
          // The static entry is removed first so that the name is held in only one table and is
          // listed once in the quoted output.
          staticPropsTable.remove(name);         //remove current static entry
          dynamicPropsTable.put(name,value);            //put value as dynamic
        }
      }
      else         //no current value
        staticPropsTable.put(name,value);                //put value as static
    }
  }

  /**
   * Sets the given static properties entry.
   * @param name name to use.
   * @param value value to use (if null, "" is used).
   */
  public void setProperty(String name,String value)
  {
    // The first sighting of a name through this overload lands in the static table.
    setProperty(name,value,false);
  }

  /**
   * Saves the contents of the static properties table, and then clears it.
   */
  public synchronized void saveClearStaticProps()
  {
    // Only the latest save is kept; a second call replaces the table saved earlier.
    saveStaticPropsTable = (FifoHashtable)staticPropsTable.clone();
                                                //copy to save entries table
    staticPropsTable.clear();
  }

  /**
   * Restores the contents of the saved static properties table (if any).
   */
  public synchronized void restoreSavedStaticProps()
  {
    // Restoring merges rather than replaces: entries added since the clear stay, and saved values
    // win for the same name. The saved table is kept, so restoring may be repeated.
    if(saveStaticPropsTable != null)              //if values saved then
      staticPropsTable.putAll(saveStaticPropsTable);      //restore value
  }

  /**
   * Gets the properties entries as quoted strings.
   * @param dynamicFlag true to get only dynamic properties entries; false
   * to get both static and dynamic entries.
   * @return The properties entries as quoted strings.
   */
  public synchronized String getPropsAsQuotedStrings(boolean dynamicFlag)
  {
    // With dynamicFlag set the static count is taken as zero, so only dynamic entries are output.
    int sSize = dynamicFlag ? 0 : staticPropsTable.size();
    int dSize = dynamicPropsTable.size();
    if(sSize <= 0 && dSize <= 0)                        
      return "";                     //no entries; return empty string
    final StringBuffer buff = new StringBuffer();            //create buffer
    if(sSize > 0)            //if static entries then add to string
    {
      buff.append(staticPropsTable.toQuotedStrings(';',true));
      // The ';' separator is added only when both parts are present, so the result never starts or
      // ends with one.
      if(dSize > 0)
        buff.append(';');
    }
    if(dSize > 0)            //if dynamic entries then add to string
    {
      buff.append(dynamicPropsTable.toQuotedStrings(';',true));
    }
    return buff.toString();                              //return final string
  }

  /**
   * Adds the given Station object to this table.
   * @param stationObj Station object, with name used as KEY.
   * @return the result of the StationTable 'add' method.
   */
  public boolean addStation(Station stationObj)
  {
    return super.add(stationObj);
  }

  /**
   * Indicates whether the given station name value exists in this table.
   * @param name the name of the Station object.
   * @return true if the name is in this table; false if not.
   */
  public boolean containsStationName(String name)
  {
    return super.containsKey(name);
  }

  /**
   * Indicates whether the given station object exists in this table.
   * @param stationObj the Station object.
   * @return true if the station is in this table; false if not.
   */
  public boolean containsStation(Station stationObj)
  {
    return super.containsValue(stationObj);
  }

  /**
   * Sets a new long name for this agent.
   * @param newLongName the new long name for this agent.
   */
  public void setLongName(String newLongName)
  {
    longName = newLongName;
  }

  /**
   * Builds the long name for this agent.
   */
  public void buildLongName()
  {
    // Only the static table is read, so a tag whose value has changed (and so become dynamic), or
    // one cleared by saveClearStaticProps, no longer counts here.
    Object obj;
        //look for LONGNAME_TAGSTR in static properties:
    if((obj=staticPropsTable.get(AGENT_LONGNAME_TAGSTR)) instanceof String &&
                                               ((String)obj).length() > 0)
      longName = (String)obj;           //if given then save as our longName
    else
    {         //just process the installation, host and type entries
      final StringBuffer buff = new StringBuffer();         //create buffer
      final int arrLen = AGENT_LONGNAME_STRARR.length;
      for(int p=0; p<arrLen; ++p)
      {
        // Missing or empty values are skipped, so they leave no empty ';' segment.
        if((obj=staticPropsTable.get(AGENT_LONGNAME_STRARR[p])) instanceof String &&
                                                  ((String)obj).length() > 0)
          buff.append(((String)obj) + ";"); //if value given then append with delim
      }
      // The name is always appended, so with no tag values the long name is just the name.
      buff.append(name);                     //append with name
      longName = buff.toString();               //create long name string
    }
  }

  /**
   * Specifies the time of the last received SP message.
   * @param timeVal the message time (millisec).
   */
  public void setSPMsgTime(long timeVal)
  {
    // A first-time value of 0 means "not yet recorded", so a message with time 0 records its
    // first-time entry again on the next call.
    final String dateStr = formatTimeVal(timeVal);      //create date string
        //see if the "time of first SP message" entry has been done yet:
    if(firstSPMsgTime == 0L)
    {                          //entry has not been done yet
      firstSPMsgTime = timeVal;                    //save time value
                     //add entry to static properties table:
      setProperty(SP_FIRST_NAME,dateStr);
    }
    setProperty(SP_LAST_NAME,dateStr,true);
  }

  /**
   * Specifies the time of the last received DP message.
   * @param timeVal the message time (millisec).
   */
  public void setDPMsgTime(long timeVal)
  {
    final String dateStr = formatTimeVal(timeVal);        //create date string
        //see if the "time of first DP message" entry has been done yet:
    if(firstDPMsgTime == 0L)
    {                          //entry has not been done yet
      firstDPMsgTime = timeVal;                    //save time value
                    //add entry to static properties table:
      setProperty(DP_FIRST_NAME,dateStr);
    }
    setProperty(DP_LAST_NAME,dateStr,true);
    // The count is set as static, but because it differs on each call the second message moves it
    // to the dynamic table; e.g. "1" is static after the first DP message and "2" is dynamic after
    // the second.
    ++numberDPMsgs;           //increment the count
    setProperty(DP_COUNT_NAME,Long.toString(numberDPMsgs));
  }

  /**
   * Specifies the time of the last received ID message.
   * @param timeVal the message time (millisec).
   */
  public void setIDMsgTime(long timeVal)
  {
    final String dateStr = formatTimeVal(timeVal);      //create date string
        //see if the "time of first ID message" entry has been done yet:
    if(firstIDMsgTime == 0L)
    {                          //entry has not been done yet
      firstIDMsgTime = timeVal;                    //save time value
                    //add entry to static properties table:
      setProperty(ID_FIRST_NAME,dateStr);
    }
    setProperty(ID_LAST_NAME,dateStr,true);
  }

  /**
   * Returns the time of the first received ID message.
   * @return the time (in millisec) or 0 if none.
   */
  public long getFirstIDMsgTime()
  {
    // This is 0 until setIDMsgTime has been called with a nonzero time.
    return firstIDMsgTime;
  }

  /**
   * Returns a String representation of this object.
   * @return a String representation of this object.
   */
  public String toString()
  {
    return name;
  }

  /**
   * Returns a date string for the given time value.
   * @param timeVal the time (in millisec).
   * @return the date string.
   */
  public final String formatTimeVal(long timeVal)
  {
    final String dateStr;
    // DateFormat is not thread-safe and this formatter is shared by all instances, so every use
    // locks on it.
    synchronized(usAsciiDateFormatter)
    {
      dateStr = usAsciiDateFormatter.format(new Date(timeVal));
    }
    return dateStr;
  }
}
