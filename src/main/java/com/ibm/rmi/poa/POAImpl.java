package com.ibm.rmi.poa;

import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.PortableServer.POA;

public class POAImpl
{
    public static POA createRootPOA(com.ibm.rmi.iiop.ORB orb) {
        throw new NO_IMPLEMENT("GAP POAImpl.createRootPOA");
    }
}
