package com.fendalia.trinetwatch.common;

import org.omg.CORBA.UserException;

/**
 * Class EvtChSetupException is thrown when an error occurs while setting
 * up a connection to an event channel.
 */
public class EvtChSetupException extends UserException
{
  /**
   * Creates an exception with the given message.
   * @param reasonStr message string.
   */
  public EvtChSetupException(String reasonStr)
  {
    // The reason becomes the exception's detail message, returned by getMessage.
    super(reasonStr);   //invoke UserException constructor with String
  }
}
