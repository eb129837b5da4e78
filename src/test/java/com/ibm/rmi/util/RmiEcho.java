/*
 * A remote interface whose single method takes and returns a serializable Box, passed by value
 * over RMI-IIOP.
 */
package com.ibm.rmi.util;

import java.rmi.Remote;
import java.rmi.RemoteException;

/** A remote interface for RmiTest. */
public interface RmiEcho extends Remote {
    Box echo(Box b) throws RemoteException;

    class Box implements java.io.Serializable { int n; Object data; }
}
