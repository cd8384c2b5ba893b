/*
 * Implements the GUI services interface by turning each call into an HTTP GET against a REST
 * resource. The constructor resolves the base URI and resource class from the server properties
 * and builds one JAX-RS client, and every interface method then forwards its remote method name
 * and arguments to invoke. Most methods return the plain-text body unchanged.
 * getParameterInformation instead passes the body to a parser that fills holders, and
 * getUsageTimeout parses an int and falls back to -1. Both all-stations update methods call the
 * same remote method and differ only by a boolean flag.
 */
package com.fendalia.trinetwatch.ws.client;

import com.fendalia.trinetwatch.common.SnwGUIServices;
import com.fendalia.trinetwatch.ws.common.SnwWsUtils;

import java.net.URI;
import java.util.Properties;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.core.MediaType;

import org.omg.CORBA.IntHolder;
import org.omg.CORBA.LongHolder;

/**
 * <p>
 * Implementation of the GUI services interface, backed by REST web services.
 * </p>
 * 
 */
public class GUIServicesWebServices implements SnwGUIServices {

	/**
	 * Accept types sent with every request: only plain text is asked for, which matches the String
	 * body that invoke reads. The array is static and shared by all instances, so it must not be
	 * changed.
	 */
	private static final MediaType [] mediaTypes = new MediaType [] {MediaType.TEXT_PLAIN_TYPE };
	/**
	 * One JAX-RS client per instance, created in the constructor and reused by every invoke call.
	 */
	private final Client client;
	/**
	 * Resource class passed to SnwWsUtils.getURI on each call; it is fetched once, at
	 * construction.
	 */
	private final Class<?> resourceClass;
	/**
	 * Base service URI from which every request URI is built.
	 */
	private final URI wsUri;
	
	/**
	 * Instantiates a new <code>GUIServicesWebServices</code> object.
	 * @param props the server properties.
	 */
	public GUIServicesWebServices(Properties props) {
		// props is read only here and not stored, so later changes to it do not affect this
		// instance.
		wsUri = SnwWsUtils.getWsURI(props);
		resourceClass = SnwWsUtils.getBaseResourceClass();
		client = ClientBuilder.newClient();
	}

	/** 
	 * @see com.fendalia.trinetwatch.common.SnwGUIServices#disconnect()
	 */
	@Override
	public void disconnect() {
	}

	/** 
	 * @see com.fendalia.trinetwatch.common.SnwGUIServices#getAgentInfo(java.lang.String, int)
	 */
	@Override
	public String getAgentInfo( String agentName, int timeVal ) {
		return invoke("getAgentInfo", agentName, timeVal);
	}

	/** 
	 * @see com.fendalia.trinetwatch.common.SnwGUIServices#getAgentNames(boolean)
	 */
	@Override
	public String getAgentNames( boolean longNamesFlag ) {
		return invoke("getAgentNames", longNamesFlag);
	}

	/** 
	 * @see com.fendalia.trinetwatch.common.SnwGUIServices#getAllStationsSnapshot(int)
	 */
	@Override
	public String getAllStationsSnapshot( int timeVal ) { 
		return invoke("getAllStationsSnapshot", timeVal);
	}

	/** 
	 * @see com.fendalia.trinetwatch.common.SnwGUIServices#getAllStationsUpdate(int)
	 */
	@Override
	public String getAllStationsUpdate( int timeVal ) {
		// Same remote method as getExtendedAllStationsUpdate, where the trailing false selects the
		// plain update; for example, timeVal 5 becomes invoke("getAllStationsUpdate", 5, false).
		return invoke("getAllStationsUpdate", timeVal, false);
	}

	/**
	 * @see com.fendalia.trinetwatch.common.SnwGUIServices#getExtendedAllStationsUpdate(int)
	 */
	@Override
	public String getExtendedAllStationsUpdate( int timeVal ) {
		// No remote method named getExtendedAllStationsUpdate is called: the extended form is the
		// getAllStationsUpdate call with the flag set to true.
		return invoke("getAllStationsUpdate", timeVal, true);
	}

	/**
	 * @see com.fendalia.trinetwatch.common.SnwGUIServices#getHelpString()
	 */
	@Override
	public String getHelpString() {
		return invoke("getHelpString");
	}
	
	/**
	 * @see com.fendalia.trinetwatch.common.SnwGUIServices#getNSIStartTime()
	 */
	@Override
	public String getNSIStartTime() {
		return invoke("getNSIStartTime");
	}
	
	/**
	 * @see com.fendalia.trinetwatch.common.SnwGUIServices#getNSIVersionString()
	 */
	@Override
	public String getNSIVersionString() {
		return invoke("getNSIVersionString");
	}
	
	/** 
	 * @see com.fendalia.trinetwatch.common.SnwGUIServices#getParameterCompSet(java.lang.String, java.lang.String)
	 */
	@Override
	public String getParameterCompSet( String stationName, String paramName ) {
		return invoke("getParameterCompSet", stationName, paramName);
	}

	/**
	 * @see com.fendalia.trinetwatch.common.SnwGUIServices#getParameterHelpString(java.lang.String)
	 */
	@Override
	public String getParameterHelpString(String paramName) {
		return invoke("getParameterHelpString", paramName);
	}

	/**
	 * @see com.fendalia.trinetwatch.common.SnwGUIServices#getParameterHistory(java.lang.String, java.lang.String, int, int)
	 */
	@Override
	public String getParameterHistory(String stationName, String paramName, int startSecs, int endSecs) {
		// Arguments go to invoke in this order, so the request URI carries the start seconds
		// before the end seconds.
		return invoke("getParameterHistory", stationName, paramName, startSecs, endSecs);
	}

	/** 
	 * @see com.fendalia.trinetwatch.common.SnwGUIServices#getParameterInformation(java.lang.String, java.lang.String, org.omg.CORBA.LongHolder, org.omg.CORBA.LongHolder, org.omg.CORBA.IntHolder)
	 */
	@Override
	public void getParameterInformation( String stationName, String paramName, LongHolder startSecs, LongHolder endSecs, IntHolder numPoints ) {
		// The remote call yields one string, and the three holders act as out-parameters that are
		// passed with it to SnwWsUtils.getParameterInformation.
		final String prmInfoStr = invoke("getParameterInformation", stationName, paramName);
		SnwWsUtils.getParameterInformation(prmInfoStr, startSecs, endSecs, numPoints);
	}

	/** 
	 * @see com.fendalia.trinetwatch.common.SnwGUIServices#getPropertyList()
	 */
	@Override
	public String getPropertyList() {
		return invoke("getPropertyList");
	}

	/** 
	 * @see com.fendalia.trinetwatch.common.SnwGUIServices#getPropValuesList(java.lang.String)
	 */
	@Override
	public String getPropValuesList( String propString ) {
		return invoke("getPropValuesList", propString);
	}

	/** 
	 * @see com.fendalia.trinetwatch.common.SnwGUIServices#getSameStatusSubsets(int, java.lang.String)
	 */
	@Override
	public String getSameStatusSubsets( int timeVal, String statusLevelStr ) {
		return invoke("getSameStatusSubsets", timeVal, statusLevelStr);
	}

	/** 
	 * @see com.fendalia.trinetwatch.common.SnwGUIServices#getServerName()
	 */
	@Override
	public String getServerName() {
		return invoke("getServerName");
	}

	/** 
	 * @see com.fendalia.trinetwatch.common.SnwGUIServices#getStationChgdParams(java.lang.String, int)
	 */
	@Override
	public String getStationChgdParams( String stationName, int timeVal ) {
		return invoke("getStationChgdParams", stationName, timeVal);
	}
	
	/** 
	 * @see com.fendalia.trinetwatch.common.SnwGUIServices#getStationHelpString(java.lang.String)
	 */
	@Override
	public String getStationHelpString(String stationName) {
		return invoke("getStationHelpString", stationName);
	}

	/** 
	 * @see com.fendalia.trinetwatch.common.SnwGUIServices#getStationInfo(java.lang.String)
	 */
	@Override
	public String getStationInfo(String stationName) {
		return invoke("getStationInfo", stationName);
	}

	/** 
	 * @see com.fendalia.trinetwatch.common.SnwGUIServices#getStationSnapshot(java.lang.String, int)
	 */
	@Override
	public String getStationSnapshot( String stationName, int timeVal ) {
		return invoke("getStationSnapshot", stationName, timeVal);
	}

	/** 
	 * @see com.fendalia.trinetwatch.common.SnwGUIServices#getStationUpdate(java.lang.String, int)
	 */
	@Override
	public String getStationUpdate( String stationName, int timeVal ) {
		return invoke("getStationUpdate", stationName, timeVal);
	}
	
	/** 
	 * @see com.fendalia.trinetwatch.common.SnwGUIServices#getStatusLevelTable()
	 */
	@Override
	public String getStatusLevelTable() {
		return invoke("getStatusLevelTable");
	}

	/** 
	 * @see com.fendalia.trinetwatch.common.SnwGUIServices#getSubsetStationsList(java.lang.String, int, java.lang.String)
	 */
	@Override
	public String getSubsetStationsList( String propString, int compCode, String valueString ) { 
		return invoke("getSubsetStationsList", propString, compCode, valueString);
	}

	/** 
	 * @see com.fendalia.trinetwatch.common.SnwGUIServices#getSubsetStationsUpdate(int, java.lang.String, int, java.lang.String)
	 */
	@Override
	public String getSubsetStationsUpdate( int timeVal, String propString, int compCode, String valueString ) {
		return invoke("getSubsetStationsUpdate", timeVal, propString, compCode, valueString);
	}

	/** 
	 * @see com.fendalia.trinetwatch.common.SnwGUIServices#getUsageLevelTable()
	 */
	@Override
	public String getUsageLevelTable() {
		return invoke("getUsageLevelTable");
	}

	/** 
	 * @see com.fendalia.trinetwatch.common.SnwGUIServices#getUsageResult(java.lang.String)
	 */
	@Override
	public String getUsageResult(String stationName) {
		return invoke("getUsageResult", stationName);
	}

	/** 
	 * @see com.fendalia.trinetwatch.common.SnwGUIServices#getUsageTimeout(java.lang.String)
	 */
	@Override
	public int getUsageTimeout(String stationName) {
		// Unlike the other methods, this one swallows failures: any exception from the request or
		// from parsing yields -1. For example, a body of "30" returns 30, while "n/a" or an HTTP
		// error returns -1.
		try {
			return Integer.parseInt(invoke("getUsageTimeout", stationName));
		} catch(Exception ex) {
			return -1;
		}
	}

	/**
	 * Builds the request URI from the base URI, resource class, remote method name and arguments
	 * in the order given, then sends a GET with a text/plain Accept header and reads the body as a
	 * String. With the standard JAX-RS client, a non-success status or a processing failure throws
	 * a runtime exception that reaches the caller.
	 */
	private String invoke(String methodName, Object ... parameters) {
		final URI uri = SnwWsUtils.getURI(wsUri, resourceClass, methodName, parameters);
		return client.target(uri).request(mediaTypes).get(String.class);
	}

	/** 
	 * @see com.fendalia.trinetwatch.common.SnwGUIServices#setStationUsage(java.lang.String, java.lang.String)
	 */
	@Override
	public String setStationUsage(String stationName, String uLevelStr) {
		return invoke("setStationUsage", stationName, uLevelStr);
	}
}
