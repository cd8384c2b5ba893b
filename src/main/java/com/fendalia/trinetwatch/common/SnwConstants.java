package com.fendalia.trinetwatch.common;

/**
 * Interface <code>SnwConstants</code> defines some constants used
 * by both the server and the UI code.
 */
public interface SnwConstants
{
  /** Condition espressed as "Observe". */
  public static final String OBSERVE_TAG_STR = "Observe";
  /** Condition espressed as "Control". */
  public static final String CONTROL_TAG_STR = "Control";
  /** Condition espressed as "Unknown". */
  public static final String UNKNOWN_TAG_STR = "Unknown";
  /** Default filename to use for ior ref file. */
  public static final String DEF_REF_FILENAME = "gui_acceptor_ior.ref";
  /** Default program name. */
  public static final String DEF_PROGRAM_NAME = "SeisNetWatch";
  /** Default setting of properties file name. */
  public static final String DEF_SETTINGS_NAME = "Settings.ini";

  /** Default minimum width of station radio buttons. */
  public static final int DEF_RBUT_MINWIDTH = 70;
  /** Default maximum width of station radio buttons. */
  public static final int DEF_RBUT_MAXWIDTH = 100;
  /** Default minimum height of station radio buttons. */
  public static final int DEF_RBUT_MINHEIGHT = 14;
  /** Default maximum height of station radio buttons. */
  public static final int DEF_RBUT_MAXHEIGHT = 30;
  /** Default font height of station radio buttons. */
  public static final int DEF_RBUT_FONTSIZE = 11;
  /** Default width of main window. */
  public static final int DEF_FRAME_WIDTH = 900;
  /** Default height of main window. */
  public static final int DEF_FRAME_HEIGHT = 700;
  /** Name of null redirect file. */
  public static final String NULL_REDIR_STR = "nul";

  /** Name of general-settings group of properties. */
  public static final String GENERAL_GROUP = "General";
  /** Name of station-settings group of properties. */
  public static final String STATION_GROUP = "Station";
  /** Name of performance group of properties. */
  public static final String PERFORMANCE_GROUP = "Performance";
  /** Name of station button group of properties. */
  public static final String STATION_BUTTON_GROUP = "Station Button";
  /** Time in milliseconds between connection attempts to the server when
   *  initializing. */
  public static final long GUI_INIT_SLEEP_MS = 500;
}
