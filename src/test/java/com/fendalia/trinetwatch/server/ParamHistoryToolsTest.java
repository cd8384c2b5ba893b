/*
 * Writes one fixed set of values, VALUES, for three holders, either through DynamicParamHolder
 * into daily files or through a SQLite factory. dailyRecords and sqliteRecords turn both archive
 * forms into the same sorted "key timestamp data" strings so that they can be compared. The copy
 * and listing tools run in their own JVM with the temporary folder as working directory, so
 * relative names such as "history" resolve there. A system property passed to that JVM picks the
 * SQLite factory. The remaining tests call the SQLite history and both factories directly.
 */
package com.fendalia.trinetwatch.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fendalia.trinetwatch.SystemRig;
import com.fendalia.trinetwatch.params.AgentInfo;
import com.fendalia.trinetwatch.params.DynamicParamHolder;
import com.fendalia.trinetwatch.params.ParamHistory;
import com.fendalia.trinetwatch.params.ParamHistoryFactory;
import com.fendalia.trinetwatch.params.ParamHistoryFactoryDefault;
import com.fendalia.trinetwatch.params.ParamValues;
import com.fendalia.trinetwatch.params.sqlite.ParamHistoryFactorySQLite;
import com.fendalia.trinetwatch.params.sqlite.ParamHistorySQLite;
import com.fendalia.trinetwatch.station.GroupTable;
import com.fendalia.trinetwatch.station.Station;
import com.fendalia.util.ArchivableData;
import com.fendalia.util.ValueTimeBlock;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;
import java.util.stream.Stream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The parameter-history tools (ParamHistoryCopy, ParamHistoryTest) on archives written the way the
 * server writes them, through the daily-file and the SQLite history.
 */
public class ParamHistoryToolsTest
{
  /**
   * Each test gets its own root, which is also runJava's working directory.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Passed as a JVM option ahead of the main class; runs without it read and write daily files.
   */
  private static final String SQLITE_FACTORY =
      "-DPARAMHISTORYFACTORY_CLASSNAME=" + ParamHistoryFactorySQLite.class.getName();
  /**
   * Seconds per day, the unit of every timestamp here.
   */
  private static final long DAY = 86400;
  /** 2026-01-10 12:00:00 GMT. */
  private static final long T0 = Instant.parse("2026-01-10T12:00:00Z").getEpochSecond();

  /** Settings of an archive in the given directory that keeps ten years and writes at once. */
  private static ParamValues values(File dir)
  {
    return new ParamValues() {
      public long getHistoryLengthSeconds() { return 3650 * DAY; }
      public String getArchiveDirectoryName() { return dir.getPath(); }
      public boolean getKeepArchiveFilesOpenFlag() { return false; }
      public boolean getArchiveNonVotingParamsFlag() { return true; }
      public long getArchivePollTime() { return 0; }
      public boolean isArchiveItemQueueEnabled() { return false; }
    };
  }

  /** The server's holders for two stations: Performance of each, and an agent's parameter. */
  private static List<DynamicParamHolder> holders(ParamValues pv)
  {
    // sta1 is shared by the Performance holder and the DataLatency holder. The agent's long name
    // becomes the middle of the key, as in "STA1/localhost;CASim/DataLatency".
    final Station sta1 = new Station("STA1", null, null);
    final AgentInfo agent = new AgentInfo("CASim");
    agent.setLongName("localhost;CASim");
    return Arrays.asList(
        new DynamicParamHolder(sta1, pv, "Performance", null, null, null, 0, true),
        new DynamicParamHolder(new Station("STA2", null, null), pv, "Performance", null, null,
                               null, 0, true),
        new DynamicParamHolder(sta1, pv, "DataLatency", null, agent, null, 0));
  }

  /** Values received by the holders above, with their times (two days). */
  private static final Object[][] VALUES = {
    {"Good", T0, "Bad", T0 + 60, "Good", T0 + DAY},
    {"Fair", T0 + 30},
    {100, T0, 50, T0 + DAY}};

  /** Writes the archive as the server does: every value a holder receives goes to its history. */
  private static void writeDaily(File dir)
  {
    final List<DynamicParamHolder> list = holders(values(dir));
    for(int i = 0; i < list.size(); ++i)
    {
      // Steps by two through the value, time pairs.
      for(int j = 0; j < VALUES[i].length; j += 2)
        list.get(i).updateParamValue(VALUES[i][j], (Long)VALUES[i][j + 1]);
      // Closed after each holder so its file is complete before it is read back.
      list.get(i).closeHistory();
    }
  }

  /** Writes the same values through the SQLite factory; returns the open history. */
  private static ParamHistorySQLite writeSQLite(ParamHistoryFactory factory, File dir)
  {
    final List<DynamicParamHolder> list = holders(values(dir));
    // Ends as the history got for the last holder, yet sqliteRangeAndNewest queries it for the
    // other holders as well.
    ParamHistory history = null;
    for(int i = 0; i < list.size(); ++i)
    {
      history = factory.getParamHistory(list.get(i));
      for(int j = 0; j < VALUES[i].length; j += 2)
        history.add(list.get(i), VALUES[i][j], (Long)VALUES[i][j + 1]);
    }
    factory.terminate(0);
    return (ParamHistorySQLite)history;
  }

  /** "key timestamp data" of every record in a tree of daily files, sorted. */
  private static List<String> dailyRecords(File dir) throws Exception
  {
    final List<String> list = new ArrayList<>();
    try(Stream<Path> files = Files.walk(dir.toPath()))
    {
      // The cast lets a for-each run over the stream. The key is the file's directory relative to
      // the root, such as STA1/Performance.
      for(Path p : (Iterable<Path>)files.filter(Files::isRegularFile)::iterator)
      {
        final String key = dir.toPath().relativize(p.getParent()).toString();
        for(String line : Files.readAllLines(p, StandardCharsets.UTF_8))
        {
          // Each line is parsed back into its timestamp and data.
          final ArchivableData item = new ArchivableData(line);
          list.add(key + " " + item.timestamp + " " + item.data);
        }
      }
    }
    // Sorting makes the list independent of walk order here and of table order in sqliteRecords.
    Collections.sort(list);
    return list;
  }

  /** "key timestamp data" of every record in a params.sqlite, sorted. */
  private static List<String> sqliteRecords(File file) throws Exception
  {
    final List<String> list = new ArrayList<>();
    try(Connection conn = DriverManager.getConnection("jdbc:sqlite:" + file);
        Statement st = conn.createStatement())
    {
      final List<String> tables = new ArrayList<>();
      // Every table whose name starts with params holds records; each is joined to keys to recover
      // the key text.
      try(ResultSet rs = conn.getMetaData().getTables(null, null, "params%", null))
      {
        while(rs.next())
          tables.add(rs.getString("TABLE_NAME"));
      }
      for(String table : tables)
      {
        try(ResultSet rs = st.executeQuery("SELECT keys.key, timestamp, data FROM " + table +
                                           " JOIN keys ON keys.ROWID = " + table + ".key"))
        {
          while(rs.next())
            list.add(rs.getString(1) + " " + rs.getLong(2) + " " + rs.getObject(3));
        }
      }
    }
    Collections.sort(list);
    return list;
  }

  /** Runs a program's main class in its own JVM; its output (stdout and stderr). */
  private String runJava(String... args) throws Exception
  {
    // Output and errors are merged into one stream, and relative arguments resolve against the
    // temporary root.
    final Process proc = new ProcessBuilder(SystemRig.javaCommand(args)).directory(tmp.getRoot())
                                              .redirectErrorStream(true).start();
    // Reads all output before waitFor, so the child cannot block on a full pipe.
    final String out = new String(proc.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertEquals(out, 0, proc.waitFor());
    return out;
  }

  /** ParamHistoryCopy to daily files: the copy has the same files with the same records. */
  @Test
  public void copyToDailyFiles() throws Exception
  {
    final File in = tmp.newFolder("history"), out = new File(tmp.getRoot(), "copy");
    writeDaily(in);
    final List<String> records = dailyRecords(in);
    // 3 + 1 + 2 values from VALUES.
    assertEquals(6, records.size());
    assertTrue(records.contains("STA1/localhost;CASim/DataLatency " + (T0 + DAY) + " 50"));
    new ParamHistoryCopy(in, out).run();
    assertEquals(records, dailyRecords(out));
    // The day after T0 gets its own file, holding STA1's Good at T0 + DAY.
    assertTrue(new File(out, "STA1/Performance/params20260111.txt").isFile());
  }

  /** ParamHistoryCopy to SQLite: with the factory property the copy is one params.sqlite of the
   * same records. */
  @Test
  public void copyToSQLite() throws Exception
  {
    final File in = tmp.newFolder("history");
    writeDaily(in);
    runJava(SQLITE_FACTORY, ParamHistoryCopy.class.getName(), "history", "copy");
    // The copy directory must hold params.sqlite and nothing else.
    assertEquals(Arrays.asList("params.sqlite"), Arrays.asList(new File(tmp.getRoot(), "copy").list()));
    assertEquals(dailyRecords(in), sqliteRecords(new File(tmp.getRoot(), "copy/params.sqlite")));
  }

  /** ParamHistoryTest: each station's Performance history, from daily files and from SQLite. */
  @Test
  public void listsPerformanceHistoryPerStation() throws Exception
  {
    writeDaily(tmp.newFolder("history"));
    writeSQLite(new ParamHistoryFactorySQLite(), tmp.newFolder("sqlite"));
    // The second run puts the factory property first so that it is a JVM option. The list mixes ",
    // " and "," separators, and NONE has no history at all.
    for(String[] run : new String[][] {
          {ParamHistoryTest.class.getName(), "history", "STA1, STA2,NONE"},
          {SQLITE_FACTORY, ParamHistoryTest.class.getName(), "sqlite", "STA1, STA2,NONE"}})
    {
      final String out = runJava(run);
      // STA1 has three Performance values and STA2 one, as in VALUES.
      assertTrue(out, out.contains("STA1 Performance: 3 {"));
      assertTrue(out, out.contains("STA2 Performance: 1 {"));
      assertTrue(out, out.contains("NONE Performance: empty history"));
    }
  }

  /** SQLite history: range queries (seconds, inclusive) and the newest item of a holder. */
  @Test
  public void sqliteRangeAndNewest() throws Exception
  {
    final ParamHistorySQLite history =
        writeSQLite(new ParamHistoryFactorySQLite(), tmp.newFolder("sqlite"));
    // New holder objects with the same names as the written ones, pointing at the sqlite
    // directory.
    final List<DynamicParamHolder> list = holders(values(new File(tmp.getRoot(), "sqlite")));
    // From T0 + 60 to T0 + DAY inclusive: Bad at T0 + 60 and Good at T0 + DAY, but not Good at T0.
    final Vector vec = history.getHistoryVector(list.get(0), T0 + 60, T0 + DAY);
    assertEquals(2, vec.size());
    assertEquals("Bad", ((ValueTimeBlock)vec.get(0)).data);
    assertEquals("Good", ((ValueTimeBlock)vec.get(1)).data);
    // With bounds 0 and 0, all three STA1 Performance values come back.
    assertEquals(3, history.getHistoryVector(list.get(0), 0, 0).size());
    final ValueTimeBlock newest = history.getNewestHistoryItem(list.get(2));
    assertEquals(T0 + DAY, newest.timestamp);
    // DataLatency's newest record is 50 at T0 + DAY.
    assertEquals(50, newest.data);
    // STA3 was never written, so it has no newest item.
    assertNull(history.getNewestHistoryItem(new DynamicParamHolder(new Station("STA3", null,
        null), values(tmp.getRoot()), "Performance", null, null, null, 0)));
  }

  /** Both histories answer the station queries alike: which stations have history, and which
   * agent parameters it holds (Performance and Usage Level left out). */
  @Test
  public void bothHistoriesListStationParams() throws Exception
  {
    final File daily = tmp.newFolder("history"), sqlite = tmp.newFolder("sqlite");
    writeDaily(daily);
    final ParamHistoryFactory sqliteFactory = new ParamHistoryFactorySQLite();
    writeSQLite(sqliteFactory, sqlite);
    // Each factory is paired with the directory it wrote: the default one reads daily files.
    final Object[][] cases = {{new ParamHistoryFactoryDefault(), daily}, {sqliteFactory, sqlite}};
    for(Object[] c : cases)
    {
      final ParamHistoryFactory factory = (ParamHistoryFactory)c[0];
      final ParamValues pv = values((File)c[1]);
      assertTrue(factory.isStationHistoryAvail(pv, new Station("STA2", null, null)));
      assertFalse(factory.isStationHistoryAvail(pv, new Station("STA3", null, null)));
      final TreeSet<String> names = new TreeSet<>();
      // STA1 has Performance and DataLatency, and only the agent's DataLatency must be listed.
      for(Object obj : factory.getParamsListForStation(pv, new Station("STA1", null, null),
                                                          new GroupTable()))
      {
        final DynamicParamHolder holder = (DynamicParamHolder)obj;
        names.add(holder.getAgentObj().getLongName() + "/" + holder.getParamName());
      }
      assertEquals(new TreeSet<>(Arrays.asList("localhost;CASim/DataLatency")), names);
    }
  }
}
