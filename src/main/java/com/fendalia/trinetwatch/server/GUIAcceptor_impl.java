/*
 * Hands out one service servant per client and reaps those servants later. newConnection builds a
 * GUIServices_impl, connects it to the server's ORB, stores it in a table keyed by the client ID
 * string and returns its stringified reference. The run thread scans that table about once a
 * second, making each servant check its inactivity timeout and disconnecting any servant that
 * reports a pending disconnect. terminateThread only sets a flag: newConnection then refuses new
 * clients, and run disconnects every listed servant on its next pass and exits.
 */
package com.fendalia.trinetwatch.server;

import com.fendalia.trinetwatch.server.gui_acceptor._GUIAcceptorImplBase;
import com.fendalia.util.LogFile;
import com.veltania.CORBA.ORB;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The <code>GUIAcceptor_impl</code> class is a CORBA servant
 * which provides an entry point for client-server connections.
 */
public class GUIAcceptor_impl extends _GUIAcceptorImplBase implements Runnable{

	private Server serverObj_;
	/**
	 * Maps client ID string to its servant; a repeated ID replaces the earlier entry in the table.
	 */
	private Hashtable serviceObjList_;
	private boolean terminate_;
	private long inactivityTimeout;

	public GUIAcceptor_impl(Server sObj, long inactivityTimeout){
		super();
		LogFile.getGlobalLogObj().debug("GUIAcceptor_impl.GUIAcceptor_impl():  New instance of GUIAcceptor_impl created");
		serverObj_ = sObj;
		this.inactivityTimeout = inactivityTimeout;
		serviceObjList_ = new Hashtable();
		terminate_ = false;
	}


	/**
	 * Creates a new connection between the server and a client.
	 * A new CORBA servant object is registered with the ORB of
	 * this server.
	 * @param clientIDString The ID string that uniquely identifies this connection
	 * @return a string which represents the new CORBA servant object
	 */
	public String newConnection(String clientIDString){
		LogFile.getGlobalLogObj().debug("GUIAcceptor_impl.newConnection():  Method called");

		// An empty string is the failure result callers get, both after termination and when
		// connecting to the ORB fails.
		if(terminate_ == true) return "";
		ORB orb = serverObj_.getORB();

		GUIServices_impl serviceObj = new GUIServices_impl(serverObj_, clientIDString, inactivityTimeout);

		// Connect the object to the ORB
		try{
			orb.connect(serviceObj);
			// The servant is flagged and listed only after connect succeeds, so a failed connect
			// never reaches the table that run sweeps.
			serviceObj.setConnectedFlag(true);
			serviceObjList_.put(clientIDString, serviceObj); //Add the object to the list
			LogFile.getGlobalLogObj().info("GUIAcceptor_impl.newConnection():  New connection registered from " +
			                               clientIDString);
			return orb.object_to_string(serviceObj);
		}
		catch(Exception ex){
			LogFile.getGlobalLogObj().error("GUIAcceptor_impl.newConnection():  Unable to connect service object to" +
			"ORB.  ID string " + clientIDString);
			return "";
		}
	}



	public void terminateThread(){
		LogFile.getGlobalLogObj().info("GUIAcceptor.terminateThread():  Preparing to terminate thread.");
		terminate_ = true;
	}


	public void run(){
		boolean timeToStop = false;
		LogFile.getGlobalLogObj().debug("GUIAcceptor_impl.run():  Run method begun.");
		while(timeToStop == false){
			// Hashtable key enumerations are not fail-fast, so the removal below during this loop
			// does not throw.
			Enumeration serveObjKeysEnum = serviceObjList_.keys();
			while(serveObjKeysEnum.hasMoreElements()){
				Object serveObjKeyTmp = serveObjKeysEnum.nextElement();
				Object serveObjTmp = serviceObjList_.get(serveObjKeyTmp);
				if( (serveObjTmp instanceof GUIServices_impl) && (serveObjKeyTmp instanceof String) ){
					GUIServices_impl serveObj = (GUIServices_impl) serveObjTmp;
					String serveObjKey = (String) serveObjKeyTmp;
					serveObj.checkInactivityTimeout();
					boolean disPend = serveObj.getDisPendingFlag();
					if(disPend == true){
						LogFile.getGlobalLogObj().info("GUIAcceptor_impl.run():  Removing and disconnecting the object " +
						"associated with the client ID " + serveObj.getIDString());
						serviceObjList_.remove(serveObjKey);
						serverObj_.getORB().disconnect(serveObj);
					}
				}
			}
			// Checked after the sweep, so servants already reaped this pass are not disconnected
			// twice; the rest are disconnected but stay in the table.
			if(terminate_ == true){
				serveObjKeysEnum = serviceObjList_.keys();
				while(serveObjKeysEnum.hasMoreElements()){
					Object serveObjKey = serveObjKeysEnum.nextElement();
					Object serveObjTmp = serviceObjList_.get(serveObjKey);
					if(serveObjTmp instanceof GUIServices_impl){
						GUIServices_impl serveObj = (GUIServices_impl) serveObjTmp;
						LogFile.getGlobalLogObj().info("GUIAcceptor_impl.run():  Removing and disconnecting the object " +
						"associated with the client ID " + serveObj.getIDString());
						serverObj_.getORB().disconnect(serveObj);
					}
				}
				timeToStop = true;
			}
			try{
				// This one-second pause bounds how late an inactive servant is reaped and how long
				// run outlives terminateThread.
				Thread.sleep(1000L);
			}
			catch(InterruptedException ie){}
		}
		LogFile.getGlobalLogObj().info("GUIAcceptor_impl.run():  Thread terminated.");
	}

}
