package com.fendalia.trinetwatch.server;

import static org.junit.Assert.assertEquals;

import com.fendalia.trinetwatch.server.gui_acceptor.GUIAcceptor;
import com.fendalia.trinetwatch.server.gui_acceptor.GUIAcceptorHelper;
import com.fendalia.trinetwatch.server.gui_services.GUIServices;
import com.fendalia.trinetwatch.server.gui_services.GUIServicesHelper;
import com.veltania.CORBA.ORB;
import java.util.Properties;
import org.junit.Test;

/** A GUI client gets its GUIServices through the server's GUIAcceptor IOR string. */
public class GUIAcceptorTest
{
  @Test
  public void clientGetsServicesThroughAcceptorIOR()
  {
    final Properties props = new Properties();
    props.setProperty("org.omg.CORBA.ORBClass", "com.veltania.CORBA.ORB");
    props.setProperty("ooc.boa.host", "127.0.0.1");
    final ORB orb = (ORB)org.omg.CORBA.ORB.init(new String[0], props);
    // the client ORB as the emailer and the client make it
    final org.omg.CORBA.ORB clientOrb = org.omg.CORBA.ORB.init(new String[0], null);
    try
    {
      final Server serverObj = new Server() {
        public ORB getORB() { return orb; }
      };
      final GUIAcceptor_impl acceptorObj = new GUIAcceptor_impl(serverObj, 60);
      orb.connect(acceptorObj);
      final String iorStr = orb.object_to_string(acceptorObj);

      final GUIAcceptor gAcceptor = GUIAcceptorHelper.narrow(clientOrb.string_to_object(iorStr));
      final GUIServices gServices = GUIServicesHelper.narrow(
                    clientOrb.string_to_object(gAcceptor.newConnection("testClient")));
      assertEquals(Server.getVersion(), gServices.getNSIVersionString());
      gServices.disconnect();
      assertEquals("", gServices.getNSIVersionString());     //disconnected: no answers
    }
    finally
    {
      clientOrb.shutdown(false);
      orb.shutdown(false);
    }
  }
}
