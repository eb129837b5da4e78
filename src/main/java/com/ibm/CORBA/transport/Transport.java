/*
 * Plugin that listens on a host and port, hands out connections, and shuts down.
 */
package com.ibm.CORBA.transport;

import com.ibm.rmi.iiop.Connection;

public interface Transport extends com.ibm.CORBA.iiop.Plugin
{
    int listen(String host, int port, int queueDepth);
    Connection getConnection(String host, int port);
    void shutdown();
}
