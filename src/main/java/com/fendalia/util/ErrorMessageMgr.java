/*
 * Stores one error message that code reporting failure through return values can set and callers
 * read back; each set replaces the earlier text.
 */
package com.fendalia.util;

/**
 * Holds the message of the last error, for classes that report errors
 * through return values.
 */
public class ErrorMessageMgr
{
  private String errorMessageString = null;

  /**
   * Sets the error message.
   * @param str the error message.
   */
  public void setErrorMessageString(String str)
  {
    errorMessageString = str;
  }

  /**
   * @return the last error message, or null if none.
   */
  public String getErrorMessageString()
  {
    return errorMessageString;
  }
}
