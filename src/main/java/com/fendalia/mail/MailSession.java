package com.fendalia.mail;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.MimeMessage;

/**
 * Class MailSession is mail session a wrapper utility for the JavaMail
 * Session class. Instances of this class can be used to minimize the amount of
 * work done compared to using the Session class directly.
 <p>The following Mail session properties will be extracted and used if found:<ul>
 * <li> mail.smtp.host
 * <li> mail.user
 * <li> mail.password
 * </ul>
 * </p>
 */
public class MailSession implements MailConstants {
    /**
     * The session
     */
    private final Session session;

    /**
     * The mail transport object for the session
     */
    private Transport transport = null;

    /**
     * The default from address for the mail messages.
     */
    private MailAddress defaultAddressesFrom = null;

    /**
     * The default value used for the X-Mailer header
     */
    private String defaultMailerName = null;

    /**
     * Constructs a MailSession with a properties file name and a set of overriding
     * properties.
     *
     * @param   propsFile the properties file
     * @param   props overriding Properties
     *
     * @throws  IOException if there was an error read the properties file of if
     * the properties file could not be found.
     */
    public MailSession(File propsFile, Properties props)
                       throws IOException {
        // The file is read inside the this(...) call, so a read failure throws IOException before
        // any session is built.
        this(MailUtilFns.loadProperties(propsFile, props));
    }

    /**
     * Constructs a MailSession with a set of properties.
     * The properties should be set using the JavaMail property organizational
     * naming conventions with names such as:
     * <ul>
     * <li> mail.smtp.host
     * <li> mail.user
     * <li> mail.password
     * </ul>
     *
     * @param   props the properties file
     */
    public MailSession(Properties props) {
        // If mail.user or mail.password is missing, the authenticator is null and the session is
        // built without one.
        this(props, createAuthenticator(props));
    }

    /**
     * Constructs a MailSession with a set of properties, and an Authenticator object
     * @param props the properties file (cannot be null)
     * @param auth the mail session Authenticator (cannot be null)
     */
    public MailSession(Properties props, Authenticator auth) {
        // Session.getInstance builds a new session on each call, so sessions made here share no
        // properties or authenticator.
        this(Session.getInstance(props, auth));
    }

    /**
     * Constructs a MailSession with user name, password, and properties.
     *
     * <ul>
     * <li> mail.smtp.host
     * <li> mail.user
     * <li> mail.password
     * </ul>
     *
     * @param   props the mail properties
     * @param   username the session user name
     * @param   password the session password
     */
    public MailSession(Properties props, String username, String password) {
        this(props, createAuthenticator(username, password));
    }

    /**
     * Wraps a Session instance.
     *
     * @param s the Java mail Session to be used.
     */
    public MailSession(Session s) {
        session = s;
    }


    /**
     * Closes the current Transport object for the session.
     *
     * @throws MessagingException if there is a problem closing the Transport.
     */
    public void close()
        throws MessagingException {
        if (transport != null) {
            // The field is cleared before close() is called, so a second call to this method finds
            // null and does nothing. If close() throws, the transport is still dropped from this
            // object.
            final Transport transportToClose = transport;
            transport = null;  // set this to null so no other threads can
            // close or reference this object.
            transportToClose.close();
        }
    }

    /**
     * Connects an address to get the transport for the message.
     *
     * @param   address the address
     * @return  the connected address transport
     * @throws  MessagingException if there was an error connecting to the
     * address.
     */
    public Transport connect(MailAddress address)
        throws MessagingException {

        // The Transport is kept in the transport field, so close() on this object closes it.
        transport = session.getTransport(address.getAddress());
        transport.connect();
        return transport;
    }

    /**
     * Creates a new MailMessage.
     *
     * @return  the new MailMessage
     * @throws  MessagingException if there was an exception
     * creating the new MailMessage.
     */
    public MailMessage createMailMessage()
                                          throws MessagingException {
        return new MailMessage(createMessage(), this);
    }

    /**
     * Creates a new Message.
     *
     * @return  the new Message
     */
    protected Message createMessage() {
        // Each message is bound to this session, so the session's properties and authenticator
        // apply when it is sent.
        return new MimeMessage(getSession());
    }

    /**
     * Returns the default from address.
     *
     * @return  the default from Address
     */
    public MailAddress getDefaultAddressesFrom() {
        return defaultAddressesFrom;
    }

    /**
     * Returns the default mailer name
     *
     * @return the default mailer name (may be null).
     */
    public String getDefaultMailerName() {
        return defaultMailerName;
    }

    /**
     * Returns the session.
     *
     * @return  the session
     */
    public Session getSession() {
        return session;
    }

    /**
     * Gets the Transport object for the session.
     *
     * @return Transport object for the session, may be null
     */
    public Transport getTransport() {
        return transport;
    }

    /**
     * Sets the mail session debug flag state
     *
     * @param flag the debug flag state
     */
    public void setDebug(boolean flag) {
        // Calls setDebug only when the requested state differs from the current one.
        if (session.getDebug() != flag)
            session.setDebug(flag);
    }

    /**
     * Sets the default from address.
     *
     * @param   a   the from Address
     */
    public void setDefaultAddressesFrom(MailAddress a) {
        defaultAddressesFrom = a;
    }

    /**
     * Sets the default mailer name for this mail session. The mailer name
     * may be used for the X-Mailer header field. The default mailer name
     * may be null.
     *
     * @param  name The name of the default mailer (may be null).
     */
    public void setDefaultMailerName(String name) {
      defaultMailerName = name;
    }

    /**
     * Creates a session authenticator from the session properties.
     * @param props session properties, where properties "mail.user" and
     * "mail.password" are expected to be set.
     * @return Authenticator a default session authenticator, or null if
     * the user name or password is not set.
     */
    public static Authenticator createAuthenticator(Properties props) {
        // Both values are needed. If either is absent, no authenticator is made.
        String username = props.getProperty(MAIL_USER_PROP_KEY);
        String password = props.getProperty(MAIL_PASSWORD_PROP_KEY);
        return (username != null && password != null) ?
            createAuthenticator(username, password) : null;
    }

    /**
     * Creates a session authenticator for the given user name and password.
     * @param username the mail session user name (cannot be null)
     * @param password the mail session password (cannot be null)
     * @return Authenticator a default session authenticator
     */
    public static Authenticator createAuthenticator(final String username,
        final String password) {
        // The authenticator holds the given credentials and returns the same pair every time
        // JavaMail asks for them.
        return new Authenticator () {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(username, password);
            }
        };
    }
}
