/*
 * Parses a comma-separated address string once with JavaMail's InternetAddress.parse and keeps the
 * resulting array, which MailMessage then places into the From, To, Cc and Bcc fields.
 */
package com.fendalia.mail;

import javax.mail.Address;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/**
 * Class MailAddress holds a parsed list of mail addresses, such as the
 * "a@example.com, b@example.com" list given for the recipients of a message.
 */
public class MailAddress {
    /**
     * The parsed addresses
     */
    private final InternetAddress[] addresses;

    /**
     * Constructs a MailAddress by parsing a comma separated list of addresses.
     *
     * @param   addressList the list of addresses (RFC 822 syntax)
     * @throws  AddressException if the list could not be parsed
     */
    public MailAddress(String addressList) throws AddressException {
        // A parse failure throws AddressException here, so a constructed MailAddress always holds
        // a parsed array.
        addresses = InternetAddress.parse(addressList);
    }

    /**
     * Returns the first address of the list.
     *
     * @return  the first Address
     */
    public Address getAddress() {
        // Only the first element is returned, so any further addresses in the list are ignored
        // here; if the list parsed to no addresses, the index throws
        // ArrayIndexOutOfBoundsException.
        return addresses[0];
    }

    /**
     * Returns all the addresses of the list.
     *
     * @return  the Address array
     */
    public Address[] getAddresses() {
        // The held array itself is returned, not a copy, so a caller that changes its elements
        // changes this object.
        return addresses;
    }
}
