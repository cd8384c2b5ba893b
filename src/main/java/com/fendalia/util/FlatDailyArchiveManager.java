/*
 * Stores ArchivableData items as text lines in one file per UTC day, and reads them back by time
 * range or as the newest item. archiveItem either calls writeItems at once, or queues the item and
 * registers its manager with one static daemon worker. The worker and the read and close methods
 * all drain the queue through writeQueuedItems while holding the manager's monitor. writeItems
 * keeps one writer on the current day's file, and after each batch checkPurge may delete whole
 * days past the purge age. Two locks split the work: the manager monitor guards file state, and
 * queuedItemsList guards the queue, so producers never wait on disk writes.
 */
package com.fendalia.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Vector;

/**
 * Archive of {@link ArchivableData} items kept as flat text files, one
 * file per day (GMT) under a root directory. Each file is named as the
 * given file name with the date inserted before its extension, e.g.
 * "params.txt" gives "params20260115.txt" (yyyyMMdd, so name order is date
 * order). Each item is one line ({@link ArchivableData#toArchivedForm()}),
 * put in the file of the item's own day; items are read back through the
 * item class's (String) constructor.
 * <p>
 * When the item queue is enabled, items are written by a worker thread
 * shared by all managers; {@link #terminateWorkerThreads()} writes what is
 * queued and stops it. Files whose day ended more than the purge age ago
 * are deleted when items are written: when the archive poll time has
 * passed since the last check, or (poll time 0) whenever items go to a
 * different file than at the last check.
 */
public class FlatDailyArchiveManager
{
  /** Guards the worker fields. */
  private static final Object workerLockObj = new Object();
  /** Managers with queued items, in the order they queued them. */
  private static final LinkedHashSet<FlatDailyArchiveManager> pendingManagersSet =
                                                            new LinkedHashSet<>();
  /**
   * The one shared worker, or null when none runs; the worker clears it on exit, so the next
   * queued item starts a new one.
   */
  private static Thread workerThreadObj = null;
  /**
   * The worker exits only when this is set and no manager is pending, then resets it.
   */
  private static boolean workerTerminateFlag = false;

  /**
   * Used by readFileItems to build one item per line.
   */
  private final Constructor<?> itemConstructor;
  private final File rootDirObj;
  private final String fileNamePrefix;
  private final String fileNameSuffix;
  /**
   * When true, checkPurge leaves out the last file in name order, which is the newest day.
   */
  private boolean dontPurgeLastFileFlag = false;
  private boolean leaveOutputStreamsOpenFlag = false;
  private boolean archiveItemQueueEnabled = false;
  private long archivePollTimeMs = 0;
  /**
   * Zero or less turns purging off.
   */
  private long archivePurgeAgeMs = 0;
  /** Items waiting for the worker (guarded by itself). */
  private final List<ArchivableData> queuedItemsList = new ArrayList<>();
  /** Output stream left open, and its file name. */
  private Writer openWriterObj = null;
  /**
   * Null whenever openWriterObj is null, which makes writeItems open a new writer for the next
   * item.
   */
  private String openFileName = null;
  /**
   * The time drives the poll-time rule and the file name drives the poll-time-0 rule in
   * checkPurge.
   */
  private long lastPurgeCheckTimeMs = 0;
  private String lastPurgeCheckFileName = null;

  /**
   * Creates an archive manager.
   * @param itemClass the class of the archived items; it must have a
   * public (String) constructor that reads an archive line.
   * @param rootDirName the directory for the archive files.
   * @param fileName the base file name, e.g. "params.txt".
   * @throws IllegalArgumentException if itemClass has no (String)
   * constructor.
   */
  public FlatDailyArchiveManager(Class<?> itemClass, String rootDirName, String fileName)
  {
    try
    {
      // Resolved once here, so a missing constructor fails at creation rather than at the first
      // read.
      itemConstructor = itemClass.getConstructor(String.class);
    }
    catch(NoSuchMethodException ex)
    {
      throw new IllegalArgumentException("Archive item class " + itemClass.getName() +
                                               " has no (String) constructor");
    }
    rootDirObj = new File(rootDirName);
    // Splits at the last dot: "a.b.txt" gives prefix "a.b" and suffix ".txt". Without a dot, the
    // whole name is the prefix and the date goes at the end.
    final int pos = fileName.lastIndexOf('.');
    fileNamePrefix = (pos >= 0) ? fileName.substring(0, pos) : fileName;
    fileNameSuffix = (pos >= 0) ? fileName.substring(pos) : "";
  }

  /**
   * Sets whether the newest archive file is kept when purging, whatever
   * its age.
   * @param flagVal true to keep the newest file.
   */
  public synchronized void setDontPurgeLastFileFlag(boolean flagVal)
  {
    dontPurgeLastFileFlag = flagVal;
  }

  /**
   * Sets whether the output file stays open between writes.
   * @param flagVal true to leave it open (until the day changes or the
   * archive is closed); false to close it after each write.
   */
  public synchronized void setLeaveOutputStreamsOpenFlag(boolean flagVal)
  {
    leaveOutputStreamsOpenFlag = flagVal;
  }

  /**
   * Sets the time between checks for files to purge.
   * @param timeMs the time in milliseconds; 0 checks whenever items go to
   * another file than at the last check.
   */
  public synchronized void setArchivePollTime(long timeMs)
  {
    archivePollTimeMs = timeMs;
  }

  /**
   * Sets whether items are queued to the shared worker thread (true) or
   * written at once by {@link #archiveItem(ArchivableData)} (false).
   * @param flagVal true to queue items.
   */
  public synchronized void setArchiveItemQueueEnabled(boolean flagVal)
  {
    archiveItemQueueEnabled = flagVal;
  }

  /**
   * Sets the age after which archive files are deleted.
   * @param ageMs the age in milliseconds (0 = keep all files).
   */
  public synchronized void setArchivePurgeAge(long ageMs)
  {
    archivePurgeAgeMs = ageMs;
  }

  /**
   * Archives the given item: queues it for the worker thread, or writes it
   * at once when the queue is disabled.
   * @param item the item to archive.
   * @throws IOException if the item is written at once and that fails.
   */
  public void archiveItem(ArchivableData item) throws IOException
  {
    synchronized(this)
    {
      // The direct path writes under this manager's lock, so the caller gets any IOException. The
      // lock is released before queueing.
      if(!archiveItemQueueEnabled)
      {
        writeItems(List.of(item));
        return;
      }
    }
    // Only the queue lock is taken, so items can be added while the worker is writing this
    // manager's earlier items.
    synchronized(queuedItemsList)
    {
      queuedItemsList.add(item);
    }
    synchronized(workerLockObj)
    {
      // The set holds one entry per manager however many items it queued, and the worker takes
      // managers in first-queued order.
      pendingManagersSet.add(this);
      if(workerThreadObj == null)
      {
        workerThreadObj = new Thread(FlatDailyArchiveManager::runWorker,
                                        "FlatDailyArchiveManagerWorker");
        // Because the thread is a daemon, it does not keep the JVM alive; queued items are written
        // before exit only if terminateWorkerThreads or closeArchive runs.
        workerThreadObj.setDaemon(true);
        workerThreadObj.start();
      }
      workerLockObj.notifyAll();
    }
  }

  /**
   * Returns the archived items whose times are within the given range, in
   * time order. Queued items are written first.
   * @param startDate the earliest time (inclusive), or null for no limit.
   * @param endDate the latest time (inclusive), or null for no limit.
   * @return a Vector of items (empty if none).
   */
  public Vector<ArchivableData> getArchivedItemsVector(Date startDate, Date endDate)
  {
    final Vector<ArchivableData> retVec = new Vector<>();
    synchronized(this)
    {
      // Flushes the queue first so the scan sees every item archived so far; the held lock keeps
      // the worker from writing during the scan.
      writeQueuedItems();
      // Null bounds become the extreme long values, so the comparisons below need no null checks.
      final long startMs = (startDate != null) ? startDate.getTime() : Long.MIN_VALUE;
      final long endMs = (endDate != null) ? endDate.getTime() : Long.MAX_VALUE;
      for(File fileObj : getArchiveFiles())
      {
        final long dayStartMs = getFileDay(fileObj.getName()).atStartOfDay(
                                   ZoneOffset.UTC).toInstant().toEpochMilli();
        // A day file covers [dayStartMs, dayStartMs + 86400000). It is skipped when startMs is at
        // or past that end, or when endMs is before that start.
        if(dayStartMs + 86400000L <= startMs || dayStartMs > endMs)
          continue;        //no item of this day is in range
        for(ArchivableData item : readFileItems(fileObj))
        {
          // Timestamps are in seconds (getFileName reads them with ofEpochSecond), so they are
          // scaled to milliseconds before the inclusive comparison.
          if(item.timestamp * 1000 >= startMs && item.timestamp * 1000 <= endMs)
            retVec.add(item);
        }
      }
    }
    // Sorted outside the lock; the sort is stable, so equal timestamps keep file and line order.
    retVec.sort(Comparator.comparingLong(item -> item.timestamp));
    return retVec;
  }

  /**
   * Returns the newest item (latest time) in the newest archive file that
   * holds items. Queued items are written first.
   * @return the item, or null if the archive is empty.
   */
  public synchronized ArchivableData getNewestItemInEntireArchive()
  {
    writeQueuedItems();
    final File[] filesArr = getArchiveFiles();
    // Walks files newest first and stops at the first that yields any item, so an empty or
    // unreadable newest file falls back to the previous day.
    for(int i = filesArr.length - 1; i >= 0; --i)
    {
      ArchivableData newestItem = null;
      for(ArchivableData item : readFileItems(filesArr[i]))
      {
        // Using >= makes the last of several items with the same timestamp win.
        if(newestItem == null || item.timestamp >= newestItem.timestamp)
          newestItem = item;
      }
      if(newestItem != null)
        return newestItem;
    }
    return null;
  }

  /**
   * Writes any queued items and closes the open output file.
   */
  public synchronized void closeArchive()
  {
    writeQueuedItems();
    closeOpenWriter();
  }

  /**
   * Writes all queued items of all managers and stops the shared worker
   * thread (a later queued item starts a new one).
   */
  public static void terminateWorkerThreads()
  {
    final Thread threadObj;
    synchronized(workerLockObj)
    {
      // Returns when no worker is running.
      if((threadObj=workerThreadObj) == null)
        return;
      workerTerminateFlag = true;
      workerLockObj.notifyAll();
    }
    try
    {
      // Joins outside workerLockObj, because the worker needs that lock to pick managers and to
      // exit; it drains every pending manager before ending.
      threadObj.join();
    }
    catch(InterruptedException ex)
    {
      // Restores the interrupt status for the caller; the worker may still be running at that
      // point.
      Thread.currentThread().interrupt();
    }
  }

  /**
   * Worker loop: writes the items of managers with queued items until
   * terminated and nothing is queued.
   */
  private static void runWorker()
  {
    while(true)
    {
      final FlatDailyArchiveManager mgrObj;
      synchronized(workerLockObj)
      {
        // The loop guards against spurious wakeups; an interrupt counts as a terminate request.
        while(pendingManagersSet.isEmpty() && !workerTerminateFlag)
        {
          try
          {
            workerLockObj.wait();
          }
          catch(InterruptedException ex)
          {
            workerTerminateFlag = true;
          }
        }
        // The set is empty here only when terminating. Clearing the fields under the lock lets the
        // next archiveItem start a fresh worker.
        if(pendingManagersSet.isEmpty())
        {  //terminated and nothing left
          workerThreadObj = null;
          workerTerminateFlag = false;
          return;
        }
        // Removes the manager before writing, so items queued during the write re-add it and are
        // picked up on a later pass.
        final Iterator<FlatDailyArchiveManager> iterObj = pendingManagersSet.iterator();
        mgrObj = iterObj.next();
        iterObj.remove();
      }
      // The manager lock is taken after workerLockObj is released, so archiveItem callers never
      // wait for this write.
      synchronized(mgrObj)
      {
        mgrObj.writeQueuedItems();
      }
    }
  }

  /**
   * Writes the queued items of this manager; errors are logged. Called
   * while synchronized on this manager.
   */
  private void writeQueuedItems()
  {
    final List<ArchivableData> itemsList;
    synchronized(queuedItemsList)
    {
      // Copies and clears under the queue lock, then writes outside it.
      if(queuedItemsList.isEmpty())
        return;
      itemsList = new ArrayList<>(queuedItemsList);
      queuedItemsList.clear();
    }
    try
    {
      writeItems(itemsList);
    }
    catch(IOException ex)
    {
      // The copied batch is not requeued after a failure.
      LogFile.getGlobalLogObj().warning("Error writing to archive \"" +
                                                     rootDirObj + "\":  " + ex);
    }
  }

  /**
   * Writes the given items, each to the file of its day, then checks for
   * files to purge. Called while synchronized on this manager.
   */
  private void writeItems(List<ArchivableData> itemsList) throws IOException
  {
    String fileName = null;
    try
    {
      for(ArchivableData item : itemsList)
      {
        // Each item picks its file from its own timestamp, so a batch spanning UTC midnight
        // switches files partway through the loop.
        fileName = getFileName(item.timestamp);
        // The writer is reused while consecutive items share a day; otherwise the old one is
        // closed and the new day file is opened for append.
        if(!fileName.equals(openFileName))
        {
          closeOpenWriter();
          rootDirObj.mkdirs();
          openWriterObj = new BufferedWriter(new OutputStreamWriter(
                 new FileOutputStream(new File(rootDirObj, fileName), true),
                                                   StandardCharsets.UTF_8));
          openFileName = fileName;
        }
        openWriterObj.write(item.toArchivedForm());
        openWriterObj.write('\n');
      }
    }
    finally
    {
      // In finally, so even after a failed write the writer is flushed for reuse or closed,
      // according to the flag. An exception skips the purge check below.
      if(leaveOutputStreamsOpenFlag && openWriterObj != null)
        openWriterObj.flush();
      else
        closeOpenWriter();
    }
    // fileName is the last item's file; it is null only for an empty list.
    if(fileName != null)
      checkPurge(fileName);
  }

  /**
   * Purges old files if a check is due.
   * @param fileName the file just written.
   */
  private void checkPurge(String fileName)
  {
    if(archivePurgeAgeMs <= 0)
      return;
    final long timeMs = System.currentTimeMillis();
    // With a poll time, a check runs only after that much time has passed since the last check.
    // With poll time 0, a check runs only when the file differs from the last one checked, such as
    // on the first write of a new day.
    if((archivePollTimeMs > 0) ? (timeMs - lastPurgeCheckTimeMs < archivePollTimeMs) :
                                          fileName.equals(lastPurgeCheckFileName))
    {
      return;
    }
    lastPurgeCheckTimeMs = timeMs;
    lastPurgeCheckFileName = fileName;
    final File[] filesArr = getArchiveFiles();
    // With no files and the flag set, count is -1 and the loop does nothing.
    final int count = dontPurgeLastFileFlag ? filesArr.length - 1 : filesArr.length;
    for(int i = 0; i < count; ++i)
    {
      // A file's day ends at the next UTC midnight. With a 7-day purge age, the file is deleted
      // once that end lies more than 7 days before now.
      final long dayEndMs = getFileDay(filesArr[i].getName()).plusDays(1).atStartOfDay(
                                      ZoneOffset.UTC).toInstant().toEpochMilli();
      if(dayEndMs < timeMs - archivePurgeAgeMs)
      {
        // Closes the writer first if it targets the file about to be deleted.
        if(filesArr[i].getName().equals(openFileName))
          closeOpenWriter();
        if(!filesArr[i].delete())
        {
          LogFile.getGlobalLogObj().warning("Unable to delete archive file \"" +
                                                           filesArr[i] + "\"");
        }
      }
    }
  }

  /**
   * Closes the open output file, if any; errors are logged.
   */
  private void closeOpenWriter()
  {
    if(openWriterObj != null)
    {
      try
      {
        openWriterObj.close();
      }
      catch(IOException ex)
      {
        LogFile.getGlobalLogObj().warning("Error closing archive file \"" +
                                                   openFileName + "\":  " + ex);
      }
      // Cleared even when close fails, so the next write opens a fresh writer.
      openWriterObj = null;
      openFileName = null;
    }
  }

  /**
   * Returns the archive file name for the given time in seconds.
   */
  private String getFileName(long timeSecs)
  {
    return fileNamePrefix + LocalDate.ofInstant(Instant.ofEpochSecond(timeSecs),
                ZoneOffset.UTC).format(DateTimeFormatter.BASIC_ISO_DATE) + fileNameSuffix;
  }

  /**
   * Returns the day in an archive file name, or null if the name is not
   * one of this archive's names.
   */
  private LocalDate getFileDay(String name)
  {
    // Requires exactly prefix, eight characters and suffix, so other files in the directory are
    // not taken as this archive's.
    if(!name.startsWith(fileNamePrefix) || !name.endsWith(fileNameSuffix) ||
        name.length() != fileNamePrefix.length() + 8 + fileNameSuffix.length())
    {
      return null;
    }
    try
    {
      // The eight characters must form a real date; non-digits or an impossible month or day give
      // null.
      return LocalDate.parse(name.substring(fileNamePrefix.length(),
                      fileNamePrefix.length() + 8), DateTimeFormatter.BASIC_ISO_DATE);
    }
    catch(DateTimeParseException ex)
    {  //not a valid date
      return null;
    }
  }

  /**
   * Returns this archive's files, oldest first.
   */
  private File[] getArchiveFiles()
  {
    // listFiles returns null for a missing or unreadable directory; that becomes an empty array.
    final File[] filesArr = rootDirObj.listFiles(
                      fileObj -> fileObj.isFile() && getFileDay(fileObj.getName()) != null);
    if(filesArr == null)
      return new File[0];
    // Names share prefix, length and suffix, so name order equals date order.
    Arrays.sort(filesArr, Comparator.comparing(File::getName));
    return filesArr;
  }

  /**
   * Reads the items of an archive file; bad lines and read errors are
   * logged.
   */
  private List<ArchivableData> readFileItems(File fileObj)
  {
    final List<ArchivableData> itemsList = new ArrayList<>();
    try(BufferedReader rdrObj = new BufferedReader(new InputStreamReader(
                            new FileInputStream(fileObj), StandardCharsets.UTF_8)))
    {
      String line;
      while((line=rdrObj.readLine()) != null)
      {
        if(line.isEmpty())
          continue;
        try
        {
          // Any exception from the constructor or the cast skips only that line.
          itemsList.add((ArchivableData)itemConstructor.newInstance(line));
        }
        catch(Exception ex)
        {
          LogFile.getGlobalLogObj().warning("Bad line in archive file \"" +
                                   fileObj + "\" (\"" + line + "\"):  " + ex);
        }
      }
    }
    catch(IOException ex)
    {
      // A read error keeps the items read before it.
      LogFile.getGlobalLogObj().warning("Error reading archive file \"" +
                                                         fileObj + "\":  " + ex);
    }
    return itemsList;
  }
}
