package com.veltania.CORBA;

/**
 * Stand-in for the singleton ORB class of the third-party CORBA product
 * (com.veltania.CORBA.ORBSingleton), named by org.omg.CORBA.ORBSingletonClass: the Glassfish
 * singleton ORB (type codes and Anys for generated helper classes).
 */
public class ORBSingleton extends com.sun.corba.ee.impl.orb.ORBSingleton
{
}
