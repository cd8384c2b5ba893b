package com.fendalia.trinetwatch.server;

import com.fendalia.trinetwatch.common.SnwGUIServices;
import com.fendalia.trinetwatch.common.SnwGUIServicesProvider;
import com.fendalia.trinetwatch.ws.common.SnwWsUtils;
import com.fendalia.trinetwatch.ws.common.resources.SnwResource;
import com.fendalia.util.LogFile;

import java.net.URI;

import org.glassfish.grizzly.http.server.HttpServer;
import org.glassfish.jersey.grizzly2.httpserver.GrizzlyHttpServerFactory;
import org.glassfish.jersey.server.ResourceConfig;

/**
 * SnwWsServer configures and starts/stops a Jersey web service that uses Grizzly web server
 * for communicating with GUI services.
 */
public class SnwWsServer implements SnwGUIServicesProvider {

  private final URI baseUri;
  /**
   * Identifies this provider to the server in connect.
   */
  private String clientID = "SnwWsServer";
  private SnwGUIServicesServer gs;
  private HttpServer httpServer;
  private boolean initFlag;
  private final LogFile log;
  private final Server server;

  public SnwWsServer(final Server server, final URI baseUri) {
    this.server = server;
    this.baseUri = baseUri;
    this.log = server.getLogFileObj();
    gs = new GUIServices_impl();
  }

  /**
   * Get an SnwGUIServices implementation to use with a Jersey web service.
   * 
   * @return the GUI services implementation, SnwGUIServices
   */
  @Override
  public SnwGUIServices getSnwGUIServices() {
    return gs;
  }

  /**
   * Connects the GUI services to the server and registers this object as the
   * GUI services provider for the web service resources.
   */
  @Override
  public void init() {
    initFlag = true;

    // Connects before the provider is registered, so resources that obtain gs find it already
    // connected.
    gs.connect(server, clientID, 0L);

    // Registration is static: every SnwResource obtains gs through this provider.
    SnwResource.setSnwGUIServicesProvider(this);
  }

  @Override
  public void start() {
    try {
      // init runs at most once through start; it is skipped if it was already called.
      if (!initFlag) {
        init();
      }
      // create a resource config for the base resource class
      ResourceConfig rc = new ResourceConfig(SnwWsUtils.getBaseResourceClass());

      // create and start a new instance of grizzly http server
      // exposing the Jersey application at baseUri
      httpServer = GrizzlyHttpServerFactory.createHttpServer(baseUri, rc);
    } catch (Exception e) {
      // Failures are logged and not rethrown, so the caller cannot tell the server did not start;
      // httpServer is not assigned.
      log.error("could not create HTTP server (" + baseUri + ")`", e);
      return;
    }

    final String msg = String.format("SNW WS Server started:\t%s\nWADL:\t\t\t%s\n",
        SnwWsUtils.getWsURI(baseUri), SnwWsUtils.getWadlURI(baseUri));
    log.info(msg);
  }

  @Override
  public void stop() {
    // Stopping before start, or after a failed start, does nothing.
    if (httpServer != null) {
      httpServer.shutdown();
    }
  }
}
