package com.fendalia.trinetwatch.server;

import com.fendalia.trinetwatch.SystemRig;
import com.fendalia.trinetwatch.common.EvtChConsumer;
import com.fendalia.trinetwatch.common.EvtChSupplier;
import com.fendalia.trinetwatch.server.gui_acceptor.GUIAcceptorHelper;
import com.fendalia.trinetwatch.server.gui_services.GUIServices;
import com.fendalia.trinetwatch.server.gui_services.GUIServicesHelper;
import com.veltania.CORBA.ORB;
import java.io.Closeable;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;

/**
 * Test helper: the rig's event channels as the agents use them (pushing and receiving messages
 * from this JVM), and a GUI client of a server started by the rig.
 */
class AgentChannels implements Closeable
{
  private final SystemRig rig;
  private final ORB orb;
  private final Map<String,EvtChSupplier> suppliers = new HashMap<>();
  private org.omg.CORBA.ORB clientOrb = null;

  AgentChannels(SystemRig rig)
  {
    this.rig = rig;
    final Properties props = new Properties();
    props.setProperty("org.omg.CORBA.ORBClass", "com.veltania.CORBA.ORB");
    props.setProperty("ooc.config", rig.file("conf/orb.config").getPath());
    props.setProperty("ooc.boa.host", "127.0.0.1");
    orb = (ORB)org.omg.CORBA.ORB.init(new String[0], props);
  }

  /** Pushes a message into the named event channel (e.g. "DynAgentEventService"). */
  void push(String service, String msg) throws Exception
  {
    EvtChSupplier supplier = suppliers.get(service);
    if(supplier == null)
      suppliers.put(service, supplier = new EvtChSupplier(orb, service));
    supplier.push(msg);
  }

  /** Connects a consumer to the named event channel; the messages it receives. */
  List<String> listen(String service) throws Exception
  {
    final List<String> received = new ArrayList<>();
    new EvtChConsumer(orb, service) {
      public void push(String msgStr)
      {
        synchronized(received)
        {
          received.add(msgStr);
          received.notifyAll();
        }
      }
    };
    return received;
  }

  /** Waits up to 10 s for a received message that starts with the text and takes it; or null. */
  static String take(List<String> received, String text) throws InterruptedException
  {
    synchronized(received)
    {
      for(long end=System.currentTimeMillis()+10000; System.currentTimeMillis() < end;
                                                                     received.wait(100))
      {
        for(Iterator<String> it=received.iterator(); it.hasNext(); )
        {
          final String msg = it.next();
          if(msg.startsWith(text))
          {
            it.remove();
            return msg;
          }
        }
      }
    }
    return null;
  }

  /** Connects as a GUI client through the GUIAcceptor IOR file that the server writes. */
  GUIServices connectGui(SystemRig.Proc server) throws Exception
  {
    if(!SystemRig.waitForFile(rig.file("run/gui_acceptor_ior.ref"), 30000))
      throw new IllegalStateException("no GUIAcceptor IOR file; server output: " + server.output());
    if(clientOrb == null)
      clientOrb = org.omg.CORBA.ORB.init(new String[0], null);
    final String ior = new String(Files.readAllBytes(
                                 rig.file("run/gui_acceptor_ior.ref").toPath())).trim();
    return GUIServicesHelper.narrow(clientOrb.string_to_object(
           GUIAcceptorHelper.narrow(clientOrb.string_to_object(ior)).newConnection("test")));
  }

  /** Waits up to 10 s for a result that contains all the texts; the last result. */
  static String waitFor(Callable<String> call, String... texts) throws Exception
  {
    final long end = System.currentTimeMillis() + 10000;
    while(true)
    {
      final String result = call.call();
      if(java.util.Arrays.stream(texts).allMatch(result::contains) ||
                                                         System.currentTimeMillis() > end)
        return result;
      Thread.sleep(100);
    }
  }

  @Override
  public void close()
  {
    if(clientOrb != null)
      clientOrb.shutdown(false);
    orb.shutdown(false);
  }
}
