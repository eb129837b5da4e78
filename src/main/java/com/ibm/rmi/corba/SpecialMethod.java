package com.ibm.rmi.corba;

import org.omg.CORBA.NO_IMPLEMENT;

public abstract class SpecialMethod
{
    public static SpecialMethod getSpecialMethod(int index) {
        throw new NO_IMPLEMENT("GAP SpecialMethod.getSpecialMethod");
    }
}
