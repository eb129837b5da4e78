/*
 * Server-side contract: process turns a received request into its reply stream, and locate answers
 * where an object key lives.
 */
package com.ibm.rmi;

import com.ibm.CORBA.iiop.IOR;
import com.ibm.CORBA.iiop.ObjectKey;
import com.ibm.rmi.iiop.IIOPOutputStream;
import com.ibm.rmi.iiop.ServerRequestImpl;

public interface RequestHandler
{
    IIOPOutputStream process(ServerRequestImpl request);
    IOR locate(ObjectKey key);
}
