package com.fendalia.trinetwatch.params;

import com.fendalia.trinetwatch.station.Station;
import com.fendalia.util.ArchivableData;
import com.fendalia.util.ValueTimeBlock;

import java.util.Vector;

/**
 * <p>ParamHistory is an interface describing the method used to construct a
 * time series of parameter values received for a particular parameter.
 */
public interface ParamHistory {
    /**
     * Adds the value of a parameter into the history object, provided the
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
    public void add(DynamicParamHolder paramHolder, Station stationObj,
                    DynamicParameter dParameter, long timeLastChanged,
                    long timeLastReceived,
                    long minTime);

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
    public ArchivableData setupArchiveManager(DynamicParamHolder paramHolder,
                    Station stationObj,
                    DynamicParameter dParameter, long timeLastReceived);

    /**
     * Get a Vector containing the history objects starting at the given time
     * and going to the given end time.
     * @param startTime Start time for getting history.
     * @param endTime End time for getting history.
     * @return A Vector containing the requested list of history.
     */
    public Vector getHistoryVector(long startTime, long endTime);

    /**
     * Get the most recent ValueTimeBlock stored in the history.
     * @return a ValueTimeBlock object containing the last piece of history
     * stored, or null if no history is available.
     */
    public ValueTimeBlock getNewestHistoryItem();

    /**
     * Indicates whether or not this history is enabled.
     * @return true if the history is enabled, false otherwise.
     */
    public boolean isHistoryEnabled();

    /**
     * Closes this history, cleaning up any and all resources used by it.
     * The history is unusable after calling this method.
     */
    public void closeHistory();

    /**
     * Adds the given value of the holder's parameter into the history.
     * @param paramHolder Parameter holder associated with history.
     * @param valueObj the parameter value.
     * @param timeLastReceived Time parameter was received by TriNetWatch.
     */
    public default void add(DynamicParamHolder paramHolder, Object valueObj,
                            long timeLastReceived) {
        add(paramHolder, paramHolder.getStation(),
            new DynamicParameter(paramHolder.getParamName(), valueObj),
            timeLastReceived, timeLastReceived, 0);
    }

    /**
     * Creates and sets up the archive manager for the holder, if necessary.
     * @param paramHolder Parameter holder associated with history.
     * @param timeLastReceived Time parameter was received by TriNetWatch.
     */
    public default void setupArchiveManager(DynamicParamHolder paramHolder,
                                            long timeLastReceived) {
        setupArchiveManager(paramHolder, paramHolder.getStation(),
                            paramHolder.getDParameter(), timeLastReceived);
    }

    /**
     * Get a Vector containing the holder's history objects starting at the
     * given time and going to the given end time.
     * @param paramHolder Parameter holder associated with history.
     * @param startTime Start time for getting history.
     * @param endTime End time for getting history.
     * @return A Vector containing the requested list of history.
     */
    public default Vector getHistoryVector(DynamicParamHolder paramHolder,
                                           long startTime, long endTime) {
        return getHistoryVector(startTime, endTime);
    }

    /**
     * Closes the holder's history.
     * @param paramHolder Parameter holder associated with history.
     */
    public default void closeHistory(DynamicParamHolder paramHolder) {
        closeHistory();
    }
}
