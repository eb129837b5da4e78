/*
 * Empty marker interface for ORB connections; it declares no methods.
 */
package com.ibm.CORBA.iiop;

public interface ORBConnection
{

}
