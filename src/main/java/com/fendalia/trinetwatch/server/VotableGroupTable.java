package com.fendalia.trinetwatch.server;

import com.fendalia.trinetwatch.params.DynamicParamHolder;
import com.fendalia.trinetwatch.ruleset.StatusLevelTag;
import com.fendalia.trinetwatch.ruleset.UsageLevelTag;
import com.fendalia.trinetwatch.station.GroupTableInfo;
import com.fendalia.trinetwatch.station.Station;
import com.fendalia.trinetwatch.station.StationTable;
import com.fendalia.util.UtilFns;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Class VotableGroupTable is a 'GroupTableInfo' implementation
 * for voted-status groups.
 */
public class VotableGroupTable implements GroupTableInfo
{
  /**
   * Level names, filled by the constructor; group keys are built as "level;paramName" from these.
   */
  protected final Vector levelNameKeysVec = new Vector();
  protected final StationTable mainStationsTable;

  /**
   * Constructs a 'VotableGroupTable' object.
   * @param mainStationsTable Main 'StationTable' object to use.
   * @param levelObjsEnum an enumeration of 'StatusLevelTag' objects,
   * in order from worst status to best status.
   */
  public VotableGroupTable(StationTable mainStationsTable,
                           Enumeration levelObjsEnum)
  {
    this.mainStationsTable = mainStationsTable;
    // The input runs from worst to best. Inserting each name at index 0 reverses it, so input Bad,
    // Fair, Good, Unknown is stored as Good, Fair, Bad, Unknown.
    if(levelObjsEnum != null && levelObjsEnum.hasMoreElements())
    {  //status-levels enumeration is good
      boolean addUnknownFlag = false; //no "unknown" level found yet
      String str;
      do
      {     //for each 'StatusLevelTag' object in vector
        str = levelObjsEnum.nextElement().toString();
        // The match is case-sensitive, so only "Unknown" exactly is held back for the end.
        if(!("Unknown".equals(str)))
        {   //not "unknown" level string
          levelNameKeysVec.insertElementAt(str,0);  //insert at beginning
        }
        else   //"unknown" level found
        {   //set flag for adding "unknown" at end
          addUnknownFlag = true;
        }
      }
      while(levelObjsEnum.hasMoreElements()); //for each level object
      // "Unknown" is added once, however many times it appeared in the input.
      if(addUnknownFlag)     //if "unknown" level was found then add
        levelNameKeysVec.add("Unknown");      // it as the last level name
    }
    else   //status-levels enumeration not good
    {      //use default status levels
      // These defaults are used when the enumeration is null or empty, and are stored in this
      // order.
      levelNameKeysVec.add("Bad");
      levelNameKeysVec.add("Fair");
      levelNameKeysVec.add("Good");
    }
  }

  /**
   * Returns an enumeration of the station objects in the main
   * stations table.
   * @return An enumeration of the station objects.
   */
  public Enumeration elements()
  {
    // These are Station objects from the main table, not StationTable objects.
    return mainStationsTable.elements();
  }

  /**
   * Returns a 'StationTable' object containing stations with voted
   * status levels.
   * @param compCode the caller's compatibility code: zero to match
   * stations whose status equals the given level, 3 to match stations
   * whose status does not equal the given level.
   * @param groupName group identifier, in the form "level;paramName".
   * @return a 'StationTable' object containing stations with voted
   * status levels, or null if no stations match or if the compatibility
   * code or group identifier is not valid.
   */
  public StationTable getStationsTable(int compCode,String groupName)
  {
    boolean compCodeEQFlag;
    // Only codes 0 (equal) and 3 (not equal) are accepted; any other code gives null.
    if(compCode == 0)        //default compatibility
      compCodeEQFlag = true;   //set "equal" flag
    else if(compCode == 3)   //"not-equal" compatibility
      compCodeEQFlag = false;  //set "not-equal" flag
    else          //compatibility does not match known value
      return null;   //return bad-compatibility value
    
    int groupIndex;
    // The name is split at the first ';'. For example, "Bad;DataLatency" gives level "Bad" and
    // parameter "DataLatency", and anything after that first ';' stays in the parameter name. A
    // name with no ';' gives null.
    if(groupName != null &&     //group name is good
       (groupIndex=groupName.indexOf(";")) >= 0)
    {   //group name contains separator character
      final String givenLevelStr = groupName.substring(0,groupIndex);
      final String givenNameStr = groupName.substring(groupIndex+1);
      UsageLevelTag uLevel;
      Vector vec;
      Object obj;
      final StationTable retTableObj = new StationTable();
      final Enumeration sTableEnum = mainStationsTable.elements();
      while(sTableEnum.hasMoreElements())
      {     //for each station object in table
        if((obj=sTableEnum.nextElement()) instanceof Station)
        {   //station object; check if dynamic-param-object matches
          final Station stationObj = (Station)obj;
          // Stations with no usage level or no dynamic-params vector are skipped.
          if((uLevel=stationObj.getUsageLevel()) != null &&
             (vec=stationObj.getDynamicParamsVec(0)) != null)
          {     //got usage level object and dynamic-params vector
            final Iterator iterObj = vec.iterator();
            while(iterObj.hasNext())
            {     //for each object in dynamic-params vector
              if((obj=iterObj.next()) instanceof DynamicParamHolder)
              {   //dynamic-param object; check if parameter-name matches
                final DynamicParamHolder dParam = (DynamicParamHolder)obj;
                StatusLevelTag sLevel;
                // Levels are compared ignoring case. A parameter whose status level is null never
                // matches, under either code.
                if(givenNameStr.equals(dParam.getParamName()) &&
                   (sLevel=dParam.getStatusLevel(uLevel)) != null &&
                   (sLevel.equalsIgnoreCase(givenLevelStr) == compCodeEQFlag))
                {   //given level and name match; add station-object to table
                  // The break stops at the first matching parameter, so each station is added at
                  // most once.
                  retTableObj.add(stationObj);
                  break;   //do next station-object
                }
              }
            }
          }
        }
      }
      // An empty result is reported as null rather than as an empty table.
      return (retTableObj.stationCount() > 0) ? retTableObj : null;
    }
    return null;      //return null if bad group string
  }

  /**
   * Returns the station names in the 'StationTable' object specified
   * by the group name in the specified object, as a comma-separated
   * list in quotes.
   * @param compCode the caller's compatibility code (see
   * 'getStationsTable()').
   * @param groupName group identifier.
   * @return a comma-separated string of string values, or
   * an empty string if the given group does not exist or if null
   * or empty-string is given.
   */
  public String getStationsString(int compCode,String groupName)
  {
    final StationTable tableObj;
    // A null table, for a bad code, a bad name or no matches, gives an empty string.
    return ((tableObj=getStationsTable(compCode,groupName)) != null) ?
          UtilFns.enumToQuotedStrings(tableObj.elements(),',',false) : "";
  }

  /**
   * Returns an enumeration of the voted-status groups for this table.
   * @return An enumeration of the keys (strings).
   */
  public Enumeration keys()
  {
    // The TreeSet drops duplicate keys across stations and sorts them as strings, so the level
    // order from levelNameKeysVec is not kept in the result.
    final SortedSet groupNames = new TreeSet();
    Object obj;
    final Enumeration sTableEnum = mainStationsTable.elements();
    while(sTableEnum.hasMoreElements())
    {     //for each station object in table
      if((obj=sTableEnum.nextElement()) instanceof Station)
      {   //station object; get dynamic params
        final Station stationObj = (Station)obj;
        final long timeVal = 0L;  //dummy value for update-time-ms
        final Vector vec = stationObj.getDynamicParamsVec(0);
        if(vec != null)
        {     //got dynamic-params vector
          final Iterator it = vec.iterator();
          while(it.hasNext())
          {     //for each object in list
            if((obj=it.next()) instanceof DynamicParamHolder)
            {   //dynamic-param object; check if has criteria table
              final DynamicParamHolder dParam = (DynamicParamHolder)obj;
              // Only parameters with both a criteria table and a name produce groups, one key per
              // level name, e.g. "Bad;X", "Fair;X" and "Good;X" for parameter X.
              if(dParam.getCriteriaTable() != null &&
                 dParam.getParamName() != null)
              {   //has criteria table and name value; build group strings
                for(Enumeration e=levelNameKeysVec.elements();
                                          e.hasMoreElements();)
                {
                  groupNames.add(e.nextElement()+";"+dParam.getParamName());
                }
              }
            }
          }
        }
      }
    }
    return UtilFns.iteratorToEnum(groupNames.iterator());
  }
}
