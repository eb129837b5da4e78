package com.ibm.CORBA.transport;

import com.ibm.CORBA.iiop.Plugin;
import com.ibm.rmi.iiop.Connection;

public interface ReaderPool extends Plugin
{
    /** Reads the connection's messages on a thread of the pool until it is closed. */
    void startReaderThread(Connection conn);
}
