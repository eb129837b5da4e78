package com.ibm.rmi.corba;

import java.util.Hashtable;

/**
 * The objects published by ORB.publishINSService: a request whose object key
 * is a published name is forwarded to the object.
 */
public class INSRegistry
{
    private final Hashtable services = new Hashtable();

    public INSRegistry(com.ibm.rmi.iiop.ORB orb) {
    }

    public void registerService(String name, org.omg.CORBA.Object obj) {
        services.put(name, obj);
    }

    public org.omg.CORBA.Object getService(String name) {
        return (org.omg.CORBA.Object) services.get(name);
    }
}
