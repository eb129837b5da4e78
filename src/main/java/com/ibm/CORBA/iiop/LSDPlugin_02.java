/*
 * Extends LSDPlugin with an overload that takes an ObjectKey instead of raw bytes.
 */
package com.ibm.CORBA.iiop;

public interface LSDPlugin_02 extends LSDPlugin
{
    IOR getDirectIOR(ObjectKey objectKey, String remoteHost, int remotePort);
}
