package com.fendalia.trinetwatch.server;

import com.fendalia.util.LogFile;
import com.fendalia.util.UtilFns;
import com.veltania.CORBA.ORB;

import java.util.Iterator;
import java.util.Vector;

import org.omg.CORBA.Any;
import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.SystemException;
import org.omg.CosEventComm.Disconnected;
import org.omg.CosEventComm.PushConsumer;

/**
 * This class provides a thread to make sure the ECs stay active.
 */
public class PushConsumerKeepAlive extends Thread {

    /**
     * Time the thread sleeps between poking its PC's.
     * 900,000ms = 15minutes
     */
    private final static int LOOP_TIME_MS = 900000;

    /**
     * The singleton instance.
     */
    private static PushConsumerKeepAlive instance = null;


    /**
     * Shared between callers of addConsumer and the run loop. Entries are only added, never
     * removed.
     */
    private final Vector consumersList;

    /**
     * Constructor; getInstance() should normally be used instead.
     * Initialise the consumersList, set this to a daemon thread and give this thread a name.
     */
    public PushConsumerKeepAlive() {
        super("PushConsumerKeepAlive");
        consumersList = new Vector();
        // Marked as a daemon because run() never returns, so this thread alone does not keep the
        // JVM running.
        this.setDaemon(true);

    }

    /**
     * Returns the single instance of this class, creating it if necessary.
     */
    public static PushConsumerKeepAlive getInstance() {
      // The first call both creates and starts the thread. Later calls return the same instance.
      if(instance == null) {
        // create the instance
        instance = new PushConsumerKeepAlive();
        // start it
        instance.start();
      }
      LogFile.getGlobalLogObj().debug("PushConsumerKeepAlive:  Got instance");
      // return the instance
      return instance;
    }

    /**
     * Add a PushConsumer.
     * @param ppc The ProxyPushConsumer that we want to keep active.
     * @param torb The ORB used to create the ProxyPushConsumer.
     */
    public void addConsumer(PushConsumer ppc, ORB torb) {
        LogFile.getGlobalLogObj().debug("PushConsumerKeepAlive:  Adding PushConsumer");
        consumersList.add(new OrbCons(torb, ppc));
    }

  /**
   * We need both the ORB and the PushConsumer
   */
  private static class OrbCons {
    /**
     * The ORB is kept with its consumer because the Any pushed to it is created from that ORB.
     */
    public ORB orb = null;
    public PushConsumer pushCon = null;

    OrbCons(ORB o, PushConsumer p) {
      orb = o;
      pushCon = p;
    }
  }


    /**
     * Run method for the thread.
     */
    public void run() {
        // Keep running forever
        while(true) {
            LogFile.getGlobalLogObj().debug("PushConsumerKeepAlive:  Poking ECs");
            try{
                // The sleep comes first, so the first poke happens one full interval (15 minutes)
                // after start. An interrupt ends the wait early.
                Thread.sleep(LOOP_TIME_MS);
            }
            catch(InterruptedException ex){}

            Iterator it = new Vector(consumersList).iterator();
            OrbCons oc = null;
            while(it.hasNext()) {
                oc = (OrbCons)it.next();
                // Every consumer receives the same request, using the fixed name
                // "KeepAliveStation" as the station.
                pokeConsumer(oc.orb, oc.pushCon, "KeepAliveStation");
            }
        }


    }




    /**
     * Sends Event to a PushConsumer.  Just forces an Any payload onto the specified PushConsumer.
     * @param orb_ The Orb used for creating the Any.
     * @param caConsumer_ The PushConsumer to poke.
     * @param stationName The station name placed in the request.
     */
    private void pokeConsumer(ORB orb_, PushConsumer caConsumer_, String stationName) {
        LogFile.getGlobalLogObj().debug("PushConsumerKeepAlive:  Request station: " + stationName);
        Any any = orb_.create_any();

        // With a String on the left, the char ':' is appended as text, giving
        // "SP_GET_STATION:KeepAliveStation".
        any.insert_string("SP_GET_STATION" + ':' + stationName);
        try {
            // The listed failures are only logged. The consumer stays in the list and is poked
            // again next round.
            caConsumer_.push(any);
        }
        catch(Disconnected ex) {
           LogFile.getGlobalLogObj().warning("PushConsumerKeepAlive:  Disconnected");
        }
        catch(COMM_FAILURE cf) {
            LogFile.getGlobalLogObj().warning("PushConsumerKeepAlive:  Comm Failure");
        }
        catch(OBJECT_NOT_EXIST one) {
            LogFile.getGlobalLogObj().warning("PushConsumerKeepAlive:  CORBA Object Not Exist Failure.");
            LogFile.getGlobalLogObj().warning(UtilFns.getStackTraceString(one));
            LogFile.getGlobalLogObj().warning("continuing anyway, info not available at this time.");
        }
        catch(SystemException se) {
            LogFile.getGlobalLogObj().warning("PushConsumerKeepAlive:  CORBA System Exception.");
            LogFile.getGlobalLogObj().warning(UtilFns.getStackTraceString(se));
        }
    }
}
