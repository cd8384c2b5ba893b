package com.fendalia.trinetwatch.params;

import com.fendalia.trinetwatch.station.Station;
import com.fendalia.util.ArchivableData;
import com.fendalia.util.LogFile;
import com.fendalia.util.ValueTimeBlock;

import java.lang.ref.SoftReference;
import java.util.Enumeration;
import java.util.Vector;

/**
 * <p>ParamHistoryVector is a purely memory-resident implementation of
 * the ParamHistory interface, relying on a simple, growable, SoftReference
 * table managed in memory by a Vector to store its information.  There are
 * obviously dangers in leaving the contents of the list to this implementation,
 * because as the need for memory grows, the data stored by it is likely to
 * be garbage-collected first, so its uses are somewhat limited.
 */
public class ParamHistoryVector implements ParamHistory {
    /** The list of history, implemented as a SoftReference to a Vector. */
    private SoftReference historyRef = null;

    /** The hard-referenced vector itself, used when 'hard history' flags are
	set in this TriNetWatch. */
    private Vector historyVec = null;

    /** Flag indicating whether or not the history has been disabled / is
	enabled. */
    private boolean historyEnabledFlag = true;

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
	    final Vector vec;
	    Object obj;
	    // The first call creates the list. When the hard-history flag is set, historyVec also
	    // holds it so the garbage collector cannot clear the soft reference.
	    if (historyRef == null) {   //first reference: create & save soft ref.
		historyRef = new SoftReference(vec = new Vector());
		if (DynamicParamHolder.getHardHistoryFlag()) {
		    historyVec = vec;
		}
	    } else if (!((obj=historyRef.get()) instanceof Vector)) {
                //reference is not a Vector
                //create new reference:
                historyRef = new SoftReference(vec = new Vector());
                if (DynamicParamHolder.getHardHistoryFlag()) {
                    historyVec = vec;
                }
                //log that history list was discarded and new one started:
                final String sNameMsgStr = (stationObj != null) ?
                                    (" on Station '" + stationObj.getShortName() + "'") : "";
                // The soft reference was cleared under memory pressure. All earlier history is
                // lost, and a new list starts with this value.
                LogFile.getGlobalLogObj().warning(
                    "History list for parameter \"" +
                    paramHolder.getName() + "\"" + sNameMsgStr +
                    " discarded because of memory cleanup; " +
                    "new history list begun");
            } else {    //we have a Vector reference
		// Trimming from the front assumes items were appended in ascending timestamp order.
		vec = (Vector)obj;
		final int vecSize;
		if((vecSize = vec.size()) > 0) {
                    //previous history exists
                    boolean itemAddedFlag = false;
                    ValueTimeBlock lastRemovedObj = null;
                    ValueTimeBlock vtObj;
		    //remove obsolete history items from the front of the list
                    while (vec.size() > 0 && (vtObj =
                                (ValueTimeBlock)vec.firstElement()).timestamp < minTime) {
                        //while still receiving old history data
                        lastRemovedObj = vtObj;     //update last removed item
                        // Items are dropped from the front while their timestamp is before
                        // minTime. The last one dropped is kept for the onset check below.
                        vec.remove(0);              //remove obsolete data
                    }
                    // A new value is stamped with timeLastChanged, the message time, not the
                    // receive time.
                    if (!itemAddedFlag)
                        //add current history data
                        vec.add(new ValueTimeBlock(dParameter.getData(),timeLastChanged));
		    //(if we removed an item from the history list, and there's
		    //still something in the history list...)
                    if (lastRemovedObj != null && vec.size() > 0) {
                        //check if value has changed since last history item
                        final ValueTimeBlock vtObj1;
                        // If the newest dropped value equals the new first item, a copy stamped with
                        // the dropped item's time goes in front to keep the onset. For example, A@10
                        // and A@20 with minTime 15 drop A@10 and leave A@10, A@20. That stamp is
                        // below minTime, so the next trim removes it and this check puts it back.
                        vtObj1 = (ValueTimeBlock)vec.firstElement();
                        if ((lastRemovedObj.data == null) ?
                                (vtObj1.data == null) :
                                lastRemovedObj.data.equals(vtObj1.data)) {
                            //value has not changed
                            //add item so onset-time accurate
                            vec.add(0,new ValueTimeBlock(vtObj1.data,lastRemovedObj.timestamp));
                        }
                    }
                    // Returning here stops the value already appended above from being appended
                    // again at the end.
                    return;
		}
	    }
            // This is reached only for a new or empty list, which needs no trimming.
            vec.add(new ValueTimeBlock(dParameter.getData(), timeLastChanged));
	} catch(Exception ex) {
	    // After a failure the existing list is kept, but the history is reported disabled from
	    // then on.
	    historyEnabledFlag = false;
	    LogFile.getGlobalLogObj().warning(
		"Error adding parameter to \"" + paramHolder.getName() +
		"\" history:  " + ex);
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
          // This history keeps everything in memory, so there is never an item to archive.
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
	final Vector retVec = new Vector();
	Object obj;
	// When there is no list, or it has been collected, the result is an empty Vector, not null.
	if (historyRef == null || !((obj=historyRef.get()) instanceof Vector)) {
	    return retVec;
	}
	// An endTime of 0 means no upper bound, and both ends are inclusive. Times are compared
	// directly with the stored timestamps, with no unit conversion.
	final long end = endTime == 0 ? Long.MAX_VALUE : endTime;
	final Vector vec = (Vector)obj;
	for (Enumeration e = vec.elements(); e.hasMoreElements();) {
	    if ((obj=e.nextElement()) instanceof ValueTimeBlock) {
		if (((ValueTimeBlock)obj).timestamp >= startTime &&
			((ValueTimeBlock)obj).timestamp <= end) {
		    retVec.add(obj);
		}
	    }
	}
	return retVec;
    }

    /**
     * Get the most recent ValueTimeBlock stored in the history.
     * @return a ValueTimeBlock object containing the last piece of history
     * stored, or null if no history is available.
     */
    public ValueTimeBlock getNewestHistoryItem() {
	Object obj;
	if (historyRef == null || !((obj=historyRef.get()) instanceof Vector)) {
	    return null;
	}
	final Vector vec = (Vector)obj;
        return (((obj=vec.lastElement()) instanceof ValueTimeBlock) ? ((ValueTimeBlock)obj) : null);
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
	// Dropping both references lets the list be collected. A later add sees historyRef null and
	// starts a new list.
	historyRef = null;
	historyVec = null;
    }
}
