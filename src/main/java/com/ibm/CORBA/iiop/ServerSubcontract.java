package com.ibm.CORBA.iiop;

public interface ServerSubcontract
{
    void createObjref(UserKey key, org.omg.CORBA.Object servant, Profile profile);
    void destroyObjref(org.omg.CORBA.Object obj);
    Object getServant(ObjectKey key);
}
