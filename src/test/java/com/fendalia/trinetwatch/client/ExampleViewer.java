/*
 * Connects through Client's retrying run() and keeps the GUIServices that Client builds by
 * overriding initGUIServices. It then prints the server name and station list and exits with 0, or
 * prints a no-connection line and exits with 1 when no services object was kept.
 */
package com.fendalia.trinetwatch.client;

import com.fendalia.trinetwatch.server.gui_services.GUIServices;

/**
 * The README's example of a viewer built on Client: it connects to the server as Client.ini
 * (or -c) and the switches say, then prints the server's name and its station list.
 */
public class ExampleViewer extends Client
{
  private GUIServices gServices;

  public ExampleViewer(String[] args)
  {
    super(args, ConfigManager.DEF_CONFIG_FILENAME);
  }

  /** Keeps the GUIServices object of the connection that Client makes. */
  protected GUIServices initGUIServices()
  {
    // Assigns and returns in one step, so Client still gets the object it asked for.
    return gServices = super.initGUIServices();
  }

  public static void main(String[] args)
  {
    final ExampleViewer viewer = new ExampleViewer(args);
    viewer.run();                  //connects, retrying as configured
    // Null when initGUIServices was never reached or returned null, for example after every
    // attempt failed.
    if(viewer.gServices == null)
    {
      System.out.println("No connection to the server");
      System.exit(1);
    }
    System.out.println("Server name: " + viewer.gServices.getServerName());
    System.out.println("Stations: " + viewer.gServices.getAllStationsUpdate(0));
    // The connection and log files are closed before System.exit ends the JVM.
    viewer.gServices.disconnect();
    viewer.closeLogFiles();
    System.exit(0);
  }
}
