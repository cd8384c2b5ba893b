package com.fendalia.trinetwatch.common;

/**
 * Class CorbaVersionInfo is used to indicate the version and revision
 * number of the CORBA package used by the current version of the
 * 'trinetwatch' software.
 */
public class CorbaVersionInfo
{
  /** Version/revision string. */
  public static final String REVISION_STR = "ORBacus, Version 3.3.4";
}
