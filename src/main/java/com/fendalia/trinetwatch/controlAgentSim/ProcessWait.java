package com.fendalia.trinetwatch.controlAgentSim;

/**
 * Class ProcessWait  <br>
 * <p/>
 * Thread waits on a Process to finish and records its exit value.
 * Each call to <i>getRuntime().exec()</i> can be accompanied by one
 * of these objects so a thread can be started up to wait.
 */

public class ProcessWait implements Runnable {
      private Process proc_;
      private volatile boolean procFinished_;
      private volatile int procExitVal_;

      public ProcessWait(Process tmpProc)
      {
         proc_ = tmpProc;
         procFinished_ = false;
         // -1 stays in place until the wait ends, so check hasProcessFinished() before trusting
         // exitValue().
         procExitVal_ = -1;
      }

      public boolean hasProcessFinished()
      {
         return procFinished_;
      }

      public int exitValue()
      {
         return procExitVal_;
      }

      public void run()
      {
          boolean done = false;

          //keep waiting until the process has actually ended
          while(!done) {
              // Interruptions are swallowed and the wait retried, so run() returns only after the
              // process has exited.
              try {
                 procExitVal_ = proc_.waitFor();
                 done = true;
              } catch(InterruptedException ie) {
              }
          }

          // Set only after the exit value has been stored.
          procFinished_ = true;
      }

}
