/*
 * Reads the file control.ini through ControlIniParser into a new station type table and a new
 * station table, then prints what was loaded to standard output. It prints the parser's error
 * message first. It then walks each station type with its level entries, and after that each
 * station with its name and type. If the file cannot be opened, the program exits with status 2.
 */
package com.fendalia.trinetwatch.controlAgentSim;

import com.fendalia.util.LogFile;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;

/**
 * Class testControlIniParser is used to test out the Control Agent Simulator
 * initialization file parser.  If the program compiles and runs and 
 * looks as it should, then the parser did its job properly.  It's really
 * just more handy than going through the entries by
 * hand.
 * 
 */
public class testControlIniParser
{
    public static void main(String[] args)
    {
    
        StationTypeTable typesTable = new StationTypeTable();
        StationTable stationsTable = new StationTable();
        
        LogFile.initGlobalLogObj("testCtlIniParse.log", 0, 0);
        
        FileInputStream inStm = null;
        try {
            // The file name is relative, so it is looked up in the process's working directory; a
            // missing file raises an IOException subclass and takes the exit path.
            inStm = new FileInputStream( "control.ini" );
        } catch (IOException ex) {
            System.out.println("Unable to open configuration file.  " + ex);
            System.exit(2);
        }
        if (inStm == null)
        {
            System.out.println("Can't open config file.");
            System.exit(2);
        }
        
        ControlIniParser ctiParser = new ControlIniParser(
                new BufferedReader(new InputStreamReader(inStm)));
        // parseStream fills both tables in place. The results are read back from those tables, and
        // any problem text comes from getErrorMessage on the next line.
        ctiParser.parseStream(typesTable, stationsTable);
        
        System.out.println(ctiParser.getErrorMessage());

        
        System.out.println("\nHere we have some stuff from the types table.\n");
        Enumeration tmpEnum = typesTable.getAllTypes();
        StationType tmpSt = null;
        Enumeration tmpLevsEnum = null;
        Object tmpObj = null;
        Object tmpLevObj = null;
        while ( tmpEnum.hasMoreElements() )
        {
        
            tmpObj = tmpEnum.nextElement();
            // instanceof is false for null, so a null element also falls into the "Oops" branch.
            if ( tmpObj != null && tmpObj instanceof StationType )
            {
                tmpSt = (StationType)tmpObj;
                System.out.println("For Type '" + tmpSt.getTypeName() + "' we " +
                                   "have:");
                tmpLevsEnum = tmpSt.getLevelsEnum();
                while ( tmpLevsEnum.hasMoreElements() )
                {

                    // Each level prints through StationTypeLevelInfo.toString. For example, level
                    // 36 with timeout 20 and a null script path prints "Level 36;  Timeout 20;
                    // Script Path ''", because the constructor stores null as "".
                    tmpLevObj = tmpLevsEnum.nextElement();
                    if ( tmpLevObj != null && tmpLevObj instanceof 
                            StationTypeLevelInfo )
                    {
                       System.out.println(((StationTypeLevelInfo)tmpLevObj).
                               toString());
                    } // if
                    else {
                        System.out.println("Oops, this object is not of type " +
                                           "StationTypeLevelInfo!");
                    } // else
                    
                } // while more levels
                
            } // if
            else {
                System.out.println("Oops, this object is not of type " +
                    "StationType!");
            } // else
            
        } // while
        
        
        System.out.println("\nNext we have some stuff on the station table.\n");
        StationInfo tmpSi;
        // tmpEnum and tmpObj are reused here for the station pass, after the type loop has used
        // them up.
        tmpEnum = stationsTable.getStationsEnum();
        while ( tmpEnum.hasMoreElements() )
        {
        
            tmpObj = tmpEnum.nextElement();
            if ( tmpObj != null && tmpObj instanceof StationInfo )
            {
                tmpSi = (StationInfo)tmpObj;
                System.out.println("Station name '" + tmpSi.getName() + "';  " +
                                   "Station type '" + tmpSi.getType() + "'" );
            } // if
            else {
                System.out.println("Oops, this object is not of type " +
                    "StationInfo!");
            } // else
            
        } // while
        
        
    } // main(String[])
    
} // class testControlIniParser
