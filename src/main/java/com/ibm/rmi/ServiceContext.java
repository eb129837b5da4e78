package com.ibm.rmi;

import org.omg.CORBA.NO_IMPLEMENT;

public class ServiceContext extends com.ibm.CORBA.iiop.ServiceContext
{
    public ServiceContext(int id, byte[] data) {
        throw new NO_IMPLEMENT("GAP ServiceContext.ServiceContext");
    }
}
