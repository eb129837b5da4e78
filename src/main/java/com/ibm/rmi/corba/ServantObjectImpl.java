package com.ibm.rmi.corba;

import com.ibm.CORBA.iiop.ORB;
import com.ibm.CORBA.iiop.ServantObject;

/**
 * A client delegate's local servant (counting the local calls in progress),
 * or one local call's servant object made from it.
 */
public class ServantObjectImpl extends ServantObject
{
    public Object cookie;
    public boolean preinvoked;
    private final ServantObjectImpl localServant;
    private int requests;

    public ServantObjectImpl(ORB orb) {
        localServant = null;
    }

    public ServantObjectImpl(ORB orb, ServantObjectImpl localServant) {
        this.localServant = localServant;
        tie = localServant.tie;
    }

    public ServantObject getLocalServantObject() {
        return localServant == null ? this : localServant;
    }

    public synchronized int incrementRequestCounter() {
        return ++requests;
    }

    public synchronized int decrementRequestCounter() {
        return --requests;
    }

    public synchronized int requestCount() {
        return requests;
    }
}
