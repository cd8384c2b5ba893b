/*
 * Drives the simulator's channel consumers directly, with no channel or manager running. Each test
 * builds a consumer around a CollectionAgentSim holding two stations and pushes Any-wrapped
 * strings into it. An ORB made per test supplies the Any values and is shut down afterwards.
 * Answers to requests are caught by a local push consumer standing where a channel would be.
 */
package com.fendalia.trinetwatch.collectionAgentSim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fendalia.util.CfgProperties;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CosEventComm._PushConsumerImplBase;

/** How the simulator answers the messages it takes from the event channels. */
public class ChannelMessagesTest
{
  private ORB orb;
  private CollectionAgentSim caSim;
  private StationInfo sta1;

  @Before
  public void setUp()
  {
    orb = ORB.init(new String[0], null);
    final CfgProperties cfgProps = new CfgProperties();
    cfgProps.add("caSimName", "CASim");
    // Null is passed as the first constructor argument; the caSimName value CASim appears in every
    // SP_MSG answer.
    caSim = new CollectionAgentSim(null, cfgProps);
    sta1 = new StationInfo("XX-STA1");
    sta1.addStaticParam("Location", "Northfield");
    sta1.addStaticParam("Sensor", "Broadband");
    // XX-STA1 has two static parameters and one dynamic parameter; XX-STA2 has none, which gives
    // the empty answers below.
    sta1.updateDynamicParam("UsageLevel", "4");
    caSim.getStationsTable().addStation(sta1);
    caSim.getStationsTable().addStation(new StationInfo("XX-STA2"));
  }

  @After
  public void tearDown()
  {
    orb.shutdown(false);
  }

  @Test
  public void usageChangeSetsUsageLevel()
  {
    final LevChange_consumer consumer = new LevChange_consumer(null, null, caSim);
    // The message word matches in any case, and the third field becomes UsageLevel.
    consumer.push(any("usage_change:XX-STA1:1"));
    assertEquals("1", sta1.getDynamicParam("UsageLevel").getData());
    // ignored: no second ':', another message, an unknown station
    consumer.push(any("USAGE_CHANGE:XX-STA1"));
    consumer.push(any("LEVEL_CHANGE:XX-STA1:3"));
    consumer.push(any("USAGE_CHANGE:XX-STA9:3"));
    assertEquals("1", sta1.getDynamicParam("UsageLevel").getData());
    // An unknown station is not added to the table.
    assertEquals(null, caSim.getStationsTable().get("XX-STA9"));
  }

  @Test
  public void staticParamRequestsAnswered()
  {
    final List<String> sent = new ArrayList<>();
    final SToCa_consumer consumer = new SToCa_consumer(null, null, new CaToS_statp(orb, null,
        new _PushConsumerImplBase() {
          // Captures each answer string that CaToS_statp pushes.
          public void push(Any a) { sent.add(a.extract_string()); }
          public void disconnect_push_consumer() {}
        }, caSim));
    // Cleared first, so the assertion below shows that SP_GET_ALL sets it.
    sta1.sendDPsFlag = false;
    consumer.push(any("SP_GET_ALL"));
    // The format is SP_MSG:<sim>:<station>:<count>:<name=value;...>, with stations in table order.
    // XX-STA1 gives count 2 and its two pairs; XX-STA2 gives count 0 and nothing after the last
    // colon.
    assertEquals(List.of("SP_MSG:CASim:XX-STA1:2:Location=Northfield;Sensor=Broadband",
                         "SP_MSG:CASim:XX-STA2:0:"), sent);
    assertTrue("dynamic parameters follow", sta1.sendDPsFlag);
    sent.clear();
    // SP_GET_STATION is accepted in lower case and answers only the named station.
    consumer.push(any("sp_get_station:XX-STA2"));
    assertEquals(List.of("SP_MSG:CASim:XX-STA2:0:"), sent);
    sent.clear();
    // not answered: an unknown station, a terminate message, SP_GET_ALL in another case
    consumer.push(any("SP_GET_STATION:XX-STA9"));
    consumer.push(any("TERMINATE_CA"));
    // Unlike SP_GET_STATION, SP_GET_ALL is matched only in upper case.
    consumer.push(any("sp_get_all"));
    assertEquals(List.of(), sent);
  }

  private Any any(String str)
  {
    final Any a = orb.create_any();
    a.insert_string(str);
    return a;
  }
}
