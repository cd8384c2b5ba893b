/*
 * Checks that PushConsumerKeepAlive pushes its keep-alive string to every consumer added to it,
 * even when an earlier consumer fails. Three anonymous consumers are registered on one ORB. The
 * thread is started and then interrupted so that it pushes at once. Two blocking queues collect
 * what the two working consumers receive.
 */
package com.fendalia.trinetwatch.server;

import static org.junit.Assert.assertEquals;

import com.veltania.CORBA.ORB;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.omg.CORBA.Any;
import org.omg.CORBA.TRANSIENT;
import org.omg.CosEventComm._PushConsumerImplBase;

/** Keep-alive pushes: each registered push consumer is poked when the keep-alive thread wakes. */
public class PushConsumerKeepAliveTest
{
  @Test
  public void pokesEachConsumerWithKeepAliveRequest() throws Exception
  {
    final Properties props = new Properties();
    props.setProperty("org.omg.CORBA.ORBClass", "com.veltania.CORBA.ORB");
    // Setting org.omg.CORBA.ORBClass makes ORB.init build that implementation, which is why the
    // result can be cast to it; addConsumer is then given this ORB.
    final ORB orb = (ORB)org.omg.CORBA.ORB.init(new String[0], props);
    try
    {
      final BlockingQueue<String> recv1 = new LinkedBlockingQueue<>(),
                                  recv2 = new LinkedBlockingQueue<>();
      final PushConsumerKeepAlive keepAlive = new PushConsumerKeepAlive();
      // a consumer whose push fails with a CORBA system exception does not stop the others
      keepAlive.addConsumer(new _PushConsumerImplBase() {
        public void push(Any data) { throw new TRANSIENT(); }
        public void disconnect_push_consumer() {}
      }, orb);
      keepAlive.addConsumer(new _PushConsumerImplBase() {
        public void push(Any data) { recv1.add(data.extract_string()); }
        public void disconnect_push_consumer() {}
      }, orb);
      keepAlive.addConsumer(new _PushConsumerImplBase() {
        public void push(Any data) { recv2.add(data.extract_string()); }
        public void disconnect_push_consumer() {}
      }, orb);
      keepAlive.start();
      keepAlive.interrupt();      // ends the 15-minute wait now
      // poll returns null after 10 seconds, so a missing push fails the assertion instead of
      // hanging the test.
      assertEquals("SP_GET_STATION:KeepAliveStation", recv1.poll(10, TimeUnit.SECONDS));
      assertEquals("SP_GET_STATION:KeepAliveStation", recv2.poll(10, TimeUnit.SECONDS));
    }
    finally
    {
      // shutdown(false) does not wait for pending requests, and the finally block runs it whether
      // or not an assertion failed.
      orb.shutdown(false);
    }
  }
}
