package com.veltania.CORBA;

/**
 * Stand-in for the Basic Object Adapter of the third-party CORBA product (com.veltania.CORBA.BOA).
 * The Glassfish ORB under com.veltania.CORBA.ORB serves connected objects on its own threads;
 * this class only gives the calls the programs make: init_servers (returns at once),
 * impl_is_ready (blocks until deactivate_impl) and deactivate_impl.
 */
public class BOA
{
  private boolean deactivatedFlag = false;

  BOA()
  {
  }

  /**
   * Returns at once: the ORB already serves its connected objects on its own threads.
   */
  public void init_servers()
  {
  }

  /**
   * Serves requests; returns when deactivate_impl is called.
   * @param implDef implementation definition (not used; the programs pass null).
   */
  public synchronized void impl_is_ready(org.omg.CORBA.Object implDef)
  {
    while(!deactivatedFlag)
    {
      try { wait(); }
      catch(InterruptedException ex) { return; }
    }
  }

  /**
   * Makes impl_is_ready return.
   * @param implDef implementation definition (not used; the programs pass null).
   */
  public synchronized void deactivate_impl(org.omg.CORBA.Object implDef)
  {
    deactivatedFlag = true;
    notifyAll();
  }
}
