package com.veltania.CORBA;

import java.util.Vector;

import org.omg.CORBA.IMP_LIMIT;

//
// Thread pool for GIOP server
//

final class ThreadPool
{
    //
    // Dispatches requests from thread pool
    //
    private static final class Dispatcher
        extends Thread
    {
        /**
         * Dispatchers belong to the given group, which the constructor waits on if thread creation
         * fails.
         */
        Dispatcher(ThreadPool pool, ThreadGroup group)
        {
            super(group, "ORBACUS:ThreadPool:Dispatcher");
            this.pool = pool;
        }

        public void
        run()
        {
            Object thread = null;

            while(true)
            {
                //
                // Wait for the next request
                //
                ThreadPool.Request request = pool.get();
                // Once the pool is destroyed, get returns null even with requests still queued, so
                // those are never dispatched.
                if(request == null)
                {
                    return; // Pool has been shut down
                }

                // Dispatch happens only if the worker accepts the request. The decrement is in
                // finally, so the count stays balanced even when dispatch throws.
                if(request.worker.incNumberOfRequests())
                {
                    try
                    {
                        request.worker.dispatchRequestSuper(request.in);
                    }
                    finally
                    {
                        //
                        // Decrease the number of requests
                        //
                        request.worker.decNumberOfRequests();
                    }
                }
            }
        }

        private ThreadPool pool;
    }

    //
    // Contains GIOP server worker and input stream pair
    //
    private static final class Request
    {
        GIOPServerWorkerThreaded worker;
        InputStream in;
    }

    /**
     * Starts one dispatcher per requested thread; 0 starts none.
     */
    ThreadPool(ThreadGroup group, int threads)
    {
        reqVec_ = new java.util.Vector();

        int i = 0;
        try
        {
            for(; i < threads; i++)
            {
                new Dispatcher(this, group).start();
            }
        }
        catch(OutOfMemoryError ex)
        {
            //
            // If we run out of threads, then we attempt to destroy
            // this pool, wait for all threads to finish, and then
            // destroy the respective thread group.
            //
            destroy();
            // Dispatchers already started are woken by destroy and return. The group can only be
            // destroyed once none of its threads remain active.
            synchronized(group)
            {
                while(group.activeCount() > 0)
                {
                    try
                    {
                        // Interrupts are ignored; the loop rechecks the active count.
                        group.wait();
                    }
                    catch(InterruptedException e)
                    {
                    }
                }
                group.destroy();
            }

            // The caller gets IMP_LIMIT rather than the OutOfMemoryError.
            throw new IMP_LIMIT("Thread creation failed");
        }
    }

    //
    // Ensure that the pool was destroyed before finalization
    //
    protected void
    finalize()
        throws Throwable
    {
        // A pool that is collected without destroy having been called raises InternalError here.
        if(!destroy_)
        {
            throw new InternalError();
        }
        super.finalize();
    }

    //
    // Destroy thread pool
    //
    synchronized void
    destroy()
    {
        destroy_ = true;
        // Every waiting dispatcher must wake to see the flag and exit.
        notifyAll();
    }

    //
    // Add request to thread pool
    //
    synchronized void
    add(GIOPServerWorkerThreaded worker, InputStream in)
    {
        Request req = new Request();
        req.worker = worker;
        req.in = in;

        reqVec_.addElement(req);
        // One request wakes one dispatcher.
        notify();
    }

    //
    // Get a request (called by dispatchers in GIOP thread pool)
    //
    synchronized Request
    get()
    {
        // Waits until there is work or the pool is destroyed. The condition is rechecked after
        // each wakeup and after interrupts, which are ignored.
        while(!destroy_ && reqVec_.size() == 0)
        {
            try
            {
                wait();
            }
            catch(InterruptedException ex)
            {
            }
        }

        if(destroy_)
        {
            return null;
        }
        else
        {
            // Requests are served in the order they were added.
            Request req = (Request)reqVec_.firstElement();
            reqVec_.removeElementAt(0);
            return req;
        }
    }

    private Vector reqVec_;
    private boolean destroy_;
}
