package com.ibm.rmi;

import com.ibm.CORBA.iiop.ObjectKey;
import com.ibm.CORBA.transport.ConnectionKey;
import org.omg.CORBA.NO_IMPLEMENT;

public class IOR extends com.ibm.CORBA.iiop.IOR
{
    public static final IOR NULL = new IOR();
    public IOR() {
        throw new NO_IMPLEMENT("GAP IOR.IOR");
    }

    public IOR(ORB orb) {
        throw new NO_IMPLEMENT("GAP IOR.IOR");
    }

    public IOR(org.omg.CORBA.ORB orb, String typeId, String host, int port, ObjectKey objectKey, ConnectionKey connectionKey) {
        throw new NO_IMPLEMENT("GAP IOR.IOR");
    }

    public String stringify(org.omg.CORBA.ORB orb) {
        throw new NO_IMPLEMENT("GAP IOR.stringify");
    }
}
