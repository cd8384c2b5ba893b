/*
 * Copies a parameter-history archive into a new directory by re-reading its stored text lines and
 * feeding them through a fresh ParamHistory. run walks the input tree in sorted order, going from
 * station to agent to parameter to data file. The walk methods share the current station, agent,
 * holder and history through instance fields, so each level sets up what the next level reads. A
 * parameter's holder and history are built from its first data line, kept across all of its files,
 * then closed and cleared. Every loop checks isTerminated, which passes only while run is
 * executing on a thread that has not been interrupted.
 */
package com.fendalia.trinetwatch.server;

import com.fendalia.trinetwatch.params.AgentInfo;
import com.fendalia.trinetwatch.params.DynamicParamHolder;
import com.fendalia.trinetwatch.params.ParamHistory;
import com.fendalia.trinetwatch.params.ParamHistoryFactory;
import com.fendalia.trinetwatch.params.ParamHistoryUtils;
import com.fendalia.trinetwatch.params.ParamValues;
import com.fendalia.trinetwatch.station.Station;
import com.fendalia.util.ArchivableData;
import com.fendalia.util.LogFile;
import com.fendalia.util.UtilFns;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;

public class ParamHistoryCopy implements Runnable {
  private AgentInfo agentObj;
  private final File archiveDirectoryInput;

  public static void displayUsage(PrintStream ps) {
    ps.println("Usage:\njava -cp isti.snwserver.jar " + ParamHistoryCopy.class.getName()
        + " archiveInputDir archiveOutputDir\n\nWhere:\n"
        + "archiveInputDir is the existing archive input directory (history)\n"
        + "archiveOutputDir is the new archive output directory to create (history_copy)\n"
        + "\nNOTE: The existing archive should not be modified while running this program,\n"
        + "therefore the SNW server should not be running at the same time as this program.");
  }

  public static void main(String[] args) {
    // Exactly two arguments are required; any other count prints usage to stdout and returns
    // without an error status.
    if (args.length != 2) {
      displayUsage(System.out);
      return;
    }

    final File archiveDirectoryInput = new File(args[0]);
    final File archiveDirectoryOutput = new File(args[1]);

    if (archiveDirectoryOutput.exists()) {
      // File.delete removes only a file or an empty directory, so an existing non-empty output
      // directory stops the program with status 1; an empty one is removed here and recreated by
      // the constructor.
      if (!archiveDirectoryOutput.delete()) {
        System.err.println("Archive output directory must not exist or must be empty ("
            + archiveDirectoryOutput + ")");
        System.exit(1);
        return;
      }
    }

    try {
      final ParamHistoryCopy archiveCopy = new ParamHistoryCopy(archiveDirectoryInput,
          archiveDirectoryOutput);
      archiveCopy.run();
    } catch (IllegalArgumentException e) {
      System.err.println(e.getMessage() + "\n");
      displayUsage(System.err);
      System.exit(1);
    } catch (Exception e) {
      e.printStackTrace();
      System.exit(2);
    }
  }

  private final LogFile log = LogFile.getGlobalLogObj();
  private ParamHistory paramHistory;
  private final ParamHistoryFactory paramHistoryFactory;
  private DynamicParamHolder paramHolder;
  private final ParamValues paramValues;
  private Station stationObj;
  private Thread thread;

  public ParamHistoryCopy(File archiveDirectoryInput, final File archiveDirectoryOutput) {
    this.archiveDirectoryInput = archiveDirectoryInput;
    if (!archiveDirectoryInput.isDirectory()) {
      throw new IllegalArgumentException("Cannot find archive input directory ("
          + archiveDirectoryInput + ")");
    }
    // A missing output directory is created along with its parents; if mkdirs fails, the copy is
    // refused before anything is written.
    if (!archiveDirectoryOutput.isDirectory()) {
      if (!archiveDirectoryOutput.mkdirs()) {
        throw new IllegalArgumentException("Cannot create archive output directory ("
            + archiveDirectoryOutput + ")");
      }
    }

    try {
      // Canonical paths resolve relative names and links, so "history" and "./history" are
      // recognised as the same directory and the archive is never copied onto itself.
      final String inputCanonical = archiveDirectoryInput.getCanonicalPath();
      if (inputCanonical.equals(archiveDirectoryOutput.getCanonicalPath())) {
        throw new IllegalArgumentException(
            "archiveInputDir may not be the same as archiveOutputDir ("
                + inputCanonical + ")");
      }
    } catch (IOException e) {
      throw new IllegalArgumentException(
          "Cannot determine if archive directories are the same (" + archiveDirectoryInput
              + ", " + archiveDirectoryOutput + "):\n" + e.getMessage());
    }

    paramHistoryFactory = ParamHistoryUtils.getParamHistoryFactory();
    // These settings are handed to every DynamicParamHolder; the archive directory they report is
    // the output directory, not the input.
    paramValues = new ParamValues() {

      @Override
      public String getArchiveDirectoryName() {
        return archiveDirectoryOutput.getPath();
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

  private boolean isTerminated() {
    // The field is read once into a local so that the null check and the interrupt check see the
    // same thread even if run clears the field in between. The field is null before run starts and
    // after it ends, so every walk loop stops at once.
    final Thread thread = this.thread;
    if (thread == null || thread.isInterrupted()) {
      return true;
    }
    return false;
  }

  private void processAgent(File agent) {
    final String[] params = agent.list();
    if (params == null || params.length == 0) {
      log.info("No files found in archive agent directory (" + agent + ")");
      return;
    }
    // Sorting makes the processing order independent of the order in which the file system lists
    // entries.
    Arrays.sort(params);

    // Set once per agent directory, so every holder built for this agent's parameters carries its
    // agent info.
    agentObj = ParamHistoryUtils.getAgentInfo(agent.getName());

    boolean processedFlag = false;
    for (String parameter : params) {
      if (isTerminated()) {
        return;
      }

      final File parameterFile = new File(agent, parameter);
      // Only visible subdirectories count as parameters; plain files at this level are skipped.
      if (parameterFile.isDirectory() && !parameterFile.isHidden()) {
        processedFlag = true;
        processParameters(parameter, parameterFile);
      }
    }
    if (!processedFlag) {
      log.info("No files processed in archive agent directory (" + agent + ")");
    }
  }

  private void processParameterFile(String parameterName, File parameterFile) {
    BufferedReader reader = null;
    try {
      reader = new BufferedReader(new FileReader(parameterFile));
      String dataStr;
      while ((dataStr = reader.readLine()) != null) {
        final ArchivableData ad = new ArchivableData(dataStr);

        // create the parameter holder on first use
        if (paramHolder == null) {
          // processParameters clears the holder before each parameter, so it is built from the
          // first line of that parameter's first readable file and then reused for all its later
          // files.
          paramHolder = new DynamicParamHolder(stationObj, paramValues, parameterName,
              ad.data, agentObj, null, 0L);
        }

        // create the parameter history on first use
        if (paramHistory == null) {
          paramHistory = paramHistoryFactory.getParamHistory(paramHolder);
        }

        // append the data to the parameter history
        paramHistory.add(paramHolder, ad.data, ad.timestamp);
      }
    } catch (Exception e) {
      // A bad line or unreadable file ends only this file. The holder and history already built
      // stay in place, so the next file of the same parameter keeps appending to them.
      log.error("Error processing parameter file (" + parameterFile + ")", e);
    } finally {
      UtilFns.closeQuietly(reader);
    }
  }

  private void processParameters(String parameterName, File parameterDir) {
    final String name = UtilFns.fileNameToString(parameterName);
    paramHolder = null;
    paramHistory = null;
    final String[] files = parameterDir.list();
    if (files == null || files.length == 0) {
      log.info("No files found in archive parameter directory (" + parameterDir + ")");
      return;
    }
    Arrays.sort(files);

    boolean processedFlag = false;
    for (String file : files) {
      if (isTerminated()) {
        return;
      }

      final File parameterFile = new File(parameterDir, file);
      if (parameterFile.isDirectory() || parameterFile.isHidden()) {
        continue;
      }

      // Accept files like:
      // params2015119.txt
      if (!file.startsWith("params") || !file.endsWith(".txt")) {
        continue;
      }
      processedFlag = true;
      // Files are handled in sorted name order, so their lines reach the history in that order.
      processParameterFile(name, parameterFile);
    }
    if (!processedFlag) {
      log.info("No files processed in archive parameter directory (" + parameterDir + ")");
    }

    // The history is still null when no accepted file produced a line, in which case there is
    // nothing to close.
    if (paramHistory != null) {
      paramHistory.closeHistory(paramHolder);
    }
    paramHolder = null;
    paramHistory = null;
  }

  private void processStation(File station) {
    final String[] agents = station.list();
    if (agents == null || agents.length == 0) {
      log.info("No files found in archive station directory (" + station + ")");
      return;
    }
    Arrays.sort(agents);

    boolean processedFlag = false;
    for (String agentName : agents) {
      if (isTerminated()) {
        return;
      }

      final File agent = new File(station, agentName);
      if (agent.isDirectory() && !agent.isHidden()) {
        processedFlag = true;
        // A new Station is made for each agent directory, named after the station directory.
        // agentObj is reset so that a previous agent's info is not reused.
        stationObj = new Station(station.getName(), null, null);
        agentObj = null;
        // these directories hold parameters directly rather than agent directories
        if ("Performance".equals(agentName)
            || "Usage Level".equals(agentName)) {
          // The directory name itself serves as the parameter name, and agentObj stays null for
          // these holders.
          processParameters(agentName, agent);
        } else {
          processAgent(agent);
        }
      }
    }
    if (!processedFlag) {
      log.info("No files processed in archive station directory (" + station + ")");
    }
  }

  @Override
  public void run() {
    thread = Thread.currentThread();
    try {

      final String[] stations = archiveDirectoryInput.list();
      if (stations == null || stations.length == 0) {
        log.warning("No files found in archive directory (" + archiveDirectoryInput + ")");
        return;
      }
      Arrays.sort(stations);

      boolean processedFlag = false;
      for (String station : stations) {
        if (isTerminated()) {
          return;
        }

        File directoryStation = new File(archiveDirectoryInput, station);
        if (!directoryStation.isDirectory() || directoryStation.isHidden()) {
          continue;
        }

        processedFlag = true;

        log.debug("Processing station " + station);
        processStation(directoryStation);
      }

      if (processedFlag) {
        log.debug("no more stations");
      } else {
        log.warning("No files processed in archive directory (" + archiveDirectoryInput + ")");
      }

    } catch (Exception e) {
      log.error("Error processing parameters", e);
    } finally {
      log.debug("Terminating parameter history factory...");
      // This runs even after an error or an early return, so the factory is always terminated at
      // the end of run. Clearing thread afterwards makes isTerminated return true from then on.
      paramHistoryFactory.terminate(300);
      thread = null;
    }
    log.debug("Program terminated");
  }
}
