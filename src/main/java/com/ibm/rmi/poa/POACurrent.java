package com.ibm.rmi.poa;

import org.omg.CORBA.LocalObject;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.PortableServer.Current;
import org.omg.PortableServer.CurrentPackage.NoContext;
import org.omg.PortableServer.POA;

public class POACurrent extends LocalObject implements Current
{
    public POA get_POA() throws NoContext {
        throw new NO_IMPLEMENT("GAP POACurrent.get_POA");
    }

    public byte[] get_object_id() throws NoContext {
        throw new NO_IMPLEMENT("GAP POACurrent.get_object_id");
    }
}
