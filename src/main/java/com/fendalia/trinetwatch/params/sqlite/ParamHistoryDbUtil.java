package com.fendalia.trinetwatch.params.sqlite;

import com.fendalia.trinetwatch.params.ParamValues;
import com.fendalia.util.LogFile;
import com.fendalia.util.ValueTimeBlock;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * ParamHistoryDbUtil public utility definitions used to interact with SQLite
 * database
 */
public class ParamHistoryDbUtil implements ParamHistoryDbConst
{
    /**
     * appends limit clause to query
     * 
     * @param sb
     * @param limit
     *            maximum number of rows
     */
    public static void addLimitText(StringBuilder sb, int limit)
    {
        // The limit is appended as given, with no check on its sign or size.
        sb.append(" LIMIT ");
        sb.append(limit);
    }

    /**
     * @param sb
     * @param columnName
     *            param name
     * @param descendingFlag
     *            true for descending order
     */
    public static void addOrderByText(StringBuilder sb, String columnName,
            boolean descendingFlag)
    {
        sb.append(ORDER_BY_TEXT);
        sb.append(columnName);
        // Without the flag, no direction is written, so SQLite sorts ascending.
        if (descendingFlag)
        {
            sb.append(" DESC");
        }
    }

    /**
     * @param sb
     * @param columnName
     * @param key
     */
    public static void addWhereLikeText(StringBuilder sb, String columnName,
            Object key)
    {
        sb.append(WHERE_TEXT_BEGIN);
        sb.append(columnName);
        // The key is appended without quotes, so a text pattern must already carry its own quotes;
        // null leaves a "?" to bind later.
        sb.append(" LIKE ");
        appendValue(sb, key);
        sb.append(WHERE_TEXT_END);
    }

    /**
     * @param sb
     * @param columnName
     * @param key
     */
    public static void addWhereText(StringBuilder sb, String columnName,
            Object key)
    {
        sb.append(WHERE_TEXT_BEGIN);
        sb.append(columnName);
        sb.append("=");
        appendValue(sb, key);
        sb.append(WHERE_TEXT_END);
    }

    /**
     * sets where where text for generic param query
     * 
     * @param key
     *            param key
     * @param minTimestamp
     * @param maxTimestamp
     */
    public static void addWhereTextParam(StringBuilder sb, Object key,
            Long minTimestamp, Long maxTimestamp)
    {
        // Neither timestamp may be null, since both are unboxed for the comparisons. Zero or below
        // leaves that bound out; for example, key 7, min 100 and max 0 give " WHERE (key=7 AND
        // timestamp>=100)".
        sb.append(WHERE_TEXT_BEGIN);
        // add key
        sb.append(PARAM_NAME_KEY);
        sb.append("=");
        appendValue(sb, key);
        // add minimum timestamp
        if (minTimestamp > 0)
        {
            sb.append(AND_TEXT);
            sb.append(PARAM_NAME_TIMESTAMP);
            sb.append(">=");
            appendValue(sb, minTimestamp);
        }
        // add maximum timestamp
        if (maxTimestamp > 0)
        {
            sb.append(AND_TEXT);
            sb.append(PARAM_NAME_TIMESTAMP);
            sb.append("<=");
            appendValue(sb, maxTimestamp);
        }
        sb.append(WHERE_TEXT_END);
    }

    /**
     * appends select of the given columns from a table
     * 
     * @param sb
     * @param tableName
     * @param cols
     *            columns to be queried
     */
    public static void appendSelect(StringBuilder sb, String tableName,
            String... cols)
    {
        // At least one column is required, because cols[0] is read unconditionally.
        sb.append("SELECT ");
        sb.append(cols[0]);
        for (int i = 1; i < cols.length; i++)
        {
            sb.append(',');
            sb.append(cols[i]);
        }
        sb.append(" FROM ");
        appendText(sb, tableName, false);
    }

    /**
     * appends text to query
     * 
     * @param sb
     * @param text
     * @param addQuotesFlag
     */
    private static void appendText(StringBuilder sb, String text,
            boolean addQuotesFlag)
    {
        // A null text becomes a "?" placeholder. Quotes are added only when asked for.
        if (text == null)
        {
            sb.append(PREPARED_STATEMENT_VAR);
        }
        else
        {
            if (addQuotesFlag)
            {
                sb.append('\'');
            }
            sb.append(text);
            if (addQuotesFlag)
            {
                sb.append('\'');
            }
        }
    }

    /**
     * appends value to query
     * 
     * @param sb
     * @param value
     */
    private static void appendValue(StringBuilder sb, Object value)
    {
        // Null becomes a "?" placeholder for a later bind. Any other value is written through
        // toString without quotes.
        if (value == null)
        {
            sb.append(PREPARED_STATEMENT_VAR);
        }
        else
        {
            sb.append(value);
        }
    }

    /**
     * appends select of data and timestamp columns from a table
     * 
     * @param sb
     * @param tableName
     */
    public static void appendValueTimeBlockSelect(StringBuilder sb,
            String tableName)
    {
        sb.append("SELECT ");
        sb.append(PARAM_NAME_DATA);
        sb.append(',');
        sb.append(PARAM_NAME_TIMESTAMP);
        sb.append(" FROM ");
        appendText(sb, tableName, false);
    }

    /**
     * @param sb
     * @param paramValues
     */
    public static Connection createConnection(StringBuilder sb,
            ParamValues paramValues)
            throws ClassNotFoundException, SQLException
    {
        // establish connection
        Class.forName(SQL_DRIVER_NAME);
        // The URL is built on whatever sb already holds, so the builder should be empty.
        sb.append("jdbc:sqlite:");
        if (paramValues != null)
        {
            String archiveDir = paramValues.getArchiveDirectoryName();
            // With no archive directory, the file name stays relative to the working directory.
            // For example, "arch" gives "jdbc:sqlite:arch/params.sqlite".
            if (archiveDir != null && !archiveDir.isEmpty())
            {
                sb.append(archiveDir);
                sb.append('/');
            }
        }
        sb.append("params.sqlite");
        final String SQLITE_URL = sb.toString();
        LogFile.getGlobalLogObj()
                .info("creating SQLite connection (" + SQLITE_URL + ")");
        return DriverManager.getConnection(SQLITE_URL);
    }

    /**
     * @param sb
     * @param tableName
     * @param indexName
     * @param columnName
     */
    public static void getCreateIndexStatement(StringBuilder sb,
            String tableName, String indexName, String columnName)
    {
        sb.append("CREATE INDEX IF NOT EXISTS ");
        sb.append(indexName);
        sb.append(" ON ");
        sb.append(tableName);
        sb.append(" (");
        sb.append(columnName);
        sb.append(")");
    }

    /**
     * @param sb
     * @param tableName
     * @param columnNames
     * @param dataTypes
     */
    public static void getCreateTableStatement(StringBuilder sb,
            String tableName, String[] columnNames, String[] dataTypes)
    {
        sb.append("CREATE TABLE IF NOT EXISTS ");
        sb.append(tableName);
        sb.append(" (");
        // The dataTypes entry at each index gives the type of the same column name, so dataTypes
        // must be at least as long. Every column is NOT NULL; for example, PARAM_NAMES gives
        // "(data BLOB NOT NULL,timestamp INTEGER NOT NULL,key INTEGER NOT NULL)".
        for (int index = 0; index < columnNames.length; index++)
        {
            if (index > 0)
            {
                sb.append(",");
            }
            sb.append(columnNames[index]);
            sb.append(' ');
            sb.append(dataTypes[index]);
            sb.append(" NOT NULL");
        }
        sb.append(")");
    }

    /**
     * @param rs
     * @see #getInsertPreparedStatementText(StringBuilder, String, int)
     */
    public static Object getData(ResultSet rs) throws SQLException
    {
        // These reads use the table's column order data, timestamp, key, as with SELECT *. A
        // data-and-timestamp select fits getData and getTimestamp but has no column 3.
        return rs.getObject(PARAM_INDEX_DATA);
    }

    /**
     * @param sb
     * @param tableName
     * @param numValues
     * @see #PARAM_INDEX_DATA
     * @see #PARAM_INDEX_KEY
     */
    public static void getInsertPreparedStatementText(StringBuilder sb,
            String tableName, int numValues)
    {
        sb.append("INSERT INTO ");
        sb.append(tableName);
        sb.append(" VALUES (");
        // One placeholder is always written, so numValues of 0 or 1 both give "(?)". With no
        // column list, the positions follow table order; 3 gives "VALUES (?,?,?)".
        sb.append(PREPARED_STATEMENT_VAR);
        for (int i = 1; i < numValues; i++)
        {
            sb.append(',');
            sb.append(PREPARED_STATEMENT_VAR);
        }
        sb.append(')');
    }

    /**
     * @param rs
     * @see #getInsertPreparedStatementText(StringBuilder, String, int)
     */
    public static Object getKey(ResultSet rs) throws SQLException
    {
        return rs.getObject(PARAM_INDEX_KEY);
    }

    /**
     * @param rs
     * @see #getInsertPreparedStatementText(StringBuilder, String, int)
     */
    public static long getTimestamp(ResultSet rs) throws SQLException
    {
        // JDBC getLong returns 0 for SQL NULL.
        return rs.getLong(PARAM_INDEX_TIMESTAMP);
    }

    /**
     * @param rs
     * @throws SQLException
     */
    public static ValueTimeBlock getValueTimeBlock(ResultSet rs)
            throws SQLException
    {
        return new ValueTimeBlock(getData(rs), getTimestamp(rs));
    }

    /**
     * parses sql parameter
     * 
     * @param sqlStr
     *            sql parameter as string
     * @param defaultValue
     *            default value if parsing fails
     */
    public static int parseInt(String sqlStr, int defaultValue)
    {
        try
        {
            // Null, empty or non-numeric text yields defaultValue; for example, "12" gives 12.
            if (sqlStr != null && !sqlStr.isEmpty())
            {
                return Integer.parseInt(sqlStr);
            }
        }
        catch (Exception e)
        {
        }
        return defaultValue;
    }

    /**
     * @param pst
     * @param data
     * @throws SQLException
     */
    public static void setData(PreparedStatement pst, Object data)
            throws SQLException
    {
        pst.setObject(PARAM_INDEX_DATA, data);
    }

    /**
     * @param pst
     * @param key
     * @throws SQLException
     */
    public static void setKey(PreparedStatement pst, Object key)
            throws SQLException
    {
        pst.setObject(PARAM_INDEX_KEY, key);
    }

    /**
     * @param pst
     * @param historyItem
     * @throws SQLException
     */
    public static void setParamValues(PreparedStatement pst,
            ParamHistoryItem historyItem) throws SQLException
    {
        // Binding is by position index, so the call order here doesn't matter.
        setData(pst, historyItem.getData());
        setTimestamp(pst, historyItem.getTimestamp());
        setKey(pst, historyItem.getKey());
    }

    /**
     * @param pst
     * @param timestamp
     * @throws SQLException
     */
    public static void setTimestamp(PreparedStatement pst, long timestamp)
            throws SQLException
    {
        pst.setLong(PARAM_INDEX_TIMESTAMP, timestamp);
    }
}
