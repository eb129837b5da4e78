package com.ibm.rmi.corba;

import com.ibm.CORBA.iiop.ObjectKey;
import com.ibm.CORBA.iiop.ServerDelegate;

/**
 * Server subcontract 1: the objects of ORB.register, under the caller's key.
 * A request may name them by that bare key (as a corbaloc URL does) or by the full object key.
 */
public class UserKeyServerDelegate extends ServerDelegate
{
    public UserKeyServerDelegate(com.ibm.CORBA.iiop.ORB orb) {
        super(orb);
    }

    protected int getSubcontractId() {
        return 1;
    }

    public Object getServant(ObjectKey key) {
        return super.getServant(new ObjectKey(1, key.getUserKey()));
    }
}
