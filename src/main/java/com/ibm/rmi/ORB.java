/*
 * Abstract base for this package's ORBs: it records the class load time, numbers each instance in
 * creation order, and requires accessors for the subcontract registry and the transport manager.
 */
package com.ibm.rmi;

public abstract class ORB extends org.omg.CORBA_2_3.ORB
{
    public static final long orbLoadTime = System.currentTimeMillis();
    private static int instanceCount = 0;
    public final int thisInstanceNumber = nextInstanceNumber();
    private static synchronized int nextInstanceNumber() { return ++instanceCount; }
    public abstract com.ibm.CORBA.iiop.SubcontractRegistry getSubcontractRegistry();
    public abstract com.ibm.rmi.iiop.TransportManager getTransportManager();
}
