package com.ibm.CORBA.iiop;

import org.omg.CORBA.NO_IMPLEMENT;

public class ObjectKey
{
    public byte[] getBytes() {
        throw new NO_IMPLEMENT("GAP ObjectKey.getBytes");
    }
}
