package com.fendalia.trinetwatch.params;

import com.fendalia.trinetwatch.station.GroupTable;
import com.fendalia.trinetwatch.station.Station;
import com.fendalia.trinetwatch.station.StationTable;
import com.fendalia.util.ArchivableData;
import com.fendalia.util.FlatDailyArchiveManager;
import com.fendalia.util.LogFile;
import com.fendalia.util.UtilFns;
import com.fendalia.util.ValueTimeBlock;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * <p>Class ParamHistoryTable implements the saving of history of raw parameter
 * messages to a flat file.  Each group of parameter history are
 * saved to a unique or common file.
 */

public class ParamHistoryTable implements ParamHistory {

    /** Separator used for URL directory paths */
    public static final String KEY_VALUE_SEPARATOR = "/";
    /** Prefix of archive file names. */
    public static final String ARCHIVE_FNAME_PRESTR = "params";

    /** Suffix of archive file names. */
    public static final String ARCHIVE_FNAME_SUFSTR = ".txt";

    /** Object containing the current values of the preferences, e.g.
	history length, etc. */
    private final ParamValues paramValues;

    /** The object detailing whether parameters are to be archived. */
    private final ArchiveParameterFlag archiveParameterFlag;

    /** FlatDailyArchiveManager used to write the history. */
    private FlatDailyArchiveManager am = null;

    /** Flag indicating whether or not this history has been disabled. */
    private boolean historyEnabledFlag = true;

    /**
     * Constructs a ParamHistoryTable with the given archive parameter flag.
     * @param paramValues the preferences for this history.
     * @param archiveParameterFlag the object detailing whether
     * parameters are to be archived.
     */
    public ParamHistoryTable(final ParamValues paramValues,
			     final ArchiveParameterFlag archiveParameterFlag) {
	this.paramValues = paramValues;
	this.archiveParameterFlag = archiveParameterFlag;
    }

    /**
     * Constructs a ParamHistoryTable with the normal archive parameter flag.
     * @param paramValues the preferences for this history.
     */
    public ParamHistoryTable(final ParamValues paramValues) {
	this(paramValues, ArchiveParameterFlag.NORMAL);
    }

    /**
     * Constructs a ParamHistoryTable with the normal archive parameter flag.
     * @param paramHolder the holder whose preferences are used.
     */
    public ParamHistoryTable(final DynamicParamHolder paramHolder) {
	this(paramHolder.getParamValues());
    }

  /**
   * Returns the current parameter archive directory name plus the given
   * string appended.
   * @param key the string to append to the archive directory name, or
   * null for none.
   * @return the parameter archive directory name.
   */
  protected String getRootDirName(final String key) {
      // The directory name and key are joined with "/" only when both are non-empty. For example,
      // "archive" and "STA/Agent/param" give "archive/STA/Agent/param", a null directory with key
      // "x" gives "x", and a null or empty key gives the directory alone.
      String rootDirName = "";
      String dirName = paramValues.getArchiveDirectoryName();
      if (dirName != null) {
	  rootDirName += dirName;
      }
      if (key != null && key.length() > 0) {
	  if (rootDirName.length() > 0) {
	      rootDirName += KEY_VALUE_SEPARATOR;
	  }
	  rootDirName += key;
      }
      return rootDirName;
  }

  /**
   * Returns the standard file name for parameter archive files.
   * @param key the string to append to the standard file name, or
   * null for none.
   * @return the standard file name for parameter archive files.
   */
  protected String getFileName(final String key) {
      // The key is not used here, so every history file is named "params.txt". Histories are told
      // apart only by the directory that getRootDirName builds from the same key.
      return (ARCHIVE_FNAME_PRESTR + ARCHIVE_FNAME_SUFSTR);
  }

    /**
     * Appends the given string to the given key <code>String</code>, separated
     * by the URL directory path separator.
     * @param key the <code>String</code> to append to.
     * @param str the <code>String</code> to append.
     * @return the new <code>String</code> containing the appended string.
     */
    protected static String addKey(String key, final String str) {
	// A null or empty part leaves the key unchanged, and so does a part whose file-name form is
	// empty. The separator goes only between parts, so addKey("", "A") gives "A" and addKey("A",
	// "B") gives "A/B". The key itself must not be null.
	if (str != null && str.length() > 0) {
	    final String fnStr = UtilFns.stringToFileName(str);
	    if (fnStr.length() > 0) {
		if (key.length() > 0) {
		    key += KEY_VALUE_SEPARATOR;
		}
		key += fnStr;
	    }
	}
	return key;
    }
    
    /**
     * Gets the key (i.e. file path relative to the current parameter
     * archive directory) for this parameter history.
     * @param stationObj Station object for parameter or null if unknown.
     * @param paramHolder Parameter holder associated with history.
     * @param dParameter Parameter being stored in history list (assumed to be
     * a different instance than the currently live data held by the parmHolder).
     * @return the key (i.e. file path relative to the current parameter
     * archive directory) for this parameter history.
     */
    protected static String getKey(final Station stationObj,
				    final DynamicParamHolder paramHolder,
				    final DynamicParameter dParameter) {
	// Parts are added in the order station short name, agent long name, parameter name, and
	// missing parts are dropped. getParamsListForStation reads directories back in this same
	// station/agent/parameter layout.
	String key = "";
	if (stationObj != null) {
	    key = addKey(key, stationObj.getShortName());
	}
	if (paramHolder != null && paramHolder.getAgentObj() != null) {
	    key = addKey(key, paramHolder.getAgentObj().getLongName());
	}
	if (dParameter != null) {
	    key = addKey(key, dParameter.getName());
	}
	return key;
    }

    /**
     * Adds the value of a parameter into the history list, provided the
     * time of the parameter comes after <code>minTime</code>.
     * @param paramHolder Parameter holder associated with history.
     * @param stationObj Station object for parameter or null if unknown.
     * @param dParameter Parameter being stored in history list (assumed to be
     * a different instance than the currently live data held by the parmHolder).
     * @param timeLastChanged Time, in GMT, of raw message received for the
     * parameter.
     * @param timeLastReceived Time parameter was received by TriNetWatch.
     * @param minTime Minimum time that a parameter must have to be included
     * in the history.
     */
    public void add(final DynamicParamHolder paramHolder,
                    final Station stationObj,
                    final DynamicParameter dParameter,
                    final long timeLastChanged,
                    final long timeLastReceived,
                    final long minTime) {
	try {
            // FALSE turns off archiving for this table whatever the preferences say.
            if (archiveParameterFlag == ArchiveParameterFlag.FALSE) {
                //track history flag is false; return without doing anything
		return;
	    }
            // Under NORMAL, a parameter with no criteria table is archived only when the
            // non-voting flag is set. Any other flag value skips this check and archives
            // everything.
            if (archiveParameterFlag == ArchiveParameterFlag.NORMAL) {
                //track history flag is normal; skip parameters
                //that have no voting table entry
                if (!paramValues.getArchiveNonVotingParamsFlag() &&
                        paramHolder.getCriteriaTable() == null) {
                    //leave normal history tracking disabled for this
                    //parameter; return w/o doing anything
                    return;
                }
            }
            final ArchivableData itemObj;
            // A non-null item means setupArchiveManager has already created am, so the call below
            // never sees it null.
            if ((itemObj = setupArchiveManager(paramHolder,stationObj,dParameter,
                    timeLastReceived)) != null) {   //created archivable data
                //item for value
                    //add new (param value, time received) item
                am.archiveItem(itemObj);
            }
	} catch(Exception ex) {
	    // Any failure, including one from archiveItem, marks the history disabled, and nothing
	    // here sets the flag back. add does not check the flag itself, so it is only reported
	    // through isHistoryEnabled.
	    historyEnabledFlag = false;
	    LogFile.getGlobalLogObj().warning(
		"Error adding parameter to \"" + paramHolder.getName() +
		"\" history:  " + ex);
	    LogFile.getGlobalLogObj().debug(
		UtilFns.getStackTraceString(ex));
	}
    }

    /**
     * Creates and sets up the archive manager, if necessary.
     * @param paramHolder Parameter holder associated with history.
     * @param stationObj Station object for parameter or null if unknown.
     * @param dParameter Parameter being stored in history list (assumed to be
     * a different instance than the currently live data held by the parmHolder).
     * @param timeLastReceived Time parameter was received by TriNetWatch.
     * @return the ArchivableData object to be archived, or null if an
     * error occurred or history is to be discarded.
     */
    public ArchivableData setupArchiveManager(final DynamicParamHolder paramHolder,
                        final Station stationObj,
                        final DynamicParameter dParameter,
                        final long timeLastReceived) {
        try {
            // The archived item is stamped with the receive time, not timeLastChanged. It is built
            // before the manager because its class sets the item type the archive stores.
            final ArchivableData itemObj =
                new ArchivableData(dParameter.getData(), timeLastReceived);
	    // The manager is created only once, on the first item. Its path comes from the first
	    // call's station, holder and parameter, and later preference changes do not reach it.
	    if (am == null) {
	        final long historyLengthSeconds =
	                paramValues.getHistoryLengthSeconds();
	        // The history length is given in seconds, but the purge age takes milliseconds: 86400
	        // s becomes 86,400,000 ms.
	        final long historyLengthMilliSeconds =
	                historyLengthSeconds * 1000;
                final String key = getKey(stationObj,paramHolder,dParameter);
                am = new FlatDailyArchiveManager(itemObj.getClass(),
                        getRootDirName(key),getFileName(key));

                //make sure the archive for the most recent day isn't purged
                am.setDontPurgeLastFileFlag(true);

	        final boolean leaveOutputStreamsOpenFlag =
	            paramValues.getKeepArchiveFilesOpenFlag();
	            am.setLeaveOutputStreamsOpenFlag(
		        leaveOutputStreamsOpenFlag);
	            am.setArchivePollTime(paramValues.getArchivePollTime());
                    am.setArchiveItemQueueEnabled(true);
                am.setArchivePurgeAge(historyLengthMilliSeconds);
            }
            return itemObj;
	} catch(Exception ex) {
	    // On a setup error null is returned, so add archives nothing for this value. Unlike a
	    // failure in add, this does not disable the history.
	    LogFile.getGlobalLogObj().warning(
		"Error setting up history archive " + "manager for parameter \"" +
		paramHolder.getName() + "\":  " + ex);
            LogFile.getGlobalLogObj().debug(
		UtilFns.getStackTraceString(ex));
        }
        return null;
    }

    /**
     * Get a Vector containing the history objects starting at the given time
     * and going to the given end time.
     * @param startTime Start time for getting history.
     * @param endTime End time for getting history.
     * @return A Vector containing the requested list of history.
     */
    public Vector getHistoryVector(final long startTime, final long endTime) {
	// Here the start and end are taken as seconds and multiplied by 1000 for Date: 1,000,000 s
	// becomes 1,000,000,000 ms. A value of 0 leaves that end of the range open (null Date).
	final Date startDate =
       		startTime == 0 ? null : new Date(startTime * 1000);
	final Date endDate =
       		endTime == 0 ? null : new Date(endTime * 1000);
	// Before the first item is archived there is no manager, and the result is null rather than an
	// empty Vector.
	if (am == null) {
	    return null;
	}
	return am.getArchivedItemsVector(startDate, endDate);
    }

    /**
     * Get the most recent ValueTimeBlock stored in the history.
     * @return a ValueTimeBlock object containing the last piece of history
     * stored, or null if no history is available.
     */
    public ValueTimeBlock getNewestHistoryItem() {
	if (am == null) {
	    return null;
	}
	return am.getNewestItemInEntireArchive();
    }

    /**
     * Indicates whether or not this history is enabled.
     * @return true if the history is enabled, false otherwise.
     */
    public boolean isHistoryEnabled() {
	return historyEnabledFlag;
    }

    /**
     * Closes this history, cleaning up any and all resources used by it.
     * The history is unusable after calling this method.
     */
    public void closeHistory() {
	if (am != null) {
	    // am is not cleared here, so later calls still reach the closed manager.
	    am.closeArchive();
	}
    }

    /**
     * Terminates the worker threads of all archive managers.
     */
    public static void terminateArchiveWorkerThreads() {
        // This is static and stops the workers shared by every archive manager, not just one
        // table's.
        FlatDailyArchiveManager.terminateWorkerThreads();
    }

    /**
     * Returns a File object for the parameter archive directory for the
     * given parameter values and station object.
     * @param paramValuesObj the parameter values to use.
     * @param stationObj the Station object to use.
     * @return a File object for the parameter archive directory for the
     * given parameter values and station object.
     */
    protected static File getFileObjForStation(final ParamValues paramValuesObj,
                                            final Station stationObj) {
        String archiveDirStr = paramValuesObj.getArchiveDirectoryName();
        if (archiveDirStr == null)
            archiveDirStr = "";
        // The station name goes through the same addKey conversion that getKey applies first. That
        // makes this the station-level directory add writes under, and a null archive directory
        // yields the station name alone.
        final String pathStr =
            ParamHistoryTable.addKey(archiveDirStr,stationObj.getShortName());
        return (new File(pathStr));
    }

    /**
     * Creates and returns a list of parameter holders for which history
     * files exist for the given parameter values and station object.
     * @param paramValuesObj the parameter values to use.
     * @param stationObj the Station object to use.
     * @param agentsTable the GroupTable to use for looking up and
     * adding AgentInfo objects.
     * @return the list of created parameter holders.
     */
    public static List getParamsListForStation(final ParamValues paramValuesObj,
                        final Station stationObj, final GroupTable agentsTable) {
        final Vector paramsList = new Vector();
        // The station directory must exist, because listFiles returns null when it is missing or
        // is not a directory.
        final File[] agentLevelDirsArr =
            getFileObjForStation(paramValuesObj,stationObj).listFiles();
        for (int agtIdx=0; agtIdx<agentLevelDirsArr.length; ++agtIdx) {
            final File agentDirFileObj = agentLevelDirsArr[agtIdx];
            if (agentDirFileObj.isDirectory()) {    //subdirectory exists
                String agentDirNameStr = agentDirFileObj.getName();
                // These two names are matched against the raw directory name, before it is
                // converted back with fileNameToString.
                if ((("Performance").equals(agentDirNameStr)) ||
                   (("Usage Level").equals(agentDirNameStr))) { //agent is
                    //one we ignore when creating list
                    continue;
                }
                agentDirNameStr = UtilFns.fileNameToString(agentDirNameStr);
                final String agentNameStr;
                int pos;
                // The agent name is the text after the last ';', but only when that ';' is neither
                // first nor last. For example, "Host;Agent" gives "Agent", while ";X" and "X;" are
                // used whole.
                if ((pos=agentDirNameStr.lastIndexOf(';')) > 0 &&
                                                pos < agentDirNameStr.length()-1)
                    agentNameStr = agentDirNameStr.substring(pos+1);
                else
                    agentNameStr = agentDirNameStr;
                final File[] paramDirsArr = agentDirFileObj.listFiles();
                for (int parIdx=0; parIdx<paramDirsArr.length; ++parIdx) {
                    final File paramDirFileObj = paramDirsArr[parIdx];
                    if (paramDirFileObj.isDirectory()) {    //subdirectory exists
                      String paramDirNameStr = paramDirFileObj.getName();
                      final File[] paramFilesArr = paramDirFileObj.listFiles();
                      for (int filIdx=0; filIdx<paramFilesArr.length; ++filIdx) {
                        final String paramFileNameStr =
                            paramFilesArr[filIdx].getName();
                        // A parameter directory counts only if it holds at least one "params*.txt"
                        // file. The break after the first match gives exactly one holder per
                        // parameter directory and decodes its name only once.
                        if (paramFileNameStr.startsWith(ARCHIVE_FNAME_PRESTR) &&
                                        paramFileNameStr.endsWith(ARCHIVE_FNAME_SUFSTR)) {
                            paramDirNameStr =
                                UtilFns.fileNameToString(paramDirNameStr);
                            final AgentInfo agentObj;
      			//get/create an agent object for this agent:
                            final StationTable sTableObj;
                            // An existing AgentInfo under the short name is reused. Otherwise a
                            // new one, with the decoded directory name as its long name, is added
                            // to the shared table, so later parameters of the same agent find it.
                            if ((sTableObj=agentsTable.get(agentNameStr)) instanceof
                                    AgentInfo)
                            agentObj = (AgentInfo)sTableObj;
                            else {  //agent not found in table
                        //create and add new "fake" agent object with long name
                                agentObj = new AgentInfo(agentNameStr);
                                agentObj.setLongName(agentDirNameStr);
                                agentsTable.add(agentNameStr,agentObj);
                            }
                            //create and add new parameter holder:
                            paramsList.add(new DynamicParamHolder(stationObj,
                                        paramValuesObj,paramDirNameStr,
                                        null,agentObj,null,0));
                            break;
                        }
                      }
                    }
                }
            }
        }
        return paramsList;
    }

    /**
     * Gets a flag indicating if parameter archives are available for the
     * given parameter values and station object.
     * @param paramValuesObj the parameter values to use.
     * @param stationObj the Station object to use.
     * @return true if parameter archives are available; false if not.
     */
    public static boolean isStationHistoryAvail(final ParamValues paramValuesObj,
                        final Station stationObj) {
        // This checks only that the station directory exists, not that it holds any parameter
        // files.
        return (getFileObjForStation(paramValuesObj,stationObj).exists());
    }
}
