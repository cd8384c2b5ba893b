package com.fendalia.trinetwatch.common;

import static org.junit.Assert.assertEquals;

import com.fendalia.trinetwatch.SystemRig;
import com.veltania.CORBA.ORB;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Programs join an event channel of the event service and exchange messages through it. */
public class EvtChTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void supplierMessageReachesEveryConsumer() throws Exception
  {
    final int port;
    try(ServerSocket sock = new ServerSocket(0)) { port = sock.getLocalPort(); }
    final File cfgFile = tmp.newFile("orb.config");
    Files.write(cfgFile.toPath(), ("ooc.service.TestEventService=iiop://127.0.0.1:" + port +
                                            "/TestEventService\n").getBytes("US-ASCII"));
    // the event channel, started as the manager starts it
    final String[] chanArgs = {"-ORBconfig", cfgFile.getPath(), "-i", "-OAport", "" + port};
    final Thread chanThread = new Thread(() -> {
      try { com.veltania.CosEventServer.Server.main(chanArgs); } catch(Exception ex) {}
    });
    chanThread.setDaemon(true);
    chanThread.start();
    SystemRig.waitForPort(port);

    final ORB consumerOrb = SystemRig.channelOrb(cfgFile),
              supplierOrb = SystemRig.channelOrb(cfgFile);
    try
    {
      final BlockingQueue<String> recv1 = new LinkedBlockingQueue<>(),
                                  recv2 = new LinkedBlockingQueue<>();
      new EvtChConsumer(consumerOrb, "TestEventService") {
        public void push(String msgStr) { recv1.add(msgStr); }
      };
      new EvtChConsumer(consumerOrb, "TestEventService") {
        public void push(String msgStr) { recv2.add(msgStr); }
      };
      new EvtChSupplier(supplierOrb, "TestEventService").push("SP_GET_ALL");
      assertEquals("SP_GET_ALL", recv1.poll(10, TimeUnit.SECONDS));
      assertEquals("SP_GET_ALL", recv2.poll(10, TimeUnit.SECONDS));
    }
    finally
    {
      supplierOrb.shutdown(false);
      consumerOrb.shutdown(false);
    }
  }
}
