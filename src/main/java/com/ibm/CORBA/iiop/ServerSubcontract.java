/*
 * Server-side subcontract: creates and destroys object references for servants, finds a servant by
 * object key, and dispatches a request to produce its reply stream.
 */
package com.ibm.CORBA.iiop;

import com.ibm.rmi.iiop.IIOPOutputStream;
import com.ibm.rmi.iiop.ServerRequestImpl;

public interface ServerSubcontract
{
    void createObjref(UserKey key, org.omg.CORBA.Object servant, Profile profile);
    void destroyObjref(org.omg.CORBA.Object obj);
    Object getServant(ObjectKey key);
    IIOPOutputStream dispatch(ServerRequestImpl request);
}
