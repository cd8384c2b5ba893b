/*
 * Exercises a Server by reading "ruleset.ini" and "stations_info.ini" and then walking its
 * stations table in three passes, all reported through the server's log file. The first pass adds
 * three static parameters to each station, and the second logs them back. The third pass steps the
 * usage levels from the highest tag value down to the lowest. For each level it sets every
 * station's usage level and applies each row of name/value pairs as dynamic-parameter updates,
 * logging the resulting statuses. If the configuration cannot be read, the error is logged, the
 * log is closed and nothing else runs.
 */
package com.fendalia.trinetwatch.server;

import com.fendalia.trinetwatch.params.DynamicParamHolder;
import com.fendalia.trinetwatch.params.StaticParameter;
import com.fendalia.trinetwatch.ruleset.UsageLevelTag;
import com.fendalia.trinetwatch.station.Station;
import com.fendalia.util.LogFile;
import com.fendalia.util.UtilFns;

import java.util.Enumeration;

/**
 * Class ServerTest is used to test the server.
 */
public class ServerTest {
  /**
   * Used to test the server...
   * @param args the command line arguments.  (Ignored.)
   */
  public static void main(String[] args){
    // Passed unchanged as the third argument of readConfigFiles().
    boolean logParsingFlag = false;
    // Each row alternates parameter names and values, so a 12-entry row yields six updates. Every
    // row is applied in order to every station at every usage level.
    String[][] DPStrings = {
      { "DataLatency", "100", "ClockQuality", "1",
	"MassPosition", "20.0", "BooleanTest", "true",
	"OtherValue", "3.1415926536",
	"DynStrParam", "string_value" },
      { "DataLatency", "50", "ClockQuality", "3",
	"MassPosition", "10.0", "BooleanTest", "true",
	"OtherValue", "3.0",
	"DynStrParam", "\"true\"" },
      { "DataLatency", "75", "ClockQuality", "4",
	"MassPosition", "15.0", "BooleanTest", "false",
	"OtherValue", "3.1415926536",
	"DynStrParam", "string_value3" }
    };

    // make a new server to test
    Server serverObj = new Server();

    // The log is fetched before the configuration is read, so a read failure can still be
    // reported.
    LogFile logFileObj = serverObj.getLogFileObj();
    if(!serverObj.readConfigFiles("ruleset.ini","stations_info.ini",
                                              logParsingFlag))
    {
      logFileObj.error("Error reading configuration files");
      logFileObj.close();
      // Returning here means no station is ever processed.
      return;
    }

    logFileObj.debug("Stations:  " + serverObj.getStationsTable());    

    logFileObj.debug(
          "Station info:" + UtilFns.newline +
          serverObj.getStationsTable().getDisplayString(true));

    logFileObj.debug(
          "Station groups:" + UtilFns.newline +
                            serverObj.getGroupsTable().getDisplayString());

    // for each station in the table
    Enumeration sNamesEnum = 
                         serverObj.getStationsTable().keys();
    // Shared by every loop below, including the static-parameter loop, so it holds whatever
    // element was fetched last.
    Object obj;
    while (sNamesEnum.hasMoreElements())
      {
	// get the station
	if((obj=sNamesEnum.nextElement()) instanceof String)
        {    //got String object
          String stationName = (String)obj;
          Station stationObj;
          // A null result means a key was enumerated with no matching station; this is logged
          // rather than treated as fatal.
          if((stationObj=serverObj.getStationsTable().get(stationName)) != null)
          {     //got station object
            // add static parameters
            if(!(stationObj.addStaticParam(new
                         StaticParameter("StaticParameter1", "SP1Value")) &&
                 stationObj.addStaticParam(new
                         StaticParameter("StaticParameter2", "SP2Value")) &&
                 stationObj.addStaticParam(new
                         StaticParameter("StaticParameter3", "SP3Value"))))
            {   //add failed
              // The three adds are joined by &&, so the first one that returns false skips the
              // rest and a single error is logged for the station.
              logFileObj.error(
                "Error adding static parameters to station:  " + obj);
            }
          }
          else
            logFileObj.error("Can't find station name:  " + obj);
        }
        else
          logFileObj.error("Can't find station name:  " + obj);
      }

    // for each station in the table
    sNamesEnum = serverObj.getStationsTable().keys();
    // A fresh key enumeration is needed because the first pass used up the earlier one.
    while (sNamesEnum.hasMoreElements())
      {
	// get the station
	if((obj=sNamesEnum.nextElement()) instanceof String)
        {    //got String object
          String stationName = (String)obj;
          Station stationObj;
          if((stationObj=serverObj.getStationsTable().get(stationName)) != null)
          {     //got station object
            logFileObj.debug("[" + stationObj.getShortName() + "]:");

            // check for added static parameters
            for(Enumeration e = stationObj.getStaticParamsEnum();
                                                      e.hasMoreElements(); )
            {
              // An element that is not a StaticParameter is logged, and the loop still goes on to
              // the next element.
              if((obj=e.nextElement()) instanceof StaticParameter)
              {      //got StaticParameter object
                StaticParameter sParam = (StaticParameter)obj;
                logFileObj.debug(sParam.getName() + " = " +
				  sParam.getData());
              }
              else
                logFileObj.error("Error fetching static parameter");
            }
          }
          else
            logFileObj.error("Can't find station name:  " + obj);
        }
        else
          logFileObj.error("Can't find station name:  " + obj);
      }

    // Counts down through every integer in the tag range; for example, with a minimum of 1 and a
    // maximum of 3 it tries 3, 2 and then 1.
    int uLevelValue = serverObj.getUsageLevelTable().getMaxTagValue();

    // for each usage level in the server
    for(; uLevelValue >= serverObj.getUsageLevelTable().getMinTagValue();
                                                           uLevelValue--)
    {
      // get a usage level for each major usage level 
      UsageLevelTag uLevel;
      // A value in the range that has no tag gives null, and the else branch logs that value.
      if((uLevel=serverObj.getUsageLevelTable().get(uLevelValue)) != null)
      {     //got usage level
	logFileObj.debug("***Testing with usage level \"" + uLevel + "\"***");

	// for each station in the table
        sNamesEnum = serverObj.getStationsTable().keys();
	while (sNamesEnum.hasMoreElements())
	{
	  // get the station
	  if((obj=sNamesEnum.nextElement()) instanceof String)
          {    //got String object
            String stationName = (String)obj;
            Station stationObj;
            if((stationObj=serverObj.getStationsTable().get(stationName)) != null)
            {     //got station object
              // The usage level set next is the same uLevel later passed to getStatusLevel(), so
              // each logged parameter status matches the level being tested.
              logFileObj.debug("[" + stationObj.getShortName() + "]:");

              // set the usage level
              stationObj.setUsageLevel(serverObj,uLevel);

              // test each fake data point
              for(int set=0;set<DPStrings.length;set++) {

                // then update it's dynamic parameters
                for(int p=0;p<DPStrings[set].length-1;p+=2) {
                  // The bound p < length-1 keeps index p+1 inside the row; with 12 entries, p
                  // stops at 10 and reads index 11 as the value.
                  if(stationObj.updateDynamicParam(serverObj, 
                                   DPStrings[set][p], DPStrings[set][p+1],
                                   null)) {
                    DynamicParamHolder dParam;
                    // The holder is looked up again by the same name so its status can be read
                    // after the update.
                    if ((dParam = stationObj.getDynamicParamHolder(
                                                     DPStrings[set][p])) != null){
		      // Logs the parameter's status for this usage level together with the station's
		      // overall status after the update.
		      logFileObj.debug("Updated:  " + DPStrings[set][p] +
                                         "=" + DPStrings[set][p+1] +
				         "; status=" + dParam.getStatusLevel(uLevel) +
                                         "; stationStatus=" + stationObj.getStatusLevel());
                    }
                    else
                      logFileObj.error("Error fetching dynamic parameter:  " +
                                                                DPStrings[set][p]);
                  }
                  else
                    logFileObj.error("Error updating dynamic parameter:  " +
                              DPStrings[set][p] + "=" + DPStrings[set][p+1]);
                }
              }
            }
            else
              logFileObj.error("Can't find station name:  " + obj);
          }
          else
            logFileObj.error("Can't find station name:  " + obj);
	}
      }
      else
	logFileObj.error("No usage tag for value '" + uLevelValue + "'");
    }

    // close log file
    logFileObj.close();
  }    //end of main()

}    //end of class ServerTest
