package com.fendalia.trinetwatch.params.sqlite;

import com.fendalia.trinetwatch.params.AgentInfo;
import com.fendalia.trinetwatch.params.DynamicParamHolder;
import com.fendalia.trinetwatch.params.DynamicParameter;
import com.fendalia.trinetwatch.params.ParamHistory;
import com.fendalia.trinetwatch.params.ParamHistoryUtils;
import com.fendalia.trinetwatch.params.ParamValues;
import com.fendalia.trinetwatch.station.GroupTable;
import com.fendalia.trinetwatch.station.Station;
import com.fendalia.util.ArchivableData;
import com.fendalia.util.LogFile;
import com.fendalia.util.TimeConstants;
import com.fendalia.util.UtilFns;
import com.fendalia.util.ValueTimeBlock;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * This class is an implementation of the ParamHistory interface using
 * SQLite. Items of type "ParamHistoryItem" are stored as they are
 * received and saved to a SQLite database. The saved items are stored
 * in many smaller tables, one table per day.
 * <p>
 * Unless the item queue is disabled, a separate thread via run() is used to
 * store the items.
 * </p>
 * <p> 
 * The number of parameters that is saved before adding the parameters can be set
 * by setting property PARAMHISTORYSQLITE_BATCHLIMIT.
 * Setting the batch limit to zero will cause the parameters to be written to the
 * database as they are added.
 * </p>
 * <p>
 * The auto-commit behaviour can be set using property PARAMHISTORYSQLITE_AUTOCOMMIT.
 * When set to false each batch is executed with auto-commit turned off and is
 * then committed. When set to true the auto-commit setting of the connection
 * is left unchanged.
 * </p>
 * <p>
 * The capacity of the item queue size used to store the parameter items before saving
 * can be set by setting property PARAMHISTORYSQLITE_ITEMQUEUECAPACITY.
 * </p>
 */
public class ParamHistorySQLite implements ParamHistory, Runnable, TimeConstants {

  private static boolean autoCommitFlag =
                Boolean.valueOf(System.getProperty(
                    "PARAMHISTORYSQLITE_AUTOCOMMIT", "false")).booleanValue();
  /**
   * Rows per executed batch, 500 by default. A value of 0 inserts each row on its own.
   */
  private static int batchLimit = ParamHistoryDbUtil.parseInt(
                System.getProperty("PARAMHISTORYSQLITE_BATCHLIMIT"), 500);
  /**
   * The default is Integer.MAX_VALUE, so the queue is effectively unbounded and add rarely blocks.
   */
  private static int itemQueueCapacity = 
                ParamHistoryDbUtil.parseInt(System.getProperty(
                    "PARAMHISTORYSQLITE_ITEMQUEUECAPACITY"), Integer.MAX_VALUE);
  private static boolean itemQueueEnabledFlag =
                Boolean.valueOf(System.getProperty(
                    "PARAMHISTORYSQLITE_ITEMQUEUEENABLED", "false")).booleanValue();
  /**
   * Matches every table whose name starts with "params" when the names are loaded at start.
   */
  private final static String TABLE_NAMES_PATTERN = "params%";
  /**
   * Seconds per day (86,400). Each table name is the item's day number.
   */
  private final static long TABLE_NUM_SECONDS = 60 * 60 * 24; // offset for table name
  private final static long TABLE_NUM_MS = TABLE_NUM_SECONDS * 1000l; // offset for table name
  private final static String[] TABLE_TYPES = new String[] {"TABLE"};
  /**
   * One hour (60 * 60,000 = 3,600,000 ms). It is both the tolerance for future timestamps and the
   * least delay between purge attempts.
   */
  private static int timeCheckOffsetMs = 60 * 60000;
  private volatile Thread _thread;

  private static String getTableName(ParamHistoryItem item)
  {
    final long timestamp = item.getTimestamp();
    // Item timestamps are in seconds, so each table holds one day of items. Example: timestamp
    // 172,800 / 86,400 gives "params2".
    return "params" + Long.toString(timestamp / TABLE_NUM_SECONDS);
  }

  private boolean archiveItemQueueEnabled = true;
  private int batchCount; // the number of parameters in the current batch
  private Connection connection; // connection to db
  private long currentTimeMs; // current time in milliseconds
  private volatile boolean historyEnabledFlag = true;
  private long historyLengthMilliSeconds; // length of the history in milliseconds
  private ParamHistoryItem item;
  private final BlockingQueue<ParamHistoryItem> itemQueue;
  private boolean itemQueueFullFlag = false;
  private final Map<DynamicParamHolder, Long> keyMap; // map with keys so don't have to go out to db to get table information
  private PreparedStatement keysInsertStatement;
  private PreparedStatement keysSelectStatement;
  private boolean keysTableExists; // whether keys table exists
  private final Map<Object, Long> lastTimestampMap; // map for the most recent timestamp for param
  private long maxTimeMs;
  private long minTimeMs;
  private PreparedStatement pst; // prepared insert statement for the current table
  private long purgeTimeMs; // time when the "history length" tables can be removed
  private Statement saveSt;
  private String saveTableName; // name of the table
  private final StringBuilder sb = new StringBuilder(); // temporary memory to which to write
  private String sql; // the SQL statement
  private boolean started; // whether start() has been called or not
  private final Map<String, Long> tableNamesMap; // names of tables in a Map for searching
  private String tableNameToRemove; //  table that is to be remove from the db

  /**
   * Creates a new instance of the class.
   * 
   * @throws ClassNotFoundException if the JDBC driver class is not found.
   * @throws SQLException if a database error occurs.
   */
  public ParamHistorySQLite() throws ClassNotFoundException, SQLException
  {
    itemQueue = new LinkedBlockingQueue<ParamHistoryItem>(itemQueueCapacity);
    keyMap = new HashMap<DynamicParamHolder, Long>(1024);
    tableNamesMap = new TreeMap<String, Long>();
    lastTimestampMap = new HashMap<Object, Long>();
  }

  /**
   * Adds a parameter value to the parameter holder history.
   * 
   * @param paramHolder the dynamic parameter holder.
   * @param valueObj the parameter value to be saved.
   * @param timeLastReceived the time the value was received; as the number of
   * milliseconds since January 1, 1970, 00:00:00 GMT.
   */
  public void add(DynamicParamHolder paramHolder, Object valueObj, long timeLastReceived)
  {
    try {
      final ParamHistoryItem item = new ParamHistoryItem(valueObj, timeLastReceived, getKey(paramHolder, true));
      // Without the queue, each item is written on the caller's thread through the shared saveSt
      // statement and the shared item field.
      if (!archiveItemQueueEnabled) {
        this.item = item;
        if (saveSt == null) {
          saveSt = connection.createStatement();
        }
        saveItems(saveSt);
      } else {
        // Once the queue has been found full, the flag is never cleared, so every later add uses
        // the blocking put. The warning is logged only once.
        if (itemQueueFullFlag || !itemQueue.offer(item)) {
          if (!itemQueueFullFlag) {
            itemQueueFullFlag = true;
            LogFile.getGlobalLogObj().warning("ParamHistorySQLite item queue is full");
          }
          // queue is full, so wait
          itemQueue.put(item);
        }
      }
    } catch (Exception ex) {
      // A failure disables history for every parameter, because isHistoryEnabled returns this
      // single flag.
      historyEnabledFlag = false;
      LogFile.getGlobalLogObj().warning("Error adding parameter to \"" + paramHolder.getName() + "\" history:  " + ex);
      LogFile.getGlobalLogObj().warning(UtilFns.getStackTraceString(ex));
    }
  }

  /**
   * @param tableName the name of the table.
   */
  private void addTableName(String tableName) 
  {
    synchronized (tableNamesMap) {
      tableNamesMap.put(tableName, getTimestamp(tableName));
    }
  }

  /**
   * Returns true if the timestamp is within range and not older than the last
   * timestamp for the key; logs a warning if the timestamp is out of range.
   * 
   * @param currentTimeMs the current time in milliseconds.
   * @param item the item in the queue that represents a parameter to be saved.
   * @param minTimeMs the minimum time (history length) in milliseconds.
   * @param maxTimeMs the maximum time (current time plus offset) in milliseconds.
   * @return true if the timestamp is valid; false otherwise.
   */
  private boolean checkItemArchive(long currentTimeMs, ParamHistoryItem item, long minTimeMs, long maxTimeMs)
  {
    final Object key = item.getKey();
    final long timestamp = item.getTimestamp();
    // Item timestamps are in seconds and the bounds are in ms. Anything later than maxTimeMs, up
    // to one hour past now, is rejected.
    final long timeMs = item.getTimestamp() * 1000l;
    if (timeMs > maxTimeMs) {
      LogFile.getGlobalLogObj().warning("Archive timestamp (key="+ key + ", timestamp=" + timestamp + ") is after the current time.");
      return false;
    }
    if (timeMs < minTimeMs) {
      LogFile.getGlobalLogObj().warning("Archive timestamp (key="+ key + ", timestamp=" + timestamp + ") is before history length.");
      return false;
    }
    if (lastTimestampMap == null) {
      return true;
    }
    long lastTimestamp = 0;
    Long value = lastTimestampMap.get(key);
    if (value != null) {
      lastTimestamp = value;
    } else {
      // On the first sight of a key, the newest stored row in the database sets the baseline. With
      // no stored row the baseline is 0, so the item passes.
      ValueTimeBlock vtb = getNewestHistoryItem(key);
      if (vtb != null) {
        lastTimestamp = vtb.timestamp;
      }
    }
    // The map is updated only when the item is accepted. Equal timestamps pass, so
    // repeated values at the same second are kept.
    if (timestamp >= lastTimestamp) {
      lastTimestampMap.put(key, timestamp);
    }
    // ok only if timestamp >= lastTimestamp
    return (timestamp >= lastTimestamp);
  }

  /* (non-Javadoc)
   * @see com.fendalia.trinetwatch.params.ParamHistory#closeHistory(com.fendalia.trinetwatch.params.DynamicParamHolder)
   */
  @Override
  public void closeHistory(DynamicParamHolder paramHolder)
  {
  }

  /**
   * Closes the ResultSet quietly; if rs is null, then returns without doing anything.
   * 
   * @param rs the ResultSet.
   */
  private void closeQuietly(ResultSet rs)
  {
    if (rs != null) {
      try { rs.close(); } catch (Exception ignore) {}
    }
  }

  /**
   * Closes the Statement quietly; if st is null, then returns without doing anything.
   * 
   * @param st the Statement.
   */
  private void closeQuietly(Statement st)
  {
    if (st != null) {
      try { st.close(); } catch (Exception ignore) {}
    }
  }

  /**
   * Creates the keys table; this is a synchronized method so only one thread can
   * call this method at a time.
   * 
   * @param st the Statement object.
   * @throws SQLException if a database error occurs.
   */
  private synchronized void createKeysTable(Statement st) throws SQLException
  {
    // The flag stops the CREATE from running again once the keys table has been created or checked
    // in this instance.
    if (keysTableExists) {
      return;
    }
    final StringBuilder sb = new StringBuilder();
    ParamHistoryDbUtil.getCreateTableStatement(sb,
        "keys",
        ParamHistoryDbConst.KEYS_NAMES,
        ParamHistoryDbConst.KEYS_DATA_TYPES);
    final String sql = sb.toString();
    execute(st, sql);
    keysTableExists = true;
  }

  /**
   * Executes the prepared statement.
   * 
   * @param pst the prepared statement.
   * @throws SQLException if a database error occurs.
   */
  private void execute(PreparedStatement pst) throws SQLException
  {
    pst.execute();
  }

  /**
   * Executes the SQL code.
   * 
   * @param st the statement.
   * @param sql the SQL code.
   * @throws SQLException if a database error occurs.
   */
  private void execute(Statement st, String sql) throws SQLException
  {
    st.execute(sql);
  }

  /**
   * Executes the statements in the batch to add them to the db.
   * 
   * @param st the statement.
   * @throws SQLException if a database error occurs.
   */
  private void executeBatch(Statement st) throws SQLException
  {
    try {
      if (!autoCommitFlag) {
        // With auto-commit off, the whole batch is one transaction. A commit failure is only
        // logged, and those rows are not retried.
        connection.setAutoCommit(false);
      }
      final int[] results = st.executeBatch();
      if (!autoCommitFlag) {
        try {
          connection.commit();
        } catch (Exception e) {
          List list = null;
          if (results != null) {
             list = Arrays.asList(results);
          }
          LogFile.getGlobalLogObj().warning("Error executeBatch commit (" + list + "): " + e.getMessage());
        }
      }
    } finally {
      if (!autoCommitFlag) {
        // Auto-commit is set back to true, not to its earlier value. This always runs, even when
        // executeBatch throws.
        connection.setAutoCommit(true);
      }
    }
  }

  /**
   * Returns the database connection.
   * 
   * @param sb to which to write
   * @param paramValues the parameter values
   * @return the database connection.
   * @throws Exception if the connection cannot be created.
   */
  private synchronized Connection getConnection(StringBuilder sb, ParamValues paramValues) throws Exception
  {
    if (connection == null) {
      connection = ParamHistoryDbUtil.createConnection(sb, paramValues);
    }
    return connection;
  }

  /**
   * @return the length of the history in milliseconds.
   */
  private long getHistoryLengthMilliSeconds() {
    return historyLengthMilliSeconds;
  }

  /* (non-Javadoc)
   * @see com.fendalia.trinetwatch.params.ParamHistory#getHistoryVector(com.fendalia.trinetwatch.params.DynamicParamHolder, long, long)
   */
  @Override
  public Vector getHistoryVector(DynamicParamHolder paramHolder, long startTime, long endTime)
  {
    try {
      Object key = getKey(paramHolder, false);
      if (key != null) {
        return getHistoryVector(key, startTime, endTime);  
      }
    } catch (SQLException e) {
      LogFile.getGlobalLogObj().warning("Error getHistoryVector (" + paramHolder + "," +  startTime + "," + endTime + "): "
          + e.getMessage());
    }
    return new Vector();
  }

  /**
   * Returns the vector with the list of parameters in the history record.
   * 
   * @param key the key for the parameter
   * @param startTime earliest time to return as the number of
   * milliseconds since January 1, 1970, 00:00:00 GMT; or
   * ParamHistory.MOST_RECENT_HISTORY_ITEM_TIME.
   * @param endTime latest time to return as the number of
   * milliseconds since January 1, 1970, 00:00:00 GMT; or 0 for
   * no limit.
   * @return the vector with the list of parameters in the history record.
   */
  @SuppressWarnings("unchecked")
  private Vector getHistoryVector(Object key, long startTime, long endTime)
  {
    Statement st = null;
    ResultSet rs = null;
    final Vector vector = new Vector();
    final StringBuilder sb = new StringBuilder();
    ParamHistoryDbUtil.addWhereTextParam(sb, key, startTime, endTime);
    final String clausesText = sb.toString();
    sb.setLength(0);
    try {
     st = connection.createStatement();
     // Rows are appended table by table. A failing table is logged and skipped, so the result may
     // be partial rather than empty.
     List<String> tableNamesList = getTableNames(startTime, endTime);
     for (String tableName : tableNamesList) {
       ParamHistoryDbUtil.appendValueTimeBlockSelect(sb, tableName);
       sb.append(clausesText);
       String sql = sb.toString();
       sb.setLength(0);
       try {
         rs = st.executeQuery(sql);
         while (rs.next()) {
           vector.add(ParamHistoryDbUtil.getValueTimeBlock(rs));
         }
       } catch (SQLException e) {
         LogFile.getGlobalLogObj().warning("Error while getting history (key=" + key + ", clauses=" + clausesText +
                                           ", table=" + tableName + "): " + e.getMessage());
       } finally {
         closeQuietly(rs);
       }
     }
     return vector;
    } catch (Exception e) {
      LogFile.getGlobalLogObj().warning("Could not get history (key=" + key + ", clauses=" + clausesText + "): " + e.getMessage());
      LogFile.getGlobalLogObj().warning(UtilFns.getStackTraceString(e));
    } finally {
      closeQuietly(st);
    }
    return vector;
  }

  /**
   * Gets a key associated with a dynamic parameter
   * 
   * @param paramHolder the dynamic parameter holder
   * @param addFlag true to add the key
   * @return the key.
   * @throws SQLException if a database error occurs.
   */
  private Long getKey(DynamicParamHolder paramHolder, boolean addFlag) throws SQLException
  {
    // All key lookups and inserts happen under this lock. The shared keysSelectStatement and
    // keysInsertStatement must not be used by two threads at once.
    synchronized(keyMap) {
      Long key = keyMap.get(paramHolder);
      if (key == null) {
        String keyText = paramHolder.getKey();
        key = getKeyFromDatabase(keyText);
        if (key == null) {
          // Read-only callers get null for unknown keys, and nothing is cached for them.
          if (!addFlag) {
            return null;
          }
          // not in database, so add key
          if (keysInsertStatement == null) {
            StringBuilder sb = new StringBuilder();
            ParamHistoryDbUtil.getInsertPreparedStatementText(sb, "keys",
                                                              ParamHistoryDbConst.KEYS_NAMES.length);
            final String sql = sb.toString();
            keysInsertStatement = connection.prepareStatement(sql);
          }
          keysInsertStatement.setString(1, keyText);
          execute(keysInsertStatement);
          // get key that was added
          key = getKeyFromDatabase(keyText);
          if (key == null) {
            throw new SQLException("Error with getKey(" + keyText + ")");
          }
        }
        keyMap.put(paramHolder, key);
      }
      return key;
    }
  }

  /**
   * Returns key from the database.
   * 
   * @param keyText the key as text.
   * @return the key.
   * @throws SQLException if the keys table doesn't exist or a database error occurs.
   */
  private Long getKeyFromDatabase(String keyText) throws SQLException
  {
    // The statement is prepared once and reused, so this method must be called only while holding
    // the keyMap lock.
    if (keysSelectStatement == null) {
      final StringBuilder sb = new StringBuilder();
      ParamHistoryDbUtil.appendSelect(sb, "keys", "ROWID");
      ParamHistoryDbUtil.addWhereText(sb, "key", null);
      ParamHistoryDbUtil.addLimitText(sb, 1);
      final String sql = sb.toString();
      keysSelectStatement = connection.prepareStatement(sql);
    }
    keysSelectStatement.setString(1, keyText);
    ResultSet rs = null;
    try {
      rs = keysSelectStatement.executeQuery();
      if (!rs.next()) {
        return null;
      }
      return rs.getLong(1);
    } finally {
      closeQuietly(rs);
    }
  }

  /* (non-Javadoc)
   * @see com.fendalia.trinetwatch.params.ParamHistory#getNewestHistoryItem(com.fendalia.trinetwatch.params.DynamicParamHolder)
   */
  public ValueTimeBlock getNewestHistoryItem(DynamicParamHolder paramHolder)
  {
    try {
      final Object key = getKey(paramHolder, false);
      if (key == null) {
        return null;
      }
      return getNewestHistoryItem(key);  
    } catch (SQLException e) {
      LogFile.getGlobalLogObj().warning("Error getNewestHistoryItem (" + paramHolder + "): " + e.getMessage());
    }
    return null;
  }

  /* (non-Javadoc)
   * @see com.fendalia.trinetwatch.params.ParamHistory#getNewestHistoryItem(com.fendalia.trinetwatch.params.DynamicParamHolder, long, long)
   */
  public ValueTimeBlock getNewestHistoryItem(DynamicParamHolder paramHolder, long startTime, long endTime)
  {
    try {
      final Object key = getKey(paramHolder, false);
      if (key == null) {
        return null;
      }
      return getNewestHistoryItem(key, startTime, endTime);
    } catch (SQLException e) {
      LogFile.getGlobalLogObj().warning("Error getNewestHistoryItem (" + paramHolder + "," + startTime + "," + endTime + "): "
          + e.getMessage());

    }
    return null;
  }

  /**
   * Returns the timestamp and value as a ValueTimeBlock object for
   * the newest history item with the given key.
   * 
   * @param key the key for the parameter.
   * @return the timestamp and value as a ValueTimeBlock object.
   */
  private ValueTimeBlock getNewestHistoryItem(Object key)
  {
    final List<String> tableNamesList = getTableNames();
    StringBuilder sb = new StringBuilder();
    ParamHistoryDbUtil.addWhereText(sb, "key", key);
    return getNewestHistoryItem(sb, key, tableNamesList);
  }

  /**
   * Returns the timestamp and value as a ValueTimeBlock object for
   * the newest history item with the given key.
   * 
   * @param key the key of the parameter. 
   * @param startTime earliest time to return as the number of
   * milliseconds since January 1, 1970, 00:00:00 GMT; or
   * ParamHistory.MOST_RECENT_HISTORY_ITEM_TIME.
   * @param endTime latest time to return as the number of
   * milliseconds since January 1, 1970, 00:00:00 GMT; or 0 for
   * no limit.
   * @return the timestamp and value as a ValueTimeBlock object.
   */
  private ValueTimeBlock getNewestHistoryItem(Object key, long startTime, long endTime)
  {
    final List<String> tableNamesList = getTableNames(startTime, endTime);
    StringBuilder sb = new StringBuilder();
    ParamHistoryDbUtil.addWhereTextParam(sb, key, startTime, endTime);
    return getNewestHistoryItem(sb, key, tableNamesList);
  }

  /**
   * Returns the newest history item from the list of tables.
   * 
   * @param sb to which to write
   * @param key the key of the parameter.
   * @param tableNamesList the list of tables from which to search.
   * @return the newest history item.
   */
  private ValueTimeBlock getNewestHistoryItem(StringBuilder sb, Object key, List<String> tableNamesList)
  {
    ResultSet rs = null;
    Statement st = null;
    // Each table returns at most one row, ordered by timestamp.
    ParamHistoryDbUtil.addOrderByText(sb, "timestamp", true);
    ParamHistoryDbUtil.addLimitText(sb, 1);
    final String clausesText = sb.toString();
    sb.setLength(0);
    try {
      st = connection.createStatement();
      // Tables are scanned from the last in the list back to the first, so the newest day answers
      // first. The first row found is returned, and older tables are not read.
      for (int i = tableNamesList.size() - 1; i >= 0; i--) {
        String tableName = tableNamesList.get(i);
        ParamHistoryDbUtil.appendValueTimeBlockSelect(sb, tableName);
        sb.append(clausesText);
        String sql = sb.toString();
        sb.setLength(0);
        try {
          rs = st.executeQuery(sql);
          if (rs.next()) {
            return ParamHistoryDbUtil.getValueTimeBlock(rs);
          }
        } catch (SQLException e) {
          LogFile.getGlobalLogObj().warning("Error while getting newest history item (key=" + key 
                                             + ", clauses=" + clausesText + ", table=" + tableName + "): " + e.getMessage());
        } finally {
          closeQuietly(rs);
        }
      }
    } catch (Exception e) {
      LogFile.getGlobalLogObj().warning("Could not get newest history item (key=" + key + ", clauses=" + clausesText + "): " + e.getMessage());
      LogFile.getGlobalLogObj().warning(UtilFns.getStackTraceString(e));
    } finally {
      closeQuietly(st);
    }
    return null;
  }

  /**
   * Returns the next valid item from the queue.
   * 
   * @param currentTimeMs the current time in milliseconds.
   * @param item the item whose timestamp is to be checked.
   * @param minTimeMs the minimum time (history length) in milliseconds.
   * @param maxTimeMs the maximum time (current time plus offset) in milliseconds.
   * @return the next valid item from the queue.
   */
  private ParamHistoryItem getNextValidItem(long currentTimeMs, ParamHistoryItem item, long minTimeMs, long maxTimeMs)
  {
    while (!isInterrupted()) {
      // Invalid items are dropped and the next one is polled without blocking. Null means the
      // queue is empty right now, which ends the current batch.
      if (item != null && checkItemArchive(currentTimeMs, item, minTimeMs, maxTimeMs)) {
        return item;
      }
      item = itemQueue.poll();
      if (item == null) {
        return null;
      }
    }
    return null;
  }

  /* (non-Javadoc)
   * @see com.fendalia.trinetwatch.params.ParamHistory#getParamsListForStation(com.fendalia.trinetwatch.params.ParamValues, com.fendalia.trinetwatch.station.Station, com.fendalia.trinetwatch.station.GroupTable)
   */
  public List getParamsListForStation(ParamValues paramValuesObj, Station stationObj, GroupTable agentsTable)
  {
    final List<DynamicParamHolder> paramsList = new ArrayList<DynamicParamHolder>();
    // This uses its own buffer, which is reset right after use.
    final StringBuilder sb = new StringBuilder();
    ParamHistoryDbUtil.appendSelect(sb, "keys", "key");
    ParamHistoryDbUtil.addWhereLikeText(sb, "key",
        "'" + String.valueOf(stationObj.getShortName()).replace("'", "''") + "/" + "%'");
    final String sql = sb.toString();
    sb.setLength(0);
    Statement st = null;
    ResultSet rs = null;
    try {
      st = getConnection(sb, paramValuesObj).createStatement();
      sb.setLength(0);
      this.createKeysTable(st);
      rs = st.executeQuery(sql);
      while (rs.next()) {
        String s = rs.getString(1);
        int pos = s.indexOf("/");
        s = s.substring(pos + 1);
        if (ParamHistoryUtils.isStatusUsageParamName(s)) {
          continue;
        }
        String agentName;
        String paramName;
        // Keys look like station/agent/param. The last slash separates the parameter, so an agent
        // name may itself contain slashes, and no slash means an empty agent name.
        pos = s.lastIndexOf("/");
        if (pos == -1) {
          agentName = "";
          paramName = s;
        } else {
          agentName = s.substring(0, pos);
          paramName = s.substring(pos + 1);
        }
        AgentInfo agentObj = ParamHistoryUtils.getAgentInfo(agentName);
        Object sTableObj;
        // An agent already in the table is reused. Otherwise the new AgentInfo is added, so later
        // keys with the same agent share one instance.
        if ((sTableObj = agentsTable.get(agentObj.getName())) instanceof AgentInfo) {
          // agent in table; use initialized instance
          agentObj = (AgentInfo)sTableObj;
          sTableObj = null;
        }
        else {  // agent not in table; add it.
          agentsTable.add(agentObj.getName(), agentObj);
        }
        paramsList.add(new DynamicParamHolder(stationObj, paramValuesObj, paramName, null, agentObj, null, 0L));
      }
      return paramsList;
    } catch (Exception e) {
      LogFile.getGlobalLogObj().warning("getParamsListForStation(" + stationObj + ") failed (" + sql + "): " + e.getMessage());
    } finally {
      closeQuietly(rs);
      closeQuietly(st);
    }
    return paramsList;
  }

  /**
   * Returns the list of table names.
   *
   * @return the list of table names.
   */
  private List<String> getTableNames()
  {
    List<String> tableNamesList;
    // The names are copied under the lock, so callers can iterate without holding it while tables
    // are added or purged.
    synchronized (tableNamesMap) {
      tableNamesList = new ArrayList<String>(tableNamesMap.keySet());
    }
    return tableNamesList;
  }

  /**
   * Returns the list of table names.
   * 
   * @param startTime earliest time to return as the number of
   * milliseconds since January 1, 1970, 00:00:00 GMT; or
   * ParamHistory.MOST_RECENT_HISTORY_ITEM_TIME.
   * @param endTime latest time to return as the number of
   * milliseconds since January 1, 1970, 00:00:00 GMT; or 0 for
   * no limit.
   * @return the list of table names.
   */
  private List<String> getTableNames(long startTime, long endTime)
  {
    synchronized (tableNamesMap) {
      final List<String> tableNamesList = new ArrayList<String>(tableNamesMap.size());
      for (Map.Entry<String, Long> entry : tableNamesMap.entrySet()) {
        final long time = entry.getValue();
        if (startTime < 0 && time < startTime) {
          continue;
        }
        if (endTime > 0 && time > endTime) {
          continue;
        }
        tableNamesList.add(entry.getKey());
      }
      return tableNamesList;
    }
  }

  /**
   * Returns the timestamp (in seconds) for the table.
   * 
   * @param tableName the table name.
   * @return the timestamp (in seconds) for the table (as the offset 
   * value that is used when creating the table  name) or
   * 0 if name cannot be parsed.
   */
  private long getTimestamp(String tableName)
  {
    long time = 0;
    try {
      String s = tableName;
      if (s.startsWith("params")) {
        s = s.substring("params".length());
      }
      // Reverses getTableName: "params2" gives 2 * 86,400 = 172,800 seconds, the start of that
      // day. An unparsable name maps to 0, which sorts it as the oldest for purging.
      time = Long.parseLong(s) * TABLE_NUM_SECONDS;
    } catch (Exception ignore) {
      // invalid table name
      LogFile.getGlobalLogObj().warning("could not get time from table name: " + tableName);
    }
    return time;
  }

  /**
   * Returns whether history saving is enabled for the parameter.
   * 
   * @param paramHolder the dynamic parameter holder.
   * @return true if history saving is enabled for the parameter.
   */
  public boolean isHistoryEnabled(DynamicParamHolder paramHolder) 
  {
    return historyEnabledFlag;
  }

  /**
   * Returns true if the thread has been interrupted.
   * 
   * @return true if the thread has been interrupted.
   */
  private boolean isInterrupted()
  {
    final Thread thread = this._thread;
    if (thread != null && thread.isInterrupted()) {
      return true;
    }
    return false;
  }

  /* (non-Javadoc)
   * @see com.fendalia.trinetwatch.params.ParamHistory#isStationHistoryAvail(com.fendalia.trinetwatch.params.ParamValues, com.fendalia.trinetwatch.station.Station)
   */
  public boolean isStationHistoryAvail(ParamValues paramValuesObj, Station stationObj)
  {
    boolean available = false;
    final StringBuilder sb = new StringBuilder();
    ParamHistoryDbUtil.appendSelect(sb, "keys", "ROWID");
    ParamHistoryDbUtil.addWhereLikeText(sb, "key",
        "'" + String.valueOf(stationObj.getShortName()).replace("'", "''") + "/" + "%'");
    ParamHistoryDbUtil.addLimitText(sb, 1);
    final String sql = sb.toString();
    sb.setLength(0);
    Statement st = null;
    ResultSet rs = null;
    try {
      st = getConnection(sb, paramValuesObj).createStatement();
      sb.setLength(0);
      this.createKeysTable(st);
      rs = st.executeQuery(sql);
      if (rs.next()) {
        available = true;
      }
    } catch (Exception e) {
      LogFile.getGlobalLogObj().warning("isStationHistoryAvail(" + stationObj + ") failed (" + sql + "): " + e.getMessage());
    } finally {
      closeQuietly(rs);
      closeQuietly(st);
    }
    LogFile.getGlobalLogObj().debug("isStationHistoryAvail(" + stationObj + ") " + available);
    return available;
  }

  /**
   * Loads the table names from the database, synchronized on the table names map.
   * 
   * @param connection the database connection.
   * @throws SQLException if a database error occurs.
   */
  private void loadTableNames(Connection connection) throws SQLException
  {
    synchronized (tableNamesMap) {
      final DatabaseMetaData dbmd = connection.getMetaData();
      ResultSet rs = null;
      try {
        rs = dbmd.getTables(null, null, TABLE_NAMES_PATTERN, TABLE_TYPES);
        while (rs.next()) {
          String tableName = rs.getString("TABLE_NAME");
          tableNamesMap.put(tableName, getTimestamp(tableName));
        }
      } finally {
        closeQuietly(rs);
      }
    }
  }

  /**
   * Purges the tables older than the history length and saves the table name
   * for removal from the database. Synchronized on the table names map.
   * 
   * @param currentTimeMs the current time in milliseconds.
   * @param st the Statement object.
   */
  private void purgeArchive(long currentTimeMs, Statement st)
  {
    if (getHistoryLengthMilliSeconds() <= 0) {
        return;
    }
    if (currentTimeMs < purgeTimeMs) {
      // nothing to purge
      return;
    }
    // A table that failed to drop earlier is no longer in the map, so it is retried here first.
    // While that retry keeps failing, no other tables are purged.
    if (tableNameToRemove != null) {
      // some table(s) failed to be removed, so try remove them now
      if (!removeTable(st)) {
        // try again later
        purgeTimeMs = currentTimeMs + (timeCheckOffsetMs);
        return;
      }
    }
    synchronized (tableNamesMap) {
      purgeTimeMs = 0;
      if (!tableNamesMap.isEmpty()) {
        // find the tables that no longer contain data that is of interest
        final long cutOffTimestamp = (currentTimeMs - getHistoryLengthMilliSeconds() - TABLE_NUM_MS) / 1000l;
        final Iterator<Map.Entry<String, Long>> iter = tableNamesMap.entrySet().iterator();
        // The map is a TreeMap keyed by name, so tables come in string order of their names. This
        // matches day order only while all day numbers have the same digit count, and the break
        // below relies on that order.
        while (iter.hasNext()) {
          final Map.Entry<String, Long> entry = iter.next();
          final long timestamp = entry.getValue();
          final String tableName = entry.getKey();
          if (timestamp > cutOffTimestamp) {
            // not old enough yet, so set next purge for when table can be purged
            purgeTimeMs = (timestamp * 1000l) + getHistoryLengthMilliSeconds()+ TABLE_NUM_MS;
            LogFile.getGlobalLogObj().info("purgeArchive(purgeTimeMs=" + purgeTimeMs + ", tableName=" + tableName + 
                                           ", historyLengthMilliSeconds=" + getHistoryLengthMilliSeconds() + ")");
            break;
          }
          LogFile.getGlobalLogObj().info("purgeArchive(currentTimeMs=" + currentTimeMs + ", tableName=" + tableName +
                                         ", historyLengthMilliSeconds=" + getHistoryLengthMilliSeconds() + ")");
          // The name leaves the map before the DROP runs. If the drop fails, the name is kept in
          // tableNameToRemove so the next purge retries it.
          iter.remove();
          tableNameToRemove = tableName;
          if (!removeTable(st)) {
            // failed to remove table, so next purge at a later time
            purgeTimeMs = currentTimeMs + (timeCheckOffsetMs);
            break;
          }
        }
      }
      // Purges are never checked more often than timeCheckOffsetMs, one hour, from now.
      if (purgeTimeMs < currentTimeMs + (timeCheckOffsetMs)) {
        // try purging again in an hour
        purgeTimeMs = currentTimeMs + (timeCheckOffsetMs);
      }
    }
  }

  /**
   * Removes the table from the database.
   * 
   * @param st the statement.
   * @return true if the table was removed from the database; false otherwise.
   */
  private boolean removeTable(Statement st)
  {
    final String sql = "DROP TABLE IF EXISTS " + tableNameToRemove;
    try {
      execute(st, sql);
      LogFile.getGlobalLogObj().info("removed table (" + tableNameToRemove + ")");
      // remove table name since did not fail
      tableNameToRemove = null;
      return true;
    } catch (SQLException e) {
      LogFile.getGlobalLogObj().warning("remove table failed (" + sql + "): " + e.getMessage());
    }
    return false;
  }

  /**
   * The thread run method.
   */
  public void run()
  {
    Statement st = null;
    String tableName = null;
    try {
      final Thread thread = Thread.currentThread();
      _thread = thread;
      st = connection.createStatement();
      while (!thread.isInterrupted()) {
        // Blocks until an item arrives. Interrupting the thread here ends run() through the
        // InterruptedException handler.
        item = itemQueue.take(); // get item from topic queue
        currentTimeMs = System.currentTimeMillis();
        purgeArchive(currentTimeMs, st);
        // The purge above may have dropped the table the open insert statement targets. The
        // statement is discarded so the table is created again before the next insert.
        if (pst != null && !tableNameExists(tableName) ) {
          closeQuietly(pst);
          pst = null;
        }
        // With no history length, minTimeMs stays at its last value, which is 0 at first, so only
        // the future bound applies.
        if (getHistoryLengthMilliSeconds() > 0) {
          minTimeMs = currentTimeMs - getHistoryLengthMilliSeconds();
        }
        maxTimeMs = currentTimeMs + timeCheckOffsetMs;
        item = getNextValidItem(currentTimeMs, item, minTimeMs, maxTimeMs);
        while (item != null) {
          if (isInterrupted()) {
            break;
          }
          String s = getTableName(item);
          // A prepared insert is bound to one table, so the pending batch must be flushed before
          // switching days. Otherwise the rows would be written to the old table.
          if (pst != null && s != null && !s.equals(tableName)) {
            if (batchCount != 0) {
              batchCount = 0;
              executeBatch(pst);
            }
            // close the prepared statement because switching to a new table
            closeQuietly(pst);
            pst = null;
          }
          // Creating the table and its key index, then registering the name, keeps tableNameExists
          // in step with the database. The next day switch then skips the CREATE.
          if (pst == null) {
            tableName = s;
            if (!tableNameExists(tableName)) {
              ParamHistoryDbUtil.getCreateTableStatement(sb, tableName, ParamHistoryItem.PARAM_NAMES,
                                                         ParamHistoryItem.PARAM_DATA_TYPES);
              sql = sb.toString();
              sb.setLength(0);
              execute(st, sql);
              ParamHistoryDbUtil.getCreateIndexStatement(sb, tableName, tableName + "key",
                                                         "key");
              sql = sb.toString();
              sb.setLength(0);
              execute(st, sql);
              addTableName(tableName); 
            }
            ParamHistoryDbUtil.getInsertPreparedStatementText(sb, tableName, ParamHistoryItem.PARAM_NAMES.length);
            sql = sb.toString();
            sb.setLength(0);
            pst = connection.prepareStatement(sql);
          }
          ParamHistoryDbUtil.setParamValues(pst, item);
          item = null;
          // With batch limit 0 each row is inserted at once and batchCount stays 0. The loop
          // returns to a blocking take for every item.
          if (batchLimit == 0) {
            // do not use batch mode
            execute(pst);
            break;
          }
          pst.addBatch();
          // When the limit is reached, the batch is flushed below before more items are taken, so
          // no batch grows past batchLimit.
          if (++batchCount >= batchLimit) {
            // reached the limit for the number to hold before executing the batch
            break;
          }
          // get next item
          item = getNextValidItem(currentTimeMs, null, minTimeMs, maxTimeMs);
        }
        if (batchCount != 0) {
          batchCount = 0;
          executeBatch(pst);
          // After terminate clears the flag, the statement is closed once the last batch is
          // flushed.
          if (!historyEnabledFlag) {
            closeQuietly(pst);
            pst = null;
          } else {
            pst.clearBatch();
          }
        }
      }
    } catch (InterruptedException e) {
      LogFile.getGlobalLogObj().debug("history saving interrupted");
    } catch (Exception e) {
      LogFile.getGlobalLogObj().warning("history saving exception: " + UtilFns.getStackTraceString(e));
    } finally {
      closeQuietly(st);
      closeQuietly(pst);
    }
  }

  /**
   * Saves the parameter items and purges old tables.
   * 
   * @param st the statement.
   * @throws SQLException if a database error occurs.
   */
  private void saveItems(Statement st) throws SQLException
  {
    currentTimeMs = System.currentTimeMillis();
    if (item != null) {
      String s = getTableName(item);
      // A new day table needs a new prepared insert, so the pending rows go to the old table
      // first.
      if (pst != null && s != null && !s.equals(saveTableName)) {
        if (batchCount != 0) {
          batchCount = 0;
          executeBatch(pst);
        }
        // close the prepared statement because switching to a new table
        closeQuietly(pst);
        pst = null;
        // Switching to a new day table is the point where older days may have expired.
        purgeArchive(currentTimeMs, st);
      }
      if (pst == null) {
        saveTableName = s;
        if (!tableNameExists(saveTableName)) {
          ParamHistoryDbUtil.getCreateTableStatement(sb, saveTableName, ParamHistoryItem.PARAM_NAMES,
              ParamHistoryItem.PARAM_DATA_TYPES);
          sql = sb.toString();
          sb.setLength(0);
          execute(st, sql);
          ParamHistoryDbUtil.getCreateIndexStatement(sb, saveTableName, saveTableName + "key",
              "key");
          sql = sb.toString();
          sb.setLength(0);
          execute(st, sql);
          addTableName(saveTableName); 
        }
        ParamHistoryDbUtil.getInsertPreparedStatementText(sb, saveTableName, ParamHistoryItem.PARAM_NAMES.length);
        sql = sb.toString();
        sb.setLength(0);
        pst = connection.prepareStatement(sql);
      }
      ParamHistoryDbUtil.setParamValues(pst, item);
      item = null;
      if (batchLimit == 0) {
        // do not use batch mode
        execute(pst);
        return;
      }
      pst.addBatch();
      // Below the limit, rows stay batched until a later add or terminate flushes them.
      if (++batchCount < batchLimit) {
        // hold on executing the batch for now
        return;
      }
    }
    if (batchCount != 0) {
      batchCount = 0;
      executeBatch(pst);
      if (!historyEnabledFlag) {
        closeQuietly(pst);
        pst = null;
      } else {
        pst.clearBatch();
        // Each flush is also a chance to purge. purgeArchive returns at once until purgeTimeMs is
        // reached.
        purgeArchive(currentTimeMs, st);
      }
    }
  }

  @Override
  public void setupArchiveManager(DynamicParamHolder paramHolder, long timeLastReceived)
  {
    // nothing to do
  }

  /*
   * The forms of ParamHistory without a holder: the server's parameter holders keep their
   * own ParamHistoryTable, and this one history serves all holders, so there is no archive
   * manager and no history of a single holder to return here.
   */
  public void add(DynamicParamHolder paramHolder, Station stationObj, DynamicParameter dParameter,
                  long timeLastChanged, long timeLastReceived, long minTime)
  {
    add(paramHolder, dParameter.getData(), timeLastReceived);
  }

  public ArchivableData setupArchiveManager(DynamicParamHolder paramHolder, Station stationObj,
                                            DynamicParameter dParameter, long timeLastReceived)
  {
    return null;
  }

  public Vector getHistoryVector(long startTime, long endTime)
  {
    return null;
  }

  public ValueTimeBlock getNewestHistoryItem()
  {
    return null;
  }

  public boolean isHistoryEnabled()
  {
    return historyEnabledFlag;
  }

  public void closeHistory()
  {
  }

  /* (non-Javadoc)
   * @see com.fendalia.trinetwatch.params.ParamHistory#start(com.fendalia.trinetwatch.params.DynamicParamHolder)
   */
  public synchronized void start(DynamicParamHolder paramHolder) 
  {
    // Later calls only register the parameter's key. Configuration, connection and thread setup
    // happen once.
    if (started) {
      // possibly more than one parameter trying to start this
      if (paramHolder != null) {
        try {
          getKey(paramHolder, true); // add or get key
        } catch (Exception e) {
          LogFile.getGlobalLogObj().warning("start - could not get key( " + paramHolder + "): " + e.getMessage());
        }
      }
      return;
    }
    Statement st = null;
    ParamValues paramValues = null;
    if (paramHolder != null) {
      paramValues = paramHolder.getParamValues();
      // The queue is turned off only when both the parameter values and
      // PARAMHISTORYSQLITE_ITEMQUEUEENABLED say so.
      if (!paramValues.isArchiveItemQueueEnabled()) {
        if (!itemQueueEnabledFlag) {
          archiveItemQueueEnabled = false;
        } else {
          LogFile.getGlobalLogObj().info("ParmHistorySQLite item queue enabled");
        }
      }
      // Taken from the first parameter that starts history. Later holders do not change it.
      historyLengthMilliSeconds = paramValues.getHistoryLengthSeconds() * 1000l;
    }
    try {
      // create connection to db
      final StringBuilder sb = new StringBuilder();
      Connection connection = getConnection(sb, paramValues);
      sb.setLength(0);
      st = connection.createStatement();
      createKeysTable(st);
      loadTableNames(connection);
      // Old day tables are dropped at startup, before any item is written.
      purgeArchive(System.currentTimeMillis(), st);
      // The connection field is set before the thread starts, because run() uses it at once.
      this.connection = connection;
      started = true;
      if (paramHolder != null) {
        try {
          getKey(paramHolder, true);
        } catch (Exception e) {
          LogFile.getGlobalLogObj().warning("start - could not get key( " + paramHolder + "): " + e.getMessage());
        }
      }
      if (archiveItemQueueEnabled) {
        // The thread is started only in queue mode. Without it, _thread stays null and
        // isInterrupted is always false.
        new Thread(null, this, "ParmHistorySQLite").start();
      }
    } catch (Exception e) {
      LogFile.getGlobalLogObj().warning("Could not create database connection: " + e.getMessage());
      LogFile.getGlobalLogObj().warning(UtilFns.getStackTraceString(e));
    } finally {
      closeQuietly(st);
    }
  }

  /**
   * @param tableName the name of the table.
   * @return true if the table name is known.
   */
  private boolean tableNameExists(String tableName) 
  {
    synchronized (tableNamesMap) {
      return tableNamesMap.containsKey(tableName);
    }
  }

  /* (non-Javadoc)
   * @see com.fendalia.trinetwatch.params.ParamHistory#terminate(int)
   */
  public synchronized void terminate(int maxTerminateDelaySeconds)
  {
    historyEnabledFlag = false;
    if (!archiveItemQueueEnabled) {
      try {
        if (saveSt == null) {
          saveSt = connection.createStatement();
        }
        // In direct mode, saveItems with no current item only flushes the pending batch.
        saveItems(saveSt);
        LogFile.getGlobalLogObj().info("ParmHistorySQLite all items saved");
      } catch (SQLException e) {
        LogFile.getGlobalLogObj().warning("Error saving items to history: " + e.getMessage());
      }
    }
    if (saveSt != null) {
      closeQuietly(saveSt);
      saveSt = null;
    }
    final Thread thread = this._thread;
    if (thread == null) {
      return;
    } 
    boolean empty = false;
    long time = 0;
    // The queue is checked once a second for up to maxTerminateDelaySeconds. Once it is empty the
    // loop finishes without sleeping. With 0 or less the queue is never checked and is reported as
    // not empty.
    for (int i = 0; i < maxTerminateDelaySeconds; i++) {
      if (!(empty = itemQueue.isEmpty())) {
        if (time == 0) {
          time = System.currentTimeMillis();
        }
        try {
          Thread.sleep(1000);
        } catch (InterruptedException e) {
          break;
        }
      }
    }
    if (time != 0) {
      // The number of seconds spent waiting for the queue to drain, or 0 if it was empty on the
      // first check.
      time = (System.currentTimeMillis() - time) / 1000l;
    }
    if (!empty) {
      LogFile.getGlobalLogObj().warning("ParmHistorySQLite item queue is not empty (" + time + ")");
    } else {
      LogFile.getGlobalLogObj().info("ParmHistorySQLite item queue is empty (" + time + ")");
    }
    // The thread is interrupted whether or not the queue drained. Items still queued are not
    // written.
    thread.interrupt();
  }
}
