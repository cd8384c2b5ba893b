package com.fendalia.trinetwatch.emailer;

import com.fendalia.util.CfgPropItem;
import com.fendalia.util.CfgProperties;

/**
 * Class ConfigManager is used to handle the configuration properties for
 * the emailer application.
 */
public class ConfigManager
{
  /** CfgProperties object used for the configuration properties
      in this application. */
  protected final CfgProperties cfgProps = new CfgProperties();

  /** GUIAcceptor IOR reference-file name item. */
  protected final CfgPropItem GUIAcceptorRefFileProp =
                         cfgProps.add("GUIAcceptorRefFile",
                                      "gui_acceptor_ior.ref", "g",
                                      "Loc of file holding GUIAcceptor IOR string");
  /** Maximum connection-reattempts item. */
  protected final CfgPropItem maxConnAttemptsProp =
                         cfgProps.add("maxConnAttempts",
                                      new Integer(25), "x",
                                      "Max # of connect-to-server attempts allowed");
  /** Maximum number of communication errors allowed before the
      program aborts itself item. */
  protected final CfgPropItem maxCommLimitProp =
                         cfgProps.add("maxCommLimit",
                                      new Integer(10), "b",
                                      "Maximum # of comm error before program abort");

  /** Daemon-mode flag item. */
  protected final CfgPropItem daemonModeProp =
                         cfgProps.add("daemonMode",
                                      new Boolean(false), "d",
                                      "Run in daemon mode (no console input)");
  /** Cycle time (hours) item. */
  protected final CfgPropItem cycleTimeHoursProp =
                         cfgProps.add("cycleTimeHours",
                                      new Double(2), "y",
                                      "Cycle time (between reports), in hours");
  /** Skip no-change reports flag item. */
  protected final CfgPropItem skipNoChgRepsFlagProp =
                         cfgProps.add("skipNoChgRepsFlag",
                                      new Boolean(false), "k",
                                      "Skip reports when no changes have occurred");

  /** Update sleep (ms) item. */
  protected final CfgPropItem updateSleepMSProp =
                         cfgProps.add("updateSleepMS",
                                      new Integer(5000), "u",
                                      "Delay between updates from server, in ms");
  /** Report TO levels item. */
  protected final CfgPropItem reportToLevelsProp =
                         cfgProps.add("reportToLevels",
                                      "Bad", "t",
                                      "Report when stations switch to these levels");
  /** Report FROM levels item. */
  protected final CfgPropItem reportFromLevelsProp =
                         cfgProps.add("reportFromLevels",
                                      "Bad", "f",
                                      "Report when stations switch from these levels");
  /** Report-ignore levels item. */
  protected final CfgPropItem reportIgnoreLevelsProp =
                         cfgProps.add("reportIgnoreLevels",
                                      "Unknown", "i",
                                      "Ignore if stations switch from/to levels");
  /** Report AT levels item. */
  protected final CfgPropItem reportAtLevelsProp =
                         cfgProps.add("reportAtLevels",
                                      "Bad", "a",
                                      "Report when stations are at these levels");
  /** no-change-report flag item. */
  protected final CfgPropItem noChangeReportFlagProp =
                         cfgProps.add("noChangeReportFlag",
                                      new Boolean(false), "n",
                                      "Don't generate change section of report");
  /** no-detail-report flag item. */
  protected final CfgPropItem noDetailReportFlagProp =
                         cfgProps.add("noDetailReportFlag",
                                      new Boolean(false), "N",
                                      "Don't generate detail section of report");

  /** SMTP server name item. */
  protected final CfgPropItem smtpServerNameProp =
                         cfgProps.add("smtpServerName",
                                      "", "S",
                                      "Name of SMTP server for sending email reports");
  /** Email from-address item. */
  protected final CfgPropItem emailFromAddressProp =
                         cfgProps.add("emailFromAddress",
                                      "", "F",
                                      "'From' address for email reports");
  /** Email to-addresses item. */
  protected final CfgPropItem emailToAddressesProp =
                         cfgProps.add("emailToAddresses",
                                      "", "T",
                                      "List of recipients for email reports");

  /** Alert to-addresses item. */
  protected final CfgPropItem alertToAddressesProp =
                         cfgProps.add("alertToAddresses",
                                      "", "e",
                                      "List of recipients for email alerts");
  /** Alert trigger-levels item. */
  protected final CfgPropItem alertTriggerLevelsProp =
                         cfgProps.add("alertTriggerLevels",
                                      "", "v",
                                      "Alert when stations switch to these levels");
  /** Alert trigger-time (seconds) item. */
  protected final CfgPropItem alertTriggerSecsProp =
                         cfgProps.add("alertTriggerSecs",
                                      new Integer(0), "A",
                                      "# of seconds before alert messages triggered");
  /** Alert subset-levels item. */
  protected final CfgPropItem alertSubsetLevelsProp =
                         cfgProps.add("alertSubsetLevels",
                                      "", "U",
                                      "Alert when subsets switch to these levels");
  /** Alert subset-levels flag item. */
  protected final CfgPropItem alertSubsetLevelsFlagProp =
                         cfgProps.add("alertSubsetLevelsFlag",
                                      Boolean.FALSE, "B",
                                      "Enable alerts for same-performance subsets");
  /** Alert select-subsets item. */
  protected final CfgPropItem alertSelectSubsetsProp =
                         cfgProps.add("alertSelectSubsets",
                                      "", "M",
                                      "Only alert for these subset names");
  /** Alert ignore-subsets item. */
  protected final CfgPropItem alertIgnoreSubsetsProp =
                         cfgProps.add("alertIgnoreSubsets",
                                      "", "O",
                                      "Ignore alerts for these subset names");

  /** short-alert message flag item. */
  protected final CfgPropItem alertShortMsgFlagProp =
                         cfgProps.add("alertShortMsgFlag",
                                      new Boolean(false), "s",
                                      "Generate short version of alert message");
  /** Report subject item. */
  protected final CfgPropItem reportSubjectProp =
                         cfgProps.add("reportSubject",
                                      "", "j",
                                      "Subject line for email report messages");
  /** Alert subject item. */
  protected final CfgPropItem alertSubjectProp =
                         cfgProps.add("alertSubject",
                                      "", "J",
                                      "Subject line for email alert messages");
  /** Initialize SMTP timeout (seconds) item. */
  protected final CfgPropItem initSMTPTimeoutSecProp =
                         cfgProps.add("initSMTPTimeoutSec",
                                      new Integer(10), "I",
                                      "Timeout for SMTP server init (seconds)");
  /** Send SMTP timeout (seconds) item. */
  protected final CfgPropItem sendSMTPTimeoutSecProp =
                         cfgProps.add("sendSMTPTimeoutSec",
                                      new Integer(120), "E",
                                      "Timeout for sends to SMTP server (seconds)");
  /** Don't send to all recipients flag. */
  protected final CfgPropItem dontSendPartialFlagProp =
                         cfgProps.add("dontSendPartialFlag",
                                      new Boolean(false), "P",
                                      "Don't send to rest if some recipients bad");

  /** Email JavaMail log flag item. */
  protected final CfgPropItem mailDebugFlagProp =
                         cfgProps.add("mailDebugFlag",
                                      new Boolean(false), "D",
                                      "Enable JavaMail session debug messages");
  /** Console redirection filename item. */
  protected final CfgPropItem consoleRedirectFileNameProp =
                         cfgProps.add("consoleRedirectFileName",
                                      "", "o",
                                      "Filename for redirected console output");
  /** Logfile filename item. */
  protected final CfgPropItem logFileNameProp =
                         cfgProps.add("logFileName",
                                      "emailer.log", "l",
                                      "Filename for log data output");
  /** Logfile log-level item. */
  protected final CfgPropItem logfileLogLevelProp =
                         cfgProps.add("logfileLogLevel",
                                      "INFO", "L",
                                      "Level of log data send to log file");
  /** Console log-level item. */
  protected final CfgPropItem consoleLogLevelProp =
                         cfgProps.add("consoleLogLevel",
                                      "ERROR", "C",
                                      "Level of log data send to console");
  /** Console monitoring flag item. */
  protected final CfgPropItem consoleMonitorProp =
                         cfgProps.add("consoleMonitor",
                                      new Boolean(false), "m",
                                      "Live console monitor of station updates");
  /** Reports filename item. */
  protected final CfgPropItem reportsFileNameProp =
                         cfgProps.add("reportsFileName",
                                      "emailer_reports.txt", "r",
                                      "Filename in which to save reports output");

  /** Mail Properties filename item. */
  protected final CfgPropItem mailPropsFileNameProp =
                         cfgProps.add("mailPropsFileName",
                                      "", null,
                                      "The mail properties filename");
}
