package com.ibm.rmi.corba;

import com.ibm.CORBA.iiop.ORB;
import com.ibm.CORBA.iiop.ServantObject;
import org.omg.CORBA.NO_IMPLEMENT;

public class ServantObjectImpl extends ServantObject
{
    public Object cookie;
    public boolean preinvoked;
    public ServantObjectImpl(ORB orb) {
        throw new NO_IMPLEMENT("GAP ServantObjectImpl.ServantObjectImpl");
    }

    public ServantObjectImpl(ORB orb, ServantObjectImpl localServant) {
        throw new NO_IMPLEMENT("GAP ServantObjectImpl.ServantObjectImpl");
    }

    public int incrementRequestCounter() {
        throw new NO_IMPLEMENT("GAP ServantObjectImpl.incrementRequestCounter");
    }

    public int decrementRequestCounter() {
        throw new NO_IMPLEMENT("GAP ServantObjectImpl.decrementRequestCounter");
    }

    public int requestCount() {
        throw new NO_IMPLEMENT("GAP ServantObjectImpl.requestCount");
    }
}
