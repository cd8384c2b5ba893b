/*
 * Static file helpers: one deletes aged regular files from a single directory level, optionally
 * filtered by a substring of the name. The other two open a name by trying the file system, then
 * the class path, then a URL. readMultiOpenFileToBuffer turns the null result of
 * fileMultiOpenStream into a FileNotFoundException, then reads the whole stream.
 */
package com.fendalia.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * File helper methods.
 */
public class FileUtils
{
  /**
   * Private because the class has only static methods, so it is never instantiated.
   */
  private FileUtils()
  {
  }

  /**
   * Deletes the regular files in the given directory (not in
   * subdirectories) that were last modified more than maxAgeMs ago.
   * @param dirPath the directory.
   * @param maxAgeMs the maximum age, in milliseconds.
   * @param filterText if not null, only files whose names contain this
   * text are deleted.
   * @throws IOException if the directory cannot be read or a file cannot be
   * deleted.
   */
  public static void deleteOldFiles(Path dirPath, long maxAgeMs, String filterText)
      throws IOException
  {
    // Cutoff time: with maxAgeMs 3600000 and a current time of 10,000,000 ms, oldestMs is
    // 6,400,000, and only files modified strictly before it are deleted.
    final long oldestMs = System.currentTimeMillis() - maxAgeMs;
    // The try-with-resources closes the directory stream even when a delete throws; that exception
    // ends the loop, so later files stay in place.
    try(DirectoryStream<Path> streamObj = Files.newDirectoryStream(dirPath))
    {
      for(Path pathObj : streamObj)
      {
        // isRegularFile skips subdirectories, so the walk never descends. The filter is a plain
        // substring match, and a null filter passes every file.
        if(Files.isRegularFile(pathObj) &&
            (filterText == null || pathObj.getFileName().toString().contains(filterText)) &&
            Files.getLastModifiedTime(pathObj).toMillis() < oldestMs)
        {
          Files.delete(pathObj);
        }
      }
    }
  }

  /**
   * Opens the given name as a file, else as a class-path resource, else as
   * a URL.
   * @param name the file name, resource name or URL.
   * @return an input stream, or null if the name cannot be opened.
   */
  public static InputStream fileMultiOpenStream(String name)
  {
    try
    {
      final File fileObj = new File(name);
      // isFile is checked first, so a directory or a missing path falls through to the class path
      // instead of failing.
      if(fileObj.isFile())
        return new FileInputStream(fileObj);
      final InputStream stmObj = FileUtils.class.getClassLoader().getResourceAsStream(name);
      if(stmObj != null)
        return stmObj;
      // A name that is neither a file nor a resource must parse as a URL; MalformedURLException is
      // an IOException, so a bad name yields null just like a failed open.
      return new URL(name).openStream();
    }
    catch(IOException ex)
    {
      return null;
    }
  }

  /**
   * Reads all bytes of the given name, opened as by
   * {@link #fileMultiOpenStream(String)}.
   * @param name the file name, resource name or URL.
   * @return the bytes.
   * @throws IOException if the name cannot be opened or read.
   */
  public static byte[] readMultiOpenFileToBuffer(String name) throws IOException
  {
    final InputStream stmObj = fileMultiOpenStream(name);
    if(stmObj == null)
      throw new FileNotFoundException("Unable to open \"" + name + "\"");
    // Closes the stream after readAllBytes, also when reading fails.
    try(InputStream inObj = stmObj)
    {
      return inObj.readAllBytes();
    }
  }
}
