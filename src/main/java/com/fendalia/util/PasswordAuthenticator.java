package com.fendalia.util;

import java.net.PasswordAuthentication;

/**
 * Supplies the user name and password for a {@link UrlAuthenticator}.
 */
public interface PasswordAuthenticator
{
  /**
   * Returns the user name and password to use.
   * @return the password authentication, or null if none.
   */
  PasswordAuthentication getPasswordAuthentication();
}
