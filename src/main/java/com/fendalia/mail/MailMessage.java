/*
 * Wraps a JavaMail Message so callers can fill it with plain strings and send it. The constructor
 * copies defaults from the MailSession. Each setter then parses its string into a MailAddress
 * where needed and writes it straight into the wrapped message, replacing what was there. send()
 * hands the message to Transport. Every setter must run before send(), because nothing is applied
 * afterwards.
 */
package com.fendalia.mail;

import java.util.Date;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Transport;

/**
 * Class MailMessage wraps a JavaMail Message of a MailSession. The session's
 * default from address and default mailer name (X-Mailer header) are set on
 * the message when it is made; the setters below change the message before it
 * is sent.
 */
public class MailMessage implements MailConstants {
    /**
     * The message
     */
    private final Message message;

    /**
     * Constructs a MailMessage with the session's default from address and
     * default mailer name, where they are set.
     *
     * @param   msg the message
     * @param   ms the mail session that the message belongs to
     * @throws  MessagingException if the from address or mailer name could
     * not be set.
     */
    public MailMessage(Message msg, MailSession ms) throws MessagingException {
        message = msg;
        // Each default is applied only when the session has one; otherwise the message keeps
        // whatever From or X-Mailer value it already had. Only the first address of the session's
        // default list becomes the From address.
        if (ms.getDefaultAddressesFrom() != null)
            message.setFrom(ms.getDefaultAddressesFrom().getAddress());
        if (ms.getDefaultMailerName() != null)
            message.setHeader(X_MAILER_HEADER_NAME, ms.getDefaultMailerName());
    }

    /**
     * Sets the "To" addresses.
     *
     * @param   a the addresses
     * @return  the addresses
     * @throws  MessagingException if the addresses could not be set.
     */
    public MailAddress setAddressesTo(MailAddress a) throws MessagingException {
        // setRecipients replaces any earlier To list rather than adding to it; the Cc and Bcc
        // setters below behave the same way for their fields.
        message.setRecipients(Message.RecipientType.TO, a.getAddresses());
        return a;
    }

    /**
     * Sets the "To" addresses.
     *
     * @param   addressList the list of addresses
     * @return  the parsed addresses
     * @throws  MessagingException if the list could not be parsed or set.
     */
    public MailAddress setAddressesTo(String addressList) throws MessagingException {
        // The AddressException thrown by parsing is a kind of MessagingException, so it passes
        // through this method's throws clause unchanged.
        return setAddressesTo(new MailAddress(addressList));
    }

    /**
     * Sets the "Cc" addresses.
     *
     * @param   addressList the list of addresses
     * @throws  MessagingException if the list could not be parsed or set.
     */
    public void setAddressesCc(String addressList) throws MessagingException {
        message.setRecipients(Message.RecipientType.CC,
                              new MailAddress(addressList).getAddresses());
    }

    /**
     * Sets the "Bcc" addresses.
     *
     * @param   addressList the list of addresses
     * @throws  MessagingException if the list could not be parsed or set.
     */
    public void setAddressesBcc(String addressList) throws MessagingException {
        message.setRecipients(Message.RecipientType.BCC,
                              new MailAddress(addressList).getAddresses());
    }

    /**
     * Sets the "From" address, in place of the session's default.
     *
     * @param   address the address
     * @throws  MessagingException if the address could not be parsed or set.
     */
    public void setAddressesFrom(String address) throws MessagingException {
        message.setFrom(new MailAddress(address).getAddress());
    }

    /**
     * Sets the subject.
     *
     * @param   subject the subject
     * @throws  MessagingException if the subject could not be set.
     */
    public void setSubject(String subject) throws MessagingException {
        message.setSubject(subject);
    }

    /**
     * Sets the sent date to now.
     *
     * @throws  MessagingException if the date could not be set.
     */
    public void setSentDate() throws MessagingException {
        // The date is taken when this method is called, not when send() runs, so call it just
        // before sending if the two times should match.
        message.setSentDate(new Date());
    }

    /**
     * Sets the message text (plain text).
     *
     * @param   text the text
     * @throws  MessagingException if the text could not be set.
     */
    public void setText(String text) throws MessagingException {
        message.setText(text);
    }

    /**
     * Sends the message through the session's transport.
     *
     * @throws  MessagingException if the message could not be sent.
     */
    public void send() throws MessagingException {
        // Transport.send is static: it uses the transport set up in the message's own session and
        // saves the message's changes before sending, so no separate saveChanges call is needed.
        Transport.send(message);
    }
}
