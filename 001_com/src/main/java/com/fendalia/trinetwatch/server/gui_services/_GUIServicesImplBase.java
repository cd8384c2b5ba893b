/*
 * Serves the GUIServices interface through the CORBA Dynamic Skeleton Interface. The ORB hands
 * each incoming call to invoke, which finds the operation name in the sorted _methods table by
 * binary search and maps the index it finds to a private dispatch method. Each dispatch method
 * builds an NVList of typed Anys in parameter order, lets ServerRequest.params fill it from the
 * request, and extracts the Java values. It then calls the matching GUIServices method, which this
 * abstract class leaves to a concrete subclass, and wraps what comes back with
 * ServerRequest.result.
 */
package com.fendalia.trinetwatch.server.gui_services;

import org.omg.CORBA.ARG_IN;
import org.omg.CORBA.ARG_OUT;
import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.DynamicImplementation;
import org.omg.CORBA.IntHolder;
import org.omg.CORBA.LongHolder;
import org.omg.CORBA.NVList;
import org.omg.CORBA.ServerRequest;
import org.omg.CORBA.TCKind;

/**
 * Extending DynamicImplementation means the ORB calls invoke with a raw ServerRequest rather than
 * typed arguments, so the TypeCodes registered in each dispatch method must agree with what
 * clients marshal.
 */
public abstract class _GUIServicesImplBase extends DynamicImplementation implements GUIServices
  {

  /**
   * Takes no arguments, yet an empty NVList is still passed to params, because the DSI requires
   * params to be called before result is set.
   */
  private final void dispatchGetUsageLevelTable(ServerRequest r)
    {
    NVList l = _orb().create_list(0);
    Any a_result;
    String ret;
    r.params(l);

    // The string from the subclass becomes the reply; the Any carries it as an IDL string.
    ret = this.getUsageLevelTable();

    a_result = _orb().create_any();
    a_result.insert_string(ret);
    r.result(a_result);
    }

  private final void dispatchGetStatusLevelTable(ServerRequest r)
    {
    NVList l = _orb().create_list(0);
    Any a_result;
    String ret;
    r.params(l);

    ret = this.getStatusLevelTable();

    a_result = _orb().create_any();
    a_result.insert_string(ret);
    r.result(a_result);
    }

  /**
   * Takes one IDL long, which the CORBA Java mapping carries as a 32-bit int. The Any's TypeCode
   * must be set before params so the ORB knows how to decode the incoming value.
   */
  private final void dispatchGetAllStationsUpdate(ServerRequest r)
    {
    NVList l = _orb().create_list(0);
    Any a;
    Any a_result;
    int arg0;
    String ret;
    a = _orb().create_any();
    a.type(_orb().get_primitive_tc(TCKind.tk_long));
    // The empty name is acceptable because arguments are matched by position, not by name; ARG_IN
    // marks the value as input only.
    l.add_value("", a, ARG_IN.value);

    r.params(l);
    // Extraction has to follow params: before that call the Any has been given a type but holds no
    // value.
    arg0 = a.extract_long();

    ret = this.getAllStationsUpdate(arg0);

    a_result = _orb().create_any();
    a_result.insert_string(ret);
    r.result(a_result);
    }

  /**
   * Same wire shape as dispatchGetAllStationsUpdate (one long in, one string out), differing only
   * in which interface method receives the value.
   */
  private final void dispatchGetExtendedAllStationsUpdate(ServerRequest r)
    {
    NVList l = _orb().create_list(0);
    Any a;
    Any a_result;
    int arg0;
    String ret;
    a = _orb().create_any();
    a.type(_orb().get_primitive_tc(TCKind.tk_long));
    l.add_value("", a, ARG_IN.value);

    r.params(l);
    arg0 = a.extract_long();

    ret = this.getExtendedAllStationsUpdate(arg0);

    a_result = _orb().create_any();
    a_result.insert_string(ret);
    r.result(a_result);
    }

  /**
   * Single string argument; get_primitive_tc(tk_string) gives the unbounded string TypeCode.
   */
  private final void dispatchGetStationInfo(ServerRequest r)
    {
    NVList l = _orb().create_list(0);
    Any a;
    Any a_result;
    String arg0;
    String ret;
    a = _orb().create_any();
    a.type(_orb().get_primitive_tc(TCKind.tk_string));
    l.add_value("", a, ARG_IN.value);

    r.params(l);
    arg0 = a.extract_string();

    ret = this.getStationInfo(arg0);

    a_result = _orb().create_any();
    a_result.insert_string(ret);
    r.result(a_result);
    }

  /**
   * Registration order defines argument order: the string is the first parameter and the long the
   * second. Swapping the two add_value blocks would make the ORB decode each value with the
   * other's type.
   */
  private final void dispatchGetStationUpdate(ServerRequest r)
    {
    NVList l = _orb().create_list(0);
    Any a0;
    Any a1;
    Any a_result;
    String arg0;
    int arg1;
    String ret;
    a0 = _orb().create_any();
    a0.type(_orb().get_primitive_tc(TCKind.tk_string));
    l.add_value("", a0, ARG_IN.value);

    a1 = _orb().create_any();
    a1.type(_orb().get_primitive_tc(TCKind.tk_long));
    l.add_value("", a1, ARG_IN.value);

    r.params(l);
    arg0 = a0.extract_string();
    arg1 = a1.extract_long();

    ret = this.getStationUpdate(arg0, arg1);

    a_result = _orb().create_any();
    a_result.insert_string(ret);
    r.result(a_result);
    }

  /**
   * Same shape as dispatchGetStationUpdate, a string then a long in and a string returned.
   */
  private final void dispatchGetStationChgdParams(ServerRequest r)
    {
    NVList l = _orb().create_list(0);
    Any a0;
    Any a1;
    Any a_result;
    String arg0;
    int arg1;
    String ret;
    a0 = _orb().create_any();
    a0.type(_orb().get_primitive_tc(TCKind.tk_string));
    l.add_value("", a0, ARG_IN.value);

    a1 = _orb().create_any();
    a1.type(_orb().get_primitive_tc(TCKind.tk_long));
    l.add_value("", a1, ARG_IN.value);

    r.params(l);
    arg0 = a0.extract_string();
    arg1 = a1.extract_long();

    ret = this.getStationChgdParams(arg0, arg1);

    a_result = _orb().create_any();
    a_result.insert_string(ret);
    r.result(a_result);
    }

  /**
   * No-argument query returning a string, handled like dispatchGetUsageLevelTable.
   */
  private final void dispatchGetPropertyList(ServerRequest r)
    {
    NVList l = _orb().create_list(0);
    Any a_result;
    String ret;
    r.params(l);

    ret = this.getPropertyList();

    a_result = _orb().create_any();
    a_result.insert_string(ret);
    r.result(a_result);
    }

  /**
   * One string in, one string out.
   */
  private final void dispatchGetPropValuesList(ServerRequest r)
    {
    NVList l = _orb().create_list(0);
    Any a;
    Any a_result;
    String arg0;
    String ret;
    a = _orb().create_any();
    a.type(_orb().get_primitive_tc(TCKind.tk_string));
    l.add_value("", a, ARG_IN.value);

    r.params(l);
    arg0 = a.extract_string();

    ret = this.getPropValuesList(arg0);

    a_result = _orb().create_any();
    a_result.insert_string(ret);
    r.result(a_result);
    }

  /**
   * Three inputs in the order string, long, string. Each Any is extracted with the method matching
   * the TypeCode it was given.
   */
  private final void dispatchGetSubsetStationsList(ServerRequest r)
    {
    NVList l = _orb().create_list(0);
    Any a0;
    Any a1;
    Any a2;
    Any a_result;
    String arg0;
    int arg1;
    String arg2;
    String ret;
    a0 = _orb().create_any();
    a0.type(_orb().get_primitive_tc(TCKind.tk_string));
    l.add_value("", a0, ARG_IN.value);

    a1 = _orb().create_any();
    a1.type(_orb().get_primitive_tc(TCKind.tk_long));
    l.add_value("", a1, ARG_IN.value);

    a2 = _orb().create_any();
    a2.type(_orb().get_primitive_tc(TCKind.tk_string));
    l.add_value("", a2, ARG_IN.value);

    r.params(l);
    arg0 = a0.extract_string();
    arg1 = a1.extract_long();
    arg2 = a2.extract_string();

    ret = this.getSubsetStationsList(arg0, arg1, arg2);

    a_result = _orb().create_any();
    a_result.insert_string(ret);
    r.result(a_result);
    }

  /**
   * Four inputs, in the order long, string, long, string. List position, extract call and the
   * argument slot of getSubsetStationsUpdate must all stay aligned; moving any one of them shifts
   * every value after it.
   */
  private final void dispatchGetSubsetStationsUpdate(ServerRequest r)
    {
    NVList l = _orb().create_list(0);
    Any a0;
    Any a1;
    Any a2;
    Any a3;
    Any a_result;
    int arg0;
    String arg1;
    int arg2;
    String arg3;
    String ret;
    a0 = _orb().create_any();
    a0.type(_orb().get_primitive_tc(TCKind.tk_long));
    l.add_value("", a0, ARG_IN.value);

    a1 = _orb().create_any();
    a1.type(_orb().get_primitive_tc(TCKind.tk_string));
    l.add_value("", a1, ARG_IN.value);

    a2 = _orb().create_any();
    a2.type(_orb().get_primitive_tc(TCKind.tk_long));
    l.add_value("", a2, ARG_IN.value);

    a3 = _orb().create_any();
    a3.type(_orb().get_primitive_tc(TCKind.tk_string));
    l.add_value("", a3, ARG_IN.value);

    r.params(l);
    arg0 = a0.extract_long();
    arg1 = a1.extract_string();
    arg2 = a2.extract_long();
    arg3 = a3.extract_string();

    ret = this.getSubsetStationsUpdate(arg0, arg1, arg2, arg3);

    a_result = _orb().create_any();
    a_result.insert_string(ret);
    r.result(a_result);
    }

  /**
   * Both inputs are strings, so a swap in order would still decode without error but hand the
   * values to the wrong parameters.
   */
  private final void dispatchSetStationUsage(ServerRequest r)
    {
    NVList l = _orb().create_list(0);
    Any a0;
    Any a1;
    Any a_result;
    String arg0;
    String arg1;
    String ret;
    a0 = _orb().create_any();
    a0.type(_orb().get_primitive_tc(TCKind.tk_string));
    l.add_value("", a0, ARG_IN.value);

    a1 = _orb().create_any();
    a1.type(_orb().get_primitive_tc(TCKind.tk_string));
    l.add_value("", a1, ARG_IN.value);

    r.params(l);
    arg0 = a0.extract_string();
    arg1 = a1.extract_string();

    ret = this.setStationUsage(arg0, arg1);

    a_result = _orb().create_any();
    a_result.insert_string(ret);
    r.result(a_result);
    }

  /**
   * One string in, one string out.
   */
  private final void dispatchGetUsageResult(ServerRequest r)
    {
    NVList l = _orb().create_list(0);
    Any a;
    Any a_result;
    String arg0;
    String ret;
    a = _orb().create_any();
    a.type(_orb().get_primitive_tc(TCKind.tk_string));
    l.add_value("", a, ARG_IN.value);

    r.params(l);
    arg0 = a.extract_string();

    ret = this.getUsageResult(arg0);

    a_result = _orb().create_any();
    a_result.insert_string(ret);
    r.result(a_result);
    }

  /**
   * Here the result is numeric. The int from getUsageTimeout goes back with insert_long, which
   * tags it as an IDL long, so clients must read a long rather than a string.
   */
  private final void dispatchGetUsageTimeout(ServerRequest r)
    {
    NVList l = _orb().create_list(0);
    Any a;
    Any a_result;
    String arg0;
    int ret;
    a = _orb().create_any();
    a.type(_orb().get_primitive_tc(TCKind.tk_string));
    l.add_value("", a, ARG_IN.value);

    r.params(l);
    arg0 = a.extract_string();

    ret = this.getUsageTimeout(arg0);

    a_result = _orb().create_any();
    a_result.insert_long(ret);
    r.result(a_result);
    }

  /**
   * No-argument query; the returned string is sent back unchanged.
   */
  private final void dispatchGetNSIVersionString(ServerRequest r)
    {
    NVList l = _orb().create_list(0);
    Any a_result;
    String ret;
    r.params(l);

    ret = this.getNSIVersionString();

    a_result = _orb().create_any();
    a_result.insert_string(ret);
    r.result(a_result);
    }

  /**
   * No-argument query returning a string.
   */
  private final void dispatchGetNSIStartTime(ServerRequest r)
    {
    NVList l = _orb().create_list(0);
    Any a_result;
    String ret;
    r.params(l);

    ret = this.getNSIStartTime();

    a_result = _orb().create_any();
    a_result.insert_string(ret);
    r.result(a_result);
    }

  /**
   * No-argument query returning a string.
   */
  private final void dispatchGetHelpString(ServerRequest r)
    {
    NVList l = _orb().create_list(0);
    Any a_result;
    String ret;
    r.params(l);

    ret = this.getHelpString();

    a_result = _orb().create_any();
    a_result.insert_string(ret);
    r.result(a_result);
    }

  /**
   * One string in, one string out.
   */
  private final void dispatchGetStationHelpString(ServerRequest r)
    {
    NVList l = _orb().create_list(0);
    Any a;
    Any a_result;
    String arg0;
    String ret;
    a = _orb().create_any();
    a.type(_orb().get_primitive_tc(TCKind.tk_string));
    l.add_value("", a, ARG_IN.value);

    r.params(l);
    arg0 = a.extract_string();

    ret = this.getStationHelpString(arg0);

    a_result = _orb().create_any();
    a_result.insert_string(ret);
    r.result(a_result);
    }

  /**
   * One string in, one string out.
   */
  private final void dispatchGetParameterHelpString(ServerRequest r)
    {
    NVList l = _orb().create_list(0);
    Any a;
    Any a_result;
    String arg0;
    String ret;
    a = _orb().create_any();
    a.type(_orb().get_primitive_tc(TCKind.tk_string));
    l.add_value("", a, ARG_IN.value);

    r.params(l);
    arg0 = a.extract_string();

    ret = this.getParameterHelpString(arg0);

    a_result = _orb().create_any();
    a_result.insert_string(ret);
    r.result(a_result);
    }

  /**
   * No-argument query returning a string.
   */
  private final void dispatchGetServerName(ServerRequest r)
    {
    NVList l = _orb().create_list(0);
    Any a_result;
    String ret;
    r.params(l);

    ret = this.getServerName();

    a_result = _orb().create_any();
    a_result.insert_string(ret);
    r.result(a_result);
    }

  /**
   * Takes two input strings and has a void result. Two IDL long long values and one IDL long come
   * back through holder objects instead of a return value.
   */
  private final void dispatchGetParameterInformation(ServerRequest r)
    {
    NVList l = _orb().create_list(0);
    Any a0;
    Any a1;
    Any a2;
    Any a3;
    Any a4;
    String arg0;
    String arg1;
    LongHolder arg2;
    LongHolder arg3;
    IntHolder arg4;
    a0 = _orb().create_any();
    a0.type(_orb().get_primitive_tc(TCKind.tk_string));
    l.add_value("", a0, ARG_IN.value);

    a1 = _orb().create_any();
    a1.type(_orb().get_primitive_tc(TCKind.tk_string));
    l.add_value("", a1, ARG_IN.value);

    // The out Anys get no TypeCode up front; the insert calls after the method returns set both
    // their type and value.
    a2 = _orb().create_any();
    l.add_value("", a2, ARG_OUT.value);

    a3 = _orb().create_any();
    l.add_value("", a3, ARG_OUT.value);

    a4 = _orb().create_any();
    l.add_value("", a4, ARG_OUT.value);

    r.params(l);
    arg0 = a0.extract_string();
    arg1 = a1.extract_string();
    // Holders start at their default zero values; whatever getParameterInformation leaves in them
    // is what the client receives.
    arg2 = new LongHolder();
    arg3 = new LongHolder();
    arg4 = new IntHolder();

    this.getParameterInformation(arg0, arg1, arg2, arg3, arg4);

    // These Anys are already in the list given to params, so filling them after the call is how
    // the out values reach the reply. insert_longlong matches the 64-bit LongHolder values and
    // insert_long the 32-bit IntHolder value.
    a2.insert_longlong(arg2.value);
    a3.insert_longlong(arg3.value);
    a4.insert_long(arg4.value);
    }

  /**
   * Four inputs: two strings followed by two longs, extracted in that order and passed straight
   * through to getParameterHistory.
   */
  private final void dispatchGetParameterHistory(ServerRequest r)
    {
    NVList l = _orb().create_list(0);
    Any a0;
    Any a1;
    Any a2;
    Any a3;
    Any a_result;
    String arg0;
    String arg1;
    int arg2;
    int arg3;
    String ret;
    a0 = _orb().create_any();
    a0.type(_orb().get_primitive_tc(TCKind.tk_string));
    l.add_value("", a0, ARG_IN.value);

    a1 = _orb().create_any();
    a1.type(_orb().get_primitive_tc(TCKind.tk_string));
    l.add_value("", a1, ARG_IN.value);

    a2 = _orb().create_any();
    a2.type(_orb().get_primitive_tc(TCKind.tk_long));
    l.add_value("", a2, ARG_IN.value);

    a3 = _orb().create_any();
    a3.type(_orb().get_primitive_tc(TCKind.tk_long));
    l.add_value("", a3, ARG_IN.value);

    r.params(l);
    arg0 = a0.extract_string();
    arg1 = a1.extract_string();
    arg2 = a2.extract_long();
    arg3 = a3.extract_long();

    ret = this.getParameterHistory(arg0, arg1, arg2, arg3);

    a_result = _orb().create_any();
    a_result.insert_string(ret);
    r.result(a_result);
    }

  /**
   * Two string inputs, one string result.
   */
  private final void dispatchGetParameterCompSet(ServerRequest r)
    {
    NVList l = _orb().create_list(0);
    Any a0;
    Any a1;
    Any a_result;
    String arg0;
    String arg1;
    String ret;
    a0 = _orb().create_any();
    a0.type(_orb().get_primitive_tc(TCKind.tk_string));
    l.add_value("", a0, ARG_IN.value);

    a1 = _orb().create_any();
    a1.type(_orb().get_primitive_tc(TCKind.tk_string));
    l.add_value("", a1, ARG_IN.value);

    r.params(l);
    arg0 = a0.extract_string();
    arg1 = a1.extract_string();

    ret = this.getParameterCompSet(arg0, arg1);

    a_result = _orb().create_any();
    a_result.insert_string(ret);
    r.result(a_result);
    }

  /**
   * The only operation with a boolean argument, registered with the tk_boolean TypeCode and read
   * with extract_boolean.
   */
  private final void dispatchGetAgentNames(ServerRequest r)
    {
    NVList l = _orb().create_list(0);
    Any a;
    Any a_result;
    boolean arg0;
    String ret;
    a = _orb().create_any();
    a.type(_orb().get_primitive_tc(TCKind.tk_boolean));
    l.add_value("", a, ARG_IN.value);

    r.params(l);
    arg0 = a.extract_boolean();

    ret = this.getAgentNames(arg0);

    a_result = _orb().create_any();
    a_result.insert_string(ret);
    r.result(a_result);
    }

  /**
   * String then long in, string out.
   */
  private final void dispatchGetAgentInfo(ServerRequest r)
    {
    NVList l = _orb().create_list(0);
    Any a0;
    Any a1;
    Any a_result;
    String arg0;
    int arg1;
    String ret;
    a0 = _orb().create_any();
    a0.type(_orb().get_primitive_tc(TCKind.tk_string));
    l.add_value("", a0, ARG_IN.value);

    a1 = _orb().create_any();
    a1.type(_orb().get_primitive_tc(TCKind.tk_long));
    l.add_value("", a1, ARG_IN.value);

    r.params(l);
    arg0 = a0.extract_string();
    arg1 = a1.extract_long();

    ret = this.getAgentInfo(arg0, arg1);

    a_result = _orb().create_any();
    a_result.insert_string(ret);
    r.result(a_result);
    }

  /**
   * Here the long comes before the string, the reverse of dispatchGetAgentInfo, so the two
   * methods' blocks cannot be copied between them unchanged.
   */
  private final void dispatchGetSameStatusSubsets(ServerRequest r)
    {
    NVList l = _orb().create_list(0);
    Any a0;
    Any a1;
    Any a_result;
    int arg0;
    String arg1;
    String ret;
    a0 = _orb().create_any();
    a0.type(_orb().get_primitive_tc(TCKind.tk_long));
    l.add_value("", a0, ARG_IN.value);

    a1 = _orb().create_any();
    a1.type(_orb().get_primitive_tc(TCKind.tk_string));
    l.add_value("", a1, ARG_IN.value);

    r.params(l);
    arg0 = a0.extract_long();
    arg1 = a1.extract_string();

    ret = this.getSameStatusSubsets(arg0, arg1);

    a_result = _orb().create_any();
    a_result.insert_string(ret);
    r.result(a_result);
    }

  /**
   * String then long in, string out.
   */
  private final void dispatchGetStationSnapshot(ServerRequest r)
    {
    NVList l = _orb().create_list(0);
    Any a0;
    Any a1;
    Any a_result;
    String arg0;
    int arg1;
    String ret;
    a0 = _orb().create_any();
    a0.type(_orb().get_primitive_tc(TCKind.tk_string));
    l.add_value("", a0, ARG_IN.value);

    a1 = _orb().create_any();
    a1.type(_orb().get_primitive_tc(TCKind.tk_long));
    l.add_value("", a1, ARG_IN.value);

    r.params(l);
    arg0 = a0.extract_string();
    arg1 = a1.extract_long();

    ret = this.getStationSnapshot(arg0, arg1);

    a_result = _orb().create_any();
    a_result.insert_string(ret);
    r.result(a_result);
    }

  /**
   * One long in, one string out.
   */
  private final void dispatchGetAllStationsSnapshot(ServerRequest r)
    {
    NVList l = _orb().create_list(0);
    Any a;
    Any a_result;
    int arg0;
    String ret;
    a = _orb().create_any();
    a.type(_orb().get_primitive_tc(TCKind.tk_long));
    l.add_value("", a, ARG_IN.value);

    r.params(l);
    arg0 = a.extract_long();

    ret = this.getAllStationsSnapshot(arg0);

    a_result = _orb().create_any();
    a_result.insert_string(ret);
    r.result(a_result);
    }

  /**
   * No arguments and no return value, so params gets the empty list and result is never set.
   */
  private final void dispatchDisconnect(ServerRequest r)
    {
    NVList l = _orb().create_list(0);
    r.params(l);

    this.disconnect();

    }


  /**
   * Repository id returned by _ids, under which the ORB identifies the interface this servant
   * implements.
   */
  static final String[] ids = {
    "IDL:com/fendalia/trinetwatch/server/gui_services/GUIServices:1.0"
    };

  /**
   * Returns the shared static array itself rather than a new array on each call.
   */
  public String [] _ids()
     {
     return ids;
    }

    /**
     * Precondition: _methods must stay sorted by String.compareTo, and each switch case must equal
     * that name's index. compareTo orders uppercase before lowercase, so getPropValuesList
     * precedes getPropertyList. Adding an operation means inserting its name in sorted position
     * and renumbering every later case.
     */
    public final void invoke(ServerRequest r)
    {
    String s = r.op_name();
    // binary search over the sorted operation names
    int left = 0;
    // right is exclusive, so the search range is [left, right) and ends when it becomes empty.
    int right = _methods.length;
    // Stays -1 if no name matches, which falls through to the default case.
    int index = -1;
    while (left < right)
      {
      // Looking up "getStationInfo" among 29 names: mid 14 getPropertyList is smaller so left
      // becomes 15; mid 22 getStatusLevelTable is larger so right becomes 22. Then mid 18
      // getStationHelpString is smaller so left becomes 19, mid 20 getStationSnapshot is larger so
      // right becomes 20, and mid 19 matches.
      int mid = (left + right) / 2;
      int comparison = _methods[mid].compareTo(s);
      if (comparison == 0)
        {
        index = mid;
        break;
        }
     else
       if (comparison > 0)
         right = mid;
      else
        left = mid+1;
      }
    // Each case returns right after dispatching, so only one handler runs per request.
    switch (index)
      {
      case 0: dispatchDisconnect(r); return;
      case 1: dispatchGetAgentInfo(r); return;
      case 2: dispatchGetAgentNames(r); return;
      case 3: dispatchGetAllStationsSnapshot(r); return;
      case 4: dispatchGetAllStationsUpdate(r); return;
      case 5: dispatchGetExtendedAllStationsUpdate(r); return;
      case 6: dispatchGetHelpString(r); return;
      case 7: dispatchGetNSIStartTime(r); return;
      case 8: dispatchGetNSIVersionString(r); return;
      case 9: dispatchGetParameterCompSet(r); return;
      case 10: dispatchGetParameterHelpString(r); return;
      case 11: dispatchGetParameterHistory(r); return;
      case 12: dispatchGetParameterInformation(r); return;
      case 13: dispatchGetPropValuesList(r); return;
      case 14: dispatchGetPropertyList(r); return;
      case 15: dispatchGetSameStatusSubsets(r); return;
      case 16: dispatchGetServerName(r); return;
      case 17: dispatchGetStationChgdParams(r); return;
      case 18: dispatchGetStationHelpString(r); return;
      case 19: dispatchGetStationInfo(r); return;
      case 20: dispatchGetStationSnapshot(r); return;
      case 21: dispatchGetStationUpdate(r); return;
      case 22: dispatchGetStatusLevelTable(r); return;
      case 23: dispatchGetSubsetStationsList(r); return;
      case 24: dispatchGetSubsetStationsUpdate(r); return;
      case 25: dispatchGetUsageLevelTable(r); return;
      case 26: dispatchGetUsageResult(r); return;
      case 27: dispatchGetUsageTimeout(r); return;
      case 28: dispatchSetStationUsage(r); return;
      // Reached for index -1, an operation name absent from _methods; the client receives the
      // BAD_OPERATION system exception.
      default: throw new BAD_OPERATION();
      }
    }

 /**
  * Sorted operation names searched by invoke; each entry's position is the case number that
  * dispatches it.
  */
 private static final String[] _methods={
 "disconnect", "getAgentInfo", "getAgentNames", "getAllStationsSnapshot", "getAllStationsUpdate", "getExtendedAllStationsUpdate", "getHelpString", "getNSIStartTime", "getNSIVersionString", "getParameterCompSet", "getParameterHelpString", "getParameterHistory", "getParameterInformation", "getPropValuesList", "getPropertyList", "getSameStatusSubsets", "getServerName", "getStationChgdParams", "getStationHelpString", "getStationInfo", "getStationSnapshot", "getStationUpdate", "getStatusLevelTable", "getSubsetStationsList", "getSubsetStationsUpdate", "getUsageLevelTable", "getUsageResult", "getUsageTimeout", "setStationUsage" };

 }
