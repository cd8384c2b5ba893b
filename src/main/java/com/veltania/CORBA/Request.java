/*
 * Carries out one dynamic invocation on a target object. It holds the operation name, the argument
 * list, the result, the expected exceptions, the context patterns and an optional context. marshal
 * writes the in and inout arguments, plus context strings when a context is set, into a stream for
 * the delegate's Client, which sends it synchronously, oneway or deferred. unmarshal fills the
 * result and out arguments from the reply, or records an exception in the environment. A forward
 * reply swaps the delegate's IOR and re-sends. get_response and poll_response rely on reqId_,
 * which only send_deferred sets.
 */
package com.veltania.CORBA;

import java.util.Vector;

import org.omg.CORBA.BooleanHolder;
import org.omg.CORBA.IntHolder;
import org.omg.IOP.IOR;
import org.omg.IOP.IORHelper;

final class Request
    extends org.omg.CORBA.Request
{

    //
    // Marshal this DII request into an OutputStream
    //
    private OutputStream
    marshal()
    {
        org.omg.CORBA.NamedValue v;

        // A null client is reported as NO_IMPLEMENT before anything is written.
        Client c = delegate_._OB_client();
        if(c == null)
        {
            throw new org.omg.CORBA.NO_IMPLEMENT();
        }

        // The buffer is at least 1024 bytes, and writing begins at the client's offset. For
        // example, an offset of 40 gives a 1024-byte buffer with count_ at 40, and an offset of
        // 2000 gives a 2000-byte buffer.
        int size = c.offset(delegate_, operation_);
        final int defaultSize = 1024;
        OutputStream out = new OutputStream((size > defaultSize)
                                            ? size
                                            : defaultSize);
        out.count_ = size;

        try
        {
            // Only ARG_IN and ARG_INOUT values are written, in list order, so the receiver sees
            // them in the order they were added. ARG_OUT entries contribute nothing; the index
            // stays below count(), so Bounds is not expected.
            for(int i = 0; i < arguments_.count(); i++)
            {
                v = arguments_.item(i);
                if((v.flags() == org.omg.CORBA.ARG_IN.value) ||
                   (v.flags() == org.omg.CORBA.ARG_INOUT.value))
                {
                    v.value().write_value(out);
                }
            }
        }
        catch(org.omg.CORBA.Bounds ex)
        {
            // Can't happen.
            throw new InternalError();
        }

        //
        // Marshal the context values into the request, if required
        //
        if(ctx_ != null)
        {
            // Context data is written only when a Context has been set. The same vector is passed
            // for every pattern in contexts_, so one list holds the values for all patterns.
            Vector contextValues = new Vector();

            try
            {
                String contextPattern;
                for(int i = 0; i < contexts_.count(); i++)
                {
                    // The cast means ctx_ must be this package's Context type, or a
                    // ClassCastException results.
                    contextPattern = contexts_.item(i);
                    ((Context)ctx_)._OB_getValues("", 0, contextPattern,
                                                  contextValues);
                }
            }
            catch(org.omg.CORBA.Bounds ex)
            {
                // Can't happen.
                throw new InternalError();
            }

            // The number of strings goes first, then each string. With a context set but no
            // patterns, this writes just a count of 0.
            out.write_ulong(contextValues.size());
            for(int i = 0; i < contextValues.size(); i++)
            {
                String str = (String)contextValues.elementAt(i);
                out.write_string(str);
            }
        }

        return out;
    }

    //
    // Unmarshal the input stream and the arguments
    //
    private void
    unmarshal(InputStream in, boolean exceptionFlag)
    {
        // For a normal reply, the return value comes first and then the out and inout values in
        // list order, mirroring the order marshal used.
        if(!exceptionFlag)
        {
            //
            // Read the return value
            //
            org.omg.CORBA.Any any = result_.value();
            // The value is read with whatever type the result's Any already has, as set through
            // set_return_type.
            any.read_value(in, any.type());

            //
            // Read the out and inout arguments
            //
            org.omg.CORBA.NamedValue v;

            try
            {
                org.omg.CORBA.Any val;
                for(int i = 0; i < arguments_.count(); i++)
                {
                    v = arguments_.item(i);
                    // ARG_IN entries are skipped because the reply carries no data for them.
                    if((v.flags() == org.omg.CORBA.ARG_OUT.value) ||
                       (v.flags() == org.omg.CORBA.ARG_INOUT.value))
                    {
                        val = v.value();
                        val.read_value(in, val.type());
                    }
                }
            }
            catch(org.omg.CORBA.Bounds ex)
            {
                // Can't happen.
                throw new InternalError();
            }
        }
        else
        {
            //
            // Peek at the exception repository id
            //
            int pos = in.pos_;
            // The repository id is read only to choose a type, and pos_ is restored so read_value
            // decodes the whole exception including its id.
            String id = in.read_string();
            in.pos_ = pos;

            boolean found = false;
            try
            {
                for(int i = 0; i < exceptions_.count(); i++)
                {
                    org.omg.CORBA.TypeCode exceptionType = exceptions_.item(i);
                    // The first entry in exceptions_ whose id matches is read into an Any and
                    // stored in the environment as an UnknownUserException; it is not thrown.
                    if(exceptionType.id().equals(id))
                    {
                        org.omg.CORBA.Any exceptionAny = orb_.create_any();
                        exceptionAny.read_value(in, exceptionType);
                        org.omg.CORBA.UnknownUserException exception = new org.omg.CORBA.UnknownUserException(exceptionAny);
                        environment_.exception(exception);
                        found = true;
                        break;
                    }
                }
            }
            catch(org.omg.CORBA.Bounds ex)
            {
                // Can't happen.
                throw new InternalError();
            }
            catch(org.omg.CORBA.TypeCodePackage.BadKind ex)
            {
                // Can't happen.
                throw new InternalError();
            }

            // An exception whose id is not listed is recorded as UNKNOWN, and its data is left
            // unread.
            if(!found)
            {
                environment_.exception(new org.omg.CORBA.UNKNOWN());
            }
        }
    }

    //
    // Get the target for this DII request
    //
    public org.omg.CORBA.Object
    target()
    {
        return target_;
    }

    //
    // Get the operation name for this DII request
    //
    public String
    operation()
    {
        return operation_;
    }

    //
    // Get the argument list for this DII request
    //
    public org.omg.CORBA.NVList
    arguments()
    {
        return arguments_;
    }

    //
    // Get the result structure for this DII request
    //
    public org.omg.CORBA.NamedValue
    result()
    {
        return result_;
    }

    //
    // Get the environment for this DII request
    //
    public org.omg.CORBA.Environment
    env()
    {
        return environment_;
    }

    //
    // Get the exceptions for this DII request
    //
    public org.omg.CORBA.ExceptionList
    exceptions()
    {
        return exceptions_;
    }

    //
    // Get the context list for this DII request
    //
    public org.omg.CORBA.ContextList
    contexts()
    {
        return contexts_;
    }

    /**
     * Returns the context set through ctx(Context), or null if none was set.
     */
    public org.omg.CORBA.Context
    ctx()
    {
        return ctx_;
    }

    /**
     * Setting a context turns on context marshalling in later sends.
     */
    public void
    ctx(org.omg.CORBA.Context ctx)
    {
        ctx_ = ctx;
    }

    //
    // Add an in parameter
    //
    public org.omg.CORBA.Any
    add_in_arg()
    {
        // Each add helper returns the new entry's Any. Callers fill it before sending for in and
        // inout arguments, and read it after the reply for out and inout arguments.
        return arguments_.add(org.omg.CORBA.ARG_IN.value).value();
    }

    //
    // Add a named in parameter
    //
    public org.omg.CORBA.Any
    add_named_in_arg(String name)
    {
        return arguments_.add_item(name, org.omg.CORBA.ARG_IN.value).value();
    }

    //
    // Add an inout parameter
    //
    public org.omg.CORBA.Any
    add_inout_arg()
    {
        return arguments_.add(org.omg.CORBA.ARG_INOUT.value).value();
    }

    //
    // Add a named inout parameter
    //
    public org.omg.CORBA.Any
    add_named_inout_arg(String name)
    {
        return arguments_.add_item(name, org.omg.CORBA.ARG_INOUT.value).value();
    }

    //
    // Add an out parameter
    //
    public org.omg.CORBA.Any
    add_out_arg()
    {
        return arguments_.add(org.omg.CORBA.ARG_OUT.value).value();
    }

    //
    // Add a named out parameter
    //
    public org.omg.CORBA.Any
    add_named_out_arg(String name)
    {
        return arguments_.add_item(name, org.omg.CORBA.ARG_OUT.value).value();
    }

    //
    // Set the return type for this DII request
    //
    public void
    set_return_type(org.omg.CORBA.TypeCode tc)
    {
        // Must be called before a reply is unmarshalled, since the return value is decoded with
        // this type.
        result_.value().type(tc);
    }

    //
    // Retrieve the return value
    //
    public org.omg.CORBA.Any
    return_value()
    {
        return result_.value();
    }

    //
    // Invoke a DII request
    //
    public void
    invoke()
    {
        try
        {
            // marshal runs first, and it also throws NO_IMPLEMENT when no client exists.
            OutputStream out = marshal();
            Client client;

            client = delegate_._OB_client();
            if(client == null)
            {
                throw new org.omg.CORBA.NO_IMPLEMENT();
            }

            BooleanHolder exceptionFlag = new BooleanHolder();
            BooleanHolder rebind = new BooleanHolder();
            // The client sets exceptionFlag when the reply holds a user exception, and sets rebind
            // when the stream holds a forward IOR instead of a reply.
            InputStream in = client.request(delegate_, operation_, out,
                                            exceptionFlag, rebind,
                                            delegate_.timeout(),
                                            delegate_.retry());
            if(in == null)
            {
                // Can't happen
                throw new InternalError();
            }

            // On a forward, the delegate gets the new IOR and invoke starts over, marshalling the
            // arguments again. Each further forward adds one level of recursion.
            if(rebind.value)
            {
                //
                // Unmarshal the IOR from the GIOP input stream
                //
                IOR forward = IORHelper.read(in);

                //
                // Change the delegate's IOR to the IOR we just got
                //
                delegate_._OB_orb()._OB_changeDelegate(delegate_, forward);

                //
                // Re-invoke the request
                //
                invoke();
                return;
            }


            unmarshal(in, exceptionFlag.value);
        }
        catch(org.omg.CORBA.SystemException ex)
        {
            // System exceptions always land in the environment, and they are rethrown only when
            // ORB._OB_raiseDIIExceptions() returns true.
            environment_.exception(ex);
            if(ORB._OB_raiseDIIExceptions())
            {
                throw ex;
            }
        }
    }

    //
    // Send a oneway DII request.
    //
    public void
    send_oneway()
    {
        try
        {
            OutputStream out = marshal();
            Client client;

            client = delegate_._OB_client();
            if(client == null)
            {
                throw new org.omg.CORBA.NO_IMPLEMENT();
            }

            // No reply is read, so the result and out arguments stay as they were.
            client.oneway(delegate_, operation_, out, delegate_.retry());
        }
        catch(org.omg.CORBA.SystemException ex)
        {
            environment_.exception(ex);
            if(ORB._OB_raiseDIIExceptions())
            {
                throw ex;
            }
        }
    }

    //
    // Send a deferred synchronous DII request
    //
    public void
    send_deferred()
    {
        try
        {
            OutputStream out = marshal();
            Client client;

            client = delegate_._OB_client();
            if(client == null)
            {
                throw new org.omg.CORBA.NO_IMPLEMENT();
            }

            IntHolder reqId = new IntHolder();
            client.deferred(delegate_, operation_, out,
                            reqId,
                            delegate_.retry());
            // Only the latest request id is kept, and get_response and poll_response both use it.
            reqId_ = reqId.value;
        }
        catch(org.omg.CORBA.SystemException ex)
        {
            environment_.exception(ex);
            if(ORB._OB_raiseDIIExceptions())
            {
                throw ex;
            }
        }
    }

    //
    // Get the response for a deferred synchronous DII request
    //
    public void
    get_response()
    {
        try
        {
            Client client;

            client = delegate_._OB_client();
            if(client == null)
            {
                throw new org.omg.CORBA.NO_IMPLEMENT();
            }

            BooleanHolder exceptionFlag = new BooleanHolder();
            BooleanHolder rebind = new BooleanHolder();
            // The response is looked up by the reqId_ stored by send_deferred, using the
            // delegate's timeout.
            InputStream in = client.response(reqId_, exceptionFlag, rebind,
                                            delegate_.timeout());
            if(in == null)
            {
                // Can't happen
                throw new InternalError();
            }

            if(rebind.value)
            {
                //
                // Unmarshal the IOR from the GIOP input stream
                //
                IOR forward = IORHelper.read(in);

                //
                // Change the delegate's IOR to the IOR we just got
                //
                delegate_._OB_orb()._OB_changeDelegate(delegate_, forward);

                //
                // Re-send the deferred request
                //
                send_deferred();
                // After a forward, the request is re-sent under a new id and that response is
                // fetched, by recursion.
                get_response();
                return;
            }


            unmarshal(in, exceptionFlag.value);
        }
        catch(org.omg.CORBA.SystemException ex)
        {
            environment_.exception(ex);
            if(ORB._OB_raiseDIIExceptions())
            {
                throw ex;
            }
        }
    }

    //
    // Poll the response for a deferred synchronous DII request
    //
    public boolean
    poll_response()
    {
        try
        {
            Client client;

            client = delegate_._OB_client();
            if(client == null)
            {
                throw new org.omg.CORBA.NO_IMPLEMENT();
            }

            BooleanHolder exceptionFlag = new BooleanHolder();
            BooleanHolder rebind = new BooleanHolder();
            // A null stream means the reply has not arrived yet, so false is returned and nothing
            // changes.
            InputStream in = client.poll(reqId_, exceptionFlag, rebind);
            if(in == null)
            {
                return false; // Request not completed
            }

            if(rebind.value)
            {
                //
                // Unmarshal the IOR from the GIOP input stream
                //
                IOR forward = IORHelper.read(in);

                //
                // Change the delegate's IOR to the IOR we just got
                //
                delegate_._OB_orb()._OB_changeDelegate(delegate_, forward);

                //
                // Re-send the deferred request
                //
                send_deferred();
                // The result is that of polling the re-sent request, which may be false straight
                // after re-sending.
                return poll_response();
            }


            unmarshal(in, exceptionFlag.value);
        }
        catch(org.omg.CORBA.SystemException ex)
        {
            environment_.exception(ex);
            if(ORB._OB_raiseDIIExceptions())
            {
                throw ex;
            }
        }

        // True is also returned when a system exception was caught and recorded but not rethrown.
        return true; // Might be result or error, no more polling
    }

    //
    // Create a request with empty argument, exception and context lists
    //
    Request(org.omg.CORBA.Object target, String operation)
    {
        target_ = target;
        // The target must be an ObjectImpl whose delegate is this package's Delegate, or a
        // ClassCastException results.
        delegate_ = (Delegate)(((org.omg.CORBA.portable.ObjectImpl)target_).
            _get_delegate());
        operation_ = operation;
        arguments_ = new NVList();
        // orb_ is set by its field initializer before this body runs, so it can create the result
        // Any here. The default result is an unnamed ARG_OUT value.
        result_ = new NamedValue("", orb_.create_any(), org.omg.CORBA.ARG_OUT.value);
        environment_ = new Environment();
        exceptions_ = new ExceptionList();
        contexts_ = new ContextList();
        // A value of 0 means no deferred request has been sent yet.
        reqId_ = 0;
    }

    //
    // Create a request with the given arguments and result
    //
    Request(org.omg.CORBA.Object target, String operation,
	    org.omg.CORBA.NVList nvlist, org.omg.CORBA.NamedValue result)
    {
        target_ = target;
        delegate_ = (Delegate)(((org.omg.CORBA.portable.ObjectImpl)target_).
            _get_delegate());
        operation_ = operation;
        // The caller's list and result are stored as given, so values read from the reply appear
        // in the caller's own objects.
        arguments_ = nvlist;
        result_ = result;
        environment_ = new Environment();
        exceptions_ = new ExceptionList();
        contexts_ = new ContextList();
        reqId_ = 0;
    }

    //
    // Create a request with the given arguments, result, exceptions
    // and contexts
    //
    Request(org.omg.CORBA.Object target, String operation,
	    org.omg.CORBA.NVList nvlist, org.omg.CORBA.NamedValue result,
            org.omg.CORBA.ExceptionList excList, org.omg.CORBA.ContextList ctxList)
    {
        target_ = target;
        delegate_ = (Delegate)(((org.omg.CORBA.portable.ObjectImpl)target_).
            _get_delegate());
        operation_ = operation;
        arguments_ = nvlist;
        result_ = result;
        // ctx_ stays null here, so no context values are written until ctx(Context) is called.
        exceptions_ = excList;
        contexts_ = ctxList;
        environment_ = new Environment();
        reqId_ = 0;
    }

    /**
     * Taken from the argument-less ORB.init(), cast to ORBSingleton, and used to create Any
     * values.
     */
    private ORBSingleton orb_ =
        (ORBSingleton)org.omg.CORBA.ORB.init();

    private org.omg.CORBA.Object target_;
    private Delegate delegate_;
    private String operation_;
    private org.omg.CORBA.NVList arguments_;
    private org.omg.CORBA.NamedValue result_;
    private org.omg.CORBA.Environment environment_;
    private org.omg.CORBA.ExceptionList exceptions_;
    private org.omg.CORBA.ContextList contexts_;
    /**
     * When null, marshal writes no context section at all.
     */
    private org.omg.CORBA.Context ctx_;
    /**
     * Id of the last deferred request, set by send_deferred.
     */
    private int reqId_;
}
