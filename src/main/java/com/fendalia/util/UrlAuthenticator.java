/*
 * Adapts the JDK Authenticator to a PasswordAuthenticator, so the credentials come from that
 * object each time a URL connection asks for them.
 */
package com.fendalia.util;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Authenticator for URL connections that takes the user name and password
 * from a {@link PasswordAuthenticator}; install it with
 * <code>Authenticator.setDefault</code>.
 */
public class UrlAuthenticator extends Authenticator
{
  private final PasswordAuthenticator passwordAuthObj;

  /**
   * Creates the authenticator.
   * @param passwordAuthObj the source of the user name and password.
   */
  public UrlAuthenticator(PasswordAuthenticator passwordAuthObj)
  {
    this.passwordAuthObj = passwordAuthObj;
  }

  /**
   * Returns the user name and password from the PasswordAuthenticator.
   * @return the password authentication.
   */
  protected PasswordAuthentication getPasswordAuthentication()
  {
    // Called again for each request, so changes in the source are picked up; a null result gives
    // the connection no credentials.
    return passwordAuthObj.getPasswordAuthentication();
  }
}
