package com.ibm.rmi.corba;

import org.omg.CORBA.NO_IMPLEMENT;

public class INSRegistry
{
    public INSRegistry(com.ibm.rmi.iiop.ORB orb) {
        throw new NO_IMPLEMENT("GAP INSRegistry.INSRegistry");
    }

    public void registerService(String name, org.omg.CORBA.Object obj) {
        throw new NO_IMPLEMENT("GAP INSRegistry.registerService");
    }
}
