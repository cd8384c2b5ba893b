/*
 * Lets only one process at a time hold a program name, by taking an exclusive lock on a file named
 * after it in the temporary directory. isRunning opens that file and tries the lock without
 * waiting. On success the lock and its channel stay open in fileLockObj until the process ends.
 * Later calls on the same object then answer false without touching the file.
 */
package com.fendalia.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

/**
 * Tells whether another program with the same name is running, using a
 * locked file in the temporary directory ("java.io.tmpdir"). When no
 * other holder exists, this process takes the lock and keeps it until it
 * ends.
 */
public class ProgramSingleton
{
  private final File lockFileObj;
  /** Lock held by this process, or null. */
  private FileLock fileLockObj = null;

  /**
   * Creates the object for the given program name.
   * @param name the program name (characters other than letters, digits,
   * '.', '_' and '-' become '_' in the lock-file name).
   */
  public ProgramSingleton(String name)
  {
    // Unsafe characters are replaced so the name is usable as a file name; for example "my app"
    // gives "my_app.lock".
    lockFileObj = new File(System.getProperty("java.io.tmpdir"),
                        name.replaceAll("[^A-Za-z0-9._-]", "_") + ".lock");
  }

  /**
   * Tells whether another program holds the name. If none does, this
   * process takes the name (and keeps it).
   * @return true if another program holds the name; false if this process
   * holds it (or the lock file cannot be used, which is logged).
   */
  public synchronized boolean isRunning()
  {
    // This object already holds the lock, so this process owns the name.
    if(fileLockObj != null)
      return false;
    try
    {
      final FileChannel channelObj =
                           new RandomAccessFile(lockFileObj, "rw").getChannel();
      try
      {
        // tryLock returns null at once when another process holds the lock, instead of blocking.
        fileLockObj = channelObj.tryLock();
      }
      catch(OverlappingFileLockException ex)
      {  //held by another object in this JVM
        fileLockObj = null;
      }
      if(fileLockObj == null)
      {
        // Only a failed attempt closes the channel; on success it stays open because closing it
        // would release the lock.
        channelObj.close();
        return true;
      }
      return false;
    }
    catch(IOException ex)
    {
      LogFile.getGlobalLogObj().warning("ProgramSingleton:  Unable to use lock file \"" +
                                                      lockFileObj + "\":  " + ex);
      return false;
    }
  }
}
