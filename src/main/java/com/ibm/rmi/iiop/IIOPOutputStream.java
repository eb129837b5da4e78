package com.ibm.rmi.iiop;

import java.io.IOException;

import org.omg.CORBA.NO_IMPLEMENT;

public class IIOPOutputStream extends com.ibm.CORBA.iiop.IIOPOutputStream
{
    public IIOPOutputStream(ORB orb, Connection conn) {
        throw new NO_IMPLEMENT("GAP IIOPOutputStream.IIOPOutputStream");
    }

    public IIOPOutputStream(ORB orb, Connection conn, byte major, byte minor) {
        throw new NO_IMPLEMENT("GAP IIOPOutputStream.IIOPOutputStream");
    }

    public void setMessage(Message msg) {
        throw new NO_IMPLEMENT("GAP IIOPOutputStream.setMessage");
    }

    public Object getMessage() {
        throw new NO_IMPLEMENT("GAP IIOPOutputStream.getMessage");
    }

    public void setCall(OutCallDesc call) {
        throw new NO_IMPLEMENT("GAP IIOPOutputStream.setCall");
    }

    public OutCallDesc getCall() {
        throw new NO_IMPLEMENT("GAP IIOPOutputStream.getCall");
    }

    public void lastFragSent() {
        throw new NO_IMPLEMENT("GAP IIOPOutputStream.lastFragSent");
    }

    public void close() throws IOException {
        throw new NO_IMPLEMENT("GAP IIOPOutputStream.close");
    }
}
