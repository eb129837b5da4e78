package com.ibm.CORBA.iiop;

import org.omg.CORBA.NO_IMPLEMENT;

public class Profile
{
    public ObjectKey getObjectKeyObject() {
        throw new NO_IMPLEMENT("GAP Profile.getObjectKeyObject");
    }
}
