/*
 * Simulates a collection agent's dynamic-parameter feed. run() loops without end: each cycle it
 * sleeps, may push an ID_MSG string, and then decides for each entry in the CollectionAgentSim
 * station table whether to push a DP_MSG string to the consumer. A station is sent either by a
 * random draw or because its sendDPsFlag was set by CaToS_statp after its static parameters went
 * out; this class clears that flag when it builds the message. After each send, the values of
 * parameters whose names start with "ChangingParam" are randomly rewritten, so the change shows in
 * that station's next message. The time-stamp parameter name is static and shared by every
 * instance.
 */
package com.fendalia.trinetwatch.collectionAgentSim;

import com.fendalia.util.LogFile;
import com.veltania.CORBA.BOA;

import java.util.Enumeration;
import java.util.Random;

import org.omg.CORBA.Any;
import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.ORB;
import org.omg.CosEventComm.Disconnected;
import org.omg.CosEventComm.PushConsumer;
import org.omg.CosEventComm._PushSupplierImplBase;

public class CaToS_dynp extends _PushSupplierImplBase implements Runnable {
  /**
   * Static, so one setting applies to every instance; the empty string means DP messages carry no
   * time-stamp entry.
   */
  private static String timeStampParamName = "";
  /**
   * Number of loop cycles between ID messages: at 1000 ms per cycle that is one every 10 s, and
   * after the slow-down one every 100 s.
   */
  private static final int CYCLES_PER_SENDID = 10;

  private ORB orb_;
  private BOA boa_;
  private PushConsumer sConsumer_;
  private CollectionAgentSim caSim_;
  private final boolean fastModeFlag;

  CaToS_dynp(ORB orb, BOA boa, PushConsumer sConsumer,
                                        CollectionAgentSim caSim)
  {
    orb_ = orb;
    boa_ = boa;
    sConsumer_ = sConsumer;
    caSim_ = caSim;
    // Fixed at construction; a null caSim gives normal (non-fast) mode.
    fastModeFlag = (caSim != null) ? caSim.getFastModeFlag() : false;
  }

  /**
   * This method disconnects the push consumer from the push supplier.
   */
  public void disconnect_push_supplier(){
    sConsumer_.disconnect_push_consumer();
    sConsumer_ = null;
  }

  /**
   * Gets the name used for the optional time-stamp parameter.
   * @return The name used for the optional time-stamp parameter; the
   * empty string is returned if a time-stamp parameter is not used.
   */
  public static String getTimeStampParamName()
  {
    return timeStampParamName;
  }

  public void run(){
    Random rand = new Random();
    int paramCount = 0;
    // Fast mode pauses 500 ms per cycle and picks each station with probability 0.5; normal mode
    // uses 1000 ms and 0.75.
    long sleepTimeMS = (fastModeFlag) ? 500 : 1000;
    float floatCmpVal = (fastModeFlag) ? (float)0.5 : (float)0.75;
    String agentName = caSim_.agentName();
    // Five minutes (300000 ms) after run() starts. Only normal mode watches for it, because
    // checkSlowDownFlag starts false in fast mode.
    final long slowDownTime = System.currentTimeMillis() + 5 * 60 * 1000;
    boolean checkSlowDownFlag = !fastModeFlag;
    if(fastModeFlag)
      LogFile.getGlobalLogObj().info(
                               "CASim.CaToS_dynp:  Running in \"fast\" mode");
    String sendIDMsgString;        //ID message if to be sent by agent
    if(caSim_.getSendIDFlag())     //generate ID message string
    {
      // Entries are read as alternating name and value, and an odd count leaves the last name with
      // an empty value; for example {"a","b","c"} appends ;"a"="b";"c"="".
      final String [] idMsgStrArr = CollectionAgentSim.ID_MSG_STRARR;
      final StringBuffer msgBuff = new StringBuffer("ID_MSG" + ":\"" +
           agentName + "\":\"version\"=\"" + CollectionAgentSim.getVersion() +
           "\"");
      int idx = 0;
      while(idx < idMsgStrArr.length)
      {
        // idx moves past the name here and past the value below, so each pass uses one pair.
        msgBuff.append(";\"" + idMsgStrArr[idx++] + "\"=\"");
        if(idx >= idMsgStrArr.length)
        {
          msgBuff.append("\"");
          break;
        }
        msgBuff.append(idMsgStrArr[idx++] + "\"");
      }
      sendIDMsgString = msgBuff.toString();
    }
    else
      sendIDMsgString = null;
    // Starting at 0 means the first cycle's pre-decrement reaches -1, so the ID message goes out
    // at once and then every CYCLES_PER_SENDID cycles.
    int sendIDCount = 0;
    while(true){
      Thread.yield();
      try{
        // An interrupt only cuts the pause short; the loop carries on.
        Thread.sleep(sleepTimeMS);
      }
      catch(InterruptedException ex){
        ;
      }
      if(checkSlowDownFlag && System.currentTimeMillis() > slowDownTime)
      {          // "slow-down" time reached; switch to "slow" simulation mode
        // After this one-time switch, a cycle pauses 10 s and each station is picked at random
        // with probability 0.10.
        sleepTimeMS = 10000L;  // set new pause time
        floatCmpVal = (float)0.10;     // lower probability value
        checkSlowDownFlag = false;     // disable time check for "slow-down"
        LogFile.getGlobalLogObj().info(
                             "CASim.CaToS_dynp:  \"Slow-down\" time reached");
      }

      if(sendIDMsgString != null)        //if ID message to be sent
      {
        if(--sendIDCount <= 0)
        {  // time to send ID message
          sendIDCount = CYCLES_PER_SENDID;
          Any any = orb_.create_any();
          any.insert_string(sendIDMsgString);
          try
          {
            // A failure here is only printed, so the DP messages below are still attempted in the
            // same cycle.
            sConsumer_.push(any);
          }
          catch(Exception ex)
          {
            System.err.println("Unable to send ID message:  " + ex);
          }
        }
      }

//NOTE: Add something here which tests if dynamic parameters flag is set true (when "true" is obtained from DP station list).

      String timeStampParamValue = null;
      // Taken once per cycle, in whole seconds since the epoch, so every station sent in that
      // cycle carries the same stamp.
      if(timeStampParamName.length() != 0)  //if using timestamp parameter
        timeStampParamValue = Long.toString(System.currentTimeMillis() / 1000);

      Enumeration stationsEnum = caSim_.getStationsTable().getStationsEnum();
      Object obj;
      while(stationsEnum.hasMoreElements())
      {
        // Because of short-circuit evaluation, a station with sendDPsFlag set is sent without
        // using a random draw, while every other station gets its own draw against floatCmpVal.
        // Entries that are not StationInfo are skipped.
        if((obj=stationsEnum.nextElement()) instanceof StationInfo
                  && ((((StationInfo)obj).sendDPsFlag)
                                              || rand.nextFloat() < floatCmpVal))
        {
          StationInfo stationObj = (StationInfo)obj;
          Any any;
          // Cleared before the push, so a requested send happens once even if the push fails.
          stationObj.sendDPsFlag = false;
//NOTE: Someday refine the following parameters by pulling them from the DP station list object.
          StringBuffer sb = new StringBuffer("DP_MSG" + ":\"" + agentName + "\":" +
                stationObj.getName() + ":");
          StringBuffer sb2 = new StringBuffer("");
          // Counts the time-stamp entry plus each dynamic parameter, and becomes the count field
          // of the message.
          paramCount = 0;

          if(timeStampParamValue != null)
          {
            sb2.append(timeStampParamName + "=" + timeStampParamValue);
            ++paramCount;
          }
          Enumeration dParamsEnum = stationObj.getDynamicParamsEnum();
          while(dParamsEnum.hasMoreElements())
          {
            if((obj=dParamsEnum.nextElement()) instanceof StationDynamicParam)
            {
              StationDynamicParam dParam = (StationDynamicParam)obj;

              if(sb2.length() > 0)
                sb2.append(";");
              // The current value is written before it is changed below, so a new value first
              // appears in the next message for this station.
              sb2.append(dParam.getName() + "=" + dParam.getData());
              ++paramCount;
              if (dParam.getName().equals("ChangingParamTwo")) {
                int data = 0;
                float rFloat = rand.nextFloat();
                // In normal mode the value changes only when the draw is at most 0.25 (0.5 in fast
                // mode): below 0.05 gives "Rumble", below 0.1 "Tough", below 0.15 "None", and
                // otherwise "Still". Above the threshold the value is left as it is.
                if (!(rFloat > (fastModeFlag ? 0.5 : 0.25))) {
                    if (rFloat < 0.05) {
                        dParam.setData("Rumble");
                    }
                    else if (rFloat < 0.1) {
                        dParam.setData("Tough");
                    }
                    else if (rFloat < 0.15) {
                        dParam.setData("None");
                    }
                    else {
                        dParam.setData("Still");
                    }
                }
              }
              else if(dParam.getName().startsWith("ChangingParam"))
              {
                int data = 0;
                float rFloat = rand.nextFloat();
                try
                {
                  // A non-numeric value is treated as 0.
                  data = Integer.parseInt(dParam.getData());
                }
                catch (NumberFormatException ex)
                {
                   data = 0;
                }

                // rFloat was drawn before this separate gate, which passes with probability 0.5 in
                // fast mode and 0.1 otherwise. When the gate fails, the parsed value is stored
                // back, which turns a non-numeric value into "0".
                if (rand.nextFloat() < (fastModeFlag ? 0.5 : 0.1)) {
                  // Above 1200 the value drops to 0 with chance about 0.05 and otherwise moves up
                  // or down from 1200 by at most 9. For example, data 1225 with rFloat 0.37 and a
                  // coin below 0.5 gives 1200 + 3 = 1203.
                  if (data > 1200) {
                    if (rFloat > 0.95) {
                      data = 0;
                    }
                    else {
                      if (rand.nextFloat() < 0.5) {
                        data = 1200 + (int) (10 * rFloat);
                      }
                      else {
                        data = 1200 - (int) (10 * rFloat);
                      }
                    }
                  }
                  else if (data > 1100) {
                    // From 1101 to 1200 a drop to 0 is more likely, since it needs only rFloat
                    // above 0.9.
                    if (rFloat > 0.9) {
                      data = 0;
                    }
                    else {
                      if (rand.nextFloat() < 0.5) {
                        data = 1200 + (int) (10 * rFloat);
                      }
                      else {
                        data = 1200 - (int) (10 * rFloat);
                      }
                    }
                  }
                  else {
                    // At 1100 or below, including 0, the value jumps to 1225 when rFloat exceeds
                    // 0.85 and is otherwise set to 0.
                    if (rFloat > 0.85) {
                      data = 1225;
                    }
                    else {
                      data = 0;
                    }
                  }
                }

                dParam.setData(Integer.toString(data));

              }
            }
          }

          // Gives DP_MSG:"agent":station:count:entries, for example DP_MSG:"ca1":STA:2:ts=123;P=5;
          // only the agent name is quoted.
          sb.append(Integer.toString(paramCount) + ":" + sb2.toString());
          any = orb_.create_any();
          any.insert_string(sb.toString());

          try{
            sConsumer_.push(any);
          }
          catch(Disconnected ex){
            // If the consumer is disconnected, the implementation is deactivated but the loop
            // keeps running.
            boa_.deactivate_impl(null);
          }
          catch(COMM_FAILURE ex){
            // A communication failure deactivates the implementation and rethrows, which ends
            // run().
            boa_.deactivate_impl(null);
            throw new COMM_FAILURE();
          }
        }
      }
    }
  }

  /**
   * Sets the name used for the optional time-stamp parameter.
   * @param newTimeStampParamName The name used for the optional time-stamp
   * parameter; an empty string may be specified to not use a time-stamp
   * parameter.
   */
  public static void setTimeStampParamName(String newTimeStampParamName)
  {
    // Read at the start of each cycle, so a change takes effect on the next cycle of every running
    // instance.
    timeStampParamName = newTimeStampParamName;
  }
}
