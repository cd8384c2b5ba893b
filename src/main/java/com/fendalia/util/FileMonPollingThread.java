/*
 * Watches one file from its own thread, waking every poll interval or at once on a force or
 * terminate request, and compares the file's modification time and length with those saved by the
 * last read. A change or forced read re-reads the whole file and hands the bytes to the callback.
 * Read failures are timed, and an error is sent once only after they have lasted the access
 * timeout, followed by a recovery call when the file is readable again. All state is guarded by
 * stateLockObj, and checkReadFileData reads on the caller's thread without calling the callback.
 */
package com.fendalia.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Thread that polls a file for changes (last-modified time and size) and
 * reports them through a {@link FileDataCallBack}:
 * <ul>
 * <li><code>(true, bytes)</code>: the file changed; bytes holds its new
 * contents;</li>
 * <li><code>(false, messageBytes)</code>: the file could not be read for
 * longer than the access timeout; the array holds the error text;</li>
 * <li><code>(true, null)</code>: after a reported error the file is
 * readable again and has not changed.</li>
 * </ul>
 * The callback runs on this thread. The thread is a daemon when the
 * daemon flag is given.
 */
public class FileMonPollingThread extends Thread
{
  /**
   * Returned by {@link #checkReadFileData(boolean)} when the file could
   * not be read; compare by identity.
   */
  public static final byte[] ERROR_ARRAY = new byte[0];

  private final File fileObj;
  private final long pollIntervalMs;
  private final long accessTimeoutMs;
  private final FileDataCallBack callBackObj;
  /** Guards the state below; waited on between polls. */
  private final Object stateLockObj = new Object();
  private byte[] fileDataArr = null;
  /**
   * File.length never returns -1, so the first successful check always counts as a change and
   * reports the file.
   */
  private long lastModifiedTime = -1;
  private long lastFileSize = -1;
  private String errorMessageString = null;
  /** Time the current run of read errors began, or 0 if none. */
  private long firstErrorTimeMs = 0;
  /** True after an error was sent to the callback. */
  private boolean errorReportedFlag = false;
  private boolean forceReadFlag = false;
  private boolean terminateFlag = false;

  /**
   * Creates a file-monitor thread (not started).
   * @param fileName the file to monitor.
   * @param pollIntervalMs the time between checks, in milliseconds.
   * @param accessTimeoutMs how long the file may stay unreadable before an
   * error is sent to the callback, in milliseconds.
   * @param unusedVal not used (the callers pass 0).
   * @param daemonFlag true to make this a daemon thread.
   * @param callBackObj the object that receives the results.
   */
  public FileMonPollingThread(String fileName, int pollIntervalMs,
                              int accessTimeoutMs, int unusedVal,
                              boolean daemonFlag, FileDataCallBack callBackObj)
  {
    // The thread is not started here; setDaemon must come before start, which is why it is called
    // in the constructor.
    super("FileMonPollingThread-" + fileName);
    fileObj = new File(fileName);
    this.pollIntervalMs = pollIntervalMs;
    this.accessTimeoutMs = accessTimeoutMs;
    this.callBackObj = callBackObj;
    setDaemon(daemonFlag);
  }

  /**
   * Returns the file data, reading the file if forced, not yet read, or
   * changed since the last read.
   * @param forceFlag true for a fresh read.
   * @return the file bytes, or ERROR_ARRAY if the file could not be read
   * (see {@link #getErrorMessageString()}).
   */
  public byte[] checkReadFileData(boolean forceFlag)
  {
    synchronized(stateLockObj)
    {
      // The cached array itself is returned, so callers share it with the thread and with later
      // callbacks; forceFlag skips the comparison.
      if(!forceFlag && fileDataArr != null &&
          fileObj.lastModified() == lastModifiedTime &&
                                      fileObj.length() == lastFileSize)
      {
        return fileDataArr;
      }
      try
      {
        readFile();
        return fileDataArr;
      }
      catch(IOException ex)
      {
        // The cached data and saved time and size stay from the last good read, and the polling
        // error timer is not touched.
        errorMessageString = ex.toString();
        return ERROR_ARRAY;
      }
    }
  }

  /**
   * Returns the message for the last read error.
   * @return the error message, or null if none.
   */
  public String getErrorMessageString()
  {
    synchronized(stateLockObj)
    {
      return errorMessageString;
    }
  }

  /**
   * Makes the thread re-read the file on its next pass (at once if it is
   * waiting) and send the data to the callback.
   */
  public void fireForceFileRead()
  {
    synchronized(stateLockObj)
    {
      forceReadFlag = true;
      stateLockObj.notifyAll();
    }
  }

  /**
   * Stops the thread.
   */
  public void terminate()
  {
    synchronized(stateLockObj)
    {
      terminateFlag = true;
      stateLockObj.notifyAll();
    }
  }

  /**
   * Polls the file until terminated.
   */
  public void run()
  {
    while(true)
    {
      synchronized(stateLockObj)
      {
        if(!terminateFlag && !forceReadFlag)
        {
          try
          {
            // Waits at most one poll interval; notifyAll from fireForceFileRead or terminate ends
            // it early, and the flags are checked first so a request made while checkFile ran is
            // not missed.
            stateLockObj.wait(pollIntervalMs);
          }
          catch(InterruptedException ex)
          {
            // An interrupt ends the thread just as terminate does.
            return;
          }
        }
        if(terminateFlag)
          return;
      }
      // Called outside the lock; checkFile takes it again and calls the callback after releasing
      // it, so other threads are not blocked while the callback runs.
      checkFile();
    }
  }

  /**
   * Does one check of the file and calls the callback if needed.
   */
  private void checkFile()
  {
    boolean flagVal = true;
    byte[] cbArr = null;
    boolean callFlag = false;
    synchronized(stateLockObj)
    {
      // The force request is cleared before reading, so a request arriving during this check
      // triggers another pass.
      final boolean forceFlag = forceReadFlag;
      forceReadFlag = false;
      try
      {
        // A missing or unreadable file becomes an IOException, so it goes through the same timed
        // error handling as a failed read.
        if(!fileObj.isFile() || !fileObj.canRead())
          throw new IOException("File \"" + fileObj + "\" not found or not readable");
        final long modTime = fileObj.lastModified();
        final long size = fileObj.length();
        if(forceFlag || modTime != lastModifiedTime || size != lastFileSize)
        {  //file changed
          readFile();
          cbArr = fileDataArr;
          callFlag = true;
        }
        else if(errorReportedFlag)
          callFlag = true;          //readable again without change
        // Any successful check ends the error run, so the timeout counts again from the next
        // failure.
        firstErrorTimeMs = 0;
        errorReportedFlag = false;
      }
      catch(IOException ex)
      {
        errorMessageString = ex.getMessage();
        final long timeMs = System.currentTimeMillis();
        if(firstErrorTimeMs == 0)
          firstErrorTimeMs = timeMs;
        // With a 1000 ms interval and a 5000 ms timeout, a run of failures starting at time t is
        // reported at the first poll at or after t+5000, and only once until a check succeeds; a
        // timeout of 0 reports at the first failure.
        if(!errorReportedFlag && timeMs - firstErrorTimeMs >= accessTimeoutMs)
        {
          errorReportedFlag = true;
          flagVal = false;
          cbArr = errorMessageString.getBytes();
          callFlag = true;
        }
      }
    }
    // When the file is readable again without change, cbArr stays null, giving the (true, null)
    // recovery call.
    if(callFlag && callBackObj != null)
      callBackObj.callBackMethod(flagVal, cbArr);
  }

  /**
   * Reads the whole file and saves its data, time and size.
   */
  private void readFile() throws IOException
  {
    // Time and size are taken before reading, so a change written during the read leaves them
    // different from the next poll's values and triggers another read.
    final long modTime = fileObj.lastModified();
    final long size = fileObj.length();
    try(InputStream inStm = new FileInputStream(fileObj))
    {
      fileDataArr = inStm.readAllBytes();
    }
    lastModifiedTime = modTime;
    lastFileSize = size;
  }

  /**
   * Receives the results of the file monitor.
   */
  public interface FileDataCallBack
  {
    /**
     * Called when the file changed, could not be read, or became readable
     * again.
     * @param flagVal true for data (or "readable again" when byteArr is
     * null); false for an error.
     * @param byteArr the file data, null, or the error message bytes.
     */
    void callBackMethod(boolean flagVal, byte[] byteArr);
  }
}
