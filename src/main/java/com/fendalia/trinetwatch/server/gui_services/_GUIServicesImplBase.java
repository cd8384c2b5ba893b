package com.fendalia.trinetwatch.server.gui_services;

/**
* _GUIServicesImplBase.java
*
* Dynamic skeleton for the GUIServices interface. Incoming requests are
* dispatched by operation name to the abstract operations declared below.
*/

public abstract class _GUIServicesImplBase
    extends org.omg.CORBA.DynamicImplementation
    implements GUIServices
{
    // Constructor
    public _GUIServicesImplBase()
    { }

    // Repository ids of this interface
    private static final String _type_ids[] = {
        "IDL:com/fendalia/trinetwatch/server/gui_services/GUIServices:1.0"
    };

    /**
     * Every call returns the same static array rather than a fresh one, so a caller that writes
     * into it changes the ids reported by all instances.
     */
    public String[] _ids() { return _type_ids; }


    /**
     * This is final, so a servant subclass cannot change how requests are dispatched. It only
     * supplies the abstract operations declared at the end.
     */
    public final void invoke( org.omg.CORBA.ServerRequest request ) {

        // try to find the method the client is calling
        String method = request.op_name();
        // Arrays.binarySearch only works if __methods stays in ascending String.compareTo order,
        // which is case-sensitive and compares UTF-16 code units. If one entry is out of order, a
        // valid operation name can miss and be rejected as BAD_OPERATION. The index returned is
        // the name's position in __methods, and every case label below depends on it.
        int result = java.util.Arrays.binarySearch(
	    __methods, method );

        // A negative result means the name is not in the table. Its value encodes an insertion
        // point that is not used here.
        if ( result >= 0 ) {

            // found the method - handle the request now
            switch ( result ) {

                // Case labels are positions in __methods, not the order of the cases here:
                // getUsageLevelTable is entry 25 of the 29 names. Inserting a name into the array
                // shifts every later index by one, so every label after the insertion point must
                // be renumbered with it.
                case 25: // getUsageLevelTable
                    handleGetUsageLevelTable(
			request );
                    break;


                case 22: // getStatusLevelTable
                    handleGetStatusLevelTable(
			request );
                    break;


                case 4: // getAllStationsUpdate
                    handleGetAllStationsUpdate(
			request );
                    break;

                case 5: // getExtendedAllStationsUpdate
                    handleGetExtendedAllStationsUpdate(
			request );
                    break;

                case 19: // getStationInfo
                    handleGetStationInfo(
			request );
                    break;

                case 21: // getStationUpdate
                    handleGetStationUpdate(
			request );
                    break;

                case 17: // getStationChgdParams
                    handleGetStationChgdParams(
			request );
                    break;

                case 14: // getPropertyList
                    handleGetPropertyList(
			request );
                    break;

                // getPropValuesList is entry 13 and getPropertyList is entry 14 because uppercase
                // 'V' sorts before lowercase 'e' in compareTo. Plain alphabetical order would swap
                // them and break both the search and these labels.
                case 13: // getPropValuesList
                    handleGetPropValuesList(
			request );
                    break;

                case 23: // getSubsetStationsList
                    handleGetSubsetStationsList(
			request );
                    break;

                case 24: // getSubsetStationsUpdate
                    handleGetSubsetStationsUpdate(
			request );
                    break;

                case 28: // setStationUsage
                    handleSetStationUsage(
			request );
                    break;

                case 26: // getUsageResult
                    handleGetUsageResult(
			request );
                    break;

                case 27: // getUsageTimeout
                    handleGetUsageTimeout(
			request );
                    break;

                case 8: // getNSIVersionString
                    handleGetNSIVersionString(
			request );
                    break;

                case 7: // getNSIStartTime
                    handleGetNSIStartTime(
			request );
                    break;

                case 6: // getHelpString
                    handleGetHelpString(
			request );
                    break;

                case 18: // getStationHelpString
                    handleGetStationHelpString(
			request );
                    break;

                case 10: // getParameterHelpString
                    handleGetParameterHelpString(
			request );
                    break;

                case 16: // getServerName
                    handleGetServerName(
			request );
                    break;

                case 12: // getParameterInformation
                    handleGetParameterInformation(
			request );
                    break;

                case 11: // getParameterHistory
                    handleGetParameterHistory(
			request );
                    break;

                case 9: // getParameterCompSet
                    handleGetParameterCompSet(
			request );
                    break;

                case 2: // getAgentNames
                    handleGetAgentNames(
			request );
                    break;

                case 1: // getAgentInfo
                    handleGetAgentInfo(
			request );
                    break;

                case 15: // getSameStatusSubsets
                    handleGetSameStatusSubsets(
			request );
                    break;

                case 20: // getStationSnapshot
                    handleGetStationSnapshot(
			request );
                    break;

                case 3: // getAllStationsSnapshot
                    handleGetAllStationsSnapshot(
			request );
                    break;

                case 0: // disconnect
                    handleDisconnect(
			request );
                    break;

                // This is reached only if __methods gains an entry that has no matching case. At
                // present every index from 0 to 28 has one.
                default: // wrong index number, this should not happen
                    throw new org.omg.CORBA.BAD_OPERATION();

            } // end switch

        } else { // not found - bad method name

	    // An unknown operation name is answered with BAD_OPERATION, a CORBA system exception that
	    // the ORB returns to the client.
	    throw new org.omg.CORBA.BAD_OPERATION();

        }
    } // end invoke


    // Array of available methods, sorted alphabetically
    private static final String[] __methods = {
	"disconnect",
	"getAgentInfo",
	"getAgentNames",
	"getAllStationsSnapshot",
	"getAllStationsUpdate",
	"getExtendedAllStationsUpdate",
	"getHelpString",
	"getNSIStartTime",
	"getNSIVersionString",
	"getParameterCompSet",
	"getParameterHelpString",
	"getParameterHistory",
	"getParameterInformation",
	"getPropValuesList",
	"getPropertyList",
	"getSameStatusSubsets",
	"getServerName",
	"getStationChgdParams",
	"getStationHelpString",
	"getStationInfo",
	"getStationSnapshot",
	"getStationUpdate",
	"getStatusLevelTable",
	"getSubsetStationsList",
	"getSubsetStationsUpdate",
	"getUsageLevelTable",
	"getUsageResult",
	"getUsageTimeout",
	"setStationUsage"
    };


    // Handles getUsageLevelTable
    private final void handleGetUsageLevelTable (
	org.omg.CORBA.ServerRequest incomingRequest ) {

	// Create the list of arguments
        org.omg.CORBA.NVList _arglist = _orb().create_list( 0 );

        // Get input parameters and read them into special Any objects
        incomingRequest.params( _arglist );

        // Invoke the method on the appropriate real object
        String _result = getUsageLevelTable(
	);

        // Create an Any to hold the result and set the results
        org.omg.CORBA.Any _resultAny = _orb().create_any();
        // IDL strings cannot carry null, so the servant must return a non-null string for the
        // reply to be marshalled.
        _resultAny.insert_string( _result );
        // The result is set only after the servant returns. If the servant throws, no result is
        // set here and the exception leaves invoke.
        incomingRequest.result( _resultAny );

    } // end handleGetUsageLevelTable


    // Handles getStatusLevelTable
    private final void handleGetStatusLevelTable (
	org.omg.CORBA.ServerRequest incomingRequest ) {

	// Create the list of arguments
        org.omg.CORBA.NVList _arglist = _orb().create_list( 0 );

        // Get input parameters and read them into special Any objects
        incomingRequest.params( _arglist );

        // Invoke the method on the appropriate real object
        String _result = getStatusLevelTable(
	);

        // Create an Any to hold the result and set the results
        org.omg.CORBA.Any _resultAny = _orb().create_any();
        _resultAny.insert_string( _result );
        incomingRequest.result( _resultAny );

    } // end handleGetStatusLevelTable


    // Handles getAllStationsUpdate
    private final void handleGetAllStationsUpdate (
	org.omg.CORBA.ServerRequest incomingRequest ) {

        // Create the list of arguments
        org.omg.CORBA.NVList _arglist = _orb().create_list( 0 );
        // The Any is given its TypeCode before params is called, so the ORB knows to unmarshal a
        // 32-bit IDL long into it.
        org.omg.CORBA.Any _arg0 = _orb().create_any();
        _arg0.type( _orb().get_primitive_tc( org.omg.CORBA.TCKind.tk_long ) );
        // Arguments are matched by position, not by name, so the empty names are never consulted.
        // The add_value calls must follow the IDL parameter order. ARG_IN means the value is read
        // from the request and not sent back.
        _arglist.add_value( "", _arg0, org.omg.CORBA.ARG_IN.value );

	// Read the all IN and INOUT parameters, and pass them to the method
        incomingRequest.params( _arglist );
        // Extraction is only valid after params has filled the Any. IDL long is 32 bits and maps
        // to Java int.
        int Inseq = _arg0.extract_long();

        // Invoke the method on the appropriate real object
        String _result = getAllStationsUpdate(
	    Inseq
	);

        // Create an Any to hold the result and set the results
        org.omg.CORBA.Any _resultAny = _orb().create_any();
        _resultAny.insert_string( _result );
        incomingRequest.result( _resultAny );

    } // end handleGetAllStationsUpdate


    // Handles getExtendedAllStationsUpdate
    private final void handleGetExtendedAllStationsUpdate (
	org.omg.CORBA.ServerRequest incomingRequest ) {

        // Create the list of arguments
        org.omg.CORBA.NVList _arglist = _orb().create_list( 0 );
        org.omg.CORBA.Any _arg0 = _orb().create_any();
        _arg0.type( _orb().get_primitive_tc( org.omg.CORBA.TCKind.tk_long ) );
        _arglist.add_value( "", _arg0, org.omg.CORBA.ARG_IN.value );

	// Read the all IN and INOUT parameters, and pass them to the method
        incomingRequest.params( _arglist );
        // This handler reads the same single long as getAllStationsUpdate, so both operations take
        // the same argument on the wire.
        int Inseq = _arg0.extract_long();

        // Invoke the method on the appropriate real object
        String _result = getExtendedAllStationsUpdate(
	    Inseq
	);

        // Create an Any to hold the result and set the results
        org.omg.CORBA.Any _resultAny = _orb().create_any();
        _resultAny.insert_string( _result );
        incomingRequest.result( _resultAny );

    } // end handleGetExtendedAllStationsUpdate


    // Handles getStationInfo
    private final void handleGetStationInfo (
	org.omg.CORBA.ServerRequest incomingRequest ) {

        // Create the list of arguments
        org.omg.CORBA.NVList _arglist = _orb().create_list( 0 );
        org.omg.CORBA.Any _arg0 = _orb().create_any();
        _arg0.type( _orb().get_primitive_tc( org.omg.CORBA.TCKind.tk_string ) );
        _arglist.add_value( "", _arg0, org.omg.CORBA.ARG_IN.value );

	// Read the all IN and INOUT parameters, and pass them to the method
        incomingRequest.params( _arglist );
        String StationName = _arg0.extract_string();

        // Invoke the method on the appropriate real object
        String _result = getStationInfo(
	    StationName
	);

        // Create an Any to hold the result and set the results
        org.omg.CORBA.Any _resultAny = _orb().create_any();
        _resultAny.insert_string( _result );
        incomingRequest.result( _resultAny );

    } // end handleGetStationInfo


    // Handles getStationUpdate
    private final void handleGetStationUpdate (
	org.omg.CORBA.ServerRequest incomingRequest ) {

        // Create the list of arguments
        org.omg.CORBA.NVList _arglist = _orb().create_list( 0 );
        // Two IN arguments are read in IDL order, the station name string first and then the long.
        // Swapping the add_value calls would mismatch the TypeCodes against the request.
        org.omg.CORBA.Any _arg0 = _orb().create_any();
        _arg0.type( _orb().get_primitive_tc( org.omg.CORBA.TCKind.tk_string ) );
        _arglist.add_value( "", _arg0, org.omg.CORBA.ARG_IN.value );
        org.omg.CORBA.Any _arg1 = _orb().create_any();
        _arg1.type( _orb().get_primitive_tc( org.omg.CORBA.TCKind.tk_long ) );
        _arglist.add_value( "", _arg1, org.omg.CORBA.ARG_IN.value );

	// Read the all IN and INOUT parameters, and pass them to the method
        incomingRequest.params( _arglist );
        String StationName = _arg0.extract_string();
        // The values are read back in the same order the Anys were added to the list.
        int Inseq = _arg1.extract_long();

        // Invoke the method on the appropriate real object
        String _result = getStationUpdate(
	    StationName,
	    Inseq
	);

        // Create an Any to hold the result and set the results
        org.omg.CORBA.Any _resultAny = _orb().create_any();
        _resultAny.insert_string( _result );
        incomingRequest.result( _resultAny );

    } // end handleGetStationUpdate


    // Handles getStationChgdParams
    private final void handleGetStationChgdParams (
	org.omg.CORBA.ServerRequest incomingRequest ) {

        // Create the list of arguments
        org.omg.CORBA.NVList _arglist = _orb().create_list( 0 );
        // The layout is the same as getStationUpdate: a string followed by a 32-bit long.
        org.omg.CORBA.Any _arg0 = _orb().create_any();
        _arg0.type( _orb().get_primitive_tc( org.omg.CORBA.TCKind.tk_string ) );
        _arglist.add_value( "", _arg0, org.omg.CORBA.ARG_IN.value );
        org.omg.CORBA.Any _arg1 = _orb().create_any();
        _arg1.type( _orb().get_primitive_tc( org.omg.CORBA.TCKind.tk_long ) );
        _arglist.add_value( "", _arg1, org.omg.CORBA.ARG_IN.value );

	// Read the all IN and INOUT parameters, and pass them to the method
        incomingRequest.params( _arglist );
        String StationName = _arg0.extract_string();
        int Inseq = _arg1.extract_long();

        // Invoke the method on the appropriate real object
        String _result = getStationChgdParams(
	    StationName,
	    Inseq
	);

        // Create an Any to hold the result and set the results
        org.omg.CORBA.Any _resultAny = _orb().create_any();
        _resultAny.insert_string( _result );
        incomingRequest.result( _resultAny );

    } // end handleGetStationChgdParams


    // Handles getPropertyList
    private final void handleGetPropertyList (
	org.omg.CORBA.ServerRequest incomingRequest ) {

	// Create the list of arguments
        org.omg.CORBA.NVList _arglist = _orb().create_list( 0 );

        // Get input parameters and read them into special Any objects
        incomingRequest.params( _arglist );

        // Invoke the method on the appropriate real object
        String _result = getPropertyList(
	);

        // Create an Any to hold the result and set the results
        org.omg.CORBA.Any _resultAny = _orb().create_any();
        _resultAny.insert_string( _result );
        incomingRequest.result( _resultAny );

    } // end handleGetPropertyList


    // Handles getPropValuesList
    private final void handleGetPropValuesList (
	org.omg.CORBA.ServerRequest incomingRequest ) {

        // Create the list of arguments
        org.omg.CORBA.NVList _arglist = _orb().create_list( 0 );
        org.omg.CORBA.Any _arg0 = _orb().create_any();
        _arg0.type( _orb().get_primitive_tc( org.omg.CORBA.TCKind.tk_string ) );
        _arglist.add_value( "", _arg0, org.omg.CORBA.ARG_IN.value );

	// Read the all IN and INOUT parameters, and pass them to the method
        incomingRequest.params( _arglist );
        String PropName = _arg0.extract_string();

        // Invoke the method on the appropriate real object
        String _result = getPropValuesList(
	    PropName
	);

        // Create an Any to hold the result and set the results
        org.omg.CORBA.Any _resultAny = _orb().create_any();
        _resultAny.insert_string( _result );
        incomingRequest.result( _resultAny );

    } // end handleGetPropValuesList


    // Handles getSubsetStationsList
    private final void handleGetSubsetStationsList (
	org.omg.CORBA.ServerRequest incomingRequest ) {

        // Create the list of arguments
        org.omg.CORBA.NVList _arglist = _orb().create_list( 0 );
        // This layout is string, long, string. A client sending the values in any other order
        // cannot be unmarshalled into these TypeCodes.
        org.omg.CORBA.Any _arg0 = _orb().create_any();
        _arg0.type( _orb().get_primitive_tc( org.omg.CORBA.TCKind.tk_string ) );
        _arglist.add_value( "", _arg0, org.omg.CORBA.ARG_IN.value );
        org.omg.CORBA.Any _arg1 = _orb().create_any();
        _arg1.type( _orb().get_primitive_tc( org.omg.CORBA.TCKind.tk_long ) );
        _arglist.add_value( "", _arg1, org.omg.CORBA.ARG_IN.value );
        org.omg.CORBA.Any _arg2 = _orb().create_any();
        _arg2.type( _orb().get_primitive_tc( org.omg.CORBA.TCKind.tk_string ) );
        _arglist.add_value( "", _arg2, org.omg.CORBA.ARG_IN.value );

	// Read the all IN and INOUT parameters, and pass them to the method
        incomingRequest.params( _arglist );
        String Prop = _arg0.extract_string();
        int NumVal = _arg1.extract_long();
        String ValName = _arg2.extract_string();

        // Invoke the method on the appropriate real object
        String _result = getSubsetStationsList(
	    Prop,
	    NumVal,
	    ValName
	);

        // Create an Any to hold the result and set the results
        org.omg.CORBA.Any _resultAny = _orb().create_any();
        _resultAny.insert_string( _result );
        incomingRequest.result( _resultAny );

    } // end handleGetSubsetStationsList


    // Handles getSubsetStationsUpdate
    private final void handleGetSubsetStationsUpdate (
	org.omg.CORBA.ServerRequest incomingRequest ) {

        // Create the list of arguments
        org.omg.CORBA.NVList _arglist = _orb().create_list( 0 );
        // getSubsetStationsUpdate takes Inseq first and then the same three arguments as
        // getSubsetStationsList. That gives long, string, long, string.
        org.omg.CORBA.Any _arg0 = _orb().create_any();
        _arg0.type( _orb().get_primitive_tc( org.omg.CORBA.TCKind.tk_long ) );
        _arglist.add_value( "", _arg0, org.omg.CORBA.ARG_IN.value );
        org.omg.CORBA.Any _arg1 = _orb().create_any();
        _arg1.type( _orb().get_primitive_tc( org.omg.CORBA.TCKind.tk_string ) );
        _arglist.add_value( "", _arg1, org.omg.CORBA.ARG_IN.value );
        org.omg.CORBA.Any _arg2 = _orb().create_any();
        _arg2.type( _orb().get_primitive_tc( org.omg.CORBA.TCKind.tk_long ) );
        _arglist.add_value( "", _arg2, org.omg.CORBA.ARG_IN.value );
        org.omg.CORBA.Any _arg3 = _orb().create_any();
        _arg3.type( _orb().get_primitive_tc( org.omg.CORBA.TCKind.tk_string ) );
        _arglist.add_value( "", _arg3, org.omg.CORBA.ARG_IN.value );

	// Read the all IN and INOUT parameters, and pass them to the method
        incomingRequest.params( _arglist );
        // Each extract_* call must match the TypeCode set for that position, or the Any rejects
        // the extraction.
        int Inseq = _arg0.extract_long();
        String Prop = _arg1.extract_string();
        int NumVal = _arg2.extract_long();
        String Valname = _arg3.extract_string();

        // Invoke the method on the appropriate real object
        String _result = getSubsetStationsUpdate(
	    Inseq,
	    Prop,
	    NumVal,
	    Valname
	);

        // Create an Any to hold the result and set the results
        org.omg.CORBA.Any _resultAny = _orb().create_any();
        _resultAny.insert_string( _result );
        incomingRequest.result( _resultAny );

    } // end handleGetSubsetStationsUpdate


    // Handles setStationUsage
    private final void handleSetStationUsage (
	org.omg.CORBA.ServerRequest incomingRequest ) {

        // Create the list of arguments
        org.omg.CORBA.NVList _arglist = _orb().create_list( 0 );
        // Both IN arguments are strings, station name first and then usage.
        org.omg.CORBA.Any _arg0 = _orb().create_any();
        _arg0.type( _orb().get_primitive_tc( org.omg.CORBA.TCKind.tk_string ) );
        _arglist.add_value( "", _arg0, org.omg.CORBA.ARG_IN.value );
        org.omg.CORBA.Any _arg1 = _orb().create_any();
        _arg1.type( _orb().get_primitive_tc( org.omg.CORBA.TCKind.tk_string ) );
        _arglist.add_value( "", _arg1, org.omg.CORBA.ARG_IN.value );

	// Read the all IN and INOUT parameters, and pass them to the method
        incomingRequest.params( _arglist );
        String StationName = _arg0.extract_string();
        String Usage = _arg1.extract_string();

        // Invoke the method on the appropriate real object
        String _result = setStationUsage(
	    StationName,
	    Usage
	);

        // Create an Any to hold the result and set the results
        org.omg.CORBA.Any _resultAny = _orb().create_any();
        _resultAny.insert_string( _result );
        incomingRequest.result( _resultAny );

    } // end handleSetStationUsage


    // Handles getUsageResult
    private final void handleGetUsageResult (
	org.omg.CORBA.ServerRequest incomingRequest ) {

        // Create the list of arguments
        org.omg.CORBA.NVList _arglist = _orb().create_list( 0 );
        // This operation takes only the usage host string.
        org.omg.CORBA.Any _arg0 = _orb().create_any();
        _arg0.type( _orb().get_primitive_tc( org.omg.CORBA.TCKind.tk_string ) );
        _arglist.add_value( "", _arg0, org.omg.CORBA.ARG_IN.value );

	// Read the all IN and INOUT parameters, and pass them to the method
        incomingRequest.params( _arglist );
        String UsageHost = _arg0.extract_string();

        // Invoke the method on the appropriate real object
        String _result = getUsageResult(
	    UsageHost
	);

        // Create an Any to hold the result and set the results
        org.omg.CORBA.Any _resultAny = _orb().create_any();
        _resultAny.insert_string( _result );
        incomingRequest.result( _resultAny );

    } // end handleGetUsageResult


    // Handles getUsageTimeout
    private final void handleGetUsageTimeout (
	org.omg.CORBA.ServerRequest incomingRequest ) {

        // Create the list of arguments
        org.omg.CORBA.NVList _arglist = _orb().create_list( 0 );
        org.omg.CORBA.Any _arg0 = _orb().create_any();
        _arg0.type( _orb().get_primitive_tc( org.omg.CORBA.TCKind.tk_string ) );
        _arglist.add_value( "", _arg0, org.omg.CORBA.ARG_IN.value );

	// Read the all IN and INOUT parameters, and pass them to the method
        incomingRequest.params( _arglist );
        String UsageHost = _arg0.extract_string();

        // Invoke the method on the appropriate real object
        int _result = getUsageTimeout(
	    UsageHost
	);

        // Create an Any to hold the result and set the results
        org.omg.CORBA.Any _resultAny = _orb().create_any();
        // This is the only handler whose result is not a string. The servant's int is sent as a
        // 32-bit IDL long.
        _resultAny.insert_long( _result );
        incomingRequest.result( _resultAny );

    } // end handleGetUsageTimeout


    // Handles getNSIVersionString
    private final void handleGetNSIVersionString (
	org.omg.CORBA.ServerRequest incomingRequest ) {

	// Create the list of arguments
        org.omg.CORBA.NVList _arglist = _orb().create_list( 0 );

        // Get input parameters and read them into special Any objects
        incomingRequest.params( _arglist );

        // Invoke the method on the appropriate real object
        String _result = getNSIVersionString(
	);

        // Create an Any to hold the result and set the results
        org.omg.CORBA.Any _resultAny = _orb().create_any();
        _resultAny.insert_string( _result );
        incomingRequest.result( _resultAny );

    } // end handleGetNSIVersionString


    // Handles getNSIStartTime
    private final void handleGetNSIStartTime (
	org.omg.CORBA.ServerRequest incomingRequest ) {

	// Create the list of arguments
        org.omg.CORBA.NVList _arglist = _orb().create_list( 0 );

        // Get input parameters and read them into special Any objects
        incomingRequest.params( _arglist );

        // Invoke the method on the appropriate real object
        String _result = getNSIStartTime(
	);

        // Create an Any to hold the result and set the results
        org.omg.CORBA.Any _resultAny = _orb().create_any();
        _resultAny.insert_string( _result );
        incomingRequest.result( _resultAny );

    } // end handleGetNSIStartTime


    // Handles getHelpString
    private final void handleGetHelpString (
	org.omg.CORBA.ServerRequest incomingRequest ) {

	// Create the list of arguments
        org.omg.CORBA.NVList _arglist = _orb().create_list( 0 );

        // Get input parameters and read them into special Any objects
        incomingRequest.params( _arglist );

        // Invoke the method on the appropriate real object
        String _result = getHelpString(
	);

        // Create an Any to hold the result and set the results
        org.omg.CORBA.Any _resultAny = _orb().create_any();
        _resultAny.insert_string( _result );
        incomingRequest.result( _resultAny );

    } // end handleGetHelpString


    // Handles getStationHelpString
    private final void handleGetStationHelpString (
	org.omg.CORBA.ServerRequest incomingRequest ) {

        // Create the list of arguments
        org.omg.CORBA.NVList _arglist = _orb().create_list( 0 );
        org.omg.CORBA.Any _arg0 = _orb().create_any();
        _arg0.type( _orb().get_primitive_tc( org.omg.CORBA.TCKind.tk_string ) );
        _arglist.add_value( "", _arg0, org.omg.CORBA.ARG_IN.value );

	// Read the all IN and INOUT parameters, and pass them to the method
        incomingRequest.params( _arglist );
        String StationName = _arg0.extract_string();

        // Invoke the method on the appropriate real object
        String _result = getStationHelpString(
	    StationName
	);

        // Create an Any to hold the result and set the results
        org.omg.CORBA.Any _resultAny = _orb().create_any();
        _resultAny.insert_string( _result );
        incomingRequest.result( _resultAny );

    } // end handleGetStationHelpString


    // Handles getParameterHelpString
    private final void handleGetParameterHelpString (
	org.omg.CORBA.ServerRequest incomingRequest ) {

        // Create the list of arguments
        org.omg.CORBA.NVList _arglist = _orb().create_list( 0 );
        org.omg.CORBA.Any _arg0 = _orb().create_any();
        _arg0.type( _orb().get_primitive_tc( org.omg.CORBA.TCKind.tk_string ) );
        _arglist.add_value( "", _arg0, org.omg.CORBA.ARG_IN.value );

	// Read the all IN and INOUT parameters, and pass them to the method
        incomingRequest.params( _arglist );
        String ParamName = _arg0.extract_string();

        // Invoke the method on the appropriate real object
        String _result = getParameterHelpString(
	    ParamName
	);

        // Create an Any to hold the result and set the results
        org.omg.CORBA.Any _resultAny = _orb().create_any();
        _resultAny.insert_string( _result );
        incomingRequest.result( _resultAny );

    } // end handleGetParameterHelpString


    // Handles getServerName
    private final void handleGetServerName (
	org.omg.CORBA.ServerRequest incomingRequest ) {

	// Create the list of arguments
        org.omg.CORBA.NVList _arglist = _orb().create_list( 0 );

        // Get input parameters and read them into special Any objects
        incomingRequest.params( _arglist );

        // Invoke the method on the appropriate real object
        String _result = getServerName(
	);

        // Create an Any to hold the result and set the results
        org.omg.CORBA.Any _resultAny = _orb().create_any();
        _resultAny.insert_string( _result );
        incomingRequest.result( _resultAny );

    } // end handleGetServerName


    // Handles getParameterInformation
    private final void handleGetParameterInformation (
	org.omg.CORBA.ServerRequest incomingRequest ) {

        // Create the list of arguments
        org.omg.CORBA.NVList _arglist = _orb().create_list( 0 );
        // The first two entries are IN strings and the last three are OUT values. All five must
        // stay in this order in the list.
        org.omg.CORBA.Any _arg0 = _orb().create_any();
        _arg0.type( _orb().get_primitive_tc( org.omg.CORBA.TCKind.tk_string ) );
        _arglist.add_value( "", _arg0, org.omg.CORBA.ARG_IN.value );
        org.omg.CORBA.Any _arg1 = _orb().create_any();
        _arg1.type( _orb().get_primitive_tc( org.omg.CORBA.TCKind.tk_string ) );
        _arglist.add_value( "", _arg1, org.omg.CORBA.ARG_IN.value );
        // The three OUT arguments get no TypeCode here. Each insert_* call after the servant
        // returns sets both type and value. The ORB marshals the list in this order when it sends
        // the reply, so these Anys must stay the ones added to _arglist.
        org.omg.CORBA.Any _arg2 = _orb().create_any();
        _arglist.add_value( "", _arg2, org.omg.CORBA.ARG_OUT.value );
        org.omg.CORBA.Any _arg3 = _orb().create_any();
        _arglist.add_value( "", _arg3, org.omg.CORBA.ARG_OUT.value );
        org.omg.CORBA.Any _arg4 = _orb().create_any();
        _arglist.add_value( "", _arg4, org.omg.CORBA.ARG_OUT.value );

	// Read the all IN and INOUT parameters, and pass them to the method
        incomingRequest.params( _arglist );
        // Only the IN values exist at this point. The OUT Anys stay empty until the servant has
        // run.
        String StationName = _arg0.extract_string();
        String ParamName = _arg1.extract_string();
       // The holders are created with value 0, so a servant that leaves a holder unset sends 0 for
       // that value.
       org.omg.CORBA.LongHolder Mintim = new org.omg.CORBA.LongHolder();
       org.omg.CORBA.LongHolder Maxtim = new org.omg.CORBA.LongHolder();
       org.omg.CORBA.IntHolder Numval = new org.omg.CORBA.IntHolder();

        // Invoke the method on the appropriate real object
        getParameterInformation(
	    StationName,
	    ParamName,
	    Mintim,
	    Maxtim,
	    Numval
	);

        // Set the results of the parameter "out"
        _arg2.insert_longlong( Mintim.value );
        // Mintim and Maxtim go back as 64-bit IDL long long, while Numval goes back as a 32-bit
        // IDL long. This matches the LongHolder and IntHolder types passed to the servant.
        _arg3.insert_longlong( Maxtim.value );
        _arg4.insert_long( Numval.value );

    } // end handleGetParameterInformation


    // Handles getParameterHistory
    private final void handleGetParameterHistory (
	org.omg.CORBA.ServerRequest incomingRequest ) {

        // Create the list of arguments
        org.omg.CORBA.NVList _arglist = _orb().create_list( 0 );
        org.omg.CORBA.Any _arg0 = _orb().create_any();
        _arg0.type( _orb().get_primitive_tc( org.omg.CORBA.TCKind.tk_string ) );
        _arglist.add_value( "", _arg0, org.omg.CORBA.ARG_IN.value );
        org.omg.CORBA.Any _arg1 = _orb().create_any();
        _arg1.type( _orb().get_primitive_tc( org.omg.CORBA.TCKind.tk_string ) );
        _arglist.add_value( "", _arg1, org.omg.CORBA.ARG_IN.value );
        org.omg.CORBA.Any _arg2 = _orb().create_any();
        _arg2.type( _orb().get_primitive_tc( org.omg.CORBA.TCKind.tk_long ) );
        _arglist.add_value( "", _arg2, org.omg.CORBA.ARG_IN.value );
        org.omg.CORBA.Any _arg3 = _orb().create_any();
        _arg3.type( _orb().get_primitive_tc( org.omg.CORBA.TCKind.tk_long ) );
        _arglist.add_value( "", _arg3, org.omg.CORBA.ARG_IN.value );

	// Read the all IN and INOUT parameters, and pass them to the method
        incomingRequest.params( _arglist );
        String StationName = _arg0.extract_string();
        String ParamName = _arg1.extract_string();
        // In getParameterHistory these bounds arrive as 32-bit IDL long values and map to Java
        // int. getParameterInformation reports its times as 64-bit long long.
        int Mintim = _arg2.extract_long();
        int Maxtim = _arg3.extract_long();

        // Invoke the method on the appropriate real object
        String _result = getParameterHistory(
	    StationName,
	    ParamName,
	    Mintim,
	    Maxtim
	);

        // Create an Any to hold the result and set the results
        org.omg.CORBA.Any _resultAny = _orb().create_any();
        _resultAny.insert_string( _result );
        incomingRequest.result( _resultAny );

    } // end handleGetParameterHistory


    // Handles getParameterCompSet
    private final void handleGetParameterCompSet (
	org.omg.CORBA.ServerRequest incomingRequest ) {

        // Create the list of arguments
        org.omg.CORBA.NVList _arglist = _orb().create_list( 0 );
        org.omg.CORBA.Any _arg0 = _orb().create_any();
        _arg0.type( _orb().get_primitive_tc( org.omg.CORBA.TCKind.tk_string ) );
        _arglist.add_value( "", _arg0, org.omg.CORBA.ARG_IN.value );
        org.omg.CORBA.Any _arg1 = _orb().create_any();
        _arg1.type( _orb().get_primitive_tc( org.omg.CORBA.TCKind.tk_string ) );
        _arglist.add_value( "", _arg1, org.omg.CORBA.ARG_IN.value );

	// Read the all IN and INOUT parameters, and pass them to the method
        incomingRequest.params( _arglist );
        String StationName = _arg0.extract_string();
        String ParamName = _arg1.extract_string();

        // Invoke the method on the appropriate real object
        String _result = getParameterCompSet(
	    StationName,
	    ParamName
	);

        // Create an Any to hold the result and set the results
        org.omg.CORBA.Any _resultAny = _orb().create_any();
        _resultAny.insert_string( _result );
        incomingRequest.result( _resultAny );

    } // end handleGetParameterCompSet


    // Handles getAgentNames
    private final void handleGetAgentNames (
	org.omg.CORBA.ServerRequest incomingRequest ) {

        // Create the list of arguments
        org.omg.CORBA.NVList _arglist = _orb().create_list( 0 );
        org.omg.CORBA.Any _arg0 = _orb().create_any();
        // The single argument is an IDL boolean and maps directly to a Java boolean.
        _arg0.type( _orb().get_primitive_tc( org.omg.CORBA.TCKind.tk_boolean ) );
        _arglist.add_value( "", _arg0, org.omg.CORBA.ARG_IN.value );

	// Read the all IN and INOUT parameters, and pass them to the method
        incomingRequest.params( _arglist );
        boolean ReqActInact = _arg0.extract_boolean();

        // Invoke the method on the appropriate real object
        String _result = getAgentNames(
	    ReqActInact
	);

        // Create an Any to hold the result and set the results
        org.omg.CORBA.Any _resultAny = _orb().create_any();
        _resultAny.insert_string( _result );
        incomingRequest.result( _resultAny );

    } // end handleGetAgentNames


    // Handles getAgentInfo
    private final void handleGetAgentInfo (
	org.omg.CORBA.ServerRequest incomingRequest ) {

        // Create the list of arguments
        org.omg.CORBA.NVList _arglist = _orb().create_list( 0 );
        // AgentName is a string and ReqSegNum is a 32-bit long, in that order.
        org.omg.CORBA.Any _arg0 = _orb().create_any();
        _arg0.type( _orb().get_primitive_tc( org.omg.CORBA.TCKind.tk_string ) );
        _arglist.add_value( "", _arg0, org.omg.CORBA.ARG_IN.value );
        org.omg.CORBA.Any _arg1 = _orb().create_any();
        _arg1.type( _orb().get_primitive_tc( org.omg.CORBA.TCKind.tk_long ) );
        _arglist.add_value( "", _arg1, org.omg.CORBA.ARG_IN.value );

	// Read the all IN and INOUT parameters, and pass them to the method
        incomingRequest.params( _arglist );
        String AgentName = _arg0.extract_string();
        int ReqSegNum = _arg1.extract_long();

        // Invoke the method on the appropriate real object
        String _result = getAgentInfo(
	    AgentName,
	    ReqSegNum
	);

        // Create an Any to hold the result and set the results
        org.omg.CORBA.Any _resultAny = _orb().create_any();
        _resultAny.insert_string( _result );
        incomingRequest.result( _resultAny );

    } // end handleGetAgentInfo


    // Handles getSameStatusSubsets
    private final void handleGetSameStatusSubsets (
	org.omg.CORBA.ServerRequest incomingRequest ) {

        // Create the list of arguments
        org.omg.CORBA.NVList _arglist = _orb().create_list( 0 );
        // This layout is a long followed by a string, the reverse of the string-then-long
        // operations above.
        org.omg.CORBA.Any _arg0 = _orb().create_any();
        _arg0.type( _orb().get_primitive_tc( org.omg.CORBA.TCKind.tk_long ) );
        _arglist.add_value( "", _arg0, org.omg.CORBA.ARG_IN.value );
        org.omg.CORBA.Any _arg1 = _orb().create_any();
        _arg1.type( _orb().get_primitive_tc( org.omg.CORBA.TCKind.tk_string ) );
        _arglist.add_value( "", _arg1, org.omg.CORBA.ARG_IN.value );

	// Read the all IN and INOUT parameters, and pass them to the method
        incomingRequest.params( _arglist );
        // Stat is the 32-bit long read from position 0 and SubSet is the string read from position
        // 1.
        int Stat = _arg0.extract_long();
        String SubSet = _arg1.extract_string();

        // Invoke the method on the appropriate real object
        String _result = getSameStatusSubsets(
	    Stat,
	    SubSet
	);

        // Create an Any to hold the result and set the results
        org.omg.CORBA.Any _resultAny = _orb().create_any();
        _resultAny.insert_string( _result );
        incomingRequest.result( _resultAny );

    } // end handleGetSameStatusSubsets


    // Handles getStationSnapshot
    private final void handleGetStationSnapshot (
	org.omg.CORBA.ServerRequest incomingRequest ) {

        // Create the list of arguments
        org.omg.CORBA.NVList _arglist = _orb().create_list( 0 );
        // The layout is the same as getStationUpdate: a station name string, then the long Inseq.
        org.omg.CORBA.Any _arg0 = _orb().create_any();
        _arg0.type( _orb().get_primitive_tc( org.omg.CORBA.TCKind.tk_string ) );
        _arglist.add_value( "", _arg0, org.omg.CORBA.ARG_IN.value );
        org.omg.CORBA.Any _arg1 = _orb().create_any();
        _arg1.type( _orb().get_primitive_tc( org.omg.CORBA.TCKind.tk_long ) );
        _arglist.add_value( "", _arg1, org.omg.CORBA.ARG_IN.value );

	// Read the all IN and INOUT parameters, and pass them to the method
        incomingRequest.params( _arglist );
        String StationName = _arg0.extract_string();
        int Inseq = _arg1.extract_long();

        // Invoke the method on the appropriate real object
        String _result = getStationSnapshot(
	    StationName,
	    Inseq
	);

        // Create an Any to hold the result and set the results
        org.omg.CORBA.Any _resultAny = _orb().create_any();
        _resultAny.insert_string( _result );
        incomingRequest.result( _resultAny );

    } // end handleGetStationSnapshot


    // Handles getAllStationsSnapshot
    private final void handleGetAllStationsSnapshot (
	org.omg.CORBA.ServerRequest incomingRequest ) {

        // Create the list of arguments
        org.omg.CORBA.NVList _arglist = _orb().create_list( 0 );
        // This takes a single 32-bit long, like getAllStationsUpdate.
        org.omg.CORBA.Any _arg0 = _orb().create_any();
        _arg0.type( _orb().get_primitive_tc( org.omg.CORBA.TCKind.tk_long ) );
        _arglist.add_value( "", _arg0, org.omg.CORBA.ARG_IN.value );

	// Read the all IN and INOUT parameters, and pass them to the method
        incomingRequest.params( _arglist );
        int Inseq = _arg0.extract_long();

        // Invoke the method on the appropriate real object
        String _result = getAllStationsSnapshot(
	    Inseq
	);

        // Create an Any to hold the result and set the results
        org.omg.CORBA.Any _resultAny = _orb().create_any();
        _resultAny.insert_string( _result );
        incomingRequest.result( _resultAny );

    } // end handleGetAllStationsSnapshot


    // Handles disconnect
    private final void handleDisconnect (
	org.omg.CORBA.ServerRequest incomingRequest ) {

	// Create the list of arguments
        org.omg.CORBA.NVList _arglist = _orb().create_list( 0 );

        // Get input parameters and read them into special Any objects
        incomingRequest.params( _arglist );

        // Invoke the method on the appropriate real object
        disconnect(
	);

    } // end handleDisconnect


    // Operations implemented by the concrete servant
    public abstract void disconnect();

    /**
     * Each abstract operation is called from its handle method with its arguments in IDL order. A
     * String returned by any of them is inserted as an IDL string, so it must not be null.
     */
    public abstract String getAgentInfo(String AgentName, int ReqSegNum);

    public abstract String getAgentNames(boolean ReqActInact);

    public abstract String getAllStationsSnapshot(int Inseq);

    public abstract String getAllStationsUpdate(int Inseq);

    public abstract String getExtendedAllStationsUpdate(int Inseq);

    public abstract String getHelpString();

    public abstract String getNSIStartTime();

    public abstract String getNSIVersionString();

    public abstract String getParameterCompSet(String StationName, String ParamName);

    public abstract String getParameterHelpString(String ParamName);

    /**
     * Mintim and Maxtim are Java int here, matching the 32-bit IDL long read by the handler.
     */
    public abstract String getParameterHistory(String StationName, String ParamName, int Mintim, int Maxtim);

    /**
     * This operation has no return value. The servant reports its three values only by setting the
     * holders' value fields, which the handler then copies into the OUT arguments.
     */
    public abstract void getParameterInformation(String StationName, String ParamName,
	org.omg.CORBA.LongHolder Mintim, org.omg.CORBA.LongHolder Maxtim, org.omg.CORBA.IntHolder Numval);

    public abstract String getPropValuesList(String PropName);

    public abstract String getPropertyList();

    public abstract String getSameStatusSubsets(int Stat, String SubSet);

    public abstract String getServerName();

    public abstract String getStationChgdParams(String StationName, int Inseq);

    public abstract String getStationHelpString(String StationName);

    public abstract String getStationInfo(String StationName);

    public abstract String getStationSnapshot(String StationName, int Inseq);

    public abstract String getStationUpdate(String StationName, int Inseq);

    public abstract String getStatusLevelTable();

    public abstract String getSubsetStationsList(String Prop, int NumVal, String ValName);

    /**
     * The parameter order must stay Inseq, Prop, NumVal, Valname to match the argument list built
     * by the handler.
     */
    public abstract String getSubsetStationsUpdate(int Inseq, String Prop, int NumVal, String Valname);

    public abstract String getUsageLevelTable();

    public abstract String getUsageResult(String UsageHost);

    /**
     * The returned int is sent to the client as an IDL long.
     */
    public abstract int getUsageTimeout(String UsageHost);

    public abstract String setStationUsage(String StationName, String Usage);
} // end class
