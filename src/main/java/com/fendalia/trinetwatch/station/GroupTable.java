package com.fendalia.trinetwatch.station;

import com.fendalia.util.FifoHashtable;
import com.fendalia.util.UtilFns;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Class GroupTable manages a table of groups and station data.
 */
public class GroupTable implements GroupTableInfo
{
    /**
     * Maps group name to StationTable. This same object is the lock handed out by
     * getThreadSyncObj() and used by the synchronized blocks below.
     */
    private final FifoHashtable groupStationsTable = new FifoHashtable();
    private StationTable mainStationsTable = null;

    /**
     * Allocates an empty GroupTable.
     */
    public GroupTable()
    {
    }

    /**
     * Allocates an empty GroupTable.
     * @param mainStationsTable the main station table object to
     * get station objects from, or null if no main station table.
     */
    public GroupTable(StationTable mainStationsTable)
    {
        this.mainStationsTable = mainStationsTable;
    }


    /**
     * Sets the main station table to get station objects from.
     * @param mainStationsTable the main station table object to
     * get station objects from, or null if no main station table.
     */
    public void setMainStationsTable(StationTable mainStationsTable)
    {
        this.mainStationsTable = mainStationsTable;
    }

    /**
     * Adds a station to a specified group.
     * @param stationObj the station object to be added.
     * @param groupName the group name to be added to.
     * @return Zero if the item was added to the group table or a
     * non-zero value indicating a status (warning) code if not added.
     */
    public int add(Station stationObj, String groupName)
    {
        // Return codes: -1 for null input, 1 if the station is already in the group, -2 if the
        // table add fails, 0 on success.
        if(stationObj == null || groupName == null)  //if null input
            return -1;                        //return error value
        StationTable sTable = get(groupName);  //get station-table object
        if(sTable != null)
        {         //group found in table
            // Duplicates are detected with containsValue() on the group's table, so only the same
            // station value counts as a repeat.
            if(sTable.containsValue(stationObj))     //if dup station
                return 1;               //return warning value
        }
        else
        {     //group not found in table
                 //create entry for new group with station table
            groupStationsTable.putSort(groupName, sTable = new StationTable(),
                                                                      true);
        }
        // A group entry created just above stays in the table even when this add fails.
        if(!sTable.add(stationObj))      //add station to table
            return -2;              //error adding; return error value
        return 0;                 //return OK value
    }

    /**
     * Adds a group to this table.  Non-destructively:  Does not
     * overwrite an existing group.
     * @param groupName the group name to be added.
     * @param sTable the station table to use.
     * @return true if the item was added to the group table; false if
     * not added (null parameter or group already in table).
     */
    public boolean add(String groupName, StationTable sTable)
    {
        // Refuses to replace an existing group; callers that need replacement must clear the table
        // first, as enterTableData() does.
        if(groupName == null ||   //if null input or
                  sTable == null || groupStationsTable.containsKey(groupName))
        {            //group already in table
            return false;         //return error value
        }
                 //add new entry for group with station table
        groupStationsTable.putSort(groupName, sTable, true);
        return true;        //return OK value
    }

    /**
     * Gets the ThreadSyncObj object for handling synchronization
     * when this group table is accessed.
     * @return The ThreadSyncObj object.
     */
    public Object getThreadSyncObj()
    {
        // Returns the internal table itself, so callers synchronizing on it exclude the
        // synchronized blocks in this class.
        return groupStationsTable;
    }

    /**
     * Enters all data from a different group-table object
     * into this group-table object (including station objects).
     * For each source station, the station object with the same
     * short name in the given main station table is used if
     * present; otherwise the source station object is used.
     * This method is synchronized to 'groupStationsTable'.
     * @param srcGroupTableObj the source group-table object.
     * @param mainStationsTable the main station table object to
     * get station objects from.
     */
    public void enterTableData(GroupTable srcGroupTableObj,
                                  StationTable mainStationsTable)
    {
        // The clear and the rebuild run under one lock, so readers that synchronize on
        // getThreadSyncObj() see either the old or the new contents.
        synchronized(groupStationsTable)
        {    //only allow one access at a time
            // Also replaces the stored main table, which getStationsTable(3,...) later reads. It
            // must be non-null whenever the source holds any station, since it is dereferenced in
            // the loop below.
            this.mainStationsTable = mainStationsTable;
            groupStationsTable.clear();     //clear the station table
                 // for each entry in table:
            Iterator iterObj = srcGroupTableObj.groupStationsTable.entrySet().iterator();
            while(iterObj.hasNext())   //loop through elements
            {
                final Map.Entry entryObj = (Map.Entry)iterObj.next();
                Object obj;
                if((obj=entryObj.getValue())
                                                   instanceof StationTable)
                {      //object is a station table
                    final StationTable srcTableObj = (StationTable)obj;
                    final StationTable dstTableObj = new StationTable();
                    final Enumeration enumObj = srcTableObj.elements();
                    while(enumObj.hasMoreElements())
                    {
                        if((obj=enumObj.nextElement())
                                                   instanceof Station)
                        {  //object is a station
                            final Station srcStatObj = (Station)obj;
                                 //check if station is in main list
                            final Station mainStatObj;
                            // Prefers the main table's Station object, so group entries refer to
                            // the same objects held in the main table rather than to the source's
                            // copies.
                            if((mainStatObj=
                                   mainStationsTable.get(srcStatObj.
                                                             getShortName()))
                                                                 != null)
                            {  //station is in main list
                                    //add corresponding object from main
                                    // list to station table
                                dstTableObj.add(mainStatObj);
                            }
                            else      //station not in main list
                                dstTableObj.add(srcStatObj);
                        }
                    }
                    // Entries whose key is not a String are dropped. Because the table was cleared
                    // above, add() cannot be refused here for an existing name.
                    if((obj=entryObj.getKey()) instanceof String)
                    {
                        add((String)obj,dstTableObj);
                    }
                }
            }
        }
    }

    /**
     * Gets a station-table entry.
     * @param groupName the table key.
     * @return the station-table object if found or null if not.
     */
    public StationTable get(String groupName)
    {
        Object obj;
        // Null for a null name, an unknown group, or a value that is not a StationTable.
        return(groupName != null && (obj=groupStationsTable.get(groupName))
                       instanceof StationTable) ? (StationTable)obj : null;
    }

    /**
     * Gets a station table for a specified group part name.
     * @param compCode a component code: 0 - get the station table
     * of the given group; 3 - get a new station table of all the
     * stations that are not in the given group or network.
     * @param groupPartName the group or network name to use.
     * @return the station table object for the given code, or null
     * if no stations are found.
     */
    public StationTable getStationsTable(int compCode,String groupPartName)
    {
        // Code 0 returns the live group table, not a copy. Any code other than 0 or 3, or code 3
        // with a null name, returns null.
        if(compCode == 0)
            return get(groupPartName);            //get group objects table
        if(compCode == 3 && groupPartName != null)
        {
            StationTable retTableObj;
            StationTable gTableObj;
            synchronized(groupStationsTable)
            {   //lock main table from other threads
                // With a non-empty main table the candidates are all main stations. Otherwise they
                // are the union of every other group's stations.
                if(mainStationsTable != null &&             //if main table
                                         mainStationsTable.stationCount()>0)
                { //non-null and non-empty main list table
                        //create and fill new station table object
                    retTableObj = new StationTable();
                    // Copies into a new table so the removal below never alters the main table.
                    retTableObj.addAll(mainStationsTable);
                }
                else           //no main list table; use group table entries
                {
                    retTableObj = null;
                         // for each entry in main objects table:
                    Iterator iterObj = groupStationsTable.entrySet().iterator();
                    while(iterObj.hasNext())   //loop through elements
                    {
                        final Map.Entry entryObj = (Map.Entry)iterObj.next();
                        Object obj;
                        // Only the entry whose key equals 'groupPartName' is skipped.
                        if(!groupPartName.equals(entryObj.getKey()) &&
                            (obj=entryObj.getValue())
                                 instanceof StationTable)
                        {   //entry not for excluded group/network
                                 //get station-table value from this entry
                            if(retTableObj == null)
                            {  //new station table not created yet
                                    //create new station table
                                retTableObj = new StationTable();
                            }
                                 //add this table to new station table
                            retTableObj.addAll((StationTable)obj);
                        }
                    }
                }
                    //get group/network stations table from main table
                gTableObj = get(groupPartName);
            }
            if(retTableObj != null)
            {       //other stations table object created OK
                if(gTableObj != null)
                {            // group/network table is in main table
                        //remove all stations from group for new table set
                    retTableObj.removeAll(gTableObj);
                }
                // An empty result gives null, not an empty table. Example: main {A,B} and group
                // {A,B} yields null, and getStationsString() then returns "".
                if(retTableObj.stationCount() > 0)
                {  //other-stations table created OK
                    return retTableObj;     //return other-stations table
                }
            }
        }
        return null;           //no stations found
    }

    /**
     * Gets a quoted (comma separated) list of the stations in the
     * station table returned by 'getStationsTable()'.
     * @param compCode a component code: 0 - stations of the given
     * group; 3 - stations not in the given group or network.
     * @param groupPartName the group or network name to use.
     * @return a quoted (comma separated) list of the stations; an
     * empty string value will be returned if no stations are found.
     */
    public String getStationsString(int compCode,String groupPartName)
    {
        StationTable tableObj;
        // A null table from getStationsTable() maps to "".
        return((tableObj=getStationsTable(compCode,groupPartName)) != null)?
                  UtilFns.enumToQuotedStrings(tableObj.elements(),',',false):"";
    }

    /**
     * Returns an indication for whether the specified key is in this
     * table.
     * @param groupName the key to check for.
     * @return true if the key is in this table; false if not.
     */
    public boolean containsKey(String groupName)
    {
        if(groupName == null)
            return false;
        return groupStationsTable.containsKey(groupName);
    }

    /**
     * Gets a list of the keys (group names) in this table.
     * @return an 'Enumeration' of keys (group names).
     */
    public Enumeration keys()
    {
        return groupStationsTable.keys();
    }

    /**
     * Gets a vector of the keys (group names) in this table.
     * @return a vector object containing the keys (group names).
     */
    public Vector getKeysVector()
    {
        return groupStationsTable.getKeysVector();
    }

    /**
     * Gets a list of the data elements (groups) in this table.
     * @return an 'Enumeration' of the data elements (groups).
     */
    public Enumeration elements()
    {
        return groupStationsTable.elements();
    }

    /**
     * Gets the number of groups in this group table.
     * @return the number of groups.
     */
    public int groupCount()
    {
        return groupStationsTable.size();
    }

    /**
     * Gets a list of the keys (station short names) for a specified
     * group.
     * @param groupName the key (group name) to get list for.
     * @return an 'Enumeration' of keys (station short names) for the
     * specified group, or null if the group is not found.
     */
    public Enumeration groupKeys(String groupName)
    {
        StationTable sTable;
        if((sTable=get(groupName)) == null)
            return null;
        return sTable.keys();
    }

    /**
     * Gets a list of the data elements (stations) for a specified
     * group.
     * @param groupName the key (group name) to get list for.
     * @return an 'Enumeration' of the data elements (stations) for
     * the specified group, or null if the group is not found.
     */
    public Enumeration groupElements(String groupName)
    {
        StationTable sTable;
        if((sTable=get(groupName)) == null)
            return null;
        return sTable.elements();
    }

    /**
     * Gets a string with a space-separated list of the groups in this
     * group table.
     * @return a string with the space-separated list of groups, or
     * an empty string if there are no groups.
     */
    public String toString()
    {
        String returnString = "";
        Enumeration e = groupStationsTable.keys();
        while(e.hasMoreElements())
        {
            final Object obj;
            if((obj=e.nextElement()) instanceof String)
                returnString += (String)obj + " ";
        }
        // Drops the trailing separator: "G1 G2 " becomes "G1 G2". Keys that are not Strings are
        // skipped.
        return returnString.trim();
    }

    /**
     * Gets a display string with a list of stations for the
     * specified group.
     * @param groupName the key (group name) to get list for.
     * @return a string with the list of stations corresponding to the
     * specified group.
     */
    public String getGroupDisplayString(String groupName)
    {
        StationTable sTable;
        // An unknown or null group name gives an empty string.
        if((sTable=get(groupName)) == null)
            return "";
        return sTable.toString();
    }

    /**
     * Gets a display string with a list (one per line) of groups and
     * their corresponding station lists.
     * @return a string with a list (one per line) of groups.
     */
    public String getDisplayString()
    {
        ByteArrayOutputStream btOutStream = new ByteArrayOutputStream();
        PrintWriter out = new PrintWriter(btOutStream);
        Enumeration e = groupStationsTable.keys();
        while(e.hasMoreElements())
        {
            final Object obj;
            if((obj=e.nextElement()) instanceof String)
            {
                out.println((String)obj + ":  " +
                                      getGroupDisplayString((String)obj));
            }
        }
        // PrintWriter buffers, so it must be flushed before the stream bytes are read, or the
        // result may be empty. Lines end with the platform line separator.
        out.flush();
        return btOutStream.toString();
    }
}
