package com.fendalia.trinetwatch.params;

/**
 * <p>ParamValues is an interface defining the list of methods to which a
 * class implementing parameter history methods must respond.  These methods
 * are used by ParamHistory implementations in determining the aspects of
 * their functions.
 */
public interface ParamValues {
    /**
     * Gets the length of parameter history to save, in seconds.
     * @return the length of parameter history to save, in seconds.
     */
    public long getHistoryLengthSeconds();

    /**
     * Gets the name of the root archiving directory.
     * @return the name of the root archiving directory.
     */
    public String getArchiveDirectoryName();

    /**
     * Gets the flag determining whether we should keep the archive files
     * open after an archive item is written.
     * @return true if the archive files should be kept open, or
     * false if they should be closed after each item written.
     */
    public boolean getKeepArchiveFilesOpenFlag();

    /**
     * Gets the "archive all incoming parameters" flag.
     * @return true if all incoming parameters are to be archived,
     * false if only parameters with associated voting tables are
     * to be archived.
     */
    public boolean getArchiveNonVotingParamsFlag();

  /**
   * Gets the time duration for checking for expired archives, in milliseconds.
   * @return the time duration for checking for expired archives, in milliseconds.
   */
  public long getArchivePollTime();

  /**
   * Gets the flag determining whether archive items are queued and written
   * by a separate thread.
   * @return true if archive items are queued, false if they are written
   * as they are added.
   */
  public default boolean isArchiveItemQueueEnabled() {
    return true;
  }
}
