package com.fendalia.trinetwatch.common;

import java.util.Properties;

import org.omg.CORBA.ORB;

/**
 * Interface <code>GUIServicesInitializer</code> provides
 * an interface for co-ordinating the creation of a GUIServices object.
 */
public interface GUIServicesInitializer
    extends Runnable
{
    /**
     * Gets the acceptor reference file.
     * @return the acceptor reference file.
     */
    String getAcceptorRefFile();

    /**
     * Returns the error string.
     * @return the error string.
     */
    String getErrorString();

    /**
     * Resets the error string.
     * @param errorString the new error string.
     */
    void setErrorString(String errorString);

    /**
     * Gets the ORB.
     * @return the ORB.
     */
    ORB getORB();

    /**
     * Initializes this object.
     * @param args the command line initializerParams.
     * @param props the command line properties.
     */
    void init(String[] args, Properties props);

    /**
     * Returns true if this object is not currently running.
     * @return true if this object is not currently running.
     */
    boolean isTerminated();

    /**
     * Sets the acceptor reference file.
     * @param refFile the acceptor reference file.
     */
    void setAcceptorRefFile(String refFile);

    /**
     * Sets the ORB for this object.
     * @param orb the ORB for this object.
     */
    void setORB(ORB orb);

    /**
     * Starts a thread for the newly initialized GUIServices object.
     */
    void start();

    /**
     * Terminates this object.
     */
    void terminate();

}
