/*
 * Dispatches CORBA dynamic-skeleton requests for the GUIAcceptor interface to the abstract
 * newConnection method that subclasses implement. invoke binary-searches its operation table for
 * the request's operation name and passes a match to opNewConnection. That method unmarshals one
 * string argument, calls newConnection, and writes the string result back into the request. Any
 * other operation name raises BAD_OPERATION.
 */
package com.fendalia.trinetwatch.server.gui_acceptor;

import org.omg.CORBA.DynamicImplementation;
import org.omg.CORBA.NVList;
import org.omg.CORBA.ServerRequest;
import org.omg.CORBA.TCKind;

/**
 * Skeleton base class that dispatches incoming 'GUIAcceptor' requests.
 */
public abstract class _GUIAcceptorImplBase
    extends DynamicImplementation
    implements GUIAcceptor
{

    private final void opNewConnection(final ServerRequest r)
    {
        NVList _list = _orb().create_list(0);

        org.omg.CORBA.Any arg0 = _orb().create_any();
        // The argument's type must be set before params runs, so the ORB can decode the incoming
        // value into it.
        arg0.type(_orb().get_primitive_tc(TCKind.tk_string));

        _list.add_value("",arg0,org.omg.CORBA.ARG_IN.value);

        r.params(_list);

        // arg0 holds the caller's string only after params has filled the list.
        String $arg0 = (String)arg0.extract_string();

        String $result = newConnection($arg0);

        org.omg.CORBA.Any _result = _orb().create_any();
        _result.insert_string($result);

        r.result(_result);
    }

    static final String _ids_list[] =
    {
        "IDL:com/fendalia/trinetwatch/server/gui_acceptor/GUIAcceptor:1.0"
    };

    public String[] _ids()
    {
        return _ids_list;
    }

    public final void invoke(ServerRequest r)
             {
        String opName = r.op_name();

        // Names must stay sorted for the binary search, and each switch case number is that name's
        // index.
        String[] operations = {
            "newConnection"
        };

        // k stays -1 when nothing matches. With one name, i=0, j=1 gives m=0, and an exact compare
        // sets k=0.
        int i = 0, j = operations.length, k = -1;

        while(i < j)
        {
            int m = (i + j) / 2;
            int w = operations[m].compareTo(opName);

            if(w == 0)
            {
                k = m;
                break;
            }

            if(w > 0)
            {
                j = m;
            } else {
                i = m + 1;
            }
        }

        switch(k)
        {
            case 0:
            {
                this.opNewConnection(r);
                break;
            }

            default:
            {
                throw new org.omg.CORBA.BAD_OPERATION();
            }
        }
    }

    abstract public String newConnection(String guiID);

} // class _GUIAcceptorImplBase
