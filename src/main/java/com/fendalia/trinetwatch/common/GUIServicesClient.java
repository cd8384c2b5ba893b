package com.fendalia.trinetwatch.common;

import com.fendalia.trinetwatch.server.gui_services.GUIServices;

/**
 * GUIServicesInitializerBase calls initServerInfo with null to report that it gave up without a
 * connection.
 */
public interface GUIServicesClient
{
    /** Returns the string that represents the acceptor IOR */
    String getAcceptorIORStr();

    /** Returns the maximum number of connection attempts */
    int getMaxConnAttempts();

    /** Returns the base URI string for the Web Services connection */
    String getWebServicesBaseURI();

    /**
     * Initializes the server info.  Sets the adapter and
     * the server name.  Also queries which stations the server
     * provides and sets the lists.
     * @return true if all server info was obtained OK.
     */
    boolean initServerInfo(GUIServices gServices);

    /** Returns true if debug messages should be displayed */
    boolean isShowDebug();
}
