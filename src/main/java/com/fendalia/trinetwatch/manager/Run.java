package com.fendalia.trinetwatch.manager;

import com.fendalia.trinetwatch.common.TerminateMsgListener;
import com.fendalia.util.CfgPropItem;
import com.fendalia.util.CfgProperties;
import com.fendalia.util.FifoHashtable;
import com.fendalia.util.UtilFns;
import com.veltania.CORBA.BOA;
import com.veltania.CORBA.ORB;
import com.veltania.CosEventServer.Server;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * Class Run is the 'main' class for the SeisNetWatch manager.
 */
public class Run
{
  private static final String PROG_NAME_STR="SeisNetWatch Manager";
  private static final String REVISION_STR=PROG_NAME_STR+", Version 1.0";
  private static final String VER1_STR="version";
  private static final String VER2_STR="ver";
  private static final String DEF_CONFIG_FILENAME="snwManager.ini";

  public static final String TERM_ALL_MSG = "TERMINATE_ALL";
  public static final String TERM_CA_MSG = "TERMINATE_CA";
  public static final String TERM_CTA_MSG = "TERMINATE_CTA";
  public static final String TERM_SERVER_MSG = "TERMINATE_SERVER";
  public static final String TERM_EVCHS_MSG = "TERMINATE_EVCHS";

  public static final String ACK_CA_MSG = "TERM_CA_ACK";
  public static final String ACK_CTA_MSG = "TERM_CTA_ACK";
  public static final String ACK_SERVER_MSG = "TERM_SERVER_ACK";
  public static final String ACK_EVCHS_MSG = "TERM_EVCHS_ACK";

  /// error-message string set if an event channel fails to start
  private String errorMessageStr = null;
  /**
   * These are final so the anonymous listener can read them from event-channel callbacks.
   */
  final boolean verboseFlag;
  final boolean monitorFlag;
  /// listener for terminate messages sent through an event channel
  private final TerminateMsgListener tMsgListenerObj;
  /**
   * This stays null until the constructor sets it, and may remain empty. Users of it check both
   * cases.
   */
  private String terminateSiteIDStr = null;

  /**
   * Describes one terminate command: the switch that enables it, the message sent, the
   * acknowledgement expected back, and whether it also stops the event channels.
   */
  class TerminateCommandInfo
  {
    /// command-line parameter "on" flag
    public final CfgPropItem paramObj;
    /// event channel terminate-command message string
    public final String terminateStr;
    /// terminate-acknowledge message string
    public final String termAckStr;
    /// true if this piece is terminating the event channels
    public final boolean channelsFlag;
    /// description string
    public final String descStr;
    /// true if terminate-acknowledge message received
    public boolean ackRecvdFlag = false;

    public TerminateCommandInfo(CfgPropItem paramObj,
        String terminateStr, String termAckStr,
        boolean channelsFlag, String descStr)
    {
      this.paramObj = paramObj;
      this.terminateStr = terminateStr;
      this.termAckStr = termAckStr;
      this.channelsFlag = channelsFlag;
      this.descStr = descStr;
    }
  }

  /// all possible event channel terminate-command messages
  private final FifoHashtable allCmdsInfoTable = new FifoHashtable();
  /// enabled event channel terminate-command messages, keyed by acknowledge-message string
  private final FifoHashtable termCmdsTable = new FifoHashtable();
  /// if application is waiting for termination acknolegment messages
  boolean listenAckFlag = false;

  /// configuration properties object
  private final CfgProperties cfgProps = new CfgProperties();

  /// Name of ORB configuration file
  private final CfgPropItem orbFileProp = cfgProps.add("orbFile","../conf/orb.config","o",
                "Name of ORB configuration file");

  /// number of event channels to create
  private final CfgPropItem numChannelsProp = cfgProps.add("numChannels",
                new Integer(0),"n",
                "Number of event channels to create");

  /// terminate all flag
  private final CfgPropItem terminateAllProp = cfgProps.add("terminateAll",
                new Boolean(false),"tall",
                "Terminate all SeisNetWatch programs");
  /// terminate collection agents flag
  private final CfgPropItem terminateCAProp = cfgProps.add("terminateCA",
                new Boolean(false),"tca",
                "Terminate SeisNetWatch collection agents");
  /// terminate control agents flag
  private final CfgPropItem terminateCTAProp = cfgProps.add("terminateCTA",
                new Boolean(false),"tcta",
                "Terminate SeisNetWatch control agents");
  /// terminate server flag
  private final CfgPropItem terminateServerProp = cfgProps.add("terminateServer",
                new Boolean(false),"tserver",
                "Terminate SeisNetWatch server");
  /// terminate event channels flag
  private final CfgPropItem terminateChannelsProp = cfgProps.add("terminateChannels",
                new Boolean(false),"tchans",
                "Terminate SeisNetWatch event channels");
  /// terminate site-ID flag
  private final CfgPropItem terminateSiteIDProp = cfgProps.add("terminateSiteID","","id",
                "Site-ID for terminate command");

  /// daemon mode flag
  private final CfgPropItem daemonFlagProp = cfgProps.add("daemonFlag",
                new Boolean(false),"d",
                "Run in daemon mode (no console input)");

  /// verbose output flag
  private final CfgPropItem verboseFlagProp = cfgProps.add("verboseFlag",
                new Boolean(false),"v",
                "Show extra status messages");
  /// event-channel monitor flag
  private final CfgPropItem monitorFlagProp = cfgProps.add("monitorFlag",
                new Boolean(false),"m",
                "Show messages received from event channel");
  /// show IOR-string flag
  private final CfgPropItem showIORFlagProp = cfgProps.add("showIORFlag",
                new Boolean(false),"i",
                "Show event channel 'IOR' strings");

  /**
   * Class constructor.
   * @param programArgs Array of command-line parameters.
   * @param defConfigFnameStr default configuration-parameters filename.
   */
  public Run(String[] programArgs, String defConfigFnameStr)
  {
    final Vector portNumsVec;
    int i;
    // The "all" entry has channelsFlag set and an empty acknowledge string, since no single
    // program answers it.
    final TerminateCommandInfo[] tCmdInfoArr = new TerminateCommandInfo[]{
        new TerminateCommandInfo(terminateCAProp,TERM_CA_MSG,ACK_CA_MSG,
                                false,"collection agents"),
        new TerminateCommandInfo(terminateCTAProp,TERM_CTA_MSG,ACK_CTA_MSG,
                                false,"control agents"),
        new TerminateCommandInfo(terminateServerProp,TERM_SERVER_MSG,ACK_SERVER_MSG,
                                false,"server"),
        new TerminateCommandInfo(terminateChannelsProp,TERM_EVCHS_MSG,ACK_EVCHS_MSG,
                                true,"event channels"),
        new TerminateCommandInfo(terminateAllProp,TERM_ALL_MSG,"",
                                true,"all")
      };

    /// process command-line args and read configuration properties
    final boolean cmdLnProcFlag = cfgProps.processCmdLnParams(programArgs,
                true,"configFileName","c",defConfigFnameStr,VER1_STR,VER2_STR);

    // A leading parameter without a switch name is a control request: help or "?" prints usage,
    // version prints the revision, and anything else exits with status 1.
    Vector vec;
    Object obj;
    if((vec=cfgProps.getExtraCmdLnParamsVec()) != null &&  //get extra params
                    !vec.isEmpty() &&
                    (obj=vec.firstElement()) instanceof String &&
                    ((String)obj).length() > 0)       //extra param provided
    {      //first extra parameter is NOT "-parmameter" (is special control:)
      final String str = CfgProperties.removeSwitchChars((String)obj);
      if(!str.equalsIgnoreCase("help") && !str.equalsIgnoreCase("h") &&
                                          !str.startsWith("?"))
      {    //not a help/usage command-line request
        if(str.equalsIgnoreCase(VER2_STR) || str.equalsIgnoreCase(VER1_STR))
        { //version command-line request received
          System.out.println(REVISION_STR);
          System.exit(0);
        }
        else
        {  //invalid parameter given
          System.err.println(PROG_NAME_STR+":  Invalid parameter \""+
                                                           (String)obj+"\"");
          System.exit(1);
        }
      }
      else
      { //help/usage request received
        System.out.println(PROG_NAME_STR + " Command-line parameters:");
        System.out.println(cfgProps.getHelpScreenData());
        System.exit(0);
      }
    }

    // This is checked after the control parameters, so a help or version request is answered even
    // when other parameters are in error.
    if(!cmdLnProcFlag)
    {   //command-line processing indicates error data found
      System.err.println(PROG_NAME_STR+":  "+cfgProps.getErrorMessage());
      System.exit(1);
    }

    /// get global flags
    final int numChannels = numChannelsProp.intValue();
    verboseFlag = verboseFlagProp.booleanValue();
    monitorFlag = monitorFlagProp.booleanValue();
    final boolean showIORFlag = showIORFlagProp.booleanValue();
    /// if daemon mode then don't set up for console input
    final BufferedReader systemIn;
    if(daemonFlagProp.booleanValue())
      systemIn = null;
    else    //daemon mode not requested; create reader for console input
      systemIn = new BufferedReader(new InputStreamReader(System.in));

    // The banner is printed only when running interactively or in verbose mode, so daemon runs
    // stay quiet.
    if(systemIn != null || verboseFlag)  //we are running interactively
    {
      System.out.println(REVISION_STR);
    }

    // The vector is created empty and handed to the listener. The loop below starts one event
    // channel for each port it holds afterwards.
    portNumsVec = new Vector();
    /// create listener for event channel messages
    tMsgListenerObj = new TerminateMsgListener(TERM_ALL_MSG,
                TERM_EVCHS_MSG,orbFileProp.stringValue(),portNumsVec)
      {
        /**
         * Called to process a message received from the event channel.
         * @param msgStr message string.
         */
        public void processMsgStr(String msgStr)
        {
          if(monitorFlag)      //if monitoring channel messages
            System.out.println("Received:  "+msgStr);
          // While terminate commands are being sent, every incoming message is treated as a
          // possible acknowledgement and never as a terminate command.
          if(!listenAckFlag)   //not doing acknowledgement process
            super.processMsgStr(msgStr);       //process regular messages
          else                 //doing acknowledgement process
            processTermAckMessage(msgStr);     //process ack. messages
        }


      /**
       * Called when a terminate message is received from the event channel.
       * @param msgStr message string received from the event channel.
       */
        public void terminateMsgReceived(String msgStr)
        {
          processTerminateMessage();
        }

        /**
         * Called when a terminate message with a non-matching Site-ID is
         * received from the event channel.
         * @param msgStr message string received from the event channel.
         */
        public void badSiteTerminateMsgReceived(String msgStr)
        {
          if(verboseFlag)
            System.out.println("Terminate message with invalid site-ID received");
        }

      };

    // A listener that failed to build cannot send or receive terminate messages, so startup stops
    // here.
    if(tMsgListenerObj.getErrorFlag())
    {          //issue reporting listener-object creation error
      System.err.println(tMsgListenerObj.getErrorMessage());
      System.exit(1);
    }

    if(verboseFlag)           //verbose mode
      System.out.println("Using orb confing file \""+orbFileProp.stringValue()+"\"");

    // A site ID given on the command line overrides the listener's. Otherwise the listener's value
    // is used and may be empty.
    if(terminateSiteIDProp.stringValue().length() > 0)
    {      //site-ID given
      terminateSiteIDStr = terminateSiteIDProp.stringValue();
      tMsgListenerObj.setTerminateSiteIDStr(terminateSiteIDStr);
    }
    else
    {      //site-ID not given; get value from listener object
      terminateSiteIDStr = tMsgListenerObj.getTerminateSiteIDStr();
    }

    final Properties propsObj = System.getProperties();
    // These must be in place before ORB.init so the ooc ORB classes are used and the ORB reads the
    // configured file.
    propsObj.put("org.omg.CORBA.ORBClass", "com.veltania.CORBA.ORB");
    propsObj.put("org.omg.CORBA.ORBSingletonClass", "com.veltania.CORBA.ORBSingleton");
    propsObj.put("ooc.config", orbFileProp.stringValue());

    ORB orbObj = null;
    BOA boaObj = null;
    try {                     //create ORB and BOA objects
      // On failure both references are reset to null, so later code can test orbObj alone.
      orbObj = (ORB)org.omg.CORBA.ORB.init(programArgs, propsObj);
      boaObj = (BOA)orbObj.BOA_init(programArgs, propsObj);
    }
    catch(Exception ex)
    {
      System.err.println("Error creating CORBA ORB or BOA:  "+ex);
      orbObj = null;
      boaObj = null;
    }

    // If the ORB could not be created, terminate flags are ignored and channels are still started
    // below, but no listener is connected.
    if(orbObj != null)
    {      //ORB created OK
      for(i=0; i<tCmdInfoArr.length; ++i)       //for each possible command
      {
        // The table is keyed by acknowledge string. Each command has a distinct one, and "all"
        // uses "", so enabled commands never overwrite one another.
        if(tCmdInfoArr[i].paramObj.booleanValue())   //if enabled
          termCmdsTable.put(tCmdInfoArr[i].termAckStr,tCmdInfoArr[i]);
      }

      // In terminate mode the program always exits on this path and never starts any event
      // channel.
      if(termCmdsTable.size() > 0)
      {      //some commands are enabled
        if(verboseFlag)         //if verbose mode
        {                       //fill in table of all possible
          for(i=0; i<tCmdInfoArr.length; ++i)       //for each possible command
            allCmdsInfoTable.put(tCmdInfoArr[i].termAckStr,tCmdInfoArr[i]);
        }
        // This is set before connecting, so acknowledge messages arriving right after connection
        // are routed to processTermAckMessage and not to regular message handling.
        listenAckFlag = true;
        if(tMsgListenerObj.connectToEventChannel(orbObj))   //connect listener
        {
          // The BOA is initialised only after the listener connects, so its callbacks can be
          // delivered while commands are sent.
          if(boaObj != null)
            boaObj.init_servers();        //init listener event channel
          final boolean flg = sendTerminateCmds(termCmdsTable);
          System.exit(flg?0:1);         //exit with status
        }
        else
        {
          System.err.println(tMsgListenerObj.getErrorMessage());
          System.exit(1);
        }
      }
    }

    // One capture stream is reused for every channel. It is reset after each successful start.
    final ByteArrayOutputStream byteStm = new ByteArrayOutputStream();
    final PrintStream printStm = new PrintStream(byteStm,true);
    final PrintStream oldSysStm = System.out;
    final Enumeration e = portNumsVec.elements();
    while(e.hasMoreElements())
    {
      // "-i" is passed to the server, and the loop below expects its output to begin with "IOR:".
      // The port is the last argument.
      final String[] chanArgs = new String[5];
      chanArgs[0] = "-ORBconfig";
      chanArgs[1] = orbFileProp.stringValue();
      chanArgs[2] = "-i";
      chanArgs[3] = "-OAport";
      chanArgs[4] = e.nextElement().toString();

      if(verboseFlag)
        System.out.println("Starting event channel at "+chanArgs[4]);
      // Server.main writes its startup output to System.out, so System.out is pointed at byteStm
      // until that output is seen. This is process-wide, so anything another thread prints
      // meanwhile also lands in the buffer and is checked for the "IOR:" prefix.
      System.setOut(printStm);
      new EventChannelThread(this,chanArgs).start();

      int waitCount = 0;
      while(true)
      {
        try
        {
          Thread.sleep(100);        //give time for event channel to init
        }
        catch(Exception ex) {}

        // errorMessageStr is set by EventChannelThread when Server.main throws or returns, so a
        // failed channel ends the program here instead of waiting out the timeout.
        if(errorMessageStr != null)
        {
          System.setOut(oldSysStm);           //restore old stream
          System.err.println(errorMessageStr);
          System.exit(1);
        }

        try { byteStm.flush(); } catch(IOException ex) {}
        // Three bytes or fewer counts as no response yet. With the 100 ms sleep and a limit of 100
        // polls, a channel gets about 10 seconds to start.
        if(byteStm.size() <= 3)      //no response yet
        {
          if(++waitCount > 100)
          {
            System.setOut(oldSysStm);           //restore old stream
            System.err.println("No response while waiting for event channel server ("+
                                                    chanArgs[4]+") to start");
            System.exit(1);
          }
        }
        else
        {
          final String str;
          if((str=byteStm.toString().trim()).startsWith("IOR:"))
          {    //IOR string response received
            System.setOut(oldSysStm);           //restore old stream
            if(showIORFlag)     //if show IOR-strings flag is set then
              System.out.println(str);  //show event-channel server IOR string
            // Emptying the buffer lets the next port's channel be judged only by its own output;
            // leftover text would fail the "IOR:" check.
            byteStm.reset();              //clear byte-stream buffer
            break;
          }
          else
          {    //unknown response received
            System.setOut(oldSysStm);           //restore old stream
            System.err.println("Unexpected response from event channel server ("+
                                                    chanArgs[4]+"):");
            System.err.print(str);
            System.exit(1);
          }
        }
      }
    }

    if(orbObj != null)
    {      //ORB created OK
      if(tMsgListenerObj.connectToEventChannel(orbObj) && boaObj != null)
      {      //listener initialized OK
        // Without daemon mode the console loop below keeps the program alive. In daemon mode,
        // impl_is_ready keeps it serving event-channel callbacks.
        if(systemIn != null)     //if not in daemon mode
          boaObj.init_servers();        //init for server console-input
        else
        {    //in daemon mode; keep thread running to allow for
              //callbacks from the event channel
          if(verboseFlag)           //if verbose mode
            System.out.println("Running in daemon mode");
          boaObj.impl_is_ready(null);   //force BOA-loop to go ready
        }
      }
      else    //error connecting event-channel listener
        System.err.println("Error connecting event channel listener:  "+
                                          tMsgListenerObj.getErrorMessage());
    }

    if(systemIn != null)
    {    //not daemon mode; wait for "terminate" command from console input
      System.out.println("Enter \"terminate\" to shut down event channels");
      // This loop never ends on its own. The program stops only through terminateProgram or a
      // terminate message, both of which call System.exit.
      while(true)
      {
        try {
          Thread.sleep(100);
        }
        catch(Exception ex) {}

        String str;
        if((str=UtilFns.getUserConsoleString()) != null &&
                                  str.trim().equalsIgnoreCase("terminate"))
          terminateProgram();             //"terminate" received from user
      }
    }
  }

  /**
   * Terminates the program.
   */
  private void terminateProgram()
  {
    if(verboseFlag)           //if verbose output mode
      System.out.println("Terminating event channels");
    System.exit(0);
  }

  /**
   * Process a terminate message received from the event channel.
   */
  final void processTerminateMessage()
  {
    if(verboseFlag)           //if verbose output mode
      System.out.println("Received terminate message from event channel");
    if(!tMsgListenerObj.sendEvtChMessage(ACK_EVCHS_MSG))
      System.err.println("Error sending terminate-acknowledge message:  "+
                                             tMsgListenerObj.getErrorMessage());
    // The pause gives the acknowledge message time to go out before the process exits.
    try { Thread.sleep(1500); } catch(Exception ex) {}
    terminateProgram();
  }

  /**
   * Send terminate-command messages through the event channel.
   * @param termCmdsTable table of TerminateCommandInfo objects for
   * the enabled terminate-commands.
   * @return true if all okay; false if error.
   */
  private boolean sendTerminateCmds(final FifoHashtable termCmdsTable)
  {
    TerminateCommandInfo tCmdObj;
    Object obj;
    boolean channelsFlag = false;
    String cmdStr;
    final Enumeration e = termCmdsTable.elements();
    while(e.hasMoreElements())
    {      //for each enabled terminate-command
      if((obj=e.nextElement()) instanceof TerminateCommandInfo)
      {
        tCmdObj = (TerminateCommandInfo)obj;
        if(verboseFlag)         //if verbose mode
          System.out.println("Sending command to terminate "+tCmdObj.descStr);
        // The site ID is appended in parentheses. For example, site ID S1 gives
        // "TERMINATE_CA(S1)".
        if(terminateSiteIDStr != null && terminateSiteIDStr.length() > 0)
        {
          cmdStr = tCmdObj.terminateStr+
                    "("+terminateSiteIDStr+")";
        }
        else
          cmdStr = tCmdObj.terminateStr;
        if(!tMsgListenerObj.sendEvtChMessage(cmdStr))
        {
          System.err.println(tMsgListenerObj.getErrorMessage());
          return false;
        }
        // This is true for both the event-channels command and the "all" command. Either one
        // triggers the wait for the channels to go away.
        if(tCmdObj.channelsFlag)     //if event-channels terminate command
          channelsFlag = true;       //flag that we have sent that msg
      }
    }

    boolean evtChTermFailFlag;
    if(channelsFlag)
    {   //sent terminate-event-channels command
      evtChTermFailFlag = true;
      if(terminateSiteIDStr != null && terminateSiteIDStr.length() > 0)
      {
        cmdStr = TERM_EVCHS_MSG+
                  "("+terminateSiteIDStr+")";
      }
      else
        cmdStr = TERM_EVCHS_MSG;
      for(int c=0; c<5; ++c)         //give up to 15 seconds for event
      {                              //channel to terminate
        try { Thread.sleep(3000); }
        catch(Exception ex) {}
        // A failed send is taken to mean the event channel is gone, which is the success case. A
        // send that still succeeds means the channels are up. Five tries three seconds apart give
        // about 15 seconds.
        if(!tMsgListenerObj.sendEvtChMessage(cmdStr))
        {     //unable to send event-channel terminate message
          if(verboseFlag)         //if verbose mode
            System.out.println("Event channels terminated");
          evtChTermFailFlag = false;      //flag: no error
          break;
        }
      }
    }
    else    //no event-channel terminate command present
    {
      // With no channel command there is nothing to poll, so a fixed three-second wait gives the
      // other programs time to acknowledge.
      evtChTermFailFlag = false;
      try { Thread.sleep(3000); }  //wait to give other pieces time to
      catch(Exception ex) {}       //terminate
    }

          //check if termination-acknowledge messages received
    final Enumeration e2 = termCmdsTable.elements();
    while(e2.hasMoreElements())
    {      //for each enabled terminate-command
      if((obj=e2.nextElement()) instanceof TerminateCommandInfo)
      {
        tCmdObj = (TerminateCommandInfo)obj;
        // The "all" entry has an empty acknowledge string, so it is skipped here because no
        // acknowledgement is expected for it.
        if(!tCmdObj.ackRecvdFlag && tCmdObj.termAckStr != null &&
                                            tCmdObj.termAckStr.length() > 0)
          System.err.println("No terminate-acknowledge received from "+
                             tCmdObj.descStr);
      }
    }

    if(evtChTermFailFlag)
      System.err.println("Failed to terminate event channels");

    // Missing acknowledgements and channels that did not stop are only reported. The result is
    // false only when a terminate command could not be sent.
    return true;
  }

  /**
   * Process an acknowledgement message received from the event channel.
   * @param msgStr message received.
   */
  final void processTermAckMessage(final String msgStr)
  {
    Object obj;
    // Only acknowledgements for enabled commands are recorded. Others are just shown in verbose
    // mode, from the table filled only then.
    if((obj=termCmdsTable.get(msgStr)) instanceof TerminateCommandInfo)
    {
      final TerminateCommandInfo tCmdObj = (TerminateCommandInfo)obj;
      tCmdObj.ackRecvdFlag = true;
      if(verboseFlag)
        System.out.println("Received terminate-acknowledge message from "+
                                                       tCmdObj.descStr);
    }
    else if(verboseFlag && (obj=allCmdsInfoTable.get(msgStr))
                                    instanceof TerminateCommandInfo)
    {
      System.out.println("Received terminate-acknowledge message from "+
                                            ((TerminateCommandInfo)obj).descStr);
    }
  }

  /**
   * Program entry point.
   * @param programArgs array of command-line parameters.
   */
  public static void main(String[] programArgs)
  {
    new Run(programArgs,DEF_CONFIG_FILENAME);
  }


  /**
   * Class EventChannelThread creates a separate thread for the
   * Server.main() method. This is necessary so that the program can return
   * from main() without a "ready()" method call.
   */
  static class EventChannelThread extends Thread
  {
    String[] args;
    /// run object
    private final Run runObj;

      /**
       * Creates an EventChannelThread object.
       */
    public EventChannelThread(Run runObj, String[] args)
    {
      this.runObj = runObj;
      this.args = args;
    }

      /**
       * Runs the event channel server; records an error message if it
       * fails or returns.
       */
    public void run()
    {
      try {
        Server.main(args);
      }
      catch(Exception ex)
      {
        // Only the first error is kept. Locking on the Run object keeps two failing channel
        // threads from racing on the check.
        synchronized(runObj)
        {
          if(runObj.errorMessageStr == null)
            runObj.errorMessageStr =
                    "Error starting event channel:  "+ex;
        }
        return;
      }
      // Server.main returning normally is also treated as a failure, since the server is expected
      // to run for the life of the program.
      synchronized(runObj)
      {
        if(runObj.errorMessageStr == null)
          runObj.errorMessageStr =
                  "Error starting event channel";
      }
    }
  }

}        //end of class Run
