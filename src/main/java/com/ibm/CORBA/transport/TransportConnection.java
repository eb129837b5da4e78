/*
 * A transport connection's endpoints, parameters and data, with preWrite, preReply and
 * removeConnection hooks.
 */
package com.ibm.CORBA.transport;

public interface TransportConnection
{
    Object getConnectionData();
    String getConnectionParameterString();
    String getLocalHost();
    int getLocalPort();
    String getRemoteHost();
    int getRemotePort();
    void preReply();
    void preWrite(boolean expectReply);
    void removeConnection();
}
