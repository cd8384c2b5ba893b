package com.fendalia.trinetwatch.common;

import com.fendalia.trinetwatch.server.gui_services.GUIServices;
import com.fendalia.util.IstiThread;
import com.fendalia.util.UtilFns;

import org.omg.CORBA.ORB;

/**
 * Class <code>GUIServicesInitializerBase</code> provides a common
 * infrastructure for co-ordinating the initialization of a GUIServices object.
 */
public abstract class GUIServicesInitializerBase
    implements GUIServicesInitializer, Runnable, SnwConstants
{
    /** The acceptor reference file name. */
    private volatile String acceptorRefFile;
    /** The UI client. */
    private final GUIServicesClient client;
    /** The initialization error string. */
    private volatile String initGUIServErrorString;
    /** The ORB. */
    private volatile ORB orb;
    /** The initialization thread. */
    private volatile Thread thread;

    /**
     * Constructor.
     * @param client the UI client.
     */
    public GUIServicesInitializerBase(GUIServicesClient client) {
        this.client = client;
        this.acceptorRefFile = DEF_REF_FILENAME;
    }

    /**
     * Attempts to establish a GUIServices object using initialization mechanisms appropriate
     * to the subclass.
     * @param localHostStr the name of the local host.
     * @return a GUIServices object is successful, null otherwise.
     */
    protected abstract GUIServices createGUIServices(String localHostStr);

    /**
     * Gets the acceptor reference file name.
     * @return the acceptor reference file name.
     */
    public String getAcceptorRefFile() {
        return acceptorRefFile;
    }

    /**
     * Gets the UI client.
     * @return the UI client.
     */
    protected GUIServicesClient getClient() {
         return client;
     }

    /**
     * Gets the initialization error string.
     * @return the initialization error string.
     */
    public String getErrorString() {
        return initGUIServErrorString;
    }

    /**
     * Gets the ORB.
     * @return the ORB.
     */
    public ORB getORB() {
        return orb;
    }

    /**
     * Determines if this object is idle.
     * @return true if this object is idle.
     */
    public boolean isTerminated() {
        Thread t = thread;
        // Idle means no thread is recorded, or the recorded one has been interrupted.
        return t == null || t.isInterrupted();
    }

    /**
     * Obtains a GUIServices object.
     * This method is the body of the initialization thread.
     */
    public void run() {
        try {
            // Recorded so terminate can interrupt it and isTerminated reports it as running.
            thread = Thread.currentThread();
            if (!runNow())
            {
                // Cleared before the callback, so the client sees this object as terminated while
                // handling the null.
                thread = null;
                client.initServerInfo(null);
            }
        } catch (InterruptedException e) {
            //if interrupted, then just return
            thread = null;
            client.initServerInfo(null);
        } finally {
            // Also cleared after success, so a finished initializer reads as terminated.
            thread = null;
        }
    }

    /**
     * Obtains a GUIServices object.
     * Called by the run method.
     * @return true if GUI services were successfully contacted.
     * @throws InterruptedException if this thread was interrupted.
     */
    protected boolean runNow()
        throws InterruptedException
    {
      GUIServices gServices = null;         //object to access server
      final boolean showDebugFlag = client.isShowDebug();
      int attemptCount = 0;               //# of failed attempts to connect
      String localHostStr;
      if(((localHostStr=UtilFns.getLocalHostIP())==null) || (localHostStr.length()<=0))   //get local host IP addr
        localHostStr = "Unknown";
      if(showDebugFlag)
        System.out.println("Local host ID:  " + localHostStr);

      while (!isTerminated()) {
        // Reset on each attempt so the error kept at the end comes from the last attempt.
        // createGUIServices may set it through setErrorString.
        initGUIServErrorString = null;
        gServices = createGUIServices(localHostStr);
        if (gServices != null)
        {
          if (client.initServerInfo(gServices))
          {
            return true;
          }
          // A failure in initServerInfo counts as a failed attempt, the same as no services
          // object.
          gServices = null;
        }

        //init GUIServices failed
        attemptCount++;
        System.err.println("Failed attempt to connect to server (" +
                           attemptCount + ")");
        final int maxCnt;                   //check for maximum retries
        // Zero or less means no limit. With 3, the third failure returns false without sleeping.
        if((maxCnt=client.getMaxConnAttempts()) > 0 && attemptCount >= maxCnt)
        {
          final String str;
          System.err.println(str="Too many failed connection attempts (" +
                             attemptCount + ")");
          // For example, "Too many failed connection attempts (3):  " followed by the last
          // attempt's error.
          if(initGUIServErrorString != null)       //prepend to init error, if any
            initGUIServErrorString = str + ":  " + initGUIServErrorString;
          else
            initGUIServErrorString = str;
          return false;
        }
        // An interrupt during this 500 ms wait throws, and run reports the failure through
        // initServerInfo(null).
        Thread.sleep(GUI_INIT_SLEEP_MS);
      }
      return false;

    }

    /**
     * Sets the acceptor reference file name.
     * @param s the acceptor reference file name.
     */
    public void setAcceptorRefFile(String s) {
        acceptorRefFile = s;
    }

    /**
     * Sets the initialization error string.
     * @param s the initialization error string.
     */
    public void setErrorString(String s) {
        initGUIServErrorString = s;
    }

    /**
     * Sets the ORB.
     * @param orb the ORB.
     */
    public void setORB(ORB orb) {
        this.orb = orb;
    }

    /**
     * Activates the initialization thread.
     */
    public void start()
    {
        // Each call starts a new thread with a distinct numbered name.
        final String name = "GUIServicesInitializerThread-" + IstiThread.nextThreadNum();
        final Thread t = new IstiThread(this, name);
        t.start();
    }

    /**
     * Terminates the initialization thread.
     */
    public void terminate()
    {
        Thread t = thread;
        if (t != null) {
            // Cleared before the interrupt so isTerminated is true even if the interrupt flag is
            // later cleared by a sleep that throws.
            thread = null;
            t.interrupt();
        }
    }
}
