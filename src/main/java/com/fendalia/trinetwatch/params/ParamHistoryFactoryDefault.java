/*
 * Default history factory that hands every operation to ParamHistoryTable: each history request
 * builds a new table for its holder, and shutdown stops that class's archive worker threads.
 */
package com.fendalia.trinetwatch.params;

import com.fendalia.trinetwatch.station.GroupTable;
import com.fendalia.trinetwatch.station.Station;

import java.util.List;

public class ParamHistoryFactoryDefault implements ParamHistoryFactory {
	@Override
	public ParamHistory getParamHistory(DynamicParamHolder paramHolder) {
		return new ParamHistoryTable(paramHolder);
	}

	@Override
	public String getVersion() {
		// Fixed version string, which ParamHistoryUtils logs when it creates the factory.
		return "1.0";
	}

	@Override
	public boolean isStationHistoryAvail(ParamValues paramValuesObj, Station stationObj) {
		return ParamHistoryTable.isStationHistoryAvail(paramValuesObj, stationObj);
	}

	@Override
	public void terminate(int maxTerminateDelaySeconds) {
		ParamHistoryTable.terminateArchiveWorkerThreads();
	}

	@Override
	public List getParamsListForStation(ParamValues paramValuesObj, Station stationObj, GroupTable agentsTable) {
		return ParamHistoryTable.getParamsListForStation(paramValuesObj, stationObj, agentsTable);
	}
}
