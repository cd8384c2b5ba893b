/*
 * Wraps another GUIServicesClient, forwarding its queries unchanged. It also keeps the last
 * GUIServices object passed to initServerInfo and builds a single GUIServicesInitializer on first
 * request. That initializer is constructed with this wrapper rather than the wrapped client, and
 * start() runs it.
 */
package com.fendalia.trinetwatch.common;

import com.fendalia.trinetwatch.server.gui_services.GUIServices;

import java.util.Properties;

/**
 * A class that implements GUIServicesClient. This class delegates
 * to its GUIServicesClient.
 */
public class GUIServicesClientImp
    implements GUIServicesClient {

    private final GUIServicesClient client;
    private final Properties props;
    private volatile GUIServices _gServices;
    private volatile GUIServicesInitializer _gServicesInitializer;

    public GUIServicesClientImp(GUIServicesClient client, Properties props) {
        this.client = client;
        this.props = props;
    }

    public void clearGUIServices() {
        _gServices = null;
    }

    public String getAcceptorIORStr()
    {
        return client.getAcceptorIORStr();
    }

    public GUIServices getGUIServices()
    {
        return _gServices;
    }

    /**
     * Builds the initializer once and caches it. A null or empty base URI selects the CORBA
     * initializer. Otherwise the URI is first stored in props under SNW_WS_SERVER_BASEURI and the
     * Web Services initializer is used, so props must be non-null in that case.
     */
    public GUIServicesInitializer getGUIServicesInitializer()
    {
        GUIServicesInitializer gsi = _gServicesInitializer;
        if (gsi == null) {
            String str = client.getWebServicesBaseURI();
            if (str == null || str.isEmpty()) {
                System.out.println("CORBA GUI Services");
                gsi = new GUIServicesInitializerCorba(this);
            } else {
                System.out.println("Web Services GUI Services (" + str + ")");
                props.setProperty("SNW_WS_SERVER_BASEURI", str);
                gsi = new GUIServicesInitializerWebServices(this);
            }
            _gServicesInitializer = gsi;
        }
        return gsi;
    }

    public int getMaxConnAttempts()
    {
        return client.getMaxConnAttempts();
    }

    public String getWebServicesBaseURI()
    {
        return client.getWebServicesBaseURI();
    }

    /**
     * Records the services before delegating, so getGUIServices returns them even when the wrapped
     * client reports failure; a null argument clears the stored value.
     */
    public boolean initServerInfo(GUIServices gServices)
    {
        _gServices = gServices;
        return client.initServerInfo(gServices);
    }

    public boolean isShowDebug()
    {
        return client.isShowDebug();
    }

    public void start()
    {
        this.getGUIServicesInitializer().start();
    }
}
