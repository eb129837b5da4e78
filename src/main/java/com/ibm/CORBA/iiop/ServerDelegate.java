package com.ibm.CORBA.iiop;

import org.omg.CORBA.NO_IMPLEMENT;

public class ServerDelegate implements ServerSubcontract
{
    public void createObjref(UserKey key, org.omg.CORBA.Object servant, Profile profile) {
        throw new NO_IMPLEMENT("GAP ServerDelegate.createObjref");
    }

    public void destroyObjref(org.omg.CORBA.Object obj) {
        throw new NO_IMPLEMENT("GAP ServerDelegate.destroyObjref");
    }

    public Object getServant(ObjectKey key) {
        throw new NO_IMPLEMENT("GAP ServerDelegate.getServant");
    }

    public Object doPreinvoke(Object servant, String operation) {
        throw new NO_IMPLEMENT("GAP ServerDelegate.doPreinvoke");
    }

    public void doPostinvoke(Object servant, String operation, Object request, Object cookie, Object exception) {
        throw new NO_IMPLEMENT("GAP ServerDelegate.doPostinvoke");
    }
}
