package com.ibm.rmi.corba;

import org.omg.CORBA.NO_IMPLEMENT;

public class IsA extends SpecialMethod
{
    public boolean execute(Object target, String repId) {
        throw new NO_IMPLEMENT("GAP IsA.execute");
    }
}
