package com.ibm.rmi.iiop;

import org.omg.CORBA.NO_IMPLEMENT;

public class IIOPInputStream extends CDRInputStream
{
    public IIOPInputStream(Connection conn, byte[] buf, Message msg, int offset) {
        throw new NO_IMPLEMENT("GAP IIOPInputStream.IIOPInputStream");
    }

    public Connection getConnection() {
        throw new NO_IMPLEMENT("GAP IIOPInputStream.getConnection");
    }

    public Object getMessage() {
        throw new NO_IMPLEMENT("GAP IIOPInputStream.getMessage");
    }

    public boolean isFirstFragment() {
        throw new NO_IMPLEMENT("GAP IIOPInputStream.isFirstFragment");
    }

    public void logCommTrace() {
        throw new NO_IMPLEMENT("GAP IIOPInputStream.logCommTrace");
    }
}
