package com.fendalia.trinetwatch.server;

import com.fendalia.trinetwatch.common.TerminateMsgListener;

/**
 * Class ServerTerminateListener handles terminate messages to
 * the server.
 */
class ServerTerminateListener extends TerminateMsgListener
{
  private final Server serverObj;                 //server object

  /**
   * Creates a terminate-message handler.
   * @param server Server object to use.
   * @param term1MsgStr first termination message String.
   * @param term2MsgStr second termination message String.
   * @param orbConfigFName ORB configuration filename (names the event
   * channel and the optional site ID).
   */
  ServerTerminateListener(Server server,String term1MsgStr,String term2MsgStr,
                                                        String orbConfigFName)
  {
    super(term1MsgStr,term2MsgStr,orbConfigFName);
    serverObj = server;
  }

  /**
   * Processes a received terminate message with the site-ID matching the
   * site-ID expected.  Asks the server to shut down.
   * @param msgStr the message received.
   */
  public void terminateMsgReceived(String msgStr)
  {
    serverObj.log.info("Received terminate message from event channel");
    // The acknowledge is sent before shutdown, while the channel is still in use. A failed send is
    // only logged and does not stop the shutdown.
    if(!sendEvtChMessage("TERM_SERVER_ACK"))
    {    //if error sending acknowledge message
      serverObj.log.warning("Error sending terminate-acknowledge " +
                                          "message:  " + getErrorMessage());
    }
    serverObj.shutdown();      //tell server to shut down
    // The JVM exits with status 0 once shutdown returns; no caller sees this method return.
    System.exit(0);
  }

  /**
   * Processes a received terminate message with the site-ID NOT matching
   * the site-ID expected.
   * @param msgStr the message received.
   */
  public void badSiteTerminateMsgReceived(String msgStr)
  {
    // A terminate message with a mismatched site-ID is only logged, and the server keeps running.
    serverObj.log.info("Received terminate message with invalid site-ID " +
                                                       "from event channel");
  }
}
