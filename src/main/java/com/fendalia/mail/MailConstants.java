package com.fendalia.mail;

/**
 * Interface MailConstants contains constants used by mail session objects.
 *
 */
public interface MailConstants
{

  /**
   * X-Mailer header name constant
   */
  public static final String X_MAILER_HEADER_NAME = "X-Mailer";

  /**
   * Mail property name for property to retrieve the session user
   */
  public static final String MAIL_USER_PROP_KEY = "mail.user";

  /**
   * Mail property name used to retrieve the session password
   */
  public static final String MAIL_PASSWORD_PROP_KEY = "mail.password";
}
