package com.veltania.CosEventServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.Properties;
import java.util.Vector;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.SystemException;
import org.omg.CosEventChannelAdmin.AlreadyConnected;
import org.omg.CosEventChannelAdmin.ConsumerAdmin;
import org.omg.CosEventChannelAdmin.ProxyPushConsumer;
import org.omg.CosEventChannelAdmin.ProxyPushSupplier;
import org.omg.CosEventChannelAdmin.SupplierAdmin;
import org.omg.CosEventChannelAdmin._ConsumerAdminImplBase;
import org.omg.CosEventChannelAdmin._EventChannelImplBase;
import org.omg.CosEventChannelAdmin._ProxyPushConsumerImplBase;
import org.omg.CosEventChannelAdmin._ProxyPushSupplierImplBase;
import org.omg.CosEventChannelAdmin._SupplierAdminImplBase;
import org.omg.CosEventComm.Disconnected;
import org.omg.CosEventComm.PushConsumer;
import org.omg.CosEventComm.PushSupplier;

/**
 * Stand-in for the event-service server program of the third-party CORBA product
 * (com.veltania.CosEventServer.Server): hosts one push-model OMG event channel
 * (CosEventChannelAdmin::EventChannel) until the process ends.
 * <p>
 * Arguments: <code>-ORBconfig file</code> (the ORB configuration file; else the "ooc.config"
 * system property), <code>-OAport port</code> (the port to serve on) and <code>-i</code> (print
 * the channel's IOR on System.out). The channel is served under the object key, and on the host,
 * of the config file's <code>ooc.service.NAME=iiop://host:port/key</code> entries that name that
 * port, so that <code>resolve_initial_references(NAME)</code> of com.veltania.CORBA.ORB reaches it.
 * <p>
 * Every event pushed by a supplier goes to every connected push consumer. Each consumer has its
 * own queue and delivery thread, so a slow consumer holds up neither the suppliers nor the other
 * consumers; a consumer whose push fails is dropped. Several channels may run in one JVM, each
 * from its own thread calling main.
 */
public class Server
{
  /**
   * Starts the event channel and serves it; does not return while the ORB runs.
   * @param args the command-line arguments.
   * @throws Exception if the channel cannot be started.
   */
  public static void main(String[] args) throws Exception
  {
    String configFile = System.getProperty("ooc.config");
    String port = null;
    boolean showIORFlag = false;
    for(int i=0; i<args.length; ++i)
    {
      if(args[i].equals("-ORBconfig") && i+1 < args.length)
        configFile = args[++i];
      else if(args[i].equals("-OAport") && i+1 < args.length)
        port = args[++i];
      else if(args[i].equals("-i"))
        showIORFlag = true;
    }
    if(configFile == null || port == null)
      throw new IllegalArgumentException("Usage: Server -ORBconfig file -OAport port [-i]");

    final Properties cfgProps = new Properties();
    try(InputStream in = new FileInputStream(configFile))
    {
      cfgProps.load(in);
    }
    String host = null;
    final Vector keys = new Vector();
    for(Enumeration e=cfgProps.propertyNames(); e.hasMoreElements(); )
    {     // find "ooc.service.NAME=iiop://host:port/key" entries for the port
      final String name = (String)e.nextElement();
      final String url = cfgProps.getProperty(name).trim();
      final int slashPos, colonPos;
      if(name.startsWith("ooc.service.") && url.startsWith("iiop://") &&
                        (slashPos=url.indexOf('/',7)) > 0 &&
                        (colonPos=url.lastIndexOf(':',slashPos)) > 7 &&
                        url.substring(colonPos+1,slashPos).equals(port))
      {
        host = url.substring(7,colonPos);
        keys.add(url.substring(slashPos+1));
      }
    }
    if(keys.isEmpty())
    {
      throw new IllegalArgumentException("No \"ooc.service\" entry for port " + port +
                                         " in \"" + configFile + "\"");
    }

    final Properties orbProps = new Properties();
    orbProps.setProperty("org.omg.CORBA.ORBClass", "com.veltania.CORBA.ORB");
    orbProps.setProperty("ooc.config", configFile);
    orbProps.setProperty("ooc.boa.host", host);
    orbProps.setProperty("ooc.boa.port", port);
    final com.veltania.CORBA.ORB orb =
                  (com.veltania.CORBA.ORB)org.omg.CORBA.ORB.init(new String[0], orbProps);
    final EventChannelImpl channel = new EventChannelImpl(orb);
    orb.connect(channel);
    for(int i=0; i<keys.size(); ++i)
      orb.register_initial_reference((String)keys.get(i), channel);
    if(showIORFlag)
    {
      System.out.println(orb.object_to_string(channel));
      System.out.flush();
    }
    orb.run();
  }

  /**
   * The event channel: keeps the connected push consumers.
   */
  static class EventChannelImpl extends _EventChannelImplBase
  {
    final org.omg.CORBA.ORB orb;
    final Vector consumers = new Vector();    // ProxyPushSupplierImpl objects
    private final ConsumerAdminImpl consumerAdmin = new ConsumerAdminImpl();
    private final SupplierAdminImpl supplierAdmin = new SupplierAdminImpl();

    EventChannelImpl(org.omg.CORBA.ORB orb)
    {
      this.orb = orb;
      orb.connect(consumerAdmin);
      orb.connect(supplierAdmin);
    }

    public ConsumerAdmin for_consumers()
    {
      return consumerAdmin;
    }

    public SupplierAdmin for_suppliers()
    {
      return supplierAdmin;
    }

    /** Hands an event to every connected consumer. */
    void deliver(Any data)
    {
      synchronized(consumers)
      {
        for(int i=0; i<consumers.size(); ++i)
          ((ProxyPushSupplierImpl)consumers.get(i)).post(data);
      }
    }

    class ConsumerAdminImpl extends _ConsumerAdminImplBase
    {
      public ProxyPushSupplier obtain_push_supplier()
      {
        final ProxyPushSupplierImpl proxy = new ProxyPushSupplierImpl();
        orb.connect(proxy);
        return proxy;
      }
    }

    class SupplierAdminImpl extends _SupplierAdminImplBase
    {
      public ProxyPushConsumer obtain_push_consumer()
      {
        final ProxyPushConsumerImpl proxy = new ProxyPushConsumerImpl();
        orb.connect(proxy);
        return proxy;
      }
    }

    /** The channel's side of a supplier: takes its events. */
    class ProxyPushConsumerImpl extends _ProxyPushConsumerImplBase
    {
      private boolean connectedFlag = false;
      private boolean disconnectedFlag = false;

      public synchronized void connect_push_supplier(PushSupplier pushSupplier)
                                                              throws AlreadyConnected
      {
        if(connectedFlag)
          throw new AlreadyConnected();
        connectedFlag = true;
      }

      public void push(Any data) throws Disconnected
      {
        synchronized(this)
        {
          if(!connectedFlag || disconnectedFlag)
            throw new Disconnected();
        }
        deliver(data);
      }

      public synchronized void disconnect_push_consumer()
      {
        disconnectedFlag = true;
      }
    }

    /** The channel's side of a consumer: queues events and pushes them to it. */
    class ProxyPushSupplierImpl extends _ProxyPushSupplierImplBase implements Runnable
    {
      private PushConsumer pushConsumer = null;
      private boolean disconnectedFlag = false;
      private final LinkedList queue = new LinkedList();

      public void connect_push_consumer(PushConsumer pushConsumer) throws AlreadyConnected
      {
        if(pushConsumer == null)
          throw new BAD_PARAM();
        synchronized(this)
        {
          if(this.pushConsumer != null)
            throw new AlreadyConnected();
          this.pushConsumer = pushConsumer;
        }
        final Thread thread = new Thread(this, "EventChannel consumer");
        thread.setDaemon(true);
        thread.start();
        consumers.add(this);
      }

      public void disconnect_push_supplier()
      {
        consumers.remove(this);
        synchronized(this)
        {
          disconnectedFlag = true;
          notifyAll();
        }
      }

      synchronized void post(Any data)
      {
        queue.add(data);
        notifyAll();
      }

      public void run()
      {
        while(true)
        {
          final Any data;
          synchronized(this)
          {
            while(queue.isEmpty() && !disconnectedFlag)
            {
              try { wait(); }
              catch(InterruptedException ex) { return; }
            }
            if(disconnectedFlag)
              return;
            data = (Any)queue.removeFirst();
          }
          try
          {
            pushConsumer.push(data);
          }
          catch(Disconnected | SystemException ex)
          {     // consumer gone
            disconnect_push_supplier();
          }
        }
      }
    }
  }
}
