/*
 * Creates one ParamHistorySQLite when the factory is built and hands out that same instance on
 * every request. The instance is started with the given holder each time it is requested. Station
 * queries and shutdown are passed straight through to it.
 */
package com.fendalia.trinetwatch.params.sqlite;

import com.fendalia.trinetwatch.params.DynamicParamHolder;
import com.fendalia.trinetwatch.params.ParamHistory;
import com.fendalia.trinetwatch.params.ParamHistoryFactory;
import com.fendalia.trinetwatch.params.ParamValues;
import com.fendalia.trinetwatch.station.GroupTable;
import com.fendalia.trinetwatch.station.Station;

import java.sql.SQLException;
import java.util.List;

/**
 * ParamHistoryFactorySQLite manages access to ParamHistorySQLite
 */
public class ParamHistoryFactorySQLite implements ParamHistoryFactory
{
    private final ParamHistorySQLite paramHistory;

    /**
     * A ClassNotFoundException or SQLException from creating the history object reaches the
     * caller, so no factory exists without one.
     */
    public ParamHistoryFactorySQLite() throws ClassNotFoundException, SQLException
    {
        paramHistory = new ParamHistorySQLite();
    }
    
    /**
     * Unlike the public overload, this returns the instance without calling start.
     */
    protected ParamHistorySQLite getParamHistory()
    {
        return paramHistory;
    }

    @Override
    public ParamHistory getParamHistory(DynamicParamHolder holder)
    {
        // Every caller gets the same shared instance, and start runs again on each request.
        paramHistory.start(holder);
        return paramHistory;
    }

    @Override
    public List getParamsListForStation(ParamValues paramValues,
            Station station, GroupTable groupTable)
    {
        return paramHistory.getParamsListForStation(paramValues, station, groupTable);
    }

    @Override
    public String getVersion()
    {
        return "1.1.284";
    }

    @Override
    public boolean isStationHistoryAvail(ParamValues paramValues,
            Station station)
    {
        return paramHistory.isStationHistoryAvail(paramValues, station);
    }

    @Override
    public void terminate(int waitForTerminateDelay)
    {
        // The delay is passed on unchanged.
        paramHistory.terminate(waitForTerminateDelay);
        
    }
}
