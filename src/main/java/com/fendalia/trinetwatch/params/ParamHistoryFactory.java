/*
 * Contract for pluggable parameter-history support: a version string, shutdown, a per-station
 * history check, creating a history for each parameter holder, and listing a station's parameters.
 */
package com.fendalia.trinetwatch.params;

import com.fendalia.trinetwatch.station.GroupTable;
import com.fendalia.trinetwatch.station.Station;

import java.util.List;

public interface ParamHistoryFactory {
	String getVersion();
	void terminate(int maxTerminateDelaySeconds);
	boolean isStationHistoryAvail(ParamValues paramValuesObj, Station stationObj);
	ParamHistory getParamHistory(DynamicParamHolder paramHolder);
	List getParamsListForStation(ParamValues paramValuesObj, Station stationObj, GroupTable agentsTable);
}
