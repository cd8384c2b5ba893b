package com.fendalia.trinetwatch.controlAgentSim;

/**
 * Class ProcessWait waits for a process to exit and then it sets a 
 * boolean value.
 * 
 */
public class ProcessWait implements Runnable
{
    /** The process object on which to wait */
    private Process proc_;
    
    /** A flag to set when the process has finished */
    private volatile boolean procFinished_;
    
    /** The value returned by the process when it finished */
    private volatile int procExitVal_;


    /**
     *  Creates a new ProcessWait.
     *      
     * @param tmpProc a Process object on which to wait
     */
    public ProcessWait( Process tmpProc )
    {
    
        proc_ = tmpProc;
        procFinished_ = false;
        // Stays -1 until the process exits, so read exitValue only after hasProcessFinished
        // returns true.
        procExitVal_ = -1;

    } // Constructor( Process )

    
    /**
     * Returns the finished state of the process that is being waited on
     * @return a boolean value--true if the process has exited. 
     */
    public boolean hasProcessFinished()
    {

        return procFinished_;
        
    } // hasProcessFinished()
    
    
    /**
     * Returns the exit value of the process that is being waited on
     * @return an integer value.  This is what the process returned
     * when it exited.
     */
    public int exitValue()
    {

        return procExitVal_;
    
    } // exitValue()
    
    
    /** 
     * This function waits for the process that I was given to finish.
     * It sets procFinished_ to true when the process has completed.
     */
    public void run()
    {
    
        boolean done = false;
        
        // Interrupts do not end the wait; the loop keeps calling waitFor until the process really
        // exits.
        while ( !done )
        {
        
            try {
                procExitVal_ = proc_.waitFor();
                done = true;
            } // try
            catch (InterruptedException inEx) {
                done = false;  // do nothing.  Try again.
            } // catch
            
        } // while
        
        // Set only after the exit value has been stored, so a caller that sees true also has the
        // process's real exit value.
        procFinished_ = true;
        
    } // run()
    
    
} // Class ProcessWait
