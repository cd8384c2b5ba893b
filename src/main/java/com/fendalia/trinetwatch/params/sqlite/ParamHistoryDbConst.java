package com.fendalia.trinetwatch.params.sqlite;

/**
 * ParamHistoryDbConst public constants used to define SQLite database
 */
public interface ParamHistoryDbConst
{
    /**
     * available data types for columns
     */
    final String DATA_TYPE_TEXT = "TEXT", DATA_TYPE_BLOB = "BLOB",
            DATA_TYPE_REAL = "REAL", DATA_TYPE_INTEGER = "INTEGER";

    /**
     * keys names
     */
    final String KEYS_NAME_TEXT = "key";

    /**
     * column data types
     */
    final String[] KEYS_DATA_TYPES =
    { DATA_TYPE_TEXT };

    /**
     * table names
     */
    final String KEYS_TABLENAME = "keys";

    /**
     * index of data column in param table
     */
    final int PARAM_INDEX_DATA = 1, PARAM_INDEX_TIMESTAMP = 2,
            PARAM_INDEX_KEY = 3;

    /**
     * param name text
     */
    final String PARAM_NAME_DATA = "data", PARAM_NAME_KEY = "key",
            PARAM_NAME_TIMESTAMP = "timestamp";

    /**
     * combined param names
     */
    final String[] PARAM_NAMES =
    { PARAM_NAME_DATA, PARAM_NAME_TIMESTAMP, PARAM_NAME_KEY };

    /**
     * combined param data types
     */
    final String[] PARAM_DATA_TYPES =
    { DATA_TYPE_BLOB, DATA_TYPE_INTEGER, DATA_TYPE_INTEGER };

    /**
     * all keys for key table
     */
    final String[] KEYS_NAMES =
    { KEYS_NAME_TEXT };

    /**
     * SQL driver name
     */
    final String SQL_DRIVER_NAME = "org.sqlite.JDBC";

    /**
     * text variable to be specified in prepared statements
     */
    final String PREPARED_STATEMENT_VAR = "?";

    /**
     * rowid column name available for SQLite
     */
    final String ROWID_NAME = "ROWID";

    /**
     * misc query strings
     */
    final String SELECT_ALL_TEXT = "SELECT * ",
            SELECT_DISTINCT_TEXT = "SELECT DISTINCT ", FROM_TEXT = " FROM ",
            WHERE_TEXT_BEGIN = " WHERE (", WHERE_TEXT_END = ")",
            ORDER_BY_TEXT = " ORDER BY ", UPDATE_TEXT_BEGIN = "UPDATE ",
            UPDATE_TEXT_END = " SET ", AND_TEXT = " AND ",
            DELETE_TEXT = "DELETE FROM ";
}
