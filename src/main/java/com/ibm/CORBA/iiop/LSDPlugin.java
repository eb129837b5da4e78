/*
 * Plugin that maps raw object key bytes, a remote host and a port to a direct IOR.
 */
package com.ibm.CORBA.iiop;

public interface LSDPlugin extends Plugin
{
    IOR getDirectIOR(byte[] objectKey, String remoteHost, int remotePort);
}
