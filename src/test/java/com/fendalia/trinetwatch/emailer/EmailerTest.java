/*
 * Runs the emailer as a separate process against a manager and server that startServer starts, and
 * mails through a GreenMail SMTP server. GreenMail is started before each test and stopped after
 * it. Station statuses change by pushing DP_MSG messages that dp builds onto DynAgentEventService.
 * The emailer turns the server's new performance levels into alerts and reports, which mail()
 * polls for among GreenMail's received messages. Tests differ in the switches they pass to
 * startEmailer. waitForLog reads the emailer's log for changes that produce no mail.
 */
package com.fendalia.trinetwatch.emailer;

import static com.fendalia.trinetwatch.SystemRig.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fendalia.trinetwatch.SystemRig;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import java.util.ArrayList;
import java.util.List;
import javax.mail.Message;
import javax.mail.internet.MimeMessage;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * The emailer run as its users run it: conf/emailer.ini plus switches, against a running manager
 * and server whose stations change status through DP_MSG messages on the collection agents'
 * channel, mailing through an SMTP server (GreenMail) on the port that conf/mail.props names.
 */
public class EmailerTest
{
  private static final String EMAILER = Emailer.class.getName();
  private static final String OPERATOR = "operator@localhost";
  @Rule
  public final SystemRig rig = new SystemRig();
  /**
   * A new server per test, so no mail carries over from one test to the next.
   */
  private GreenMail smtp;

  @Before
  public void setUp() throws Exception
  {
    // Bound to the loopback address only, on the port that rig.port gives for 3025.
    smtp = new GreenMail(new ServerSetup(rig.port("3025"), "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
    smtp.start();
  }

  @After
  public void tearDown()
  {
    smtp.stop();
  }

  @Test
  public void helpVersionAndBadSwitch() throws Exception
  {
    final SystemRig.Proc help = rig.start(EMAILER, "help");
    assertEquals(Integer.valueOf(0), help.exitCode(30000));
    assertTrue(help.output(), help.output().contains("-y, --cycleTimeHours"));
    final SystemRig.Proc ver = rig.start(EMAILER, "version");
    assertEquals(Integer.valueOf(0), ver.exitCode(30000));
    assertTrue(ver.output(), ver.output().contains("Emailer, Version 1.30"));
    final SystemRig.Proc bad = rig.start(EMAILER, "-c", "conf/emailer.ini", "-Z");
    // An unknown switch exits with 1, unlike the help and version words, which exit with 0.
    assertEquals(Integer.valueOf(1), bad.exitCode(30000));
    assertTrue(bad.output(), bad.output().contains("Unknown command-line parameter \"-Z\""));
  }

  @Test
  public void connectsThroughIorUrl() throws Exception
  {
    // level tables whose first entries have no description
    rig.write("conf/ruleset.ini", rig.read("conf/ruleset.ini")
        .replace("    desc = \"Usage level not known\"\n", "")
        .replace("    desc = \"No status available\"\n", ""));
    startServer();
    // -g gives the server's IOR as a URL that rig.serve hosts instead of the IOR file, and -a Good
    // picks the level reported. -y is in hours per the help text, so 0.0005 h is 1.8 s per report.
    startEmailer("-g", rig.serve("run/gui_acceptor_ior.ref", null), "-a", "Good", "-y", "0.0005");
    // the stations and their levels, as the server has them
    final String report = mail(OPERATOR, "Emailer Report #1", "3 Stations with Performance Good");
    for(String st : new String[] {"XX-STA1", "XX-STA2", "YY-STA4"})
      assertTrue(report, report.contains(st + " Performance: Good (Usage: Operational)"));
  }

  @Test
  public void startupErrorsEndTheProgram() throws Exception
  {
    // no server has written the IOR file
    final SystemRig.Proc noIor = rig.start(EMAILER, "-c", "conf/emailer.ini", "-d");
    // No server has run yet, so the IOR file is missing.
    assertEquals(Integer.valueOf(1), noIor.exitCode(30000));
    assertTrue(noIor.output(), noIor.output().contains(
                                         "Error reading from \"run/gui_acceptor_ior.ref\""));
    // the SMTP server is checked at start, before the server is looked for
    smtp.stop();
    final SystemRig.Proc noSmtp = rig.start(EMAILER, "-c", "conf/emailer.ini", "-d");
    assertEquals(Integer.valueOf(1), noSmtp.exitCode(30000));
    assertTrue(noSmtp.output(), noSmtp.output().contains("Could not connect to SMTP host"));
    // Proves that the SMTP check happens before the IOR file is read.
    assertFalse(noSmtp.output(), noSmtp.output().contains("Error reading from"));
  }

  @Test
  public void mailsStationReport() throws Exception
  {
    startServer();
    startEmailer("-y", "0.0005");
    // 0 makes XX-STA2 Bad per changingParam's levels.
    changingParam("XX-STA2", 0);
    final String report = mail(OPERATOR, "Emailer Report #",
                               "XX-STA2 performance went from Good to Bad; Usage: Operational");
    assertTrue(report, report.contains("1 Station with Performance Bad"));
    assertTrue(report, report.contains("1 station new in this report:\n" +
                                       "      XX-STA2 Performance: Bad (Usage: Operational) since"));
    assertTrue(report, report.contains(
                          "Parameter \"ChangingParamOne\" went from 1200 (Good) to 0 (Bad)"));
    // The mailed report is also written to the reports file; trim drops whitespace at the ends
    // that may differ between the two.
    final String file = rig.read("run/emailer_reports.txt");
    assertTrue(file, file.contains(report.trim()));
  }

  @Test
  public void mailsAlert() throws Exception
  {
    startServer();
    // No switches, so alerts come with a trigger time of 0 seconds.
    startEmailer();
    changingParam("XX-STA1", 0);
    final String alert = mail(OPERATOR, "Emailer Alert Message", "XX-STA1");
    assertTrue(alert, alert.contains("Alert trigger time: 0 seconds"));
    assertTrue(alert, alert.contains("\nXX-STA1 performance went from Good to Bad; Usage: Operational at "));
    assertTrue(alert, alert.contains(
                          "\n  Parameter \"ChangingParamOne\" went from 1200 (Good) to 0 (Bad)"));
  }

  /**
   * Changes are reported only from or to the report levels and never from or to an ignored level;
   * stations at the "at" levels are listed as new in the report of their change and as carried
   * over after it; reports with nothing new are skipped (-k).
   */
  @Test
  public void reportLevelsAndCarriedOverStations() throws Exception
  {
    startServer();
    // 0.0006 h is 2.16 s per report; -k makes it skip reports with nothing new.
    startEmailer("-y", "0.0006", "-k");
    // YY-STA3 had no values before this, so it starts Unknown.
    push(dp("YY-STA3", "UsageLevel=4;ChangingParamFour=0;DataLatency=12"));   // Unknown to Bad
    changingParam("XX-STA1", 1150);          // Good to Fair
    changingParam("XX-STA2", 0);             // Good to Bad
    // Waiting for report #1 makes sure that the next change falls into report #2.
    mail(OPERATOR, "Emailer Report #1", "XX-STA2 performance went from Good to Bad");
    changingParam("XX-STA1", 0);             // Fair to Bad
    // The empty text matches any body, so this returns the first report #2.
    final String second = mail(OPERATOR, "Emailer Report #2", "");
    assertTrue(second, second.contains("XX-STA1 performance went from Fair to Bad"));
    assertTrue(second, second.contains("1 station new in this report:\n      XX-STA1 Performance: Bad"));
    assertTrue(second, second.contains("2 stations carried over from previous report(s):"));
    assertTrue(second, second.matches("(?s).*carried over.*XX-STA2 Performance: Bad.*"));
    assertTrue(second, second.matches("(?s).*carried over.*YY-STA3 Performance: Bad.*"));
    // In no report may XX-STA1's Good to Fair or YY-STA3's Unknown to Bad appear as a change.
    for(MimeMessage msg : smtp.getReceivedMessages())
      if(msg.getSubject().startsWith("Emailer Report"))
        assertFalse(msg.getContent().toString(), msg.getContent().toString().matches(
                            "(?s).*(YY-STA3|XX-STA1) performance went from (Unknown|Good).*"));
  }

  /**
   * Alerts wait for the trigger time (-A) and are dropped for a station that leaves the trigger
   * level before it; the short form (-s) puts one line per station.
   */
  @Test
  public void shortAlertAfterTriggerTime() throws Exception
  {
    startServer();
    // -A 3 gives the trigger time, -s the short form, and -y 1 a one-hour cycle, so no report
    // arrives during the test.
    final SystemRig.Proc emailer = startEmailer("-A", "3", "-s", "-y", "1");
    changingParam("XX-STA1", 0);
    changingParam("XX-STA2", 0);
    // The log proves the emailer saw XX-STA2 go Bad before it is set back to Good within the
    // trigger time.
    assertTrue(waitForLog("XX-STA2 performance went from Good to Bad"));
    changingParam("XX-STA2", 1200);
    assertTrue(waitForLog("XX-STA2 performance went from Bad to Good"));
    // No mail yet: XX-STA1's trigger time has not passed, and XX-STA2's alert has been dropped.
    assertEquals(0, smtp.getReceivedMessages().length);
    final String alert = mail(OPERATOR, "Emailer Alert Message", "XX-STA1");
    // Short form: an ALERT header line, one line with the station's change and time, and one
    // parameter line.
    assertTrue(alert, alert.matches("ALERT [^\n]*\nXX-STA1:Good->Bad \\w+\\d+,\\d+,[\\d:]+GMT\n" +
                                    " ChangingParamOne:1200=Good->0=Bad( [^\n]*)?\\s*"));
    // Waits a further 1.5 s and expects still exactly one message, so no late alert comes for
    // XX-STA2.
    Thread.sleep(1500);
    assertEquals(emailer.output(), 1, smtp.getReceivedMessages().length);
  }

  /**
   * With alert subset levels (-U), subsets whose stations all reach such a level are alerted
   * and listed in reports; the select (-M) and ignore (-O) lists choose the subsets.
   */
  @Test
  public void subsetAlerts() throws Exception
  {
    // Appended to the server's conf so that it tracks subsets by Network and Group.
    rig.append("conf/NSI.conf", "sameStatusSubsets=Network,Group\n");
    startServer();
    // Two emailers with their own address, log and report files so they do not clash. The first
    // selects YY subsets with a 1.8 s cycle; the second ignores them with a one-hour cycle, so
    // reports come only from the first.
    startEmailer("-U", "Bad", "-M", "YY", "-e", "sel@localhost", "-y", "0.0005",
                 "-l", "run/log/sel.log", "-r", "run/sel_reports.txt");
    startEmailer("-U", "Bad", "-O", "YY", "-e", "ign@localhost", "-y", "1",
                 "-l", "run/log/ign.log", "-r", "run/ign_reports.txt");
    // Pushes YY-STA3 and then YY-STA4 to Bad.
    push(dp("YY-STA3", "UsageLevel=4;ChangingParamFour=0;DataLatency=12"));
    changingParam("YY-STA4", 0);
    final String sel = mail("sel@localhost", "Emailer Subset Alert Msg", "\"Network equals YY\"");
    final String ign = mail("ign@localhost", "Emailer Subset Alert Msg", "StrongMotion");
    assertTrue(sel, sel.contains("\n\"Network equals YY\" performance went to Bad at "));
    assertFalse(sel, sel.contains("StrongMotion"));
    assertTrue(ign, ign.contains("\n\"Group equals StrongMotion\" performance went to Bad at "));
    assertFalse(ign, ign.contains("YY\""));
    // The report goes to OPERATOR, not to the -e alert address.
    final String report = mail(OPERATOR, "Emailer Report #", "Subset");
    assertTrue(report, report.contains("1 Subset with Performance Bad at "));
    assertTrue(report, report.contains("\"Network equals YY\" performance Bad since "));
  }

  /** Starts the manager and the server, and sets the stations but YY-STA3 Good. */
  private void startServer() throws Exception
  {
    rig.startManager();
    rig.waitForIor(rig.start("com.fendalia.trinetwatch.server.Server", "-c", "conf/NSI.conf"));
    push("ID_MSG:\"T\":\"version\"=\"1\"");
    // UsageLevel=4 shows in mails as "Usage: Operational", per connectsThroughIorUrl.
    push(dp("XX-STA1", "UsageLevel=4;ChangingParamOne=1200;DataLatency=12;ClockQuality=95"));
    push(dp("XX-STA2", "UsageLevel=4;ChangingParamOne=1200;DataLatency=12;ClockQuality=95"));
    push(dp("YY-STA4", "UsageLevel=4;ChangingParamOne=1200;ChangingParamThree=1220"));
  }

  /** Starts the emailer with the shipped emailer.ini and the given switches; waits for its loop. */
  private SystemRig.Proc startEmailer(String... switches) throws Exception
  {
    // Every run gets the shipped ini and -u 200 ahead of the test's own switches.
    final List<String> args = new ArrayList<>(List.of("-c", "conf/emailer.ini", "-u", "200"));
    args.addAll(List.of(switches));
    final SystemRig.Proc proc = rig.start(EMAILER, args.toArray(new String[0]));
    // Waiting for the exit prompt means the emailer's loop is running before any station changes.
    assertTrue(proc.output(), proc.waitFor("Hit \"t<Enter>\" to exit program", 30000));
    return proc;
  }

  /** Sets the station's ChangingParamOne (Good at 1200, Fair at 1150, Bad at 0). */
  private void changingParam(String station, int value) throws Exception
  {
    push(dp(station, "ChangingParamOne=" + value));
  }

  private static String dp(String station, String params)
  {
    // The count field is the number of ';'-separated parameters; dp("XX-STA1",
    // "ChangingParamOne=0") gives DP_MSG:"T":XX-STA1:1:ChangingParamOne=0.
    return "DP_MSG:\"T\":" + station + ":" + params.split(";").length + ":" + params;
  }

  private void push(String msg) throws Exception
  {
    rig.push("DynAgentEventService", msg);
  }

  /** Waits up to 20 s for a mail to the address whose subject and body start with/hold the texts. */
  private String mail(String to, String subject, String text) throws Exception
  {
    // A one-element array, because the lambda cannot assign a local variable.
    final String[] found = new String[1];
    final StringBuilder got = new StringBuilder();
    if(!waitUntil(20000, () -> {
          // Cleared on each poll, so a failure message lists only the mails of the last poll.
          got.setLength(0);
          for(MimeMessage msg : smtp.getReceivedMessages())
          {
            // Turns CRLF into LF so that texts with \n, as in the tests, can match.
            final String body = ((String)msg.getContent()).replace("\r\n", "\n");
            // Only the first TO recipient is compared with the address.
            if(msg.getRecipients(Message.RecipientType.TO)[0].toString().equals(to) &&
                          msg.getSubject().startsWith(subject) && body.contains(text))
            {
              found[0] = body;
              return true;
            }
            got.append(msg.getSubject()).append('\n').append(body).append('\n');
          }
          return false;
        }))
      fail("no mail \"" + subject + "\" holding \"" + text + "\"; got:\n" + got);
    return found[0];
  }

  /** Waits up to 20 s for the text in the emailer's log file. */
  private boolean waitForLog(String text) throws Exception
  {
    return waitUntil(20000, () -> {
      // Every file whose name starts with emailer.log is searched, not just the one exactly named
      // so.
      for(String name : rig.file("run/log").list((d, n) -> n.startsWith("emailer.log")))
        if(rig.read("run/log/" + name).contains(text))
          return true;
      return false;
    });
  }
}
