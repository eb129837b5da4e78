/*
 * Abstract IIOP output stream that only passes the ORB and buffer size to the CDR output stream.
 */
package com.ibm.CORBA.iiop;

public abstract class IIOPOutputStream extends com.ibm.rmi.iiop.CDROutputStream
{
    protected IIOPOutputStream(org.omg.CORBA.ORB orb, int bufSize) {
        super(orb, bufSize);
    }
}
