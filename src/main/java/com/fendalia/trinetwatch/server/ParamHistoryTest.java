/*
 * Reads back the stored history of one parameter for each station named on the command line and
 * logs a one-line summary per station. Before each name, run resets the station, holder and
 * history fields. printHistory then rebuilds them from those fields, sets up the history's archive
 * manager and fetches the history vector for the stored start and end times. The parameter name is
 * set to Performance the first time and then kept for every later station. The history factory is
 * terminated when run finishes, whether or not a station failed.
 */
package com.fendalia.trinetwatch.server;

import com.fendalia.trinetwatch.params.AgentInfo;
import com.fendalia.trinetwatch.params.DynamicParamHolder;
import com.fendalia.trinetwatch.params.ParamHistory;
import com.fendalia.trinetwatch.params.ParamHistoryFactory;
import com.fendalia.trinetwatch.params.ParamHistoryUtils;
import com.fendalia.trinetwatch.params.ParamValues;
import com.fendalia.trinetwatch.station.Station;
import com.fendalia.util.LogFile;

import java.io.File;
import java.io.PrintStream;
import java.util.Vector;

public class ParamHistoryTest implements Runnable {
  private AgentInfo agentObj;
  private Object data;

  public static void displayUsage(PrintStream ps) {
    ps.println("Usage:\njava -cp isti.snwserver.jar " + ParamHistoryTest.class.getName()
        + " archiveDir stationNames\n\nWhere:\n"
        + "archiveDir is the existing archive directory (history)\n"
        + "stationNames is a comma separated list of station names\n"
        + "\nNOTE: The existing archive should not be modified while running this program,\n"
        + "therefore the SNW server should not be running at the same time as this program.");
  }

  public static void main(String[] args) {
    // Exactly two arguments are required; otherwise usage goes to stdout and nothing runs.
    if (args.length != 2) {
      displayUsage(System.out);
      return;
    }

    final File archiveDirectory = new File(args[0]);
    final String stationNames = args[1];

    try {
      final ParamHistoryTest test = new ParamHistoryTest(archiveDirectory, stationNames);
      test.run();
    } catch (IllegalArgumentException e) {
      System.err.println(e.getMessage() + "\n");
      displayUsage(System.err);
      System.exit(1);
    } catch (Exception e) {
      e.printStackTrace();
      System.exit(2);
    }
  }

  private long endTime = 0L;
  private Vector historyVector;
  private final LogFile log = LogFile.getGlobalLogObj();
  private String parameterName;
  private ParamHistory paramHistory;
  private final ParamHistoryFactory paramHistoryFactory;
  private DynamicParamHolder paramHolder;
  private final ParamValues paramValues;
  private final StringBuilder sb = new StringBuilder();
  private long startTime = 0L;
  private String stationName;
  private final String[] stationNames;
  private Station stationObj;

  public ParamHistoryTest(final File archiveDirectory, String stationNames) {
    if (!archiveDirectory.isDirectory()) {
      throw new IllegalArgumentException("Cannot find archive directory ("
          + archiveDirectory + ")");
    }

    // Splits on commas and drops any whitespace around them, so "AB , CD" becomes AB and CD;
    // String.split also discards trailing empty entries.
    this.stationNames = stationNames.split("\\s*,\\s*");

    paramHistoryFactory = ParamHistoryUtils.getParamHistoryFactory();
    // These settings point the holders at the archive being read; apart from the directory, they
    // match the values ParamHistoryCopy uses.
    paramValues = new ParamValues() {

      @Override
      public String getArchiveDirectoryName() {
        return archiveDirectory.getPath();
      }

      @Override
      public long getArchivePollTime() {
        return 0L;
      }

      @Override
      public boolean getArchiveNonVotingParamsFlag() {
        return true;
      }

      @Override
      public boolean getKeepArchiveFilesOpenFlag() {
        return false;
      }

      @Override
      public long getHistoryLengthSeconds() {
        return 0L;
      }

      @Override
      public boolean isArchiveItemQueueEnabled() {
        return false;
      }

    };
  }

  /**
   * The holder and history are created while null, and run() clears them for each station; the
   * parameter name defaults to Performance, and data and agentObj stay null.
   */
  private void printHistory() {
    // create the parameter holder on first use
    if (paramHolder == null) {
      if (stationObj == null) {
        if (stationName == null) {
          stationName = "";
        }
        stationObj = new Station(stationName, null, null);
      }
      if (parameterName == null) {
        parameterName = "Performance";
      }
      paramHolder = new DynamicParamHolder(stationObj, paramValues, parameterName, data,
          agentObj, null, 0L);
    }

    // create the parameter history on first use
    if (paramHistory == null) {
      paramHistory = paramHistoryFactory.getParamHistory(paramHolder);
      // Unlike in the copy tool, the history is tied to the archive here before it is queried.
      paramHistory.setupArchiveManager(paramHolder, 0L);
    }

    // startTime and endTime are never changed from 0 in this class, so every station is queried
    // with the same bounds.
    historyVector = paramHistory.getHistoryVector(paramHolder, startTime, endTime);

    sb.append(stationName);
    sb.append(" ");
    sb.append(parameterName);
    sb.append(": ");
    if (historyVector == null) {
      sb.append("no history");
    } else if (historyVector.isEmpty()) {
      sb.append("empty history");
    } else {
      // Output looks like "AB Performance: 3 {x} {z}". With a single element, first and last are
      // the same object, so only "{x}" is printed.
      Object first = historyVector.firstElement();
      Object last = historyVector.lastElement();
      sb.append(historyVector.size());
      sb.append(" {");
      sb.append(first);
      if (last != first) {
        sb.append("} {");
        sb.append(last);
      }
      sb.append("}");
    }
    log.info(sb.toString());
    // Clearing the builder lets the next station reuse it without carrying over this line.
    sb.setLength(0);
  }

  @Override
  public void run() {
    try {

      for (int i = 0; i < stationNames.length; i++) {
        stationObj = null;
        paramHolder = null;
        paramHistory = null;
        stationName = stationNames[i];
        printHistory();
      }

    } finally {
      // There is no catch, so an exception from printHistory skips the remaining stations, still
      // terminates the factory, and then reaches main.
      paramHistoryFactory.terminate(300);
    }
  }
}
