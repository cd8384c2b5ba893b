package com.fendalia.trinetwatch.common;

import com.veltania.CORBA.ORB;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Vector;

/**
 * Class TerminateMsgListener opens an event channel listener (can also open
 * an event channel supplier), receives messages from the event channel
 * and compares received messages to two termination message Strings 
 * (with optional station ID field).  The method 'terminateMsgReceived()'
 * will be called if either of the termination message Strings is received.
 * (A 'badSiteTerminateMsgReceived()' method is provided but can be ignored
 * if station-ID termination checking is not used.)<br><br>
 * An ORB itself must be started before an instance of this class is created;
 * either outside the code herein or before 'connectToEventChannel()' is
 * called.
 */
public class TerminateMsgListener
{
     /** Name of ORB configuration file property used to specify the
      * terminate-program station-ID String. */
  public static final String TERM_SITEID_STR = "terminateSiteID";

  private String serviceName = null;
  private String terminateSiteIDStr = null;  //property 'terminateSiteID'
  private String errorMessage = null;
  private ORB orbObj = null;
  private EvtChConsumer evtConsumerObj = null;
  private EvtChSupplier evtSupplierObj = null;
  private final String term1MsgStr;    //termination message String
  private final String term2MsgStr;    //termination message String
  /**
   * Equal to the message strings when no site ID is set, otherwise message + "(" + siteID + ")".
   * They are rebuilt whenever the site ID or these messages change.
   */
  private String term1CompStr = null;    //comparison String
  private String term2CompStr = null;    //comparison String

  /**
   * Creates an event channel consumer with the given termination message 
   * Strings.
   * @param term1MsgStr first termination message String.
   * @param term2MsgStr second termination message String.
   * @param orbConfigFName optional ORB configuration filename, or null if
   * not available at this time; a non-null value will be used to call
   * 'parseOrbConfigFile()' and may be supplied later in such a call.
   * @param portNumsVec an optional vector in which to load port numbers
   * found while parsing the ORB config file.
   */
  public TerminateMsgListener(String term1MsgStr,String term2MsgStr,
                              String orbConfigFName,Vector portNumsVec)
  {
    this.term1MsgStr = term1MsgStr;
    this.term2MsgStr = term2MsgStr;
    // Must follow the term1/term2 assignments it reads, and must precede config parsing, which may
    // set a site ID and rebuild these strings.
    setupMsgCompStrings();          //build comparison Strings
    // The parse result is not returned from a constructor; callers check getErrorFlag()
    // afterwards.
    if(orbConfigFName != null)      //check if config filename given
      parseOrbConfigFile(orbConfigFName,portNumsVec);  //parse config file
  }

  /**
   * Creates an event channel consumer with the given termination message 
   * Strings.
   * @param term1MsgStr first termination message String.
   * @param term2MsgStr second termination message String.
   * @param orbConfigFName optional ORB configuration filename, or null if
   * not available at this time; a non-null value will be used to call
   * 'parseOrbConfigFile()' and may be supplied later in such a call.
   */
  public TerminateMsgListener(String term1MsgStr,String term2MsgStr,
                              String orbConfigFName)
  {
    this(term1MsgStr,term2MsgStr,orbConfigFName,null);
  }

  /**
   * Creates an event channel consumer with the given termination message 
   * Strings.
   * @param term1MsgStr first termination message String.
   * @param term2MsgStr second termination message String.
   */
  public TerminateMsgListener(String term1MsgStr,String term2MsgStr)
  {
    this(term1MsgStr,term2MsgStr,null,null);
  }

  /**
   * Create an event channel consumer with null termination msg strings.
   */
  public TerminateMsgListener()
  {
    this(null,null,null);
  }

  /**
   * Parses an ORB configuration file for the subscribe service name
   * and termination station-ID String.
   * @param orbConfigFName ORB configuration filename.
   * @param portNumsVec an optional vector in which to load port numbers
   * found while parsing the ORB config file.
   * @return true if ORB-configuration file parsed successfully; false if
   * an error occurred (error message will be available via
   * 'getErrorMessage()').
   */
  public boolean parseOrbConfigFile(String orbConfigFName,Vector portNumsVec)
  {
    // Both values are cleared first, so a rejected filename leaves neither value from an earlier
    // parse.
    terminateSiteIDStr = null;        //clear previously set siteID String
    BufferedReader inRdr = null;
    serviceName = null;        //clear previously set service name
    if(orbConfigFName == null || orbConfigFName.length() <= 0)
    {     //no ORB configuration filename given
      setErrorMessage("No ORB configuration filename given");
      return false;
    }
    try
    {       //open configuration file
      inRdr = new BufferedReader(new FileReader(orbConfigFName));
    }
    catch(Exception ex)
    {     //error reading file; show message and abort
      setErrorMessage("Error opening ORB config file \"" + orbConfigFName +
                                                       "\":  " + ex);
      return false;
    }
    int numFound = 0;
    try
    {       //loop while reading lines from configuration file
      int pos,len,val,sPos;
      String text,nameStr;

      while((text=inRdr.readLine()) != null)
      {   //for each line read from config file
        text = text.trim();       //remove any leading/trailing spaces
                  //do not process empty line or line starting with "#"
        if(text.length() <= 0 || (pos=text.indexOf('#')) == 0)
          continue;
        if(pos > 0)      //get text to left of any "#" comment tag
          text = text.substring(0, pos).trim();

        if((pos=text.indexOf('!')) == 0)
          continue;      //skip line starting with "!"; no name=port entry
        if(pos > 0)      //get text to left of any "!" comment tag
          text = text.substring(0, pos).trim();

                  //search for assignment char in line
        if((pos=text.indexOf('=')) <= 0 || pos >= (text.length()-1) ||
                   (nameStr=text.substring(0,pos).trim()).length() <= 0)
          continue;      //skip line if no '=" or no value or no name

        // A site-ID line is not counted in numFound. A file holding only this line still fails,
        // and a later terminateSiteID line overrides an earlier one.
        if(nameStr.equals(TERM_SITEID_STR))
        {    //line contains name/value pair for site ID
          terminateSiteIDStr = text.substring(pos+1).trim();
          setupMsgCompStrings();        //build comparison Strings
          continue;      //process next line from config file
        }

        text = text.substring(pos+1).trim();
        // Takes the last ':' so that in a value like "corbaloc::h1:4500/X" the port text "4500/X"
        // is used.
        if((pos=text.lastIndexOf(':')) < 0 || pos >= ((len=text.length())-1))
          continue;      //skip line if value has no ':' char

        sPos = ++pos;         //save copy of start position
        // charAt is in range because the check above ensures at least one character follows the
        // ':'. The loop stops at the first non-digit, so "4500/X" yields 4500.
        while(Character.isDigit(text.charAt(pos)))
        {    //advance to next position until non-digit reached
          if(++pos >= len)         //if end of string then
            break;                 //exit loop
        }
        if((pos-sPos) > 0)
        {    //text contains at least one digit char after ':'
          try
          {  //translate decimal digits to integer value
            // A digit run too long for an int throws here and ends up as 0, so the entry is
            // skipped.
            val = Integer.parseInt(text.substring(sPos,pos));
          }
          catch(NumberFormatException ex)
          {   //conversion error; use zero
            val = 0;
          }
          // Only positive port numbers count as entries.
          if(val > 0)
          {  //conversion was good and value > 0
            if(portNumsVec != null)
              portNumsVec.add(new Integer(val));  //add port number to vector
            ++numFound;       //count entries found
            // The first valid entry names the service; later entries only add port numbers.
            if(serviceName == null)         //if service name not set yet then
              serviceName = nameStr;    //initialize subscribe service name
          }
        }
      }
    }
    catch(Exception ex)
    {     //error reading from file; set error message and exit
      // The service name and site ID may already hold values from lines read before the error.
      try{ inRdr.close(); } catch(Exception ex2) {}
      setErrorMessage("Error reading ORB config file \"" + orbConfigFName +
                                                       "\":  " + ex);
      return false;
    }
    try{ inRdr.close(); }    //close input file reader
    catch(Exception ex) {}
    if(numFound > 0 && serviceName != null)
    {   //at least one name/value entry found in configuration file
      int len,pos;
                 //check for 'host.port.svcname' string:
      if((len=serviceName.length()) > 0 && (pos=serviceName.indexOf('.')) > 0
              && (pos=serviceName.indexOf('.',pos+1)) > 0 && pos < (len-1))
        serviceName = serviceName.substring(pos+1);  //remove host & port
      return true;
    }
         //no entries found
    setErrorMessage("No event channel entries found in orb config file " +
                                             "\"" + orbConfigFName + "\"");
    return false;
  }

  /**
   * Parses an ORB configuration file for the subscribe service name
   * and termination station-ID String.
   * @param orbConfigFName ORB configuration filename.
   * @return true if ORB-configuration file parsed successfully; false if
   * an error occurred (error message will be available via
   * 'getErrorMessage()').
   */
  public boolean parseOrbConfigFile(String orbConfigFName)
  {
    return parseOrbConfigFile(orbConfigFName,null);
  }

  /**
   * Perform subscription to the event channel service.
   * @param orbObj the ORB reference object.
   * @return true if operation successful, else false if error.
   */
  public boolean connectToEventChannel(ORB orbObj)
  {
    // The name comes from parseOrbConfigFile() or setServiceName().
    if(serviceName == null || serviceName.length() <= 0)
    {     //no event channel name given
      setErrorMessage("No event channel name was given");
      return false;
    }
    try            //create a new EvtChConsumer object
    {
      // The constructor connects before returning, so pushes can reach processMsgStr() before this
      // assignment completes. processMsgStr() does not touch this field.
      evtConsumerObj = new EvtChConsumer(orbObj,serviceName)
      {
        public void push(String msgStr)
        {
          processMsgStr(msgStr);      //process message String
        }
      };
    }
    catch(Exception ex)
    {     //error connecting consumer to event channel; setup error message
      setErrorMessage("Error connecting consumer to event channel \"" +
                                     serviceName + "\":  " + ex);
      return false;
    }
                    //save reference to ORB object in class field
    this.orbObj = orbObj;
    return true;
  }

  /**
   * Processes a message String received from the event channel.
   * @param msgStr the message String.
   */
  public void processMsgStr(String msgStr)
  {
    if(msgStr != null)
    {  //received message not null
      // A prefix match selects the message and an exact match against the comparison string checks
      // the site. With term1 "STOP" and site "S1", "STOP(S1)" terminates, while "STOP(S2)" or
      // "STOP" goes to badSiteTerminateMsgReceived(). With no site ID, "STOPPED" also terminates.
      if(term1MsgStr != null && msgStr.startsWith(term1MsgStr))
      {   //received message matches first termination message String
                   //check for station-ID match, if required
        if(terminateSiteIDStr == null || terminateSiteIDStr.length() <= 0 ||
                                             msgStr.equals(term1CompStr))
        {  //no site-ID match check needed or check passed; call callback
          terminateMsgReceived(msgStr);
        }
        else
        {  //site-ID check required and failed; call appropriate callback
          badSiteTerminateMsgReceived(msgStr);
        }
      }
      // Checked independently of the first string, so when one term string is a prefix of the
      // other ("STOP", "STOPALL"), one message can fire two callbacks.
      if(term2MsgStr != null && msgStr.startsWith(term2MsgStr))
      {   //received message matches second termination message String
                   //check for station-ID match, if required
        if(terminateSiteIDStr == null || terminateSiteIDStr.length() <= 0 ||
                                             msgStr.equals(term2CompStr))
        {  //no site-ID match check needed or check passed; call callback
          terminateMsgReceived(msgStr);
        }
        else
        {  //site-ID check required and failed; call appropriate callback
          badSiteTerminateMsgReceived(msgStr);
        }
      }
    }
  }

  /**
   * Callback method called when the termination message String
   * is received; default method does nothing.
   * @param msgStr the message String.
   */
  public void terminateMsgReceived(String msgStr)
  {
  }

  /**
   * Callback method called when a termination message String
   * is received but with the wrong station-ID String;
   * default method does nothing.
   * @param msgStr the message String.
   */
  public void badSiteTerminateMsgReceived(String msgStr)
  {
  }

  /**
   * Sends a message to an event channel.
   * @param msgStr the message String.
   * @return true if operation successful, else false if error.
   */
  public boolean sendEvtChMessage(String msgStr)
  {
    // The supplier is created on the first send and reused for later sends.
    if(evtSupplierObj == null)
    {  //supplier connection is not currently open
      if(orbObj == null)
      {     //connection to event channel is not open
        setErrorMessage(
            "No connection to event channel open in 'sendEvtChMessage()'");
        return false;
      }
                    //set up new supplier connection to event channel
      if(!connectEventChannelSupplier(orbObj))    //if error then
        return false;      //return error status
    }
    try
    {         //send message to event channel
      evtSupplierObj.push(msgStr);
      return true;    //return 'success' status
    }
    catch(Exception ex)
    {    //error pushing message to event channel; return error status
      setErrorMessage("Error sending message to event channel:  " + ex);
      return false;
    }
  }

  /**
   * Perform subscription to the supplier of the event channel service.
   * @param orbObj the ORB reference object.
   * @return true if operation successful, else false if error.
   */
  public boolean connectEventChannelSupplier(ORB orbObj)
  {
    if(serviceName == null || serviceName.length() <= 0)
    {     //no event channel name given
      setErrorMessage("No event channel name was given");
      return false;
    }
    try                                //create a new EvtChSupplier object
    {
      // Uses the current service name, so it connects to the same channel as the consumer unless
      // setServiceName() was called in between.
      evtSupplierObj = new EvtChSupplier(orbObj,serviceName);
    }
    catch(Exception ex)
    {     //error connecting to event channel; setup error msg
      setErrorMessage("Error connecting supplier to event channel \"" +
                                     serviceName + "\":  " + ex);
      return false;
    }
    return true;    //return 'success' status
  }

  /**
   * Disconnect the consumer from the event channel. 
   */
  public void disconnectConsumer()
  {
    if(evtConsumerObj != null)       //if connection is available then
      evtConsumerObj.disconnectImpl();    //disconnect from event channel
  }

  /**
   * Disconnect the supplier from the event channel. 
   */
  public void disconnectSupplier()
  {
    // The reference is kept after disconnecting, and sendEvtChMessage() reuses it rather than
    // reconnecting.
    if(evtSupplierObj != null)       //if connection is available then
      evtSupplierObj.disconnectImpl();    //disconnect from event channel
  }

  /**
   * Returns the subscribe service name.
   * @return the subscribe service name.
   */
  public String getServiceName()
  {
    return serviceName;
  }

  /**
   * Sets the subscribe service name.  Note that the 'parseOrbConfigFile()'
   * method will set this value.
   * @param name the subscribe service name.
   */
  public void setServiceName(String name)
  {
    serviceName = name;
  }

  /**
   * Gets the terminate-program station-ID String.
   * @return The terminate-program station-ID String.
   */
  public String getTerminateSiteIDStr()
  {
    return terminateSiteIDStr;
  }

  /**
   * Sets the terminate-program station-ID String.
   * @param siteId The terminate-program station-ID String to be set.
   */
  public void setTerminateSiteIDStr(String siteId)
  {
    terminateSiteIDStr = siteId;
    // Any change of site ID must rebuild the comparison strings, or processMsgStr() compares
    // against the old ID.
    setupMsgCompStrings();
  }

  /**
   * Gets the terminate-message comparison String for the first
   * termination message (for usage in checking for termination commands).
   * @return A String containing the first terminate-message comparison 
   * String.
   */
  public String getTerm1CompStr()
  {
    return term1CompStr;
  }

  /**
   * Gets the terminate-message comparison String for the second
   * termination message (for usage in checking for termination commands).
   * @return A String containing the second terminate-message comparison 
   * String.
   */
  public String getTerm2CompStr()
  {
    return term2CompStr;
  }

  /**
   * Creates the terminate-message comparison Strings (if the
   * terminate-program station-ID String is available) with the appended
   * station-ID enclosed by parenthesis.
   */
  private void setupMsgCompStrings()
  {
    // An empty site ID is treated like null: no site check.
    if(terminateSiteIDStr != null && terminateSiteIDStr.length() > 0)
    {  //site-ID not null
              //append site ID enclosed in parenthesis
      term1CompStr = (term1MsgStr != null) ?
          (term1MsgStr + "(" + terminateSiteIDStr + ")") : null;
              //append site ID enclosed in parenthesis
      term2CompStr = (term2MsgStr != null) ?
          (term2MsgStr + "(" + terminateSiteIDStr + ")") : null;
    }
    else
    {  //site-ID is null
      term1CompStr = term1MsgStr;
      term2CompStr = term2MsgStr;
    }
  }

  /**
   * Sets an error-message String in this object; the String will be set only
   * if it has not been set previously.
   * @param msg Error-message String to be used.
   */
  private void setErrorMessage(String msg)
  {
    // The first error is kept and later ones are dropped until clearErrorMessage() is called.
    if(errorMessage == null)
      errorMessage = msg;
  }

  /**
   * Gets a flag indicating whether or not an error has occurred.
   * @return true if an error has occurred, else false.
   */
  public boolean getErrorFlag()
  {
    return (errorMessage!=null);
  }

  /**
   * Gets an error-message String for the last error.
   * @return An error-message String.
   */
  public String getErrorMessage()
  {
    return (errorMessage!=null) ? errorMessage : "No error";
  }

  /**
   * Clears the error-message String.
   */
  public void clearErrorMessage()
  {
    errorMessage = null;     //clear error message String
  }
}
