package com.fendalia.trinetwatch.controlAgentSim;

import com.fendalia.util.LogFile;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;

/**  <br>
 * testControlIniParser  <br>
 * This class provides a testing mechanism for the ControlIniParser.  It parses
 * the control.ini file and prints the resulting station types and stations.
 */
public class testControlIniParser
{

   /**
    * A small amount of code to play with the config file parsing.  Reads
    * the control.ini file from the current directory.
    *
    * @param args not used
    */
   public static void main(String[] args)
   {
      StationTypeTable typesTable = new StationTypeTable();
      StationTable stationsTable = new StationTable();

      // The global log must exist before parsing, because the table classes write to
      // LogFile.getGlobalLogObj().
      LogFile.initGlobalLogObj("testCtlIniParse.log", 0, 0);

      FileInputStream inStm = null;
      try
      {
         // The relative name is resolved against the directory the program was started from.
         inStm = new FileInputStream("control.ini");
      }
      catch(IOException ex)
      {
         System.out.println("Unable to open configuration file.  " + ex);
         System.exit(2);
      }

      // The constructor either returns a stream or throws, and the catch exits, so this branch
      // does not run.
      if (inStm == null)
      {
         System.out.println("Can't open config file.");
         System.exit(2);
      }

      // The reader decodes with the platform default charset. Parsing fills both tables as a side
      // effect.
      ControlIniParser ctiParser =
            new ControlIniParser(new BufferedReader(new InputStreamReader(inStm)));

      //now, try to parse it
      ctiParser.parseStream(typesTable, stationsTable);

      //now print the error message
      System.out.println(ctiParser.getErrorMessage());

      //now spit out some stuff to see what we've got.  we should have a
      //  table with a couple of types in it
      Enumeration tmpEnum = typesTable.getAllTypes();

      // Parse errors do not stop the run; whatever the tables hold is printed after the parser's
      // message.
      System.out.println("\nHere we have some stuff from the types table.\n");
      //iterate over all the found types
      while (tmpEnum.hasMoreElements())
      {
         Object tmpObj = tmpEnum.nextElement();
         // The types table only stores StationType values, so the else branch reports an
         // unexpected entry.
         if ((tmpObj != null) && (tmpObj instanceof StationType))
         {
            //cast it to a StType object
            StationType tmpSt = (StationType)tmpObj;
            // Levels print in hashtable order, not by level number.
            System.out.println("For Type '" + tmpSt.getTypeName() + "' we have:");

            //retrieve all levels for the type
            Enumeration tmpLevsEnum = tmpSt.getLevelsEnum();
            //iterate over the levels, printing them
            while (tmpLevsEnum.hasMoreElements())
            {
               Object tmpLevObj = tmpLevsEnum.nextElement();
               if ((tmpLevObj != null) && (tmpLevObj instanceof StationTypeLevelInfo))
               {
                  System.out.println(((StationTypeLevelInfo)tmpLevObj).toString());
               }
               else
               {
                  System.out.println("Oops, this object is not of type " +
                         "StationTypeLevelInfo!");
               }
            }
         }
         else
         {
            System.out.println("Oops, this object is not of type StationType!");
         }
      }

      //now, we should have a stations table with a few stations in it.
      //  let's get some Enumerations on that table.
      tmpEnum = stationsTable.getStationsEnum();

      System.out.println("\nNext we have some stuff on the station table.\n");
      //iterate over all the stations in the station table
      while (tmpEnum.hasMoreElements())
      {
         Object tmpObj = tmpEnum.nextElement();
         if ((tmpObj != null) && (tmpObj instanceof StationInfo))
         {
            //cast it to a StationInfo object
            StationInfo tmpSi = (StationInfo)tmpObj;
            // Stations listed without a type print an empty type string.
            System.out.println("Station name '" + tmpSi.getName() + "';  " +
                   "Station type '" + tmpSi.getType() + "'");
         }
         else
         {
            System.out.println("Oops, this object is not of type StationInfo!");
         }
      }
   }
}
