package com.veltania.CORBA;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import org.omg.CORBA.ORBPackage.InvalidName;

/**
 * Stand-in for the ORB class of the third-party CORBA product (com.veltania.CORBA.ORB), built on
 * the Glassfish ORB. Programs select it with the property
 * org.omg.CORBA.ORBClass=com.veltania.CORBA.ORB and get it from org.omg.CORBA.ORB.init.
 * <p>
 * It reads the ORB configuration file named by the "-ORBconfig" argument or the "ooc.config"
 * property (ORB property, else system property). Each line
 * <code>ooc.service.NAME=iiop://host:port/key</code> makes NAME an initial reference
 * (resolve_initial_references(NAME) gives <code>corbaloc:iiop:host:port/key</code>).
 * The properties "ooc.boa.host" and "ooc.boa.port" (from the file, overridden by the ORB
 * properties) set the host and port where the ORB listens.
 */
public class ORB extends com.sun.corba.ee.impl.orb.ORBImpl
{
  private static final String SERVICE_PREFIX = "ooc.service.";
  private static final String CONNECT_TIMEOUTS_PROP =
                                     "com.sun.corba.ee.transport.ORBTCPConnectTimeouts";

  /** Initial references from the config file: name to corbaloc URL. */
  private final Hashtable services = new Hashtable();

  private BOA boaObj = null;

  /**
   * Reads the ORB configuration, then passes the host/port settings on to the Glassfish ORB.
   * @param args the command-line arguments given to ORB.init.
   * @param props the properties given to ORB.init (may be null).
   */
  protected void set_parameters(String[] args, Properties props)
  {
    final Properties oocProps = new Properties();
    String configFile = null;
    if(args != null)
    {
      for(int i=0; i<args.length-1; ++i)
      {
        if(args[i].equals("-ORBconfig"))
          configFile = args[i+1];
      }
    }
    if(configFile == null && props != null)
      configFile = props.getProperty("ooc.config");
    if(configFile == null)
      configFile = System.getProperty("ooc.config");
    if(configFile != null)
    {
      try(InputStream in = new FileInputStream(configFile))
      {
        oocProps.load(in);
      }
      catch(Exception ex)
      {
        throw new org.omg.CORBA.INITIALIZE(
                "Error reading ORB config file \"" + configFile + "\":  " + ex);
      }
    }
    if(props != null)
    {
      for(Enumeration e=props.propertyNames(); e.hasMoreElements(); )
      {
        final String name = (String)e.nextElement();
        if(name.startsWith("ooc."))
          oocProps.setProperty(name, props.getProperty(name));
      }
    }

    for(Enumeration e=oocProps.propertyNames(); e.hasMoreElements(); )
    {
      final String name = (String)e.nextElement();
      final String url = oocProps.getProperty(name).trim();
      if(name.startsWith(SERVICE_PREFIX) && url.startsWith("iiop://"))
      {     // "iiop://host:port/key" -> "corbaloc:iiop:host:port/key"
        services.put(name.substring(SERVICE_PREFIX.length()),
                     "corbaloc:iiop:" + url.substring("iiop://".length()));
      }
    }

    final Properties orbProps = new Properties();
    if(props != null)
      orbProps.putAll(props);
    String str;
    if((str=oocProps.getProperty("ooc.boa.host")) != null && str.trim().length() > 0)
      orbProps.setProperty("com.sun.corba.ee.ORBServerHost", str.trim());
    if((str=oocProps.getProperty("ooc.boa.port")) != null && str.trim().length() > 0)
    {
      orbProps.setProperty("com.sun.corba.ee.ORBServerPort", str.trim());
      orbProps.setProperty("com.sun.corba.ee.ORBPersistentServerPort", str.trim());
    }
    // A call to an object whose server is gone fails at once, as with the product's ORB (the
    // Glassfish ORB would otherwise retry connecting for up to a minute).
    if(orbProps.getProperty(CONNECT_TIMEOUTS_PROP) == null)
      orbProps.setProperty(CONNECT_TIMEOUTS_PROP, "100:500:100:500");
    super.set_parameters(args, orbProps);
  }

  /**
   * Resolves a service named in the ORB configuration file; other names go to the Glassfish ORB.
   * @param name the initial-reference name.
   * @return the object reference.
   * @throws InvalidName if the name is not known.
   */
  public org.omg.CORBA.Object resolve_initial_references(String name)
                                                              throws InvalidName
  {
    final String url = (String)services.get(name);
    if(url != null)
      return string_to_object(url);
    return super.resolve_initial_references(name);
  }

  /**
   * Returns the BOA of this ORB.
   * @param args the command-line arguments (not used).
   * @param props the properties (not used).
   * @return the BOA.
   */
  public synchronized BOA BOA_init(String[] args, Properties props)
  {
    if(boaObj == null)
      boaObj = new BOA();
    return boaObj;
  }
}
